package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's MediaItem (obfuscated name); shape only. */
public final class z_2 {
}
