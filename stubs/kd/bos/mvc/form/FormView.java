// Stand-in of the platform's form view: one open page with the controls of its layout, its model,
// page cache and plugin, recording what it shows so that the host can print it.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public class FormView implements IFormView {
    public static final Map<String, FormView> PAGES = new ConcurrentHashMap<>();
    private final FormShowParameter showParameter;
    private final IFormView parent;
    private final Map<String, Control> controls = new LinkedHashMap<>();
    private final AbstractFormDataModel model;
    private final PageCache pageCache = new PageCache();
    private final Map<String, Boolean> visible = new TreeMap<>();
    private final Map<String, Boolean> enabled = new TreeMap<>();
    private final List<String> messages = new ArrayList<>();
    private final List<String> operations = new ArrayList<>();
    private final List<FormShowParameter> forms = new ArrayList<>();
    private final List<Object> returned = new ArrayList<>();
    private HRDataBaseEdit plugin;
    private int updates;
    private boolean closed;

    @SuppressWarnings("unchecked")
    public FormView(FormShowParameter showParameter, IFormView parent, Map<String, Object> layout) {
        this.showParameter = showParameter;
        this.parent = parent;
        ((Map<String, String>) layout.getOrDefault("controls", Map.of())).forEach((key, type) -> {
            try {
                Control control = (Control) Class.forName("kd.bos.form.control." + type).getConstructor().newInstance();
                control.setKey(key);
                controls.put(key, control);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("unknown control type " + type + " of " + key, e);
            }
        });
        this.model = new AbstractFormDataModel(showParameter.getFormId(), layout);
        PAGES.put(getPageId(), this);
    }

    public void setPlugin(HRDataBaseEdit plugin) {
        this.plugin = plugin;
        controls.values().forEach(Control::clearListeners);
        plugin.setView(this);
    }

    public java.util.Collection<Control> getControls() {
        return controls.values();
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEnabled(String key) {
        return enabled.getOrDefault(key, true);
    }

    public String getEntityId() {
        return showParameter.getFormId();
    }

    public String getPageId() {
        return showParameter.getPageId();
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    public AbstractFormDataModel getModel() {
        return model;
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            throw new IllegalArgumentException("form " + getEntityId() + " has no control " + key);
        }
        return (T) control;
    }

    public IFormView getParentView() {
        return parent;
    }

    public IFormView getView(String pageId) {
        FormView view = PAGES.get(pageId);
        if (view == null) {
            throw new IllegalArgumentException("no open page " + pageId);
        }
        return view;
    }

    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(getControl(key).getKey(), show);
        }
    }

    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(getControl(key).getKey(), enable);
        }
    }

    public void showMessage(String message) {
        messages.add("message: " + message);
    }

    public void showErrorNotification(String message) {
        messages.add("error: " + message);
    }

    public void showTipNotification(String message) {
        messages.add("tip: " + message);
    }

    public void showForm(FormShowParameter parameter) {
        forms.add(parameter);
    }

    public void invokeOperation(String operateKey) {
        operations.add(operateKey);
    }

    public void sendFormAction(IFormView view) {
        // the stand-in shows every action at once, so there is nothing to send
    }

    public void returnDataToParent(Object data) {
        returned.add(data);
    }

    /**
     * The stub only counts the call for the printed state, while the platform refreshes the page's
     * display on the client.
     */
    public void updateView() {
        updates++;
    }

    /**
     * The key is ignored here and the call is only counted, while the platform refreshes that one
     * control's display.
     */
    public void updateView(String key) {
        updates++;
    }

    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent event = new BeforeClosedEvent(this);
        if (plugin != null) {
            plugin.beforeClosed(event);
        }
        closed = !event.isCancel();
    }

    /** What the page shows now; empty parts are left out. */
    public Map<String, Object> state() {
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("form", getEntityId());
        state.put("caption", showParameter.getCaption());
        Map<String, Object> labels = new TreeMap<>();
        controls.values().stream().filter(it -> it instanceof Label && ((Label) it).getText() != null)
                .forEach(it -> labels.put(it.getKey(), ((Label) it).getText()));
        Map<String, Object> parts = new LinkedHashMap<>();
        parts.put("labels", labels);
        parts.put("visible", visible);
        parts.put("enabled", enabled);
        parts.put("messages", messages);
        parts.put("forms", forms);
        parts.put("operations", operations);
        parts.put("pageCache", pageCache.getValues());
        parts.put("returned", returned);
        parts.put("model", model.getDataEntity().getValues());
        parts.put("entries", model.getEntries());
        parts.forEach((key, value) -> {
            if (!(value instanceof Map ? ((Map<?, ?>) value).isEmpty() : ((List<?>) value).isEmpty())) {
                state.put(key, value);
            }
        });
        extraState(state);
        state.put("updates", updates);
        state.put("closed", closed);
        return state;
    }

    protected void extraState(Map<String, Object> state) {
        controls.values().stream().filter(it -> it instanceof kd.bos.form.control.ProgressBar)
                .forEach(it -> state.put(it.getKey(), it));
    }
}
