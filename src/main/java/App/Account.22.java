package App;

import java.math.BigDecimal;
import java.util.Vector;

public class Account implements Dialog  {
	public Vector Calculations = new Vector(); //объекты расчета
	StringBuffer Info = new StringBuffer();
	protected boolean inf = false;
	private void расчет_ПОДОГРЕВ_ГВС(Calculation Услуга) 
	 throws  Exception {
		 if (inf) Info.append(", метод: ПОДОГРЕВ ГВС"); 
		boolean flag_found =false; 
		Услуга.normativ = Ноль;
		Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4 ;
		Услуга.tarif =      Услуга.ТарифНаУслугу.t_4_1 ;
		Услуга.meter_flag = 0;
		Услуга.expense = Ноль;
		Услуга.expense_recalc = Ноль;
		Услуга.expense_add = Ноль;
		Услуга.ktk_expense_add = Ноль;
		Услуга.normativ_ktk = Ноль;
		Услуга.razn_home_fact = null;
		Услуга.razn_kv_dom = null;
			Услуга.normativ1 = Услуга.ТарифНаУслугу.t_5_1;
		//Коэфф. подогрева берется с первой услуги ГВС, у которой он определен
		for (int i=0;i<Calculations.size();i++) { 
			Calculation ГВС = (Calculation)Calculations.elementAt(i);
			if (ГВС.vid ==2 && ГВС.normativ1.compareTo(Ноль)!=0) {
				Услуга.normativ1 = ГВС.normativ1; 
				if (inf) Info.append("\r\n Коэфф. подогрева определен при общедомовом распределении и взят с услуги: "+ Calculation.Справочник.get(ГВС.addr_d_service + "")+" = "+Услуга.normativ1);
				break;
			}
		}
			if (Услуга.normativ1 == Услуга.ТарифНаУслугу.t_5_1 && inf) Info.append("\r\n Коэфф. подогрева использован из Журнала по тарифам с услуги: "+ Calculation.Справочник.get(Услуга.addr_d_service + "")+" = "+Услуга.normativ1);

			 
		 Info.append( "\r\n" +
		 "При расчете использованы объемы услуг вида ГВС: ");
		//Прохождение по всем услугам.Суммирование. Нормативы приравниваются к последнему найденому 
		for (int i=0;i<Calculations.size();i++) { 	
			Calculation ГВС = (Calculation)Calculations.elementAt(i);
			if (ГВС.vid ==2 ) {//услуга ГВС   
				flag_found = true;
				if (inf) Info.append("\r\n"+ Calculation.Справочник.get(ГВС.addr_d_service+"")+":" );
				 Услуга.meter_flag = ГВС.meter_flag;
				 Услуга.normativ_ktk = ГВС.normativ_ktk;
				 BigDecimal expense = ГВС.expense.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);
				 BigDecimal expense_recalc = ГВС.expense_recalc.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);
				 BigDecimal expense_add = ГВС.expense_add.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);
				 BigDecimal ktk_expense_add = ГВС.ktk_expense_add.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);
				 if (Услуга.ТарифНаУслугу.t_5_3.compareTo(Ноль)!=0	) {
					 Услуга.normativ =Услуга.ТарифНаУслугу.t_5_3;	
						if (inf) Info.append( "\r\n"+
					 "Используется норматив подогрева указанный в журнале по тарифам." );
					if (inf) Info.append( "\r\n"+
						 "Норматив Подогрева (Гкл./чел.мес) =  "+Услуга.normativ);	
					}else {
					 Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1.multiply(ГВС.normativ_soc).setScale(4,BigDecimal.ROUND_HALF_UP);
					if (inf) Info.append( "\r\n"+
							 "Норматив Подогрева (Гкл./чел.мес) = Норматив Гкл./м3*Базовый Норматив м3/чел.мес. = "+	
							 Услуга.ТарифНаУслугу.t_5_1+"*"+ГВС.normativ_soc+" = "+Услуга.normativ);					 
				 }//if t_5_3				
				if (inf) {
					if ((Услуга.normativ_ktk!=null	) && (Услуга.normativ_ktk.compareTo(Ноль)!=0	) )		
					Info.append("\r\n"+ 
							"Норматив теплоносителя КТК = "+Услуга.normativ_ktk);	
					if (expense.compareTo(Ноль)!=0)
					Info.append("\r\n"+ 
						"Объем(Инд) = Объем(ГВС)*К_подогрева = "+ГВС.expense+"*"+
						Услуга.normativ1+" = "+expense);
					if (expense_recalc.compareTo(Ноль)!=0)
					 Info.append("\r\n"+ 
								"Объем(Пер-т) = Объем(ГВСпер-т)*К_подогрева = "+ГВС.expense_recalc+"*"+
								Услуга.normativ1+" = "+expense_recalc);						
					if (expense_add.compareTo(Ноль)!=0)
							 Info.append("\r\n"+ 
								"Объем(одн) = Объем(ГВСодн)*К_подогрева = "+ГВС.expense_add+"*"+
								Услуга.normativ1+" = "+expense_add);
					if (ktk_expense_add.compareTo(Ноль)!=0)
							 Info.append("\r\n"+ 
								"Объем(одн КТК) = Объем(ГВСодн)*К_подогрева = "+ГВС.ktk_expense_add+"*"+
								Услуга.normativ1+" = "+ktk_expense_add);

				}// if inf
			Услуга.normativ_soc = 	Услуга.normativ;
			Услуга.normativ_odn =	Услуга.ТарифНаУслугу.t_5_2;						
			Услуга.expense = 	Услуга.expense.add(expense ) ;						
			Услуга.expense_recalc = Услуга.expense_recalc.add(expense_recalc );
			Услуга.expense_add = Услуга.expense_add.add(expense_add );	
			Услуга.ktk_expense_add =  Услуга.ktk_expense_add.add(ktk_expense_add);	
			
			if((ГВС.razn_home_fact!=null)) {if (Услуга.razn_home_fact==null)  Услуга.razn_home_fact= Ноль; if (Услуга.razn_kv_dom==null) Услуга.razn_kv_dom= Ноль;	
			    Услуга.razn_home_fact= ГВС.razn_home_fact.multiply(Услуга.normativ1) .setScale(4,BigDecimal.ROUND_HALF_UP);
				if (ГВС.razn_kv_dom!=null)
					Услуга.razn_kv_dom= ГВС.razn_kv_dom.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);	}
						
			}//if (ГВС.vid ==2 )
		}
				if (inf && ! flag_found) 	Info.append( "\r\n"+ 
						"Не найдено услуг вида ГВС. По правилу расчета должна присутствовать.");
				BigDecimal Режим = Услуга.ТарифНаУслугу.t_5_4;
//						5.	Режим (1-только инд. объем, 2-только общий объем на цели СОДИ, 0-все вместе )
				if (Режим.compareTo(ОДИН)==0	) {//
					 Услуга.expense_add= Ноль;
					 Услуга.ktk_expense_add= Ноль;    	
					 Услуга.razn_home_fact= Ноль;
					 Услуга.razn_kv_dom= Ноль;
					 if (inf) Info.append( "\r\n"+ 
								  "Режим 1-только инд объем.");
				}			
				if (Режим.compareTo(ДВА)==0	) {	 
					 Услуга.expense= Ноль;
					 Услуга.expense_recalc= Ноль; 
				     Услуга.normativ= Ноль;   
				     Услуга.normativ_soc= Ноль;  
				     if (inf) Info.append( "\r\n"+ 
								  "Режим 2-только объем на цели СОДИ.");
				}				 
			Услуга.charged = Услуга.tarif.multiply((Услуга.expense.add(Услуга.expense_recalc )) );
			Услуга.charged =	Услуга.charged.setScale(2,BigDecimal.ROUND_HALF_UP);
			if (inf) Info.append( "\r\n\r\n"+ 
		    "Плата = Тариф*Суммарный_по_услугам(Объем(Инд) + Объем(Пер-т)) = "+
		    Услуга.tarif+"*("+Услуга.expense +" + "+Услуга.expense_recalc +") = "+Услуга.charged);
			Услуга.charged_odn= Ноль;
			if (Услуга.expense_add.compareTo(Ноль)>=0	 ){  	  //Если не отрицательное ///
				Услуга.charged_odn =Услуга.tarif.multiply(Услуга.expense_add) ;
				Услуга.charged_odn = Услуга.charged_odn.setScale(2,BigDecimal.ROUND_HALF_UP);
			if (inf) Info.append( "\r\n"+ 
		    "Плата_ОДН = Тариф*Объем_ОДН = "+
			Услуга.tarif+"*"+Услуга.expense_add+" = "+Услуга.charged_odn);
			}else {
				//Отрицательный объем ОДН уменьшает индивидуальную плату
				Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add )) ;
				Услуга.charged =	Услуга.charged.setScale(2,BigDecimal.ROUND_HALF_UP);	
				if (inf) Info.append( ", Плата(одн) = 0, ("+Услуга.expense_add+" < 0)");
				if (inf) Info.append( ", (Пункт 47б уменьшение размера платы.)" );
				if (inf) Info.append( "\r\n"+ 
						"Плата(инд) = Тариф*(Объем + Объем(одн)) = "+
						Услуга.tarif+"*("+Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+") = "+Услуга.charged);
			}//if
			Услуга.ktk_charged_odn = Ноль;
			if (Услуга.ktk_expense_add.compareTo(Ноль)>=0	) {
				Услуга.ktk_charged_odn= Услуга.tarif.multiply(Услуга.ktk_expense_add) ;
				Услуга.ktk_charged_odn = Услуга.ktk_charged_odn.setScale(2,BigDecimal.ROUND_HALF_UP);	
				if (inf) Info.append( ", Плата(одн KTK) = Тариф*Объем(однKTK) = "
				+Услуга.tarif+"*"+Услуга.ktk_expense_add+" = "+Услуга.ktk_charged_odn);	
			}
	        Услуга.sum_sn = Услуга.charged.add(Услуга.charged_odn);
	        Услуга.charged_lgot= Услуга.charged.add(Услуга.charged_odn);	
	        Услуга.sum_snFZ= Услуга.charged;	
	        
	} //////////	расчет_ПОДОГРЕВ_ГВС   

	 private void расчет_ВОДООТВЕДЕНИЕ(Calculation Услуга) 
	 throws  Exception {
		 if (inf) Info.append(", метод: ВОДООТВЕДЕНИЕ"); 
		  boolean flag_found =false; 
 			//Объем водоотведения = сумма объемов услуг ГВС и ХВС
			 Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			 Услуга.normativ_odn =	Услуга.ТарифНаУслугу.t_5_2;
			 Услуга.meter_flag = 0;
			 Услуга.expense = Ноль;
			 Услуга.expense_recalc = Ноль;
			 Услуга.expense_add = Ноль;	
			 Услуга.normativ =	Ноль;					
			 Услуга.ktk_expense_add = Ноль;						 	

 		for (int i=0;i<Calculations.size();i++) { 	
				Calculation Вода = (Calculation)Calculations.elementAt(i);
				if (Вода.vid ==2 || Вода.vid==4) {//услуга ГВС или ХВС   
	Услуга.expense = 			Услуга.expense.add(Вода.expense );						
	Услуга.expense_recalc =  	Услуга.expense_recalc.add(Вода.expense_recalc );
	Услуга.expense_add =		Услуга.expense_add.add(Вода.expense_add );				
	Услуга.ktk_expense_add =  	Услуга.ktk_expense_add.add(Вода.ktk_expense_add );
	Услуга.normativ =  	Услуга.normativ.add(Вода.normativ);
				Услуга.normativ_soc=	  Услуга.normativ_soc.add(Вода.normativ_soc);
				flag_found = true;
				}
			}
			if (inf) 
			if (flag_found)	Info.append("\r\n"+ 
		  			 "При расчете использованы суммарные объемы услуг вида ГВС и ХВС. ");
			else Info.append("\r\n"+ 
		  			 "Не найдено услуг вида ГВС или ХВС.");
			 BigDecimal Режим = Услуга.ТарифНаУслугу.t_5_4;
//					5.	Режим (1-только инд. объем, 2-только общий объем на цели СОДИ, 0-все вместе )
			if (Режим.compareTo(ОДИН)==0	) {
				 Услуга.expense_add= Ноль;
				 Услуга.ktk_expense_add= Ноль;  
				 if (inf) Info.append( "\r\n"+ 
							  "Режим 1-только инд объем.");
			}			
			if (Режим.compareTo(ДВА)==0	) {	 
				 Услуга.expense= Ноль;
				 Услуга.expense_recalc= Ноль; 
			     Услуга.normativ= Ноль;   
			     Услуга.normativ_soc= Ноль;  
			     if (inf) Info.append( "\r\n"+ 
						  "Режим 2-только объем на цели СОДИ.");
			}			 
			
			
			Услуга.charged = Услуга.tarif.multiply((Услуга.expense.add(Услуга.expense_recalc )) );
			Услуга.charged =	Услуга.charged.setScale(2,BigDecimal.ROUND_HALF_UP);
			if (inf) Info.append( "\r\n"+ 
	        "Плата = Тариф*Объем = "+
			Услуга.tarif+"*("+Услуга.expense+" + "+
			Услуга.expense_recalc+") = "+Услуга.charged); 
			Услуга.charged_odn= Ноль;
			if (Услуга.expense_add.compareTo(Ноль)!=0	 ){	 
			Услуга.charged_odn = Услуга.tarif.multiply(Услуга.expense_add);
			Услуга.charged_odn =	Услуга.charged_odn.setScale(2,BigDecimal.ROUND_HALF_UP);
			if (inf) Info.append( "\r\n"+ 
	        "Плата_ОДН = Тариф*Объем_ОДН = "+
			Услуга.tarif+"*"+Услуга.expense_add+" = "+Услуга.charged_odn);
			}
			Услуга.ktk_charged_odn =Услуга.tarif.multiply(Услуга.ktk_expense_add);
			Услуга.ktk_charged_odn =	Услуга.ktk_charged_odn.setScale(2,BigDecimal.ROUND_HALF_UP);
			
	        Услуга.sum_sn = Услуга.charged;
	        Услуга.sum_snFZ =  Услуга.charged;
	        Услуга.charged_lgot= Услуга.charged;
			if (inf) Info.append( "\r\n"+ 
	        "S = Тариф*(Объем(Инд) + Объем(Пер-т) + Объем(одн)) = "+
			Услуга.tarif+"*("+Услуга.expense+"+"+
			Услуга.expense_recalc+"+"+Услуга.expense_add+") = "+Услуга.charged); 
	
	} //расчет_ВОДООТВЕДЕНИЕ
}
