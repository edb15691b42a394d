/*
 * Computes late-payment penalties for one account and stores the result rows under a document id.
 * подготовитьДокумент drives the run: it reads the rate table into СтавкиРеф and the account's
 * charges into Kvit periods, which register themselves in ArrPD. It then reads payments into
 * ArrPay, runs расчет and writes through сохранить. Inside расчет, each period's Calc rows are
 * first split by penalty share, rate start and moratorium. Payments are then laid in as negative
 * rows, and a running balance finally prices every remaining row. The order matters because rows
 * split later clone the share, rate and moratorium already set.
 */
package App;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import tool.Date;

/**

Расчет пени по лицевому счету с сохранением результата в документ.

*/

public class CalculatePeni implements Dialog {

  String AccountID;
  String bp_docID;
  Date DateCalc;    //Дата калькуляции.
  Date DB;          //Период начисления от ..
  Date DE;          //до ..

  /**
   * Each inner list holds a rate start date, st and srok at indexes 0, 1 and 2, in ascending date
   * order as ставкаЗагрузить loads them.
   */
  ArrayList<ArrayList> СтавкиРеф = new ArrayList<>();
  /**
   * Filled in the order paycache returns periods, ascending by period, which is the order оплатить
   * uses to pay debts oldest first.
   */
  ArrayList<Kvit> ArrPD = new ArrayList<>();       //массив периодов долгов
  ArrayList<Payment> ArrPay = new ArrayList<>();   //массив платежей

  /**
   * Both totals are reset at the start of расчет and summed there across all periods.
   */
  BigDecimal ИтогоПени = Ноль;
  BigDecimal СуммаДолга = Ноль;

  final static int Ставка_0 = 0;
  final static int Ставка_1_300 = 1;
  final static int Ставка_1_130 = 2;

  /**
   * Indexed by the Ставка_ constants, so a Calc's доляСтавки selects the label written to the
   * dolya column.
   */
  private final static String[] ТЕКСТДОЛИ = {"0", "1/300", "1/130"};


  // новый период долга
  //------------------------------------------------------------------

  public class Kvit implements Comparable<Kvit> {

    /**
     * Column indexes into a СтавкиРеф row passed to ставкаНайти; index 0 is the start date.
     */
    public final static int ПолеСтавка = 1;
    public final static int ПолеСрок = 2;

    public Date period;             // период за который долг
    public BigDecimal charge;
    public BigDecimal начислено;
    public BigDecimal оплачено;
    public Date ДатаВозникновенияДолга;
    public BigDecimal ВсегоПени;
    /**
     * Sorted by db; debt rows cover contiguous intervals and payment rows (флагоплаты 1) are
     * single-day rows carrying a negative долг.
     */
    ArrayList<Calc> calc = new ArrayList();

    // создаем период долга и регистрируем его в общем списке
    public Kvit(Date adb, Date ade, BigDecimal asm) throws Exception {
      // The debt start date is the period plus one month plus the srok of the rate row in force on
      // the period date. If no row applies, ставкаНайти returns Ноль and no days are added.
      // Constructing a Kvit also appends it to the outer ArrPD list, so callers need not keep the
      // reference.
      period = adb;
      BigDecimal Установленный_срок = ставкаНайти(adb, ПолеСрок);
      ДатаВозникновенияДолга = period.addMonth(1).addDay(Установленный_срок.intValue());

      // запишем в calc исходный период
      Calc rc = new Calc();
      rc.db = ДатаВозникновенияДолга;
      rc.de = ade;
      начислено = asm; оплачено = Ноль;
      calc.add(rc);
      ArrPD.add(this);

    }

    // распределить платеж на существующие строки
    private BigDecimal добавитьОплату(Date adb, BigDecimal a_sm)  throws Exception{

      Calc rc = null;
      BigDecimal Остаток = a_sm;  // остаток, что не распределено
      // The amount applied is capped at начислено minus оплачено, and whatever exceeds it is
      // returned for other periods. A period with nonpositive начислено or nothing left unpaid
      // returns the full input.
      BigDecimal СуммаОплаты = Остаток;

      if(начислено.compareTo(Ноль) <= 0) return Остаток;
      if(СуммаОплаты.compareTo(начислено.subtract(оплачено))  > 0)  СуммаОплаты = начислено.subtract(оплачено) ;
      if(СуммаОплаты.compareTo(Ноль) <= 0) return Остаток;

      // разбить существующие строки, вставить строку с оплатой
      int n = 0;
      while (n < calc.size()) {
        rc = calc.get(n);
        // ищем строку, в интервал которой попадает дата оплаты
        if (adb.before(rc.db)) {n++; continue;};
        if (!adb.before(rc.de)) {n++; continue;};

        // The clone keeps interval, share, rate and moratorium flag; its долг, флагоплаты, дней
        // and пени start from their defaults.
        Calc rcnew = rc.clone(); // разбить на 2 и еще вставим
        rcnew.db = adb.addDay(1);
        rc.de = adb;
        calc.add(rcnew);
        break; // строка найдена и разбита
      }

      // вставим строку с суммой долга, которому соответствует сумма оплаты
      rc = new Calc();
      // If the payment date falls before the debt start, no row is split and this row sorts first,
      // so the whole debt is reduced from its start.
      rc.db = adb; rc.de = adb;
      rc.долг = Ноль.subtract(СуммаОплаты); rc.флагоплаты = 1;
      calc.add(rc);
      // Collections.sort is stable and compareTo uses only db, so a payment row sharing db with a
      // debt row stays after it and the debt row keeps the pre-payment balance.
      Collections.sort(calc);
      оплачено = оплачено.add(СуммаОплаты);
      Остаток = Остаток.subtract(СуммаОплаты);
      return Остаток;
    }

    // разбить строку, в которую попадает дата, на две начиная с этой даты
    private void разбить(Date adb)  throws Exception{

      int n = 0;
      while (n < calc.size()) {
        // ищем строку, чтоб ее разбить
        Calc rc = calc.get(n);
        // дата должна лежать строго внутри интервала строки
        if (!adb.after(rc.db)) {n++; continue;};
        if (!adb.before(rc.de)) {n++; continue;};

        Calc rcnew = rc.clone(); // разбить на 2 и еще вставим
        rcnew.db = adb;
        // Example: a row covering days 1 to 20 split at day 11 becomes rows 1 to 10 and 11 to 20.
        rc.de = adb.addDay(-1);
        calc.add(rcnew);
        Collections.sort(calc);
        break; // строка найдена и разбита
      }
    }



    // установить доли и разбить по строкам там где доли меняются
    private void установитьДолю()  throws Exception{

      // Rows starting before day 30 after the debt start keep share Ставка_0. Rows from day 30 up
      // to day 90 get 1/300, and rows from day 90 on get 1/130. The boundaries are split first so
      // each row has a single share.
      Date Через30Дней = ДатаВозникновенияДолга.addDay(30);
      Date Через90Дней = ДатаВозникновенияДолга.addDay(90);

      разбить(Через30Дней); разбить(Через90Дней);

      for (int n = 0; n < calc.size(); n++) {
        Calc rc = calc.get(n);
        // Rows with negative debt (payment rows) are forced to share zero so they never price a
        // penalty.
        if (rc.долг.compareTo(Ноль) < 0 ) {rc.доляСтавки = Ставка_0; continue;} //оплаты не считаем.
        if (!rc.db.before(Через30Дней) & rc.db.before(Через90Дней)) rc.доляСтавки = Ставка_1_300;
        if (!rc.db.before(Через90Дней)) rc.доляСтавки = Ставка_1_130;
      }
    }

    // разбить на периоды по ставкам рефинансирования. установить ставку для каждого периода.
    private void установитьПериодыСтавки()  throws Exception{

      // Splitting at every rate start date lets each resulting row carry one rate, looked up from
      // its own first day.
      for ( int i = 0; i < СтавкиРеф.size(); i++) {
        ArrayList Строка = СтавкиРеф.get(i);
        Date НачалоСтавки = (Date)Строка.get(0);
        разбить(НачалоСтавки);
      }

      for (int n = 0; n < calc.size(); n++) {
        Calc rc = calc.get(n);
        rc.ставка = ставкаНайти(rc.db, ПолеСтавка);
      }

    }

    // разбить на периоды по мараторию. установить признак маратория.
    private void установитьМараторий()  throws Exception{

      // Rows whose first day falls in the half-open window between these two dates get мараторий
      // set, which later zeroes their penalty.
      Date db = new Date("6.04.2020"); разбить(db);
      Date de = new Date("1.01.2021"); разбить(de);  // 31.12.2020 включительно

      for (int n = 0; n < calc.size(); n++) {
        Calc rc = calc.get(n);
        if (!rc.db.before(db) & rc.db.before(de)) rc.мараторий = 1;
      }
    }

    // найти ставку/срок  для даты
    private BigDecimal ставкаНайти(Date adt, int НомерПоля)  throws Exception{

      // Rates are matched by half-open intervals [start of row i-1, start of row i). A date on or
      // after the last start takes the last row, and a date before the first start, or an empty
      // table, yields Ноль. Example: with rows starting at dates A < B, a date between them takes
      // row A's field, and a date equal to B takes row B's.
      BigDecimal Ставка = null;
      if (СтавкиРеф.size() == 1) {
        ArrayList Строка = СтавкиРеф.get(0);
        Date db = (Date) Строка.get(0);
        if (!adt.before(db)) Ставка = (BigDecimal) Строка.get(НомерПоля);
      }

      for (int i = 1; i < СтавкиРеф.size(); i++) {
        ArrayList ПредСтрока = СтавкиРеф.get(i - 1);
        ArrayList Строка = СтавкиРеф.get(i);
        Date db = (Date) ПредСтрока.get(0);
        Date de = (Date) Строка.get(0);
        if (!adt.before(db) & adt.before(de)) {
          Ставка = (BigDecimal) ПредСтрока.get(НомерПоля);
          break;
        }
      }

      if (Ставка == null & СтавкиРеф.size() > 0) {
        ArrayList Строка = СтавкиРеф.get(СтавкиРеф.size() - 1);
        Date db = (Date) Строка.get(0);
        if (!adt.before(db)) Ставка = (BigDecimal) Строка.get(НомерПоля);
      }
      if (Ставка == null) Ставка = Ноль;
      return Ставка;
    }

    @Override
    public int compareTo(Kvit arg) {
      int res = 0;
      if (period.after(arg.period)) res = 1;
      if (period.before(arg.period)) res = -1;
      return res;
    }

    public final String toString() {
      // Used by сохранитьКакФайл as the heading line for each period in the log.
      return "\r\n"+"(" + period.toReport(1) + ") долг с " + ДатаВозникновенияДолга + " : н(" + начислено + ")" + ", о(" + оплачено + ")" + ", Пени:" + ВсегоПени;
    }
  }

  // период расчета пени

  public class Calc implements Comparable<Calc> {
    public Date db;
    public Date de;
    public BigDecimal долг = Ноль;
    public int доляСтавки = 0;
    public BigDecimal ставка = Ноль;
    public int мараторий = 0;
    public int флагоплаты = 0;
    public long дней = 0;
    public BigDecimal пени = Ноль;

    @Override
    public int compareTo(Calc arg) {
      // Only db is compared, so rows with the same start are equal and keep insertion order under
      // the stable sort.
      int res = 0;
      if (db.after(arg.db)) res = 1;
      if (db.before(arg.db)) res = -1;
      return res;
    }

    public final String toString() {

      String res;
      // Payment rows print just the date and the negative amount; debt rows show interval, days,
      // share, rate and penalty.
      if (флагоплаты == 0) {
        res = db + " - " + de + "(" + дней + "); д:" + долг + "; Доля:" + доляСтавки + "; ставка:" + ставка + "; Пени = " + пени;
        if (мараторий == 1) res = res + "; мараторий ";
      } else {
        res = db + "; д:" + долг + " Погашение части долга";
      }
      return res;
    }

    @Override
    public Calc clone() {
      Calc calc = new Calc();
      calc.db = db;
      calc.de = de;
      calc.доляСтавки = доляСтавки;
      calc.ставка = ставка;
      calc.мараторий = мараторий;
      return calc;
    }

    public void расчетпени() {
      // дней is daysAfter plus one, counting both ends of the interval as days of debt.
      дней = db.daysAfter(de) + 1;

      // The penalty is debt times days times rate, divided by Сто, then by 300 or 130 and rounded
      // half-up to two decimals. Share Ставка_0 leaves пени at its default.
      if (доляСтавки == Ставка_1_300) пени = долг.multiply(new BigDecimal(дней)).multiply(ставка).divide(Сто, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(300), 2, BigDecimal.ROUND_HALF_UP);
      if (доляСтавки == Ставка_1_130) пени = долг.multiply(new BigDecimal(дней)).multiply(ставка).divide(Сто, BigDecimal.ROUND_HALF_UP).divide(new BigDecimal(130), 2, BigDecimal.ROUND_HALF_UP);
      // The moratorium is checked last so it overrides any penalty computed above.
      if (мараторий == 1) пени = Ноль;

    }

  }

  // платежи

  public class Payment implements Comparable<Payment> {
    public Date дата;
    public BigDecimal сумма = Ноль;
    public Date период;

    public final String toString() {
      return "";
    }

    @Override
    public int compareTo(Payment o) {
      throw new UnsupportedOperationException("Not supported yet.");
    }
  }

  // расчет
  //------------------------------------------------------------------
  private void расчет()  throws Exception{

    int n = 0;

    ИтогоПени = Ноль;
    СуммаДолга = Ноль;

    // распределение долга
    //----------------------------------
    // по долям
    // по ставкам
    // маратории

    for (int i = 0; i < ArrPD.size(); i++) {
      Kvit PD = ArrPD.get(i);
      // Shares, rate periods and moratorium must be set before payments are applied. Splits made
      // by добавитьОплату clone these attributes rather than recompute them.
      PD.установитьДолю();
      PD.установитьПериодыСтавки();
      PD.установитьМараторий();
    }

    // распределение оплат
    //----------------------------------
    for (int i = 0; i < ArrPay.size(); i++) {
      Payment pm = ArrPay.get(i);
      // Payments without a charge period go to the oldest debts first; payments naming a period go
      // there first and then to the rest.
      if (pm.период == null) оплатить(pm.дата, pm.сумма);
      else оплатитьПериод(pm.дата, pm.сумма, pm.период);
    }


    //расчет
    //----------------------------------
    for (int i = 0; i < ArrPD.size(); i++) {
      Kvit PD = ArrPD.get(i);
      СуммаДолга = СуммаДолга.add(PD.начислено).subtract(PD.оплачено);

      PD.ВсегоПени = Ноль;
      // The running balance starts at the full charge and falls at each payment row as rows are
      // walked in date order.
      BigDecimal ОстатокДолга =  PD.начислено;

      for (n = 0; n < PD.calc.size(); n++) {
        Calc rc = PD.calc.get(n);
        if (rc.флагоплаты == 1) ОстатокДолга = ОстатокДолга.add(rc.долг).setScale(2, BigDecimal.ROUND_HALF_UP);  // приводим масштаб, чтобы нулевой остаток сравнивался как ноль
        else {
          // Each debt row is priced on the balance left after all earlier payment rows.
          rc.долг = ОстатокДолга;
          if (rc.долг.compareTo(Ноль) > 0) {
            rc.расчетпени();
            PD.ВсегоПени = PD.ВсегоПени.add(rc.пени);
            ИтогоПени = ИтогоПени.add(rc.пени);
          }else {// оплаты погасили весь долг, строку убираем
            // A row with no positive balance is removed and n is decremented so the next row, now
            // at this index, is not skipped; payment rows are never removed.
            PD.calc.remove(n);
            n--;
          }
        }
      }

    }
  }

  // загрузить ставки рефинансирования  
  //------------------------------------------------------------------
  private void ставкаЗагрузить(Statement аСоединение) throws Exception {

    // Ordered ascending because ставкаНайти relies on each row's successor to end its interval.
    String Запрос = "SELECT db, st, srok FROM d_cbrf_rate  ORDER BY db ASC";
    ResultSet Результат = аСоединение.executeQuery(Запрос);
    // The list is replaced, so a later load discards earlier rates.
    СтавкиРеф = new ArrayList<>();

    while (Результат.next()) {
      ArrayList Строка = new ArrayList<>();

      Date dt = new Date(Результат.getDate("db"));
      BigDecimal st = Результат.getBigDecimal("st");
      BigDecimal srok = Результат.getBigDecimal("srok");

      Строка.add(dt);
      Строка.add(st);
      Строка.add(srok);
      СтавкиРеф.add(Строка);
    }

  }

  // идентификаторы подставляются в SQL без кавычек, поэтому допускаются только целые числа
  private static void проверитьИдентификатор(String аЗначение) throws Exception {
    // Accepts digits with an optional leading minus and surrounding whitespace. A null value
    // passes, and anything else throws before the value reaches a query.
    if (аЗначение != null && !аЗначение.matches("\\s*-?\\d+\\s*"))
      throw new Exception("Недопустимый идентификатор: " + аЗначение);
  }

  // запустить в работу
  //------------------------------------------------------------------
  public String подготовитьДокумент(HashMap param)  throws Exception{

    Statement Соединение = null;

    try {

      Соединение = App_2.app.MainDBConnection.createStatement();

      // Expected keys are id, DocID, DateCalc, DB and DE; the three dates are parsed by tool.Date
      // from strings.
      AccountID = (String)param.get("id");
      bp_docID= (String)param.get("DocID");
      проверитьИдентификатор(AccountID);
      проверитьИдентификатор(bp_docID);
      // DateCalc becomes the end of every period's initial row, so penalties accrue up to it.
      DateCalc= new Date((String)param.get("DateCalc"));
      DB= new Date((String)param.get("DB"));
      DE= new Date((String)param.get("DE"));

      // загрузка ставок
      ставкаЗагрузить(Соединение);

      //подготовить данные из БД
      String Запрос = "SELECT period, remain, charge, paid FROM paycache "
            + "WHERE paycache.addr_b_accounts = " + AccountID 
            + " and period >= " + DB.toSQL() 
            + " and period < " + DE.toSQL()
            + " ORDER BY paycache.period ASC";
      ResultSet Результат = Соединение.executeQuery(Запрос);
      while (Результат.next()) {
        Date dt = new Date(Результат.getDate("period"));
        // ArrPD and ArrPay are not reset here, so a second call on the same instance adds to the
        // data of the first.
        new Kvit(dt, DateCalc, Результат.getBigDecimal("charge"));
      }

      // Only payments already linked to this penalty document are used, oldest first, so they are
      // applied to rows in payment-date order.
      Запрос = "SELECT datepayd, summa, datecharge FROM paypackageticket "
            + "WHERE addr_b_accounts = " + AccountID 
            + " and peni_bp_doc_id = " + bp_docID
            + " ORDER BY datepayd ASC";

      Результат = Соединение.executeQuery(Запрос);
      while (Результат.next()) {
        Payment pm = new Payment();
        pm.дата  = new Date(Результат.getDate("datepayd"));
        pm.сумма = Результат.getBigDecimal("summa");
        if (Результат.getDate("datecharge") != null) pm.период = new Date(Результат.getDate("datecharge"));
        ArrPay.add(pm);
      }

      расчет();
      сохранить(Соединение);

      System.out.print("CalculatePeni "+ bp_docID + "...Ok");
      // СуммаДолга is charged minus paid over all loaded periods, regardless of penalties.
      return "ResultCode = Ok |  SumPeni = " + ИтогоПени + " | " + " SumDolg = " + СуммаДолга;

    } catch (Exception ex) {
      throw ex;
    } finally {
      if (Соединение != null) {
        Соединение.close();
      }
    }

  }

  // оплата ближайшими 
  //------------------------------------------------------------------
  private BigDecimal оплатить(Date adb, BigDecimal a_sm)  throws Exception{

    Kvit PD;
    BigDecimal Остаток = a_sm;  // остаток, что не распределено

    // A zero or negative amount is returned unchanged without touching any period.
    if(a_sm.compareTo(Ноль) <= 0) return a_sm;

    for (int i = 0; i < ArrPD.size(); i++) {

      PD = ArrPD.get(i);
      Остаток = PD.добавитьОплату(adb, Остаток);
      // Stops once the payment is used up; any amount left after the last period is returned to
      // the caller.
      if(Остаток.compareTo(Ноль) <= 0) break;

    }

    return Остаток;
  }

  // внести оплату за период
  //------------------------------------------------------------------
  private BigDecimal оплатитьПериод(Date adb, BigDecimal a_sm, Date aperiod)  throws Exception{

    Kvit PD;
    BigDecimal Остаток = a_sm;  // остаток, что не распределено

    // Normalized to the first of the month so it matches Kvit periods, which come from paycache
    // dates.
    aperiod = aperiod.setDay(1);

    // поиск периода
    for (int i = 0; i < ArrPD.size(); i++) {
      PD = ArrPD.get(i);
      if (PD.period.equals(aperiod)) {

        // If no period matches, the full amount falls through to оплатить below.
        Остаток = PD.добавитьОплату(adb, a_sm);
        break;

      }
    }

    // оставшуюся сумму, если таковая есть, пустим на погашение остальных долгов
    Остаток = оплатить(adb, Остаток);
    return Остаток;

  }

  // сохранить 
  //------------------------------------------------------------------
  private void сохранить(Statement Соединение)  throws Exception{

    try {

      StringBuffer Strbuf = new StringBuffer();
      App_2.app.begin_transaction(Соединение);

      // Existing rows for the document are deleted inside the same transaction, so a failed save
      // leaves the previous result in place.
      Strbuf.append("DELETE FROM bp_doc007 WHERE id_bp_doc = ").append(bp_docID);
      Соединение.executeUpdate(Strbuf.toString());

      for (int i = 0; i < ArrPD.size(); i++) {

        Kvit PD = ArrPD.get(i);

        // A period with no rows still gets one line with its totals, zero detail values and both
        // interval ends set to the debt start.
        if (PD.calc.size() == 0) {
          Strbuf = new StringBuffer();
          Strbuf.append("INSERT INTO bp_doc007 (id_bp_doc, period, pstart, calc_charge, calc_paid, peni_vsego, pdb, pde, dolg, dolya, stav, fl_m, fl_p, k_dney, peni) VALUES (");
          Strbuf.append(bp_docID).append(", ");
          Strbuf.append(PD.period.toSQL()).append(", ");
          Strbuf.append(PD.ДатаВозникновенияДолга.toSQL()).append(", ");

          Strbuf.append(PD.начислено).append(", ");
          Strbuf.append(PD.оплачено).append(", ");
          Strbuf.append(PD.ВсегоПени).append(", ");

          Strbuf.append(PD.ДатаВозникновенияДолга.toSQL()).append(", ");
          Strbuf.append(PD.ДатаВозникновенияДолга.toSQL()).append(", ");

          Strbuf.append("0, "); //долг
          Strbuf.append("'', "); //доля ставки

          Strbuf.append("0, ");
          Strbuf.append("0, ");
          Strbuf.append("0, ");
          Strbuf.append("0, ");
          Strbuf.append("0)");

          Соединение.executeUpdate(Strbuf.toString());
        }

        for (int n = 0; n < PD.calc.size(); n++) {
          Calc rc = PD.calc.get(n);

          Strbuf = new StringBuffer();
          Strbuf.append("INSERT INTO bp_doc007 (id_bp_doc, period, pstart, calc_charge, calc_paid, peni_vsego, pdb, pde, dolg, dolya, stav, fl_m, fl_p, k_dney, peni) VALUES (");
          Strbuf.append(bp_docID).append(", ");
          Strbuf.append(PD.period.toSQL()).append(", ");
          Strbuf.append(PD.ДатаВозникновенияДолга.toSQL()).append(", ");

          Strbuf.append(PD.начислено).append(", ");
          Strbuf.append(PD.оплачено).append(", ");
          Strbuf.append(PD.ВсегоПени).append(", ");

          Strbuf.append(rc.db.toSQL()).append(", ");
          Strbuf.append(rc.de.toSQL()).append(", ");

          // The quote opened here and closed after the share label makes dolya a string literal.
          Strbuf.append(rc.долг).append(", '");
          Strbuf.append(ТЕКСТДОЛИ[rc.доляСтавки]).append("', ");

          Strbuf.append(rc.ставка).append(", ");
          Strbuf.append(rc.мараторий).append(", ");
          Strbuf.append(rc.флагоплаты).append(", ");
          Strbuf.append(rc.дней).append(", ");
          Strbuf.append(rc.пени).append(")");
          Соединение.executeUpdate(Strbuf.toString());
        }
      }
      App_2.app.commit_transaction(Соединение);

    } catch (Exception ex) {

      // Any failure rolls back both the delete and the inserts, then rethrows with a prefix naming
      // the save step.
      App_2.app.rollback_transaction(Соединение);
      throw new Exception("Сохранение документа расчет пени:" + ex.getMessage());
    }

  }

  // сохранить как файл

  private void сохранитьКакФайл()  throws Exception{

    FileOutputStream ostream = null;

    // Written under the application path in a TEMP subfolder. Each run overwrites the same file.
    ostream = new FileOutputStream(App_2.app.path + File.separator + "TEMP" + File.separator + "CalculatePeni.log");

    for (int i = 0; i < ArrPD.size(); i++) {
      Kvit PD = ArrPD.get(i);
      String lstr = PD.toString();
      for (int n = 0; n < PD.calc.size(); n++) {
        Calc rc = PD.calc.get(n);
        // Rows follow their period's heading line in their sorted order, with payment rows
        // interleaved by date.
        lstr = lstr + "\r\n" + rc;
      }

      // getBytes uses the platform default charset, so the log's encoding of the Cyrillic text
      // depends on the environment.
      byte[] buffer = lstr.getBytes();
      ostream.write(buffer);

    }

    String lstr = "\r\nОсновной долг: " + СуммаДолга;
    lstr = lstr + "\r\nИтого пени: " + ИтогоПени;

    byte[] buffer = lstr.getBytes();
    ostream.write(buffer);
    ostream.close();

  }

  public static void main(String[] args) throws Exception {
  }

}
