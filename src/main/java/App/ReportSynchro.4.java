package App;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import tool.Date;


public class ReportSynchro implements Dialog
{

//************************************************************************
private static void распределение_354_ОТ_26_12_2016(Record Запись,
                        Date DateCalculation, Statement Соединение,
                        HashMap КонтейнерСессииАргумент,  StringBuffer Предупреждения)
                        throws Exception
{
Statement 		ЛокальноеСоединение=null;
try{
System.out.print("\r\n Распределение по общедомовому прибору: "+Calculation.Справочник.get(Запись.addr_d_service));
ResultSet 	Результат;
Account 		Счет=null;
Account.взятьПеременныеИзРеестра();
Calculation 	Услуга=null;
ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();
HashMap СчетаДома = new HashMap();
// выборка лицевых счетов
String Запрос = Account.ЗАПРОС;                                     // сам запрос находится в классе Account

Запись.date_modify = DateCalculation;
//*****************************ОСНОВНОЙ ЦИКЛ*******************************************************
if (Запись.tipcalc == 1) 		  {Запрос = Запрос + " and addr_home = " + Запись.d_home_id;} else
                                      {Запрос = Запрос + " and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = " + Запись.addr_d_tsj + ")";};

Результат = Соединение.executeQuery(Запрос);
while (Результат.next()) {
boolean СчетПодходитДляРаспределения=false;
try{

Счет = Account.getAccount(DateCalculation,null, Результат , ЛокальноеСоединение, 0, 1, КонтейнерСессииАргумент, false);
}catch(UFRException UFRex){System.out.print(UFRex.getMessage()); Предупреждения.append(UFRex.getMessage()); continue;}
for (int i = 0; i < Счет.Calculations.size(); i++) {
Услуга = (Calculation) Счет.Calculations.elementAt(i);
if (Запись.tipcalc1 == 4) { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//если услуга;
if (Запись.tipcalc1 == 1) { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//если услуга;
if (Запись.tipcalc1 == 2) { if (  Запись.d_facility_id.equals(  Услуга.addr_d_facility+"")   ) {СчетПодходитДляРаспределения=true;break;}    };// если прибор
if (Запись.tipcalc1 == 3) { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//бойлеры
};

if (СчетПодходитДляРаспределения==true)
{
Счет.расчетПоУслуге(Услуга);

if  ((Услуга.ТарифНаУслугу.type_calc != 18)   &&
     (Услуга.ТарифНаУслугу.type_calc != 21)   &&
     (Услуга.ТарифНаУслугу.type_calc != 28)   &&
     (Услуга.ТарифНаУслугу.type_calc != 32)   &&
     (Услуга.ТарифНаУслугу.type_calc != 37)   &&
     (Услуга.ТарифНаУслугу.type_calc != 36)   &&
     (Услуга.ТарифНаУслугу.type_calc != 26)   &&
     (Услуга.ТарифНаУслугу.type_calc != 29)  &&
     (Услуга.ТарифНаУслугу.type_calc != 33)  &&
     (Услуга.ТарифНаУслугу.type_calc != 38)  &&
     (Услуга.ТарифНаУслугу.type_calc != 39)  &&
     (Услуга.ТарифНаУслугу.type_calc != 40)  )
     {throw new UFRException("Недопустимое правило расчета в тарифе по услуге. счет № "+Счет.num_account +". Используйте правило расчета для постановления 354.");}


//****************************************************************************
// сумма расхода с обобщением по виду услуги - расход собирается по всем услугам этого вида в счете
            if (Запись.vid!=1) {
               for (int i = 0; i < Счет.Calculations.size(); i++) {
               Calculation Tmp = (Calculation) Счет.Calculations.elementAt(i);
               if (Tmp.vid==Запись.vid) {
               Счет.расчетПоУслуге(Tmp);
                       if (Tmp.meter_flag == 1) {
                       Запись.РасходПоКвартирнымСчетчикам   = Запись.РасходПоКвартирнымСчетчикам.add(Tmp.expense.add(Tmp.expense_recalc));
                       } else {
                       Запись.РасходПоДомовомуПрибору   = Запись.РасходПоДомовомуПрибору.add(Tmp.expense.add(Tmp.expense_recalc));
                       }
               Счет.сохранитьОбщедомовойРасход(Tmp); // сохраняем там даже на нулевой услуге и параметры
                }
               };
            }
            else
            {
                       if (Услуга.meter_flag == 1) {
                       Запись.РасходПоКвартирнымСчетчикам   = Запись.РасходПоКвартирнымСчетчикам.add(Услуга.expense.add(Услуга.expense_recalc));
                       } else {
                         Запись.РасходПоДомовомуПрибору   = Запись.РасходПоДомовомуПрибору.add(Услуга.expense.add(Услуга.expense_recalc));
                       }
               Счет.сохранитьОбщедомовойРасход(Услуга); // сохраняем там даже на нулевой услуге и параметры
            }
//*************************************************************************************

Запись.ПлощадьЖилая   = Запись.ПлощадьЖилая.add(Счет.space);
Запись.РасходНаЧеловека = Запись.РасходНаЧеловека.add(Услуга.normativ_exp); //сумма на 1 человека
Запись.Проживают = Запись.Проживают+Счет.present354; // сумма проживающих в доме

if (Запись.tipcalc1 == 3) // бойлер
{
   if (Услуга.vid!=4) {throw new UFRException("Режим <бойлер> недопустим. Услуга должна быть вида ХВС. Выполнение прервано.");};
   for (int i = 0; i < Счет.Calculations.size(); i++) {
   Calculation ГВС = (Calculation) Счет.Calculations.elementAt(i);
   if (ГВС.vid==2) {Счет.расчетПоУслуге(ГВС); Запись.Объем_ГВС_бойлер=Запись.Объем_ГВС_бойлер.add(ГВС.expense.add(ГВС.expense_recalc).add(ГВС.expense_add));};
   };
}

СчетаДома.put(Счет.id+"", Счет);
}; // сработает если счет подходит для распределения
}; //основной

//***********************************************************************************************************************************************************************************************
if (Запись.rest_odn_in==null) {Запись.rest_odn_in=Ноль;};
// расчет ОДН
            Запись.Расход_ОДН = (Запись.РасходПоСчету.add(Запись.rest_odn_in)).subtract(Запись.РасходПоКвартирнымСчетчикам).subtract(Запись.РасходПоДомовомуПрибору).subtract(Запись.Объем_ГВС_бойлер);
            if (Запись.Расход_ОДН.compareTo(Ноль)<0) {Запись.rest_odn_out=Запись.Расход_ОДН;} else {Запись.rest_odn_out=Ноль;};

// распределение ОДН
            Запись.Расход_ОДН_факт=Ноль;

//********************************************************************************************
//*************************************РАСПРЕДЕЛЕНИЕ************************************************************

Iterator it = СчетаДома.entrySet().iterator();
   while (it.hasNext()) {
   Map.Entry entry = (Map.Entry) it.next();
      Счет = (Account) entry.getValue();
      Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
      if (Услуга==null) {throw new UFRException("Услуга не найдена: getCalculation().");}
      Услуга.space_home = Запись.ПлощадьЖилая;
      Услуга.s_mop = Запись.ПлощадьНежилая;


      Услуга.razn_meter_end  = Запись.meter_end;
      Услуга.razn_home_fact  = Запись.РасходПоСчету;
      Услуга.razn_kv         = Запись.РасходПоКвартирнымСчетчикам;
      Услуга.razn_kv_dom     = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору);
      Услуга.ktk_expense_add=Ноль;

      if (Услуга.meter_flag == 0) {Услуга.meter_flag = 2;}; // признак распределения по ОПУ

      Услуга.expense_add=Ноль;
      if ((Запись.Расход_ОДН).compareTo(Ноль)>0) {
          Услуга.formcalc354="1";
          Услуга.expense_add=(Запись.Расход_ОДН.multiply(Счет.space)).divide(Услуга.space_home,4,4);

            //*** применяется предельное значение ОДН
            if ( (Запись.metod == 14)  || ("Да".equals(Услуга.Параметры.get("1"))))
            {
                   BigDecimal expense_add_normativ = (Услуга.normativ_odn.multiply(Услуга.s_mop)).multiply(Счет.space).divide(Услуга.space_home,4,4).setScale(4,4);
                   Услуга.formcalc354="7"; // начисление в соответствии с нормативом ОДН
                   if (Услуга.expense_add.compareTo(expense_add_normativ)>0) {Услуга.expense_add=expense_add_normativ;}
            }

            Услуга.ktk_expense_add = Услуга.expense_add; // ЗАПОМИНАЕМ ВЕЛИЧИНУ ДЛЯ КОЭФИЦИЕНТА БЕЗ ПЕРЕРАСЧЕТА %

      }
Запись.Расход_ОДН_факт=Запись.Расход_ОДН_факт.add(Услуга.expense_add);
Счет.сохранитьОбщедомовойРасход(Услуга);
}; // while

//************************************************************************************************************
         Запись.Расход_ОДН = Запись.Расход_ОДН_факт;

         BigDecimal СуммарныйОбъем =  Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору).add(Запись.Расход_ОДН);
            Запрос =
            "UPDATE b_calculation, b_accounts SET b_calculation.razn_home_fact = "+СуммарныйОбъем+""+
            " WHERE b_calculation.addr_account = b_accounts.id  and " +
            "b_accounts.addr_home = " + Запись.d_home_id +
            " and " + "b_calculation.addr_d_service = " + Запись.addr_d_service;
            if (Запись.tipcalc1 == 2)                    {Запрос = Запрос + " and " + "b_calculation.addr_d_facility = " + Запись.d_facility_id;};
            Соединение.executeUpdate(Запрос);

 if (  (Запись.vid==2) || (Запись.vid==4) || (Запись.vid==7) || (Запись.vid==8) || (Запись.vid==9)) {
            Запрос =
            "UPDATE d_service, b_calculation, b_accounts SET b_calculation.razn_home_fact = "+СуммарныйОбъем+""+
            ", b_calculation.razn_kv_dom = "+Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору) +
            ", razn_meter_end = "  +Запись.meter_end+
            " WHERE b_calculation.addr_account = b_accounts.id  " +
            "and d_service.id = b_calculation.addr_d_service " +
            " and b_accounts.addr_home = " + Запись.d_home_id +
            " and d_service.vid = "+Запись.vid+
            " and " + "b_calculation.addr_d_service <> " + Запись.addr_d_service;
            if (Запись.tipcalc1 == 2)                    {Запрос = Запрос + " and " + "b_calculation.addr_d_facility <> " + Запись.d_facility_id;};
            Соединение.executeUpdate(Запрос);
 }

} catch(Exception ex) {
                        throw ex;
} finally {
       try {
       if (ЛокальноеСоединение!=null) {ЛокальноеСоединение.close();}
      }
       catch(Exception ex4) {ex4.printStackTrace();}
}

}



//*************************************************************************************************************************

private static void распределение_354_отопление(Record Запись,
                        Date DateCalculation, Statement Соединение,
                        HashMap КонтейнерСессииАргумент, StringBuffer Предупреждения)
                        throws Exception
{
Statement 		ЛокальноеСоединение=null;
ResultSet 		Результат;
try{
System.out.print("\r\n Распределение по общедомовому прибору: "+Calculation.Справочник.get(Запись.addr_d_service));
Account 		Счет=null;
Account.взятьПеременныеИзРеестра();
ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();

// выборка лицевые счета дома
HashMap СчетаДома = new HashMap();
boolean Все_Помещения_Оборудованы_ИПУ = true;
String Запрос = Account.ЗАПРОС;
if (Запись.tipcalc == 1) 	                {Запрос = Запрос + " and addr_home = " + Запись.d_home_id;} else
                                            {Запрос = Запрос + " and addr_home IN (SELECT id FROM d_home WHERE addr_tsj = " + Запись.addr_d_tsj + ")";};
Результат = Соединение.executeQuery(Запрос);

//***************************************************************
//***************************************************************
Запись.ПлощадьЖилая = Ноль;
//********************* ОСНОВНОЙ ЦИКЛ ***************************
while (Результат.next()) {
boolean СчетПодходитДляРаспределения=false;
Calculation Услуга=null;
try{
Счет = Account.getAccount(DateCalculation,null, Результат , ЛокальноеСоединение, 0, 1, КонтейнерСессииАргумент, false);
}catch(UFRException UFRex){System.out.print(UFRex.getMessage()); Предупреждения.append(UFRex.getMessage()); continue;}
	for (int i = 0; i < Счет.Calculations.size(); i++) {
        Услуга = (Calculation) Счет.Calculations.elementAt(i);
        if (Запись.tipcalc1 == 4)    { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//если услуга;
        if (Запись.tipcalc1 == 1)    { if (  Запись.addr_d_service.equals(  Услуга.addr_d_service+"")   ) {СчетПодходитДляРаспределения=true;break;}   };//если услуга;
        if (Запись.tipcalc1 == 2)    { if (  Запись.d_facility_id.equals(  Услуга.addr_d_facility+"")   ) {СчетПодходитДляРаспределения=true;break;}     };// если прибор
        };

if (СчетПодходитДляРаспределения==true)
{
Счет.расчетПоУслуге(Услуга);
if  ((Услуга.ТарифНаУслугу.type_calc != 19)   ) {throw new UFRException("Недопустимое правило расчета в тарифе по услуге. счет № "+Счет.num_account +". Используйте правило расчета для постановления 354 в ред. от 25.06.2021 (отопление).");}
Запись.ПлощадьЖилая   = Запись.ПлощадьЖилая.add(Услуга.normativ_exp);
Запись.date_modify = Счет.date_modify;
СчетаДома.put(Счет.id+"", Счет);
} // сработает если счет подходит для распределения
}; //основной

if (Запись.ПлощадьЖилая==Ноль)     {throw new UFRException("Общая площадь всех помещений равна нулю. Выполнение прервано.");};

//************ определение расхода ОДЕ на 1 м2 ******************************
if (Запись.metod == 18 || Запись.metod == 21)  // для методов 18 и 21 расход на метр вычисляется после умножения на площадь
    {Запись.РасходПоСчету = Запись.РасходПоСчету.multiply(Запись.ПлощадьЖилая).setScale(8,4);}
Запись.РасходНаМетр   = Запись.РасходПоСчету.divide(Запись.ПлощадьЖилая,6,0);
//*********************************************************************************************

Iterator it = СчетаДома.entrySet().iterator();
//***************************ПОЛУЧЕНИЕ РАСХОДОВ ПО ПРИБОРАМ (ОПУ и ИПУ)**********************************************
while (it.hasNext()) {
Map.Entry entry = (Map.Entry) it.next();
Счет = (Account) entry.getValue();
Calculation Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
if (Услуга==null) {throw new UFRException("Услуга не найдена: getCalculation().");}
if (!Услуга.установлен_ИПУ) { //если не установлен ИПУ
                Услуга.expense = Запись.РасходПоСчету.multiply(Услуга.normativ_exp).divide(Запись.ПлощадьЖилая,4,4);
                Все_Помещения_Оборудованы_ИПУ=false; //есть неустановленные ИПУ
}

if (Услуга.meter_flag == 1) {
      Запись.РасходПоКвартирнымСчетчикам   = Запись.РасходПоКвартирнымСчетчикам.add(Услуга.expense.add(Услуга.expense_recalc));
      } else {
      Запись.РасходПоДомовомуПрибору   = Запись.РасходПоДомовомуПрибору.add(Услуга.expense.add(Услуга.expense_recalc));
}

if (Запись.metod == 21)  // расход по факту распределяется пропорционально нормативу
        {Услуга.expense_fact  = Запись.РасходПоСчету_факт_справочно.multiply(Услуга.normativ_exp).divide(Запись.ПлощадьЖилая,4,4);};
};
//        ****************************************************************************************************************
//*********************************РАСПРЕДЕЛЕНИЕ****************************************************************************

Запись.Расход_ОДН = Ноль;
Запись.Расход_ОДН_факт = Ноль;

it = СчетаДома.entrySet().iterator();
while (it.hasNext()) {
Map.Entry entry = (Map.Entry) it.next();
Счет = (Account) entry.getValue();
Calculation Услуга = Счет.getCalculation(new Integer(Запись.addr_d_service));
if (Услуга==null) {throw new UFRException("Услуга не найдена: getCalculation().");}

Услуга.space_home  = Запись.ПлощадьЖилая;
Услуга.razn_meter_end  = Запись.meter_end;
Услуга.razn_home_fact  = Запись.РасходПоСчету;
Услуга.razn_kv         = Запись.РасходПоКвартирнымСчетчикам;
Услуга.razn_kv_dom     = Запись.РасходПоКвартирнымСчетчикам.add(Запись.РасходПоДомовомуПрибору);

if (Услуга.meter_flag == 0) {Услуга.meter_flag = 2;}; // признак распределения по ОПУ

if (!Все_Помещения_Оборудованы_ИПУ) {
                if (Запись.metod == 18)  // для метода 18 своя формула расчета ОДЕ
                    {Услуга.formcalc354="9";} else {Услуга.formcalc354="8";};
                Услуга.expense_add = (Запись.РасходПоСчету.multiply(Услуга.normativ_exp)).divide(Услуга.space_home,4,4).subtract(Услуга.expense).subtract(Услуга.expense_recalc).setScale(4,4);
            	} else {
                Услуга.formcalc354="10";
                Услуга.expense_add = ((Запись.РасходПоСчету.subtract(Запись.РасходПоКвартирнымСчетчикам)).subtract(Запись.РасходПоДомовомуПрибору)).multiply(Услуга.normativ_exp).divide(Услуга.space_home,4,4);
                }


Запись.Расход_ОДН_факт = Запись.Расход_ОДН_факт.add(Услуга.expense_add);
Счет.сохранитьОбщедомовойРасход(Услуга);
} // while
Запись.Расход_ОДН =   Запись.Расход_ОДН_факт;
} catch(Exception ex) {
                        throw ex;
} finally {
       try {
            if (ЛокальноеСоединение!=null) {ЛокальноеСоединение.close();}
      }
       catch(Exception ex4) {ex4.printStackTrace();}
}

}



//*********************************************************************************************************

}
