// Stand-in of the platform's form view: what the plugins ask of a page.
package kd.bos.form;

import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    String getEntityId();

    String getPageId();

    FormShowParameter getFormShowParameter();

    AbstractFormDataModel getModel();

    PageCache getPageCache();

    <T extends Control> T getControl(String key);

    IFormView getParentView();

    IFormView getView(String pageId);

    void setVisible(Boolean visible, String... keys);

    void setEnable(Boolean enable, String... keys);

    void showMessage(String message);

    void showErrorNotification(String message);

    void showTipNotification(String message);

    void showForm(FormShowParameter parameter);

    void invokeOperation(String operateKey);

    void sendFormAction(IFormView view);

    void returnDataToParent(Object data);

    void updateView();

    void updateView(String key);

    void close();
}
