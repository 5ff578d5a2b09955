// Stand-in of the platform's query filter: field, operator (=, !=, in, >=, <=) and value, and-ed
// with further filters, tested against stored rows.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class QFilter {
    private final String field;
    private final String op;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String field, String op, Object value) {
        this.field = field;
        this.op = op;
        this.value = value;
    }

    /**
     * The stub can only and filters together, while the platform's filter also offers or.
     */
    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public boolean test(Map<String, Object> row) {
        Object actual = row.get(field);
        boolean result;
        switch (op) {
            case "=": result = same(actual, value); break;
            case "!=": result = !same(actual, value); break;
            case "in": result = ((Collection<?>) value).stream().anyMatch(it -> same(actual, it)); break;
            case ">=": result = actual != null && ((Number) actual).longValue() >= ((Number) value).longValue(); break;
            case "<=": result = actual != null && ((Number) actual).longValue() <= ((Number) value).longValue(); break;
            default: throw new IllegalArgumentException("unknown operator " + op);
        }
        return result && ands.stream().allMatch(it -> it.test(row));
    }

    private static boolean same(Object actual, Object expected) {
        if (actual instanceof Number && expected instanceof Number) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return Objects.equals(actual == null ? null : actual.toString(), expected == null ? null : expected.toString());
    }
}
