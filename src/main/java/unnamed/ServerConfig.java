/*
 * Holds eight text settings. Each is computed once, when the class is initialized, by passing two
 * byte arrays to StringDecryptor.decrypt.
 */
package unnamed;

public class ServerConfig {
    /**
     * Unlike the six final settings below, this one and the next can be reassigned at run time.
     * Readers may therefore see a value other than the one computed at load.
     */
    public static String firstSetting = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );
    public static String secondSetting = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );
    public static final String thirdSetting = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );
    public static final String fourthSetting = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );
    public static final String fifthSetting = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );
    public static final String sixthSetting = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );
    public static final String seventhSetting = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );
    public static final String eighthSetting = StringDecryptor.decrypt(
            new byte[]{},
            new byte[]{}
    );
}
