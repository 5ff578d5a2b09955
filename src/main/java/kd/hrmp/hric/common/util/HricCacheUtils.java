package kd.hrmp.hric.common.util;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.serialization.SerializationUtils;

/**
 * The shared cache of the app: a string is kept as it is, any other value as JSON.
 */
public class HricCacheUtils {
    private static CacheFactory.DistributeSessionlessCache cache() {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hric");
    }

    public static <T> T get(String key, Class<T> type) {
        String value = cache().get(key);
        return value == null || type == String.class ? type.cast(value) : SerializationUtils.fromJsonString(value, type);
    }

    public static boolean put(String key, Object value) {
        cache().put(key, value instanceof String ? (String) value : SerializationUtils.toJsonString(value));
        return true;
    }

    public static void remove(String key) {
        cache().remove(key);
    }
}
