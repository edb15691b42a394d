/*
 * Prepares two databases, one loaded with the schema and one left empty, and runs App.Reestr in a
 * separate JVM with -Dodbc.url pointing at each; the printed output is compared.
 */
package App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// P5: java App.Reestr loads the registry through ODBC DSN UFR9_local (the bridge stand-in hands it on to a MariaDB database)
public class ReestrTest {

    @BeforeClass
    public static void setUp() throws Exception {
        UfrServer.loadSchema("clitest_reestr");
        // The empty database gives a target with no reg_value table.
        Program.sql("", "DROP DATABASE IF EXISTS clitest_reestr0", "CREATE DATABASE clitest_reestr0");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        // Both databases are dropped once the class is done.
        Program.sql("", "DROP DATABASE clitest_reestr", "DROP DATABASE clitest_reestr0");
    }

    @Test
    public void loadsRegistry() throws Exception {
        String out = Program.java("-Dodbc.url=jdbc:mysql://127.0.0.1:3306/clitest_reestr?user=root", "App.Reestr");
        // Compared exactly, leading CRLF included; on success only the driver and URL lines
        // appear.
        assertEquals("\r\nUse Driver: sun.jdbc.odbc.JdbcOdbcDriver\r\nDb url: JDBC:ODBC:UFR9_local", out);
    }

    @Test
    public void databaseWithoutRegistryPrintsError() throws Exception {
        String out = Program.java("-Dodbc.url=jdbc:mysql://127.0.0.1:3306/clitest_reestr0?user=root", "App.Reestr");
        // The error text follows the URL with no line break.
        assertTrue(out, out.endsWith("Db url: JDBC:ODBC:UFR9_localTable 'clitest_reestr0.reg_value' doesn't exist"));
    }
}
