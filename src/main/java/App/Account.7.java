package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;

import tool.Date;

public class Account implements Dialog {
    static String СЧИТАТЬ_ПЕНИ = "Нет";
    static BigDecimal ПРОЦЕНТ_ПЕНИ;
    static BigDecimal ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;
    static BigDecimal КВОТА_ПЕНИ;
    static String СЧИТАТЬ_ЛЬГОТЫ = "Да";
    static String СЧИТАТЬ_ОСТАТКИ_ПО_ПОСТАВЩИКАМ = "Да";
    static String КОНТРОЛЬ_ОДР = "Нет";
    static String КОНТРОЛЬ_ПО_ФИАС = "Нет";
    
    StringBuffer Info = new StringBuffer(""); //Информация по расчету
    protected boolean inf = false;            //Выводить информацию по расчету
    public String num_account = "?";
    public Date date_modify;

    public static void взятьПеременныеИзРеестра() throws UFRException {
        try {
            СЧИТАТЬ_ПЕНИ = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Расчет\\Пени",
                    "",
                    "Разрешить расчет пени");
            ПРОЦЕНТ_ПЕНИ = new BigDecimal(Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Расчет\\Пени",
                    "",
                    "Коэффициент ставки рефинансирования (СР/100/300)")).setScale(8, BigDecimal.ROUND_HALF_UP); //коэффициент для ставки рефинансирования
            ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ = new BigDecimal(Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Расчет\\Пени",
                    "",
                    "Повышенный коэффициент ставки рефинансирования (СР/100/130)")).setScale(8, BigDecimal.ROUND_HALF_UP); //коэффициент для ставки рефинансирования
            КВОТА_ПЕНИ = new BigDecimal(Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Расчет\\Пени",
                    "",
                    "Начислять при долге свыше")).setScale(2, BigDecimal.ROUND_HALF_UP); //Порог задолженности
            СЧИТАТЬ_ЛЬГОТЫ = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Расчет",
                    "",
                    "Разрешить расчет мер соцподдержки");
            СЧИТАТЬ_ОСТАТКИ_ПО_ПОСТАВЩИКАМ = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Расчет",
                    "",
                    "Расчет остатков по поставщикам");
            КОНТРОЛЬ_ОДР = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Расчет",
                    "",
                    "Контроль общедомового распределения");
            КОНТРОЛЬ_ПО_ФИАС = Reestr.получитьСтроку("UFR Квартплата\\Настройки администратора\\Журнал учета домов",
                    "",
                    "Контроль кода дома по ФИАС");
        } catch (Exception ex) {
            throw new UFRException("Ошибка в методе взятьПеременныеИзРеестра: " + ex.getMessage());
        }
    }

    public static String команда_расчет_по_счету(CmdArgs args) throws Exception {
        Statement Соединение = null;
        Statement СоединениеРасчета = null;
        try {
            String Info = "";
            Соединение = App.app.MainDBConnection.createStatement();
            СоединениеРасчета = App.app.MainDBConnection.createStatement();
            int AccountID = new Integer((String) args.hashmap.get("AccountID")).intValue();
            Date DateCalculation = new Date((String) args.hashmap.get("DateCalculation"));
            DateCalculation = DateCalculation.setDay(1);
            взятьПеременныеИзРеестра(); //считываем системные переменные
            HashMap КонтейнерСессииЛокальный = new HashMap();

            String Запрос = Account.ЗАПРОС + " and id = " + AccountID;
            ResultSet Результат = Соединение.executeQuery(Запрос);
            if (Результат.next()) {
                Account Счет = Account.getAccount(DateCalculation, null, Результат, СоединениеРасчета, 0, 1, КонтейнерСессииЛокальный, true);
                Счет.Info.append("\r\nд. расчета:" + Счет.date_modify.toReport(1));
                Счет.расчет(App.app.MainDBConnection);               //производим расчет по счету
                System.out.print("Расчет по л.сч. " + Счет.num_account + ": ");
                Info = Счет.Info.toString(); // формируем информационное сообщение о расчете
            }
            return "ResultCode = Ok | Info = " + Info;
        } finally {
            try {
                if (СоединениеРасчета != null) {
                    СоединениеРасчета.close();
                }
                if (Соединение != null) {
                    Соединение.close();
                }
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }
        }
    }

    /**
     * Контроль по соцнорме с учетом норматива потребления.
     */
    private void контрольСоцНормыСУчетомНормативаПотребления(Calculation Услуга) throws Exception {
        try {

            if (Услуга.ТарифНаУслугу.t_4_1.compareTo(Account.Ноль) == 0) {
                throw new Exception("\r\nНе указан тариф за физ. единицу по услуге [" + Calculation.Справочник.get("" + Услуга.addr_d_service) + "]");
            } // конец если

            //расчитываем социальную норму по ФЗ
            BigDecimal sum_sn_с_учетом_норм_потр;
            if (Услуга.ТарифНаУслугу.type_calc == 14) //Если специальный тариф по РЗ, то соцнорма считается как Тариф*Норматив*Пл_соц
            {
                sum_sn_с_учетом_норм_потр = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.ТарифНаУслугу.t_1_3).multiply(Услуга.snFZ).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (inf) {
                    Info.append("\r\nSco"
                            + "ц_с_уч_норм_потрРЗ = Тариф*Норматив*Пл_соц*"
                            + " ="
                            + Услуга.ТарифНаУслугу.t_4_1 + "*" + Услуга.ТарифНаУслугу.t_1_3 + "*" + Услуга.snFZ + " = " + sum_sn_с_учетом_норм_потр);
                }
            } else {
                //если нет спец тарифа, то соцнорма считается как Тариф_соц_норм_по_приб*Пл_соц*(Тариф_за_м2/Тариф_соц_норм_по_приб)
                sum_sn_с_учетом_норм_потр = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.snFZ).multiply(Услуга.ТарифНаУслугу.t_1_1.divide(Услуга.ТарифНаУслугу.t_4_1, 3, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (inf) {
                    Info.append("\r\nSco"
                            + "ц_с_уч_норм_потрФЗ = Тариф_соц_норм_по_приб*Пл_соц*(Тариф_за_м2/Тариф_соц_норм_по_приб)  ="
                            + Услуга.ТарифНаУслугу.t_4_1 + "*" + Услуга.snFZ + "*(" + Услуга.ТарифНаУслугу.t_1_1 + "/" + Услуга.ТарифНаУслугу.t_4_1 + ") = " + sum_sn_с_учетом_норм_потр);
                }
            } //конец если

            //если суммарный расход отрицательный, меняем знак соцнормы
            if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Account.Ноль) == -1) {
                sum_sn_с_учетом_норм_потр = sum_sn_с_учетом_норм_потр.multiply(new BigDecimal(-1)).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

//делаем контроль по ФЗ и перезаписываем max для суммы по соцнорме
            BigDecimal S_превыш_нормы = null;
            if (Услуга.sum_snFZ.abs().compareTo(sum_sn_с_учетом_норм_потр.abs()) == 1) {
                S_превыш_нормы = Услуга.sum_sn.subtract(sum_sn_с_учетом_норм_потр);
                if (inf) {
                    Info.append("\r\nScoц > Sco"
                            + "ц_с_уч_норм_потр => Sco"
                            + "ц = Sco"
                            + "ц_с_уч_норм_потр, S_превыш_нормы = "
                            + Услуга.sum_sn + "-" + sum_sn_с_учетом_норм_потр + "=" + S_превыш_нормы);
                }
                Услуга.sum_snFZ = sum_sn_с_учетом_норм_потр;
            } else {
                S_превыш_нормы = Account.Ноль;
                if (inf) {
                    Info.append("\r\nS_превыш_нормы = 0");
                }
            } //конец если

            if (Услуга.ТарифНаУслугу.type_calc == 14) //Если специальный тариф по РЗ, то соцнорма считается как Тариф*Норматив*Пл_соц
            {
                sum_sn_с_учетом_норм_потр = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.ТарифНаУслугу.t_1_3).multiply(Услуга.sn).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (inf) {
                    Info.append("\r\nSco"
                            + "ц_с_уч_норм_потрРЗ = Тариф*Норматив*Пл_соц*"
                            + " ="
                            + Услуга.ТарифНаУслугу.t_4_1 + "*" + Услуга.ТарифНаУслугу.t_1_3 + "*" + Услуга.sn + " = " + sum_sn_с_учетом_норм_потр);
                }
            } else {
                //если нет спец тарифа, то соцнорма считается как Тариф_соц_норм_по_приб*Пл_соц*(Тариф_за_м2/Тариф_соц_норм_по_приб)
                sum_sn_с_учетом_норм_потр = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.sn).multiply(Услуга.ТарифНаУслугу.t_1_1.divide(Услуга.ТарифНаУслугу.t_4_1, 3, BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);
                if (inf) {
                    Info.append("\r\nSco"
                            + "ц_с_уч_норм_потрРЗ = Тариф_соц_норм_по_приб*Пл_соц*(Тариф_за_м2/Тариф_соц_норм_по_приб)  ="
                            + Услуга.ТарифНаУслугу.t_4_1 + "*" + Услуга.sn + "*(" + Услуга.ТарифНаУслугу.t_1_1 + "/" + Услуга.ТарифНаУслугу.t_4_1 + ") = " + sum_sn_с_учетом_норм_потр);
                }
            }

//если суммарный расход отрицательный, меняем знак соцнормы с учетом норматива потребления
            if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Account.Ноль) == -1) {
                sum_sn_с_учетом_норм_потр = sum_sn_с_учетом_норм_потр.multiply(new BigDecimal(-1)).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

//делаем контроль по РЗ и перезаписываем max для суммы по соцнорме
            if (Услуга.sum_sn.abs().compareTo(sum_sn_с_учетом_норм_потр.abs()) == 1) {
                S_превыш_нормы = Услуга.sum_sn.subtract(sum_sn_с_учетом_норм_потр);
                if (inf) {
                    Info.append("\r\nSco"
                            + "ц > Sco"
                            + "ц_с_уч_норм_потр => Sco"
                            + "ц = Sco"
                            + "ц_с_уч_норм_потр, S_превыш_нормы = "
                            + Услуга.sum_sn + "-" + sum_sn_с_учетом_норм_потр + "=" + S_превыш_нормы);
                }
                Услуга.sum_sn = sum_sn_с_учетом_норм_потр;
            } else {
                S_превыш_нормы = Account.Ноль;
                if (inf) {
                    Info.append("\r\nS_превыш_нормы = 0");
                }
            } //конец если
        } catch (Exception ex) {
            throw new Exception("контрольСоцНормыСУчетомНормативаПотребления ()" + ex.getMessage());
        }
    }

}
