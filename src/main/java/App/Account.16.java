package App;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog {

    protected int ТипЗагрузки;
    StringBuffer Info = new StringBuffer("");
    protected boolean inf = false;

    Statement Соединение;

    public Date date_modify;

    // Площадь помещения
    public BigDecimal space;
    public int present354 = 0;
    public BigDecimal k_present = Account.Ноль;
    public Vector Проживающие = new Vector();
    // Собственники
    public Vector Owners = new Vector();

    public Home Дом;

    private void расчет_ПОСТАНОВЛЕНИЕ354_26_12_2016(Calculation Услуга) throws Exception {
        if (inf) {
            Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 от 26.12.2016 г.");
        }

        if (present354 == 0 && Проживающие.size() == 0) {
            k_present = ОДИН;
            present354 = Owners.size();
            if (inf) {
                Info.append("\r\nРасчет с учетом количества собственников: Кол-во собственников = " + present354 + ", (коэф Кпр.ср. = " + k_present + ")");
            }
        }

        // поставим значение нормативов по умолчанию
        Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
        Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_5_2;

        if (Услуга.ТарифНаУслугу.type_calc == 40) {
            if (present354 == 0) {
                Услуга.normativ = Ноль;
            } else if (present354 == 1) {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
            } else if (present354 == 2) {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
            } else if (present354 == 3) {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_5_3;
            } else if (present354 == 4) {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;
            } else {
                Услуга.normativ = Услуга.ТарифНаУслугу.t_5_5;
            }

            // нормативы ОДН отличаются (также не зависят от количества собственников)
            Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_1_2;
        }

        // с 01.01.2019
        if (date_modify.after(Д_01_01_2019)) {
            if (ТипЗагрузки == 0) {
                Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5;
                // к_пов больше единицы ограничиваем единицей
                if (Услуга.k_pov.compareTo(ОДИН) > 0) {
                    Услуга.k_pov = ОДИН;
                }
            }
            // без прибора учета к_пов берется из тарифа
            if (Услуга.inst_ipu != 1
                    && Услуга.meter_flag != 1
                    && Услуга.установлен_ИПУ == false) {
                Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5;
            }

            if (Услуга.ТарифНаУслугу.type_calc == 40) {
                if (ТипЗагрузки == 0) {
                    Услуга.k_pov = Услуга.ТарифНаУслугу.t_1_1;
                    // к_пов больше единицы ограничиваем единицей
                    if (Услуга.k_pov.compareTo(ОДИН) > 0) {
                        Услуга.k_pov = ОДИН;
                    }
                }
                // без прибора учета к_пов берется из тарифа
                if (Услуга.inst_ipu != 1
                        && Услуга.meter_flag != 1
                        && Услуга.установлен_ИПУ == false) {
                    Услуга.k_pov = Услуга.ТарифНаУслугу.t_1_1;
                }
            }
        }

        if (inf) {
            Info.append("\r\nНорматив потребления: " + Услуга.normativ);
            Info.append(",норматив ОДН: " + Услуга.normativ_odn);
            Info.append(", повышающий коэффициент: " + Услуга.k_pov);
        }

        Услуга.normativ_ktk = Услуга.normativ;
        Услуга.normativ_soc = Услуга.normativ;
        Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4, BigDecimal.ROUND_HALF_UP);

        if (inf) {
            Info.append("\r\nНорматив(инд) = " + Услуга.normativ + ", Норматив(одн) = " + Услуга.normativ_odn + ", Кол-во = n*Кпр.ср. = " + present354 + "*" + k_present + " = " + Услуга.normativ_exp);
        }
        if (Дом != null) {
            if (ТипЗагрузки == 0) {
                Услуга.s_mop = Дом.получитьПлощадьМОП(Услуга);
                Услуга.space_home = Дом.получитьОбщуюПлощадь(Услуга, Соединение);
                if (inf) {
                    Info.append(", Площадь мест общего пользования (ПЛ_моп) = " + Услуга.s_mop + ", ПЛ_дома_общая = " + Услуга.space_home);
                }
            }
        }
        Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
        Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
        Услуга.charged_lgot = Ноль;

        // Расчет по индивидуальному прибору учета
        if (Услуга.meter_flag == 1) {
            Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);

            if (inf) {
                Info.append("\r\nПлата(инд)ПО ИНДИВИДУАЛЬНОМУ ПРИБОРУ УЧЕТА = Тариф*Объем = " + Услуга.tarif + "*" + Услуга.expense.add(Услуга.expense_recalc) + " = " + Услуга.charged);
            }

            if (Услуга.k_pov.compareTo(Ноль) == 0) {
                Услуга.charged = Ноль;
                if (inf) {
                    Info.append("\r\nзначение К повыш. в журнале по тарифам не установлено. Плата(инд)ПО ИНДИВИДУАЛЬНОМУ ПРИБОРУ УЧЕТА = 0");
                }
            }
        } else {
            Услуга.expense = Услуга.normativ.multiply(Услуга.normativ_exp).setScale(4, BigDecimal.ROUND_HALF_UP);

            Услуга.charged = (Услуга.tarif.multiply(Услуга.k_pov)).multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);
            // на сколько увеличилась стоимость за счет повышающего коэффициента
            Услуга.k_pov_charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2, BigDecimal.ROUND_HALF_UP);
            Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2, BigDecimal.ROUND_HALF_UP);

            if (inf) {
                Info.append("\r\nОбъем = Кол-во*Норматив = " + Услуга.normativ_exp + "*" + Услуга.normativ + "=" + Услуга.expense);
                Info.append("\r\nПлата(инд)ПО НОРМАТИВУ = Тариф*Кпов*Объем = " + Услуга.tarif + "*" + Услуга.k_pov + "*" + Услуга.expense.add(Услуга.expense_recalc) + " = " + Услуга.charged);
            }
        }

        // 2.	Формула расчета объема коммунального ресурса на общедомовые нужды:
        if (Услуга.razn_home_fact == null) {
            if (Услуга.space_home.compareTo(Ноль) != 0) {
                Услуга.expense_add = Услуга.normativ_odn.multiply(Услуга.s_mop).multiply(space).divide(Услуга.space_home, 4, BigDecimal.ROUND_HALF_UP).setScale(4, BigDecimal.ROUND_HALF_UP);
                Услуга.ktk_expense_add = Услуга.expense_add;
            }
            if (inf) {
                if (Услуга.s_mop.compareTo(Ноль) == 0) {
                    Info.append("\r\nВНИМАНИЕ! Возможно не указана площадь мест общего пользования дома. (Журнал учета домов вкладка Общие)");
                }
                Info.append("\r\nОбъем(одн) ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ  = Норматив(одн)*ПЛ_моп*Площадь/ПЛ_дома_общая = " + Услуга.normativ_odn + "*" + Услуга.s_mop + "*" + space + "/" + Услуга.space_home + " = " + Услуга.expense_add);
            }
        } else { // показание ОДПУ
            if (inf) {
                Info.append("\r\nОбъем(одн) ПО ОБЩЕДОМОВОМУ ПРИБОРУ");
            }
        }

        if (Услуга.expense_add.compareTo(Ноль) < 0 && !date_modify.after(Д_01_12_2017)) {
            Услуга.charged_odn = Ноль;
            Услуга.ktk_charged_odn = Ноль;
            if (inf) {
                Info.append("\r\nVодн < 0, то Плата(одн) = 0");
            }
        } else {
            //в СПРАВОЧНО для ктк
            if (Услуга.ТарифНаУслугу.type_calc == 39) {
                //сбросим данное значение расчета 
                Услуга.expense_add = Ноль;
                Услуга.charged_odn = Ноль;
                Услуга.ktk_charged_odn = Услуга.tarif.multiply(Услуга.ktk_expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);

                if (inf) {
                    Info.append("\r\nСПРАВОЧНО для отчета, Плата(одн) = Тариф*Объем(одн) = " + Услуга.tarif + "*" + Услуга.ktk_expense_add + " = " + Услуга.ktk_charged_odn);
                }
            } else {
                //сброс для ктк
                Услуга.ktk_expense_add = Ноль;
                Услуга.ktk_charged_odn = Ноль;
                Услуга.charged_odn = Услуга.tarif.multiply(Услуга.expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);

                if (inf) {
                    Info.append(", Плата(одн) = Тариф*Объем(одн) = " + Услуга.tarif + "*" + Услуга.expense_add + " = " + Услуга.charged_odn);
                }
            }
        }

        расчетЛьгот_подготовить_для_соца(Услуга);
    }
}
