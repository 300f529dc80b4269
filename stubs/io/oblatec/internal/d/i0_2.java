package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's PlaybackException (obfuscated name); shape only. */
public class i0_2 {
}
