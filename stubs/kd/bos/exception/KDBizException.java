// Stand-in of the platform's business exception, which the host shows to the user as an error.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
