// Stand-in of the platform's parameters for showing a list.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {
    private String billFormId;
    private boolean hasRight;

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }
}
