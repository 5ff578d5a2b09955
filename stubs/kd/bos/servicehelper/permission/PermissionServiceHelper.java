// Stand-in of the platform's permission service: each user's data rule per entity, as a filter;
// null means no restriction.
package kd.bos.servicehelper.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.orm.query.QFilter;

public class PermissionServiceHelper {
    public static final Map<String, QFilter> DATA_RULES = new ConcurrentHashMap<>();

    public static QFilter getDataRule(String userName, String entity) {
        return DATA_RULES.get(userName + "/" + entity);
    }
}
