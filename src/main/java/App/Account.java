/*
 * Calculates one month of service charges for a single personal account and writes the results.
 * The constructor loads the account, its residents, services, meters and quality acts through
 * loadFromDb. расчет then prices every service through расчетПоУслуге and the rule method chosen
 * by the tariff's type_calc, splits benefits in расчетЛьгот, compares with stored past months in
 * перерасчет, and saves through SaveInDb. In repository mode SaveInDb also closes the month with
 * penalties and provider balances. Static settings come from взятьПеременныеИзРеестра, and a
 * session map shared by all instances caches Home objects.
 */
package App;

import static java.math.BigDecimal.ROUND_HALF_UP;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;

import tool.Date;
import tool.Period;
import tool.Periods;
import tool.TimeMeter;

/*
 * ЛИЦЕВОЙ СЧЕТ
 *
 */
public class Account implements Dialog {

	/**
	 * Map shared by every Account built in one calculation session. loadFromDb keeps a HashMap of
	 * Home objects in it under the key ДОМА, so each house is loaded once per session.
	 * расчетПоУслуге skips its house-meter check when any entry exists under ОДР. перерасчет
	 * passes this same map to the past-month accounts it creates, so they reuse the cached houses.
	 */
	HashMap КонтейнерСессииРасчета;

	/**
	 * Values of ТипЗагрузки. With 0, loadFromDb reads the working tables b_residents and
	 * b_calculation and checks that the month directly follows the last calculated one. With 1, it
	 * reads the *_rep snapshot tables of a stored month, takes addr_b_accounts from the row, and
	 * loads the stored amounts that перерасчет uses as the old side of a recalculation.
	 */
	static final int ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ = 0;
	static final int ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ = 1;
	
	protected int ТипЗагрузки;
	
	/**
	 * Key looked up in КонтейнерSессииРасчета. When an entry exists under it, расчетПоУслуге does
	 * not apply the check that stops the calculation for a house meter without a distributed
	 * volume.
	 */
	static final String ОДР = "Общедомовое распределение";

	/**
	 * Values of ТипРасчета. With 0, SaveInDb also writes the repository snapshot, closes the month
	 * in paycache and advances date_modify in b_accounts. With 1, only the working tables are
	 * updated. With 3, расчет calls SaveInDbClearRecalc instead, which writes nothing but the
	 * recalculation rows.
	 */
	static final int СОХРАНИТЬ_В_РЕПОЗИТАРИИ = 0;
	static final int БЕЗ_СОХРАНЕНИЯ_В_РЕПОЗИТАРИИ = 1;
	static final int СГЛАДИТЬ_ОШИБКИ_ПЕРЕРАСЧЕТОВ = 3;
	
	protected int ТипРасчета;
	
	/**
	 * Settings with defaults until взятьПеременныеИзРеестра replaces them. The penalty rates and
	 * threshold below start without a value. With "Нет" here, the && conditions in CloseMonth end
	 * before КВОТА_ПЕНИ is read, so the reader has to run before penalties are switched on.
	 */
	static String СЧИТАТЬ_ПЕНИ = "Нет";
	/**
	 * Normal penalty coefficient. CloseMonth multiplies the debt by the number of days and by this
	 * value; the reader keeps it with scale 8.
	 */
	static BigDecimal ПРОЦЕНТ_ПЕНИ;
	/**
	 * Raised coefficient. It is used for peni type 2 when the debt exceeds the charges of the last
	 * three months, and for the older part of the debt under peni type 3.
	 */
	static BigDecimal ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;
	/**
	 * Debt threshold. Penalty lines for peni types 1 and 2 are built only while the running debt
	 * for penalty is strictly above it.
	 */
	static BigDecimal КВОТА_ПЕНИ;
	/**
	 * "Нет" makes SaveInDb zero every service's facility amounts and each beneficiary's sums
	 * before they are written and totalled.
	 */
	static String СЧИТАТЬ_ЛЬГОТЫ = "Да";
	/**
	 * "Да" makes SaveInDb call CloseMonthtoProvider after CloseMonth, in repository mode only.
	 */
	static String СЧИТАТЬ_ОСТАТКИ_ПО_ПОСТАВЩИКАМ = "Да";
	/**
	 * "Да" switches on the house-meter check in расчетПоУслуге, together with live mode and an
	 * empty ОДР entry in the session.
	 */
	static String КОНТРОЛЬ_ОДР = "Нет";
	static String КОНТРОЛЬ_ПО_ФИАС = "Нет";
	
	/**
	 * Base selection of non-deleted rows of b_accounts. It ends in a WHERE clause, so callers such
	 * as команда_расчет_по_счету append " and id = ...". The column list has to contain every name
	 * loadFromDb reads in live mode.
	 */
	static String ЗАПРОС =   "SELECT "
		+ "id, "
		+ "num_account, "
		+ " date_modify, "
		+ "addr_flat, "
		+ "addr_home, "
		+ "block_num, "
		+ "flat,"
		+ "room, "
		+ "addr_tenant, "
		+ "f, "
		+ "i, "
		+ "o, "
		+ "birthday, "
		+ "space, "
		+ "space_extend, "
		+ "subs_sdd, "
		+ " date_recalc, "
		+ "date_rec_reg, "
		+ "addr_reason, "
		+ " juridical, "
		+ "second_home, "
		+ "peni, "
		+ "note, "
		+ "id_d_performer, "
		+ "notprinted, "
		+ "adress_dost, "
		+ "els "
		+ " FROM b_accounts "
		+ "WHERE del_date is null";

	/**
	 * Calculation log. The formula and decision texts appended throughout the class build the
	 * message that команда_расчет_по_счету returns.
	 */
	StringBuffer Info = new StringBuffer(""); // информационное сообщение
	/**
	 * Most appends to Info check this flag first. Past-month accounts built by перерасчет get
	 * false, so their calculations add nothing to the log.
	 */
	protected boolean inf = false; // признак вывода Info 
	
	/**
	 * Statement used for nearly all queries and updates of this account. Running a new query on a
	 * JDBC Statement closes the ResultSet it produced before. For this reason, callers that keep
	 * reading a result while other accounts are created or calculated give those accounts a second
	 * Statement.
	 */
	Statement Соединение;
	/**
	 * Collects timings for load (Тз), calculation (Тр), recalculation (Тп) and saving (Тc). The
	 * labels only pair each start call with its stop call.
	 */
	TimeMeter timemeter;

//*** данные из b_account
	public int id;
	/**
	 * Set only in repository mode, where the row comes from b_accounts_rep. There, id is the
	 * snapshot row id and this column holds the id of the base account. The base id is the one
	 * used for the b_calculation_rep_rec, b_device and quality-act queries.
	 */
	public String addr_b_accounts; //только при расчете из отчета, для загрузки показаний и т.п.
	public String  num_account = "?"; //лицевой счет
	/**
	 * Calculation month, always on its first day. The constructor sets it. In live mode without
	 * repository saving, loadFromDb replaces it with the month after the last calculation.
	 */
	public Date date_modify; //Дата финансового лицевого счета или Дата изменения с которой применяются лицевые атрибуты
	public int addr_flat; //адрес квартиры
	public int addr_home; //адрес дома
	public String block_num; //блок
	public String flat; //литера
	public String room; //комната
	public int addr_tenant; //адрес квартиросъемщика
	public String fam;
	public String im;
	public String otch;
	public Date birthday;
	public BigDecimal space; //Сумма площадей объектов плательщика
	public BigDecimal space_extend; // доп.площадь
	/**
	 * loadFromDb replaces this with the area of the house's accounts for this account's performer.
	 * SaveInDb and SaveInRepository store it as subs_sdd.
	 */
	public BigDecimal space_home = Ноль; //общая площадь дома
	public Date date_recalc; //период перерасчета
	public Date date_rec_reg; //дата регистрации перерасчета
	public int addr_reason; //основание для перерасчета
	public int juridical; //признак юр лица
	public int peni; //признак, по к-му начисляются пени
	public String note = null;
	public String id_d_performer;
	public String els;
	public String doc_uuid;  // идентифитор документа

	/**
	 * SaveInDb adds to this for each service: charged plus charged_recalc minus facility minus
	 * facility_recalc. CloseMonth reads it for the closing balance, so the SaveInDb loop has to
	 * finish first. The totals start at zero and are never reset, so a second SaveInDb call would
	 * add onto the first totals.
	 */
	BigDecimal sum_charge = Ноль;	// Сумма начисленного, руб с копейками (NUMERIC (15,10))
	/**
	 * Benefit total that SaveInDb builds from facility plus facility_recalc of every service.
	 */
	BigDecimal sum_lgot = Ноль;	// Сумма не начисленного (лигота), руб с копейками (NUMERIC (15,10))
	/**
	 * Closing debt set by CloseMonth as opening balance plus sum_charge minus payments. It is
	 * written to b_accounts only in repository mode.
	 */
	BigDecimal sum_debst = Ноль;	// Сумма общего долга, руб с копейками (NUMERIC (15,10))

	/**
	 * Number of registered residents counted as absent around the middle of the month, set in
	 * loadFromDb. Rules 2, 3, 8, 13 and 15 and benefit types 3 and 6 subtract it from present.
	 */
	public int not_present = 0;	// Признак для не вкл. в аккредитированный список (0 - вкл.)
	/**
	 * Number of residents who pass the registration test in loadFromDb. Each one is also added to
	 * Residents, so it equals Residents.size().
	 */
	public int present = 0; // Число постоянно проживающих
	// Признак регистрации за приделами Чеб-ля
	// 0 - местный
	// 1 - иногородний
	public int present354 = 0; // кол-во проживающих для расчета 354ПП
	// Признак регистрации за приделами Чеб-ля
	// 0 - местный
	// 1 - иногородний
	public BigDecimal k_present = Ноль; // коэффициент Кпр.ср. для расчета 354ПП
	public int всегоЛьготниковНаСебя = 0;
	/**
	 * Largest number of beneficiaries on any single service. расчетЛьгот raises it and never
	 * lowers it.
	 */
	public int All_facility = 0; // кол-во льготников на лиц.счете всех
	/**
	 * Largest sum of sostav over the beneficiaries of one service, raised by расчетЛьгот.
	 */
	public int All_facility_chlen = 0; // кол-во льготников (только чл.сем.) на лиц.счете всех
	public int All_subsidy = 0; // кол-во всех получателей субсидий (из банк. файла) на лиц.счете

	// признак отсутствия почтовой корреспонденции
	public int notprinted = 0; // 0 - корреспонденция не нужна, 1 - нужна	
	/**
	 * Delivery address. loadFromDb stores an empty string instead of null.
	 */
	String adress_dost; // адрес доствки

//признак отсутствия онлайн оплаты
	public int fl_not_battery = 0; // 0 - есть , 1- нет	
	
	/**
	 * Residents that pass the registration test in loadFromDb. Benefits and the counts present and
	 * not_present are built from this list, and SaveInRepository stores only these residents.
	 */
	public Vector Residents = new Vector(); // список проживающих с id
	/**
	 * Residents with more than five lived days in the month, filled by проверитьНаПроживание
	 * whether registered or not. Its size becomes present354, and the mean of their k_present
	 * becomes the account coefficient.
	 */
	public Vector AllResidents = new Vector(); // все проживающие для обычного 354 и все - и постоянно и временно проживающие

	// Список верифицированных проживающих (на момент расчета)
	public Vector Проживающие = new Vector(); // проживающие по факту постоянно
	
	/**
	 * Ownership record ids as text, loaded only when present354 is zero. Several 354 rule methods
	 * use their count in place of the residents.
	 */
	public Vector Owners = new Vector(); // собственники

	/**
	 * Services of the account as Calculation objects, in the order the b_calculation query returns
	 * them.
	 */
	public Vector Calculations = new Vector(); // список рассчитываемых услуг

	/**
	 * Meters of the account registered by the month's last day and not unregistered before its
	 * first day.
	 */
	public Vector Devices = new Vector(); // список используемых ИПУ
	/**
	 * Quality and interruption acts for the month. расчетПоУслуге matches them to a service by
	 * comparing id text.
	 */
	public Vector Badqualitys = new Vector(); //список актов о некачественности

	// массив объектов с информацией по расчету за момент пеформирования (пребывание в списке) перед редакцией
	public Vector PrevRedaction = new Vector();
	
	/**
	 * House object taken from the session cache. Any change made to it is therefore seen by other
	 * accounts of the same house in this session.
	 */
	public Home Дом; //лицевой содержится в доме
	/**
	 * Created on first need in расчетПоУслуге and reused for the later services of this account.
	 */
	public Korrect967 Корректировка967; 
	
	/**
	 * Scratch values CloseMonth uses for peni type 3. The fields are static, so every Account
	 * shares them. CloseMonth zeroes Минус1..4 at each call and overwrites the others before
	 * reading them.
	 */
	public static class Peni_KTK{
		static BigDecimal ТекущийДолг; // Текущий ДОЛГ
		// Начисления текущего и предыдущих месяцев
		static BigDecimal НачислениеМинус0 = Ноль;
		static BigDecimal НачислениеМинус1 = Ноль;
		static BigDecimal НачислениеМинус2 = Ноль;
		static BigDecimal НачислениеМинус3 = Ноль;
		static BigDecimal НачислениеМинус4 = Ноль;
		/**
		 * Debt older than the charges of the current month and the two months before it. The 130
		 * part is what remains after also removing the charges of months −3 and −4, and gets the
		 * raised rate; the 300 part is the rest and gets the normal rate.
		 */
		static BigDecimal ДолгДляПеней;
		static BigDecimal ДолгДляПеней130;
		static BigDecimal ДолгДляПеней300;
	}
	
	// Результат перерасчета по одной услуге за один прошлый период
	public class Recalc {
		int addr_account;
		Date period;
		BigDecimal charged_old = Ноль;
		BigDecimal charged_new = Ноль;
		BigDecimal charged_rec = Ноль;
		BigDecimal facility_old = Ноль;
		BigDecimal facility_new = Ноль;
		BigDecimal facility_rec = Ноль;
		BigDecimal korrect307_old = Ноль; // сумма 307/1
		BigDecimal korrect307_new = Ноль; // сумма 307/1
		BigDecimal korrect307_rec = Ноль; // сумма 307/1
		BigDecimal k_pov_rec = Ноль;

		/**
		 * Only the period is set; every amount starts at zero and is filled by перерасчет and
		 * расчетЛьготПерерасчет.
		 */
		public Recalc(Date in_period) throws Exception {
			period = in_period;
		}

		@Override
		public final String toString() {
			// Text of period, charge difference and benefit difference. For example, differences
			// of 50.00 and -12.00 end the text with Н[ 50.00], Л[ -12.00].
			return "Пер " + period + //
			", Н[ "+ charged_rec + //
			"], Л[ "+ facility_rec + "]";
		}

	}

	/**
	 * One penalty line written to b_peni_calc: interval db..de, kd days, debt dolg, rate sr and
	 * amount razmer. dp and oplata hold the payment that closes the interval, or null for the tail
	 * up to month end. sum3 and flag_k record the three-month sum and whether the raised rate
	 * applied.
	 */
	public class Peni_calc {
		int id_PayCache;
		Date db;
		Date de;
		int kd;
		BigDecimal dolg;
		BigDecimal sr;
		BigDecimal razmer;
		Date dp; // дата платежа, по которому рассчитывается пени
		BigDecimal oplata; // сумма платежа, по которому рассчитывается пени
		int id_paycache;
		BigDecimal sum3;
		int flag_k; // флаг повышающего коэффициента

		/**
		 * The constructor stores nothing. CloseMonth fills every field it writes and puts its own
		 * PayCacheID into the insert.
		 */
		public Peni_calc(int id_PayCache) throws Exception {
		}

		// Строка расчета в виде текста
		@Override
		public final String toString() {
			// Reads as debt*days*rate = amount, for example 2500*10*0.0003 = 7.50.
			return db+"-"+de+": "+dolg+"*"+kd+"*"+sr+" = "+razmer;
		}

	}

	/**
	 * Benefit of one resident (the category is in resident) on one service. sum is the total
	 * benefit, split into sumFZ and sumRZ, and the sum_sn fields are the parts within the social
	 * norm. The *_real fields hold stored amounts of a past month, and sum_recalc collects
	 * recalculation differences.
	 */
	public class LgotnikSumm {
		Resident resident;     // Ссылка на льготника
		Lgoty.Row Льгота;      // Ссылка на Льготу, применяемую для нах-я этого 

		// Льготы для платы
		BigDecimal sumFZ = Ноль;
		BigDecimal sumRZ = Ноль;
		BigDecimal sum_recalc = Ноль;
		// Льготы по ЖКУ
		BigDecimal sumFZ_real = Ноль;
		BigDecimal sumRZ_real = Ноль;

		/**
		 * sostav and sostavFZ count the people the benefit covers. present is the divisor in the
		 * share formulas, for example all registered residents or only those present.
		 */
		int sostav = 0;
		int sostavFZ = 0;
		int present = 0;

		// Общие льготы
		BigDecimal sum = Ноль;
		// Льготы для платы
		BigDecimal sum_sn = Ноль;
		BigDecimal sum_snFZ = Ноль;
		BigDecimal sum_snRZ = Ноль;
		// Справочная
		BigDecimal edtarif = Ноль;
		BigDecimal ednormativ = Ноль;
		String edizm = "";

		/**
		 * LgotnikSumm.Recalc entries, one per past month. SaveInRepository writes the non-zero
		 * ones to l_category_fio_rep_rec.
		 */
		Vector Перерасчеты;
		
		public class Recalc {
			public Date period;
			public BigDecimal sum = Ноль;

			@Override
			public final String toString() {
				return period + " " + sum;
			}

		}
		
		/**
		 * When a row is given it is used as is. With null, the benefit table of the account's
		 * month is scanned in HashMap order, which is unspecified. A resident of category 1 takes
		 * the first row returned and copies its category. Otherwise the first row with the
		 * resident's category is taken. If none matches, the last row scanned stays in Льгота, and
		 * an empty table leaves it null.
		 */
		public LgotnikSumm(Resident in_resident, Lgoty.Row row) throws Exception {
			resident = in_resident;
			Перерасчеты = new Vector();
			if (row == null) {
				// date_modify here is the month of the enclosing account.
				Lgoty.Lgota ТаблицаЛьгот = App_2.app.Льготы.getLgota(date_modify);
				Iterator iterator = ТаблицаЛьгот.Table.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry<String, Lgoty.Row> pair = (Map.Entry<String, Lgoty.Row>) iterator.next();
					Lgoty.Row _Льгота = pair.getValue();
					Льгота = _Льгота;
					if (resident.addr_category == 1) {
						resident.addr_category = Льгота.addr_category;
						break;
					}
					if (_Льгота.addr_category != resident.addr_category)
						continue;
					break;
				}
			} else
				Льгота = row;
		}

		/**
		 * Appends one month's benefit difference. расчетЛьготПерерасчет calls it even for zero,
		 * and SaveInRepository skips zero entries when writing.
		 */
		public void addRecalc(Date Период, BigDecimal Сумма) throws Exception {
			Recalc tmpObject = new Recalc();
			tmpObject.period = Период;
			tmpObject.sum = Сумма;
			Перерасчеты.addElement(tmpObject);

		}

		@Override
		public final String toString() {
			// Builds the flag text. For example, socnorm 1 and nakogo 0 give ", по соц норме, на
			// членов семьи"; an absent resident adds ", ОТСУТСТВУЕТ.".
			String tmpstr = "";
			if (Льгота.socnorm == 1)
				tmpstr += ", по соц норме";
			else
				tmpstr += ", на долю";
			if (Льгота.nakogo == 1)
				tmpstr += ", на себя";
			else
				tmpstr += ", на членов семьи";
			if (resident.not_present == 1) {
				tmpstr += ", ОТСУТСТВУЕТ.";
			}
			return resident + ", " + Льгота.fb + "%" + tmpstr;
		}

		/**
		 * Same layout for the federal part, built from fedsocnorm, fednakogo, fedb and Sv_FZ.
		 */
		public final String toStringFZ() {
			String tmpstr = "";
			if (Льгота.fedsocnorm == 1)
				tmpstr += ", по соц норме";
			else
				tmpstr += ", на долю";

			if (Льгота.fednakogo == 1)
				tmpstr += ", на себя";
			else
				tmpstr += ", на членов семьи";

			if (resident.not_present == 1) {
				tmpstr += ", ОТСУТСТВУЕТ.";
			}

			return "ФЗ: Норм - " + Льгота.fedb + "%, СверхНорм - " + Льгота.Sv_FZ + "% " + tmpstr;
		}

		/**
		 * Regional part. Its norm percent is fb minus fedb, for example 50 − 30 = 20.
		 */
		public final String toStringRZ() {
			String tmpstr = "";
			if (Льгота.socnorm == 1)
				tmpstr += ", по соц норме";
			else
				tmpstr += ", на долю";

			if (Льгота.nakogo == 1)
				tmpstr += ", на себя";
			else
				tmpstr += ", на членов семьи";

			if (resident.not_present == 1) {
				tmpstr += ", ОТСУТСТВУЕТ.";
			}

			return "РЗ: Норм -" + Льгота.fb.subtract(Льгота.fedb) + "%, СверхНорм - " + Льгота.Sv_RZ
					+ "% " + tmpstr;
		}
	}

	/**
	 * Balance of the account with one provider for the month being closed. CloseMonthtoProvider
	 * builds one per provider and writes it to paycache_pr.
	 */
	public class ProviderDolg {
		int ID;
		String d_Name = "";
		/**
		 * Initialised from the enclosing account's month when the object is created.
		 */
		Date Period = date_modify;
		BigDecimal ОстатокНачало = Ноль;
		BigDecimal Оплачено = Ноль;
		BigDecimal Начислено = Ноль;

		@Override
		public final String toString() {
			String tmpstr = "";
			tmpstr += d_Name;
			tmpstr += " [ост.нач.: " + ОстатокНачало + "]";
			tmpstr += " [начисл: " + Начислено + "]";
			tmpstr += " [оплата: " + Оплачено + "]";
			tmpstr += "\r\n";
			return tmpstr;
		}

	}

	/**
	 * Builds the account and loads it immediately. The time spent in loadFromDb is stored under
	 * Тз.
	 */
	public Account(Date ДатаРасчета, // указываем кроме месяца полную дату расчета
							// (например такой 25.09.2006)
			Date СделатьПерерасчет, // дата общего перерасчета
			ResultSet b_accounts, // список базовых лицавых счетов распределяемой группы
			Statement Арг_Соединение, // соединение
			int типЗагрузки,
			int типРасчета, HashMap Арг_Контейнер, boolean fl_info) throws Exception {
		
		timemeter = new TimeMeter();

		// расчет ведется с первого числа месяца
		ДатаРасчета = ДатаРасчета.setDay(1);
		// The month is kept from its first day, for example 25.09.2006 becomes 01.09.2006. All
		// later date comparisons and SQL filters rely on this.
		this.date_modify = ДатаРасчета;
		// null means there is no general recalculation date, and расчет then relies on the
		// account's own date_recalc.
		this.ДатаОбщегоПерерасчета = СделатьПерерасчет;
		this.Соединение = Арг_Соединение; // соединение с БД
		this.КонтейнерСессииРасчета = Арг_Контейнер;
		this.inf = fl_info;
		
		// тип загрузки данных
		ТипЗагрузки = типЗагрузки;
		ТипРасчета = типРасчета;
		timemeter.start("Тз");
		loadFromDb(b_accounts);
		timemeter.stop("Тз");
	}


	/**
	 * General recalculation start given by the caller. расчет lowers it to date_recalc when that
	 * date is earlier and applies to this month.
	 */
	private Date ДатаОбщегоПерерасчета;

//***************************************************//
	private void CloseMonth() throws Exception{
	    try{
		// Takes the newest paycache row as the opening balance and derives the debt subject to
		// penalties from the charges of older months. It then walks this month's payments by date
		// to build penalty lines, writes them to b_peni_calc, updates or inserts this month's
		// paycache row, and inserts the opening row of the next month. Only a month equal to the
		// newest paycache period can be closed.
		int PayCacheID = 0;		 
		// First day of the following month. Payments count when registered from date_modify up to,
		// but not including, this date.
		Date ОткрывающийсяМесяц= date_modify.addMonth(1);
		// Newest period first. The first row is the month being closed, and the next rows are the
		// one, two and three months before it, then a fourth.
		String Запрос = "SELECT period, remain, charge, paid, p_remain, id FROM paycache WHERE paycache.addr_b_accounts = " + id + " ORDER BY paycache.period DESC";
		                   			
		ResultSet Результат = Соединение.executeQuery(Запрос);
		
		Date Период;
		BigDecimal ОстатокНачало,           // Долг на начало - на "конец прошлого месяца" 
				   ПениОстатокНачало;       // Долг пени на начало - на "конец прошлого месяца"
		
		// With no row at all the opening balance is zero and Период is date_modify. The first
		// month of an account can therefore be closed, and a row is inserted for it.
		if( Результат.next() ){
			Период = new Date( Результат.getDate("period") );                              // Дата долга
			ОстатокНачало = ((BigDecimal)Результат.getObject("remain")).setScale(2, BigDecimal.ROUND_HALF_UP);	// Взять долг,дата кот.долг
			ПениОстатокНачало = ((BigDecimal)Результат.getObject("p_remain")).setScale(2, BigDecimal.ROUND_HALF_UP);// Взять долг ,дата кот.долг
			PayCacheID  = Результат.getInt("id");
		}else{
			ОстатокНачало  = Ноль;                                             // Если предыдущего месяца не было , то ОСТАТОК = 0
			ПениОстатокНачало = Ноль;
			Период  = date_modify;
		}
		
		// Debt on which penalties are charged: the opening balance minus the charges of the two
		// previous months, provided a third previous month exists. For example, remain 5000 with
		// charges 1200 and 1300 gives 2500. With fewer than three older rows it becomes zero.
		BigDecimal ЗадолженностьДляПени = ОстатокНачало;                       // Долг для пени - предыдущий месяц
		BigDecimal Сумма_за_три_месяца  = Ноль;                              // Сумма по  1 2 3 месяцу.  
		BigDecimal Tmp_Начислено;		
		// Reset for this account, so values left by the previously closed account do not carry
		// into the shared static fields.
		Peni_KTK.НачислениеМинус1 = Peni_KTK.НачислениеМинус2 = Peni_KTK.НачислениеМинус3 = Peni_KTK.НачислениеМинус4 = Ноль; // нет строки - нет начисления

		// A negative charge counts as zero here, so a credit month does not raise the debt for
		// penalty.
		if(Результат.next()){                                                  // если < 0 ,то = 0
			Tmp_Начислено = ((BigDecimal)Результат.getObject("charge")).setScale(2, BigDecimal.ROUND_HALF_UP);	 // Начисление 1 месяц
			if(Tmp_Начислено.compareTo(Ноль) < 0 ) Tmp_Начислено = Ноль;                     // Если начисленное стало < 0 ,то = 0
			
			ЗадолженностьДляПени = ЗадолженностьДляПени.subtract(Tmp_Начислено);              // -= 1 месяц
			Сумма_за_три_месяца = Сумма_за_три_месяца.add(Tmp_Начислено);                     // += за три месяца
			Peni_KTK.НачислениеМинус1 =   Tmp_Начислено;                                        // Начисление за месяц (взять долг-1 мес).
		}		
		
		if(Результат.next()){
			Tmp_Начислено = ((BigDecimal)Результат.getObject("charge")).setScale(2, BigDecimal.ROUND_HALF_UP);	 // Начисление 2 месяц
			if(Tmp_Начислено.compareTo(Ноль) < 0 ) Tmp_Начислено = Ноль;                            // Если начисл. станет < 0 ,то = 0          
			
			ЗадолженностьДляПени = ЗадолженностьДляПени.subtract(Tmp_Начислено);                // 
			Сумма_за_три_месяца = Сумма_за_три_месяца.add(Tmp_Начислено);                       //
                        Peni_KTK.НачислениеМинус2 =   Tmp_Начислено;                                          // Начисление за месяц (-2)
		}
		
		// The third month's charge goes only into the three-month sum, used for the raised-rate
		// test; it is not subtracted from the debt.
		if(Результат.next()){
			Tmp_Начислено = ((BigDecimal)Результат.getObject("charge")).setScale(2, BigDecimal.ROUND_HALF_UP);	 // Начисление 3 месяц
			if(Tmp_Начислено.compareTo(Ноль) < 0 ) Tmp_Начислено = Ноль;                                 // Если начисл. станет < 0 ,то = 0
                         Сумма_за_три_месяца = Сумма_за_три_месяца.add(Tmp_Начислено);
                         Peni_KTK.НачислениеМинус3 =   Tmp_Начислено;                                        // Начисление за месяц (-3)
		}
		else{
			// Fewer than three earlier months: no debt for penalty.
			ЗадолженностьДляПени = Ноль;                                                             // Если ячейка 3 месяца пуста,то долг = 0
		}
		
		// The fourth month's charge feeds only peni type 3, where it is clamped at zero.
		if(Результат.next()){
			Tmp_Начислено = ((BigDecimal)Результат.getObject("charge")).setScale(2, BigDecimal.ROUND_HALF_UP);	 // Начисление 4 месяц
			Peni_KTK.НачислениеМинус4 =   Tmp_Начислено;                                        // Начисление за месяц (-4)
		}

		

	// Закрывать можно только месяц, следующий за последним закрытым

		if(Период.equals( date_modify ) ){
			// Payments are summed per payment date and taken in date order, so each penalty
			// interval runs from one payment to the next.
			Запрос = "SELECT sum(paypackageticket.summa), sum(paypackageticket.p_summa),  paypackageticket.datepayd FROM paypackage, paypackageticket WHERE paypackageticket.addr_paypackage = paypackage.id " + 
			" and paypackage.dateregistred >= " + date_modify.toSQL() + " and paypackage.dateregistred < " + ОткрывающийсяМесяц.toSQL() + " and addr_b_accounts = " + id +
			" GROUP BY paypackageticket.datepayd ORDER BY paypackageticket.datepayd ASC";

			BigDecimal СуммаОплаты,
                                Оплачено              = Ноль,       // Оплачено по основной части
                                ПениОплачено          = Ноль,       // Оплачено по части пени
                                ПениНачислено         = Ноль;       // Начислено пени



			// Penalty lines are collected first and inserted together after the debt walk.
			Vector РасчетПени = new Vector();
			Peni_calc Строка_расчета;
		
			// ЕСЛИ НЕТ ОПЛАТ, ТО С ТЕКУЩЕЙ ДАТЫ 1 ЧИСЛА
			Date НачалоПериодаПени  = date_modify, ДОплаты;
		
			Результат = Соединение.executeQuery(Запрос);               // Делаем запрос на необходимое

			int Kдн;
			// Each row is one payment date. The main and penalty parts are added to the month's
			// totals whatever the penalty conditions.
			while(Результат.next()){
				СуммаОплаты = ((BigDecimal)Результат.getObject(1)).setScale(2, BigDecimal.ROUND_HALF_UP);	

				Оплачено = Оплачено.add(СуммаОплаты);                        // В общую сумму добавляем сумму оплаты
				ПениОплачено = ПениОплачено.add(((BigDecimal)Результат.getObject(2)).setScale(2, BigDecimal.ROUND_HALF_UP));
		
				// Если "Пени не считаются", то пропускаем
				// Если долг не более установленной квоты, то пропускаем
              		 if( (peni == 1 || peni == 2)&&  СЧИТАТЬ_ПЕНИ.equals("Да") && ЗадолженностьДляПени.compareTo(КВОТА_ПЕНИ) > 0) {
					// Reached only for peni 1 or 2, with penalties switched on and a running debt
					// strictly above КВОТА_ПЕНИ.
					ДОплаты = new Date( Результат.getDate(3) ) ;  
					
		
					// Если начало периода не позже даты оплаты, считаем пени за дни до оплаты
                          		 if (!НачалоПериодаПени.after(ДОплаты) ) {
															
						// Days from the interval start to the payment date, plus one, capped at
						// 60. For example, if daysAfter_depricated returns 9 from the 1st to the
						// 10th, Kдн is 10. When the interval start is after the payment date, no
						// line is made but the debt still drops by the payment.
						Kдн = НачалоПериодаПени.daysAfter_depricated(ДОплаты) + 1;
						if(Kдн > 60) Kдн = 60;
						// определим пени -> peni_calc
						if( PayCacheID > 0 ) {   

							// Lines are built only when the month already has a paycache row,
							// because each insert refers to it.
							Строка_расчета  = new Peni_calc(PayCacheID);
							Строка_расчета.db = НачалоПериодаПени;
							Строка_расчета.de = ДОплаты;
							Строка_расчета.kd = Kдн;
							Строка_расчета.dolg = ЗадолженностьДляПени;
							Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ;						
							Строка_расчета.flag_k = 0;
							Строка_расчета.sum3  = Сумма_за_три_месяца;
							Строка_расчета.dp = ДОплаты;
							Строка_расчета.oplata = СуммаОплаты; 							
							
							Строка_расчета.razmer = Ноль;
							// Only type 2 changes the rate. The single case is the last statement
							// of the switch, so there is no fall-through.
							switch (peni){
								case 2: {
									 // The raised rate applies when the debt exceeds the charges
									 // of the last three months; flag_k = 1 records this.
									 if(Строка_расчета.dolg.compareTo( Строка_расчета.sum3) > 0 )  {  //КТК повышающий коэффициент 
											Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;
											Строка_расчета.flag_k = 1;
									 }
								}

							}
							  // Amount = debt × days × rate, rounded to two decimals. For example,
							  // 2500 × 10 × 0.0003 = 7.50.
							  Строка_расчета.razmer = ЗадолженностьДляПени.multiply(new BigDecimal(Kдн) ).multiply(Строка_расчета.sr).setScale(2, BigDecimal.ROUND_HALF_UP);  
						        ПениНачислено = ПениНачислено.add(Строка_расчета.razmer).setScale(2, BigDecimal.ROUND_HALF_UP); 
						        // Прибавить размер значения  к "начислено_пени"
							РасчетПени.addElement(Строка_расчета);               
						}

						// The next interval starts on the day after this payment.
						НачалоПериодаПени = ДОплаты.addDay(1);                       // Начало периода пени = дата оплаты + 1 день
					}
					// The debt drops by each payment only while the conditions above hold. Once it
					// falls to the threshold or below, later payments of the month are not
					// subtracted and no further lines are built.
					ЗадолженностьДляПени = ЗадолженностьДляПени.subtract(СуммаОплаты);

				}
			}
			
             // Tail interval from the last payment to month end. It applies under the same
             // conditions plus a positive debt; the if statements nest without braces.
             if( (peni == 1 || peni == 2)&&   СЧИТАТЬ_ПЕНИ.equals("Да") && ЗадолженностьДляПени.compareTo(КВОТА_ПЕНИ) > 0 )
			if( ЗадолженностьДляПени.compareTo(Ноль) > 0 ){
			// Пени с последней оплаты до конца месяца
			Kдн = НачалоПериодаПени.daysAfter_depricated(ОткрывающийсяМесяц);
			// Days up to the first of next month, at most 31. Zero or less produces no tail line.
			if (Kдн > 31) Kдн = 31;      
			if( Kдн > 0 )
			if( PayCacheID > 0 ) {
			
				Строка_расчета  = new Peni_calc(PayCacheID);
				Строка_расчета.db = НачалоПериодаПени;
				// The tail ends on the last day of the month being closed.
				Строка_расчета.de = ОткрывающийсяМесяц.addDay(-1);       
				Строка_расчета.kd = Kдн;
                Строка_расчета.dolg = ЗадолженностьДляПени;
                Строка_расчета.sum3  = Сумма_за_три_месяца;
				Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ;
				Строка_расчета.flag_k = 0;
				// No payment closes the tail, so dp and oplata are null and the insert writes null
				// for both.
				Строка_расчета.dp = null;
				Строка_расчета.oplata = null; 	
				switch (peni){
					case 2: {
							if(Строка_расчета.dolg.compareTo( Строка_расчета.sum3) > 0 ) {  //КТК повышающий коэффициент 
								 Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;
								 Строка_расчета.flag_k = 1;
							}
					}
				}
                Строка_расчета.razmer = ЗадолженностьДляПени.multiply(new BigDecimal(Kдн)).multiply(Строка_расчета.sr).setScale(2, BigDecimal.ROUND_HALF_UP);
                ПениНачислено = ПениНачислено.add(Строка_расчета.razmer).setScale(2, BigDecimal.ROUND_HALF_UP); 
				РасчетПени.addElement(Строка_расчета);
				}
			}                            
			         // Если тип пени == 3


              if( peni == 3 && СЧИТАТЬ_ПЕНИ.equals("Да") )
			{ 
			    // Type 3: current debt = opening balance + this month's charge − paid. It uses
			    // sum_charge, which SaveInDb has already computed before calling CloseMonth.
			    Peni_KTK.ТекущийДолг =ОстатокНачало.add(sum_charge).subtract(Оплачено);       // Текущий долг = пред.долг + начислено - оплачено
               Peni_KTK.НачислениеМинус0 = sum_charge;
               if (Peni_KTK.НачислениеМинус0.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус0 = Ноль;                  // Если начисл. стало < 0, то  начислено= 0
               if (Peni_KTK.НачислениеМинус1.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус1 = Ноль;
               if (Peni_KTK.НачислениеМинус2.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус2 = Ноль;
               if (Peni_KTK.НачислениеМинус3.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус3 = Ноль;
               if (Peni_KTK.НачислениеМинус4.compareTo(Ноль) < 0) Peni_KTK.НачислениеМинус4 = Ноль;

               // Debt older than the current and two previous charges. For example, debt 10000
               // with charges of 1000 for months 0, −1 and −2 leaves 7000. Removing 1000 each for
               // months −3 and −4 leaves 5000 for the raised rate and 2000 for the normal one.
               Peni_KTK.ДолгДляПеней = Peni_KTK.ТекущийДолг.subtract(Peni_KTK.НачислениеМинус0).subtract(Peni_KTK.НачислениеМинус1)
                                                                                                        .subtract(Peni_KTK.НачислениеМинус2);

	     	   // Если есть долг для пеней
 		   	   if( (Peni_KTK.ДолгДляПеней).compareTo(Ноль) > 0 ) 
	    	   {
				Peni_KTK.ДолгДляПеней130 = Peni_KTK.ДолгДляПеней.subtract(Peni_KTK.НачислениеМинус3).subtract(Peni_KTK.НачислениеМинус4);
                // When clamped to zero, the whole older debt goes to the normal rate.
                if (Peni_KTK.ДолгДляПеней130.compareTo(Ноль) < 0) Peni_KTK.ДолгДляПеней130 = Ноль;     // Если дляпени130 стало < 0, то  дляпени130 = 0
				Peni_KTK.ДолгДляПеней300 = Peni_KTK.ДолгДляПеней.subtract(Peni_KTK.ДолгДляПеней130);

				// Вычисляем ПЕНЮ
				if( PayCacheID > 0 )
					if( Peni_KTK.ДолгДляПеней130.compareTo(Ноль) > 0 ){       //  если не пусто 

					Строка_расчета  = new Peni_calc(PayCacheID);
					Строка_расчета.db = date_modify;
					Строка_расчета.de = ОткрывающийсяМесяц.addDay(-1);
					// The whole month is taken: days between its first and last day, plus one.
					Строка_расчета.kd = Строка_расчета.db.daysAfter_depricated(Строка_расчета.de) + 1;
					Строка_расчета.dolg = Peni_KTK.ДолгДляПеней130;

					Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;    // Повышенный процент 
					Строка_расчета.flag_k = 1;   
					Строка_расчета.dp = null;
			        Строка_расчета.oplata = null; 
					Строка_расчета.razmer = 
					Строка_расчета.dolg.multiply(new BigDecimal(Строка_расчета.kd) ).multiply(Строка_расчета.sr).setScale(2, BigDecimal.ROUND_HALF_UP);
					ПениНачислено = ПениНачислено.add(Строка_расчета.razmer).setScale(2, BigDecimal.ROUND_HALF_UP);
				   	РасчетПени.addElement(Строка_расчета);
				}

            
        		// Second line, on the remaining debt at the normal rate, over the same whole-month
        		// interval.
        		if( PayCacheID > 0 )  
           			if( Peni_KTK.ДолгДляПеней300.compareTo(Ноль) > 0 ){   	// Обычный процент на остаток долга

					Строка_расчета  = new Peni_calc(PayCacheID);
					Строка_расчета.db = date_modify;
					Строка_расчета.de = ОткрывающийсяМесяц.addDay(-1);
					Строка_расчета.kd = Строка_расчета.db.daysAfter_depricated(Строка_расчета.de) + 1;
					Строка_расчета.dolg = Peni_KTK.ДолгДляПеней300;
					Строка_расчета.sr = ПРОЦЕНТ_ПЕНИ;	
					Строка_расчета.flag_k = 0;   
					Строка_расчета.dp = null;
			        Строка_расчета.oplata = null; 
					Строка_расчета.razmer = 
					Строка_расчета.dolg.multiply(new BigDecimal(Строка_расчета.kd) ).multiply(Строка_расчета.sr).setScale(2, BigDecimal.ROUND_HALF_UP);
					ПениНачислено = ПениНачислено.add(Строка_расчета.razmer).setScale(2, BigDecimal.ROUND_HALF_UP);
				   	РасчетПени.addElement(Строка_расчета);
				   	}
		   	      }
			}

		
			// пишем расчет пени
			for(int j = 0; j < РасчетПени.size(); j++){
				Строка_расчета = (Peni_calc)РасчетПени.elementAt(j);
				// Numbers are concatenated as their BigDecimal text and dates go through toSQL.
				// The column order has to match the value order built here.
				Запрос = "INSERT INTO b_peni_calc (db, de, kd, dolg, sr, razmer, dp, oplata, sum3, flag_k, id_paycache ) VALUES ( " + 
				             Строка_расчета.db.toSQL() + ", " + Строка_расчета.de.toSQL() + ", " + Строка_расчета.kd + ", " + Строка_расчета.dolg + ", " + 
								  Строка_расчета.sr + ", " + Строка_расчета.razmer;
				if(Строка_расчета.dp != null) 
					Запрос = Запрос + ", " +	Строка_расчета.dp.toSQL();						
				else
					Запрос = Запрос + ", null";

				// A null oplata is concatenated as the text null, which SQL reads as NULL.
				Запрос = Запрос + ", " + Строка_расчета.oplata + ", " + Строка_расчета.sum3 + ", " + Строка_расчета.flag_k + ", " + PayCacheID + ")";	
				
				Соединение.executeUpdate(Запрос);                   
			}    

			// For example, opening 2000 + charge 750 − paid 1000 = 1750. This becomes the next
			// month's opening balance and, through SaveInDb, sum_debst in b_accounts.
			sum_debst = ОстатокНачало.add(sum_charge).subtract(Оплачено);         // Остаток = предыдущий долг + начисление - оплаты.
			
			// The penalty balance follows the same rule: opening + charged − paid.
			BigDecimal ПениОстатокНаКонец = ПениОстатокНачало.add(ПениНачислено).subtract(ПениОплачено);
			
			// An existing row for the month is updated with this month's movements. With no row,
			// one is inserted for Период together with the opening balances.
			if( PayCacheID > 0) {
				Запрос = "UPDATE paycache SET charge = " + sum_charge + ", paid = " + Оплачено +
				", p_charge = " + ПениНачислено + ", p_paid = " + ПениОплачено + " WHERE id = " + PayCacheID;
                 			
					Соединение.executeUpdate(Запрос);
			}
			else{
				Запрос = "INSERT paycache (addr_b_accounts,  period, remain, charge, paid,  p_remain, p_charge, p_paid)  VALUES (" +
				id + ", " + Период.toSQL() + ", " + ОстатокНачало + ", " + sum_charge + ", " + Оплачено + ", " + 
				ПениОстатокНачало + ", " + ПениНачислено + ", " + ПениОплачено + ")";
				Соединение.executeUpdate(Запрос);												
			}
				// Opening row of the next month with zero movements. After it, that month is the
				// newest period, so this month cannot be closed again.
				Запрос = "INSERT paycache (addr_b_accounts,  period, remain, charge, paid, p_remain, p_charge, p_paid)  VALUES (" +
				id + ", " + ОткрывающийсяМесяц.toSQL()  + ", " + sum_debst + ", 0, 0, " + ПениОстатокНаКонец + ", 0, 0)";
   	  		                                  			
  		    // запись строки открывающегося месяца
  		    Соединение.executeUpdate(Запрос);

		}
		else{
			// A newest period before date_modify means the previous month is still open. Otherwise
			// the newest period is after date_modify, meaning this month was already closed.
			if(Период.before( date_modify ))
				throw new UFRException("Не закрыт " + date_modify.addMonth(-1) + " месяц");
			throw new UFRException("Месяц" + date_modify + " уже закрыт.");
		}
		
	     }catch(Exception ex){throw new Exception("\r\nЗакрытие месяца: (CloseMonth) : " + ex.getMessage());}

	}

    /**
     * Закрытие месяца по поставщику
     */

    private void CloseMonthtoProvider() throws Exception
    {
        // Splits the closed month's totals by provider. Opening balances come from last month's
        // paycache_pr, charges from this account's services, and payments from this month's
        // tickets. One paycache_pr row is inserted per provider with any non-zero amount, and any
        // difference from the paycache row goes to the general bucket. It reads the paycache row
        // CloseMonth writes, so it runs after CloseMonth.
        ResultSet Результат;
        // Second Statement for the lookups made while Результат is still being read; a query on
        // Соединение would close that result.
        Statement ЛокальноеСоединение = null;


        try {
             Date ОткрывающийсяМесяц = date_modify.addMonth(1);
             Date ПредыдущийМесяц = date_modify.addMonth(-1);

             String Запрос = "";

             int ProviderID = 0;

             ProviderDolg Поставщикtmp;

             // Keyed by provider id as text. The general bucket uses App_2.gl_diremptyid as its
             // key.
             HashMap <String, ProviderDolg> СписокПоставщиков = new HashMap<String, ProviderDolg>();

             ЛокальноеСоединение = App_2.app.MainDBConnection.createStatement();

             // Читаем поставщиков по начислениям

             Запрос = "SELECT DISTINCT b_calculation.addr_d_provider, d_organization.name FROM b_accounts, b_calculation, d_organization WHERE b_calculation.addr_account = b_accounts.id and d_organization.id = b_calculation.addr_d_provider and b_accounts.id = " + this.id;
             Результат = Соединение.executeQuery(Запрос);
             // Every provider of this account's services starts with a zero opening balance.
             while (Результат.next())
             {
               Поставщикtmp = new ProviderDolg();
               Поставщикtmp.ID = Результат.getInt(1);
               Поставщикtmp.d_Name = Результат.getString(2);
               Поставщикtmp.Period = date_modify;
               Поставщикtmp.ОстатокНачало = Ноль;
               СписокПоставщиков.put(Поставщикtmp.ID + "" , Поставщикtmp);
             }

             // прибавляем "Общее"

             Поставщикtmp = new ProviderDolg();
             // General bucket. It receives payments for providers that are not recognised, and the
             // reconciliation difference below.
             Поставщикtmp.ID = App_2.gl_diremptyid;
             Поставщикtmp.d_Name = App_2.gl_diremptyname;
             СписокПоставщиков.put(Поставщикtmp.ID + "" , Поставщикtmp);

             // читаем остатки предыдущего месяца

             Запрос = "SELECT paycache_pr.period, paycache_pr.remain, paycache_pr.charge, paycache_pr.paid, paycache_pr.p_remain, paycache_pr.id, paycache_pr.addr_provider, paycache_pr.p_charge, paycache_pr.p_paid, d_organization.name FROM d_organization, paycache_pr WHERE paycache_pr.addr_b_accounts = " + this.id + " and paycache_pr.period = " + ПредыдущийМесяц.toSQL() + " and paycache_pr.addr_provider = d_organization.id ORDER BY paycache_pr.period DESC";
             // Last month's provider rows. A provider missing from the current services still gets
             // an entry, so its balance carries over.
             Результат = Соединение.executeQuery(Запрос);
             while (Результат.next()) {
               ProviderID =   Результат.getInt(7);
               Поставщикtmp = СписокПоставщиков.get( ProviderID + "");
               if (Поставщикtmp == null)
               {
                 Поставщикtmp = new ProviderDolg();
                 Поставщикtmp.ID = ProviderID;
                 Поставщикtmp.Period = date_modify;
                 Поставщикtmp.d_Name = Результат.getString(10);
                 Поставщикtmp.ОстатокНачало = Ноль;
               }
               BigDecimal ОстатокНаНачало = ((BigDecimal) Результат.getObject("remain")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal НачисленоВ      = ((BigDecimal) Результат.getObject("charge")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal ОплаченоВ       = ((BigDecimal) Результат.getObject("paid")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal ПениОстатокНаНачало = ((BigDecimal) Результат.getObject("p_remain")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal ПениНачисленоВ      = ((BigDecimal) Результат.getObject("p_charge")). setScale(2, BigDecimal.ROUND_HALF_UP);
               BigDecimal ПениОплаченоВ       = ((BigDecimal) Результат.getObject("p_paid")). setScale(2, BigDecimal.ROUND_HALF_UP);

               Поставщикtmp.Period = date_modify;
               // Opening balance = last month's remain + charge − paid, for example 100 + 50 − 30
               // = 120. Penalty columns are read but not carried into the new rows.
               Поставщикtmp.ОстатокНачало = (ОстатокНаНачало.add(НачисленоВ)).subtract(ОплаченоВ);

               // For a known provider put stores the same object again; a provider created above
               // is added here.
               СписокПоставщиков.put(ProviderID + "", Поставщикtmp);

             }

             // распределяем начисления

             for( Map.Entry<String, ProviderDolg> pair : СписокПоставщиков.entrySet()) {
                 // Charge per provider uses the same formula as sum_charge: charged +
                 // charged_recalc − facility − facility_recalc over its services.
                 Поставщикtmp = pair.getValue();
                 for (int k = 0; k < this.Calculations.size(); k++) {
                   Calculation Услугаtmp = (Calculation) this.Calculations.elementAt(k);
                   if (Услугаtmp.addr_d_provider == Поставщикtmp.ID)
                   {
                     Поставщикtmp.Начислено = Поставщикtmp.Начислено.add(Услугаtmp.charged).add(Услугаtmp.charged_recalc).subtract(Услугаtmp.facility).subtract(Услугаtmp.facility_recalc);
                   }
                 }
             }

             // начисляем платежи

             Запрос = "SELECT paypackageticket.summa, paypackageticket.p_summa, paypackageticket.datepayd, paypackageticket.addr_d_provider FROM paypackage, paypackageticket WHERE paypackageticket.addr_paypackage = paypackage.id  and paypackage.dateregistred >= " + this.date_modify.toSQL() + " and paypackage.dateregistred < " + ОткрывающийсяМесяц.toSQL() + " and addr_b_accounts = " + this.id + " ORDER BY paypackageticket.datepayd ASC";
             Date ДатаНачалаДляПени = this.date_modify;
             Результат = Соединение.executeQuery(Запрос);
             // Each payment of the month is attributed to the provider named on its ticket.
             while (Результат.next()) {
               ProviderID =   Результат.getInt(4);
               Поставщикtmp = СписокПоставщиков.get(ProviderID + "");
               // An unknown provider becomes its own bucket only if d_organization lists it with
               // addr_d_type 6. Otherwise the payment goes to the general bucket.
               if (Поставщикtmp == null)
               {
                   // проверим - не является ли указанный поставщик корректным
                   Запрос = "SELECT DISTINCT d_organization.name FROM d_organization WHERE d_organization.addr_d_type = 6 and d_organization.id = " + ProviderID;
                   ResultSet ЛокальныйРезультат = ЛокальноеСоединение.executeQuery(Запрос);
                   if (ЛокальныйРезультат.next())
                   {
                       Поставщикtmp = new ProviderDolg();
                       Поставщикtmp.ID = ProviderID;
                       Поставщикtmp.Period = date_modify;
                       Поставщикtmp.d_Name = ЛокальныйРезультат.getString(1);
                       СписокПоставщиков.put(ProviderID + "", Поставщикtmp);
                   }
                   else Поставщикtmp = СписокПоставщиков.get(App_2.gl_diremptyid + "");
               }
               BigDecimal СуммаОплаты = ((BigDecimal) Результат.getObject(1)). setScale(2, BigDecimal.ROUND_HALF_UP);
               Поставщикtmp.Оплачено = Поставщикtmp.Оплачено.add(СуммаОплаты);
             }

             // Totals across all buckets, compared with the paycache row below.
             BigDecimal ОстатокПоПоставщикам = Ноль;
             BigDecimal НачисленоПоПоставщикам = Ноль;
             BigDecimal ОплатаПоПоставщикам = Ноль;
             // готовим вставку по поставщикам
             for( Map.Entry<String, ProviderDolg> pair : СписокПоставщиков.entrySet()) {
                 Поставщикtmp = pair.getValue();
                 ОстатокПоПоставщикам = ОстатокПоПоставщикам.add(Поставщикtmp.ОстатокНачало);
                 НачисленоПоПоставщикам = НачисленоПоПоставщикам.add(Поставщикtmp.Начислено);
                 ОплатаПоПоставщикам = ОплатаПоПоставщикам.add(Поставщикtmp.Оплачено);

                 // Buckets with zero balance, zero charge and zero payment are not written.
                 if (Поставщикtmp.Начислено.compareTo(Ноль) == 0 && Поставщикtmp.Оплачено.compareTo(Ноль) == 0 && Поставщикtmp.ОстатокНачало.compareTo(Ноль) == 0) continue;
                 Запрос = "INSERT paycache_pr (addr_b_accounts,  period, remain, charge, paid,  p_remain, p_charge, p_paid, addr_provider)  VALUES ("
                         + this.id
                         + ", " + Поставщикtmp.Period.toSQL()
                         + ", " + Поставщикtmp.ОстатокНачало
                         + ", " + Поставщикtmp.Начислено
                         + ", " + Поставщикtmp.Оплачено
                         + ", 0, 0, 0, " + Поставщикtmp.ID + ")";
                 Соединение.executeUpdate(Запрос);
             }

             // сверяем с итогами месяца, разницу валим в общее

             BigDecimal ОстатокНаНачало = Ноль;
             BigDecimal НачисленоВ = Ноль;
             BigDecimal ОплаченоВ  = Ноль;
             BigDecimal ПениОстатокНаНачало = Ноль;
             BigDecimal ПениНачисленоВ = Ноль;
             BigDecimal ПениОплаченоВ  = Ноль;

             // Reads the paycache row of this month that CloseMonth has just written. If none is
             // found, all comparison totals stay zero.
             Запрос = "SELECT remain, charge, paid, p_remain, p_charge, p_paid FROM paycache WHERE addr_b_accounts = " + this.id + " and period = " + this.date_modify.toSQL() + " ORDER BY paycache.period DESC";
             Результат = Соединение.executeQuery(Запрос);
             if (Результат.next())
             {
               ОстатокНаНачало = ((BigDecimal) Результат.getObject("remain")). setScale(2, BigDecimal.ROUND_HALF_UP);
               НачисленоВ      = ((BigDecimal) Результат.getObject("charge")). setScale(2, BigDecimal.ROUND_HALF_UP);
               ОплаченоВ       = ((BigDecimal) Результат.getObject("paid")). setScale(2, BigDecimal.ROUND_HALF_UP);

               ПениОстатокНаНачало = ((BigDecimal) Результат.getObject("p_remain")). setScale(2, BigDecimal.ROUND_HALF_UP);
               ПениНачисленоВ      = ((BigDecimal) Результат.getObject("p_charge")). setScale(2, BigDecimal.ROUND_HALF_UP);
               ПениОплаченоВ       = ((BigDecimal) Результат.getObject("p_paid")). setScale(2, BigDecimal.ROUND_HALF_UP);
             }

             // Any mismatch goes to the general bucket. For example, providers' charges of 900
             // against a paycache charge of 950 add 50 to it.
             if (ОстатокПоПоставщикам.compareTo(ОстатокНаНачало) != 0 || НачисленоПоПоставщикам.compareTo(НачисленоВ) != 0 || ОплатаПоПоставщикам.compareTo(ОплаченоВ) != 0)
             {
                 // обновим строку "Общее"
                 Поставщикtmp = СписокПоставщиков.get(App_2.gl_diremptyid + "");
                 // The loop above may already have inserted the general row, so it is deleted
                 // before reinsertion with the corrected amounts.
                 Запрос = "DELETE FROM paycache_pr WHERE addr_b_accounts = " + this.id
                         + " and period = " + Поставщикtmp.Period.toSQL() + " and addr_provider = " + Поставщикtmp.ID;
                 Соединение.executeUpdate(Запрос);

                 // Differences are added on top of what the general bucket already held.
                 Поставщикtmp.ОстатокНачало = Поставщикtmp.ОстатокНачало.add(ОстатокНаНачало.subtract(ОстатокПоПоставщикам));
                 Поставщикtmp.Начислено = Поставщикtmp.Начислено.add(НачисленоВ.subtract(НачисленоПоПоставщикам));
                 Поставщикtmp.Оплачено = Поставщикtmp.Оплачено.add(ОплаченоВ.subtract(ОплатаПоПоставщикам));

                 Запрос = "INSERT paycache_pr (addr_b_accounts,  period, remain, charge, paid,  p_remain, p_charge, p_paid, addr_provider) VALUES ("
                         + this.id
                         + ", " + Поставщикtmp.Period.toSQL()
                         + ", " + Поставщикtmp.ОстатокНачало
                         + ", " + Поставщикtmp.Начислено
                         + ", " + Поставщикtmp.Оплачено
                         + ", 0, 0, 0, " + Поставщикtmp.ID + ")";
                          Соединение.executeUpdate(Запрос);
             }
        }
        finally {
            // Closes only the local Statement; Соединение belongs to the caller.
            try {
                if (ЛокальноеСоединение != null) ЛокальноеСоединение.close();
            }
            catch (Exception e) {
                throw new Exception("\r\nЗакрытие месяца по поставщику(Finally): (CloseMonthtoProvider) : " + e.getMessage());
            }
        }
    }

    /**
     * Создание счета из одной строки
     * @param ДатаРасчета Date
     * @param СделатьПерерасчет Date
     * @param b_accounts ResultSet
     * @param Соединение Statement
     * @param типЗагрузки int
     * @param типРасчета int
     * @param КонтейнерАргумент HashMap
     * @param fl_info boolean
     * @throws Exception
     * @return Account
     */

    public static Account getAccount(Date ДатаРасчета, Date СделатьПерерасчет, ResultSet b_accounts, Statement Соединение, int типЗагрузки, int типРасчета, HashMap КонтейнерАргумент, boolean fl_info) throws Exception
    {
         // Static factory equivalent to the constructor, used by команда_расчет_по_счету and
         // перерасчет.
         return new Account(ДатаРасчета, СделатьПерерасчет, b_accounts, Соединение, типЗагрузки, типРасчета, КонтейнерАргумент, fl_info);

    }


    /**
     * ищем услугу по ID
     */

    protected Calculation getCalculation(int CalculationID)
    {
        // Returns the first service whose addr_d_service equals the argument. The variable is
        // reset to null after each miss, so the result is null when nothing matches or the list is
        // empty.
        Calculation Услуга = null;
        for (int n = 0; n < this.Calculations.size(); n++) {
            Услуга = (Calculation) this.Calculations.elementAt(n);
            if (Услуга.addr_d_service == CalculationID) {
              break;
            }
            else Услуга = null;
        }
        return Услуга;
    }

	/**
	 * Fills the account from the current row of b_accounts, or of b_accounts_rep in repository
	 * mode, then queries the house, residents, owners, services, parameters, recalculations,
	 * meters, quality acts and, in repository mode, stored benefits. Any failure is rethrown as
	 * UFRException with the account number.
	 */
	private void loadFromDb(ResultSet b_accounts) 
	throws UFRException {
		
		try {
			String Table1;
			String Table2;
			
			// Repository mode reads the *_rep tables. The row then has to come from
			// b_accounts_rep, which has the addr_b_accounts, gis_els and fl_not_battery columns.
			if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ) {
				Table1 = "b_residents_rep";
				Table2 = "b_calculation_rep";
				addr_b_accounts = b_accounts.getString("addr_b_accounts");
			} else {
				Table1 = "b_residents";
				Table2 = "b_calculation";
			}
	
			// In repository mode this is the snapshot row id. b_calculation_rep.addr_account and
			// l_category_fio_rep.addr_b_accounts refer to it.
			id = b_accounts.getInt("id");

			num_account = b_accounts.getString("num_account");
			
			// Live mode only: the row's date_modify is the last calculated month. For example,
			// with last 01.05, requesting 01.07 fails with a demand for 01.06, requesting 01.05
			// fails as already done, and only 01.06 passes.
			if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
				Date ДатаПоследнегоРасчета= new Date(b_accounts.getDate("date_modify")); 
				// Never calculated: the month before the requested one is taken as the last, so
				// the requested month passes both checks.
				if (ДатаПоследнегоРасчета.equals(Date.getMinDate())) {
					ДатаПоследнегоРасчета = date_modify.addMonth(-1);
				}
				else {
					// Without repository saving, the requested month is replaced by the month
					// after the last calculation, so both checks below pass.
					if (ТипРасчета == БЕЗ_СОХРАНЕНИЯ_В_РЕПОЗИТАРИИ) {
						date_modify=ДатаПоследнегоРасчета.addMonth(1);
					}
				}
				
				if (ДатаПоследнегоРасчета.addMonth(1).before(date_modify)) {
					throw new UFRException("Необходим расчет за "+ДатаПоследнегоРасчета.addMonth(1)+" г.");
				}
				
				if (ДатаПоследнегоРасчета.addMonth(1).after(date_modify)) {
					throw new UFRException("Расчет за "+date_modify+" уже сделан.");
				}
			}
			
			addr_flat = b_accounts.getInt("addr_flat");
			addr_home = b_accounts.getInt("addr_home");
			block_num = b_accounts.getString("block_num");
			flat = b_accounts.getString("flat");
			// Missing text columns become empty strings, so later string handling and saving do
			// not receive null.
			if (flat == null) {
				flat = "";
			}
			room = b_accounts.getString("room");
			if (room == null) {
				room = "";
			}
			addr_tenant = b_accounts.getInt("addr_tenant");
			fam = b_accounts.getString("f");
			im = b_accounts.getString("i");
			if (im == null) {
				im = "";
			}
			otch = b_accounts.getString("o");
			if (otch == null) {
				otch = "";
			}
			
			birthday = new Date(b_accounts.getDate("birthday"));
	
			space = b_accounts.getBigDecimal("space").setScale(2, BigDecimal.ROUND_HALF_UP);
			space_extend = b_accounts.getBigDecimal("space_extend").setScale(2, BigDecimal.ROUND_HALF_UP);
			
			date_recalc = new Date(b_accounts.getDate("date_recalc"));
			date_rec_reg = new Date(b_accounts.getDate("date_rec_reg"));
			addr_reason = b_accounts.getInt("addr_reason");
			juridical = b_accounts.getInt("juridical");
			peni = b_accounts.getInt("peni");
			note = b_accounts.getString("note");
			if (note == null) {
				note = "";
			}
			id_d_performer = b_accounts.getString("id_d_performer");
			notprinted=b_accounts.getInt("notprinted");
			adress_dost=b_accounts.getString("adress_dost");
			if (adress_dost==null)
				adress_dost="";
			

			// Houses are cached in the session map, one Home per addr_home, loaded with loadFromDb
			// on first use and reused afterwards.
			HashMap Дома = (HashMap)КонтейнерСессииРасчета.get(ДОМА);
			if (Дома == null) {
				Дома = new HashMap();
				КонтейнерСессииРасчета.put(ДОМА,Дома);
			}

			Дом = (Home)Дома.get(addr_home);
			if (Дом == null) {
				Дом = new Home(addr_home);
				Дом.loadFromDb(Соединение);
				Дома.put(addr_home, Дом);
			}

			// Repository rows carry the stored ELS and flag. In live mode the flag is 1 only when
			// the house has not_battery = 1 and a date_not_battery after the minimum date.
			if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ) {
				els = b_accounts.getString("gis_els");
				fl_not_battery=b_accounts.getInt("fl_not_battery");
			} else {
				els = b_accounts.getString("els"); 
				
				if (Дом.not_battery == 1 && Дом.date_not_battery.after(Date.getMinDate()))  {
					fl_not_battery = 1;
				} else {
					fl_not_battery=0;
				}
				
			}
			// Area of the house's accounts for this account's performer, stored later as subs_sdd.
			space_home=Дом.получитьПлощадьЛСчетовПоИсполнителю(id_d_performer, Соединение);// общая площадь лицевых по дому для исполнителя
			

//*** загружаем данные о проживающих адрес, лицевой, ФИО, день рождения
			String Запрос = "SELECT addr_resident, f, i, o, birthday, addr_category, "+ 
			" addr_d_relatives, in_family, residents_begin, residents_end, lgota_end, doc_attributs, addr_demgroup, date_not_present_begin, date_not_present, nusv, addr_mesto_raboty"+
			" FROM "+Table1+" WHERE addr_flat = "+addr_flat;
			
			// In repository mode only residents stored for this month are read.
			if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ) {
				Запрос += " and date_modify = "+date_modify.toSQL();
			}
			
			ResultSet Результат = Соединение.executeQuery(Запрос);
			
			while (Результат.next()) {
				Resident Индивид = new Resident();
				Индивид.addr_resident = Результат.getInt("addr_resident");
				Индивид.f = Результат.getString("f");
				Индивид.i = Результат.getString("i");
				Индивид.o = Результат.getString("o");
				Индивид.birthday= new Date(Результат.getDate("birthday"));
				Индивид.addr_category = Результат.getInt("addr_category");
				Индивид.addr_d_relatives = Результат.getInt("addr_d_relatives");				
				Индивид.date_not_present_begin= new Date(Результат.getDate("date_not_present_begin"));
				Индивид.date_not_present= new Date(Результат.getDate("date_not_present"));
				
				Индивид.in_family = Результат.getInt("in_family");
				Индивид.residents_begin = new Date(Результат.getDate("residents_begin"));
				Индивид.residents_end = new Date(Результат.getDate("residents_end"));
				Индивид.lgota_end = new Date(Результат.getDate("lgota_end"));
				Индивид.doc_attributs = Результат.getString("doc_attributs");
				Индивид.addr_demgroup = Результат.getString("addr_demgroup");
				Индивид.nusv = Результат.getString("nusv");
				Индивид.addr_mesto_raboty = Результат.getInt("addr_mesto_raboty");

				if (Индивид.addr_demgroup == null) {
					Индивид.addr_demgroup = "" ;
				}

				if (Индивид.nusv == null) {
					Индивид.nusv = "" ;
				}
				
				// A benefit whose end date falls before the month start is dropped by switching
				// the resident to category 1.
				if (Индивид.addr_category!=1) { //не оформлена веерная льгота
					if (Индивид.lgota_end.after(Date.getMinDate()) && Индивид.lgota_end.before(date_modify)) { //есть дата окончания и она до текущего месяца 
						Индивид.addr_category=1;//устанавливаем статус обычного человека
					}
				}
				
				// Runs for every resident, registered or not, and fills Проживающие and
				// AllResidents by days present. It also zeroes the account's k_present; the sum is
				// rebuilt below after the loop.
				проверитьНаПроживание(Индивид);
				// A resident is not registered this month when registration ended before the 16th
				// or began after the 15th; unset dates are the minimum date. For example, a start
				// on the 20th excludes and a start on the 15th includes; an end on the 15th
				// excludes and an end on the 16th includes.
				if (
						(Индивид.residents_end.after(Date.getMinDate()) && Индивид.residents_end.before(date_modify.setDay(16))) ||
						(Индивид.residents_begin.after(Date.getMinDate()) && Индивид.residents_begin.after(date_modify.setDay(15)))
				   )
				{
					// Если человек не зарегистрирован, то подлежит обработке только для особых услуг
					
				} else {
					present++; // увеличиваем количество зарегистрированных
					Индивид.not_present=0;
					// With any absence date set, an open end becomes the maximum date. The
					// resident counts as absent when the absence starts before the 16th and ends
					// after the 14th, for example 01.03–31.03 in March.
					if (!Индивид.date_not_present_begin.equals(Date.getMinDate()) || !Индивид.date_not_present.equals(Date.getMinDate())) {
						Индивид.date_not_present_end = Индивид.date_not_present;
						if (Индивид.date_not_present_end.equals(Date.getMinDate())) {
							Индивид.date_not_present_end = Date.getMaxDate();
						}
						
						if (
							(Индивид.date_not_present_begin.before(date_modify.setDay(16))) &&
							(date_modify.setDay(14).before(Индивид.date_not_present_end))) {
							not_present++;
							Индивид.not_present=1;
						}
					}
					
					Residents.addElement(Индивид);
				}																		
			}
			
			if (inf) {
				Info.append("\r\nКол-во проживающих: "+Проживающие.size());
			}
			
			// Count for the 354 rules: everyone with more than five lived days, registered or not.
			present354 = AllResidents.size();
			
			if (present354 > 0) {
				// Mean coefficient. For example, 1.0000 and 0.5000 give 1.5000 / 2 = 0.7500.
				for (int i=0; i < AllResidents.size();i++) {
					Resident Индивид = (Resident)AllResidents.elementAt(i);
					k_present=k_present.add(Индивид.k_present);
				}
				k_present=k_present.divide(new BigDecimal(present354),4,BigDecimal.ROUND_HALF_UP).setScale(4,BigDecimal.ROUND_HALF_UP);
	
				if (inf) {
					Info.append("\r\nКоличество постоянно и временно проживающих = "+present354+", (коэф Кпр.ср. = "+k_present+")");
				}
			} else {
				if (inf) {
					Info.append("\r\nПроживающих нет. = "); 
				}
			}

//*** если нет проживающих, то загружаются собственники
			if (present354 ==0) {
				// Ownership records whose document date is before next month or empty, and that
				// are not deleted before next month.
				Запрос = "SELECT b_ownership.id, b_ownership.doc_nomer"+
				" FROM b_ownership "+
				" WHERE (b_ownership.doc_date is null OR b_ownership.doc_date < "+date_modify.addMonth(1).toSQL()+") and "+
				"(b_ownership.del_date is null OR b_ownership.del_date > "+date_modify.addMonth(1).toSQL()+") and b_ownership.id_d_flat = "+addr_flat;

				Результат = Соединение.executeQuery(Запрос);
				while (Результат.next()) {
					String StrOwnerId = Результат.getInt("id")+"";
					Owners.addElement(StrOwnerId);
				}
			}

//*** загружаем начисленные услуги в b_calculation
			Запрос = "SELECT tarif, note, group_pr, person_pr, addr_d_service, id_d_rschet, addr_d_provider, "+
			"addr_d_facility, expense, expense_add, expense_recalc, expense_fact,  meter_flag,  meter_mode, meter_mode_calc, "+ 
			" normativ1, k307, korrect307, korrect307Si, korrect307Pi, korrect307f, space_home, s_mop, s_ind, razn_meter_end, razn_home_fact, razn_kv_dom, razn_kv, formcalc354, "+
			"addarg, ktk_expense_add, inst_ipu, inst_date, s_ipu ";
			// Repository mode also reads the stored results, which serve as the old amounts in a
			// recalculation.
			if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ) { 
				Запрос+= ", vid, charged, korrect307, k_pov_charged, charged_odn, k_pov";
			}
			Запрос+= " FROM "+Table2+" WHERE addr_account = "+id;
			
			Результат = Соединение.executeQuery(Запрос);
			
			while (Результат.next()) {
				Calculation Услуга = new Calculation();
				Услуга.tarif = Результат.getBigDecimal("tarif").setScale(2, BigDecimal.ROUND_HALF_UP);
				Услуга.note = Результат.getString("note");
				if (Услуга.note == null) {
					Услуга.note = "";
				}
				Услуга.group_pr = Результат.getBigDecimal("group_pr").setScale(6, BigDecimal.ROUND_HALF_UP);
				Услуга.person_pr = Результат.getBigDecimal("person_pr").setScale(6, BigDecimal.ROUND_HALF_UP);
				Услуга.addr_d_service = Результат.getInt("addr_d_service");
				Услуга.id_d_rschet = Результат.getInt("id_d_rschet");
				Услуга.addr_d_provider = Результат.getInt("addr_d_provider");
				Услуга.addr_d_facility = Результат.getInt("addr_d_facility");
				Услуга.meter_flag = Результат.getInt("meter_flag");
				Услуга.meter_mode = Результат.getInt("meter_mode");
				Услуга.meter_mode_calc = Результат.getInt("meter_mode_calc");
				
				Услуга.expense = Результат.getBigDecimal("expense").setScale(4,BigDecimal.ROUND_HALF_UP);
				Услуга.expense_recalc = Результат.getBigDecimal("expense_recalc").setScale(4,BigDecimal.ROUND_HALF_UP);
				Услуга.expense_add = Результат.getBigDecimal("expense_add").setScale(4,BigDecimal.ROUND_HALF_UP);
				
				Услуга.expense_fact= Результат.getBigDecimal("expense_fact").setScale(4,BigDecimal.ROUND_HALF_UP);
				
				// normativ1 may be null; it then becomes zero before rounding.
				Услуга.normativ1 = (BigDecimal) Результат.getObject("normativ1");
				
				if (Услуга.normativ1==null) {
					Услуга.normativ1=Ноль;
				}
				
				Услуга.normativ1=Услуга.normativ1.setScale(5,BigDecimal.ROUND_HALF_UP);
				
				Услуга.k307 = Результат.getBigDecimal("k307").setScale(3,BigDecimal.ROUND_HALF_UP);
				Услуга.korrect307 = Результат.getBigDecimal("korrect307").setScale(2, BigDecimal.ROUND_HALF_UP);

				// These two stay null when the column is empty and are saved back as null.
				Услуга.korrect307Si = Результат.getBigDecimal("korrect307Si");
				if (Услуга.korrect307Si!=null) {
					Услуга.korrect307Si = Услуга.korrect307Si.setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.korrect307Pi = Результат.getBigDecimal("korrect307Pi");
				if (Услуга.korrect307Pi!=null) {
					Услуга.korrect307Pi = Услуга.korrect307Pi.setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.korrect307f = Результат.getInt("korrect307f");
				
				Услуга.s_mop = Результат.getBigDecimal("s_mop");
				if (Услуга.s_mop!=null) {
					Услуга.s_mop = Услуга.s_mop.setScale(2, BigDecimal.ROUND_HALF_UP);
				} else {
					Услуга.s_mop = Ноль;
				}
				
				Услуга.space_home = Результат.getBigDecimal("space_home");
				if (Услуга.space_home!=null) {
					Услуга.space_home = Услуга.space_home.setScale(2, BigDecimal.ROUND_HALF_UP);
				} else {
					Услуга.space_home = Ноль;
				}
				
				Услуга.s_ind = Результат.getBigDecimal("s_ind");
				if (Услуга.s_ind!=null) {
					Услуга.s_ind = Услуга.s_ind.setScale(2, BigDecimal.ROUND_HALF_UP);
				} else {
					Услуга.s_ind = Ноль;
				}
			
				// The razn_* fields keep null when empty. A null razn_home_fact tells the rule
				// methods there is no house-level distribution, so they compute the shared volume
				// themselves.
				Услуга.razn_meter_end = Результат.getBigDecimal("razn_meter_end");
				if (Услуга.razn_meter_end!=null) {
					Услуга.razn_meter_end = Услуга.razn_meter_end.setScale(3,BigDecimal.ROUND_HALF_UP);
				}

				Услуга.razn_home_fact = Результат.getBigDecimal("razn_home_fact");
				if (Услуга.razn_home_fact!=null) {
					Услуга.razn_home_fact = Услуга.razn_home_fact.setScale(4,BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.razn_kv_dom = Результат.getBigDecimal("razn_kv_dom");
				if (Услуга.razn_kv_dom!=null) {
					Услуга.razn_kv_dom = Услуга.razn_kv_dom.setScale(4,BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.razn_kv = Результат.getBigDecimal("razn_kv");
				if (Услуга.razn_kv!=null) {
					Услуга.razn_kv = Услуга.razn_kv.setScale(4,BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.formcalc354 = Результат.getString("formcalc354");
				Услуга.addarg = Результат.getBigDecimal("addarg");
				if (Услуга.addarg == null) {
					Услуга.addarg = Ноль;
				} else {
					Услуга.addarg = Услуга.addarg.setScale(2, BigDecimal.ROUND_HALF_UP);
				}
				
				Услуга.ktk_expense_add = Результат.getBigDecimal("ktk_expense_add");
				if (Услуга.ktk_expense_add == null) {
					Услуга.ktk_expense_add = Ноль;
				} else {
					Услуга.ktk_expense_add = Услуга.ktk_expense_add.setScale(4, BigDecimal.ROUND_HALF_UP);
				}

				Услуга.inst_ipu = Результат.getInt("inst_ipu");
				Услуга.inst_date = new Date(Результат.getDate("inst_date"));
				Услуга.s_ipu = Результат.getBigDecimal("s_ipu");
				
				// Stored amounts go into the *_real fields and charged_odn is restored. перерасчет
				// compares against these.
				if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ) {
					Услуга.vid = Результат.getInt("vid");
					Услуга.k_pov = Результат.getBigDecimal("k_pov");
					if (Услуга.k_pov == null) {
						Услуга.k_pov =  Ноль;
					} else {
						Услуга.k_pov =  Услуга.k_pov.setScale(2,BigDecimal.ROUND_HALF_UP);
					}
						
					Услуга.charged_real = Результат.getBigDecimal("charged").setScale(2,BigDecimal.ROUND_HALF_UP);
					Услуга.korrect307_real = Результат.getBigDecimal("korrect307").setScale(2,BigDecimal.ROUND_HALF_UP);
					Услуга.k_pov_charged_real = Результат.getBigDecimal("k_pov_charged");
					if (Услуга.k_pov_charged_real == null)  {
						Услуга.k_pov_charged_real = Ноль;
					} 
					Услуга.k_pov_charged_real = Услуга.k_pov_charged_real.setScale(2,BigDecimal.ROUND_HALF_UP);
					Услуга.charged_odn = Результат.getBigDecimal("charged_odn").setScale(2,BigDecimal.ROUND_HALF_UP);
				} else {
					// Live mode takes the service kind from Calculation.СправочникПодвидов by
					// service id and parses it as an integer.
					Услуга.vid = new Integer((String)Calculation.СправочникПодвидов.get(""+Услуга.addr_d_service)).intValue();
				}
				Calculations.addElement(Услуга);
			}
	
			//грузим дополнительные параметры расчета
			
			Запрос = "SELECT addr_d_service, p_key, p_val FROM b_calc_parm WHERE addr_account = "+id;
			// Parameters whose optional db/de interval contains the month start.
			Запрос = Запрос + " and (db is null OR db <= "+date_modify.toSQL()+")";
			Запрос = Запрос + " and (de is null OR de >= "+date_modify.toSQL()+")";
			Результат = Соединение.executeQuery(Запрос);
			
			while (Результат.next()) {
				int tmpsrvid = Результат.getInt("addr_d_service");
				for (int i = 0; i < Calculations.size(); i++) {
					Calculation Услуга = (Calculation)Calculations.elementAt(i);
					if (Услуга.addr_d_service == tmpsrvid) {
						// Each parameter is attached to the first service with that id, with its
						// key stored as text.
						Услуга.Параметры.put(""+Результат.getInt("p_key"), Результат.getString("p_val"));
						break;
					}
				}
			}
	
			//вручную перерасчитываемые услуги			
			if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
				// Live mode: hand-entered recalculations (hand_mode not 0) for this month are
				// summed per service into the *_recalc fields.
				for (int i = 0; i < Calculations.size(); i++) {
					
					Calculation Услуга = (Calculation)Calculations.elementAt(i);
		
					Запрос = "SELECT sum(b_calculation_rep_rec.charged_rec), sum(b_calculation_rep_rec.k_pov_rec), sum(b_calculation_rep_rec.korrect307_rec)"+
					" FROM b_calculation_rep_rec"+
					" WHERE b_calculation_rep_rec.hand_mode <> 0"+
					" AND b_calculation_rep_rec.addr_b_accounts = "+id+
					" AND b_calculation_rep_rec.addr_d_service = "+Услуга.addr_d_service+
					" AND  b_calculation_rep_rec.date_modify = "+date_modify.toSQL();
					Результат = Соединение.executeQuery(Запрос);
			
					while (Результат.next()) {
		
						Услуга.charged_recalc= Результат.getBigDecimal(1);
						// SUM over no rows still returns one row with null, which is taken as
						// zero.
						if (Услуга.charged_recalc==null) {
							Услуга.charged_recalc=Ноль;
						}
						Услуга.charged_recalc=Услуга.charged_recalc.setScale(2, BigDecimal.ROUND_HALF_UP);
		
						Услуга.k_pov_charged_recalc= Результат.getBigDecimal(2);
						if (Услуга.k_pov_charged_recalc==null) {
							Услуга.k_pov_charged_recalc=Ноль;
						}
						Услуга.k_pov_charged_recalc=Услуга.k_pov_charged_recalc.setScale(2, BigDecimal.ROUND_HALF_UP);
		
						Услуга.korrect307_recalc= Результат.getBigDecimal(3);
						if (Услуга.korrect307_recalc==null) {
							Услуга.korrect307_recalc=Ноль;
						}
						Услуга.korrect307_recalc = Услуга.korrect307_recalc.setScale(2, BigDecimal.ROUND_HALF_UP);
					}
				}
			} else { // перерасчеты по рассчитанному счету
				
				// Repository mode: automatic recalculation rows already recorded for this month as
				// a past period are added to the stored amounts. The old side is then what has
				// been billed for the month so far. Rows are matched by the base account id.
				Запрос = "SELECT b_calculation_rep_rec.charged_rec, korrect307_rec, k_pov_rec, "+
				" b_calculation_rep_rec.addr_d_service"+
				" FROM b_calculation_rep_rec"+
				" WHERE b_calculation_rep_rec.hand_mode = 0"+
				" AND b_calculation_rep_rec.addr_b_accounts = "+addr_b_accounts+
				" AND  b_calculation_rep_rec.period = "+date_modify.toSQL();
				
				Результат = Соединение.executeQuery(Запрос);
		
				while (Результат.next()) {
					int serv_id=Результат.getInt("addr_d_service");
		
					for (int i = 0; i < Calculations.size(); i++) {
						
						Calculation Услуга = (Calculation)Calculations.elementAt(i);
						if (Услуга.addr_d_service == serv_id) {
		
							Услуга.charged_real=Услуга.charged_real.add(Результат.getBigDecimal("charged_rec").setScale(2,BigDecimal.ROUND_HALF_UP));
							
							BigDecimal TmpD=Результат.getBigDecimal("korrect307_rec");
							if (TmpD==null) {
								TmpD=Ноль;
							}
							Услуга.korrect307_real=Услуга.korrect307_real.add(TmpD.setScale(2,BigDecimal.ROUND_HALF_UP));
							
							TmpD=Результат.getBigDecimal("k_pov_rec");
							if (TmpD==null) {
								TmpD=Ноль;
							}
							Услуга.k_pov_charged_real=Услуга.k_pov_charged_real.add(TmpD.setScale(2,BigDecimal.ROUND_HALF_UP));
				
							break;
						}
					}
				}
			}

//*** если используются ИПУ, то загружаем их список из b_device 
			if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
				// Live mode reads the current meter rows that are not unregistered before the
				// month.
				Запрос = "SELECT id, b_device.nom_act, addr_d_service, date_transfer, meter_fl_beg, meter_fl_end, d_expense, "+
				"d_expense_recalc, arm_source, date_last_transfer, date_prover, addr_model, avg_ipu, date_register, date_unregister"+
				" FROM b_device "+
				" WHERE (b_device.date_unregister is null OR b_device.date_unregister >= "+date_modify.toSQL()+") and addr_account = "+id;

			} else {
				// Repository mode reads the month's meter snapshot joined to the meter record.
				Запрос = "SELECT b_device.id, b_device.nom_act, b_device.addr_d_service, b_device_rep.date_transfer, "+
				"b_device_rep.meter_fl_beg, b_device_rep.meter_fl_end, b_device_rep.d_expense, b_device_rep.d_expense_recalc,"+ 
				" b_device_rep.arm_source, b_device_rep.date_last_transfer, b_device.date_prover,"+ 
				" b_device.addr_model, b_device.avg_ipu, date_register, date_unregister"+
				" FROM b_device, b_device_rep"+
				" WHERE b_device_rep.b_device_id = b_device.id and"+ 
				" b_device_rep.period = "+date_modify.toSQL()+" and"+ 
				" b_device.addr_account = "+addr_b_accounts;
			}
			
			Результат = Соединение.executeQuery(Запрос);
			if (inf) {
				Info.append("\r\nЗагрузка установленных ИПУ...");
			}
			
			while (Результат.next()) {
				Device Счетчик = new Device();
				Счетчик.id = Результат.getInt("id");
				Счетчик.nom_act = Результат.getString("nom_act"); 
				
				Счетчик.addr_d_service = Результат.getInt("addr_d_service"); 
				Счетчик.date_transfer = new Date(Результат.getDate("date_transfer"));
				Счетчик.meter_fl_beg = Результат.getBigDecimal("meter_fl_beg").setScale(3,BigDecimal.ROUND_HALF_UP);
				Счетчик.meter_fl_end = Результат.getBigDecimal("meter_fl_end").setScale(3,BigDecimal.ROUND_HALF_UP);
				Счетчик.d_expense = Результат.getBigDecimal("d_expense").setScale(4,BigDecimal.ROUND_HALF_UP);
				Счетчик.d_expense_recalc = Результат.getBigDecimal("d_expense_recalc").setScale(4,BigDecimal.ROUND_HALF_UP);
				Счетчик.arm_source = Результат.getBigDecimal("arm_source");
				Счетчик.date_last_transfer = new Date(Результат.getDate("date_last_transfer"));
				Счетчик.date_prover = new Date(Результат.getDate("date_prover"));
				Счетчик.addr_model = Результат.getBigDecimal("addr_model");
				Счетчик.avg_ipu = Результат.getBigDecimal("avg_ipu");
				Счетчик.date_register = new Date(Результат.getDate("date_register"));
				Счетчик.date_unregister = new Date(Результат.getDate("date_unregister"));
				
				// An empty unregister date means the meter is still in use.
				if (Счетчик.date_unregister.equals(Date.getMinDate())) {
					Счетчик.date_unregister=Date.getMaxDate();
				}
				
				// Meters registered after the month's last day, or unregistered before its first
				// day, are skipped.
				if (Счетчик.date_register.after(date_modify.getDateLastDay())) {
					if (inf) {
						Info.append("\r\n Ипу "+Счетчик.nom_act+" еще не введен в эксплуатацию. ("+Счетчик.date_register+")");
					}
					continue;
				}
				
				if (Счетчик.date_unregister.before(date_modify)) {
					if (inf) {
						Info.append("\r\n Ипу "+Счетчик.nom_act+" уже выведен из ксплуатации ("+Счетчик.date_unregister+")");
					}
					continue;
				}

				Devices.addElement(Счетчик);
				if (inf) { 
					Info.append(""+Счетчик); // TODO переделать этот вывод на более внятный
				}
			}

//*** загрузка актов о некачественности
			
			Запрос = "SELECT b_bad_quality_det.id, b_bad_quality.id_d_service, b_bad_quality.procent_itog, b_bad_quality.service_volume, b_bad_quality.id_d_bad_quality "+
			" FROM b_bad_quality, b_bad_quality_det " +
			" WHERE b_bad_quality_det.id_b_bad_quality = b_bad_quality.id "+ 
			" and b_bad_quality.date_modify = "+date_modify.toSQL()+
			" and b_bad_quality_det.id_b_accounts = ";
			
			// Acts are linked to the base account, so repository mode uses addr_b_accounts.
			if(ТипЗагрузки==ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
				Запрос +=id;
			} else {
				Запрос += addr_b_accounts;
			}
			
			Результат = Соединение.executeQuery(Запрос);
			while (Результат.next()) {
				Badquality Акт = new Badquality();
				Акт.id = Результат.getString(1);
				Акт.id_d_service = Результат.getString(2);
				Акт.procent_itog=Результат.getBigDecimal(3).setScale(2,BigDecimal.ROUND_HALF_UP);
				Акт.service_volume =Результат.getInt(4);
				Акт.id_d_bad_quality= Результат.getString(5);
				
				Badqualitys.addElement(Акт);
			}

			// Repository mode: stored benefits per resident, category and workplace become
			// LgotnikSumm entries in РасчетыСохр with *_real amounts.
			if (ТипЗагрузки==ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ)	{
							
				for (int i = 0; i < Calculations.size(); i++) {
					
					Calculation Услуга = (Calculation)Calculations.elementAt(i);

					Запрос = "SELECT sum(sumfz), sum(sumrz), addr_b_fio, addr_d_category, addr_mesto_raboty FROM l_category_fio_rep WHERE l_category_fio_rep.addr_b_accounts = "+id+" and l_category_fio_rep.addr_d_service = "+Услуга.addr_d_service+" GROUP BY addr_b_fio, addr_d_category, addr_mesto_raboty";
					
					Результат = Соединение.executeQuery(Запрос);
					while (Результат.next()) {
						Resident Индивид = new Resident();

						Индивид.addr_resident = Результат.getInt(3);
						Индивид.addr_category = Результат.getInt(4);
						Индивид.addr_mesto_raboty = Результат.getInt(5);
						
						// No row is given, so the constructor picks the benefit row by the
						// category read here.
						LgotnikSumm Льготник = new LgotnikSumm(Индивид, null);
						
						Льготник.sumFZ_real=Результат.getBigDecimal(1).setScale(2, BigDecimal.ROUND_HALF_UP); 
						Льготник.sumRZ_real=Результат.getBigDecimal(2).setScale(2, BigDecimal.ROUND_HALF_UP); 

						Услуга.РасчетыСохр.addElement(Льготник);
					}
					
					for (int x=0;x<Услуга.РасчетыСохр.size();x++) {
						LgotnikSumm Льготник = (LgotnikSumm)Услуга.РасчетыСохр.elementAt(x);
						// Benefit recalculations recorded for this month as a past period are
						// added to the stored regional part.
						Запрос ="SELECT sum(sum) FROM l_category_fio_rep_rec "+
						" WHERE addr_b_fio =  "+Льготник.resident.addr_resident+
						" and addr_d_service =  "+Услуга.addr_d_service+
						" and period = "+date_modify.toSQL();
						Результат = Соединение.executeQuery(Запрос);
						
						if (Результат.next()) {
							BigDecimal BDecValue = (BigDecimal)Результат.getObject(1);
							if (BDecValue != null) {
								Льготник.sumRZ_real=Льготник.sumRZ_real.add(BDecValue.setScale(2,BigDecimal.ROUND_HALF_UP));
							}
						}
					}					
				}	
			}
		} catch (Exception ex) {
			throw new UFRException("Загрузка л.сч. "+num_account+" (loadFromDb) : "+ex.getMessage());
		}
	}

	/**
	 * Writes one service's house-distribution results back to its b_calculation row. Null fields
	 * are concatenated as null and stored as NULL.
	 */
	protected void сохранитьОбщедомовойРасход(Calculation Услуга) throws Exception
	{
		try
		{
			String Запрос = "UPDATE b_calculation SET"+
			" expense = "         +Услуга.expense+
			" ,expense_add = "    +Услуга.expense_add+
			" ,expense_fact = "   +Услуга.expense_fact+
			", k307 = "           +Услуга.k307 +
			", meter_flag = "     +Услуга.meter_flag+
			", razn_meter_end = " +Услуга.razn_meter_end+
			", razn_home_fact = " +Услуга.razn_home_fact+
			", razn_kv_dom = "    +Услуга.razn_kv_dom+
			", razn_kv = "        +Услуга.razn_kv+
			", space_home = "     +Услуга.space_home+
			", formcalc354 = "    +Услуга.formcalc354+
			", ktk_expense_add = "    +Услуга.ktk_expense_add+    
			" WHERE  b_calculation.addr_account = "+id+
			" and b_calculation.addr_d_service = " +Услуга.addr_d_service;

			Соединение.executeUpdate(Запрос);
		}
		catch (Exception ex)
		{
			throw new Exception("\r\nСохранение общедомового расхода (сохранитьОбщедомовойРасход) : "+ex.getMessage());
		}

	}


	/**
	 * Saves the calculation in one transaction. It replaces the account's l_category_fio rows,
	 * updates each b_calculation row, stores the snapshot and closes the month in repository mode,
	 * and finally updates b_accounts. Any failure rolls everything back.
	 */
	private void SaveInDb(Connection dbcw) throws Exception
	{
		try
		{
			Calculation    Услуга = null;

			App_2.app.begin_transaction(Соединение);
			// Old benefit rows of the account are deleted first, so the inserts below replace
			// them.
			Соединение.executeUpdate("DELETE FROM l_category_fio WHERE addr_b_accounts = "+id);

			for (int i=0; i<Calculations.size(); i++)
			{
				Услуга = (Calculation) Calculations.elementAt(i);

				// With benefits switched off, service and beneficiary amounts are zeroed before
				// they are written and before they enter sum_lgot.
				if (СЧИТАТЬ_ЛЬГОТЫ.equals("Нет"))
				{
					Услуга.facility = Ноль;
					Услуга.facility_recalc = Ноль;
				}

				for (int j=0; j<Услуга.Льготники.size(); j++)
				{
					LgotnikSumm Льготник = (LgotnikSumm) Услуга.Льготники.elementAt(j);

					if (СЧИТАТЬ_ЛЬГОТЫ.equals("Нет"))
					{
						Льготник.sum = Ноль;
						Льготник.sum_sn = Ноль;
						Льготник.sumFZ = Ноль;
						Льготник.sumRZ = Ноль;
					}

					// The unit code goes in through the single placeholder; every other value is
					// concatenated.
					String Запрос = "INSERT INTO l_category_fio"+
					" ( addr_d_service, addr_d_category, addr_b_fio, addr_b_accounts,"+
					" sum, sum_sn, sum_recalc, procent, nakogo, socnorm, sostav,"+
					" sumfz, sumrz, nakogofz, procentfz, socnormfz, sostavfz, present,"+
					" addr_zakon, type_msp, normativ, tarif, edizm, addr_mesto_raboty)"+
					" VALUES"+
					" ( "+Услуга.addr_d_service+", "+ Льготник.resident.addr_category+","+
					" "+Льготник.resident.addr_resident+", "+id+", "+Льготник.sum+","+
					" "+Льготник.sum_sn+", "+Льготник.sum_recalc+","+
					" "+Льготник.Льгота.fb+", "+Льготник.Льгота.nakogo+", "+Льготник.Льгота.socnorm+", "+Льготник.sostav+","+
					" "+Льготник.sumFZ+", "+Льготник.sumRZ+", "+Льготник.Льгота.fednakogo+","+
					" "+Льготник.Льгота.fedb+", "+Льготник.Льгота.fedsocnorm+", "+Льготник.sostavFZ+","+
					" "+Льготник.present+", "+Льготник.Льгота.addr_zakon+", "+Льготник.Льгота.type_msp+","+
					" "+Льготник.ednormativ+", "+Льготник.edtarif+", ?,"+Льготник.resident.addr_mesto_raboty+" )";

					executeWithText(Запрос, String.valueOf(Льготник.edizm));
				}

				// edin_izm is bound to the first placeholder by executeWithText.
				String Запрос  = "UPDATE b_calculation SET edin_izm = ?, prime_cost = "+Услуга.prime_cost+","+
				" charged = "+Услуга.charged+ ", korrect307_recalc = "+Услуга.korrect307_recalc+", charged_odn = "+Услуга.charged_odn+", charged_recalc = "+Услуга.charged_recalc+","+
				" facility = "+Услуга.facility+", facility_recalc = "+Услуга.facility_recalc+", group_pr = "+Услуга.group_pr+","+
				" sn = "+Услуга.sn+", sum_sn = "+Услуга.sum_sn+","+
				" snfz = "+Услуга.snFZ+", sum_snfz = "+Услуга.sum_snFZ+","+
				" expense = "+Услуга.expense+", meter_fl_beg = "+Услуга.meter_fl_beg+", meter_fl_end = "+Услуга.meter_fl_end+
				", expense_add = "+Услуга.expense_add+", normativ_exp = "+Услуга.normativ_exp+", normativ = "+Услуга.normativ+", tarif = "+Услуга.tarif+
				", space_home = "+Услуга.space_home+", s_mop = "+Услуга.s_mop+", s_ind = "+Услуга.s_ind+
				", normativ_odn = "+Услуга.normativ_odn+", normativ_soc = "+Услуга.normativ_soc+", k_pov = "+Услуга.k_pov+", k_pov_charged = "+Услуга.k_pov_charged+","+
				" k_pov_charged_recalc = "+Услуга.k_pov_charged_recalc+", formcalc354 = "+Услуга.formcalc354;

				// Closing the month clears the month's inputs in the working row (meter flag,
				// corrections, recalculation volumes, note), so the next month starts from them
				// empty. Otherwise the values just computed are kept.
				if (ТипРасчета==СОХРАНИТЬ_В_РЕПОЗИТАРИИ)
				{
					Запрос = Запрос+", meter_flag = 0, meter_mode_calc = null, razn_home_fact = null, razn_kv_dom = null,"+
					" razn_kv = 0, ktk_expense_add = 0, ktk_charged_odn = 0, person_pr = 100, k307 = 0, korrect307 = 0, korrect307Si = null, korrect307Pi  = null, korrect307f = null, expense_recalc = 0, expense_fact = 0, note = ''";
				}
				else
				{
					Запрос = Запрос+", meter_flag = "+Услуга.meter_flag+", meter_mode_calc = "+Услуга.meter_mode_calc+", expense_recalc = "+Услуга.expense_recalc+", expense_fact = "+Услуга.expense_fact;
				}

				Запрос = Запрос +  " WHERE b_calculation.addr_account = " + id +" and  b_calculation.addr_d_service = " + Услуга.addr_d_service;

				executeWithText(Запрос, String.valueOf(Услуга.edin_izm));

				// For example, charged 1000 + recalculation 50 − facility 300 − facility_recalc 0
				// adds 750.
				sum_charge = sum_charge.add(Услуга.charged).add(Услуга.charged_recalc).subtract(Услуга.facility).subtract(Услуга.facility_recalc);
				sum_lgot   = sum_lgot.add(Услуга.facility).add(Услуга.facility_recalc);
			}

			// Order matters. SaveInRepository needs the totals above, CloseMonth reads sum_charge
			// and writes paycache, and CloseMonthtoProvider reconciles against that paycache row.
			if (ТипРасчета==СОХРАНИТЬ_В_РЕПОЗИТАРИИ)
			{
				timemeter.start("\u0422cpe\u043f");
				SaveInRepository(dbcw);
				timemeter.stop("\u0422cpe\u043f");

				CloseMonth();

				if (СЧИТАТЬ_ОСТАТКИ_ПО_ПОСТАВЩИКАМ.equals("Да"))
					CloseMonthtoProvider();
			}


			// Repository mode also advances date_modify, which loadFromDb reads next time as the
			// last calculated month.
			String Запрос  = "UPDATE b_accounts  SET sum_charge = "+sum_charge+", not_present = "+not_present+", present = "+present+", All_facility = "+All_facility+
			", subs_sdd = "+space_home+ ", All_facility_chlen = "+All_facility_chlen+", sum_lgot = "+sum_lgot+", present354 = "+present354+", k_present = "+k_present ;
			if (ТипРасчета==СОХРАНИТЬ_В_РЕПОЗИТАРИИ)
			{
				Запрос = Запрос +", date_modify = "+ date_modify.toSQL()+", sum_debst = " + sum_debst;
			}

			Запрос = Запрос + " WHERE b_accounts.id = "+id;

			Соединение.executeUpdate(Запрос);

			App_2.app.commit_transaction(Соединение);
		}
		catch (Exception ex)
		{
			// Everything done in this transaction is undone, then the error is rethrown with the
			// method name.
			App_2.app.rollback_transaction(Соединение);
			throw new Exception("\r\nСохранение... (SaveInDb) : "+ex.getMessage());
		}

	}

	/**
	 * Runs a statement with exactly one ? bound to Текст, and closes the PreparedStatement even on
	 * failure.
	 */
	private void executeWithText(String Запрос, String Текст) throws Exception
	{
		// Prepared on the Connection behind Соединение, so it belongs to the same transaction.
		PreparedStatement Оператор = Соединение.getConnection().prepareStatement(Запрос);
		try
		{
			Оператор.setString(1, Текст);
			Оператор.executeUpdate();
		}
		finally
		{
			Оператор.close();
		}
	}

	/**
	 * Writes only the recalculation rows of each service, with hand_mode 0 and a fixed note, in
	 * one transaction. Charges and balances are left untouched.
	 */
	private void SaveInDbClearRecalc(Connection dbcw) throws Exception
	{
		try
		{
			App_2.app.begin_transaction(Соединение);

			for (int k=0; k<Calculations.size(); k++)
			{
				Calculation Услуга = (Calculation) Calculations.elementAt(k);

				for (int n=0; n<Услуга.Перерасчеты.size(); n++)
				{
					Recalc ПерТ = (Recalc) Услуга.Перерасчеты.elementAt(n);
					StringBuffer Strbuf = new StringBuffer();
					Strbuf.append("INSERT INTO b_calculation_rep_rec( addr_b_accounts, addr_d_service, date_modify, period, hand_mode, charged_old, charged_new, charged_rec, facility_old, facility_new, facility_rec, k_pov_rec, korrect307_rec, note) VALUES (");
					Strbuf.append(id + ", ");
					Strbuf.append(Услуга.addr_d_service + ", ");
					Strbuf.append(date_modify.toSQL() + ", ");
					Strbuf.append(ПерТ.period.toSQL() + ", ");
					Strbuf.append(" 0, ");
					Strbuf.append(ПерТ.charged_old + ", ");
					Strbuf.append(ПерТ.charged_new + ", ");
					Strbuf.append(ПерТ.charged_rec + ", ");
					Strbuf.append(ПерТ.facility_old + ", ");
					Strbuf.append(ПерТ.facility_new + ", ");
					Strbuf.append(ПерТ.facility_rec + ", ");
					Strbuf.append(ПерТ.k_pov_rec + ", ");
					Strbuf.append(ПерТ.korrect307_rec + ", ");
					Strbuf.append("'корректирующая проводка без перерасчета' ) ");

					Соединение.executeUpdate(Strbuf.toString());
				}
			}

			App_2.app.commit_transaction(Соединение);
		}
		catch (Exception ex)
		{
			App_2.app.rollback_transaction(Соединение);
			throw new Exception("\r\nСохранение... (SaveInDbClearRecalc) : "+ex.getMessage());
		}

	}

    /**
     * Binds the values in order to placeholders 1..n, so the array length has to equal the number
     * of ? marks. Returns the update count and always closes the statement.
     */
    private int executeUpdateWithParams(String sql, String[] values) throws SQLException {
      PreparedStatement ps = Соединение.getConnection().prepareStatement(sql);
      try {
        for (int k = 0; k < values.length; k++) ps.setString(k + 1, values[k]);
        return ps.executeUpdate();
      } finally {
        ps.close();
      }
    }

    /**
     * Stores the month's snapshot: the account row with a new UUID, residents, meter readings with
     * their rollover, services, benefit splits, and both kinds of recalculation rows.
     */
    private void SaveInRepository(Connection dbcw) throws Exception {
    try {
      StringBuffer Strbuf = new StringBuffer();
      int b_accounts_repID = 0;
      // A new identifier is generated for each save.
      this.doc_uuid = UUID.randomUUID().toString();
      Strbuf.append("" +
                    "INSERT INTO b_accounts_rep ( addr_b_accounts, num_account, date_modify, addr_flat, addr_home, " +
                    "block_num, flat, room, addr_tenant, f,  i, o, birthday, space, space_extend, " +
                    "subs_sdd,  date_recalc, date_rec_reg, addr_reason, juridical, peni, sum_charge, " +
                    "not_present,  present, present354, k_present,  All_facility,All_facility_chlen, " +
                    "id_d_performer, sum_lgot, notprinted, adress_dost, note, " +
                    "gis_els, fl_not_battery, doc_uuid)" +
                    " VALUES ( ");
      // The array at the end fills the placeholders in this order: num_account, block_num, flat,
      // room, fam, im, otch, adress_dost, note, els, doc_uuid.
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
      // Id of the new snapshot row, used as addr_account and addr_b_accounts of the child rows
      // below.
      b_accounts_repID = App_2.getLastID(Соединение);

      // -- Жильцы --
      Strbuf = new StringBuffer();
      // Residents are stored per flat and month. Earlier rows are removed so that a new save
      // replaces them.
      Strbuf.append("DELETE FROM b_residents_rep " +
                     "WHERE b_residents_rep.addr_flat = " + addr_flat +
                     " and date_modify = " + date_modify.toSQL());
      Соединение.executeUpdate(Strbuf.toString());

      // Only registered residents (Residents) are stored, which is also what repository loads read
      // back.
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
        // Order of the five placeholders: f, i, o, doc_attributs, nusv.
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
        // No reading transferred this month: the date is stored as null.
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
          // For a meter without a reading this month, the estimated volume is subtracted from
          // d_expense_recalc in b_device. The rollover below skips such meters, so the reduction
          // remains for the next month.
          Strbuf.append("UPDATE b_device SET d_expense_recalc = d_expense_recalc - " +
          Счетчик.Расчетный_объем + " WHERE b_device.id = " + Счетчик.id);
          Соединение.executeUpdate(Strbuf.toString());
        }
      }

      if (Devices.size() > 0)
       {
         Strbuf = new StringBuffer();
         // Rollover for meters that received a reading: the end reading becomes the start reading,
         // and volumes and transfer data are cleared.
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
        // The service row is linked to the snapshot row, not to the base account.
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
        // расчетПоУслуге sets ТарифНаУслугу before any rule runs, so every calculated service has
        // it.
        Strbuf.append(Услуга.ТарифНаУслугу.type_calc + ")");
        // Placeholders: note, then edin_izm.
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
          // Benefit rows also point to the snapshot id, which loadFromDb uses to find them.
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
            // Zero differences are not stored.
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
          Recalc РасшифПерерасч = (Recalc)Услуга.Перерасчеты.elementAt(n);
          Strbuf = new StringBuffer();
          Strbuf.append("INSERT INTO b_calculation_rep_rec  " +
                         "( addr_b_accounts, addr_d_service, date_modify, period, hand_mode,  " +
                         "charged_old, charged_new, charged_rec, facility_old, facility_new, " +
                         "facility_rec, k_pov_rec, korrect307_rec)" +
                         " VALUES (");
          // Service recalculation rows use the base account id, the key loadFromDb uses for
          // b_calculation_rep_rec.
          Strbuf.append(this.id + ", ");
          Strbuf.append(Услуга.addr_d_service + ", ");
          Strbuf.append(date_modify.toSQL() + ", ");
          Strbuf.append(РасшифПерерасч.period.toSQL() + ", ");
          Strbuf.append(" 0, ");
          Strbuf.append(РасшифПерерасч.charged_old + ", ");
          Strbuf.append(РасшифПерерасч.charged_new + ", ");
          Strbuf.append(РасшифПерерасч.charged_rec + ", ");
          Strbuf.append(РасшифПерерасч.facility_old + ", ");
          Strbuf.append(РасшифПерерасч.facility_new + ", ");
          Strbuf.append(РасшифПерерасч.facility_rec + ", ");
          Strbuf.append(РасшифПерерасч.k_pov_rec + ", ");
          Strbuf.append(РасшифПерерасч.korrect307_rec + ") ");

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

    /**
     * Loads the static settings through Reestr.получитьСтроку. Numbers are parsed with the
     * BigDecimal string constructor, so a non-numeric entry throws and is rethrown as
     * UFRException. Rates keep 8 decimals and the threshold keeps 2.
     */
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

    /**
     * Command entry: calculates one account without saving to the repository and returns the log.
     * It expects AccountID and DateCalculation in args.hashmap.
     */
    public static String команда_расчет_по_счету(CmdArgs args) throws Exception {
        Statement Соединение = null;
        Statement СоединениеРасчета = null;
        try {
            String Info = "";
            // Two Statements are used: Результат stays open on this one while the account runs its
            // queries on the other.
            Соединение = App_2.app.MainDBConnection.createStatement();
            СоединениеРасчета = App_2.app.MainDBConnection.createStatement();
            int AccountID = new Integer((String) args.hashmap.get("AccountID")).intValue();
            Date DateCalculation = new Date((String) args.hashmap.get("DateCalculation"));
            DateCalculation = DateCalculation.setDay(1);
            // Settings are loaded first, so the penalty and benefit switches follow the stored
            // configuration.
            взятьПеременныеИзРеестра(); //считываем системные переменные
            HashMap КонтейнерСессииЛокальный = new HashMap();

            String Запрос = Account.ЗАПРОС + " and id = " + AccountID;
            ResultSet Результат = Соединение.executeQuery(Запрос);
            if (Результат.next()) {
                // Load type 0 (live), calculation type 1 (no repository), logging on. Unless the
                // account was never calculated, loadFromDb then moves date_modify to the month
                // after the last calculation, so the log reports Счет.date_modify rather than the
                // requested date.
                Account Счет = Account.getAccount(DateCalculation, null, Результат, СоединениеРасчета, 0, 1, КонтейнерСессииЛокальный, true);
                Счет.Info.append("\r\nд. расчета:" + Счет.date_modify.toReport(1));
                Счет.расчет(App_2.app.MainDBConnection);               //производим расчет по счету
                System.out.print("Расчет по л.сч. " + Счет.num_account + ": ");
                Info = Счет.Info.toString(); // формируем информационное сообщение о расчете
            } else {
                throw new UFRException("Не найден лицевой счет id = " + AccountID);
            }
            return "ResultCode = Ok | Info = " + Info;
        } finally {
            // Both Statements are closed; close errors are printed, not thrown.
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
        // Caps the social-norm sums of a metered area service by a norm-based amount. For rule 14
        // the cap is tariff × t_1_3 × norm area; otherwise it is t_4_1 × norm area × (t_1_1 /
        // t_4_1 to 3 decimals). The FZ cap uses snFZ and the RZ cap uses sn, and a sum above its
        // cap in absolute value is replaced by the cap.
        try {

            // t_4_1 is a divisor below, so a zero value stops the calculation.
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
                // A negative total volume makes the cap negative, so it is compared with a
                // negative sum.
                sum_sn_с_учетом_норм_потр = sum_sn_с_учетом_норм_потр.multiply(new BigDecimal(-1)).setScale(2, BigDecimal.ROUND_HALF_UP);
            }

//делаем контроль по ФЗ и перезаписываем max для суммы по соцнорме
            BigDecimal S_превыш_нормы = null;
            // For example, t_4_1 20, t_1_1 30, snFZ 36: ratio 1.500 and cap 20 × 36 × 1.5 =
            // 1080.00, so a sum_snFZ of 1500.00 becomes 1080.00.
            if (Услуга.sum_snFZ.abs().compareTo(sum_sn_с_учетом_норм_потр.abs()) == 1) {
                // The over-norm amount is computed from sum_sn and used only in the log.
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
                // The same cap for the regional sum, computed with sn.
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

	/**
	 * Recalculates every stored month from ДатаПерерасчета up to, not including, the current month
	 * with the present data and rules. The differences against the stored amounts are added to the
	 * current services' *_recalc fields, and Recalc rows are kept for saving.
	 */
	private void перерасчет(Date ДатаПерерасчета, Connection dbcw) throws Exception {		
		Statement СоединениеРасчета = null;
		try {
			// Separate Statement: Результат stays open on Соединение while each past account runs
			// its own queries.
			СоединениеРасчета = dbcw.createStatement();						
			Calculation Услуга_old = null; 
			String Запрос = "SELECT " + 
				"id, num_account,  date_modify, addr_flat, addr_home, block_num, flat,room, addr_tenant, f, i, o, " +
				"birthday, space, space_extend, subs_sdd,  date_recalc, date_rec_reg, addr_reason, juridical, "+
				"second_home, peni, note, id_d_performer, notprinted, adress_dost, addr_b_accounts, "+
				"gis_els, fl_not_battery " +				
				"FROM b_accounts_rep  WHERE " +
				"addr_b_accounts = " + id + " "+
				"and  b_accounts_rep.date_modify >=  " + ДатаПерерасчета.toSQL()+ " "+
				"and  b_accounts_rep.date_modify <  " + date_modify.toSQL() + " "+
				"ORDER BY b_accounts_rep.date_modify ASC";
			ResultSet Результат = Соединение.executeQuery(Запрос);
			while (Результат.next()) {												
				Date DCalc = new Date(Результат.getDate("date_modify"));
				// Each past month is loaded in repository mode (1), with calculation type 1 and
				// logging off, sharing the session cache. Only расчетУслуг runs for it, and
				// nothing of it is saved.
				Account Счет = Account.getAccount(DCalc, null, Результат, СоединениеРасчета, 1, 1, КонтейнерСессииРасчета, false);				
				Счет.расчетУслуг();
				PrevRedaction.addElement(Счет);					 
			}
                // Zero-valued service used when a current service did not exist in a past month,
                // so its whole new charge counts as the difference.
                Calculation Услуга_С_Нолями = new Calculation();			
			if(inf)Info.append("\r\n-----------------------------------------------------------------------------------------------\r\n"+
			                   "АНАЛИЗ ПЕРЕРАСЧЕТА:");  
			for (int n=0; n < Calculations.size(); n++) {
				Calculation Услуга = (Calculation)Calculations.elementAt(n);
				if(inf)Info.append("\r\n"+(n+1)+". "+
				                   Calculation.Справочник.get(Услуга.addr_d_service+"")+" ");	
														
				
				if(Услуга.charged_recalc.compareTo(Ноль)!=0) {					
					if(inf)Info.append(", Sпер = 'ручной' перерасчет ("+Услуга.charged_recalc+")");
				}
				
				for (int i=0; i < PrevRedaction.size();i++) {
					Account Счет = (Account)PrevRedaction.elementAt(i);
					
					if(inf)Info.append("\r\n"+Счет.date_modify+": ");
					
					Услуга_old = null;					
					// Looks up the same service in the past month; null after the loop means it
					// was not found.
					for (int x=0; x<Счет.Calculations.size(); x++) {
						Услуга_old = (Calculation)Счет.Calculations.elementAt(x);						
						if (Услуга.addr_d_service == Услуга_old.addr_d_service)
							break;
						Услуга_old = null;
					}
					
					// услуги не было в прошлой редакции - сравниваем с нулевыми суммами
					if (Услуга_old== null)
					{
						Услуга_old= Услуга_С_Нолями;
					}
					// A past service whose rule is no longer supported is only reported, without a
					// logging check, and no difference is taken.
					if (Услуга_old.Правило_расчета_удалено) {	
						Info.append("Правило расчета более не поддерживается, перерасчет не возможен.");
					} else {					
						Recalc Пер_т = new Recalc(Счет.date_modify);
						Пер_т.charged_new = Услуга_old.charged;
						Пер_т.charged_old = Услуга_old.charged_real;									
						// Difference = recalculated − stored, for example 1050 − 1000 = 50 added
						// to charged_recalc.
						Пер_т.charged_rec = Пер_т.charged_new.subtract(Пер_т.charged_old);					
						if (Пер_т.charged_new.compareTo( Пер_т.charged_old ) != 0) {						
							Услуга.charged_recalc = Услуга.charged_recalc.add(Пер_т.charged_rec);
							if(inf)Info.append(", Sпер= Sн - Sст = " + Пер_т.charged_new + " - " + Пер_т.charged_old + " = " + Пер_т.charged_rec);  
						}
						Пер_т.korrect307_old = Услуга_old.korrect307_real;
						Пер_т.korrect307_new = Услуга_old.korrect307;
						Пер_т.korrect307_rec = Пер_т.korrect307_new.subtract(Пер_т.korrect307_old);							
						if (Пер_т.korrect307_rec.compareTo(Ноль) != 0 ) {
							if(inf)Info.append(", Пер-т корректировки = " + Пер_т.korrect307_new+" - " + Пер_т.korrect307_old + " = "+Пер_т.korrect307_rec);
							Услуга.korrect307_recalc = Услуга.korrect307_recalc.add(Пер_т.korrect307_rec);
						}
						// Difference in the part due to the raised coefficient, added to
						// k_pov_charged_recalc.
						Пер_т.k_pov_rec = Услуга_old.k_pov_charged.subtract(Услуга_old.k_pov_charged_real);							
						if (Пер_т.k_pov_rec.compareTo(Ноль) != 0 ) {
							if(inf)Info.append(", в т.ч. по повыш. коэф. = " + Услуга_old.k_pov_charged +" - "+ Услуга_old.k_pov_charged_real+" = "+Пер_т.k_pov_rec);
							Услуга.k_pov_charged_recalc = Услуга.k_pov_charged_recalc.add(Пер_т.k_pov_rec);
						}							 							

						// Benefit differences go to the service's facility_recalc and into Пер_т.
						расчетЛьготПерерасчет(Услуга, Услуга_old, Счет.date_modify, Пер_т);
						// Months with no difference in any amount produce no stored row.
						if( 
						Пер_т.charged_rec.compareTo (Ноль) != 0  ||					
						Пер_т.korrect307_rec.compareTo (Ноль) != 0  ||
						Пер_т.k_pov_rec.compareTo (Ноль) != 0  ||
						Пер_т.facility_rec.compareTo (Ноль) != 0 ) {
							Услуга.Перерасчеты.addElement(Пер_т);
						}
					}
				}
			}
                         
		} catch(Exception ex) {
			throw new Exception("\r\nперерасчет() : "+ex.getMessage());
		}
		finally {
			if (СоединениеРасчета != null)
				СоединениеРасчета.close();
		}
	}

	
	/**
	 * Counts the days the resident lived in the month: the registration period, minus the absence
	 * interval, within the month. More than five registered days adds the resident to Проживающие.
	 * More than five lived days adds them to AllResidents with k_present = lived days / days in
	 * month.
	 */
	private void проверитьНаПроживание(Resident Индивид)	throws Exception {
		try {								
			Periods ПериодРасчета = new Periods();				
			// Period built from date_modify and aligned by выровнять(1,1); its day count becomes
			// ДнейВмесяце.
			Period TmpPeriod = new Period(date_modify, date_modify);
			TmpPeriod.выровнять(1,1);
			ПериодРасчета.put(TmpPeriod);
			int ДнейВмесяце =  ПериодРасчета.количествоДней();				
			// Resets the account's coefficient; loadFromDb sums it again after all residents are
			// processed.
			k_present = Ноль;		
				Date De = Индивид.residents_end;
					// An open registration end is treated as the maximum date.
					if (De.equals(Date.getMinDate()))
					    De = Date.getMaxDate();
				Periods ПериодПрописки = new Periods();
				Period Период = new Period(Индивид.residents_begin, De);
				ПериодПрописки.put(Период);					
				Periods Периоды = new Periods();
				// The absence interval excludes its first and last day, so those two days count as
				// lived.
				Date Dbo = Индивид.date_not_present_begin.addDay(1);
				// An open absence end with a set start becomes the maximum date. With neither date
				// set, Dbo is one day after the minimum date and Deo one day before it. The empty
				// Period below is then used and nothing is removed.
				Date Deo = (Индивид.date_not_present.equals(Date.getMinDate()) && !Индивид.date_not_present_begin.equals(Date.getMinDate()) ? Date.getMaxDate() : Индивид.date_not_present).addDay(-1);		
				if( Dbo.after(Deo)) {
					Период = new Period();
				} else {
					Период = new Period(Dbo, Deo);
				}
				Периоды.put(Период);
					// Lived days = complement of the absence ∩ registration ∩ month.
					Периоды = Периоды.дополнение();
					Периоды = Периоды.пересечение(ПериодПрописки);
					Периоды = Периоды.пересечение(ПериодРасчета);
					ПериодПрописки =ПериодПрописки.пересечение(ПериодРасчета);
					
					int Кпрописки = ПериодПрописки.количествоДней();
					// The threshold is strictly more than five days.
					if (Кпрописки > 5)
						Проживающие.add(Индивид);
		
					int ДнейПрожил = Периоды.количествоДней();
					
					if (ДнейПрожил>5) {				
				    AllResidents.addElement(Индивид);
					// For example, 20 lived days of 30 give 0.67, stored with scale 4 as 0.6700. A
					// value of exactly 1 is logged as permanently resident.
					Индивид.k_present = new BigDecimal(ДнейПрожил).divide(new BigDecimal(ДнейВмесяце),2,BigDecimal.ROUND_HALF_UP).setScale(4, BigDecimal.ROUND_HALF_UP);							
					if (Индивид.k_present.compareTo(ОДИН) == 0) {																
						if(inf) Info.append(Индивид+" постоянно проживающий Кпр. = "+Индивид.k_present+"");
					} else { 										
						if(inf) Info.append(Индивид+" временно проживающий: дней "+ДнейПрожил+" (коэф. Кпр. = "+Индивид.k_present+")");								
					}
					} else {				
						if (inf) {
							if(ДнейПрожил == 0) {
								Info.append(Индивид+" временно отсутствует в расчетном периоде.("+ДнейПрожил+")");
							} else {
								Info.append(Индивид+" в расчетном периоде не учитывается, фактическое проживание менее 5 дней.("+ДнейПрожил+")");	
							}
							// The log marks a registration start that falls after its end.
							if (Индивид.residents_begin.after(De)) {
								Info.append(", НЕВЕРНО УКАЗАН ПЕРИОД ПРОПИСКИ ("+Индивид.residents_begin+"-"+De+") !");
							}
						}
					}									
			} catch(Exception ex) {
				throw new Exception("\r\nрасчетКоличестваПроживающих() : "+ex.getMessage());			
			}
	}
	
	/**
	 * Compares one service's benefits for one past month. People are keyed by resident/category
	 * from the current beneficiaries, the recalculated past ones and the stored past ones, the
	 * first entry winning. For each key, Было is the stored FZ + RZ and Стало the recalculated FZ
	 * + RZ, and the difference goes to the current beneficiary.
	 */
	private void расчетЛьготПерерасчет(Calculation УслугаТек, Calculation УслугаСт, Date Период, Recalc ПерерасчетПоУслуге) throws Exception{
		try {	
		
			Hashtable Люди = new Hashtable();			
			LgotnikSumm Льготник, TmpLgotnikSumm;
			int i;
			
			
			for (i=0; i < УслугаТек.Льготники.size(); i++) { 
				Льготник = (LgotnikSumm)УслугаТек.Льготники.elementAt(i);
				TmpLgotnikSumm = (LgotnikSumm)Люди.get(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category);
				if (TmpLgotnikSumm == null) Люди.put(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category,Льготник);
			}
			for (i=0; i < УслугаСт.Льготники.size(); i++) { 
				Льготник = (LgotnikSumm)УслугаСт.Льготники.elementAt(i);
				TmpLgotnikSumm = (LgotnikSumm)Люди.get(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category);
				if (TmpLgotnikSumm == null) Люди.put(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category,Льготник);
			}
			for (i=0; i < УслугаСт.РасчетыСохр.size(); i++) { 
				Льготник = (LgotnikSumm)УслугаСт.РасчетыСохр.elementAt(i);							
				TmpLgotnikSumm = (LgotnikSumm)Люди.get(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category);				
				if (TmpLgotnikSumm == null) Люди.put(Льготник.resident.addr_resident+"/"+Льготник.resident.addr_category,Льготник);
			}
			
			// Hashtable key order is unspecified, so new beneficiaries may be appended in any
			// order.
			Enumeration enumeration = Люди.keys();			
			while (enumeration.hasMoreElements()) {							
				Object key = enumeration.nextElement( );												
				TmpLgotnikSumm = (LgotnikSumm)Люди.get (key);
				Льготник = null;
				for (i=0; i < УслугаТек.Льготники.size(); i++) { 
					Льготник = (LgotnikSumm)УслугаТек.Льготники.elementAt(i);
					if ((Льготник.resident.addr_resident == TmpLgotnikSumm.resident.addr_resident) &&
						(Льготник.resident.addr_category == TmpLgotnikSumm.resident.addr_category)
						) {
						break;
					}
					Льготник = null;
				}
				if (Льготник == null) {
					// A person with a benefit only in the past gets a current entry with the same
					// row. Its current sums stay zero and only sum_recalc is filled.
					Льготник = new LgotnikSumm(TmpLgotnikSumm.resident, TmpLgotnikSumm.Льгота);
					УслугаТек.Льготники.addElement(Льготник);
				}
				BigDecimal Было = Ноль;
				for (i=0; i < УслугаСт.РасчетыСохр.size(); i++) { 
					TmpLgotnikSumm = (LgotnikSumm)УслугаСт.РасчетыСохр.elementAt(i);
					if ((Льготник.resident.addr_resident == TmpLgotnikSumm.resident.addr_resident) &&
						(Льготник.resident.addr_category == TmpLgotnikSumm.resident.addr_category)
						) {							
							Было = TmpLgotnikSumm.sumFZ_real.add(TmpLgotnikSumm.sumRZ_real);
							break;
						}
				}
				BigDecimal Стало = Ноль;
				for (i=0; i < УслугаСт.Льготники.size(); i++) { 
					TmpLgotnikSumm = (LgotnikSumm)УслугаСт.Льготники.elementAt(i);
					if ((Льготник.resident.addr_resident == TmpLgotnikSumm.resident.addr_resident) &&
						(Льготник.resident.addr_category == TmpLgotnikSumm.resident.addr_category)
						) {
						Стало = TmpLgotnikSumm.sumFZ.add(TmpLgotnikSumm.sumRZ);  
						break;
					} 				
				}								
				// For example, stored 300 and recalculated 320 give +20.
				BigDecimal СуммаПерерасчета = Стало.subtract(Было);
				Льготник.sum_recalc = Льготник.sum_recalc.add(СуммаПерерасчета);
														
				// The difference is recorded even when zero; SaveInRepository skips zero entries.
				Льготник.addRecalc(Период, СуммаПерерасчета);
				// Only benefits with type_msp 0 change the service's facility_recalc and the
				// Recalc row.
				if (Льготник.Льгота != null && Льготник.Льгота.type_msp == 0) {
					УслугаТек.facility_recalc = УслугаТек.facility_recalc.add(СуммаПерерасчета);
					ПерерасчетПоУслуге.facility_old = ПерерасчетПоУслуге.facility_old.add(Было);
					ПерерасчетПоУслуге.facility_new = ПерерасчетПоУслуге.facility_new.add(Стало);
					ПерерасчетПоУслуге.facility_rec = ПерерасчетПоУслуге.facility_rec.add(СуммаПерерасчета);
				}					
			}
		} catch(Exception ex) {
			throw new Exception("\r\nрасчетЛьготАнализПерерасчетаЛьготников() : "+ex.getMessage());
		}
	}
	
	/**
	 * Calculates the current services, runs the recalculation when a start date applies, then
	 * saves with the method matching ТипРасчета. Errors are rethrown with the account number.
	 */
	public void расчет(Connection dbcw)	throws Exception {
		try {
			
			timemeter.start("Тр");
			расчетУслуг();
			timemeter.stop("Тр");
			
			timemeter.start("Тп");
			// Recalculation start: the account's date_recalc when its registration month is this
			// month and no general date exists; the earlier of the two when both apply; the
			// general date alone otherwise; none when neither applies.
			if(date_modify.equals(date_rec_reg) && ДатаОбщегоПерерасчета == null) 
				перерасчет(date_recalc, dbcw);		
			else {
				if (date_modify.equals(date_rec_reg) && ДатаОбщегоПерерасчета != null) {
					// For example, date_recalc 01.01 with a general date of 01.03 starts the
					// recalculation on 01.01.
					if (date_recalc.before(ДатаОбщегоПерерасчета)) {
						ДатаОбщегоПерерасчета =	date_recalc;
					} 
					{		
						// This block runs whichever of the two dates was chosen.
						перерасчет(ДатаОбщегоПерерасчета,dbcw);
					}
				} else {
					if (ДатаОбщегоПерерасчета != null) {
						перерасчет(ДатаОбщегоПерерасчета,dbcw);
					}
				}
			}
			timemeter.stop("Тп");
			
			timemeter.start("Тc");
            if(ТипРасчета==СГЛАДИТЬ_ОШИБКИ_ПЕРЕРАСЧЕТОВ)
                SaveInDbClearRecalc(dbcw);
            else
                SaveInDb(dbcw);
			timemeter.stop("Тc");
		} catch (Exception ex) {
			throw new Exception("Расчет по л.сч "+num_account+": " + ex.getMessage());
		}
	}

	/**
	 * Builds one service's beneficiaries from Residents and sets its facility. Residents with
	 * their own benefit (nakogo 1, or nakogo 0 and not in the family) come first and are marked
	 * ПолучаетНаСебя. Then, while there are fewer beneficiaries than registered residents, the
	 * first resident under the family rule gets one entry covering the family.
	 */
	private void расчетЛьгот(Calculation Услуга) throws Exception {

	 try		{
		Lgoty.Lgota ТаблицаЛьгот           ;
		Lgoty.Row ЛьготаНаУслугу      ;

		ТаблицаЛьгот=App_2.app.Льготы.getLgota( date_modify);
		// A new list is created each call, so repeated calculation does not accumulate entries.
		Услуга.Льготники=new Vector();
		Resident Индивид     ;
		for(int i=0; i<Residents.size(); i++)
		{
            Индивид=(Resident)Residents.elementAt(i);
			Индивид.ПолучаетНаСебя=0;
			if(Индивид.addr_category!=1)
			{
              // Benefit rows are keyed by "service/category".
              ЛьготаНаУслугу    =(Lgoty.Row) ТаблицаЛьгот.Table.get( Услуга.addr_d_service+"/"+Индивид.addr_category);
				if(ЛьготаНаУслугу!=null&&((ЛьготаНаУслугу.nakogo==1)||((ЛьготаНаУслугу.nakogo==0)&&(Индивид.in_family==0))))
				  {
					Индивид.ПолучаетНаСебя=1;
	                LgotnikSumm Льготник     ;

					Льготник = new LgotnikSumm(Индивид ,  ЛьготаНаУслугу   );
					Льготник=расчетЛьготПолучитьСумму(Льготник    , Услуга);
					Услуга.Льготники.addElement(Льготник);
				 }
				}
		}

	   // This pass runs after the first, so ПолучаетНаСебя is final when the family share counts
	   // members without their own benefit.
	   if(Услуга.Льготники.size()<present)
	   {
		for(int i=0; i<Residents.size(); i++)
		{
            Индивид=(Resident)Residents.elementAt(i);
			if(Индивид.addr_category!=1)
			{
			 ЛьготаНаУслугу=(Lgoty.Row) ТаблицаЛьгот.Table.get( Услуга.addr_d_service+"/"+Индивид.addr_category);
			 if(ЛьготаНаУслугу!=null&&((ЛьготаНаУслугу.nakogo==0)&&(Индивид.in_family==1)))
			   {
                     LgotnikSumm Льготник     ;
                     Льготник= new LgotnikSumm(Индивид,  ЛьготаНаУслугу  );
					Льготник=расчетЛьготПолучитьСумму(Льготник,Услуга);
					Услуга.Льготники.addElement(Льготник);
					// Only one family entry per service.
					break;
   			      }
      	   	 }
      	   }
	   }
	   BigDecimal СуммаЛьготы =Ноль;
	   LgotnikSumm Льготник     ;
   	for(int i=0; i<Услуга.Льготники.size(); i++)
	{
		Льготник=(LgotnikSumm)Услуга.Льготники. elementAt(i);
        ЛьготаНаУслугу=(Lgoty.Row) ТаблицаЛьгот.Table.
        	get( Услуга.addr_d_service+"/"+Льготник.resident.addr_category);
		// Only benefits with type_msp 0 enter facility. Entries appended by the hand-recalculation
		// step have a zero sum.
		if((ЛьготаНаУслугу!=null)&&(Льготник.Льгота!=null)&&(Льготник.Льгота.type_msp==0))
		{
			СуммаЛьготы=СуммаЛьготы.add(Льготник.sum);
		}
	  }
	  Услуга.facility = СуммаЛьготы ;
	   if(Услуга.Льготники.size()> All_facility )
	   {
		  All_facility = Услуга.Льготники.size();
		}
	  for(int i=0; i<Услуга.Льготники.size(); i++)
	  {
		  Льготник=(LgotnikSumm)Услуга.Льготники. elementAt(i);
		  // Reference values stored with each benefit row.
		  Льготник.edtarif = Услуга.tarif ;
		  Льготник.ednormativ = Услуга.normativ ;
		  // The service unit is mapped to a two-digit code, 01 to 08 in the order of the checks;
		  // any other unit gives an empty code.
		  if ( Услуга.edin_izm.equals(С_ЧЕЛ_В_МЕС))
		      Льготник.edizm = "01" ;
		  else
		  if ( Услуга.edin_izm.equals(КУБ_М))
		      Льготник.edizm = "02" ;
		  else
		  if ( Услуга.edin_izm.equals(КВ_М))
		      Льготник.edizm = "03" ;
		  else
		  if ( Услуга.edin_izm.equals(ГКЛ))
		      Льготник.edizm = "04" ;
		  else
		  if ( Услуга.edin_izm.equals(КВТ_В_Ч))
		      Льготник.edizm = "05" ;
		  else
		  if ( Услуга.edin_izm.equals(КВАРТ))
		      Льготник.edizm = "06" ;
		  else
		  if ( Услуга.edin_izm.equals(ДЖ))
		      Льготник.edizm = "07" ;
		  else
		  if ( Услуга.edin_izm.equals(КГ))
		      Льготник.edizm = "08" ;
		  else
		  	  Льготник.edizm = "" ;
      	}
		// Расчитаем кол-во проживающих на услуге
      	int count_chlen = 0 ;
      	// Sum of sostav over the beneficiaries; the largest over all services is kept in
      	// All_facility_chlen.
      	for(int i=0; i<Услуга.Льготники.size(); i++)
      	{
	  		Льготник=(LgotnikSumm)Услуга.Льготники. elementAt(i);
	  		count_chlen+= Льготник.sostav;
      	}
      	if (All_facility_chlen < count_chlen)
      		All_facility_chlen=count_chlen;
      	 }
		catch(Exception ex)
		{
	     throw new Exception("\r\nрасчетЛьгот() : " + ex.getMessage());
	    }

	}
	/**
	 * Prepares the social-norm bases for the 354 rules. The individual part is tariff × normativ ×
	 * normativ_exp, capped by charged in absolute value. The shared part is tariff × normativ_odn
	 * × s_mop × space / space_home, capped by charged_odn. Both go into sum_sn, copied to
	 * sum_snFZ, and charged_lgot becomes charged + charged_odn.
	 */
	private void расчетЛьгот_подготовить_для_соца(Calculation Услуга) throws Exception
	{
      // For example, tariff 40, normativ 3 and normativ_exp 2 give 240.00, which a charge of
      // 200.00 caps at 200.00.
      BigDecimal TmpVal=    Услуга.tarif.multiply (Услуга.normativ.multiply(Услуга.normativ_exp)).setScale(2, BigDecimal.ROUND_HALF_UP);
      Услуга.sum_sn=TmpVal;
      if(TmpVal.abs().
      compareTo(Услуга.charged.abs())>0
      ) Услуга.sum_sn =Услуга.charged;
	  if(inf) Info.append("\r\nДЛЯ ЛЬГОТ: Р(инд.потребл.в пред. нормы) = Тариф*Норматив*Кол-во = "+Услуга.tarif+" * "+Услуга.normativ+" * "+Услуга.normativ_exp+" = " +TmpVal+" => " +Услуга.sum_sn);

	  // The shared part is computed only when space_home is non-zero.
	  if(Услуга.space_home.compareTo(Ноль)!=0) TmpVal=    Услуга.tarif.multiply (Услуга.normativ_odn.multiply(Услуга.s_mop).multiply(space).divide(Услуга.space_home,4,BigDecimal.ROUND_HALF_UP)).setScale(2, BigDecimal.ROUND_HALF_UP);
      Услуга.sum_sn_odn=TmpVal;
      if(TmpVal.compareTo(Услуга.charged_odn)>0) Услуга.sum_sn_odn =Услуга.charged_odn;
	  if(inf) Info.append(", Р(одн. в пред. нормы) =  Тариф*Норматив(одн)*ПЛ_моп*Площадь/ПЛ_дома_общая = "+Услуга.tarif+" * "+Услуга.normativ_odn+" * "+Услуга.s_mop+" * "+space+" / "+Услуга.space_home+" = " +TmpVal+" => " +Услуга.sum_sn_odn);
	  if(inf) Info.append(", Р (в пред. нормы)  = "+Услуга.sum_sn+" + " +Услуга.sum_sn_odn+" = " + Услуга.sum_sn.add(Услуга.sum_sn_odn));
   	  Услуга.sum_sn= Услуга.sum_sn.add(Услуга.sum_sn_odn);
   	  Услуга.sum_snFZ = Услуга.sum_sn;
   	  Услуга.charged_lgot =Услуга.charged.add(Услуга.charged_odn);
	}

      /**
       * Computes one beneficiary's amounts according to the benefit row's type_calc. Percentages
       * are fb and fedb divided by 100 to 2 decimals, the regional percent being their difference.
       * Afterwards sostav is at least 1, and in live mode the month's hand-entered benefit
       * recalculations are applied.
       */
      private LgotnikSumm расчетЛьготПолучитьСумму(LgotnikSumm Льготник, Calculation Услуга) throws Exception{
          try {
                BigDecimal hundred = new BigDecimal(100);
                // For example, fb 50 and fedb 30 give 0.50, 0.30 and a regional 0.20.
                BigDecimal Процент = Льготник.Льгота.fb.divide(hundred, 2, BigDecimal.ROUND_HALF_UP);
                BigDecimal ПроцентФЗ = Льготник.Льгота.fedb.divide(hundred, 2, BigDecimal.ROUND_HALF_UP);
                BigDecimal ПроцентРЗ = Процент.subtract(ПроцентФЗ);
                switch (Льготник.Льгота.type_calc) {
                    // Type 1: the whole service for one person. With charged_lgot 1000 and no
                    // social norm, sum = 500, sumFZ = 300 and sumRZ = 200.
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
                    // Type 2: share per registered resident times the people covered. present is
                    // at least 1 here, since every entry of Residents was counted in it.
                    case 2:
                        Льготник.present = this.present;
                        // Family rule: covers the family members without their own benefit,
                        // including the beneficiary, who still has ПолучаетНаСебя 0 in the second
                        // pass.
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
                        // The federal family count includes every resident without their own
                        // benefit, not only family members.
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
                           // For example, charged_lgot 900, present 3, sostavFZ 2 and 30% give 900
                           // / 3 × 2 × 0.30 = 180.00.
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
                        // The federal part may not exceed the total benefit.
                        if (Льготник.sumFZ.compareTo(Льготник.sum.abs()) > 0) {
                             Льготник.sumFZ = Льготник.sum;
                        }
                        Льготник.sumRZ = Льготник.sum.subtract(Льготник.sumFZ);
                        break;
                    // Type 3: as type 2, but absent residents count neither in present nor in the
                    // family.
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
                        // No one present: stop before any division, leaving the sums at zero.
                        if(Льготник.present<=0) break;
                        if(Льготник.Льгота.fedsocnorm==1){
                           Льготник.sumFZ = Услуга.sum_snFZ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostavFZ)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        }else{
                           Льготник.sumFZ = Услуга.charged_lgot.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(Льготник.sostavFZ)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        }
                        if(Льготник.Льгота.socnorm==1){
                           // An absent beneficiary under the self rule gets no total; a positive
                           // federal part is then cut to that zero by the check below.
                           if ((Льготник.Льгота.nakogo == 1) && (Льготник.resident.not_present == 0)) {
                              // Here the percent is applied before dividing and rounding to 2
                              // decimals.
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
                    // Type 4: the social-norm part gets the percent, and the part above the norm
                    // is covered in full; there is no federal part. For example, sum_sn 600,
                    // charged_lgot 900, present 3 and 50% give 100 + 100 = 200.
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
                    // Type 5: federal and regional parts are computed separately, each from its
                    // own social-norm or full base. The regional part is then cut so their sum
                    // does not exceed charged_lgot.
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
                        // For example, charged_lgot 1000 with FZ 600 and RZ 500 cuts RZ to 400.
                        if (Льготник.sumRZ.add(Льготник.sumFZ).compareTo(Услуга.charged_lgot) > 0) {
                             Льготник.sumRZ = Услуга.charged_lgot.subtract(Льготник.sumFZ);
                        }
                        Льготник.sum = Льготник.sumRZ.add(Льготник.sumFZ);
                        if (inf) Info.append("\r\n LG = LG_ФЗ + LG_РЗ =  " + Льготник.sumFZ + " + " + Льготник.sumRZ + " = " + Льготник.sum);
                        break;
                    // Types 6 and 7: each part is its percent of the norm share plus Sv_FZ or
                    // Sv_RZ times the share above the norm. Type 7 counts everyone registered,
                    // type 6 only those present.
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
                            // The federal count is at least one person.
                            if (Льготник.sostavFZ == 0 ) Льготник.sostavFZ =1;
                        }else{
                            Metod = "С_УЧЕТОМ_ОТСУТСТВУЮЩИХ_ФЗ_ПЛЮС_РЗ";
                            Льготник.present = this.present - this.not_present;
                            // No one present: return with zero sums before dividing by zero.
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
                            // An absent beneficiary covers nobody, so all its sums come out as
                            // zero.
                            if(Льготник.resident.not_present==1){
                               Льготник.sostavFZ   =  0;
                               Льготник.sostav     =  0;
                            }
                        }
                        if(inf) Info.append(Льготник.resident + ", метод: " + Metod + ", \r\n" + Льготник.toStringFZ()+ " им. право, " + Льготник.sostavFZ + " чел., жил: " + this.present + " чел.");
                        Льготник.sum_snFZ = (Услуга.sum_snFZ.divide(new BigDecimal(Льготник.present), 12, BigDecimal.ROUND_HALF_UP)).multiply(new BigDecimal(Льготник.sostavFZ)).multiply(ПроцентФЗ).setScale(2, BigDecimal.ROUND_HALF_UP);
                        if (inf) Info.append("\r\nLGнорм = SсоцФЗ/Кпрож*Кимеющих_право*ПроцентФЗ = " + Услуга.sum_snFZ + "/" + Льготник.present + "*" + Льготник.sostavFZ + "*" + ПроцентФЗ + " = " + Льготник.sum_snFZ);
                        // The above-norm base is never negative. It is stored on the service and
                        // overwritten for the regional part.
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
                        // The total is kept within the service amount in absolute value by cutting
                        // the regional part.
                        if (Льготник.sumRZ.add(Льготник.sumFZ).abs().compareTo(Услуга.charged_lgot.abs()) > 0) {
                             Льготник.sumRZ = Услуга.charged_lgot.subtract(Льготник.sumFZ);
                        }
                        Льготник.sum = Льготник.sumRZ.add(Льготник.sumFZ);
                        if (inf) Info.append("\r\nLG = LG_ФЗ + LG_РЗ =  " + Льготник.sumFZ + " + " + Льготник.sumRZ + " = " + Льготник.sum);
                        break;
                  default: break;
             }
             // Applied after the sums are computed, so it affects only the saved sostav and the
             // All_facility_chlen count.
             if (Льготник.sostav==0) Льготник.sostav=1;//Не меньше одного человека в составе
             // Live mode: hand-entered benefit recalculations for this resident, service and
             // month, grouped by category and workplace.
             if(ТипЗагрузки==ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ){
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
                   // A row with a different category or workplace becomes a separate entry
                   // appended to the service; the matching row sets this entry's sum_recalc.
                   if((Льготник.resident.addr_category!=addr_category_TMP)||(Льготник.resident.addr_mesto_raboty!=addr_mesto_raboty_TMP)){
                      Resident Индивид = new Resident();
                      Индивид.addr_resident=Льготник.resident.addr_resident;
                      Индивид.addr_category = addr_category_TMP;
                      Индивид.addr_mesto_raboty = addr_mesto_raboty_TMP;
                      Чел = new LgotnikSumm(Индивид, Льготник.Льгота);
                      Услуга.Льготники.addElement(Чел);
                   }
                   Чел.sum_recalc = СуммаПерерасчета;
                   // Only type_msp 0 changes facility_recalc.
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

	// Расчет подогрева ГВС по расходу теплоносителя
	private void расчетПодогреваГВС(Calculation Услуга) throws Exception {
		// Рассчитываем только подогрев
		if (Услуга.vid != ВИД_ГВС_ПОДОГРЕВ) {
			return;
		}

		// Applies only to the kind ВИД_ГВС_ПОДОГРЕВ in repository mode; live data stops here with
		// a message pointing to the tariff rule.
		if (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
			throw new UFRException("Данная схема расчета упразднена, для расчета подогрева используйте правило расчета в журнале по тарифам.");
		}

		// Starts from zero, so only metered hot-water volumes count.
		Услуга.meter_flag = 0;
		Услуга.expense_add = Ноль;
		Услуга.expense = Ноль;
		Услуга.expense_recalc = Ноль;

		BigDecimal Расход = Ноль;
		BigDecimal К_подогрева = Ноль;
		// Sums the metered ВИД_ГВС services; the heating factor comes from the last of them with a
		// non-zero normativ1.
		for (int n = 0; n < Calculations.size(); n++) {
			Calculation Tmp_Услуга = (Calculation) Calculations.elementAt(n);
			// Ищем ГВС(т)
			if (Tmp_Услуга.vid != ВИД_ГВС || Tmp_Услуга.meter_flag == 0) {
				continue;
			}

			Услуга.meter_flag = Tmp_Услуга.meter_flag;
			Расход = Расход.add(Tmp_Услуга.expense).add(Tmp_Услуга.expense_recalc).add(Tmp_Услуга.expense_add);
			if (Tmp_Услуга.normativ1.compareTo(Ноль)!= 0) {
				К_подогрева = Tmp_Услуга.normativ1;
			}
		}

		// ГВС(Т) не найдено
		if (Услуга.meter_flag == 0) {
			// No metered hot water: the service keeps its zeroed values.
			return;
		}
		// получаем норматив подогрева
		if (К_подогрева.compareTo(Ноль) == 0) {
			// Fallback factor taken from the tariff.
			К_подогрева = Услуга.ТарифНаУслугу.t_1_3;
			if (inf) {
				Info.append("\r\n К подогрева = Норматив подогрева = " + К_подогрева);
			}
		}

		// For example, 5 m3 × 0.06 = 0.300.
		Услуга.expense = Расход.multiply(К_подогрева).setScale(3, BigDecimal.ROUND_HALF_UP);
		Услуга.normativ1 = К_подогрева;

		if (inf) {
			Info.append("\r\n Расход = Расход(ГВС)*К подогрева = " + Расход + " куб. м.*" + К_подогрева + " Гкл./куб.м.= " + Услуга.expense + "Гкл.");
		}
	}

	/**
	 * For drain services of kinds ВИД_ОТВОД_ХВС and ВИД_ОТВОД_ГВС, copies readings and volumes
	 * summed over the services of the matching water kind. The meter flag and k307 come from the
	 * last one found. Other kinds return untouched.
	 */
	private void расчетОтводов(Calculation Услуга) throws Exception {
		int Вид = 0;
		if (Услуга.vid == ВИД_ОТВОД_ХВС) {
			Вид = ВИД_ХВС;
		}
		if (Услуга.vid == ВИД_ОТВОД_ГВС) {
			Вид = ВИД_ГВС;
		}
		if (Вид == 0) {
			return;
		}

		Услуга.meter_fl_beg = Ноль;
		Услуга.meter_fl_end = Ноль;
		Услуга.meter_flag = 0;
		Услуга.expense_add = Ноль;
		Услуга.expense = Ноль;
		Услуга.expense_recalc = Ноль;

		Calculation Tmp_Услуга = null;
		for (int n = 0; n < Calculations.size(); n++) {
			Tmp_Услуга = (Calculation) Calculations.elementAt(n);
			// Суммируем показания и расходы услуг нужного вида
			if (Tmp_Услуга.vid == Вид) {
				Услуга.meter_fl_beg = Услуга.meter_fl_beg.add(Tmp_Услуга.meter_fl_beg);
				Услуга.meter_fl_end = Услуга.meter_fl_end.add(Tmp_Услуга.meter_fl_end);
				Услуга.meter_flag = Tmp_Услуга.meter_flag;
				Услуга.expense = Услуга.expense.add(Tmp_Услуга.expense);
				Услуга.expense_add = Услуга.expense_add.add(Tmp_Услуга.expense_add);
				Услуга.expense_recalc = Услуга.expense_recalc.add(Tmp_Услуга.expense_recalc);
				Услуга.k307 = Tmp_Услуга.k307;
			}
		}
	}

	/**
	 * Social-norm area for area rules. sn is the norm per person times registered residents, and
	 * snFZ is 18 m2 per person; both are capped by the billed area. With no residents both equal
	 * the area, and other rules get zero.
	 */
	public void расчетСоцНормПлощади(Calculation Услуга) throws Exception {
		switch (Услуга.ТарифНаУслугу.type_calc) {
		case 3:
		case 9:
		case 14:
		case 17:
		case 19:
		case 43:
		{
			// соцнорма 18 м2 X прописанных
			BigDecimal ПоложеноНаОдногоФЗ = new BigDecimal(18);

			BigDecimal Расчетная_площадь = space;

			// Добавляем доп.площадь
			if (Услуга.ТарифНаУслугу.type_calc == 17)
			{
				Расчетная_площадь = Расчетная_площадь.add(space_extend);
			}

			if (present > 0) {
				// Число постоянно проживающих > 0
				BigDecimal ПоложеноНаОдного;
				// Rules 19 and 43 use 33, 21 or 18 m2 for 1, 2 or more persons; the others take
				// t_5_1..t_5_3.
				if (Услуга.ТарифНаУслугу.type_calc == 19 ||
						Услуга.ТарифНаУслугу.type_calc == 43) {
					if (present == 1) {
						ПоложеноНаОдного = new BigDecimal(33);
					} else if (present == 2) {
						ПоложеноНаОдного = new BigDecimal(21);
					} else {
						ПоложеноНаОдного = new BigDecimal(18);
					}
				} else {
					if (present == 1) {
						ПоложеноНаОдного = Услуга.ТарифНаУслугу.t_5_1;
					} else if (present == 2) {
						ПоложеноНаОдного = Услуга.ТарифНаУслугу.t_5_2;
					} else {
						ПоложеноНаОдного = Услуга.ТарифНаУслугу.t_5_3;
					}
				}
				// For example, rule 19 with two residents and an area of 40: sn = 42, capped to
				// 40, and snFZ = 36.
				Услуга.sn = ПоложеноНаОдного.multiply(new BigDecimal(present)).setScale(2, BigDecimal.ROUND_HALF_UP);

				Услуга.snFZ = ПоложеноНаОдногоФЗ.multiply(new BigDecimal(present)).setScale(2, BigDecimal.ROUND_HALF_UP);
			} else {
				// Число постоянно проживающих = 0
				Услуга.sn = Расчетная_площадь;
				Услуга.snFZ = Расчетная_площадь;
			}

			if (Услуга.sn.compareTo(Расчетная_площадь) == 1) {
				Услуга.sn = Расчетная_площадь;
			}
			if (Услуга.snFZ.compareTo(Расчетная_площадь) == 1) {
				Услуга.snFZ = Расчетная_площадь;
			}

		}
			;
			break;

		default:
			Услуга.sn = Ноль;
			Услуга.snFZ = Услуга.sn;
			break;
		}
	}

	/**
	 * Calculates every service in two passes: first the ХВС and ГВС kinds, whose volumes and
	 * normatives other rules read, then the rest. Each service's calculation is followed by its
	 * benefit split.
	 */
	protected void расчетУслуг() throws Exception {
		Calculation Услуга = null;
		try {
			// Проверка согласованности услуг
			boolean b_ГВС_теплоноситель = false;
			boolean b_ГВС_подогрев = false;
			for (int n = 0; n < Calculations.size(); n++) {
				Услуга = (Calculation) Calculations.elementAt(n);
				// Сначала считаем ГВС и теплоноситель
				if (Услуга.vid == ВИД_ХВС ||
						Услуга.vid == ВИД_ГВС)
				{
					if (inf) {
						Info.append("\r\n\r\n" + (n + 1) + ". " + Calculation.Справочник.get(Услуга.addr_d_service + "") + " ");
					}
					расчетПоУслуге(Услуга);
					// Расчет льгот
					расчетЛьгот(Услуга);
				}
				// The two hot-water component codes must both be present or both absent. The check
				// runs once the first pass is done.
				String кодУслуги = (String) Calculation.СправочникКодов.get("" + Услуга.addr_d_service);
				if (кодУслуги.equals(ГВС_теплоноситель))
				// "Гвс Гкл - теплоноситель")
				{
					b_ГВС_теплоноситель = true;
				}
				if (кодУслуги.equals(ГВС_подогрев))
				// "Гвс Гкл - подогрев")
				{
					b_ГВС_подогрев = true;
				}

			}

			if (b_ГВС_теплоноситель && (!b_ГВС_подогрев)) {
				throw new UFRException("Не найдена услуга: тепловая энергия на гвс, расчет остановлен.");
			}
			if ((!b_ГВС_теплоноситель) && b_ГВС_подогрев) {
				throw new UFRException("Не найдена услуга: холодная вода на гвс, расчет остановлен.");
			}

			for (int n = 0; n < Calculations.size(); n++) {
				Услуга = (Calculation) Calculations.elementAt(n);
				// Считаем все услуги, кроме ГВС и ТЕПЛОНОСИТЕЛЯ
				if (Услуга.vid == ВИД_ХВС || Услуга.vid == ВИД_ГВС) {
					continue;
				}

				if (inf) {
					Info.append("\r\n\r\n" + (n + 1) + ". " + Calculation.Справочник.get(Услуга.addr_d_service + "") + " ");
				}

				расчетПоУслуге(Услуга);
				// Расчет льгот
				расчетЛьгот(Услуга);
			}

		} catch (Exception ex) {
			// The error message names the service being processed.
			String Tmstr = "";
			if (Услуга != null) {
				Tmstr = (String) Calculation.Справочник.get(Услуга.addr_d_service + "");
			}
			throw new Exception("Расчет услуги: " + Tmstr + " проблема: " + ex.getMessage());
		}
	}

	/**
	 * Calculates one service: finds the month's tariff row, derives volumes, dispatches to the
	 * rule method by type_calc, then applies interruption and quality acts, the 967 correction,
	 * the shared charge and the 307 correction.
	 */
	protected void расчетПоУслуге(Calculation Услуга) throws Exception
	{
		int i;
		Home.Device ОДПУ;
		Device ИПУ;

		Tarifs.Tarif ТаблицаТарифов = App_2.app.Тарифы.getTarif(date_modify);
		if (ТаблицаТарифов == null)
		{
			throw new UFRException("Не найден документ по тарифам на "+date_modify+" г., расчет остановлен.");
		}
		// Tariff rows are keyed by the service's addr_d_facility.
		Tarifs.Row ТарифНаУслугу =(Tarifs.Row)ТаблицаТарифов.Table.get(Услуга.addr_d_facility+"");
		if (ТарифНаУслугу == null)
		{
			throw new UFRException("Не найден тариф по услуге "+Calculation.Справочник.get(Услуга.addr_d_service+"") + " ("+date_modify.toReport(1)+"), расчет остановлен.");
		}
		Услуга.ТарифНаУслугу = ТарифНаУслугу;


		// True when any meter of the account belongs to this service.
		Услуга.установлен_ИПУ = false;
		for (i = 0; i<Devices.size(); i++)
		{
			ИПУ = (Device)Devices.elementAt(i);

			if (ИПУ.addr_d_service == Услуга.addr_d_service)
			{
				Услуга.установлен_ИПУ = true;
				break;
			}
		}


		// Meter volumes are derived only in live mode; repository data already contain them.
		if (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ)
		{
			расчет_объема_по_ИПУ(Услуга);
		}

		расчетСоцНормПлощади(Услуга);

		расчетПодогреваГВС(Услуга);

		расчетОтводов(Услуга);


		// The unit comes from the tariff's normative column or its metered column.
		if (Услуга.meter_flag == 0)
		{
			Услуга.edin_izm = Услуга.ТарифНаУслугу.t_1_4;
		}
		else
		{
			Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
		}

	    // House check: with the setting on, no ОДР entry in the session, live mode and no
	    // distributed volume, a house meter of this service with tipcalc1 1 or 4, or 2 with the
	    // same facility, stops the calculation.
	    if (КОНТРОЛЬ_ОДР.equals("Да") && КонтейнерСессииРасчета.get(ОДР) == null && ТипЗагрузки ==ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ)
	    {
    		if(Услуга.razn_home_fact==null)
    		{
				Iterator it = Дом.Счетчики.entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry entry = (Map.Entry)it.next();
					ОДПУ = (Home.Device)entry.getValue();

					if (!ОДПУ.addr_d_service.equals(""+Услуга.addr_d_service))
						continue;
					
					if (ОДПУ.tipcalc1 == 1 || ОДПУ.tipcalc1 == 4)
					{
						throw new UFRException("Нет общедомового распределения, расчет остановлен. Снимите признак наличия общедомового прибора учета в журнале учета домов, либо укажите фактический объем потребления по дому.");
					}
					if (ОДПУ.tipcalc1 == 2 && ОДПУ.addr_d_facility.equals(""+Услуга.addr_d_facility))
					{
						throw new UFRException("Нет общедомового распределения, расчет остановлен. Снимите признак наличия общедомового прибора учета в журнале учета домов, либо укажите фактический объем потребления по дому.");
					}
				}
    		}
	    }
		switch (Услуга.ТарифНаУслугу.type_calc)
		{
			case 1:
				расчет_С_ЛИЦЕВОГО_СЧЕТА(Услуга);
				break;
			case 2:
				расчет_С_ПРОЖИВАЮЩЕГО(Услуга);
				break;
			case 3:
			case 17:
				расчет_С_КВ_МЕТРА(Услуга);
				break;
			case 5:
				расчет_С_ПРОЖИВАЮЩЕГО_С_2_Х_СТУП_НОРМАТИВОМ(Услуга);
				break;
			case 8:
				расчет_С_ПРОЖИВАЮЩЕГО_ДЛЯ_ЛЬГОТ(Услуга);
				break;
			case 9:
				расчет_С_КВ_МЕТРА_ДЛЯ_ЛЬГОТ(Услуга);
				break;
			case 13:
				расчет_С_ПРОЖИВАЮЩЕГО_С_20_И_СТУП_НОРМАТИВОМ(Услуга);
				break;
			case 14:
				расчет_С_КВ_МЕТРА_Тариф_норматив_Площадь(Услуга);
				break;
			case 15:
				расчет_С_ПРОЖИВАЮЩЕГО_Тариф_норматив_КолЧеловек(Услуга);
				break;
			case 18:
			case 21:
			case 26:
			case 27:
			case 28:
			case 29:
			case 32:
			case 33:
			case 36:
				расчет_ПОСТАНОВЛЕНИЕ354(Услуга);
				break;
			case 37:
				расчет_ПОСТАНОВЛЕНИЕ354_ГВС(Услуга);
				break;
			case 38:
			case 39:
			case 40:
				расчет_ПОСТАНОВЛЕНИЕ354_26_12_2016(Услуга);
				break;
				case 19:
				расчет_ОТОПЛЕНИЕ354_26_12_2016(Услуга);
				break;
				case 43:
				расчет_ОТОПЛЕНИЕ354_25_06_2021(Услуга);
				break;

			case 42:
				расчет_ОБРАЩЕНИЕ_С_ТКО(Услуга);
				break;

			case 20:
			case 30:
			case 35:
				расчет_ТАРИФ_НОРМАТИВ_ДОП_АРГУМЕНТ(Услуга);
				break;

			case 22:
 				расчет_ПОДОГРЕВ_ГВС(Услуга);
				break;
			case 23:
 				расчет_ВОДООТВЕДЕНИЕ(Услуга);
				break;
			case 24:
				расчет_ВОДООТВЕДЕНИЕ_БЕЗ_ОДН(Услуга);
				break;
			case 25:
				расчет_ОТВОДЫ_БЕЗ_ОДН(Услуга);
				break;
			case 34:
				расчет_ОТВОДЫ_ГВС_ИЛИ_ХВС(Услуга);
				break;
			case 41:
				расчет_ВЫЧИСЛЯЕМЫЙ_ТАРИФ(Услуга);
				break;
			case 44:
				расчет_ПОСТАНОВЛЕНИЕ354_ГАЗ(Услуга);
				break;
			// Unknown rule: an error in live mode. In a past month the service is marked so
			// перерасчет skips it, and the steps below are not applied.
			default:
				if (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ)
				{
					throw new UFRException("Расчет правила не поддерживается.");
				}
				else
				{
					Услуга.Правило_расчета_удалено = true;
				}
				return;
		}
		// расчетный объем записывается только в первый подходящий ИПУ, остальным - ноль
		{
			boolean Объем_сохранен = false;
			for (i = 0; i<Devices.size(); i++)
			{
				ИПУ = (Device)Devices.elementAt(i);
				// Only unmetered services, and only meters without a reading this month, take
				// part.
				if (ИПУ.addr_d_service == Услуга.addr_d_service && Услуга.meter_flag!=1
					&&ИПУ.date_transfer.equals(Date.getMinDate()))
				{
					ИПУ.Расчетный_объем = Ноль;
					if (!Объем_сохранен)
					{
						ИПУ.Расчетный_объем = Услуга.expense;
						Объем_сохранен = true;
					}
				}
			}
		}


		BigDecimal proc_razmer=Ноль;
		BigDecimal proc_ex=Ноль;
		BigDecimal proc_ex_add=Ноль;
		Badquality Акт;
		BigDecimal Kv;
		BigDecimal Ks;
		// суммирование процентов снижения по актам перерыва и качества
		for (int n=0; n<Badqualitys.size();n++)
	    {
	    	Акт = (Badquality)Badqualitys.elementAt(n);
	    	// Acts are matched by service id text. Interruptions reduce the individual volume
	    	// unless readings drive it, and reduce the shared volume when it was not distributed.
	    	// Quality acts reduce the price.
	    	if (Акт.id_d_service.compareTo(Услуга.addr_d_service+"")==0)
			{

				if (Услуга.meter_mode_calc == 0)
				{
					if (Акт.service_volume == АКТ_ПЕРЕРЫВ && Услуга.meter_flag != 1)
					{
						proc_ex = proc_ex.add(Акт.procent_itog);
					}
				}
				else
				{
					if (Акт.service_volume == АКТ_ПЕРЕРЫВ && Услуга.meter_mode_calc != КВ_ПО_ПОКАЗАНИЯМ)
					{
						proc_ex = proc_ex.add(Акт.procent_itog);
					}
				}
				if (Акт.service_volume == АКТ_ПЕРЕРЫВ && Услуга.razn_home_fact == null)
				{
					proc_ex_add = proc_ex_add.add(Акт.procent_itog);
				}
				if (Акт.service_volume == АКТ_КАЧЕСТВА)
				{
					proc_razmer = proc_razmer.add(Акт.procent_itog);
				}
			}
		}
		// Each total percent is capped at 100.
		if (proc_ex.compareTo(Сто)>0)
		{
		    proc_ex=Сто;
		}
		if (proc_ex_add.compareTo(Сто)>0)
		{
		    proc_ex_add=Сто;
		}

		if (proc_razmer.compareTo(Сто)>0)
		{
		    proc_razmer=Сто;
		}

		if (proc_ex.compareTo(Ноль)!=0)
		{
		    // For example, 25% gives Kv 0.750000, so a charge of 1000.00 becomes 750.00 and the
		    // volume shrinks by the same factor.
		    Kv = (Сто.subtract(proc_ex)).divide(Сто,6,BigDecimal.ROUND_HALF_UP);
			Услуга.charged=(Услуга.charged.multiply(Kv)).setScale(2,BigDecimal.ROUND_HALF_UP);

			if (Услуга.k_pov_charged .compareTo(Ноль)!=0)
			Услуга.k_pov_charged=(Услуга.k_pov_charged.multiply(Kv)).setScale(2,BigDecimal.ROUND_HALF_UP);

			Услуга.expense = (Услуга.expense.multiply(Kv)).setScale(4,BigDecimal.ROUND_HALF_UP);

			for (i = 0; i<Devices.size(); i++)
			{
				ИПУ = (Device)Devices.elementAt(i);
				if (ИПУ.addr_d_service == Услуга.addr_d_service)
				{
					ИПУ.Расчетный_объем = (ИПУ.Расчетный_объем.multiply(Kv)).setScale(4,BigDecimal.ROUND_HALF_UP);
				}
			}


			Услуга.charged_lgot=(Услуга.charged_lgot.multiply(Kv)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_sn=(Услуга.sum_sn.multiply(Kv)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ=(Услуга.sum_snFZ.multiply(Kv)).setScale(2,BigDecimal.ROUND_HALF_UP);


			if(inf)
			Info.append("\r\nСуммарное уменьшение объема по актам перерыва: ( коэф. Kv = "+Kv+"), Объем = "+Услуга.expense+", Размер инд.= "+Услуга.charged);
		}
		if (proc_ex_add.compareTo(Ноль)!=0)
		{
		    Kv = (Сто.subtract(proc_ex_add)).divide(Сто,6,BigDecimal.ROUND_HALF_UP);
			Услуга.expense_add = (Услуга.expense_add.multiply(Kv)).setScale(4,BigDecimal.ROUND_HALF_UP);

			Услуга.charged_odn=(Услуга.charged_odn.multiply(Kv)).setScale(2,BigDecimal.ROUND_HALF_UP);
			if(inf)
			Info.append("\r\nСуммарное уменьшение объема ОДН по актам перерыва: (коэф. Kv = "+Kv+"), Объем ОДН = "+Услуга.expense_add+", Размер ОДН = "+Услуга.charged_odn);
		}



		// group_pr is recomputed from the quality acts each time, replacing the loaded value.
		Услуга.group_pr=Сто.subtract(proc_razmer).setScale(6,BigDecimal.ROUND_HALF_UP);

		// For example, group_pr 90 and person_pr 100 give 0.900000.
		Ks = ((Услуга.group_pr).divide(Сто, 6, BigDecimal.ROUND_HALF_UP)).multiply( (Услуга.person_pr).divide(Сто, 6, BigDecimal.ROUND_HALF_UP) ).setScale(6,BigDecimal.ROUND_HALF_UP);
	    if (Ks.compareTo( new BigDecimal(1) )!=0) // произошло изменение
	    {
			Услуга.charged=(Услуга.charged.multiply(Ks)).setScale(2,BigDecimal.ROUND_HALF_UP);

			if (Услуга.k_pov_charged .compareTo(Ноль)!=0)
				Услуга.k_pov_charged=(Услуга.k_pov_charged.multiply(Ks)).setScale(2,BigDecimal.ROUND_HALF_UP);

			Услуга.charged_odn=(Услуга.charged_odn.multiply(Ks)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.charged_lgot=(Услуга.charged_lgot.multiply(Ks)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_sn=(Услуга.sum_sn.multiply(Ks)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ=(Услуга.sum_snFZ.multiply(Ks)).setScale(2,BigDecimal.ROUND_HALF_UP);

			if(inf)
			Info.append("\r\nСуммарное изменение размера платы с учетом актов качества(коэфф. Ks = "+Ks+"), Размер инд. = "+Услуга.charged+", Размер ОДН = "+Услуга.charged_odn);
	    }


	    // Rules listed here get the 967 correction when t_5_3 is non-zero.
	    switch (Услуга.ТарифНаУслугу.type_calc)
	    {
	    	case 24:
	    	case 25:
	    	case 26:
	    	case 28:
	    	case 29:
	    	case 32:
	    	case 33:
	    	case 34:
	    	case 35:
	    	case 36:
	    	case 38:
	    	case 39:
		    	if (Услуга.ТарифНаУслугу.t_5_3.compareTo(Ноль)!=0)
				{
					if (Корректировка967==null)
						Корректировка967 = new Korrect967(this);

					Корректировка967.расчет(this, Услуга);
				}
	    	break;
	    	default:
	    	break;
	    }

		if (inf && Услуга.charged_odn.compareTo(Ноль)!=0)
		{
		    Info.append("\r\nПлата с учетом размера ОДН = "+Услуга.charged+"+"+Услуга.charged_odn+" = "+(Услуга.charged.add(Услуга.charged_odn)));
		}


		// From here on, charged includes the shared amount.
		Услуга.charged = Услуга.charged.add(Услуга.charged_odn);

		// The 307 correction is added to the charge and to every benefit base.
		if (Услуга.korrect307.compareTo(Ноль)!=0)
		{
			Услуга.charged = Услуга.charged.add(Услуга.korrect307);
			Услуга.charged_lgot = Услуга.charged_lgot.add(Услуга.korrect307);
			Услуга.sum_sn = Услуга.sum_sn.add(Услуга.korrect307);
			Услуга.sum_snFZ = Услуга.sum_snFZ.add(Услуга.korrect307);


			if (inf)
			{
			    Info.append("\r\nРазмер корректировки = "+Услуга.korrect307);

				Info.append("\r\nНачислено с учетом корректировки:");
				Info.append("\r\nS = S + Корект. = "+Услуга.charged);
				Info.append("\r\nSсоцРЗ = SсоцРЗ + Корект. = "+Услуга.sum_sn);
				Info.append("\r\nSсоцФЗ = SсоцФЗ + Корект. = "+Услуга.sum_snFZ);
			}

		}

	}

    /**
     * Derives a live service's volume from its meters. meter_mode_calc records how: by readings
     * when every meter of the service has a reading this month, otherwise by the service's
     * meter_mode.
     */
    protected void расчет_объема_по_ИПУ(Calculation Услуга) throws Exception {
        // Only flag value 1 is reset; the branches below set it again.
        if(Услуга.meter_flag == 1) Услуга.meter_flag = 0;
        Услуга.meter_mode_calc = КВ_НЕТ_ИПУ; // не задан ни один режим расчета
        if(!Услуга.установлен_ИПУ) return;
        Услуга.expense_recalc = Ноль;
        Услуга.meter_mode_calc = КВ_ПО_ПОКАЗАНИЯМ; //в приоритете расчет по показаниям
        int i;
        for(i=0;i < Devices.size();i++){
            Device Счетчик = (Device)Devices.elementAt(i);
            // One meter without a reading switches the whole service to meter_mode.
            if(Счетчик.addr_d_service == Услуга.addr_d_service && Счетчик.date_transfer.equals(Date.getMinDate())) {
                Услуга.meter_mode_calc = Услуга.meter_mode; // сменили режим расчета
                break;
            }
        }

        // By readings: sums the volumes and readings of all meters of the service.
        if(Услуга.meter_mode_calc == КВ_ПО_ПОКАЗАНИЯМ) {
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
        if(Услуга.meter_mode == КВ_СРЕД_ОТОПЛ){
            // Last year's monthly average from avg_ipu, zero when unset.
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
        if(Услуга.meter_mode == КВ_НОРМ){//НОРМАТИВ
            // meter_flag 0 makes the rule method take its normative branch.
            Услуга.meter_flag = 0;
            if(inf) Info.append("\r\nИПУ(нет показаний): Норматив.");
            return;
        }
            //расчет по 0
        if(Услуга.meter_mode == КВ_НОЛЬ){//normal = 0
            // Zero volume, still counted as metered.
            if(inf) Info.append("\r\nИПУ(нет показаний): Ноль.");
            Услуга.meter_flag = 1;
            Услуга.expense = Ноль;
            Услуга.expense_recalc = Ноль;
            return;
        }
            //расчет по последнему заявленному объему
        if(Услуга.meter_mode == КВ_ПОСЛЕД){//заявочный
            // Last declared volume: the newest transferred row in b_device_rep per meter. Rounding
            // mode 4 is ROUND_HALF_UP.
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
        if(Услуга.meter_mode == КВ_СРЕД) {// по средней
            // Average of past readings per meter; the checks below fall back to the normative by
            // returning.
            Calculation Tmp_Услуга = new Calculation();
            for(i=0;i < Devices.size();i++) {
                Device Счетчик = (Device)Devices.elementAt(i);

                if(Счетчик.addr_d_service == Услуга.addr_d_service) {
                    Tmp_Услуга.meter_flag = 0;
					// для электроэнергии нет проверки.  п59(г), 80(1)
                    if((Услуга.vid == ЭЛЕКТРО)||(Услуга.vid == ЭЛЕКТРО_Д)||(Услуга.vid == ЭЛЕКТРО_Н))
                    {
                        if(inf) Info.append("\r\nРасчет по электроэнергии без учета даты поверки. (п 59(г), 80(1)).");
                    }else if(Счетчик.date_prover.equals(Date.getMinDate()) || !date_modify.after(Счетчик.date_prover.setDay(1).addMonth(3))){
                        // дата поверки не задана или срок поверки не истек
					}else {
                        // Outside electricity, an expired verification (a month after the
                        // verification month + 3) ends the method with установлен_ИПУ false.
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
                    // Newest transferred reading: its period Dk and its end reading Pk.
                    if(Результат.next()) {
                        Dk  = new Date(Результат.getDate("period"));
                        Pk  = Результат.getBigDecimal("meter_fl_end").setScale(4,4);
                    }
                    // Each return below keeps the service's volume and meter flag as they were
                    // before this branch and skips the remaining meters.
                    if(Dk.equals(Date.getMinDate())) {
                        if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Не найдены показания по прибору учета. Расчет по нормативам потребления");
                        return;  //нет показаний по данному счетчику.
                    }

                    // Readings older than 6 months before 2017, or older than 3 months afterwards
                    // (except electricity), are too old to use.
                    if(date_modify.before(Д_01_01_2017)){
                        if(Dk.addMonth(6).before(date_modify)){
                            if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Нет показаний ИПУ более 6-ти месяцев, пункт 59б. Расчет по нормативам потребления");
                            return;
                        }
                    }else{
                        if(Услуга.vid!=ЭЛЕКТРО && Услуга.vid!=ЭЛЕКТРО_Д && Услуга.vid!=ЭЛЕКТРО_Н && Dk.addMonth(3).before(date_modify)){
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
                    // Less than three months between the two periods: no average.
                    if(Dk.addMonth(-2).before(Dn)) {//счетчик работал меньше 3х месяцев
                        if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Фактический период работы прибора учета менее 3 месяцев пункт 59. Расчет по нормативам потребления.");
                        return;
                    }

                    int Кмес = 0;
                    Date TmpD = Dn;
                    // Counts months from Dn to Dk inclusive, for example 01.01 to 01.06 gives 6.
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

                    // For example, Pk 130, Pn 100 and 6 months give 5.0000 per month.
                    Счетчик.Расчетный_объем = (Pk.subtract(Pn).divide(new BigDecimal(Кмес),4,4));
                    if(inf) Info.append("\r\nРАСЧЕТ СРЕДНЕМЕСЯЧНОГО ОБЪЕМА: Период ("+Dn+"-"+Dk+"), cредн. объем (пост 354 п 59.) = (Показ.конеч. - Показ.начал.)/Кол.месяцев = ("+Pk+"-"+Pn+")/"+Кмес+"="+Счетчик.Расчетный_объем);
                    if(Счетчик.addr_model != null) {
                        Запрос = new StringBuffer();
                        Запрос.append("SELECT d_organization.krec FROM d_organization WHERE d_organization.id = " + Счетчик.addr_model);
                        Результат = Соединение.executeQuery(Запрос.toString());
                        if(Результат.next()) {
                            Счетчик.krec = Результат.getBigDecimal("krec");
                            if(Счетчик.krec!=null) {
                                // Multiplied by the model's krec from d_organization when that
                                // value is present.
                                Счетчик.Расчетный_объем = (Счетчик.Расчетный_объем.multiply(Счетчик.krec.setScale(10,4))).setScale(4,4);
                            }
                        }
                    }
                    Tmp_Услуга.meter_flag = 1;
                    Tmp_Услуга.expense = Tmp_Услуга.expense.add(Счетчик.Расчетный_объем);
                }
            }
            // The service takes the sum only if at least one meter produced an average.
            if(Tmp_Услуга.meter_flag == 1) {
                Услуга.meter_flag = 1;
                Услуга.expense = Tmp_Услуга.expense;
            }
        }
		
    }

    /**
     * Rule 1, per account. Without a meter the charge is the flat amount t_1_1 and the social base
     * is t_5_1. With a meter the charge is t_4_1 × total volume, and the social volume t_5_1 is
     * capped by the actual volume.
     */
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
            // A negative total volume flips the normative's sign, so both values in the comparison
            // have the same sign.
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

    /**
     * Area rules 3 and 17. Without a meter the charge is t_1_1 × area (rule 17 adds the extra
     * area) and the social sums are t_1_2 × sn or snFZ. With a meter the charge is t_4_1 × volume,
     * and the social sums are the volume's sn/area share, then capped.
     */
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
            // Live mode refreshes the house's common and total area.
            if ((Дом != null) && (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ)) {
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

            // normativ is reported only when a metered tariff exists.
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

            // For example, t_4_1 20, volume 30, sn 36 and area 60 give 20 × 30 × 36 / 60 = 360.00.
            // The area has to be non-zero here.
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

            // A metered volume becomes the actual volume; otherwise prime_cost is taken from the
            // stored expense_fact.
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

    /**
     * Rule 9: like the area rule, but the benefit bases use the second tariff (t_1_2, t_4_2)
     * through charged_lgot and the social sums.
     */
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

	private void расчет_ПОСТАНОВЛЕНИЕ354_ГВС(Calculation Услуга) throws Exception {
		Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 от 29.06.2016 г. (ГВС)");
		// С 01.01.2017 объем считается по количеству собственников
		if (!date_modify.before(Д_01_01_2017) && (present354 == 0)) {
			// From 2017, when no resident is counted, the owners count is used with coefficient 1.
			k_present = ОДИН;
			present354 = Owners.size();
			if (inf) {
				Info.append("\r\nРасчет с учетом количества собственников: "
						+ "Кол-во собственников = " + present354+ ", (коэф Кпр.ср. = " + k_present +")");
			}
		}

		//-- Применение повышающего коэффициента только после 01.01.2019--
		if (date_modify.after(Д_01_01_2019)) {
			// After 2019 in live mode k_pov starts as t_5_5, capped at 1. Without a meter where
			// one is possible, it is t_5_5 uncapped.
			if (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
				Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5;
				if (Услуга.k_pov.compareTo(Account.ОДИН) > 0) {
					Услуга.k_pov = Account.ОДИН;
				}
			}
			if (Услуга.inst_ipu == ОТСУТСТВИЕ_ВОЗМ || Услуга.meter_flag == 1) {
				if (inf) {
					Info.append("\r\nПовышающий коэффициент не применяется: "+ Услуга.k_pov);
				}
			} else {//Если ИПУ не установлен, расчет производим с примененим повышающего коэффициента
				if ( !Услуга.установлен_ИПУ ) {
					Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5;
					if (inf) {
						Info.append("\r\nПрименение повышающего коэффициента: "+Услуга.k_pov);
					}
				}
			}
		}

		//Нормативы
		Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
		//-- РАСЧИТЫВАЕМ НОРМАТИВЫ
		Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
		Услуга.normativ_soc = Услуга.normativ;
		Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_5_2;
		//--Расчет объема потребления по постановлению 354, например, присутствуют 2 собственника
		Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4, BigDecimal.ROUND_HALF_UP);
		Услуга.normativ_ktk = Услуга.normativ;
		if (inf) {
			Info.append("\r\nНорматив(инд) = " + Услуга.normativ+ ", Норматив(одн) = " + Услуга.normativ_odn	+ ", Кол-во = n*Кпр.ср. = "	+ present354 + "*" + k_present + " = "	+ Услуга.normativ_exp);
		}
		// Площадь МОП
		if ((Дом != null) && (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ)) {
			Услуга.s_mop = Дом.получитьПлощадьМОП(Услуга);
			Услуга.space_home = Дом.получитьОбщуюПлощадь(Услуга, Соединение );
			if (inf) {
				Info.append(", Площадь МОП = " + Услуга.s_mop+ ", Площадь жил и неж пом. = " + Услуга.space_home);
			}
		}
		//-- рассчитываем тариф для услуги
		Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1.add(Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.ТарифНаУслугу.t_5_4)).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		if (inf) {
			Info.append("\r\nТариф по компонентам ГВС = Tхв + Tтэ*Nтэ = " + Услуга.ТарифНаУслугу.t_4_1 + "+"
					+ Услуга.ТарифНаУслугу.t_4_2 + "*" + Услуга.ТарифНаУслугу.t_5_4+ " = " + Услуга.tarif);
		}
		if (Услуга.meter_flag == 1) {// Известны показания с начала и с конца расчета
			// For example, V 6, t_4_1 40, t_5_4 0.05 and t_4_2 2000 give 240 + 600 = 840.00.
			Услуга.charged = Услуга.expense.add(Услуга.expense_recalc).multiply(Услуга.ТарифНаУслугу.t_4_1).add(
					Услуга.expense.add(Услуга.expense_recalc)
							.multiply(Услуга.ТарифНаУслугу.t_5_4)
							.multiply(Услуга.ТарифНаУслугу.t_4_2)).setScale(2,BigDecimal.ROUND_HALF_UP);			
			if (inf) {
				Info.append("\r\n" + "Pипу = Vi*Tхв + Vi*Nтэ*Tтэ = "
				+ Услуга.expense.add(Услуга.expense_recalc) + "*" + Услуга.ТарифНаУслугу.t_4_1 + "+"
				+ Услуга.expense.add(Услуга.expense_recalc) + "*" + Услуга.ТарифНаУслугу.t_5_4 + "*"
				+ Услуга.ТарифНаУслугу.t_4_2 + " = " + Услуга.charged);
			}
			// A zero k_pov zeroes a metered charge.
			if (Услуга.k_pov.compareTo(Ноль) == 0) {
				Услуга.charged = Ноль;
				if (inf) {
					Info.append("\r\n" + "значение К повыш. в журнале по тарифам не установлено. Pипу = 0");
				}
			}
		} else {
			Услуга.expense = new BigDecimal(present354).multiply(k_present).multiply(Услуга.normativ).setScale(4,BigDecimal.ROUND_HALF_UP);
			if (inf) {
				Info.append("\r\nVнорм = n*Кпр.ср*Nгв = " + present354 + "*" + k_present + "*"	+ Услуга.normativ + " = " + Услуга.expense);
			}
			// For example, k_pov 1.5 with the same volume gives 360 + 600 = 960.00, so
			// k_pov_charged = 960 − 840 = 120.00.
			Услуга.charged = Услуга.k_pov.multiply(Услуга.expense.add(Услуга.expense_recalc)).multiply(Услуга.ТарифНаУслугу.t_4_1).add(
					Услуга.expense.add(Услуга.expense_recalc)
							.multiply(Услуга.ТарифНаУслугу.t_5_4)
							.multiply(Услуга.ТарифНаУслугу.t_4_2)).setScale(2, BigDecimal.ROUND_HALF_UP);
			if (inf) {
				Info.append("\r\nPнорм = Кпов*Vi*Tхв + Vi*Nтэ*Tтэ = " + Услуга.k_pov + "*"	+ Услуга.expense.add(Услуга.expense_recalc)
						+ "*" + Услуга.ТарифНаУслугу.t_4_1 + "+"+ Услуга.expense.add(Услуга.expense_recalc)+ "*"
						+ Услуга.ТарифНаУслугу.t_5_4 + "*" + Услуга.ТарифНаУслугу.t_4_2 + " = "	+ Услуга.charged);
			}
			// Расчитываем и сохраняем сумму, приходящуюся на повышающий коэффициент
			Услуга.k_pov_charged = Услуга.expense.add(Услуга.expense_recalc)
													.multiply(Услуга.ТарифНаУслугу.t_4_1)
													.add(
															Услуга.expense.add(Услуга.expense_recalc)
															.multiply(Услуга.ТарифНаУслугу.t_5_4)
															.multiply(Услуга.ТарифНаУслугу.t_4_2)
														).setScale(2, BigDecimal.ROUND_HALF_UP);
			Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2,BigDecimal.ROUND_HALF_UP);
		}
		// расчитываем ОДН
		if (Услуга.razn_home_fact == null) {// ОДН не задан распределением - расчитывается
			// Shared volume = normativ_odn × common area × flat area / house area; skipped when
			// the house area is zero.
			if (Услуга.space_home.compareTo(Ноль) != 0) {// в противном случае получаем ArithmeticException Деление на ноль
				Услуга.expense_add = Услуга.normativ_odn.multiply(Услуга.s_mop).multiply(space).divide(Услуга.space_home,4,
						BigDecimal.ROUND_HALF_UP).setScale(4, BigDecimal.ROUND_HALF_UP);
			}
			if (inf) {
				// Расчет объема для ОДН (места общепользования)
				if (Услуга.s_mop.compareTo(Ноль) == 0) {
					Info.append("\r\nВНИМАНИЕ! Возможно не указана площадь мест общего пользования дома. (Журнал учета домов вкладка Общие)");
				}
				Info.append("\r\nОбъем(одн) ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ  = Норматив(одн)*ПЛ_моп*Площадь/ПЛ_дома_общая = "
						+ Услуга.normativ_odn + "*" + Услуга.s_mop + "*" + space + "/"+ Услуга.space_home + " = "+ Услуга.expense_add);
			}
		} else {
			if (inf) {
				Info.append("\r\nОбъем(одн) определен при общедомовом распределении.");
			}
		}
		// A non-negative shared volume is charged separately at the combined tariff, and the KTK
		// figures are cleared.
		if (Услуга.expense_add.compareTo(Ноль) >= 0) {
			Услуга.charged_odn = Услуга.tarif.multiply(Услуга.expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);
			if (inf) {
				Info.append(", Плата(одн) = Тариф*Объем(одн) = " + Услуга.tarif+ "*" + Услуга.expense_add + " = " + Услуга.charged_odn);
			}
			Услуга.ktk_charged_odn = Ноль;
			Услуга.ktk_expense_add = Ноль;
		} else {
			Услуга.charged_odn = Ноль;
			
			// С 01.01.2017 отрицательный объем ОДН обнуляется
			if (!date_modify.before(Д_01_01_2017)) {
				// From 2017 a negative shared volume is dropped; before that, it reduced the
				// individual charge.
				Услуга.expense_add = Ноль;
			}else{	
				//Расчет и доначисление ОДН
				Услуга.charged = Услуга.k_pov.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add))
						.multiply(Услуга.ТарифНаУслугу.t_4_1)
								.add(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)
										.multiply(Услуга.ТарифНаУслугу.t_5_4)
										.multiply(Услуга.ТарифНаУслугу.t_4_2))
										.setScale(2,BigDecimal.ROUND_HALF_UP);
				//----- считаем с учетом ОДН без коэффициента ----------------------------------------------
				Услуга.k_pov_charged = Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)
													.multiply(Услуга.ТарифНаУслугу.t_4_1)
															.add(Услуга.expense.add(Услуга.expense_recalc)
																	.add(Услуга.expense_add)
																	.multiply(Услуга.ТарифНаУслугу.t_5_4)
																	.multiply(Услуга.ТарифНаУслугу.t_4_2))
																	.setScale(2,
																			BigDecimal.ROUND_HALF_UP);
				//Считаем сумму коэф.
				Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2,BigDecimal.ROUND_HALF_UP);
				if (inf) {
					Info.append(", Плата(одн) = 0, ("+Услуга.expense_add + " < 0)");
					Info.append(", (Пункт 47б уменьшение размера платы.)");
					if (inf) {
						Info.append("\r\n" + "Pипу = Кпов*Vi*Tхв + (Vi+Vодн)*Nтэ*Tтэ = " + Услуга.k_pov + "*"
								+ Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)
								+ "*" + Услуга.ТарифНаУслугу.t_4_1 + "+"
								+ Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)
								+ "*" + Услуга.ТарифНаУслугу.t_5_4 + "*"
								+ Услуга.ТарифНаУслугу.t_4_2 + " = " + Услуга.charged);
					}
				}
			}
		}
		расчетЛьгот_подготовить_для_соца(Услуга);
	}

    /**
     * Rules 38–40 of the 354 regulation. Normative from t_5_1 (rule 40 by number of persons),
     * k_pov after 2019, charge by meter or by normative × persons × k, then the shared volume,
     * kept for reference only under rule 39.
     */
    private void расчет_ПОСТАНОВЛЕНИЕ354_26_12_2016(Calculation Услуга) throws Exception {
        if (inf) {
            Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 от 26.12.2016 г.");
        }

        // No resident with more than five days and none registered: the owners count is used with
        // coefficient 1.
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

        // Rule 40: normative by persons, for example 3 persons take t_5_3 and 5 or more take
        // t_5_5. The shared normative comes from t_1_2.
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
            // After 2019 in live mode k_pov is t_5_5 (rule 40: t_1_1), capped at 1. Without a
            // meter where one is possible, it is taken uncapped.
            if (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
                Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5;
                // к_пов больше единицы ограничиваем единицей
                if (Услуга.k_pov.compareTo(ОДИН) > 0) {
                    Услуга.k_pov = ОДИН;
                }
            }
            // без прибора учета к_пов берется из тарифа
            if (Услуга.inst_ipu != ОТСУТСТВИЕ_ВОЗМ
                    && Услуга.meter_flag != 1
                    && Услуга.установлен_ИПУ == false) {
                Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5;
            }

            if (Услуга.ТарифНаУслугу.type_calc == 40) {
                if (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
                    Услуга.k_pov = Услуга.ТарифНаУслугу.t_1_1;
                    // к_пов больше единицы ограничиваем единицей
                    if (Услуга.k_pov.compareTo(ОДИН) > 0) {
                        Услуга.k_pov = ОДИН;
                    }
                }
                // без прибора учета к_пов берется из тарифа
                if (Услуга.inst_ipu != ОТСУТСТВИЕ_ВОЗМ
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
            if (ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) {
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
            // For example, normativ 4 and persons × k 2.5 give 10.0000. Tariff 30 and k_pov 1.5
            // then give 450.00, of which 150.00 is k_pov_charged.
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
                // For example, normativ_odn 0.02, common area 500, flat 50 and house 5000 give
                // 0.1000.
                Услуга.expense_add = Услуга.normativ_odn.multiply(Услуга.s_mop).multiply(space).divide(Услуга.space_home, 4, BigDecimal.ROUND_HALF_UP).setScale(4, BigDecimal.ROUND_HALF_UP);
                // Also kept as the KTK reference volume.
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

        // A negative shared volume up to 01.12.2017 is not charged; after that date it is charged
        // even when negative.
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
                // Rule 39: the shared charge is kept only for reference in ktk_charged_odn.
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

    /**
     * Rules 18, 21, 26–29, 32, 33 and 36 of the 354 regulation. Sets normatives and k_pov by rule,
     * charges by meter or normative, handles summed water for drains (27), and computes the shared
     * volume, which is reference-only for 26, 29 and 33.
     */
    private void расчет_ПОСТАНОВЛЕНИЕ354(Calculation Услуга) throws Exception
    {
        Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1; //норматив ИНД
        Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_5_2; //норматив ОДН
        if( Услуга.ТарифНаУслугу.type_calc==32){
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 от 26.12.2016 г. (С ПОВЫШАЮЩИМ КЭФФИЦИЕНТОМ)");
          // k_pov applies only where a meter is possible, there is no reading, and no meter is
          // installed.
          if((Услуга.inst_ipu!=ОТСУТСТВИЕ_ВОЗМ)&&(Услуга.meter_flag!=1)){
            if(!Услуга.установлен_ИПУ){
              Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5; //повышающий кэффициент
              if(inf) Info.append("\r\nПрименение повышающего коэффициента: "+Услуга.k_pov);
            }
          }
         }
        if( Услуга.ТарифНаУслугу.type_calc==33){
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 от 26.12.2016 г. (ОДН СПРАВОЧНО)");
          if((Услуга.inst_ipu!=ОТСУТСТВИЕ_ВОЗМ)&&(Услуга.meter_flag!=1)){
           if(!Услуга.установлен_ИПУ){
              Услуга.k_pov = Услуга.ТарифНаУслугу.t_5_5; //повышающий кэффициент
              if(inf) Info.append("\r\nПрименение повышающего коэффициента: "+Услуга.k_pov);
           }
          }
        }
        //С повышенным нормативом
        if( Услуга.ТарифНаУслугу.type_calc==28){
          // Raised normative t_5_4 when a meter is possible.
          if(Услуга.inst_ipu!=ОТСУТСТВИЕ_ВОЗМ){
            Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;
            if(inf) Info.append("\r\nУстановлен признак наличия возможности установки ИПУ, применение повышенного норматива: "+Услуга.normativ);
          }
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (С ПОВЫШЕННЫМ НОРМАТИВОМ)");
        }
        //КТК с повышенным нормативом
        if( Услуга.ТарифНаУслугу.type_calc==29){
          if(Услуга.inst_ipu!=ОТСУТСТВИЕ_ВОЗМ){
            Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;
            if(inf) Info.append("\r\nУстановлен признак наличия возможности установки ИПУ, применение повышенного норматива: "+Услуга.normativ);
          }
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (КТК С ПОВЫШЕННЫМ НОРМАТИВОМ)");
        }
        //Прочие коммунальные
        if( Услуга.ТарифНаУслугу.type_calc==18){
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (ПРОЧИЕ КОММУНАЛЬНЫЕ)");
        }
        //Водоотведение
        if( Услуга.ТарифНаУслугу.type_calc==27){
          if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ354_ВОДООТВЕДЕНИЕ");
         }
        //Электроэнерги с 20 ст.нормативом
        if( (Услуга.ТарифНаУслугу.type_calc==21) ||
            (Услуга.ТарифНаУслугу.type_calc==36) ){

          // Normative by number of persons: 0 gives zero, 1..4 give t_5_1..t_5_4, and 5 or more
          // give t_5_5.
          if(present354==0) Услуга.normativ = Ноль;
          else if(present354==1) Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
          else if(present354==2) Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
          else if(present354==3) Услуга.normativ = Услуга.ТарифНаУслугу.t_5_3;
          else if(present354==4) Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;
          else Услуга.normativ = Услуга.ТарифНаУслугу.t_5_5;
          if(Услуга.inst_ipu!=ОТСУТСТВИЕ_ВОЗМ){
          if((Услуга.meter_flag!=1)&&(Услуга.ТарифНаУслугу.type_calc==36))
                if(!Услуга.установлен_ИПУ){
             Услуга.k_pov = Услуга.ТарифНаУслугу.t_1_1; //повышающий кэффициент
             if(inf) Info.append("\r\nПрименение повышающего коэффициента: "+Услуга.k_pov);
          }
          }
          Услуга.normativ_odn = Услуга.ТарифНаУслугу.t_1_2;
          if(inf){
            if(Услуга.ТарифНаУслугу.type_calc==36)
              Info.append(", метод: ПОСТАНОВЛЕНИЕ354 ЭЛ_ЭНЕРГИЯ С ПОВЫШАЮЩИМ КОЭФФИЦИЕНТОМ");
            else Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (ЭЛЕКТРОЭНЕРГИЯ, 20 ст.норматив)");
         }
        }
        Услуга.normativ_ktk = Услуга.normativ; //нормативы КТК считаются как индивидуальные
        Услуга.normativ_soc = Услуга.normativ; //нормативы социальной нормы считаются как индивидуальные
        Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4, BigDecimal.ROUND_HALF_UP);
        if(inf) Info.append("\r\nНорматив(инд) = "+Услуга.normativ+", Норматив(одн) = "+
                            Услуга.normativ_odn+", Кол-во = n*Кпр.ср. = "+
                            present354+"*"+
                            k_present+" = "+
                            Услуга.normativ_exp);
        if(Дом!=null) if(ТипЗагрузки == ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ) { //площадь МОП
          Услуга.s_mop = Дом.получитьПлощадьМОП( Услуга );
          Услуга.space_home = Дом.получитьОбщуюПлощадь( Услуга, Соединение );
          if(inf) Info.append(", Площадь мест общего пользования (ПЛ_моп) = "+Услуга.s_mop+", ПЛ_дома_общая = "+Услуга.space_home);
        }
        Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
        Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
        Услуга.charged_lgot = Ноль;
        boolean Использовать_суммарный_Объем = true; //для водоотведения используется сумма объемов ГВС + ХВС по ИПУ
        boolean Использовать_суммарный_норматив = false;
        // Drains: the normative comes from the tariff, or from the sum of the water normatives
        // when it is zero. The summed volume is used only if every water service is metered and
        // this one is not.
        if(Услуга.ТарифНаУслугу.type_calc == 27){
          if(Услуга.normativ.compareTo(Ноль)!=0)
              Info.append("\r\nИспользован норматив по водоотведению указанному в тарифной группе.");
          else{
              Info.append("\r\nНорматив не указан журнале. Использованы суммарные нормативы ГВС + ХВС.");
              Использовать_суммарный_норматив = true;
          }
          for(int n=0; n<Calculations.size(); n++){
             Calculation Вода = (Calculation)Calculations.elementAt(n);
             if(Вода.vid==ВИД_ГВС ||
                Вода.vid==ВИД_ХВС){
                if(Использовать_суммарный_норматив) Услуга.normativ = Услуга.normativ.add(Вода.normativ);
                // If no water service exists, the flag stays true, so the volume becomes zero and
                // the service is marked metered.
                if(Вода.meter_flag!=1) Использовать_суммарный_Объем = false;
             }
          }
          if(Услуга.meter_flag == 1) Использовать_суммарный_Объем = false;
        }
        if(Услуга.meter_flag==1) {
           Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,
               BigDecimal.ROUND_HALF_UP);
           if(inf) Info.append("\r\nПлата(инд)ПО ИНДИВИДУАЛЬНОМУ ПРИБОРУ УЧЕТА = Тариф*Объем = "+
                               Услуга.tarif+"*"+
                               Услуга.expense.add(Услуга.expense_recalc)+" = "+Услуга.charged);
           //ПОВЫШАЮЩИЙ коэффициент
           if(Услуга.k_pov.compareTo(Ноль)==0){
              Услуга.charged = Ноль;
              if(inf) Info.append("\r\nзначение К пов. в журнале по тарифам не установлено. Плата(инд)ПО ИНДИВИДУАЛЬНОМУ ПРИБОРУ УЧЕТА = 0");
           }
        }else {

          //использование сумарного обьема ГВС+ХВС для водоотведения
          if(Использовать_суммарный_Объем&&(Услуга.ТарифНаУслугу.type_calc == 27)){
             // Replaces this service's volumes with the sum of hot and cold water.
             Услуга.expense = Ноль;
             Услуга.expense_recalc = Ноль;
             for(int n=0; n<Calculations.size(); n++){
                Calculation Вода = (Calculation)Calculations.elementAt(n);
                if(Вода.vid==ВИД_ГВС ||
                   Вода.vid==ВИД_ХВС
                ){
                   Услуга.expense = Услуга.expense.add(Вода.expense);
                   Услуга.expense_recalc = Услуга.expense_recalc.add(Вода.expense_recalc);
                }
             }
          }

          //использование сумарного обьема ГВС+ХВС по установленным счетчикам
          if((Услуга.ТарифНаУслугу.type_calc == 27) &&
             Использовать_суммарный_Объем
          ){
             Услуга.meter_flag=1;
             Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,
                 BigDecimal.ROUND_HALF_UP);
             if(inf){
                Info.append("\r\nРазмер платы определен из суммы объемов ГВС + ХВС по ИПУ.");
                Info.append("\r\nПлата(инд) = Тариф*Объем = "+
                    Услуга.tarif+"*"+
                    Услуга.expense.add(Услуга.expense_recalc)+" = "+Услуга.charged);
             }
          }else{
          Услуга.expense = Услуга.normativ.multiply(Услуга.normativ_exp).setScale(4,
              BigDecimal.ROUND_HALF_UP); //объем по нормативу
          // Charge with k_pov; k_pov_charged is the part due to the coefficient.
          Услуга.charged = Услуга.tarif.multiply(Услуга.k_pov).multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,
              BigDecimal.ROUND_HALF_UP);
           //plata bez pov koeff
           Услуга.k_pov_charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,
               BigDecimal.ROUND_HALF_UP);
           Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2,
               BigDecimal.ROUND_HALF_UP);
           if(inf) {
             Info.append("\r\nОбъем = Кол-во*Норматив = "+
                         Услуга.normativ_exp+"*"+
                         Услуга.normativ+"="+
                         Услуга.expense);
             Info.append("\r\nПлата(инд)ПО НОРМАТИВУ = Тариф*Кпов*Объем = "+
                         Услуга.tarif+"*"+
                         Услуга.k_pov+"*"+
                         Услуга.expense.add(Услуга.expense_recalc)+" = "+Услуга.charged);
          }
         }//HVC+GVC
        }

        //-------------------- обработка ОДН
        boolean fl_calc = true;
        // Drain-kind services get no shared volume of their own.
        if( (Услуга.vid==ВИД_ОТВОД_ХВС) || (Услуга.vid==ВИД_ОТВОД_ГВС) ) fl_calc=false;
        if((Услуга.razn_home_fact==null)&&fl_calc){
          if(Услуга.space_home.compareTo(Ноль)!=0){
            Услуга.expense_add = Услуга.normativ_odn.multiply(Услуга.s_mop).multiply(space).divide(Услуга.space_home,
                4, BigDecimal.ROUND_HALF_UP).setScale(4,
                BigDecimal.ROUND_HALF_UP);
            Услуга.ktk_expense_add = Услуга.expense_add;
          }
          if(inf) {
              if(Услуга.s_mop.compareTo(Ноль)==0)
                  Info.append("\r\nВНИМАНИЕ! Возможно не указана площадь мест общего пользования дома. (Журнал учета домов вкладка Общие)");
              Info.append("\r\nОбъем(одн) ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ  = Норматив(одн)*ПЛ_моп*Площадь/ПЛ_дома_общая = "+
                  Услуга.normativ_odn+"*"+
                  Услуга.s_mop+"*"+
                  space+"/"+
                  Услуга.space_home+" = "+Услуга.expense_add);
          }
        }
        else  if(inf) Info.append("\r\nОбъем(одн) ПО ОБЩЕДОМОВОМУ ПРИБОРУ");
        // Reference-only rules keep the shared amount in ktk_charged_odn and zero the charged one.
        if(Услуга.expense_add.compareTo(Ноль)>=0){
          //для этих методов плата ОДН только справочно
          if((Услуга.ТарифНаУслугу.type_calc == 33) ||
             (Услуга.ТарифНаУслугу.type_calc == 29) ||
             (Услуга.ТарифНаУслугу.type_calc == 26) ) {
            Услуга.expense_add = Ноль;
            Услуга.charged_odn = Ноль;
            Услуга.ktk_charged_odn = Услуга.tarif.multiply(Услуга.ktk_expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);
            if(inf) Info.append("\r\nСПРАВОЧНО для отчета, Плата(одн) = Тариф*Объем(одн) = "+
                                Услуга.tarif+"*"+
                                Услуга.ktk_expense_add+" = "+
                                Услуга.ktk_charged_odn);
          }else{
            Услуга.ktk_expense_add = Ноль;
            Услуга.ktk_charged_odn = Ноль;
            Услуга.charged_odn = Услуга.tarif.multiply(Услуга.expense_add).setScale(2, BigDecimal.ROUND_HALF_UP);
            if(inf) Info.append(", Плата(одн) = Тариф*Объем(одн) = "+
                                Услуга.tarif+"*"+
                                Услуга.expense_add+" = "+
                                Услуга.charged_odn);
          }
        }
        else{ //пересчет для индивидуальной платы
          // A negative shared volume reduces the individual charge, which is taken with k_pov.
          Услуга.charged = Услуга.tarif.multiply(Услуга.k_pov).multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2,
              BigDecimal.ROUND_HALF_UP);
           //plata bez pov koeff
           Услуга.k_pov_charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2,
               BigDecimal.ROUND_HALF_UP);
           Услуга.k_pov_charged = Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2,
               BigDecimal.ROUND_HALF_UP);
          if(inf){
                Info.append(", Плата(одн) = 0, ("+
                            Услуга.expense_add+" < 0)");
                Info.append(", (Пункт 47б уменьшение размера платы.)");
                Info.append("\r\nПлата(инд) = Тариф*Кпов*(Объем + Объем(одн)) = "+
                            Услуга.tarif+"*"+
                            Услуга.k_pov+"*("+
                            Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+") = "+
                            Услуга.charged);
          }
        }
        расчетЛьгот_подготовить_для_соца( Услуга );
    }

//========================ОТОПЛЕНИЕ по постановлению 354===========================================================================================================================================================
private void расчет_ОТОПЛЕНИЕ354_26_12_2016(Calculation Услуга) throws Exception {

 // Heating under rule 19: normativ1 is the periodicity factor t_5_4 and k_pov is t_5_5. The area
 // is space unless addarg overrides it.
 Услуга.normativ1=Услуга.ТарифНаУслугу.t_5_4; //  коэффициент периодичности
 Услуга.k_pov=Услуга.ТарифНаУслугу.t_5_5;   //  Коэффициент повышения платы
 Услуга.normativ=Услуга.ТарифНаУслугу.t_5_1;
 Услуга.normativ_soc=Услуга.normativ;

 Услуга.normativ_exp=space;
 if(Услуга.addarg.compareTo(Ноль) != 0) {Услуга.normativ_exp=Услуга.addarg; Info.append("\r\nВНИМАНИЕ! Общая площадь ПЕРЕОПРЕДЕЛЕНА значением доп. аргумента.");}
 Услуга.charged_odn =Ноль;
 if(inf) {Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 (ОТОПЛЕНИЕ)");
           Info.append("\r\nНорматив = "+Услуга.normativ+", Площадь = "+ Услуга.normativ_exp);
 }

 Услуга.edin_izm=Услуга.ТарифНаУслугу.t_4_4;
 Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;

 Услуга.charged_lgot=Ноль;

 //1. Общедомового прибора нет
 if ( Услуга.razn_home_fact==null){
    // Metered, without a house meter: when t_5_2 is 1 there is no shared volume. Otherwise shared
    // volume = area × normative × factor − metered volume, which can be negative.
    if(Услуга.meter_flag==1)  {
      if(Услуга.ТарифНаУслугу.t_5_2.compareTo(ОДИН)==0){
       Услуга.expense_add=Ноль;
       if(inf) Info.append("\r\nПлата ПО ИНДИВИДУАЛЬНОМУ ПРИБОРУ УЧЕТА; Viодн = 0; Vi = "+Услуга.expense.add(Услуга.expense_recalc));
      }else{
       Услуга.expense_add=Услуга.normativ.multiply(Услуга.normativ_exp).multiply(Услуга.normativ1).setScale(4, ROUND_HALF_UP).subtract(Услуга.expense.add(Услуга.expense_recalc)).setScale(4, ROUND_HALF_UP);
       if(inf) {Info.append(", расчет: НЕТ ОДПУ, С УЧЕТОМ ОБЪЕМА ПО ИПУ("+Услуга.expense+";"+Услуга.expense_recalc+"). Vi=Si*N*Kпер");
                Info.append("\r\nVi = Si*N*Kпер - Vинд - Vпер-т = "+Услуга.normativ_exp+"*"+Услуга.normativ+"*"+Услуга.normativ1+" - "+Услуга.expense+" - "+Услуга.expense_recalc+" = "+Услуга.expense_add);
               }
      }
     } else {
       Услуга.expense_add=Ноль;
       // For example, area 50, normative 0.02 and factor 1 give 1.0000.
       Услуга.expense=Услуга.normativ.multiply(Услуга.normativ_exp).multiply(Услуга.normativ1).setScale(4, ROUND_HALF_UP);
       if(inf) {Info.append(", Объем: НЕТ ОДПУ, ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ. Vi=Si*N*Kпер");
                Info.append("\r\nОбъем = Площадь*Норматив*Kпериод = "+Услуга.normativ_exp+"*"+Услуга.normativ+"*"+Услуга.normativ1+"="+Услуга.expense);
               }
     }
 } else {
          // With house distribution, the volumes already come from it.
          if(Услуга.meter_flag==1)  {
                     if(inf) Info.append(", расчет: ПО ОБЩЕДОМОВОМУ ПРИБОРУ УЧЕТА, С УЧЕТОМ УСТАНОВЛЕННОГО ИПУ");
                    }else{
                          if(inf)     {Info.append(", расчет: ПО ОБЩЕДОМОВОМУ ПРИБОРУ УЧЕТА");}
                         }
       }
//======================================================================================================================================================================
 Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).multiply(Услуга.k_pov).setScale(2, ROUND_HALF_UP);
 // Доля платы, приходящаяся на повышающий коэффициент
 if(Услуга.k_pov_charged.compareTo(Ноль) != 0) {
                                                                   // Recomputed only when k_pov_charged is already
                                                                   // non-zero.
                                                                   Услуга.k_pov_charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2, ROUND_HALF_UP);
                                                                   Услуга.k_pov_charged=Услуга.charged.subtract(Услуга.k_pov_charged).setScale(2, ROUND_HALF_UP);
                                                                   if(inf) Info.append("\r\nПлата(инд)ПО НОРМАТИВУ = Тариф*Кпов*Объем = "+Услуга.tarif+"*"+Услуга.k_pov+"*"+Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)+" = "+Услуга.charged);
                                                                  }

 Услуга.charged_lgot=Услуга.charged;
 if(inf) Info.append("\r\nРазмер платы = Тариф*Объем*Kпов = "+Услуга.tarif+"*("+Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+")*"+Услуга.k_pov+" = "+Услуга.charged);

 //1.1 Расчет сумм по социальной норме площади

 Услуга.sum_sn=Ноль;
 Услуга.sum_snFZ=Ноль;

 if ( Услуга.normativ_exp.compareTo(Ноль)!=0) {

                                               // Social sums are the charge's sn and snFZ share of
                                               // the area; skipped for a zero area.
                                               Услуга.sum_sn = Услуга.tarif.multiply((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).multiply(Услуга.sn).divide(Услуга.normativ_exp,12, ROUND_HALF_UP)).setScale(2, ROUND_HALF_UP);
                                               Услуга.sum_snFZ = Услуга.tarif.multiply((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).multiply(Услуга.snFZ).divide(Услуга.normativ_exp,12, ROUND_HALF_UP)).setScale(2, ROUND_HALF_UP);
                                               if (inf) {
                                                         Info.append("\r\nScoцФЗ = Тариф_физ*Расход*Пл_соц/площадь   =" + Услуга.tarif + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")* " + Услуга.snFZ + "/" + Услуга.normativ_exp + " = " + Услуга.sum_snFZ);
                                                         Info.append("\r\nScoцРЗ = Тариф_физ*Расход*Пл_соц/площадь   =" + Услуга.tarif + "*(" + Услуга.expense + "+" + Услуга.expense_add + "+" + Услуга.expense_recalc + ")* " + Услуга.sn + "/" + Услуга.normativ_exp + " = " + Услуга.sum_sn);
                                                        }
                                              }
 }
//----------------------ОТОПЛЕНИЕ по постановлению 354 в ред. от 25.06.2021----------------------------------------------------------------------------------------------------------------------------------------------
private void расчет_ОТОПЛЕНИЕ354_25_06_2021(Calculation Услуга) throws Exception {
  // Heating under rule 43. Without distribution, formula 17 applies to flats with fl_not_battery;
  // otherwise formula 16 applies, with the 2(6) individual volume and the 2(4) common-property
  // volume. With distribution the volumes are already set.
  Услуга.normativ1=Услуга.ТарифНаУслугу.t_5_4; //  коэффициент периодичности (K)
  Услуга.normativ=Услуга.ТарифНаУслугу.t_5_1;  //  норматив потребления (N)
  Услуга.normativ_soc=Услуга.normativ;
  Услуга.charged_odn =Ноль;
  Услуга.k_pov_charged=Ноль;
  Услуга.normativ_exp=space;
  if(Услуга.addarg.compareTo(Ноль) != 0) {Услуга.normativ_exp=Услуга.addarg; Info.append("\r\nВНИМАНИЕ! Общая площадь ПЕРЕОПРЕДЕЛЕНА значением доп. аргумента.");}
  if(inf) {Info.append(", метод: ПОСТАНОВЛЕНИЕ 354 в ред. от 25.06.2021 (ОТОПЛЕНИЕ)");
           Info.append("\r\nНорматив потр.(N) = "+Услуга.normativ+", Об. площадь(Si) = "+Услуга.normativ_exp+", коэф. периодичности (K) = "+Услуга.normativ1);
          }
  Услуга.edin_izm=Услуга.ТарифНаУслугу.t_4_4;
  Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;
  if (Услуга.razn_home_fact==null) // нет общедомового распределения расходов, МКД не оборудован ОДПУ
     {
      // Live mode reads the house's total, common and no-meter areas.
      if(ТипЗагрузки==ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ ) {
                           Услуга.s_mop = Дом.получитьПлощадьМОП(Услуга);
                           Услуга.space_home= Дом.получитьОбщуюПлощадь(Услуга,Соединение);
                           Услуга.s_ind= Дом.получитьПлощадьГдеНепредусмотреноНаличие(Услуга,Соединение);
                           if(inf)
                           {
                           Info.append(", Общая пл. всех помещений (Sоб) = "+Услуга.space_home+", Общая пл. общего имущества мкд (Sои) = "+Услуга.s_mop+", Общая пл. помещ. в которых не предусмотрено наличие ИПУ (Sинд) = "+Услуга.s_ind);
                          }
                          }
     if (fl_not_battery==1){
                            Услуга.formcalc354="17";
                            if(Услуга.meter_flag==1)  {
                                      if(inf) {Info.append("\r\nДом не оборудован ОДПУ, расчет платы по показаниям ИПУ, Vi = "+Услуга.expense.add(Услуга.expense_recalc));
                                               }
                                   }else {                   // формула 2(4-1)
                                          Услуга.expense=Услуга.normativ_exp.multiply(Услуга.normativ).multiply(Услуга.normativ1).setScale(4, ROUND_HALF_UP);
                                          if(inf) {Info.append("\r\n Формула 2(4-1): Vi=Si*N*K="+Услуга.normativ_exp+"*"+Услуга.normativ+"*"+Услуга.normativ1+"="+Услуга.expense);}
                                          Услуга.expense_add=Ноль;
                                }
                           }else
                           {
                                Услуга.formcalc354="16";
                                if(Услуга.meter_flag==1)  {
                                         if(inf) {Info.append("\r\nДом не оборудован ОДПУ, расчет платы по показаниям ИПУ, Vi = "+Услуга.expense.add(Услуга.expense_recalc));}
                                             }else {    // формула 2(6) - расчетный объем
                                                    if (inf) Info.append("\r\nДом не оборудован ОДПУ, либо нет общедомового распределения");
                                                    Услуга.expense=Ноль;
                                                    BigDecimal Знаменатель=Услуга.space_home.subtract(Услуга.s_ind).add(Услуга.s_mop);
                                                    if(Знаменатель.compareTo(Ноль) != 0 && Услуга.inst_ipu!=НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО) {
                                                                                       // For example, area 50, N 0.02, K 1, Sоб 5000, Sинд
                                                                                       // 500 and Sои 500 give 1 × 4500 / 5000 = 0.9000.
                                                                                       Услуга.expense=Услуга.normativ_exp.multiply(Услуга.normativ).multiply(Услуга.normativ1).multiply(Услуга.space_home.subtract(Услуга.s_ind)).divide(Знаменатель,4, ROUND_HALF_UP);
                                                                                       if (inf)  Info.append("\r\n Формула 2(6)(расчетный объем): Vi=Si*N*K*(Sоб-Sинд)/(Sоб-Sинд+Sои)="+Услуга.normativ_exp+"*"+Услуга.normativ+"*"+Услуга.normativ1+"*("+Услуга.space_home+"-"+Услуга.s_ind+")/("+Услуга.space_home+"-"+Услуга.s_ind+"+"+Услуга.s_mop+")="+Услуга.expense);
                                                                                      }
                                                     }
//------------------------------Формула 2(4): объем на общее имущество
//-------------------------------/* Знаменатель = Sоб*(Sоб-Sинд+Sои) */
 Услуга.expense_add=Ноль;
 BigDecimal Знаменатель=Услуга.space_home.multiply((Услуга.space_home.subtract(Услуга.s_ind).add(Услуга.s_mop)));
 if(Знаменатель.compareTo(Ноль) != 0){/* Числитель = Si*Sои*N*K*(Sоб-Sинд) */
                               // With the same figures: 50 × 500 × 0.02 × 1 × 4500 / (5000 × 5000)
                               // = 0.0900.
                               Услуга.expense_add=Услуга.normativ_exp.multiply(Услуга.s_mop).multiply(Услуга.normativ).multiply(Услуга.normativ1).multiply(Услуга.space_home.subtract(Услуга.s_ind)).divide(Знаменатель,4, ROUND_HALF_UP);
                               if(inf) {Info.append("\r\n Формула 2(4) Vои=Si*Sои*N*K*(Sоб-Sинд)/(Sоб*(Sоб-Sинд+Sои))="+Услуга.normativ_exp+"*"+Услуга.s_mop+"*"+Услуга.normativ+"*"+Услуга.normativ1+"*("+Услуга.space_home+"-"+Услуга.s_ind+")/("+Услуга.space_home+"*("+Услуга.space_home+"-"+Услуга.s_ind+"+"+Услуга.s_mop+"))="+Услуга.expense_add);}
                              }
                                 }
                   } else
                             Info.append(", МКД оборудован ОДПУ. Объемы определены при общедомовом распределении, "+Calculation.Формулы.get(""+Услуга.formcalc354));

//--------------------- Не предусмотрено наличие ИПУ или индивидуальное отопление
  if (Услуга.inst_ipu==НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО) { Услуга.expense=Ноль;
                              if(inf) {Info.append("\r\n Vi=0, Не предусмотрено наличие ИПУ, или индивидуальное отопление помещения.");}
                             }
//------------------1.2 Расчет размера платы------------------------------------------------------------------
  Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2, ROUND_HALF_UP);
  if(inf) Info.append("\r\nРазмер платы = Тариф*Объем = "+Услуга.tarif+"*("+Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+") = "+Услуга.charged);

//---------------------1.1 Расчет сумм по социальной норме площади

 Услуга.sum_sn=Ноль;
 Услуга.sum_snFZ=Ноль;
 // Social sums are the charge's sn and snFZ share of the area, rounded to 2 decimals.
 Услуга.charged_lgot=Услуга.charged;
 if (Услуга.normativ_exp.compareTo(Ноль)!=0) {

                                                  Услуга.sum_sn = Услуга.charged_lgot.multiply(Услуга.sn).divide(Услуга.normativ_exp,2, ROUND_HALF_UP);
                                                  Услуга.sum_snFZ = Услуга.charged_lgot.multiply(Услуга.snFZ).divide(Услуга.normativ_exp,2, ROUND_HALF_UP);
                                                 }
}

    //***********************************************************************************************//  Метод для расчета квартплаты для всего и каждой услуги: С КВ МЕТРА - Тариф*Норматив*Площадь
    //===========================================================================================================================
   private void расчет_С_КВ_МЕТРА_Тариф_норматив_Площадь(Calculation Услуга) throws Exception { //когда передается объект, можно не указывать его как выходной аргумент
        //расчет_С_КВ_МЕТРА

        if(inf)Info.append(", метод: С КВ МЕТРА (Тариф*Норматив*Площадь)");

        // Rule 14 without a meter: volume = t_1_3 × area and charge = tariff × volume. The social
        // sums are tariff × normativ × norm area, given the charge's sign and capped by it. With a
        // meter it works as the area rule.
        if(Услуга.meter_flag==0){//если meter_flag=0, это значит, что ИПУ отсутствует для данной услуги то расчет проводим по соцнорме.
            if(inf)Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
            Услуга.edin_izm=Услуга.ТарифНаУслугу.t_4_4;//едиизм
            Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;//ставка
            Услуга.normativ=Услуга.ТарифНаУслугу.t_1_2;//норматив социальный
            // Volume precision is 3 decimals before the date built here and 4 decimals after it.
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

        // A shared charge is computed only for a non-zero shared volume.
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

        // Rules 20, 30 and 35: volume = normative × addarg. A zero normative counts as 1, so the
        // volume then equals addarg.
        if(Услуга.ТарифНаУслугу.type_calc==20)
            if(inf)Info.append(", метод: Тариф*Норматив*Доп.Аргумент");
        Услуга.edin_izm=Услуга.ТарифНаУслугу.t_4_4;//едиизм
        Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;//ставка
        Услуга.normativ= Услуга.ТарифНаУслугу.t_5_1;//норматив социальный

        if(Услуга.ТарифНаУслугу.type_calc==30){//Тариф*Норматив*Доп. аргумент + увеличенная соцнморма сучетом РМ, если есть прибор то берем обычный норматив дох аргумента
            if(inf)Info.append(", метод: Тариф*Норматив*Доп.Аргумент + Повышенный норматив");

            if(Услуга.inst_ipu!=ОТСУТСТВИЕ_ВОЗМ){
                Услуга.normativ=Услуга.ТарифНаУслугу.t_5_4;
                if(inf)Info.append("\r\nПрименение повышенного норматива: "+Услуга.normativ);
            }
        }

        if( Услуга.ТарифНаУслугу.type_calc==35){//Тариф*Норматив*Доп.аргумент*Повышающий коэффициет, если есть ИПУ, то коэф не берем.
            if(inf)Info.append(", метод: Тариф*Норматив*Доп.Аргумент*Повышающий коэффициент");

            // Rule 35 raises the charge by t_5_5 where a meter is possible but gives no reading.
            if(Услуга.inst_ipu!=ОТСУТСТВИЕ_ВОЗМ&&Услуга.meter_flag!=1){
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
            // For example, normative 0 (taken as 1), addarg 3, tariff 100 and k_pov 1 give 3.000
            // and 300.00.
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

            // Metered: the benefit base is the normative charge, capped by the metered charge.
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

	private void расчет_С_ПРОЖИВАЮЩЕГО_Тариф_норматив_КолЧеловек(Calculation Услуга) throws Exception {
		//S_соцнорм=Тариф_ум*Норматив*Кол_вопроживающих

		//= Расчет С Проживающего (Тариф*Норматив*Кол-вопроживающих)
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО (Тариф*Норматив*Количество проживающих)");
		// Rule 15: normative volume = t_5_1 × present persons (registered minus absent), for
		// example 5 × (3 − 1) = 10.0000.
		if (Услуга.meter_flag == 0) {
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

			Услуга.expense =Услуга.normativ.multiply( new BigDecimal(present-not_present)).setScale(4,4);
			Услуга.normrashod = Услуга.expense;
			if (inf) Info.append("\r\nКол-во = Норматив*(Kпрож - Kотс) = "+Услуга.normativ+"*("+present+" - "+not_present+")="+Услуга.expense);

			Услуга.charged =  Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*Кол-во = "+Услуга.tarif+"*"+ Услуга.expense.add(Услуга.expense_recalc)+"="+Услуга.charged);
			// The social part is tariff × normative × persons, given the volume's sign and capped
			// by the charge.
			Услуга.sum_sn =    Услуга.tarif.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,4);
			//если расход за минусом
			if (Услуга.expense.add(Услуга.expense_recalc).compareTo(Ноль)<0)
				Услуга.sum_sn = Услуга.sum_sn.multiply(new BigDecimal(-1)).setScale(2,4);
			if (inf) Info.append("\r\nSсоцРЗ = Тариф*Норматив*(Kпрож - Kотс) = "+Услуга.tarif+"*"+Услуга.normativ+"*("+present+" - "+not_present+")="+Услуга.sum_sn);
			//соц норма > чем начисленно
			if (Услуга.sum_sn.abs().compareTo(Услуга.charged.abs())>0)
			{
				Услуга.sum_sn = Услуга.charged;
				if (inf) Info.append( "\r\nПревышение норматива, SсоцРЗ = S = "+Услуга.sum_sn);
			}
			Услуга.sum_snFZ = Услуга.sum_sn;
			Услуга.charged_lgot = Услуга.charged;
		}
		else
		{
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");

			//Тариф и норматив соответствует ук. соц.норма
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

			//S=Тариф*Расход
			Услуга.charged =  Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*Расход= "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);

			//расход_социальный
			BigDecimal Расход = Услуга.normativ.multiply( new BigDecimal(present-not_present)).setScale(2,4);
			if (  (Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Ноль)==-1 )
				Расход = Расход.multiply(new BigDecimal(-1)).setScale(2,4);
			if (inf) Info.append("\r\nРасход_соц = Норматив*(Kпрож - Kотс) ="+Услуга.normativ+"*("+present+"-"+not_present+") = "+Расход);

			//Расход_социальный > Полученного расхода   (...в соцнорме)
			if (Расход.abs().compareTo(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).abs())==1)
			{
				Расход = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
				if (inf) Info.append(", превышает РасходФакт, значит Расход =  "+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+" = "+Расход);
			}

			//S_соцнорм
			Услуга.sum_sn =  Услуга.tarif.multiply(Расход).setScale(2,4);
			if (inf) Info.append("\r\nSсоц = Тариф*Расход_соц = "+Услуга.tarif+"*"+Расход+"="+Услуга.sum_sn+""); 
			Услуга.sum_snFZ = Услуга.sum_sn;
			Услуга.charged_lgot = Услуга.charged;
		}
		//		расчет ОДН
		//		S=Тариф*Расход
		if (Услуга.expense_add .compareTo(Ноль)!=0)
		{
			Услуга.charged_odn =  Услуга.tarif.multiply(Услуга.expense_add).setScale(2,4);
			if (inf) Info.append("\r\nПлата_ОДН = Тариф*Объем_ОДН = "+Услуга.tarif+"*"+Услуга.expense_add+" = "+ Услуга.charged_odn);
		}
		else
		{
			Услуга.charged_odn = Ноль;
		}
		Услуга.normativ_soc = Услуга.normativ;

	}


	private void расчет_С_ПРОЖИВАЮЩЕГО(Calculation Услуга) throws Exception {
		//S_соцнорм=Тариф_ум*Норматив*Кол_вопроживающих

		//	расчет С проживающего
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО");
		// Rule 2 without a meter: flat rate t_1_1 per present person, volumes zero, and a social
		// base of t_1_2 per person. With a meter the charge includes the shared volume.
		if (Услуга.meter_flag == 0) {
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			Услуга.normrashod = Услуга.ТарифНаУслугу.t_5_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			Услуга.expense = Ноль;
			Услуга.expense_add = Ноль;
			Услуга.expense_recalc = Ноль;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_1_2;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1;
			Услуга.sum_sn = Услуга.ТарифНаУслугу.t_1_2.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) Info.append("\r\nSсоц = Тариф_СН*(Kпрож - Kотс) = "+ Услуга.ТарифНаУслугу.t_1_2+"*("+present+" - "+not_present+")  = "+Услуга.sum_sn);
			Услуга.charged = Услуга.ТарифНаУслугу.t_1_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			Услуга.charged_lgot = Услуга.charged;
			if (inf) Info.append("\r\nS = Тариф*(Kпрож - Kотс) = "+Услуга.tarif+"*("+present+" - "+not_present+") = "+Услуга.charged);
		}
		else 
		{
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");
			//Тариф и норматив соответствует ук. соц.норма
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

			//S=Тариф*Расход
			Услуга.charged =  Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*Расход= "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
			//расход_социальный
			BigDecimal Расход = Услуга.normativ.multiply( new BigDecimal(present-not_present)).setScale(2,4);
			if (  (Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Ноль)==-1 )	Расход = Расход.multiply(new BigDecimal(-1)).setScale(2,4);
			if (inf) Info.append("\r\nРасход_соц = Норматив*(Kпрож - Kотс) ="+Услуга.normativ+"*("+present+"-"+not_present+") = "+Расход);
			//Расход_социальный > Полученного расхода   (...в соцнорме)
			if (Расход.abs().compareTo(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).abs())==1)
			{
				Расход = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
				if (inf) Info.append(", превышает РасходФакт, значит Расход =  "+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+" = "+Расход);
			}

			//S_соцнорм
			Услуга.sum_sn = Услуга.tarif.multiply( Расход).setScale(2,4);
			if (inf) Info.append("\r\nSсоц = Тариф*Расход_соц = "+Услуга.tarif+"*"+Расход+"="+Услуга.sum_sn+""); 
			Услуга.sum_snFZ = Услуга.sum_sn;
			Услуга.charged_lgot = Услуга.charged;
		}

		Услуга.normativ_soc = Услуга.normativ;

	}

	/**
	 *  C ПРОЖИВАЮЩЕГО ДЛЯ РАСЧЕТА ЛЬГОТ ПО ДРУГОМУ ТАРИФУ 
	 */
	private void расчет_С_ПРОЖИВАЮЩЕГО_ДЛЯ_ЛЬГОТ(Calculation Услуга) throws Exception {
		//S_соцнорм=Тариф_ум*Норматив

		//	расчет С проживающего
		if (inf) Info.append(", метод:  С_ПРОЖИВАЮЩЕГО (ЛЬГОТЫ ПО ДР. ТАРИФУ)");

		// Rule 8: as rule 2, but the benefit base charged_lgot uses the second tariff t_1_2 or
		// t_4_2.
		if (Услуга.meter_flag == 0) {
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			Услуга.normrashod = Услуга.ТарифНаУслугу.t_5_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);

			Услуга.sum_sn = Ноль;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1;

			Услуга.sum_sn = Услуга.ТарифНаУслугу.t_1_2.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) Info.append("\r\nSсоц = Тариф_СН*(Kпрож - Kотс) = "+Услуга.ТарифНаУслугу.t_1_2+"*("+present+" - "+not_present+")="+Услуга.sum_sn);

			Услуга.charged = Услуга.ТарифНаУслугу.t_1_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*(Kпрож - Kотс) = "+Услуга.tarif+"*("+present+" - "+not_present+") = "+Услуга.charged );

			//расчет платы социального найма для льготника с другим тарифом
			Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_1_2.multiply(new BigDecimal(present-not_present)).setScale(2,4);

			Услуга.normativ = Услуга.ТарифНаУслугу.t_1_2;
		}
		else 
		{
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");
			//Тариф и норматив соответствует ук. соц.норма
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;

			//S=Тариф*Расход
			Услуга.charged =  Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,4);
			//плата по льготному тарифу
			Услуга.charged_lgot =  Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,4);
			if (inf) Info.append("\r\nS = Тариф*Расход= "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
			//расход_социальный
			BigDecimal Расход = Услуга.ТарифНаУслугу.t_5_1.multiply(new BigDecimal(present-not_present)).setScale(2,4);
			if (  (Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).compareTo(Ноль)==-1 )	Расход = Расход.multiply(new BigDecimal(-1)).setScale(2,4);
			if (inf) Info.append("\r\nРасход_соц = Норматив*(Kпрож - Kотс) ="+Услуга.ТарифНаУслугу.t_5_1+"*("+present+"-"+not_present+") = "+Расход);
			//Расход_социальный > Полученного расхода   (...в соцнорме)
			if (Расход.abs().compareTo(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).abs())==1)
			{
				Расход = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
				if (inf) Info.append(", превышает РасходФакт, значит Расход =  "+Услуга.expense+"+"+Услуга.expense_add+"+"+Услуга.expense_recalc+" = "+Расход);
			}

			//S_соцнорм 
			Услуга.sum_sn = Услуга.ТарифНаУслугу.t_4_2.multiply(Расход).setScale(2,4);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) Info.append("\r\nSсоц = Тариф*Расход_соц = "+Услуга.ТарифНаУслугу.t_4_2+"*"+Расход+"="+Услуга.sum_sn+"");

		}

		Услуга.normativ_soc = Услуга.normativ;

	}

	private void depricated_расчет_С_ПРОЖИВАЮЩЕГО_ДЛЯ_ЛЬГОТ_С_2_Х_СТУП_НОРМАТИВОМ(Calculation Услуга)throws Exception{
		
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО С УЧЕТОМ 2-х СТУП. НОРМАТИВОМ");
		
		//если по нормативу
		if (Услуга.meter_flag==0){
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			
			if ((present - not_present) <=1)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
			else
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
			
			Услуга.expense = Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(3,BigDecimal.ROUND_HALF_UP); 
			Услуга.expense_add = Ноль;
			Услуга.normrashod = Услуга.expense;
			Услуга.sum_sn = Ноль;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_sn = Услуга.charged;
			Услуга.sum_snFZ = Услуга.charged;
			Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			if (inf) Info.append("\r\nSсоц = S= Тариф*Норматив*(Kпрож - Kотс) = "+
					Услуга.tarif +"*"+Услуга.normativ+"*("+ present +" - "+ not_present+") = "+Услуга.charged);

		}else{	//иначе по приборам учета
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");

			if ((present - not_present)==1)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
			else
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
			
			BigDecimal НормативПоложено =  Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).compareTo(НормативПоложено))==-1)
				НормативПоложено = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
			
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);
						
			if (inf) Info.append("\r\nS = Тариф*Расход= " +
					Услуга.tarif +"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
			
			
			BigDecimal Расход = Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).compareTo(Ноль))==-1)
				Расход = Расход.multiply(new BigDecimal(-1)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			if (inf) Info.append("\r\nРасход_соц = Норматив*(Kпрож - Kотс) ="+Услуга.normativ+"*("+present +"-"+not_present+") = "+Расход);
			//если Расход соц по модулю больше реального расхода, то берем реальный расход
			if (( Расход.abs().compareTo(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).abs())) == 1){
				Расход = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
				if (inf) Info.append(", превышает Расходфакт, значит Расход =  "+Услуга.expense+"+"+Услуга.expense_recalc+"+"+Услуга.expense_add+" = "+Расход);
			} 
			//иначе расход соц
			
			Услуга.sum_sn = Услуга.ТарифНаУслугу.t_4_2.multiply(Расход).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ = Услуга.sum_sn;
			
			if (inf) Info.append("\r\nSсоц = Тариф*Расход_соц = "+ 
					Услуга.ТарифНаУслугу.t_4_2 +"*"+Расход + "="+Услуга.sum_sn+"" );

		}
		
		Услуга.normativ_soc = Услуга.normativ;
		
	}
	
	/**
	 * Rule 5: two-step normative, t_5_1 for one person and t_5_2 for more. With a meter, the
	 * social volume is the smaller of normative × persons and the actual volume.
	 */
	private void расчет_С_ПРОЖИВАЮЩЕГО_С_2_Х_СТУП_НОРМАТИВОМ(Calculation Услуга)throws Exception{
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО С УЧЕТОМ 2-х СТУП. НОРМАТИВОМ");
				
				//если по нормативу
				if (Услуга.meter_flag==0){
					if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
					
					if ((present - not_present) <=1)
						Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
					else
						Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
					
					Услуга.expense = Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(3,BigDecimal.ROUND_HALF_UP); 
					Услуга.expense_add = Ноль;
					Услуга.normrashod = Услуга.expense;
					Услуга.sum_sn = Ноль;
					Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
					Услуга.charged = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
					Услуга.sum_sn = Услуга.charged;
					Услуга.sum_snFZ = Услуга.charged;
					Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
					
					if (inf) Info.append("\r\nSсоц = S= Тариф*Норматив*(Kпрож - Kотс) = "+
							Услуга.tarif +"*"+Услуга.normativ+"*("+ present +" - "+ not_present+") = "+Услуга.charged);

				}else{	//иначе по приборам учета
					if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");

			// In the metered branch, exactly one person takes t_5_1 and any other count takes
			// t_5_2.
			if ((present - not_present)==1)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
			else
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
		
			// For example, 2 persons with t_5_2 = 4 give 8; an actual volume of 6 makes the social
			// volume 6.
			BigDecimal НормативПоложено =  Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			//если реальный расход меньше положенного по нормативу, берем реальный
			if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).compareTo(НормативПоложено))==-1)
				НормативПоложено = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc);
		
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.charged_lgot = Услуга.charged;
			Услуга.sum_sn = Услуга.tarif.multiply(НормативПоложено).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) Info.append("\r\nSсоц =Тариф*Норматив = "+ 
			Услуга.tarif +"*"+НормативПоложено + " = "+Услуга.sum_sn);
			if (inf) Info.append("\r\nS = Тариф*Расход = "+ 
			Услуга.tarif + "*("+ Услуга.expense + "+" + Услуга.expense_recalc + "+" + Услуга.expense_add + ") = "+Услуга.charged);
		
				}		
				
				Услуга.normativ_soc = Услуга.normativ;
				
			} 

	/**
	 * Rule 13: normative by present persons; 0 gives zero, 1..4 give t_5_1..t_5_4, and 5 or more
	 * give t_5_5. Otherwise it works as rule 5.
	 */
	private void расчет_С_ПРОЖИВАЮЩЕГО_С_20_И_СТУП_НОРМАТИВОМ(Calculation Услуга)throws Exception{
		if (inf) Info.append(", метод: С ПРОЖИВАЮЩЕГО С УЧЕТОМ 20-и СТУП. НОРМАТИВОМ");
		
		//если по нормативу
		if (Услуга.meter_flag==0){
			if (inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
			
			if ((present - not_present)==0)
				Услуга.normativ = Ноль;
			else if ((present - not_present)==1)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;
			else if ((present - not_present)==2)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;	
			else if ((present - not_present)==3)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_3;		
			else if ((present - not_present)==4)
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_4;	
			else 
				Услуга.normativ = Услуга.ТарифНаУслугу.t_5_5;
			
			
			Услуга.expense = Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(3,BigDecimal.ROUND_HALF_UP); 
			Услуга.expense_add = Ноль;
			Услуга.normrashod = Услуга.expense;
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.ТарифНаУслугу.t_4_1.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_sn = Услуга.charged;
			Услуга.sum_snFZ = Услуга.charged;
			Услуга.charged_lgot = Услуга.ТарифНаУслугу.t_4_2.multiply(Услуга.normativ).multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			
			if (inf) Info.append("\r\nSсоц = S= Тариф*Норматив*(Kпрож - Kотс) = "+
					Услуга.tarif +"*"+Услуга.normativ+"*("+ present +" - "+ not_present+") = "+Услуга.charged);

		}else{	//иначе по приборам учета
			if (inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА");

			
			BigDecimal НормативНаОдного;
			
			if ((present - not_present)==0)
				НормативНаОдного = Ноль;
			else if ((present - not_present)==1)
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_1;
			else if ((present - not_present)==2)
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_2;	
			else if ((present - not_present)==3)
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_3;		
			else if ((present - not_present)==4)
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_4;	
			else 
				НормативНаОдного = Услуга.ТарифНаУслугу.t_5_5;
			
			Услуга.normativ = НормативНаОдного;
			
			BigDecimal НормативПоложено =  Услуга.normativ.multiply(new BigDecimal(present-not_present)).setScale(2,BigDecimal.ROUND_HALF_UP);
			if ((Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc).compareTo(НормативПоложено))==-1){
				НормативПоложено = Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc); 
			}	//если реальный расход меньше положенного по нормативу, берем реальный
				
			
			Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1; 
			Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_add).add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.charged_lgot = Услуга.charged;

			Услуга.sum_sn = Услуга.tarif.multiply(НормативПоложено).setScale(2,BigDecimal.ROUND_HALF_UP);
			Услуга.sum_snFZ = Услуга.sum_sn;
			if (inf) {
				Info.append("\r\nSсоц =Тариф*РасходПоНормативу = "+ 
						Услуга.tarif +"*"+НормативПоложено + " = "+Услуга.sum_sn);
				Info.append("\r\nS = Тариф*Расход = "+ 
						Услуга.tarif + "*("+ Услуга.expense + "+" + Услуга.expense_recalc + "+" + Услуга.expense_add + ") = "+Услуга.charged);
			}

		}		
		
		Услуга.normativ_soc = Услуга.normativ;
		
		}

	/**
	 * Rule 22, heat for hot water. The volumes of every ВИД_ГВС service are multiplied by the
	 * heating factor and summed. The factor comes from the first hot-water service with a
	 * distribution factor, else t_5_1. Mode t_5_4 selects individual only (1), shared only (2) or
	 * both.
	 */
	private void расчет_ПОДОГРЕВ_ГВС(Calculation Услуга) 
	 throws  Exception {
		 if (inf) Info.append(", метод: ПОДОГРЕВ ГВС"); 
		boolean flag_found =false; 
		Услуга.normativ = Ноль;
		Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4 ;
		Услуга.tarif =      Услуга.ТарифНаУслугу.t_4_1 ;
		Услуга.meter_flag = 0;
		Услуга.expense = Ноль;
		Услуга.expense_recalc = Ноль;
		Услуга.expense_add = Ноль;
		Услуга.ktk_expense_add = Ноль;
		Услуга.normativ_ktk = Ноль;
		Услуга.razn_home_fact = null;
		Услуга.razn_kv_dom = null;
			Услуга.normativ1 = Услуга.ТарифНаУслугу.t_5_1;
		//Коэфф. подогрева берется с первой услуги ГВС, у которой он определен
		for (int i=0;i<Calculations.size();i++) { 
			Calculation ГВС = (Calculation)Calculations.elementAt(i);
			if (ГВС.vid ==ВИД_ГВС && ГВС.normativ1.compareTo(Ноль)!=0) {
				Услуга.normativ1 = ГВС.normativ1; 
				if (inf) Info.append("\r\n Коэфф. подогрева определен при общедомовом распределении и взят с услуги: "+ Calculation.Справочник.get(ГВС.addr_d_service + "")+" = "+Услуга.normativ1);
				break;
			}
		}
			// Identity comparison: true only when the loop above did not replace normativ1.
			if (Услуга.normativ1 == Услуга.ТарифНаУслугу.t_5_1 && inf) Info.append("\r\n Коэфф. подогрева использован из Журнала по тарифам с услуги: "+ Calculation.Справочник.get(Услуга.addr_d_service + "")+" = "+Услуга.normativ1);

			 
		 Info.append( "\r\n" +
		 "При расчете использованы объемы услуг вида ГВС: ");
		//Прохождение по всем услугам.Суммирование. Нормативы приравниваются к последнему найденому 
		for (int i=0;i<Calculations.size();i++) { 	
			Calculation ГВС = (Calculation)Calculations.elementAt(i);
			if (ГВС.vid ==ВИД_ГВС ) {//услуга ГВС   
				flag_found = true;
				if (inf) Info.append("\r\n"+ Calculation.Справочник.get(ГВС.addr_d_service+"")+":" );
				 Услуга.meter_flag = ГВС.meter_flag;
				 Услуга.normativ_ktk = ГВС.normativ_ktk;
				 // For example, 4 m3 of hot water × 0.06 = 0.2400.
				 BigDecimal expense = ГВС.expense.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);
				 BigDecimal expense_recalc = ГВС.expense_recalc.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);
				 BigDecimal expense_add = ГВС.expense_add.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);
				 BigDecimal ktk_expense_add = ГВС.ktk_expense_add.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);
				 if (Услуга.ТарифНаУслугу.t_5_3.compareTo(Ноль)!=0	) {
					 Услуга.normativ =Услуга.ТарифНаУслугу.t_5_3;	
						if (inf) Info.append( "\r\n"+
					 "Используется норматив подогрева указанный в журнале по тарифам." );
					if (inf) Info.append( "\r\n"+
						 "Норматив Подогрева (Гкл./чел.мес) =  "+Услуга.normativ);	
					}else {
					 // The per-person heat normative is t_5_1 × the water normative, unless t_5_3
					 // is set.
					 Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1.multiply(ГВС.normativ_soc).setScale(4,BigDecimal.ROUND_HALF_UP);
					if (inf) Info.append( "\r\n"+
							 "Норматив Подогрева (Гкл./чел.мес) = Норматив Гкл./м3*Базовый Норматив м3/чел.мес. = "+	
							 Услуга.ТарифНаУслугу.t_5_1+"*"+ГВС.normativ_soc+" = "+Услуга.normativ);					 
				 }//if t_5_3				
				if (inf) {
					if ((Услуга.normativ_ktk!=null	) && (Услуга.normativ_ktk.compareTo(Ноль)!=0	) )		
					Info.append("\r\n"+ 
							"Норматив теплоносителя КТК = "+Услуга.normativ_ktk);	
					if (expense.compareTo(Ноль)!=0)
					Info.append("\r\n"+ 
						"Объем(Инд) = Объем(ГВС)*К_подогрева = "+ГВС.expense+"*"+
						Услуга.normativ1+" = "+expense);
					if (expense_recalc.compareTo(Ноль)!=0)
					 Info.append("\r\n"+ 
								"Объем(Пер-т) = Объем(ГВСпер-т)*К_подогрева = "+ГВС.expense_recalc+"*"+
								Услуга.normativ1+" = "+expense_recalc);						
					if (expense_add.compareTo(Ноль)!=0)
							 Info.append("\r\n"+ 
								"Объем(одн) = Объем(ГВСодн)*К_подогрева = "+ГВС.expense_add+"*"+
								Услуга.normativ1+" = "+expense_add);
					if (ktk_expense_add.compareTo(Ноль)!=0)
							 Info.append("\r\n"+ 
								"Объем(одн КТК) = Объем(ГВСодн)*К_подогрева = "+ГВС.ktk_expense_add+"*"+
								Услуга.normativ1+" = "+ktk_expense_add);

				}// if inf
			Услуга.normativ_soc = 	Услуга.normativ;
			Услуга.normativ_odn =	Услуга.ТарифНаУслугу.t_5_2;						
			Услуга.expense = 	Услуга.expense.add(expense ) ;						
			Услуга.expense_recalc = Услуга.expense_recalc.add(expense_recalc );
			Услуга.expense_add = Услуга.expense_add.add(expense_add );	
			Услуга.ktk_expense_add =  Услуга.ktk_expense_add.add(ktk_expense_add);	
			
			// Distribution values are scaled by the factor; the last hot-water service that has
			// them wins.
			if((ГВС.razn_home_fact!=null)) {if (Услуга.razn_home_fact==null)  Услуга.razn_home_fact= Ноль; if (Услуга.razn_kv_dom==null) Услуга.razn_kv_dom= Ноль;	
			    Услуга.razn_home_fact= ГВС.razn_home_fact.multiply(Услуга.normativ1) .setScale(4,BigDecimal.ROUND_HALF_UP);
				if (ГВС.razn_kv_dom!=null)
					Услуга.razn_kv_dom= ГВС.razn_kv_dom.multiply(Услуга.normativ1).setScale(4,BigDecimal.ROUND_HALF_UP);	}
						
			}//if (ГВС.vid ==ВИД_ГВС )
		}
				if (inf && ! flag_found) 	Info.append( "\r\n"+ 
						"Не найдено услуг вида ГВС. По правилу расчета должна присутствовать.");
				BigDecimal Режим = Услуга.ТарифНаУслугу.t_5_4;
//						5.	Режим (1-только инд. объем, 2-только общий объем на цели СОДИ, 0-все вместе )
				if (Режим.compareTo(ОДИН)==0	) {//
					 // Mode 1 clears every shared figure.
					 Услуга.expense_add= Ноль;
					 Услуга.ktk_expense_add= Ноль;    	
					 Услуга.razn_home_fact= Ноль;
					 Услуга.razn_kv_dom= Ноль;
					 if (inf) Info.append( "\r\n"+ 
								  "Режим 1-только инд объем.");
				}			
				if (Режим.compareTo(ДВА)==0	) {	 
					 Услуга.expense= Ноль;
					 Услуга.expense_recalc= Ноль; 
				     Услуга.normativ= Ноль;   
				     Услуга.normativ_soc= Ноль;  
				     if (inf) Info.append( "\r\n"+ 
								  "Режим 2-только объем на цели СОДИ.");
				}				 
			Услуга.charged = Услуга.tarif.multiply((Услуга.expense.add(Услуга.expense_recalc )) );
			Услуга.charged =	Услуга.charged.setScale(2,BigDecimal.ROUND_HALF_UP);
			if (inf) Info.append( "\r\n\r\n"+ 
		    "Плата = Тариф*Суммарный_по_услугам(Объем(Инд) + Объем(Пер-т)) = "+
		    Услуга.tarif+"*("+Услуга.expense +" + "+Услуга.expense_recalc +") = "+Услуга.charged);
			Услуга.charged_odn= Ноль;
			// A negative shared volume reduces the individual charge instead of being charged.
			if (Услуга.expense_add.compareTo(Ноль)>=0	 ){  	  //Если не отрицательное ///
				Услуга.charged_odn =Услуга.tarif.multiply(Услуга.expense_add) ;
				Услуга.charged_odn = Услуга.charged_odn.setScale(2,BigDecimal.ROUND_HALF_UP);
			if (inf) Info.append( "\r\n"+ 
		    "Плата_ОДН = Тариф*Объем_ОДН = "+
			Услуга.tarif+"*"+Услуга.expense_add+" = "+Услуга.charged_odn);
			}else {
				//Отрицательный объем ОДН уменьшает индивидуальную плату
				Услуга.charged = Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add )) ;
				Услуга.charged =	Услуга.charged.setScale(2,BigDecimal.ROUND_HALF_UP);	
				if (inf) Info.append( ", Плата(одн) = 0, ("+Услуга.expense_add+" < 0)");
				if (inf) Info.append( ", (Пункт 47б уменьшение размера платы.)" );
				if (inf) Info.append( "\r\n"+ 
						"Плата(инд) = Тариф*(Объем + Объем(одн)) = "+
						Услуга.tarif+"*("+Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+") = "+Услуга.charged);
			}//if
			Услуга.ktk_charged_odn = Ноль;
			if (Услуга.ktk_expense_add.compareTo(Ноль)>=0	) {
				Услуга.ktk_charged_odn= Услуга.tarif.multiply(Услуга.ktk_expense_add) ;
				Услуга.ktk_charged_odn = Услуга.ktk_charged_odn.setScale(2,BigDecimal.ROUND_HALF_UP);	
				if (inf) Info.append( ", Плата(одн KTK) = Тариф*Объем(однKTK) = "
				+Услуга.tarif+"*"+Услуга.ktk_expense_add+" = "+Услуга.ktk_charged_odn);	
			}
	        // The benefit bases include the shared charge; the federal one does not.
	        Услуга.sum_sn = Услуга.charged.add(Услуга.charged_odn);
	        Услуга.charged_lgot= Услуга.charged.add(Услуга.charged_odn);	
	        Услуга.sum_snFZ= Услуга.charged;	
	        
	} //////////	расчет_ПОДОГРЕВ_ГВС   

	 /**
	  * Rule 23: drains priced on the summed hot and cold water volumes and normatives, with the
	  * same mode switch. A shared charge is made for any non-zero shared volume, negative
	  * included.
	  */
	 private void расчет_ВОДООТВЕДЕНИЕ(Calculation Услуга) 
	 throws  Exception {
		 if (inf) Info.append(", метод: ВОДООТВЕДЕНИЕ"); 
		  boolean flag_found =false; 
 			//Объем водоотведения = сумма объемов услуг ГВС и ХВС
			 Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
			 Услуга.normativ_odn =	Услуга.ТарифНаУслугу.t_5_2;
			 Услуга.meter_flag = 0;
			 Услуга.expense = Ноль;
			 Услуга.expense_recalc = Ноль;
			 Услуга.expense_add = Ноль;	
			 Услуга.normativ =	Ноль;					
			 Услуга.ktk_expense_add = Ноль;						 	

 		for (int i=0;i<Calculations.size();i++) { 	
				Calculation Вода = (Calculation)Calculations.elementAt(i);
				if (Вода.vid ==ВИД_ГВС || Вода.vid==ВИД_ХВС) {//услуга ГВС или ХВС   
	Услуга.expense = 			Услуга.expense.add(Вода.expense );						
	Услуга.expense_recalc =  	Услуга.expense_recalc.add(Вода.expense_recalc );
	Услуга.expense_add =		Услуга.expense_add.add(Вода.expense_add );				
	Услуга.ktk_expense_add =  	Услуга.ktk_expense_add.add(Вода.ktk_expense_add );
	Услуга.normativ =  	Услуга.normativ.add(Вода.normativ);
				Услуга.normativ_soc=	  Услуга.normativ_soc.add(Вода.normativ_soc);
				flag_found = true;
				}
			}
			if (inf) 
			if (flag_found)	Info.append("\r\n"+ 
		  			 "При расчете использованы суммарные объемы услуг вида ГВС и ХВС. ");
			else Info.append("\r\n"+ 
		  			 "Не найдено услуг вида ГВС или ХВС.");
			 BigDecimal Режим = Услуга.ТарифНаУслугу.t_5_4;
//					5.	Режим (1-только инд. объем, 2-только общий объем на цели СОДИ, 0-все вместе )
			if (Режим.compareTo(ОДИН)==0	) {
				 Услуга.expense_add= Ноль;
				 Услуга.ktk_expense_add= Ноль;  
				 if (inf) Info.append( "\r\n"+ 
							  "Режим 1-только инд объем.");
			}			
			if (Режим.compareTo(ДВА)==0	) {	 
				 Услуга.expense= Ноль;
				 Услуга.expense_recalc= Ноль; 
			     Услуга.normativ= Ноль;   
			     Услуга.normativ_soc= Ноль;  
			     if (inf) Info.append( "\r\n"+ 
						  "Режим 2-только объем на цели СОДИ.");
			}			 
			
			
			Услуга.charged = Услуга.tarif.multiply((Услуга.expense.add(Услуга.expense_recalc )) );
			Услуга.charged =	Услуга.charged.setScale(2,BigDecimal.ROUND_HALF_UP);
			if (inf) Info.append( "\r\n"+ 
	        "Плата = Тариф*Объем = "+
			Услуга.tarif+"*("+Услуга.expense+" + "+
			Услуга.expense_recalc+") = "+Услуга.charged); 
			Услуга.charged_odn= Ноль;
			if (Услуга.expense_add.compareTo(Ноль)!=0	 ){	 
			Услуга.charged_odn = Услуга.tarif.multiply(Услуга.expense_add);
			Услуга.charged_odn =	Услуга.charged_odn.setScale(2,BigDecimal.ROUND_HALF_UP);
			if (inf) Info.append( "\r\n"+ 
	        "Плата_ОДН = Тариф*Объем_ОДН = "+
			Услуга.tarif+"*"+Услуга.expense_add+" = "+Услуга.charged_odn);
			}
			Услуга.ktk_charged_odn =Услуга.tarif.multiply(Услуга.ktk_expense_add);
			Услуга.ktk_charged_odn =	Услуга.ktk_charged_odn.setScale(2,BigDecimal.ROUND_HALF_UP);
			
	        Услуга.sum_sn = Услуга.charged;
	        Услуга.sum_snFZ =  Услуга.charged;
	        Услуга.charged_lgot= Услуга.charged;
			if (inf) Info.append( "\r\n"+ 
	        "S = Тариф*(Объем(Инд) + Объем(Пер-т) + Объем(одн)) = "+
			Услуга.tarif+"*("+Услуга.expense+"+"+
			Услуга.expense_recalc+"+"+Услуга.expense_add+") = "+Услуга.charged); 
	
	} //расчет_ВОДООТВЕДЕНИЕ

    //================================================================================================================
    private void расчет_ВОДООТВЕДЕНИЕ_БЕЗ_ОДН(Calculation Услуга)throws Exception{
        //необходимо заполнить поля: expense, normativ, charged,sum_sn,charged_lgot, tarif, meter_flag
        if(inf) Info.append(", метод: ВОДООТВЕДЕНИЕ (без ОДН)");
        // Rule 24: like rule 23 but without a shared volume; the meter flag stays 0.
        boolean flag_found=false;
        Услуга.tarif=         Услуга.ТарифНаУслугу.t_4_1;
        Услуга.normativ_odn=  Услуга.ТарифНаУслугу.t_5_2;
        Услуга.meter_flag=0;
        Услуга.expense=       Ноль;
        Услуга.expense_recalc=Ноль;
        Услуга.expense_add=    Ноль;
        Услуга.normativ=         Ноль;
        //находим воду в массиве, рассчитываем по ней параметры водоотведения
        Calculation Вода;
        for(int n=0;n<Calculations.size();n++)
        {
            Вода=(Calculation)Calculations.elementAt(n);
            if(Вода.vid==ВИД_ГВС || Вода.vid==ВИД_ХВС)
            {//нашли услугу ХВС или ГВС, можно рассчитывать водоотведение
                Услуга.expense=       Услуга.expense.add(       Вода.expense       );
                Услуга.expense_recalc=Услуга.expense_recalc.add(Вода.expense_recalc);
                Услуга.expense_add=   Услуга.expense_add.add(   Вода.expense_add   );
                Услуга.normativ=        Услуга.normativ.add(        Вода.normativ        );
                Услуга.normativ_soc=    Услуга.normativ_soc.add(    Вода.normativ_soc    );
                flag_found=true;
            }
        }
        if (inf)
        {
                if(flag_found)      Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ГВС и ХВС. ");
                else                Info.append("\r\nНе найдено услуг вида ГВС или ХВС.");
        }
        Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);//Плата за услугу
        if(inf)Info.append("\r\nПлата = Тариф*Объем = "+Услуга.tarif+"*("+Услуга.expense+" + "+Услуга.expense_recalc+") = "+Услуга.charged);
        Услуга.expense_add=Ноль;
        Услуга.charged_odn=Ноль;
        Услуга.sum_sn=    Услуга.charged;
        Услуга.sum_snFZ=Услуга.charged;
        Услуга.charged_lgot=Услуга.charged;
        if(inf)Info.append("\r\nS = Тариф*(Объем(Инд) + Объем(Пер-т)) = "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
    }
    //================================================================================================================
    private void расчет_ОТВОДЫ_БЕЗ_ОДН(Calculation Услуга)throws Exception{
        //необходимо заполнить поля: expense, normativ, charged,sum_sn,charged_lgot, tarif, meter_flag
        int Вид=0;
        // Rule 25: only the matching water kind is summed, and any metered source marks the
        // service metered. Other kinds throw.
        if(Услуга.vid==ВИД_ОТВОД_ХВС)    Вид=ВИД_ХВС;
        if(Услуга.vid==ВИД_ОТВОД_ГВС) Вид=ВИД_ГВС;
        if(Вид==0) throw new UFRException(
                "Услуга должна быть вида ВИД_ОТВОД_ХВС или ВИД_ОТВОД_ГВС, указанного в справочнике услуг.");
        if(inf) Info.append(", метод: ОТВОДЫ ГВС или ХВС (без ОДН)");
        boolean flag_found=false;
        Услуга.tarif=         Услуга.ТарифНаУслугу.t_4_1;
        Услуга.normativ_odn=  Услуга.ТарифНаУслугу.t_5_2;
        Услуга.meter_flag=0;
        Услуга.expense=       Ноль;
        Услуга.expense_recalc=Ноль;
        Услуга.expense_add=    Ноль;
        Услуга.normativ=         Ноль;
        //находим воду в массиве, рассчитываем по ней параметры водоотведения
        Calculation Вода;
        for(int n=0;n<Calculations.size();n++)
        {
            Вода=(Calculation)Calculations.elementAt(n);
            if(Вода.vid==Вид)
            {//нашли услугу ХВС или ГВС, можно рассчитывать водоотведение
                if(Вода.meter_flag==1)Услуга.meter_flag=1;//приборы учета по любой из услуг
                Услуга.expense=       Услуга.expense.add(       Вода.expense       );
                Услуга.expense_recalc=Услуга.expense_recalc.add(Вода.expense_recalc);
                Услуга.expense_add=   Услуга.expense_add.add(   Вода.expense_add   );
                Услуга.normativ=        Услуга.normativ.add(        Вода.normativ        );
                Услуга.normativ_soc=    Услуга.normativ_soc.add(    Вода.normativ_soc    );
                flag_found=true;
            }
        }
        if (inf)
        {
            if(flag_found)
            {
                // The message is chosen by Вид being equal to 2.
                if (Вид == 2) Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ГВС");
                else                    Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ХВС");
            }
            else                Info.append("\r\nНе найдено услуг вида ГВС или ХВС.");
        }
        Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);//Плата за услугу
        if(inf)Info.append("\r\nПлата = Тариф*Объем = "+Услуга.tarif+"*("+Услуга.expense+" + "+Услуга.expense_recalc+") = "+Услуга.charged);
        Услуга.expense_add=Ноль;
        Услуга.charged_odn=Ноль;
        Услуга.sum_sn=    Услуга.charged;
        Услуга.sum_snFZ=Услуга.charged;
        Услуга.charged_lgot=Услуга.charged;
        if(inf)Info.append("\r\nS = Тариф*(Объем(Инд) + Объем(Пер-т)) = "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
    }
    //================================================================================================================
    private void расчет_ОТВОДЫ_ГВС_ИЛИ_ХВС(Calculation Услуга) throws Exception{
        //необходимо заполнить поля: expense, normativ, charged,sum_sn,charged_lgot, tarif, meter_flag
        int Вид=0;
        // Rule 34: drains of one water kind, with shared volume and the mode switch.
        if(Услуга.vid==ВИД_ОТВОД_ХВС)    Вид=ВИД_ХВС;
        if(Услуга.vid==ВИД_ОТВОД_ГВС) Вид=ВИД_ГВС;
        if(Вид==0)throw new UFRException(
                "Услуга должна быть вида ВИД_ОТВОД_ХВС или ВИД_ОТВОД_ГВС, указанного в справочнике услуг.");
        if(inf) Info.append(", метод: ОТВОДЫ ГВС или ХВС");
        boolean flag_found=false;
        Услуга.tarif=         Услуга.ТарифНаУслугу.t_4_1;
        Услуга.normativ_odn=  Услуга.ТарифНаУслугу.t_5_2;
        Услуга.meter_flag=0;
        Услуга.expense=       Ноль;
        Услуга.expense_recalc=Ноль;
        Услуга.expense_add=    Ноль;
        Услуга.ktk_expense_add=Ноль;
        Услуга.normativ=         Ноль;
        //находим воду в массиве,
        // рассчитываем по ней параметры водоотведения.
        // Выбираем услугу, подходящую по виду (хвс или гвс)
        Calculation Вода;
        for(int n=0;n<Calculations.size();n++)
        {
            Вода=(Calculation)Calculations.elementAt(n);
            if(Вода.vid==Вид)
            {//нашли услугу ХВС или ГВС, можно рассчитывать водоотведение
                if(Вода.meter_flag==1)Услуга.meter_flag=1;//приборы учета по любой из услуг
                Услуга.expense=        Услуга.expense.add(         Вода.expense       );
                Услуга.expense_recalc= Услуга.expense_recalc.add(  Вода.expense_recalc);
                Услуга.expense_add=    Услуга.expense_add.add(     Вода.expense_add   );
                Услуга.ktk_expense_add=Услуга.ktk_expense_add.add( Вода.ktk_expense_add);
                Услуга.normativ=       Услуга.normativ.add(        Вода.normativ      );
                Услуга.normativ_soc=   Услуга.normativ_soc.add(    Вода.normativ_soc  );
                flag_found=true;
            }
        }
        if (inf)
        {
            if(flag_found)
            {
                if (Вид == 2) Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ГВС");
                else                    Info.append("\r\nПри расчете использованы суммарные объемы услуг вида ХВС");
            }
            else                Info.append("\r\nНе найдено услуг вида ГВС или ХВС.");
        }
        BigDecimal Режим=Услуга.ТарифНаУслугу.t_5_4;
        if(Режим.compareTo(ОДИН)==0) {
            Услуга.expense_add=Ноль;//отменяем объем на ОДН
            Услуга.ktk_expense_add=Ноль;
            if (inf) Info.append("\r\nРежим 1-только инд объем.");
        }
        if(Режим.compareTo(ДВА)==0) {
            Услуга.expense=       Ноль;//отменяем объем на Индивидуальное потребление
            Услуга.expense_recalc=Ноль;
            Услуга.normativ=      Ноль;
            Услуга.normativ_soc=  Ноль;
            if (inf) Info.append("\r\nРежим 2-только объем на цели СОДИ.");
        }
        Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc)).setScale(2,BigDecimal.ROUND_HALF_UP);//Плата за услугу
        if(inf)Info.append("\r\nПлата = Тариф*Объем = "+Услуга.tarif+"*("+Услуга.expense+" + "+Услуга.expense_recalc+") = "+Услуга.charged);

        // Before 01.09.2022 a negative shared volume reduces the individual charge. From that date
        // it is charged as is, and the KTK shared charge is set as well.
        if(date_modify.before(Д_01_09_2022)) {//до 01.09.2022
            if(Услуга.expense_add.compareTo(Ноль)>=0 )
            { //плата на услугу ОДН = тариф * объем на ОДН
              Услуга.charged_odn=Услуга.tarif.multiply(Услуга.expense_add).setScale(2,BigDecimal.ROUND_HALF_UP);//Плата ОДН
              if(inf)Info.append(", Плата(одн) = Тариф*Объем(одн) = "+Услуга.tarif+"*"+Услуга.expense_add+" = "+Услуга.charged_odn);
            }
            else        {
                          Услуга.charged_odn=Ноль;//плата отрицательная, в МЧ не начисляем.
                          //а в объем добавляем
                          Услуга.charged=Услуга.tarif.multiply(Услуга.expense.add(Услуга.expense_recalc).add(Услуга.expense_add)).setScale(2,BigDecimal.ROUND_HALF_UP);
                          if(inf)Info.append(", Плата(одн) = 0, ("+Услуга.expense_add+" < 0)");
                          if(inf)Info.append(", (Пункт 47б уменьшение размера платы вплоть до нуля.)");
                          if(inf)Info.append("\r\nПлата(инд) = Тариф*(Объем + Объем(одн)) = "+Услуга.tarif+"*("+Услуга.expense.add(Услуга.expense_recalc)+" + "+Услуга.expense_add+") = "+Услуга.charged);
            }
        }
        else { //начиная с 01.09.2022
            //плата на услугу ОДН = тариф * объем на ОДН,
            // сохраняется и при отрицательном объеме на ОДН.
            Услуга.charged_odn=Услуга.tarif.multiply(Услуга.expense_add).
                                                           setScale(2,BigDecimal.ROUND_HALF_UP);

            Услуга.ktk_charged_odn=Услуга.tarif.multiply(Услуга.ktk_expense_add).
                    setScale(2,BigDecimal.ROUND_HALF_UP);

        }
        Услуга.sum_sn=    Услуга.charged;
        Услуга.sum_snFZ=Услуга.charged;
        Услуга.charged_lgot=Услуга.charged;
        if(inf)Info.append("\r\nS = Тариф*(Объем(Инд) + Объем(Пер-т)) = "+Услуга.tarif+"*("+Услуга.expense+"+"+Услуга.expense_recalc+") = "+Услуга.charged);
    }
    //================================================================================================================
    private void расчет_ВЫЧИСЛЯЕМЫЙ_ТАРИФ(Calculation Услуга)throws Exception{
        if(inf) Info.append(", метод: ВЫЧИСЛЯЕМЫЙ_ТАРИФ Тариф определен при общедомовом распределении");
        // Rule 41: when metered, the tariff comes from house distribution; without a meter the
        // charge is t_1_1 × area.
        if(Услуга.meter_flag==0){
            if(inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
             //рисуем по нормативу
             Услуга.tarif=Услуга.ТарифНаУслугу.t_1_1;
             Услуга.expense=space;
             Услуга.charged=Услуга.tarif.multiply(space).setScale(2,BigDecimal.ROUND_HALF_UP);
             if(inf)Info.append("\r\nS = Тариф*Площадь = "+Услуга.tarif+"*"+space+" = "+Услуга.charged);
            Услуга.sum_sn=Услуга.charged;
            Услуга.sum_snFZ=Услуга.sum_sn;
        } else{
            if(inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА (ОДПУ)");
            Услуга.charged=Услуга.tarif.multiply(Услуга.expense).setScale(2,BigDecimal.ROUND_HALF_UP);
            Услуга.charged_lgot=Услуга.charged;
            if(inf) Info.append("\r\n S = Тариф*(Объем(Инд)) = "+Услуга.tarif+"*"+Услуга.expense+" = "+Услуга.charged);
        }
        Услуга.normativ_soc=Услуга.normativ;
    }
    //================================================================================================================

   private void расчет_ОБРАЩЕНИЕ_С_ТКО            (Calculation Услуга) throws Exception {

      // Rule 42, waste: the owners count is used when nobody resides. Without a meter, a monthly
      // tariff t_1_1 gives tariff × persons × k; otherwise the annual normative / 12 is used.
      if(inf) Info.append(", метод: П. 354 обращение с ТКО формула. 9.1");

      if(present354==0 && Проживающие.size()==0) //если из личной карточки не получали кол-во проживающих
      {                                         // то для расчета берем кол-во собственников и k=1
         k_present = ОДИН;
         present354 = Owners.size();
         if(inf) Info.append("\r\nРасчет с учетом количества собственников: Кол-во собственников = " +
            present354 +
            ", (коэф Кпр.ср. = " + k_present + ")");
       }

      // Занесение в услугу параметров из тарифа
      Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;      //единицы измерения
      Услуга.tarif=Услуга.ТарифНаУслугу.t_4_1;
      Услуга.normativ=Услуга.ТарифНаУслугу.t_5_1;

      if(Услуга.meter_flag==0) //если нет показаний счетчика, либо счетчик не  установлен
      {
         if(inf) Info.append(", расчет: ПО НОРМАТИВУ ПОТРЕБЛЕНИЯ.");
         if(Услуга.ТарифНаУслугу.t_1_1.compareTo(Account.Ноль)!=0) {    //если задан ежемесячный тариф
            Услуга.tarif=Услуга.ТарифНаУслугу.t_1_1;    //тариф ежемес
            Услуга.normativ=Услуга.ТарифНаУслугу.t_1_3;    //ежемес нормат
            Услуга.edin_izm = Услуга.ТарифНаУслугу.t_1_4;

            Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4,4);
            Услуга.expense = Услуга.normativ_exp;    //объем равен кол-ву проживающих умноженному на коэффициент Кпр.ср.
            Услуга.charged = Услуга.tarif.multiply(new BigDecimal(present354)).multiply(k_present).setScale(2,4); //(Т*n*Кпр.ср.)

            if(inf) Info.append("\r\nР = Т*n*Кпр.ср = " + Услуга.tarif + "*" + (present354) + "*" + k_present + " = " + Услуга.charged);
         }
         else {  // (нет месячного тарифа)
            // V(экс)=(n*Кпр.ср.*N)/12
            Услуга.normativ_exp = new BigDecimal(present354).multiply(k_present).setScale(4,4); //кол-во человек
            // For example, 3 persons, k 1, N 2.4 and tariff 600 give a volume of 0.6000 and a
            // charge of 360.00.
            Услуга.expense = ((new BigDecimal(present354)).multiply(k_present)).multiply(Услуга.normativ).divide(new BigDecimal(12),4,4);       //V(экс)
            if(inf) Info.append("\r\nVнорм = n*Кпр.ср*N/12 = " + present354 + "*" + k_present + "*" + Услуга.normativ + "/12 = " + Услуга.expense);

            Услуга.charged = ( Услуга.tarif.multiply(new BigDecimal(present354)) ).multiply( k_present ).multiply(Услуга.normativ).divide(new BigDecimal(12), 2, 4);
            if(inf) Info.append("\r\nР = n*Кпр.ср*N/12*T = " + present354 + "*" + k_present + "*" + Услуга.normativ + "/12*" + Услуга.tarif + " = " + Услуга.charged);
         }
      }
      else {   // Если есть показания приборов

         if(inf) Info.append(", расчет: ПО ПРИБОРАМ УЧЕТА (ОДПУ)");
         Услуга.charged = Услуга.tarif.multiply( Услуга.expense).setScale(2,4);
         if(inf) Info.append("\r\nH = Тариф*V = " + Услуга.tarif + "*" + Услуга.expense + " = " + Услуга.charged);
      }

      Услуга.charged_lgot = Услуга.charged;
      Услуга.sum_sn = Услуга.charged;
      Услуга.sum_snFZ = Услуга.sum_sn;
      Услуга.normativ_soc = Услуга.normativ;
    }
  


    /**
     * Rule 44, gas. With a meter installed: tariff t_4_1, normative t_5_2, and readings or the
     * normative volume. Without one: tariff t_1_1 and normative t_5_1.
     */
    private void расчет_ПОСТАНОВЛЕНИЕ354_ГАЗ (Calculation Услуга) throws Exception {

      if(inf) Info.append(", метод: ПОСТАНОВЛЕНИЕ354 ГАЗОСНАБЖЕНИЕ ");

      if(present354==0 && Проживающие.size()==0) //если из личной карточки не получали кол-во проживающих
      {                                         // то для расчета берем кол-во собственников и k=1
         k_present = ОДИН;
         present354 = Owners.size();
         if(inf) Info.append("\r\nРасчет с учетом количества собственников: Кол-во собственников = " +  present354 +  ", (коэф Кпр.ср. = " + k_present + ")");
      }

	Услуга.charged_lgot = Account.Ноль;        //обнуляем
      //вычислим кол-во проживающих с учетом коэффициента пропорциональности для данной услуги
         Услуга.normativ_exp = (new BigDecimal(present354)).multiply(k_present).setScale(4,4); //кол-во человек

      if (Услуга.установлен_ИПУ){ //если ИПУ установлен

          // Занесение в услугу параметров из тарифа счетчика
          Услуга.tarif = Услуга.ТарифНаУслугу.t_4_1;
          Услуга.normativ = Услуга.ТарифНаУслугу.t_5_2;
          Услуга.edin_izm = Услуга.ТарифНаУслугу.t_4_4;

          if(inf) Info.append("\r\nНорматив = " +Услуга.normativ+" кг/мес (" + Услуга.ТарифНаУслугу.t_5_2 + " куб/мес), Кол-во пр. = n*Кпр.ср. = " +
                 present354 + "*" + k_present + " = " +Услуга.normativ_exp);

          if(Услуга.meter_flag==0) //если нет показаний счетчика, либо счетчик не действителен
          {
               // For example, persons × k 2.0000 and normative 10 give 20.0000.
               Услуга.expense = Услуга.ТарифНаУслугу.t_5_2.multiply(Услуга.normativ_exp).setScale(4,4);
               if(inf) Info.append("\r\nОборудован ИПУ, расчет по нормативу: Объем = Кол-во*Норматив = " +
                                   Услуга.normativ_exp + "*" + Услуга.ТарифНаУслугу.t_5_2 + "=" + Услуга.expense);
          }

         //Размер платы по ИПУ = Тариф*Объем
             Услуга.charged = (Услуга.tarif.multiply( Услуга.expense.add(Услуга.expense_recalc) )).setScale(2,4);
             if(inf) Info.append("\r\nРазмер платы по ИПУ = Тариф*Объем = " + Услуга.tarif + "*" + Услуга.expense.add(Услуга.expense_recalc) + " = " + Услуга.charged);

          }

          else{
               // Занесение в услугу параметров из тарифа норматив на проживающего в месяц

               Услуга.tarif = Услуга.ТарифНаУслугу.t_1_1;
               Услуга.normativ = Услуга.ТарифНаУслугу.t_5_1;    //норматив человека
               Услуга.edin_izm = Услуга.ТарифНаУслугу.t_1_4;
               if(inf) Info.append("\r\nНорматив(инд) = " +Услуга.normativ + ", Кол-во = n*Кпр.ср. = " + present354 + "*" + k_present + " = " +Услуга.normativ_exp);
               Услуга.expense = Услуга.normativ.multiply(Услуга.normativ_exp).setScale(4,4);
               Услуга.charged = (Услуга.tarif.multiply( Услуга.expense.add(Услуга.expense_recalc) )).setScale(2,4);
               if(inf) Info.append("\r\nОбъем = Кол-во*Норматив = " + Услуга.normativ_exp + "*" + Услуга.normativ + "=" + Услуга.expense);
               if(inf) Info.append("\r\nРазмер платы по нормативу = Тариф*Объем = " + Услуга.tarif + "*" + Услуга.expense.add(Услуга.expense_recalc) + " = " + Услуга.charged);
          }
          Услуга.charged_lgot = Услуга.charged;
          Услуга.sum_sn = Услуга.charged;
          Услуга.sum_snFZ = Услуга.sum_sn;
          Услуга.normativ_soc = Услуга.normativ;
     }

}
