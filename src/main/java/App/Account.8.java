package App;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import tool.Date;
import tool.Period;
import tool.Periods;
import tool.TimeMeter;

public class Account implements Dialog{
	HashMap КонтейнерСессииРасчета;
    protected int ТипРасчета;
    StringBuffer Info= new StringBuffer("");
	protected boolean inf = false;	
	Statement Соединение;
	TimeMeter timemeter;
	
	// Результат перерасчета по одной услуге за один прошлый период
	public class Recalc {
		int addr_account;
		Date period;
		BigDecimal charged_old=Ноль, charged_new=Ноль, charged_rec=Ноль;
		BigDecimal  facility_old=Ноль, facility_new=Ноль, facility_rec=Ноль;
		BigDecimal  korrect307_old=Ноль, korrect307_new=Ноль, korrect307_rec=Ноль;
		BigDecimal  k_pov_rec=Ноль;
		public Recalc(Date in_period) throws Exception {
			period=in_period;
		}
		@Override
		public final String toString(){
		 	return "Пер " + period + ", Н[ " + charged_rec + "], Л[ " + facility_rec + "]";
		}
}
	public int id;		
	public  String num_account = "?";	
	public Date date_modify;
	public Date date_recalc, date_rec_reg;
	public BigDecimal k_present = Ноль;		
	public Vector AllResidents = new Vector();
	public Vector Проживающие = new Vector();
	public Vector Calculations = new Vector();		
	public Vector PrevRedaction = new Vector();
    private Date ДатаОбщегоПерерасчета;	
	private void перерасчет(Date ДатаПерерасчета, Connection dbcw) throws Exception {		
		Statement СоединениеРасчета = null;
		try {
			СоединениеРасчета = dbcw.createStatement();						
			Calculation Услуга_old = null; 
			String Запрос = "SELECT " + 
				"id, num_account,  date_modify, addr_flat, addr_home, block_num, flat,room, addr_tenant, f, i, o, " +
				"birthday, space, space_extend, subs_sdd,  date_recalc, date_rec_reg, addr_reason, juridical, "+
				"second_home, peni, note, id_d_performer, notprinted, adress_dost, addr_b_accounts, "+
				"gis_els, fl_not_battery " +				
				"FROM b_accounts_rep  WHERE " +
				"addr_b_accounts = " + id + " "+
				"and  b_accounts_rep.date_modify >=  " + ДатаПерерасчета.toSQL()+ " "+
				"and  b_accounts_rep.date_modify <  " + date_modify.toSQL() + " "+
				"ORDER BY b_accounts_rep.date_modify ASC";
			ResultSet Результат = Соединение.executeQuery(Запрос);
			while (Результат.next()) {												
				Date DCalc = new Date(Результат.getDate("date_modify"));
				Account Счет = Account.getAccount(DCalc, null, Результат, СоединениеРасчета, 1, 1, КонтейнерСессииРасчета, false);				
				Счет.расчетУслуг();
				PrevRedaction.addElement(Счет);					 
			}
                Calculation Услуга_С_Нолями = new Calculation();			
			if(inf)Info.append("\r\n-----------------------------------------------------------------------------------------------\r\n"+
			                   "АНАЛИЗ ПЕРЕРАСЧЕТА:");  
			for (int n=0; n < Calculations.size(); n++) {
				Calculation Услуга = (Calculation)Calculations.elementAt(n);
				if(inf)Info.append("\r\n"+(n+1)+". "+
				                   Calculation.Справочник.get(Услуга.addr_d_service+"")+" ");	
														
				
				if(Услуга.charged_recalc.compareTo(Ноль)!=0) {					
					if(inf)Info.append(", Sпер = 'ручной' перерасчет ("+Услуга.charged_recalc+")");
				}
				
				for (int i=0; i < PrevRedaction.size();i++) {
					Account Счет = (Account)PrevRedaction.elementAt(i);
					
					if(inf)Info.append("\r\n"+Счет.date_modify+": ");
					
					Услуга_old = null;					
					for (int x=0; x<Счет.Calculations.size(); x++) {
						Услуга_old = (Calculation)Счет.Calculations.elementAt(x);						
						if (Услуга.addr_d_service == Услуга_old.addr_d_service)
							break;
						Услуга_old = null;
					}
					
					// услуги не было в прошлой редакции - сравниваем с нулевыми суммами
					if (Услуга_old== null)
					{
						Услуга_old= Услуга_С_Нолями;
					}
					if (Услуга_old.Правило_расчета_удалено) {	
						Info.append("Правило расчета более не поддерживается, перерасчет не возможен.");
					} else {					
						Recalc Пер_т = new Recalc(Счет.date_modify);
						Пер_т.charged_new = Услуга_old.charged;
						Пер_т.charged_old = Услуга_old.charged_real;									
						Пер_т.charged_rec = Пер_т.charged_new.subtract(Пер_т.charged_old);					
						if (Пер_т.charged_new.compareTo( Пер_т.charged_old ) != 0) {						
							Услуга.charged_recalc = Услуга.charged_recalc.add(Пер_т.charged_rec);
							if(inf)Info.append(", Sпер= Sн - Sст = " + Пер_т.charged_new + " - " + Пер_т.charged_old + " = " + Пер_т.charged_rec);  
						}
						Пер_т.korrect307_old = Услуга_old.korrect307_real;
						Пер_т.korrect307_new = Услуга_old.korrect307;
						Пер_т.korrect307_rec = Пер_т.korrect307_new.subtract(Пер_т.korrect307_old);							
						if (Пер_т.korrect307_rec.compareTo(Ноль) != 0 ) {
							if(inf)Info.append(", Пер-т корректировки = " + Пер_т.korrect307_new+" - " + Пер_т.korrect307_old + " = "+Пер_т.korrect307_rec);
							Услуга.korrect307_recalc = Услуга.korrect307_recalc.add(Пер_т.korrect307_rec);
						}
						Пер_т.k_pov_rec = Услуга_old.k_pov_charged.subtract(Услуга_old.k_pov_charged_real);							
						if (Пер_т.k_pov_rec.compareTo(Ноль) != 0 ) {
							if(inf)Info.append(", в т.ч. по повыш. коэф. = " + Услуга_old.k_pov_charged +" - "+ Услуга_old.k_pov_charged_real+" = "+Пер_т.k_pov_rec);
							Услуга.k_pov_charged_recalc = Услуга.k_pov_charged_recalc.add(Пер_т.k_pov_rec);
						}							 							

						расчетЛьготПерерасчет(Услуга, Услуга_old, Счет.date_modify, Пер_т);
						if( 
						Пер_т.charged_rec.compareTo (Ноль) != 0  ||					
						Пер_т.korrect307_rec.compareTo (Ноль) != 0  ||
						Пер_т.k_pov_rec.compareTo (Ноль) != 0  ||
						Пер_т.facility_rec.compareTo (Ноль) != 0 ) {
							Услуга.Перерасчеты.addElement(Пер_т);
						}
					}
				}
			}
                         
		} catch(Exception ex) {
			throw new Exception("\r\nперерасчет() : "+ex.getMessage());
		}
		finally {
			if (СоединениеРасчета != null)
				СоединениеРасчета.close();
		}
	}

	
	private void проверитьНаПроживание(Resident Индивид)	throws Exception {
		try {								
			Periods ПериодРасчета = new Periods();				
			Period TmpPeriod = new Period(date_modify, date_modify);
			TmpPeriod.выровнять(1,1);
			ПериодРасчета.put(TmpPeriod);
			int ДнейВмесяце =  ПериодРасчета.количествоДней();				
			k_present = Ноль;		
				Date De = Индивид.residents_end;
					if (De.equals(Date.getMinDate()))
					    De = Date.getMaxDate();
				Periods ПериодПрописки = new Periods();
				Period Период = new Period(Индивид.residents_begin, De);
				ПериодПрописки.put(Период);					
				Periods Периоды = new Periods();
				Date Dbo = Индивид.date_not_present_begin.addDay(1);
				Date Deo = Индивид.date_not_present.addDay(-1);		
				if( Dbo.after(Deo)) {
					Период = new Period();
				} else {
					Период = new Period(Dbo, Deo);
				}
				Периоды.put(Период);
					Периоды = Периоды.дополнение();
					Периоды = Периоды.пересечение(ПериодПрописки);
					Периоды = Периоды.пересечение(ПериодРасчета);
					ПериодПрописки =ПериодПрописки.пересечение(ПериодРасчета);
					
					int Кпрописки = ПериодПрописки.количествоДней();
					if (Кпрописки > 5)
						Проживающие.add(Индивид);
		
					int ДнейПрожил = Периоды.количествоДней();
					
					if (ДнейПрожил>5) {				
				    AllResidents.addElement(Индивид);
					Индивид.k_present = new BigDecimal(ДнейПрожил).divide(new BigDecimal(ДнейВмесяце),2,BigDecimal.ROUND_HALF_UP).setScale(4, BigDecimal.ROUND_HALF_UP);							
					if (Индивид.k_present.compareTo(ОДИН) == 0) {																
						if(inf) Info.append(Индивид+" постоянно проживающий Кпр. = "+Индивид.k_present+"");
					} else { 										
						if(inf) Info.append(Индивид+" временно проживающий: дней "+ДнейПрожил+" (коэф. Кпр. = "+Индивид.k_present+")");								
					}
					} else {				
						if (inf) {
							if(ДнейПрожил == 0) {
								Info.append(Индивид+" временно отсутствует в расчетном периоде.("+ДнейПрожил+")");
							} else {
								Info.append(Индивид+" в расчетном периоде не учитывается, фактическое проживание менее 5 дней.("+ДнейПрожил+")");	
							}
							if (Индивид.residents_begin.after(De)) {
								Info.append(", НЕВЕРНО УКАЗАН ПЕРИОД ПРОПИСКИ ("+Индивид.residents_begin+"-"+De+") !");
							}
						}
					}									
			} catch(Exception ex) {
				throw new Exception("\r\nрасчетКоличестваПроживающих() : "+ex.getMessage());			
			}
	}
	
	private void расчетЛьготПерерасчет(Calculation УслугаТек, Calculation УслугаСт, Date Период, Recalc ПерерасчетПоУслуге) throws Exception{
		try {	
		
			Hashtable Люди = new Hashtable();			
			LgotnikSumm Льготник, TmpLgotnikSumm;
			int i;
			
			
			for (i=0; i < УслугаТек.Льготники.size(); i++) { 
				Льготник = (LgotnikSumm)УслугаТек.Льготники.elementAt(i);
				TmpLgotnikSumm = (LgotnikSumm)Люди.get(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category);
				if (TmpLgotnikSumm == null) Люди.put(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category,Льготник);
			}
			for (i=0; i < УслугаСт.Льготники.size(); i++) { 
				Льготник = (LgotnikSumm)УслугаСт.Льготники.elementAt(i);
				TmpLgotnikSumm = (LgotnikSumm)Люди.get(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category);
				if (TmpLgotnikSumm == null) Люди.put(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category,Льготник);
			}
			for (i=0; i < УслугаСт.РасчетыСохр.size(); i++) { 
				Льготник = (LgotnikSumm)УслугаСт.РасчетыСохр.elementAt(i);							
				TmpLgotnikSumm = (LgotnikSumm)Люди.get(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category);				
				if (TmpLgotnikSumm == null) Люди.put(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category,Льготник);
			}
			
			Enumeration enumeration = Люди.keys();			
			while (enumeration.hasMoreElements()) {							
				Object key = enumeration.nextElement( );												
				TmpLgotnikSumm = (LgotnikSumm)Люди.get (key);
				Льготник = null;
				for (i=0; i < УслугаТек.Льготники.size(); i++) { 
					Льготник = (LgotnikSumm)УслугаТек.Льготники.elementAt(i);
					if ((Льготник.resident.addr_resident == TmpLgotnikSumm.resident.addr_resident) &&
						(Льготник.resident.addr_category == TmpLgotnikSumm.resident.addr_category)
						) {
						break;
					}
					Льготник = null;
				}
				if (Льготник == null) {
					Льготник = new LgotnikSumm(TmpLgotnikSumm.resident, TmpLgotnikSumm.Льгота);
					УслугаТек.Льготники.addElement(Льготник);
				}
				BigDecimal Было = Ноль;
				for (i=0; i < УслугаСт.РасчетыСохр.size(); i++) { 
					TmpLgotnikSumm = (LgotnikSumm)УслугаСт.РасчетыСохр.elementAt(i);
					if ((Льготник.resident.addr_resident == TmpLgotnikSumm.resident.addr_resident) &&
						(Льготник.resident.addr_category == TmpLgotnikSumm.resident.addr_category)
						) {							
							Было = TmpLgotnikSumm.sumFZ_real.add(TmpLgotnikSumm.sumRZ_real);
							break;
						}
				}
				BigDecimal Стало = Ноль;
				for (i=0; i < УслугаСт.Льготники.size(); i++) { 
					TmpLgotnikSumm = (LgotnikSumm)УслугаСт.Льготники.elementAt(i);
					if ((Льготник.resident.addr_resident == TmpLgotnikSumm.resident.addr_resident) &&
						(Льготник.resident.addr_category == TmpLgotnikSumm.resident.addr_category)
						) {
						Стало = TmpLgotnikSumm.sumFZ.add(TmpLgotnikSumm.sumRZ);  
						break;
					} 				
				}								
				BigDecimal СуммаПерерасчета = Стало.subtract(Было);
				Льготник.sum_recalc = Льготник.sum_recalc.add(СуммаПерерасчета);
														
				Льготник.addRecalc(Период, СуммаПерерасчета);
				if (Льготник.Льгота != null && Льготник.Льгота.type_msp == 0) {
					УслугаТек.facility_recalc = УслугаТек.facility_recalc.add(СуммаПерерасчета);
					ПерерасчетПоУслуге.facility_old = ПерерасчетПоУслуге.facility_old.add(Было);
					ПерерасчетПоУслуге.facility_new = ПерерасчетПоУслуге.facility_new.add(Стало);
					ПерерасчетПоУслуге.facility_rec = ПерерасчетПоУслуге.facility_rec.add(СуммаПерерасчета);
				}					
			}
		} catch(Exception ex) {
			throw new Exception("\r\nрасчетЛьготАнализПерерасчетаЛьготников() : "+ex.getMessage());
		}
	}
	
	public void расчет(Connection dbcw)	throws Exception {
		try {
			
			timemeter.start("Тр");
			расчетУслуг();
			timemeter.stop("Тр");
			
			timemeter.start("Тп");
			if(date_modify.equals(date_rec_reg) && ДатаОбщегоПерерасчета == null) 
				перерасчет(date_recalc, dbcw);		
			else {
				if (date_modify.equals(date_rec_reg) && ДатаОбщегоПерерасчета != null) {
					if (date_recalc.before(ДатаОбщегоПерерасчета)) {
						ДатаОбщегоПерерасчета =	date_recalc;
					} 
					{		
						перерасчет(ДатаОбщегоПерерасчета,dbcw);
					}
				} else {
					if (ДатаОбщегоПерерасчета != null) {
						перерасчет(ДатаОбщегоПерерасчета,dbcw);
					}
				}
			}
			timemeter.stop("Тп");
			
			timemeter.start("Тc");
            if(ТипРасчета==3)
                SaveInDbClearRecalc(dbcw);
            else
                SaveInDb(dbcw);
			timemeter.stop("Тc");
		} catch (Exception ex) {
			throw new Exception("Расчет по л.сч "+num_account+": " + ex.getMessage());
		}
	}


}
