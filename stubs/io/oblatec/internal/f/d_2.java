package io.oblatec.internal.f;

/** Stand-in for the repackaged media player library's VideoSize (obfuscated name); shape only. */
public final class d_2 {
}
