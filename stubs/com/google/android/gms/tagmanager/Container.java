/*
 * Stand-in for Google Play services Tag Manager Container: answers values by key from the
 * loaded key -> value map (a missing key gives "", false or 0 as the real container does) and
 * keeps the function-call macro callbacks registered on it.
 */
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }

    private final Map<String, Object> values;
    private final Map<String, FunctionCallMacroCallback> macroCallbacks = new HashMap<>();

    Container(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && Boolean.parseBoolean(String.valueOf(value));
    }

    public long getLong(String key) {
        Object value = values.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public void registerFunctionCallMacroCallback(String functionName, FunctionCallMacroCallback callback) {
        macroCallbacks.put(functionName, callback);
    }
}
