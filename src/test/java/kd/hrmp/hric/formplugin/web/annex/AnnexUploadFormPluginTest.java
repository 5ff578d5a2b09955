/*
 * Drives the annex upload dialog through scripted runs and checks what it returns, shows and
 * caches. Each test writes real zip archives into a temp folder and lists their /tmp urls with
 * local paths in the script's files object. It then attaches sets of names and presses OK once per
 * set before closing. The assertions read the step results from Scripts.run: the returned data,
 * the error messages and the closed flag, plus the shared cache entry keyed by the entity id.
 */
package kd.hrmp.hric.formplugin.web.annex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import kd.bos.cache.CacheFactory;
import kd.hrmp.hric.Scripts;

class AnnexUploadFormPluginTest {
    @TempDir
    Path dir;

    /**
     * Writes a real archive into the per-test temp folder, one byte per entry, and returns a JSON
     * member pairing its /tmp url with the local path. Entry names are stored in GBK, so names
     * such as 张三 keep that encoding. Backslashes become slashes so a Windows path does not turn
     * into JSON escapes.
     */
    private String zip(String name, String... entries) throws Exception {
        Path path = dir.resolve(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(path.toFile()), Charset.forName("GBK"))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(1);
            }
        }
        return "\"/tmp/" + name + "\": \"" + path.toString().replace("\\", "/") + "\"";
    }

    private static String cache(String key) {
        return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("hric").get(key);
    }

    /**
     * Builds the run script. The dialog opens with the entity id and the picture flag, and the
     * shared cache is seeded with "ann" under the entity id. Each attached string becomes one
     * attach action plus an OK press, and a final close follows. An attached string is a
     * space-separated list of names, each with url /tmp/ plus the name. The filter turns "" into
     * an empty panel.
     */
    private static String script(String entity, boolean pictures, String files, String... attached) {
        StringBuilder actions = new StringBuilder();
        for (String names : attached) {
            actions.append("{\"attach\": {\"attachmentpanelap\": [").append(Arrays.stream(names.split(" "))
                    .filter(it -> !it.isEmpty()).map(it -> "{\"name\": \"" + it + "\", \"url\": \"/tmp/" + it + "\"}")
                    .collect(Collectors.joining(", "))).append("]}}, {\"operation\": \"btnok\"}, ");
        }
        // %1$s repeats the entity id as the cache key; pictures is written bare, as a JSON
        // boolean.
        return """
                {"form": "hric_annexupload", "params": {"entityid": "%s", "billFormId": %s}, "parent": {"form": "hric_annexlist"},
                 "cache": {"%1$s": "ann"}, "files": {%s}, "actions": [%s{"close": true}]}""".formatted(entity, pictures, files, actions);
    }

    @Test
    void validZipsAreReturnedToTheParent() throws Exception {
        String files = zip("a.zip", "pics/1001+张三.jpg", "1002+Ann.png") + ", " + zip("b.zip", "1003+Bob.gif");
        List<JsonNode> steps = Scripts.run(script("hric_perheadpicinit", true, files, "a.zip b.zip"));
        // Both archives come back together as one list, in the order they were attached.
        assertEquals("[[\"/tmp/a.zip\",\"/tmp/b.zip\"]]", steps.get(2).at("/view/returned").toString());
        assertFalse(steps.get(2).get("view").has("messages"));
        assertTrue(steps.get(2).at("/view/closed").asBoolean());
        // The seeded entry is still there after a successful run.
        assertEquals("ann", cache("hric_perheadpicinit"));
    }

    @Test
    void eachCheckShowsItsErrorAndKeepsTheDialogOpen() throws Exception {
        String files = String.join(", ", zip("one.zip", "E1+Tom+HT1.pdf", "E2+Ann+HT2.docx"), zip("two.zip", "E3+Bob+HT1.txt"),
                zip("name.zip", "E1+Tom.pdf"), zip("ext.zip", "E1+Tom+HT1.exe"));
        // The six OK presses map to the six messages in order. "" has no attachment, and one.rar
        // is not a zip. name.zip has one plus where a contract needs two. ext.zip holds an .exe.
        // one.zip and two.zip both use HT1. missing.zip has no file behind its url.
        List<JsonNode> steps = Scripts.run(script("hric_contractinit", false, files, "", "one.rar", "name.zip", "ext.zip",
                "one.zip two.zip", "missing.zip"));
        assertEquals("[\"error: 请先上传附件。\","
                + "\"error: 文件格式错误，请上传zip压缩包，并检查其中文件的格式。\","
                + "\"error: 文件E1+Tom.pdf命名错误，应为“工号+姓名+合同编号”。\","
                + "\"error: 文件格式错误，请上传zip压缩包，并检查其中文件的格式。\","
                + "\"error: 合同编号HT1重复。\","
                + "\"error: 文件格式错误，请上传zip压缩包，并检查其中文件的格式。\"]", steps.get(12).at("/view/messages").toString());
        // Each failed OK press adds a null to returned, and the dialog stays open until the close
        // action.
        assertEquals("[null,null,null,null,null,null]", steps.get(12).at("/view/returned").toString());
        assertFalse(steps.get(12).at("/view/closed").asBoolean());
        assertTrue(steps.get(13).at("/view/closed").asBoolean());
        // The seeded "ann" entry is gone once the dialog closes without a result.
        assertEquals(null, cache("hric_contractinit"));
    }

    @Test
    void personPicturesNeedOnePlusAndAPictureExtension() throws Exception {
        // three.zip breaks the picture naming rule with two plus signs. doc.zip is named correctly
        // but has a non-picture extension, so it gets the format error.
        String files = zip("three.zip", "1001+Tom+x.jpg") + ", " + zip("doc.zip", "1001+Tom.pdf");
        JsonNode view = Scripts.run(script("hric_perheadpicinit", true, files, "three.zip", "doc.zip")).get(4).get("view");
        assertEquals("[\"error: 文件1001+Tom+x.jpg命名错误，应为“工号+姓名”。\","
                + "\"error: 文件格式错误，请上传zip压缩包，并检查其中文件的格式。\"]", view.get("messages").toString());
    }
}
