// Stand-in of the platform's data service over an in-memory store: rows per entity, a reference
// field holding the referenced row's id and loaded as that row.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

public class HRBaseServiceHelper {
    public static final Map<String, Map<Long, Map<String, Object>>> DATA = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(1_000_000L);
    private final String entity;

    public HRBaseServiceHelper(String entity) {
        this.entity = entity;
    }

    public static void insert(String entity, Map<String, Object> row) {
        synchronized (DATA) {
            long id = row.get("id") == null ? NEXT_ID.incrementAndGet() : ((Number) row.get("id")).longValue();
            row.put("id", id);
            DATA.computeIfAbsent(entity, key -> new LinkedHashMap<>()).put(id, row);
        }
    }

    /**
     * This stub filters rows held in memory rather than querying the database.
     */
    public DynamicObject[] loadDynamicObjectArray(QFilter... filters) {
        synchronized (DATA) {
            return DATA.getOrDefault(entity, Map.of()).values().stream()
                    .filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                    .map(row -> toObject(entity, row, true)).toArray(DynamicObject[]::new);
        }
    }

    public DynamicObject loadSingle(Object pk) {
        DynamicObject[] rows = loadDynamicObjectArray(new QFilter("id", "=", pk));
        return rows.length == 0 ? null : rows[0];
    }

    public void saveOne(DynamicObject object) {
        Map<String, Object> row = new LinkedHashMap<>();
        object.getValues().forEach((key, value) ->
                row.put(key, value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value));
        insert(entity, row);
        object.set("id", row.get("id"));
    }

    private static DynamicObject toObject(String entity, Map<String, Object> row, boolean loadRefs) {
        DynamicObjectType type = MetadataServiceHelper.getDataEntityType(entity);
        DynamicObject object = new DynamicObject(type);
        row.forEach((key, value) -> {
            Map<String, Object> field = type.getFields().get(key);
            String ref = field == null ? null : (String) field.get("ref");
            if (ref != null && loadRefs) {
                Map<String, Object> target = DATA.getOrDefault(ref, Map.of())
                        .get(value instanceof Number ? ((Number) value).longValue() : value);
                object.set(key, target == null ? null : toObject(ref, target, false));
            } else {
                object.set(key, value);
            }
        });
        return object;
    }
}
