package tool;

/**
 * Closed date range: Begin and End are both inclusive days. When isEmpty is true, both fields are
 * null. Otherwise neither is null and Begin is never after End.
 */
public class Period {

	protected Date Begin;
	protected Date End;
	protected boolean isEmpty;

	/**
	 * Alignment modes for выровнять, chosen separately for the begin side and the end side.
	 */
	public static final int СУЗИТЬ = 0;
	public static final int РАСШИРИТЬ = 1;
	public static final int НЕ_ВЫРАВНИВАТЬ = 2;

	public Period() {
		Begin = null;
		End = null;
		isEmpty = true;
	}

	/**
	 * A null on either side makes the whole period empty. This differs from setPeriod(Date, Date),
	 * which treats a single null as an open side.
	 */
	public Period(Date d1, Date d2) {
		if (d1 == null || d2 == null) {
			Begin = null;
			End = null;
			isEmpty = true;
		} else {
			Begin = new Date(d1);
			End = new Date(d2);
			// The dates may come in either order; упорядочить swaps them.
			упорядочить();
		}
	}

	public Period(Period inPeriod) {
		setPeriod(inPeriod.getBegin(), inPeriod.getEnd());
	}

	/**
	 * Counts both end days by walking one day at a time, so the cost grows with the length. For
	 * example, 27.2.2007–3.3.2007 gives 5.
	 */
	public int countDays() {
		if (isEmpty)
			return 0;
		int days = 1;
		Date date = this.getBegin();
		while (date.before(End)) {
			date = date.addDay(1);
			days++;
		}
		return days;
	}

	public int countMonths() {
		if (isEmpty)
			return 0;
		// The +1 counts the first month as well. The tests expect 10 for 1.4.1999–1.1.2000 and 1
		// for a single day.
		return Date.CountAnyMonths(Begin, End) + 1;
	}

	/**
	 * A single null side means an open side, filled with the min or max date. Only both null gives
	 * the empty period.
	 */
	private void detect_isEmpty() {
		if (Begin == null && End == null) {
			isEmpty = true;
		} else {
			isEmpty = false;
			if (Begin == null) {
				Begin = Date.getMinDate();
			}
			if (End == null) {
				End = Date.getMaxDate();
			}
		}
	}

	/**
	 * This overloads rather than overrides equals(Object), so equals(Object) calls and hash
	 * collections still compare by identity. Any two empty periods are equal.
	 */
	public boolean equals(Period inPeriod) {
		if (inPeriod == null) {
			return false;
		}
		if (isEmpty || inPeriod.пустой()) {
			if (isEmpty && inPeriod.пустой())
				return true;
			else
				return false;
		}
		if (this.End.equals(inPeriod.getEnd())
				&& this.Begin.equals(inPeriod.getBegin())) {
			return true;
		} else {
			return false;
		}
	}

	public Date getBegin() {
		if (isEmpty)
			return null;
		// Returns a new object, so callers never hold the field itself.
		return new Date(Begin);
	}

	public Date getEnd() {
		if (isEmpty)
			return null;
		return new Date(End);
	}

	/**
	 * Each entry covers a whole calendar month, so the first and last may reach past this period.
	 * For example, 16.11.2002–15.1.2003 gives three months, from 1.11.2002 to 31.1.2003. An empty
	 * period gives an empty array, and the loop never reads the null begin.
	 */
	public Period[] getMonths() {
		Period[] newPeriod = new Period[this.countMonths()];
		Date tmpDate = this.getBegin();
		for (int i = 0; i < newPeriod.length; i++) {
			newPeriod[i] = new Period(tmpDate, tmpDate);
			// Widening a one-day period on both sides turns it into the whole month containing
			// that day.
			newPeriod[i].выровнять(РАСШИРИТЬ, РАСШИРИТЬ);
			tmpDate = tmpDate.addMonth(1);
		}
		return newPeriod;
	}

	public Period getPeriod() {
		return new Period(this);
	}
	/**
	 * Self-check that prints only one overall result. The test_ methods always return true and
	 * report failures by printing them.
	 */
	public static void main(String[] args) {
		test_countDays();
		test_периодВозраста();
		boolean res = true;
		boolean tmpres = true;
		Period d1 = new Period();
		Period d2 = new Period(null, new Date(1, 1, 1999));
		Period d3 = new Period(new Date(1, 1, 1999), new Date(5, 5, 2000));
		Period d4 = new Period(new Date(1, 1, 2000), new Date(1, 4, 1999));
		tmpres = d1.equals(d2);
		if (!tmpres) {
			res = false;
		}
		tmpres = d1.equals(d3);
		if (tmpres) {
			res = false;
		}
		tmpres = d4.equals(d3);
		if (tmpres) {
			res = false;
		}
		Period d5 = d3.пересечение(d4);
		Period d6 = new Period(new Date(1, 4, 1999), new Date(1, 1, 2000));
		tmpres = d6.equals(d5);
		if (!tmpres) {
			res = false;
		}
		d5 = d1.пересечение(d4);
		d6 = new Period();
		tmpres = d6.equals(d5);
		if (!tmpres) {
			res = false;
		}
		d5 = d3.объединение(d4);
		tmpres = d3.equals(d5);
		if (!tmpres) {
			res = false;
		}
		if (!(new Period(new Date(5, 5, 1990), new Date(1, 1, 2003))).equals(new Period(
				new Date(5, 5, 1990), new Date(4, 5, 1997)).объединение(
				new Period(new Date(5, 5, 1992), new Date(1, 1, 2003))))) {
			res = false;
		}
		if (!(new Period()).equals(new Period(new Date(5, 5, 1990), new Date(1, 1,
				2003)).пересечение(new Period(new Date(2, 1, 2003), new Date(1, 10,
				2003))))) {
			res = false;
		}
		if (!(new Period()).equals((new Period()).объединение(new Period()))) {
			res = false;
		}
		if (!(new Period(new Date(5, 5, 1998), new Date(2, 3, 1999))).equals(new Period(
				new Date(5, 5, 1998), new Date(2, 3, 1999)).объединение(new Period()))) {
			res = false;
		}
		if (!(new Period(new Date(5, 5, 1997), new Date(2, 11, 1999))).equals(new Period(
				new Date(5, 5, 1998), new Date(2, 3, 1999)).объединение(
				new Period(new Date(5, 5, 1997), new Date(2, 11, 1999))))) {
			res = false;
		}
		if (!(new Period(new Date(5, 5, 1990), new Date(2, 11, 1999))).equals(new Period(
				new Date(5, 5, 1990), new Date(4, 5, 1997)).объединение(
				new Period(new Date(5, 5, 1997), new Date(2, 11, 1999))))) {
			res = false;
		}
		if ((new Period(new Date(1, 4, 1999), new Date(1, 1, 2000)))
				.countMonths() != 10) {
			res = false;
		}
		if ((new Period(new Date(8, 4, 1998), new Date(15, 1, 2000)))
				.countMonths() != 22) {
			res = false;
		}
		if ((new Period(new Date(8, 4, 1998), new Date(8, 4, 1998)))
				.countMonths() != 1) {
			res = false;
		}
		if ((new Period()).countMonths() != 0) {
			res = false;
		}
		d1.setPeriod(new Period());
		d1.дополнение(null, null);
		d2.setPeriod(Date.getMinDate(), Date.getMaxDate());
		d3.setPeriod(Date.getMinDate(), Date.getMaxDate());
		d1.дополнение(d4, d5);
		if (!d4.equals(d2) || !d5.equals(d3)) {
			res = false;
		}
		d1.setPeriod(Date.getMinDate(), Date.getMaxDate());
		d2.setPeriod();
		d3.setPeriod();
		d1.дополнение(d4, d5);
		if (!d4.equals(d2) || !d5.equals(d3)) {
			res = false;
		}
		d1.setPeriod(Date.getMinDate(), new Date(5, 5, 2002));
		d2.setPeriod();
		d3.setPeriod(new Date(6, 5, 2002), Date.getMaxDate());
		d1.дополнение(d4, d5);
		if (!d4.equals(d2) || !d5.equals(d3)) {
			res = false;
		}
		d1.setPeriod(new Date(5, 5, 2002), Date.getMaxDate());
		d2.setPeriod(Date.getMinDate(), new Date(4, 5, 2002));
		d3.setPeriod();
		d1.дополнение(d4, d5);
		if (!d4.equals(d2) || !d5.equals(d3)) {
			res = false;
		}
		d1.setPeriod(new Date(5, 5, 2002), new Date(31, 5, 2002));
		d2.setPeriod(Date.getMinDate(), new Date(4, 5, 2002));
		d3.setPeriod(new Date(1, 6, 2002), Date.getMaxDate());
		d1.дополнение(d4, d5);
		if (!d4.equals(d2) || !d5.equals(d3)) {
			res = false;
		}
		d1.setPeriod(new Date(5, 5, 2002), new Date(31, 5, 2002));
		d2 = null;
		d3.setPeriod(new Date(1, 6, 2002), Date.getMaxDate());
		d1.дополнение(d4, d5);
		if (!d5.equals(d3)) {
			res = false;
		}
		d1.setPeriod(new Date(5, 5, 2002), new Date(30, 6, 2002));
		d1.выровнять(СУЗИТЬ, СУЗИТЬ);
		if (!(new Period(new Date(1, 6, 2002), new Date(30, 6, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(new Date(1, 5, 2002), new Date(30, 6, 2002));
		d1.выровнять(СУЗИТЬ, СУЗИТЬ);
		if (!(new Period(new Date(1, 5, 2002), new Date(30, 6, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(new Date(1, 5, 2002), new Date(30, 6, 2002));
		d1.выровнять(РАСШИРИТЬ, СУЗИТЬ);
		if (!(new Period(new Date(1, 5, 2002), new Date(30, 6, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(new Date(30, 5, 2002), new Date(30, 6, 2002));
		d1.выровнять(РАСШИРИТЬ, СУЗИТЬ);
		if (!(new Period(new Date(1, 5, 2002), new Date(30, 6, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(new Date(30, 5, 2002), new Date(30, 6, 2002));
		d1.выровнять(РАСШИРИТЬ, РАСШИРИТЬ);
		if (!(new Period(new Date(1, 5, 2002), new Date(30, 6, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(new Date(30, 5, 2002), new Date(15, 6, 2002));
		d1.выровнять(РАСШИРИТЬ, РАСШИРИТЬ);
		if (!(new Period(new Date(1, 5, 2002), new Date(30, 6, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(new Date(30, 5, 2002), new Date(15, 6, 2002));
		d1.выровнять(РАСШИРИТЬ, НЕ_ВЫРАВНИВАТЬ);
		if (!(new Period(new Date(1, 5, 2002), new Date(15, 6, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(new Date(30, 5, 2002), new Date(15, 6, 2002));
		d1.выровнять(НЕ_ВЫРАВНИВАТЬ, НЕ_ВЫРАВНИВАТЬ);
		if (!(new Period(new Date(30, 5, 2002), new Date(15, 6, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(new Date(30, 5, 2002), new Date(15, 6, 2002));
		d1.выровнять(РАСШИРИТЬ, СУЗИТЬ);
		if (!(new Period(new Date(1, 5, 2002), new Date(31, 5, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(Date.getMinDate(), new Date(15, 6, 2002));
		d1.выровнять(РАСШИРИТЬ, СУЗИТЬ);
		if (!(new Period(Date.getMinDate(), new Date(31, 5, 2002))).equals(d1)) {
			res = false;
		}
		d1.setPeriod(Date.getMinDate(), Date.getMaxDate());
		d1.выровнять(РАСШИРИТЬ, СУЗИТЬ);
		if (!(new Period(Date.getMinDate(), Date.getMaxDate())).equals(d1)) {
			res = false;
		}
		d1 = new Period(Date.getMinDate(), new Date(15, 6, 2002));
		d2 = new Period(new Date(15, 6, 2002), new Date(15, 6, 2002));
		if (!d1.левее(d2)) {
			res = false;
		}
		d1 = new Period(new Date(16, 6, 2002), new Date(15, 6, 2002));
		d2 = new Period(new Date(15, 6, 2002), new Date(15, 6, 2002));
		if (d1.левее(d2)) {
			res = false;
		}
		d1 = new Period();
		d2 = new Period(new Date(15, 6, 2002), new Date(15, 6, 2002));
		if (d1.левее(d2)) {
			res = false;
		}
		d1 = new Period();
		Period[] pers = d1.getMonths();
		if (pers.length != 0) {
			res = false;
		}
		d1 = new Period(new Date(16, 6, 2002), new Date(15, 6, 2002));
		pers = d1.getMonths();
		if (!pers[0].equals(new Period(new Date(1, 6, 2002), new Date(30, 6, 2002)))) {
			res = false;
		}
		d1 = new Period(new Date(16, 11, 2002), new Date(15, 1, 2003));
		pers = d1.getMonths();
		if (!pers[0].equals(new Period(new Date(1, 11, 2002), new Date(30, 11, 2002)))) {
			res = false;
		}
		if (!pers[1].equals(new Period(new Date(1, 12, 2002), new Date(31, 12, 2002)))) {
			res = false;
		}
		if (!pers[2].equals(new Period(new Date(1, 1, 2003), new Date(31, 1, 2003)))) {
			res = false;
		}
		if (pers.length != 3) {
			res = false;
		}
		Console.print("\r\nРезультат " + res);
	}
	/**
	 * Goes through упорядочить so that isEmpty is derived the same way as in the other setters.
	 */
	public void setPeriod() {
		Begin = null;
		End = null;
		isEmpty = true;
		упорядочить();
	}
	/**
	 * Unlike the two-date constructor, one null here leaves that side open (min or max date)
	 * instead of emptying the period.
	 */
	public void setPeriod(Date d1, Date d2) {
		if (d1 == null) {
			Begin = null;
		} else {
			Begin = new Date(d1);
		}
		if (d2 == null) {
			End = null;
		} else {
			End = new Date(d2);
		}
		упорядочить();
	}
	public void setPeriod(Period inPeriod) {
		setPeriod(inPeriod.getBegin(), inPeriod.getEnd());
	}
	private static boolean test_countDays() {
		try {
			System.out.print("\r\nТестирование Period.countDays() ");
			// Проверка пустого множества
			System.out.print("\r\n1.- Пустое множество ");
			Period p1 = new Period();
			long countDays = p1.countDays();
			long days = 0;

			if (countDays != days) {
				throw new Exception("\r\n неверное количество дней " + countDays
						+ ". Должно быть " + days + " в периоде " + p1);
			}
			System.out.print(" - OK");
			System.out.print("\r\n2.");
			// Проверка общего случая
			p1 = new Period(Date.getMinDate(), new Date(3, 1, 1900));
			countDays = p1.countDays();
			days = 3;

			if (countDays != days) {
				throw new Exception("\r\n неверное количество дней " + countDays
						+ ". Должно быть " + days + " в периоде " + p1);
			}
			System.out.print(" - OK");
			System.out.print("\r\n3.");
			// Проверка общего случая
			p1 = new Period(new Date(3, 4, 1976), new Date(3, 4, 1977));
			countDays = p1.countDays();
			days = 366;

			if (countDays != days) {
				throw new Exception("\r\n неверное количество дней " + countDays
						+ ". Должно быть " + days + " в периоде " + p1);
			}
			System.out.print(" - OK");
			System.out.print("\r\n4.");
			// Проверка общего случая
			p1 = new Period(new Date(27, 2, 2007), new Date(3, 3, 2007));
			countDays = p1.countDays();
			days = 5;

			if (countDays != days) {
				throw new Exception("\r\n неверное количество дней " + countDays
						+ ". Должно быть " + days + " в периоде " + p1);
			}
			System.out.print(" - OK");
			System.out.print("\r\n5.");
			// Проверка общего случая
			p1 = new Period(new Date(29, 12, 2006), new Date(3, 3, 2007));
			countDays = p1.countDays();
			days = 65;

			if (countDays != days) {
				throw new Exception("\r\n неверное количество дней " + countDays
						+ ". Должно быть " + days + " в периоде " + p1);
			}
			System.out.print(" - OK");
		} catch (Exception ex) {
			System.out.print("\r\n: " + ex);
		}
		return true;
	}
	private static boolean test_периодВозраста() {
		try {
			System.out.print("\r\nТестирование Period.периодВозраста() ");
			// Проверка пустого множества
			System.out.print("\r\n1.- датаРождения = null");
			Date датаРождения = null;
			int месяцНачало = 10;
			int месяцКонец = 12;
			Period resultOK = new Period();
			Period resultCount = Period.периодВозраста(датаРождения, месяцНачало,
					месяцКонец);

			if (!resultOK.equals(resultCount)) {
				throw new Exception("\r\n неверно расчитан период " + resultCount
						+ ". Должно быть " + resultOK);
			}
			System.out.print(" - OK");
			System.out.print("\r\n2.- месяцНачало > месяцКонец");
			датаРождения = new Date(25, 5, 1980);
			месяцНачало = 13;
			месяцКонец = 12;
			resultOK = new Period();
			resultCount = Period.периодВозраста(датаРождения, месяцНачало,
					месяцКонец);
			if (!resultOK.equals(resultCount)) {
				throw new Exception("\r\n неверно расчитан период " + resultCount
						+ ". Должно быть " + resultOK);
			}
			System.out.print(" - OK");
			System.out.print("\r\n3.- месяцНачало = месяцКонец");
			датаРождения = new Date(25, 5, 1980);
			месяцНачало = 0;
			месяцКонец = 0;
			resultOK = new Period(new Date(25, 5, 1980), new Date(24, 6, 1980));
			resultCount = Period.периодВозраста(датаРождения, месяцНачало,
					месяцКонец);
			if (!resultOK.equals(resultCount)) {
				throw new Exception("\r\n неверно расчитан период " + resultCount
						+ ". Должно быть " + resultOK);
			}
			System.out.print(" - OK");
			System.out.print("\r\n4.- месяцНачало = месяцКонец");
			датаРождения = new Date(25, 5, 1980);
			месяцНачало = 24;
			месяцКонец = 24;
			resultOK = new Period(new Date(25, 5, 1982), new Date(24, 6, 1982));
			resultCount = Period.периодВозраста(датаРождения, месяцНачало,
					месяцКонец);
			if (!resultOK.equals(resultCount)) {
				throw new Exception("\r\n неверно расчитан период " + resultCount
						+ ". Должно быть " + resultOK);
			}
			System.out.print(" - OK");
			System.out.print("\r\n4 16-18");
			// Проверка общего случая
			датаРождения = new Date(25, 5, 1980);
			месяцНачало = 192;
			месяцКонец = 215;
			resultOK = new Period(new Date(25, 5, 1996), new Date(24, 5, 1998));
			resultCount = Period.периодВозраста(датаРождения, месяцНачало,
					месяцКонец);
			if (!resultOK.equals(resultCount)) {
				throw new Exception("\r\n неверно расчитан период " + resultCount
						+ ". Должно быть " + resultOK);
			}
			System.out.print(" - OK");
			System.out.print("\r\n5 3-6 29 февраля");
			// Проверка общего случая
			датаРождения = new Date(29, 2, 2008);
			месяцНачало = 36;
			месяцКонец = 71;
			resultOK = new Period(new Date(28, 2, 2011), new Date(27, 2, 2014));
			resultCount = Period.периодВозраста(датаРождения, месяцНачало,
					месяцКонец);
			if (!resultOK.equals(resultCount)) {
				throw new Exception("\r\n неверно расчитан период " + resultCount
						+ ". Должно быть " + resultOK);
			}
			System.out.print(" - OK");
			System.out.print("\r\n6 6-16 29 февраля");
			// Проверка общего случая
			датаРождения = new Date(29, 2, 2008);
			месяцНачало = 72;
			месяцКонец = 191;
			resultOK = new Period(new Date(28, 2, 2014), new Date(28, 2, 2024));
			resultCount = Period.периодВозраста(датаРождения, месяцНачало,
					месяцКонец);
			if (!resultOK.equals(resultCount)) {
				throw new Exception("\r\n неверно расчитан период " + resultCount
						+ ". Должно быть " + resultOK);
			}
			System.out.print(" - OK");
			System.out.print("\r\n7 16-18 29 февраля");
			// Проверка общего случая
			датаРождения = new Date(29, 2, 2008);
			месяцНачало = 192;
			месяцКонец = 215;
			resultOK = new Period(new Date(29, 2, 2024), new Date(27, 2, 2026));
			resultCount = Period.периодВозраста(датаРождения, месяцНачало,
					месяцКонец);
			if (!resultOK.equals(resultCount)) {
				throw new Exception("\r\n неверно расчитан период " + resultCount
						+ ". Должно быть " + resultOK);
			}
			System.out.print(" - OK");

		} catch (Exception ex) {
			System.out.print("\r\n: " + ex);
		}
		return true;
	}
	/**
	 * Writes the literal null for each missing side. An empty period becomes "null, null".
	 */
	public String toSQL() {
		return ((Begin == null) ? "null" : Begin.toSQL()) + ", "
				+ ((End == null) ? "null" : End.toSQL());
	}
	@Override
	public String toString() {
		String s = "";
		if (isEmpty) {
			s += "[-]";
		} else {
			s += "[";
			s += Begin + ";" + End + "]";
		}
		return s;
	}
	/**
	 * Narrowing both sides of a span shorter than a whole month can push Begin past End. That
	 * result becomes empty and is not swapped. For example, 30.5.2002–15.6.2002 with РАСШИРИТЬ,
	 * СУЗИТЬ gives 1.5.2002–31.5.2002.
	 */
	public void выровнять(int режимНачало, int режимКонец) {
		if (пустой()) {
			return;
		}
		if (режимНачало != НЕ_ВЫРАВНИВАТЬ) {
			выровнятьНачало(режимНачало);
		}
		if (режимКонец != НЕ_ВЫРАВНИВАТЬ) {
			выровнятьКонец(режимКонец);
		}
		if (Begin.after(End)) {
			Begin = null;
			End = null;
			isEmpty = true;
		}
	}
	private void выровнятьКонец(int режим) {
		// An end at the max date is an open side and stays as it is.
		if (пустой() || End.equals(Date.getMaxDate()))
			return;
		if (режим == СУЗИТЬ) {
			// СУЗИТЬ keeps an end that already falls on a month's last day. Otherwise it falls
			// back to the last day of the previous month. Every other mode value widens the end.
			if (!End.getDateLastDay().equals(End)) {
				End = End.addMonth(-1).getDateLastDay();
			}
		} else {
			End = End.getDateLastDay();
		}
	}
	private void выровнятьНачало(int режим) {
		// A begin at the min date is an open side and stays as it is.
		if (пустой() || Begin.equals(Date.getMinDate()))
			return;
		if (режим == СУЗИТЬ) {
			// СУЗИТЬ moves a begin that is not on the 1st to the 1st of the next month. For
			// example, 5.5.2002 becomes 1.6.2002.
			if (Begin.getDay() != 1) {
				Begin = Begin.setDay(1).addMonth(1);
			}
		} else {
			Begin = Begin.setDay(1);
		}
	}
	// Заменяет периоды на дополнение относительно данного
	// Если результат - пустой период, то возвращается просто пустой период
	public void дополнение(Period p1, Period p2) {
		// Either argument may be null to skip that side. The results are written into the given
		// objects, not returned.
		if (p1 != null) {
			if (пустой()) {
				p1.setPeriod(Date.getMinDate(), Date.getMaxDate());

			} else if (getBegin().equals(Date.getMinDate())) {
				// левая часть равна минимальной дате, значит результат - пустое
				// множество
				p1.setPeriod(new Period());
			} else {
				// The part before this period ends the day before Begin. For example,
				// 5.5.2002–31.5.2002 gives min..4.5.2002 here and 1.6.2002..max on the right.
				p1.setPeriod(Date.getMinDate(), getBegin().addDay(-1));
			}
		}

		if (p2 != null) {
			if (пустой()) {
				p2.setPeriod(Date.getMinDate(), Date.getMaxDate());
			} else if (getEnd().equals(Date.getMaxDate())) {
				p2.setPeriod(new Period());
			} else {
				p2.setPeriod(getEnd().addDay(1), Date.getMaxDate());
			}
		}
	}
	// Проверяет находится ли левая дата периода левее левой даты периода p
	// Если период или период p пуст, то возвращается false
	public boolean левее(Period p) {
		if (пустой()) {
			return false;
		}
		if (p.пустой()) {
			return false;
		}
		// Only begin dates are compared, and strictly. Equal begins give false, as with 15.6–16.6
		// against 15.6–15.6.
		if (this.getBegin().before(p.getBegin())) {
			return true;
		} else {
			return false;
		}
	}
	public Period объединение(Period inPeriod) {
		if (isEmpty) {
			return new Period(inPeriod);
		}
		if (inPeriod.пустой()) {
			return new Period(this);
		}
		// Periods that neither overlap nor touch give an empty result, not a range spanning the
		// gap. Touching means one ends the day before the other begins. For example,
		// 5.5.1990–4.5.1997 and 5.5.1997–2.11.1999 join into 5.5.1990–2.11.1999.
		if (this.пересечение(inPeriod).пустой()
				&& !this.getEnd().addDay(1).equals(inPeriod.getBegin())
				&& !inPeriod.getEnd().addDay(1).equals(this.getBegin())) {
			return new Period();
		}
		Date d1 = inPeriod.getBegin();
		Date d2 = inPeriod.getEnd();

		if (d1.after(this.getBegin())) {
			d1 = this.getBegin();
		}
		if (d2.before(this.getEnd())) {
			d2 = this.getEnd();
		}
		return new Period(d1, d2);
	}
	public Period пересечение(Period inPeriod) {
		if (пустой() || inPeriod.пустой()) {
			return new Period();
		}
		Date d1 = this.getBegin();
		Date d2 = this.getEnd();
		// Bounds are inclusive, so periods sharing a single day give a one-day period. 1.1.2003
		// against 2.1.2003 gives empty.
		if (d2.before(inPeriod.getBegin()) || d1.after(inPeriod.getEnd())) {
			return new Period();
		} else {
			if (d2.after(inPeriod.getEnd()))
				d2 = inPeriod.getEnd();
			if (d1.before(inPeriod.getBegin()))
				d1 = inPeriod.getBegin();
			return new Period(d1, d2);
		}
	}
	/**
	 * The offsets are months counted from the birth date. The end is the day before the month that
	 * follows месяцКонец. For 25.5.1980, offsets 0..0 give 25.5.1980–24.6.1980, and 192..215 give
	 * 25.5.1996–24.5.1998. Reversed offsets give an empty period.
	 */
	public static Period периодВозраста(Date датаРождения, int месяцНачало,
			int месяцКонец) {
		if (датаРождения == null) {
			return new Period();
		}
		if (месяцНачало > месяцКонец) {
			return new Period();
		}
		Date periodBegin = датаРождения.addMonth(месяцНачало);
		Date periodEnd = датаРождения.addMonth(месяцКонец + 1).addDay(-1);
		return new Period(periodBegin, periodEnd);
	}
	public boolean пустой() {
		return isEmpty;
	}
	public boolean содержит(Date Дата) {
		if (isEmpty) {
			return false;
		}
		// Both ends are included. A null date is never contained.
		if (Дата != null && !Дата.after(End) && !Дата.before(Begin)) {
			return true;
		} else {
			return false;
		}
	}
	private void упорядочить() {
		// Must run first: it fills open sides, so the after() check below never meets a null.
		detect_isEmpty();
		// A reversed pair is swapped, not emptied, unlike the check at the end of выровнять.
		if (!isEmpty && Begin.after(End)) {
			Date oldBegin = Begin;
			Begin = End;
			End = oldBegin;
		}
	}
}
