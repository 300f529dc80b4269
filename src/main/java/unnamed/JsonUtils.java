package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helper to flatten JSON into key‑value pairs and to convert it into maps and lists.
 */
public class JsonUtils {

    /**
     * Sorts a JSONArray of objects by the value of an integer field.
     *
     * @param jsonArray original unsorted array
     * @return new sorted JSONArray
     */
    public static JSONArray sortJsonArray(JSONArray jsonArray) {
        JSONArray sortedJsonArray = new JSONArray();

        try {
            List<JSONObject> jsonValues = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonValues.add(jsonArray.getJSONObject(i));
            }

            Collections.sort(jsonValues, new Comparator<JSONObject>() {

                @Override
                public int compare(JSONObject o1, JSONObject o2) {
                    return compareJson(o1, o2);
                }

                public int compareJson(JSONObject o1, JSONObject o2) {
                    int id1 = o1.optInt(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 0);
                    int id2 = o2.optInt(StringDecryptor.decrypt(new byte[]{},
                            new byte[]{}), 0);

                    // Compare numbers
                    return Integer.compare(id1, id2);
                }
            });

            for (JSONObject jsonObject : jsonValues) {
                sortedJsonArray.put(jsonObject);
            }

        } catch (Throwable t) {
            DebugLog.log(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}) + t);
        }

        return sortedJsonArray;
    }

    /**
     * Convenience entry point.
     *
     * @param json JSON object to flatten
     * @return flattened map of JSON properties
     */
    public static Map<String, String> flatten(JSONObject json) {
        Map<String, String> out = new HashMap<>();
        flattenInto(json, out, "");
        return out;
    }

    /** Recursively walks {@code json}, adding each scalar to {@code out}. */
    public static void flattenInto(
            JSONObject json, Map<String, String> out, String prefix) {

        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();

            // A special prefix value is replaced by another one
            if (prefix.equals(StringDecryptor.decrypt(new byte[]{},
                    new byte[]{}))) {
                prefix = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
            }

            // Prepend prefix if it's not empty
            String fullKey = prefix.isEmpty() ? key : prefix + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + key;

            try {
                Object v = json.get(key);

                // A JSON object or array → recurse deeper
                if (v instanceof JSONObject) {
                    flattenInto((JSONObject) v, out, fullKey);
                } else if (v instanceof JSONArray) {
                    JSONArray sortedJsonArray = sortJsonArray((JSONArray) v);
                    for (int i = 0; i < sortedJsonArray.length(); i++) {
                        JSONObject jsonObject = sortedJsonArray.getJSONObject(i);

                        // Prefix each key of the element with its index
                        Iterator<String> keys2 = jsonObject.keys();
                        JSONObject jsonObjectTemp = new JSONObject();
                        while (keys2.hasNext()) {
                            String key2 = keys2.next();
                            Object v2 = jsonObject.opt(key2);
                            jsonObjectTemp.put(String.valueOf(i) + StringDecryptor.decrypt(new byte[]{-11}, new byte[]{}) + key2, v2);
                        }
                        flattenInto(jsonObjectTemp, out, fullKey);
                    }
                } else {
                    out.put(fullKey, String.valueOf(v));
                }
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /** Convert a JSONObject into a Map<String, Object>.
     *
     * <p>Nested JSON objects and arrays are recursively converted.</p>
     *
     * @param obj JSON data
     * @return Map representation
     */
    public static Map<String, Object> toMap(JSONObject obj) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = obj.keys();

        try {
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = obj.get(key);

                if (value instanceof JSONObject) {
                    // Nested object → convert recursively
                    value = toMap((JSONObject) value);
                } else if (value instanceof JSONArray) {
                    // Nested array → convert recursively
                    value = toList((JSONArray) value);
                }

                map.put(key, value);
            }
        } catch (Throwable ignore) {
        }

        return map;
    }

    /** Convert a JSONArray into a List<Object>.
     *
     * <p>Nested JSON objects and arrays are recursively converted.</p>
     *
     * @param array JSON array data
     * @return List representation
     */
    public static Object toList(JSONArray array) {
        List<Object> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);

                if (value instanceof JSONObject) {
                    // Nested object → convert recursively
                    value = toMap((JSONObject) value);
                } else if (value instanceof JSONArray) {
                    // Nested array → convert recursively
                    value = toList((JSONArray) value);
                }

                list.add(value);
            }
        } catch (Throwable ignore) {
        }

        return list;
    }
}
