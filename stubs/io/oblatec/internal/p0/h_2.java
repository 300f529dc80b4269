package io.oblatec.internal.p0;

/** Stand-in for the repackaged media player library's TrackSelectionArray (obfuscated name); shape only. */
public final class h_2 {
}
