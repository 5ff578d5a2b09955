/*
 * Maps each service interface to one instance built when the class loads. Both annex interfaces
 * are served by the same implementation class, and each is bound to its own page entity.
 */
package kd.hrmp.hric.bussiness.common;

import java.util.Map;

import kd.hrmp.hric.bussiness.domain.entityservice.init.IInitPlanEntityService;
import kd.hrmp.hric.bussiness.domain.entityservice.init.InitPlanEntityServiceImpl;
import kd.hrmp.hric.bussiness.domain.init.AnnexDomainServiceImpl;
import kd.hrmp.hric.bussiness.domain.init.IContractAnnexDomainService;
import kd.hrmp.hric.bussiness.domain.init.IPersonHeadPicDomainService;

/**
 * Hands out the implementation of each service interface.
 */
public class ServiceFactory {
    private static final Map<Class<?>, Object> SERVICES = Map.of(
            IInitPlanEntityService.class, new InitPlanEntityServiceImpl(),
            IPersonHeadPicDomainService.class, new AnnexDomainServiceImpl("hric_perheadpicinit"),
            IContractAnnexDomainService.class, new AnnexDomainServiceImpl("hric_contractinit"));

    /**
     * An interface that is not in the map gives null.
     */
    public static Object getService(Class<?> serviceClass) {
        return SERVICES.get(serviceClass);
    }
}
