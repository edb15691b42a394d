package App;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog
{
    Statement Соединение;
    public int id = 0; //идентификатор
    public String num_account = "?"; //лицевой счет
    public Date date_modify = null; //дата изменения лицевого счета
    public int addr_flat = 0; //адрес квартиры
    public int addr_home = 0; //адрес дома
    public String block_num; //блок
    public String flat; //литера
    public String room; //комната
    public int addr_tenant = 0; //адрес квартиросъемщика
    public String fam; //фамилия
    public String im; //имя
    public String otch; //отчество
    public Date birthday = null; //день рождения
    public BigDecimal space;
    public BigDecimal space_extend;
    public BigDecimal space_home = Account.Ноль; //общая площадь дома
    public Date date_recalc = null; //период перерасчета
    public Date date_rec_reg = null; //дата регистрации перерасчета
    public int addr_reason = 0; //основание для перерасчета
    public int juridical = 0; //признак юр лица
    public int peni = 0; //признак, по к-му начисляются пени
    public String note; //примечание
    public String id_d_performer;
    public String els; //лицевой счет
    public String doc_uuid;
    BigDecimal sum_charge = Ноль;
    BigDecimal sum_lgot = Ноль;
    public int not_present = 0;
    public int present = 0;
    public int present354 = 0;
    public BigDecimal k_present = Ноль;
    public int All_facility = 0;
    public int All_facility_chlen = 0;
    public int notprinted = 0;
    String adress_dost;
    public int fl_not_battery = 0;
    public class Recalc {
        int addr_account;
        Date period;
        BigDecimal charged_old = Ноль, charged_new = Ноль, charged_rec = Ноль;
        BigDecimal facility_old = Ноль, facility_new = Ноль, facility_rec = Ноль;
        BigDecimal korrect307_old = Ноль, korrect307_new = Ноль, korrect307_rec = Ноль;
        BigDecimal k_pov_rec = Ноль;

    public Recalc(Date in_period) throws Exception {
      period = in_period;
    }

    public final String toString() {
      return "Пер " + period + ", Н[ " + charged_rec + "], Л[ " + facility_rec + "]";
    }
  }
  public Vector Residents = new Vector();
  public Vector Calculations = new Vector();
  public Vector Devices = new Vector();

    private int executeUpdateWithParams(String sql, String[] values) throws SQLException {
      PreparedStatement ps = Соединение.getConnection().prepareStatement(sql);
      try {
        for (int k = 0; k < values.length; k++) ps.setString(k + 1, values[k]);
        return ps.executeUpdate();
      } finally {
        ps.close();
      }
    }

    private void SaveInRepository(Connection dbcw) throws Exception {
    try {
      StringBuffer Strbuf = new StringBuffer();
      int b_accounts_repID = 0;
      this.doc_uuid = UUID.randomUUID().toString();
      Strbuf.append("" +
                    "INSERT INTO b_accounts_rep ( addr_b_accounts, num_account, date_modify, addr_flat, addr_home, " +
                    "block_num, flat, room, addr_tenant, f,  i, o, birthday, space, space_extend, " +
                    "subs_sdd,  date_recalc, date_rec_reg, addr_reason, juridical, peni, sum_charge, " +
                    "not_present,  present, present354, k_present,  All_facility,All_facility_chlen, " +
                    "id_d_performer, sum_lgot, notprinted, adress_dost, note, " +
                    "gis_els, fl_not_battery, doc_uuid)" +
                    " VALUES ( ");
      Strbuf.append(id + ", ?, ");
      Strbuf.append(date_modify.toSQL() + ", ");
      Strbuf.append(addr_flat + ", ");
      Strbuf.append(addr_home + ", ");
      Strbuf.append("?, ");
      Strbuf.append("?, ");
      Strbuf.append("?, ");
      Strbuf.append(addr_tenant + ", ");
      Strbuf.append("?, ");
      Strbuf.append("?, ");
      Strbuf.append("?, ");
      Strbuf.append(birthday.toSQL() + ", ");
      Strbuf.append(space + ", ");
      Strbuf.append(space_extend + ", ");
      Strbuf.append(space_home + ", ");
      Strbuf.append(date_recalc.toSQL() + ", ");
      Strbuf.append(date_rec_reg.toSQL() + ", ");
      Strbuf.append(addr_reason + ", ");
      Strbuf.append(juridical + ", ");
      Strbuf.append(peni + ", ");
      Strbuf.append(sum_charge + ", ");
      Strbuf.append(not_present + ", ");
      Strbuf.append(present + ", ");
      Strbuf.append(present354 + ", ");
      Strbuf.append(k_present + ", ");
      Strbuf.append(All_facility + ", ");
      Strbuf.append(All_facility_chlen + ", ");
      Strbuf.append(id_d_performer + ", ");
      Strbuf.append(sum_lgot + ", ");
      Strbuf.append(notprinted + ", ");
      Strbuf.append("?, ");
      Strbuf.append("?, ");
      Strbuf.append("?, ");
      Strbuf.append(fl_not_battery + ", ");
      Strbuf.append("?)");
      executeUpdateWithParams(Strbuf.toString(), new String[] {
          String.valueOf(num_account), String.valueOf(block_num), String.valueOf(flat), String.valueOf(room),
          String.valueOf(fam), String.valueOf(im), String.valueOf(otch), String.valueOf(adress_dost),
          String.valueOf(note), String.valueOf(els), String.valueOf(doc_uuid) });
      b_accounts_repID = App_2.getLastID(Соединение);

      // -- Жильцы --
      Strbuf = new StringBuffer();
      Strbuf.append("DELETE FROM b_residents_rep " +
                     "WHERE b_residents_rep.addr_flat = " + addr_flat +
                     " and date_modify = " + date_modify.toSQL());
      Соединение.executeUpdate(Strbuf.toString());

      for (int i = 0; i < Residents.size(); i++) {
        Resident Индивид = (Resident)Residents.elementAt(i);
        Strbuf = new StringBuffer();
        Strbuf.append("" +
                       "INSERT INTO b_residents_rep  (addr_resident, date_modify, f, i, o, " +
                       "birthday, addr_category, addr_d_relatives, in_family, residents_begin, residents_end, lgota_end, " +
                       "doc_attributs, date_not_present_begin, date_not_present, nusv, addr_mesto_raboty, addr_flat)  " +
                       "VALUES(");
        Strbuf.append(Индивид.addr_resident + ", ");
        Strbuf.append(date_modify.toSQL() + ", ");
        Strbuf.append("?, ");
        Strbuf.append("?, ");
        Strbuf.append("?, ");
        Strbuf.append(Индивид.birthday.toSQL() + ", ");
        Strbuf.append(Индивид.addr_category + ", ");
        Strbuf.append(Индивид.addr_d_relatives + ", ");
        Strbuf.append(Индивид.in_family + ", ");
        Strbuf.append(Индивид.residents_begin.toSQLAllowsNull() + ", ");
        Strbuf.append(Индивид.residents_end.toSQLAllowsNull() + ", ");
        Strbuf.append(Индивид.lgota_end.toSQL() + ", ");
        Strbuf.append("?, ");
        Strbuf.append(Индивид.date_not_present_begin.toSQLAllowsNull() + ", ");
        Strbuf.append(Индивид.date_not_present.toSQLAllowsNull() + ", ");
        Strbuf.append("?, ");
        Strbuf.append(Индивид.addr_mesto_raboty + ", ");
        Strbuf.append(addr_flat + ")");
        executeUpdateWithParams(Strbuf.toString(), new String[] {
            String.valueOf(Индивид.f), String.valueOf(Индивид.i), String.valueOf(Индивид.o),
            String.valueOf(Индивид.doc_attributs), String.valueOf(Индивид.nusv) });
      }

      // -- Показания приборов --
      for (int i = 0; i < Devices.size(); i++) {
        Device Счетчик = (Device)Devices.elementAt(i);
        Strbuf = new StringBuffer();
        Strbuf.append("INSERT INTO b_device_rep " +
                       "(period, b_device_id, date_transfer, meter_fl_beg, meter_fl_end, d_expense, d_expense_recalc, arm_source, date_last_transfer) " +
                     "VALUES (");
        Strbuf.append(date_modify.toSQL() + ", ");
        Strbuf.append(Счетчик.id + ", ");
        if (Счетчик.date_transfer.equals(Date.getMinDate())) Strbuf.append("null, ");
        else Strbuf.append(Счетчик.date_transfer.toSQL() + ", ");
        Strbuf.append(Счетчик.meter_fl_beg + ", ");
        Strbuf.append(Счетчик.meter_fl_end + ", ");
        Strbuf.append(Счетчик.d_expense + ", ");
        Strbuf.append(Счетчик.d_expense_recalc + ",");
        Strbuf.append(Счетчик.arm_source + ", ");
        if (Счетчик.date_last_transfer.equals(Date.getMinDate())) Strbuf.append("null)");
        else Strbuf.append(Счетчик.date_last_transfer.toSQL() + ")");
        Соединение.executeUpdate(Strbuf.toString());

        // показания не передавались: вычитаем расчетный объем
        if (Счетчик.date_transfer.equals(Date.getMinDate())){
          Strbuf = new StringBuffer();
          Strbuf.append("UPDATE b_device SET d_expense_recalc = d_expense_recalc - " +
          Счетчик.Расчетный_объем + " WHERE b_device.id = " + Счетчик.id);
          Соединение.executeUpdate(Strbuf.toString());
        }
      }

      if (Devices.size() > 0)
       {
         Strbuf = new StringBuffer();
         Strbuf.append("UPDATE b_device, b_accounts SET b_device.date_last_transfer = b_device.date_transfer, b_device.date_transfer = null,");
         Strbuf.append(" b_device.arm_source = null, b_device.meter_fl_beg = b_device.meter_fl_end, b_device.d_expense = 0, b_device.d_expense_recalc = 0,");
         Strbuf.append(" b_device.date_insystemgis = null");
         Strbuf.append(" WHERE b_device.addr_account = b_accounts.id and b_device.date_transfer is not null");
         Strbuf.append(" and b_accounts.id  = " + id);
         Соединение.executeUpdate(Strbuf.toString());

       }

      // -- Данные расчета --
      for (int i = 0; i < Calculations.size(); i++) {
        Calculation Услуга = (Calculation)Calculations.elementAt(i);
        Strbuf = new StringBuffer();
        Strbuf.append("INSERT INTO b_calculation_rep " +
                       "( addr_account, note, group_pr, person_pr, " +
                       "addr_d_service, id_d_rschet, addr_d_provider,  " +
                       "addr_d_facility, meter_fl_beg, meter_fl_end, " +
                       "expense, expense_add, expense_recalc, expense_fact, normativ_exp, prime_cost, " +
                       "charged, charged_recalc, " +
                       "facility, facility_recalc, meter_flag, meter_mode, meter_mode_calc, sn, sum_sn, tarif, edin_izm, " +
                       "snFZ, sum_snFZ, normativ, vid, normativ1, k307, korrect307, korrect307Si, korrect307Pi, korrect307f, " +
                       "normativ_odn, normativ_soc, charged_odn, " +
                       "space_home, s_mop, s_ind, razn_meter_end, razn_home_fact, razn_kv_dom, razn_kv, formcalc354, " +
                       "addarg, " +
                       "ktk_expense_add, ktk_charged_odn, inst_ipu, inst_date, normativ_ktk, k_pov, k_pov_charged, " +
                       "k_pov_charged_recalc, korrect307_recalc, s_ipu, type_calc)  " +
                       "VALUES ( ");
        Strbuf.append(b_accounts_repID + ", ");
        Strbuf.append("?, ");
        Strbuf.append(Услуга.group_pr + ", ");
        Strbuf.append(Услуга.person_pr + ", ");
        Strbuf.append(Услуга.addr_d_service + ", ");
        Strbuf.append(Услуга.id_d_rschet + ", ");
        Strbuf.append(Услуга.addr_d_provider + ", ");
        Strbuf.append(Услуга.addr_d_facility + ", ");
        Strbuf.append(Услуга.meter_fl_beg + ", ");
        Strbuf.append(Услуга.meter_fl_end + ", ");
        Strbuf.append(Услуга.expense + ", ");
        Strbuf.append(Услуга.expense_add + ", ");
        Strbuf.append(Услуга.expense_recalc + ", ");
        Strbuf.append(Услуга.expense_fact + ", ");
        Strbuf.append(Услуга.normativ_exp + ", ");
        Strbuf.append(Услуга.prime_cost + ", ");
        Strbuf.append(Услуга.charged + ", ");
        Strbuf.append(Услуга.charged_recalc + ", ");
        Strbuf.append(Услуга.facility + ", ");
        Strbuf.append(Услуга.facility_recalc + ", ");
        Strbuf.append(Услуга.meter_flag + ", ");
        Strbuf.append(Услуга.meter_mode + ", ");
        Strbuf.append(Услуга.meter_mode_calc + ", ");
        Strbuf.append(Услуга.sn + ", ");
        Strbuf.append(Услуга.sum_sn + ", ");
        Strbuf.append(Услуга.tarif + ", ");
        Strbuf.append("?,");
        Strbuf.append(Услуга.snFZ + ", ");
        Strbuf.append(Услуга.sum_snFZ + ", ");
        Strbuf.append(Услуга.normativ + ", ");
        Strbuf.append(Услуга.vid + ", ");
        Strbuf.append(Услуга.normativ1 + ", ");
        Strbuf.append(Услуга.k307 + ", ");
        Strbuf.append(Услуга.korrect307 + ", ");
        Strbuf.append(Услуга.korrect307Si + ", ");
        Strbuf.append(Услуга.korrect307Pi + ", ");
        Strbuf.append(Услуга.korrect307f + ", ");
        Strbuf.append(Услуга.normativ_odn + ", ");
        Strbuf.append(Услуга.normativ_soc + ", ");
        Strbuf.append(Услуга.charged_odn + ", ");   
        Strbuf.append(Услуга.space_home + ", ");
        Strbuf.append(Услуга.s_mop + ", ");
        Strbuf.append(Услуга.s_ind + ", ");
        Strbuf.append(Услуга.razn_meter_end + ", ");
        Strbuf.append(Услуга.razn_home_fact + ", ");
        Strbuf.append(Услуга.razn_kv_dom + ", ");
        Strbuf.append(Услуга.razn_kv + ", ");
        Strbuf.append(Услуга.formcalc354 + ", ");
        Strbuf.append(Услуга.addarg + ",");
        Strbuf.append(Услуга.ktk_expense_add + ", ");
        Strbuf.append(Услуга.ktk_charged_odn + ", ");
        Strbuf.append(Услуга.inst_ipu + ", ");
        if (Услуга.inst_date.equals(Date.getMinDate())) Strbuf.append("null, ");
        else Strbuf.append(Услуга.inst_date.toSQL() + ", ");
        Strbuf.append(Услуга.normativ_ktk + ", ");
        Strbuf.append(Услуга.k_pov + ", ");
        Strbuf.append(Услуга.k_pov_charged + ", ");  
        Strbuf.append(Услуга.k_pov_charged_recalc + ", ");
        Strbuf.append(Услуга.korrect307_recalc + ", ");
        Strbuf.append(Услуга.s_ipu + ",");
        Strbuf.append(Услуга.ТарифНаУслугу.type_calc + ")");
        executeUpdateWithParams(Strbuf.toString(), new String[] {
            String.valueOf(Услуга.note), String.valueOf(Услуга.edin_izm) });

        // -- Разбивка по льготам --
        for (int j = 0; j < Услуга.Льготники.size(); j++) {
          LgotnikSumm Льготник = (LgotnikSumm)Услуга.Льготники.elementAt(j);
          Strbuf = new StringBuffer();
          Strbuf.append("INSERT INTO l_category_fio_rep ( addr_d_service, addr_d_category, addr_b_fio, addr_b_accounts, sum, sum_sn, sum_recalc, procent, nakogo, socnorm, sostav, sumfz, " +
                        "sumrz, nakogofz, procentfz, socnormfz, sostavfz, present, addr_zakon, type_msp," +
                        " normativ, tarif, edizm, addr_mesto_raboty) VALUES ( ");
          Strbuf.append(Услуга.addr_d_service + ", ");
          Strbuf.append(Льготник.resident.addr_category + ", ");
          Strbuf.append(Льготник.resident.addr_resident + ", ");
          Strbuf.append(b_accounts_repID + ", ");
          Strbuf.append(Льготник.sum + ", ");
          Strbuf.append(Льготник.sum_sn + ", ");
          Strbuf.append(Льготник.sum_recalc + ", ");
          Strbuf.append(Льготник.Льгота.fb + ", ");
          Strbuf.append(Льготник.Льгота.nakogo + ", ");
          Strbuf.append(Льготник.Льгота.socnorm + ", ");
          Strbuf.append(Льготник.sostav + ", ");
          Strbuf.append(Льготник.sumFZ + ", ");
          Strbuf.append(Льготник.sumRZ + ", ");
          Strbuf.append(Льготник.Льгота.fednakogo + ", ");
          Strbuf.append(Льготник.Льгота.fedb + ", ");
          Strbuf.append(Льготник.Льгота.fedsocnorm + ", ");
          Strbuf.append(Льготник.sostavFZ + ", ");
          Strbuf.append(Льготник.present + ", ");
          Strbuf.append(Льготник.Льгота.addr_zakon + ", ");
          Strbuf.append(Льготник.Льгота.type_msp + ", ");
          Strbuf.append(Льготник.ednormativ + ", ");
          Strbuf.append(Льготник.edtarif + ", ");
          Strbuf.append("?,");
          Strbuf.append(Льготник.resident.addr_mesto_raboty + ")");
          executeUpdateWithParams(Strbuf.toString(), new String[] { String.valueOf(Льготник.edizm) });
          
          // -- Расшифровка перерасчетов --
          for (int x = 0; x < Льготник.Перерасчеты.size(); x++) {
            LgotnikSumm.Recalc Перерасчет = (LgotnikSumm.Recalc)Льготник.Перерасчеты.elementAt(x);
            if (Перерасчет.sum.compareTo(Ноль) != 0) {
              Strbuf = new StringBuffer();
              Strbuf.append("INSERT INTO l_category_fio_rep_rec " +
                             " ( addr_b_accounts, addr_d_service, addr_b_fio, addr_d_category, period, sum )" +
                             "   VALUES (");
              Strbuf.append(b_accounts_repID + ", ");
              Strbuf.append(Услуга.addr_d_service + ", ");
              Strbuf.append(Льготник.resident.addr_resident + ", ");
              Strbuf.append(Льготник.resident.addr_category + ", ");
              Strbuf.append(Перерасчет.period.toSQL() + ", ");
              Strbuf.append(Перерасчет.sum + ")");
              Соединение.executeUpdate(Strbuf.toString());
            }
          }          
        }

        // -- Расшифровка перерасчетов по услуге --
        for (int n = 0; n < Услуга.Перерасчеты.size(); n++) {
          Recalc РасшифПереасч = (Recalc)Услуга.Перерасчеты.elementAt(n);
          Strbuf = new StringBuffer();
          Strbuf.append("INSERT INTO b_calculation_rep_rec  " +
                         "( addr_b_accounts, addr_d_service, date_modify, period, hand_mode,  " +
                         "charged_old, charged_new, charged_rec, facility_old, facility_new, " +
                         "facility_rec, k_pov_rec, korrect307_rec)" +
                         " VALUES (");
          Strbuf.append(this.id + ", ");
          Strbuf.append(Услуга.addr_d_service + ", ");
          Strbuf.append(date_modify.toSQL() + ", ");
          Strbuf.append(РасшифПереасч.period.toSQL() + ", ");
          Strbuf.append(" 0, ");
          Strbuf.append(РасшифПереасч.charged_old + ", ");
          Strbuf.append(РасшифПереасч.charged_new + ", ");
          Strbuf.append(РасшифПереасч.charged_rec + ", ");
          Strbuf.append(РасшифПереасч.facility_old + ", ");
          Strbuf.append(РасшифПереасч.facility_new + ", ");
          Strbuf.append(РасшифПереасч.facility_rec + ", ");
          Strbuf.append(РасшифПереасч.k_pov_rec + ", ");
          Strbuf.append(РасшифПереасч.korrect307_rec + ") ");

          Соединение.executeUpdate(Strbuf.toString());

        }
      }

    }
    catch (Exception ex) {
      throw new Exception("\r\nВставка  данных в репозитарий (SaveInRepository) : " + ex.getMessage());
    }
  }

  public final String toString() {
    return "id = " + id + "\r\nДата расчета = " + date_modify + "\r\nЛ.счет = " + num_account + "\r\nКвартиросъемщик = " +
        fam + " " + im + " " + otch + "\r\nПлощадь = " + space + "\r\nУслуги = " + Calculations + "\r\nПроживающие = " +
        Residents;
  }
}
