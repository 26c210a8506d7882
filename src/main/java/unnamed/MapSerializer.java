/*
 * Hands a raw Map, unchecked, to JsonUtils.toJson to get JSON text.
 */
package unnamed;

import java.util.Map;

public class MapSerializer {

    public static String serialize(Map map) {
        return JsonUtils.toJson(map);
    }
}
