package App;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog {

	protected int ТипЗагрузки;
	StringBuffer Info = new StringBuffer("");
	protected boolean inf = false;
	Statement Соединение;

	public  Date date_modify;
	public Home Дом; //лицевой содержится в доме
	public BigDecimal space; //площадь лицевого в доме
	public int present354 = 0; //любое значение!=0 - значит данная формула 354 уже расчитана в лицевом
	public BigDecimal k_present = Account.Ноль;
	public Vector Owners =  new Vector(); //владельцы

	private void расчет_ПОСТАНОВЛЕНИЕ354_ГВС(Calculation Услуга) throws Exception {
		Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 от 29.06.2016 г. (ГВС)");
		// С 01.01.2017 объем считается по количеству собственников
		if (!date_modify.before(Д_01_01_2017) && (present354 == 0)) {
			k_present = ОДИН;
			present354 = Owners.size();
			if (inf) {
				Info.append("\r\nРасчет с учетом количества собственников: "
						+ "Кол-во собственников = " + present354+ ", (коэф Кпр.ср. = " + k_present +")");
			}
		}

		//-- Применение повышающего коэффициента только после 01.01.2019--
		if (date_modify.after(Д_01_01_2019)) {
			if (ТипЗагрузки == 0) {
				Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5;
				if (Услуга.k_pov.compareTo(Account.ОДИН) > 0) {
					Услуга.k_pov = Account.ОДИН;
				}
			}
			if (Услуга.inst_ipu == 1 || Услуга.meter_flag == 1) {
				if (inf) {
					Info.append("\r\nПовышающий коэффициент не применяется: "+ Услуга.k_pov);
				}
			} else {//Если ИПУ не установлен, расчет производим с примененим повышающего коэффициента
				if ( !Услуга.установлен_ИПУ ) {
					Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5;
					if (inf) {
						Info.append("\r\nПрименение повышающего коэффициента: "+Услуга.k_pov);
					}
				}
			}
		}

		//Нормативы
		Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
		//-- РАСЧИТЫВАЕМ НОРМАТИВЫ
		Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
		Услуга.normativ_soc = Услуга.normativ;
		Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_5_2;
		//--Расчет объема потребления по постановлению 354, например, присутствуют 2 собственника
		Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4, BigDecimal.ROUND_HALF_UP);
		Услуга.normativ_ktk = Услуга.normativ;
		if (inf) {
			Info.append("\r\nНорматив(инд) = " + Услуга.normativ+ ", Норматив(одн) = " + Услуга.normativ_odn	+ ", Кол-во = n*Кпр.ср. = "	+ present354 + "*" + k_present + " = "	+ Услуга.normativ_exp);
		}
		// Площадь МОП
		if ((Дом != null) && (ТипЗагрузки == 0)) {
			Услуга.s_mop = Дом.получитьПлощадьМОП(Услуга);
			Услуга.space_home = Дом.получитьОбщуюПлощадь(Услуга, Соединение );
			if (inf) {
				Info.append(", Площадь МОП = " + Услуга.s_mop+ ", Площадь жил и неж пом. = " + Услуга.space_home);
			}
		}
		//-- рассчитываем тариф для услуги
		Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1.add(Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.ТарифНаУслугу.t_5_4)).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		if (inf) {
			Info.append("\r\nТариф по компонентам ГВС = Tхв + Tтэ*Nтэ = " + Услуга.ТарифНаУслугу.t_4_1 + "+"
					+ Услуга.ТарифНаУслугу.t_4_2 + "*" + Услуга.ТарифНаУслугу.t_5_4+ " = " + Услуга.tarif);
		}
		if (Услуга.meter_flag == 1) {// Известны показания с начала и с конца расчета
			Услуга.charged = Услуга.expense.add(Услуга.expense_recalc).multiply(Услуга.ТарифНаУслугу.t_4_1).add(
					Услуга.expense.add(Услуга.expense_recalc)
							.multiply(Услуга.ТарифНаУслугу.t_5_4)
							.multiply(Услуга.ТарифНаУслугу.t_4_2)).setScale(2,BigDecimal.ROUND_HALF_UP);			
			if (inf) {
				Info.append("\r\n" + "Pипу = Vi*Tхв + Vi*Nтэ*Tтэ = "
				+ Услуга.expense.add(Услуга.expense_recalc) + "*" + Услуга.ТарифНаУслугу.t_4_1 + "+"
				+ Услуга.expense.add(Услуга.expense_recalc) + "*" + Услуга.ТарифНаУслугу.t_5_4 + "*"
				+ Услуга.ТарифНаУслугу.t_4_2 + " = " + Услуга.charged);
			}
			if (Услуга.k_pov.compareTo(Ноль) == 0) {
				Услуга.charged = Ноль;
				if (inf) {
					Info.append("\r\n" + "значение К повыш. в журнале по тарифам не установлено. Pипу = 0");
				}
			}
		} else {
			Услуга.expense = new BigDecimal(present354).multiply(k_present).multiply(Услуга.normativ).setScale(4,BigDecimal.ROUND_HALF_UP);
			if (inf) {
				Info.append("\r\nVнорм = n*Кпр.ср*Nгв = " + present354 + "*" + k_present + "*"	+ Услуга.normativ + " = " + Услуга.expense);
			}
			Услуга.charged = Услуга.k_pov.multiply(Услуга.expense.add(Услуга.expense_recalc)).multiply(Услуга.ТарифНаУслугу.t_4_1).add(
					Услуга.expense.add(Услуга.expense_recalc)
							.multiply(Услуга.ТарифНаУслугу.t_5_4)
							.multiply(Услуга.ТарифНаУслугу.t_4_2)).setScale(2, BigDecimal.ROUND_HALF_UP);
			if (inf) {
				Info.append("\r\nPнорм = Кпов*Vi*Tхв + Vi*Nтэ*Tтэ = " + Услуга.k_pov + "*"	+ Услуга.expense.add(Услуга.expense_recalc)
						+ "*" + Услуга.ТарифНаУслугу.t_4_1 + "+"+ Услуга.expense.add(Услуга.expense_recalc)+ "*"
						+ Услуга.ТарифНаУслугу.t_5_4 + "*" + Услуга.ТарифНаУслугу.t_4_2 + " = "	+ Услуга.charged);
			}
			// Расчитываем и сохраняем сумму, приходящуюся на повышающий коэффициент
			Услуга.k_pov_charged = Услуга.expense.add(Услуга.expense_recalc)
													.multiply(Услуга.ТарифНаУслугу.t_4_1)
													.add(
															Услуга.expense.add(Услуга.expense_recalc)
															.multiply(Услуга.ТарифНаУслугу.t_5_4)
															.multiply(Услуга.ТарифНаУслугу.t_4_2)
														).setScale(2, BigDecimal.ROUND_HALF_UP);
			Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2,BigDecimal.ROUND_HALF_UP);
		}
		// расчитываем ОДН
		if (Услуга.razn_home_fact == null) {// ОДН не задан распределением - расчитывается
			if (Услуга.space_home.compareTo(Ноль) != 0) {// в противном случае получаем ArithmeticException Деление на ноль
				Услуга.expense_add = Услуга.normativ_odn.multiply(Услуга.s_mop).multiply(space).divide(Услуга.space_home,4,
						BigDecimal.ROUND_HALF_UP).setScale(4, BigDecimal.ROUND_HALF_UP);
			}
			if (inf) {
				// Расчет объема для ОДН (места общепользования)
				if (Услуга.s_mop.compareTo(Ноль) == 0) {
					Info.append("\r\nВНИМАНИЕ! Возможно не указана площадь мест общего пользования дома. (Журнал учета домов вкладка Общие)");
				}
				Info.append("\r\nОбъем(одн) ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ  = Норматив(одн)*ПЛ_моп*Площадь/ПЛ_дома_общая = "
						+ Услуга.normativ_odn + "*" + Услуга.s_mop + "*" + space + "/"+ Услуга.space_home + " = "+ Услуга.expense_add);
			}
		} else {
			if (inf) {
				Info.append("\r\nОбъем(одн) определен при общедомовом распределении.");
			}
		}
		if (Услуга.expense_add.compareTo(Ноль) >= 0) {
			Услуга.charged_odn = Услуга.tarif.multiply(Услуга.expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);
			if (inf) {
				Info.append(", Плата(одн) = Тариф*Объем(одн) = " + Услуга.tarif+ "*" + Услуга.expense_add + " = " + Услуга.charged_odn);
			}
			Услуга.ktk_charged_odn = Ноль;
			Услуга.ktk_expense_add = Ноль;
		} else {
			Услуга.charged_odn = Ноль;
			
			// С 01.01.2017 отрицательный объем ОДН обнуляется
			if (!date_modify.before(Д_01_01_2017)) {
				Услуга.expense_add = Ноль;
			}else{	
				//Расчет и доначисление ОДН
				Услуга.charged = Услуга.k_pov.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add))
						.multiply(Услуга.ТарифНаУслугу.t_4_1)
								.add(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)
										.multiply(Услуга.ТарифНаУслугу.t_5_4)
										.multiply(Услуга.ТарифНаУслугу.t_4_2))
										.setScale(2,BigDecimal.ROUND_HALF_UP);
				//----- считаем с учетом ОДН без коэффициента ----------------------------------------------
				Услуга.k_pov_charged = Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)
													.multiply(Услуга.ТарифНаУслугу.t_4_1)
															.add(Услуга.expense.add(Услуга.expense_recalc)
																	.add(Услуга.expense_add)
																	.multiply(Услуга.ТарифНаУслугу.t_5_4)
																	.multiply(Услуга.ТарифНаУслугу.t_4_2))
																	.setScale(2,
																			BigDecimal.ROUND_HALF_UP);
				//Считаем сумму коэф.
				Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2,BigDecimal.ROUND_HALF_UP);
				if (inf) {
					Info.append(", Плата(одн) = 0, ("+Услуга.expense_add + " < 0)");
					Info.append(", (Пункт 47б уменьшение размера платы.)");
					if (inf) {
						Info.append("\r\n" + "Pипу = Кпов*Vi*Tхв + (Vi+Vодн)*Nтэ*Tтэ = " + Услуга.k_pov + "*"
								+ Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)
								+ "*" + Услуга.ТарифНаУслугу.t_4_1 + "+"
								+ Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)
								+ "*" + Услуга.ТарифНаУслугу.t_5_4 + "*"
								+ Услуга.ТарифНаУслугу.t_4_2 + " = " + Услуга.charged);
					}
				}
			}
		}
		расчетЛьгот_подготовить_для_соца(Услуга);
	}
}
