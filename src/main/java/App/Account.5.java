package App;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Vector;

import tool.Date;
import tool.TimeMeter;

public class Account implements Dialog
{
	protected int             ТипРасчета;
	Statement                 Соединение;
	TimeMeter                 timemeter;

	public int                id;
	public Date               date_modify;
	public BigDecimal         space_home             = Ноль;
	BigDecimal                sum_charge             = Ноль;  
	BigDecimal                sum_lgot               = Ноль;
	BigDecimal                sum_debst              = Ноль;
	public BigDecimal         k_present              = Ноль;
	public int                not_present            = 0;
	public int                present                = 0;
	public int                present354             = 0;
	public int                All_facility           = 0;
	public int                All_facility_chlen     = 0;

	static String   СЧИТАТЬ_ЛЬГОТЫ                     = "Да";
	static String   СЧИТАТЬ_ОСТАТКИ_ПО_ПОСТАВЩИКАМ     = "Да";

	public                 Vector           Calculations   = new Vector();

	public class Recalc
	{
		int      addr_account;
		Date     period;

		BigDecimal  charged_old      = Ноль;
		BigDecimal  charged_new      = Ноль;
		BigDecimal  charged_rec      = Ноль;

		BigDecimal  facility_old     = Ноль;
		BigDecimal  facility_new     = Ноль;
		BigDecimal  facility_rec     = Ноль;

		BigDecimal  korrect307_old   = Ноль;
		BigDecimal  korrect307_new   = Ноль;
		BigDecimal  korrect307_rec   = Ноль;

		BigDecimal  k_pov_rec        = Ноль;

		public Recalc(Date in_period)  throws Exception
		{
			period = in_period;
		}

		@Override
		public final String toString()
		{
			return "Пер "+period+", Н[ "+charged_rec+"], Л[ "+facility_rec+"]";
		}
	}

	protected void сохранитьОбщедомовойРасход(Calculation Услуга) throws Exception
	{
		try
		{
			String Запрос = "UPDATE b_calculation SET"+
			" expense = "         +Услуга.expense+
			" ,expense_add = "    +Услуга.expense_add+
			" ,expense_fact = "   +Услуга.expense_fact+
			", k307 = "           +Услуга.k307 +
			", meter_flag = "     +Услуга.meter_flag+
			", razn_meter_end = " +Услуга.razn_meter_end+
			", razn_home_fact = " +Услуга.razn_home_fact+
			", razn_kv_dom = "    +Услуга.razn_kv_dom+
			", razn_kv = "        +Услуга.razn_kv+
			", space_home = "     +Услуга.space_home+
			", formcalc354 = "    +Услуга.formcalc354+
			", ktk_expense_add = "    +Услуга.ktk_expense_add+    
			" WHERE  b_calculation.addr_account = "+id+
			" and b_calculation.addr_d_service = " +Услуга.addr_d_service;

			Соединение.executeUpdate(Запрос);
		}
		catch (Exception ex)
		{
			throw new Exception("\r\nСохранение общедомового расхода (сохранитьОбщедомовойРасход) : "+ex.getMessage());
		}

	}


	private void SaveInDb(Connection dbcw) throws Exception
	{
		try
		{
			Calculation    Услуга = null;

			App_2.app.begin_transaction(Соединение);

			for (int i=0; i<Calculations.size(); i++)
			{
				Услуга = (Calculation) Calculations.elementAt(i);

				if (СЧИТАТЬ_ЛЬГОТЫ.equals("Нет"))
				{
					Услуга.facility = Ноль;
					Услуга.facility_recalc = Ноль;
				}

				for (int j=0; j<Услуга.Льготники.size(); j++)
				{
					LgotnikSumm Льготник = (LgotnikSumm) Услуга.Льготники.elementAt(j);

					if (СЧИТАТЬ_ЛЬГОТЫ.equals("Нет"))
					{
						Льготник.sum = Ноль;
						Льготник.sum_sn = Ноль;
						Льготник.sumFZ = Ноль;
						Льготник.sumRZ = Ноль;
					}

					String Запрос = "INSERT INTO l_category_fio"+
					" ( addr_d_service, addr_d_category, addr_b_fio, addr_b_accounts,"+
					" sum, sum_sn, sum_recalc, procent, nakogo, socnorm, sostav,"+
					" sumfz, sumrz, nakogofz, procentfz, socnormfz, sostavfz, present,"+
					" addr_zakon, type_msp, normativ, tarif, edizm, addr_mesto_raboty)"+
					" VALUES"+
					" ( "+Услуга.addr_d_service+", "+ Льготник.resident.addr_category+","+
					" "+Льготник.resident.addr_resident+", "+id+", "+Льготник.sum+","+
					" "+Льготник.sum_sn+", "+Льготник.sum_recalc+","+
					" "+Льготник.Льгота.fb+", "+Льготник.Льгота.nakogo+", "+Льготник.Льгота.socnorm+", "+Льготник.sostav+","+
					" "+Льготник.sumFZ+", "+Льготник.sumRZ+", "+Льготник.Льгота.fednakogo+","+
					" "+Льготник.Льгота.fedb+", "+Льготник.Льгота.fedsocnorm+", "+Льготник.sostavFZ+","+
					" "+Льготник.present+", "+Льготник.Льгота.addr_zakon+", "+Льготник.Льгота.type_msp+","+
					" "+Льготник.ednormativ+", "+Льготник.edtarif+", ?,"+Льготник.resident.addr_mesto_raboty+" )";

					executeWithText(Запрос, String.valueOf(Льготник.edizm));
				}

				String Запрос  = "UPDATE b_calculation SET edin_izm = ?, prime_cost = "+Услуга.prime_cost+","+
				" charged = "+Услуга.charged+ ", korrect307_recalc = "+Услуга.korrect307_recalc+", charged_odn = "+Услуга.charged_odn+", charged_recalc = "+Услуга.charged_recalc+","+
				" facility = "+Услуга.facility+", facility_recalc = "+Услуга.facility_recalc+", group_pr = "+Услуга.group_pr+","+
				" sn = "+Услуга.sn+", sum_sn = "+Услуга.sum_sn+","+
				" snfz = "+Услуга.snFZ+", sum_snfz = "+Услуга.sum_snFZ+","+
				" expense = "+Услуга.expense+", meter_fl_beg = "+Услуга.meter_fl_beg+", meter_fl_end = "+Услуга.meter_fl_end+
				", expense_add = "+Услуга.expense_add+", normativ_exp = "+Услуга.normativ_exp+", normativ = "+Услуга.normativ+", tarif = "+Услуга.tarif+
				", space_home = "+Услуга.space_home+", s_mop = "+Услуга.s_mop+", s_ind = "+Услуга.s_ind+
				", normativ_odn = "+Услуга.normativ_odn+", normativ_soc = "+Услуга.normativ_soc+", k_pov = "+Услуга.k_pov+", k_pov_charged = "+Услуга.k_pov_charged+","+
				" k_pov_charged_recalc = "+Услуга.k_pov_charged_recalc+", formcalc354 = "+Услуга.formcalc354;

				if (ТипРасчета==0)
				{
					Запрос = Запрос+", meter_flag = 0, meter_mode_calc = null, razn_home_fact = null, razn_kv_dom = null,"+
					" razn_kv = 0, ktk_expense_add = 0, ktk_charged_odn = 0, person_pr = 100, k307 = 0, korrect307 = 0, korrect307Si = null, korrect307Pi  = null, korrect307f = null, expense_recalc = 0, expense_fact = 0, note = ''";
				}
				else
				{
					Запрос = Запрос+", meter_flag = "+Услуга.meter_flag+", meter_mode_calc = "+Услуга.meter_mode_calc+", expense_recalc = "+Услуга.expense_recalc+", expense_fact = "+Услуга.expense_fact;
				}

				Запрос = Запрос +  " WHERE b_calculation.addr_account = " + id +" and  b_calculation.addr_d_service = " + Услуга.addr_d_service;

				executeWithText(Запрос, String.valueOf(Услуга.edin_izm));

				sum_charge = sum_charge.add(Услуга.charged).add(Услуга.charged_recalc).subtract(Услуга.facility).subtract(Услуга.facility_recalc);
				sum_lgot   = sum_lgot.add(Услуга.facility).add(Услуга.facility_recalc);
			}

			if (ТипРасчета==0)
			{
				timemeter.start("\u0422cpe\u043f");
				SaveInRepository(dbcw);
				timemeter.stop("\u0422cpe\u043f");

				CloseMonth();

				if (СЧИТАТЬ_ОСТАТКИ_ПО_ПОСТАВЩИКАМ.equals("Да"))
					CloseMonthtoProvider();
			}


			String Запрос  = "UPDATE b_accounts  SET sum_charge = "+sum_charge+", not_present = "+not_present+", present = "+present+", All_facility = "+All_facility+
			", subs_sdd = "+space_home+ ", All_facility_chlen = "+All_facility_chlen+", sum_lgot = "+sum_lgot+", present354 = "+present354+", k_present = "+k_present ;
			if (ТипРасчета==0)
			{
				Запрос = Запрос +", date_modify = "+ date_modify.toSQL()+", sum_debst = " + sum_debst;
			}

			Запрос = Запрос + " WHERE b_accounts.id = "+id;

			Соединение.executeUpdate(Запрос);

			App_2.app.commit_transaction(Соединение);
		}
		catch (Exception ex)
		{
			App_2.app.rollback_transaction(Соединение);
			throw new Exception("\r\nСохранение... (SaveInDb) : "+ex.getMessage());
		}

	}

	private void executeWithText(String Запрос, String Текст) throws Exception
	{
		PreparedStatement Оператор = Соединение.getConnection().prepareStatement(Запрос);
		try
		{
			Оператор.setString(1, Текст);
			Оператор.executeUpdate();
		}
		finally
		{
			Оператор.close();
		}
	}

	private void SaveInDbClearRecalc(Connection dbcw) throws Exception
	{
		try
		{
			App_2.app.begin_transaction(Соединение);

			for (int k=0; k<Calculations.size(); k++)
			{
				Calculation Услуга = (Calculation) Calculations.elementAt(k);

				for (int n=0; n<Услуга.Перерасчеты.size(); n++)
				{
					Recalc ПерТ = (Recalc) Услуга.Перерасчеты.elementAt(n);
					StringBuffer Strbuf = new StringBuffer();
					Strbuf.append("INSERT INTO b_calculation_rep_rec( addr_b_accounts, addr_d_service, date_modify, period, hand_mode, charged_old, charged_new, charged_rec, facility_old, facility_new, facility_rec, k_pov_rec, korrect307_rec, note) VALUES (");
					Strbuf.append(id + ", ");
					Strbuf.append(Услуга.addr_d_service + ", ");
					Strbuf.append(date_modify.toSQL() + ", ");
					Strbuf.append(ПерТ.period.toSQL() + ", ");
					Strbuf.append(" 0, ");
					Strbuf.append(ПерТ.charged_old + ", ");
					Strbuf.append(ПерТ.charged_new + ", ");
					Strbuf.append(ПерТ.charged_rec + ", ");
					Strbuf.append(ПерТ.facility_old + ", ");
					Strbuf.append(ПерТ.facility_new + ", ");
					Strbuf.append(ПерТ.facility_rec + ", ");
					Strbuf.append(ПерТ.k_pov_rec + ", ");
					Strbuf.append(ПерТ.korrect307_rec + ", ");
					Strbuf.append("'корректирующая проводка без перерасчета' ) ");

					Соединение.executeUpdate(Strbuf.toString());
				}
			}

			App_2.app.commit_transaction(Соединение);
		}
		catch (Exception ex)
		{
			App_2.app.rollback_transaction(Соединение);
			throw new Exception("\r\nСохранение... (SaveInDbClearRecalc) : "+ex.getMessage());
		}

	}

}
