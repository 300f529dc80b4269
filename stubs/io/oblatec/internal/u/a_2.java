package io.oblatec.internal.u;

/** Stand-in for the repackaged media player library's AudioAttributes (obfuscated name); shape only. */
public final class a_2 {
}
