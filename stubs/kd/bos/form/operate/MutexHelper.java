// Stand-in of the platform's mutex service over an in-memory lock table: entity, id and operation
// map to the user that holds the lock.
package kd.bos.form.operate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;

public class MutexHelper {
    public static final Map<String, String> LOCKS = new ConcurrentHashMap<>();

    public static String lockKey(String entity, Object id, String operation) {
        return entity + "/" + id + "/" + operation;
    }

    public static boolean require(IFormView view, String entity, Object id, String operation,
                                  boolean isStrict, StringBuilder errMsg) {
        String user = RequestContext.get().getUserName();
        String holder = LOCKS.putIfAbsent(lockKey(entity, id, operation), user);
        if (holder == null || holder.equals(user)) {
            return true;
        }
        errMsg.append(String.format("数据已被用户%s锁定，当前不能执行%s操作。", holder, operation));
        return false;
    }
}
