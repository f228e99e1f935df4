package by.soldalio.ideal.util;

import org.json.JSONArray;
import org.json.JSONException;

public class JSONUtil {

    /**
     * Never null: null or unreadable text gives an empty array.
     */
    public static JSONArray toArray(String json) {
        if (json != null) {
            try {
                return new JSONArray(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }
}
