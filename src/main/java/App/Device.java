/*
 * Represents one individual meter of an account with its readings, consumption and key dates,
 * loaded from b_device joined with the account and the meter model. load_for_GetUPUMeter finds the
 * still-registered meter by account number and serial number with a prepared statement, converts
 * nullable columns into non-null values and returns null when nothing matches. Date columns that
 * are null become the minimum date through tool.Date, and the unregister date is then turned into
 * the maximum date. Расчетный_объем is not read from the database and starts at Ноль.
 */
package App;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import tool.Date;

/*
 * ИНДИВИДУАЛЬНЫЙ ПРИБОР УЧЕТА (ИПУ) лицевого счета (строка b_device)
 *
 */
public class Device implements Dialog {

    public int id;
    public String nom_act;              // серийный номер
    public int addr_d_service;
    public Date date_transfer;          // null в БД -> Date.getMinDate()
    public Date date_last_transfer;
    public Date date_prover;
    public Date date_register;
    public Date date_unregister;
    public Date date_last_calc;         // последний расчетный месяц лицевого счета
    public BigDecimal meter_fl_beg;
    public BigDecimal meter_fl_end;
    public BigDecimal d_expense;
    public BigDecimal d_expense_recalc;
    public BigDecimal arm_source;
    public BigDecimal addr_model;       // d_organization.id модели прибора
    public BigDecimal avg_ipu;
    public BigDecimal krec;             // коэффициент прибора (d_organization.krec)
    public BigDecimal Расчетный_объем = Ноль;

    /**
     * Поиск прибора по номеру лицевого счета и серийному номеру
     * @param nls номер лицевого счета (b_accounts.num_account)
     * @param nomact серийный номер прибора (b_device.nom_act)
     * @param Соединение
     * @return прибор или null, если не найден
     * @throws Exception
     */
    public static Device load_for_GetUPUMeter(String nls, String nomact, Statement Соединение) throws Exception {
        // Only meters without an unregister date on accounts without a delete date qualify. The
        // LEFT JOIN keeps meters that have no model, for which krec comes back null. Sorting by id
        // descending makes the first row the most recently created matching meter, and only that
        // row is read.
        String Запрос = "SELECT b_device.id, b_device.nom_act, b_device.addr_d_service, b_device.date_transfer, b_device.meter_fl_beg, b_device.meter_fl_end, b_device.d_expense, " +
                "b_device.d_expense_recalc, b_device.arm_source, b_device.date_last_transfer, b_device.date_prover, b_device.addr_model, b_device.avg_ipu, b_device.date_register, b_device.date_unregister, " +
                "b_accounts.date_modify, d_organization.krec" +
                " FROM b_device" +
                " JOIN b_accounts ON b_accounts.id = b_device.addr_account" +
                " LEFT JOIN d_organization ON d_organization.id = b_device.addr_model" +
                " WHERE b_device.date_unregister is null and b_accounts.del_date is null" +
                " and b_accounts.num_account = ? and b_device.nom_act = ?" +
                " ORDER BY b_device.id DESC";
        // The statement is prepared on the connection of the Statement passed in, and nls and
        // nomact are bound as parameters rather than concatenated into the SQL text.
        PreparedStatement Команда = Соединение.getConnection().prepareStatement(Запрос);
        try {
            Команда.setString(1, nls);
            Команда.setString(2, nomact);
            ResultSet Результат = Команда.executeQuery();
            // Returning here still runs the finally block, so the statement is closed on a miss
            // too.
            if (!Результат.next()) {
                return null;
            }
            Device Счетчик = new Device();
            Счетчик.id = Результат.getInt("id");
            Счетчик.nom_act = Результат.getString("nom_act");
            Счетчик.addr_d_service = Результат.getInt("addr_d_service");
            Счетчик.date_transfer = new Date(Результат.getDate("date_transfer"));
            // Readings are rounded to 3 decimals half-up; 12.34567 becomes 12.346. A null reading
            // makes getBigDecimal return null, so setScale throws, and that error is rewrapped
            // below.
            Счетчик.meter_fl_beg = Результат.getBigDecimal("meter_fl_beg").setScale(3, BigDecimal.ROUND_HALF_UP);
            Счетчик.meter_fl_end = Результат.getBigDecimal("meter_fl_end").setScale(3, BigDecimal.ROUND_HALF_UP);
            // Consumption keeps 4 decimals; 1.23456 becomes 1.2346.
            Счетчик.d_expense = Результат.getBigDecimal("d_expense").setScale(4, BigDecimal.ROUND_HALF_UP);
            Счетчик.d_expense_recalc = Результат.getBigDecimal("d_expense_recalc").setScale(4, BigDecimal.ROUND_HALF_UP);
            Счетчик.arm_source = Результат.getBigDecimal("arm_source");
            Счетчик.date_last_transfer = new Date(Результат.getDate("date_last_transfer"));
            Счетчик.date_prover = new Date(Результат.getDate("date_prover"));
            Счетчик.addr_model = Результат.getBigDecimal("addr_model");
            Счетчик.avg_ipu = Результат.getBigDecimal("avg_ipu");
            Счетчик.date_register = new Date(Результат.getDate("date_register"));
            Счетчик.date_unregister = new Date(Результат.getDate("date_unregister"));
            // The WHERE clause only admits rows with a null date_unregister, so the constructor
            // always yields the minimum date here and this branch always replaces it with the
            // maximum date, meaning that the meter is still registered.
            if (Счетчик.date_unregister.equals(Date.getMinDate())) {
                Счетчик.date_unregister = Date.getMaxDate();
            }
            // The account's date_modify is taken as the last calculated month of the account, not
            // of the meter.
            Счетчик.date_last_calc = new Date(Результат.getDate("date_modify"));
            Счетчик.krec = Результат.getBigDecimal("krec");
            // A meter without a model, or a model whose krec is null, gets the coefficient 1, so
            // later multiplication leaves volumes unchanged.
            if (Счетчик.krec == null) { // модель не указана - коэффициент 1
                Счетчик.krec = BigDecimal.ONE;
            }
            return Счетчик;
        } catch (Exception ex) {
            throw new Exception("Поиск ИПУ " + nomact + " по л.сч. " + nls + " (load_for_GetUPUMeter) : " + ex.getMessage());
        } finally {
            // Closing the statement also closes its open ResultSet, on success, on a miss and on
            // error.
            Команда.close();
        }
    }

    @Override
    public String toString() {
        return "\r\n Ипу " + nom_act + ": показания " + meter_fl_beg + " - " + meter_fl_end + ", расход " + d_expense + ", доп. расход " + d_expense_recalc;
    }
}
