package App;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tool.Date;

public class ReportSynchro implements Dialog {

private static String положитьПоказанияСчетчикаПоДому(HashMap param, SUser user, Statement  Соединение)  throws Exception{

  // локальное соединение
  Statement ЛокальноеСоединение = null;
  // Переменная для разбора таблиц
  Record Запись = null;

  try {
     
   StringBuffer Предупреждения = new StringBuffer("");
   String HomeID    = (String)param.get("HomeID");  
   // код дома подставляется в запросы, допускается только число
   if(HomeID != null && !HomeID.trim().matches("-?\\d+"))
     throw new Exception("Некорректный идентификатор дома.");
  
   Date DateCalculation = new Date((String)param.get("DateCalculation"));    
   // Синхронизация выполняется по таблице с показаниями счетчиков    
      
   // Общедомовые счетчики    
   HashMap ОбщедомовыеСчетчики = new HashMap();  
   // Общедомовые счетчики с распределением по 354
   HashMap ОбщедомовыеСчетчики_354 = new HashMap();
   // ОДПУ в режиме расчета tipcalc1 == 4
   HashMap ОДПУ_Режим = new HashMap();
   
   // Счет
   Account Счет = null;
   Account.взятьПеременныеИзРеестра();
   
   //таблица тарифов на услуги
   Tarifs.Tarif ТаблицаТарифов = null; 
 
   /********************  Заполнение таблиц услуги с показаниями общедомовых счетчиков *********************/   
   // Услуги по дому       
   String Запрос = "SELECT d_home.id, d_facility.id, d_home.space_not_living, l_d_home_d_facility.expense,"
                 + " l_d_home_d_facility.expense_fact, l_d_home_d_facility.expense_dop, l_d_home_d_facility.meter_flag,"
                 + " l_d_home_d_facility.metod, l_d_home_d_facility.tipcalc, l_d_home_d_facility.meter_end,"
                 + " d_home.addr_tsj, d_facility.addr_d_service, l_d_home_d_facility.tipcalc1,"
                 + " l_d_home_d_facility.exp_kvartir, l_d_home_d_facility.exp_domov, d_service.vid, s_mop FROM d_home, l_d_home_d_facility, d_facility, d_service"      
                 + " WHERE  l_d_home_d_facility.addr_d_home = d_home.id  and d_facility.id = l_d_home_d_facility.addr_d_facility and "
                 + " d_service.id = d_facility.addr_d_service and  l_d_home_d_facility.metod < 23 and l_d_home_d_facility.addr_d_home = "+  HomeID;      
   ResultSet Результат = Соединение.executeQuery(Запрос); 
   
   while(Результат.next()){
     
     int meter_flag = Результат.getInt("meter_flag");
     if(meter_flag != 2) continue;
     
     Запись = new Record();

     Запись.d_home_id = Результат.getString(1);
     Запись.date_modify = DateCalculation;
     Запись.meter_end = (BigDecimal)Результат.getObject("meter_end");
          
     if(Запись.meter_end != null)	
	Запись.meter_end = Запись.meter_end.setScale(3,BigDecimal.ROUND_HALF_UP);	
	
     Запись.РасходПоСчету = (BigDecimal)Результат.getObject("expense");
     if(Запись.РасходПоСчету != null)
	Запись.РасходПоСчету = Запись.РасходПоСчету.setScale(6,BigDecimal.ROUND_HALF_UP);	
     else
       Запись.РасходПоСчету = Ноль;
     
     Запись.Расход = Запись.РасходПоСчету;
     Запись.РасходПоСчету_факт_справочно = (BigDecimal)Результат.getObject("expense_fact");
     
     if(Запись.РасходПоСчету_факт_справочно == null)
  	Запись.РасходПоСчету_факт_справочно = Ноль;
     
     Запись.РасходПодогрев = (BigDecimal)Результат.getObject("expense_dop");
     if(Запись.РасходПодогрев != null)
	Запись.РасходПодогрев = Запись.РасходПодогрев.setScale(2,BigDecimal.ROUND_HALF_UP);	
     
    Запись.ПлощадьНежилая = Результат.getBigDecimal("s_mop");
      
    if(Запись.ПлощадьНежилая == null) 
      Запись.ПлощадьНежилая = ((BigDecimal)Результат.getObject("space_not_living")).setScale(2,BigDecimal.ROUND_HALF_UP);	
     
     Запись.addr_d_service = Результат.getString("addr_d_service");
     Запись.metod = Результат.getInt("metod");
     Запись.d_facility_id = Результат.getString(2);
     Запись.addr_d_tsj = Результат.getString("addr_tsj");
     Запись.tipcalc = Результат.getInt("tipcalc");     
     Запись.tipcalc1 = Результат.getInt("tipcalc1");
     
     if(Запись.tipcalc1 == 3) throw new Exception("Режим ХВС Бойлер для ГВС утратил силу.");
     
     Запись.vid = Результат.getInt("vid");
     
     // Общедомовые приборы учета работающие в режиме TipCalc1 4
     
     if(Запись.tipcalc1 == 4){
     
     	ОДПУ_Режим.put(Запись.addr_d_service, Запись);    
  
     }
     // ***************************************************************************************
     
     
     switch(Запись.metod) {   
       case 10: 
       case 11:    
       case 14:	     
       case 17:	
       case 18:    
       case 19:	
       case 20:  	
       case 21:	   	
       case 37:
		ОбщедомовыеСчетчики_354.put(Запись.addr_d_service + "/" + Запись.d_facility_id, Запись);
		break;     
       default:  
		ОбщедомовыеСчетчики.put(Запись.addr_d_service + "/" + Запись.d_facility_id, Запись);   
     }     
   }
   
   // цикл по услугам с приборами учета в режиме 4: суммирование расхода и показаний домовых приборов
   for (Iterator it = ОДПУ_Режим.entrySet().iterator(); it.hasNext();) {
         
         Map.Entry entry1 = (Map.Entry) it.next();
         Запись = (Record) entry1.getValue();
         
          	Запрос = "SELECT id, expense, meter_fl_beg_calc, meter_fl_end_calc FROM b_device_home" 
                                +" WHERE date_unregister is null and id_d_service = "+ Запись.addr_d_service;
          
          	if(Запись.tipcalc == 1)
                	Запрос = Запрос + " and addr_d_home = "+ Запись.d_home_id;
          	else 
                	Запрос = Запрос + " and addr_d_home IN (SELECT id FROM d_home WHERE addr_tsj = " + Запись.addr_d_tsj + ")";
          
         // Расчет всех приборов
         int колво = 0;        
         Запись.РасходПоСчету = Ноль;
         Запись.meter_beg  = Ноль;
         Запись.meter_end = Ноль;
        		
	Результат = Соединение.executeQuery(Запрос);

         while(Результат.next()){       
        	++колво;
        	BigDecimal TmpDec = (BigDecimal)Результат.getObject("expense");
        	if(TmpDec != null)    		
       			Запись.РасходПоСчету = Запись.РасходПоСчету.add(TmpDec.setScale(4,BigDecimal.ROUND_HALF_UP));              
       			 
        	TmpDec = (BigDecimal)Результат.getObject("meter_fl_beg_calc");
        	if(TmpDec != null)    		
       			Запись.meter_beg = Запись.meter_beg.add(TmpDec).setScale(3,BigDecimal.ROUND_HALF_UP);
        		
        	TmpDec = (BigDecimal)Результат.getObject("meter_fl_end_calc");
        	if(TmpDec != null)    		
       			Запись.meter_end = Запись.meter_end.add(TmpDec).setScale(3,BigDecimal.ROUND_HALF_UP);
 	}

  }
   
   
   
   // Установка площади общедомовых счетчиков 354 и получение остатков одн
   
   for (Iterator it = ОбщедомовыеСчетчики_354.entrySet().iterator(); it.hasNext();) {
         Map.Entry entry =  (Map.Entry)it.next();
         // разобрать таблицу услуг с режимом расчета
         Запись = (Record)entry.getValue();
         
         // если тип расчета ТСЖ, а не отдельный дом - ====> получить сумму площади по ТСЖ  
         if(Запись.tipcalc == 2){
		         Запрос = "SELECT sum(space_not_living)"
		                 +"FROM d_home WHERE d_home.addr_tsj = "+ Запись.addr_d_tsj;
		         
		         Результат = Соединение.executeQuery(Запрос);
		         if(Результат.next())
		         	Запись.ПлощадьНежилая = ((BigDecimal)Результат.getObject(1)).setScale(2,BigDecimal.ROUND_HALF_UP);	
         	 
         }
         
         // получить остаток ОДН прошлого периода
         
         Запрос = "SELECT l_d_home_d_facility_rep.rest_odn_out, l_d_home_d_facility_rep.period FROM l_d_home_d_facility_rep" 
                  +" WHERE l_d_home_d_facility_rep.addr_d_home = "+ Запись.d_home_id + " and l_d_home_d_facility_rep.addr_d_facility = "+ Запись.d_facility_id 
                  +" and l_d_home_d_facility_rep.addr_d_service = "+ Запись.addr_d_service +" and l_d_home_d_facility_rep.period < " + Запись.date_modify.toSQL()
                  +" ORDER BY l_d_home_d_facility_rep.period DESC";
         Результат = Соединение.executeQuery(Запрос);
         
         if(Результат.next()){        	
 
        	BigDecimal TmpDec = (BigDecimal)Результат.getObject("rest_odn_out");
        	new Date(Результат.getDate("period"));
        	
        	if(TmpDec != null)    		
       			Запись.rest_odn_in = TmpDec.setScale(4,BigDecimal.ROUND_HALF_UP);        		 			
 	}         
   }
   

	// Подключение к БД
	// =================================================================================
   ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
   App_2.app.begin_transaction(ЛокальноеСоединение);
    
   // Установка режима общедомового распределения
   HashMap КонтейнерЛокальный = new HashMap();
   КонтейнерЛокальный.put("Общедомовое распределение", "Да");  
    
   // Распределение общедомовых счетчиков "354"
   // ====================================================================================== 
   
   for (Iterator it = ОбщедомовыеСчетчики_354.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry =  (Map.Entry)it.next();
      // разобрать таблицу услуг с режимом расчета
      Запись = (Record)entry.getValue();
      
      switch(Запись.metod) {
   
           case 10:
           case 18:	     
           case 21:
          		распределение_354_отопление(Запись, DateCalculation, ЛокальноеСоединение, 
    			                                    КонтейнерЛокальный, Предупреждения); 
              break; 
           
           case 11:
           case 14:
              
              распределение_354_ОТ_26_12_2016(Запись, DateCalculation, ЛокальноеСоединение, 
       		                                  КонтейнерЛокальный, Предупреждения);             	
              break;
                                          
           case 19:
           case 20:
               
              распределение_ЭЛ_ЭНЕРГИЯ_ОДН_РУБЛИ(Запись, DateCalculation, ЛокальноеСоединение, 
    			                                КонтейнерЛокальный, Предупреждения);	
          	  	      	     
    	      break;  
          
          case 17:   
                         	  
    	     	распределение_С_КВ_МЕТРА_СОДИ(Запись, DateCalculation, ЛокальноеСоединение, 
    			                              КонтейнерЛокальный,
                                          Предупреждения);	  
    	     	   
    	     	      break; 
           
       
           default:	
           	   ;
       }    
   }
   
   
  for (Iterator it = ОбщедомовыеСчетчики.entrySet().iterator(); it.hasNext();) {
    
    Map.Entry entry =  (Map.Entry)it.next();

    // разобрать таблицу услуг с общедомовыми счетчиками
    Запись = (Record)entry.getValue();
    if(Запись == null) continue;
    
    // Подсчет кол-ва проживающих
    // =================================================================================
System.out.print("\r\n Подсчет количества проживающих, суммарной площади..."+Calculation.Справочник.get(Запись.addr_d_service));

    // Создание основного запроса для определения всех счетов в группе по которым начисляется оплата (дом,ук,жек)
    Запись.ОсновнойЗапрос = Account.ЗАПРОС;

    if(Запись.tipcalc == 1)
       Запись.ОсновнойЗапрос = Запись.ОсновнойЗапрос + " and addr_home = "+ HomeID;
    else
       Запись.ОсновнойЗапрос = Запись.ОсновнойЗапрос + " and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = " + Запись.addr_d_tsj + ")";

    Результат = Соединение.executeQuery(Запись.ОсновнойЗапрос);
    while(Результат.next()){
	try{
            try{
            Счет = Account.getAccount(DateCalculation, null , Результат, ЛокальноеСоединение, 0, 1, 
        	                      КонтейнерЛокальный, false);     
            }
            catch(UFRException UFRex){
              System.out.print(UFRex.getMessage());
              Предупреждения.append(UFRex.getMessage());
              continue;
            }

	    Calculation Услуга = (Calculation)Счет.getCalculation(new Integer(Запись.addr_d_service));
	    // пропустить счета без услуги или с другой услугой/объектом, чем у домового прибора
	    if(Услуга == null || (Запись.tipcalc1 == 1 && !Запись.addr_d_service.equals(Услуга.addr_d_service+"")) ||
                                (Запись.tipcalc1 == 2 && !Запись.d_facility_id.equals(Услуга.addr_d_facility+"")))
               continue; 
	    // Запоминаем счет и услугу 
	    Счет.расчетПоУслуге(Услуга);
	    Запись.СчетаДома.put(Счет.id+"", Счет);
	    // Расчет площади    
	    if(Запись.metod == 12)
		Запись.ПлощадьЖилая = Запись.ПлощадьЖилая.add(Услуга.addarg);		
	    else	
                Запись.ПлощадьЖилая = Запись.ПлощадьЖилая.add(Счет.space);
 	    	    
	    if(ТаблицаТарифов == null)
	    	ТаблицаТарифов = App_2.app.Тарифы.getTarif(Запись.date_modify);	    	
 
     	     if(Услуга.meter_flag == 1){
                 
		Запись.Расход = Запись.Расход.subtract(Услуга.expense);
                Запись.Расход = Запись.Расход.subtract(Услуга.expense_recalc);
                
		Запись.РасходПоКвартирнымСчетчикам = Запись.РасходПоКвартирнымСчетчикам.add(Услуга.expense).add(Услуга.expense_recalc);				
		Запись.ПроживаютВКвартирахСоСчетчиками+=Счет.present - Счет.not_present;
		
		if(Запись.metod == 12)
		     Запись.ПлощадьПоКвартирным = Запись.ПлощадьПоКвартирным.add(Услуга.addarg);
  		else
                     Запись.ПлощадьПоКвартирным = Запись.ПлощадьПоКвартирным.add(Счет.space);
            }
            else{
                Запись.Расход = Запись.Расход.subtract(Услуга.expense_recalc);
		
		if(Запись.metod == 12)
		     Запись.ПлощадьБезКвартирных = Запись.ПлощадьБезКвартирных.add(Услуга.addarg);
  		else                
                     Запись.ПлощадьБезКвартирных = Запись.ПлощадьБезКвартирных.add(Счет.space);
                 
		Запись.Проживают+=Счет.present - Счет.not_present;
		Запись.ВсегоКвартир++;
		Tarifs.Row ТарифНаУслугу = (Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
		
		if(ТарифНаУслугу == null)
                    throw new UFRException("Не найден тариф по услуге "+ Calculation.Справочник.get(""+Услуга.addr_d_service)+". счет № "+Счет.num_account +".");
            
                if(ТарифНаУслугу.type_calc == 8 || ТарифНаУслугу.type_calc == 2) 
                    throw new UFRException("Для общедомового распределения по услуге "+ Calculation.Справочник.get(""+Услуга.addr_d_service)
                                           +" используйте правило расчета [С проживающего (Тариф*Норматив*Кол.чел)]. Выполнение прервано.");
            	
		Запись.РасходПоНормативу = Запись.РасходПоНормативу.add(Услуга.expense).setScale(4,BigDecimal.ROUND_HALF_UP);
                Запись.РасходПоНормативу = Запись.РасходПоНормативу.add(Услуга.expense_recalc);                
	     }
     
        }
        catch(Exception ex){
                if(Счет != null)
                     System.out.print("\r\n"+Счет.num_account+" -> "+ex.getMessage());              
        	throw (new Exception("Расчет общего кол-ва людей, суммарной площади по дому" +Счет.num_account+ " ["+  ex.getMessage()+"]"));
        }
    }
    
    if(Запись.date_modify == null) 
        throw new UFRException("Услуга не найдена на лицевых счетах дома. Проверьте режим расчета.(date_modify == null)");
    
  }
   
   
  
  // Расчет расхода на лицевой
  // =================================================================================
  for (Iterator it = ОбщедомовыеСчетчики.entrySet().iterator(); it.hasNext();) {
  
     Map.Entry entry =  (Map.Entry)it.next();
     Запись = (Record)entry.getValue();
     // расход на лицевой считается только при наличии квартир без счетчиков
     if(Запись.ВсегоКвартир > 0)  
        Запись.РасходНаЛицевойСчет = Запись.Расход.divide(new BigDecimal(Запись.ВсегоКвартир+""), 6, BigDecimal.ROUND_UP);
    
     switch(Запись.metod)
     {
      case 1:
            if(Запись.Проживают>0)
                Запись.РасходНаЧеловека = Запись.Расход.divide(new BigDecimal(Запись.Проживают+""), 6, BigDecimal.ROUND_UP);
      
	    Запись.РасходНаМетр = Ноль;
	    Запись.РасходПоНормативу = Ноль;
	    Запись.Коэффициент307 = Ноль;
      	  
            break;

      case 13:
      case 12:
      case 2:  // с метра      
      
            if(Запись.ПлощадьБезКвартирных.compareTo(Ноль)!=0){
       	        Запись.РасходНаМетр = Запись.Расход.divide(Запись.ПлощадьБезКвартирных, 6, BigDecimal.ROUND_UP);      	
       	        Запись.РасходНаМетр_справочный = Запись.РасходПоСчету_факт_справочно.divide(Запись.ПлощадьБезКвартирных.add(Запись.ПлощадьПоКвартирным), 6, BigDecimal.ROUND_UP);	     	
            } 
      
	    Запись.РасходНаЧеловека = Ноль;
	    Запись.РасходПоНормативу = Ноль;
	    Запись.Коэффициент307 = Ноль;
      	  
            break;

      case 7:
	   
            Запись.РасходНаЧеловека = Ноль;
	    Запись.РасходНаМетр = Ноль;	    
	    Запись.РасходПоНормативу = Ноль;
	    Запись.Коэффициент307 = Ноль;
	     	  
            break;
            
        case 22: 
                break;       
        
        default:
        
            throw (new UFRException("Поддержка правила расчета прекращена. Укажите другое правило распределения!"));
    } 
  }
  
   
   // Цикл по таблице общедомовых счетчиков
   // ==================================================================================
   
   for (Iterator it = ОбщедомовыеСчетчики.entrySet().iterator(); it.hasNext();) {
         
     Map.Entry entry =  (Map.Entry)it.next();
     Запись = (Record)entry.getValue();
     if(Запись == null) continue;
      
     System.out.print("Ok.\r\n Расчет расхода  по л.сч...."+Calculation.Справочник.get(Запись.addr_d_service));
     // перебор счетов
     for (Iterator it1 = Запись.СчетаДома.entrySet().iterator(); it1.hasNext();) {
          Map.Entry entry1 = (Map.Entry) it1.next();
          Счет = (Account)entry1.getValue();

          Calculation Услуга = (Calculation)Счет.getCalculation(new Integer(Запись.addr_d_service));
          if(Услуга == null)
              throw new UFRException("Услуга не найдена: getCalculation().");

		try{                    
		  
                    Услуга.k307 = Запись.Коэффициент307;
		    
		    switch(Запись.metod)
     	      	    {
      	      	      case 1: // с человека

			    if(Услуга.meter_flag != 1){
			       Услуга.meter_flag = 2;
                               Услуга.expense = Запись.РасходНаЧеловека.multiply(new BigDecimal(Счет.present - Счет.not_present+"")).setScale(4,BigDecimal.ROUND_HALF_UP);                
			       Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);			    
                            }
			    
			    Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + ", expense_recalc =  "+ Услуга.expense_recalc+
                                            ", expense_add = 0 , k307 = 0, meter_flag = " + Услуга.meter_flag+
					    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;			    			    
			    
			    ЛокальноеСоединение.executeUpdate(Запрос);			          

			    break;
		
		      case 2: // с метра
                       	
			    if(Услуга.meter_flag == 1){
				
				Запрос = "UPDATE b_calculation SET expense_fact = 0, expense_add = 0, k307 = 0,"+
                            		    		    " razn_home_fact = " + Запись.РасходПоСчету+
							    ", razn_kv = "+ Запись.РасходПоКвартирнымСчетчикам+
							    ", razn_kv_dom = "+ Запись.РасходПоСчету+
							    ", razn_meter_end = "+ Запись.meter_end+					    
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;			    			    
     
				ЛокальноеСоединение.executeUpdate(Запрос);			          			        
			    }			    
			    else{
				Tarifs.Row ТарифНаУслугу = (Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
                		if(ТарифНаУслугу == null)
        		          throw new Exception("Не найден тариф в Журнале"+ Услуга);			
                        
				Услуга.expense = Запись.РасходНаМетр.multiply(Счет.space).setScale(4,BigDecimal.ROUND_HALF_UP);
				Услуга.expense_fact = Запись.РасходНаМетр_справочный.multiply(Счет.space).setScale(4,BigDecimal.ROUND_HALF_UP);
				
				Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + ", expense_fact = "+ Услуга.expense_fact+
                            		    ", expense_add = 0, k307 = 0, meter_flag = "+ 2 +
					    ", razn_home_fact = " + Запись.РасходПоСчету+
					    ", razn_kv = "+ Запись.РасходПоКвартирнымСчетчикам+
					    ", razn_kv_dom = "+ Запись.РасходПоСчету+
					    ", razn_meter_end = "+ Запись.meter_end+					    
                                            " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
			        
				ЛокальноеСоединение.executeUpdate(Запрос);
			        
				Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);				      
			    }
			    break;
		
		      case 7: // равный расход на лицевой счет
			        if(Услуга.meter_flag != 1){ 
				    Услуга.expense = Запись.РасходНаЛицевойСчет.setScale(4,BigDecimal.ROUND_HALF_UP);
			            
				    Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + 
		                            		     ", expense_add = 0, k307 = 0, meter_flag = "+ 2 +
		                                             " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
					    
				    ЛокальноеСоединение.executeUpdate(Запрос);			          
			           
				    Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);
				
				}    
                                break;
                      case 12:
				if(Услуга.meter_flag == 1){

				    Запрос = "UPDATE b_calculation SET  expense_fact = 0, expense_add = 0, k307 = 0 "+			    			    
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
                                                    
				    ЛокальноеСоединение.executeUpdate(Запрос);
			        }
				else{                

					Tarifs.Row ТарифНаУслугу = (Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
                			if(ТарифНаУслугу == null)
        			          throw new Exception("Не найден тариф в Журнале"+ Услуга);			
                        
					Услуга.expense = Запись.РасходНаМетр.multiply(Услуга.addarg).setScale(4,BigDecimal.ROUND_HALF_UP);				

					Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + 
                            			    ", expense_fact = 0, expense_add = 0, k307 = 0, meter_flag = "+ 2 +
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
				        
					ЛокальноеСоединение.executeUpdate(Запрос);
				        
					Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);
				}      
                                break;
                      case 13:
				if(Услуга.meter_flag == 1){

				    Запрос = "UPDATE b_calculation SET expense_add = 0, k307 = 0, razn_home_fact = " +Запись.РасходПоСчету_факт_справочно+
						    ", razn_kv = "+ Запись.РасходПоКвартирнымСчетчикам+
						    ", razn_kv_dom = "+ Запись.РасходПоСчету+
						    ", razn_meter_end = "+ Запись.meter_end+					    
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;
                                                    
				    ЛокальноеСоединение.executeUpdate(Запрос);
			        }
				else{                

					Tarifs.Row ТарифНаУслугу = (Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
                			if(ТарифНаУслугу == null)
        			          throw new Exception("Не найден тариф в Журнале"+ Услуга);			
                        
					Услуга.expense = Запись.РасходНаМетр.multiply(Счет.space).setScale(4,BigDecimal.ROUND_HALF_UP);				
					Услуга.expense_fact = Запись.РасходНаМетр_справочный.multiply(Счет.space).setScale(4,BigDecimal.ROUND_HALF_UP);

                			
					Запрос = "UPDATE b_calculation SET expense = "+ Услуга.expense + ", expense_fact = "+ Услуга.expense_fact+
		                            		    ", expense_add = 0, k307 = 0, meter_flag = "+ 2 +
						    ", razn_home_fact = " + Запись.РасходПоСчету_факт_справочно+
						    ", razn_kv = "+ Запись.РасходПоКвартирнымСчетчикам+
						    ", razn_kv_dom = "+ Запись.РасходПоСчету+
						    ", razn_meter_end = "+ Запись.meter_end+					    
						    " WHERE  b_calculation.addr_account = " + Счет.id +" and b_calculation.addr_d_service = "+ Услуга.addr_d_service;	
						    
				        
					ЛокальноеСоединение.executeUpdate(Запрос);
				        
					Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Услуга.expense).add(Услуга.expense_recalc);          
				}   
                                break;
                        default:  	
                             
		    }
		
		}
        	catch(Exception ex){
                	if(Счет != null)
                     		System.out.print("\r\n"+Счет.num_account+" -> "+ex.getMessage());
              		      
        		throw (new Exception("Сохранение расхода по л.сч. "+Счет.num_account+ " ["+  ex.getMessage()+"]"));
     		}
    }
   }
  
  // Запись расход в таблицу услуг по домам..
  
  // добавить таблицу общедомовых счетчиков для синхронизации
  ОбщедомовыеСчетчики.putAll(ОбщедомовыеСчетчики_354);
  
  // =================================================================================
  for (Iterator it = ОбщедомовыеСчетчики.entrySet().iterator(); it.hasNext();) {
         Map.Entry entry =  (Map.Entry)it.next(); 
         Запись = (Record)entry.getValue();
         
	   Запрос = "UPDATE l_d_home_d_facility SET spacew = "+  Запись.ПлощадьБезКвартирных +
		    ", space_living  = "+ Запись.ПлощадьЖилая+
		    ", mansw = "+ Запись.Проживают+
		    ", manswmeter = "+ Запись.ПроживаютВКвартирахСоСчетчиками+
		    ", exp_not_living = "+ Запись.Расход_ОДН.setScale(4,BigDecimal.ROUND_UP);	
                    
	   // по домовым приборам
	   if(Запись.tipcalc1 == 4){  		
	   		Запрос = Запрос +  ", expense = " + Запись.РасходПоСчету + ", meter_beg = " + Запись.meter_beg + ", meter_end = " + Запись.meter_end;
	   						   
	    } 
	    
            switch(Запись.metod){        
        	    case 10:case 11:case 14:case 18:
        	    		Запрос = Запрос +  ", exp_fact = " + Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(
                                                            Запись.Расход_ОДН_факт).setScale(4,BigDecimal.ROUND_UP);					         
                                break;
                    default:
        	    		Запрос = Запрос + ", exp_fact = " + Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(
                                                            Запись.Расход_ОДН).setScale(4,BigDecimal.ROUND_UP);
            }
                                                    
	                                    
	   Запрос = Запрос + ", exp_kvartir = " + Запись.РасходПоКвартирнымСчетчикам.setScale(4,BigDecimal.ROUND_UP) +                              			     
                              			     ", exp_domov = " + Запись.РасходПоДомовомуПрибору.setScale(4,BigDecimal.ROUND_UP) +
                           			     ", exp_on_metr = " + Запись.РасходНаМетр.add(Запись.РасходНаМетрНежилой) +
                                                     ", exp_on_man = " + Запись.РасходНаЧеловека + 
                                                     ", k307 = " + Запись.Коэффициент307 +  
                                                     ", rest_odn_in = " + Запись.rest_odn_in + 
                                                     ", rest_odn_out = " + Запись.rest_odn_out +
		                                  " WHERE l_d_home_d_facility.addr_d_home = "+ HomeID + 
		                                  " and l_d_home_d_facility.addr_d_facility = "+ Запись.d_facility_id;
	                       

	    if(Запись.metod != 22)
		ЛокальноеСоединение.executeUpdate(Запрос);
	    
	    // запись расхода в историю
        	Запрос = "DELETE FROM l_d_home_d_facility_rep WHERE l_d_home_d_facility_rep.addr_d_home = "+ HomeID + 
        			" and l_d_home_d_facility_rep.addr_d_facility = "+ Запись.d_facility_id + 
        			" and l_d_home_d_facility_rep.period = " + Запись.date_modify.toSQL();     
        	ЛокальноеСоединение.executeUpdate(Запрос);
        	
        	// сохранение
        	Запрос = "INSERT INTO l_d_home_d_facility_rep (period, addr_d_home, addr_d_facility, "+
		" addr_d_provider, id_d_rschet, meter_end, expense, meter_beg, date_distrib, spacew,"+
		" mansw, meter_flag, exp_not_living, space_living, exp_fact, exp_kvartir, exp_domov,"+
		"exp_on_metr, exp_on_man, addr_d_service, metod, edin_izm, tipcalc, expense_fact, "+
		"expense_dop, manswmeter, tipcalc1, k307, rest_odn_in, rest_odn_out) "+
		"SELECT " + Запись.date_modify.toSQL() + ", addr_d_home, addr_d_facility, "+
		" addr_d_provider, id_d_rschet, meter_end, expense, meter_beg, date_distrib, spacew,"+
		" mansw, meter_flag, exp_not_living, space_living, exp_fact, exp_kvartir, exp_domov,"+
		"exp_on_metr, exp_on_man, addr_d_service, metod, edin_izm, tipcalc, expense_fact, "+
		"expense_dop, manswmeter, tipcalc1, k307, rest_odn_in, rest_odn_out FROM l_d_home_d_facility WHERE l_d_home_d_facility.addr_d_home = "+ HomeID +         	
		" and l_d_home_d_facility.addr_d_facility = "+ Запись.d_facility_id;
	    
        	ЛокальноеСоединение.executeUpdate(Запрос);
	    
	    // Горячая вода: коэффициент подогрева и суммарный объем на счета дома
	    if(Запись.vid == 2){
		// 1 считаем отношение  расхода на подогрев к общему расходу
		    BigDecimal К_подогрева = Ноль;
		    
		    if(Запись.РасходПодогрев != null && Запись.РасходПоСчету.compareTo(Ноль) != 0)
			// Здесь коэф. берется с округлением !!! 
			К_подогрева = Запись.РасходПодогрев.divide(Запись.РасходПоСчету,4,BigDecimal.ROUND_HALF_UP);
	       
	    	    
		    BigDecimal СуммарныйОбъем = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(Запись.Расход_ОДН);	     
		    
		    Запрос = "UPDATE b_calculation, d_service, b_accounts"+
	                     " SET normativ1 = "+ К_подогрева + ", razn_home_fact = "+ СуммарныйОбъем + 
			     " WHERE b_calculation.addr_account = b_accounts.id  and d_service.id = b_calculation.addr_d_service "+
			     " and b_accounts.addr_home = "+  HomeID + 
			     " and b_calculation.addr_d_service = "+ Запись.addr_d_service;
					   
		    if(Запись.tipcalc1 == 2)
			 Запрос = Запрос + " and b_calculation.addr_d_facility = "+ Запись.d_facility_id;
		    
		    ЛокальноеСоединение.executeUpdate(Запрос);		    
	    }
	    
	    // история показаний домовых приборов учета
        	Запрос = "DELETE FROM b_device_home_rep WHERE period = " + Запись.date_modify.toSQL() 
        	                + " AND b_device_home_id IN ( SELECT id FROM b_device_home WHERE addr_d_home = "+ HomeID + 
        	               " and id_d_service = "+ Запись.addr_d_service + ")";
        	ЛокальноеСоединение.executeUpdate(Запрос);
        	
        	// сохранение
        	Запрос = "INSERT INTO b_device_home_rep ( b_device_home_id, period, meter_fl_beg, meter_fl_end, expense, date_transfer ) "+
        		 "SELECT id, " + Запись.date_modify.toSQL() + ", meter_fl_beg, meter_fl_end, expense,"
        		 + "date_transfer FROM b_device_home WHERE addr_d_home = "+ HomeID + 
        	               " and id_d_service = "+ Запись.addr_d_service;

        	ЛокальноеСоединение.executeUpdate(Запрос);
            

    }
    App_2.app.commit_transaction(ЛокальноеСоединение);
    System.out.print("Ok");
    return "ResultCode = Ok |  WARNING = "+ Предупреждения;
   }
   catch(Exception ex){     
     if(ЛокальноеСоединение != null)
	    App_2.app.rollback_transaction(ЛокальноеСоединение);

     String Tmstr = (String)Calculation.Справочник.get(Запись.addr_d_service+"");
     throw (new Exception("Общедомовое распределение, услуга "+ Tmstr + ". " +ex.getMessage()+ " Выполнение прервано."));          
   }
 
  finally{                
                try{                      
                  
                    if(ЛокальноеСоединение != null)
                        ЛокальноеСоединение.close();

                  }
                  catch(Exception ex){
                        ex.printStackTrace();
                    
                  }
   }
 }

}
