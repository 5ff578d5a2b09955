// Stand-in of the platform's request context: the signed-in user.
package kd.bos.context;

public class RequestContext {
    private static volatile RequestContext current = new RequestContext("");
    private final String userName;

    public RequestContext(String userName) {
        this.userName = userName;
    }

    public static RequestContext get() {
        return current;
    }

    public static void set(RequestContext context) {
        current = context;
    }

    public String getUserName() {
        return userName;
    }
}
