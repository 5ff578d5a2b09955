package kd.hrmp.hric.bussiness.domain.entityservice.init;

public interface IInitPlanEntityService {
    /**
     * Whether a plan under this struct number is still unconfigured (planstatus "A").
     */
    boolean isExistUnConfig(String structNumber);
}
