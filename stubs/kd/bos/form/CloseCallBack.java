// Stand-in of the platform's close callback: the plugin and the action id it is called back with.
package kd.bos.form;

public class CloseCallBack {
    private final transient Object plugin;
    private final String actionId;

    public CloseCallBack(Object plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }
}
