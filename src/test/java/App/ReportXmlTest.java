/*
 * Seeds three houses of different types with flats, accounts, owners, ownership shares and house
 * and flat meters, ids 2001-2078. It then runs XML reports the way the client does: Report starts
 * a build and returns a process id. getBuildProgress is polled with that id until Ok at 100 %, and
 * the file is fetched over HTTP and parsed. The helpers all(), v(), values() and counters() find
 * elements by local name in any namespace. The last test stops a build midway and reads what it
 * wrote.
 */
package App;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// R2-R5: the XML reports report0117, report0803, report0507, report_test through Report / getBuildProgress / getFile
public class ReportXmlTest {
    /**
     * Condition text sent as the address argument, naming only the fixture houses 2000-2999.
     */
    private static final String MY_HOUSES = " and d_home.id between 2000 and 2999";
    /**
     * Session id from login in start(), sent by every command.
     */
    private static String sid;

    @BeforeClass
    public static void start() throws Exception {
        UfrServer.start();
        // Ownership 2045 ended on 31.03.2022 and 2046 is registered on 15.08.2022; house meter
        // 2063 has no date and 2067 left in 2022; flat meter 2076 left in 2021 and 2078 came in
        // 2023.
        UfrServer.sql(
                "INSERT INTO d_home (id, name, num, settlement, street, space_not_living, vid) VALUES"
                        + " (2001, '5', 5, 'г. Сыктывкар', 'ул. Ленина', 120.50, 2), (2002, '7а', 7, 'г. Сыктывкар', 'ул. Мира', 0, 1),"
                        + " (2003, '9', 9, 'с. Выльгорт', 'ул. Северная', 15.00, 3)",
                "INSERT INTO d_flat (id, addr_home, flat, room, area_p, g_kadastr_num, weight) VALUES"
                        + " (2011, 2001, '1', '', 45.30, '11:05:0106001:2011', 1), (2012, 2001, '2', '', 61.80, '11:05:0106001:2012', 2),"
                        + " (2013, 2002, '1', '', 98.00, '11:05:0107002:2013', 1), (2014, 2003, '3', '2', 30.40, '11:04:0201003:2014', 1)",
                "INSERT INTO b_accounts (id, num_account, date_modify, addr_flat, addr_home, flat, room, space, present, telefon, domtelefon, dost_email) VALUES"
                        + " (2021, '2001-01', '2022-01-01', 2011, 2001, '1', NULL, 45.30, 2, '89121110001', '211001', 'ivanov@example.ru'),"
                        + " (2022, '2001-02', '2022-01-01', 2012, 2001, '2', NULL, 61.80, 3, '89121110002', NULL, NULL),"
                        + " (2023, '2002-01', '2022-01-01', 2013, 2002, '1', NULL, 98.00, 4, '89121110003', NULL, NULL),"
                        + " (2024, '2003-03', '2022-01-01', 2014, 2003, '3', '2', 30.40, 1, '89121110004', NULL, NULL)",
                "INSERT INTO b_fio (id, f, i, o, birthday, sex, tip, tip_doc, numdoc, serdoc, date_out, mesto_rogd_resp, mesto_rogd_rayon,"
                        + " mesto_rogd_gorod, mesto_rogd_selo, code_distribute, name_distribute, snils, inn) VALUES"
                        + " (2031, 'Иванов', 'Пётр', 'Сергеевич', '1970-04-12', 1, 1, 1, '654321', '8705', '2022-01-18', 'Республика Коми', 'Сыктывдинский р-н', NULL, 'с. Выльгорт', '110-002', 'ОУФМС по Республике Коми', '123-456-789 01', '110101234567'),"
                        + " (2032, 'Иванова', 'Мария', 'Петровна', '1972-09-03', 2, 1, 1, '112233', '8706', '2022-02-11', 'Республика Коми', NULL, 'г. Сыктывкар', NULL, '110-001', 'ОВД г. Сыктывкара', '234-567-890 12', NULL),"
                        + " (2033, 'Сидоров', 'Олег', 'Ильич', '1985-12-30', 1, 1, 1, '778899', '8710', '2022-03-01', 'Архангельская обл.', NULL, 'г. Котлас', NULL, '290-003', 'УФМС по Архангельской обл.', '345-678-901 23', NULL),"
                        + " (2034, 'Петрова', 'Анна', 'Юрьевна', '2012-06-15', 2, 1, 2, '555777', 'I-ЕА', '2022-04-20', 'Республика Коми', NULL, 'г. Ухта', NULL, NULL, 'ЗАГС г. Ухты', NULL, NULL),"
                        + " (2035, 'Кузнецов', 'Виктор', 'Павлович', '1960-01-25', 1, 1, 1, '101010', '8701', '2022-01-05', 'Республика Коми', NULL, 'г. Печора', NULL, '110-005', 'ОВД г. Печоры', NULL, NULL)",
                // 2045 ended on 31.03, 2046 registered (egrp) on 15.08
                "INSERT INTO b_ownership (id, id_b_fio, id_d_flat, quota1, quota2, quota_metr, docs_bases, doc_nomer, doc_date, egrp_date, del_date) VALUES"
                        + " (2041, 2031, 2011, 1, 2, 22.65, 'Договор купли-продажи', '11-11/001-11/001/2022-101', '2022-01-20', '2022-02-01', NULL),"
                        + " (2042, 2032, 2011, 1, 2, 22.65, 'Договор купли-продажи', '11-11/001-11/001/2022-102', '2022-01-20', '2022-02-01', NULL),"
                        + " (2043, 2033, 2012, 1, 1, 61.80, 'Договор дарения', '11-11/001-11/001/2022-103', '2022-03-02', '2022-03-10', NULL),"
                        + " (2044, 2034, 2013, 1, 1, 98.00, 'Свидетельство о праве на наследство', '11-11/001-11/001/2022-104', '2022-02-14', '2022-02-25', NULL),"
                        + " (2045, 2035, 2014, 1, 1, 30.40, 'Договор мены', '11-11/001-11/001/2022-105', '2022-01-05', '2022-01-10', '2022-03-31'),"
                        + " (2046, 2031, 2014, 1, 1, 30.40, 'Договор купли-продажи', '11-11/001-11/001/2022-106', '2022-08-01', '2022-08-15', NULL)",
                "INSERT INTO d_service (id, name, code, vid, code_gis) VALUES (2051, 'Холодная вода (0507)', 'ХВ', 0, '51.1'),"
                        + " (2052, 'Горячая вода (0507)', 'ГВ', 0, '51.2'), (2053, 'Электроэнергия (0507)', 'ЭЛ', 0, '51.4.1'),"
                        + " (2054, 'Газ (0507)', 'ГАЗ', 0, '51.5'), (2055, 'Отопление (0507)', 'ОТ', 0, '51.6')",
                // house meters: 2001 is an МКД (vid 2), 2002 a house (vid 1), 2003 a block house (vid 3)
                "INSERT INTO b_device_home (id, addr_d_home, id_d_service, date_register, date_unregister) VALUES"
                        + " (2061, 2001, 2051, '2022-03-01', NULL), (2062, 2001, 2055, '2018-09-01', NULL), (2063, 2001, 2052, NULL, NULL),"
                        + " (2064, 2002, 2053, '2022-05-15', NULL), (2065, 2002, 2054, '2021-01-01', NULL), (2066, 2003, 2055, '2022-10-01', NULL),"
                        + " (2067, 2003, 2051, '2019-04-01', '2022-04-01'), (2068, 2001, 2051, '2020-02-01', NULL)",
                "INSERT INTO b_device (id, addr_account, addr_d_service, nom_act, date_register, date_unregister) VALUES"
                        + " (2071, 2021, 2051, 'ХВ-2071', '2022-02-10', NULL), (2072, 2021, 2052, 'ГВ-2072', '2022-02-10', NULL),"
                        + " (2073, 2022, 2051, 'ХВ-2073', '2017-06-01', NULL), (2074, 2022, 2053, 'ЭЛ-2074', '2022-07-07', NULL),"
                        + " (2075, 2023, 2054, 'ГАЗ-2075', '2020-11-11', NULL), (2076, 2024, 2051, 'ХВ-2076', '2015-01-01', '2021-05-01'),"
                        + " (2077, 2024, 2051, 'ХВ-2077', '2021-05-02', NULL), (2078, 2023, 2055, 'ОТ-2078', '2023-01-10', NULL)");
        sid = UfrServer.login();
    }

    /**
     * The period string is sent as given, a date or a bare year; the UserOfSession value of the Ok
     * reply is the id that polling and Stop use.
     */
    private static String begin(String report, String period) throws Exception {
        String r = UfrServer.cmd("Cmd", "Report", "ReportName", report, "SessionID", sid,
                "Arguments", "<ARGUMENTS period=\"" + period + "\" address=\"" + MY_HOUSES + "\"/>");
        assertTrue(r, r.startsWith("ResultCode = Ok | UserOfSession = "));
        return (String) UfrServer.reply(r).get("UserOfSession");
    }

    /**
     * stop and priority are sent as text, "true"/"false" and a digit.
     */
    private static String progress(String id, String stop, String priority) throws Exception {
        return UfrServer.cmd("Cmd", "getBuildProgress", "SessionID", sid, "UserOfSession", id, "Stop", stop, "Priority", priority);
    }

    // runs a report as the client does and reads its file back through getFile
    private static Document run(String report, String period) throws Exception {
        // r starts empty so the loop polls at least once.
        String id = begin(report, period), r = "";
        // a poll before the thread has set its status is answered Err (…ID процесса = N)
        for (int i = 0; i < 400 && (r.isEmpty() || r.startsWith("ResultCode = Busy") || r.contains("ID процесса")); i++) {
            Thread.sleep(50);
            r = progress(id, "false", "5");
        }
        // The finished reply is compared whole: 100 %, empty message, no problems.
        assertEquals("ResultCode = Ok | Procent = 100 | MSG =  | Problems = 0", r);
        return parse(getFile(report + ".xml"));
    }

    private static String getFile(String name) throws Exception {
        // Reads the file from the server's HTTP port as UTF-8; the name goes into the query as is.
        return new String(new URL("http://127.0.0.1:" + UfrServer.PORT + "/getFile?filename=" + name).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        // Needed for getElementsByTagNameNS and getNamespaceURI; without it elements carry no
        // namespace and no local name.
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static List<Element> all(Node n, String tag) {
        // Document and Element each declare getElementsByTagNameNS, hence the cast; "*" matches
        // any namespace, results come in document order, and for an element only its descendants.
        NodeList l = n instanceof Document ? ((Document) n).getElementsByTagNameNS("*", tag) : ((Element) n).getElementsByTagNameNS("*", tag);
        List<Element> res = new ArrayList<>();
        for (int i = 0; i < l.getLength(); i++) res.add((Element) l.item(i));
        return res;
    }

    private static String v(Element e, String tag) {
        List<Element> l = all(e, tag);
        // Text of the first matching descendant, or null, which then shows as "null" in the joined
        // strings.
        return l.isEmpty() ? null : l.get(0).getTextContent();
    }

    private static List<String> values(Node n, String tag) {
        List<String> res = new ArrayList<>();
        for (Element e : all(n, tag)) res.add(e.getTextContent());
        return res;
    }

    // the counters of a report0507 block as "name=value ..."
    private static String counters(Document d, String block) {
        StringBuilder b = new StringBuilder();
        // Only direct element children of the first block count, whitespace text nodes are
        // skipped, and a space precedes every entry but the first, e.g. xvs4=1 xvs5=1; a counter
        // the report does not write is absent.
        for (Node c = all(d, block).get(0).getFirstChild(); c != null; c = c.getNextSibling())
            if (c instanceof Element) b.append(b.length() == 0 ? "" : " ").append(c.getLocalName()).append('=').append(c.getTextContent());
        return b.toString();
    }

    @Test
    public void report0117OwnersAddressesShares() throws Exception {
        Document d = run("report0117", "01.06.2022");
        assertEquals("http://rf11.ru/schemas/ufr/report0117/v1.0/", d.getDocumentElement().getNamespaceURI());
        // on 01.06.2022: Кузнецов's share ended on 31.03, Иванов's flat 3 share is registered on 15.08
        List<Element> owners = all(d, "owner");
        assertEquals(List.of("Иванов", "Иванова", "Сидоров", "Петрова"), values(all(d, "owners").get(0), "f"));
        Element o = owners.get(0);
        // Region, district and village are joined; the NULL town adds nothing.
        assertEquals("Республика Коми Сыктывдинский р-н с. Выльгорт", v(o, "mesto_r"));
        assertEquals("Паспорт 8705 654321 2022-01-18 110-002 ОУФМС по Республике Коми 110101234567 123-456-789 01 1970-04-12",
                v(o, "doc_tip") + " " + v(o, "doc_ser") + " " + v(o, "doc_num") + " " + v(o, "doc_date") + " " + v(o, "code_distribute")
                        + " " + v(o, "name_distribute") + " " + v(o, "inn") + " " + v(o, "snils") + " " + v(o, "birthday"));
        // Mobile and home numbers joined by a space.
        assertEquals("ivanov@example.ru / 89121110001 211001", v(o, "c_email") + " / " + v(o, "c_phone"));
        // tip_doc 2 gives the birth certificate type, with the series as stored.
        assertEquals("Свидетельство о рождении I-ЕА 555777", v(owners.get(3), "doc_tip") + " " + v(owners.get(3), "doc_ser") + " " + v(owners.get(3), "doc_num"));

        List<Element> adr = all(d, "adr");
        // the room is joined with a space, an empty one too
        assertEquals(List.of(" г. Сыктывкар ул. Ленина 5 1 ", " г. Сыктывкар ул. Ленина 5 2 ", " г. Сыктывкар ул. Мира 7а 1 ", " с. Выльгорт ул. Северная 9 3 2"),
                values(all(d, "address").get(0), "d_name"));
        // area_room is the flat's area_p and area_mop the house's space_not_living.
        assertEquals("30.40 15.00 1", v(adr.get(3), "area_room") + " " + v(adr.get(3), "area_mop") + " " + v(adr.get(3), "count_res"));
        assertEquals("45.30 120.50 2", v(adr.get(0), "area_room") + " " + v(adr.get(0), "area_mop") + " " + v(adr.get(0), "count_res"));

        List<Element> props = all(d, "property");
        // Six shares less the ended one and the one registered after the period.
        assertEquals(4, props.size());
        Element p = props.get(1);
        // The share is quota1/quota2, doc_date is the registration date 2022-02-01 rather than the
        // contract date, and area_room is the whole flat's 45.30, not the share's 22.65; the
        // double spaces come from the address's own leading and trailing spaces.
        assertEquals("Иванова  г. Сыктывкар ул. Ленина 5 1  Договор купли-продажи 11-11/001-11/001/2022-102 2022-02-01 1/2 45.30",
                v(p, "f") + " " + v(p, "adr") + " " + v(p, "doc_tip") + " " + v(p, "doc_num") + " " + v(p, "doc_date")
                        + " " + v(p, "rx") + "/" + v(p, "ry") + " " + v(p, "area_room"));
        assertEquals("1/1 98.00", v(props.get(3), "rx") + "/" + v(props.get(3), "ry") + " " + v(props.get(3), "area_room"));
    }

    @Test
    public void report0803SharesByPremises() throws Exception {
        Document d = run("report0803", "01.06.2022");
        assertEquals("http://rf11.ru/schemas/ufr/report0803/v1.0/", d.getDocumentElement().getNamespaceURI());
        assertEquals(List.of("Иванов", "Иванова", "Сидоров", "Петрова"), values(d, "f"));
        // This report gives the share's own area quota_metr.
        assertEquals(List.of("22.65", "22.65", "61.80", "98.00"), values(d, "quota_metr"));
        assertEquals(List.of("1", "1", "1", "1"), values(d, "rx"));
        assertEquals(List.of("2", "2", "1", "1"), values(d, "ry"));
        Element p = all(d, "property").get(2);
        // doc_date is again egrp_date, 2022-03-10.
        assertEquals(" г. Сыктывкар ул. Ленина 5 2  Договор дарения 11-11/001-11/001/2022-103 2022-03-10 61.80 1985-12-30",
                v(p, "adr") + " " + v(p, "doc_tip") + " " + v(p, "doc_num") + " " + v(p, "doc_date") + " " + v(p, "area_room") + " " + v(p, "birthday"));
        // the share of the flat registered after the period is left out
        assertFalse(values(d, "adr").contains(" с. Выльгорт ул. Северная 9 3 2"));
    }

    @Test
    public void report0507MeterCountsByResourceAndHouseType() throws Exception {
        Document d = run("report0507", "2022");
        assertEquals(List.of("2022"), values(d, "Period"));
        // 5: registered in 2022 and active; 4: registered up to 2022 (or no date) and active; one per house/account and resource
        assertEquals("xvs4=1 xvs5=1 gvs4=1 ot4=1", counters(d, "MKDs"));
        // House 2002: electricity of 2022 gives elen4 and elen5, gas of 2021 only gaz4.
        assertEquals("elen4=1 elen5=1 gaz4=1", counters(d, "GDoms"));
        // Block house 2003: heating from 10.2022 counts in both; cold water 2067, removed in 2022,
        // not at all.
        assertEquals("ot4=1 ot5=1", counters(d, "BlokDoms"));
        // Cold water of accounts 2021, 2022 and 2024 (meter 2077 after 2076 left) gives 3, one
        // from 2022; heating 2078 of 2023 falls after the year, so no ot counter appears.
        assertEquals("xvs4=3 xvs5=1 gvs4=1 gvs5=1 elen4=1 elen5=1 gaz4=1", counters(d, "Flats"));
    }

    @Test
    public void reportTestOwnersWithFioAndDocuments() throws Exception {
        Document d = run("report_test", "15.06.2022");
        assertEquals("report_TEST", d.getDocumentElement().getLocalName());
        assertEquals("http://rf11.ru/schemas/ufr/report/test", d.getDocumentElement().getNamespaceURI());
        // no registration-date filter here: Иванов comes twice (flats 1 and 3 2); Кузнецов's share ended before the period
        List<String> names = values(d, "Фамилия");
        // Sorted, since only which names appear is checked, not their order.
        Collections.sort(names);
        assertEquals(List.of("Иванов", "Иванов", "Иванова", "Петрова", "Сидоров"), names);
        Element ivanov = null, petrova = null;
        // For a surname that occurs twice the last element in document order is kept; both entries
        // of the first owner share one person row.
        for (Element o : all(d, "Собственник")) {
            if (v(o, "Фамилия").equals("Иванов")) ivanov = o;
            if (v(o, "Фамилия").equals("Петрова")) petrova = o;
        }
        Element fio = all(ivanov, "ФИО").get(0);
        // The name children carry their own namespace, apart from the root's.
        assertEquals("ufr.shema.types", all(fio, "Фамилия").get(0).getNamespaceURI());
        assertEquals("Пётр Сергеевич 1970-04-12 Республика Коми Сыктывдинский р-н с. Выльгорт",
                v(fio, "Имя") + " " + v(fio, "Отчество") + " " + v(fio, "ДатаРождения") + " " + v(fio, "МестоРождения"));
        Element doc = all(ivanov, "Документ").get(0);
        assertEquals("Паспорт 8705 654321 2022-01-18 ОВД",
                v(doc, "Тип") + " " + v(doc, "Серия") + " " + v(doc, "Номер") + " " + v(doc, "ДатаВыдачи") + " " + v(doc, "КемВыдан"));
        doc = all(petrova, "Документ").get(0);
        // No issuer is compared for the birth certificate.
        assertEquals("Свидетельство о рождении I-ЕА 555777 2022-04-20",
                v(doc, "Тип") + " " + v(doc, "Серия") + " " + v(doc, "Номер") + " " + v(doc, "ДатаВыдачи"));
    }

    @Test
    public void stopAbortsARunningReport() throws Exception {
        // Removes a file an earlier build may have left, so the wait below sees only this build's
        // output.
        new File(UfrServer.DIR, "files/report0117.xml").delete();
        String id = begin("report0117", "01.06.2022"), r = "";
        // priority 0: 50 ms between rows (8 rows), so the report is still running when Stop comes
        for (int i = 0; i < 100 && !r.startsWith("ResultCode = Busy"); i++) {
            Thread.sleep(20);
            r = progress(id, "false", "0");
        }
        assertTrue(r, r.startsWith("ResultCode = Busy"));
        // Stop true answers Abort at once, with empty percent and message.
        assertEquals("ResultCode = Abort | Procent =  | MSG =   | Problems = 0", progress(id, "true", "0"));
        // the report leaves its loops and still writes what it had read
        String xml = "";
        // getFile may throw IOException until the file exists; that is ignored and polling goes on
        // until the closing root tag arrives.
        for (int i = 0; i < 100 && !xml.contains("</r0117>"); i++) {
            Thread.sleep(50);
            try { xml = getFile("report0117.xml"); } catch (java.io.IOException notYet) { }
        }
        Document d = parse(xml);
        // A full build writes 4 owner and 4 adr elements, so fewer than 8 shows it stopped early.
        assertTrue(xml, all(d, "owner").size() + all(d, "adr").size() < 8);
        // After the stop, a plain poll keeps answering Abort.
        assertEquals("ResultCode = Abort | Procent =  | MSG =   | Problems = 0", progress(id, "false", "0"));
    }
}
