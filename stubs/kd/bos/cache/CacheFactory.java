// Stand-in of the platform's caches: a shared cache of strings and a temp-file cache that maps a
// url to a local file.
package kd.bos.cache;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final CacheFactory INSTANCE = new CacheFactory();
    private final DistributeSessionlessCache sharedCache = new DistributeSessionlessCache();
    private final TempFileCache tempFileCache = new TempFileCache();

    public static CacheFactory getCommonCacheFactory() {
        return INSTANCE;
    }

    /**
     * The region argument is ignored in this stub, so every region shares one map, unlike the
     * platform cache, which keeps each region's keys apart.
     */
    public DistributeSessionlessCache getDistributeSessionlessCache(String region) {
        return sharedCache;
    }

    public TempFileCache getTempFileCache() {
        return tempFileCache;
    }

    public static class DistributeSessionlessCache {
        public final Map<String, String> values = new ConcurrentHashMap<>();

        public void put(String key, String value) {
            values.put(key, value);
        }

        public String get(String key) {
            return values.get(key);
        }

        public void remove(String key) {
            values.remove(key);
        }
    }

    public static class TempFileCache {
        public final Map<String, String> files = new ConcurrentHashMap<>();

        public InputStream getInputStream(String url) throws IOException {
            String path = files.get(url);
            if (path == null) {
                throw new IOException("no temp file under " + url);
            }
            return new FileInputStream(path);
        }
    }
}
