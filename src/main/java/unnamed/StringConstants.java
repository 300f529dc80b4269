package unnamed;

/** Server settings. The upload URL is a hidden string. */
public class StringConstants {
    public static String stringB = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
}
