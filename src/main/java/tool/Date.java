/*
 * Wraps a LocalDate at day precision. Every arithmetic method builds a new instance, and the
 * wrapped value is final, so instances can be shared freely. The constructors accept
 * day/month/year numbers, "day.month.year" text, a custom pattern, another Date, or a
 * java.util.Date, where null becomes the minimum date. The formatters give SQL literals,
 * yyyy-MM-dd text, dd.MM.yyyy text and month names in three Russian grammatical cases.
 */
package tool;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
* Дата с точностью до дня. Неизменяемая: все операции возвращают новую дату.
* getMinDate() (01.01.1900) означает "нет даты" (null в БД), getMaxDate() - "бесконечность".
*/
public class Date {

	private static final String[] МесяцИменительный = { "Январь", "Февраль", "Март", "Апрель", "Май", "Июнь",
			"Июль", "Август", "Сентябрь", "Октябрь", "Ноябрь", "Декабрь" };
	private static final String[] МесяцРодительный = { "января", "февраля", "марта", "апреля", "мая", "июня",
			"июля", "августа", "сентября", "октября", "ноября", "декабря" };
	private static final String[] МесяцПредложный = { "январе", "феврале", "марте", "апреле", "мае", "июне",
			"июле", "августе", "сентябре", "октябре", "ноябре", "декабре" };

	private final LocalDate дата;

	private Date(LocalDate inDate) {
		дата = inDate;
	}

	public Date(int day, int month, int year) {
		// LocalDate.of throws DateTimeException for an impossible date, such as day 31 of month 2.
		дата = LocalDate.of(year, month, day);
	}

	/** Строка "dd.MM.yyyy", день и месяц могут быть из одной цифры */
	public Date(String text) {
		// The text is split on dots and each part is trimmed, so single-digit days and months
		// work. Fewer or more than three parts throw IllegalArgumentException, and a non-numeric
		// part throws NumberFormatException.
		String[] части = text.trim().split("\\.");
		if (части.length != 3) {
			throw new IllegalArgumentException("Неверная дата (dd.MM.yyyy): " + text);
		}
		дата = LocalDate.of(Integer.parseInt(части[2].trim()), Integer.parseInt(части[1].trim()),
				Integer.parseInt(части[0].trim()));
	}

	public Date(String text, String pattern) {
		дата = LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern));
	}

	public Date(Date inDate) {
		// Sharing the LocalDate is enough because LocalDate itself is immutable.
		дата = inDate.дата;
	}

	/** java.util.Date, java.sql.Date, java.sql.Timestamp; null - минимальная дата */
	public Date(java.util.Date inDate) {
		if (inDate == null) {
			дата = getMinDate().дата;
		} else {
			// Year, month and day are taken from a Calendar in the default time zone, so the time
			// of day in a Timestamp is dropped. Calendar months count from 0, hence the +1.
			Calendar c = Calendar.getInstance();
			c.setTime(inDate);
			дата = LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
		}
	}

	public static Date getMinDate() {
		// Each call creates a new instance, so comparisons must use equals rather than ==.
		return new Date(1, 1, 1900);
	}

	public static Date getMaxDate() {
		return new Date(31, 12, 9999);
	}

	public static Date getToday() {
		return new Date(LocalDate.now());
	}

	public static String getTimestamp() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	/**
	 * Unlike the constructor, this returns null for null input instead of the minimum date.
	 */
	public static Date new_Date(java.sql.Date inDate) {
		if (inDate == null) {
			return null;
		}
		return new Date(inDate);
	}

	public static XMLGregorianCalendar asXMLGregorianCalendar(Date inDate) {
		if (inDate == null) {
			return null;
		}
		try {
			// The timezone is left undefined, so the XML value is a plain date with no offset.
			return DatatypeFactory.newInstance().newXMLGregorianCalendarDate(inDate.getYear(), inDate.getMonth(),
					inDate.getDay(), DatatypeConstants.FIELD_UNDEFINED);
		} catch (DatatypeConfigurationException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** Разница в месяцах без учета дней */
	public static int CountAnyMonths(Date a, Date b) {
		// Days are ignored. Day 31 of month 1 to day 1 of month 2 of the same year gives 1, and
		// month 12 of one year to month 1 of the next gives 12 - 11 = 1.
		return (b.getYear() - a.getYear()) * 12 + (b.getMonth() - a.getMonth());
	}

	/** Литерал SQL вместе с кавычками: 'yyyy-MM-dd' */
	public String toSQL() {
		return "'" + toJson() + "'";
	}

	public String toSQLAllowsNull() {
		// The minimum date becomes the bare SQL keyword null, without quotes.
		if (equals(getMinDate())) {
			return "null";
		}
		return toSQL();
	}

	public boolean before(Date inDate) {
		return дата.isBefore(inDate.дата);
	}

	public boolean after(Date inDate) {
		return дата.isAfter(inDate.дата);
	}

	@Override
	public boolean equals(Object inObject) {
		if (!(inObject instanceof Date)) {
			return false;
		}
		return дата.equals(((Date) inObject).дата);
	}

	@Override
	public int hashCode() {
		return дата.hashCode();
	}

	/**
	 * plusMonths clamps to the end of the month, so day 31 plus one month into a 30-day month
	 * gives day 30.
	 */
	public Date addDay(int days) {
		return new Date(дата.plusDays(days));
	}

	public Date addMonth(int months) {
		return new Date(дата.plusMonths(months));
	}

	/**
	 * withDayOfMonth throws DateTimeException if the day exceeds the month's length.
	 */
	public Date setDay(int day) {
		return new Date(дата.withDayOfMonth(day));
	}

	public Date getDateLastDay() {
		return new Date(дата.withDayOfMonth(дата.lengthOfMonth()));
	}

	public int getDay() {
		return дата.getDayOfMonth();
	}

	public int getMonth() {
		return дата.getMonthValue();
	}

	public int getYear() {
		return дата.getYear();
	}

	/** Количество дней от этой даты до inDate (inDate - this) */
	public int daysAfter(Date inDate) {
		// The result is negative when inDate is earlier, and one when inDate is the next day.
		return (int) ChronoUnit.DAYS.between(дата, inDate.дата);
	}

	public int daysAfter_depricated(Date inDate) {
		return daysAfter(inDate);
	}

	/** Месяц и год: 1 - "Январь 2024", 2 - "января 2024", 3 - "январе 2024" */
	public String toReport(int mode) {
		String[] имена;
		switch (mode) {
		case 2:
			имена = МесяцРодительный;
			break;
		case 3:
			имена = МесяцПредложный;
			break;
		default:
			имена = МесяцИменительный;
		}
		// Any mode other than 2 or 3 uses the nominative names.
		return имена[getMonth() - 1] + " " + getYear();
	}

	/** yyyy-MM-dd */
	public String toNormal() {
		return toJson();
	}

	/** yyyy-MM-dd */
	public String toJson() {
		return String.format("%04d-%02d-%02d", getYear(), getMonth(), getDay());
	}

	/** dd.MM.yyyy */
	@Override
	public String toString() {
		return String.format("%02d.%02d.%04d", getDay(), getMonth(), getYear());
	}
}
