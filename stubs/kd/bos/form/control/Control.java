// Stand-in of the platform's control: a key in a form layout and its click listeners.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.form.control.events.ClickListener;

public class Control {
    protected String key;
    private final transient List<ClickListener> clickListeners = new ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    public void clearListeners() {
        clickListeners.clear();
    }

    public void fireClick() {
        clickListeners.forEach(listener -> listener.click(new EventObject(this)));
    }
}
