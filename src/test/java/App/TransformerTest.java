/*
 * Runs App.Transformer through Program.java with a DSN, a mode and its parameters, then checks the
 * printed output and the rows in clitest_tr. setUp builds that database from the schema and
 * tearDown drops it. setUp adds one settlement, a street for each number of the seq_730_to_3630
 * sequence table and three accounts, so Kvit finds accounts whichever test runs first. Base with 6
 * and 2 must add 2 homes and 6 accounts, each with its tenant as a resident. Kvit with a date and
 * 4 must add 4 packages and one ticket per account.
 */
package App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// P3: java App.Transformer DSN Base N M / DSN Kvit dd.MM.yyyy N through the ODBC bridge stand-in (DSN clitest_tr = that MariaDB database)
public class TransformerTest {
    static final String DB = "clitest_tr";

    @BeforeClass
    public static void setUp() throws Exception {
        UfrServer.loadSchema(DB);
        sql("INSERT INTO d_settlement VALUES (1, 'Город')",
            "INSERT INTO d_street SELECT seq, CONCAT('Улица ', seq), 1 FROM seq_730_to_3630",
            "INSERT INTO b_accounts (id, num_account) VALUES (1, 'A-1'), (2, 'A-2'), (3, 'A-3')");
    }

    @AfterClass
    public static void tearDown() throws Exception {
        sql("DROP DATABASE " + DB);
    }

    @Test
    public void baseMakesHomesAccountsAndResidents() throws Exception {
        String out = Program.java("App.Transformer", DB, "Base", "6", "2");
        assertTrue(out, out.contains("Db url: JDBC:ODBC:" + DB) && out.contains("Inserted ... 2 records.") && out.contains("Inserted ... 6 records."));
        // Each new home takes its street name from d_street, with settlement Город and addr_tsj
        // 38.
        assertEquals("2", value("SELECT count(*) FROM d_home h JOIN d_street s ON s.id = h.addr_d_street WHERE h.street = s.name AND h.settlement = 'Город' AND h.addr_tsj = 38"));
        // num_account must be the home id and tenant id joined by '/', space must be between 20
        // and 101, and the surname must match the tenant's b_fio row.
        assertEquals("6", value("SELECT count(*) FROM b_accounts a JOIN d_home h ON h.id = a.addr_home JOIN b_fio f ON f.id = a.addr_tenant "
                + "WHERE a.num_account = CONCAT(a.addr_home, '/', a.addr_tenant) AND a.block_num = 'кв.' AND a.f = f.f AND a.space BETWEEN 20 AND 101"));
        assertEquals("6", value("SELECT count(*) FROM b_accounts a JOIN b_residents r ON r.addr_account = a.id AND r.addr_resident = a.addr_tenant AND r.addr_d_relatives = 1"));
        // The count of b_fio rows must equal the count of resident rows whose surname matches the
        // linked b_fio row.
        assertEquals(value("SELECT count(*) FROM b_fio"), value("SELECT count(*) FROM b_residents r JOIN b_fio f ON f.id = r.addr_resident AND f.f = r.f"));
    }

    @Test
    public void kvitMakesPackagesAndATicketPerAccount() throws Exception {
        String out = Program.java("App.Transformer", DB, "Kvit", "01.03.2024", "4");
        // The expected ticket count is read from b_accounts when the test runs, so it holds
        // whether or not Base has already added its 6 accounts.
        assertTrue(out, out.contains("Import in paypackageticket table..Inserted ... " + value("SELECT count(*) FROM b_accounts") + " records."));
        assertEquals("4", value("SELECT count(*) FROM paypackage WHERE dateregistred = '2024-03-01' AND num LIKE '01.03.2024/%' AND addr_d_paymode = 44 AND addr_d_organization = 22"));
        // Every account needs a ticket dated the given day, numbered with its num_account, with a
        // sum from 1 to 250 and linked to an existing package.
        assertEquals(value("SELECT count(*) FROM b_accounts"), value("SELECT count(*) FROM b_accounts a JOIN paypackageticket t ON t.addr_b_accounts = a.id "
                + "AND t.number = a.num_account AND t.datepayd = '2024-03-01' AND t.summa BETWEEN 1 AND 250 JOIN paypackage p ON p.id = t.addr_paypackage"));
    }

    @Test
    public void wrongArgumentsPrintUsage() throws Exception {
        String out = Program.java("App.Transformer", DB);
        // With only the DSN the program prints its usage and stops before printing the database
        // URL.
        assertTrue(out, out.contains("Usage: Transformer [ODBC DSN] [Mode] [param 1] [param 2]") && !out.contains("Db url"));
    }

    /**
     * Both helpers act on the test database named by DB rather than the server's database.
     */
    static void sql(String... q) throws Exception {
        Program.sql(DB, q);
    }

    static String value(String q) throws Exception {
        return Program.value(DB, q);
    }
}
