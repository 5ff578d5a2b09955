/*
 * Shows a popup that reports how many rows one operation on a task succeeded on, failed on or
 * discarded, and lets the user export the failed rows. preOpenForm and afterBindData each load the
 * result counts for the task id passed in the custom parameter "id". preOpenForm uses them for the
 * caption. afterBindData fills the labels and keeps a JSON copy of the result in the page cache. A
 * click on the export link reads that copy back and hands the error status and the task's id
 * bounds to the middle-table page through its page cache. beforeClosed removes those keys again.
 */
package kd.hrmp.hric.formplugin.web;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hric.bussiness.service.processing.ProcessingServiceFactory;
import kd.hrmp.hric.common.OperateEnum;
import kd.hrmp.hric.common.bean.vo.OperateResultCountVO;

public class InitMiddleTipPlugin extends HRDataBaseEdit implements HyperLinkClickListener {
    /**
     * Each %s template below receives the localized operation name returned by
     * getOperateTypeString.
     */
    private String SUCCESS_TIP = ResManager.loadKDString("条数据%s成功", "InitMiddleTipPlugin_0",
            "hrmp-hric-formplugin", new Object[0]);
    private String ALL_SUCCESS_TIP = ResManager.loadKDString("当前任务缓存表中%s成功数据总共", "InitMiddleTipPlugin_1",
            "hrmp-hric-formplugin", new Object[0]);
    private String FAIL_TIP = ResManager.loadKDString("条数据%s失败", "InitMiddleTipPlugin_2",
            "hrmp-hric-formplugin", new Object[0]);
    private String DISCARD_TIP = ResManager.loadKDString("条数据%s被终止", "InitMiddleTipPlugin_3",
            "hrmp-hric-formplugin", new Object[0]);
    private String INIT_CHECK = ResManager.loadKDString("初始化校验", "InitMiddleTipPlugin_4",
            "hrmp-hric-formplugin", new Object[0]);
    private String BIZ_VALIDATION = ResManager.loadKDString("业务校验", "InitMiddleTipPlugin_5",
            "hrmp-hric-formplugin", new Object[0]);
    private String SYNC_BIZ = ResManager.loadKDString("同步数据", "InitMiddleTipPlugin_6",
            "hrmp-hric-formplugin", new Object[0]);
    private String ROLLBACK = ResManager.loadKDString("数据回滚", "InitMiddleTipPlugin_8",
            "hrmp-hric-formplugin", new Object[0]);
    /**
     * Positional arguments: %1$s is the current total count and %2$s is the operation name, so a
     * total of 120 fills the first slot with "120".
     */
    private String ALL_TIP =  ResManager.loadKDString("本次操作共有%1$s条数据进行%2$s, 其中: ", "InitMiddleTipPlugin_7",
            "hrmp-hric-formplugin", new Object[0]);
    /**
     * Page-cache key for the serialized result written by setPanel; click depends on afterBindData
     * having stored it first.
     */
    private static final String OPERATERESULTCOUNTVO = "operateResultCountVO";

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        // Casting the Object to long unboxes it, so the "id" parameter must arrive as a Long.
        long taskId = (long) e.getFormShowParameter().getCustomParam("id");
        OperateResultCountVO operateResultCountVO = ProcessingServiceFactory.getOperateResultService().
                getOperateResult(taskId);
        // The caption is the operation name, and it is empty when the button key matches none of
        // the four known operations.
        e.getFormShowParameter().setCaption(getOperateTypeString(operateResultCountVO.getOperateEnum().getBtnKey()));
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registering this plugin as the label's click listener is what routes clicks on the
        // export link to click(EventObject).
        Label exportLink = this.getControl("exporterrordatalink");
        exportLink.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        setPanel();
    }

    private void setPanel() {
        long taskId = (long) this.getView().getFormShowParameter().getCustomParam("id");
        // The result is reloaded here instead of being kept from preOpenForm; only the cached JSON
        // copy made below reaches later events.
        OperateResultCountVO operateResultCountVO = ProcessingServiceFactory.getOperateResultService().
                getOperateResult(taskId);
        this.getPageCache().put(OPERATERESULTCOUNTVO,
                SerializationUtils.toJsonString(operateResultCountVO));
        setLabel("allsuccessnum", operateResultCountVO.getTotalSuccessCount() + "");
        setLabel("failnum",operateResultCountVO.getCurrentFailCount() + "");
        setLabel("successnum",operateResultCountVO.getCurrentSuccessCount() + "");
        setLabel("discardnum",operateResultCountVO.getCurrentDiscardCount() + "");
        String operateTypeName = getOperateTypeString(operateResultCountVO.getOperateEnum().getBtnKey());
        setLabel("allsuccesslabel",String.format(this.ALL_SUCCESS_TIP, operateTypeName));
        setLabel("falilabel",String.format(this.FAIL_TIP, operateTypeName));
        setLabel("successlabel",String.format(this.SUCCESS_TIP, operateTypeName));
        setLabel("stoplabel",String.format(this.DISCARD_TIP, operateTypeName));
        setLabel("alllabel", String.format(this.ALL_TIP, operateResultCountVO.getCurrentTotalCount(), operateTypeName));
        // The discard panel is hidden when the discard count is zero or less.
        if (operateResultCountVO.getCurrentDiscardCount() <=0L) {
            this.getView().setVisible(false,"failedflexpanelap1");
        }
        // The export link is hidden when nothing failed, so the export in click can only be
        // triggered when the fail count is above zero.
        if(operateResultCountVO.getCurrentFailCount()<=0) {
            this.getView().setVisible(false,"exporterrordatalink");
        }
    }

    /**
     * Compares the button key against the four operations in turn and returns an empty string when
     * none of them match.
     */
    private String getOperateTypeString(String operateType) {
        String result = "";
        if (HRStringUtils.equals(operateType, OperateEnum.INITCHECK.getBtnKey())) {
            result = INIT_CHECK;
        } else if (HRStringUtils.equals(operateType, OperateEnum.CHECK.getBtnKey())) {
            result = BIZ_VALIDATION;
        } else if (HRStringUtils.equals(operateType, OperateEnum.SYNC.getBtnKey())) {
            result = SYNC_BIZ;
        } else if (HRStringUtils.equals(operateType, OperateEnum.ROLLBACK.getBtnKey())) {
            result = ROLLBACK;
        }
        return result;
    }

    private void setLabel(String labelName, String value) {
        // The cast assumes the control under this key is a Label.
        Label label = this.getView().getControl(labelName);
        label.setText(value);
    }

    /**
     * When the link fires as a hyperlink, the export runs as "exportbytpl" on the parent view,
     * because this page is a popup.
     */
    public void hyperLinkClick(HyperLinkClickEvent event) {
        if (HRStringUtils.equals(event.getFieldName(),"exporterrordatalink")) {
            //本页面是弹窗,由父页面执行导出
            IFormView parentView = this.getView().getParentView();
            parentView.invokeOperation("exportbytpl");
            // sendFormAction pushes the parent view's pending actions to the client; without it,
            // the invoked operation's result would not be rendered.
            this.getView().sendFormAction(parentView);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if (HRStringUtils.equals(key, "exporterrordatalink")) {
            OperateResultCountVO operateResultCountVO = getOperateResultCountVOFromPageCache();
            IFormView midTableView = this.getMidTableView();
            // The error status and the task's start and end ids are passed as strings through the
            // middle-table page's cache for its "exportlist" operation to read.
            midTableView.getPageCache().put("errorStatus", operateResultCountVO.getOperateEnum().getErrorStatus());
            midTableView.getPageCache().put("startId", operateResultCountVO.getTaskInfo().getStartId().toString());
            midTableView.getPageCache().put("endId", operateResultCountVO.getTaskInfo().getEndId().toString());
            //在中间表页面执行导出
            midTableView.invokeOperation("exportlist");
            // As in hyperLinkClick, the other view's actions have to be sent explicitly from this
            // view.
            this.getView().sendFormAction(midTableView);
        }
    }

    private IFormView getMidTableView() {
        // The middle-table view is found by the page id that the opener passed as "mid_page_id".
        String pageId = (String) this.getView().getFormShowParameter().getCustomParam("mid_page_id");
        return this.getView().getView(pageId);
    }

    private OperateResultCountVO getOperateResultCountVOFromPageCache() {
        return SerializationUtils.fromJsonString(this.getPageCache().get(OPERATERESULTCOUNTVO),
                OperateResultCountVO.class);
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Removes the three keys that click wrote, so they do not stay in the middle-table page's
        // cache after this popup closes.
        IFormView midTableView = this.getMidTableView();
        //清除缓存
        midTableView.getPageCache().remove("errorStatus");
        midTableView.getPageCache().remove("startId");
        midTableView.getPageCache().remove("endId");
    }
}
