/*
 * Computes a per-service correction, stored in korrect307, as a limit derived from a fixed
 * period's snapshot minus the current charge. The constructor must run first: it loads the
 * account's snapshot row (id, present354, k_present) and that account's calculation rows whose
 * meter_flag is not 1 into Услуги967, keyed by addr_d_service. расчет is then called for each
 * service. It zeroes korrect307, skips services with devices or without a snapshot record, and
 * otherwise compares the limit with the charge. Services coded ГВС_теплоноситель go to
 * расчетГВС2Комп, which adds the ГВС_подогрев component's charge and splits the total correction
 * between both services. Each call overwrites the working values of the shared Calc record it
 * uses.
 */
package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.util.HashMap;

import tool.Date;

public class Korrect967 implements Dialog{
    
    /**
     * Snapshot values set by the constructor. With no snapshot row, id and present354 stay 0,
     * k_present stays null and Услуги967 stays empty, so every later lookup finds no record and no
     * correction is made.
     */
    int id=0;
    Date period;
    BigDecimal k_present;
    int present354=0;
    /**
     * Maps addr_d_service, as a String, to its Calc record. расчет looks records up with "" +
     * Услуга.addr_d_service, while расчетГВС2Комп always uses the key "4".
     */
    HashMap Услуги967 = new HashMap();
    /**
     * One snapshot calculation row plus the working values of the latest correction computed from
     * it: Пдек, Прасч and the capped Korrect.
     */
    private class Calc {
        String addr_d_service; 
        BigDecimal Пдек = Ноль;
        BigDecimal Прасч = Ноль;
        BigDecimal tarif;
        BigDecimal normativ;
        int meter_flag=0;
        BigDecimal Korrect = Ноль;
    }
    /**
     * Cut-off date: on or after it, a service whose inst_ipu is not ОТСУТСТВИЕ_ВОЗМ gets no
     * correction.
     */
    Date апрель2015 = new Date(1,4,2015);
    public Korrect967(Account Счет) throws Exception {        
     try{  
            period = new Date(1,12,2012);
            String Запрос = "SELECT id, present354, k_present FROM b_accounts_rep WHERE b_accounts_rep.date_modify = "+period.toSQL()+" and b_accounts_rep.addr_b_accounts = ";             
            // The account key that is matched depends on ТипЗагрузки: Счет.id for
            // ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ, addr_b_accounts otherwise.
            if (Счет.ТипЗагрузки == Account.ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
                Запрос += Счет.id;
            } else {
                Запрос += Счет.addr_b_accounts;
            }
            ResultSet Результат = Счет.Соединение.executeQuery(Запрос);                                    
            // With no snapshot row the constructor returns without error, leaving the fields at
            // their defaults.
            if (!Результат.next()) return ;
            id = Результат.getInt("id");
            present354 = Результат.getInt("present354");
            // getBigDecimal returns null for a SQL NULL, so setScale would throw, and the
            // exception is rethrown with the Korrect967() prefix.
            k_present = Результат.getBigDecimal("k_present").setScale(4,BigDecimal.ROUND_HALF_UP);          

            // Rows with meter_flag 1 are left out, so a service metered in the snapshot has no
            // Calc record and gets no correction.
            Запрос = "SELECT addr_d_service, tarif, normativ, meter_flag FROM b_calculation_rep WHERE b_calculation_rep.addr_account = "+id+" and meter_flag <> "+1;
            Результат = Счет.Соединение.executeQuery(Запрос);
            while (Результат.next()) {
                Calc Запись = new Calc();
                Запись.addr_d_service = Результат.getString("addr_d_service");
                Запись.tarif = Результат.getBigDecimal("tarif").setScale(2,BigDecimal.ROUND_HALF_UP);                
                Запись.normativ = Результат.getBigDecimal("normativ").setScale(5,BigDecimal.ROUND_HALF_UP);                
                Запись.meter_flag = Результат.getInt("meter_flag");
                // A duplicate addr_d_service replaces the earlier record, so the last row read
                // wins.
                Услуги967.put(Запись.addr_d_service, Запись);
            }
        }catch(Exception ex){
            throw new Exception("\r\n: Korrect967()"+ex.getMessage());            
        }
    }
                       
    /**
     * Sets Услуга.korrect307 for one service. It is reset before any early return, so a skipped
     * service ends with the value Ноль.
     */
    protected void расчет(Account Счет, Calculation Услуга) throws Exception{
        try{
        Услуга.korrect307 = Ноль;
        // t_5_3 is a factor in the limit below; when it equals Ноль, the method stops here.
        if (Услуга.ТарифНаУслугу.t_5_3.compareTo(Ноль) == 0) {
            return;
        }
        if (Счет.inf) {                
            Счет.Info.append("\r\n---Расчет корректировки по поручению президента от 29.04.2013 №Пр-967: (Декабрь 2012г.)");
        }
        // A service missing from СправочникКодов gives null, so equals throws, and the catch below
        // rethrows with the service prefix.
        String кодУслуги = (String) Calculation.СправочникКодов.get("" + Услуга.addr_d_service);
        if (кодУслуги.equals(ГВС_теплоноситель)) {
            расчетГВС2Комп(Счет, Услуга);
            return;
        }
                
        Calc Запись = (Calc) Услуги967.get(""+Услуга.addr_d_service);            
        if(Запись == null){
            if (Счет.inf) {                
                Счет.Info.append("\r\n---Расчет по ИПУ,"+period.toReport(1)+" корректировка не проводится.");
            }
            return;
        }
        // Goes on only when the account date is before апрель2015 or inst_ipu equals
        // ОТСУТСТВИЕ_ВОЗМ; otherwise it logs and stops.
        if(Счет.date_modify.before(апрель2015) ||(Услуга.inst_ipu == ОТСУТСТВИЕ_ВОЗМ)){
        }else {            
            if (Счет.inf) {                
                Счет.Info.append("\r\nРасчет корректировки не проводится, т.к установлен признак наличия возможности ИПУ на услуге (расчет после 04.2015).");
            }
            return;
        } 
        // A repository-loaded service with meter_flag 1 stops silently. Otherwise, any device on
        // the same addr_d_service stops the correction.
        if ((Счет.ТипЗагрузки == Account.ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ) && (Услуга.meter_flag == 1)) {
            return;
        } else {
            for (int i = 0; i < Счет.Devices.size(); i++) {
                Device Счетчик = (Device) Счет.Devices.elementAt(i);
                if (Счетчик.addr_d_service != Услуга.addr_d_service) {                
                    continue;
                }
                if (Счет.inf) {                    
                    Счет.Info.append("\r\n---Расчет по ИПУ, " + Счет.date_modify.toReport(1) + " корректировка не проводится.");
                }
                return;
            }
        }
        // For ВИД_ОТВОД_ХВС or ВИД_ОТВОД_ГВС services, a device on any calculation of the matching
        // ВИД_ХВС or ВИД_ГВС kind also cancels the correction.
        int Вид = 0;
        if (Услуга.vid == ВИД_ОТВОД_ХВС) {
            Вид = ВИД_ХВС;
        }
        if (Услуга.vid == ВИД_ОТВОД_ГВС) {
            Вид = ВИД_ГВС;
        }
        if (Вид != 0) {
            for (int n = 0; n < Счет.Calculations.size(); n++) {
                Calculation Вода = (Calculation) Счет.Calculations.elementAt(n);
                if (Вода.vid != Вид) {
                    continue;
                }
                for (int i = 0; i < Счет.Devices.size(); i++) {
                    Device Счетчик = (Device) Счет.Devices.elementAt(i);
                    if (Счетчик.addr_d_service != Вода.addr_d_service) {
                        continue;
                    }
                    if (Счет.inf) {                      
                        Счет.Info.append("\r\n---Расчет по ИПУ, " + Счет.date_modify.toReport(1) + " корректировка не проводится.");
                    }
                    return;
                }
            }
        }
       
        // Красч uses the account's current present354 and k_present, and Кдек uses the snapshot's;
        // both are rounded to 4 places half-up.
        BigDecimal Красч = new BigDecimal(Счет.present354).multiply(Счет.k_present).setScale(4, BigDecimal.ROUND_HALF_UP);
        BigDecimal Кдек = new BigDecimal(present354).multiply(k_present).setScale(4, BigDecimal.ROUND_HALF_UP);

        // Кдек is the divisor on the limit line, so a zero value ends the method here before
        // divide would throw.
        if(Кдек.compareTo(Ноль) == 0){
            if (Счет.inf) {                
                Счет.Info.append("\r\n---Кдек = 0, отсутствуют проживающие в "+period.toReport(3));
            }
            return;            
        }
               // Example: tarif 30.00, normativ 4.00000, present354 2 and k_present 1.0000 give
               // Кдек 2.0000 and Пдек 30×4×2 = 240.00. With Красч 3.0000 and t_5_3 1.1, the limit
               // is 240×3×1.1/2 = 396.00.
               Запись.Пдек = Запись.tarif.multiply(Запись.normativ).multiply(new BigDecimal(present354).multiply(k_present).setScale(4,BigDecimal.ROUND_HALF_UP)).setScale(2,BigDecimal.ROUND_HALF_UP);
               Запись.Прасч = Услуга.charged;
               Запись.Korrect = Запись.Пдек.multiply(Красч).multiply(Услуга.ТарифНаУслугу.t_5_3).divide(Кдек, 2,BigDecimal.ROUND_HALF_UP);  
               if (Счет.inf) {               
                Счет.Info.append("\r\n---Пдек = Тариф*Норматив*Кдек = " + Запись.tarif + " * " + Запись.normativ + "*(" + present354 + "*" + k_present + ") = " + Запись.Пдек);
                Счет.Info.append("\r\n---Прасч = " + Услуга.charged);
                Счет.Info.append("\r\n---Предельный_размер_платы = Пдек*Красч/Кдек*" + Услуга.ТарифНаУслугу.t_5_3 + " = " + Запись.Пдек + "*" + Красч + "/" + Кдек + "*" + Услуга.ТарифНаУслугу.t_5_3 + " = " + Запись.Korrect);
               }
               // The limit is capped at the charge, so korrect307 is never positive. Charged 500
               // gives 396 − 500 = −104; charged 300 caps the limit to 300 and gives 0.
               if (Запись.Korrect.compareTo(Запись.Прасч) > 0) {         
                        Запись.Korrect = Запись.Прасч;                  
               }
               Услуга.korrect307= Запись.Korrect.subtract(Запись.Прасч);
               if (Счет.inf) {               
                Счет.Info.append("\r\n---Размер_корректировки =  Предельный_размер_платы - Прасч   = " + Запись.Korrect + " - " + Запись.Прасч + " = " + Услуга.korrect307);
               }
        } catch (Exception ex) {
            throw new Exception("Расчет корректировки президента по услуге.  проблема: " + ex.getMessage());
        }
    }
    /**
     * Two-component variant. The limit is checked against the sum of this service's charge and the
     * ГВС_подогрев component's net charge, and the result is split between the two services.
     */
    protected void расчетГВС2Комп(Account Счет, Calculation Услуга) throws Exception{
        try{
        
        if (Счет.inf) {                
            Счет.Info.append("\r\n---Расчет корректировки для двухкомпонентного тарифа по ГВС");
        }
        Услуга.korrect307 = Ноль;
        // The record always comes from key "4", not from this service's addr_d_service.
        Calc Запись = (Calc) Услуги967.get("4");
        if (Запись == null) {
            if (Счет.inf) {                
                Счет.Info.append("\r\n---Расчет по ИПУ," + period.toReport(1) + " корректировка не проводится.");
            }
            return;
        }        
        // No t_5_3 check is made here; расчет makes it before delegating. The remaining
        // eligibility checks match расчет.
        if (Счет.date_modify.before(апрель2015) || (Услуга.inst_ipu == ОТСУТСТВИЕ_ВОЗМ)) {
        } else {            
            if (Счет.inf) {                
                Счет.Info.append("\r\nРасчет корректировки не проводится, т.к установлен признак наличия возможности ИПУ на услуге (расчет после 04.2015).");
            }
            return;
        } 
        if ((Счет.ТипЗагрузки == Account.ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ) && (Услуга.meter_flag == 1)) {
            return;
        } else {
            for (int i = 0; i < Счет.Devices.size(); i++) {
                Device Счетчик = (Device) Счет.Devices.elementAt(i);
                if (Счетчик.addr_d_service != Услуга.addr_d_service) {                
                    continue;
                }
                if (Счет.inf) {                    
                    Счет.Info.append("\r\n---Расчет по ИПУ, " + Счет.date_modify.toReport(1) + " корректировка не проводится.");
                }
                return;
            }
        }                  
        int Вид = 0;
        if (Услуга.vid == ВИД_ОТВОД_ХВС) {
            Вид = ВИД_ХВС;
        }
        if (Услуга.vid == ВИД_ОТВОД_ГВС) {
            Вид = ВИД_ГВС;
        }
        if (Вид != 0) {
            for (int n = 0; n < Счет.Calculations.size(); n++) {
                Calculation Вода = (Calculation) Счет.Calculations.elementAt(n);
                if (Вода.vid != Вид) {
                    continue;
                }
                for (int i = 0; i < Счет.Devices.size(); i++) {
                    Device Счетчик = (Device) Счет.Devices.elementAt(i);
                    if (Счетчик.addr_d_service != Вода.addr_d_service) {
                        continue;
                    }
                    if (Счет.inf) {                      
                        Счет.Info.append("\r\n---Расчет по ИПУ, " + Счет.date_modify.toReport(1) + " корректировка не проводится.");
                    }
                    return;
                }
            }
        }
       
        BigDecimal Красч = new BigDecimal(Счет.present354).multiply(Счет.k_present).setScale(4, BigDecimal.ROUND_HALF_UP);
        BigDecimal Кдек = new BigDecimal(present354).multiply(k_present).setScale(4, BigDecimal.ROUND_HALF_UP);

        if(Кдек.compareTo(Ноль) == 0){
            if (Счет.inf) {                
                Счет.Info.append("\r\n---Кдек = 0, отсутствуют проживающие в "+period.toReport(3));
            }
            return;            
        }
        BigDecimal Сумма_компонент = Ноль;
        Calculation  КомпТЭ = null;
        // Finds the first calculation coded ГВС_подогрев. КомпТЭ is reset after each mismatch, so
        // it is null when none matches.
        for (int n = 0; n < Счет.Calculations.size(); n++) {
            КомпТЭ = (Calculation) Счет.Calculations.elementAt(n);
            String кодУслуги = (String) Calculation.СправочникКодов.get("" + КомпТЭ.addr_d_service);
            if (кодУслуги.equals(ГВС_подогрев)) {
                break;
            }
            КомпТЭ = null;
        }
        Сумма_компонент = Услуга.charged;
        if (КомпТЭ != null) {
            // The component is recalculated with inf switched off, so none of its log lines are
            // added, and inf is restored afterwards. Its net charge, charged minus korrect307, is
            // then added to the sum.
            boolean fl = Счет.inf;
            Счет.inf = false;
            Счет.расчетПоУслуге(КомпТЭ);
            Счет.inf = fl;
            Сумма_компонент = Сумма_компонент.add(КомпТЭ.charged.subtract(КомпТЭ.korrect307));            
        }
        
               Запись.Пдек = Запись.tarif.multiply(Запись.normativ).multiply(new BigDecimal(present354).multiply(k_present).setScale(4,BigDecimal.ROUND_HALF_UP)).setScale(2,BigDecimal.ROUND_HALF_UP);
               Запись.Прасч = Сумма_компонент;               
               // Same limit formula as расчет, but Прасч is the combined charge of both
               // components.
               Запись.Korrect = Запись.Пдек.multiply(Красч).multiply(Услуга.ТарифНаУслугу.t_5_3).divide(Кдек, 2,BigDecimal.ROUND_HALF_UP);  
               if (Счет.inf) {               
                Счет.Info.append("\r\n---Пдек = Тариф*Норматив*Кдек = " + Запись.tarif + " * " + Запись.normativ + "*(" + present354 + "*" + k_present + ") = " + Запись.Пдек);
                Счет.Info.append("\r\n---Прасч = " + Запись.Прасч);
                Счет.Info.append("\r\n---Предельный_размер_платы = Пдек*Красч/Кдек*" + Услуга.ТарифНаУслугу.t_5_3 + " = " + Запись.Пдек + "*" + Красч + "/" + Кдек + "*" + Услуга.ТарифНаУслугу.t_5_3 + " = " + Запись.Korrect);
               }
               if (Запись.Korrect.compareTo(Запись.Прасч) > 0) {         
                        Запись.Korrect = Запись.Прасч;                  
               }
               BigDecimal ОбщаяКорректировка = Запись.Korrect.subtract(Запись.Прасч);
               if (Счет.inf) {               
                Счет.Info.append("\r\n---Размер_корректировки =  Предельный_размер_платы - Прасч   = " + Запись.Korrect + " - " + Запись.Прасч + " = " + ОбщаяКорректировка);
               }
               // общая корректировка делится между компонентами пропорционально их начислениям
               if (Сумма_компонент.compareTo(Ноль) != 0) {
                // Example: a total of −104, Услуга.charged 200 and a sum of 500 give −104×200/500
                // = −41.60 here. With no component, the sum equals Услуга.charged, so this service
                // takes the whole total. A zero sum leaves korrect307 at Ноль.
                Услуга.korrect307 = ОбщаяКорректировка.multiply(Услуга.charged).divide(Сумма_компонент, 2,BigDecimal.ROUND_HALF_UP); 
               }
               
               if (Счет.inf) {               
                Счет.Info.append("\r\n---Размер долевой ГХВ =  " +Услуга.korrect307 );               
               }
               if (КомпТЭ != null) {
                   // The component takes the remainder (−62.40 in the example), so the two shares
                   // add up exactly to the total despite rounding.
                   КомпТЭ.korrect307 = ОбщаяКорректировка.subtract(Услуга.korrect307);
                   if (Счет.inf) {               
                    Счет.Info.append("\r\n---Размер долевой ГТЭ =  " + КомпТЭ.korrect307);
                   }
               }
        } catch (Exception ex) {
            throw new Exception("Расчет корректировки президента по услуге.  проблема: " + ex.getMessage());
        }
    }
}
