package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's PlaybackParameters (obfuscated name); shape only. */
public final class k0_2 {
}
