package kd.hrmp.hric.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;

public class HricDynamicObjectUtils {
    /**
     * A big text field keeps its whole text in FIELD_tag and a short one in FIELD; the whole text
     * is returned where it is stored.
     */
    public static String getBigText(DynamicObject dynamicObject, String field) {
        String tag = dynamicObject.getString(field + "_tag");
        return HRStringUtils.isNotEmpty(tag) ? tag : dynamicObject.getString(field);
    }
}
