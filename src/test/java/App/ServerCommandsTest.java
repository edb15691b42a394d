/*
 * Drives the server's ReportSynchro commands, plus a few plain commands, against the test database
 * and checks their text replies. Class setup starts the server and inserts fixture rows with ids
 * from 3001 to 3999: an organization, a home, two services, three accounts with calculations, a
 * paycache row, residents and two registry nodes. It then logs in once and keeps the session id in
 * a static field that rs sends with every command. Each test builds a command through rs or
 * UfrServer.cmd. It compares the reply string, or the map UfrServer.reply parses from it, with
 * exact fragments.
 */
package App;

import static org.junit.Assert.*;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import tool.Util;

// C2-C4, C7-C10, C12-C14: server commands on the database
public class ServerCommandsTest {

    /**
     * Session id from the single login in start; rs reads it, so it must be set before any rs
     * call, including the registry calls at the end of start itself.
     */
    static String sid;

    @BeforeClass
    public static void start() throws Exception {
        UfrServer.start();
        // Every fixture id lies between 3001 and 3999 so cleanUp can delete by range. Account 3001
        // is a person with two calculation rows, 3002 is juridical with one, and 3003 has neither
        // calculations nor residents; the expected receipts in the tests are computed from these
        // figures.
        UfrServer.sql("INSERT INTO d_organization (id, name, info, info1, addr_d_type) VALUES (3001, 'УК Ромашка', 'ИНН 3001003001', 'р/с 40700000000000003001', 6)",
                "INSERT INTO d_home (id, name, settlement, street, addr_tsj) VALUES (3001, '7', 'Тестовск', 'Садовая', 3001)",
                "INSERT INTO d_service (id, name, brief_name, tip) VALUES (3001, 'Содержание жилья', 'Содержание', 1), (3002, 'Холодная вода', 'Хол.вода', 2)",
                "INSERT INTO b_accounts (id, num_account, addr_home, flat, f, i, o, space, space_extend, sum_charge, juridical, not_present, present, All_facility) VALUES"
                        + " (3001, '3001', 3001, '12', 'Иванов', 'Иван', 'Иванович', 54.30, 0, 1253.15, 0, 0, 3, 0),"
                        + " (3002, '3002', 3001, '1', 'ООО Вектор', NULL, NULL, 80.00, 0, 1640.00, 1, 0, 0, 0),"
                        + " (3003, '3003', 3001, '2', 'Петров', 'Петр', 'Петрович', 30.00, 0, 0, 0, 0, 0, 0)",
                "INSERT INTO b_calculation (id, addr_account, addr_d_service, tarif, expense, prime_cost, charged, facility) VALUES"
                        + " (3001, 3001, 3001, 20.5, 54.3, 1113.15, 1113.15, 0), (3002, 3001, 3002, 30, 5, 150, 150, 10), (3003, 3002, 3001, 20.5, 80, 1640, 1640, 0)",
                "INSERT INTO paycache (id, addr_b_accounts, period, remain, charge, paid) VALUES (3001, 3001, '2021-03-01', 200, 1253.15, 300)",
                "INSERT INTO b_fio (id, f, i, o, birthday, sex) VALUES (3001, 'Иванов', 'Иван', 'Иванович', '1970-05-01', 0),"
                        + " (3002, 'Иванова', 'Мария', 'Петровна', '1972-06-02', 1), (3003, 'Иванов', 'Петр', 'Иванович', '2000-07-03', 0)",
                "INSERT INTO b_residents (id, addr_account, addr_resident, addr_d_relatives) VALUES (3001, 3001, 3001, 1), (3002, 3001, 3002, 2), (3003, 3001, 3003, 3)",
                "INSERT INTO reg_node (id, nam, parent_node) VALUES (3001, 'Проверка команд', 500), (3002, 'Вложенный', 3001)",
                "INSERT INTO reg_value (addr_reg_node, nam, val, tip, sort) VALUES (3001, 'Цвет', 'синий', 'Строка', 0), (3001, 'Число', '12', 'Число', 0), (3002, 'Флаг', 'Да', 'Да/Нет', 0)");
        sid = UfrServer.login();
        // the registry reloads after RegistrySet: the receipt header set to its own value brings in the nodes above
        String title = (String) UfrServer.reply(rs("RegistryGet", "key", "", "addr_reg_node", "504", "valuename", "Заголовок")).get("valuevariable");
        // Setting the header to the value just read leaves it unchanged; checking the Ok reply
        // here makes a failed reload fail the setup of the whole class.
        assertEquals("ResultCode = Ok", rs("RegistrySet", "key", "", "addr_reg_node", "504", "valuename", "Заголовок", "value", title, "valuetype", "Строка"));
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        // Tables are emptied in the exact reverse of the insert order in start; the id range also
        // removes account 3004 added by certificateOfTheOnlyResident.
        for (String t : new String[]{"b_residents", "b_fio", "paycache", "b_calculation", "b_accounts", "d_service", "d_home", "d_organization"})
            UfrServer.sql("DELETE FROM " + t + " WHERE id BETWEEN 3000 AND 3999");
    }

    // ReportSynchro command Name with the session and name/value pairs
    static String rs(String name, String... kv) throws Exception {
        // Six fixed entries come first (Cmd, ReportSynchro, Name, the command name, SessionID,
        // sid), and kv is copied after them unchanged, so callers pass it as name, value, name,
        // value; rs("getPin") yields a six-element array.
        String[] a = new String[kv.length + 6];
        a[0] = "Cmd"; a[1] = "ReportSynchro"; a[2] = "Name"; a[3] = name; a[4] = "SessionID"; a[5] = sid;
        System.arraycopy(kv, 0, a, 6, kv.length);
        return UfrServer.cmd(a);
    }

    @Test
    public void payTicket() throws Exception {
        // Figures trace from the fixture: the housing service is 20.5 × 54.3 = 1113.15 and cold
        // water is 30 × 5 = 150, less a facility of 10, which gives 140. Charged is therefore
        // 1263.15 and due is 1253.15. Adding the 200 underpayment and taking off the 300 paid
        // gives 1153.15 to pay.
        String r = rs("PayTicket", "AccountID", "3001", "Date", "01.03.2021", "Number", "5", "RepositaryID", "0", "Info", "Оплатить до 25 числа");
        assertTrue(r, r.startsWith("ResultCode = Ok |  Txt = СЧЕТ-ИЗВЕЩЕНИЕ "));
        // Each fragment is matched on its own, so text between fragments is free, but the column
        // spacing inside a fragment must match exactly.
        for (String s : new String[]{" № 5\r\n", "ПЛАТЕЛЬЩИК: Иванов Иван Иванович     Л.СЧЕТ 3001", "АДРЕС: Тестовск, Садовая, 7 - 12, ПЛОЩАДЬ: 54.3 м2",
                "ЖИЛЬЦОВ: 3 ч", "РАСЧЕТ ЗА Март 2021", "Содержание        20.5       54.3        1113.15 1113.15", "Хол.вода          30.0        5.0          150.0   150.0            10.0                            140.0",
                "ИТОГО:1263.15 1263.15            10.0                          1253.15", "НЕДОПЛАТА ЗА ПРЕД. ПЕРИОДЫ: 200.0", "ОПЛАЧЕНО В марте 2021 300.0 р.",
                "ВСЕГО К ОПЛАТЕ НА  1 апреля 2021 :  1153.15", "ПОЛУЧАТЕЛЬ: УК Ромашка ИНН 3001003001", "!    1153.15", "Оплатить до 25 числа\r\n=====ЛИНИЯ=РАЗРЫВА"})
            assertTrue(s, r.contains(s));
    }

    @Test
    public void payTicketInvoiceForJuridicalAndNothingWithoutCalculation() throws Exception {
        // Account 3002 has juridical = 1, so an invoice with the organization's supplier details
        // is produced instead of a receipt; its one row is 80 × 20.5 = 1640.00.
        String r = rs("PayTicket", "AccountID", "3002", "Date", "01.03.2021", "Number", "6", "RepositaryID", "0", "Info", "");
        assertTrue(r, r.startsWith("ResultCode = Ok |  Txt = ") && r.contains("СЧЕТ-ФАКТУРА"));
        for (String s : new String[]{"ПОСТАВЩИК : УК РомашкаИНН 3001003001\r\nр/с 40700000000000003001", "ПОКУПАТЕЛЬ: ООО Вектор     Л.СЧЕТ 3002",
                "2. Обсл. ж.ф.                   1640.00", "Содержание        80.0 20.50    1640.00                         1640.00",
                "ИТОГО:                          1640.00  без ндс                1640.00"})
            assertTrue(s, r.contains(s));
        // Account 3003 has no b_calculation rows, so the reply is Ok with an empty Txt rather than
        // an error.
        assertEquals("ResultCode = Ok |  Txt = ", rs("PayTicket", "AccountID", "3003", "Date", "01.03.2021", "Number", "7", "RepositaryID", "0", "Info", ""));
    }

    @Test
    public void certificateOfFamily() throws Exception {
        // Give_Resedent is the b_fio id the certificate is issued to, here 3002. The other
        // residents of account 3001 are listed with relation words that depend on who is given.
        // The debt is the paycache remain of 200 for the period 2021-03-01.
        String r = rs("certificate_of_family", "Give_Resedent", "3002", "AccountID", "3001", "SysDate", "15.03.2021");
        assertTrue(r, r.startsWith("ResultCode = Ok | Text = ") && r.contains("С П Р А В К А"));
        for (String s : new String[]{"Дана в подтверждение того, что Иванова Мария Петровна 02.06.1972 г.р.\r\nдействительно зарегистрирован(а) по адресу :\r\nТестовск, ул. Садовая, д. 7 - 12.",
                "Иванов         Иван      Иванович       01.05.1970 г.р. муж", "Иванов         Петр      Иванович       03.07.2000 г.р. сын нанимателя",
                "Задолженность по квартплате на 01.03.2021 г.: 200.00 руб."})
            assertTrue(s, r.contains(s));
    }

    @Test
    public void certificateRelationWordsOfTenantAndNobodyRegistered() throws Exception {
        String r = rs("certificate_of_family", "Give_Resedent", "3001", "AccountID", "3001", "SysDate", "15.03.2021");
        // Issued to the tenant 3001 himself, his own line ends at the birth date, and the others
        // get different relation words from those in the previous test.
        assertTrue(r, r.contains("01.05.1970 г.р.\r\nдействительно") && r.contains("02.06.1972 г.р. жена") && r.contains("03.07.2000 г.р. сын"));
        // Give_Resedent 0 with account 3003, which has no residents and no paycache row, yields
        // the nobody-registered text and the word нет in place of a debt sum.
        r = rs("certificate_of_family", "Give_Resedent", "0", "AccountID", "3003", "SysDate", "15.03.2021");
        assertTrue(r, r.contains("Тестовск, ул. Садовая, д. 7 - 2, \r\n\t\tникто не зарегистрирован.") && r.contains("на 01.03.2021 г.:  нет руб."));
    }

    @Test
    public void certificateOfTheOnlyResident() throws Exception {
        // Account 3004 has exactly one resident, who is also its tenant; the id stays inside
        // cleanUp's range.
        UfrServer.sql("INSERT INTO b_accounts (id, num_account, addr_home, flat, f, i, o) VALUES (3004, '3004', 3001, '3', 'Сидоров', 'Сидор', 'Сидорович')",
                "INSERT INTO b_fio (id, f, i, o, birthday, sex) VALUES (3004, 'Сидоров', 'Сидор', 'Сидорович', '1960-01-02', 0)",
                "INSERT INTO b_residents (id, addr_account, addr_resident, addr_d_relatives) VALUES (3004, 3004, 3004, 1)");
        String r = rs("certificate_of_family", "Give_Resedent", "3004", "AccountID", "3004", "SysDate", "15.03.2021");
        // The check requires a blank line directly after the address.
        assertTrue(r, r.contains("Дана в подтверждение того, что Сидоров Сидор Сидорович 02.01.1960 г.р.\r\nдействительно зарегистрирован(а) по адресу :\r\nТестовск, ул. Садовая, д. 7 - 3.\r\n\r\n"));
    }

    @Test
    public void payPackageNotImplemented() throws Exception {
        // The reply to PayPackage is pinned to this exact error text.
        assertEquals("ResultCode = Err | MSG =  Не реализовано..", rs("PayPackage"));
    }

    @Test
    public void testTransformDataAndBadQuery() throws Exception {
        // Each row comes back as quoted, comma-separated values ending in CRLF. A failing query is
        // answered with an Err reply carrying the SQL exception class rather than an exception in
        // the test.
        assertEquals("ResultCode = Ok | Txt = '3001','Иванов','12'\r\n'3002','ООО Вектор','1'\r\n",
                rs("TestTransformData", "Query", "SELECT id, f, flat FROM b_accounts WHERE id IN (3001, 3002) ORDER BY id"));
        String r = rs("TestTransformData", "Query", "SELECT id FROM no_such_table");
        assertTrue(r, r.startsWith("ResultCode = Err | MSG = java.sql.SQLSyntaxErrorException:"));
    }

    @Test
    public void createPinAndGetPin() throws Exception {
        String pin = null;
        for (int i = 0; i < 10; i++) { // the coded PIN is random and may hold a backslash
            pin = (String) UfrServer.reply(rs("createPin", "cr", "250", "cd", "31-12-2021")).get("Txt");
            // The plain PIN is six lowercase letters followed by the cr and cd arguments as given.
            assertTrue(pin, pin.matches("[a-z]{6}-250-31-12-2021"));
            String cp = UfrServer.value("SELECT cp FROM sysproperty");
            // sysproperty.cp must hold the encoded form: it differs from the PIN, yet Util.decode
            // turns it back into the PIN.
            assertNotEquals(pin, cp);
            assertEquals(pin, Util.decode(cp));
        }
        // After the loop, getPin must return the PIN from the last createPin, the account count
        // from App_2.All_account and the decoded cr column.
        HashMap r = UfrServer.reply(rs("getPin"));
        assertEquals("Ok", r.get("ResultCode"));
        assertEquals(pin, r.get("Txt"));
        assertEquals("" + App_2.All_account, r.get("All"));
        assertEquals(Util.decode(UfrServer.value("SELECT cr FROM sysproperty")), r.get("cr"));
    }

    @Test
    public void getErrinfoReadsAFileOfTheServerFolder() throws Exception {
        String text = "15.03.2021 10:00:01 calc 3001: Err\r\nline 2";
        // The file goes straight into the server's folder, and getErrinfo returns its whole text
        // after Text = when given the bare file name.
        Files.write(UfrServer.DIR.toPath().resolve("commands3001.log"), text.getBytes(Charset.defaultCharset()));
        assertEquals("ResultCode = Ok | Text = " + text, rs("getErrinfo", "FileName", "commands3001.log"));
        // A missing name is reported as a FileNotFoundException whose message includes the name.
        String r = rs("getErrinfo", "FileName", "commands3999.log");
        assertTrue(r, r.startsWith("ResultCode = Err | MSG = java.io.FileNotFoundException:") && r.contains("commands3999.log"));
        // This file lies beside the server folder, where '../' would lead; the reply must still be
        // FileNotFoundException and must not contain the file's second line.
        Files.write(UfrServer.DIR.toPath().resolveSibling("commands3002.log"), text.getBytes(Charset.defaultCharset()));
        r = rs("getErrinfo", "FileName", "../commands3002.log");
        assertTrue(r, r.startsWith("ResultCode = Err | MSG = java.io.FileNotFoundException:") && !r.contains("line 2"));
    }

    @Test
    public void registryGetSetExportImport() throws Exception {
        // A node is addressed either by its backslash path in key with addr_reg_node empty, or by
        // its id with key empty.
        String node = "UFR Квартплата\\Проверка команд";
        assertEquals("ResultCode = Ok |  valuevariable = синий", rs("RegistryGet", "key", node, "addr_reg_node", "", "valuename", "Цвет"));
        assertEquals("ResultCode = Ok |  valuevariable = Да", rs("RegistryGet", "key", "", "addr_reg_node", "3002", "valuename", "Флаг"));
        // This export of node 3001 is kept so it can be imported back after the changes below.
        String xml = (String) UfrServer.reply(rs("RegistryExport", "addr_reg_node", "3001")).get("XMLText");
        assertTrue(xml, xml.startsWith("<NODE PATH=\"UFR ") && xml.contains("<VAR TIP=\"&#x427;&#x438;&#x441;&#x43b;&#x43e;\" NAM=\"&#x427;&#x438;&#x441;&#x43b;&#x43e;\">12</VAR>"));

        assertEquals("ResultCode = Ok", rs("RegistrySet", "key", node, "addr_reg_node", "", "valuename", "Цвет", "value", "красный", "valuetype", "Строка"));
        assertEquals("ResultCode = Ok", rs("RegistrySet", "key", "", "addr_reg_node", "3002", "valuename", "Флаг", "value", "Нет", "valuetype", "Да/Нет"));
        assertEquals("красный", UfrServer.value("SELECT val FROM reg_value WHERE addr_reg_node = 3001 AND nam = 'Цвет'"));
        // Reading the nested node by path sees the value set through its id, so both addressing
        // forms reach the same row.
        assertEquals("ResultCode = Ok |  valuevariable = Нет", rs("RegistryGet", "key", node + "\\Вложенный", "addr_reg_node", "", "valuename", "Флаг"));

        // the export imported back gives the same values; a variable the node lacks is added
        assertEquals("ResultCode = Ok", rs("RegistryImport", "XMLText", xml));
        assertEquals("синий", UfrServer.value("SELECT val FROM reg_value WHERE addr_reg_node = 3001 AND nam = 'Цвет'"));
        // The import also restores the value under node 3002, so the export of node 3001 includes
        // its nested node.
        assertEquals("Да", UfrServer.value("SELECT val FROM reg_value WHERE addr_reg_node = 3002 AND nam = 'Флаг'"));
        // A second export equal to the first shows the import restored everything the export
        // holds.
        assertEquals(xml, UfrServer.reply(rs("RegistryExport", "addr_reg_node", "3001")).get("XMLText"));
        assertEquals("ResultCode = Ok", rs("RegistryImport", "XMLText", "<NODE PATH=\"" + node + "\"><VAR NAM=\"Новое\" TIP=\"Строка\">значение</VAR></NODE>"));
        assertEquals("значение", UfrServer.value("SELECT val FROM reg_value WHERE addr_reg_node = 3001 AND nam = 'Новое'"));
        assertEquals("ResultCode = Ok |  valuevariable = значение", rs("RegistryGet", "key", node, "addr_reg_node", "", "valuename", "Новое"));
        // a new node whose name holds an apostrophe
        assertEquals("ResultCode = Ok", rs("RegistryImport", "XMLText", "<NODE PATH=\"" + node + "\\Д'Артаньян\"><VAR NAM=\"Шпага\" TIP=\"Строка\">одна</VAR></NODE>"));
        // The apostrophe must survive both the node creation and the later lookup by path.
        assertEquals("ResultCode = Ok |  valuevariable = одна", rs("RegistryGet", "key", node + "\\Д'Артаньян", "addr_reg_node", "", "valuename", "Шпага"));
    }

    @Test
    public void registryUnknownPath() throws Exception {
        // An unknown path gives an Err reply with the UFRException text, in which the closing
        // bracket is followed by the words without a space.
        assertEquals("ResultCode = Err | MSG = App.UFRException: узел [UFR Квартплата\\Нет такого]не найден",
                rs("RegistryGet", "key", "UFR Квартплата\\Нет такого", "addr_reg_node", "", "valuename", "Цвет"));
    }

    @Test
    public void getServerInfo() throws Exception {
        // StartDate must equal the app's start string, which in turn equals
        // sysproperty.time_checkpoint formatted as dd.MM.yyyy HH:mm:ss.
        assertEquals("ResultCode = Ok |  StartDate = " + App_2.app.StrStartDate, rs("getServerInfo"));
        assertEquals(App_2.app.StrStartDate, new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm:ss")
                .format(java.sql.Timestamp.valueOf(UfrServer.value("SELECT time_checkpoint FROM sysproperty"))));
    }

    @Test
    public void getDBInfo() throws Exception {
        // getDBInfo is sent as a plain command with no session id.
        String r = UfrServer.cmd("Cmd", "getDBInfo");
        // Only the part before the last '|' is parsed; the text after it is dropped.
        HashMap m = UfrServer.reply(r.substring(0, r.lastIndexOf('|')));
        assertEquals("Ok", m.get("ResultCode"));
        assertEquals(UfrServer.NAME, m.get("catalog"));
        assertEquals("3306", m.get("port"));
        assertEquals(App_2.app.MainDBConnection.getMetaData().getDatabaseProductName(), m.get("dbname"));
        assertEquals(java.net.InetAddress.getLocalHost().getHostAddress(), m.get("ip"));
        assertEquals(java.net.InetAddress.getLocalHost().getHostName(), m.get("pcname"));
        // ips_size tells how many entries ip1, ip2 and so on follow; at least one must be the
        // loopback address.
        boolean loopback = false;
        for (int i = 1; i <= Integer.parseInt((String) m.get("ips_size")); i++)
            loopback |= "127.0.0.1".equals(m.get("ip" + i));
        assertTrue(r, loopback);
    }

    @Test
    public void executeQuery() throws Exception {
        String q = "SELECT id, name FROM d_service WHERE id IN (3001, 3002) ORDER BY id";
        // With complete and metadata both on, an M block names the columns in order, and each R
        // row carries attributes F1, F2 and so on by column position.
        assertEquals("<ResultSelect>\r\n<M>\r\n <F N=\"id\"></F>\r\n <F N=\"name\"></F>\r\n</M>\r\n<RS>\r\n<R F1= \"3001\" F2= \"Содержание жилья\" ></R>"
                        + "\r\n<R F1= \"3002\" F2= \"Холодная вода\" ></R>\r\n</RS>\r\n</ResultSelect>",
                UfrServer.cmd("Cmd", "ExecuteQuery", "complete", "on", "metadata", "on", "Query", q));
        // Turning metadata off removes only the M block.
        assertEquals("<ResultSelect>\r\n<RS>\r\n<R F1= \"3001\" F2= \"Содержание жилья\" ></R>\r\n<R F1= \"3002\" F2= \"Холодная вода\" ></R>\r\n</RS>\r\n</ResultSelect>",
                UfrServer.cmd("Cmd", "ExecuteQuery", "complete", "on", "metadata", "off", "Query", q));
        // With complete off the result is an empty ResultSelect, even though metadata is on.
        assertEquals("<ResultSelect>\r\n</ResultSelect>", UfrServer.cmd("Cmd", "ExecuteQuery", "complete", "off", "metadata", "on", "Query", q));
        // & and < in a column name or value stay well-formed XML
        assertEquals("<ResultSelect>\r\n<M>\r\n <F N=\"a&amp;b\"></F>\r\n</M>\r\n<RS>\r\n<R F1= \"Рога &amp; Копыта &lt;ООО>\" ></R>\r\n</RS>\r\n</ResultSelect>",
                UfrServer.cmd("Cmd", "ExecuteQuery", "complete", "on", "metadata", "on", "Query", "SELECT 'Рога & Копыта <ООО>' AS `a&b`"));
    }
}
