package io.oblatec.internal.c0;

/** Stand-in for the repackaged media player library's TrackGroupArray (obfuscated name); shape only. */
public final class l0_2 {
}
