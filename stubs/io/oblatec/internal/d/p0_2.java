package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's Renderer (obfuscated name); shape only. */
public interface p0_2 {
}
