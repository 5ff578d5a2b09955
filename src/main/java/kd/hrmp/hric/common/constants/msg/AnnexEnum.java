/*
 * Each constant holds a message text. The get method loads it through ResManager under the key
 * AnnexEnum_ plus the constant's name in hrmp-hric-common, so renaming a constant changes its
 * resource key.
 */
package kd.hrmp.hric.common.constants.msg;

import kd.bos.dataentity.resource.ResManager;

/**
 * The messages of the annex upload and migration dialogs.
 */
public enum AnnexEnum {
    PREGRESS_TIP("正在迁移%s，请稍候。"),
    REPEAT_TIP("迁移的数据中有重复的人员或合同，请检查。"),
    WATI_SYNC_TO_COMPLETE("正在全量迁移，请等待迁移完成。"),
    ANNEX_EMPTY_CHECK("请先上传附件。"),
    UPLOAD_ERR_INFO("文件格式错误，请上传zip压缩包，并检查其中文件的格式。"),
    CHECK_ERR_FILENAMEONE("文件%s命名错误，应为“工号+姓名”。"),
    CHECK_ERR_FILENAMETWO("文件%s命名错误，应为“工号+姓名+合同编号”。"),
    CHECK_ERR_FILENAMETHREE("工号%s重复。"),
    CHECK_ERR_FILENAMEFIVE("合同编号%s重复。");

    private final String msg;

    AnnexEnum(String msg) {
        this.msg = msg;
    }

    public String get() {
        return ResManager.loadKDString(msg, "AnnexEnum_" + name(), "hrmp-hric-common");
    }

    public String getMsg() {
        return get();
    }
}
