/*
 * Turns JSON text into nested HashMaps and ArrayLists through org.json. parse and validate both go
 * through readWhole, which demands one top-level object or array with nothing after it; toJava and
 * toList then recurse down the tree. parseList goes straight to the JSONArray constructor. Bad
 * text surfaces as IllegalArgumentException from parse and parseList, but as the checked
 * JSONException from validate.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads JSON text into plain Maps and Lists.
 */
public class JsonUtil {

    /**
     * An object gives a Map, an array a List, nested values alike. Text that is not JSON throws
     * IllegalArgumentException.
     */
    public static Object parse(String json) {
        try {
            return toJava(readWhole(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static List<Object> parseList(String json) {
        try {
            return toList(new JSONArray(json));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Throws unless the text is exactly one JSON object or array.
     */
    public static void validate(String json) throws JSONException {
        readWhole(json);
    }

    private static Object readWhole(String json) throws JSONException {
        JSONTokener tokener = new JSONTokener(json);
        Object value = tokener.nextValue();
        // A bare scalar such as 42 or "x" is rejected here.
        if (!(value instanceof JSONObject || value instanceof JSONArray)) {
            throw new JSONException("Not a JSON object or array: " + json);
        }
        // nextClean skips whitespace and returns 0 only at the end of input, so "{} x" throws
        // while "{}" followed by a newline passes.
        if (tokener.nextClean() != 0) {
            throw new JSONException("Text after the JSON value: " + json);
        }
        return value;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // HashMap keeps no key order.
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toJava(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        // JSONObject.NULL becomes Java null, so maps and lists can hold nulls; numbers, strings
        // and booleans pass through as org.json read them.
        return value == JSONObject.NULL ? null : value;
    }

    private static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toJava(array.get(i)));
        }
        return list;
    }
}
