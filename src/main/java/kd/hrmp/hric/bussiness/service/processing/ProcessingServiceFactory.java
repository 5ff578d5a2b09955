/*
 * Hands out one OperateResultService, created when the class loads and shared by every caller.
 */
package kd.hrmp.hric.bussiness.service.processing;

public class ProcessingServiceFactory {
    private static final OperateResultService OPERATE_RESULT_SERVICE = new OperateResultService();

    public static OperateResultService getOperateResultService() {
        return OPERATE_RESULT_SERVICE;
    }
}
