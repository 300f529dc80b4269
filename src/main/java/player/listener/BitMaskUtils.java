/*
 * Packs and unpacks an int holding mode bits 0 to 2, capability bits 3 and 4, and one flag at bit
 * 5, all read back in place without shifting; for example combineFlags(16, 3, 32) gives 51, which
 * reads back as 16, 3 and 32.
 */
package player.listener;

public abstract class BitMaskUtils {
    public static int withNoExtraFlags(int current) {
        return combineFlags(current, 0, 0);
    }

    public static int combineFlags(int capabilities, int mode, int extraFlags) {
        return capabilities | mode | extraFlags;
    }

    public static int getCapabilityBits(int flags) {
        return flags & 0b11000;
    }

    public static int getModeBits(int flags) {
        return flags & 0b111;
    }

    public static int getFlagBit(int flags) {
        return flags & 0b100000;
    }
}
