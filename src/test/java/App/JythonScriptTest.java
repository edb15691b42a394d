/*
 * Runs App.Jython in a separate JVM through Program.java and checks its printed output, once with
 * a UTF-8 script filling result with two values and once with no argument.
 */
package App;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

// P4: java App.Jython script.py runs the script and prints the values of its `result` table
public class JythonScriptTest {

    @Test
    public void runsScriptAndPrintsResult() throws Exception {
        File script = File.createTempFile("clitest_", ".py");
        script.deleteOnExit();
        // The script declares UTF-8 and is written as UTF-8 bytes.
        Files.write(script.toPath(), ("# -*- coding: utf-8 -*-\nfrom java.util import Hashtable\nresult = Hashtable()\n"
                + "result.put('sum', '1+2+3 = %d' % sum([1, 2, 3]))\nresult.put('name', u'Квартплата'.upper())\n").getBytes(StandardCharsets.UTF_8));
        String out = Program.java("App.Jython", script.getPath());
        assertTrue(out, out.contains("executing " + script.getPath() + "...\r\nRETURNED IN JAVA: "));
        // Each result value must start a new CRLF line.
        assertTrue(out, out.contains("\r\n1+2+3 = 6") && out.contains("\r\nКВАРТПЛАТА"));
    }

    @Test
    public void withoutScriptPrintsUsage() throws Exception {
        String out = Program.java("App.Jython");
        // Without a file only usage is printed and nothing runs.
        assertTrue(out, out.contains("Usage: Jython [File]") && !out.contains("executing"));
    }
}
