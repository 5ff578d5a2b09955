// Stand-in of the platform's menu opener: the menu's page is shown in a new tab of the view.
package kd.bos.portal.util;

import java.util.Map;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

public class OpenPageUtils {
    public static void openMenu(IFormView view, String menuId, String appId, Map<String, Object> params) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("menu");
        parameter.setAppId(appId);
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setCustomParam("menuId", menuId);
        if (params != null) {
            parameter.getCustomParams().putAll(params);
        }
        view.showForm(parameter);
    }
}
