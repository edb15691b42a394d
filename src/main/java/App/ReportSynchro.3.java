package App;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tool.Date;

public class ReportSynchro implements Dialog{

	// находит услугу записи на счете и суммирует расходы по услугам того же вида
	private static Calculation сложитьРасходы_H(Account Счет, Record Запись) throws Exception {
		Calculation Услуга = null;
		boolean УслугаНайдена = false;
		int i;
		for(i=0;i<Счет.Calculations.size();i++){

			Услуга =(Calculation) Счет.Calculations.elementAt(i);

			// по выбранной услуге
			if (Запись.tipcalc1==1 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
				УслугаНайдена = true;
				break;
			}
			// по выбранной услуге/УК
			if (Запись.tipcalc1==2 && Запись.d_facility_id.equals(Услуга.addr_d_facility+"")){
				УслугаНайдена = true;
				break;
			}
		}

		if (!УслугаНайдена){
			Услуга = null;
			return Услуга;
		}

		Счет.расчетУслуг();

		if (Услуга.vid != 1){
			for(i=0;i<Счет.Calculations.size();i++){

				Calculation ТекУслуга =(Calculation) Счет.Calculations.elementAt(i);

				if (ТекУслуга.addr_d_service != Услуга.addr_d_service && Услуга.meter_flag == 1
						&& ТекУслуга.vid == Услуга.vid){
					Услуга.expense = Услуга.expense.add(ТекУслуга.expense);
					Услуга.expense_recalc = Услуга.expense_recalc.add(ТекУслуга.expense_recalc);
				}
			}
		}
		return Услуга;
	}
	
   	// корректировка расхода
    private static String корректировка(
    HashMap param,
    SUser user, 
    Statement Соединение) throws Exception{
        try{

			StringBuilder Предупреждения = new StringBuilder("");
			KorrectBuilder korrect = new KorrectBuilder();
			
			String ID = (String) param.get("ID");
			korrect.execute(ID, Соединение, Предупреждения);
								
			System.out.print("Ok");
			return "ResultCode = Ok |  WARNING = " +Предупреждения;
        }
        catch (Exception ex){
            throw ex;
        }
    }
    
	
	// распределение по кв. метрам
	private static void распределение_С_КВ_МЕТРА_СОДИ (
	Record Запись,
	Date DateCalculation,
	Statement Соединение,
	HashMap КонтейнерСессииАргумент,
	StringBuffer Предупреждения) throws Exception {
		Statement ЛокальноеСоединение=null;
		try{
			System.out.print("\r\n Распределение по общедомовому прибору: "+ Calculation.Справочник.get(Запись.addr_d_service));

			Account Счет=null;

			Account.взятьПеременныеИзРеестра();
	  		
			ЛокальноеСоединение=App.app.MainDBConnection.createStatement();

			HashMap СчетаДома =new HashMap();

	  		// определим все лицевые счета данного расхода ОДН
	  		String Запрос = Account.ЗАПРОС;
			if (Запись.tipcalc==1)
				Запрос += (" and addr_home = "+Запись.d_home_id);
			else
				Запрос += (" and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = "+Запись.addr_d_tsj+")");
				
	  		ResultSet Результат = Соединение.executeQuery(Запрос);

			while(Результат.next())	{

				try {

	  				Счет = Account.getAccount(DateCalculation, null, Результат, ЛокальноеСоединение, 0, 1,
	  				КонтейнерСессииАргумент,false);
	  				
				} catch (UFRException UFRex){
				    System.out.print (UFRex.getMessage());
				    // системное сообщение лога
					Предупреждения.append(UFRex.getMessage());
					continue;
				}

	  			// поищем услугу
				boolean СчетПодходитДляРаспределения = false;
				Calculation Услуга = null;
				for(int i=0;i<Счет.Calculations.size();i++){

					Услуга =(Calculation) Счет.Calculations.elementAt(i);

					// по всем услугам
					if (Запись.tipcalc1==4 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной услуге
					if (Запись.tipcalc1==1 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной услуге/УК
					if (Запись.tipcalc1==2 && Запись.d_facility_id.equals(Услуга.addr_d_facility+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной группе тарифов (коммуналка)
					if (Запись.tipcalc1==3 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
				}
				
				if (СчетПодходитДляРаспределения){
					Запись.ПлощадьЖилая = Запись.ПлощадьЖилая.add(Счет.space);
					Запись.date_modify = Счет.date_modify;
					СчетаДома.put(Счет.id+"", Счет);
				}
			}

	  		Запись.Проживают = 0;
			Запись.Расход_ОДН = Запись.РасходПоСчету;
			Запись.РасходПоКвартирнымСчетчикам = Ноль;
			Запись.РасходПоДомовомуПрибору = Ноль;
			Запись.Расход_ОДН_факт = Ноль;

			// распределяем весь расход
			Iterator it = СчетаДома.entrySet().iterator();
			while(it.hasNext()){

				Map.Entry entry = (Map.Entry) it.next();
				Счет = (Account) entry.getValue();

				Calculation Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
				if(Услуга == null) throw new UFRException ("Услуга не найдена: getCalculation().");
				
			 	Услуга.space_home=Запись.ПлощадьЖилая;
			 	Услуга.s_mop=Запись.ПлощадьНежилая;
			
				Услуга.razn_meter_end = Запись.meter_end;
				Услуга.razn_home_fact = Запись.РасходПоСчету; // некорректно

				Услуга.razn_kv = Запись.РасходПоКвартирнымСчетчикам;
				Услуга.razn_kv_dom = Запись.РасходПоДомовомуПрибору.add(Запись.РасходПоКвартирнымСчетчикам);
			
	  			if (Услуга.meter_flag==0)
	  				Услуга.meter_flag = 2;
			 	
			 	Услуга.expense = Ноль;
			
				Услуга.expense_add = Запись.Расход_ОДН.multiply(Счет.space).divide(Услуга.space_home,4,4);
				Запись.Расход_ОДН_факт = Запись.Расход_ОДН_факт.add(Услуга.expense_add);
				
				Счет.сохранитьОбщедомовойРасход(Услуга);
			}	
		}
		catch(Exception ex)	{
			throw ex;
		} 
		finally	{
			try	{
				if(ЛокальноеСоединение != null)
		  			ЛокальноеСоединение.close();
			}
			catch(Exception ex4){
				ex4.printStackTrace();
			}
		}
	}
	
	// распределение по кв. метрам (ОДН)
	private static void распределение_ЭЛ_ЭНЕРГИЯ_ОДН_РУБЛИ (
	Record Запись,
	Date DateCalculation,
	Statement Соединение,
	HashMap КонтейнерСессииАргумент,
	StringBuffer Предупреждения) throws Exception {
		Statement ЛокальноеСоединение=null;
		try{
			
			// распределение по общедомовому ресурсу
			System.out.print("\r\n Распределение по общедомовому прибору: "+ Calculation.Справочник.get(Запись.addr_d_service));

			Account Счет=null;

			Account.взятьПеременныеИзРеестра();
	  		
			ЛокальноеСоединение=App.app.MainDBConnection.createStatement();

			HashMap СчетаДома =new HashMap();

	  		// определим все лицевые счета данного расхода ОДН
	  		String Запрос = Account.ЗАПРОС;
			if (Запись.tipcalc==1)
				Запрос += (" and addr_home = "+Запись.d_home_id);
			else
				Запрос += (" and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = "+Запись.addr_d_tsj+")");

			Запись.date_modify = DateCalculation;
			Tarifs.Tarif ТаблицаТарифов = App.app.Тарифы.getTarif(Запись.date_modify);
			
			if (ТаблицаТарифов==null)
				throw new UFRException ("Не найден документ по тарифам на "+Запись.date_modify+" г., расчет остановлен.");
			
			Tarifs.Row ТарифНаУслугу = ТаблицаТарифов.Table.get(Запись.d_facility_id+"");

			if (ТарифНаУслугу==null)
				throw new UFRException ("Не найден тариф по услуге "+Calculation.Справочник.get(Запись.addr_d_service+"")+" ("+Запись.date_modify.toReport(1)+"), расчет остановлен.");

			if (ТарифНаУслугу.type_calc!=36 && ТарифНаУслугу.type_calc!=40) /*Тип услуги ЭЛ.ЭН ОДН*/
				throw new UFRException ("Недопустимое правило расчета в Журнале по тарифам. Используйте правило расчета 'Постановление 354 от 29.06.2016 (электроснабжение с повышающим коэффициентом)'.");

			
			if (ТарифНаУслугу.t_4_1.compareTo(Ноль)==0)
				throw new UFRException ("Тариф по услуге "+Calculation.Справочник.get(Запись.addr_d_service)+" равен нулю, расчет остановлен.");

			Запись.РасходПоКвартирнымСчетчикам = Ноль;
			Запись.РасходПоДомовомуПрибору = Ноль;
			Запись.Начислено = Ноль;

			ResultSet Результат = Соединение.executeQuery(Запрос);

			while(Результат.next())	{
				
				try {
					Счет = Account.getAccount(DateCalculation, null, Результат, ЛокальноеСоединение, 0, 1,
					КонтейнерСессииАргумент,false);						
	
				} catch (UFRException UFRex){
					System.out.print (UFRex.getMessage());
					// системное сообщение лога
				    Предупреждения.append(UFRex.getMessage());
					continue;
				}
	
				// поищем услугу 
				boolean СчетПодходитДляРаспределения = false;
				Calculation Услуга = null;
				for(int i=0;i<Счет.Calculations.size();i++){

					Услуга =(Calculation) Счет.Calculations.elementAt(i);

					// по всем услугам
					if (Запись.tipcalc1==4 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной услуге
					if (Запись.tipcalc1==1 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной услуге/УК
					if (Запись.tipcalc1==2 && Запись.d_facility_id.equals(Услуга.addr_d_facility+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
					// по выбранной группе тарифов (коммуналка)
					if (Запись.tipcalc1==3 && Запись.addr_d_service.equals(Услуга.addr_d_service+"")){
						СчетПодходитДляРаспределения = true;
						break;
					}
				}
				
				if (СчетПодходитДляРаспределения){

					// расчет по услуге 
					Счет.расчетПоУслуге(Услуга);

					if (ТарифНаУслугу.type_calc==36 || ТарифНаУслугу.type_calc==40) /*Тип услуги ЭЛ.ЭН ОДН*/
						;
					else
						throw new UFRException ("Недопустимое правило расчета в тарифе по услуге. счет № "+ Счет.num_account + ". Используйте правило расчета электроэнергии для постановления 354.");
							
					if (Запись.vid != 1) {

						// расписываем суммарный расход по видам услуги 
						for(int i=0;i<Счет.Calculations.size();i++){

							Calculation Tmp =(Calculation) Счет.Calculations.elementAt(i);

							// иногда выбор услуг будет неоднозначен.
							// например: при вводе прибора по отопл. у него будет несколько услуг 

							if (Tmp.vid == Запись.vid){
								
								Счет.расчетПоУслуге(Tmp);
								
								if (Tmp.meter_flag == 1) // квартирные счетчики
									Запись.РасходПоКвартирнымСчетчикам = Запись.РасходПоКвартирнымСчетчикам.add(Tmp.expense.add(Tmp.expense_recalc));
								else // домовые счетчики	
									Запись.РасходПоДомовомуПрибору = Запись.РасходПоДомовомуПрибору.add(Tmp.expense.add(Tmp.expense_recalc));
														
								Запись.Начислено = Запись.Начислено.add(Tmp.charged.subtract(Tmp.charged_odn));
								
								// запишем расхода по услуге
								Счет.сохранитьОбщедомовойРасход(Tmp);
							}
						}
					}
			
					Запись.ПлощадьЖилая = Запись.ПлощадьЖилая.add(Счет.space);
					СчетаДома.put(Счет.id+"", Счет);
				}
			}
		
			if (СчетаДома.isEmpty()){
					throw new UFRException ("Услуга "+ Calculation.Справочник.get(Запись.addr_d_service) + " отсутствует на лиц. счетах, расчет остановлен.");
			}

			// посмотрим расход к распределению
			Запись.Начислено_ОДН = Запись.РасходПоСчету.subtract(Запись.Начислено);

			Запись.Расход_ОДН = Запись.Начислено_ОДН.divide(ТарифНаУслугу.t_4_1,4,4);
			
			Запись.Расход_ОДН_факт = Ноль;
			
			// распределяем ОДН пропорционально площади счета
			Iterator it = СчетаДома.entrySet().iterator();
			
			while(it.hasNext()){
			
				Map.Entry entry = (Map.Entry) it.next();
				Счет = (Account) entry.getValue();

				Calculation Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
				if(Услуга == null) throw new UFRException ("Услуга не найдена: getCalculation().");

			 	Услуга.space_home=Запись.ПлощадьЖилая;
			 	Услуга.s_mop=Запись.ПлощадьНежилая;
			
				Услуга.razn_meter_end = Запись.meter_end;
				Услуга.razn_home_fact = Запись.Расход_ОДН;// некорректно - это расчетный

				Услуга.razn_kv = Запись.РасходПоКвартирнымСчетчикам;
				Услуга.razn_kv_dom = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору);
			
	  			if (Услуга.meter_flag==0)
	  				Услуга.meter_flag = 2;
			
				Услуга.expense_add = Запись.Расход_ОДН.multiply(Счет.space).divide(Услуга.space_home,4,4);

				// если расход ОДН ограничивается нормативом (метод 20)
				if (Запись.metod == 20){
					BigDecimal expense_add_normativ = ТарифНаУслугу.t_1_2.multiply(Услуга.s_mop).multiply(Счет.space).divide(Услуга.space_home,4,4).setScale(4,4);

					Услуга.formcalc354 = "7";
					
					if (Услуга.expense_add.compareTo(expense_add_normativ)>0){
						Услуга.ktk_expense_add = Услуга.expense_add.subtract(expense_add_normativ).setScale(4,4);
						// распределяем не весь расход ОДН, а расчетный расход ОДН
						Услуга.expense_add = expense_add_normativ;
					}
				}

				Запись.Расход_ОДН_факт = Запись.Расход_ОДН_факт.add(Услуга.expense_add);

				Счет.сохранитьОбщедомовойРасход(Услуга);
			}

			Запись.Расход_ОДН = Запись.Расход_ОДН_факт;

			// запишем суммарный объем по общедомовому счетчику
			BigDecimal СуммарныйОбъем = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(Запись.Расход_ОДН);

			Запрос = "UPDATE b_calculation, b_accounts SET b_calculation.razn_home_fact = "+СуммарныйОбъем+" WHERE b_calculation.addr_account = b_accounts.id  and b_accounts.addr_home = "+Запись.d_home_id+" and b_calculation.addr_d_service = " + Запись.addr_d_service;
			
			if (Запись.tipcalc1 == 2)
				Запрос += (" and b_calculation.addr_d_facility = " + Запись.d_facility_id);

			Соединение.executeUpdate(Запрос);

		}
		catch(Exception ex)	{
			throw ex;
		} 
		finally	{
			try	{
				if(ЛокальноеСоединение != null)
		  			ЛокальноеСоединение.close();
			}
			catch(Exception ex4)	{
				ex4.printStackTrace();
			}
		}
	}
}
