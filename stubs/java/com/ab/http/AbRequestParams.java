// Replacement of the com.ab HTTP helper's form parameters: an ordered map of String fields.
package com.ab.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class AbRequestParams {
    final Map<String, String> params = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            params.put(key, value);
        }
    }
}
