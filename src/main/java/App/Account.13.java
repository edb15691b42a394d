package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog {

    StringBuffer                		  Info = new StringBuffer("");
	protected boolean       			  inf = false;

    Statement Соединение = null;
    public Date date_modify;

	public Vector Devices      = new Vector();

    protected void расчет_объема_по_ИПУ(Calculation Услуга) throws Exception {
        if(Услуга.meter_flag == 1) Услуга.meter_flag = 0;
        Услуга.meter_mode_calc = 101; // не задан ни один ремим расчета
        if(!Услуга.установлен_ИПУ) return;
        Услуга.expense_recalc = Ноль;
        Услуга.meter_mode_calc = 100; //в приоритете расчет по показаниям
        int i;
        for(i=0;i < Devices.size();i++){
            Device Счетчик = (Device)Devices.elementAt(i);
            if(Счетчик.addr_d_service == Услуга.addr_d_service && Счетчик.date_transfer.equals(Date.getMinDate())) {
                Услуга.meter_mode_calc = Услуга.meter_mode; // сменили режим расчета
                break;
            }
        }

        if(Услуга.meter_mode_calc == 100) {
            Услуга.expense = Ноль;
            Услуга.expense_recalc = Ноль;
            for(i=0;i < Devices.size();i++) {
                Device Счетчик = (Device)Devices.elementAt(i);
                if(Счетчик.addr_d_service == Услуга.addr_d_service) {
                    Услуга.meter_flag = 1;
                    Услуга.expense = Услуга.expense.add(Счетчик.d_expense);
                    Услуга.expense_recalc = Услуга.expense_recalc.add(Счетчик.d_expense_recalc);
                    Услуга.meter_fl_beg = Услуга.meter_fl_beg.add(Счетчик.meter_fl_beg);
                    Услуга.meter_fl_end = Услуга.meter_fl_end.add(Счетчик.meter_fl_end);
                }
            }
            return;
        }
             //расчет по среднемесячному за прошлый год
        if(Услуга.meter_mode == 5){
            Услуга.meter_flag = 1;
            if(inf) Info.append("\r\nИПУ(нет показаний): Среднемесячный за прошлый год.");
            Услуга.expense = Ноль;
            Услуга.expense_recalc = Ноль;
            for(i=0;i < Devices.size();i++) {
                Device Счетчик = (Device)Devices.elementAt(i);

                if(Счетчик.addr_d_service == Услуга.addr_d_service) {
                    if(Счетчик.avg_ipu == null) Счетчик.avg_ipu = Ноль;
                    Счетчик.Расчетный_объем = Счетчик.avg_ipu;
                    Услуга.expense = Услуга.expense.add(Счетчик.Расчетный_объем);
                }
            }
        }
            //расчет по нормативам
        if(Услуга.meter_mode == 1){//НОРМАТИВ
            Услуга.meter_flag = 0;
            if(inf) Info.append("\r\nИПУ(нет показаний): Норматив.");
            return;
        }
            //расчет по 0
        if(Услуга.meter_mode == 3){//normal = 0
            if(inf) Info.append("\r\nИПУ(нет показаний): Ноль.");
            Услуга.meter_flag = 1;
            Услуга.expense = Ноль;
            Услуга.expense_recalc = Ноль;
            return;
        }
            //расчет по последнему заявленному объему
        if(Услуга.meter_mode == 4){//заявочный
            if(inf) Info.append("\r\nИПУ(нет показаний): Объем последний заявленный.");
            Услуга.expense = Ноль;
            Услуга.expense_recalc = Ноль;
            for(i=0;i < Devices.size();i++) {
                Device Счетчик = (Device)Devices.elementAt(i);
                if(Счетчик.addr_d_service == Услуга.addr_d_service) {
                    StringBuffer Запрос = new StringBuffer();
                    Запрос.append("SELECT d_expense FROM b_device_rep");
                    Запрос.append(" WHERE b_device_id = "+Счетчик.id);
                    Запрос.append(" and date_transfer is not null");
                    Запрос.append(" ORDER BY period DESC");
                    ResultSet Результат = Соединение.executeQuery(Запрос.toString());
                    if(Результат.next()) {
                        Услуга.meter_flag = 1;
                        Счетчик.Расчетный_объем = Результат.getBigDecimal(1).setScale(4,4);
                        Услуга.expense = Услуга.expense.add(Счетчик.Расчетный_объем);
                    }
                }
            }
        }
            //расчет по среднемесячному объему по показаниям прошлых месяцев
        if(Услуга.meter_mode == 2) {// по средней
            Calculation Tmp_Услуга = new Calculation();
            for(i=0;i < Devices.size();i++) {
                Device Счетчик = (Device)Devices.elementAt(i);

                if(Счетчик.addr_d_service == Услуга.addr_d_service) {
                    Tmp_Услуга.meter_flag = 0;
					// для электроэнергии нет проверки.  п59(г), 80(1)
                    if((Услуга.vid == 7)||(Услуга.vid == 8)||(Услуга.vid == 9))
                    {
                        if(inf) Info.append("\r\nРасчет по электроэнергии без учета даты поверки. (п 59(г), 80(1)).");
                    }else if(Счетчик.date_prover.equals(Date.getMinDate()) || !date_modify.after(Счетчик.date_prover.setDay(1).addMonth(3))){
                        // дата поверки не задана или срок поверки не истек
					}else {
                        if(inf) Info.append("\r\nИстек срок поверки ИПУ (расчет не более 3-х расчетных периодов), пункт 59а. Расчет по среднемес. не возможен.");
                        Услуга.установлен_ИПУ = false;
                        return;
                    }

                    StringBuffer Запрос = new StringBuffer();
                    Запрос.append("SELECT b_device_rep.period, b_device_rep.d_expense, b_device_rep.meter_fl_beg, b_device_rep.meter_fl_end");
                    Запрос.append(" FROM b_device, b_device_rep WHERE b_device_rep.b_device_id = b_device.id ");
                    Запрос.append(" and b_device.id = "+Счетчик.id);
                    Запрос.append(" and b_device_rep.date_transfer is not null");
                    Запрос.append(" ORDER BY b_device_rep.period DESC");
                    ResultSet Результат = Соединение.executeQuery(Запрос.toString());

                    Date Dk = Date.getMinDate();
                    Date Dn = Date.getMinDate();
                    BigDecimal Pk = Ноль;
                    BigDecimal Pn = Ноль;
                    if(Результат.next()) {
                        Dk  = new Date(Результат.getDate("period"));
                        Pk  = Результат.getBigDecimal("meter_fl_end").setScale(4,4);
                    }
                    if(Dk.equals(Date.getMinDate())) {
                        if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Не найдены показания по прибору учета. Расчет по нормативам потребления");
                        return;  //нет показаний по данному счетчику.
                    }

                    if(date_modify.before(Д_01_01_2017)){
                        if(Dk.addMonth(6).before(date_modify)){
                            if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Нет показаний ИПУ более 6-ти месяцев, пункт 59б. Расчет по нормативам потребления");
                            return;
                        }
                    }else{
                        if(Услуга.vid!=7 && Услуга.vid!=8 && Услуга.vid!=9 && Dk.addMonth(3).before(date_modify)){
                            if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Нет показаний ИПУ более 3-ти месяцев, пункт 59б. Расчет по нормативам потребления");
                            return;
                        }
                    }
                    // начальные показания берутся за период, отстоящий от последнего более чем на 4 месяца
                    while(Результат.next()) {
                        Dn  = new Date(Результат.getDate("period"));
                        Pn  = Результат.getBigDecimal("meter_fl_beg").setScale(4,4);
                        if(Dk.addMonth(-4).after(Dn)) {
                            break;
                        }
                    }

                    if(Dn.equals(Date.getMinDate())) {
                        if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Найдена только одна передача показаний по прибору учета. Расчет по нормативам потребления.");
                        return;
                    }
                    if(Dk.addMonth(-2).before(Dn)) {//счетчик работал меньше 3х месяцев
                        if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Фактический период работы прибора учета менее 3 месяцев пункт 59. Расчет по нормативам потребления.");
                        return;
                    }

                    int Кмес = 0;
                    Date TmpD = Dn;
                    while(!TmpD.after(Dk)) {
                        TmpD = TmpD.addMonth(1);
                        Кмес++;
                    }

                    if(Кмес == 0) {
                        if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Количество месяцев между датами "+Dn+" и "+Dk+" не определено. Расчет по нормативам потребления.");
                        return;
                    }

                    if(Pn.compareTo(Pk)>0){
                        if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Нач. показания ИПУ = "+Pn+" больше конеч. показаний  = "+Pk+" НЕВОЗМОЖЕН. Расчет по нормативам потребления.");
                        return;
                    }

                    Счетчик.Расчетный_объем = (Pk.subtract(Pn).divide(new BigDecimal(Кмес),4,4));
                    if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Период ("+Dn+"-"+Dk+"), cредн. объем (пост 354 п 59.) = (Показ.конеч. - Показ.начал.)/Кол.месяцев = ("+Pk+"-"+Pn+")/"+Кмес+"="+Счетчик.Расчетный_объем);
                    if(Счетчик.addr_model != null) {
                        Запрос = new StringBuffer();
                        Запрос.append("SELECT d_organization.krec FROM d_organization WHERE d_organization.id = " + Счетчик.addr_model);
                        Результат = Соединение.executeQuery(Запрос.toString());
                        if(Результат.next()) {
                            Счетчик.krec = Результат.getBigDecimal("krec");
                            if(Счетчик.krec!=null) {
                                Счетчик.Расчетный_объем = (Счетчик.Расчетный_объем.multiply(Счетчик.krec.setScale(10,4))).setScale(4,4);
                            }
                        }
                    }
                    Tmp_Услуга.meter_flag = 1;
                    Tmp_Услуга.expense = Tmp_Услуга.expense.add(Счетчик.Расчетный_объем);
                }
            }
            if(Tmp_Услуга.meter_flag == 1) {
                Услуга.meter_flag = 1;
                Услуга.expense = Tmp_Услуга.expense;
            }
        }
		
    }

}
