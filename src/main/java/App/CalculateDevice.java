/*
 * Distributes a house meter's measured volume of one service over the accounts it serves, and
 * stores the totals and report snapshots for the calculation period. The static команда_расчет
 * reads the house's facility rows whose metod is 23 or higher and builds one instance for each row
 * whose meter_flag is 2. For tipcalc1 4 it replaces that instance's readings and volume with sums
 * over the registered house devices. Each instance then runs распределение, which picks a method
 * by metod. Each method loads the matching accounts through загрузитьСчетаДома, computes
 * per-account shares into the instance's fields, commits one b_calculation update per account and
 * ends with сохранить. That call order matters: сохранить only writes what the chosen method left
 * in the shared fields.
 */
package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import tool.Date;

/**
 * Each instance holds one house facility row plus the running totals of its distribution;
 * instances are built only by команда_расчет.
 */
public class CalculateDevice implements Dialog
{
  /**
   * These are values of l_d_home_d_facility.metod, and the query's "metod >= 23" filter starts at
   * the lowest of them. A loaded row whose metod matches none of them reaches the default branch
   * and is neither distributed nor saved.
   */
  static final int КР_НА_СОДИ = 23;
  static final int ВЫЧИСЛЯЕМЫЙ_ТАРИФ = 24;
  static final int ОТОПЛЕНИЕ_Ф_3_3 = 25;
  static final int ОТОПЛЕНИЕ_28_12_2018 = 26;
  static final int ОТОПЛЕНИЕ_28_12_2018_календарный_год = 27;
  static final int С_ПРОЖИВАЮЩЕГО_354 = 28;
  /**
   * The caller's Statement: it runs every write, brackets each transaction through App_2.app, and
   * is passed to Account.getAccount.
   */
  Statement Соединение;
  String d_home_id;
  String addr_d_service;
  String d_facility_id;
  Date DateCalculation;
  int metod;
  String addr_tsj;
  /**
   * When tipcalc is 1 the accounts and devices of d_home_id alone are used; any other value takes
   * every house with the same addr_tsj. tipcalc1 chooses how an account's calculation lines are
   * matched, and its value 4 triggers the device summing.
   */
  int tipcalc;
  int tipcalc1;
  int vid;
  BigDecimal meter_beg;
  BigDecimal meter_end;
  BigDecimal expense;
  /**
   * Unlike the other volumes, this one is not defaulted to zero when the column is null;
   * ОТОПЛЕНИЕ_28_12_2018 tests it for null.
   */
  BigDecimal expense_fact;
  BigDecimal expense_dop;
  /**
   * Read from the row, then either kept (КР_НА_СОДИ) or recomputed by the chosen method from the
   * accounts' results; сохранить writes whatever value is left.
   */
  BigDecimal exp_kvartir;
  BigDecimal exp_domov;
  BigDecimal exp_domov_fact;
  BigDecimal exp_not_living;
  /**
   * Falls back to the house's space_not_living when the row has no value.
   */
  BigDecimal s_mop;
  /**
   * Running total of the volume assigned to accounts; each method resets or seeds it before
   * accumulating.
   */
  BigDecimal exp_fact = Ноль;
  BigDecimal space_living = Ноль; // Площадь помещений дома
  BigDecimal exp_on_man = Ноль; // Расход на человека
  /**
   * Replaced with a new list on every загрузитьСчетаДома call; holds Account objects that have a
   * calculation line matching this device.
   */
  ArrayList СчетаДома;
  /**
   * Collects messages of accounts skipped while loading; команда_расчет appends it to the returned
   * WARNING text.
   */
  StringBuffer Предупреждения = new StringBuffer("");

  /**
   * Expects the param keys "HomeID" and "DateCalculation". Returns "ResultCode = Ok |  WARNING = "
   * followed by the joined warnings. If any device fails, the exception propagates, and devices
   * processed earlier keep their committed writes.
   */
  public static String команда_расчет(HashMap param, SUser user, Statement Соединение) throws Exception
  {
      try
      {
              StringBuffer Info = new StringBuffer("");
              String HomeID = номерЗаписи((String) param.get("HomeID"));
              Date DtCalc = new Date((String)param.get("DateCalculation"));

              ArrayList Счетчики = new ArrayList();
              ResultSet Результат;
              CalculateDevice Счетчик;
              // The query joins house, link row, facility and service, so each row carries the
              // service id, the house's addr_tsj and space_not_living.
              String Запрос = "SELECT l_d_home_d_facility.meter_flag, d_facility.addr_d_service, d_facility.id, " +
              "d_home.addr_tsj, l_d_home_d_facility.metod, "+
              " l_d_home_d_facility.tipcalc, l_d_home_d_facility.tipcalc1, d_service.vid, " +
              "l_d_home_d_facility.meter_beg, l_d_home_d_facility.meter_end, " +
              "l_d_home_d_facility.expense, l_d_home_d_facility.expense_fact, l_d_home_d_facility.expense_dop, " +
              "l_d_home_d_facility.exp_kvartir, l_d_home_d_facility.exp_domov, l_d_home_d_facility.exp_not_living, " +
              "l_d_home_d_facility.s_mop, d_home.space_not_living " +
              "FROM d_home, l_d_home_d_facility, d_facility, d_service " +
              "WHERE  l_d_home_d_facility.addr_d_home = d_home.id "+
              " and d_facility.id = l_d_home_d_facility.addr_d_facility " +
              "and  d_service.id = d_facility.addr_d_service "+
              "and  l_d_home_d_facility.metod >= 23 and l_d_home_d_facility.addr_d_home = "+HomeID;
              Результат = Соединение.executeQuery(Запрос);
              while(Результат.next())
              {
                int meter_flag = Результат.getInt("meter_flag");
                // Rows with any meter_flag other than 2 produce no instance, so they are neither
                // distributed nor saved.
                if(meter_flag != 2) continue; // Счетчик присутствует?
                Счетчик = new CalculateDevice();
                Счетчики.add(Счетчик);

                Счетчик.Соединение = Соединение;
                Счетчик.d_home_id = HomeID;
                Счетчик.DateCalculation = DtCalc;
                Счетчик.addr_d_service = Результат.getString("addr_d_service");
                Счетчик.d_facility_id = Результат.getString("id");
                Счетчик.addr_tsj = Результат.getString("addr_tsj");
                Счетчик.metod = Результат.getInt("metod");
                Счетчик.tipcalc = Результат.getInt("tipcalc");
                Счетчик.tipcalc1 = Результат.getInt("tipcalc1");
                Счетчик.vid = Результат.getInt("vid");
                Счетчик.meter_beg = Результат.getBigDecimal("meter_beg");
                // Null readings and volumes become zero so that the later BigDecimal arithmetic
                // never meets a null.
                if(Счетчик.meter_beg == null) Счетчик.meter_beg = Ноль;
                Счетчик.meter_end = Результат.getBigDecimal("meter_end");
                if(Счетчик.meter_end == null) Счетчик.meter_end = Ноль;
                Счетчик.expense =  Результат.getBigDecimal("expense");
                if(Счетчик.expense == null) Счетчик.expense = Ноль;
                Счетчик.expense_fact =  Результат.getBigDecimal("expense_fact");
                Счетчик.expense_dop = Результат.getBigDecimal("expense_dop");
                if(Счетчик.expense_dop == null) Счетчик.expense_dop = Ноль;
                Счетчик.exp_kvartir = Результат.getBigDecimal("exp_kvartir");
                if(Счетчик.exp_kvartir == null) Счетчик.exp_kvartir = Ноль;
                Счетчик.exp_domov = Результат.getBigDecimal("exp_domov");
                if(Счетчик.exp_domov == null) Счетчик.exp_domov = Ноль;
                Счетчик.exp_not_living = Результат.getBigDecimal("exp_not_living");
                if(Счетчик.exp_not_living == null) Счетчик.exp_not_living = Ноль;
                Счетчик.s_mop = Результат.getBigDecimal("s_mop");
                // Example: a space_not_living of 123.456 gives s_mop = 123.46, because it is
                // rounded HALF_UP to two decimals.
                if(Счетчик.s_mop == null) Счетчик.s_mop = Результат.getBigDecimal("space_not_living").setScale(2, BigDecimal.ROUND_HALF_UP);
              }
              BigDecimal TmpDec;
              // Device sums run in a second loop, after the first result set is fully read. A new
              // executeQuery on the same Statement closes the ResultSet that Statement currently
              // has open.
              for(int i=0; i<Счетчики.size(); i++)
              {
                Счетчик = (CalculateDevice)Счетчики.get(i);
                if( Счетчик.tipcalc1 == 4 ) // "Расчетное
                {
                  // Only devices with no date_unregister count. Their scope follows tipcalc, in
                  // the same way as the accounts in загрузитьСчетаДома.
                  Запрос = "SELECT id, expense, meter_fl_beg_calc, meter_fl_end_calc " +
                    "FROM b_device_home WHERE date_unregister is null and id_d_service = "+Счетчик.addr_d_service;
                  if( Счетчик.tipcalc == 1) // Лицевой
                  {
                    Запрос += " and addr_d_home = "+Счетчик.d_home_id;
                  }else{ // Открытая
                    Запрос += " and addr_d_home IN (SELECT id FROM d_home WHERE addr_tsj = "+Счетчик.addr_tsj+")";
                  }

                  Результат = Соединение.executeQuery(Запрос);
                  // The totals are reset so that the device sums replace the link row's values
                  // rather than add to them.
                  Счетчик.expense = Ноль;
                  Счетчик.meter_beg = Ноль;
                  Счетчик.meter_end = Ноль;
                  while(Результат.next())
                  {
                    TmpDec = Результат.getBigDecimal("expense");
                    // Each device volume is rounded to 6 places before it is added. The readings
                    // are rounded to 4 places after every addition; for example, 0 + 10.12345
                    // becomes 10.1235, and adding 5.1 then gives 15.2235.
                    if(TmpDec != null) Счетчик.expense = Счетчик.expense.add(TmpDec.setScale(6, BigDecimal.ROUND_HALF_UP));
                    TmpDec = Результат.getBigDecimal("meter_fl_beg_calc" );
                    if(TmpDec != null) Счетчик.meter_beg = Счетчик.meter_beg.add(TmpDec).setScale(4, BigDecimal.ROUND_HALF_UP);
                    TmpDec = (BigDecimal) Результат.getObject("meter_fl_end_calc");
                    if(TmpDec != null) Счетчик.meter_end = Счетчик.meter_end.add(TmpDec).setScale(4, BigDecimal.ROUND_HALF_UP);
                  }
                }
              }

        // The distribution runs once per instance, in query order, and progress goes to standard
        // output under the service name from Calculation.Справочник.
        for(int i=0; i<Счетчики.size(); i++)
        {
          Счетчик = (CalculateDevice)Счетчики.get(i);
          System.out.print("\r\n Расчет ком. ресурса: "+Calculation.Справочник.get(""+Счетчик.addr_d_service)+": ");
          Счетчик.распределение();
          Info.append(Счетчик.Предупреждения); // счета, не загруженные для распределения

        }
              return "ResultCode = Ok |  WARNING = "+Info;
      }catch(Exception ex)
      {
        // This only rethrows, so a failure stops the remaining devices.
        throw ex;
      }
  }

  /**
   * Normalizes an id string by trimming it and round-tripping it through Long, so " 007 " becomes
   * "7". Non-numeric text throws NumberFormatException, and null is returned as null.
   */
  private static String номерЗаписи(String value)
  {
    if(value == null) return null;
    return String.valueOf(Long.parseLong(value.trim()));
  }

  /**
   * Both metod 26 and metod 27 run the same routine. Any failure is rethrown as a new Exception
   * whose message starts with the service name followed by the original exception's toString, so
   * the original stack trace is not carried along.
   */
  private void распределение() throws Exception
  {
    try{
            switch (metod)
            {
              case КР_НА_СОДИ:
                КР_НА_СОДИ();
                break;
              case ВЫЧИСЛЯЕМЫЙ_ТАРИФ:
                ВЫЧИСЛЯЕМЫЙ_ТАРИФ();
                break;
              case ОТОПЛЕНИЕ_Ф_3_3:
                ОТОПЛЕНИЕ_Ф_3_3();
                break;
              case ОТОПЛЕНИЕ_28_12_2018_календарный_год:
              case ОТОПЛЕНИЕ_28_12_2018:
                ОТОПЛЕНИЕ_28_12_2018();
                break;
              case С_ПРОЖИВАЮЩЕГО_354:
                С_ПРОЖИВАЮЩЕГО_354();
                break;
              default:
            }
            return;
    }catch(Exception ex)
    {
      String str_err = "\r\n Общедомовое распределение по услуге: "+Calculation.Справочник.get(addr_d_service);
      str_err += ex;
      throw new Exception(str_err);
    }
  }

  /**
   * The account query is iterated on its own Statement from App_2.app.MainDBConnection, which
   * keeps its result set separate from the Соединение Statement handed to getAccount. Accounts are
   * kept only if one of their calculation lines matches this device.
   */
  private void загрузитьСчетаДома() throws Exception
  {
    Statement ЛокальноеСоединение = null;
    try{
                HashMap КонтейнерЛокальный = new HashMap();
                КонтейнерЛокальный.put(Account.ОДР, "Да"); // Признак общедомового распределения для расчета счета
                String Запрос = Account.ЗАПРОС;
                if( tipcalc == 1) // Лицевой
                {
                  Запрос += " and addr_home = "+d_home_id;
                }else{ // Открытая
                  Запрос += " and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = "+addr_tsj+")";
                }

                ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
                СчетаДома = new ArrayList();
                ResultSet Результат = ЛокальноеСоединение.executeQuery(Запрос);
                while(Результат.next())
                {
                  Account Счет;
                  boolean СчетПодходитДляРаспределения;
                  try{
                      // An account whose loading throws UFRException is skipped and its message is
                      // added to Предупреждения. Any other exception ends the whole load.
                      Счет = Account.getAccount(DateCalculation, null, Результат, Соединение, 0, 1, КонтейнерЛокальный, false);
                      СчетПодходитДляРаспределения = false;
                      // tipcalc1 values 1, 3 and 4 match on the service id, and 2 matches on the
                      // facility id. Both sides are compared as strings, because the calculation's
                      // numeric fields are concatenated with "". Any other tipcalc1 matches
                      // nothing, which leaves СчетаДома empty.
                      for(int i=0; i < Счет.Calculations.size(); i++ )
                      {
                        Calculation Услуга = (Calculation)Счет.Calculations.elementAt(i);
                        if(tipcalc1 == 4 && addr_d_service.equals(Услуга.addr_d_service+"")) //"Расчетное"
                        {
                          СчетПодходитДляРаспределения = true;
                          break;
                        }
                        if(tipcalc1 == 1 && addr_d_service.equals(Услуга.addr_d_service+"")) //"По услуге"
                        {
                          СчетПодходитДляРаспределения = true;
                          break;
                        }
                        if(tipcalc1 == 2 && d_facility_id.equals(Услуга.addr_d_facility+"")) //"По тарифу"
                        {
                          СчетПодходитДляРаспределения = true;
                          break;
                        }
                        if(tipcalc1 == 3 && addr_d_service.equals(Услуга.addr_d_service+"")) //"По услуге с дублированием" 
                        {
                          СчетПодходитДляРаспределения = true;
                          break;
                        }
                      }
                      if(СчетПодходитДляРаспределения) СчетаДома.add(Счет);
                   }catch(UFRException UFRex)
                   { Предупреждения.append("\r\n").append(UFRex.getMessage()); }
                }
    }catch(Exception ex)
    {
      // Only the message is kept, prefixed with the method name.
      throw new Exception("загрузитьСчетаДома()"+ex.getMessage());
    }finally{
      // The local Statement is closed on every path; an error while closing is only printed.
      try{ if(ЛокальноеСоединение != null) ЛокальноеСоединение.close(); }catch(Exception ex4){ ex4.printStackTrace(); }
    }
  }

  /**
   * Runs as one transaction: update the link row with the computed totals, then refresh the
   * period's report rows for the link row and the house devices. Each refresh deletes before it
   * inserts, so repeating a calculation for the same period leaves one snapshot rather than
   * duplicates. Any failure rolls everything back and rethrows with a ", сохранить() " prefix.
   */
  private void сохранить() throws Exception
  {
    try{
              App_2.app.begin_transaction(Соединение);
              // This must run before the INSERT ... SELECT below, because the snapshot copies this
              // very row, including the values just updated.
              String Запрос = "UPDATE l_d_home_d_facility SET meter_beg = "+meter_beg+", meter_end = "+meter_end+", expense = "+expense+
              ", exp_fact = "+exp_fact+", exp_kvartir = "+exp_kvartir+", exp_domov = "+exp_domov+", exp_not_living = "+exp_not_living+", space_living  = "+space_living+
              ",  exp_on_man  = "+exp_on_man+
                              " WHERE l_d_home_d_facility.addr_d_home = "+d_home_id+
                              " and l_d_home_d_facility.addr_d_facility = "+d_facility_id;
              Соединение.executeUpdate(Запрос);

              Запрос = "DELETE FROM l_d_home_d_facility_rep WHERE l_d_home_d_facility_rep.addr_d_home = "+d_home_id+
                              " and l_d_home_d_facility_rep.addr_d_facility = "+d_facility_id+
                              " and l_d_home_d_facility_rep.period = "+DateCalculation.toSQL();
              Соединение.executeUpdate(Запрос);

              Запрос = "INSERT INTO l_d_home_d_facility_rep (period, addr_d_home, addr_d_facility,  addr_d_provider, id_d_rschet, addr_d_service, metod, edin_izm, tipcalc, tipcalc1, meter_flag, meter_beg,"+
                       " meter_end, expense, exp_not_living, space_living, exp_fact, exp_kvartir, exp_domov,exp_on_metr, exp_on_man, expense_fact, expense_dop ) "+
                       "SELECT "+ DateCalculation.toSQL() +", addr_d_home, addr_d_facility,  addr_d_provider, id_d_rschet, addr_d_service, metod, "+
                                "edin_izm, tipcalc, tipcalc1, meter_flag, meter_beg, meter_end, expense, exp_not_living, space_living, exp_fact,"+
                                " exp_kvartir, exp_domov, exp_on_metr, exp_on_man, expense_fact, expense_dop FROM l_d_home_d_facility"+
                        " WHERE l_d_home_d_facility.addr_d_home = "+d_home_id+
                        " and l_d_home_d_facility.addr_d_facility = "+d_facility_id;
              Соединение.executeUpdate(Запрос);

              Запрос = "DELETE FROM b_device_home_rep WHERE period = "+ DateCalculation.toSQL() +
                                    " AND b_device_home_id IN ( SELECT id FROM b_device_home WHERE addr_d_home = "+d_home_id+
                                    " and id_d_service = " + addr_d_service + ")";
              Соединение.executeUpdate(Запрос);
              // The device snapshot covers b_device_home rows of d_home_id for this service and
              // copies their readings as stored.
              Запрос = "INSERT INTO b_device_home_rep ( b_device_home_id, period, meter_fl_beg, meter_fl_end, expense, date_transfer ) "+
                       "SELECT id, "+DateCalculation.toSQL() +", meter_fl_beg, meter_fl_end, expense,date_transfer FROM b_device_home "+
                       "WHERE addr_d_home = "+d_home_id+" and id_d_service = "+ addr_d_service;
              Соединение.executeUpdate(Запрос);

              App_2.app.commit_transaction(Соединение);
    }catch(Exception ex)
    {
      App_2.app.rollback_transaction(Соединение);
      throw new Exception(", сохранить() "+ex.getMessage());
    }
  }

  /**
   * Splits the unaccounted remainder, expense minus exp_kvartir minus exp_domov, over the accounts
   * in proportion to floor space. Example: 1000 − 600 − 100 gives 300; accounts of 50 and 100 m²
   * (150 in total) receive 300·50/150 = 100.0000 and 200.0000, and exp_fact becomes 700 + 300 =
   * 1000.
   */
  private void КР_НА_СОДИ() throws Exception
  {
    try{
              загрузитьСчетаДома();

              space_living = Ноль;
              exp_not_living = expense.subtract(exp_kvartir).subtract(exp_domov);
              exp_fact = exp_kvartir.add(exp_domov).setScale(4, BigDecimal.ROUND_HALF_UP);

              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                space_living = space_living.add(Счет.space);
              }
              // Stops the division by zero below; with no accounts the loops do nothing and only
              // сохранить runs.
              if(space_living.compareTo(Ноль) == 0 && СчетаДома.size() > 0) throw new UFRException("Общая площадь всех помещений равна нулю. Выполнение прервано.");

              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                // addr_d_service must parse as an Integer here, or a NumberFormatException ends
                // the method.
                Calculation Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                Услуга.razn_kv_dom = exp_kvartir.add(exp_domov);
                Услуга.expense_add = exp_not_living.multiply(Счет.space).divide(space_living, 4, BigDecimal.ROUND_HALF_UP);
                exp_fact = exp_fact.add(Услуга.expense_add);
                // A negative share, which occurs when expense is below exp_kvartir + exp_domov, is
                // stored as zero.
                if(Услуга.expense_add.compareTo(Ноль) < 0)
                {
                  Услуга.expense_add = Ноль;
                }
                Услуга.formcalc354 = "11";
                // Each account is committed separately, so a failure at a later account leaves
                // earlier updates in place and skips сохранить.
                try{
                        App_2.app.begin_transaction(Соединение);
                        String Запрос = "UPDATE b_calculation SET razn_meter_end = " + meter_end +", space_home = " + space_living + ", s_mop = " + s_mop +
                        ", razn_home_fact = " + expense + ", razn_kv = " + exp_kvartir +
                        ", razn_kv_dom = " + Услуга.razn_kv_dom  +
                        ", expense_add = " + Услуга.expense_add +  ", formcalc354 = " + Услуга.formcalc354 +
                                        " WHERE  b_calculation.addr_account = "+Счет.id+
                                        " and b_calculation.addr_d_service = "+Услуга.addr_d_service;
                        Соединение.executeUpdate(Запрос);
                        App_2.app.commit_transaction(Соединение);
                  }catch(Exception ex){
                    App_2.app.rollback_transaction(Соединение);
                    throw ex;
                  }
              }

              сохранить();

    }catch(Exception ex)
    {
        throw ex;
    }
  }

  /**
   * Derives a tariff as expense divided by the total floor space, at 2 decimals, and bills each
   * account for its own area. Example: 1000 over 40 + 60 m² gives 10.00, so the charges are 400.00
   * and 600.00. With 300 m² the tariff is 3.33, and 100 m² is charged 333.00, so rounding can
   * leave the total short of expense.
   */
  private void ВЫЧИСЛЯЕМЫЙ_ТАРИФ() throws Exception
  {
    try{
              загрузитьСчетаДома();

              space_living = Ноль;
              // The zeros set here are what сохранить stores for these fields under this method.
              exp_not_living = Ноль;
              exp_fact = Ноль;
              exp_kvartir = Ноль;
              exp_domov = Ноль;

              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                space_living = space_living.add(Счет.space);
              }
              // Unlike КР_НА_СОДИ, this check also fires when no account matched, because an empty
              // sum is zero.
              if(space_living.compareTo(Ноль) == 0) throw new UFRException("Общая площадь всех помещений равна нулю. Выполнение прервано.");

              BigDecimal Тариф = expense.divide(space_living, 2, BigDecimal.ROUND_HALF_UP);
              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                Calculation Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                Услуга.tarif = Тариф;
                Услуга.expense = Счет.space;
                Услуга.charged = Услуга.tarif.multiply(Услуга.expense).setScale(2, BigDecimal.ROUND_HALF_UP);
                Услуга.razn_kv_dom = exp_kvartir.add(exp_domov);
                Услуга.expense_add = Ноль;
                // Here exp_fact sums the charged amounts, not volumes.
                exp_fact = exp_fact.add(Услуга.charged);
                try{
                        App_2.app.begin_transaction(Соединение);
                        // meter_flag is written as 2, and the razn_* and expense_add columns are
                        // written as literal zeros rather than the object's values.
                        String Запрос = "UPDATE b_calculation SET tarif = "+Услуга.tarif+", meter_flag = "+2+", expense = "+Услуга.expense+", charged = "+Услуга.charged+
                        ", razn_meter_end = " + 0 +", space_home = " + space_living + ", s_mop = " + s_mop +
                        ", razn_home_fact = " + expense + ", razn_kv = " + 0 +
                        ", razn_kv_dom = " + 0  +
                        ", expense_add = " + 0 +
                                        " WHERE  b_calculation.addr_account = "+Счет.id+
                                        " and b_calculation.addr_d_service = "+Услуга.addr_d_service;
                        Соединение.executeUpdate(Запрос);
                        App_2.app.commit_transaction(Соединение);
                  }catch(Exception ex){
                    App_2.app.rollback_transaction(Соединение);
                    throw ex;
                  }

              }

              сохранить();
    }catch(Exception ex)
    {
        throw ex;
    }
  }

  /**
   * First runs each account's own calculation for the service and splits the results into metered
   * volume (meter_flag 1) and the rest. The house remainder is then spread in proportion to each
   * account's normativ_exp. Example: 500 − 200 − 150 gives 150; weights of 30 and 70 receive
   * 45.0000 and 105.0000.
   */
  private void ОТОПЛЕНИЕ_Ф_3_3() throws Exception
  {
    try{
              загрузитьСчетаДома();
              space_living = Ноль;
              exp_kvartir = Ноль;
              exp_domov = Ноль;
              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                Calculation Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                // расчетПоУслуге must run first, because the passes below read normativ_exp,
                // expense and expense_recalc as it leaves them.
                Счет.расчетПоУслуге(Услуга);
                // Here space_living is the sum of normativ_exp, not of Счет.space; that sum is the
                // weight base for expense_add.
                space_living = space_living.add(Услуга.normativ_exp);
                if(Услуга.meter_flag == 1) exp_kvartir = exp_kvartir.add(Услуга.expense.add(Услуга.expense_recalc));
                else exp_domov = exp_domov.add(Услуга.expense.add(Услуга.expense_recalc));
              }
              if(space_living.compareTo(Ноль) == 0) throw new UFRException("Общая площадь всех помещений равна нулю. Выполнение прервано.");
              exp_not_living = expense.subtract(exp_kvartir).subtract(exp_domov);
              exp_fact = exp_kvartir.add(exp_domov).setScale(4, BigDecimal.ROUND_HALF_UP);
              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                Calculation Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                Услуга.razn_kv_dom = exp_kvartir.add(exp_domov);
                Услуга.expense_add = exp_not_living.multiply(Услуга.normativ_exp).divide(space_living, 4, BigDecimal.ROUND_HALF_UP);
                exp_fact = exp_fact.add(Услуга.expense_add);
                Услуга.formcalc354 = "12";
                try{
                        App_2.app.begin_transaction(Соединение);
                        String Запрос = "UPDATE b_calculation SET razn_meter_end = " + meter_end +", space_home = " + space_living + ", s_mop = " + s_mop +
                        ", razn_home_fact = " + expense + ", razn_kv = " + exp_kvartir +
                        ", razn_kv_dom = " + Услуга.razn_kv_dom  +
                        ", expense = " + Услуга.expense +
                        ", expense_add = " + Услуга.expense_add +  ", formcalc354 = " + Услуга.formcalc354 +
                                        " WHERE  b_calculation.addr_account = "+Счет.id+
                                        " and b_calculation.addr_d_service = "+Услуга.addr_d_service;
                        Соединение.executeUpdate(Запрос);
                        App_2.app.commit_transaction(Соединение);
                  }catch(Exception ex){
                    App_2.app.rollback_transaction(Соединение);
                    throw ex;
                  }
              }

              сохранить();
    }catch(Exception ex)
    {
        throw ex;
    }
  }

  /**
   * Works in three passes. The first runs each account's calculation and sums the weights: the
   * whole area, the area with НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО, and the area metered by readings. The
   * second picks a formula code per account and recomputes its volume. The third spreads the
   * remainder and writes each account.
   */
  private void ОТОПЛЕНИЕ_28_12_2018() throws Exception
  {
    try{
              загрузитьСчетаДома();
              space_living = Ноль;
              exp_kvartir = Ноль;
              exp_domov = Ноль;
              exp_domov_fact = Ноль;
              // Counts accounts with meter_flag 1 read in КВ_ПО_ПОКАЗАНИЯМ mode; comparing this
              // count with СчетаДома.size() decides between "none", "all" and "some".
              int ВсегоОборудованоИПУ = 0;
              BigDecimal S_IND = Ноль;
              BigDecimal s_ipu_dom = Ноль;
              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                Calculation Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                
                Счет.расчетПоУслуге(Услуга);

                // No write happens before the third pass, so a rejected tariff rule aborts the
                // method with nothing stored.
                if(Услуга.ТарифНаУслугу.type_calc != 43) throw new UFRException("\r\nНедопустимое правило расчета в тарифе по услуге. счет № "+Счет.num_account+
                  ". Используйте правило расчета для постановления 354 от 28.12.2018 (отопление).");
                space_living = space_living.add(Услуга.normativ_exp);
                if(Услуга.inst_ipu == НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО) S_IND = S_IND.add(Услуга.normativ_exp);
                if(Услуга.meter_flag == 1 && Услуга.meter_mode_calc == КВ_ПО_ПОКАЗАНИЯМ)
                {
                  ВсегоОборудованоИПУ++;
                  exp_kvartir = exp_kvartir.add(Услуга.expense.add(Услуга.expense_recalc));
                  s_ipu_dom = s_ipu_dom.add(Услуга.normativ_exp);
                }
              }
              if(space_living.compareTo(Ноль) == 0) throw new UFRException("Общая площадь всех помещений равна нулю. Выполнение прервано.");
              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                Calculation Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                Услуга.s_mop =  s_mop;
                Услуга.s_ind = S_IND;
                Услуга.space_home = space_living;
                Услуга.s_ipu = s_ipu_dom; // Площадь помещений, оборудованных ИПУ
                // expense_fact starts as the account's own volume; the branches below and the
                // third pass adjust it.
                Услуга.expense_fact = Услуга.expense;
                if(Счет.fl_not_battery == 0) // Формулы 13, 14, 15
                {
                  if(ВсегоОборудованоИПУ == 0) // Ни одно помещение не оборудовано ИПУ
                  {
                    Услуга.formcalc354 = "15";
                    Услуга.expense = Ноль;
                    // Formula 15 example: normativ_exp 50, expense 1000, space_home 500, s_ind 100
                    // and s_mop 100 give a denominator of 500, so the account gets 50·1000/500 =
                    // 100.0000. A zero denominator leaves the volume at zero.
                    BigDecimal Знаменатель = (Услуга.space_home.subtract(Услуга.s_ind)).add(Услуга.s_mop);
                    if(Знаменатель.compareTo(Ноль) != 0)
                    {
                      Услуга.expense = (Услуга.normativ_exp.multiply(expense)).divide(Знаменатель, 4, BigDecimal.ROUND_HALF_UP);
                      if(expense_fact != null)
                        Услуга.expense_fact = (Услуга.normativ_exp.multiply(expense_fact)).divide(Знаменатель, 4, BigDecimal.ROUND_HALF_UP);
                    }
                  }else if(ВсегоОборудованоИПУ == СчетаДома.size()) // Все квартиры оборудованы
                  {
                    Услуга.formcalc354 = "14";
                  }else{ // Оборудовано несколько ЛС.
                    Услуга.formcalc354 = "13";
                    // Formula 13 gives an unmetered account the metered volume per metered area,
                    // times its own area; for example, 300 over s_ipu 150 with normativ_exp 50
                    // gives 100.0000. Metered accounts keep their own volume.
                    if(Услуга.meter_flag != 1) // Помещение без ИПУ
                    {
                      Услуга.expense = Ноль;
                      if(Услуга.s_ipu.compareTo(Ноль) != 0)
                      {
                        Услуга.expense = (Услуга.normativ_exp.multiply(exp_kvartir)).divide(Услуга.s_ipu, 4, BigDecimal.ROUND_HALF_UP);
                        Услуга.expense_fact = Услуга.expense;
                      }
                    }
                  }
                }else{ // Формулы 14, 18, 19
                  if(ВсегоОборудованоИПУ == 0) // Ни одно помещение не оборудовано ИПУ
                  {
                    Услуга.formcalc354 = "19";
                    Услуга.expense = Ноль;
                    // Formula 19 divides by space_home minus s_ind, without the s_mop term that
                    // formula 15 adds.
                    if(Услуга.space_home.subtract(Услуга.s_ind).compareTo(Ноль) != 0)
                      Услуга.expense = (expense.multiply(Услуга.normativ_exp)).divide(Услуга.space_home.subtract(Услуга.s_ind), 4, BigDecimal.ROUND_HALF_UP);
                  }else if(ВсегоОборудованоИПУ == СчетаДома.size()) // Все квартиры оборудованы
                  {
                    Услуга.formcalc354 = "14";
                  }else{ // Оборудовано несколько ЛС.
                    Услуга.formcalc354 = "18";
                    if(Услуга.meter_flag != 1) // Помещение без ИПУ
                    {
                      Услуга.expense = Ноль;
                      if(Услуга.s_ipu.compareTo(Ноль) != 0)
                      {
                        Услуга.expense = (Услуга.normativ_exp.multiply(exp_kvartir)).divide(Услуга.s_ipu, 4, BigDecimal.ROUND_HALF_UP);
                        Услуга.expense_fact = Услуга.expense;
                      }
                    }

                  }
                }
                // This runs after the formulas and overrides their result for such accounts.
                if(Услуга.inst_ipu == НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО)
                {
                    Услуга.expense = Ноль;
                    Услуга.expense_fact = Услуга.expense;
                }

                // Accounts not billed from their own meter readings go into exp_domov. Those read
                // by meter were already summed into exp_kvartir in the first pass, so each account
                // lands in one bucket only.
                if(Услуга.meter_flag != 1)
                {
                  exp_domov = exp_domov.add(Услуга.expense.add(Услуга.expense_recalc));
                  exp_domov_fact = exp_domov_fact.add(Услуга.expense_fact.add(Услуга.expense_recalc));
                }else{
                  if(Услуга.meter_mode_calc != КВ_ПО_ПОКАЗАНИЯМ)
                  {
                    exp_domov = exp_domov.add(Услуга.expense.add(Услуга.expense_recalc));
                    exp_domov_fact = exp_domov_fact.add(Услуга.expense_fact.add(Услуга.expense_recalc));
                  }
                }
              }

              exp_not_living = expense.subtract(exp_kvartir).subtract(exp_domov);
              exp_fact = exp_kvartir.add(exp_domov).setScale(4, BigDecimal.ROUND_HALF_UP);
              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Account Счет = (Account)СчетаДома.get(i);
                Calculation Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                Услуга.razn_kv_dom = exp_kvartir.add(exp_domov);
                // When fl_not_battery is 0, every account gets its normativ_exp share of the whole
                // area. Otherwise formula 19 gets nothing, formula 14 gets a share of the whole
                // area, and formula 18 gets a share of the area less s_ind, with zero for
                // НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО. Any other code leaves expense_add unchanged here.
                if(Счет.fl_not_battery == 0)
                {
                  // space_home equals space_living, which the check after the first pass keeps
                  // from being zero.
                  Услуга.expense_add = exp_not_living.multiply(Услуга.normativ_exp).divide(Услуга.space_home, 4, BigDecimal.ROUND_HALF_UP);
                }else{
                  if(Услуга.formcalc354 == "19") Услуга.expense_add = Ноль;
                  if(Услуга.formcalc354 == "14") Услуга.expense_add = exp_not_living.multiply(Услуга.normativ_exp).divide(Услуга.space_home, 4, BigDecimal.ROUND_HALF_UP);
                  if(Услуга.formcalc354 == "18")
                  {
                    Услуга.expense_add = exp_not_living.multiply(Услуга.normativ_exp).divide(Услуга.space_home.subtract(Услуга.s_ind), 4, BigDecimal.ROUND_HALF_UP);
                    if(Услуга.inst_ipu == НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО) Услуга.expense_add = Ноль;
                  }
                }
                if(expense_fact != null)
                {
                 // The fact remainder is the house fact volume minus the metered apartment volume
                 // minus the summed fact volumes of the other accounts. It is spread by the same
                 // normativ_exp over space_home ratio.
                 BigDecimal TmpVal = expense_fact.subtract(exp_kvartir).subtract(exp_domov_fact);
                 TmpVal = TmpVal.multiply(Услуга.normativ_exp).divide(Услуга.space_home, 4, BigDecimal.ROUND_HALF_UP);
                 Услуга.expense_fact = Услуга.expense_fact.add(TmpVal);
                }else{
                  Услуга.expense_fact = Ноль;
                }
                exp_fact = exp_fact.add(Услуга.expense_add);
                try{
                        App_2.app.begin_transaction(Соединение);
                        // Beyond the shared columns, this also stores s_ind, s_ipu,
                        // expense_recalc, expense_fact and meter_flag for the account.
                        String Запрос = "UPDATE b_calculation SET razn_meter_end = " + meter_end +", space_home = " + Услуга.space_home + ", s_mop = " + Услуга.s_mop +
                        ", s_ind = "+ Услуга.s_ind + ", s_ipu = "+ Услуга.s_ipu +
                        ", razn_home_fact = " + expense + ", razn_kv = " + exp_kvartir +
                        ", razn_kv_dom = " + Услуга.razn_kv_dom  +
                        ", expense = " + Услуга.expense + ", expense_recalc = " + Услуга.expense_recalc +
                        ", expense_add = " + Услуга.expense_add + ", expense_fact = " + Услуга.expense_fact + ", formcalc354 = " + Услуга.formcalc354 +
                        ", meter_flag = " + Услуга.meter_flag +
                                        " WHERE  b_calculation.addr_account = "+Счет.id+
                                        " and b_calculation.addr_d_service = "+Услуга.addr_d_service;
                        Соединение.executeUpdate(Запрос);
                        App_2.app.commit_transaction(Соединение);
                  }catch(Exception ex){
                    App_2.app.rollback_transaction(Соединение);
                    throw ex;
                  }
              }

              сохранить();
    }catch(Exception ex)
    {
        throw ex;
    }
  }

  /**
   * Splits the volume not covered by apartment meters over the residents of unmetered accounts.
   * Example: 900 − 300 leaves 600; accounts with 2 and 3 residents at k_present 1 give 5
   * residents, so exp_on_man is 120.0000 and the accounts get 240.0000 and 360.0000.
   */
  private void С_ПРОЖИВАЮЩЕГО_354() throws Exception
  {
    try{
              загрузитьСчетаДома();
              space_living = Ноль;
              exp_on_man = Ноль; // Расход на человека
              exp_not_living = Ноль;
              exp_fact = Ноль;
              exp_kvartir = Ноль;
              exp_domov = Ноль;
              Account Счет;
              Calculation Услуга;
              BigDecimal Всего_проживают_без_ипу = Ноль;
              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Счет = (Account)СчетаДома.get(i);
                Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                Счет.расчетПоУслуге(Услуга);
                switch(Услуга.ТарифНаУслугу.type_calc)
                {
                  case С_ПРОЖИВАЮЩЕГО:
                  case С_ПРОЖИВАЮЩЕГО_С_2_Х_СТУП_НОРМАТИВОМ:
                  case С_ПРОЖИВАЮЩЕГО_ДЛЯ_ЛЬГОТ:
                  case С_ПРОЖИВАЮЩЕГО_С_20_И_СТУП_НОРМАТИВОМ:
                  case С_ПРОЖИВАЮЩЕГО_Тариф_норматив_КолЧеловек:
                    // With no recorded residents, the owner count with coefficient ОДИН stands in;
                    // this changes only the in-memory Account.
                    if(Счет.present354 == 0)
                    {
                      Счет.k_present = ОДИН;
                      Счет.present354 = Счет.Owners.size();
                    }
                    if(Услуга.meter_flag == 1) exp_kvartir = exp_kvartir.add(Услуга.expense.add(Услуга.expense_recalc));
                    else Всего_проживают_без_ипу = Всего_проживают_без_ипу.add(new BigDecimal(Счет.present354).multiply(Счет.k_present).setScale(4, BigDecimal.ROUND_HALF_UP));
                    space_living = space_living.add(Счет.space);
                  break;
                  // Every account is checked before any write, so a wrong tariff rule aborts the
                  // method with nothing stored.
                  default: throw new Exception("Недопустимое правило расчета в тарифе по услуге. счет № "+Счет.num_account+
                                               ". Используйте правило расчета с проживающего.");
                }
              }
              // Under this method exp_domov holds the volume for unmetered residents, and
              // exp_not_living stays zero.
              exp_domov	= expense.subtract(exp_kvartir);
              exp_fact = exp_kvartir;
              // When no unmetered residents exist, exp_on_man stays zero and every unmetered
              // account gets zero volume.
              if(Всего_проживают_без_ипу.compareTo(Ноль)>0)
                exp_on_man = exp_domov.divide(Всего_проживают_без_ипу, 4, BigDecimal.ROUND_HALF_UP);
              for(int i=0; i < СчетаДома.size(); i++ )
              {
                Счет = (Account)СчетаДома.get(i);
                Услуга = Счет.getCalculation(new Integer(addr_d_service));
                if(Услуга == null) throw new UFRException("Услуга не найдена: getCalculation().");
                // Only unmetered accounts are rewritten; metered accounts keep whatever their
                // b_calculation row already holds.
                if(Услуга.meter_flag != 1)
                {
                  Услуга.expense =  exp_on_man.multiply(new BigDecimal(Счет.present354)).multiply(Счет.k_present).setScale(4, BigDecimal.ROUND_HALF_UP);
                  Услуга.razn_kv_dom = exp_kvartir.add(exp_domov);
                  Услуга.expense_add = Ноль;
                  exp_fact = exp_fact.add(Услуга.expense);
                try{
                        App_2.app.begin_transaction(Соединение);
                        // tarif and charged are written as расчетПоУслуге left them, while expense
                        // carries the per-resident volume.
                        String Запрос = "UPDATE b_calculation SET tarif = "+Услуга.tarif+", meter_flag = "+2+", expense = "+Услуга.expense+", charged = "+Услуга.charged+
                        ", razn_meter_end = " + 0 +", space_home = " + space_living + ", s_mop = " + s_mop +
                        ", razn_home_fact = " + expense + ", razn_kv = " + 0 +
                        ", razn_kv_dom = " + 0  +
                        ", expense_add = " + 0 +
                                        " WHERE  b_calculation.addr_account = "+Счет.id+
                                        " and b_calculation.addr_d_service = "+Услуга.addr_d_service;
                        Соединение.executeUpdate(Запрос);
                        App_2.app.commit_transaction(Соединение);
                  }catch(Exception ex){
                    App_2.app.rollback_transaction(Соединение);
                    throw ex;
                  }

                }
              }
              // Stores exp_on_man together with the totals, as the last step of this method.
              сохранить();
    }catch(Exception ex)
    {
        throw ex;
    }

  }
}
