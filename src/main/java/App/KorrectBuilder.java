/*
 * Computes per-account correction amounts for the home and service named in one l_d_home_korrect
 * record, then writes them back to the database. execute() stores the id, connection and warning
 * buffer, and load() reads the record header and builds СчетаДома, which maps each account id to a
 * Struct holding its area S. tip_calc then picks one calculation method, which fills P and Korrect
 * on each Struct and the house totals kept in the instance fields. execute() finally updates
 * b_calculation for each account and the header row inside one transaction, rolling back and
 * rethrowing on any failure. The totals only ever grow from their initial values, so they describe
 * a single execute() call per instance.
 */
package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tool.Date;

//======================================================================================================
public class KorrectBuilder {
    //----------------------------------------------------------------------------------------	
    static final int УСЛУГА=        1;
    /**
     * A mode_flag value that makes load() restrict accounts to addr_d_facility; with any other
     * mode_flag value, УСЛУГА included, load() takes every active account of the home for the
     * service.
     */
    static final int ТАР_ГРУППА=    2;
    //----------------------------------------------------------------------------------------	
    Statement   Соединение;
    /**
     * Caller-owned buffer that execute() stores whole, with single quotes doubled, in the note
     * column of the header row.
     */
    StringBuilder Предупреждения;
    /**
     * Id of the l_d_home_korrect row; it is concatenated unquoted into the SQL in load(),
     * execute() and saveComments().
     */
    private String ID;
    /**
     * Reference date from the header; load_ext1 counts a device as active if it is registered by
     * this date and not verified or unregistered before it.
     */
    private Date period;
    private String addr_d_home;
    private String addr_d_service;
    /**
     * Selects the calculation method in execute(); see ПОТЕРИ and the constants next to it.
     */
    private int tip_calc;
    private String addr_d_facility;
    private int mode_flag;
    /**
     * db and de bound the history rows read by load_ext1 (date_modify) and by отопление2019
     * (period), inclusive at both ends as with SQL BETWEEN.
     */
    private Date db;
    private Date de;
    /**
     * Amount from the header that the area-share methods spread over the accounts, rounded to 2
     * places.
     */
    BigDecimal s_provider; 
    /**
     * Header-level flag: when it is 1, charged_recalc is added into each account's previously
     * charged amount. The same setting applies to all accounts, unlike Struct.meter_flag.
     */
    private int meter_flag;
    private int vid;

    /**
     * House totals written to l_d_home_korrect. The s_* fields hold charges and corrections and
     * the pl_* fields hold areas; in отопление2019, pl_norm sums exp_fact and pl_all sums the
     * volumes Vi+Voi.
     */
    BigDecimal s_fact=new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    BigDecimal s_kvart=new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    BigDecimal s_norm=new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    BigDecimal s_korrect_kvart=new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    BigDecimal s_korrect_norm=new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    BigDecimal pl_all=new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    BigDecimal pl_kvart=new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    BigDecimal pl_norm=new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
//----------------------------------------------------------------------------------------	
    HashMap СчетаДома; 
//----------------------------------------------------------------------------------------	
    public class Struct {
        /**
         * Account id from b_accounts, also the key in СчетаДома and the addr_account used in the
         * update.
         */
        String ID;
        String num_account;
        /**
         * Previously charged amount for the account over the range, net of earlier korrect307
         * corrections.
         */
        BigDecimal P=Dialog.Ноль;         
        /**
         * Set to 1 by load_ext1 when the account has an active device for the service; the methods
         * use it to sort the account into the kvart or norm totals.
         */
        int meter_flag=0;
        BigDecimal meter_fl_end;
        Date date_register;
        /**
         * Share base: addarg when it is non-null and non-zero, otherwise the account's space.
         */
        BigDecimal S=Dialog.Ноль;
        /**
         * Correction written to b_calculation.korrect307; accounts that no method reaches keep the
         * initial value.
         */
        BigDecimal Korrect=Dialog.Ноль;
        /**
         * Per-period calculations of type РасчетПериода, filled only by отопление2019 and read
         * again by saveComments.
         */
        ArrayList расчеты=new ArrayList();
        @Override public final String toString() {
            // Label of the account number used where an account is shown as text.
            return "Л.СЧ."+num_account;
        }
    }
    //----------------------------------------------------------------------------------------	
    //----------------------------------------------------------------------------------------	
    public class РасчетПериода {
        /**
         * Reporting period this calculation belongs to; отопление2019 matches on it so that each
         * period's pass touches only its own entries.
         */
        private Date period;
        int formcalc354;
        BigDecimal space_home; 
        BigDecimal normativ_exp; 
        int inst_ipu;    
        BigDecimal s_ind; 
        BigDecimal s_mop; 
        /**
         * Copied from the history row, then overwritten with the period's СуммаVi for formula 3
         * entries before Voi is computed.
         */
        BigDecimal razn_kv_dom; 
        BigDecimal tarif; 
        /**
         * Individual volume, to 4 places where it is computed here.
         */
        BigDecimal Vi;  
        /**
         * The account's share of the remaining common volume, to 4 places.
         */
        BigDecimal Voi; 
        /**
         * Amount charged earlier for the period, net of korrect307 and, if meter_flag is 1, plus
         * charged_recalc.
         */
        BigDecimal Pnp; 
        /**
         * Recomputed amount tarif*(Vi+Voi), to 2 places; the correction for the period is Pkp-Pnp.
         */
        BigDecimal Pkp; 
    }
    //----------------------------------------------------------------------------------------	
    static final int ПОТЕРИ=3;
    /**
     * tip_calc values dispatched by execute(): ПОТЕРИ runs load_ext1 then потери,
     * п354_от_26_12_2016_ф3_2 runs load_ext1 then отопление, and ОТОПЛЕНИЕ_2019 runs отопление2019
     * alone.
     */
    static final int п354_от_26_12_2016_ф3_2=6;
    static final int ОТОПЛЕНИЕ_2019=7;
    
    
    //----------------------------------------------------------------------------------------	
    public void execute( String arg_ID, Statement arg_Соединение, StringBuilder arg_Предупреждения ) throws Exception {
        try {
            // The arguments are kept in fields because load() and the calculation methods read
            // them without parameters.
            Предупреждения=arg_Предупреждения;
            ID=arg_ID;
            Соединение=arg_Соединение;

            // load() must run first, since it sets tip_calc, the filters and СчетаДома, which
            // everything below reads.
            load();
           
            // Any other tip_calc value runs no method, so the updates below write the initial
            // zero-scale totals and unchanged Korrect values.
            switch (tip_calc) { 
              case ПОТЕРИ: load_ext1();  потери(); break;
              case п354_от_26_12_2016_ф3_2: load_ext1();  отопление(); break;
              case ОТОПЛЕНИЕ_2019: отопление2019();  break;
            }

            // Both the per-account updates and the header update commit together or not at all.
            App_2.app.begin_transaction(Соединение);           
            Iterator it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                // Stores the result for this account and service: Korrect, the share base S, the
                // previous charge P and the account's meter flag.
                String Запрос = "UPDATE b_calculation SET "
                        + "korrect307 = "+Счет.Korrect+", "
                        + "korrect307Si = "+Счет.S+", "
                        + "korrect307Pi = "+Счет.P+", "
                        + "korrect307f = "+Счет.meter_flag+" "
                        + "WHERE  addr_account = "+Счет.ID+" and addr_d_service = "+addr_d_service+"";
                Соединение.executeUpdate(Запрос);
            }
            // Stores the house totals and the accumulated warnings on the header row; doubling
            // single quotes keeps the note a valid SQL literal.
            String Запрос = "UPDATE l_d_home_korrect SET "
                    + "s_fact = "+s_fact+", "
                    + "s_kvart = "+s_kvart+", "
                    + "s_norm = "+s_norm+", "
                    + "s_korrect_kvart = "+s_korrect_kvart+", "
                    + "s_korrect_norm = "+s_korrect_norm+", "
                    + "pl_all = "+pl_all+", "
                    + "pl_kvart = "+pl_kvart+", "
                    + "pl_norm = "+pl_norm+", "
                    + "note = '"+String.valueOf(Предупреждения).replace("'", "''")+"' "
                    + "WHERE id = "+ID;
            Соединение.executeUpdate(Запрос);

            App_2.app.commit_transaction(Соединение);


        } catch (Exception ex) {
            // Undo any partial updates, then rethrow so the caller still sees the original error.
            App_2.app.rollback_transaction(Соединение);
            throw ex;
        }
    }
//----------------------------------------------------------------------------------------	
    private void load_ext1() throws Exception {
        try {
            // Finds devices of the home that are active at period: registered on or before it, and
            // neither verified nor unregistered on or before it, each null date counting as no
            // limit.
            String Запрос="SELECT b_device.addr_account, b_accounts.num_account FROM b_device, b_accounts, d_service "
                    + "WHERE "
                    + "b_accounts.id = b_device.addr_account and "
                    + "b_device.addr_d_service = d_service.id  and "
                    + "b_accounts.addr_home = "+addr_d_home+" and ("
                    + "b_device.date_register is null OR b_device.date_register <= "+period.toSQL()+") and ("
                    + "b_device.date_prover is null OR b_device.date_prover > "+period.toSQL()+") and ("
                    + "b_device.date_unregister is null OR b_device.date_unregister >  "+period.toSQL()+")"; 
                    Запрос+=" and b_device.addr_d_service = "+addr_d_service+"";
            
            ResultSet Результат=Соединение.executeQuery(Запрос);
            // Marks each account that has such a device. Devices of accounts absent from СчетаДома
            // (deleted, or outside the facility filter) are skipped.
            while ( Результат.next()) {
                String account_id=Результат.getString("addr_account");
                Struct Счет=(Struct) СчетаДома.get(account_id);
                if (Счет==null) continue;
                Счет.meter_flag=1;
            }
            
            // Reads the history rows of the home and service modified between db and de; one
            // account may have several rows, and all of them are added into P.
            Запрос="SELECT b_accounts_rep.num_account, b_accounts_rep.addr_b_accounts, b_accounts_rep.space, "
                    + "b_calculation_rep.charged, "
                    + "b_calculation_rep.korrect307, "
                    + "b_calculation_rep.charged_recalc "
                    + "FROM b_accounts_rep, b_calculation_rep "
                    + "WHERE "
                    + "b_calculation_rep.addr_account = b_accounts_rep.id  and "
                    + "b_accounts_rep.addr_home = "+addr_d_home+" and "
                    + "b_calculation_rep.addr_d_service = "+addr_d_service+" and "
                    + "b_accounts_rep.date_modify between "+db.toSQL()+" and "+de.toSQL()+"";

            Результат=Соединение.executeQuery(Запрос);
            while ( Результат.next()) {
                String account_id=Результат.getString("addr_b_accounts");
                Struct Счет=(Struct) СчетаДома.get(account_id);
                if (Счет==null) continue;
                // P gains charged minus korrect307, plus charged_recalc when the header meter_flag
                // is 1. For example, 120.00, 15.00 and 5.00 add 110.00. A null in any used column
                // throws.
                Счет.P=Счет.P.add(  Результат.getBigDecimal("charged").setScale(2, BigDecimal.ROUND_HALF_UP)  );
                Счет.P=Счет.P.subtract(  Результат.getBigDecimal("korrect307").setScale(2, BigDecimal.ROUND_HALF_UP)  );
                if (meter_flag==1) {
                    Счет.P=Счет.P.add(  Результат.getBigDecimal("charged_recalc").setScale(2, BigDecimal.ROUND_HALF_UP)  );
                }
            }
   
            // Splits the area and the charge totals by device presence: metered accounts go into
            // pl_kvart and s_kvart, the rest into pl_norm and s_norm.
            Iterator it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                if (Счет.meter_flag==1){
                    pl_kvart=pl_kvart.add(Счет.S);
                    s_kvart=s_kvart.add(Счет.P);
                } else {
                    pl_norm=pl_norm.add(Счет.S);
                    s_norm=s_norm.add(Счет.P);
                }
            }          
            pl_all=pl_norm.add(pl_kvart);
            // pl_all is the divisor in потери and отопление, so a zero total stops the run here
            // instead of with an ArithmeticException later.
            if (pl_all.compareTo(Dialog.Ноль)==0) {
                throw new Exception("Общая площадь не может быть равна нулю.");
            }
            
        } catch (Exception ex) {
            throw ex;
        }
    }
    /**
     * Writes one l_d_home_korrect_detail row per account whose recomputed and earlier charges
     * differ in at least one period; it uses the расчеты lists filled by отопление2019.
     */
    private void saveComments() throws Exception {
        try {
            Iterator it = СчетаДома.entrySet().iterator();
            App_2.app.begin_transaction(Соединение);
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                // Builds text such as "[p1:7500.00-7400.00=100.00, p2:...]", each p being the
                // period formatted by toReport(1); periods with equal amounts are left out.
                StringBuffer komment=new StringBuffer("");
                for (int i=0;i<Счет.расчеты.size();i++) {
                    РасчетПериода расчет=(РасчетПериода) Счет.расчеты.get(i);
                    if ( расчет.Pkp.compareTo(расчет.Pnp) !=0) {
                        if (komment.length()==0) komment.append("[");
                        else               komment.append(", ");
                        komment.append( расчет.period.toReport(1)+":" ).append(расчет.Pkp).append("-").append(расчет.Pnp).append("=").append(расчет.Pkp.subtract(расчет.Pnp));
                    }
                }
                // Accounts with no differing period get no detail row.
                if (komment.length()>0) {
                    komment.append("]");
                    String Запрос = 
                        "INSERT INTO l_d_home_korrect_detail (id_l_d_home_korrect, addr_b_accounts, num_account, sm, komment) VALUES ("
                            + ID + ", "
                            + Счет.ID + ", "
                            + "'" + String.valueOf(Счет.num_account).replace("'", "''") + "', "
                            + Счет.Korrect + ", "
                            + "'" + komment.toString() + "')";
                    Соединение.executeUpdate(Запрос);
                }
            }
            // фиксируется в execute вместе с корректировками по счетам
        } catch (Exception ex) {
            // Undo the detail inserts and rethrow.
            App_2.app.rollback_transaction(Соединение);
            throw ex;
        }
    }
//----------------------------------------------------------------------------------------	
    private void load() throws Exception {
        try {
            // Reads the header row joined with its service; period, db, de and s_provider must be
            // non-null, because new Date(...) and setScale read them directly.
            String Запрос="SELECT period, addr_d_home, addr_d_service, tip_calc, db, de, s_provider, l_d_home_korrect.meter_flag, l_d_home_korrect.mode_flag, l_d_home_korrect.addr_d_facility, d_service.vid " +
                    "FROM l_d_home_korrect, d_service " +
                    "WHERE l_d_home_korrect.addr_d_service = d_service.id and l_d_home_korrect.id = "+ID+"";
           
            ResultSet Результат=Соединение.executeQuery(Запрос);
            // A missing header row stops the run before anything is calculated or written.
            if ( !Результат.next()) throw new Exception("\r\nНе найдена запись о корректировке (ID="+ID+")");
            
            period=new Date(Результат.getDate("period")); 
            addr_d_home=Результат.getString("addr_d_home");
            addr_d_service=Результат.getString("addr_d_service");
            tip_calc=Результат.getInt("tip_calc");
            db=new Date(Результат.getDate("db"));
            de=new Date(Результат.getDate("de")); 
            s_provider=Результат.getBigDecimal("s_provider").setScale(2, BigDecimal.ROUND_HALF_UP); 
            meter_flag=Результат.getInt("meter_flag"); 
            vid=Результат.getInt("vid"); 
            mode_flag=Результат.getInt("mode_flag"); 
            addr_d_facility=Результат.getString("addr_d_facility");
            
            // Loads the active (undeleted) accounts of the home that have a calculation for the
            // service; these make up every account the methods can correct.
            Запрос="SELECT b_accounts.id, b_accounts.num_account, b_accounts.space, b_calculation.addarg " +
                    "FROM b_accounts, b_calculation " +
                    "WHERE " +
                    "b_calculation.addr_account = b_accounts.id  and " +
                    "b_accounts.del_date is null  and " +
                    "b_accounts.addr_home = "+addr_d_home+" and " +
                    "b_calculation.addr_d_service = "+addr_d_service+"";             
            // With ТАР_ГРУППА, only calculations tied to the header's facility count.
            if (mode_flag==ТАР_ГРУППА) {
                Запрос+=" and b_calculation.addr_d_facility = "+addr_d_facility+"";
            }
          
            Результат=Соединение.executeQuery(Запрос);
            // A fresh map per load, so only accounts returned by this query take part.
            СчетаДома        = new HashMap();
            while ( Результат.next()) {
                Struct Счет=new Struct();
                Счет.ID=Результат.getString    ("id");
                Счет.num_account=Результат.getString    ("num_account");
                // A null or zero addarg falls back to the account's space; for example, addarg 0
                // and space 54.3 give S = 54.30.
                BigDecimal TmpDec =Результат.getBigDecimal    ("addarg");
                if (TmpDec==null) TmpDec=Dialog.Ноль;
                TmpDec=TmpDec.setScale(2, BigDecimal.ROUND_HALF_UP);
                if (TmpDec.compareTo(Dialog.Ноль)!=0) Счет.S=TmpDec;
                  else Счет.S=Результат.getBigDecimal("space").setScale(2, BigDecimal.ROUND_HALF_UP);
                // Keyed by id, so a repeated id keeps only the last row read.
                СчетаДома.put(Счет.ID,Счет);
            }           
        } catch (Exception ex) {
            throw ex;
        }
    }

//----------------------------------------------------------------------------------------	
    private void depricated_отопление_старая_корректировка() throws Exception {
        // Gives each account without a device its area share of s_provider minus its own P, then
        // spreads what remains of s_provider over the metered accounts by area. The second pass
        // needs s_korrect_norm, so the order of the two loops matters.
        try {    
            s_korrect_norm=Dialog.Ноль;
            Iterator it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                if (Счет.meter_flag==1){
                    continue;
                }
                Счет.Korrect=s_provider.
                        multiply(Счет.S).
                        divide(pl_all,2,BigDecimal.ROUND_HALF_UP).
                            subtract( Счет.P );
                s_korrect_norm=s_korrect_norm.add( Счет.Korrect );
            }
            s_korrect_kvart=Dialog.Ноль;
            it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                if (Счет.meter_flag!=1){
                    continue;
                }
                // Remainder = s_provider - s_kvart - s_norm - s_korrect_norm, taken in proportion
                // S/pl_kvart. For example, a remainder of 200, S 40 and pl_kvart 400 give 20.00.
                Счет.Korrect=s_provider.
                        subtract(  s_kvart  ).
                        subtract(  s_norm  ).
                        subtract(  s_korrect_norm  ).
                        multiply(Счет.S).
                        divide(pl_kvart,2,BigDecimal.ROUND_HALF_UP);
                s_korrect_kvart=s_korrect_kvart.add( Счет.Korrect );
            }
            s_fact=s_norm.
                add (s_kvart).
                add (s_korrect_norm).
                add (s_korrect_kvart);
        } catch (Exception ex) {
            // Rethrows with the method name prepended to the message.
            throw new Exception("\r\nметод: отопление"+ex.getMessage());
        }
    }
//----------------------------------------------------------------------------------------	
    private void depricated_вода() throws Exception {
        // Spreads s_provider - s_kvart - s_norm over the accounts without a device only, by
        // S/pl_norm; metered accounts and s_korrect_kvart are left as they are.
        try {    
            s_korrect_norm=Dialog.Ноль;
            Iterator it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                if (Счет.meter_flag==1){
                    continue;
                }
                Счет.Korrect=s_provider.
                            subtract(s_kvart).
                            subtract(s_norm).
                            multiply(Счет.S).
                            divide(pl_norm, 2, BigDecimal.ROUND_HALF_UP);
                s_korrect_norm=s_korrect_norm.add( Счет.Korrect );
            }
   
            s_fact=s_norm.
                add (s_kvart).
                add (s_korrect_norm).
                add (s_korrect_kvart);
        } catch (Exception ex) {
            throw new Exception( "метод: вода(Statement Соединение)"+ex.getMessage() );
        }
    }
//----------------------------------------------------------------------------------------	
    private void потери() throws Exception {
        // Spreads what is left of s_provider after s_kvart and s_norm over all accounts by area,
        // without subtracting each account's own P. For example, 1000 - 300 - 500 = 200, and S 50
        // of pl_all 500 gives 20.00.
        try {  
            s_korrect_norm=Dialog.Ноль;
            s_korrect_kvart=Dialog.Ноль;
            Iterator it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                Счет.Korrect=s_provider.
                            subtract(s_kvart).
                            subtract(s_norm).
                            multiply(Счет.S).
                            divide(pl_all, 2, BigDecimal.ROUND_HALF_UP);
                // The correction is the same formula for every account; the flag only decides
                // which total it is added to.
                if (Счет.meter_flag==1){
                    s_korrect_kvart=s_korrect_kvart.add( Счет.Korrect );
                } else {
                    s_korrect_norm=s_korrect_norm.add( Счет.Korrect );
                }
            }
            // s_fact is the previous charges plus all corrections, i.e. the total after
            // correction.
            s_fact=s_norm.
                add (s_kvart).
                add (s_korrect_norm).
                add (s_korrect_kvart);
        } catch (Exception ex) {
            throw ex;
        }
    }
//----------------------------------------------------------------------------------------	
    private void depricated_отопление_все_ИПУ() throws Exception {
        // Each account's correction is its area share of s_provider minus what it was already
        // charged, with totals split by device presence.
        try { 
            s_korrect_norm=Dialog.Ноль;
            s_korrect_kvart=Dialog.Ноль;
            Iterator it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                Счет.Korrect=s_provider.
                    multiply(Счет.S).
                    divide(pl_all,2,BigDecimal.ROUND_HALF_UP).
                        subtract(  Счет.P  );
                if (Счет.meter_flag==1){
                    s_korrect_kvart=s_korrect_kvart.add( Счет.Korrect );
                } else {
                    s_korrect_norm=s_korrect_norm.add( Счет.Korrect );
                }
            }
            s_fact=s_norm.
                add (s_kvart).
                add (s_korrect_norm).
                add (s_korrect_kvart);
        } catch (Exception ex) {
            throw new Exception("\r\nметод: отопление все ИПУ"+ex.getMessage());
        }
    }
//----------------------------------------------------------------------------------------	
    
//----------------------------------------------------------------------------------------	
    private void отопление() throws Exception {
        // Each account's correction is s_provider*S/pl_all minus its P. For example, 1000*50/500 =
        // 100.00, minus P 80.00 gives 20.00. Summed over all accounts, the shares add up to
        // s_provider up to rounding, so s_fact lands close to s_provider.
        try { 
            s_korrect_norm=Dialog.Ноль;
            s_korrect_kvart=Dialog.Ноль;
            Iterator it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                Struct Счет = (Struct) entry.getValue();
                Счет.Korrect=s_provider.
                    multiply(Счет.S).
                    divide(pl_all,2,BigDecimal.ROUND_HALF_UP).
                        subtract(  Счет.P  );
                if (Счет.meter_flag==1){
                    s_korrect_kvart=s_korrect_kvart.add( Счет.Korrect );
                } else {
                    s_korrect_norm=s_korrect_norm.add( Счет.Korrect );
                }
            }
            s_fact=s_norm.
                add (s_kvart).
                add (s_korrect_norm).
                add (s_korrect_kvart);
        } catch (Exception ex) {
            throw ex;
        }
    }
//----------------------------------------------------------------------------------------	
    private void отопление2019() throws Exception {
        try { 
            // Reads the measured house consumption for each period between db and de, in ascending
            // period order, so the periods are processed in that order below.
            String Запрос = ""
                    + "SELECT period, expense_fact, exp_fact "
                    + "FROM l_d_home_d_facility_rep  "
                    + "WHERE addr_d_home =  "+addr_d_home+" and  "
                    + "addr_d_service = "+addr_d_service+" "
                    + "and period between "+db.toSQL()+" and "+de.toSQL()+" "
                    + "ORDER BY period ASC";
            ResultSet Результат=Соединение.executeQuery(Запрос);
            ArrayList Периоды=new ArrayList();
            while ( Результат.next()) {
                ArrayList newRow = new ArrayList();
                Date Период=new Date(Результат.getDate("period")); 
                newRow.add(Период);
                // A missing measured volume stops the run; a missing exp_fact counts as
                // Dialog.Ноль.
                BigDecimal ПотрОбъем=Результат.getBigDecimal("expense_fact");  if (ПотрОбъем==null)  throw new Exception("Не указан фактический (потребленный) объем.");
                newRow.add(ПотрОбъем);
                BigDecimal НачОбъем=Результат.getBigDecimal("exp_fact");  if (НачОбъем==null) НачОбъем=Dialog.Ноль;
                newRow.add(НачОбъем);
                Периоды.add(newRow);
            }            
//==== цикл ========
            Iterator it;
            // Each period is handled in full, through history rows, the shared sum and the
            // recomputed charges, before the next one starts.
            for (int n=0;n<Периоды.size();n++) {
                ArrayList l_Row=(ArrayList) Периоды.get(n);
                Date Период=(Date)  l_Row.get(0);
                BigDecimal ПотрОбъем=(BigDecimal)  l_Row.get(1);
                BigDecimal НачОбъем=(BigDecimal)  l_Row.get(2);
                // pl_norm here totals exp_fact over the periods, not an area.
                pl_norm=pl_norm.add(НачОбъем);
//===
                Запрос = "SELECT b_accounts_rep.num_account, b_accounts_rep.addr_b_accounts, b_accounts_rep.space, "
                    + "b_calculation_rep.charged, "
                    + "b_calculation_rep.korrect307, "
                    + "b_calculation_rep.charged_recalc, "
                    + "b_calculation_rep.formcalc354, "
                    + "b_calculation_rep.inst_ipu, "
                    + "b_calculation_rep.space_home, "
                    + "b_calculation_rep.s_ind, "
                    + "b_calculation_rep.s_mop, "
                    + "b_calculation_rep.normativ_exp, "
                    + "b_accounts_rep.date_modify, "
                    + "b_calculation_rep.expense, "
                    + "b_calculation_rep.expense_recalc, "
                    + "b_calculation_rep.razn_kv_dom, "
                    + "b_calculation_rep.tarif "
                    + "FROM b_accounts_rep, b_calculation_rep "
                    + "WHERE "
                    + "b_calculation_rep.addr_account = b_accounts_rep.id  and "
                    + "b_accounts_rep.addr_home = "+addr_d_home+" and "
                    + "b_calculation_rep.addr_d_service = "+addr_d_service+" and "
                    + "b_accounts_rep.date_modify = "+Период.toSQL()+"";
                
            Результат=Соединение.executeQuery(Запрос);
            // Both are reset per period, so СуммаVi and the formula 3 flag cover only this
            // period's rows.
            boolean расчет_по_ф3=false;
            BigDecimal СуммаVi=Dialog.Ноль;
            //== цикл по лицевым счетам 
            while ( Результат.next()) {
                String account_id=Результат.getString("addr_b_accounts");
                Struct Счет=(Struct) СчетаДома.get(account_id);
                if (Счет==null) continue;
                int formcalc=Результат.getInt("formcalc354"); 
                // Only the three listed heating formulas create a calculation; accounts under
                // other formulas get no entry and keep their initial Korrect and P.
                switch (formcalc) {
                    case Dialog.отопление_3_1:
                    case Dialog.отопление_3_3:
                    case Dialog.отопление_3: 
                        РасчетПериода расчет=new РасчетПериода();
                        расчет.period=Период;
                        // Same rule as load_ext1: charged minus korrect307, plus charged_recalc
                        // when the header meter_flag is 1.
                        расчет.Pnp=Результат.getBigDecimal("charged").setScale(2, BigDecimal.ROUND_HALF_UP);
                        расчет.Pnp=расчет.Pnp.subtract(Результат.getBigDecimal("korrect307").setScale(2, BigDecimal.ROUND_HALF_UP));
                        if (meter_flag==1) {
                            расчет.Pnp=расчет.Pnp.add(Результат.getBigDecimal("charged_recalc").setScale(2, BigDecimal.ROUND_HALF_UP));
                        }
                        расчет.formcalc354=formcalc;
                        расчет.inst_ipu=Результат.getInt("inst_ipu");
                        расчет.space_home=Результат.getBigDecimal("space_home");
                        расчет.s_ind=Результат.getBigDecimal("s_ind");
                        расчет.s_mop=Результат.getBigDecimal("s_mop");
                        расчет.normativ_exp=Результат.getBigDecimal("normativ_exp");
                        расчет.tarif=Результат.getBigDecimal("tarif");
                        расчет.razn_kv_dom=Результат.getBigDecimal("razn_kv_dom");
                        
                        // Under formula 3, Vi = normativ_exp*ПотрОбъем/(space_home-s_ind+s_mop) to
                        // 4 places. For example, 0.02*100/1000 = 0.0020. Vi stays Dialog.Ноль when
                        // the denominator is zero or when inst_ipu is НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО.
                        if (расчет.formcalc354==Dialog.отопление_3) { // ф.3 п.2
                            расчет_по_ф3=true;
                            расчет.Vi=Dialog.Ноль;
                            BigDecimal Знаменатель=расчет.space_home.subtract(расчет.s_ind).add(расчет.s_mop);
                            if (Знаменатель.compareTo(Dialog.Ноль)!=0) {
                                BigDecimal TmpDec=Результат.getBigDecimal("normativ_exp");
                                if (TmpDec==null) TmpDec=Dialog.Ноль;
                                расчет.normativ_exp=TmpDec;
                                расчет.Vi=(расчет.normativ_exp.multiply(ПотрОбъем)).divide(Знаменатель, 4, BigDecimal.ROUND_HALF_UP);
                            }
                            if (расчет.inst_ipu==Dialog.НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО)  расчет.Vi=Dialog.Ноль;
                        } else {
                            // Other formulas take the volume already stored in expense.
                            расчет.Vi=Результат.getBigDecimal("expense");
                        }
                        // The recalculated volume is added for every formula, and a null there
                        // throws.
                        расчет.Vi=расчет.Vi.add(Результат.getBigDecimal("expense_recalc")); // в пересчетах
                        // СуммаVi collects Vi from every created entry of the period, not only
                        // formula 3 ones.
                        СуммаVi=СуммаVi.add(расчет.Vi);
                        Счет.расчеты.add(расчет);
                        break;
                }  // switch
            } // while по лицевым счетам
//-- по всем расчетам трубы ф3 фиксируем СуммаVi
            if (расчет_по_ф3) {
                it = СчетаДома.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry entry = (Map.Entry) it.next(); Struct Счет = (Struct) entry.getValue();
                    //== цикл по расчетам счета
                    for (int i=0;i<Счет.расчеты.size();i++) { 
                        РасчетПериода расчет=(РасчетПериода) Счет.расчеты.get(i);
                        if (расчет.formcalc354==Dialog.отопление_3 && Период.equals(расчет.period) ) {
                            расчет.razn_kv_dom=СуммаVi;
                        }
                    } 
                } // while по лицевым счетам
            }
//-- зная СуммаVi считаем Voi и Pkp
            it = СчетаДома.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next(); Struct Счет = (Struct) entry.getValue();
                //== цикл по расчетам счета
                for (int i=0;i<Счет.расчеты.size();i++) {
                    РасчетПериода расчет=(РасчетПериода) Счет.расчеты.get(i);
                    if (Период.equals(расчет.period) ) {
                        // Voi = (ПотрОбъем-razn_kv_dom)*normativ_exp/space_home and Pkp =
                        // tarif*(Vi+Voi). For example, (100-40)*50/1000 = 3.0000, and with Vi 2
                        // and tarif 1500, Pkp = 7500.00. A zero space_home throws
                        // ArithmeticException.
                        расчет.Voi = ПотрОбъем.subtract(расчет.razn_kv_dom).multiply(расчет.normativ_exp).divide(расчет.space_home, 4, BigDecimal.ROUND_HALF_UP);
                        расчет.Pkp = расчет.tarif.multiply(расчет.Vi.add(расчет.Voi)).setScale(2, BigDecimal.ROUND_HALF_UP);
                    }
                }
            } 
    } // цикл по периодам

    // After all periods, P sums each account's Pnp and Korrect sums its Pkp-Pnp. All accounts feed
    // s_norm and s_korrect_norm here, s_kvart is not used, and pl_all sums the recomputed volumes.
    s_korrect_norm=Dialog.Ноль;
    s_korrect_kvart=Dialog.Ноль;
    it = СчетаДома.entrySet().iterator();
    while (it.hasNext()) {
        Map.Entry entry = (Map.Entry) it.next(); Struct Счет = (Struct) entry.getValue();
        //== цикл по расчетам счета
        for (int i=0;i<Счет.расчеты.size();i++) { 
            РасчетПериода расчет=(РасчетПериода) Счет.расчеты.get(i);
            Счет.P=Счет.P.add( расчет.Pnp );
            Счет.Korrect=Счет.Korrect.add( расчет.Pkp.subtract(расчет.Pnp) );   // сумма коррекции по счету
            pl_all=pl_all.add( расчет.Vi.add(расчет.Voi) );
        } 
        s_norm=s_norm.add( Счет.P );
        s_korrect_norm=s_korrect_norm.add( Счет.Korrect );
    } 
    // Total after correction: the earlier charges plus the corrections.
    s_fact=s_norm.
                add (s_korrect_norm);


    // Writes the per-period detail rows; the account corrections themselves are stored later by
    // execute().
    saveComments();
        } catch (Exception ex) {
            throw ex;
        }
    }
}
//==============================================================================
