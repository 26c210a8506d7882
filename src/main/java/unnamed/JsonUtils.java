package unnamed;

import org.json.JSONObject;

import java.util.Map;

public class JsonUtils {

    /**
     * Nested Maps and Lists become JSON objects and arrays.
     */
    public static String toJson(Map<String, Object> map) {
        return new JSONObject(map).toString();
    }
}
