/*
 * Packs three values with combineFlags and reads each back with its own getter. withNoExtraFlags
 * keeps the first value and leaves the other two at zero.
 */
package player.listener;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BitMaskUtilsTest {
    @Test
    public void packsAndReadsFormatAdaptiveAndTunnelingBits() {
        int flags = BitMaskUtils.combineFlags(4, 16, 32);
        assertEquals(4, BitMaskUtils.getModeBits(flags));
        assertEquals(16, BitMaskUtils.getCapabilityBits(flags));
        assertEquals(32, BitMaskUtils.getFlagBit(flags));

        int formatOnly = BitMaskUtils.withNoExtraFlags(3);
        assertEquals(3, BitMaskUtils.getModeBits(formatOnly));
        assertEquals(0, BitMaskUtils.getCapabilityBits(formatOnly));
        assertEquals(0, BitMaskUtils.getFlagBit(formatOnly));
    }
}
