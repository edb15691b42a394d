package App;

import java.math.BigDecimal;
import java.sql.Statement;

/**
 * <p/>
 * Title: Абонент </p> <p/>
 * <p/>
 * Description: Для работы с лицевым счетом абонента </p>
 */
public class Account implements Dialog {

    protected int ТипЗагрузки;
    StringBuffer Info = new StringBuffer("");
    protected boolean inf = false;
    Statement Соединение;
    public BigDecimal space;
    public BigDecimal space_extend;
    public Home Дом;

    private void расчет_С_ЛИЦЕВОГО_СЧЕТА(Calculation Услуга) throws Exception {
        if (inf) {
            Info.append(", метод: С ЛИЦЕВОГО СЧЕТА");
        }
        if (Услуга.meter_flag == 0) {
            if (inf) {
                Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
            }
            Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1; //Нет счетчика
            Услуга.charged = Услуга.tarif;
            Услуга.charged_lgot = Услуга.charged;
            if (inf) {
                Info.append("\r\nS = Тариф  = " + Услуга.charged);
            }
            Услуга.sum_sn = Услуга.ТарифНаУслугу.t_5_1; //норматив
            if (inf) {
                Info.append("\r\nSсоц = Тариф норм = " + Услуга.sum_sn);
            }
            Услуга.sum_snFZ = Услуга.sum_sn; //нет привязки к площади. все соц.
            Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

        } else {
            if (inf) {
                Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");
            }
            Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
            //Услуга.expense  - расход счетчика, expense_recalc и expense_add - перерасчеты
            Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);
            Услуга.charged_lgot = Услуга.charged;

            if (inf) {
                Info.append("\r\nS = Тариф*Расход = " + Услуга.tarif + "*(" + Услуга.expense + "+" + Услуга.expense_recalc + "+" + Услуга.expense_add + ") = " + Услуга.charged);
            }

            BigDecimal Расход = Услуга.ТарифНаУслугу.t_5_1; //норматив
            if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Ноль) == -1) {
                Расход = Расход.multiply(new BigDecimal(-1)).setScale(2, 4);
            }
            // норматив не может превышать фактический расход
            if (Расход.abs().compareTo(((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).abs())) == 1) {
                Расход = ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)));
                if (inf) {
                    Info.append(", превышает Расходфакт, значит Расход =  " + Услуга.expense + "+" + Услуга.expense_recalc + "+" + Услуга.expense_add + " = " + Расход);
                }
            }
            Услуга.sum_sn = Услуга.tarif.multiply(Расход).setScale(2, BigDecimal.ROUND_HALF_UP);
            Услуга.sum_snFZ = Услуга.sum_sn;
            if (inf) {
                Info.append("\r\nSсоц = Тариф*Расход_соц = " + Услуга.tarif + "*" + Расход + "=" + Услуга.sum_sn + "");
            }
            Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
        }
        Услуга.normativ_soc = Услуга.normativ;
    }

    private void расчет_С_КВ_МЕТРА(Calculation Услуга) throws Exception
    {
        if (inf) {
            Info.append(", метод: С КВ. МЕТРА");
        }
        if (Услуга.meter_flag == 0) {
            if (inf) {
                Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
            }

            //norm_adds является нормативом для расчета МОП (площадь места общего пользования)
            Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_5_2;
            if ((Дом != null) && (ТипЗагрузки == 0)) {
                Услуга.s_mop = Дом.получитьПлощадьМОП(Услуга);
                Услуга.space_home = Дом.получитьОбщуюПлощадь(Услуга, Соединение);

                if (inf) {
                    Info.append(", Площадь мест общего пользования (ПЛ_моп) = " + Услуга.s_mop + ", ПЛ_дома_общая = " + Услуга.space_home);
                }

            }

            Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1;
            Услуга.sum_sn = Услуга.ТарифНаУслугу.t_1_2.multiply(Услуга.sn).setScale(2, BigDecimal.ROUND_HALF_UP);
            Услуга.sum_snFZ = Услуга.ТарифНаУслугу.t_1_2.multiply(Услуга.snFZ).setScale(2, BigDecimal.ROUND_HALF_UP);

            if (inf) {
                Info.append("\r\nSсоцРЗ = Тариф_СН*Пл_соцРЗ  = " + Услуга.ТарифНаУслугу.t_1_2 + "*" + Услуга.sn + "=" + Услуга.sum_sn);
                Info.append(", SсоцФЗ = Тариф_СН*Пл_соцФЗ = " + Услуга.ТарифНаУслугу.t_1_2 + "*" + Услуга.snFZ + "=" + Услуга.sum_snFZ);
            }


            if (Услуга.ТарифНаУслугу.type_calc == 17) {
                Услуга.charged = Услуга.tarif.multiply(space.add(space_extend)).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (inf) {
                    Info.append("\r\n метод: С КВ. МЕТРА И ДОП. ПЛОЩАДИ");
                    Info.append("\r\nS = Тариф*(Площадь + Доп.пл.) = " + Услуга.tarif + "*(" + space + " + " + space_extend + ") = " + Услуга.charged);
                }
            } else {
                Услуга.charged = Услуга.tarif.multiply(space).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (inf) {
                    Info.append("\r\nS = Тариф*Площадь = " + Услуга.tarif + "*" + space + " = " + Услуга.charged);
                }
            }
            Услуга.charged_lgot = Услуга.charged;

            if (Услуга.ТарифНаУслугу.t_4_1.compareTo(Ноль) != 0) {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_1_2;
            } else {
                Услуга.normativ = Ноль;
            }
        } else {
            if (inf) {
                Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");
            }
            Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
            if (Услуга.ТарифНаУслугу.type_calc == 3) {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_1_1.divide(Услуга.ТарифНаУслугу.t_4_1, 4, BigDecimal.ROUND_HALF_UP);
            } else {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_1_3;
            }

            Услуга.sum_sn = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).multiply(Услуга.sn).divide(space, 12, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);

            Услуга.sum_snFZ = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).multiply(Услуга.snFZ).divide(space, 12, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (inf) {
                Info.append("\r\nScoцФЗ = Тариф_физ*Расход*Пл_соц/площадь   =" + Услуга.ТарифНаУслугу.t_4_1 + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")* " + Услуга.snFZ + "/" + space + " = " + Услуга.sum_snFZ);
                Info.append("\r\nScoцРЗ = Тариф_физ*Расход*Пл_соц/площадь   =" + Услуга.ТарифНаУслугу.t_4_1 + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")* " + Услуга.sn + "/" + space + " = " + Услуга.sum_sn);

            }
            контрольСоцНормыСУчетомНормативаПотребления(Услуга);

            Услуга.charged = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (inf) {
                Info.append("\r\nS = Тариф*Расход = " + Услуга.ТарифНаУслугу.t_4_1 + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ") = " + Услуга.charged);
            }

            if (Услуга.meter_flag == 1) {
                Услуга.expense_fact = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
                Услуга.prime_cost = Услуга.charged;
            } else {
                Услуга.prime_cost = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.expense_fact).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (inf) {
                    Info.append("\r\nSфакт. спр = Тариф*Расход_факт_спр = " + Услуга.ТарифНаУслугу.t_4_1 + "*" + Услуга.expense_fact + " = " + Услуга.prime_cost);
                }
            }
            Услуга.charged_lgot = Услуга.charged;
        }
        Услуга.normativ_soc = Услуга.normativ;
    }

    private void расчет_С_КВ_МЕТРА_ДЛЯ_ЛЬГОТ(Calculation Услуга) throws Exception
    {
        if (inf) {
            Info.append(", метод: С КВ. МЕТРА  (ЛЬГОТЫ ПО ДР. ТАРИФУ)");
        }
        if (Услуга.meter_flag == 0) {
            if (inf) {
                Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
            }
            Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1;
            Услуга.sum_sn = Услуга.ТарифНаУслугу.t_1_2.multiply(Услуга.sn).setScale(2, BigDecimal.ROUND_HALF_UP);
            Услуга.sum_snFZ = Услуга.ТарифНаУслугу.t_1_2.multiply(Услуга.snFZ).setScale(2, BigDecimal.ROUND_HALF_UP);

            if (inf) {
                Info.append("\r\nSсоцРЗ = Тариф_СН*Пл_соцРЗ = " + Услуга.ТарифНаУслугу.t_1_2 + "*" + Услуга.sn + " = " + Услуга.sum_sn);
                Info.append(", SсоцФЗ = Тариф_СН*Пл_соцФЗ = " + Услуга.ТарифНаУслугу.t_1_2 + "*" + Услуга.snFZ + " = " + Услуга.sum_snFZ);
            }
            Услуга.charged = Услуга.tarif.multiply(space).setScale(2, BigDecimal.ROUND_HALF_UP);
            Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_1_2.multiply(space).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (inf) {
                Info.append("\r\nS = Тариф*Площадь = " + Услуга.tarif + "*" + space + " = " + Услуга.charged);
            }
            if (Услуга.ТарифНаУслугу.t_4_1.compareTo(Ноль) != 0) {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_1_2;
            } else {
                Услуга.normativ = Ноль;
            }
        } else {
            if (inf) {
                Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");
            }
            Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
            Услуга.sum_sn = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).multiply(Услуга.sn).divide(space, 12, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);

            Услуга.sum_snFZ = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).multiply(Услуга.snFZ).divide(space, 12, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (inf) {
                Info.append("\r\nScoцФЗ = Тариф_физ*Расход*Пл_соц/площадь   =" + Услуга.ТарифНаУслугу.t_4_2 + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")* " + Услуга.snFZ + "/" + space + " = " + Услуга.sum_snFZ);
                Info.append("\r\nScoц = Тариф_соц_норм_по_приб*Расход*Пл_соц/площадь   =" + Услуга.ТарифНаУслугу.t_4_2 + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")* " + Услуга.sn + "/" + space + " = " + Услуга.sum_sn);

            }

            контрольСоцНормыСУчетомНормативаПотребления(Услуга);

            Услуга.charged = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);

            if (inf) {
                Info.append("\r\nS = Тариф_соц_норм_по_приб*Расход = " + Услуга.ТарифНаУслугу.t_4_1 + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")= " + Услуга.charged);
            }
            Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);
            if (Услуга.ТарифНаУслугу.t_4_2.compareTo(Ноль) != 0) {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_1_1.divide(Услуга.ТарифНаУслугу.t_4_2, 4, BigDecimal.ROUND_HALF_UP);
            } else {
                Услуга.normativ = Ноль;
            }
        }
        Услуга.normativ_soc = Услуга.normativ;
    }

}
