package App;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// A command-line program as its user runs it: java -cp <the test classpath> [-Dname=value ...] class args...; its output.
public class Program {
    /**
     * Runs a class in a fresh JVM taken from this JVM's java.home, with the test classpath.
     * Leading -D arguments work because they come before the class name. Returns stdout and stderr
     * merged, decoded as UTF-8.
     */
    public static String java(String... args) throws Exception {
        // Sets the child's default charset to UTF-8, matching how its output is decoded below.
        List<String> cmd = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
                "-cp", System.getProperty("java.class.path")));
        cmd.addAll(Arrays.asList(args));
        // Merging stderr gives one stream to drain, so the child cannot stall on a full stderr
        // pipe. Error text also ends up in the returned string.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading to end-of-stream before waitFor keeps large output from filling the pipe and
        // blocking the child. The exit code is never checked.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        p.waitFor();
        return out;
    }

    // statements on database db of the MariaDB the tests use ("" : none chosen)
    public static void sql(String db, String... queries) throws Exception {
        // With db "", no default database is chosen. Queries run in order, and the first failure
        // throws and skips the rest.
        try (Connection c = DriverManager.getConnection(UfrServer.DB + db + "?characterEncoding=UTF-8", "root", ""); Statement st = c.createStatement()) {
            for (String q : queries) st.execute(q);
        }
    }

    public static String value(String db, String query) throws Exception {
        try (Connection c = DriverManager.getConnection(UfrServer.DB + db + "?characterEncoding=UTF-8", "root", "");
             ResultSet rs = c.createStatement().executeQuery(query)) {
            // First column of the first row. Null both when there are no rows and when that value
            // is SQL NULL.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
