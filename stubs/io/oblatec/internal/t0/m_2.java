package io.oblatec.internal.t0;

/** Stand-in for the repackaged media player library's Metadata (obfuscated name); shape only. */
public final class m_2 {
}
