package App;

import static org.junit.Assert.*;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.BeforeClass;
import org.junit.Test;

// S1-S4: the start, login/logoff, getFile; the classes the start rests on (issue 4)
public class ServerStartTest {

    @BeforeClass
    public static void start() throws Exception {
        UfrServer.start();
    }

    @Test
    public void loginWrongPasswordLogoff() throws Exception {
        HashMap r = UfrServer.reply(UfrServer.cmd("Cmd", "Login", "UserName", "admin", "Password", "admin", "SysVersion", "952", "SubVersion", "0"));
        assertEquals("Ok", r.get("ResultCode"));
        assertEquals("0", r.get("NeedUpdate"));
        String sid = (String) r.get("SessionID");
        assertEquals("admin", SUsers.get(sid).loginName);

        String err = UfrServer.cmd("Cmd", "Login", "UserName", "admin", "Password", "Admin", "SysVersion", "952", "SubVersion", "0");
        assertTrue(err, err.startsWith("ResultCode = Err | ErrText = Забыли пароль?"));

        assertEquals("ResultCode = Ok", UfrServer.cmd("Cmd", "LoginOff", "SessionID", sid));
        assertNull(SUsers.get(sid));
    }

    @Test
    public void getFileServesOnlyTheFilesFolder() throws Exception {
        Files.write(UfrServer.DIR.toPath().resolve("files/отчет.txt"), "строка".getBytes(StandardCharsets.UTF_8));
        String base = "http://127.0.0.1:" + UfrServer.PORT + "/getFile?filename=";
        assertEquals("строка", new String(new URL(base + "%D0%BE%D1%82%D1%87%D0%B5%D1%82.txt").openStream().readAllBytes(), StandardCharsets.UTF_8));
        try {
            new URL(base + "../ufr.properties").openStream().readAllBytes();
            fail("a file outside the files folder was served");
        } catch (IOException refused) {
        }
    }

    @Test
    public void transactionsCommitAndRollBack() throws Exception {
        java.sql.Statement st = App_2.app.MainDBConnection.createStatement();
        App_2.app.begin_transaction(st);
        st.executeUpdate("INSERT INTO users (ID, fullname, username, password, del) VALUES (9001, 'Т', 't1', 'p', 0)");
        App_2.app.rollback_transaction(st);
        App_2.app.begin_transaction(st);
        st.executeUpdate("INSERT INTO users (fullname, username, password, del) VALUES ('Т', 't2', 'p', 0)");
        int id = App_2.getLastID(st);
        App_2.app.commit_transaction(st);
        st.close();
        assertNull(UfrServer.value("SELECT username FROM users WHERE ID = 9001"));
        assertEquals("t2", UfrServer.value("SELECT username FROM users WHERE ID = " + id));
    }

    @Test
    public void serviceDictionaryAndMeterLookup() throws Exception {
        UfrServer.sql("INSERT INTO d_service (id, name, code, vid) VALUES (9001, 'Горячая вода', 'ГХВ', 2)",
                "INSERT INTO b_accounts (id, num_account, date_modify) VALUES (9001, '9001-1', '2020-03-01')",
                "INSERT INTO b_device (id, addr_account, nom_act, addr_d_service, meter_fl_end) VALUES (9001, 9001, 'N-77', 9001, 12.5)");
        String r = UfrServer.cmd("Cmd", "ReportSynchro", "Name", "reloadService", "SessionID", UfrServer.login());
        assertTrue(r, r.startsWith("ResultCode = Ok"));
        assertEquals("Горячая вода", Calculation.Справочник.get("9001"));
        assertEquals("ГХВ", Calculation.СправочникКодов.get("9001"));
        assertEquals("2", Calculation.СправочникПодвидов.get("9001"));

        try (java.sql.Statement st = App_2.app.MainDBConnection.createStatement()) {
            Device d = Device.load_for_GetUPUMeter("9001-1", "N-77", st);
            assertEquals(9001, d.id);
            assertEquals(0, d.meter_fl_end.compareTo(new java.math.BigDecimal("12.5")));
            assertEquals(new tool.Date(1, 3, 2020), d.date_last_calc);
            assertNull(Device.load_for_GetUPUMeter("9001-1", "N-78", st));
        }
    }
}
