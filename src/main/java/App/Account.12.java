package App;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog
{
	HashMap КонтейнерСессииРасчета;
	protected int ТипЗагрузки;
	static String КОНТРОЛЬ_ОДР="Нет";
	StringBuffer Info = new StringBuffer("");
	protected boolean inf = false;

	public tool.Date date_modify;
	public Vector Devices=new Vector();
	public Vector Badqualitys=new Vector();
	public Home Дом;
	public Korrect967 Корретировка967;


	
	protected void расчетПоУслуге(Calculation Услуга) throws Exception
	{
		int i;
		Home.Device ОДПУ;
		Device ИПУ;

		Tarifs.Tarif ТаблицаТарифов = App_2.app.Тарифы.getTarif(date_modify);
		if (ТаблицаТарифов == null)
		{
			throw new UFRException("Не найден документ по тарифам на "+date_modify+" г., расчет остановлен.");
		}
		Tarifs.Row ТарифНаУслугу =(Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
		if (ТарифНаУслугу == null)
		{
			throw new UFRException("Не найден тариф по услуге "+Calculation.Справочник.get(Услуга.addr_d_service+"") + " ("+date_modify.toReport(1)+"), расчет остановлен.");
		}
		Услуга.ТарифНаУслугу = ТарифНаУслугу;


		Услуга.установлен_ИПУ = false;
		for (i = 0; i<Devices.size(); i++)
		{
			ИПУ = (Device)Devices.elementAt(i);

			if (ИПУ.addr_d_service == Услуга.addr_d_service)
			{
				Услуга.установлен_ИПУ = true;
				break;
			}
		}


		if (ТипЗагрузки == 0)
		{
			расчет_объема_по_ИПУ(Услуга);
		}

		расчетСоцНормПлощади(Услуга);

		расчетПодогреваГВС(Услуга);

		расчетОтводов(Услуга);


		if (Услуга.meter_flag == 0)
		{
			Услуга.edin_izm = Услуга.ТарифНаУслугу.t_1_4;
		}
		else
		{
			Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
		}

	    if (КОНТРОЛЬ_ОДР.equals("Да") && КонтейнерСессииРасчета.get("Общедомовое распределение") == null && ТипЗагрузки ==0)
	    {
    		if(Услуга.razn_home_fact==null)
    		{
				Iterator it = Дом.Счетчики.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry)it.next();
					ОДПУ = (Home.Device)entry.getValue();

					if (!ОДПУ.addr_d_service.equals(""+Услуга.addr_d_service))
						continue;
					
					if (ОДПУ.tipcalc1 == 1 || ОДПУ.tipcalc1 == 4)
					{
						throw new UFRException("Нет общедомового распределения, расчет остановлен. Снимите признак наличия общедомового прибора учета в журнале учета домов, либо укажите фактический объем потребления по дому.");
					}
					if (ОДПУ.tipcalc1 == 2 && ОДПУ.addr_d_facility.equals(""+Услуга.addr_d_facility))
					{
						throw new UFRException("Нет общедомового распределения, расчет остановлен. Снимите признак наличия общедомового прибора учета в журнале учета домов, либо укажите фактический объем потребления по дому.");
					}
				}
    		}
	    }
		switch (Услуга.ТарифНаУслугу.type_calc)
		{
			case 1:
				расчет_С_ЛИЦЕВОГО_СЧЕТА(Услуга);
				break;
			case 2:
				расчет_С_ПРОЖИВАЮЩЕГО(Услуга);
				break;
			case 3:
			case 17:
				расчет_С_КВ_МЕТРА(Услуга);
				break;
			case 5:
				расчет_С_ПРОЖИВАЮЩЕГО_С_2_Х_СТУП_НОРМАТИВОМ(Услуга);
				break;
			case 8:
				расчет_С_ПРОЖИВАЮЩЕГО_ДЛЯ_ЛЬГОТ(Услуга);
				break;
			case 9:
				расчет_С_КВ_МЕТРА_ДЛЯ_ЛЬГОТ(Услуга);
				break;
			case 13:
				расчет_С_ПРОЖИВАЮЩЕГО_С_20_И_СТУП_НОРМАТИВОМ(Услуга);
				break;
			case 14:
				расчет_С_КВ_МЕТРА_Тариф_норматив_Площадь(Услуга);
				break;
			case 15:
				расчет_С_ПРОЖИВАЮЩЕГО_Тариф_норматив_КолЧеловек(Услуга);
				break;
			case 18:
			case 21:
			case 26:
			case 27:
			case 28:
			case 29:
			case 32:
			case 33:
			case 36:
				расчет_ПОСТАНОВЛЕНИЕ354(Услуга);
				break;
			case 37:
				расчет_ПОСТАНОВЛЕНИЕ354_ГВС(Услуга);
				break;
			case 38:
			case 39:
			case 40:
				расчет_ПОСТАНОВЛЕНИЕ354_26_12_2016(Услуга);
				break;
				case 19:
				расчет_ОТОПЛЕНИЕ354_26_12_2016(Услуга);
				break;
				case 43:
				расчет_ОТОПЛЕНИЕ354_25_06_2021(Услуга);
				break;

			case 42:
				расчет_ОБРАЩЕНИЕ_С_ТКО(Услуга);
				break;

			case 20:
			case 30:
			case 35:
				расчет_ТАРИФ_НОРМАТИВ_ДОП_АРГУМЕНТ(Услуга);
				break;

			case 22:
 				расчет_ПОДОГРЕВ_ГВС(Услуга);
				break;
			case 23:
 				расчет_ВОДООТВЕДЕНИЕ(Услуга);
				break;
			case 24:
				расчет_ВОДООТВЕДЕНИЕ_БЕЗ_ОДН(Услуга);
				break;
			case 25:
				расчет_ОТВОДЫ_БЕЗ_ОДН(Услуга);
				break;
			case 34:
				расчет_ОТВОДЫ_ГВС_ИЛИ_ХВС(Услуга);
				break;
			case 41:
				расчет_ВЫЧИСЛЯЕМЫЙ_ТАРИФ(Услуга);
				break;
			case 44:
				расчет_ПОСТАНОВЛЕНИЕ354_ГАЗ(Услуга);
				break;
			default:
				if (ТипЗагрузки == 0)
				{
					throw new UFRException("Расчет правила не поддерживается.");
				}
				else
				{
					Услуга.Правило_расчета_удалено = true;
				}
				return;
		}
		// расчетный объем записывается только в первый подходящий ИПУ, остальным - ноль
		{
			boolean Объем_сохранен = false;
			for (i = 0; i<Devices.size(); i++)
			{
				ИПУ = (Device)Devices.elementAt(i);
				if (ИПУ.addr_d_service == Услуга.addr_d_service && Услуга.meter_flag!=1
					&&ИПУ.date_transfer.equals(Date.getMinDate()))
				{
					ИПУ.Расчетный_объем = Ноль;
					if (!Объем_сохранен)
					{
						ИПУ.Расчетный_объем = Услуга.expense;
						Объем_сохранен = true;
					}
				}
			}
		}


		BigDecimal proc_razmer=Ноль;
		BigDecimal proc_ex=Ноль;
		BigDecimal proc_ex_add=Ноль;
		Badquality Акт;
		BigDecimal TmpBigDec1;
		BigDecimal TmpBigDecimal;
		// суммирование процентов снижения по актам перерыва и качества
		for (int n=0; n<Badqualitys.size();n++)
	    {
	    	Акт = (Badquality)Badqualitys.elementAt(n);
	    	if (Акт.id_d_service.compareTo(Услуга.addr_d_service+"")==0)
			{

				if (Услуга.meter_mode_calc == 0)
				{
					if (Акт.service_volume == 0 && Услуга.meter_flag != 1)
					{
						proc_ex = proc_ex.add(Акт.procent_itog);
					}
				}
				else
				{
					if (Акт.service_volume == 0 && Услуга.meter_mode_calc != 100)
					{
						proc_ex = proc_ex.add(Акт.procent_itog);
					}
				}
				if (Акт.service_volume == 0 && Услуга.razn_home_fact == null)
				{
					proc_ex_add = proc_ex_add.add(Акт.procent_itog);
				}
				if (Акт.service_volume == 1)
				{
					proc_razmer = proc_razmer.add(Акт.procent_itog);
				}
			}
		}
		if (proc_ex.compareTo(Сто)>0)
		{
		    proc_ex=Сто;
		}
		if (proc_ex_add.compareTo(Сто)>0)
		{
		    proc_ex_add=Сто;
		}

		if (proc_razmer.compareTo(Сто)>0)
		{
		    proc_razmer=Сто;
		}

		if (proc_ex.compareTo(Ноль)!=0)
		{
		    TmpBigDec1 = (Сто.subtract(proc_ex)).divide(Сто,6,BigDecimal.ROUND_HALF_UP);
			Услуга.charged=(Услуга.charged.multiply(TmpBigDec1)).setScale(2,BigDecimal.ROUND_HALF_UP);

			if (Услуга.k_pov_charged .compareTo(Ноль)!=0)
			Услуга.k_pov_charged=(Услуга.k_pov_charged.multiply(TmpBigDec1)).setScale(2,BigDecimal.ROUND_HALF_UP);

			Услуга.expense = (Услуга.expense.multiply(TmpBigDec1)).setScale(4,BigDecimal.ROUND_HALF_UP);

			for (i = 0; i<Devices.size(); i++)
			{
				ИПУ = (Device)Devices.elementAt(i);
				if (ИПУ.addr_d_service == Услуга.addr_d_service)
				{
					ИПУ.Расчетный_объем = (ИПУ.Расчетный_объем.multiply(TmpBigDec1)).setScale(4,BigDecimal.ROUND_HALF_UP);
				}
			}


			Услуга.charged_lgot=(Услуга.charged_lgot.multiply(TmpBigDec1)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_sn=(Услуга.sum_sn.multiply(TmpBigDec1)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ=(Услуга.sum_snFZ.multiply(TmpBigDec1)).setScale(2,BigDecimal.ROUND_HALF_UP);


			if(inf)
			Info.append("\r\nСуммарное уменьшение объема по актам перерыва: ( коэф. Kv = "+TmpBigDec1+"), Объем = "+Услуга.expense+", Размер инд.= "+Услуга.charged);
		}
		if (proc_ex_add.compareTo(Ноль)!=0)
		{
		    TmpBigDec1 = (Сто.subtract(proc_ex_add)).divide(Сто,6,BigDecimal.ROUND_HALF_UP);
			Услуга.expense_add = (Услуга.expense_add.multiply(TmpBigDec1)).setScale(4,BigDecimal.ROUND_HALF_UP);

			Услуга.charged_odn=(Услуга.charged_odn.multiply(TmpBigDec1)).setScale(2,BigDecimal.ROUND_HALF_UP);
			if(inf)
			Info.append("\r\nСуммарное уменьшение объема ОДН по актам перерыва: (коэф. Kv = "+TmpBigDec1+"), Объем ОДН = "+Услуга.expense_add+", Размер ОДН = "+Услуга.charged_odn);
		}



		Услуга.group_pr=Сто.subtract(proc_razmer).setScale(6,BigDecimal.ROUND_HALF_UP);

		TmpBigDecimal = null;
		TmpBigDecimal = ((Услуга.group_pr).divide(Сто, 6, BigDecimal.ROUND_HALF_UP)).multiply( (Услуга.person_pr).divide(Сто, 6, BigDecimal.ROUND_HALF_UP) ).setScale(6,BigDecimal.ROUND_HALF_UP);
	    if (TmpBigDecimal.compareTo( new BigDecimal(1) )!=0) // произошло изменение
	    {
			Услуга.charged=(Услуга.charged.multiply(TmpBigDecimal)).setScale(2,BigDecimal.ROUND_HALF_UP);

			if (Услуга.k_pov_charged .compareTo(Ноль)!=0)
				Услуга.k_pov_charged=(Услуга.k_pov_charged.multiply(TmpBigDecimal)).setScale(2,BigDecimal.ROUND_HALF_UP);

			Услуга.charged_odn=(Услуга.charged_odn.multiply(TmpBigDecimal)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.charged_lgot=(Услуга.charged_lgot.multiply(TmpBigDecimal)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_sn=(Услуга.sum_sn.multiply(TmpBigDecimal)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ=(Услуга.sum_snFZ.multiply(TmpBigDecimal)).setScale(2,BigDecimal.ROUND_HALF_UP);

			if(inf)
			Info.append("\r\nСуммарное изменение размера платы с учетом актов качества(коэфф. Ks = "+TmpBigDecimal+"), Размер инд. = "+Услуга.charged+", Размер ОДН = "+Услуга.charged_odn);
	    }


	    switch (Услуга.ТарифНаУслугу.type_calc)
	    {
	    	case 24:
	    	case 25:
	    	case 26:
	    	case 28:
	    	case 29:
	    	case 32:
	    	case 33:
	    	case 34:
	    	case 35:
	    	case 36:
	    	case 38:
	    	case 39:
		    	if (Услуга.ТарифНаУслугу.t_5_3.compareTo(Ноль)!=0)
				{
					if (Корретировка967==null)
						Корретировка967 = new Korrect967(this);

					Корретировка967.расчет(this, Услуга);
				}
	    	break;
	    	default:
	    	break;
	    }

		if (inf && Услуга.charged_odn.compareTo(Ноль)!=0)
		{
		    Info.append("\r\nПлата с учетом размера ОДН = "+Услуга.charged+"+"+Услуга.charged_odn+" = "+(Услуга.charged.add(Услуга.charged_odn)));
		}


		Услуга.charged = Услуга.charged.add(Услуга.charged_odn);

		if (Услуга.korrect307.compareTo(Ноль)!=0)
		{
			Услуга.charged = Услуга.charged.add(Услуга.korrect307);
			Услуга.charged_lgot = Услуга.charged_lgot.add(Услуга.korrect307);
			Услуга.sum_sn = Услуга.sum_sn.add(Услуга.korrect307);
			Услуга.sum_snFZ = Услуга.sum_snFZ.add(Услуга.korrect307);


			if (inf)
			{
			    Info.append("\r\nРазмер корректировки = "+Услуга.korrect307);

				Info.append("\r\nНачислено с учетом корректировки:");
				Info.append("\r\nS = S + Корект. = "+Услуга.charged);
				Info.append("\r\nSсоцРЗ = SсоцРЗ + Корект. = "+Услуга.sum_sn);
				Info.append("\r\nSсоцФЗ = SсоцФЗ + Корект. = "+Услуга.sum_snFZ);
			}

		}

	}


}
