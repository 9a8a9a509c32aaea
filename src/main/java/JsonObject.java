/*
 * Wraps an org.json JSONObject so the ad code reads answers through three lookups. Nested objects
 * and strings come back as null when the key is absent, while getInt throws for a key that is
 * missing or not numeric.
 */
import org.json.JSONObject;

/**
 * A JSON object of an ad server's answer.
 */
final class JsonObject {

    private final JSONObject json;

    /**
     * Parses a JSON object.
     *
     * @param text JSON text
     */
    JsonObject(final String text) {
        // Malformed text throws from the JSONObject constructor before any wrapper exists.
        this(new JSONObject(text));
    }

    private JsonObject(final JSONObject json) {
        this.json = json;
    }

    /**
     * Returns the object under key, or null when absent.
     *
     * @param key
     * @return the object
     */
    JsonObject getObject(final String key) {
        final JSONObject o = json.optJSONObject(key);
        return o == null ? null : new JsonObject(o);
    }

    /**
     * Returns the int under key.
     *
     * @param key
     * @return the value
     */
    int getInt(final String key) {
        return json.getInt(key);
    }

    /**
     * Returns the string under key, or null when absent.
     *
     * @param key
     * @return the value
     */
    String getString(final String key) {
        return json.optString(key, null);
    }
}
