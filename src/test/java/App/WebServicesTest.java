/*
 * Exercises the server's web export and import commands against LkService and Rf11Service objects
 * created in this JVM, and checks one registration call. Setup starts the shared server, points
 * the URL_LK_test and URL_rf11_test settings at the two services' ports, logs in and turns on the
 * two test-environment registry flags. It also inserts fixture rows with ids 4001 to 4003. Tests
 * share the database and service state, so each one sees what earlier ones left, and the meter
 * packs created in d_ and f_ are removed only in cleanup. Most calls go through rs, which wraps a
 * ReportSynchro command, while exportLK polls a report until it finishes. Results are checked in
 * the reply text and in the services' recorded state or the database.
 */
package App;

import static org.junit.Assert.*;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import tool.Util;
import web.LkService;
import web.Rf11Service;

// R6 exportLK, C16 (ЛК), C17 (rf11) against the stand-ins of stubs/web on 127.0.0.1, and C8 Reg; the tests run in name order
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WebServicesTest {
    /**
     * Registry key for the global variables; тестоваяСреда sets its two flags under it.
     */
    static final String ГЛОБ = "UFR Квартплата\\Настройки администратора\\Глобальные преременные";
    static LkService лк;
    static Rf11Service rf;
    /**
     * The LkService record for token lk-4001; tests read the documents, GIS ids, meters and
     * announcements collected there.
     */
    static LkService.Кабинет кабинет;
    static Rf11Service.Организация ук;
    static String sid;

    @BeforeClass
    public static void start() throws Exception {
        UfrServer.start();
        лк = new LkService(0, "lk-4001");
        // The text after '=' equals the code_pas value inserted into d_rkz below, so the database
        // and the service start with the same value.
        rf = new Rf11Service(0, "rf-4001=2025-01-10 10:00:00");
        кабинет = лк.кабинеты.get("lk-4001");
        ук = rf.организации.get("rf-4001");
        // The server runs in this JVM, so these properties on App_2.settings reach it; stop
        // removes them again.
        App_2.settings.setProperty("URL_LK_test", "http://127.0.0.1:" + лк.port());
        App_2.settings.setProperty("URL_rf11_test", "http://127.0.0.1:" + rf.port());
        // Login must come before тестоваяСреда, because rs sends the session id held in sid.
        sid = UfrServer.login();
        тестоваяСреда("Да");
        // Performer 4001 with token lk-4001 serves three accounts: W4001 and W4002 in home 4001,
        // which has a FIAS id, and W4003 in home 4002, which has none. paycache gives W4001 a
        // remainder of 100 and a charge of 500. b_device 4002 is registered and transferred in the
        // month after the exported period.
        UfrServer.sql("INSERT INTO d_rkz (id, code, d_name, code_log, code_pas, code_db, code_de) VALUES (4001, 'Р4001', 'РКЦ Веб', 'rf-4001', '2025-01-10 10:00:00', '20', '25')",
                "INSERT INTO d_tsg (id, addr_rkz) VALUES (4001, 4001)",
                "INSERT INTO d_home (id, name, settlement, street, addr_tsj, fias_guid) VALUES (4001, '12', 'Вебск', 'Сетевая', 4001, 'fias-4001'), (4002, '14', 'Вебск', 'Сетевая', 4001, NULL)",
                "INSERT INTO d_flat (id, addr_home, flat, entrance, area_p, area_g, harac_p, tip_p) VALUES (4001, 4001, '1', '1', 40, 45, 1, 1), (4002, 4001, '2', '1', 40, 45, 1, 1), (4003, 4002, '1', '1', 40, 45, 1, 1)",
                "INSERT INTO d_performer (id, tokenlk, kv_isp, adress, bank_name, bank_bik, bank_rs, bank_ks) VALUES (4001, 'lk-4001', 'ООО УК Веб', 'Вебск', 'Банк', '040000001', '40700000000000004001', '30100000000000004001')",
                "INSERT INTO b_accounts (id, num_account, date_modify, addr_flat, addr_home, flat, room, f, i, o, space, id_d_performer, notgisgkh) VALUES"
                        + " (4001, 'W4001', '2025-02-01', 4001, 4001, '1', '', 'Иванов', 'Иван', 'Иванович', 40, 4001, 0), (4002, 'W4002', '2025-02-01', 4002, 4001, '2', '', 'Петров', 'Петр', 'Петрович', 40, 4001, 1),"
                        + " (4003, 'W4003', '2025-02-01', 4003, 4002, '1', '', 'Сидоров', 'Сидор', NULL, 40, 4001, 0)",
                "INSERT INTO b_accounts_rep (id, addr_b_accounts, num_account, date_modify, addr_flat, addr_home, flat, f, i, o, space, present354, id_d_performer, doc_uuid) VALUES"
                        + " (4001, 4001, 'W4001', '2025-02-01', 4001, 4001, '1', 'Иванов', 'Иван', 'Иванович', 40, 2, 4001, 'uuid-4001'), (4002, 4002, 'W4002', '2025-02-01', 4002, 4001, '2', 'Петров', 'Петр', 'Петрович', 40, 1, 4001, 'uuid-4002'),"
                        + " (4003, 4003, 'W4003', '2025-02-01', 4003, 4002, '1', 'Сидоров', 'Сидор', NULL, 40, 1, 4001, 'uuid-4003')",
                "INSERT INTO paycache (id, addr_b_accounts, period, remain, charge, paid) VALUES (4001, 4001, '2025-02-01', 100, 500, 400), (4002, 4002, '2025-02-01', 0, 250, 250), (4003, 4003, '2025-02-01', 0, 250, 0)",
                "INSERT INTO d_service_group (id, d_name) VALUES (4001, 'Коммунальные (веб)')",
                "INSERT INTO d_service (id, name, brief_name, tip, code_gis, communal_res, check_ipu_end) VALUES (4001, 'Холодная вода (веб)', 'ХВС веб', 4001, '1', 'Холодная вода', '50')",
                "INSERT INTO d_rschet (id, d_name, bank_rs, bank_name, bank_bik, bank_ks, inn, bank_kpp, code_p) VALUES (4001, 'Водоканал', '40700000000000004002', 'Банк', '040000001', '30100000000000004001', '7700004001', '770001001', 'В1')",
                "INSERT INTO b_calculation_rep (id, addr_account, addr_d_service, id_d_rschet, tarif, expense, charged) VALUES (4001, 4001, 4001, 4001, 50, 10, 500), (4002, 4002, 4001, 4001, 50, 5, 250), (4003, 4003, 4001, 4001, 50, 5, 250)",
                // a recalculation with no facility amount (facility_rec NULL)
                "INSERT INTO b_calculation_rep_rec (id, addr_b_accounts, addr_d_service, date_modify, charged_rec, facility_rec) VALUES (4001, 4001, 4001, '2025-02-01', 30, NULL)",
                "INSERT INTO b_device (id, addr_account, addr_d_service, nom_act, d_name, date_register, meter_fl_beg, meter_fl_end, date_transfer) VALUES"
                        + " (4001, 4001, 4001, 'SN-4001', 'ХВС кухня', '2024-06-01', 100, 100, NULL), (4002, 4002, 4001, 'SN-4002', 'ХВС ванная', '2025-03-10', 6, 6, '2025-03-15')",
                "INSERT INTO b_device_rep (id, b_device_id, period, meter_fl_beg, meter_fl_end) VALUES (4001, 4001, '2025-02-01', 90, 100)",
                "INSERT INTO b_message (id, date_b, date_e, descript, messagetext, fl_lk, fl_kvit) VALUES (4001, '2025-03-01', '2025-03-31', 'Отключение воды', '10.03.2025 с 9 до 17 нет ХВС', '1', '0')",
                "INSERT INTO b_message_det (id, id_b_message, id_d_home) VALUES (4001, 4001, 4001)");
    }

    @AfterClass
    public static void stop() throws Exception {
        // Turns the flags back to Нет before the URL properties are removed.
        тестоваяСреда("Нет");
        for (String k : new String[]{"URL_LK_test", "URL_rf11_test"}) App_2.settings.remove(k);
        // Meter rows from d_ and f_ are found through their pack's id_d_rkz, so they are deleted
        // before the packs; the multi-table DELETE is MySQL syntax.
        UfrServer.sql("DELETE b_device_meter FROM b_device_meter, b_device_meter_pack WHERE b_device_meter_pack.id = id_b_device_meter_pack AND id_d_rkz = 4001",
                "DELETE FROM b_device_meter_pack WHERE id_d_rkz = 4001");
        // Clears the whole 4000 to 4999 id range in every fixture table, not only the ids inserted
        // above.
        for (String t : new String[]{"d_rkz", "d_tsg", "d_home", "d_flat", "d_performer", "b_accounts", "b_accounts_rep", "paycache", "d_service_group", "d_service",
                "d_rschet", "b_calculation_rep", "b_calculation_rep_rec", "b_device", "b_device_rep", "b_message", "b_message_det"})
            UfrServer.sql("DELETE FROM " + t + " WHERE id BETWEEN 4000 AND 4999");
        лк.stop();
        rf.stop();
    }

    static void тестоваяСреда(String да) throws Exception {
        // Sets one Да/Нет value per service to the given text and asserts that each reply is
        // exactly Ok.
        for (String сервис : new String[]{"личного кабинета", "сервиса rf11.ru"})
            assertEquals("ResultCode = Ok", rs("RegistrySet", "key", ГЛОБ, "addr_reg_node", "", "valuename", "Использовать тестовую среду для " + сервис, "value", да, "valuetype", "Да/Нет"));
    }

    static String rs(String name, String... kv) throws Exception {
        // Six slots hold the Cmd, Name and SessionID pairs, followed by the caller's pairs;
        // rs("GetGUIDS", "period", v) sends
        // Cmd=ReportSynchro&Name=GetGUIDS&SessionID=<sid>&period=v.
        String[] a = new String[kv.length + 6];
        a[0] = "Cmd"; a[1] = "ReportSynchro"; a[2] = "Name"; a[3] = name; a[4] = "SessionID"; a[5] = sid;
        System.arraycopy(kv, 0, a, 6, kv.length);
        return UfrServer.cmd(a);
    }

    // exportLK until it ends: the getBuildProgress reply and the getResult text
    static String[] exportLK(String token, String deletePD, String numLs) throws Exception {
        // Starts the exportLK report for performer 4001 with HomeID 0; the reply's UserOfSession
        // names this build in the later calls.
        String n = (String) UfrServer.reply(UfrServer.cmd("Cmd", "Report", "ReportName", "exportLK", "SessionID", sid, "Arguments", "<ARGUMENTS Period=\"15.02.2025\" PerformerID=\"4001\" Performer=\""
                + token + "\" DeletePD=\"" + deletePD + "\" NumLs=\"" + numLs + "\" HomeID=\"0\"/>")).get("UserOfSession");
        String p;
        // Polls every 200 ms while the progress reply starts with ResultCode = Busy, with no limit
        // on the number of polls.
        do {
            Thread.sleep(200);
            p = UfrServer.cmd("Cmd", "getBuildProgress", "UserOfSession", n, "Stop", "false", "Priority", "9");
        } while (p.startsWith("ResultCode = Busy"));
        // Element 0 is the final progress reply and element 1 the Text field of getResult.
        return new String[]{p, (String) UfrServer.reply(UfrServer.cmd("Cmd", "getResult", "UserOfSession", n)).get("Text")};
    }

    static String db(String query) throws Exception {
        return UfrServer.value(query);
    }

    @Test
    public void a_exportLK() throws Exception {
        // First run: three accounts are processed, W4001 and W4002 are placed, and W4003 is
        // reported because home 4002 has no fias_guid.
        String[] r = exportLK("lk-4001", "0", "");
        assertEquals("ResultCode = Ok | Procent = 100 | MSG = Всего обработано: 3., размещено: 2, отозвано: 0, проблем: 1 | Problems = 1", r[0]);
        assertEquals("W4003: не указан код ФИАС дома, ПД не размещен", r[1]);
        JSONObject пд = кабинет.документы.get("2025-02-01|W4001");
        // sr and sn come from paycache remain 100 and charge 500, formatted with two decimals;
        // fias is the home's fias_guid.
        assertEquals("uuid-4001 Иванов 100.00 500.00 ООО УК Веб Водоканал fias-4001 1 Жилое", пд.getString("token_pd_from_ufr") + " " + пд.getString("fam") + " " + пд.getString("sr") + " "
                + пд.getString("sn") + " " + пд.getString("ispolnitel") + " " + пд.getString("qnameorg") + " " + пд.getString("fias") + " " + пд.getJSONObject("apartment").getString("premises_num")
                + " " + пд.getJSONObject("apartment").getString("type_p"));
        assertEquals("ХВС веб 500.00", пд.getJSONArray("srv").getJSONObject(0).getString("name") + " " + пд.getJSONArray("srv").getJSONObject(0).getString("charged"));
        // meter_fl_end 100 is sent with three decimals.
        assertEquals("SN-4001 100.000", пд.getJSONArray("ipu").getJSONObject(0).getString("nom_act") + " " + пд.getJSONArray("ipu").getJSONObject(0).getString("meter_fl_end"));
        // The recalculation row with a NULL facility_rec is still sent, with charged_rec 30.
        assertEquals("ХВС веб 30", пд.getJSONArray("recalc").getJSONObject(0).getString("brief_name") + " " + пд.getJSONArray("recalc").getJSONObject(0).get("charged_rec"));
        assertTrue(кабинет.документы.containsKey("2025-02-01|W4002"));
        // DeletePD 1 with NumLs W4002 withdraws only that account's document, so W4001's stays.
        r = exportLK("lk-4001", "1", "W4002");
        assertEquals("ResultCode = Ok | Procent = 100 | MSG = Всего отозвано: 1, проблем: 0 | Problems = 0", r[0]);
        assertEquals("[2025-02-01|W4001]", кабинет.документы.keySet().toString());
        // Placing W4002 again on its own brings the cabinet back to two documents.
        r = exportLK("lk-4001", "0", "W4002");
        assertEquals("ResultCode = Ok | Procent = 100 | MSG = Всего обработано: 1., размещено: 1, отозвано: 0, проблем: 0 | Problems = 0", r[0]);
        assertEquals(2, кабинет.документы.size());
    }

    @Test
    public void b_GetGUIDS() throws Exception {
        HashMap r = UfrServer.reply(rs("GetGUIDS", "period", "01.02.2025", "performer", "lk-4001", "apartments_flag", "true", "accounts_flag", "true", "devices_flag", "true"));
        // One flat, one account and one meter are updated; of the two documents only uuid-4001
        // gets an id, and uuid-4002 is listed as a problem.
        assertEquals("Обновлено  помещений: 1 лицевых счетов: 1 приборов учета: 1 платежных документов: всего - 2 обновлено - 1 проблем - 1.", r.get("MSG"));
        assertTrue((String) r.get("Problems"), ((String) r.get("Problems")).contains("1.  W4002 ПД еще не размещен в ГИС ЖКХuuid-4002"));
        // Each database column must hold exactly the id the cabinet keeps for that object.
        assertEquals(кабинет.гис.get("помещение:fias-4001|1|"), db("SELECT gis_id FROM d_flat WHERE id = 4001"));
        assertEquals(кабинет.гис.get("лс:W4001"), db("SELECT els FROM b_accounts WHERE id = 4001"));
        assertEquals(кабинет.гис.get("пу:4001"), db("SELECT g_ipu_num FROM b_device WHERE id = 4001"));
        assertEquals(кабинет.гис.get("пд:uuid-4001"), db("SELECT gis_idpd FROM b_accounts_rep WHERE id = 4001"));
        assertNotNull(db("SELECT gis_idpd FROM b_accounts_rep WHERE id = 4001"));
        // The problem document and flat 4002 stay without ids.
        assertEquals("0", db("SELECT count(*) FROM b_accounts_rep WHERE id = 4002 AND gis_idpd IS NOT NULL"));
        assertEquals("0", db("SELECT count(*) FROM d_flat WHERE id = 4002 AND gis_id IS NOT NULL"));
    }

    @Test
    public void c_UpdateNewIPU() throws Exception {
        // new meters: registered in the month after Period
        assertEquals("ResultCode = Ok |  MSG = Принято приборов учета: 1 (новых: 1)", rs("UpdateNewIPU", "Period", "01.02.2025", "PerformerID", "4001"));
        // The meter arrives in the cabinet keyed by account and serial number, with readings in
        // three decimals.
        JSONObject п = кабинет.приборы.get("W4002|SN-4002");
        assertEquals("Холодная вода (веб) 6.000 6.000 2025-03-15", п.getString("name") + " " + п.getString("meter_fl_beg") + " " + п.getString("meter_fl_end") + " " + п.getString("date_transfer"));
    }

    @Test
    public void d_GetUPUMeter() throws Exception {
        // residents enter readings in the cabinet
        String url = "http://127.0.0.1:" + лк.port() + "/send_meter/lk-4001/";
        // Readings are posted to the LkService send_meter endpoint as a resident would post them;
        // GetUPUMeter for the following period then collects them into one pack.
        Util.send_Rezonans(url, new JSONObject().put("nls", "W4001").put("nomact", "SN-4001").put("date", "2025-03-20").put("meter", "112.5"));
        Util.send_Rezonans(url, new JSONObject().put("nls", "W4002").put("nomact", "SN-4002").put("date", "2025-03-21").put("meter", "9"));
        HashMap r = UfrServer.reply(rs("GetUPUMeter", "Period", "01.03.2025", "Performer", "lk-4001", "ID_d_rkz", "4001"));
        assertEquals("Принято показаний 2.", r.get("MSG"));
        String pack = (String) r.get("PACK_ID");
        // The pack gets status 1 and the id passed as ID_d_rkz.
        assertEquals("1 4001", db("SELECT concat(status, ' ', id_d_rkz) FROM b_device_meter_pack WHERE id = " + pack));
        // Start 100 is the meter's last reading and the new one is 112.5, so exp is 12.5.
        assertEquals("4001 2025-03-20 100.0000 112.5000 12.5000 2 1 Холодная вода (веб)", db("SELECT concat_ws(' ', b_device_id, date_reg, meter_start, meter, exp, arm_source, status, note)"
                + " FROM b_device_meter WHERE num = 'SN-4001' AND id_b_device_meter_pack = " + pack));
        // SN-4002 already has a transfer date, so its reading is stored with status -1 and a note
        // giving the earlier reading.
        assertEquals("4002 -1 Показания ИПУ уже переданы.(15.03.2025: 6.000)", db("SELECT concat_ws(' ', b_device_id, status, note) FROM b_device_meter WHERE num = 'SN-4002' AND id_b_device_meter_pack = " + pack));
    }

    @Test
    public void e_sendAndDeleteMessageLK() throws Exception {
        // The message is linked to home 4001 only through b_message_det, so it goes out with that
        // home's FIAS id.
        assertEquals("ResultCode = Ok |  MSG = Объявление 4001 размещено, домов: 1", rs("sendMessageLK", "Performer", "4001", "ID", "4001"));
        JSONObject о = кабинет.объявления.get("4001");
        assertEquals("Отключение воды 10.03.2025 с 9 до 17 нет ХВС 2025-03-01 2025-03-31 [\"fias-4001\"]", о.getString("descript") + " " + о.getString("messagetext") + " "
                + о.getString("dbegin") + " " + о.getString("dend") + " " + о.getJSONArray("homes"));
        assertEquals("ResultCode = Ok |  MSG = Объявление 4001 удалено", rs("deleteMessageLK", "Performer", "4001", "ID", "4001"));
        assertTrue(кабинет.объявления.isEmpty());
        // Deleting the same id a second time gives Err.
        assertEquals("ResultCode = Err |  MSG = Объявление 4001 не найдено", rs("deleteMessageLK", "Performer", "4001", "ID", "4001"));
    }

    @Test
    public void f_rf11() throws Exception {
        String pas = "SELECT date_format(code_pas, '%Y-%m-%d %H:%i:%s') FROM d_rkz WHERE id = 4001";
        // rfChangepassword stores a new value in d_rkz.code_pas, and it must match the password
        // the service now holds.
        assertEquals("ResultCode = Ok |  MSG = .", rs("rfChangepassword", "ID_d_rkz", "4001"));
        assertEquals(ук.пароль, db(pas));
        // code_db 20 and code_de 25 from d_rkz reach the service through the same call.
        assertEquals("20-25", ук.db + "-" + ук.de);
        // Each rf11 call passes the current code_pas read back from the database.
        HashMap r = UfrServer.reply(rs("rfSetIPUMeter", "Performer", "rf-4001", "ID_d_rkz", "4001", "code_pass", db(pas)));
        assertEquals("Ok Успешно: 2, Обработано с ошибкой: 0", r.get("ResultCode") + " " + r.get("MSG"));
        assertEquals(ук.пароль, db(pas));
        // After the export the password is unchanged, and code_last_export holds the same value.
        assertEquals(ук.пароль, db("SELECT date_format(code_last_export, '%Y-%m-%d %H:%i:%s') FROM d_rkz WHERE id = 4001"));
        assertEquals("[W4001|SN-4001, W4002|SN-4002]", new java.util.TreeSet<>(ук.приборы.keySet()).toString());
        // a resident sends a reading on rf11
        Util.send_Rezonans("http://127.0.0.1:" + rf.port() + "/send_meter/rf-4001/", new JSONObject().put("num_account", "W4001").put("num_device", "SN-4001")
                .put("curent_meter", "115").put("curent_date", "2025-03-22"));
        ук.приборы.get("W4001|SN-4001").put("last_meter", "100"); // rf11 gives the previous reading as 100, the database holds 100.000
        // Previous reading 100 and new reading 115 give exp 15; arm_source is 8 here against 2 for
        // the cabinet readings in d_, and the pack has status 3 and num 1.
        r = UfrServer.reply(rs("rfGetIPUMeter", "Performer", "rf-4001", "ID_d_rkz", "4001", "code_pass", db(pas)));
        assertEquals("Показания приняты. Всего:1.", r.get("MSG"));
        assertEquals("3 1 4001", db("SELECT concat_ws(' ', status, num, id_d_rkz) FROM b_device_meter_pack WHERE id = " + r.get("PACK_ID")));
        assertEquals("4001 2025-03-22 100.0000 115.0000 15.0000 8 1 W4001", db("SELECT concat_ws(' ', b_device_id, date_reg, meter_start, meter, exp, arm_source, status, nls)"
                + " FROM b_device_meter WHERE id_b_device_meter_pack = " + r.get("PACK_ID")));
        // The meter record has no f_transfer entry after the import.
        assertFalse(ук.приборы.get("W4001|SN-4001").has("f_transfer"));
        assertEquals(ук.пароль, db(pas));
    }

    @Test
    public void g_wrongTokenOrPassword() throws Exception {
        // An unknown cabinet token makes the report end with Err, an empty Procent and Problems 0.
        String[] r = exportLK("lk-bad", "0", "");
        assertEquals("ResultCode = Err | Procent =  | MSG = Размещение П.Д.: Не верный ключ доступа. укажите ключ в справочнике Исполнителей | Problems = 0", r[0]);
        assertEquals("ResultCode = Err |  MSG = Не верный ключ доступа. укажите ключ в справочнике Исполнителей",
                rs("GetGUIDS", "period", "01.02.2025", "performer", "lk-bad", "apartments_flag", "true", "accounts_flag", "true", "devices_flag", "true"));
        // With an unknown rf11 token, the reply carries the called URL and the service's Not found
        // answer.
        assertEquals("ResultCode = Err |  MSG = Ответ сервиса [http://127.0.0.1:" + rf.port() + "/set_ipu_meter/rf-bad/]: Not found",
                rs("rfSetIPUMeter", "Performer", "rf-bad", "ID_d_rkz", "4001", "code_pass", "x"));
        // A known token with a code_pass that differs from d_rkz.code_pas is refused.
        assertEquals("ResultCode = Err |  MSG = метод rfGetIPUMeter: Неверный код доступа", rs("rfGetIPUMeter", "Performer", "rf-4001", "ID_d_rkz", "4001", "code_pass", "2000-01-01 00:00:00"));
    }

    @Test
    public void h_RegWrongKey() throws Exception {
        // a key is never made here, so Reg stops at its own key check before the licence server
        String cu = db("SELECT cu FROM sysproperty");
        assertEquals("ResultCode = Err |  Txt = Неверный ключ...", rs("Reg", "Key", "wrong-key", "Pin", "ABCDEF-100-2025-12-31", "cu", "Веб"));
        assertEquals(cu, db("SELECT cu FROM sysproperty"));
    }
}
