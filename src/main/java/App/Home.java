/*
 * Holds figures for one house, identified by the id given to the constructor, and answers area
 * questions from calculation code. loadFromDb reads the house row and its per-service facility
 * rows, filling the house-wide common area, the per-service common areas and the meter map. It
 * must run before получитьПлощадьМОП, which otherwise returns Ноль. The three SUM methods query
 * only when their map has no entry for the key, then keep the result for reuse. All SQL is built
 * by concatenating the id and key values into the statement text.
 */
package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import tool.Date;
import tool.Util;

public class Home implements Dialog {

    /**
     * Device is one meter row of the house, created by loadFromDb only for rows whose meter_flag
     * is 2; as an inner class each instance belongs to the Home that created it.
     */
    public class Device {

        public String addr_d_service;
        public String addr_d_facility;
        public BigDecimal expense;
        int tipcalc;
        int tipcalc1;

        @Override
        public final String toString() {
            // Joins the label Calculation.Справочник gives for the service id with ", объем:" and
            // the expense, passed through Util.StringAlign with width 9 and "R".
            return Calculation.Справочник.get("" + addr_d_service) + Util.StringAlign(", объем:" + expense, 9, "R");
        }

    }
    /**
     * Kept as a String because it is only concatenated into SQL and toString text.
     */
    String id = "";
    /**
     * Stays Ноль until loadFromDb reads space_not_living.
     */
    private BigDecimal Площадь_МОП = Ноль;
    public int not_battery;
    public Date date_not_battery;
    /**
     * These caches are keyed by service id string and by performer id, filled lazily by the
     * getters below; nothing in this class clears them.
     */
    public HashMap Площади_по_услугам = new HashMap();
    public HashMap Площади_по_исполнителям = new HashMap();
    /**
     * Счетчики is keyed "service/facility", for example "5/17", with a Device as the value.
     */
    public HashMap Счетчики = new HashMap();

    /**
     * Per-service overrides of Площадь_МОП, rebuilt on each load.
     */
    private HashMap ПлощадиМОП = new HashMap();

    public HashMap Площади_с_отсутствием_возможности = new HashMap();

    public Home(int arg_id) throws Exception {
        id = "" + arg_id;
    }

    /**
     * loadFromDb
     *
     * @param Соединение Statement
     */
    public void loadFromDb(Statement Соединение) throws Exception {
        try {
            String Запрос = "SELECT space_not_living, not_battery, date_not_battery  FROM d_home WHERE id = " + id;
            ResultSet Результат = Соединение.executeQuery(Запрос);
            if (Результат.next()) {
                // A NULL space_not_living makes the cast value null, so setScale throws and the
                // load fails through the catch below.
                Площадь_МОП = ((BigDecimal) Результат.getObject("space_not_living")).setScale(2, BigDecimal.ROUND_HALF_UP);
                not_battery = Результат.getInt("not_battery");
                date_not_battery = new Date(Результат.getDate("date_not_battery"));

            } else {
                // Thrown inside the try, so the caller receives it rewrapped as a plain Exception
                // with the prefix.
                throw new UFRException("Не найден дом id = " + id);
            }
            Запрос = "SELECT addr_d_service, addr_d_facility, expense, tipcalc, tipcalc1, meter_flag, s_mop FROM l_d_home_d_facility WHERE l_d_home_d_facility.addr_d_home = " + id;
            Результат = Соединение.executeQuery(Запрос);
            int meter_flag = 0;
            BigDecimal s_mop = null;
            // Recreated so a repeat load drops the per-service areas of a previous run. Счетчики
            // is not reset, so its existing keys keep their earlier Device.
            ПлощадиМОП = new HashMap();

            while (Результат.next()) {

                String addr_d_service = Результат.getString("addr_d_service");
                // s_mop is read before the meter filter, so every row, metered or not, can set a
                // per-service area; for two rows of one service the later one wins.
                s_mop = Результат.getBigDecimal("s_mop");
                if (s_mop != null) {
                    ПлощадиМОП.put(addr_d_service, s_mop);
                }
                meter_flag = Результат.getInt("meter_flag");
                // Only rows with meter_flag 2 go on to become a Device.
                if (meter_flag != 2) {
                    continue;
                }
                Device Счетчик = new Device();
                Счетчик.addr_d_service = addr_d_service;
                Счетчик.addr_d_facility = Результат.getString("addr_d_facility");
                Счетчик.expense = Результат.getBigDecimal("expense");
                Счетчик.tipcalc = Результат.getInt("tipcalc");
                Счетчик.tipcalc1 = Результат.getInt("tipcalc1");
                // A null expense becomes Ноль so the setScale below cannot fail. Rounding is
                // half-up, so 12.345 becomes 12.35 and 12.344 becomes 12.34.
                if (Счетчик.expense == null) {
                    Счетчик.expense = Ноль;
                }

                Счетчик.expense = Счетчик.expense.setScale(2, BigDecimal.ROUND_HALF_UP);

                // The first row for a given "service/facility" key is kept and later duplicates
                // are skipped.
                if (Счетчики.get(Счетчик.addr_d_service + "/" + Счетчик.addr_d_facility) == null) {
                    Счетчики.put(Счетчик.addr_d_service + "/" + Счетчик.addr_d_facility, Счетчик);
                }

            }

        } catch (Exception ex) {
            // Every failure, including UFRException, leaves as a plain Exception carrying only the
            // prefixed message text.
            throw new Exception("Ошибка при загрузке инф. по дому " + ex.getMessage());
        }
    }

    /**
     * получитьПлощадьМОП
     *
     * @param Услуга Calculation
     * @return BigDecimal
     * @throws Exception
     */
    public BigDecimal получитьПлощадьМОП(Calculation Услуга) throws Exception {

        // The per-service value wins: service 5 with s_mop 120.50 gives 120.50, while a service
        // with no s_mop row gives the house-wide Площадь_МОП. The key is the string form of
        // Услуга.addr_d_service, so it must match the text getString returned during load.
        BigDecimal ПЛ = null;
        ПЛ = (BigDecimal) ПлощадиМОП.get(Услуга.addr_d_service + "");
        if (ПЛ == null) {
            ПЛ = Площадь_МОП;
        }

        return ПЛ;
    }

    /**
     * получитьПлощадьЛСчетовПоИсполнителю
     *
     * @param Соединение Statement
     * @param id_performer String
     * @return BigDecimal
     * @throws Exception
     */
    public BigDecimal получитьПлощадьЛСчетовПоИсполнителю(String id_performer, Statement Соединение) throws Exception {
        try {
            // Cached by performer id. Ноль is cached too, so a house with no such accounts is not
            // queried again.
            BigDecimal ОБ_ПЛ = (BigDecimal) Площади_по_исполнителям.get(id_performer);
            if (ОБ_ПЛ == null) {
                // Sums space of non-deleted accounts of this performer whose flat belongs to this
                // house, joining through d_flat.addr_home rather than b_accounts.addr_home as the
                // next two methods do.
                String Запрос
                        = "SELECT sum(b_accounts.space) "
                        + "FROM d_flat, b_accounts "
                        + "WHERE "
                        + " b_accounts.del_date is null and "
                        + " b_accounts.id_d_performer = " + id_performer + " and "
                        + " d_flat.id = b_accounts.addr_flat and "
                        + " d_flat.addr_home = " + id;

                ResultSet Результат = Соединение.executeQuery(Запрос);
                // An aggregate without GROUP BY returns one row, and SUM over no rows is NULL,
                // which becomes Ноль.
                if (Результат.next()) {
                    ОБ_ПЛ = (BigDecimal) Результат.getObject(1);
                    if (ОБ_ПЛ == null) {
                        ОБ_ПЛ = Ноль;
                    }
                    ОБ_ПЛ = ОБ_ПЛ.setScale(2, BigDecimal.ROUND_HALF_UP);
                    Площади_по_исполнителям.put(id_performer, ОБ_ПЛ);
                } else {
                    throw new UFRException("Нет результатов при запросе общей площади дома");
                }
            }
            return ОБ_ПЛ;
        } catch (Exception ex) {
            throw new Exception("Ошибка при вычислении площади лиц. счетов по исполнителю и по дому: "
                    + ex.getMessage());
        }

    }

    /**
     * получитьОбщуюПлощадь
     *
     *
     * @param Соединение Statement
     * @param Услуга Calculation
     * @return BigDecimal
     * @throws Exception
     */
    public BigDecimal получитьОбщуюПлощадь(Calculation Услуга, Statement Соединение) throws Exception {
        try {
            // Cached per service id string, with Ноль cached like any other result.
            BigDecimal ОБ_ПЛ = (BigDecimal) Площади_по_услугам.get("" + Услуга.addr_d_service);
            if (ОБ_ПЛ == null) {
                // Sums space of non-deleted accounts of this house that have a b_calculation row
                // for the service.
                String Запрос
                        = "SELECT sum(b_accounts.space) "
                        + "FROM b_accounts, b_calculation "
                        + "WHERE "
                        + " b_calculation.addr_account = b_accounts.id  and "
                        + " b_calculation.addr_d_service = " + Услуга.addr_d_service + " and "
                        + " b_accounts.del_date is null  and "
                        + " b_accounts.addr_home = " + id;

                ResultSet Результат = Соединение.executeQuery(Запрос);
                if (Результат.next()) {
                    ОБ_ПЛ = (BigDecimal) Результат.getObject(1);
                    if (ОБ_ПЛ == null) {
                        ОБ_ПЛ = Ноль;
                    }
                    ОБ_ПЛ = ОБ_ПЛ.setScale(2, BigDecimal.ROUND_HALF_UP);
                    Площади_по_услугам.put("" + Услуга.addr_d_service, ОБ_ПЛ);
                } else {
                    throw new UFRException("Нет результатов при запросе общей площади дома");
                }
            }
            return ОБ_ПЛ;
        } catch (Exception ex) {
            throw new Exception("Ошибка при загрузке инф. по дому " + ex.getMessage());
        }
    }

    /**
     * получитьПлощадьГдеНепредусмотреноНаличие
     *
     * @param Услуга Calculation
     * @param Соединение Statement
     * @return BigDecimal
     * @throws Exception
     */
    public BigDecimal получитьПлощадьГдеНепредусмотреноНаличие(Calculation Услуга, Statement Соединение) throws Exception {
        try {
            BigDecimal ПЛ = (BigDecimal) Площади_с_отсутствием_возможности.get("" + Услуга.addr_d_service);
            if (ПЛ == null) {
                // Same sum as получитьОбщуюПлощадь, limited to b_calculation rows whose inst_ipu
                // equals НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО (3).
                String Запрос
                        = "SELECT sum(b_accounts.space) "
                        + "FROM b_accounts, b_calculation "
                        + "WHERE "
                        + " b_calculation.addr_account = b_accounts.id  and "
                        + " b_calculation.addr_d_service = " + Услуга.addr_d_service + " and "
                        + " b_calculation.inst_ipu = " + НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО + " and "
                        + " b_accounts.del_date is null  and "
                        + " b_accounts.addr_home = " + id;

                ResultSet Результат = Соединение.executeQuery(Запрос);
                // Unlike the two methods above, a query with no row leaves ПЛ at Ноль without
                // throwing and caches nothing, so the next call queries again.
                ПЛ = Ноль;
                while (Результат.next()) {
                    ПЛ = (BigDecimal) Результат.getObject(1);
                    if (ПЛ == null) {
                        ПЛ = Ноль;
                    }
                    ПЛ = ПЛ.setScale(2, BigDecimal.ROUND_HALF_UP);
                    Площади_с_отсутствием_возможности.put("" + Услуга.addr_d_service, ПЛ);
                }
            }

            return ПЛ;
        } catch (Exception ex) {
            throw new Exception("Ошибка при загрузке инф. по дому " + ex.getMessage());
        }
    }

    @Override
    public final String toString() {
        // The text starts with CR LF, so it begins on a new line when appended to other text.
        return "\r\n id = " + id;
    }
}
