// The host's part, a stand-in of the platform: sets up the in-memory store, caches, files, data
// rules, locks and other pages from a script, opens one form from its layout resource, fires its
// plugin's events, applies the script's actions (each with a new plugin instance) and prints what the view shows after each step.
// Usage: mvn -q compile exec:java -Dexec.args=SCRIPT.json (the format is in shared/JOBS.md).
package kd.bos.host;

import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.cache.CacheFactory;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.MutexHelper;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

@SuppressWarnings("unchecked")
public class Runner {
    public static void main(String[] args) throws Exception {
        run(SerializationUtils.MAPPER.readValue(new File(args[0]), Map.class), System.out);
    }

    public static List<JsonNode> run(Map<String, Object> script, PrintStream out) throws Exception {
        reset();
        String user = (String) script.getOrDefault("user", "admin");
        RequestContext.set(new RequestContext(user));
        map(script, "data").forEach((entity, rows) -> ((List<Map<String, Object>>) rows)
                .forEach(row -> HRBaseServiceHelper.insert(entity, new LinkedHashMap<>(row))));
        CacheFactory cacheFactory = CacheFactory.getCommonCacheFactory();
        map(script, "cache").forEach((key, value) -> cacheFactory.getDistributeSessionlessCache("hric")
                .put(key, value instanceof String ? (String) value : SerializationUtils.toJsonString(value)));
        map(script, "files").forEach((url, path) -> cacheFactory.getTempFileCache().files.put(url, (String) path));
        map(script, "datarule").forEach((entity, rule) -> {
            QFilter filter = null;
            for (List<Object> condition : (List<List<Object>>) rule) {
                QFilter next = new QFilter((String) condition.get(0), (String) condition.get(1), condition.get(2));
                filter = filter == null ? next : filter.and(next);
            }
            PermissionServiceHelper.DATA_RULES.put(user + "/" + entity, filter);
        });
        for (Map<String, Object> lock : (List<Map<String, Object>>) script.getOrDefault("locks", List.of())) {
            MutexHelper.LOCKS.put(MutexHelper.lockKey((String) lock.get("entity"), lock.get("id"),
                    (String) lock.get("operation")), (String) lock.get("user"));
        }
        FormView parent = page((Map<String, Object>) script.get("parent"));
        ((List<Map<String, Object>>) script.getOrDefault("views", List.of())).forEach(Runner::page);

        String form = (String) script.get("form");
        Map<String, Object> layout = layout(form);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(form);
        parameter.setCaption((String) layout.get("caption"));
        parameter.setAppId((String) layout.get("appId"));
        parameter.setCustomParams(new LinkedHashMap<>(map(script, "params")));
        FormView view = new FormView(parameter, parent, layout);
        HRDataBaseEdit plugin = plugin(view, (String) layout.get("plugin"));

        List<JsonNode> steps = new ArrayList<>();
        EventObject event = new EventObject(view);
        step(steps, out, "open", view, () -> {
            List<Runnable> events = List.of(() -> plugin.preOpenForm(new PreOpenFormEventArgs(parameter)),
                    () -> plugin.registerListener(event), () -> plugin.afterCreateNewData(event),
                    () -> plugin.beforeBindData(event), () -> plugin.afterBindData(event));
            events.stream().filter(it -> !view.isClosed()).forEach(Runnable::run);
        });
        for (Map<String, Object> action : (List<Map<String, Object>>) script.getOrDefault("actions", List.of())) {
            String kind = action.keySet().iterator().next();
            Object arg = action.get(kind);
            step(steps, out, kind + " " + SerializationUtils.toJsonString(arg), view, () -> {
                // every action is a request of its own, served by a new plugin instance as on the platform
                HRDataBaseEdit request = plugin(view, (String) layout.get("plugin"));
                request.registerListener(event);
                apply(view, request, kind, arg);
            });
        }
        return steps;
    }

    private static HRDataBaseEdit plugin(FormView view, String pluginClass) {
        try {
            HRDataBaseEdit plugin = (HRDataBaseEdit) Class.forName(pluginClass).getConstructor().newInstance();
            view.setPlugin(plugin);
            return plugin;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot create plugin " + pluginClass, e);
        }
    }

    private static void apply(FormView view, HRDataBaseEdit plugin, String kind, Object arg) {
        switch (kind) {
            case "click":
                if (view.isEnabled((String) arg)) {
                    view.getControl((String) arg).fireClick();
                }
                break;
            case "hyperlink":
                ((HyperLinkClickListener) plugin).hyperLinkClick(new HyperLinkClickEvent(view.getControl((String) arg), (String) arg));
                break;
            case "operation":
                plugin.afterDoOperation(new AfterDoOperationEventArgs(view, (String) arg));
                break;
            case "attach":
                ((Map<String, List<Map<String, Object>>>) arg).forEach((key, files) ->
                        ((AttachmentPanel) view.getControl(key)).setAttachmentData(files));
                break;
            case "tick":
                for (long i = 0; i < ((Number) arg).longValue(); i++) {
                    List<ProgressBar> bars = view.getControls().stream().filter(it -> it instanceof ProgressBar
                            && ((ProgressBar) it).isRunning()).map(it -> (ProgressBar) it).toList();
                    if (bars.isEmpty() || view.isClosed()) {
                        break;
                    }
                    bars.forEach(ProgressBar::poll);
                    pause();
                }
                break;
            case "close":
                view.close();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + kind);
        }
    }

    private static void step(List<JsonNode> steps, PrintStream out, String name, FormView view, Runnable work) {
        try {
            work.run();
        } catch (KDBizException e) {
            view.showErrorNotification(e.getMessage());
        }
        Map<String, Object> state = new LinkedHashMap<>();
        state.put("step", name);
        state.put("view", view.state());
        Map<String, Object> others = new LinkedHashMap<>();
        FormView.PAGES.values().stream().filter(it -> it != view).forEach(it -> others.put(it.getPageId(), it.state()));
        state.put("views", others);
        state.put("background", TaskClientProxy.TASKS.keySet());
        JsonNode node = SerializationUtils.MAPPER.valueToTree(state);
        steps.add(node);
        out.println(node.toPrettyString());
    }

    private static FormView page(Map<String, Object> spec) {
        if (spec == null) {
            return null;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId((String) spec.get("form"));
        parameter.setPageId((String) spec.getOrDefault("pageId", parameter.getPageId()));
        return "bos_list".equals(parameter.getFormId()) ? new ListView(parameter) : new FormView(parameter, null, Map.of());
    }

    private static Map<String, Object> layout(String form) throws Exception {
        try (InputStream in = Runner.class.getResourceAsStream("/form/" + form + ".json")) {
            if (in == null) {
                throw new IllegalArgumentException("no layout resource for form " + form);
            }
            return SerializationUtils.MAPPER.readValue(in, Map.class);
        }
    }

    private static Map<String, Object> map(Map<String, Object> script, String key) {
        return (Map<String, Object>) script.getOrDefault(key, Map.of());
    }

    private static void pause() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void reset() {
        HRBaseServiceHelper.DATA.clear();
        FormView.PAGES.clear();
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hric").values.clear();
        CacheFactory.getCommonCacheFactory().getTempFileCache().files.clear();
        PermissionServiceHelper.DATA_RULES.clear();
        MutexHelper.LOCKS.clear();
        TaskClientProxy.TASKS.clear();
    }
}
