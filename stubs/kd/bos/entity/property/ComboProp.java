// Stand-in of the platform's combo field: item values and their display names.
package kd.bos.entity.property;

import java.util.Map;

public class ComboProp {
    private final Map<String, String> items;

    public ComboProp(Map<String, String> items) {
        this.items = items;
    }

    public String getItemByName(String value) {
        return items.get(value);
    }
}
