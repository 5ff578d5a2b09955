// Stand-in of the platform's page cache: string values kept per page; a null value removes the key.
package kd.bos.form;

import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.annotation.JsonValue;

public class PageCache {
    private final Map<String, String> values = new TreeMap<>();

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public synchronized void remove(String key) {
        values.remove(key);
    }

    @JsonValue
    public synchronized Map<String, String> getValues() {
        return new TreeMap<>(values);
    }
}
