package io.oblatec.internal.p0;

/** Stand-in for the repackaged media player library's TrackSelectionParameters (obfuscated name); shape only. */
public class j_2 {
}
