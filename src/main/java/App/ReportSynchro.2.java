package App;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import tool.Date;
import tool.Util;

public class ReportSynchro implements Dialog {

	/**
	 * КвитанцияОбОплате
	 * @return String - готовый документ
	 */
	private static String квитанцияОбОплате(HashMap  param,Statement Транзакция) throws Exception{
	ResultSet Р;
	String Строка1;
	float     remain=0,paid=0,charge=0;
	String	AccountID=(String)param.get("AccountID"); 
	Date   ПериодФоримирования = new tool.Date((String)param.get("Date"));
	String Number=(String)param.get("Number");
	String RepositaryID=(String)param.get("RepositaryID");
	String info=(String)param.get("Info");
	// 1. Получаем данные из кеша долгов
      String Запрос="SELECT remain, charge, paid "+
      				" FROM paycache"+
      				" WHERE paycache.addr_b_accounts = ?"+
      			    " and paycache.period = " +ПериодФоримирования.toSQL();
      PreparedStatement Кеш = Транзакция.getConnection().prepareStatement(Запрос);
      Кеш.setString(1, AccountID);
      Р=Кеш.executeQuery();
      if(Р.next()){
     		remain=Р.getFloat(1);
     		paid=Р.getFloat(3);
      }
      Кеш.close();
	StringBuffer Строка = new StringBuffer();
	if(RepositaryID.equals("0")){
	Запрос = 
"SELECT b_accounts.num_account, d_organization.name, d_organization.info,"+
       " d_organization.info1,          d_home.name,      d_home.settlement,"+
	   " d_home.street,         b_accounts.f,         b_accounts.i,"+
	   " b_accounts.o,         b_accounts.flat,        b_accounts.space,"+
       " b_accounts.space_extend, b_accounts.sum_charge, b_accounts.juridical,"+
   	   " b_accounts.not_present, b_accounts.present,b_accounts.all_facility,"+
	   " d_service.brief_name,d_service.tip, b_calculation.addr_d_service, b_calculation.expense,"+
       " b_calculation.expense_add, b_calculation.expense_recalc, "+
       "b_calculation.prime_cost, "+
       "b_calculation.charged, "+
       "b_calculation.charged_recalc, "+
       "b_calculation.subsidy, "+
       "b_calculation.subsidy_recalc,"+
       "b_calculation.facility, "+
       "	   b_calculation.facility_recalc,"+
       "	   b_calculation.meter_flag,"+
       "	   b_calculation.tarif"+
       		" FROM b_accounts, b_calculation, d_home, d_service, d_organization  "+
       " WHERE b_calculation.addr_account = b_accounts.id  "+
       " and d_home.id = b_accounts.addr_home "+
       " and  d_service.id = b_calculation.addr_d_service "+
       " and d_organization.id = d_home.addr_tsj "+
       " and b_accounts.id = ?"+
       " ORDER BY d_service.id";
	}else{
		Запрос=
"SELECT b_accounts_rep.num_account, d_organization.name, d_organization.info,"+
       " d_organization.info1,          d_home.name,      d_home.settlement,"+
	   " d_home.street,         b_accounts_rep.f,         b_accounts_rep.i,"+
	   " b_accounts_rep.o,         b_accounts_rep.flat,        b_accounts_rep.space,"+
       " b_accounts_rep.space_extend, b_accounts_rep.sum_charge, b_accounts_rep.juridical,"+
   	   " b_accounts_rep.not_present, b_accounts_rep.present,b_accounts_rep.all_facility,"+
	   " d_service.brief_name,d_service.tip, b_calculation_rep.addr_d_service, b_calculation_rep.expense,"+
       " b_calculation_rep.expense_add, b_calculation_rep.expense_recalc, "+
       "b_calculation_rep.prime_cost, "+
       "b_calculation_rep.charged, "+
       "b_calculation_rep.charged_recalc, "+
       "b_calculation_rep.subsidy, "+
       "b_calculation_rep.subsidy_recalc,"+
       "b_calculation_rep.facility, "+
       "	   b_calculation_rep.facility_recalc,"+
       "	   b_calculation_rep.meter_flag,"+
       "	   b_calculation_rep.tarif"+
       		" FROM b_accounts_rep, b_calculation_rep, d_home, d_service, d_organization  "+
       " WHERE b_calculation_rep.addr_account = b_accounts_rep.id  "+
       " and d_home.id = b_accounts_rep.addr_home "+
       " and  d_service.id = b_calculation_rep.addr_d_service "+
       " and d_organization.id = d_home.addr_tsj "+
       " and b_accounts_rep.id = ?"+
       " ORDER BY d_service.id";	
	}
    PreparedStatement Выборка = Транзакция.getConnection().prepareStatement(Запрос);
    Выборка.setString(1, RepositaryID.equals("0") ? AccountID : RepositaryID);
    Р=Выборка.executeQuery();
    if (Р.next()){
    	if(Р.getInt("juridical")==0){    
    		Строка.append("СЧЕТ-ИЗВЕЩЕНИЕ "+Reestr.получитьСтроку("UFR Квартплата\\Настройки пользователя системы\\Счет квитанция", "", "Заголовок")); 
    		Строка.append(" от  "+Date.getToday()+" № "+Number);
    	String ПОЛУЧАТЕЛЬ 	= "\r\nПОЛУЧАТЕЛЬ: "+(Р.getString(2))+" "+Р.getString("info");
    	String ПЛАТЕЛЬЩИК 	= "\r\nПЛАТЕЛЬЩИК: "+(Р.getString("f"))+" "+
    										Р.getString("i")+" "+
    										Р.getString("o")+
					"     Л.СЧЕТ "+Р.getString("num_account");
    	String АДРЕС 		= "\r\nАДРЕС: "+Р.getString("settlement")+", "+Р.getString("street")+", "+Р.getString(5)+ " - "+
	(Р.getString("flat"));

    	Строка.append(ПЛАТЕЛЬЩИК + АДРЕС);

    	Строка.append(", ПЛОЩАДЬ: "+Р.getFloat("space")+" м2, ДОП. ПЛ.: "+Р.getFloat("space_extend")+" м2, ЖИЛЬЦОВ: "+Р.getInt("present")+" ч");
    	int tmpInt=Р.getInt("not_present");
    	if(tmpInt>0)
    	Строка.append("\r\n, ОТСУТСТВУЮТ: "+tmpInt+"ч");
    	tmpInt=Р.getInt("all_facility");
    	if(tmpInt>0)
    	Строка.append("\r\n, ЛЬГОТНИКОВ: "+tmpInt+" ч");
    	Строка.append(  "\r\n               РАСЧЕТ ЗА "+ПериодФоримирования.toReport(1)+"\r\n");
    	Строка.append("----------------------------------------------------------------------------------------------------------");
    	Строка.append("\r\n! жилищ.      !  тариф      показ  пере   себест    начис    пере  льгота   пере    суб    пере    всего !");
    	Строка.append("\r\n! коммун.     !             счетч  рас    услуги    лено     рас            рас    сидии   рас           !");
    	Строка.append("\r\n! услуга      !                    чет                       чет            чет            чет           !");
    	Строка.append("\r\n----------------------------------------------------------------------------------------------------------");
    	float 	prime_cost_itog=0, 		charged_itog=0,
    			recalc_charged_itog=0, 	facility_itog=0,
    			recalc_facility_itog=0, subsidy_itog=0,
    			recalc_subsidy_itog=0;
    	charge = Р.getFloat("sum_charge");
    do{		//Цикл по услугам

    	float tarif		  =  Р.getFloat("tarif");
    	float expense	  =  Р.getFloat("expense");			// расход по услуге
    	float expense_add =  Р.getFloat("expense_add");		// расход по услуге дополнительный (за пределами ОДПУ)
    	float expense_recalc= Р.getFloat("expense_recalc");	// пересчет расходов
    	float prime_cost =   Р.getFloat("prime_cost");			// полная стоимость услуги
    	float charged    =   Р.getFloat("charged");
    	float recalc_charged = Р.getFloat("charged_recalc");
    	float facility   =   Р.getFloat("facility");			// льготы
    	float recalc_facility = Р.getFloat("facility_recalc");		// перер.льгот
    	float subsidy 	 =   Р.getFloat("subsidy");
    	float recalc_subsidy = Р.getFloat("subsidy_recalc");
    	prime_cost_itog = Util.round(prime_cost_itog+prime_cost);
    	charged_itog = Util.round(charged_itog + charged);
    	recalc_charged_itog = Util.round( recalc_charged_itog+recalc_charged);   
    	facility_itog =  Util.round( facility_itog+facility);
    	recalc_facility_itog =  Util.round( recalc_facility_itog+recalc_facility);   
    	subsidy_itog =  Util.round( subsidy_itog+subsidy);
    	recalc_subsidy_itog =  Util.round( recalc_subsidy_itog+recalc_subsidy);   
    	
    	float SummaItog = Util.round(charged+recalc_charged - facility - recalc_facility - subsidy-recalc_subsidy);

    	Строка.append("\r\n");
    	Строка.append(Util.StringAlign(Р.getString("brief_name") ,15,"L")+" "+
    				  Util.StringAlign(tarif+"",6,"R")+" ");
  
    	if(expense_add>0)
    	Строка.append(Util.StringAlign(expense+"+"+expense_add,10,"R")+" ");
    	else
    	Строка.append(Util.StringAlign(""+expense,10,"R")+" ");
    
    	Строка.append(Util.StringAlign(""+expense_recalc,6,"R")+" ");
    	Строка.append(Util.StringAlign(""+prime_cost,7,"R")+" ");
    	Строка.append(Util.StringAlign(""+charged,7,"R")+" " +
    				  Util.StringAlign(""+recalc_charged,7,"R")+" " +    					  
    				  Util.StringAlign(""+facility,7,"R")+" " +
    				  Util.StringAlign(""+recalc_facility,7,"R")+" " +
    				  Util.StringAlign(""+subsidy,7,"R")+" " +
    				  Util.StringAlign(""+recalc_subsidy,7,"R")+ 
    				  Util.StringAlign(""+SummaItog,9,"R")); 				  
    }while (Р.next());      		
    
    	Строка.append("\r\n----------------------------------------------------------------------------------------------------------");
    	Строка.append("\r\n"+Util.StringAlign("ИТОГО:", 41, "R")+
    				  Util.StringAlign(""+prime_cost_itog,7,"R")+" " +
    				  Util.StringAlign(""+charged_itog,7,"R")+" " +
    				  Util.StringAlign(""+recalc_charged_itog,7,"R")+" " +    					  
    				  Util.StringAlign(""+facility_itog,7,"R")+" " +
    				  Util.StringAlign(""+recalc_facility_itog,7,"R")+" " +
    				  Util.StringAlign(""+subsidy_itog,7,"R")+" " +
    				  Util.StringAlign(""+recalc_subsidy_itog,7,"R")+Util.StringAlign(""+charge,9,"R")); 
    
    	if(remain>=0)
    	Строка.append("\r\nНЕДОПЛАТА ЗА ПРЕД. ПЕРИОДЫ: "+remain);
    	else
    	Строка.append("\r\nПЕРЕПЛАТА ЗА ПРЕД. ПЕРИОДЫ: "+remain);  		

    	Строка.append("\r\nОПЛАЧЕНО В "+ПериодФоримирования.toReport(3)+" "+paid+" р.");
    	Строка.append("\r\nВСЕГО К ОПЛАТЕ НА  1 "+ПериодФоримирования.addMonth(1).toReport(2)+" :  "+Util.round(remain+charge-paid));
    	Строка.append("\r\n----------------------------------------------------------------------------------------------------------\r\n");
    	
    	Строка.append("СЧЕТ-КВИТАНЦИЯ "+Reestr.получитьСтроку("UFR Квартплата\\Настройки пользователя системы\\Счет квитанция", "", "Заголовок"));
    	Строка.append(ПОЛУЧАТЕЛЬ);
    	Строка.append(ПЛАТЕЛЬЩИК);
    	Строка.append(АДРЕС);
    	Строка.append("\r\n-------------------------------------------------------------------------------");
    	Строка.append("\r\n!      ПОДЛЕЖИТ ОПЛАТЕ      !          СУММА   ОПЛАТЫ                  !");
    	Строка.append("\r\n!-----------------------------------------------------------------------------!");
    	Строка.append("\r\n!    ЗА УСЛУГИ    !      ПЕНИ      !   ЗА УСЛУГИ   !   ПЕНИ    !    ИТОГО     !");
    	Строка.append("\r\n-------------------------------------------------------------------------------");
    	Строка.append("\r\n!    "+    Util.round(remain+charge-paid));
    	Строка.append("\r\n-------------------------------------------------------------------------------");
    	Строка.append("\r\nС условиями приема суммы, указанной в платежном документе ознакомлен и согласен");
    	Строка.append("\r\nподпись плательщика                                  '   '              20___ г");
    	Строка.append("\r\n"+info);
    	Строка.append("\r\n=====ЛИНИЯ=РАЗРЫВА=================ЛИНИЯ=РАЗРЫВА=============ЛИНИЯ=РАЗРЫВА=====");
    	
    }//Счет квитанция для физических лиц
    else{
    StringBuffer Строка2 = new StringBuffer(); 
    	Строка.append("                                                      СЧЕТ-ФАКТУРА  №______  от  "+Date.getToday());
    	Строка.append("\r\n");
    	Строка.append("\r\nПОСТАВЩИК : "+(Р.getString(2)));
    	String tmpStr=Р.getString("info");
    	if (tmpStr!=null)
    	Строка.append(tmpStr);
    	tmpStr=Р.getString("info1");
    	if (tmpStr!=null)
    	Строка.append("\r\n"+tmpStr);
    	Строка.append("\r\n");
    	Строка.append("\r\nПОКУПАТЕЛЬ: "+(Р.getString("f")));
    	tmpStr=Р.getString("i");    										    	 
    	if (tmpStr!=null)
    	Строка.append(" "+tmpStr);
		tmpStr=Р.getString("o");							
    	if (tmpStr!=null)
    	Строка.append(" "+tmpStr);
		Строка.append("     Л.СЧЕТ "+Р.getString("num_account"));
		Строка.append("\r\nАДРЕС: "+Р.getString("settlement")+", "+Р.getString("street")+", "+Р.getString(5)+ " - "+
    (Р.getString("flat") ));



    	Строка2.append("\r\n                         РАСЧЕТ ЗА "+ПериодФоримирования.toReport(1)+"\r\n");
    	Строка2.append("---------------------------------------------------------------------------------------------\r\n");
    	Строка2.append("! Наименование!Ед.!Кол-!Цена ! Сумма  !втч!ставка!сумма!Пер- !Всего!Сумма нал! страна !N там!\r\n");
    	Строка2.append("!    услуг    !Изм! во !     !без НДС !акц! НДС  ! НДС !счет !с НДС!с продаж !происхож!декл !\r\n");             
    	Строка2.append("---------------------------------------------------------------------------------------------");

    charge = Р.getFloat("sum_charge");
    float Площадь = Р.getFloat("space");
    	
    Vector	Жилищные = new Vector();
    Vector 	Коммунальные = new Vector();
    Calculation Услуга;
    do{// 2. Выборка услуг
       	Услуга = new Calculation();
	Услуга.addr_d_service = new Integer(Р.getString("addr_d_service"));
		Услуга.brief_name = Р.getString("brief_name");
	Услуга.tip = new Integer(Р.getString("tip"));

	Услуга.tarif 	  =  ((BigDecimal)(Р.getObject("tarif"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.charged    =  ((BigDecimal)(Р.getObject("charged"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.meter_flag  = new Integer(Р.getString("meter_flag"));
	Услуга.charged_recalc= ((BigDecimal)(Р.getObject("charged_recalc"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.facility  = ((BigDecimal)(Р.getObject("facility"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.facility_recalc= ((BigDecimal)(Р.getObject("facility_recalc"))).setScale(2, BigDecimal.ROUND_HALF_UP);
	Услуга.expense	  =  ((BigDecimal)(Р.getObject("expense"))).setScale(2, BigDecimal.ROUND_HALF_UP);			// расход по услуге
	Услуга.expense_add =  ((BigDecimal)(Р.getObject("expense_add"))).setScale(2, BigDecimal.ROUND_HALF_UP);		// расход по услуге дополнительный (за пределами ОДПУ)
     if(Услуга.tip == 1)
     Жилищные.addElement(Услуга);
     else
     Коммунальные.addElement(Услуга);
    }while(Р.next());
    
	BigDecimal Начислено = Ноль;
	BigDecimal Перерасчет= Ноль;

       int i;
       for	(i=0;i<Коммунальные.size();i++){
       	           Услуга = (Calculation) Коммунальные.elementAt(i);
       	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
       	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
       }
	Строка2.append("\r\n1. Коммунальные услуги");
	Строка2.append(Util.StringAlign(""+Начислено,17,"R"));
	Строка2.append(Util.StringAlign(""+Перерасчет,23,"R"));
	Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),9,"R"));
	Строка2.append("\r\nв т.ч.\r\n");
	
	for(i=0;i<Коммунальные.size();i++){
	           Начислено = Ноль;
	           Перерасчет= Ноль;
	           Услуга = (Calculation) Коммунальные.elementAt(i);
	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
		Строка2.append(Util.StringAlign(Услуга.brief_name,15,"L")+" ");            
		Строка2.append(Util.StringAlign(""+Услуга.expense.add(Услуга.expense_add),7,"R")+" ");
		Строка2.append(Util.StringAlign(""+Услуга.tarif,6,"R")+" ");
		Строка2.append(Util.StringAlign(""+Начислено,8,"R")+" ");
		Строка2.append(Util.StringAlign(""+Перерасчет,21,"R")+" ");
		Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),9,"R")+" \r\n");
	}
	Начислено = Ноль;
	Перерасчет= Ноль;

	Строка2.append("\r\n2. Обсл. ж.ф.");
	for	(i=0;i<Жилищные.size();i++){
       	           Услуга = (Calculation) Жилищные.elementAt(i);
       	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
       	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
       }
	Строка2.append(Util.StringAlign(""+Начислено,26,"R"));
	Строка2.append(Util.StringAlign(""+Перерасчет,22,"R"));
	Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),10,"R"));
	Строка2.append("\r\nв т.ч.\r\n");

	for(i=0;i<Жилищные.size();i++){
	           Начислено = Ноль;
	           Перерасчет= Ноль;
	           Услуга = (Calculation) Жилищные.elementAt(i);
	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
		Строка2.append(Util.StringAlign(Услуга.brief_name,15,"L")+" ");            
		Строка2.append(Util.StringAlign(""+Площадь,6,"R")+" ");
		Строка2.append(Util.StringAlign(""+Услуга.tarif,5,"R")+" ");
		Строка2.append(Util.StringAlign(""+Начислено,10,"R")+" ");
		Строка2.append(Util.StringAlign(""+Перерасчет,21,"R")+" ");
		Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),9,"R")+" \r\n");
	}

	Строка2.append("\r\n---------------------------------------------------------------------------------------------\r\n");            
	Начислено = Ноль;
	Перерасчет= Ноль;
       for	(i=0;i<Коммунальные.size();i++){
       	           Услуга = (Calculation) Коммунальные.elementAt(i);
       	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
       	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
       }
       
       for	(i=0;i<Жилищные.size();i++){
	           Услуга = (Calculation) Жилищные.elementAt(i);
	           Начислено=Начислено.add(Услуга.charged).subtract(Услуга.facility);
	           Перерасчет=Перерасчет.add(Услуга.charged_recalc).subtract(Услуга.facility_recalc);
       }

	Строка2.append(Util.StringAlign("ИТОГО:",25,"L"));
	Строка2.append(Util.StringAlign(Начислено+" ",15,"R"));
	Строка2.append(Util.StringAlign("без ндс",8,"R"));
	Строка2.append(Util.StringAlign(""+Перерасчет,13,"R")+" ");
	Строка2.append(Util.StringAlign(""+(Начислено.add(Перерасчет)),9,"R")+" ");

	Строка2.append("\r\n---------------------------------------------------------------------------------------------\r\n");            
    
	Строка2.append("\r\n---------------------------------------------------------------------------------------------\r\n");            
            
	Строка2.append("\r\nРуководитель                                                Гл.бухгалтер");   
	Строка2.append("\r\n\r\nПолучил                                                     Выдал");
	Строка2.append("\r\n\r\n=====ЛИНИЯ=РАЗРЫВА=================ЛИНИЯ=РАЗРЫВА=============ЛИНИЯ=РАЗРЫВА==========ЛИНИЯ=");
	Строка.append(Строка2);
    }//Счет фактура для ЮРИДИЧЕСКИХ лиц

    }//if resultaset
    Выборка.close();
        Строка1="ResultCode = Ok |  Txt = "+Строка;  
        return Строка1;

    }


}
