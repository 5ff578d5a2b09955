package kd.hrmp.hric.common;

/**
 * The operations run on a middle table: the key of the button that starts each one, and the data
 * status that a row of the middle table takes when the operation succeeds or fails on it.
 */
public enum OperateEnum {
    INITCHECK("initcheck", "B", "C"),
    CHECK("check", "D", "E"),
    SYNC("sync", "F", "G"),
    ROLLBACK("rollback", "H", "I");

    private final String btnKey;
    private final String successStatus;
    private final String errorStatus;

    OperateEnum(String btnKey, String successStatus, String errorStatus) {
        this.btnKey = btnKey;
        this.successStatus = successStatus;
        this.errorStatus = errorStatus;
    }

    public String getBtnKey() {
        return btnKey;
    }

    public String getSuccessStatus() {
        return successStatus;
    }

    public String getErrorStatus() {
        return errorStatus;
    }
}
