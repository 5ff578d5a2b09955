package kd.hrmp.hric.bussiness.annex;

import java.util.Map;

/**
 * One handler per annex page, named by the page's entity.
 */
public class AnnexOpHandleFactory {
    private static final Map<String, AnnexOpHandle> HANDLES = Map.of(
            "hric_perheadpicinit", new AnnexOpHandle("hric_perheadpicinit"),
            "hric_contractinit", new AnnexOpHandle("hric_contractinit"));

    public static AnnexOpHandle getService(String implementName) {
        return HANDLES.get(implementName);
    }
}
