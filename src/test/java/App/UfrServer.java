/*
 * Starts one application server per test JVM and gives tests helpers for talking to it and to its
 * MySQL database. start rebuilds the database from db/schema.sql and writes a properties file
 * naming that database and port. It then runs the application's main on a daemon thread and polls
 * with get until a request succeeds. cmd, post and get send form-encoded HTTP requests to the
 * listening port, reply turns a reply text into a map, and login builds on these to return a
 * session id. sql and value open a new root connection to the test database on each call.
 */
package App;

import java.io.File;
import java.io.FileWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import tool.Util;

// The server as its user starts it (Visual.UFRLogicalCentral -> App_2.main) on database ufr_test (or -Dufr.test.db, port -Dufr.test.port), once per test JVM.
public class UfrServer {
    /**
     * Read once at class load from system properties; without them the port is 18080 and the
     * database ufr_test.
     */
    public static final int PORT = Integer.getInteger("ufr.test.port", 18080);
    public static final String NAME = System.getProperty("ufr.test.db", "ufr_test");
    /**
     * Base JDBC URL with no database, so loadSchema can connect before the database exists; the
     * other helpers append NAME.
     */
    public static final String DB = "jdbc:mysql://127.0.0.1:3306/";
    public static final File DIR = new File("target/test-server-" + NAME);
    /**
     * Set only after a probe request succeeds; because start is synchronized, a second caller
     * waits and then returns at once.
     */
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        loadSchema(NAME);
        DIR.mkdirs();
        // The application reads its database URL, root login with empty password, listen port and
        // working directory from this file, and the directory is written as an absolute path.
        try (FileWriter w = new FileWriter(new File(DIR, "ufr.properties"), StandardCharsets.UTF_8)) {
            w.write("URL=" + DB + NAME + "?useUnicode=true&characterEncoding=UTF-8\nUser=root\nPassword=\n"
                    + "ListenPort=" + PORT + "\npath=" + DIR.getAbsolutePath() + "\nfileDir=files\nBackUp=No\n");
        }
        Thread t = new Thread(() -> {
            try {
                Visual.UFRLogicalCentral.main(new String[]{new File(DIR, "ufr.properties").getPath()});
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
        // Daemon, so the running server does not keep the test JVM alive after the last test;
        // nothing stops it explicitly.
        t.setDaemon(true);
        t.start();
        // Polls up to 120 times at 500 ms, about one minute; any exception from the probe, such as
        // a refused connection, counts as not up yet.
        for (int i = 0; i < 120 && !started; i++) {
            Thread.sleep(500);
            try { get("Cmd=none"); started = true; } catch (Exception notYet) { }
        }
        // A failure of main on its thread is only printed, so it shows up here as this timeout.
        if (!started) throw new IllegalStateException("server did not start");
    }

    // a fresh database from db/schema.sql
    public static void loadSchema(String name) throws Exception {
        try (Connection c = DriverManager.getConnection(DB, "root", ""); Statement st = c.createStatement()) {
            st.execute("DROP DATABASE IF EXISTS " + name);
            st.execute("CREATE DATABASE " + name + " CHARACTER SET utf8mb4");
            st.execute("USE " + name);
            // Splits the script on a semicolon followed by optional whitespace and a newline, so
            // each statement must end its line with ';'; blank pieces are skipped, and a failing
            // statement aborts the load.
            for (String q : new String(Files.readAllBytes(Paths.get("db/schema.sql")), StandardCharsets.UTF_8).split(";\\s*\n"))
                if (!q.trim().isEmpty()) st.execute(q);
        }
    }

    // runs statements on ufr_test
    public static void sql(String... queries) throws Exception {
        // Queries run in order on one connection in auto-commit mode; an exception stops the rest,
        // while earlier ones stay applied.
        try (Connection c = DriverManager.getConnection(DB + NAME + "?characterEncoding=UTF-8", "root", ""); Statement st = c.createStatement()) {
            for (String q : queries) st.execute(q);
        }
    }

    public static String value(String query) throws Exception {
        try (Connection c = DriverManager.getConnection(DB + NAME + "?characterEncoding=UTF-8", "root", ""); Statement st = c.createStatement();
             ResultSet rs = st.executeQuery(query)) {
            // Returns the first column of the first row as text; the result is null both when
            // there are no rows and when the value is SQL NULL.
            return rs.next() ? rs.getString(1) : null;
        }
    }

    // a command as the client sends it: name, value, name, value...; the reply text
    public static String cmd(String... kv) throws Exception {
        StringBuilder b = new StringBuilder();
        // Arguments alternate name and value, and only values are URL-encoded; an odd count throws
        // ArrayIndexOutOfBoundsException. For example cmd("Cmd", "Login", "UserName", "a b") sends
        // Cmd=Login&UserName=a+b.
        for (int i = 0; i < kv.length; i += 2)
            b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        return post("/", b.toString());
    }

    public static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
        // Enabling output makes the request a POST; reading the input stream throws IOException if
        // the server answers with an error status.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    public static String get(String query) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + "/?" + query).openConnection();
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    // reply "ResultCode = Ok | k = v" as a map
    public static java.util.HashMap reply(String text) {
        return Util.StringToHashMap(text);
    }

    public static String login() throws Exception {
        // Returns null if the reply has no SessionID; the version numbers are read from App_2 in
        // this JVM.
        return (String) reply(cmd("Cmd", "Login", "UserName", "admin", "Password", "admin",
                "SysVersion", "" + App_2.version, "SubVersion", "" + App_2.SubVersion)).get("SessionID");
    }
}
