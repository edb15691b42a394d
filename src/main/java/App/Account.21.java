package App;

import java.math.BigDecimal;

public class Account  implements Dialog{
	
	StringBuffer Info = new StringBuffer("");  //текст пошагового расчета
	
	//кол-во проживающих и отсутствующих
	public int present = 0, not_present = 0;
	
	protected boolean inf = false;	//выводить ли пошаговый расчет в Info
	
	private void depricated_расчет_С_ПРОЖИВАЮЩЕГО_ДЛЯ_ЛЬГОТ_С_2_Х_СТУП_НОРМАТИВОМ(Calculation Услуга)throws Exception{
		
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО С УЧЕТОМ 2-х СТУП. НОРМАТИВОМ");
		
		//если по нормативу
		if (Услуга.meter_flag==0){
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			
			if ((present - not_present) <=1)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
			else
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
			
			Услуга.expense = Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(3,BigDecimal.ROUND_HALF_UP); 
			Услуга.expense_add = Ноль;
			Услуга.normrashod = Услуга.expense;
			Услуга.sum_sn = Ноль;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_sn = Услуга.charged;
			Услуга.sum_snFZ = Услуга.charged;
			Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			if (inf) Info.append("\r\nSсоц = S= Тариф*Норматив*(Kпрож - Kотс) = "+
					Услуга.tarif +"*"+Услуга.normativ+"*("+ present +" - "+ not_present+") = "+Услуга.charged);

		}else{	//иначе по приборам учета
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");

			if ((present - not_present)==1)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
			else
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
			
			BigDecimal НормативПоложено =  Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).compareTo(НормативПоложено))==-1)
				НормативПоложено = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
			
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);
						
			if (inf) Info.append("\r\nS = Тариф*Расход= " +
					Услуга.tarif +"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
			
			
			BigDecimal Расход = Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).compareTo(Ноль))==-1)
				Расход = Расход.multiply(new BigDecimal(-1)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			if (inf) Info.append("\r\nРасход_соц = Норматив*(Kпрож - Kотс) ="+Услуга.normativ+"*("+present +"-"+not_present+") = "+Расход);
			//если Расход соц по модулю больше реального расхода, то берем реальный расход
			if (( Расход.abs().compareTo(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).abs())) == 1){
				Расход = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
				if (inf) Info.append(", превышает Расходфакт, значит Расход =  "+Услуга.expense+"+"+Услуга.expense_recalc+"+"+Услуга.expense_add+" = "+Расход);
			} 
			//иначе расход соц
			
			Услуга.sum_sn = Услуга.ТарифНаУслугу.t_4_2.multiply(Расход).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ = Услуга.sum_sn;
			
			if (inf) Info.append("\r\nSсоц = Тариф*Расход_соц = "+ 
					Услуга.ТарифНаУслугу.t_4_2 +"*"+Расход + "="+Услуга.sum_sn+"" );

		}
		
		Услуга.normativ_soc = Услуга.normativ;
		
	}
	
	private void расчет_С_ПРОЖИВАЮЩЕГО_С_2_Х_СТУП_НОРМАТИВОМ(Calculation Услуга)throws Exception{
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО С УЧЕТОМ 2-х СТУП. НОРМАТИВОМ");
				
				//если по нормативу
				if (Услуга.meter_flag==0){
					if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
					
					if ((present - not_present) <=1)
						Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
					else
						Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
					
					Услуга.expense = Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(3,BigDecimal.ROUND_HALF_UP); 
					Услуга.expense_add = Ноль;
					Услуга.normrashod = Услуга.expense;
					Услуга.sum_sn = Ноль;
					Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
					Услуга.charged = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
					Услуга.sum_sn = Услуга.charged;
					Услуга.sum_snFZ = Услуга.charged;
					Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
					
					if (inf) Info.append("\r\nSсоц = S= Тариф*Норматив*(Kпрож - Kотс) = "+
							Услуга.tarif +"*"+Услуга.normativ+"*("+ present +" - "+ not_present+") = "+Услуга.charged);

				}else{	//иначе по приборам учета
					if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");

			if ((present - not_present)==1)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
			else
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
		
			BigDecimal НормативПоложено =  Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			//если реальный расход меньше положенного по нормативу, берем реальный
			if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).compareTo(НормативПоложено))==-1)
				НормативПоложено = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
		
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.charged_lgot = Услуга.charged;
			Услуга.sum_sn = Услуга.tarif.multiply(НормативПоложено).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) Info.append("\r\nSсоц =Тариф*Норматив = "+ 
			Услуга.tarif +"*"+НормативПоложено + " = "+Услуга.sum_sn);
			if (inf) Info.append("\r\nS = Тариф*Расход = "+ 
			Услуга.tarif + "*("+ Услуга.expense + "+" + Услуга.expense_recalc + "+" + Услуга.expense_add + ") = "+Услуга.charged);
		
				}		
				
				Услуга.normativ_soc = Услуга.normativ;
				
			} 

	private void расчет_С_ПРОЖИВАЮЩЕГО_С_20_И_СТУП_НОРМАТИВОМ(Calculation Услуга)throws Exception{
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО С УЧЕТОМ 20-и СТУП. НОРМАТИВОМ");
		
		//если по нормативу
		if (Услуга.meter_flag==0){
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			
			if ((present - not_present)==0)
				Услуга.normativ = Ноль;
			else if ((present - not_present)==1)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
			else if ((present - not_present)==2)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;	
			else if ((present - not_present)==3)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_3;		
			else if ((present - not_present)==4)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;	
			else 
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_5;
			
			
			Услуга.expense = Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(3,BigDecimal.ROUND_HALF_UP); 
			Услуга.expense_add = Ноль;
			Услуга.normrashod = Услуга.expense;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_sn = Услуга.charged;
			Услуга.sum_snFZ = Услуга.charged;
			Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			if (inf) Info.append("\r\nSсоц = S= Тариф*Норматив*(Kпрож - Kотс) = "+
					Услуга.tarif +"*"+Услуга.normativ+"*("+ present +" - "+ not_present+") = "+Услуга.charged);

		}else{	//иначе по приборам учета
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");

			
			BigDecimal НормативНаОдного;
			
			if ((present - not_present)==0)
				НормативНаОдного = Ноль;
			else if ((present - not_present)==1)
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_1;
			else if ((present - not_present)==2)
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_2;	
			else if ((present - not_present)==3)
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_3;		
			else if ((present - not_present)==4)
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_4;	
			else 
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_5;
			
			Услуга.normativ = НормативНаОдного;
			
			BigDecimal НормативПоложено =  Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).compareTo(НормативПоложено))==-1){
				НормативПоложено = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc); 
			}	//если реальный расход меньше положенного по нормативу, берем реальный
				
			
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.charged_lgot = Услуга.charged;

			Услуга.sum_sn = Услуга.tarif.multiply(НормативПоложено).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) {
				Info.append("\r\nSсоц =Тариф*РасходПоНормативу = "+ 
						Услуга.tarif +"*"+НормативПоложено + " = "+Услуга.sum_sn);
				Info.append("\r\nS = Тариф*Расход = "+ 
						Услуга.tarif + "*("+ Услуга.expense + "+" + Услуга.expense_recalc + "+" + Услуга.expense_add + ") = "+Услуга.charged);
			}

		}		
		
		Услуга.normativ_soc = Услуга.normativ;
		
		}

	
}
