/*
 * Seeds houses, accounts, tariffs, meters, history and payment rows with ids 1500-1999 straight
 * into the database. It then logs in once and drives the server commands putMeterHome,
 * BuildKorrect and CalculatePeni, checking the rows they store. Every command carries the one
 * session id kept in sid. Results are read back through row(), which joins a row's columns with
 * '|' so one assertEquals covers several columns. cleanUp first removes the rows the commands
 * wrote, keyed by the fixture ids they refer to, then clears each fixture table by the id range.
 */
package App;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

// C5 putMeterHome (CalculateDevice), C11 BuildKorrect (KorrectBuilder), C15 CalculatePeni; ids 1500-1999, year 2024
// House 1500: flats 40, 60, 50 m2 (accounts 1500-1502), area not living 50; services 1500 heating (tariff rule 19, 2500 per Gcal,
// norm 0.02), 1501 water, 1502 upkeep; account 1504 there has a service the server does not know (1599). House 1501: one flat (account 1503) with a heating meter of method 26.
public class HouseMeterKorrectPeniTest {

    /**
     * Session id from login in start(); every helper sends it, so it must be set before any test
     * runs.
     */
    static String sid;

    /**
     * Runs once before the tests; the inserts come before login and before the reloads of services
     * and of tariff list 1500, and a reply other than Ok fails the whole class.
     */
    @BeforeClass
    public static void start() throws Exception {
        UfrServer.start();
        // In b_calculation_rep, addr_account points at b_accounts_rep ids, not at accounts:
        // 1500-1502, 1503-1505 and 1506-1508 are accounts 1500-1502 in January, February and
        // March, and 1509 is account 1500 in December 2023; so rep row 1522 (addr 1504, charged
        // 5400) is account 1501's February heating.
        UfrServer.sql("INSERT INTO d_service (id, name, code, vid) VALUES (1500, 'Отопление calcb', 'ОТП', 1), (1501, 'Вода calcb', 'ХВС', 1), (1502, 'Содержание calcb', 'СОД', 1)",
                "INSERT INTO d_facility (id, addr_d_service) VALUES (1500, 1500), (1501, 1501), (1502, 1502)",
                "INSERT INTO d_tarif_list (id, date_registry, num, type_doc) VALUES (1500, '2024-01-01', 'calcb-2024', 1)",
                "INSERT INTO d_tarif (id, addr_d_tarif_list, addr_d_facility, addr_d_service, type_calc, t_4_1, t_5_1, t_5_4, t_5_5, t_1_4, t_4_4) VALUES"
                        + " (1500, 1500, 1500, 1500, 19, 2500, 0.02, 1, 1, 'Гкал', 'Гкал'), (1501, 1500, 1501, 1501, 1, 30, 0, 0, 0, 'м3', 'м3'), (1502, 1500, 1502, 1502, 1, 20, 0, 0, 0, 'м2', 'м2')",
                "INSERT INTO d_home (id, name, num, addr_tsj, space_not_living) VALUES (1500, 'calcb дом 1', 1, 1500, 50), (1501, 'calcb дом 2', 2, 1501, 10)",
                "INSERT INTO d_flat (id, addr_home, flat, area_p) VALUES (1500, 1500, '1', 40), (1501, 1500, '2', 60), (1502, 1500, '3', 50), (1503, 1501, '1', 45), (1504, 1500, '4', 20)",
                "INSERT INTO b_accounts (id, num_account, addr_flat, addr_home, flat, f, i, o, space, id_d_performer, els) VALUES"
                        + " (1500, 'CB-1500', 1500, 1500, '1', 'Иванов', 'Иван', 'Иванович', 40, 1500, 'E1500'), (1501, 'CB-1501', 1501, 1500, '2', 'Петров', 'Петр', 'Петрович', 60, 1500, 'E1501'),"
                        + " (1502, 'CB-1502', 1502, 1500, '3', 'Сидоров', 'Сидор', 'Сидорович', 50, 1500, 'E1502'), (1503, 'CB-1503', 1503, 1501, '1', 'Кузнецов', 'Кузьма', 'Кузьмич', 45, 1500, 'E1503'),"
                        + " (1504, 'CB-1504', 1504, 1500, '4', 'Орлов', 'Олег', 'Олегович', 20, 1599, 'E1504')",
                "INSERT INTO b_residents (id, addr_account, addr_flat, addr_resident, f, i, o, residents_begin) VALUES (1500, 1500, 1500, 1500, 'Иванов', 'Иван', 'Иванович', '2024-01-01'),"
                        + " (1501, 1501, 1501, 1501, 'Петров', 'Петр', 'Петрович', '2024-01-01'), (1502, 1502, 1502, 1502, 'Сидоров', 'Сидор', 'Сидорович', '2024-01-01'), (1503, 1503, 1503, 1503, 'Кузнецов', 'Кузьма', 'Кузьмич', '2024-01-01')",
                "INSERT INTO b_calculation (id, addr_account, addr_d_service, addr_d_facility, addr_d_provider) VALUES (1500, 1500, 1500, 1500, 1000), (1501, 1501, 1500, 1500, 1000), (1502, 1502, 1500, 1500, 1000),"
                        + " (1503, 1500, 1501, 1501, 1000), (1504, 1501, 1501, 1501, 1000), (1505, 1502, 1501, 1501, 1000), (1506, 1500, 1502, 1502, 1000), (1507, 1501, 1502, 1502, 1000), (1508, 1502, 1502, 1502, 1000), (1509, 1503, 1500, 1500, 1000), (1510, 1504, 1599, 1502, 1000)",
                "INSERT INTO l_category_fio (id, addr_d_service, addr_d_category, addr_b_fio, addr_b_accounts, sum) VALUES (1500, 1502, 1001, 1500, 1500, 10)",
                // flat meters: heating in flats 1 and 2 (1.2 and 1.5 Gcal), water in flat 1
                "INSERT INTO b_device (id, addr_account, addr_d_service, nom_act, date_register, date_transfer, meter_fl_beg, meter_fl_end, d_expense) VALUES"
                        + " (1500, 1500, 1500, 'ТЕП-1', '2024-01-01', '2024-04-20', 10, 11.2, 1.2), (1501, 1501, 1500, 'ТЕП-2', '2024-01-01', '2024-04-20', 20, 21.5, 1.5), (1502, 1500, 1501, 'ХВС-1', '2024-01-01', '2024-04-20', 100, 103, 3)",
                // house meters: heating method 25 read from b_device_home (tipcalc1 4), water method 23 (10 m3, flats 6 + 1), upkeep method 24 (3000), house 1501 method 26
                "INSERT INTO l_d_home_d_facility (id, addr_d_home, addr_d_facility, addr_d_service, addr_d_provider, metod, tipcalc, tipcalc1, meter_flag, expense, exp_kvartir, exp_domov, edin_izm) VALUES"
                        + " (1500, 1500, 1500, 1500, 1000, 25, 1, 4, 2, NULL, NULL, NULL, 'Гкал'), (1501, 1500, 1501, 1501, 1000, 23, 1, 1, 2, 10, 6, 1, 'м3'),"
                        + " (1502, 1500, 1502, 1502, 1000, 24, 1, 2, 2, 3000, NULL, NULL, 'руб'), (1503, 1501, 1500, 1500, 1000, 26, 1, 1, 2, 4, NULL, NULL, 'Гкал')",
                "INSERT INTO b_device_home (id, addr_d_home, id_d_service, expense, meter_fl_beg, meter_fl_end, meter_fl_beg_calc, meter_fl_end_calc, date_transfer, date_register) VALUES"
                        + " (1500, 1500, 1500, 5, 100, 105, 100, 105, '2024-04-25', '2024-01-01')",
                // history January-March 2024 for the corrections
                "INSERT INTO b_accounts_rep (id, addr_b_accounts, num_account, date_modify, addr_flat, addr_home, space) VALUES"
                        + " (1500, 1500, 'CB-1500', '2024-01-01', 1500, 1500, 40), (1501, 1501, 'CB-1501', '2024-01-01', 1501, 1500, 60), (1502, 1502, 'CB-1502', '2024-01-01', 1502, 1500, 50),"
                        + " (1503, 1500, 'CB-1500', '2024-02-01', 1500, 1500, 40), (1504, 1501, 'CB-1501', '2024-02-01', 1501, 1500, 60), (1505, 1502, 'CB-1502', '2024-02-01', 1502, 1500, 50),"
                        + " (1506, 1500, 'CB-1500', '2024-03-01', 1500, 1500, 40), (1507, 1501, 'CB-1501', '2024-03-01', 1501, 1500, 60), (1508, 1502, 'CB-1502', '2024-03-01', 1502, 1500, 50), (1509, 1500, 'CB-1500', '2023-12-01', 1500, 1500, 40)",
                "INSERT INTO b_calculation_rep (id, addr_account, addr_d_service, addr_d_facility, charged, korrect307, charged_recalc) VALUES"
                        + " (1500, 1500, 1501, 1501, 100, 0, 0), (1501, 1501, 1501, 1501, 150, 0, 0), (1502, 1502, 1501, 1501, 125, 0, 5), (1503, 1503, 1501, 1501, 100, 0, 0), (1504, 1504, 1501, 1501, 150, 10, 0),"
                        + " (1505, 1505, 1501, 1501, 125, 0, 5), (1506, 1506, 1501, 1501, 100, 0, 0), (1507, 1507, 1501, 1501, 150, 0, 0), (1508, 1508, 1501, 1501, 125, 0, 5),"
                        + " (1509, 1500, 1502, 1502, 250, 0, 0), (1510, 1501, 1502, 1502, 380, 0, 0), (1511, 1502, 1502, 1502, 300, 0, 10), (1512, 1503, 1502, 1502, 250, 0, 0), (1513, 1504, 1502, 1502, 380, 0, 0),"
                        + " (1514, 1505, 1502, 1502, 300, 0, 0), (1515, 1506, 1502, 1502, 250, 0, 0), (1516, 1507, 1502, 1502, 380, 0, 0), (1517, 1508, 1502, 1502, 300, 0, 0)",
                "INSERT INTO b_calculation_rep (id, addr_account, addr_d_service, addr_d_facility, charged, korrect307, charged_recalc, formcalc354, tarif, expense, expense_recalc, normativ_exp, space_home, s_ind, s_mop, razn_kv_dom, inst_ipu) VALUES"
                        + " (1518, 1500, 1500, 1500, 3900, 0, 0, 15, 2500, 0, 0, 40, 150, 0, 50, 0, 0), (1519, 1501, 1500, 1500, 6100, 0, 0, 15, 2500, 0, 0, 60, 150, 0, 50, 0, 0), (1520, 1502, 1500, 1500, 5000, 0, 0, 15, 2500, 0, 0, 50, 150, 0, 50, 0, 0),"
                        + " (1521, 1503, 1500, 1500, 3500, 0, 0, 14, 2500, 1.0, 0, 40, 150, 0, 50, 4, 0), (1522, 1504, 1500, 1500, 5400, 0, 0, 14, 2500, 1.6, 0, 60, 150, 0, 50, 4, 0), (1523, 1505, 1500, 1500, 4800, 0, 0, 14, 2500, 1.4, 0, 50, 150, 0, 50, 4, 0),"
                        + " (1524, 1509, 1500, 1500, 3900, 0, 0, 15, 2500, 0, 0, NULL, 150, 0, 50, 0, 0)",
                "INSERT INTO l_d_home_d_facility_rep (id, period, addr_d_home, addr_d_facility, addr_d_service, metod, expense_fact, exp_fact) VALUES"
                        + " (1500, '2024-01-01', 1500, 1500, 1500, 26, 6, 5.8), (1501, '2024-02-01', 1500, 1500, 1500, 26, 5.5, 5.4), (1502, '2023-12-01', 1500, 1500, 1500, 26, 6, 5.8)",
                "INSERT INTO l_d_home_korrect (id, period, addr_d_home, addr_d_service, addr_d_facility, tip_calc, db, de, s_provider, meter_flag, mode_flag) VALUES"
                        + " (1500, '2024-06-01', 1500, 1501, 1501, 3, '2024-01-01', '2024-03-01', 1000, 0, 0), (1501, '2024-06-01', 1500, 1502, 1502, 6, '2024-01-01', '2024-03-01', 3600, 1, 0),"
                        + " (1502, '2024-06-01', 1500, 1500, 1500, 7, '2024-01-01', '2024-02-01', 0, 0, 0), (1503, '2024-06-01', 1500, 1500, 1500, 7, '2023-12-01', '2023-12-01', 0, 0, 0)",
                // penalty: key rate 16 % (grace 10 days), 18 % from 29.07.2024, 4.25 % in 2020 (account 1504); charges 1000 for January-March, nothing for April; paid 600 for January, then 1000
                "INSERT INTO d_cbrf_rate (id, db, st, srok) VALUES (1500, '2024-01-01', 16, 10), (1501, '2024-07-29', 18, 10), (1502, '2020-01-01', 4.25, 10)",
                "INSERT INTO paycache (id, addr_b_accounts, period, remain, charge, paid) VALUES (1500, 1500, '2024-01-01', 1000, 1000, 0), (1501, 1500, '2024-02-01', 1000, 1000, 0),"
                        + " (1502, 1500, '2024-03-01', 1000, 1000, 0), (1503, 1500, '2024-04-01', 0, 0, 0), (1504, 1504, '2020-10-01', 1000, 1000, 0)",
                "INSERT INTO paypackageticket (id, addr_paypackage, addr_b_accounts, summa, datepayd, datecharge, peni_bp_doc_id) VALUES"
                        + " (1500, 1500, 1500, 600, '2024-04-15', '2024-01-01', 1500), (1501, 1500, 1500, 1000, '2024-06-10', NULL, 1500)");
        sid = UfrServer.login();
        // Only the Ok prefix of reloadService is checked, while reloadTarif must answer exactly
        // Ok.
        assertTrue(rs("reloadService").startsWith("ResultCode = Ok"));
        assertEquals("ResultCode = Ok", rs("reloadTarif", "DocID", "1500"));
    }

    @AfterClass
    public static void cleanUp() throws Exception {
        // These rows are keyed by the fixture ids they refer to (document, correction, house,
        // house meter) rather than by their own id, so they go before the id-range loop.
        UfrServer.sql("DELETE FROM bp_doc007 WHERE id_bp_doc IN (1500, 1501)", "DELETE FROM l_d_home_korrect_detail WHERE id_l_d_home_korrect BETWEEN 1500 AND 1999",
                "DELETE FROM l_d_home_d_facility_rep WHERE addr_d_home IN (1500, 1501)", "DELETE FROM b_device_home_rep WHERE b_device_home_id = 1500");
        // Each fixture table is cleared by the shared range 1500-1999, which covers every id the
        // inserts in start() use.
        for (String t : new String[]{"d_service", "d_facility", "d_tarif_list", "d_tarif", "d_home", "d_flat", "b_accounts", "b_residents", "b_calculation", "b_device", "l_d_home_d_facility",
                "b_device_home", "b_accounts_rep", "l_category_fio", "b_calculation_rep", "l_d_home_korrect", "d_cbrf_rate", "paycache", "paypackageticket"})
            UfrServer.sql("DELETE FROM " + t + " WHERE id BETWEEN 1500 AND 1999");
    }

    /**
     * Builds name/value pairs: Cmd=ReportSynchro, Name, SessionID, then the caller's pairs in
     * order; rs("reloadTarif", "DocID", "1500") sends eight strings ending DocID, 1500.
     */
    static String rs(String name, String... kv) throws Exception {
        String[] a = new String[kv.length + 6];
        a[0] = "Cmd"; a[1] = "ReportSynchro"; a[2] = "Name"; a[3] = name; a[4] = "SessionID"; a[5] = sid;
        System.arraycopy(kv, 0, a, 6, kv.length);
        return UfrServer.cmd(a);
    }

    // one row's columns joined by '|'
    static String row(String columns, String from) throws Exception {
        // from is appended as written, so it may carry WHERE and LIMIT; CONCAT_WS skips NULL
        // columns, so a NULL leaves no empty slot between bars, while an empty string does.
        return UfrServer.value("SELECT CONCAT_WS('|', " + columns + ") FROM " + from);
    }

    /**
     * Always document 1500, calculation date 31.08.2024 and charges 01.01.2024-01.05.2024; id is
     * the account.
     */
    static String peni(String id) throws Exception {
        return UfrServer.cmd("Cmd", "CalculatePeni", "SessionID", sid, "id", id, "DocID", "1500", "DateCalc", "31.08.2024", "DB", "01.01.2024", "DE", "01.05.2024");
    }

    // Method 25 (f.3(3), formula 12): house 5 Gcal - flat meters 1.2 + 1.5 - flat 3 by norm 0.02*50 = 1.3, shared by area 40/60/50 of 150;
    // method 23 (formula 11): (10 - 6 - 1) m3 shared by area; method 24: tariff = 3000 / 150 m2, charged = tariff * area. A second run replaces the history rows.
    // Account 1504 does not load: left out of each of the three, and the reply says so; the benefit rows of the flats stay
    @Test
    public void putMeterHome() throws Exception {
        // The asserts below that count one history row per period rely on this second run
        // replacing the first run's rows.
        for (int i = 0; i < 2; i++) {
            String r = rs("putMeterHome", "HomeID", "1500", "DateCalculation", "01.04.2024");
            // The warning prefix is compared exactly, CRLF included; four pieces after splitting
            // on CB-1504 mean the number occurs three times, provided the reply does not end with
            // it.
            assertTrue(r, r.startsWith("ResultCode = Ok |  WARNING = \r\nЗагрузка л.сч. CB-1504 (loadFromDb) : ") && r.split("CB-1504").length == 4);
        }
        // The benefit row of account 1500 is neither dropped nor copied by the two runs.
        assertEquals("1", UfrServer.value("SELECT COUNT(*) FROM l_category_fio WHERE addr_b_accounts = 1500"));
        // Account 1500 heating: meter 1.2; the rest 5 - 1.2 - 1.5 - 1.0 = 1.3 by area gives 1.3 ×
        // 40 / 150 = 0.3467; razn_kv 2.7 is both meters, razn_kv_dom 3.7 adds flat 3's norm
        // volume; space_home 150 leaves out account 1504's 20 m2.
        assertEquals("1.2000|0.3467|150.00|50.00|105.0000|5.0000|2.7000|3.7000|12", row("expense, expense_add, space_home, s_mop, razn_meter_end, razn_home_fact, razn_kv, razn_kv_dom, formcalc354", "b_calculation WHERE id = 1500"));
        // 1.3 × 60 / 150 = 0.52 on top of the meter's 1.5.
        assertEquals("1.5000|0.5200", row("expense, expense_add", "b_calculation WHERE id = 1501"));
        // No meter: expense is the norm 0.02 × 50 = 1.0, plus 1.3 × 50 / 150 = 0.4333.
        assertEquals("1.0000|0.4333", row("expense, expense_add", "b_calculation WHERE id = 1502"));
        // exp_kvartir 2.7 is the metered flats, exp_domov 1.0 the norm flat, exp_not_living 1.3
        // the remainder, exp_fact the house meter's 5.
        String house = "100.0000|105.0000|5.0000|2.7000|1.0000|1.3000|5.0000|150.00";
        String cols = "meter_beg, meter_end, expense, exp_kvartir, exp_domov, exp_not_living, exp_fact, space_living";
        assertEquals(house, row(cols, "l_d_home_d_facility WHERE id = 1500"));
        // The same figures go into the April history row, tagged with method 25.
        assertEquals("25|" + house, row("metod, " + cols, "l_d_home_d_facility_rep WHERE addr_d_home = 1500 AND addr_d_facility = 1500 AND period = '2024-04-01'"));
        // One device history row after two runs, with the readings and transfer date of
        // b_device_home 1500.
        assertEquals("1|100.0000|105.0000|5.0000|2024-04-25", row("COUNT(*), meter_fl_beg, meter_fl_end, expense, date_transfer", "b_device_home_rep WHERE b_device_home_id = 1500 AND period = '2024-04-01'"));
        // Water, account 1500: 3 m3 × 40 / 150 = 0.8; the flat and house volumes 6 and 1 come from
        // the house setting row, not from the flat's 3 m3 meter.
        assertEquals("0.8000|7.0000|10.0000|6.0000|11", row("expense_add, razn_kv_dom, razn_home_fact, razn_kv, formcalc354", "b_calculation WHERE id = 1503"));
        // The same 3 m3 by area: × 60 / 150 = 1.2 and × 50 / 150 = 1.0.
        assertEquals("1.2000|1.0000", row("(SELECT expense_add FROM b_calculation WHERE id = 1504), expense_add", "b_calculation WHERE id = 1505"));
        assertEquals("3.0000|10.0000", row("exp_not_living, exp_fact", "l_d_home_d_facility WHERE id = 1501"));
        // Upkeep: tariff 3000 / 150 = 20 per m2, expense is the area 40, charged 20 × 40 = 800.
        assertEquals("20.00000|40.0000|800.00|2", row("tarif, expense, charged, meter_flag", "b_calculation WHERE id = 1506"));
        // 20 × 60 = 1200 and 20 × 50 = 1000.
        assertEquals("1200.00|1000.00", row("(SELECT charged FROM b_calculation WHERE id = 1507), charged", "b_calculation WHERE id = 1508"));
        assertEquals("3000.0000", UfrServer.value("SELECT exp_fact FROM l_d_home_d_facility WHERE id = 1502"));
        // Water history for April also stays at one row after two runs.
        assertEquals("1", UfrServer.value("SELECT COUNT(*) FROM l_d_home_d_facility_rep WHERE addr_d_home = 1500 AND addr_d_facility = 1501 AND period = '2024-04-01'"));
    }

    // Method 26 needs tariff rule 43; a house id that is not a number is refused before any query
    @Test
    public void putMeterHomeRefusals() throws Exception {
        // House 1501's only flat has heating tariff rule 19 with method 26, so the reply is Err
        // naming account CB-1503.
        String r = rs("putMeterHome", "HomeID", "1501", "DateCalculation", "01.04.2024");
        assertTrue(r, r.startsWith("ResultCode = Err") && r.contains("счет № CB-1503. Используйте правило расчета для постановления 354 от 28.12.2018 (отопление)."));
        // The refusal writes no history row for house 1501.
        assertEquals("0", UfrServer.value("SELECT COUNT(*) FROM l_d_home_d_facility_rep WHERE addr_d_home = 1501"));
        // The reply is compared whole; with a non-numeric house id the service name in the text
        // stays empty.
        assertEquals("ResultCode = Err | MSG = java.lang.Exception: Общедомовое распределение, услуга . Некорректный идентификатор дома. Выполнение прервано.",
                rs("putMeterHome", "HomeID", "15x", "DateCalculation", "01.04.2024"));
    }

    // Mode 3 (losses): (1000 - metered 300 - others 440 + 375) * area / 150; flat 1 has a water meter
    @Test
    public void buildKorrect() throws Exception {
        assertEquals("ResultCode = Ok |  WARNING = ", rs("BuildKorrect", "ID", "1500"));
        // Correction 1500 has s_provider 1000. Paid Jan-Mar: metered flat 1 3 × 100 = 300, account
        // 1501 3 × 150 less February's korrect307 10 = 440, account 1502 3 × 125 = 375 with
        // charged_recalc not counted. Remainder 1000 - 300 - 815 = -115 by area: -115 × 40 / 150 =
        // -30.67; korrect307f marks the metered flat.
        assertEquals("-30.67|40.00|300.00|1", row("korrect307, korrect307Si, korrect307Pi, korrect307f", "b_calculation WHERE id = 1503"));
        // -115 × 60 / 150 = -46.
        assertEquals("-46.00|60.00|440.00|0", row("korrect307, korrect307Si, korrect307Pi, korrect307f", "b_calculation WHERE id = 1504"));
        // -115 × 50 / 150 = -38.33.
        assertEquals("-38.33|50.00|375.00|0", row("korrect307, korrect307Si, korrect307Pi, korrect307f", "b_calculation WHERE id = 1505"));
        // s_norm 815 = 440 + 375, s_korrect_kvart is the metered flat's share and s_korrect_norm =
        // -46 - 38.33; areas split 40 metered and 110 others.
        assertEquals("1000.0000|300.0000|815.0000|-30.67|-84.33|150.0000|40.0000|110.0000",
                row("s_fact, s_kvart, s_norm, s_korrect_kvart, s_korrect_norm, pl_all, pl_kvart, pl_norm", "l_d_home_korrect WHERE id = 1500"));
    }

    // Mode 6: 3600 * area / 150 - paid (with recalculations, meter_flag 1); mode 7: each month again by formulas 15 and 14
    @Test
    public void buildKorrectHeating() throws Exception {
        assertEquals("ResultCode = Ok |  WARNING = ", rs("BuildKorrect", "ID", "1501"));
        // 3600 × 40 / 150 = 960 - 750 paid = 210; 1440 - 1140 = 300; 1200 - (900 + charged_recalc
        // 10) = 290, so with meter_flag 1 recalculations count as paid.
        assertEquals("210.00|300.00|290.00|910.00", row("(SELECT korrect307 FROM b_calculation WHERE id = 1506), (SELECT korrect307 FROM b_calculation WHERE id = 1507), korrect307, korrect307Pi", "b_calculation WHERE id = 1508"));
        // s_norm 2800 = 750 + 1140 + 910; s_korrect_norm 800 = 3600 - 2800 = 210 + 300 + 290.
        assertEquals("3600.0000|2800.0000|800.00|150.0000", row("s_fact, s_norm, s_korrect_norm, pl_all", "l_d_home_korrect WHERE id = 1501"));

        assertEquals("ResultCode = Ok |  WARNING = ", rs("BuildKorrect", "ID", "1502"));
        // January by formula 15: house 6 Gcal × normativ_exp / space_home × 2500, so account 1500
        // gets 6 × 40 / 150 × 2500 = 4000 against 3900, +100. February by formula 14: meters 1.0 +
        // 1.6 + 1.4, rest 1.5 by area. Account 1500 gets (1.0 + 0.4) × 2500 = 3500, so 0. Account
        // 1502 gets (1.4 + 0.5) × 2500 = 4750 - 4800 = -50.
        assertEquals("100.00|0.00|-50.00", row("(SELECT korrect307 FROM b_calculation WHERE id = 1500), (SELECT korrect307 FROM b_calculation WHERE id = 1501), korrect307", "b_calculation WHERE id = 1502"));
        // Pi is what both months charged: 3900 + 3500, 6100 + 5400, 5000 + 4800.
        assertEquals("7400.00|11500.00|9800.00", row("(SELECT korrect307Pi FROM b_calculation WHERE id = 1500), (SELECT korrect307Pi FROM b_calculation WHERE id = 1501), korrect307Pi", "b_calculation WHERE id = 1502"));
        // s_fact (6 + 5.5) × 2500 = 28750 and s_norm is the sum of Pi, leaving 50 = 100 + 0 - 50;
        // pl_all sums expense_fact (6 + 5.5) and pl_norm exp_fact (5.8 + 5.4) of the house
        // history.
        assertEquals("28750.0000|28700.0000|50.00|11.5000|11.2000", row("s_fact, s_norm, s_korrect_norm, pl_all, pl_norm", "l_d_home_korrect WHERE id = 1502"));
        // January 6 × 60 / 150 × 2500 = 6000 against 6100; February (1.6 + 0.6) × 2500 = 5500
        // against 5400; net 0.
        assertEquals("0.00|[Январь 2024:6000.00-6100.00=-100.00, Февраль 2024:5500.00-5400.00=100.00]", row("sm, komment", "l_d_home_korrect_detail WHERE id_l_d_home_korrect = 1502 AND addr_b_accounts = 1501"));
        // One detail row for each of the three accounts.
        assertEquals("3", UfrServer.value("SELECT COUNT(*) FROM l_d_home_korrect_detail WHERE id_l_d_home_korrect = 1502"));
        // December 2023: formula 15 with no norm stored counts as norm 0
        assertEquals("ResultCode = Ok |  WARNING = ", rs("BuildKorrect", "ID", "1503"));
        // This run overwrites the value the run above left on row 1500: 0 - 3900 charged in
        // December.
        assertEquals("-3900.00", UfrServer.value("SELECT korrect307 FROM b_calculation WHERE id = 1500"));

        // An id with no correction row is refused by name.
        String r = rs("BuildKorrect", "ID", "1999");
        assertTrue(r, r.startsWith("ResultCode = Err") && r.contains("Не найдена запись о корректировке (ID=1999)"));
    }

    // January 39.26 + February 76.92 + March 102.46; debt 0 + 400 + 1000.
    // Debt from the 11th of the next month (10 days grace); days 1-30 share 0, 31-90 1/300, then 1/130 of the key rate;
    // a payment for a named month, the rest to the oldest debt; split at the rate change; a month without charge; the document is replaced on a re-run
    @Test
    public void calculatePeni() throws Exception {
        // sent together, the commands run one at a time on the server's one connection
        ExecutorService клиенты = Executors.newFixedThreadPool(16);
        // Sixteen identical requests sent at once must each still answer Ok.
        for (Future<String> ответ : клиенты.invokeAll(Collections.nCopies(16, (Callable<String>) () -> peni("1500"))))
            assertTrue(ответ.get(), ответ.get().startsWith("ResultCode = Ok"));
        клиенты.shutdown();
        // Reads the reply into name/value pairs for SumPeni and SumDolg.
        HashMap r = UfrServer.reply(peni("1500"));
        assertEquals("Ok", r.get("ResultCode"));
        assertEquals("218.64", r.get("SumPeni"));
        // At the calculation date January is paid off, February 1000 - 600 = 400 remains, March
        // 1000.
        assertEquals("1400.00", r.get("SumDolg"));
        // Still 17 rows after 17 runs (16 parallel and this one), so a re-run replaces the
        // document's rows instead of adding to them.
        assertEquals("17|218.64", row("COUNT(*), SUM(peni)", "bp_doc007 WHERE id_bp_doc = 1500"));
        // LIMIT 1 because each month has several rows repeating these columns; January's 1000 paid
        // is the 600 named for it plus 400 of the later payment.
        assertEquals("1000.00|1000.00|39.26", row("calc_charge, calc_paid, peni_vsego", "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-01-01' LIMIT 1"));
        assertEquals("1000.00|600.00|76.92", row("calc_charge, calc_paid, peni_vsego", "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-02-01' LIMIT 1"));
        assertEquals("1000.00|0.00|102.46", row("calc_charge, calc_paid, peni_vsego", "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-03-01' LIMIT 1"));
        String cols = "pdb, pde, dolg, dolya, stav, fl_p, k_dney, peni";
        String jan = "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-01-01' AND ";
        // Debt starts on the 11th of the next month; 11.02-11.03 counted inclusively is 30 days at
        // share 0.
        assertEquals("2024-02-11|2024-03-11|1000.00|0|16.0000|0|30|0.00", row(cols, jan + "pdb = '2024-02-11'"));
        // Days 31-65: 1000 × 35 × 16 % / 300 = 18.67, ending on the payment date.
        assertEquals("2024-03-12|2024-04-15|1000.00|1/300|16.0000|0|35|18.67", row(cols, jan + "pdb = '2024-03-12'"));
        // The payment is a row of its own with negative debt, flag 1 and no days.
        assertEquals("2024-04-15|2024-04-15|-600.00|0|0.0000|1|0|0.00", row(cols, jan + "fl_p = 1 AND pdb = '2024-04-15'"));
        // From the next day: 400 × 25 × 16 % / 300 = 5.33; 11.05 is day 91, where the share
        // changes.
        assertEquals("2024-04-16|2024-05-10|400.00|1/300|16.0000|0|25|5.33", row(cols, jan + "pdb = '2024-04-16'"));
        // 400 × 31 × 16 % / 130 = 15.26 up to the unnamed 1000 payment of 10.06, whose first 400
        // clears January.
        assertEquals("2024-05-11|2024-06-10|400.00|1/130|16.0000|0|31|15.26", row(cols, jan + "pdb = '2024-05-11'"));
        assertEquals("2024-06-10|2024-06-10|-400.00|0|0.0000|1|0|0.00", row(cols, jan + "fl_p = 1 AND pdb = '2024-06-10'"));
        // February's debt starts 11.03, so day 91 is 09.06: 1000 × 2 × 16 % / 130 = 2.46; then the
        // remaining 600 of the payment leaves 400.
        assertEquals("2024-06-09|2024-06-10|1000.00|1/130|16.0000|0|2|2.46", row(cols, "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-02-01' AND pdb = '2024-06-09'"));
        // The period is split at the new rate: 400 × 34 × 18 % / 130 = 18.83.
        assertEquals("2024-07-29|2024-08-31|400.00|1/130|18.0000|0|34|18.83", row(cols, "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-02-01' AND pdb = '2024-07-29'"));
        // March's debt starts 11.04, day 91 is 10.07: 1000 × 19 × 16 % / 130 = 23.38 up to the day
        // before the rate change.
        assertEquals("2024-07-10|2024-07-28|1000.00|1/130|16.0000|0|19|23.38", row(cols, "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-03-01' AND pdb = '2024-07-10'"));
        // 1000 × 34 × 18 % / 130 = 47.08; with 32.00 for days 31-90 this makes March's 102.46.
        assertEquals("2024-07-29|2024-08-31|1000.00|1/130|18.0000|0|34|47.08", row(cols, "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-03-01' AND pdb = '2024-07-29'"));
        // April has no charge: one row dated 11.05 with zero amounts and an empty share.
        assertEquals("2024-05-11|2024-05-11|2024-05-11|0.00|0.00||0|0.00", row("pstart, pdb, pde, calc_charge, dolg, dolya, k_dney, peni", "bp_doc007 WHERE id_bp_doc = 1500 AND period = '2024-04-01'"));
        assertEquals("17", UfrServer.value("SELECT COUNT(*) FROM bp_doc007 WHERE id_bp_doc = 1500"));
        // A non-numeric id is refused with this exact text.
        assertEquals("ResultCode = Err | ErrText = Недопустимый идентификатор: 15a", peni("15a"));
        // the moratorium 06.04.2020-31.12.2020: from 11.12.2020 the share is 1/300, only 10 days of January 2021 count: 1000 x 10 x 4.25 % / 300
        r = UfrServer.reply(UfrServer.cmd("Cmd", "CalculatePeni", "SessionID", sid, "id", "1504", "DocID", "1501", "DateCalc", "10.01.2021", "DB", "01.10.2020", "DE", "01.11.2020"));
        // 1000 × 10 × 4.25 % / 300 = 1.4167, rounded to 1.42.
        assertEquals("1.42", r.get("SumPeni"));
    }
}
