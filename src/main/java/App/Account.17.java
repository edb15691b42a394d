package App;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.Vector;

public class Account implements Dialog {
    Statement Соединение;
    public BigDecimal space;
    public int present354 = 0;
    public BigDecimal k_present = Account.Ноль;
    public Vector Calculations = new Vector();
    public Home Дом;
    StringBuffer Info = new StringBuffer("");
    protected boolean inf = false;
    protected int ТипЗагрузки;

    private void расчет_ПОСТАНОВЛЕНИЕ354(Calculation Услуга) throws Exception
    {
        Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1; //норматив ИНД
        Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_5_2; //норматив ОДН
        if( Услуга.ТарифНаУслугу.type_calc==32){
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 от 26.12.2016 г. (С ПОВЫШАЮЩИМ КЭФФИЦИЕНТОМ)");
          if((Услуга.inst_ipu!=1)&&(Услуга.meter_flag!=1)){
            if(!Услуга.установлен_ИПУ){
              Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5; //повышающий кэффициент
              if(inf) Info.append("\r\nПрименение повышающего коэффициента: "+Услуга.k_pov);
            }
          }
         }
        if( Услуга.ТарифНаУслугу.type_calc==33){
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 от 26.12.2016 г. (ОДН СПРАВОЧНО)");
          if((Услуга.inst_ipu!=1)&&(Услуга.meter_flag!=1)){
           if(!Услуга.установлен_ИПУ){
              Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5; //повышающий кэффициент
              if(inf) Info.append("\r\nПрименение повышающего коэффициента: "+Услуга.k_pov);
           }
          }
        }
        //С повышенным нормативом
        if( Услуга.ТарифНаУслугу.type_calc==28){
          if(Услуга.inst_ipu!=1){
            Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;
            if(inf) Info.append("\r\nУстановлен признак наличия возможности установки ИПУ, применение повышенного норматива: "+Услуга.normativ);
          }
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (С ПОВЫШЕННЫМ НОРМАТИВОМ)");
        }
        //КТК с повышенным нормативом
        if( Услуга.ТарифНаУслугу.type_calc==29){
          if(Услуга.inst_ipu!=1){
            Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;
            if(inf) Info.append("\r\nУстановлен признак наличия возможности установки ИПУ, применение повышенного норматива: "+Услуга.normativ);
          }
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (КТК С ПОВЫШЕННЫМ НОРМАТИВОМ)");
        }
        //Прочие коммунальные
        if( Услуга.ТарифНаУслугу.type_calc==18){
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (ПРОЧИЕ КОММУНАЛЬНЫЕ)");
        }
        //Водоотведение
        if( Услуга.ТарифНаУслугу.type_calc==27){
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ354_ВОДООТВЕДЕНИЕ");
         }
        //Электроэнерги с 20 ст.нормативом
        if( (Услуга.ТарифНаУслугу.type_calc==21) ||
            (Услуга.ТарифНаУслугу.type_calc==36) ){

          if(present354==0) Услуга.normativ = Ноль;
          else if(present354==1) Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
          else if(present354==2) Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
          else if(present354==3) Услуга.normativ = Услуга.ТарифНаУслугу.t_5_3;
          else if(present354==4) Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;
          else Услуга.normativ = Услуга.ТарифНаУслугу.t_5_5;
          if(Услуга.inst_ipu!=1){
          if((Услуга.meter_flag!=1)&&(Услуга.ТарифНаУслугу.type_calc==36))
                if(!Услуга.установлен_ИПУ){
             Услуга.k_pov = Услуга.ТарифНаУслугу.t_1_1; //повышающий кэффициент
             if(inf) Info.append("\r\nПрименение повышающего коэффициента: "+Услуга.k_pov);
          }
          }
          Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_1_2;
          if(inf){
            if(Услуга.ТарифНаУслугу.type_calc==36)
              Info.append(", метод: ПОСТАНОВЛЕНИЕ354 ЭЛ_ЭНЕРГИЯ С ПОВЫШАЮЩИМ КОЭФФИЦИЕНТОМ");
            else Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (ЭЛЕКТРОЭНЕРГИЯ, 20 ст.норматив)");
         }
        }
        Услуга.normativ_ktk = Услуга.normativ; //нормативы КТК считаются как индивидуальные
        Услуга.normativ_soc = Услуга.normativ; //нормативы социальной нормы считаются как индивидуальные
        Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4, BigDecimal.ROUND_HALF_UP);
        if(inf) Info.append("\r\nНорматив(инд) = "+Услуга.normativ+", Норматив(одн) = "+
                            Услуга.normativ_odn+", Кол-во = n*Кпр.ср. = "+
                            present354+"*"+
                            k_present+" = "+
                            Услуга.normativ_exp);
        if(Дом!=null) if(ТипЗагрузки == 0) { //площадь МОП
          Услуга.s_mop = Дом.получитьПлощадьМОП( Услуга );
          Услуга.space_home = Дом.получитьОбщуюПлощадь( Услуга, Соединение );
          if(inf) Info.append(", Площадь мест общего пользования (ПЛ_моп) = "+Услуга.s_mop+", ПЛ_дома_общая = "+Услуга.space_home);
        }
        Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
        Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
        Услуга.charged_lgot = Ноль;
        boolean Использовать_сумарный_Объем = true; //для водоотведения используется сумма объемов ГВС + ХВС по ИПУ
        boolean Использовать_сумарный_норматив = false;
        if(Услуга.ТарифНаУслугу.type_calc == 27){
          if(Услуга.normativ.compareTo(Ноль)!=0)
              Info.append("\r\nИспользован норматив по водоотведению указанному в тарифной группе.");
          else{
              Info.append("\r\nНорматив не указан журнале. Использованы суммарные нормативы ГВС + ХВС.");
              Использовать_сумарный_норматив = true;
          }
          for(int n=0; n<Calculations.size(); n++){
             Calculation Вода = (Calculation)Calculations.elementAt(n);
             if(Вода.vid==2 ||
                Вода.vid==4){
                if(Использовать_сумарный_норматив) Услуга.normativ = Услуга.normativ.add(Вода.normativ);
                if(Вода.meter_flag!=1) Использовать_сумарный_Объем = false;
             }
          }
          if(Услуга.meter_flag == 1) Использовать_сумарный_Объем = false;
        }
        if(Услуга.meter_flag==1) {
           Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,
               BigDecimal.ROUND_HALF_UP);
           if(inf) Info.append("\r\nПлата(инд)ПО ИНДИВИДУАЛЬНОМУ ПРИБОРУ УЧЕТА = Тариф*Объем = "+
                               Услуга.tarif+"*"+
                               Услуга.expense.add(Услуга.expense_recalc)+" = "+Услуга.charged);
           //ПОВЫШАЮЩИЙ коэффициент
           if(Услуга.k_pov.compareTo(Ноль)==0){
              Услуга.charged = Ноль;
              if(inf) Info.append("\r\nзначение К пов. в журнале по тарифам не установлено. Плата(инд)ПО ИНДИВИДУАЛЬНОМУ ПРИБОРУ УЧЕТА = 0");
           }
        }else {

          //использование сумарного обьема ГВС+ХВС для водоотведения
          if(Использовать_сумарный_Объем&&(Услуга.ТарифНаУслугу.type_calc == 27)){
             Услуга.expense = Ноль;
             Услуга.expense_recalc = Ноль;
             for(int n=0; n<Calculations.size(); n++){
                Calculation Вода = (Calculation)Calculations.elementAt(n);
                if(Вода.vid==2 ||
                   Вода.vid==4
                ){
                   Услуга.expense = Услуга.expense.add(Вода.expense);
                   Услуга.expense_recalc = Услуга.expense_recalc.add(Вода.expense_recalc);
                }
             }
          }

          //использование сумарного обьема ГВС+ХВС по установленным счетчикам
          if((Услуга.ТарифНаУслугу.type_calc == 27) &&
             Использовать_сумарный_Объем
          ){
             Услуга.meter_flag=1;
             Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,
                 BigDecimal.ROUND_HALF_UP);
             if(inf){
                Info.append("\r\nРазмер платы определен из суммы объемов ГВС + ХВС по ИПУ.");
                Info.append("\r\nПлата(инд) = Тариф*Объем = "+
                    Услуга.tarif+"*"+
                    Услуга.expense.add(Услуга.expense_recalc)+" = "+Услуга.charged);
             }
          }else{
          Услуга.expense = Услуга.normativ.multiply(Услуга.normativ_exp).setScale(4,
              BigDecimal.ROUND_HALF_UP); //объем по нормативу
          Услуга.charged = Услуга.tarif.multiply(Услуга.k_pov).multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,
              BigDecimal.ROUND_HALF_UP);
           //plata bez pov koeff
           Услуга.k_pov_charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,
               BigDecimal.ROUND_HALF_UP);
           Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2,
               BigDecimal.ROUND_HALF_UP);
           if(inf) {
             Info.append("\r\nОбъем = Кол-во*Норматив = "+
                         Услуга.normativ_exp+"*"+
                         Услуга.normativ+"="+
                         Услуга.expense);
             Info.append("\r\nПлата(инд)ПО НОРМАТИВУ = Тариф*Кпов*Объем = "+
                         Услуга.tarif+"*"+
                         Услуга.k_pov+"*"+
                         Услуга.expense.add(Услуга.expense_recalc)+" = "+Услуга.charged);
          }
         }//HVC+GVC
        }

        //-------------------- обработка ОДН
        boolean fl_calc = true;
        if( (Услуга.vid==6) || (Услуга.vid==5) ) fl_calc=false;
        if((Услуга.razn_home_fact==null)&&fl_calc){
          if(Услуга.space_home.compareTo(Ноль)!=0){
            Услуга.expense_add = Услуга.normativ_odn.multiply(Услуга.s_mop).multiply(space).divide(Услуга.space_home,
                4, BigDecimal.ROUND_HALF_UP).setScale(4,
                BigDecimal.ROUND_HALF_UP);
            Услуга.ktk_expense_add = Услуга.expense_add;
          }
          if(inf) {
              if(Услуга.s_mop.compareTo(Ноль)==0)
                  Info.append("\r\nВНИМАНИЕ! Возможно не указана площадь мест общего пользования дома. (Журнал учета домов вкладка Общие)");
              Info.append("\r\nОбъем(одн) ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ  = Норматив(одн)*ПЛ_моп*Площадь/ПЛ_дома_общая = "+
                  Услуга.normativ_odn+"*"+
                  Услуга.s_mop+"*"+
                  space+"/"+
                  Услуга.space_home+" = "+Услуга.expense_add);
          }
        }
        else  if(inf) Info.append("\r\nОбъем(одн) ПО ОБЩЕДОМОВОМУ ПРИБОРУ");
        if(Услуга.expense_add.compareTo(Ноль)>=0){
          //для этих методов плата ОДН только справочно
          if((Услуга.ТарифНаУслугу.type_calc == 33) ||
             (Услуга.ТарифНаУслугу.type_calc == 29) ||
             (Услуга.ТарифНаУслугу.type_calc == 26) ) {
            Услуга.expense_add = Ноль;
            Услуга.charged_odn = Ноль;
            Услуга.ktk_charged_odn = Услуга.tarif.multiply(Услуга.ktk_expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);
            if(inf) Info.append("\r\nСПРАВОЧНО для отчета, Плата(одн) = Тариф*Объем(одн) = "+
                                Услуга.tarif+"*"+
                                Услуга.ktk_expense_add+" = "+
                                Услуга.ktk_charged_odn);
          }else{
            Услуга.ktk_expense_add = Ноль;
            Услуга.ktk_charged_odn = Ноль;
            Услуга.charged_odn = Услуга.tarif.multiply(Услуга.expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);
            if(inf) Info.append(", Плата(одн) = Тариф*Объем(одн) = "+
                                Услуга.tarif+"*"+
                                Услуга.expense_add+" = "+
                                Услуга.charged_odn);
          }
        }
        else{ //пересчет для индивидуальной платы
          Услуга.charged = Услуга.tarif.multiply(Услуга.k_pov).multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2,
              BigDecimal.ROUND_HALF_UP);
           //plata bez pov koeff
           Услуга.k_pov_charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2,
               BigDecimal.ROUND_HALF_UP);
           Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2,
               BigDecimal.ROUND_HALF_UP);
          if(inf){
                Info.append(", Плата(одн) = 0, ("+
                            Услуга.expense_add+" < 0)");
                Info.append(", (Пункт 47б уменьшение размера платы.)");
                Info.append("\r\nПлата(инд) = Тариф*Кпов*(Объем + Объем(одн)) = "+
                            Услуга.tarif+"*"+
                            Услуга.k_pov+"*("+
                            Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+") = "+
                            Услуга.charged);
          }
        }
        расчетЛьгот_подготовить_для_соца( Услуга );
    }

}
