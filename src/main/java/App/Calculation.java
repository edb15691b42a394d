/*
 * Holds one calculation row for a single service on an account, together with class-wide lookup
 * tables shared by every instance. loadService reads d_service once and fills three maps keyed by
 * the service id as a decimal string, which toString and other lookups index with "" +
 * addr_d_service. Формулы is filled once when the class loads and maps each formcalc354 key to a
 * readable description. The numeric fields start at Ноль, or ОДИН for k_pov, so arithmetic on a
 * fresh row needs no null checks, except the fields left null on purpose.
 */
package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import tool.Date;

/*
 * РАСЧЕТ ПО ОДНОЙ УСЛУГЕ ЛИЦЕВОГО СЧЕТА (строка b_calculation)
 *
 */
public class Calculation implements Dialog {

    // справочник услуг d_service, ключ "" + addr_d_service
    public static HashMap Справочник = new HashMap();         // наименование услуги (name)
    /**
     * Same key as Справочник. A service whose code column is null is stored as "", so get returns
     * null only for an id that is not loaded.
     */
    public static HashMap СправочникКодов = new HashMap();    // код услуги ("ГХВ", "ГТЭ", ...)
    /**
     * Stores vid as text, for example "3", so a caller comparing against a number must parse or
     * convert first.
     */
    public static HashMap СправочникПодвидов = new HashMap(); // вид услуги (vid) строкой
    // формулы расчета по П.354, ключ formcalc354
    public static HashMap Формулы = new HashMap();

    static {
        // HashMap.put replaces an existing key, so if two formula keys were equal, only the later
        // description would remain.
        Формулы.put(Формула1, "формула 1");
        Формулы.put(Формула1_1, "формула 1(1), ОДН не выше норматива");
        Формулы.put(Формула3_отоп, "формула 3, отопление");
        Формулы.put(Формула3_1_отоп, "формула 3(1), отопление");
        Формулы.put(Формула3_3_отоп, "формула 3(3), отопление");
        Формулы.put(Формула11, "формула 11");
        Формулы.put(Формула_отопление12, "формула 12, отопление");
        Формулы.put(отопление_28_12_2018_3_1, "формула 3(1), отопление (ред. 28.12.2018)");
        Формулы.put(отопление_28_12_2018_3_3, "формула 3(3), отопление (ред. 28.12.2018)");
        Формулы.put(отопление_28_12_2018_3, "формула 3, отопление (ред. 28.12.2018)");
        Формулы.put(отопление_28_12_2018_2_4, "формула 2(4), отопление (ред. 28.12.2018)");
        Формулы.put(отопление_25_06_2021_2_4_1, "формула 2(4-1), отопление (ред. 25.06.2021)");
        Формулы.put(отопление_25_06_2021_3_1_1, "формула 3(1-1), отопление (ред. 25.06.2021)");
        Формулы.put(отопление_25_06_2021_3_2_1, "формула 3(2-1), отопление (ред. 25.06.2021)");
    }

    public int addr_d_service;
    public int addr_d_facility;
    public int addr_d_provider;
    public int id_d_rschet;
    public int tip;                  // d_service.tip (1 - жилищные услуги)
    public String brief_name;
    public int vid;
    public int meter_flag;
    public int meter_mode;
    public int meter_mode_calc;
    public int inst_ipu;
    public Date inst_date;
    public int korrect307f;
    public String formcalc354;
    public String note;
    public String edin_izm;

    public Tarifs.Row ТарифНаУслугу;
    public HashMap Параметры = new HashMap();  // b_calc_parm: p_key -> p_val
    public boolean установлен_ИПУ;
    public boolean Правило_расчета_удалено;

    public Vector Льготники = new Vector();
    public Vector РасчетыСохр = new Vector();
    public Vector Перерасчеты = new Vector();

    public BigDecimal tarif = Ноль;
    public BigDecimal group_pr = Ноль;
    public BigDecimal person_pr = Ноль;
    public BigDecimal prime_cost = Ноль;

    public BigDecimal expense = Ноль;
    public BigDecimal expense_add = Ноль;
    public BigDecimal expense_recalc = Ноль;
    public BigDecimal expense_fact = Ноль;
    public BigDecimal ktk_expense_add = Ноль;
    public BigDecimal normrashod = Ноль;
    public BigDecimal meter_fl_beg = Ноль;
    public BigDecimal meter_fl_end = Ноль;

    public BigDecimal charged = Ноль;
    public BigDecimal charged_lgot = Ноль;
    public BigDecimal charged_odn = Ноль;
    public BigDecimal charged_recalc = Ноль;
    public BigDecimal charged_real = Ноль;
    public BigDecimal ktk_charged_odn = Ноль;
    public BigDecimal facility = Ноль;
    public BigDecimal facility_recalc = Ноль;
    public BigDecimal k_pov = ОДИН;
    public BigDecimal k_pov_charged = Ноль;
    public BigDecimal k_pov_charged_real = Ноль;
    public BigDecimal k_pov_charged_recalc = Ноль;
    public BigDecimal sverhnormativ = Ноль;

    public BigDecimal sn = Ноль;
    public BigDecimal snFZ = Ноль;
    public BigDecimal sum_sn = Ноль;
    public BigDecimal sum_snFZ = Ноль;
    public BigDecimal sum_sn_odn = Ноль;

    public BigDecimal normativ = Ноль;
    public BigDecimal normativ1 = Ноль;
    public BigDecimal normativ_exp = Ноль;
    public BigDecimal normativ_odn = Ноль;
    public BigDecimal normativ_soc = Ноль;
    public BigDecimal normativ_ktk;      // null - не определен
    public BigDecimal addarg = Ноль;
    public BigDecimal k307 = Ноль;

    public BigDecimal korrect307 = Ноль;
    public BigDecimal korrect307_real = Ноль;
    public BigDecimal korrect307_recalc = Ноль;
    public BigDecimal korrect307Si;      // null допустим
    public BigDecimal korrect307Pi;      // null допустим

    public BigDecimal space_home = Ноль;
    public BigDecimal s_mop = Ноль;
    public BigDecimal s_ind = Ноль;
    public BigDecimal s_ipu;             // null допустим

    // результаты общедомового распределения, null - распределения не было
    public BigDecimal razn_meter_end;
    public BigDecimal razn_home_fact;
    public BigDecimal razn_kv_dom;
    public BigDecimal razn_kv;

    /**
     * Загрузка (перезагрузка) справочника услуг из d_service
     * @param Соединение
     * @return
     * @throws Exception
     */
    public static String loadService(Statement Соединение) throws Exception {
        // The three maps are built locally and assigned only after the whole result set has been
        // read, so a failure partway leaves the previous tables untouched and readers never see a
        // half-filled map.
        try {
            HashMap Наименования = new HashMap();
            HashMap Коды = new HashMap();
            HashMap Подвиды = new HashMap();
            String Запрос = "SELECT id, name, code, vid FROM d_service";
            ResultSet Результат = Соединение.executeQuery(Запрос);
            while (Результат.next()) {
                // The key is built the same way every lookup builds it, so "12" from getInt(12)
                // matches "" + addr_d_service when addr_d_service is 12.
                String id = "" + Результат.getInt("id");
                Наименования.put(id, Результат.getString("name"));
                String Код = Результат.getString("code");
                // A null code becomes "", so callers can compare the code with equals without a
                // null check.
                Коды.put(id, Код == null ? "" : Код);
                Подвиды.put(id, "" + Результат.getInt("vid"));
            }
            // The static fields are swapped as whole references, one after another; a reader
            // between these assignments may see new names with old codes.
            Справочник = Наименования;
            СправочникКодов = Коды;
            СправочникПодвидов = Подвиды;
            // The success text ends with the number of rows read, so for 57 rows the message ends
            // in "Загружено услуг: 57".
            return ResultCodeOk + DV + MSG + "Загружено услуг: " + Наименования.size();
        } catch (Exception ex) {
            // The cause's message is appended directly after the method name in parentheses, so
            // the caller still sees the database error text.
            throw new Exception("Ошибка при загрузке справочника услуг (loadService)" + ex.getMessage());
        }
    }

    @Override
    public String toString() {
        // If the directory has not been loaded or lacks this id, the name shows as "null" in the
        // text.
        return ": услуга " + addr_d_service + " (" + Справочник.get("" + addr_d_service) + "), d_facility " + addr_d_facility;
    }
}
