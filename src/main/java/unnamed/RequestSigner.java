/*
 * Builds the signature headers for an upload from its payload map, the current time in
 * milliseconds and a random UUID nonce.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/** Signs an upload: headers carrying a SHA-256 over the flattened payload, a time stamp and a nonce. */
public class RequestSigner {
    public static Map<String, String> sign(Map<String, Object> payload) throws Exception {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String nonce = UUID.randomUUID().toString();
        StringBuilder text = new StringBuilder();
        // TreeMap sorts the flattened keys, so the text is the same whatever the map order; for
        // example, {b:2,a:1} gives a=1&b=2& followed by the timestamp, & and the nonce.
        for (Map.Entry<String, String> e : new TreeMap<>(JsonUtils.flatten(new JSONObject(payload))).entrySet()) {
            text.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        text.append(timestamp).append('&').append(nonce);
        // SHA-256 over the UTF-8 text gives 32 bytes, which the loop below turns into 64 lowercase
        // hex characters.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // %02x always gives two characters: 10 becomes 0a, and a negative byte such as -1
            // becomes ff.
            hex.append(String.format("%02x", b));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Timestamp", timestamp);
        headers.put("X-Nonce", nonce);
        headers.put("X-Signature", hex.toString());
        return headers;
    }
}
