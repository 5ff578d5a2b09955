// Stand-in of the platform's file service: an attachment's url is already its download url here.
package kd.bos.attachment.extend.service;

public class FileServiceExtensionUtil {
    public static String getDownloadUrl(String url) {
        return url;
    }
}
