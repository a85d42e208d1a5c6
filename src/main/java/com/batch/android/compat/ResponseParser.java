package com.batch.android.compat;

import com.batch.android.json.JSONObject;

/**
 * Class used to parse responses.
 */
final class ResponseParser {

    /**
     * Will convert byte arrays to a JSONObject (escaping and returning null in case of failure)
     */
    protected static JSONObject toJsonObject(byte[] content) {
        // Null input fails fast instead of returning null like the other failures.
        if (content == null) throw new NullPointerException("Null content");

        JSONObject ret = null;

        // Every decoding or parsing exception is logged and swallowed, so callers must handle a
        // null result.
        try {
            String textContent = toText(content);

            ret = new JSONObject(textContent);
        } catch (Exception e) {
            Logger.error("Error while casting response to json", e);
        }

        return ret;
    }

    /**
     * Will convert byte arrays to a String (returning null in case of failure)
     */
    protected static String toText(byte[] content) {
        // Null input fails fast, unlike conversion failures, which only log and return null.
        if (content == null) throw new NullPointerException("Null content");

        String ret = null;

        try {
            ret = ByteConverter.asString(content);
        } catch (Exception e) {
            Logger.error("Error while casting response to string", e);
        }

        return ret;
    }
}
