package App;

import java.math.BigDecimal;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog {

    StringBuffer Info=new StringBuffer("");//для вывода расшифровки результатов расчета
    protected boolean inf=false;
    public  Date date_modify            ;

    //результаты расчета

    public  BigDecimal   space	        ;//Сумма площадей объектов плательщика
    public Vector Calculations=new Vector();   //расчеты по коммунальным услугам
    //================================================================================================================
    private void расчет_ВОДООТВЕДЕНИЕ_БЕЗ_ОДН(Calculation Услуга)throws Exception{
        //необходимо заполнить поля: expense, normativ, charged,sum_sn,charged_lgot, tarif, meter_flag
        if(inf) Info.append(", метод: ВОДООТВЕДЕНИЕ (без ОДН)");
        boolean flag_found=false;
        Услуга.tarif=         Услуга.ТарифНаУслугу.t_4_1;
        Услуга.normativ_odn=  Услуга.ТарифНаУслугу.t_5_2;
        Услуга.meter_flag=0;
        Услуга.expense=       Ноль;
        Услуга.expense_recalc=Ноль;
        Услуга.expense_add=    Ноль;
        Услуга.normativ=         Ноль;
        //находим воду в массиве, рассчитываем по ней параметры водоотведения
        Calculation Вода;
        for(int n=0;n<Calculations.size();n++)
        {
            Вода=(Calculation)Calculations.elementAt(n);
            if(Вода.vid==2 || Вода.vid==4)
            {//нашли услугу ХВС или ГВС, можно рассчитывать водоотведение
                Услуга.expense=       Услуга.expense.add(       Вода.expense       );
                Услуга.expense_recalc=Услуга.expense_recalc.add(Вода.expense_recalc);
                Услуга.expense_add=   Услуга.expense_add.add(   Вода.expense_add   );
                Услуга.normativ=        Услуга.normativ.add(        Вода.normativ        );
                Услуга.normativ_soc=    Услуга.normativ_soc.add(    Вода.normativ_soc    );
                flag_found=true;
            }
        }
        if (inf)
        {
                if(flag_found)      Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ГВС и ХВС. ");
                else                Info.append("\r\nНе найдено услуг вида ГВС или ХВС.");
        }
        Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);//Плата за услугу
        if(inf)Info.append("\r\nПлата = Тариф*Объем = "+Услуга.tarif+"*("+Услуга.expense+" + "+Услуга.expense_recalc+") = "+Услуга.charged);
        Услуга.expense_add=Ноль;
        Услуга.charged_odn=Ноль;
        Услуга.sum_sn=    Услуга.charged;
        Услуга.sum_snFZ=Услуга.charged;
        Услуга.charged_lgot=Услуга.charged;
        if(inf)Info.append("\r\nS = Тариф*(Объем(Инд) + Объем(Пер-т)) = "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
    }
    //================================================================================================================
    private void расчет_ОТВОДЫ_БЕЗ_ОДН(Calculation Услуга)throws Exception{
        //необходимо заполнить поля: expense, normativ, charged,sum_sn,charged_lgot, tarif, meter_flag
        int Вид=0;
        if(Услуга.vid==6)    Вид=4;
        if(Услуга.vid==5) Вид=2;
        if(Вид==0) throw new UFRException(
                "Услуга должна быть вида ВИД_ОТВОД_ХВС или ВИД_ОТВОД_ГВС, указанного в справочнике услуг.");
        if(inf) Info.append(", метод: ОТВОДЫ ГВС или ХВС (без ОДН)");
        boolean flag_found=false;
        Услуга.tarif=         Услуга.ТарифНаУслугу.t_4_1;
        Услуга.normativ_odn=  Услуга.ТарифНаУслугу.t_5_2;
        Услуга.meter_flag=0;
        Услуга.expense=       Ноль;
        Услуга.expense_recalc=Ноль;
        Услуга.expense_add=    Ноль;
        Услуга.normativ=         Ноль;
        //находим воду в массиве, рассчитываем по ней параметры водоотведения
        Calculation Вода;
        for(int n=0;n<Calculations.size();n++)
        {
            Вода=(Calculation)Calculations.elementAt(n);
            if(Вода.vid==Вид)
            {//нашли услугу ХВС или ГВС, можно рассчитывать водоотведение
                if(Вода.meter_flag==1)Услуга.meter_flag=1;//приборы учета по любой из услуг
                Услуга.expense=       Услуга.expense.add(       Вода.expense       );
                Услуга.expense_recalc=Услуга.expense_recalc.add(Вода.expense_recalc);
                Услуга.expense_add=   Услуга.expense_add.add(   Вода.expense_add   );
                Услуга.normativ=        Услуга.normativ.add(        Вода.normativ        );
                Услуга.normativ_soc=    Услуга.normativ_soc.add(    Вода.normativ_soc    );
                flag_found=true;
            }
        }
        if (inf)
        {
            if(flag_found)
            {
                if (Вид == 2) Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ГВС");
                else                    Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ХВС");
            }
            else                Info.append("\r\nНе найдено услуг вида ГВС или ХВС.");
        }
        Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);//Плата за услугу
        if(inf)Info.append("\r\nПлата = Тариф*Объем = "+Услуга.tarif+"*("+Услуга.expense+" + "+Услуга.expense_recalc+") = "+Услуга.charged);
        Услуга.expense_add=Ноль;
        Услуга.charged_odn=Ноль;
        Услуга.sum_sn=    Услуга.charged;
        Услуга.sum_snFZ=Услуга.charged;
        Услуга.charged_lgot=Услуга.charged;
        if(inf)Info.append("\r\nS = Тариф*(Объем(Инд) + Объем(Пер-т)) = "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
    }
    //================================================================================================================
    private void расчет_ОТВОДЫ_ГВС_ИЛИ_ХВС(Calculation Услуга) throws Exception{
        //необходимо заполнить поля: expense, normativ, charged,sum_sn,charged_lgot, tarif, meter_flag
        int Вид=0;
        if(Услуга.vid==6)    Вид=4;
        if(Услуга.vid==5) Вид=2;
        if(Вид==0)throw new UFRException(
                "Услуга должна быть вида ВИД_ОТВОД_ХВС или ВИД_ОТВОД_ГВС, указанного в справочнике услуг.");
        if(inf) Info.append(", метод: ОТВОДЫ ГВС или ХВС");
        boolean flag_found=false;
        Услуга.tarif=         Услуга.ТарифНаУслугу.t_4_1;
        Услуга.normativ_odn=  Услуга.ТарифНаУслугу.t_5_2;
        Услуга.meter_flag=0;
        Услуга.expense=       Ноль;
        Услуга.expense_recalc=Ноль;
        Услуга.expense_add=    Ноль;
        Услуга.ktk_expense_add=Ноль;
        Услуга.normativ=         Ноль;
        //находим воду в массиве,
        // рассчитываем по ней параметры водоотведения.
        // Выбираем услугу, подходящую по виду (хвс или гвс)
        Calculation Вода;
        for(int n=0;n<Calculations.size();n++)
        {
            Вода=(Calculation)Calculations.elementAt(n);
            if(Вода.vid==Вид)
            {//нашли услугу ХВС или ГВС, можно рассчитывать водоотведение
                if(Вода.meter_flag==1)Услуга.meter_flag=1;//приборы учета по любой из услуг
                Услуга.expense=        Услуга.expense.add(         Вода.expense       );
                Услуга.expense_recalc= Услуга.expense_recalc.add(  Вода.expense_recalc);
                Услуга.expense_add=    Услуга.expense_add.add(     Вода.expense_add   );
                Услуга.ktk_expense_add=Услуга.ktk_expense_add.add( Вода.ktk_expense_add);
                Услуга.normativ=       Услуга.normativ.add(        Вода.normativ      );
                Услуга.normativ_soc=   Услуга.normativ_soc.add(    Вода.normativ_soc  );
                flag_found=true;
            }
        }
        if (inf)
        {
            if(flag_found)
            {
                if (Вид == 2) Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ГВС");
                else                    Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ХВС");
            }
            else                Info.append("\r\nНе найдено услуг вида ГВС или ХВС.");
        }
        BigDecimal Режим=Услуга.ТарифНаУслугу.t_5_4;
        if(Режим.compareTo(ОДИН)==0) {
            Услуга.expense_add=Ноль;//отменяем объем на ОДН
            Услуга.ktk_expense_add=Ноль;
            if (inf) Info.append("\r\nРежим 1-только инд объем.");
        }
        if(Режим.compareTo(ДВА)==0) {
            Услуга.expense=       Ноль;//отменяем объем на Индивидуальное потребление
            Услуга.expense_recalc=Ноль;
            Услуга.normativ=      Ноль;
            Услуга.normativ_soc=  Ноль;
            if (inf) Info.append("\r\nРежим 2-только объем на цели СОДИ.");
        }
        Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);//Плата за услугу
        if(inf)Info.append("\r\nПлата = Тариф*Объем = "+Услуга.tarif+"*("+Услуга.expense+" + "+Услуга.expense_recalc+") = "+Услуга.charged);

        if(date_modify.before(Д_01_09_2022)) {//до 01.09.2022
            if(Услуга.expense_add.compareTo(Ноль)>=0 )
            { //плата на услугу ОДН = тариф * объем на ОДН
              Услуга.charged_odn=Услуга.tarif.multiply(Услуга.expense_add).setScale(2,BigDecimal.ROUND_HALF_UP);//Плата ОДН
              if(inf)Info.append(", Плата(одн) = Тариф*Объем(одн) = "+Услуга.tarif+"*"+Услуга.expense_add+" = "+Услуга.charged_odn);
            }
            else        {
                          Услуга.charged_odn=Ноль;//плата отрицательная, в МЧ не начисляем.
                          //а в объем добавляем
                          Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2,BigDecimal.ROUND_HALF_UP);
                          if(inf)Info.append(", Плата(одн) = 0, ("+Услуга.expense_add+" < 0)");
                          if(inf)Info.append(", (Пункт 47б уменьшение размера платы вплоть до нуля.)");
                          if(inf)Info.append("\r\nПлата(инд) = Тариф*(Объем + Объем(одн)) = "+Услуга.tarif+"*("+Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+") = "+Услуга.charged);
            }
        }
        else { //начиная с 01.09.2022
            //плата на услугу ОДН = тариф * объем на ОДН,
            // сохраняется и при отрицательном объеме на ОДН.
            Услуга.charged_odn=Услуга.tarif.multiply(Услуга.expense_add).
                                                           setScale(2,BigDecimal.ROUND_HALF_UP);

            Услуга.ktk_charged_odn=Услуга.tarif.multiply(Услуга.ktk_expense_add).
                    setScale(2,BigDecimal.ROUND_HALF_UP);

        }
        Услуга.sum_sn=    Услуга.charged;
        Услуга.sum_snFZ=Услуга.charged;
        Услуга.charged_lgot=Услуга.charged;
        if(inf)Info.append("\r\nS = Тариф*(Объем(Инд) + Объем(Пер-т)) = "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
    }
    //================================================================================================================
    private void расчет_ВЫЧИСЛЯЕМЫЙ_ТАРИФ(Calculation Услуга)throws Exception{
        if(inf) Info.append(", метод: ВЫЧИСЛЯЕМЫЙ_ТАРИФ Тариф определен при общедомовом распределении");
        if(Услуга.meter_flag==0){
            if(inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
             //рисуем по нормативу
             Услуга.tarif=Услуга.ТарифНаУслугу.t_1_1;
             Услуга.expense=space;
             Услуга.charged=Услуга.tarif.multiply(space).setScale(2,BigDecimal.ROUND_HALF_UP);
             if(inf)Info.append("\r\nS = Тариф*Площадь = "+Услуга.tarif+"*"+space+" = "+Услуга.charged);
            Услуга.sum_sn=Услуга.charged;
            Услуга.sum_snFZ=Услуга.sum_sn;
        } else{
            if(inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА (ОДПУ)");
            Услуга.charged=Услуга.tarif.multiply(Услуга.expense).setScale(2,BigDecimal.ROUND_HALF_UP);
            Услуга.charged_lgot=Услуга.charged;
            if(inf) Info.append("\r\n S = Тариф*(Объем(Инд)) = "+Услуга.tarif+"*"+Услуга.expense+" = "+Услуга.charged);
        }
        Услуга.normativ_soc=Услуга.normativ;
    }
    //================================================================================================================
}
