package App;

import java.math.BigDecimal;
import java.util.Vector;

public class Account implements Dialog {

    StringBuffer Info = new StringBuffer(""); //расшифровка расчета
    protected boolean inf = false; // вкл или выкл расшифровку

    public int present354 = 0;      // кол-во проживающих для расчета 354ПП
    public BigDecimal k_present = Account.Ноль;    // коэффициент Кпр.ср. для расчета 354ПП
    public Vector Проживающие = new Vector(); // массив с проживающими
    public Vector Owners = new Vector();     // массив с собственниками
    
    
   private void расчет_ОБРАЩЕНИЕ_С_ТКО            (Calculation Услуга) throws Exception {

      if(inf) Info.append(", метод: П. 354 обращение с ТКО формула. 9.1");

      if(present354==0 && Проживающие.size()==0) //если из личной карточки не получали кол-во проживающих
      {                                         // то для расчета берем кол-во собственников и k=1
         k_present = ОДИН;
         present354 = Owners.size();
         if(inf) Info.append("\r\nРасчет с учетом количества собственников: Кол-во собственников = " +
            present354 +
            ", (коэф Кпр.ср. = " + k_present + ")");
       }

      // Занесение в услугу параметров из тарифа
      Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;      //единицы измерения
      Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;
      Услуга.normativ=Услуга.ТарифНаУслугу.t_5_1;

      if(Услуга.meter_flag==0) //если нет показаний счетчика, либо счетчик не  установлен
      {
         if(inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
         if(Услуга.ТарифНаУслугу.t_1_1.compareTo(Account.Ноль)!=0) {    //если задан ежемесячный тариф
            Услуга.tarif=Услуга.ТарифНаУслугу.t_1_1;    //тариф ежемес
            Услуга.normativ=Услуга.ТарифНаУслугу.t_1_3;    //ежемес нормат
            Услуга.edin_izm = Услуга.ТарифНаУслугу.t_1_4;

            Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4,4);
            Услуга.expense = Услуга.normativ_exp;    //объем равен кол-ву проживающих умноженному на коэффициент Кпр.ср.
            Услуга.charged = Услуга.tarif.multiply(new BigDecimal(present354)).multiply(k_present).setScale(2,4); //(Т*n*Кпр.ср.)

            if(inf) Info.append("\r\nР = Т*n*Кпр.ср = " + Услуга.tarif + "*" + (present354) + "*" + k_present + " = " + Услуга.charged);
         }
         else {  // (нет месячного тарифа)
            // V(экс)=(n*Кпр.ср.*N)/12
            Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4,4); //кол-во человек
            Услуга.expense = ((new BigDecimal(present354)).multiply(k_present)).multiply(Услуга.normativ).divide(new BigDecimal(12),4,4);       //V(экс)
            if(inf) Info.append("\r\nVнорм = n*Кпр.ср*N/12 = " + present354 + "*" + k_present + "*" + Услуга.normativ + "/12 = " + Услуга.expense);

            Услуга.charged = ( Услуга.tarif.multiply(new BigDecimal(present354)) ).multiply( k_present ).multiply(Услуга.normativ).divide(new BigDecimal(12), 2, 4);
            if(inf) Info.append("\r\nР = n*Кпр.ср*N/12*T = " + present354 + "*" + k_present + "*" + Услуга.normativ + "/12*" + Услуга.tarif + " = " + Услуга.charged);
         }
      }
      else {   // Если есть показания приборов

         if(inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА (ОДПУ)");
         Услуга.charged = Услуга.tarif.multiply( Услуга.expense).setScale(2,4);
         if(inf) Info.append("\r\nH = Тариф*V = " + Услуга.tarif + "*" + Услуга.expense + " = " + Услуга.charged);
      }

      Услуга.charged_lgot = Услуга.charged;
      Услуга.sum_sn = Услуга.charged;
      Услуга.sum_snFZ = Услуга.sum_sn;
      Услуга.normativ_soc = Услуга.normativ;
    }
  


    private void расчет_ПОСТАНОВЛЕНИЕ354_ГАЗ (Calculation Услуга) throws Exception {

      if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ354 ГАЗОСНАБЖЕНИЕ ");

      if(present354==0 && Проживающие.size()==0) //если из личной карточки не получали кол-во проживающих
      {                                         // то для расчета берем кол-во собственников и k=1
         k_present = ОДИН;
         present354 = Owners.size();
         if(inf) Info.append("\r\nРасчет с учетом количества собственников: Кол-во собственников = " +  present354 +  ", (коэф Кпр.ср. = " + k_present + ")");
      }

	Услуга.charged_lgot = Account.Ноль;        //обнуляем
      //вычислим кол-во проживающих с учетом коэффициента пропорциональности для данной услуги
         Услуга.normativ_exp = (new BigDecimal(present354)).multiply(k_present).setScale(4,4); //кол-во человек

      if (Услуга.установлен_ИПУ){ //если ИПУ установлен

          // Занесение в услугу параметров из тарифа счетчика
          Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
          Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
          Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;

          if(inf) Info.append("\r\nНорматив = " +Услуга.normativ+" кг/мес (" + Услуга.ТарифНаУслугу.t_5_2 + " куб/мес), Кол-во пр. = n*Кпр.ср. = " +
                 present354 + "*" + k_present + " = " +Услуга.normativ_exp);

          if(Услуга.meter_flag==0) //если нет показаний счетчика, либо счетчик не действителен
          {
               Услуга.expense = Услуга.ТарифНаУслугу.t_5_2.multiply(Услуга.normativ_exp).setScale(4,4);
               if(inf) Info.append("\r\nОборудован ИПУ, расчет по нормативу: Объем = Кол-во*Норматив = " +
                                   Услуга.normativ_exp + "*" + Услуга.ТарифНаУслугу.t_5_2 + "=" + Услуга.expense);
          }

         //Размер платы по ИПУ = Тариф*Объем
             Услуга.charged = (Услуга.tarif.multiply( Услуга.expense.add(Услуга.expense_recalc) )).setScale(2,4);
             if(inf) Info.append("\r\nРазмер платы по ИПУ = Тариф*Объем = " + Услуга.tarif + "*" + Услуга.expense.add(Услуга.expense_recalc) + " = " + Услуга.charged);

          }

          else{
               // Занесение в услугу параметров из тарифа норматив на проживающего в месяц

               Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1;
               Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;    //норматив человека
               Услуга.edin_izm = Услуга.ТарифНаУслугу.t_1_4;
               if(inf) Info.append("\r\nНорматив(инд) = " +Услуга.normativ + ", Кол-во = n*Кпр.ср. = " + present354 + "*" + k_present + " = " +Услуга.normativ_exp);
               Услуга.expense = Услуга.normativ.multiply(Услуга.normativ_exp).setScale(4,4);
               Услуга.charged = (Услуга.tarif.multiply( Услуга.expense.add(Услуга.expense_recalc) )).setScale(2,4);
               if(inf) Info.append("\r\nОбъем = Кол-во*Норматив = " + Услуга.normativ_exp + "*" + Услуга.normativ + "=" + Услуга.expense);
               if(inf) Info.append("\r\nРазмер платы по нормативу = Тариф*Объем = " + Услуга.tarif + "*" + Услуга.expense.add(Услуга.expense_recalc) + " = " + Услуга.charged);
          }
          Услуга.charged_lgot = Услуга.charged;
          Услуга.sum_sn = Услуга.charged;
          Услуга.sum_snFZ = Услуга.sum_sn;
          Услуга.normativ_soc = Услуга.normativ;
     }
}
