/*
 * Runs tool.MigrateBuilder as a separate Java process through Program.java and checks what it
 * leaves in a MariaDB server that the test starts and owns on port 3307. setUp first refuses to
 * run if port 3307 already answers. It then builds the source database clitest_asa on port 3306
 * with two linked tables and awkward values. Finally it starts mariadbd on an empty temporary
 * folder and polls until the server answers. Each test launches the tool with a mode and
 * arguments, then reads single values back through value(). tearDown drops the source database,
 * stops the server and deletes its folder and log.
 */
package tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Comparator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import App.Program;

// P1: java tool.MigrateBuilder -KVASAToMySQL / -KDASAToMySQL copies the tables of the SQL Anywhere source (the jConnect
// stand-in hands it on to MariaDB database clitest_asa) into MySQL database ufr / kd. Both modes drop and re-create their
// database, and -KDASAToMySQL writes by default to the MySQL at localhost:3307 root/mysql_password: so the target is a MariaDB
// of the test's own on port 3307 (empty data folder, no grant tables), never the shared server.
public class MigrateBuilderTest {
    /**
     * Passed as a JVM option to every launched tool, so the child process sees system property
     * sybase.url pointing at clitest_asa on port 3306 as root without a password.
     */
    static final String SOURCE = "-Dsybase.url=jdbc:mysql://127.0.0.1:3306/clitest_asa?user=root";
    static File dir;
    /**
     * Stays null if setUp fails before the server starts, which tearDown checks.
     */
    static Process target;

    @BeforeClass
    public static void setUp() throws Exception {
        // A successful connect means something already listens on the port. The exception thrown
        // inside the block then fails the whole class before any database is touched; only a
        // refused connection is caught and lets setup go on.
        try (java.net.Socket taken = new java.net.Socket("127.0.0.1", 3307)) {
            throw new IllegalStateException("port 3307 is taken: the test copies into a MySQL of its own there");
        } catch (java.net.ConnectException free) { }
        Program.sql("", "DROP DATABASE IF EXISTS clitest_asa", "CREATE DATABASE clitest_asa CHARACTER SET utf8mb4");
        // NO_AUTO_VALUE_ON_ZERO comes before the INSERT so organization id 0 is stored as 0 rather
        // than replaced by a generated value. The ufr test expects that 0 row, and account 10's
        // reference to it, to come out as 1000. In Java the note literal reads 'it''s a \\ note'
        // in SQL, which MariaDB stores as it's a \ note.
        Program.sql("clitest_asa", "SET sql_mode = 'NO_AUTO_VALUE_ON_ZERO'",
                "CREATE TABLE d_organization (id INT NOT NULL AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100) NOT NULL, created DATETIME, note TEXT, code BINARY(4), opened TIME, logo BLOB)",
                "CREATE TABLE b_accounts (id INT NOT NULL PRIMARY KEY, num_account VARCHAR(20) NOT NULL, addr_org INT, space DECIMAL(15,2), birthday DATE, guid DECIMAL(12,0),"
                        + " UNIQUE KEY u_num (num_account), CONSTRAINT fk_acc_org FOREIGN KEY (addr_org) REFERENCES d_organization (id))",
                "INSERT INTO d_organization VALUES (0, 'Общее', '2024-05-06 07:08:09', 'it''s a \\\\ note', 0x01020304, '10:11:12', 0x00FF10), (2, 'УК Дом', NULL, NULL, NULL, NULL, NULL)",
                "INSERT INTO b_accounts VALUES (10, '1/10', 0, 45.50, '1980-02-03', 12345678901), (11, '1/11', 2, 60, NULL, NULL), (12, '1/12', NULL, 30.25, '1975-12-31', NULL)");
        dir = Files.createTempDirectory("clitest_mysql3307").toFile();
        // --no-defaults keeps system option files out, and the socket inside the temp folder
        // avoids the system server's socket. --skip-grant-tables lets root connect with the
        // password used by value() and the tool. Output goes to a file so the child never blocks
        // on an unread pipe.
        target = new ProcessBuilder("/usr/sbin/mariadbd", "--no-defaults", "--user=root", "--datadir=" + dir, "--port=3307",
                "--bind-address=127.0.0.1", "--socket=" + dir + "/mysqld.sock", "--skip-grant-tables")
                .redirectErrorStream(true).redirectOutput(new File(dir + ".log")).start();
        // Up to 100 tries 200 ms apart, about 20 seconds. If the server never answers, the loop
        // just ends and the tests fail on their own connections.
        for (int i = 0; i < 100; i++) {
            try { value("", "SELECT 1"); break; } catch (Exception notYet) { Thread.sleep(200); }
        }
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Only the source database needs dropping; ufr and kd go away with the server's data
        // folder.
        Program.sql("", "DROP DATABASE IF EXISTS clitest_asa");
        if (target == null) return;
        target.destroy();
        // Waits for the server to exit so its files are no longer written while they are deleted.
        target.waitFor();
        // Reverse order puts a deeper path before its parent, e.g. dir/ufr/x before dir/ufr before
        // dir, so each folder is already empty when deleted.
        Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
        new File(dir + ".log").delete();
    }

    @Test
    public void kvCopiesTablesIntoUfr() throws Exception {
        value("", "CREATE DATABASE IF NOT EXISTS ufr");
        // A leftover table that must vanish (checked below), proving the tool drops the existing
        // ufr rather than adding to it.
        value("", "CREATE TABLE IF NOT EXISTS ufr.old (id INT)");
        String out = Program.java(SOURCE, "tool.MigrateBuilder", "-KVASAToMySQL", "jdbc:sybase:Tds:localhost:2638", "jdbc:mysql://127.0.0.1:3307/ufr", "root", "mysql_password");
        assertTrue(out, out.contains("БАЗА ДАННЫХ MySQL УДАЛЕНА.") && out.contains("Process successfully finished..."));
        // Counting only cp1251_general_ci tables checks the table set and its collation at once.
        assertEquals("b_accounts,d_organization", value("ufr", "SELECT GROUP_CONCAT(table_name ORDER BY table_name) FROM information_schema.tables WHERE table_schema = 'ufr' AND table_collation = 'cp1251_general_ci'"));
        // auto-increment 0 becomes 1000, and so does a foreign key column holding 0; DATETIME keeps its day
        assertEquals("1000 Общее 2024-05-06 00:00:00 it's a \\ note|2 УК Дом", value("ufr", "SELECT GROUP_CONCAT(CONCAT_WS(' ', id, name, created, note) ORDER BY name SEPARATOR '|') FROM d_organization"));
        // CONCAT_WS skips NULLs, so account 11 has no birthday and account 12 no organization.
        // DECIMAL(15,2) turns 60 into 60.00.
        assertEquals("10 1/10 1000 45.50 1980-02-03|11 1/11 2 60.00|12 1/12 30.25 1975-12-31", value("ufr", "SELECT GROUP_CONCAT(CONCAT_WS(' ', id, num_account, addr_org, space, birthday) ORDER BY id SEPARATOR '|') FROM b_accounts"));
        assertEquals("fk_acc_org d_organization", value("ufr", "SELECT CONCAT(constraint_name, ' ', referenced_table_name) FROM information_schema.referential_constraints WHERE constraint_schema = 'ufr'"));
        // In SQL 'i\_%' escapes the underscore, so only index names starting with a literal i_
        // match; the unique key on num_account must come out so named.
        assertEquals("num_account", value("ufr", "SELECT column_name FROM information_schema.statistics WHERE table_schema = 'ufr' AND table_name = 'b_accounts' AND non_unique = 0 AND index_name LIKE 'i\\_%' AND column_name <> 'id'"));
        assertEquals("0", value("", "SELECT count(*) FROM information_schema.tables WHERE table_schema = 'ufr' AND table_name = 'old'"));
        // binary, time and blob values, and a 12-digit number
        assertEquals("01020304 10:11:12 00FF10", value("ufr", "SELECT CONCAT_WS(' ', HEX(code), opened, HEX(logo)) FROM d_organization WHERE id = 1000"));
        assertEquals("12345678901", value("ufr", "SELECT guid FROM b_accounts WHERE id = 10"));
    }

    @Test
    public void kvCopiesIntoUfrOfTheServerUrl() throws Exception {
        String out = Program.java(SOURCE, "tool.MigrateBuilder", "-KVASAToMySQL", "jdbc:sybase:Tds:localhost:2638", "jdbc:mysql://127.0.0.1:3307", "root", "mysql_password");
        assertTrue(out, out.contains("Process successfully finished..."));
        // Exactly 2, whatever ran before, because the mode re-creates ufr.
        assertEquals("2", value("", "SELECT count(*) FROM information_schema.tables WHERE table_schema = 'ufr'"));
    }

    @Test
    public void kdCopiesTablesIntoKd() throws Exception {
        // Only the mode is given, so the tool must fall back to its default target on port 3307.
        String out = Program.java(SOURCE, "tool.MigrateBuilder", "-KDASAToMySQL");
        assertTrue(out, out.contains("БАЗА ДАННЫХ kd СОЗДАНА в MySQL.") && out.contains("Process successfully finished..."));
        assertEquals("3 2", value("kd", "SELECT CONCAT((SELECT count(*) FROM b_accounts), ' ', (SELECT count(*) FROM d_organization))"));
    }

    @Test
    public void kdUsesItsArguments() throws Exception {
        // The sessionVariables setting reaches kd only if the tool connects with this URL, so
        // cp1251 as kd's character set shows the argument replaced the default address.
        String out = Program.java(SOURCE, "tool.MigrateBuilder", "-KDASAToMySQL", "jdbc:sybase:Tds:localhost:2638",
                "jdbc:mysql://127.0.0.1:3307/?sessionVariables=character_set_server=cp1251", "root", "mysql_password");
        assertTrue(out, out.contains("Process successfully finished..."));
        assertEquals("cp1251 3", value("kd", "SELECT CONCAT(@@character_set_database, ' ', (SELECT count(*) FROM b_accounts))"));
    }

    @Test
    public void unknownModePrintsUsage() throws Exception {
        String out = Program.java(SOURCE, "tool.MigrateBuilder", "-KV");
        // No "Connecting" in the output shows the tool stops before opening any connection.
        assertTrue(out, out.startsWith("\r\nНеизвестный параметр(Unknown parameter):-KV\r\n:Доступные параметры (Use parameter):") && !out.contains("Connecting"));
    }

    // one value from the test's MySQL on port 3307
    static String value(String db, String query) throws Exception {
        // A fresh connection per call; an empty db connects at server level. UTF-8 keeps Cyrillic
        // values comparable.
        try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3307/" + db + "?characterEncoding=UTF-8", "root", "mysql_password")) {
            Statement st = c.createStatement();
            // execute returns false for statements without a result set, such as the CREATE calls
            // in kvCopiesTablesIntoUfr, which then yield null.
            if (!st.execute(query)) return null;
            ResultSet rs = st.getResultSet();
            // First column of the first row, or null when there are no rows or the value is SQL
            // NULL.
            return rs.next() ? rs.getString(1) : null;
        }
    }
}
