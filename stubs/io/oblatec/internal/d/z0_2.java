package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's Tracks (obfuscated name); shape only. */
public final class z0_2 {
}
