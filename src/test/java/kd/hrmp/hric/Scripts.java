/*
 * Test helper that parses a JSON runner script into a map and gives it to the runner, getting back
 * one JSON node per step.
 */
package kd.hrmp.hric;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.host.Runner;

/** Runs a runner script and returns what each step showed. */
public class Scripts {
    /**
     * The runner's printed output is thrown away.
     */
    public static List<JsonNode> run(String script) throws Exception {
        return run(script, new PrintStream(OutputStream.nullOutputStream()));
    }

    /**
     * The out stream gets what the runner prints between steps, so a test can act at those
     * moments.
     */
    @SuppressWarnings("unchecked")
    public static List<JsonNode> run(String script, PrintStream out) throws Exception {
        return Runner.run(SerializationUtils.MAPPER.readValue(script, Map.class), out);
    }
}
