package App;

import static java.math.BigDecimal.ROUND_HALF_UP;

import java.math.BigDecimal;
import java.sql.Statement;

public class Account implements Dialog
{
    public BigDecimal space;
    public Home Дом;
    Statement Соединение; // Связь с БД
    public int fl_not_battery = 0;
    protected int ТипЗагрузки;
    StringBuffer Info = new StringBuffer("");
    protected boolean inf= false;

//========================ОТОПЛЕНИЕ по постановлению 354===========================================================================================================================================================
private void расчет_ОТОПЛЕНИЕ354_26_12_2016(Calculation Услуга) throws Exception {

 Услуга.normativ1=Услуга.ТарифНаУслугу.t_5_4; //  коэффициент периодичности
 Услуга.k_pov=Услуга.ТарифНаУслугу.t_5_5;   //  Коэффициент повышения платы
 Услуга.normativ=Услуга.ТарифНаУслугу.t_5_1;
 Услуга.normativ_soc=Услуга.normativ;

 Услуга.normativ_exp=space;
 if(Услуга.addarg.compareTo(Ноль) != 0) {Услуга.normativ_exp=Услуга.addarg; Info.append("\r\nВНИМАНИЕ! Общая площадь ПЕРЕОПРЕДЕЛЕНА значением доп. аргумента.");}
 Услуга.charged_odn =Ноль;
 if(inf) {Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (ОТОПЛЕНИЕ)");
           Info.append("\r\nНорматив = "+Услуга.normativ+", Площадь = "+ Услуга.normativ_exp);
 }

 Услуга.edin_izm=Услуга.ТарифНаУслугу.t_4_4;
 Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;

 Услуга.charged_lgot=Ноль;

 //1. Общедомового прибора нет
 if ( Услуга.razn_home_fact==null){
    if(Услуга.meter_flag==1)  {
      if(Услуга.ТарифНаУслугу.t_5_2.compareTo(ОДИН)==0){
       Услуга.expense_add=Ноль;
       if(inf) Info.append("\r\nПлата ПО ИНДИВИДУАЛЬНОМУ ПРИБОРУ УЧЕТА; Viодн = 0; Vi = "+Услуга.expense.add(Услуга.expense_recalc));
      }else{
       Услуга.expense_add=Услуга.normativ.multiply(Услуга.normativ_exp).multiply(Услуга.normativ1).setScale(4, ROUND_HALF_UP).subtract(Услуга.expense.add(Услуга.expense_recalc)).setScale(4, ROUND_HALF_UP);
       if(inf) {Info.append(", расчет: НЕТ ОДПУ, С УЧЕТОМ ОБЪЕМА ПО ИПУ("+Услуга.expense+";"+Услуга.expense_recalc+"). Vi=Si*N*Kпер");
                Info.append("\r\nVi = Si*N*Kпер - Vинд - Vпер-т = "+Услуга.normativ_exp+"*"+Услуга.normativ+"*"+Услуга.normativ1+" - "+Услуга.expense+" - "+Услуга.expense_recalc+" = "+Услуга.expense_add);
               }
      }
     } else {
       Услуга.expense_add=Ноль;
       Услуга.expense=Услуга.normativ.multiply(Услуга.normativ_exp).multiply(Услуга.normativ1).setScale(4, ROUND_HALF_UP);
       if(inf) {Info.append(", Объем: НЕТ ОДПУ, ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ. Vi=Si*N*Kпер");
                Info.append("\r\nОбъем = Площадь*Норматив*Kпериод = "+Услуга.normativ_exp+"*"+Услуга.normativ+"*"+Услуга.normativ1+"="+Услуга.expense);
               }
     }
 } else {
          if(Услуга.meter_flag==1)  {
                     if(inf) Info.append(", расчет: ПО ОБЩЕДОМОВОМУ ПРИБОРУ УЧЕТА, С УЧЕТОМ УСТАНОВЛЕННОГО ИПУ");
                    }else{
                          if(inf)     {Info.append(", расчет: ПО ОБЩЕДОМОВОМУ ПРИБОРУ УЧЕТА");}
                         }
       }
//======================================================================================================================================================================
 Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).multiply(Услуга.k_pov).setScale(2, ROUND_HALF_UP);
 // Доля платы, приходящаяся на повышающий коэффициент
 if(Услуга.k_pov_charged.compareTo(Ноль) != 0) {
                                                                   Услуга.k_pov_charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2, ROUND_HALF_UP);
                                                                   Услуга.k_pov_charged=Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2, ROUND_HALF_UP);
                                                                   if(inf) Info.append("\r\nПлата(инд)ПО НОРМАТИВУ = Тариф*Кпов*Объем = "+Услуга.tarif+"*"+Услуга.k_pov+"*"+Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)+" = "+Услуга.charged);
                                                                  }

 Услуга.charged_lgot=Услуга.charged;
 if(inf) Info.append("\r\nРазмер платы = Тариф*Объем*Kпов = "+Услуга.tarif+"*("+Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+")*"+Услуга.k_pov+" = "+Услуга.charged);

 //1.1 Расчет сумм по социальной норме площади

 Услуга.sum_sn=Ноль;
 Услуга.sum_snFZ=Ноль;

 if ( Услуга.normativ_exp.compareTo(Ноль)!=0) {

                                               Услуга.sum_sn = Услуга.tarif.multiply((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).multiply(Услуга.sn).divide(Услуга.normativ_exp,12, ROUND_HALF_UP)).setScale(2, ROUND_HALF_UP);
                                               Услуга.sum_snFZ = Услуга.tarif.multiply((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).multiply(Услуга.snFZ).divide(Услуга.normativ_exp,12, ROUND_HALF_UP)).setScale(2, ROUND_HALF_UP);
                                               if (inf) {
                                                         Info.append("\r\nScoцФЗ = Тариф_физ*Расход*Пл_соц/площадь   =" + Услуга.tarif + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")* " + Услуга.snFZ + "/" + Услуга.normativ_exp + " = " + Услуга.sum_snFZ);
                                                         Info.append("\r\nScoцРЗ = Тариф_физ*Расход*Пл_соц/площадь   =" + Услуга.tarif + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")* " + Услуга.sn + "/" + Услуга.normativ_exp + " = " + Услуга.sum_sn);
                                                        }
                                              }
 }
//----------------------ОТОПЛЕНИЕ по постановлению 354 в ред. от 25.06.2021----------------------------------------------------------------------------------------------------------------------------------------------
private void расчет_ОТОПЛЕНИЕ354_25_06_2021(Calculation Услуга) throws Exception {
  Услуга.normativ1=Услуга.ТарифНаУслугу.t_5_4; //  коэффициент периодичности (K)
  Услуга.normativ=Услуга.ТарифНаУслугу.t_5_1;  //  норматив потребления (N)
  Услуга.normativ_soc=Услуга.normativ;
  Услуга.charged_odn =Ноль;
  Услуга.k_pov_charged=Ноль;
  Услуга.normativ_exp=space;
  if(Услуга.addarg.compareTo(Ноль) != 0) {Услуга.normativ_exp=Услуга.addarg; Info.append("\r\nВНИМАНИЕ! Общая площадь ПЕРЕОПРЕДЕЛЕНА значением доп. аргумента.");}
  if(inf) {Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 в ред. от 25.06.2021 (ОТОПЛЕНИЕ)");
           Info.append("\r\nНорматив потр.(N) = "+Услуга.normativ+", Об. площадь(Si) = "+Услуга.normativ_exp+", коэф. периодичности (K) = "+Услуга.normativ1);
          }
  Услуга.edin_izm=Услуга.ТарифНаУслугу.t_4_4;
  Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;
  if (Услуга.razn_home_fact==null) // нет общедомового распределения расходов, МКД не оборудован ОДПУ
     {
      if(ТипЗагрузки==0 ) {
                           Услуга.s_mop = Дом.получитьПлощадьМОП(Услуга);
                           Услуга.space_home= Дом.получитьОбщуюПлощадь(Услуга,Соединение);
                           Услуга.s_ind= Дом.получитьПлощадьГдеНепредусмотреноНаличие(Услуга,Соединение);
                           if(inf)
                           {
                           Info.append(", Общая пл. всех помещений (Sоб) = "+Услуга.space_home+", Общая пл. общего имущества мкд (Sои) = "+Услуга.s_mop+", Общая пл. помещ. в которых не предусмотрено наличие ИПУ (Sинд) = "+Услуга.s_ind);
                          }
                          }
     if (fl_not_battery==1){
                            Услуга.formcalc354="17";
                            if(Услуга.meter_flag==1)  {
                                      if(inf) {Info.append("\r\nДом не оборудован ОДПУ, расчет платы по показаниям ИПУ, Vi = "+Услуга.expense.add(Услуга.expense_recalc));
                                               }
                                   }else {                   // формула 2(4-1)
                                          Услуга.expense=Услуга.normativ_exp.multiply(Услуга.normativ).multiply(Услуга.normativ1).setScale(4, ROUND_HALF_UP);
                                          if(inf) {Info.append("\r\n Формула 2(4-1): Vi=Si*N*K="+Услуга.normativ_exp+"*"+Услуга.normativ+"*"+Услуга.normativ1+"="+Услуга.expense);}
                                          Услуга.expense_add=Ноль;
                                }
                           }else
                           {
                                Услуга.formcalc354="16";
                                if(Услуга.meter_flag==1)  {
                                         if(inf) {Info.append("\r\nДом не оборудован ОДПУ, расчет платы по показаниям ИПУ, Vi = "+Услуга.expense.add(Услуга.expense_recalc));}
                                             }else {    // формула 2(6) - расчетный объем
                                                    if (inf) Info.append("\r\nДом не оборудован ОДПУ, либо нет общедомового распределения");
                                                    Услуга.expense=Ноль;
                                                    BigDecimal Знаменатель=Услуга.space_home.subtract(Услуга.s_ind).add(Услуга.s_mop);
                                                    if(Знаменатель.compareTo(Ноль) != 0 && Услуга.inst_ipu!=3) {
                                                                                       Услуга.expense=Услуга.normativ_exp.multiply(Услуга.normativ).multiply(Услуга.normativ1).multiply(Услуга.space_home.subtract(Услуга.s_ind)).divide(Знаменатель,4, ROUND_HALF_UP);
                                                                                       if (inf)  Info.append("\r\n Формула 2(6)(расчетный объем): Vi=Si*N*K*(Sоб-Sинд)/(Sоб-Sинд+Sои)="+Услуга.normativ_exp+"*"+Услуга.normativ+"*"+Услуга.normativ1+"*("+Услуга.space_home+"-"+Услуга.s_ind+")/("+Услуга.space_home+"-"+Услуга.s_ind+"+"+Услуга.s_mop+")="+Услуга.expense);
                                                                                      }
                                                     }
//------------------------------Формула 2(4): объем на общее имущество
//-------------------------------/* Знаменатель = Sоб*(Sоб-Sинд+Sои) */
 Услуга.expense_add=Ноль;
 BigDecimal Знаменатель=Услуга.space_home.multiply((Услуга.space_home.subtract(Услуга.s_ind).add(Услуга.s_mop)));
 if(Знаменатель.compareTo(Ноль) != 0){/* Числитель = Si*Sои*N*K*(Sоб-Sинд) */
                               Услуга.expense_add=Услуга.normativ_exp.multiply(Услуга.s_mop).multiply(Услуга.normativ).multiply(Услуга.normativ1).multiply(Услуга.space_home.subtract(Услуга.s_ind)).divide(Знаменатель,4, ROUND_HALF_UP);
                               if(inf) {Info.append("\r\n Формула 2(4) Vои=Si*Sои*N*K*(Sоб-Sинд)/(Sоб*(Sоб-Sинд+Sои))="+Услуга.normativ_exp+"*"+Услуга.s_mop+"*"+Услуга.normativ+"*"+Услуга.normativ1+"*("+Услуга.space_home+"-"+Услуга.s_ind+")/("+Услуга.space_home+"*("+Услуга.space_home+"-"+Услуга.s_ind+"+"+Услуга.s_mop+"))="+Услуга.expense_add);}
                              }
                                 }
                   } else
                             Info.append(", МКД оборудован ОДПУ. Объемы определены при общедомовом распределении, "+Calculation.Формулы.get(""+Услуга.formcalc354));

//--------------------- Не предусмотрено наличие ИПУ или индивидуальное отопление
  if (Услуга.inst_ipu==3) { Услуга.expense=Ноль;
                              if(inf) {Info.append("\r\n Vi=0, Не предусмотрено наличие ИПУ, или индивидуальное отопление помещения.");}
                             }
//------------------1.2 Расчет размера платы------------------------------------------------------------------
  Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2, ROUND_HALF_UP);
  if(inf) Info.append("\r\nРазмер платы = Тариф*Объем = "+Услуга.tarif+"*("+Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+") = "+Услуга.charged);

//---------------------1.1 Расчет сумм по социальной норме площади

 Услуга.sum_sn=Ноль;
 Услуга.sum_snFZ=Ноль;
 Услуга.charged_lgot=Услуга.charged;
 if (Услуга.normativ_exp.compareTo(Ноль)!=0) {

                                                  Услуга.sum_sn = Услуга.charged_lgot.multiply(Услуга.sn).divide(Услуга.normativ_exp,2, ROUND_HALF_UP);
                                                  Услуга.sum_snFZ = Услуга.charged_lgot.multiply(Услуга.snFZ).divide(Услуга.normativ_exp,2, ROUND_HALF_UP);
                                                 }
}

}
