package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Vector;

import tool.Date;

public class Account implements Dialog {

    protected   int         ТипЗагрузки;
    StringBuffer  Info = new StringBuffer("");
    protected   boolean         inf = false;//Вывод подробной информации.
    Statement   Соединение;         //Соединение с БД.
    public int  id;//addr_b_accounts
    public Date date_modify;
    public int  not_present = 0;    //Кол-во отсутствующих.
    public int  present = 0;        //Кол-во прожив
    public Vector Residents = new Vector<>();

      private LgotnikSumm расчетЛьготПолучитьСумму(LgotnikSumm Льготник, Calculation Услуга) throws Exception{
          try {
                BigDecimal hundred = new BigDecimal(100);
                BigDecimal Процент = Льготник.Льгота.fb.divide(hundred, 2, BigDecimal.ROUND_HALF_UP);
                BigDecimal ПроцентФЗ = Льготник.Льгота.fedb.divide(hundred, 2, BigDecimal.ROUND_HALF_UP);
                BigDecimal ПроцентРЗ = Процент.subtract(ПроцентФЗ);
                switch (Льготник.Льгота.type_calc) {
                    case 1:
                       Льготник.present = 1;
                       Льготник.sostav = 1;
                       Льготник.sostavFZ = 1;
                       if(Льготник.Льгота.fedsocnorm==1){
                         Льготник.sumFZ  =  Услуга.sum_snFZ.multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                       }else{
                           Льготник.sumFZ  =  Услуга.charged_lgot.multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                       }
                       Льготник.sum_sn =  Услуга.sum_sn.multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                       if(Льготник.Льгота.socnorm==1){
                           Льготник.sum = Льготник.sum_sn;
                           if (inf) Info.append("\r\n LG = Sсоц*Процент = " + Услуга.sum_sn + "*" + Процент + " = " + Льготник.sum_sn);
                       }else{
                           Льготник.sum =  Услуга.charged_lgot.multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                           if (inf) Info.append("\r\n LG = S*Процент = " + Услуга.charged_lgot + "*" + Процент + " = " + Льготник.sum);
                       }
                       Льготник.sumRZ = Льготник.sum.subtract(Льготник.sumFZ);
                       break;
                    case 2:
                        Льготник.present = this.present;
                        if ((Льготник.Льгота.nakogo == 0) && (Льготник.resident.in_family == 1)) {
                          for (int i = 0; i < Residents.size(); i++) {
                              Resident Индивид = (Resident) Residents.elementAt(i);

                              if ((Индивид.ПолучаетНаСебя == 0) && (Индивид.in_family==1)) {
                                  Льготник.sostav++;
                              }
                          }
                        } else {
                            Льготник.sostav = 1;
                        }
                        if ((Льготник.Льгота.fednakogo == 0) && (Льготник.resident.in_family == 1)) {
                          for (int i = 0; i < Residents.size(); i++) {
                              Resident Индивид = (Resident) Residents.elementAt(i);
                              if (Индивид.ПолучаетНаСебя == 0) {
                                  Льготник.sostavFZ++;
                              }
                          }
                        } else {
                            Льготник.sostavFZ = 1;
                        }
                        if (inf) Info.append(Льготник + ", метод: БЕЗ УЧЕТА ОТСУТСТВУЮЩИХ, право: " + Льготник.sostav + " чел.");
                        if(Льготник.Льгота.fedsocnorm==1){
                           Льготник.sumFZ = Услуга.sum_snFZ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostavFZ)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        }else{
                           Льготник.sumFZ = Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostavFZ)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        }
                        if(Льготник.Льгота.socnorm==1){
                           if (Льготник.Льгота.nakogo == 1) {
                              Льготник.sum_sn = Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              Льготник.sum = Льготник.sum_sn;
                              if (inf) Info.append("\r\n LG = Sсоц/Кпрож*Процент = " + Услуга.sum_sn + "/" + Льготник.present + "*" + Процент + " = " + Льготник.sum_sn);
                           } else {
                              Льготник.sum_sn = Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostav)).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              Льготник.sum = Льготник.sum_sn;
                              if (inf) Info.append("\r\n LG = Sсоц/Кпрож*Кимеющих_право*Процент = " + Услуга.sum_sn + "/" + Льготник.present + "*" + Льготник.sostav + "*" + Процент + " = " + Льготник.sum);
                           }
                        }else{
                           if (Льготник.Льгота.nakogo == 1) {
                              Льготник.sum = Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              Льготник.sum_sn = Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              if (inf) Info.append("\r\n LG = S/Кпрож*Процент = " + Услуга.charged_lgot + "/" + Льготник.present + "*" + Процент + " = " + Льготник.sum);
                           } else {
                              Льготник.sum_sn = Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostav)).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              Льготник.sum = Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostav)).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              if (inf) Info.append("\r\n LG = S/Кпрож*Кимеющих_право*Процент = " + Услуга.charged_lgot + "/" + Льготник.present + "*" + Льготник.sostav + "*" + Процент + " = " + Льготник.sum);
                           }
                         }
                        if (Льготник.sumFZ.compareTo(Льготник.sum.abs()) > 0) {
                             Льготник.sumFZ = Льготник.sum;
                        }
                        Льготник.sumRZ = Льготник.sum.subtract(Льготник.sumFZ);
                        break;
                    case 3:
                        Льготник.present = this.present - this.not_present;
                        if ((Льготник.Льгота.nakogo == 0) && (Льготник.resident.in_family == 1)) {
                          for (int i = 0; i < Residents.size(); i++) {
                              Resident Индивид = (Resident) Residents.elementAt(i);
                              if (Индивид.not_present == 0) {
                                  if ((Индивид.ПолучаетНаСебя == 0) && (Индивид.in_family==1)) {
                                     Льготник.sostav++;
                                  }
                              }
                          }
                        } else {
                            Льготник.sostav = 1;
                        }
                        if ((Льготник.Льгота.fednakogo == 0) && (Льготник.resident.in_family == 1)) {
                          for (int i = 0; i < Residents.size(); i++) {
                              Resident Индивид = (Resident) Residents.elementAt(i);
                              if (Индивид.not_present == 0) {
                                  if (Индивид.ПолучаетНаСебя == 0) {
                                      Льготник.sostavFZ++;
                                  }
                              }
                          }
                        } else {
                            Льготник.sostavFZ = 1;
                        }
                        if (inf) Info.append(Льготник + ", метод: С УЧЕТОМ ОТСУТСТВУЮЩИХ , право: " + Льготник.sostav + " чел.");
                        if(Льготник.present<=0) break;
                        if(Льготник.Льгота.fedsocnorm==1){
                           Льготник.sumFZ = Услуга.sum_snFZ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostavFZ)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        }else{
                           Льготник.sumFZ = Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostavFZ)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        }
                        if(Льготник.Льгота.socnorm==1){
                           if ((Льготник.Льгота.nakogo == 1) && (Льготник.resident.not_present == 0)) {
                              Льготник.sum_sn = (Услуга.sum_sn.multiply(Процент)).divide(new BigDecimal(Льготник.present), 2, BigDecimal.ROUND_HALF_UP);
                              Льготник.sum = Льготник.sum_sn;
                              if (inf) Info.append("\r\n LG = Sсоц/(Кпрож - Котс)*Процент = " + Услуга.sum_sn + "/(" + present + " - " + not_present + ")*" + Процент + " = " + Льготник.sum_sn);
                           }
                           if (Льготник.Льгота.nakogo == 0) {
                              Льготник.sum_sn = Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostav)).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              Льготник.sum = Льготник.sum_sn;
                              if (inf) Info.append("\r\n LG = Sсоц/(Кпрож - Котс)*Кимеющих_право*Процент = " + Услуга.sum_sn + "/(" + present + " - " + not_present + ")*" + Льготник.sostav + "*" + Процент + " = " + Льготник.sum_sn);
                           }
                        }else{
                           if ((Льготник.Льгота.nakogo == 1) && (Льготник.resident.not_present == 0)) {
                              Льготник.sum = Услуга.charged_lgot.multiply(Процент).divide(new BigDecimal(Льготник.present), 2, BigDecimal.ROUND_HALF_UP);
                              Льготник.sum_sn = Услуга.sum_sn.multiply(Процент).divide(new BigDecimal(Льготник.present), 2, BigDecimal.ROUND_HALF_UP);
                              if (inf) Info.append("\r\n LG = S/(Кпрож - Котс)*Процент = " + Услуга.charged_lgot + "/(" + present + " - " + not_present + ")*" + Процент + " = " + Льготник.sum);
                           }
                           if (Льготник.Льгота.nakogo == 0) {
                              Льготник.sum = Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostav)).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              Льготник.sum_sn = Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostav)).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                              if (inf) Info.append("\r\n LG = S/(Кпрож - Котс)*Кимеющих_право*Процент = " + Услуга.charged_lgot + "/(" + present + " - " + not_present + ")*" + Льготник.sostav + "*" + Процент + " = " + Льготник.sum);
                           }
                        }
                        if (Льготник.sumFZ.compareTo(Льготник.sum.abs()) > 0) {
                             Льготник.sumFZ = Льготник.sum;
                        }

                        Льготник.sumRZ = Льготник.sum.subtract(Льготник.sumFZ);
                        break;
                    case 4:

                        Льготник.present = this.present;
                        if ((Льготник.Льгота.nakogo == 0) && (Льготник.resident.in_family == 1)) {
                          for (int i = 0; i < Residents.size(); i++) {
                              Resident Индивид = (Resident) Residents.elementAt(i);

                              if ((Индивид.ПолучаетНаСебя == 0) && (Индивид.in_family == 1)) {
                                  Льготник.sostav++;
                              }
                          }
                        } else {
                            Льготник.sostav = 1;
                        }
                        if (inf) Info.append(Льготник + ", метод: БЕЗ УЧЕТА ОТСУТСТВУЮЩИХ + 100% сверхнорматива, право: " + Льготник.sostav + " чел.");
                        if (Льготник.Льгота.nakogo == 1) {
                           Льготник.sum_sn = (Услуга.sum_sn.divide(new BigDecimal(present), 12, BigDecimal.ROUND_HALF_UP)).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                           Льготник.sum =  Льготник.sum_sn.add(((Услуга.charged_lgot.subtract(Услуга.sum_sn)).divide(new BigDecimal(present), 2, BigDecimal.ROUND_HALF_UP)));
                           if (inf) Info.append("\r\n LG = Sсоц/Кпрож*Процент + (S - Sсоц)/Кпрож*1 = " + Услуга.sum_sn + "/" + present + "*" + Процент + " + (" + Услуга.charged_lgot + "-" + Услуга.sum_sn + ")/" + present + " = " + Льготник.sum);
                        } else {
                           Льготник.sum_sn = (Услуга.sum_sn.divide(new BigDecimal(present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostav)).multiply(Процент).setScale(2, BigDecimal.ROUND_HALF_UP);
                           Льготник.sum = Льготник.sum_sn.add(((Услуга.charged_lgot.subtract(Услуга.sum_sn)).multiply(new BigDecimal(Льготник.sostav))).divide(new BigDecimal(present), 2, BigDecimal.ROUND_HALF_UP));
                           if (inf) Info.append("\r\n LG = Sсоц/Кпрож*Кимеющих_право*Процент +  (S - Sсо)/Кпрож*Кимеющих_право*1 = " + Услуга.sum_sn + "/" + present + "*" + Льготник.sostav + "*" + Процент + " + (" + Услуга.charged_lgot + "-" + Услуга.sum_sn + ")/" + present + "*" + Льготник.sostav + " = " + Льготник.sum);
                        }
                        Льготник.sostavFZ = Льготник.sostav;
                        Льготник.sumFZ = Ноль;
                        Льготник.sumRZ = Льготник.sum.subtract(Льготник.sumFZ);
                        break;
                    case 5:
                        Льготник.present = this.present;
                        if ((Льготник.Льгота.nakogo == 0) && (Льготник.resident.in_family == 1)) {
                          for (int i = 0; i < Residents.size(); i++) {
                              Resident Индивид = (Resident) Residents.elementAt(i);

                              if ((Индивид.ПолучаетНаСебя == 0) && (Индивид.in_family==1)) {
                                  Льготник.sostav++;
                              }
                          }
                        } else {
                            Льготник.sostav = 1;
                        }
                        if ((Льготник.Льгота.fednakogo == 0) && (Льготник.resident.in_family == 1)) {
                          for (int i = 0; i < Residents.size(); i++) {
                                  Resident Индивид = (Resident) Residents.elementAt(i);
                                  if (Индивид.ПолучаетНаСебя == 0) {
                                      Льготник.sostavFZ++;
                                  }
                          }
                        } else {
                            Льготник.sostavFZ = 1;
                        }
                        if(inf) Info.append(Льготник.toStringFZ()+", метод: БЕЗ_УЧЕТА_ОТСУТСТВУЮЩИХ_18м_ПО_ФЗ,право "+Льготник.sostavFZ+" ч.");
                        //FZ
                        if(Льготник.Льгота.fedsocnorm==1){
                            if (Льготник.Льгота.fednakogo == 1) {
                               Льготник.sumFZ    =  (Услуга.sum_snFZ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                               if (inf) Info.append("\r\n LG_ФЗ = SсоцФЗ/Кпрож*ПроцентФЗ = " + Услуга.sum_snFZ + "/" + Льготник.present + "*" + ПроцентФЗ + " = " + Льготник.sumFZ);
                            } else {
                               Льготник.sumFZ    =  ((Услуга.sum_snFZ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostavFZ))).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                               if (inf) Info.append("\r\n LG_ФЗ = SсоцФЗ/Кпрож*Кимеющих_право*ПроцентФЗ = " + Услуга.sum_snFZ + "/" + Льготник.present + "*" + Льготник.sostavFZ + "*" + ПроцентФЗ + " = " + Льготник.sumFZ);
                            }
                        }else{
                            if (Льготник.Льгота.fednakogo == 1) {
                               Льготник.sumFZ    =  (Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                               if (inf) Info.append("\r\n LG_ФЗ = S/Кпрож*ПроцентРФ = " + Услуга.charged_lgot + "/" + Льготник.present + "*" + ПроцентФЗ + " = " + Льготник.sumFZ);
                            } else {
                               Льготник.sumFZ    =  ((Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostavFZ))).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                               if (inf) Info.append("\r\n LG_ФЗ = S/Кпрож*Кимеющих_право*ПроцентРФ = " + Услуга.charged_lgot + "/" + Льготник.present + "*" + Льготник.sostavFZ + "*" + ПроцентФЗ + " = " + Льготник.sumFZ);
                            }
                        }
                        //RZ
                        if (inf) Info.append(Льготник.toStringRZ()+", метод: БЕЗ_УЧЕТА_ОТСУТСТВУЮЩИХ_18м_ПО_ФЗ,право "+Льготник.sostav+" ч.");
                        if(Льготник.Льгота.socnorm==1){
                            if (Льготник.Льгота.nakogo == 1) {
                               Льготник.sumRZ = (Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(ПроцентРЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                               if (inf) Info.append("\r\n LG_РЗ = SсоцРЗ/Кпрож*ПроцентРЗ = " + Услуга.sum_sn + "/" + Льготник.present + "*" + ПроцентРЗ + " = " + Льготник.sum_sn);
                            } else {
                               Льготник.sumRZ = ((Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostav))).multiply(ПроцентРЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                               if (inf) Info.append("\r\n LG_РЗ = SсоцРЗ/Кпрож*Кимеющих_право*ПроцентРЗ = " + Услуга.sum_sn + "/" + Льготник.present + "*" + Льготник.sostav + "*" + ПроцентРЗ + " = " + Льготник.sumRZ);
                            }
                        }else{
                            if (Льготник.Льгота.nakogo == 1) {
                               Льготник.sumRZ = (Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(ПроцентРЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                               if (inf) Info.append("\r\n LG_РЗ = S/Кпрож*ПроцентРЗ = " + Услуга.charged_lgot + "/" + Льготник.present + "*" + ПроцентРЗ + " = " + Льготник.sumRZ);
                            } else {
                               Льготник.sumRZ = ((Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostav))).multiply(ПроцентРЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                               if (inf) Info.append("\r\n LG_РЗ = S/Кпрож*Кимеющих_право*ПроцентРЗ = " + Услуга.charged_lgot + "/" + Льготник.present + "*" + Льготник.sostav + "*" + ПроцентРЗ + " = " + Льготник.sumRZ);
                            }
                        }
                        if (Льготник.sumRZ.add(Льготник.sumFZ).compareTo(Услуга.charged_lgot) > 0) {
                             Льготник.sumRZ = Услуга.charged_lgot.subtract(Льготник.sumFZ);
                        }
                        Льготник.sum = Льготник.sumRZ.add(Льготник.sumFZ);
                        if (inf) Info.append("\r\n LG = LG_ФЗ + LG_РЗ =  " + Льготник.sumFZ + " + " + Льготник.sumRZ + " = " + Льготник.sum);
                        break;
                    case 6:
                    case 7:

                        String Metod = null;

                        if(Льготник.Льгота.type_calc==7){
                            Metod = "БЕЗ_УЧЕТА_ОТСУТСТВУЮЩИХ_ФЗ_ПЛЮС_РЗ";
                            Льготник.present = this.present;
                            if ((Льготник.Льгота.nakogo == 0) && (Льготник.resident.in_family == 1)) {
                              for (int i = 0; i < Residents.size(); i++) {
                                    Resident Индивид = (Resident) Residents.elementAt(i);

                                    if ((Индивид.ПолучаетНаСебя == 0) && (Индивид.in_family==1)) {
                                        Льготник.sostav++;
                                    }
                              }
                            } else {
                                Льготник.sostav = 1;
                            }
                            if ((Льготник.Льгота.fednakogo == 0) && (Льготник.resident.in_family == 1)) {
                              for (int i = 0; i < Residents.size(); i++) {
                                    Resident Индивид = (Resident) Residents.elementAt(i);
                                    if (Индивид.ПолучаетНаСебя == 0) {
                                        Льготник.sostavFZ++;
                                    }
                              }
                            }
                            if (Льготник.sostavFZ == 0 ) Льготник.sostavFZ =1;
                        }else{
                            Metod = "С_УЧЕТОМ_ОТСУТСТВУЮЩИХ_ФЗ_ПЛЮС_РЗ";
                            Льготник.present = this.present - this.not_present;
                            if (Льготник.present == 0){
                              if(inf) Info.append("\r\nКпрож = Кпож - Котс = " + Льготник.present + ", LG = 0");
                              return Льготник;
                            }
                            if ((Льготник.Льгота.nakogo == 0) && (Льготник.resident.in_family == 1)) {
                              for (int i = 0; i < Residents.size(); i++) {
                                    Resident Индивид = (Resident) Residents.elementAt(i);
                                    if (Индивид.not_present == 0) {
                                        if ((Индивид.ПолучаетНаСебя == 0) && (Индивид.in_family==1)) {
                                           Льготник.sostav++;
                                        }
                                    }
                              }
                            } else {
                                Льготник.sostav = 1;
                            }
                            if ((Льготник.Льгота.fednakogo == 0) && (Льготник.resident.in_family == 1)) {
                              for (int i = 0; i < Residents.size(); i++) {
                                    Resident Индивид = (Resident) Residents.elementAt(i);
                                    if (Индивид.not_present == 0) {
                                      if (Индивид.ПолучаетНаСебя == 0) {
                                          Льготник.sostavFZ++;
                                      }
                                    }
                              }
                            }
                            if (Льготник.sostavFZ == 0 ) Льготник.sostavFZ =1;
                            if(Льготник.resident.not_present==1){
                               Льготник.sostavFZ   =  0;
                               Льготник.sostav     =  0;
                            }
                        }
                        if(inf) Info.append(Льготник.resident + ", метод: " + Metod + ", \r\n" + Льготник.toStringFZ()+ " им. право, " + Льготник.sostavFZ + " чел., жил: " + this.present + " чел.");
                        Льготник.sum_snFZ = (Услуга.sum_snFZ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostavFZ)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        if (inf) Info.append("\r\nLGнорм = SсоцФЗ/Кпрож*Кимеющих_право*ПроцентФЗ = " + Услуга.sum_snFZ + "/" + Льготник.present + "*" + Льготник.sostavFZ + "*" + ПроцентФЗ + " = " + Льготник.sum_snFZ);
                        Услуга.sverhnormativ = Услуга.charged_lgot.subtract(Услуга.sum_snFZ);
                        if(Услуга.sverhnormativ.compareTo(Ноль) < 0){
                           Услуга.sverhnormativ = Ноль;
                        }
                        Льготник.sumFZ = ((Услуга.sverhnormativ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostavFZ))).multiply(Льготник.Льгота.Sv_FZ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        if (inf) Info.append("\r\nLGсверхнорм = (S - SсоцФЗ)/Кпрож*Кимеющих_право*ПроцСверхРФ = " + Услуга.sverhnormativ + "/" + Льготник.present + "*" + Льготник.sostavFZ + "*" + Льготник.Льгота.Sv_FZ + " = " + Льготник.sumFZ);
                        Льготник.sumFZ = Льготник.sumFZ.add(Льготник.sum_snFZ);

                        //RZ
                        if(inf) Info.append("\r\n" + Льготник.toStringRZ() + "," + "право " + Льготник.sostav + " чел., жил: " + Льготник.present + " чел.");
                        Льготник.sum_snRZ = (Услуга.sum_sn.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostav)).multiply(ПроцентРЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        if (inf) Info.append("\r\nLGнорм = SсоцРЗ/Кпрож*Кимеющих_право*ПроцентРЗ = " + Услуга.sum_sn + "/" + Льготник.present + "*" + Льготник.sostav + "*" + ПроцентРЗ + " = " + Льготник.sum_snRZ);
                        Льготник.sum_sn = Льготник.sum_snFZ.add(Льготник.sum_snRZ);
                        Услуга.sverhnormativ = Услуга.charged_lgot.subtract(Услуга.sum_sn);
                        if(Услуга.sverhnormativ.compareTo(Ноль) < 0){
                          Услуга.sverhnormativ = Ноль;
                        }
                        Льготник.sumRZ = ( (Услуга.sverhnormativ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostav)) ).multiply(Льготник.Льгота.Sv_RZ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        if (inf) Info.append("\r\nLGсверхнорм = (S - SсоцРЗ)/Кпрож*Кимеющих_право*ПроцСверхРЗ = " + Услуга.sverhnormativ + "/" + Льготник.present + "*" + Льготник.sostav + "*" + Льготник.Льгота.Sv_RZ + " = " + Льготник.sumRZ);
                        Льготник.sumRZ = Льготник.sumRZ.add(Льготник.sum_snRZ);
                        if (Льготник.sumRZ.add(Льготник.sumFZ).abs().compareTo(Услуга.charged_lgot.abs()) > 0) {
                             Льготник.sumRZ = Услуга.charged_lgot.subtract(Льготник.sumFZ);
                        }
                        Льготник.sum = Льготник.sumRZ.add(Льготник.sumFZ);
                        if (inf) Info.append("\r\nLG = LG_ФЗ + LG_РЗ =  " + Льготник.sumFZ + " + " + Льготник.sumRZ + " = " + Льготник.sum);
                        break;
                  default: break;
             }
             if (Льготник.sostav==0) Льготник.sostav=1;//Не меньше одного человека в составе
             if(ТипЗагрузки==0){
                String Запрос = "SELECT  sum(sumr), addr_d_category, addr_mesto_raboty FROM l_category_fio_recalc "+
                                " WHERE addr_b_accounts = "+id+
                                " and addr_b_fio = "+Льготник.resident.addr_resident+
                                " and addr_d_service = "+Услуга.addr_d_service+
                                " and  period = "+date_modify.toSQL()+
                                " GROUP BY  addr_d_category, addr_mesto_raboty";
                ResultSet Результат = Соединение.executeQuery(Запрос);
                while(Результат.next()){
                   BigDecimal СуммаПерерасчета = ((BigDecimal) Результат.getObject(1)).setScale(2, BigDecimal.ROUND_HALF_UP);
                   int addr_category_TMP = Результат.getInt("addr_d_category");
                   int addr_mesto_raboty_TMP = Результат.getInt("addr_mesto_raboty");
                   LgotnikSumm Чел = Льготник;
                   if((Льготник.resident.addr_category!=addr_category_TMP)||(Льготник.resident.addr_mesto_raboty!=addr_mesto_raboty_TMP)){
                      Resident Индивид = new Resident();
                      Индивид.addr_resident=Льготник.resident.addr_resident;
                      Индивид.addr_category = addr_category_TMP;
                      Индивид.addr_mesto_raboty = addr_mesto_raboty_TMP;
                      Чел = new LgotnikSumm(Индивид, Льготник.Льгота);
                      Услуга.Льготники.addElement(Чел);
                   }
                   Чел.sum_recalc = СуммаПерерасчета;
                   if((Льготник.Льгота!=null)&&(Льготник.Льгота.type_msp==0)){
                     Услуга.facility_recalc = Услуга.facility_recalc.add(СуммаПерерасчета);
                   }
                }
             }
             return Льготник;
        } catch (Exception ex) {
             throw new Exception("\r\nрасчетЛьготПолучитьСумму() : "+ex.getMessage());
        }
    }
}
