/*
 * Integration tests that drive the running server through UfrServer commands and check the
 * database rows the calculation leaves. Setup runs once to start the server, log in and insert
 * rows that no test changes. Before each test, every mutable row with ids 1000–1499 is deleted and
 * inserted again, and the server's in-memory services, tariffs and benefits are reloaded with
 * ReportSynchro. Tests send CalculateAccount through calc or CalculateAll through report, which
 * polls until the run ends. Each test compares single strings built in SQL with concat_ws or
 * group_concat against expected values.
 */
package App;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// C1 CalculateAccount, R1 Report CalculateAll + getBuildProgress, C6 reloadTarif/reloadLgota/reloadService
// and the calculation rules they rest on. House 1000: accounts 1001 (50 m2, 2 residents, one with a 50 % benefit, electricity meter),
// 1002 (40 m2, 3 residents, one away since 20.01.2023 with no end), 1003 (30 m2, owner only, water meter), 1004 (a service without tariff).
// Tariffs from 01.01.2023: upkeep 20.00 per m2 (type 3), cold water 30.00 x 5 m3 per resident (type 15), electricity 150.00 per account or 4.00 per kWh (type 1).
// January 2023 is calculated, February is the month; meters have February readings (150 kWh, 12.5 m3).
public class CalculateAccountTest {
    /**
     * Session id from the one login, sent with every command; all tests share it.
     */
    static String sid;

    /**
     * Runs once per class. The organization, house, flats, facilities, documents, people and
     * ownership inserted here are never deleted by reset, so they must not collide with rows that
     * tests add.
     */
    @BeforeClass
    public static void data() throws Exception {
        UfrServer.start();
        sid = UfrServer.login();
        UfrServer.sql("INSERT INTO d_organization (id, name, info, info1, addr_d_type) VALUES (1001, 'Поставщик calca', '', '', 6)",
                "INSERT INTO d_home (id, name, num, settlement, street, space_not_living, vid) VALUES (1000, '7', 7, 'Калка', 'Речная', 100.00, 2)",
                "INSERT INTO d_flat (id, addr_home, flat, area_p) VALUES (1001, 1000, '1', 50), (1002, 1000, '2', 40), (1003, 1000, '3', 30), (1004, 1000, '4', 20)",
                "INSERT INTO d_facility (id, addr_d_service) VALUES (1001, 1001), (1002, 1002), (1003, 1003), (1004, 1004)",
                "INSERT INTO d_tarif_list (id, date_registry, num, type_doc) VALUES (1001, '2023-01-01', 'calca-Т', 1), (1002, '2023-01-01', 'calca-Л', 2)",
                "INSERT INTO b_fio (id, f, i, o, birthday) VALUES (1001, 'Иванов', 'Иван', 'Иванович', '1960-01-01'), (1002, 'Иванова', 'Мария', 'Петровна', '1950-05-05'),"
                        + " (1003, 'Петров', 'Петр', 'Петрович', '1970-02-02'), (1004, 'Петрова', 'Анна', 'Ивановна', '1972-03-03'),"
                        + " (1005, 'Петров', 'Павел', 'Петрович', '1995-04-04'), (1006, 'Сидоров', 'Сидор', 'Сидорович', '1980-06-06')",
                "INSERT INTO b_ownership (id, id_b_fio, id_d_flat, quota1, quota2, quota_metr, doc_nomer, doc_date) VALUES (1001, 1006, 1003, 1, 1, 30, 'calca-1', '2020-01-01')");
    }

    // the jobs close months, roll meters on and change the documents: every test starts from the same state
    @Before
    public void reset() throws Exception {
        // Subquery that picks the repository account rows of the test accounts. Rows that depend
        // on it are deleted before b_accounts_rep itself, because the subquery would find nothing
        // afterwards.
        String rep = " IN (SELECT id FROM b_accounts_rep WHERE addr_b_accounts BETWEEN 1000 AND 1499)";
        UfrServer.sql("DELETE FROM b_calculation_rep WHERE addr_account" + rep, "DELETE FROM l_category_fio_rep WHERE addr_b_accounts" + rep,
                "DELETE FROM b_accounts_rep WHERE addr_b_accounts BETWEEN 1000 AND 1499", "DELETE FROM b_residents_rep WHERE addr_flat BETWEEN 1000 AND 1499",
                "DELETE FROM b_device_rep WHERE b_device_id BETWEEN 1000 AND 1499", "DELETE FROM paycache WHERE addr_b_accounts BETWEEN 1000 AND 1499",
                "DELETE FROM paycache_pr WHERE addr_b_accounts BETWEEN 1000 AND 1499", "DELETE FROM b_calculation_rep_rec WHERE addr_b_accounts BETWEEN 1000 AND 1499",
                "DELETE FROM l_category_fio WHERE addr_b_accounts BETWEEN 1000 AND 1499");
        // Clears the tables that tests modify; the same id range keeps the cleanup away from other
        // data.
        for (String t : new String[]{"d_service", "d_tarif", "d_percent", "b_accounts", "b_residents", "b_calculation", "b_device"})
            UfrServer.sql("DELETE FROM " + t + " WHERE id BETWEEN 1000 AND 1499");
        // Fixed starting data. Upkeep is 20 per m2, water is 30 per m3 at 5 m3 per person, and
        // electricity is 150 per account or 4 per kWh. The meters run from 100 to 250 (150 kWh)
        // and from 20 to 32.5 (12.5 m3), both with a transfer date inside February.
        UfrServer.sql("INSERT INTO d_service (id, name, code, tip, vid) VALUES (1001, 'Содержание жилья calca', 'СЖ', 1, 1), (1002, 'Холодная вода calca', 'ХВ', 2, 4),"
                        + " (1003, 'Электроэнергия calca', 'ЭЭ', 2, 7), (1004, 'Вывоз calca', 'ВМ', 1, 1)",
                "INSERT INTO d_tarif (id, addr_d_tarif_list, addr_d_facility, addr_d_service, type_calc, t_1_1, t_1_2, t_1_4, t_4_1, t_4_4, t_5_1, t_5_2, t_5_3) VALUES"
                        + " (1001, 1001, 1001, 1001, 3, 20, 20, 'кв.м.', 0, 'кв.м.', 33, 21, 18), (1002, 1001, 1002, 1002, 15, 0, 0, 'куб.м.', 30, 'куб.м.', 5, 0, 0),"
                        + " (1003, 1001, 1003, 1003, 1, 150, 0, 'Кварт', 4, 'Квт*ч', 100, 0, 0)",
                "INSERT INTO d_percent (id, addr_d_tarif_list, addr_service, type_calc, addr_category, addr_zakon, fb, socnorm, nakogo, fedb, fedsocnorm, fednakogo, type_msp)"
                        + " VALUES (1001, 1002, 1001, 2, 1001, 1, 50, 0, 1, 0, 0, 0, 0)",
                "INSERT INTO b_accounts (id, num_account, date_modify, addr_flat, addr_home, flat, f, i, o, space, id_d_performer) VALUES"
                        + " (1001, 'calca-1', '2023-01-01', 1001, 1000, '1', 'Иванов', 'Иван', 'Иванович', 50, 1001), (1002, 'calca-2', '2023-01-01', 1002, 1000, '2', 'Петров', 'Петр', 'Петрович', 40, 1001),"
                        + " (1003, 'calca-3', '2023-01-01', 1003, 1000, '3', 'Сидоров', 'Сидор', 'Сидорович', 30, 1001), (1004, 'calca-4', '2023-01-01', 1004, 1000, '4', 'Козлов', 'Кузьма', 'Ильич', 20, 1001)",
                "INSERT INTO b_residents (id, addr_account, addr_flat, addr_resident, f, i, o, birthday, addr_category, in_family, residents_begin, date_not_present_begin) VALUES"
                        + " (1001, 1001, 1001, 1001, 'Иванов', 'Иван', 'Иванович', '1960-01-01', 1, 0, '2010-01-01', NULL), (1002, 1001, 1001, 1002, 'Иванова', 'Мария', 'Петровна', '1950-05-05', 1001, 1, '2010-01-01', NULL),"
                        + " (1003, 1002, 1002, 1003, 'Петров', 'Петр', 'Петрович', '1970-02-02', 1, 0, '2015-01-01', NULL), (1004, 1002, 1002, 1004, 'Петрова', 'Анна', 'Ивановна', '1972-03-03', 1, 1, '2015-01-01', NULL),"
                        + " (1005, 1002, 1002, 1005, 'Петров', 'Павел', 'Петрович', '1995-04-04', 1, 1, '2015-01-01', '2023-01-20')",
                "INSERT INTO b_calculation (id, addr_account, addr_d_service, addr_d_provider, addr_d_facility, meter_mode) VALUES (1001, 1001, 1001, 1001, 1001, 1), (1002, 1001, 1002, 1001, 1002, 1),"
                        + " (1003, 1001, 1003, 1001, 1003, 1), (1004, 1002, 1001, 1001, 1001, 1), (1005, 1002, 1002, 1001, 1002, 1), (1006, 1002, 1003, 1001, 1003, 1),"
                        + " (1007, 1003, 1001, 1001, 1001, 1), (1008, 1003, 1002, 1001, 1002, 1), (1009, 1003, 1003, 1001, 1003, 1), (1010, 1004, 1004, 1001, 1004, 1)",
                "INSERT INTO b_device (id, addr_account, addr_d_service, nom_act, date_register, date_transfer, meter_fl_beg, meter_fl_end, d_expense) VALUES"
                        + " (1001, 1001, 1003, 'ЭЭ-1001', '2020-01-01', '2023-02-15', 100, 250, 150), (1002, 1003, 1002, 'ХВ-1002', '2020-01-01', '2023-02-15', 20, 32.5, 12.5)");
        // The server calculates from documents held in memory, so the rows just inserted take
        // effect only after these reloads of services, then tariffs, then benefits.
        sync("reloadService");
        sync("reloadTarif", "DocID", "1001");
        sync("reloadLgota", "DocID", "1002");
    }

    @Test
    public void calculateAccount() throws Exception {
        String r = calc(1001);
        assertTrue(r, r.startsWith("ResultCode = Ok | Info = ") && r.contains("д. расчета:Февраль 2023"));
        assertTrue(r, r.contains("S = Тариф*Площадь = 20.00*50.00 = 1000.00") && r.contains("LG = S/Кпрож*Процент = 1000.00/2*0.50 = 250.00"));
        // 20 x 50 m2 less the benefit 1000 / 2 residents x 50 %; 30 x 5 m3 x 2 residents; 4 x 150 kWh by the meter
        assertEquals("1000.00 250.00 0 | 300.00 0.00 0 | 600.00 0.00 1", charges(1001));
        // Upkeep social norm 21 m2 × 2 residents × 20 = 840; water expense 5 m3 × 2 residents =
        // 10; electricity expense 150 kWh by the meter.
        assertEquals("840.00 10.0000 150.0000", v("SELECT concat_ws(' ', (SELECT sum_sn FROM b_calculation WHERE id = 1001), (SELECT expense FROM b_calculation WHERE id = 1002),"
                + " (SELECT expense FROM b_calculation WHERE id = 1003))"));  // social norm 21 m2 x 2 x 20
        // sum_charge = 1000 + 300 + 600 − 250 = 1650. A single-account calculation leaves
        // date_modify at the January value, unlike CalculateAll in the next test.
        assertEquals("1650.00 250.00 2023-01-01", v("SELECT concat_ws(' ', sum_charge, sum_lgot, date_modify) FROM b_accounts WHERE id = 1001"));
        // One benefit row for the resident with category 1001: 1000 / 2 × 50 % = 250.
        assertEquals("1001 1002 250.00 250.00 03", v("SELECT concat_ws(' ', addr_d_category, addr_b_fio, sum, sumrz, edizm) FROM l_category_fio WHERE addr_b_accounts = 1001"));
    }

    @Test
    public void calculateAllOfTheHouse() throws Exception {
        // CalculateAll over house 1000 only, for February, with no recalculation.
        List<String> p = report("01.02.2023", "01.02.2023", " and d_home.id = 1000", "false");
        // The first poll answers while the run is still busy.
        assertTrue(p.get(0), p.get(0).startsWith("ResultCode = Busy | Procent = "));
        // The single problem is account 1004, whose service has no tariff.
        assertEquals("ResultCode = Ok | Procent = 100 | MSG =  | Problems = 1", p.get(p.size() - 1));
        // After the close the live electricity row of 1001 shows meter_flag 0, while the
        // repository copy checked below keeps 1.
        assertEquals("1000.00 250.00 0 | 300.00 0.00 0 | 600.00 0.00 0", charges(1001));
        // 20 × 40 = 800; water 30 × 5 × 2 present = 300; electricity 150 per account without a
        // meter.
        assertEquals("800.00 0.00 0 | 300.00 0.00 0 | 150.00 0.00 0", charges(1002));
        // 20 × 30 = 600; water by the meter 30 × 12.5 = 375; electricity 150 per account.
        assertEquals("600.00 0.00 0 | 375.00 0.00 0 | 150.00 0.00 0", charges(1003));
        // the month is closed: February in the repository, the debt opens March, the meters roll on
        assertEquals("2023-02-01 1650.00 | 2023-02-01 1250.00 | 2023-02-01 1125.00 | 2023-01-01 NULL",
                v("SELECT group_concat(concat_ws(' ', date_modify, ifnull(sum_debst, 'NULL')) ORDER BY id SEPARATOR ' | ') FROM b_accounts WHERE id BETWEEN 1001 AND 1004"));
        // Three repository rows, because 1004 failed. 1001 opens March owing 1650 and keeps 600
        // charged by its meter with the flag set.
        assertEquals("3 1650.00 600.00 1", v("SELECT concat_ws(' ', count(*), (SELECT remain FROM paycache WHERE addr_b_accounts = 1001 AND period = '2023-03-01'),"
                + " (SELECT charged FROM b_calculation_rep c, b_accounts_rep a WHERE c.addr_account = a.id AND a.addr_b_accounts = 1001 AND c.addr_d_service = 1003),"
                + " (SELECT meter_flag FROM b_calculation_rep c, b_accounts_rep a WHERE c.addr_account = a.id AND a.addr_b_accounts = 1001 AND c.addr_d_service = 1003))"
                + " FROM b_accounts_rep WHERE addr_b_accounts BETWEEN 1001 AND 1004 AND date_modify = '2023-02-01'"));
        // The meter start moves to the old end reading of 250 and the transfer date is cleared for
        // the next month.
        assertEquals("250.000 NULL", v("SELECT concat_ws(' ', meter_fl_beg, ifnull(date_transfer, 'NULL')) FROM b_device WHERE id = 1001"));
        String log = errorsLog();
        // Entries in the log are numbered, and the one problem names the account, the service and
        // the month.
        assertTrue(log, log.startsWith("\r\n1.\t") && log.contains("Расчет по л.сч calca-4: Расчет услуги: Вывоз calca проблема: Не найден тариф по услуге Вывоз calca (Февраль 2023)"));
        // February once more: a calculated month is refused, each account goes to the log
        p = report("01.02.2023", "01.02.2023", " and d_home.id = 1000", "false");
        // A second February run refuses all four accounts: three as already calculated and 1004
        // again for the missing tariff.
        assertEquals("ResultCode = Ok | Procent = 100 | MSG =  | Problems = 4", p.get(p.size() - 1));
        assertTrue(errorsLog(), errorsLog().contains("Загрузка л.сч. calca-1 (loadFromDb) : Расчет за 01.02.2023 уже сделан."));
    }

    // a CalculateAccount sent while CalculateAll runs waits for one account, not for the lock wait timeout
    @Test
    public void calculateAccountDuringCalculateAll() throws Exception {
        // One hundred extra accounts, 1101 to 1200, each with only the upkeep service, so
        // CalculateAll runs long enough for the loop below to overlap it.
        UfrServer.sql("INSERT INTO b_accounts (id, num_account, date_modify, addr_flat, addr_home, flat, space, id_d_performer)"
                        + " SELECT 1100 + seq, concat('calca-', 1100 + seq), '2023-01-01', 1002, 1000, '2', 40, 1001 FROM seq_1_to_100",
                "INSERT INTO b_calculation (id, addr_account, addr_d_service, addr_d_provider, addr_d_facility, meter_mode) SELECT 1100 + seq, 1100 + seq, 1001, 1001, 1001, 1 FROM seq_1_to_100");
        ExecutorService клиентA = Executors.newSingleThreadExecutor();
        // CalculateAll for the extra accounts runs on its own client thread while this thread
        // keeps calculating account 1001.
        Future<List<String>> все = клиентA.submit(() -> report("01.02.2023", "01.02.2023", " and b_accounts.id BETWEEN 1101 AND 1200", "false"));
        // Every CalculateAccount sent during the run must answer Ok instead of failing on a lock
        // wait.
        while (!все.isDone()) {
            String r = calc(1001);
            assertTrue(r, r.startsWith("ResultCode = Ok | Info = "));
        }
        List<String> p = все.get();
        клиентA.shutdown();
        // All hundred accounts finish without problems.
        assertEquals("ResultCode = Ok | Procent = 100 | MSG =  | Problems = 0", p.get(p.size() - 1));
    }

    @Test
    public void reloadTarifLgotaService() throws Exception {
        // Database changes only; the server still holds the old documents in memory until the
        // reloads.
        UfrServer.sql("UPDATE d_tarif SET t_1_1 = 22 WHERE id = 1001", "UPDATE d_percent SET fb = 40 WHERE id = 1001",
                "UPDATE d_service SET name = 'Содержание и ремонт calca' WHERE id = 1001");
        String r = calc(1001);
        // The reply still carries the old service name, which shows that the memory was not
        // refreshed.
        assertTrue(r, r.contains("1. Содержание жилья calca"));
        assertEquals("1000.00 250.00", v("SELECT concat_ws(' ', charged, facility) FROM b_calculation WHERE id = 1001"));  // the documents held in memory
        assertEquals("ResultCode = Ok", sync("reloadTarif", "DocID", "1001"));
        assertEquals("ResultCode = Ok", sync("reloadLgota", "DocID", "1002"));
        // The message counts the services loaded, which must equal all rows of d_service.
        assertEquals("ResultCode = Ok | MSG = Загружено услуг: " + v("SELECT count(*) FROM d_service"), sync("reloadService"));
        r = calc(1001);
        assertTrue(r, r.contains("1. Содержание и ремонт calca"));
        // 22 × 50 = 1100; benefit 1100 / 2 × 40 % = 220.
        assertEquals("1100.00 220.00", v("SELECT concat_ws(' ', charged, facility) FROM b_calculation WHERE id = 1001"));  // 22 x 50; 1100 / 2 x 40 %
        UfrServer.sql("UPDATE d_tarif SET t_1_1 = 24 WHERE id = 1001");
        // DocID 0 reloads every tariff document: 24 × 50 = 1200 and 1200 / 2 × 40 % = 240.
        assertEquals("ResultCode = Ok", sync("reloadTarif", "DocID", "0"));  // all tariff documents
        calc(1001);
        assertEquals("1200.00 240.00", v("SELECT concat_ws(' ', charged, facility) FROM b_calculation WHERE id = 1001"));
    }

    @Test
    public void metersAgainstNorms() throws Exception {
        // no meters: water by the norm for those present (3 registered, 1 away), electricity per account; the one away is not counted as living
        calc(1002);
        // Water by the norm counts the two present residents: 30 × 5 × 2 = 300.
        assertEquals("800.00 0.00 0 | 300.00 0.00 0 | 150.00 0.00 0", charges(1002));
        // Three registered, one away, two counted as living.
        assertEquals("3 1 2", v("SELECT concat_ws(' ', present, not_present, present354) FROM b_accounts WHERE id = 1002"));
        // a water meter: 12.5 m3 x 30, nobody registered
        calc(1003);
        // Water follows the meter reading 12.5 × 30 = 375 and sets meter_flag; nobody living there
        // does not matter.
        assertEquals("600.00 0.00 0 | 375.00 0.00 1 | 150.00 0.00 0", charges(1003));
        // a meter without readings for the month: mode 1 charges by the norm, mode 3 charges nothing
        UfrServer.sql("UPDATE b_device SET date_transfer = NULL WHERE id = 1001");
        calc(1001);
        // Mode 1 falls back to the norm of 150 per account with the flag off.
        assertEquals("150.00 0", v("SELECT concat_ws(' ', charged, meter_flag) FROM b_calculation WHERE id = 1003"));
        UfrServer.sql("UPDATE b_calculation SET meter_mode = 3 WHERE id = 1003");
        calc(1001);
        // Mode 3 charges 0 and still marks the service as metered.
        assertEquals("0.00 1", v("SELECT concat_ws(' ', charged, meter_flag) FROM b_calculation WHERE id = 1003"));
    }

    @Test
    public void benefitEndsWithItsTerm() throws Exception {
        // A benefit ending on the last day of February still applies to February.
        UfrServer.sql("UPDATE b_residents SET lgota_end = '2023-02-28' WHERE id = 1002");
        calc(1001);
        assertEquals("250.00 1", v("SELECT concat_ws(' ', facility, (SELECT count(*) FROM l_category_fio WHERE addr_b_accounts = 1001)) FROM b_calculation WHERE id = 1001"));
        // A benefit that ended in January gives no benefit and no l_category_fio row for February.
        UfrServer.sql("UPDATE b_residents SET lgota_end = '2023-01-31' WHERE id = 1002");
        calc(1001);
        assertEquals("0.00 0", v("SELECT concat_ws(' ', facility, (SELECT count(*) FROM l_category_fio WHERE addr_b_accounts = 1001)) FROM b_calculation WHERE id = 1001"));
        // Without the benefit, 1000 + 300 + 600 = 1900.
        assertEquals("1900.00 0.00", v("SELECT concat_ws(' ', sum_charge, sum_lgot) FROM b_accounts WHERE id = 1001"));
    }

    @Test
    public void recalculationOfAClosedMonth() throws Exception {
        String where = " and b_accounts.id BETWEEN 1001 AND 1003";
        // Closes February for the three accounts at the old tariff of 20.
        report("01.02.2023", "01.02.2023", where, "false");  // February closed at 20.00 per m2
        UfrServer.sql("UPDATE d_tarif SET t_1_1 = 24 WHERE id = 1001");
        sync("reloadTarif", "DocID", "1001");
        // a recalculation registered in March for February: new - old goes to charged_recalc and facility_recalc
        UfrServer.sql("UPDATE b_accounts SET date_rec_reg = '2023-03-01', date_recalc = '2023-02-01' WHERE id = 1001");
        String r = calc(1001);
        // The new upkeep charge minus the old one: 24 × 50 − 20 × 50 = 200.
        assertTrue(r, r.contains("д. расчета:Март 2023") && r.contains("Sпер= Sн - Sст = 1200.00 - 1000.00 = 200.00"));
        // Benefit 1200 / 2 × 50 % = 300, and 300 − 250 = 50 of it goes to facility_recalc.
        assertEquals("1200.00 200.00 300.00 50.00", v("SELECT concat_ws(' ', charged, charged_recalc, facility, facility_recalc) FROM b_calculation WHERE id = 1001"));
        // Electricity is 150 by the norm because the February close cleared the meter's transfer
        // date. sum_lgot = 300 + 50.
        assertEquals("1500.00 350.00", v("SELECT concat_ws(' ', sum_charge, sum_lgot) FROM b_accounts WHERE id = 1001"));  // 1200+300+150+200-300-50
        // CalculateAll for March with a general recalculation from February and CrearRecalc: only the correcting entries
        List<String> p = report("01.03.2023", "01.02.2023", where, "true");
        assertEquals("ResultCode = Ok | Procent = 100 | MSG =  | Problems = 0", p.get(p.size() - 1));
        // The correction is 4 per m2 on each account: 1002 gives 40 × 4 = 160 and 1003 gives 30 ×
        // 4 = 120. Only 1001 has a benefit difference, of 50.
        assertEquals("1001 200.00 50.00 | 1002 160.00 0.00 | 1003 120.00 0.00", v("SELECT group_concat(concat_ws(' ', addr_b_accounts, charged_rec, facility_rec)"
                + " ORDER BY addr_b_accounts SEPARATOR ' | ') FROM b_calculation_rep_rec WHERE addr_b_accounts BETWEEN 1001 AND 1003 AND period = '2023-02-01'"));
        assertEquals("2023-02-01", v("SELECT date_modify FROM b_accounts WHERE id = 1002"));
        assertEquals("1", v("SELECT count(*) FROM l_category_fio WHERE addr_b_accounts = 1001"));  // the benefit rows of March stay
    }

    // penalty type 3 at the close of February: 1001 has four earlier months of 1000, 1002 only January's 100;
    // 1002 owes 5000 + 1250 - 1250 of February - 100 of January = 4900 at the raised rate 0.00073077 x 28 days
    @Test
    public void peniType3() throws Exception {
        // Penalty type 3 on both accounts, with paycache rows for February and the earlier months
        // described in the comment above.
        UfrServer.sql("UPDATE b_accounts SET peni = 3 WHERE id IN (1001, 1002)", "INSERT INTO paycache (addr_b_accounts, period, remain, charge) VALUES (1001, '2023-02-01', 0, 0),"
                + " (1001, '2023-01-01', 0, 1000), (1001, '2022-12-01', 0, 1000), (1001, '2022-11-01', 0, 1000), (1001, '2022-10-01', 0, 1000), (1002, '2023-02-01', 5000, 0), (1002, '2023-01-01', 0, 100)");
        // Key-value pairs for RegistrySet; index 7 holds the value, which the finally block flips
        // back.
        String[] пени = {"key", "", "addr_reg_node", "509", "valuename", "Разрешить расчет пени", "value", "Да", "valuetype", "Да/Нет"};
        assertEquals("ResultCode = Ok", sync("RegistrySet", пени));
        try {
            report("01.02.2023", "01.02.2023", " and b_accounts.id = 1001", "false");
            report("01.02.2023", "01.02.2023", " and b_accounts.id = 1002", "false");
        } finally {
            // Switching the penalty setting off again in finally keeps later tests free of
            // penalties even when a run fails.
            пени[7] = "Нет";
            sync("RegistrySet", пени);
        }
        // 4900 × 0.00073077 × 28 = 100.26 after rounding; 1001 gets 0.00.
        assertEquals("0.00 100.26", v("SELECT group_concat(p_charge ORDER BY addr_b_accounts SEPARATOR ' ') FROM paycache WHERE addr_b_accounts IN (1001, 1002) AND period = '2023-02-01'"));
    }

    @Test
    public void errorReplies() throws Exception {
        // A single-account calculation stops at the first service without a tariff and returns the
        // error text instead of logging it.
        assertEquals("ResultCode = Err | ErrText = Расчет по л.сч calca-4: Расчет услуги: Вывоз calca проблема: Не найден тариф по услуге Вывоз calca (Февраль 2023), расчет остановлен.",
                calc(1004));
        // The failed service keeps charged 0 and no unit of measure.
        assertEquals("0.00 NULL", v("SELECT concat_ws(' ', charged, ifnull(edin_izm, 'NULL')) FROM b_calculation WHERE id = 1010"));
        // Id 1499 is in the cleared range and never inserted.
        assertEquals("ResultCode = Err | ErrText = Не найден лицевой счет id = 1499", calc(1499));  // no such account
        // DateCalculation must use dd.MM.yyyy; an ISO date is rejected.
        assertEquals("ResultCode = Err | ErrText = Неверная дата (dd.MM.yyyy): 2023-02-01",
                UfrServer.cmd("Cmd", "CalculateAccount", "AccountID", "1001", "DateCalculation", "2023-02-01", "SessionID", sid));
    }

    /**
     * Calculates one account for February and returns the raw reply.
     */
    static String calc(int account) throws Exception {
        return UfrServer.cmd("Cmd", "CalculateAccount", "AccountID", "" + account, "DateCalculation", "01.02.2023", "SessionID", sid);
    }

    /**
     * Puts Cmd, Name and SessionID ahead of the given pairs. For example, sync("reloadTarif",
     * "DocID", "1001") sends eight strings.
     */
    static String sync(String name, String... kv) throws Exception {
        String[] a = new String[kv.length + 6];
        System.arraycopy(new String[]{"Cmd", "ReportSynchro", "Name", name, "SessionID", sid}, 0, a, 0, 6);
        System.arraycopy(kv, 0, a, 6, kv.length);
        return UfrServer.cmd(a);
    }

    // starts CalculateAll and polls getBuildProgress until the process is no longer busy; the replies
    static List<String> report(String date, String recalc, String where, String clear) throws Exception {
        // The StrWhere fragment starts with " and "; CrearRecalc is passed through as written.
        String r = UfrServer.cmd("Cmd", "Report", "ReportName", "CalculateAll", "SessionID", sid, "Arguments",
                "<ARGUMENTS DateCalculation=\"" + date + "\" DateRecalc=\"" + recalc + "\" StrWhere=\"" + where + "\" CrearRecalc=\"" + clear + "\"/>");
        // UserOfSession in the reply names the run to poll; a reply without it fails the test at
        // once.
        String id = (String) UfrServer.reply(r).get("UserOfSession");
        assertNotNull(r, id);
        List<String> p = new ArrayList<>();
        // The first poll always happens because the list starts empty. Polling runs at most 600
        // times, 50 ms apart (about 30 s). A run still busy then leaves a Busy reply last, which
        // fails the caller's final assertion.
        for (int i = 0; i < 600 && (p.isEmpty() || p.get(p.size() - 1).startsWith("ResultCode = Busy")); i++) {
            Thread.sleep(50);
            p.add(UfrServer.cmd("Cmd", "getBuildProgress", "UserOfSession", id, "Stop", "false", "Priority", "0"));
        }
        return p;
    }

    // charged, facility, meter_flag of the account's services in service order
    static String charges(int account) throws Exception {
        // Ordering by addr_d_service lists upkeep, water and electricity in that order for
        // accounts that have those three services.
        return v("SELECT group_concat(concat_ws(' ', charged, facility, meter_flag) ORDER BY addr_d_service SEPARATOR ' | ') FROM b_calculation WHERE addr_account = " + account);
    }

    static String v(String query) throws Exception {
        // Returns the single value of the query as text.
        return UfrServer.value(query);
    }

    static String errorsLog() throws Exception {
        // Reads the server's error log for the calculated month from UfrServer.DIR as UTF-8.
        return new String(Files.readAllBytes(new File(UfrServer.DIR, "errors_2023_2.log").toPath()), StandardCharsets.UTF_8);
    }
}
