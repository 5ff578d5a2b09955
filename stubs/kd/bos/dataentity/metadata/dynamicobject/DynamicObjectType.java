// Stand-in of the platform's entity type, built from an entity metadata resource: display name,
// fields, combo items ("items") and reference targets ("ref").
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.property.ComboProp;

public class DynamicObjectType {
    private final String name;
    private final Map<String, Object> metadata;

    public DynamicObjectType(String name, Map<String, Object> metadata) {
        this.name = name;
        this.metadata = metadata;
    }

    public String getName() {
        return name;
    }

    public LocaleString getDisplayName() {
        return new LocaleString((String) metadata.get("displayName"));
    }

    @SuppressWarnings("unchecked")
    public Map<String, Map<String, Object>> getFields() {
        return (Map<String, Map<String, Object>>) metadata.get("fields");
    }

    /**
     * Only combo fields come back in this stub and any other throws; the platform type returns a
     * property of any kind.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(String field) {
        Map<String, Object> property = getFields().get(field);
        if (property == null || !property.containsKey("items")) {
            throw new IllegalArgumentException(name + " has no combo field " + field);
        }
        return (T) new ComboProp((Map<String, String>) property.get("items"));
    }
}
