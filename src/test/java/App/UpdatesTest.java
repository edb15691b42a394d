/*
 * Checks that the server applies a compressed update package from its update directory when
 * started in a separate JVM on a database set back to version 951. The test builds its own
 * database and working directory, writes the package XML in windows-1251, compresses it with Arh
 * and writes a properties file with a free port. It then launches Visual.UFRLogicalCentral as a
 * child process. Once the child answers an HTTP probe, the test reads the database directly to
 * check the version, a plain query, the chosen dialect branch, that a failing query marked
 * IGNOREERROR did not stop the rest, and a registry value. The child is killed and the database
 * dropped in every case.
 */
package App;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.ServerSocket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

import tool.Arh;

// S5: a second server started on a database of version 951 applies update/update.952
public class UpdatesTest {

    @Test
    public void startAppliesUpdatePackage() throws Exception {
        // With the default NAME this is ufr_test_update, kept apart from the shared server's
        // database.
        String db = UfrServer.NAME + "_update";
        // Absolute, so path= below is written as a full path.
        File dir = new File(UfrServer.DIR.getPath() + "-update").getAbsoluteFile();
        new File(dir, "update").mkdirs();
        new File(dir, "files").mkdirs();
        UfrServer.loadSchema(db);
        try (Connection c = DriverManager.getConnection(UfrServer.DB + db, "root", ""); Statement st = c.createStatement()) {
            // One below the package number; the assertion afterwards expects 952, so the start
            // must have applied update.952.
            st.executeUpdate("UPDATE sysproperty SET sysversion = 951");
        }
        // Three query elements cover separate cases: a plain insert, one with ASA and MySQL
        // alternatives, and one with IGNOREERROR on a table that does not exist, followed by a
        // reestr element that sets a registry value.
        String xml = "<update>\r\n<message>Обновление 952</message>\r\n"
                + "<query>INSERT INTO d_service (id, name, brief_name, tip) VALUES (3901, 'Услуга из обновления', 'Обновл', 1)</query>\r\n"
                + "<query><ASA>INSERT INTO d_service (id, name) VALUES (3902, 'ASA')</ASA><MySQL>INSERT INTO d_service (id, name) VALUES (3902, 'MySQL')</MySQL></query>\r\n"
                + "<query IGNOREERROR=\"Yes\">INSERT INTO no_such_table VALUES (1)</query>\r\n"
                + "<reestr><NODE PATH=\"UFR Квартплата\\Настройки пользователя системы\\Счет квитанция\"><VAR NAM=\"Подпись\" TIP=\"Строка\">Бухгалтер</VAR></NODE></reestr>\r\n"
                + "</update>\r\n";
        File src = new File(dir, "update.u952");
        // The package text is stored as windows-1251 bytes, and the Cyrillic values checked later
        // must come through that encoding.
        Files.write(src.toPath(), xml.getBytes(Charset.forName("windows-1251")));
        // Only the compressed file goes under update/; the plain file stays beside it in the
        // working directory.
        Arh.compress_File(src.getPath(), new File(dir, "update/update.952").getPath());

        int port;
        // Port 0 lets the OS pick a free port; the socket is closed again so the child can bind
        // it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        File settings = new File(dir, "ufr.properties");
        try (FileWriter w = new FileWriter(settings, StandardCharsets.UTF_8)) {
            w.write("URL=" + UfrServer.DB + db + "?useUnicode=true&characterEncoding=UTF-8\nUser=root\nPassword=\n"
                    + "ListenPort=" + port + "\npath=" + dir.getPath() + "\nfileDir=files\nBackUp=No\n");
        }
        // The child gets this JVM's java binary and classpath; its output and errors go together
        // to out.log in the working directory.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "Visual.UFRLogicalCentral", settings.getPath()).redirectErrorStream(true).redirectOutput(new File(dir, "out.log")).start();
        try {
            boolean up = false;
            // Up to 120 probes at 500 ms; the loop stops early if the child exits, and then the
            // assertion below fails.
            for (int i = 0; i < 120 && !up && p.isAlive(); i++) {
                Thread.sleep(500);
                try {
                    new java.net.URL("http://127.0.0.1:" + port + "/?Cmd=none").openStream().close();
                    up = true;
                } catch (Exception notYet) { }
            }
            assertTrue("the second server did not start", up);
            try (Connection c = DriverManager.getConnection(UfrServer.DB + db + "?characterEncoding=UTF-8", "root", ""); Statement st = c.createStatement()) {
                assertEquals("952", one(st, "SELECT sysversion FROM sysproperty"));
                assertEquals("Услуга из обновления", one(st, "SELECT name FROM d_service WHERE id = 3901"));
                // MySQL, not ASA: only the branch for this database's dialect is expected to have
                // run.
                assertEquals("MySQL", one(st, "SELECT name FROM d_service WHERE id = 3902"));
                // This value is present only if the element after the failing IGNOREERROR query
                // was still applied.
                assertEquals("Бухгалтер", one(st, "SELECT val FROM reg_value WHERE addr_reg_node = 504 AND nam = 'Подпись'"));
            }
        } finally {
            // Waits for the killed child to end before its database is dropped.
            p.destroyForcibly().waitFor();
            try (Connection c = DriverManager.getConnection(UfrServer.DB, "root", ""); Statement st = c.createStatement()) {
                st.execute("DROP DATABASE IF EXISTS " + db);
            }
        }
    }

    static String one(Statement st, String query) throws Exception {
        try (ResultSet rs = st.executeQuery(query)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
