package io.oblatec.internal.d;

/** Stand-in for the repackaged media player library's DeviceInfo (obfuscated name); shape only. */
public final class m_2 {
}
