package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog {

	HashMap КонтейнерСессииРасчета;
	protected int ТипЗагрузки;
	protected int ТипРасчета;

	StringBuffer Info = new StringBuffer("");
	
	protected boolean inf = false;

	Statement Соединение;

//*** данные из b_account
	public int id;
	public String addr_b_accounts; //только при расчете из отчета, для загрузки показаний и т.п.
	public String num_account="?";
	public tool.Date date_modify;
	public int addr_flat;
	public int addr_home;
	public String block_num;
	public String flat;
	public String room;
	public int addr_tenant;
	public String fam;
	public String im;
	public String otch;
	public Date birthday;
	public BigDecimal space;	
	public BigDecimal space_extend;
	public BigDecimal space_home=Ноль;

	public Date date_recalc;
	public Date date_rec_reg;
	
	public int addr_reason;
	public int juridical;
	public int peni;
	public String note;
	public String id_d_performer;
	public String els;
	public int not_present=0;
	public int present=0;
	public int present354=0;
	public BigDecimal k_present=Ноль;

	public int notprinted=0;
	String adress_dost;
	
	public int fl_not_battery=0;
	
	public Vector Residents = new Vector();		// список проживающих с id
	public Vector AllResidents = new Vector();	// все проживающие для обычного 354 и все - и постоянно и временно проживающие
	public Vector Проживающие = new Vector();	// проживающие по факту постоянно
	public Vector Owners = new Vector();	// собственники
	public Vector Calculations = new Vector();	// список рассчитываемых услуг
	public Vector Devices = new Vector();	// список используемых ИПУ
	public Vector Badqualitys = new Vector(); //список актов о некачественности
	public Home Дом;

	private void loadFromDb(ResultSet b_accounts) 
	throws UFRException {
		
		try {
			String Table1;
			String Table2;
			
			if (ТипЗагрузки==1) {
				Table1 = "b_residents_rep";
				Table2 = "b_calculation_rep";
				addr_b_accounts = b_accounts.getString("addr_b_accounts");
			} else {
				Table1 = "b_residents";
				Table2 = "b_calculation";
			}
	
			id = b_accounts.getInt("id");

			num_account = b_accounts.getString("num_account");
			
			if (ТипЗагрузки==0) {
				Date ДатаПоследнегоРасчета= new Date(b_accounts.getDate("date_modify")); 
				if (ДатаПоследнегоРасчета.equals(Date.getMinDate())) {
					ДатаПоследнегоРасчета = date_modify.addMonth(-1);
				}
				else {
					if (ТипРасчета == 1) {
						date_modify=ДатаПоследнегоРасчета.addMonth(1);
					}
				}
				
				if (ДатаПоследнегоРасчета.addMonth(1).before(date_modify)) {
					throw new UFRException("Необходим расчет за "+ДатаПоследнегоРасчета.addMonth(1)+" г.");
				}
				
				if (ДатаПоследнегоРасчета.addMonth(1).after(date_modify)) {
					throw new UFRException("Расчет за "+date_modify+" уже сделан.");
				}
			}
			
			addr_flat = b_accounts.getInt("addr_flat");
			addr_home = b_accounts.getInt("addr_home");
			block_num = b_accounts.getString("block_num");
			flat = b_accounts.getString("flat");
			if (flat == null) {
				flat = "";
			}
			room = b_accounts.getString("room");
			if (room == null) {
				room = "";
			}
			addr_tenant = b_accounts.getInt("addr_tenant");
			fam = b_accounts.getString("f");
			im = b_accounts.getString("i");
			if (im == null) {
				im = "";
			}
			otch = b_accounts.getString("o");
			if (otch == null) {
				otch = "";
			}
			
			birthday = new Date(b_accounts.getDate("birthday"));
	
			space = b_accounts.getBigDecimal("space").setScale(2, BigDecimal.ROUND_HALF_UP);
			space_extend = b_accounts.getBigDecimal("space_extend").setScale(2, BigDecimal.ROUND_HALF_UP);
			
			date_recalc = new Date(b_accounts.getDate("date_recalc"));
			date_rec_reg = new Date(b_accounts.getDate("date_rec_reg"));
			addr_reason = b_accounts.getInt("addr_reason");
			juridical = b_accounts.getInt("juridical");
			peni = b_accounts.getInt("peni");
			note = b_accounts.getString("note");
			if (note == null) {
				note = "";
			}
			id_d_performer = b_accounts.getString("id_d_performer");
			notprinted=b_accounts.getInt("notprinted");
			adress_dost=b_accounts.getString("adress_dost");
			if (adress_dost==null)
				adress_dost="";
			

			HashMap Tmp_HashMap = (HashMap)КонтейнерСессииРасчета.get("ДОМА");
			if (Tmp_HashMap == null) {
				Tmp_HashMap = new HashMap();
				КонтейнерСессииРасчета.put("ДОМА",Tmp_HashMap);
			}

			Дом = (Home)Tmp_HashMap.get(addr_home);
			if (Дом == null) {
				Дом = new Home(addr_home);
				Дом.loadFromDb(Соединение);
				Tmp_HashMap.put(addr_home, Дом);
			}

			if (ТипЗагрузки==1) {
				els = b_accounts.getString("gis_els");
				fl_not_battery=b_accounts.getInt("fl_not_battery");
			} else {
				els = b_accounts.getString("els"); 
				
				if (Дом.not_battery == 1 && Дом.date_not_battery.after(Date.getMinDate()))  {
					fl_not_battery = 1;
				} else {
					fl_not_battery=0;
				}
				
			}
			space_home=Дом.получитьПлощадьЛСчетовПоИсполнителю(id_d_performer, Соединение);// общая площадь лицевых по дому для исполнителя
			

//*** загружаем данные о проживающих адрес, лицевой, ФИО, день рождения
			String Запрос = "SELECT addr_resident, f, i, o, birthday, addr_category, "+ 
			" addr_d_relatives, in_family, residents_begin, residents_end, lgota_end, doc_attributs, addr_demgroup, date_not_present_begin, date_not_present, nusv, addr_mesto_raboty"+
			" FROM "+Table1+" WHERE addr_flat = "+addr_flat;
			
			if (ТипЗагрузки==1) {
				Запрос += " and date_modify = "+date_modify.toSQL();
			}
			
			ResultSet Результат = Соединение.executeQuery(Запрос);
			
			while (Результат.next()) {
				Resident Индивид = new Resident();
				Индивид.addr_resident = Результат.getInt("addr_resident");
				Индивид.f = Результат.getString("f");
				Индивид.i = Результат.getString("i");
				Индивид.o = Результат.getString("o");
				Индивид.birthday= new Date(Результат.getDate("birthday"));
				Индивид.addr_category = Результат.getInt("addr_category");
				Индивид.addr_d_relatives = Результат.getInt("addr_d_relatives");				
				Индивид.date_not_present_begin= new Date(Результат.getDate("date_not_present_begin"));
				Индивид.date_not_present= new Date(Результат.getDate("date_not_present"));
				
				Индивид.in_family = Результат.getInt("in_family");
				Индивид.residents_begin = new Date(Результат.getDate("residents_begin"));
				Индивид.residents_end = new Date(Результат.getDate("residents_end"));
				Индивид.lgota_end = new Date(Результат.getDate("lgota_end"));
				Индивид.doc_attributs = Результат.getString("doc_attributs");
				Индивид.addr_demgroup = Результат.getString("addr_demgroup");
				Индивид.nusv = Результат.getString("nusv");
				Индивид.addr_mesto_raboty = Результат.getInt("addr_mesto_raboty");

				if (Индивид.addr_demgroup == null) {
					Индивид.addr_demgroup = "" ;
				}

				if (Индивид.nusv == null) {
					Индивид.nusv = "" ;
				}
				
				if (Индивид.addr_category!=1) { //не оформлена веерная льгота
					if (Индивид.lgota_end.after(Date.getMinDate()) && Индивид.lgota_end.before(date_modify)) { //есть дата окончания и она до текущего месяца 
						Индивид.addr_category=1;//устанавливаем статус обычного человека
					}
				}
				
				проверитьНаПроживание(Индивид);
				if (
						(Индивид.residents_end.after(Date.getMinDate()) && Индивид.residents_end.before(date_modify.setDay(16))) ||
						(Индивид.residents_begin.after(Date.getMinDate()) && Индивид.residents_begin.after(date_modify.setDay(15)))
				   )
				{
					// Если человек не зарегистрирован, то подлежит обработке только для особых услуг
					
				} else {
					present++; // увеличиваем количество зарегистрированных
					Индивид.not_present=0;
					if (!Индивид.date_not_present_begin.equals(Date.getMinDate()) || !Индивид.date_not_present.equals(Date.getMinDate())) {
						Индивид.date_not_present_end = Индивид.date_not_present;
						if (Индивид.date_not_present_end.equals(Date.getMinDate())) {
							Индивид.date_not_present_end = Date.getMaxDate();
						}
						
						if (
							(Индивид.date_not_present_begin.before(date_modify.setDay(16))) &&
							(date_modify.setDay(14).before(Индивид.date_not_present_end))) {
							not_present++;
							Индивид.not_present=1;
						}
					}
					
					Residents.addElement(Индивид);
				}																		
			}
			
			if (inf) {
				Info.append("\r\nКол-во проживающих: "+Проживающие.size());
			}
			
			present354 = AllResidents.size();
			
			if (present354 > 0) {
				for (int i=0; i < AllResidents.size();i++) {
					Resident Индивид = (Resident)AllResidents.elementAt(i);
					k_present=k_present.add(Индивид.k_present);
				}
				k_present=k_present.divide(new BigDecimal(present354),4,BigDecimal.ROUND_HALF_UP).setScale(4,BigDecimal.ROUND_HALF_UP);
	
				if (inf) {
					Info.append("\r\nКоличество постоянно и временно проживающих = "+present354+", (коэф Кпр.ср. = "+k_present+")");
				}
			} else {
				if (inf) {
					Info.append("\r\nПроживающих нет. = "); 
				}
			}

//*** если нет проживающих, то загружаются собственники
			if (present354 ==0) {
				Запрос = "SELECT b_ownership.id, b_ownership.doc_nomer"+
				" FROM b_ownership "+
				" WHERE (b_ownership.doc_date is null OR b_ownership.doc_date < "+date_modify.addMonth(1).toSQL()+") and "+
				"(b_ownership.del_date is null OR b_ownership.del_date > "+date_modify.addMonth(1).toSQL()+") and b_ownership.id_d_flat = "+addr_flat;

				Результат = Соединение.executeQuery(Запрос);
				while (Результат.next()) {
					String StrOwnerId = Результат.getInt("id")+"";
					Owners.addElement(StrOwnerId);
				}
			}

//*** загружаем начисленные услуги в b_calculation
			Запрос = "SELECT tarif, note, group_pr, person_pr, addr_d_service, id_d_rschet, addr_d_provider, "+
			"addr_d_facility, expense, expense_add, expense_recalc, expense_fact,  meter_flag,  meter_mode, meter_mode_calc, "+ 
			" normativ1, k307, korrect307, korrect307Si, korrect307Pi, korrect307f, space_home, s_mop, s_ind, razn_meter_end, razn_home_fact, razn_kv_dom, razn_kv, formcalc354, "+
			"addarg, ktk_expense_add, inst_ipu, inst_date, s_ipu ";
			if (ТипЗагрузки==1) { 
				Запрос+= ", vid, charged, korrect307, k_pov_charged, charged_odn, k_pov";
			}
			Запрос+= " FROM "+Table2+" WHERE addr_account = "+id;
			
			Результат = Соединение.executeQuery(Запрос);
			
			while (Результат.next()) {
				Calculation Услуга = new Calculation();
				Услуга.tarif = Результат.getBigDecimal("tarif").setScale(2, BigDecimal.ROUND_HALF_UP);
				Услуга.note = Результат.getString("note");
				if (Услуга.note == null) {
					Услуга.note = "";
				}
				Услуга.group_pr = Результат.getBigDecimal("group_pr").setScale(6, BigDecimal.ROUND_HALF_UP);
				Услуга.person_pr = Результат.getBigDecimal("person_pr").setScale(6, BigDecimal.ROUND_HALF_UP);
				Услуга.addr_d_service = Результат.getInt("addr_d_service");
				Услуга.id_d_rschet = Результат.getInt("id_d_rschet");
				Услуга.addr_d_provider = Результат.getInt("addr_d_provider");
				Услуга.addr_d_facility = Результат.getInt("addr_d_facility");
				Услуга.meter_flag = Результат.getInt("meter_flag");
				Услуга.meter_mode = Результат.getInt("meter_mode");
				Услуга.meter_mode_calc = Результат.getInt("meter_mode_calc");
				
				Услуга.expense = Результат.getBigDecimal("expense").setScale(4,BigDecimal.ROUND_HALF_UP);
				Услуга.expense_recalc = Результат.getBigDecimal("expense_recalc").setScale(4,BigDecimal.ROUND_HALF_UP);
				Услуга.expense_add = Результат.getBigDecimal("expense_add").setScale(4,BigDecimal.ROUND_HALF_UP);
				
				Услуга.expense_fact= Результат.getBigDecimal("expense_fact").setScale(4,BigDecimal.ROUND_HALF_UP);
				
				Услуга.normativ1 = (BigDecimal) Результат.getObject("normativ1");
				
				if (Услуга.normativ1==null) {
					Услуга.normativ1=Ноль;
				}
				
				Услуга.normativ1=Услуга.normativ1.setScale(5,BigDecimal.ROUND_HALF_UP);
				
				Услуга.k307 = Результат.getBigDecimal("k307").setScale(3,BigDecimal.ROUND_HALF_UP);
				Услуга.korrect307 = Результат.getBigDecimal("korrect307").setScale(2, BigDecimal.ROUND_HALF_UP);

				Услуга.korrect307Si = Результат.getBigDecimal("korrect307Si");
				if (Услуга.korrect307Si!=null) {
					Услуга.korrect307Si = Услуга.korrect307Si.setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.korrect307Pi = Результат.getBigDecimal("korrect307Pi");
				if (Услуга.korrect307Pi!=null) {
					Услуга.korrect307Pi = Услуга.korrect307Pi.setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.korrect307f = Результат.getInt("korrect307f");
				
				Услуга.s_mop = Результат.getBigDecimal("s_mop");
				if (Услуга.s_mop!=null) {
					Услуга.s_mop = Услуга.s_mop.setScale(2, BigDecimal.ROUND_HALF_UP);
				} else {
					Услуга.s_mop = Ноль;
				}
				
				Услуга.space_home = Результат.getBigDecimal("space_home");
				if (Услуга.space_home!=null) {
					Услуга.space_home = Услуга.space_home.setScale(2, BigDecimal.ROUND_HALF_UP);
				} else {
					Услуга.space_home = Ноль;
				}
				
				Услуга.s_ind = Результат.getBigDecimal("s_ind");
				if (Услуга.s_ind!=null) {
					Услуга.s_ind = Услуга.s_ind.setScale(2, BigDecimal.ROUND_HALF_UP);
				} else {
					Услуга.s_ind = Ноль;
				}
			
				Услуга.razn_meter_end = Результат.getBigDecimal("razn_meter_end");
				if (Услуга.razn_meter_end!=null) {
					Услуга.razn_meter_end = Услуга.razn_meter_end.setScale(3,BigDecimal.ROUND_HALF_UP);
				}

				Услуга.razn_home_fact = Результат.getBigDecimal("razn_home_fact");
				if (Услуга.razn_home_fact!=null) {
					Услуга.razn_home_fact = Услуга.razn_home_fact.setScale(4,BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.razn_kv_dom = Результат.getBigDecimal("razn_kv_dom");
				if (Услуга.razn_kv_dom!=null) {
					Услуга.razn_kv_dom = Услуга.razn_kv_dom.setScale(4,BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.razn_kv = Результат.getBigDecimal("razn_kv");
				if (Услуга.razn_kv!=null) {
					Услуга.razn_kv = Услуга.razn_kv.setScale(4,BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.formcalc354 = Результат.getString("formcalc354");
				Услуга.addarg = Результат.getBigDecimal("addarg");
				if (Услуга.addarg == null) {
					Услуга.addarg = Ноль;
				} else {
					Услуга.addarg = Услуга.addarg.setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.ktk_expense_add = Результат.getBigDecimal("ktk_expense_add");
				if (Услуга.ktk_expense_add == null) {
					Услуга.ktk_expense_add = Ноль;
				} else {
					Услуга.ktk_expense_add = Услуга.ktk_expense_add.setScale(4, BigDecimal.ROUND_HALF_UP);
				}

				Услуга.inst_ipu = Результат.getInt("inst_ipu");
				Услуга.inst_date = new Date(Результат.getDate("inst_date"));
				Услуга.s_ipu = Результат.getBigDecimal("s_ipu");
				
				if (ТипЗагрузки==1) {
					Услуга.vid = Результат.getInt("vid");
					Услуга.k_pov = Результат.getBigDecimal("k_pov");
					if (Услуга.k_pov == null) {
						Услуга.k_pov =  Ноль;
					} else {
						Услуга.k_pov =  Услуга.k_pov.setScale(2,BigDecimal.ROUND_HALF_UP);
					}
						
					Услуга.charged_real = Результат.getBigDecimal("charged").setScale(2,BigDecimal.ROUND_HALF_UP);
					Услуга.korrect307_real = Результат.getBigDecimal("korrect307").setScale(2,BigDecimal.ROUND_HALF_UP);
					Услуга.k_pov_charged_real = Результат.getBigDecimal("k_pov_charged");
					if (Услуга.k_pov_charged_real == null)  {
						Услуга.k_pov_charged_real = Ноль;
					} 
					Услуга.k_pov_charged_real = Услуга.k_pov_charged_real.setScale(2,BigDecimal.ROUND_HALF_UP);
					Услуга.charged_odn = Результат.getBigDecimal("charged_odn").setScale(2,BigDecimal.ROUND_HALF_UP);
				} else {
					Услуга.vid = new Integer((String)Calculation.СправочникПодвидов.get(""+Услуга.addr_d_service)).intValue();
				}
				Calculations.addElement(Услуга);
			}
	
			//грузим дополнительные параметры расчета
			
			Запрос = "SELECT addr_d_service, p_key, p_val FROM b_calc_parm WHERE addr_account = "+id;
			Запрос = Запрос + " and (db is null OR db <= "+date_modify.toSQL()+")";
			Запрос = Запрос + " and (de is null OR de >= "+date_modify.toSQL()+")";
			Результат = Соединение.executeQuery(Запрос);
			
			while (Результат.next()) {
				int tmpsrvid = Результат.getInt("addr_d_service");
				for (int i = 0; i < Calculations.size(); i++) {
					Calculation Услуга = (Calculation)Calculations.elementAt(i);
					if (Услуга.addr_d_service == tmpsrvid) {
						Услуга.Параметры.put(""+Результат.getInt("p_key"), Результат.getString("p_val"));
						break;
					}
				}
			}
	
			//вручную перерасчитываемые услуги			
			if (ТипЗагрузки==0) {
				for (int i = 0; i < Calculations.size(); i++) {
					
					Calculation Услуга = (Calculation)Calculations.elementAt(i);
		
					Запрос = "SELECT sum(b_calculation_rep_rec.charged_rec), sum(b_calculation_rep_rec.k_pov_rec), sum(b_calculation_rep_rec.korrect307_rec)"+
					" FROM b_calculation_rep_rec"+
					" WHERE b_calculation_rep_rec.hand_mode <> 0"+
					" AND b_calculation_rep_rec.addr_b_accounts = "+id+
					" AND b_calculation_rep_rec.addr_d_service = "+Услуга.addr_d_service+
					" AND  b_calculation_rep_rec.date_modify = "+date_modify.toSQL();
					Результат = Соединение.executeQuery(Запрос);
			
					while (Результат.next()) {
		
						Услуга.charged_recalc= Результат.getBigDecimal(1);
						if (Услуга.charged_recalc==null) {
							Услуга.charged_recalc=Ноль;
						}
						Услуга.charged_recalc=Услуга.charged_recalc.setScale(2, BigDecimal.ROUND_HALF_UP);
		
						Услуга.k_pov_charged_recalc= Результат.getBigDecimal(2);
						if (Услуга.k_pov_charged_recalc==null) {
							Услуга.k_pov_charged_recalc=Ноль;
						}
						Услуга.k_pov_charged_recalc=Услуга.k_pov_charged_recalc.setScale(2, BigDecimal.ROUND_HALF_UP);
		
						Услуга.korrect307_recalc= Результат.getBigDecimal(3);
						if (Услуга.korrect307_recalc==null) {
							Услуга.korrect307_recalc=Ноль;
						}
						Услуга.korrect307_recalc = Услуга.korrect307_recalc.setScale(2, BigDecimal.ROUND_HALF_UP);
					}
				}
			} else { // перерасчеты по рассчитанному счету
				
				Запрос = "SELECT b_calculation_rep_rec.charged_rec, korrect307_rec, k_pov_rec, "+
				" b_calculation_rep_rec.addr_d_service"+
				" FROM b_calculation_rep_rec"+
				" WHERE b_calculation_rep_rec.hand_mode = 0"+
				" AND b_calculation_rep_rec.addr_b_accounts = "+addr_b_accounts+
				" AND  b_calculation_rep_rec.period = "+date_modify.toSQL();
				
				Результат = Соединение.executeQuery(Запрос);
		
				while (Результат.next()) {
					int serv_id=Результат.getInt("addr_d_service");
		
					for (int i = 0; i < Calculations.size(); i++) {
						
						Calculation Услуга = (Calculation)Calculations.elementAt(i);
						if (Услуга.addr_d_service == serv_id) {
		
							Услуга.charged_real=Услуга.charged_real.add(Результат.getBigDecimal("charged_rec").setScale(2,BigDecimal.ROUND_HALF_UP));
							
							BigDecimal TmpD=Результат.getBigDecimal("korrect307_rec");
							if (TmpD==null) {
								TmpD=Ноль;
							}
							Услуга.korrect307_real=Услуга.korrect307_real.add(TmpD.setScale(2,BigDecimal.ROUND_HALF_UP));
							
							TmpD=Результат.getBigDecimal("k_pov_rec");
							if (TmpD==null) {
								TmpD=Ноль;
							}
							Услуга.k_pov_charged_real=Услуга.k_pov_charged_real.add(TmpD.setScale(2,BigDecimal.ROUND_HALF_UP));
				
							break;
						}
					}
				}
			}

//*** если используются ИПУ, то загружаем их список из b_device 
			if (ТипЗагрузки==0) {
				Запрос = "SELECT id, b_device.nom_act, addr_d_service, date_transfer, meter_fl_beg, meter_fl_end, d_expense, "+
				"d_expense_recalc, arm_source, date_last_transfer, date_prover, addr_model, avg_ipu, date_register, date_unregister"+
				" FROM b_device "+
				" WHERE (b_device.date_unregister is null OR b_device.date_unregister >= "+date_modify.toSQL()+") and addr_account = "+id;

			} else {
				Запрос = "SELECT b_device.id, b_device.nom_act, b_device.addr_d_service, b_device_rep.date_transfer, "+
				"b_device_rep.meter_fl_beg, b_device_rep.meter_fl_end, b_device_rep.d_expense, b_device_rep.d_expense_recalc,"+ 
				" b_device_rep.arm_source, b_device_rep.date_last_transfer, b_device.date_prover,"+ 
				" b_device.addr_model, b_device.avg_ipu, date_register, date_unregister"+
				" FROM b_device, b_device_rep"+
				" WHERE b_device_rep.b_device_id = b_device.id and"+ 
				" b_device_rep.period = "+date_modify.toSQL()+" and"+ 
				" b_device.addr_account = "+addr_b_accounts;
			}
			
			Результат = Соединение.executeQuery(Запрос);
			if (inf) {
				Info.append("\r\nЗагрузка установленных ИПУ...");
			}
			
			while (Результат.next()) {
				Device Счетчик = new Device();
				Счетчик.id = Результат.getInt("id");
				Счетчик.nom_act = Результат.getString("nom_act"); 
				
				Счетчик.addr_d_service = Результат.getInt("addr_d_service"); 
				Счетчик.date_transfer = new Date(Результат.getDate("date_transfer"));
				Счетчик.meter_fl_beg = Результат.getBigDecimal("meter_fl_beg").setScale(3,BigDecimal.ROUND_HALF_UP);
				Счетчик.meter_fl_end = Результат.getBigDecimal("meter_fl_end").setScale(3,BigDecimal.ROUND_HALF_UP);
				Счетчик.d_expense = Результат.getBigDecimal("d_expense").setScale(4,BigDecimal.ROUND_HALF_UP);
				Счетчик.d_expense_recalc = Результат.getBigDecimal("d_expense_recalc").setScale(4,BigDecimal.ROUND_HALF_UP);
				Счетчик.arm_source = Результат.getBigDecimal("arm_source");
				Счетчик.date_last_transfer = new Date(Результат.getDate("date_last_transfer"));
				Счетчик.date_prover = new Date(Результат.getDate("date_prover"));
				Счетчик.addr_model = Результат.getBigDecimal("addr_model");
				Счетчик.avg_ipu = Результат.getBigDecimal("avg_ipu");
				Счетчик.date_register = new Date(Результат.getDate("date_register"));
				Счетчик.date_unregister = new Date(Результат.getDate("date_unregister"));
				
				if (Счетчик.date_unregister.equals(Date.getMinDate())) {
					Счетчик.date_unregister=Date.getMaxDate();
				}
				
				if (Счетчик.date_register.after(date_modify.getDateLastDay())) {
					if (inf) {
						Info.append("\r\n Ипу "+Счетчик.nom_act+" еще не введен в эксплуатацию. ("+Счетчик.date_register+")");
					}
					continue;
				}
				
				if (Счетчик.date_unregister.before(date_modify)) {
					if (inf) {
						Info.append("\r\n Ипу "+Счетчик.nom_act+" уже выведен из ксплуатации ("+Счетчик.date_unregister+")");
					}
					continue;
				}

				Devices.addElement(Счетчик);
				if (inf) { 
					Info.append(""+Счетчик); // TODO переделать этот вывод на более внятный
				}
			}

//*** загрузка актов о некачественности
			
			Запрос = "SELECT b_bad_quality_det.id, b_bad_quality.id_d_service, b_bad_quality.procent_itog, b_bad_quality.service_volume, b_bad_quality.id_d_bad_quality "+
			" FROM b_bad_quality, b_bad_quality_det " +
			" WHERE b_bad_quality_det.id_b_bad_quality = b_bad_quality.id "+ 
			" and b_bad_quality.date_modify = "+date_modify.toSQL()+
			" and b_bad_quality_det.id_b_accounts = ";
			
			if(ТипЗагрузки==0) {
				Запрос +=id;
			} else {
				Запрос += addr_b_accounts;
			}
			
			Результат = Соединение.executeQuery(Запрос);
			while (Результат.next()) {
				Badquality Акт = new Badquality();
				Акт.id = Результат.getString(1);
				Акт.id_d_service = Результат.getString(2);
				Акт.procent_itog=Результат.getBigDecimal(3).setScale(2,BigDecimal.ROUND_HALF_UP);
				Акт.service_volume =Результат.getInt(4);
				Акт.id_d_bad_quality= Результат.getString(5);
				
				Badqualitys.addElement(Акт);
			}

			Запрос = "DELETE FROM l_category_fio WHERE addr_b_accounts = "+id;
			Соединение.executeUpdate(Запрос);
				
			if (ТипЗагрузки==1)	{
							
				for (int i = 0; i < Calculations.size(); i++) {
					
					Calculation Услуга = (Calculation)Calculations.elementAt(i);

					Запрос = "SELECT sum(sumfz), sum(sumrz), addr_b_fio, addr_d_category, addr_mesto_raboty FROM l_category_fio_rep WHERE l_category_fio_rep.addr_b_accounts = "+id+" and l_category_fio_rep.addr_d_service = "+Услуга.addr_d_service+" GROUP BY addr_b_fio, addr_d_category, addr_mesto_raboty";
					
					Результат = Соединение.executeQuery(Запрос);
					while (Результат.next()) {
						Resident Индивид = new Resident();

						Индивид.addr_resident = Результат.getInt(3);
						Индивид.addr_category = Результат.getInt(4);
						Индивид.addr_mesto_raboty = Результат.getInt(5);
						
						LgotnikSumm Льготник = new LgotnikSumm(Индивид, null);
						
						Льготник.sumFZ_real=Результат.getBigDecimal(1).setScale(2, BigDecimal.ROUND_HALF_UP); 
						Льготник.sumRZ_real=Результат.getBigDecimal(2).setScale(2, BigDecimal.ROUND_HALF_UP); 

						Услуга.РасчетыСохр.addElement(Льготник);
					}
					
					for (int x=0;x<Услуга.РасчетыСохр.size();x++) {
						LgotnikSumm Льготник = (LgotnikSumm)Услуга.РасчетыСохр.elementAt(x);
						Запрос ="SELECT sum(sum) FROM l_category_fio_rep_rec "+
						" WHERE addr_b_fio =  "+Льготник.resident.addr_resident+
						" and addr_d_service =  "+Услуга.addr_d_service+
						" and period = "+date_modify.toSQL();
						Результат = Соединение.executeQuery(Запрос);
						
						if (Результат.next()) {
							BigDecimal BDecValue = (BigDecimal)Результат.getObject(1);
							if (BDecValue != null) {
								Льготник.sumRZ_real=Льготник.sumRZ_real.add(BDecValue.setScale(2,BigDecimal.ROUND_HALF_UP));
							}
						}
					}					
				}	
			}
		} catch (Exception ex) {
			throw new UFRException("Загрузка л.сч. "+num_account+" (loadFromDb) : "+ex.getMessage());
		}
	}
}
