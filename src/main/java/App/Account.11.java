package App;

import java.math.BigDecimal;
import java.util.Vector;

public class Account implements Dialog {

	protected int ТипЗагрузки;

	// Для вывода расчетов
	StringBuffer Info = new StringBuffer("");
	// Добавили отладочную инфу? (true-да,false-нет)
	protected boolean inf = false;

	public BigDecimal space;

	// доп.площадь
	public BigDecimal space_extend;

	// Число постоянно проживающих
	public int present = 0;

	// Массив разных услуг
	public Vector Calculations = new Vector();

	// Расчет подогрева ГВС по расходу теплоносителя
	private void расчетПодогреваГВС(Calculation Услуга) throws Exception {
		// Рассчитываем только подогрев
		if (Услуга.vid != 3) {
			return;
		}

		if (ТипЗагрузки == 0) {
			throw new UFRException("Данная схема расчета упразднена, для расчета подогрева используйте правило расчета в журнале по тарифам.");
		}

		Услуга.meter_flag = 0;
		Услуга.expense_add = Ноль;
		Услуга.expense = Ноль;
		Услуга.expense_recalc = Ноль;

		BigDecimal Расход = Ноль;
		BigDecimal К_подогрева = Ноль;
		for (int n = 0; n < Calculations.size(); n++) {
			Calculation Tmp_Услуга = (Calculation) Calculations.elementAt(n);
			// Ищем ГВС(т)
			if (Tmp_Услуга.vid != 2 || Tmp_Услуга.meter_flag == 0) {
				continue;
			}

			Услуга.meter_flag = Tmp_Услуга.meter_flag;
			Расход = Расход.add(Tmp_Услуга.expense).add(Tmp_Услуга.expense_recalc).add(Tmp_Услуга.expense_add);
			if (Tmp_Услуга.normativ1.compareTo(Ноль)!= 0) {
				К_подогрева = Tmp_Услуга.normativ1;
			}
		}

		// ГВС(Т) не найдено
		if (Услуга.meter_flag == 0) {
			return;
		}
		// получаем норматив подогрева
		if (К_подогрева.compareTo(Ноль) == 0) {
			К_подогрева = Услуга.ТарифНаУслугу.t_1_3;
			if (inf) {
				Info.append("\r\n К подогрева = Норматив подогрева = " + К_подогрева);
			}
		}

		Услуга.expense = Расход.multiply(К_подогрева).setScale(3, BigDecimal.ROUND_HALF_UP);
		Услуга.normativ1 = К_подогрева;

		if (inf) {
			Info.append("\r\n Расход = Расход(ГВС)*К подогрева = " + Расход + " куб. м.*" + К_подогрева + " Гкл./куб.м.= " + Услуга.expense + "Гкл.");
		}
	}

	private void расчетОтводов(Calculation Услуга) throws Exception {
		int Вид = 0;
		if (Услуга.vid == 6) {
			Вид = 4;
		}
		if (Услуга.vid == 5) {
			Вид = 2;
		}
		if (Вид == 0) {
			return;
		}

		Услуга.meter_fl_beg = Ноль;
		Услуга.meter_fl_end = Ноль;
		Услуга.meter_flag = 0;
		Услуга.expense_add = Ноль;
		Услуга.expense = Ноль;
		Услуга.expense_recalc = Ноль;

		Calculation Tmp_Услуга = null;
		for (int n = 0; n < Calculations.size(); n++) {
			Tmp_Услуга = (Calculation) Calculations.elementAt(n);
			// Суммируем показания и расходы услуг нужного вида
			if (Tmp_Услуга.vid == Вид) {
				Услуга.meter_fl_beg = Услуга.meter_fl_beg.add(Tmp_Услуга.meter_fl_beg);
				Услуга.meter_fl_end = Услуга.meter_fl_end.add(Tmp_Услуга.meter_fl_end);
				Услуга.meter_flag = Tmp_Услуга.meter_flag;
				Услуга.expense = Услуга.expense.add(Tmp_Услуга.expense);
				Услуга.expense_add = Услуга.expense_add.add(Tmp_Услуга.expense_add);
				Услуга.expense_recalc = Услуга.expense_recalc.add(Tmp_Услуга.expense_recalc);
				Услуга.k307 = Tmp_Услуга.k307;
			}
		}
	}

	public void расчетСоцНормПлощади(Calculation Услуга) throws Exception {
		switch (Услуга.ТарифНаУслугу.type_calc) {
		case 3:
		case 9:
		case 14:
		case 17:
		case 19:
		case 43:
		{
			// соцнорма 18 м2 X прописанных
			BigDecimal ПоложеноНаОдногоФЗ = new BigDecimal(18);

			BigDecimal Расчетная_площадь = space;

			// Добавляем доп.площадь
			if (Услуга.ТарифНаУслугу.type_calc == 17)
			{
				Расчетная_площадь = Расчетная_площадь.add(space_extend);
			}

			if (present > 0) {
				// Число постоянно проживающих > 0
				BigDecimal ПоложеноНаОдного;
				if (Услуга.ТарифНаУслугу.type_calc == 19 ||
						Услуга.ТарифНаУслугу.type_calc == 43) {
					if (present == 1) {
						ПоложеноНаОдного = new BigDecimal(33);
					} else if (present == 2) {
						ПоложеноНаОдного = new BigDecimal(21);
					} else {
						ПоложеноНаОдного = new BigDecimal(18);
					}
				} else {
					if (present == 1) {
						ПоложеноНаОдного = Услуга.ТарифНаУслугу.t_5_1;
					} else if (present == 2) {
						ПоложеноНаОдного = Услуга.ТарифНаУслугу.t_5_2;
					} else {
						ПоложеноНаОдного = Услуга.ТарифНаУслугу.t_5_3;
					}
				}
				Услуга.sn = ПоложеноНаОдного.multiply(new BigDecimal(present)).setScale(2, BigDecimal.ROUND_HALF_UP);

				Услуга.snFZ = ПоложеноНаОдногоФЗ.multiply(new BigDecimal(present)).setScale(2, BigDecimal.ROUND_HALF_UP);
			} else {
				// Число постоянно проживающих = 0
				Услуга.sn = Расчетная_площадь;
				Услуга.snFZ = Расчетная_площадь;
			}

			if (Услуга.sn.compareTo(Расчетная_площадь) == 1) {
				Услуга.sn = Расчетная_площадь;
			}
			if (Услуга.snFZ.compareTo(Расчетная_площадь) == 1) {
				Услуга.snFZ = Расчетная_площадь;
			}

		}
			;
			break;

		default:
			Услуга.sn = Ноль;
			Услуга.snFZ = Услуга.sn;
			break;
		}
	}

	protected void расчетУслуг() throws Exception {
		Calculation Услуга = null;
		try {
			// Проверка согласованности услуг
			boolean b_ГВС_теплоноситель = false;
			boolean b_ГВС_подогрев = false;
			for (int n = 0; n < Calculations.size(); n++) {
				Услуга = (Calculation) Calculations.elementAt(n);
				// Сначала считаем ГВС и теплоноситель
				if (Услуга.vid == 4 ||
						Услуга.vid == 2)
				{
					if (inf) {
						Info.append("\r\n\r\n" + (n + 1) + ". " + Calculation.Справочник.get(Услуга.addr_d_service + "") + " ");
					}
					расчетПоУслуге(Услуга);
					// Расчет льгот
					расчетЛьгот(Услуга);
				}
				String кодУслуги = (String) Calculation.СправочникКодов.get("" + Услуга.addr_d_service);
				if (кодУслуги.equals("ГХВ"))
				// "Гвс Гкл - теплоноситель")
				{
					b_ГВС_теплоноситель = true;
				}
				if (кодУслуги.equals("ГТЭ"))
				// "Гвс Гкл - подогрев")
				{
					b_ГВС_подогрев = true;
				}

			}

			if (b_ГВС_теплоноситель && (!b_ГВС_подогрев)) {
				throw new UFRException("Не найдена услуга: тепловая энергия на гвс, расчет остановлен.");
			}
			if ((!b_ГВС_теплоноситель) && b_ГВС_подогрев) {
				throw new UFRException("Не найдена услуга: холодная вода на гвс, расчет остановлен.");
			}

			for (int n = 0; n < Calculations.size(); n++) {
				Услуга = (Calculation) Calculations.elementAt(n);
				// Считаем все услуги, кроме ГВС и ТЕПЛОНОСИТЕЛЯ
				if (Услуга.vid == 4 || Услуга.vid == 2) {
					continue;
				}

				if (inf) {
					Info.append("\r\n\r\n" + (n + 1) + ". " + Calculation.Справочник.get(Услуга.addr_d_service + "") + " ");
				}

				расчетПоУслуге(Услуга);
				// Расчет льгот
				расчетЛьгот(Услуга);
			}

		} catch (Exception ex) {
			String Tmstr = "";
			if (Услуга != null) {
				Tmstr = (String) Calculation.Справочник.get(Услуга.addr_d_service + "");
			}
			throw new Exception("Расчет услуги: " + Tmstr + " проблема: " + ex.getMessage());
		}
	}

}
