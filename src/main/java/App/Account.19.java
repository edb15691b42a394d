package App;

import java.math.BigDecimal;

import tool.Date;

public class Account implements Dialog{

    StringBuffer Info = new StringBuffer("");     // Строка для хранения отчета о расчетах
    protected boolean inf = false;                           // Флаг Вывода Отчета о Расчетах в Строку Info, Если true, то идет вывод, если false - нет.

    //---------------
    //Дата финансового лицевого счета или Дата изменения с которой применяются лицевые атрибуты
    public Date date_modify;
    //////////////////////////////////////////////////////


    public BigDecimal  space;          //площадь

    //***********************************************************************************************//  Метод для расчета квартплаты для всего и каждой услуги: С КВ МЕТРА - Тариф*Норматив*Площадь
    //===========================================================================================================================
   private void расчет_С_КВ_МЕТРА_Тариф_норматив_Площадь(Calculation Услуга) throws Exception { //когда передается объект, можно не указывать его как выходной аргумент
        //расчет_С_КВ_МЕТРА

        if(inf)Info.append(", метод: С КВ МЕТРА (Тариф*Норматив*Площадь)");

        if(Услуга.meter_flag==0){//если meter_flag=0, это значит, что ИПУ отсутствует для данной услуги то расчет проводим по соцнорме.
            if(inf)Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
            Услуга.edin_izm=Услуга.ТарифНаУслугу.t_4_4;//едиизм
            Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;//ставка
            Услуга.normativ=Услуга.ТарифНаУслугу.t_1_2;//норматив социальный
            if(this.date_modify.before(new Date(1,1,2010))){//до 01.01.2010 кол-во округляется до 3 знаков
                Услуга.expense=Услуга.ТарифНаУслугу.t_1_3.multiply(space).setScale(3, BigDecimal.ROUND_HALF_UP);//расчетное кол-во услуги
            }else{//начиная с 01.01.2010 - до 4 знаков
                Услуга.expense=Услуга.ТарифНаУслугу.t_1_3.multiply(space).setScale(4, BigDecimal.ROUND_HALF_UP);//расчетное кол-во услуги

            }
            if(inf)Info.append("\r\nКол-во = Vсред.мес.*Площадь = "+Услуга.ТарифНаУслугу.t_1_3+"*"+ space + "=" + Услуга.expense);

              Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP); //S=Tarif*(Qg+Qrecalc)
            if(inf)Info.append("\r\nS = Тариф*Кол-во = " + Услуга.tarif + "*" + Услуга.expense.add(Услуга.expense_recalc)+" = "+Услуга.charged);
            //Расчет доли части соцнормы в рублях
            //---------------------------------------------------
            Услуга.sum_sn = Услуга.tarif.multiply(Услуга.normativ).multiply(Услуга.sn).setScale(2, BigDecimal.ROUND_HALF_UP);
            Услуга.sum_snFZ = Услуга.tarif.multiply(Услуга.normativ).multiply(Услуга.snFZ).setScale(2, BigDecimal.ROUND_HALF_UP);

            if(inf)Info.append("\r\nSсоцРЗ = (Тариф*Норматив=Кол-во)*Пл_соцРЗ = "+Услуга.tarif+"*"+Услуга.normativ+"*"+Услуга.sn+"="+Услуга.sum_sn);
            if(inf)Info.append(", Sсоц"+'\u0424'+'\u0417'+" = (Тариф*Норматив=Кол-во)*Пл_соц"+'\u0424'+'\u0417'+" = "+Услуга.tarif+"*"+Услуга.normativ+"*"+Услуга.snFZ+"="+Услуга.sum_snFZ);


            if(Услуга.charged.compareTo(Ноль)<0){ //для отриц квартпл преобразуем отрицательность в соцнорму
                Услуга.sum_sn=Услуга.sum_sn.multiply(new BigDecimal("-1")).setScale(2, BigDecimal.ROUND_HALF_UP);
                Услуга.sum_snFZ=Услуга.sum_snFZ.multiply(new BigDecimal("-1")).setScale(2, BigDecimal.ROUND_HALF_UP);
            }
            if(Услуга.sum_sn.abs().compareTo(Услуга.charged.abs())>0){ //сравнение соцнормы с норм квпл, если квпл<0, то сравниваем ее по модулю
                Услуга.sum_sn=Услуга.charged;
                if(inf)Info.append("\r\nПревышение норматива, Sсоц"+'\u0420'+'\u0417'+" = S = "+Услуга.sum_sn);
            }
            if(Услуга.sum_snFZ.abs().compareTo(Услуга.charged.abs())>0){ //сравнение соцнормы с норм квпл, если квпл<0, то сравниваем ее по модулю
                Услуга.sum_snFZ=Услуга.charged;
                if(inf)Info.append("\r\nПревышение норматива, Sсоц"+'\u0424'+'\u0417'+" = S = "+Услуга.sum_snFZ);
            }

            //---------------------------------------------------

            Услуга.charged_lgot=Услуга.charged;

        }else{
    //если meter_flag!=0 то есть для этой услуги установлен ПРИБОР УЧЕТА ИПУ

            if(inf)Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");
            Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;//ставка
            // начало расчета соцнормы  -------------------------------------------------------------------------------------------------------------------
            if(Услуга.ТарифНаУслугу.type_calc==3){//при type_calc=3 норматив вычисляется как t_1_1 / ставка
                Услуга.normativ=Услуга.ТарифНаУслугу.t_1_1.divide(Услуга.ТарифНаУслугу.t_4_1, 4, BigDecimal.ROUND_HALF_UP);
            }else{
                Услуга.normativ=Услуга.ТарифНаУслугу.t_1_2;//норматив социальный
            }
            //лимизированный расход
            Услуга.sum_sn= (Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).multiply(Услуга.sn).divide(space, 12, BigDecimal.ROUND_HALF_UP))).setScale(2, BigDecimal.ROUND_HALF_UP);
            Услуга.sum_snFZ= (Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).multiply(Услуга.snFZ).divide(space, 12, BigDecimal.ROUND_HALF_UP))).setScale(2, BigDecimal.ROUND_HALF_UP);

            if(inf)Info.append("\r\nScoц"+'\u0424'+"З = Тариф_физ*Расход*Пл_соц/площадь   ="+Услуга.ТарифНаУслугу.t_4_1+"*("+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+")* " + Услуга.snFZ + "/" + space + " = "	+ Услуга.sum_snFZ);
            if(inf)Info.append("\r\nScoц"+'\u0420'+"З = Тариф_физ*Расход*Пл_соц/площадь   ="+Услуга.ТарифНаУслугу.t_4_1+"*("+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+")* " + Услуга.sn + "/" + space + " = "	+ Услуга.sum_sn);

            контрольСоцНормыСУчетомНормативаПотребления(Услуга);		// Контроль Сверхнорматива.
            //-----------------------------------------------------------------------------------------------------------------------------------------------

            Услуга.charged=Услуга.ТарифНаУслугу.t_4_1.multiply( Услуга.expense.add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);
            if(inf)Info.append("\r\nS = Тариф*Расход = " + Услуга.ТарифНаУслугу.t_4_1 + "*(" + Услуга.expense + "+" + Услуга.expense_recalc + ") = " + Услуга.charged);

            if (Услуга.meter_flag == 1) {                    // Фактический расход и стоимость берутся по показаниям прибора.
                Услуга.expense_fact=Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
                Услуга.prime_cost	=	Услуга.charged;				// расчитанная стоимость считается фактической стоимостью с учетом перерасчетов.
            }else{
                Услуга.prime_cost=Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.expense_fact).setScale(2, BigDecimal.ROUND_HALF_UP);
                if(inf)Info.append("\r\nSфакт. спр = Тариф*Расход_факт_спр = " + Услуга.ТарифНаУслугу.t_4_1 + "*" + Услуга.expense_fact + " = " + Услуга.prime_cost);

            }
            Услуга.charged_lgot = Услуга.charged;
        }

        if (Услуга.expense_add.compareTo(Ноль)==0) {
            Услуга.charged_odn=Ноль;
        }else{
            Услуга.charged_odn=Услуга.tarif.multiply(Услуга.expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);//плата за ОДН
            if(inf)Info.append("\r\nПлата_ОДН = Тариф*Объем_ОДН = "+Услуга.tarif+"*"+Услуга.expense_add+" = "+Услуга.charged_odn);
        }


           Услуга.normativ_soc = Услуга.normativ;

    }
    //---------------------------------------------------------------------------------------------------------------




    //***********************************************************************************************//  Метод для расчета квартплаты для всего и каждой услуги: тариф-норматив*доп.аргумент
//===========================================================================================================================
    private void расчет_ТАРИФ_НОРМАТИВ_ДОП_АРГУМЕНТ(Calculation Услуга) throws Exception {

        if(Услуга.ТарифНаУслугу.type_calc==20)
            if(inf)Info.append(", метод: Тариф*Норматив*Доп.Аргумент");
        Услуга.edin_izm=Услуга.ТарифНаУслугу.t_4_4;//едиизм
        Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;//ставка
        Услуга.normativ= Услуга.ТарифНаУслугу.t_5_1;//норматив социальный

        if(Услуга.ТарифНаУслугу.type_calc==30){//Тариф*Норматив*Доп. аргумент + увеличенная соцнморма сучетом РМ, если есть прибор то берем обычный норматив дох аргумента
            if(inf)Info.append(", метод: Тариф*Норматив*Доп.Аргумент + Повышенный норматив");

            if(Услуга.inst_ipu!=1){
                Услуга.normativ=Услуга.ТарифНаУслугу.t_5_4;
                if(inf)Info.append("\r\nПрименение повышенного норматива: "+Услуга.normativ);
            }
        }

        if( Услуга.ТарифНаУслугу.type_calc==35){//Тариф*Норматив*Доп.аргумент*Повышающий коэффициет, если есть ИПУ, то коэф не берем.
            if(inf)Info.append(", метод: Тариф*Норматив*Доп.Аргумент*Повышающий коэффициент");

            if(Услуга.inst_ipu!=1&&Услуга.meter_flag!=1){
                Услуга.k_pov= Услуга.ТарифНаУслугу.t_5_5;
                if(inf)Info.append("\r\nПовышающего коэффициент: "+Услуга.k_pov);
            }
        }

        BigDecimal Норматив = Услуга.normativ;

        if(Услуга.normativ.compareTo(Ноль)==0){
            Норматив=ОДИН;
        }

        //если meter_flag=0 то есть для этой услуги НЕ УСТАНОВЛЕН ПРИБОР УЧЕТА ИПУ
        if(Услуга.meter_flag==0){
            if(inf)Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
            Услуга.expense=(Норматив.multiply(Услуга.addarg)).setScale(3, BigDecimal.ROUND_HALF_UP);
            Услуга.expense_add=Ноль;
            Услуга.normrashod=Услуга.expense;
            if(inf)Info.append("\r\nКол-во = Норматив*Доп.Аргумент = "+Норматив+"*"+Услуга.addarg + "=" + Услуга.expense);
            Услуга.charged=Услуга.tarif.multiply(Услуга.k_pov).multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP); //S=Tarif*Kpov*(Qg+Qrecalc)
            if(inf)Info.append("\r\nS = Тариф*Кпов*Кол-во = " + Услуга.tarif + "*" + Услуга.k_pov + "*" + Услуга.expense.add(Услуга.expense_recalc)+ "=" + Услуга.charged);
            Услуга.sum_sn = Услуга.charged;
            Услуга.sum_snFZ = Услуга.charged;
            Услуга.charged_lgot=Услуга.charged;
        }else{
            if(inf)Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");//расчет по показаниям приборов
            Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);
            if(inf)Info.append("\r\nS = Тариф*Расход = "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
            //лимизированный расход
            Услуга.sum_sn = ((Услуга.tarif.multiply((Норматив.multiply(Услуга.addarg)).setScale(3, BigDecimal.ROUND_HALF_UP)))).setScale(2, BigDecimal.ROUND_HALF_UP);
            if(inf)Info.append("\r\nS = Тариф*Норматив*Доп.Аргумент = "+Услуга.tarif+"*"+(Норматив.multiply(Услуга.addarg)).setScale(3, BigDecimal.ROUND_HALF_UP)+"="+Услуга.sum_sn);

            if(Услуга.sum_sn.compareTo(Услуга.charged)>0){
                Услуга.sum_sn = Услуга.charged;
            }
            Услуга.sum_snFZ = Услуга.sum_sn;
            Услуга.charged_lgot=Услуга.sum_sn;
        }

        if (Услуга.expense_add.compareTo(Ноль)==0) {
            Услуга.charged_odn=Ноль;
        }else{
            Услуга.charged_odn=Услуга.tarif.multiply(Услуга.expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);//плата за ОДН
            if(inf)Info.append("\r\nПлата_ОДН = Тариф*Объем_ОДН = "+Услуга.tarif+"*"+Услуга.expense_add+" = "+Услуга.charged_odn);
        }


           Услуга.normativ_soc = Услуга.normativ;

    }
    //---------------------------------------------------------------------------------------------------------------
}
