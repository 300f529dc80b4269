package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's MediaMetadata (obfuscated name); shape only. */
public final class a0_2 {
}
