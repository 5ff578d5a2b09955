// Stand-in of the platform's form model: the header fields and entries that the form layout names.
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class AbstractFormDataModel {
    private final DynamicObject dataEntity;
    private final Map<String, List<Map<String, Object>>> entries = new TreeMap<>();

    @SuppressWarnings("unchecked")
    public AbstractFormDataModel(String formId, Map<String, Object> layout) {
        this.dataEntity = new DynamicObject(new DynamicObjectType(formId, layout));
        ((List<String>) layout.getOrDefault("entries", List.of())).forEach(key -> entries.put(key, new ArrayList<>()));
    }

    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    public Map<String, List<Map<String, Object>>> getEntries() {
        return entries;
    }

    public Object getValue(String field) {
        return dataEntity.get(field);
    }

    public void setValue(String field, Object value) {
        Map<String, Map<String, Object>> fields = dataEntity.getDynamicObjectType().getFields();
        if (fields == null || !fields.containsKey(field)) {
            throw new IllegalArgumentException("form " + dataEntity.getDynamicObjectType().getName() + " has no field " + field);
        }
        dataEntity.set(field, value);
    }

    private List<Map<String, Object>> entry(String key) {
        List<Map<String, Object>> rows = entries.get(key);
        if (rows == null) {
            throw new IllegalArgumentException("form " + dataEntity.getDynamicObjectType().getName() + " has no entry " + key);
        }
        return rows;
    }

    public int getEntryRowCount(String key) {
        return entry(key).size();
    }

    public void deleteEntryRow(String key, int row) {
        entry(key).remove(row);
    }

    public void batchCreateNewEntryRow(String key, TableValueSetter setter) {
        entry(key).addAll(setter.getRows());
    }

    /**
     * Empty in this stub; the platform model uses beginInit and endInit to hold back change events
     * while values are loaded.
     */
    public void beginInit() {
    }

    public void endInit() {
    }
}
