package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's Timeline (obfuscated name); shape only. */
public final class y0_2 {
}
