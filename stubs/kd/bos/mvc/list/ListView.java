// Stand-in of the platform's list page.
package kd.bos.mvc.list;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.mvc.form.FormView;

public class ListView extends FormView {
    private boolean selectionCleared;

    public ListView(FormShowParameter showParameter) {
        super(showParameter, null, Map.of());
    }

    /**
     * Only sets a flag for the printed state, while the platform clears the list's selected rows.
     */
    public void clearSelection() {
        selectionCleared = true;
    }

    @Override
    protected void extraState(Map<String, Object> state) {
        state.put("selectionCleared", selectionCleared);
    }
}
