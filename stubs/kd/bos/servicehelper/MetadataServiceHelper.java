// Stand-in of the platform's metadata service: entity metadata from the resources entity/NAME.json.
package kd.bos.servicehelper;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;

public class MetadataServiceHelper {
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public static DynamicObjectType getDataEntityType(String entity) {
        return TYPES.computeIfAbsent(entity, name -> {
            // This stub reads metadata from a bundled resource, not from the platform's metadata
            // store.
            try (InputStream in = MetadataServiceHelper.class.getResourceAsStream("/entity/" + name + ".json")) {
                if (in == null) {
                    throw new IllegalArgumentException("no entity metadata for " + name);
                }
                return new DynamicObjectType(name, SerializationUtils.MAPPER.readValue(in, Map.class));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
