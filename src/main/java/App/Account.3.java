package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog {
    Statement Соединение;
    public int id;
    public Date date_modify;
    public Vector Calculations = new Vector();

    public class ProviderDolg
    {
        int ID;
        String d_Name = "";
        Date Period = date_modify;
        BigDecimal ОстатокНачало = Ноль;
        BigDecimal Оплачено = Ноль;
        BigDecimal Начислено = Ноль;
        public final String toString() {
            String tmpstr = "";
            tmpstr += d_Name;
            tmpstr += " [ост.нач.: " + ОстатокНачало + "]";
            tmpstr += " [начисл: " + Начислено + "]";
            tmpstr += " [оплата: " + Оплачено + "]";
            tmpstr += "\r\n";

            return tmpstr;
        }
    }

    /**
     * Закрытие месяца по поставщику
     */

    private void CloseMonthtoProvider() throws Exception
    {
        ResultSet Результат;
        Statement ЛокальноеСоединение = null;


        try {
             Date ОткрывающийсяМесяц = date_modify.addMonth(1);
             Date ПредыдущийМесяц = date_modify.addMonth(-1);

             String Запрос = "";

             int ProviderID = 0;

             ProviderDolg Поставщикtmp;

             HashMap <String, ProviderDolg> СписокПоставщиков = new HashMap<String, ProviderDolg>();

             ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();

             // Читаем поставщиков по начислениям

             Запрос = "SELECT DISTINCT b_calculation.addr_d_provider, d_organization.name FROM b_accounts, b_calculation, d_organization WHERE b_calculation.addr_account = b_accounts.id and d_organization.id = b_calculation.addr_d_provider and b_accounts.id = " + this.id;
             Результат = Соединение.executeQuery(Запрос);
             while (Результат.next())
             {
               Поставщикtmp = new ProviderDolg();
               Поставщикtmp.ID = Результат.getInt(1);
               Поставщикtmp.d_Name = Результат.getString(2);
               Поставщикtmp.Period = date_modify;
               Поставщикtmp.ОстатокНачало = Ноль;
               СписокПоставщиков.put(Поставщикtmp.ID + "" , Поставщикtmp);
             }

             // прибавляем "Общее"

             Поставщикtmp = new ProviderDolg();
             Поставщикtmp.ID = App_2.gl_diremptyid;
             Поставщикtmp.d_Name = App_2.gl_diremptyname;
             СписокПоставщиков.put(Поставщикtmp.ID + "" , Поставщикtmp);

             // читаем остатки предыдущего месяца

             Запрос = "SELECT paycache_pr.period, paycache_pr.remain, paycache_pr.charge, paycache_pr.paid, paycache_pr.p_remain, paycache_pr.id, paycache_pr.addr_provider, paycache_pr.p_charge, paycache_pr.p_paid, d_organization.name FROM d_organization, paycache_pr WHERE paycache_pr.addr_b_accounts = " + this.id + " and paycache_pr.period = " + ПредыдущийМесяц.toSQL() + " and paycache_pr.addr_provider = d_organization.id ORDER BY paycache_pr.period DESC";
             Результат = Соединение.executeQuery(Запрос);
             while (Результат.next()) {
               ProviderID =   Результат.getInt(7);
               Поставщикtmp = СписокПоставщиков.get( ProviderID + "");
               if (Поставщикtmp == null)
               {
                 Поставщикtmp = new ProviderDolg();
                 Поставщикtmp.ID = ProviderID;
                 Поставщикtmp.Period = date_modify;
                 Поставщикtmp.d_Name = Результат.getString(10);
                 Поставщикtmp.ОстатокНачало = Ноль;
               }
               BigDecimal ОстатокНаНачало = ((BigDecimal) Результат.getObject("remain")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal НачисленоВ      = ((BigDecimal) Результат.getObject("charge")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal ОплаченоВ       = ((BigDecimal) Результат.getObject("paid")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal ПениОстатокНаНачало = ((BigDecimal) Результат.getObject("p_remain")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal ПениНачисленоВ      = ((BigDecimal) Результат.getObject("p_charge")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal ПениОплаченоВ       = ((BigDecimal) Результат.getObject("p_paid")). setScale(2, BigDecimal.ROUND_HALF_UP);

               Поставщикtmp.Period = date_modify;
               Поставщикtmp.ОстатокНачало = (ОстатокНаНачало.add(НачисленоВ)).subtract(ОплаченоВ);

               СписокПоставщиков.put(ProviderID + "", Поставщикtmp);

             }

             // распределяем начисления

             for( Map.Entry<String, ProviderDolg> pair : СписокПоставщиков.entrySet()) {
                 Поставщикtmp = pair.getValue();
                 for (int k = 0; k < this.Calculations.size(); k++) {
                   Calculation Услугаtmp = (Calculation) this.Calculations.elementAt(k);
                   if (Услугаtmp.addr_d_provider == Поставщикtmp.ID)
                   {
                     Поставщикtmp.Начислено = Поставщикtmp.Начислено.add(Услугаtmp.charged).add(Услугаtmp.charged_recalc).subtract(Услугаtmp.facility).subtract(Услугаtmp.facility_recalc);
                   }
                 }
             }

             // начисляем платежи

             Запрос = "SELECT paypackageticket.summa, paypackageticket.p_summa, paypackageticket.datepayd, paypackageticket.addr_d_provider FROM paypackage, paypackageticket WHERE paypackageticket.addr_paypackage = paypackage.id  and paypackage.dateregistred >= " + this.date_modify.toSQL() + " and paypackage.dateregistred < " + ОткрывающийсяМесяц.toSQL() + " and addr_b_accounts = " + this.id + " ORDER BY paypackageticket.datepayd ASC";
             Date ДатаНачалаДляПени = this.date_modify;
             Результат = Соединение.executeQuery(Запрос);
             while (Результат.next()) {
               ProviderID =   Результат.getInt(4);
               Поставщикtmp = СписокПоставщиков.get(ProviderID + "");
               if (Поставщикtmp == null)
               {
                   // проверим - не является ли указанный поставщик корректным
                   Запрос = "SELECT DISTINCT d_organization.name FROM d_organization WHERE d_organization.addr_d_type = 6 and d_organization.id = " + ProviderID;
                   ResultSet ЛокальныйРезультат = ЛокальноеСоединение.executeQuery(Запрос);
                   if (ЛокальныйРезультат.next())
                   {
                       Поставщикtmp = new ProviderDolg();
                       Поставщикtmp.ID = ProviderID;
                       Поставщикtmp.Period = date_modify;
                       Поставщикtmp.d_Name = ЛокальныйРезультат.getString(1);
                       СписокПоставщиков.put(ProviderID + "", Поставщикtmp);
                   }
                   else Поставщикtmp = СписокПоставщиков.get(App_2.gl_diremptyid + "");
               }
               BigDecimal СуммаОплаты = ((BigDecimal) Результат.getObject(1)). setScale(2, BigDecimal.ROUND_HALF_UP);
               Поставщикtmp.Оплачено = Поставщикtmp.Оплачено.add(СуммаОплаты);
             }

             BigDecimal ОстатокПоПоставщикам = Ноль;
             BigDecimal НачисленноПоПоставщикам = Ноль;
             BigDecimal ОплатаПоПоставщикам = Ноль;
             // готовим вставку по поставщикам
             for( Map.Entry<String, ProviderDolg> pair : СписокПоставщиков.entrySet()) {
                 Поставщикtmp = pair.getValue();
                 ОстатокПоПоставщикам = ОстатокПоПоставщикам.add(Поставщикtmp.ОстатокНачало);
                 НачисленноПоПоставщикам = НачисленноПоПоставщикам.add(Поставщикtmp.Начислено);
                 ОплатаПоПоставщикам = ОплатаПоПоставщикам.add(Поставщикtmp.Оплачено);

                 if (Поставщикtmp.Начислено.compareTo(Ноль) == 0 && Поставщикtmp.Оплачено.compareTo(Ноль) == 0 && Поставщикtmp.ОстатокНачало.compareTo(Ноль) == 0) continue;
                 Запрос = "INSERT paycache_pr (addr_b_accounts,  period, remain, charge, paid,  p_remain, p_charge, p_paid, addr_provider)  VALUES ("
                         + this.id
                         + ", " + Поставщикtmp.Period.toSQL()
                         + ", " + Поставщикtmp.ОстатокНачало
                         + ", " + Поставщикtmp.Начислено
                         + ", " + Поставщикtmp.Оплачено
                         + ", 0, 0, 0, " + Поставщикtmp.ID + ")";
                 Соединение.executeUpdate(Запрос);
             }

             // сверяем с итогами месяца, разницу валим в общее

             BigDecimal ОстатокНаНачало = Ноль;
             BigDecimal НачисленоВ = Ноль;
             BigDecimal ОплаченоВ  = Ноль;
             BigDecimal ПениОстатокНаНачало = Ноль;
             BigDecimal ПениНачисленоВ = Ноль;
             BigDecimal ПениОплаченоВ  = Ноль;

             Запрос = "SELECT remain, charge, paid, p_remain, p_charge, p_paid FROM paycache WHERE addr_b_accounts = " + this.id + " and period = " + this.date_modify.toSQL() + " ORDER BY paycache.period DESC";
             Результат = Соединение.executeQuery(Запрос);
             if (Результат.next())
             {
               ОстатокНаНачало = ((BigDecimal) Результат.getObject("remain")). setScale(2, BigDecimal.ROUND_HALF_UP);
               НачисленоВ      = ((BigDecimal) Результат.getObject("charge")). setScale(2, BigDecimal.ROUND_HALF_UP);
               ОплаченоВ       = ((BigDecimal) Результат.getObject("paid")). setScale(2, BigDecimal.ROUND_HALF_UP);

               ПениОстатокНаНачало = ((BigDecimal) Результат.getObject("p_remain")). setScale(2, BigDecimal.ROUND_HALF_UP);
               ПениНачисленоВ      = ((BigDecimal) Результат.getObject("p_charge")). setScale(2, BigDecimal.ROUND_HALF_UP);
               ПениОплаченоВ       = ((BigDecimal) Результат.getObject("p_paid")). setScale(2, BigDecimal.ROUND_HALF_UP);
             }

             if (ОстатокПоПоставщикам.compareTo(ОстатокНаНачало) != 0 || НачисленноПоПоставщикам.compareTo(НачисленоВ) != 0 || ОплатаПоПоставщикам.compareTo(ОплаченоВ) != 0)
             {
                 // обновим строку "Общее"
                 Поставщикtmp = СписокПоставщиков.get(App_2.gl_diremptyid + "");
                 Запрос = "DELETE FROM paycache_pr WHERE addr_b_accounts = " + this.id
                         + " and period = " + Поставщикtmp.Period.toSQL() + " and addr_provider = " + Поставщикtmp.ID;
                 Соединение.executeUpdate(Запрос);

                 Поставщикtmp.ОстатокНачало = Поставщикtmp.ОстатокНачало.add(ОстатокНаНачало.subtract(ОстатокПоПоставщикам));
                 Поставщикtmp.Начислено = Поставщикtmp.Начислено.add(НачисленоВ.subtract(НачисленноПоПоставщикам));
                 Поставщикtmp.Оплачено = Поставщикtmp.Оплачено.add(ОплаченоВ.subtract(ОплатаПоПоставщикам));

                 Запрос = "INSERT paycache_pr (addr_b_accounts,  period, remain, charge, paid,  p_remain, p_charge, p_paid, addr_provider) VALUES ("
                         + this.id
                         + ", " + Поставщикtmp.Period.toSQL()
                         + ", " + Поставщикtmp.ОстатокНачало
                         + ", " + Поставщикtmp.Начислено
                         + ", " + Поставщикtmp.Оплачено
                         + ", 0, 0, 0, " + Поставщикtmp.ID + ")";
                          Соединение.executeUpdate(Запрос);
             }
        }
        finally {
            try {
                if (ЛокальноеСоединение != null) ЛокальноеСоединение.close();
            }
            catch (Exception e) {
                throw new Exception("\r\nЗакрытие месяца по поставщику(Finally): (CloseMonthtoProvider) : " + e.getMessage());
            }
        }
    }

    /**
     * Создание счета из одной строки
     * @param ДатаРасчета Date
     * @param СделатьПерерасчет Date
     * @param b_accounts ResultSet
     * @param Соединение Statement
     * @param типЗагрузки int
     * @param типРасчета int
     * @param КонтейнерАргумент HashMap
     * @param fl_info boolean
     * @throws Exception
     * @return Account
     */

    public static Account getAccount(Date ДатаРасчета, Date СделатьПерерасчет, ResultSet b_accounts, Statement Соединение, int типЗагрузки, int типРасчета, HashMap КонтейнерАргумент, boolean fl_info) throws Exception
    {
         Account Result = new Account(ДатаРасчета, СделатьПерерасчет, b_accounts, Соединение, типЗагрузки, типРасчета, КонтейнерАргумент, fl_info);

         return Result;
    }


    /**
     * ищем услугу по ID
     */

    protected Calculation getCalculation(int CalculationID)
    {
        Calculation Услуга = null;
        for (int n = 0; n < this.Calculations.size(); n++) {
            Услуга = (Calculation) this.Calculations.elementAt(n);
            if (Услуга.addr_d_service == CalculationID) {
              break;
            }
            else Услуга = null;
        }
        return Услуга;
    }



}
