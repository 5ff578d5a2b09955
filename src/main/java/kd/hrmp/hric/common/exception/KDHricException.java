package kd.hrmp.hric.common.exception;

import kd.bos.exception.KDBizException;

/**
 * A business error of the initialization centre, shown to the user.
 */
public class KDHricException extends KDBizException {
    public KDHricException(String message) {
        super(message);
    }
}
