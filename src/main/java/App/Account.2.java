package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog{
	static String 	 СЧИТАТЬ_ПЕНИ = "Нет";
	static BigDecimal ПРОЦЕНТ_ПЕНИ, ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ, КВОТА_ПЕНИ;
	 
	Statement  Соединение;

	public	int  id;
	public  Date date_modify;
	public	int  peni;

	BigDecimal sum_charge         = Ноль       , sum_debst          = Ноль; 

	
       public class Peni_calc{
	     int id_PayCache;
	     Date      db, de;
	     int       kd;
	     BigDecimal dolg, sr, razmer, sum3;   
	     Date      dp;                   // дата платежа, по которому рассчитывается пени 
	     BigDecimal oplata;              // сумма платежа, по которому рассчитывается пени 
           int id_paycache;
           int flag_k;                          // флаг повышающего коэффициента
	public Peni_calc(int id_PayCache) throws Exception{
	}
	
     // Строка расчета в виде текста
     public final String toString(){
	     return  db + "-" + de + ": " + dolg + "*" + kd + "*" + sr + " = " + razmer;
     }
   }

        public static class Peni_KTK{
	  static BigDecimal ТекущийДолг;           // Текущий ДОЛГ 
         static BigDecimal НачислениеМинус0, НачислениеМинус1, НачислениеМинус2, НачислениеМинус3, НачислениеМинус4 ;
									               // Начисления текущего и предыдущих месяцев
         static BigDecimal ДолгДляПеней, ДолгДляПеней130, ДолгДляПеней300;
	
	  static {

		НачислениеМинус0 = Ноль;
		НачислениеМинус1 = Ноль;
		НачислениеМинус2 = Ноль;
		НачислениеМинус3 = Ноль;
		НачислениеМинус4 = Ноль;
         }
       } 
//***************************************************//
	private void CloseMonth() throws Exception{
	    try{
		int PayCacheID = 0;		 
		Date ОткрывающийсяМесяц= date_modify.addMonth(1);
		String Запрос = "SELECT period, remain, charge, paid, p_remain, id FROM paycache WHERE paycache.addr_b_accounts = " + id + " ORDER BY paycache.period DESC";
		                   			
		ResultSet Результат = Соединение.executeQuery(Запрос);
		
		Date Период;
		BigDecimal ОстатокНачало,           // Долг на начало - на "конец прошлого месяца" 
				   ПениОстатокНачало;       // Долг пени на начало - на "конец прошлого месяца"
		
		if( Результат.next() ){
			Период = new Date( Результат.getDate("period") );                              // Дата долга
			ОстатокНачало = ((BigDecimal)Результат.getObject("remain")).setScale(2, BigDecimal.ROUND_HALF_UP);	// Взять долг,дата кот.долг
			ПениОстатокНачало = ((BigDecimal)Результат.getObject("p_remain")).setScale(2, BigDecimal.ROUND_HALF_UP);// Взять долг ,дата кот.долг
			PayCacheID  = Результат.getInt("id");
		}else{
			ОстатокНачало  = Ноль;                                             // Если предыдущего месяца не было , то ОСТАТОК = 0
			ПениОстатокНачало = Ноль;
			Период  = date_modify;
		}
		
		BigDecimal ЗадолженностьДляПени = ОстатокНачало;                       // Долг для пени - предыдущий месяц
		BigDecimal Сумма_за_три_месяца  = Ноль;                              // Сумма по  1 2 3 месяцу.  
		BigDecimal Tmp_Начислено;		

		if(Результат.next()){                                                  // если < 0 ,то = 0
			Tmp_Начислено = ((BigDecimal)Результат.getObject("charge")).setScale(2, BigDecimal.ROUND_HALF_UP);	 // Начисление 1 месяц
			if(Tmp_Начислено.compareTo(Ноль) < 0 ) Tmp_Начислено = Ноль;                     // Если начисленное стало < 0 ,то = 0
			
			ЗадолженностьДляПени = ЗадолженностьДляПени.subtract(Tmp_Начислено);              // -= 1 месяц
			Сумма_за_три_месяца = Сумма_за_три_месяца.add(Tmp_Начислено);                     // += за три месяца
			Peni_KTK.НачислениеМинус1 =   Tmp_Начислено;                                        // Начисление за месяц (взять долг-1 мес).
		}		
		
		if(Результат.next()){
			Tmp_Начислено = ((BigDecimal)Результат.getObject("charge")).setScale(2, BigDecimal.ROUND_HALF_UP);	 // Начисление 2 месяц
			if(Tmp_Начислено.compareTo(Ноль) < 0 ) Tmp_Начислено = Ноль;                            // Если начисл. станет < 0 ,то = 0          
			
			ЗадолженностьДляПени = ЗадолженностьДляПени.subtract(Tmp_Начислено);                // 
			Сумма_за_три_месяца = Сумма_за_три_месяца.add(Tmp_Начислено);                       //
                        Peni_KTK.НачислениеМинус2 =   Tmp_Начислено;                                          // Начисление за месяц (-2)
		}
		
		if(Результат.next()){
			Tmp_Начислено = ((BigDecimal)Результат.getObject("charge")).setScale(2, BigDecimal.ROUND_HALF_UP);	 // Начисление 3 месяц
			if(Tmp_Начислено.compareTo(Ноль) < 0 ) Tmp_Начислено = Ноль;                                 // Если начисл. станет < 0 ,то = 0
                         Сумма_за_три_месяца = Сумма_за_три_месяца.add(Tmp_Начислено);
                         Peni_KTK.НачислениеМинус3 =   Tmp_Начислено;                                        // Начисление за месяц (-3)
		}
		else{
			ЗадолженностьДляПени = Ноль;                                                             // Если ячейка 3 месяца пуста,то долг = 0
		}
		
		if(Результат.next()){
			Tmp_Начислено = ((BigDecimal)Результат.getObject("charge")).setScale(2, BigDecimal.ROUND_HALF_UP);	 // Начисление 4 месяц
			Peni_KTK.НачислениеМинус4 =   Tmp_Начислено;                                        // Начисление за месяц (-4)
		}

		

	// Закрывать можно только месяц, следующий за последним закрытым

		if(Период.equals( date_modify ) ){
			Запрос = "SELECT sum(paypackageticket.summa), sum(paypackageticket.p_summa),  paypackageticket.datepayd FROM paypackage, paypackageticket WHERE paypackageticket.addr_paypackage = paypackage.id " + 
			" and paypackage.dateregistred >= " + date_modify.toSQL() + " and paypackage.dateregistred < " + ОткрывающийсяМесяц.toSQL() + " and addr_b_accounts = " + id +
			" GROUP BY paypackageticket.datepayd ORDER BY paypackageticket.datepayd ASC";

			BigDecimal СуммаОплаты,
                                Оплачено              = Ноль,       // Оплачено по основной части
                                ПениОплачено          = Ноль,       // Оплачено по части пени
                                ПениНачислено         = Ноль;       // Начислено пени



			Vector РасчетПени = new Vector();
			Peni_calc Строка_расчета;
		
			// ЕСЛИ НЕТ ОПЛАТ, ТО С ТЕКУЩЕЙ ДАТЫ 1 ЧИСЛА
			Date НачалоПериодаПени  = date_modify, ДОплаты;
		
			Результат = Соединение.executeQuery(Запрос);               // Делаем запрос на необходимое

			int Kдн;
			while(Результат.next()){
				СуммаОплаты = ((BigDecimal)Результат.getObject(1)).setScale(2, BigDecimal.ROUND_HALF_UP);	

				Оплачено = Оплачено.add(СуммаОплаты);                        // В общую сумму добавляем сумму оплаты
				ПениОплачено = ПениОплачено.add(((BigDecimal)Результат.getObject(2)).setScale(2, BigDecimal.ROUND_HALF_UP));
		
				// Если "Пени не считаются", то пропускаем
				// Если долг не более установленной квоты, то пропускаем
              		 if( (peni == 1 || peni == 2)&&  СЧИТАТЬ_ПЕНИ.equals("Да") && ЗадолженностьДляПени.compareTo(КВОТА_ПЕНИ) > 0) {
					ДОплаты = new Date( Результат.getDate(3) ) ;  
					
		
					// Если начало периода не позже даты оплаты, считаем пени за дни до оплаты
                          		 if (!НачалоПериодаПени.after(ДОплаты) ) {
															
						Kдн = НачалоПериодаПени.daysAfter_depricated(ДОплаты) + 1;
						if(Kдн > 60) Kдн = 60;
						// определим пени -> peni_calc
						if( PayCacheID > 0 ) {   

							Строка_расчета  = new Peni_calc(PayCacheID);
							Строка_расчета.db = НачалоПериодаПени;
							Строка_расчета.de = ДОплаты;
							Строка_расчета.kd = Kдн;
							Строка_расчета.dolg = ЗадолженностьДляПени;
							Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ;						
							Строка_расчета.flag_k = 0;
							Строка_расчета.sum3  = Сумма_за_три_месяца;
							Строка_расчета.dp = ДОплаты;
							Строка_расчета.oplata = СуммаОплаты; 							
							
							Строка_расчета.razmer = Ноль;
							switch (peni){
								case 2: {
									 if(Строка_расчета.dolg.compareTo( Строка_расчета.sum3) > 0 )  {  //КТК повышающий коэффициент 
											Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;
											Строка_расчета.flag_k = 1;
									 }
								}

							}
							  Строка_расчета.razmer = ЗадолженностьДляПени.multiply(new BigDecimal(Kдн) ).multiply(Строка_расчета.sr).setScale(2, BigDecimal.ROUND_HALF_UP);  
						        ПениНачислено = ПениНачислено.add(Строка_расчета.razmer).setScale(2, BigDecimal.ROUND_HALF_UP); 
						        // Прибавить размер значения  к "начислено_пени"
							РасчетПени.addElement(Строка_расчета);               
						}

						НачалоПериодаПени = ДОплаты.addDay(1);                       // Начало периода пени = дата оплаты + 1 день
					}
					ЗадолженностьДляПени = ЗадолженностьДляПени.subtract(СуммаОплаты);

				}
			}
			
             if( (peni == 1 || peni == 2)&&   СЧИТАТЬ_ПЕНИ.equals("Да") && ЗадолженностьДляПени.compareTo(КВОТА_ПЕНИ) > 0 )
			if( ЗадолженностьДляПени.compareTo(Ноль) > 0 ){
			// Пени с последней оплаты до конца месяца
			Kдн = НачалоПериодаПени.daysAfter_depricated(ОткрывающийсяМесяц);
			if (Kдн > 31) Kдн = 31;      
			if( Kдн > 0 )
			if( PayCacheID > 0 ) {
			
				Строка_расчета  = new Peni_calc(PayCacheID);
				Строка_расчета.db = НачалоПериодаПени;
				Строка_расчета.de = ОткрывающийсяМесяц.addDay(-1);       
				Строка_расчета.kd = Kдн;
                Строка_расчета.dolg = ЗадолженностьДляПени;
                Строка_расчета.sum3  = Сумма_за_три_месяца;
				Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ;
				Строка_расчета.flag_k = 0;
				Строка_расчета.dp = null;
				Строка_расчета.oplata = null; 	
				switch (peni){
					case 2: {
							if(Строка_расчета.dolg.compareTo( Строка_расчета.sum3) > 0 ) {  //КТК повышающий коэффициент 
								 Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;
								 Строка_расчета.flag_k = 1;
							}
					}
				}
                Строка_расчета.razmer = ЗадолженностьДляПени.multiply(new BigDecimal(Kдн)).multiply(Строка_расчета.sr).setScale(2, BigDecimal.ROUND_HALF_UP);
                ПениНачислено = ПениНачислено.add(Строка_расчета.razmer).setScale(2, BigDecimal.ROUND_HALF_UP); 
				РасчетПени.addElement(Строка_расчета);
				}
			}                            
			         // Если тип пени == 3


              if( peni == 3 && СЧИТАТЬ_ПЕНИ.equals("Да") )
			{ 
			    Peni_KTK.ТекущийДолг =ОстатокНачало.add(sum_charge).subtract(Оплачено);       // Текущий долг = пред.долг + начислено - оплачено
               Peni_KTK.НачислениеМинус0 = sum_charge;
               if (Peni_KTK.НачислениеМинус0.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус0 = Ноль;                  // Если начисл. стало < 0, то  начислено= 0
               if (Peni_KTK.НачислениеМинус1.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус1 = Ноль;
               if (Peni_KTK.НачислениеМинус2.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус2 = Ноль;
               if (Peni_KTK.НачислениеМинус3.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус3 = Ноль;
               if (Peni_KTK.НачислениеМинус4.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус4 = Ноль;

               Peni_KTK.ДолгДляПеней = Peni_KTK.ТекущийДолг.subtract(Peni_KTK.НачислениеМинус0).subtract(Peni_KTK.НачислениеМинус1)
                                                                                                        .subtract(Peni_KTK.НачислениеМинус2);

	     	   // Если есть долг для пеней
 		   	   if( (Peni_KTK.ДолгДляПеней).compareTo(Ноль) > 0 ) 
	    	   {
				Peni_KTK.ДолгДляПеней130 = Peni_KTK.ДолгДляПеней.subtract(Peni_KTK.НачислениеМинус3).subtract(Peni_KTK.НачислениеМинус4);
                if (Peni_KTK.ДолгДляПеней130.compareTo(Ноль) < 0) Peni_KTK.ДолгДляПеней130 = Ноль;     // Если дляпени130 стало < 0, то  дляпени130 = 0
				Peni_KTK.ДолгДляПеней300 = Peni_KTK.ДолгДляПеней.subtract(Peni_KTK.ДолгДляПеней130);

				// Вычисляем ПЕНЮ
				if( PayCacheID > 0 )
					if( Peni_KTK.ДолгДляПеней130.compareTo(Ноль) > 0 ){       //  если не пусто 

					Строка_расчета  = new Peni_calc(PayCacheID);
					Строка_расчета.db = date_modify;
					Строка_расчета.de = ОткрывающийсяМесяц.addDay(-1);
					Строка_расчета.kd = Строка_расчета.db.daysAfter_depricated(Строка_расчета.de) + 1;
					Строка_расчета.dolg = Peni_KTK.ДолгДляПеней130;

					Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;    // Повышенный процент 
					Строка_расчета.flag_k = 1;   
					Строка_расчета.dp = null;
			        Строка_расчета.oplata = null; 
					Строка_расчета.razmer = 
					Строка_расчета.dolg.multiply(new BigDecimal(Строка_расчета.kd) ).multiply(Строка_расчета.sr).setScale(2, BigDecimal.ROUND_HALF_UP);
					ПениНачислено = ПениНачислено.add(Строка_расчета.razmer).setScale(2, BigDecimal.ROUND_HALF_UP);
				   	РасчетПени.addElement(Строка_расчета);
				}

            
        		if( PayCacheID > 0 )  
           			if( Peni_KTK.ДолгДляПеней300.compareTo(Ноль) > 0 ){   	// Обычный процент на остаток долга

					Строка_расчета  = new Peni_calc(PayCacheID);
					Строка_расчета.db = date_modify;
					Строка_расчета.de = ОткрывающийсяМесяц.addDay(-1);
					Строка_расчета.kd = Строка_расчета.db.daysAfter_depricated(Строка_расчета.de) + 1;
					Строка_расчета.dolg = Peni_KTK.ДолгДляПеней300;
					Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ;	
					Строка_расчета.flag_k = 0;   
					Строка_расчета.dp = null;
			        Строка_расчета.oplata = null; 
					Строка_расчета.razmer = 
					Строка_расчета.dolg.multiply(new BigDecimal(Строка_расчета.kd) ).multiply(Строка_расчета.sr).setScale(2, BigDecimal.ROUND_HALF_UP);
					ПениНачислено = ПениНачислено.add(Строка_расчета.razmer).setScale(2, BigDecimal.ROUND_HALF_UP);
				   	РасчетПени.addElement(Строка_расчета);
				   	}
		   	      }
			}

		
			// пишем расчет пени
			for(int j = 0; j < РасчетПени.size(); j++){
				Строка_расчета = (Peni_calc)РасчетПени.elementAt(j);
				Запрос = "INSERT INTO b_peni_calc (db, de, kd, dolg, sr, razmer, dp, oplata, sum3, flag_k, id_paycache ) VALUES ( " + 
				             Строка_расчета.db.toSQL() + ", " + Строка_расчета.de.toSQL() + ", " + Строка_расчета.kd + ", " + Строка_расчета.dolg + ", " + 
								  Строка_расчета.sr + ", " + Строка_расчета.razmer;
				if(Строка_расчета.dp != null) 
					Запрос = Запрос + ", " +	Строка_расчета.dp.toSQL();						
				else
					Запрос = Запрос + ", null";

				Запрос = Запрос + ", " + Строка_расчета.oplata + ", " + Строка_расчета.sum3 + ", " + Строка_расчета.flag_k + ", " + PayCacheID + ")";	
				
				Соединение.executeUpdate(Запрос);                   
			}    

			sum_debst = ОстатокНачало.add(sum_charge).subtract(Оплачено);         // Остаток = предыдущий долг + начисление - оплаты.
			
			BigDecimal ПениОстатокНаКонец = ПениОстатокНачало.add(ПениНачислено).subtract(ПениОплачено);
			
			if( PayCacheID > 0) {
				Запрос = "UPDATE paycache SET charge = " + sum_charge + ", paid = " + Оплачено +
				", p_charge = " + ПениНачислено + ", p_paid = " + ПениОплачено + " WHERE id = " + PayCacheID;
                 			
					Соединение.executeUpdate(Запрос);
			}
			else{
				Запрос = "INSERT paycache (addr_b_accounts,  period, remain, charge, paid,  p_remain, p_charge, p_paid)  VALUES (" +
				id + ", " + Период.toSQL() + ", " + ОстатокНачало + ", " + sum_charge + ", " + Оплачено + ", " + 
				ПениОстатокНачало + ", " + ПениНачислено + ", " + ПениОплачено + ")";
				Соединение.executeUpdate(Запрос);												
			}
				Запрос = "INSERT paycache (addr_b_accounts,  period, remain, charge, paid, p_remain, p_charge, p_paid)  VALUES (" +
				id + ", " + ОткрывающийсяМесяц.toSQL()  + ", " + sum_debst + ", 0, 0, " + ПениОстатокНаКонец + ", 0, 0)";
   	  		                                  			
  		    // запись строки открывающегося месяца
  		    Соединение.executeUpdate(Запрос);

		}
		else{
			if(Период.before( date_modify ))
				throw new UFRException("Не закрыт " + date_modify.addMonth(-1) + " месяц");
			throw new UFRException("Месяц" + date_modify + " уже закрыт.");
		}
		
	     }catch(Exception ex){throw new Exception("\r\nЗакрытие месяца: (CloseMonth) : " + ex.getMessage());}

	}
}
