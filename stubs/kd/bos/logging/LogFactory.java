// Stand-in of the platform's log factory, writing to standard error.
package kd.bos.logging;

public class LogFactory {
    public static Log getLog(Class<?> type) {
        return (message, arg) -> System.err.println(type.getSimpleName() + " " + message + arg);
    }
}
