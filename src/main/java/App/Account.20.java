package App;

import java.math.BigDecimal;

public class Account implements Dialog {

	StringBuffer Info = new StringBuffer("");
	protected boolean inf = false;
	public int not_present = 0;
	public int	present = 0;

	private void расчет_С_ПРОЖИВАЮЩЕГО_Тариф_норматив_КолЧеловек(Calculation Услуга) throws Exception {
		//S_соцнорм=Тариф_ум*Норматив*Кол_вопроживающих

		//= Расчет С Проживающего (Тариф*Норматив*Кол-вопроживающих)
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО (Тариф*Норматив*Количество проживающих)");
		if (Услуга.meter_flag == 0) {
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

			Услуга.expense =Услуга.normativ.multiply( new BigDecimal(present-not_present)).setScale(4,4);
			Услуга.normrashod = Услуга.expense;
			if (inf) Info.append("\r\nКол-во = Норматив*(Kпрож - Kотс) = "+Услуга.normativ+"*("+present+" - "+not_present+")="+Услуга.expense);

			Услуга.charged =  Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*Кол-во = "+Услуга.tarif+"*"+ Услуга.expense.add(Услуга.expense_recalc)+"="+Услуга.charged);
			Услуга.sum_sn =    Услуга.tarif.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,4);
			//если расход за минусом
			if (Услуга.expense.add(Услуга.expense_recalc).compareTo(Ноль)<0)
				Услуга.sum_sn = Услуга.sum_sn.multiply(new BigDecimal(-1)).setScale(2,4);
			if (inf) Info.append("\r\nSсоцРЗ = Тариф*Норматив*(Kпрож - Kотс) = "+Услуга.tarif+"*"+Услуга.normativ+"*("+present+" - "+not_present+")="+Услуга.sum_sn);
			//соц норма > чем начисленно
			if (Услуга.sum_sn.abs().compareTo(Услуга.charged.abs())>0)
			{
				Услуга.sum_sn = Услуга.charged;
				if (inf) Info.append( "\r\nПревышение норматива, SсоцРЗ = S = "+Услуга.sum_sn);
			}
			Услуга.sum_snFZ = Услуга.sum_sn;
			Услуга.charged_lgot = Услуга.charged;
		}
		else
		{
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");

			//Тариф и норматив соответствует ук. соц.норма
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

			//S=Тариф*Расход
			Услуга.charged =  Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*Расход= "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);

			//расход_социальный
			BigDecimal Расход = Услуга.normativ.multiply( new BigDecimal(present-not_present)).setScale(2,4);
			if (  (Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Ноль)==-1 )
				Расход = Расход.multiply(new BigDecimal(-1)).setScale(2,4);
			if (inf) Info.append("\r\nРасход_соц = Норматив*(Kпрож - Kотс) ="+Услуга.normativ+"*("+present+"-"+not_present+") = "+Расход);

			//Расход_социальный > Полученного расхода   (...в соцнорме)
			if (Расход.abs().compareTo(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).abs())==1)
			{
				Расход = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
				if (inf) Info.append(", превышает РасходФакт, значит Расход =  "+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+" = "+Расход);
			}

			//S_соцнорм
			Услуга.sum_sn =  Услуга.tarif.multiply(Расход).setScale(2,4);
			if (inf) Info.append("\r\nSсоц = Тариф*Расход_соц = "+Услуга.tarif+"*"+Расход+"="+Услуга.sum_sn+""); 
			Услуга.sum_snFZ = Услуга.sum_sn;
			Услуга.charged_lgot = Услуга.charged;
		}
		//		расчет ОДН
		//		S=Тариф*Расход
		if (Услуга.expense_add .compareTo(Ноль)!=0)
		{
			Услуга.charged_odn =  Услуга.tarif.multiply(Услуга.expense_add).setScale(2,4);
			if (inf) Info.append("\r\nПлата_ОДН = Тариф*Объем_ОДН = "+Услуга.tarif+"*"+Услуга.expense_add+" = "+ Услуга.charged_odn);
		}
		else
		{
			Услуга.charged_odn = Ноль;
		}
		Услуга.normativ_soc = Услуга.normativ;

	}


	private void расчет_С_ПРОЖИВАЮЩЕГО(Calculation Услуга) throws Exception {
		//S_соцнорм=Тариф_ум*Норматив*Кол_вопроживающих

		//	расчет С проживающего
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО");
		if (Услуга.meter_flag == 0) {
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			Услуга.normrashod = Услуга.ТарифНаУслугу.t_5_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			Услуга.expense = Ноль;
			Услуга.expense_add = Ноль;
			Услуга.expense_recalc = Ноль;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_1_2;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1;
			Услуга.sum_sn = Услуга.ТарифНаУслугу.t_1_2.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) Info.append("\r\nSсоц = Тариф_СН*(Kпрож - Kотс) = "+ Услуга.ТарифНаУслугу.t_1_2+"*("+present+" - "+not_present+")  = "+Услуга.sum_sn);
			Услуга.charged = Услуга.ТарифНаУслугу.t_1_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			Услуга.charged_lgot = Услуга.charged;
			if (inf) Info.append("\r\nS = Тариф*(Kпрож - Kотс) = "+Услуга.tarif+"*("+present+" - "+not_present+") = "+Услуга.charged);
		}
		else 
		{
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");
			//Тариф и норматив соответствует ук. соц.норма
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

			//S=Тариф*Расход
			Услуга.charged =  Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*Расход= "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
			//расход_социальный
			BigDecimal Расход = Услуга.normativ.multiply( new BigDecimal(present-not_present)).setScale(2,4);
			if (  (Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Ноль)==-1 )	Расход = Расход.multiply(new BigDecimal(-1)).setScale(2,4);
			if (inf) Info.append("\r\nРасход_соц = Норматив*(Kпрож - Kотс) ="+Услуга.normativ+"*("+present+"-"+not_present+") = "+Расход);
			//Расход_социальный > Полученного расхода   (...в соцнорме)
			if (Расход.abs().compareTo(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).abs())==1)
			{
				Расход = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
				if (inf) Info.append(", превышает РасходФакт, значит Расход =  "+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+" = "+Расход);
			}

			//S_соцнорм
			Услуга.sum_sn = Услуга.tarif.multiply( Расход).setScale(2,4);
			if (inf) Info.append("\r\nSсоц = Тариф*Расход_соц = "+Услуга.tarif+"*"+Расход+"="+Услуга.sum_sn+""); 
			Услуга.sum_snFZ = Услуга.sum_sn;
			Услуга.charged_lgot = Услуга.charged;
		}

		Услуга.normativ_soc = Услуга.normativ;

	}

	/**
	 *  C ПРОЖИВАЮЩЕГО ДЛЯ РАСЧЕТА ЛЬГОТ ПО ДРУГОМУ ТАРИФУ 
	 */
	private void расчет_С_ПРОЖИВАЮЩЕГО_ДЛЯ_ЛЬГОТ(Calculation Услуга) throws Exception {
		//S_соцнорм=Тариф_ум*Норматив

		//	расчет С проживающего
		if (inf) Info.append(", метод:  С_ПРОЖИВАЮЩЕГО (ЛЬГОТЫ ПО ДР. ТАРИФУ)");

		if (Услуга.meter_flag == 0) {
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			Услуга.normrashod = Услуга.ТарифНаУслугу.t_5_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);

			Услуга.sum_sn = Ноль;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1;

			Услуга.sum_sn = Услуга.ТарифНаУслугу.t_1_2.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) Info.append("\r\nSсоц = Тариф_СН*(Kпрож - Kотс) = "+Услуга.ТарифНаУслугу.t_1_2+"*("+present+" - "+not_present+")="+Услуга.sum_sn);

			Услуга.charged = Услуга.ТарифНаУслугу.t_1_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*(Kпрож - Kотс) = "+Услуга.tarif+"*("+present+" - "+not_present+") = "+Услуга.charged );

			//расчет платы социального найма для льготника с другим тарифом
			Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_1_2.multiply(new BigDecimal(present-not_present)).setScale(2,4);

			Услуга.normativ = Услуга.ТарифНаУслугу.t_1_2;
		}
		else 
		{
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");
			//Тариф и норматив соответствует ук. соц.норма
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

			//S=Тариф*Расход
			Услуга.charged =  Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,4);
			//плата по льготному тарифу
			Услуга.charged_lgot =  Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*Расход= "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
			//расход_социальный
			BigDecimal Расход = Услуга.ТарифНаУслугу.t_5_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			if (  (Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Ноль)==-1 )	Расход = Расход.multiply(new BigDecimal(-1)).setScale(2,4);
			if (inf) Info.append("\r\nРасход_соц = Норматив*(Kпрож - Kотс) ="+Услуга.ТарифНаУслугу.t_5_1+"*("+present+"-"+not_present+") = "+Расход);
			//Расход_социальный > Полученного расхода   (...в соцнорме)
			if (Расход.abs().compareTo(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).abs())==1)
			{
				Расход = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
				if (inf) Info.append(", превышает РасходФакт, значит Расход =  "+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+" = "+Расход);
			}

			//S_соцнорм 
			Услуга.sum_sn = Услуга.ТарифНаУслугу.t_4_2.multiply(Расход).setScale(2,4);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) Info.append("\r\nSсоц = Тариф*Расход_соц = "+Услуга.ТарифНаУслугу.t_4_2+"*"+Расход+"="+Услуга.sum_sn+"");

		}

		Услуга.normativ_soc = Услуга.normativ;

	}

}
