/*
 * Holds the upload URL that TrackerCore posts to; it is set once when the class loads.
 */
package unnamed;

/** Server settings. The upload URL is a hidden string. */
public class StringConstants {
    public static String uploadUrl = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
}
