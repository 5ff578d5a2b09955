/*
 * Upload dialog for annex initialization. When the btnok operation runs, it requires at least one
 * attachment, accepts only ".zip" files and opens each zip from the temp file cache with GBK entry
 * names. It checks each file entry's name pattern and extension, then checks that the person
 * numbers or contract numbers are unique across all zips. The download URL list is returned to the
 * parent only if all checks pass. The isSuccess field gathers failures for afterDoOperation, and a
 * page-cache flag tells beforeClosed whether the upload finished.
 */
package kd.hrmp.hric.formplugin.web.annex;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kd.bos.attachment.extend.service.FileServiceExtensionUtil;
import kd.bos.cache.CacheFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hric.common.constants.AppConstants;
import kd.hrmp.hric.common.constants.msg.AnnexEnum;
import kd.hrmp.hric.common.util.ConvertUtils;
import kd.hrmp.hric.common.util.HricCacheUtils;

/**
 * @description: 附件初始化上传页面
 */
public class AnnexUploadFormPlugin extends HRDataBaseEdit {
    /**
     * Uploads are matched on the text after the last dot, case-sensitively, so "data.ZIP" is
     * rejected.
     */
    private static final List<String> SUFFIX_LIST = Lists.newArrayList("zip");

    /**
     * 图片类型
     **/
    private static final List<String> PIC_List = Lists.newArrayList("bmp", "gif", "jpg", "png", "jpeg");

    /**
     * 文件类型
     **/
    private static final List<String> DOC_List = Lists.newArrayList("txt", "doc", "xls", "xlsx", "pdf", "docx", "png", "rar", "zip", "jpg");

    private static final Log LOG = LogFactory.getLog(AnnexUploadFormPlugin.class);

    private static final String ISUPLOADSUCCESS = "isuploadsuccess";

    /**
     * Starts true and is set false by any failed check; afterDoOperation reads it once checking is
     * done.
     */
    private boolean isSuccess = true;

    // 压缩包文件名问题格式
    private static final String stringFormatContract = ".*\\+.*\\+.*";

    /**
     * At least one plus sign; person names must match this but not the contract pattern, so
     * "1001+Tom" passes and "1001+Tom+x" fails.
     */
    private static final String stringFormatPerson = ".*\\+.*";

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs arg) {
        super.afterDoOperation(arg);
        if (HRStringUtils.equals("btnok", arg.getOperateKey())) {
            downAnnexAndImport();
            // On success the parent has already received the URL list, so the flag is set and the
            // dialog closes; on failure the parent receives null and the dialog stays open.
            if (isSuccess) {
                this.getView().getPageCache().put(ISUPLOADSUCCESS, "true");
                this.getView().close();
            } else {
                this.getView().returnDataToParent(null);
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // The flag is absent unless the upload succeeded, and in that case the shared cache entry
        // keyed by the entityid value is removed.
        String isuploadsuccess = Optional.ofNullable(this.getView().getPageCache().get(ISUPLOADSUCCESS)).orElse("");
        if (HRStringUtils.isEmpty(isuploadsuccess)) {
            String entityId = getView().getFormShowParameter().getCustomParam("entityid").toString();
            HricCacheUtils.remove(entityId);
        }
    }

    private void downAnnexAndImport() {
        AttachmentPanel attachmentPanel = this.getView().getControl("attachmentpanelap");
        List<Map<String, Object>> attachmentDataList = attachmentPanel.getAttachmentData();
        List<String> filePathList = new ArrayList<>(AppConstants.LIST_SIZE);

        // An empty attachment panel fails at once with an error.
        if (CollectionUtils.isEmpty(attachmentDataList)) {
            isSuccess = false;
            this.getView().showErrorNotification(AnnexEnum.ANNEX_EMPTY_CHECK.getMsg());
            return;
        }
        for (Map<String, Object> it : attachmentDataList) {
            String name = ConvertUtils.toString(it.get("name"));
            // A name without a dot compares the whole name, since lastIndexOf returns -1 and the
            // substring starts at 0.
            if (!SUFFIX_LIST.contains(name.substring(name.lastIndexOf(".") + 1))) {
                isSuccess = false;
                this.getView().showErrorNotification(AnnexEnum.UPLOAD_ERR_INFO.getMsg());
                return;
            }
            // The stored URL becomes a download URL, which checkDataExist then uses as the
            // temp-file-cache key.
            String url = FileServiceExtensionUtil.getDownloadUrl(ConvertUtils.toString(it.get("url")));
            filePathList.add(url);
        }

        // billFormId is read as a boolean that selects picture or document extension checks.
        if (!checkDataExist(filePathList, (boolean) this.getView().getFormShowParameter().getCustomParam("billFormId"))) {
            return;
        }
        this.getView().returnDataToParent(filePathList);
    }

    /**
     * 校验压缩包中文件的命名、格式以及编号是否重复
     *
     * @param filePathList filePathList
     * @param isPicture    是否按图片类型校验文件格式
     */
    private boolean checkDataExist(List<String> filePathList, boolean isPicture) {
        List<String> fileNameList = new ArrayList<>(AppConstants.LIST_SIZE);
        List<String> contractNumberList = new ArrayList<>(AppConstants.LIST_SIZE);
        ZipInputStream zipIn;
        ZipEntry zipEntry;
        String fileName;
        String billId = (String) this.getView().getFormShowParameter().getCustomParam("entityid");
        for (String it : filePathList) {
            zipIn = null;
            try {
                // GBK is used to decode entry names inside each zip.
                zipIn = new ZipInputStream(CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(it), Charset.forName("GBK"));
                while ((zipEntry = zipIn.getNextEntry()) != null) {
                    if (zipEntry.isDirectory()) {
                        continue;
                    }

                    // 判断导入压缩文件中 文件命名是否正确
                    if (!checkFileNameFormat(zipEntry)) {
                        isSuccess = false;
                        return false;
                    }
                    // 判断导入压缩文件中 文件格式是否正确
                    if (!checkFileFormat(isPicture, zipEntry)) {
                        this.getView().showErrorNotification(AnnexEnum.UPLOAD_ERR_INFO.getMsg());
                        isSuccess = false;
                        return false;
                    }

                    // Strips any folder and the extension, for example "pics/1001+Tom.jpg" becomes
                    // "1001+Tom".
                    fileName = zipEntry.getName().trim();

                    if (fileName.indexOf("/") > -1) {
                        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    }
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                    if (HRStringUtils.equals(billId, "hric_perheadpicinit")) {
                        // For person pictures the number is the text before the first plus, e.g.
                        // "1001".
                        fileName = fileName.substring(0, fileName.indexOf("+") );
                        fileNameList.add(fileName);
                    } else if (HRStringUtils.equals(billId, "hric_contractinit")) {
                        // For contracts the number is the text after the last plus, e.g.
                        // "E01+Tom+HT001" gives "HT001".
                        String contractNumber = fileName.substring(fileName.lastIndexOf("+") + 1);
                        contractNumberList.add(contractNumber);
                    }
                }
            } catch (Exception e) {
                LOG.error("AnnexUploadFormPlugin parseUrl method has error : ", e.getMessage());
                this.getView().showErrorNotification(AnnexEnum.UPLOAD_ERR_INFO.getMsg());
                isSuccess = false;
                return false;
            } finally {
                try {
                    if (null != zipIn) {
                        zipIn.close();
                    }
                } catch (IOException ioException) {
                    LOG.error("AnnexUploadFormPlugin checkDataExist method has error : ", ioException.getMessage());
                }
            }
        }

        // Numbers are gathered across every uploaded zip before uniqueness is checked, so a repeat
        // in two different zips is also caught.
        if (HRStringUtils.equals(billId, "hric_perheadpicinit")) {
            if (checkNumberSole(fileNameList, AnnexEnum.CHECK_ERR_FILENAMETHREE.getMsg())) return false;
        } else if (HRStringUtils.equals(billId, "hric_contractinit")) {
            if (checkNumberSole(contractNumberList, AnnexEnum.CHECK_ERR_FILENAMEFIVE.getMsg())) return false;
        }

        return true;
    }

    /**
     * Returns true when duplicates exist. For example, ["1001","1002","1001"] has 2 distinct of 3,
     * so "1001" is joined with ";" into the tip.
     */
    private boolean checkNumberSole(List<String> fileNameList, String tip) {
        if (fileNameList.stream().distinct().count() != fileNameList.size()) {
            List<String> repeatList = fileNameList.stream()
                    .collect(Collectors.toMap(e -> e, e -> 1, Integer::sum))
                    .entrySet().stream()
                    .filter(e -> e.getValue() > 1)
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());
            this.getView().showErrorNotification(String.format(Locale.ROOT, tip, String.join(";", repeatList)));
            isSuccess = false;
            return true;
        }
        return false;
    }


    private boolean checkFileNameFormat(ZipEntry zipEntry) {
        // Takes the base name between the last slash and the last dot, for example
        // "a/1001+Tom.png" gives "1001+Tom".
        String fileName = zipEntry.getName().substring(zipEntry.getName().lastIndexOf("/") + 1, zipEntry.getName().lastIndexOf("."));
        String billId = (String) this.getView().getFormShowParameter().getCustomParam("entityid");
        if (HRStringUtils.equals(billId, "hric_perheadpicinit")) {
            if (!fileName.matches(stringFormatPerson) || fileName.matches(stringFormatContract)) {
                this.getView().showErrorNotification(String.format(Locale.ROOT, AnnexEnum.CHECK_ERR_FILENAMEONE.getMsg(), zipEntry.getName()));
            }
            return fileName.matches(stringFormatPerson) && !fileName.matches(stringFormatContract);
        } else {
            if (!fileName.matches(stringFormatContract)) {
                this.getView().showErrorNotification(String.format(Locale.ROOT, AnnexEnum.CHECK_ERR_FILENAMETWO.getMsg(), zipEntry.getName()));
            }
            return fileName.matches(stringFormatContract);
        }

    }

    private boolean checkFileFormat(boolean isPicture, ZipEntry zipEntry) {
        // The extension is the text after the last dot, compared case-sensitively, so "photo.JPG"
        // fails either list.
        String format = zipEntry.getName().substring(zipEntry.getName().lastIndexOf(".") + 1);
        if (isPicture) {
            return PIC_List.contains(format);
        } else {
            return DOC_List.contains(format);
        }

    }


}
