/*
 * Shows the detail of one initialization plan whose id arrives in the custom parameter "id".
 * Before binding, a data-rule permission check runs. On failure it closes the form and, when the
 * parent is a bos_list, refreshes that list. After binding, the plan is loaded and a mutex is
 * requested for it. The outcome is passed to two lists embedded in containers: sub-plans when
 * configmode is "A", and tasks of the plan and of the plans sharing its structnumber. A
 * service-log entry is filled for plans that have no parent. Header fields are copied from the
 * stored plan on creation and after "refresh", and "toplantemplate" opens a modal form to save the
 * plan as a template.
 */
package kd.hrmp.hric.formplugin.web;

import java.util.Arrays;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.MutexHelper;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.portal.util.OpenPageUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.entityservice.init.IInitPlanEntityService;
import kd.hrmp.hric.bussiness.service.InitPlanServiceHelper;
import kd.hrmp.hric.bussiness.service.InitServiceLongServiceHelper;
import kd.hrmp.hric.bussiness.service.InitTaskServiceHelper;
import kd.hrmp.hric.common.exception.KDHricException;
import kd.hrmp.hric.common.util.DateUtils;
import kd.hrmp.hric.common.util.HricDynamicObjectUtils;

public class InitPlanDetailEditPlugin extends HRDataBaseEdit {
    private static final String SOLUTIONCENTER = "solutioncenter";

    /**
     * Used by showPlanTemplate to check whether any plan under a struct number is still
     * unconfigured.
     */
    private IInitPlanEntityService iInitPlanEntityService = (IInitPlanEntityService) ServiceFactory.getService(IInitPlanEntityService.class);


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Clicks on this label go to click(EventObject), which opens the integration menu.
        Label integrationLabel = this.getView().getControl("deployintegration");
        integrationLabel.addClickListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // When the check fails, the form returns true to its parent and closes; the parent is
        // refreshed only if its entity is "bos_list".
        boolean checkResult = InitPermHelper.checkDataRule(getPkId(), false, null);
        if (!checkResult) {
            getView().showMessage(ResManager.loadKDString("无当前菜单权限。", "InitPlanDetailEditPlugin_0",
                    "hrmp-hric-formplugin", new Object[0]));
            getView().returnDataToParent(true);
            this.getView().close();
            IFormView formView = this.getView().getParentView();
            if (!HRStringUtils.equals(formView.getEntityId(), "bos_list")) {
                return;
            }
            formView.invokeOperation("refresh");
            this.getView().sendFormAction(formView);
            return;
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        long pkId = getPkId();
        DynamicObject plan = InitPlanServiceHelper.getPlansById(pkId);
        StringBuilder errMsg = new StringBuilder();
        // Requests a mutex on this plan id for the "refresh" operation; on false, errMsg holds the
        // reason, which is shown below while the page still loads.
        boolean mutex = MutexHelper.require(this.getView(), "hric_initplandetail", pkId,
                "refresh", true, errMsg);
        // Both panels receive the mutex result, and each embedded list gets it as its "mutex"
        // custom parameter.
        setPanel(plan, mutex);
        setImplItemInfoPanel(plan, mutex);
        if (!mutex) {
            this.getView().showErrorNotification(errMsg.toString());
        }
        // The plan's configmode is also kept in this page's cache under "configmode".
        this.getView().getPageCache().put("configmode", plan.getString("configmode"));

    }


    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        long pkId = getPkId();
        // The plan is re-read from storage after every operation, so refresh shows the current
        // stored values.
        DynamicObject plan = InitPlanServiceHelper.getPlansById(pkId);
        switch (afterDoOperationEventArgs.getOperateKey()) {
            // "refresh" re-copies the header fields and redraws the view, "toplantemplate" opens
            // the template form, and every other key does nothing here.
            case "refresh":
                setBaseInfo(plan);
                this.getView().updateView();
                break;
            case "toplantemplate":
                showPlanTemplate();
                break;
            default:
                break;
        }
    }

    private void showPlanTemplate() {
        QFilter planStatusQFilter = new QFilter("id", "=", getPkId());
        planStatusQFilter.and(new QFilter("planstatus", "=", "A"));
        // A KDHricException stops the operation before any form opens when isExistUnConfig reports
        // an unconfigured plan for this struct number.
        if (iInitPlanEntityService.isExistUnConfig(getModel().getDataEntity().getString("structnumber"))) {
            throw new KDHricException(ResManager.loadKDString("当前总计划还未配置完成还不能保存为模板",
                    "InitPlanDetailEditPlugin_2", "hrmp-hric-formplugin", new Object[0]));
        }

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hric_ptplbase_to");
        showParameter.setCaption(ResManager.loadKDString("保存为模板",
                "InitPlanDetailEditPlugin_1", "hrmp-hric-formplugin", new Object[0]));

        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setAppId("hric");
        // Closing the template form calls closedCallBack with the action id
        // "planTemplateCallback"; the override only delegates to the superclass.
        showParameter.setCloseCallBack(new CloseCallBack(this, "planTemplateCallback"));
        // structnumber is read from the model, where setPanel stored it as a hidden value.
        showParameter.setCustomParam("structnumber", getModel().getValue("structnumber"));
        this.getView().showForm(showParameter);
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
    }


    /**
     * Embeds the hric_initplan inner tree list into the "sublistinfo" container and records its
     * page id in the page cache under "hric_initplan".
     */
    private void setSubPlanInfoPanel(DynamicObject plan, boolean mutex) {
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("sublistinfo");
        listShowParameter.setFormId("hric_innertreelist");
        listShowParameter.setBillFormId("hric_initplan");
        listShowParameter.setCustomParam("id", plan.getLong("id"));
        listShowParameter.setCustomParam("structnumber", plan.getString("structnumber"));
        listShowParameter.setCustomParam("mutex", mutex);
        listShowParameter.setHasRight(true);
        this.getView().getPageCache().put("hric_initplan", listShowParameter.getPageId());
        this.getView().showForm(listShowParameter);
    }

    private void setImplItemInfoPanel(DynamicObject plan, boolean mutex) {
        // The task list covers the plan and every plan sharing its struct number; for example,
        // plan 1 with sub-plans 2 and 3 yields the tasks of plans 1, 2 and 3.
        DynamicObjectCollection plans = getAllSubPlan(plan);
        DynamicObjectCollection tasks = getTaskByPlans(plans);
        ListShowParameter listShowParameter = new ListShowParameter();
        listShowParameter.getOpenStyle().setShowType(ShowType.InContainer);
        listShowParameter.getOpenStyle().setTargetKey("implitemlistinfo");
        listShowParameter.setFormId("hric_innerlist");
        listShowParameter.setBillFormId("hric_initpretask");
        Map<String, Object> customParam = new HashMap<>();
        customParam.put("configmode", plan.getString("configmode"));
        customParam.put("planstatus", plan.getString("planstatus"));
        customParam.put("id", plan.getLong("id"));
        // Only the task ids are passed, as a list under the custom parameter "hric_inittask".
        customParam.put("hric_inittask", tasks.stream().map(it -> it.get("id")).collect(Collectors.toList()));
        customParam.put("structnumber", plan.getString("structnumber"));
        customParam.put("mutex", mutex);
        listShowParameter.setCustomParams(customParam);
        // The embedded task list's page id is recorded under "hric_initpretask".
        this.getView().getPageCache().put("hric_initpretask",
                listShowParameter.getPageId());
        this.getView().showForm(listShowParameter);
    }

    private void setInitServiceLogPanel(DynamicObject plan) {
        DynamicObject[] serviceLogs = InitServiceLongServiceHelper.getServiceLogByPlanId(plan.getLong("id"));
        TableValueSetter vs = new TableValueSetter();
        vs.addField("operationdate");
        vs.addField("operationperson");
        vs.addField("operationtype");
        vs.addField("operationobj");
        // The logs are sorted newest first by operationdate.
        List<DynamicObject> serviceLogList = Arrays.stream(serviceLogs)
                .sorted(Comparator.comparing(dyn -> dyn.getDate("operationdate"), Comparator.reverseOrder()))
                .collect(Collectors.toList());
        for (DynamicObject serviceLog : serviceLogList) {
            // The stored operationtype value is turned into its combo display text.
            String type = serviceLog.getDynamicObjectType()
                    .<ComboProp>getProperty("operationtype")
                    .getItemByName(serviceLog.getString("operationtype"));
            // The values follow the order of the addField calls: date as text, operator name, type
            // text, and the big-text operationobj.
            vs.addRow(
                    DateUtils.date2OnlyString(serviceLog.getDate("operationdate")),
                    serviceLog.getDynamicObject("operationperson").getString("name"),
                    type,
                    HricDynamicObjectUtils.getBigText(serviceLog, "operationobj")
            );
        }

        AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
        int entryRowCount = model.getEntryRowCount("entryentity");
        // Deletes row 0 once per existing row because each delete shifts the remaining rows up;
        // with 3 rows, row 0 is deleted three times.
        for (int i = 0; i < entryRowCount; i++) {
            model.deleteEntryRow("entryentity", 0);
        }
        // The rows are created in one batch between beginInit and endInit, and then only the entry
        // grid is redrawn.
        model.beginInit();
        model.batchCreateNewEntryRow("entryentity", vs);
        model.endInit();
        this.getView().updateView("entryentity");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        long pkId = getPkId();
        // The model is filled from the stored plan instead of keeping new-data defaults.
        DynamicObject plan = InitPlanServiceHelper.getPlansById(pkId);
        setBaseInfo(plan);
    }

    private void setBaseInfo(DynamicObject plan) {
        getModel().setValue("number", plan.getString("number"));
        getModel().setValue("name", plan.getLocaleString("name"));
        // Reference fields are set by id, and Optional turns a missing reference into null so that
        // the field is cleared instead of a call on null failing.
        getModel().setValue("parent",
                Optional.ofNullable(plan.getDynamicObject("parent"))
                        .map(it -> it.getLong("id"))
                        .orElse(null));
        getModel().setValue("planstatus", plan.getString("planstatus"));
        // group and bizsubarea are copied as the raw values returned by get.
        getModel().setValue("group", plan.get("group"));
        getModel().setValue("bizsubarea", plan.get("bizsubarea"));
        getModel().setValue("startdate", plan.getDate("startdate"));
        getModel().setValue("enddate", plan.getDate("enddate"));
        getModel().setValue("actualenddate", plan.getDate("actualenddate"));
        getModel().setValue("planperson",
                Optional.ofNullable(plan.getDynamicObject("planperson"))
                        .map(it -> it.getLong("id"))
                        .orElse(null));
        getModel().setValue("creator",
                Optional.ofNullable(plan.getDynamicObject("creator"))
                        .map(it -> it.getLong("id"))
                        .orElse(null));
        getModel().setValue("datarange", plan.getLocaleString("datarange"));
        getModel().setValue("sourcesystem",
                Optional.ofNullable(plan.getDynamicObject("sourcesystem"))
                        .map(it -> it.getLong("id"))
                        .orElse(null));
        getModel().setValue("industrytype",
                Optional.ofNullable(plan.getDynamicObject("industrytype"))
                        .map(it -> it.getLong("id"))
                        .orElse(null));
    }

    private void setPanel(DynamicObject plan, boolean mutex) {
        String configMode = plan.getString("configmode");
        //将structnumber做隐藏项设置到界面中
        getModel().setValue("structnumber", plan.getString("structnumber"));
        ((Label) this.getView().getControl("confway"))
                .setText(plan.getDynamicObjectType()
                        .<ComboProp>getProperty("configmode")
                        .getItemByName(configMode));
        // Only configmode "A" embeds and shows the sub-plan list; any other value shows the task
        // panel alone.
        if (HRStringUtils.equals(configMode, "A")) {
            setSubPlanInfoPanel(plan, mutex);
            //可见子计划、可见实施任务
            panelShow(Boolean.TRUE, Boolean.TRUE, plan);
        } else {
            //可见实施任务、不可见子计划
            panelShow(Boolean.FALSE, Boolean.TRUE, plan);
        }

    }

    /**
     * 当前计划是否是子计划
     *
     * @return TRUE: 是子计划; FALSE:不是子计划
     */
    private boolean isSubPlan(DynamicObject plan) {
        // Returns true when the plan has a parent reference.
        return null != plan.getDynamicObject("parent");
    }

    /**
     * 根据计划是总集还是明细以及子计划的配置方式控制页面显示的内容
     *
     * @param sub  是否显示子计划
     * @param impl 是否显示实施任务
     */
    private void panelShow(Boolean sub, Boolean impl, DynamicObject plan) {
        this.getView().setVisible(sub, "subplaninfopanel");
        this.getView().setVisible(impl, "impliteminfopanel");
        //如果是明细就不显示服务日志
        this.getView().setVisible(!isSubPlan(plan), "initfinishservicelogpanel");
        if (!isSubPlan(plan)) {
            setInitServiceLogPanel(plan);
        }
    }


    /**
     * 返回计划（sublist) 以及子计划
     *
     * @param plan 当前计划
     * @return 计划列表
     */
    private DynamicObjectCollection getAllSubPlan(DynamicObject plan) {
        // The result lists the given plan first, followed by the plans returned for its struct
        // number.
        DynamicObjectCollection resultPlanList = new DynamicObjectCollection();
        resultPlanList.add(plan);
        DynamicObject[] subPlanList = InitPlanServiceHelper.getInitPlansByStructNumber(plan.getString("structnumber"));
        for (DynamicObject dyn : subPlanList) {
            resultPlanList.add(dyn);
        }
        return resultPlanList;
    }

    private DynamicObjectCollection getTaskByPlans(DynamicObjectCollection plans) {
        DynamicObjectCollection resultTaskList = new DynamicObjectCollection();
        // Returns an empty collection without querying when there are no plans; getAllSubPlan
        // always adds at least the plan itself.
        if (CollectionUtils.isEmpty(plans)) {
            return resultTaskList;
        }
        DynamicObject[] result = InitTaskServiceHelper
                .getInitTaskByPlanList(plans.stream().map(it -> it.getLong("id")).collect(Collectors.toList()));
        for (DynamicObject task : result) {
            resultTaskList.add(task);
        }
        return resultTaskList;
    }

    /**
     * 获取传进来的计划ID
     *
     * @return 显示计划的实体主键
     */
    private long getPkId() {
        // "id" may arrive as a String or as a Long: "1024" is parsed to 1024L, and a non-numeric
        // string throws NumberFormatException.
        return this.getView().getFormShowParameter().getCustomParam("id") instanceof String
                ?
                Long.parseLong((String) this.getView().getFormShowParameter().getCustomParam("id"))
                :
                (long) this.getView().getFormShowParameter().getCustomParam("id");
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String controlKey = "";
        Object source = e.getSource();
        // A source that is not a Control leaves the key empty, so it matches nothing below.
        if (source instanceof Control) {
            controlKey = ((Control) source).getKey();
        }
        if (HRStringUtils.equals("deployintegration", controlKey)) {
            // Opens a menu page from this view through OpenPageUtils.openMenu with the fixed
            // arguments shown.
            OpenPageUtils.openMenu(this.getView(),
                    "1307812164626595840",
                    "TV3/VDJ86RC",
                    null);
        }
    }

}
