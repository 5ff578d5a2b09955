/*
 * Runs a progress dialog for an annex migration job that the scheduler executes, polling the task
 * through the progress bar's onProgress callback. Job parameters sit as a JSON map in a shared
 * cache entry named by the "cacheUniqueId" custom param. The task id and a started flag sit in the
 * page cache. The first tick dispatches the job; later ticks mirror task progress. When the task
 * ends, "part" mode shows success and failure counts, while "all" mode switches the parameters to
 * "part" and dispatches a second job. The stop button, the close event and the background button
 * all work through these shared cache entries.
 */
package kd.hrmp.hric.formplugin.web.annex;

import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.ProgressBar;
import kd.bos.form.control.events.ProgressEvent;
import kd.bos.form.control.events.ProgresssListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.BackgroundTaskSubscriber;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.schedule.form.TaskClientProxy;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.schedule.ScheduleServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hrmp.hric.bussiness.annex.AnnexOpHandleFactory;
import kd.hrmp.hric.bussiness.common.ServiceFactory;
import kd.hrmp.hric.bussiness.domain.init.IContractAnnexDomainService;
import kd.hrmp.hric.bussiness.domain.init.IPersonHeadPicDomainService;
import kd.hrmp.hric.common.constants.AppConstants;
import kd.hrmp.hric.common.constants.msg.AnnexEnum;
import kd.hrmp.hric.common.util.ConvertUtils;
import kd.hrmp.hric.common.util.HricCacheUtils;

/**
 * @description: 向导迁移进度提示页面
 */
public class AnnexProgreessEditPlugin extends CommonBaseEdit implements ProgresssListener {

    /**
     * 人员头像
     **/
    IPersonHeadPicDomainService iPersonHeadPicDomainService = (IPersonHeadPicDomainService) ServiceFactory.getService(IPersonHeadPicDomainService.class);

    /**
     * 合同附件
     **/
    IContractAnnexDomainService iContractAnnexDomainService = (IContractAnnexDomainService) ServiceFactory.getService(IContractAnnexDomainService.class);

    /**
     * Hooks the progress bar so each poll arrives in onProgress, and routes the stop and btnok
     * buttons to click.
     */
    public void registerListener(EventObject e) {
        ProgressBar progressbar = getControl("progress");
        progressbar.addProgressListener(this);

        // 停止按钮添加事件
        Button stop = getControl("stop");
        stop.addClickListener(this);

        Button backRun = getControl("btnok");
        backRun.addClickListener(this);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Map<String, Object> paramsMap = getCacheParamsMap();
        Label progresstip = getView().getControl("progresstip");
        // Tip text comes from the cached parameters; when no cache entry exists the map is empty
        // and the label keeps its designed text.
        if (!CollectionUtils.isEmpty(paramsMap)) {
            progresstip.setText(paramsMap.get("progresstip").toString());
        }
        // The result panel and close button stay hidden until setLabelForResultData reveals them
        // when a part-mode task ends.
        getView().setVisible(Boolean.FALSE, "btncancel", "resultpanel");
        ProgressBar bar = getView().getControl("progress");
        bar.start();
        String taskId = getTaskId();
        // A page reopened on an existing task resumes the bar at its current progress; a finished
        // task (100) is shown as 99, leaving the final 100 to stopProgressByCache in onProgress.
        if (HRStringUtils.isNotEmpty(taskId)) {
            TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
            int progress = taskInfo.getProgress();
            if (progress >= 100) {
                progress = 99;
            }
            bar.setPercent(progress);
        } else {
            // With no task yet, background running is disabled; onProgress re-enables it during a
            // running part-mode task.
            this.setBackrunBtnEnable(Boolean.FALSE);
        }
    }

    /**
     * PageCache中增加参数isstart
     * 记录任务是否已经start，未start且无任务Id时才派发任务
     */
    @Override
    public void onProgress(ProgressEvent evt) {
        // The flag is read and then set before dispatching, so only the first tick without a task
        // id dispatches the job; later ticks fall through to polling.
        String taskId = getTaskId();
        boolean start = this.isStart();
        this.setStart(true);
        if (!start && HRStringUtils.isEmpty(taskId)) {
            this.dispatchTask();
            return;
        }

        Map<String, Object> paramsMap = getCacheParamsMap();
        String initWay = paramsMap.get("initway").toString();
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        String type = ConvertUtils.toString(paramsMap.get("annexinittype"));
        // Any value stored under the annexinittype key is the stop request written by click, so
        // the bar is finished, the dialog closed and the tick ends.
        if (HricCacheUtils.get(type, String.class) != null) {
            this.stopProgressByCache(evt);
            getView().close();
            return;
        }
        // Runs on every tick so a duplicate warning raised while the job runs reaches the parent
        // page.
        checkRepeatData(ConvertUtils.toString(paramsMap.get("curoperatepage")));
        // 任务是否执行完毕
        if (taskInfo.isTaskEnd()) {
            // In part mode the finished task's records are counted by migratebatchnumber and shown
            // in place of the bar.
            if (HRStringUtils.equals(initWay, "part")) {
                this.stopProgressByCache(evt);
                this.setLabelForResultData(ConvertUtils.toLong(paramsMap.get("migratebatchnumber"))
                        , ConvertUtils.toString(paramsMap.get("curoperatepage")));
            } else {
                // All mode ends by clearing the started flag and task id, then setting up a
                // part-mode run; re-reading the parameter map after each update keeps the job and
                // task built from the new values.
                setStart(false);
                this.getPageCache().put("annextaskId", null);
                // 切换迁移方式
                updateCacheParam("initway", "part");
                String curOperatePage = paramsMap.get("curoperatepage").toString();
                String name = MetadataServiceHelper.getDataEntityType(curOperatePage).getDisplayName()
                        .getLocaleValue();
                updateCacheParam("progresstip", String.format(AnnexEnum.PREGRESS_TIP.get(), name));
                String implementName = paramsMap.get("implementname").toString();
                long batchNumber = ConvertUtils.toLong(paramsMap.get("batchnumber"));
                // The count parameter becomes the fail-and-wait total that the named handler
                // reports for the batch.
                updateCacheParam("count", AnnexOpHandleFactory.getService(implementName)
                        .getFailAndWaitTotal(batchNumber));

                JobFormInfo jobFormInfo = dispatch(name, getCacheParamsMap());

                // The serialized job is stored under a key equal to the current page id, which is
                // where getJobFormInfo looks for it.
                updateCacheParam(curOperatePage, SerializationUtils.toJsonString(jobFormInfo));
                executeTask(getCacheParamsMap());
                HricCacheUtils.put(curOperatePage, RequestContext.get().getUserName());

                // Dispatching here and storing the id means the next tick sees a task id and polls
                // it, even though the started flag was reset to false.
                taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
                setTaskId(taskId);
                getView().updateView();
            }
        } else {
            // While running, the bar shows the task's own percentage; all mode keeps background
            // running disabled, matching beforeClosed refusing to close in that mode.
            evt.setProgress(taskInfo.getProgress());
            if (HRStringUtils.equals(initWay, "part")) {
                this.setBackrunBtnEnable(Boolean.TRUE);
            }
        }
    }

    /**
     * 检查迁移人员、合同数据是否重复
     *
     * @param currPage currPage
     */
    private void checkRepeatData(String currPage) {
        // Each page has its own duplicate flag in the shared cache; a non-empty flag shows the
        // error on the parent page and is then removed, so each flag is reported once.
        if (HRStringUtils.equals(currPage, "hric_perheadpicinit")) {
            if (HRStringUtils.isNotEmpty(HricCacheUtils.get("repeat_person_cache", String.class))) {
                this.getView().getParentView().showErrorNotification(AnnexEnum.REPEAT_TIP.getMsg());
                this.getView().sendFormAction(getView().getParentView());
                HricCacheUtils.remove("repeat_person_cache");
            }
        } else {
            if (HRStringUtils.equals(currPage, "hric_contractinit")) {
                if (HRStringUtils.isNotEmpty(HricCacheUtils.get("repeat_contract_cache", String.class))) {
                    this.getView().getParentView().showErrorNotification(AnnexEnum.REPEAT_TIP.getMsg());
                    this.getView().sendFormAction(getView().getParentView());
                    HricCacheUtils.remove("repeat_contract_cache");
                }
            }
        }
    }


    /**
     * 设置labal显示导入/初始化结果
     *
     * @param batchNumber 批次导入编号
     */
    private void setLabelForResultData(long batchNumber, String currPage) {
        // Swaps the progress panel for the result panel, then counts the batch's records by
        // initstatus. Records with "A" are successes and all others, including null, are failures.
        // For example, 5 records with 3 marked "A" show 3 and 2.
        this.getView().setVisible(Boolean.TRUE, "resultpanel", "btncancel");
        this.getView().setVisible(Boolean.FALSE, "progresspanel", "stop", "btnok");
        DynamicObject[] persons;
        if (HRStringUtils.equals(currPage, "hric_perheadpicinit")) {
            persons = iPersonHeadPicDomainService.getDataByBatchNumber(batchNumber);
        } else {
            persons = iContractAnnexDomainService.getDataByBatchNumber(batchNumber);
        }
        long successCount = Arrays.stream(persons)
                .filter(it -> HRStringUtils.equals(it.getString("initstatus"), "A")).count();
        long failCount = Arrays.stream(persons)
                .filter(it -> !HRStringUtils.equals(it.getString("initstatus"), "A")).count();

        Label successnum = getControl("successnum");
        successnum.setText(String.valueOf(successCount));

        Label failnum = getControl("failnum");
        failnum.setText(String.valueOf(failCount));
    }


    /**
     * 结束进度条并刷新父页面
     *
     * @param evt evt
     */
    private void stopProgressByCache(ProgressEvent evt) {
        // Sets the bar to 100, stops further polling, refreshes the parent and clears any list
        // selection there; sendFormAction pushes these parent-view changes to the client.
        evt.setProgress(100);
        // 关闭bar, 无须再访问
        stopBar();
        getView().getParentView().updateView();
        if (getView().getParentView() instanceof ListView) {
            ((ListView) getView().getParentView()).clearSelection();
        }
        getView().sendFormAction(getView().getParentView());
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        // Stop does not end the task directly: it writes true under the annexinittype key in the
        // shared cache, and the next onProgress tick and beforeClosed both react to it.
        if (StringUtils.equalsIgnoreCase("stop", source.getKey())) {
            HricCacheUtils.put(ConvertUtils.toString(getCacheParamsMap().get("annexinittype")), true);
        } else if (StringUtils.equalsIgnoreCase("btnok", source.getKey())) {
            // Background running detaches this page from the task before handing the task to the
            // background monitor.
            closeForm();
            doTranBackground();
        }
    }

    /**
     * 正在执行迁移时，如果手动关闭页面，需要根据当前的迁移方式给予提示
     * 如果为【全量迁移】，则提示当前正在执行，不允许关闭
     * 否则允许关闭页面，并将任务转到后台运行
     *
     * @param e e
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        Map<String, Object> paramsMap = getCacheParamsMap();
        // Without cached parameters there is no job to protect, so closing proceeds.
        if (CollectionUtils.isEmpty(paramsMap)) {
            return;
        }

        String type = ConvertUtils.toString(paramsMap.get("annexinittype"));
        // After a stop request, closing is allowed without a prompt or background hand-off.
        if (HricCacheUtils.get(type, String.class) != null) {
            return;
        }
        String initway = paramsMap.get("initway").toString();
        // All mode cancels the close with a tip; other modes detach this page from the task and
        // continue it in the background.
        if (HRStringUtils.equals(initway, "all")) {
            getView().showTipNotification(AnnexEnum.WATI_SYNC_TO_COMPLETE.get());
            e.setCancel(true);
        } else {
            TaskClientProxy.setProgressPageId(getTaskId(), "");
            doTranBackground();
        }

    }

    //获取CacheParams里的参数
    private Map<String, Object> getCacheParamsMap() {
        // Each call reads and parses the shared cache entry afresh, so the returned map is a copy;
        // changes to it are not kept unless written back through updateCacheParam.
        String cacheUniqueId = (String) getView().getFormShowParameter().getCustomParam("cacheUniqueId");
        String params = HricCacheUtils.get(cacheUniqueId, String.class);
        if (HRStringUtils.isEmpty(params)) {
            return new HashMap<>(AppConstants.MAP_SIZE);
        }
        return SerializationUtils.fromJsonString(params, Map.class);
    }

    //修改CacheParams里的参数
    private boolean updateCacheParam(String key, Object value) {
        // Read-modify-write of the whole JSON map; it expects the cache entry to exist, and its
        // result is the cache put's result.
        String cacheUniqueId = (String) getView().getFormShowParameter().getCustomParam("cacheUniqueId");
        String paramsStr = HricCacheUtils.get(cacheUniqueId, String.class);
        Map<String, Object> paramsMap = SerializationUtils.fromJsonString(paramsStr, Map.class);
        paramsMap.put(key, value);
        return HricCacheUtils.put(cacheUniqueId, SerializationUtils.toJsonString(paramsMap));
    }

    /**
     * 将进度条转到后台运行
     */
    private void doTranBackground() {
        String taskId = getTaskId();
        // Nothing to hand over before a task has been dispatched.
        if (HRStringUtils.isEmpty(taskId)) {
            return;
        }
        TaskInfo taskInfo = ScheduleServiceHelper.queryTask(taskId);
        // 还未添加进控制类中
        if (!TaskClientProxy.isExistTask(taskId)) {
            TaskClientProxy.addTask(getView(), getJobFormInfo(), taskInfo);
            // 调整到后台进行监控
            BackgroundTaskSubscriber subscriber = new BackgroundTaskSubscriber(RequestContext.get(), this.getJobFormInfo(), taskId);
            ThreadPools.executeOnce("annextask-background-monitor", subscriber);
        }
    }

    /**
     * 设置后台运行按钮 btnok 的 enable 属性
     *
     * @param isEnable isEnable
     */
    private void setBackrunBtnEnable(Boolean isEnable) {
        this.getView().setEnable(isEnable, "btnok");
    }

    /**
     * 关闭表单
     */
    private void closeForm() {
        TaskClientProxy.setProgressPageId(getTaskId(), "");
        getView().close();
    }

    /**
     * 任务分配
     */
    private void dispatchTask() {
        JobFormInfo jobFormInfo = this.getJobFormInfo();
        if (jobFormInfo == null) {
            return;
        }
        // A job without an app id takes the service app id of this form's show parameter before
        // dispatch.
        if (HRStringUtils.isEmpty(jobFormInfo.getJobInfo().getAppId())) {
            jobFormInfo.getJobInfo().setAppId(getView().getFormShowParameter().getServiceAppId());
        }
        String taskId = ScheduleServiceHelper.dispatch(jobFormInfo.getJobInfo());
        setTaskId(taskId);
    }

    private JobFormInfo getJobFormInfo() {
        Map<String, Object> customParams = getCacheParamsMap();
        // The job JSON is stored under the key named by curoperatepage; for example,
        // curoperatepage "hric_contractinit" reads the value at map key "hric_contractinit".
        String curOperatePage = customParams.get("curoperatepage").toString();
        String jobFormInfoJson = customParams.get(curOperatePage).toString();
        if (HRStringUtils.isEmpty(jobFormInfoJson)) {
            return null;
        }
        return SerializationUtils.fromJsonString(jobFormInfoJson, JobFormInfo.class);
    }

    private void setStart(boolean start) {
        this.getPageCache().put("isstart", String.valueOf(start));
    }

    private boolean isStart() {
        String start = this.getPageCache().get("isstart");
        // A missing flag counts as not started, which lets the first onProgress tick dispatch.
        if (HRStringUtils.isEmpty(start)) {
            return false;
        }
        return Boolean.parseBoolean(start);
    }

    /**
     * 设置任务Id
     *
     * @param taskId taskId
     */
    private void setTaskId(String taskId) {
        this.getPageCache().put("annextaskId", taskId);
    }

    private void stopBar() {
        ProgressBar bar = getView().getControl("progress");
        bar.stop();
    }

    private String getTaskId() {
        // An annextaskId custom param, when present, takes precedence over the page cache, so task
        // ids saved by setTaskId are not returned in that case.
        if (getView().getFormShowParameter().getCustomParams().containsKey("annextaskId")) {
            return (String) getView().getFormShowParameter().getCustomParam("annextaskId");
        }
        return this.getPageCache().get("annextaskId");
    }
}
