package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import tool.Date;
import tool.Period;
import tool.TimeMeter;

/*
 * ЛИЦЕВОЙ СЧЕТ
 *
 */
public class Account implements Dialog {

	HashMap КонтейнерСессииРасчета;

	static final int ГРУЗИТЬ_ИЗ_ОПЕРАТИВНОЙ_ТАБЛИЦЫ = 0;
	static final int ГРУЗИТЬ_ИЗ_РЕПОЗИТАРИЯ = 1;
	
	protected int ТипЗагрузки;
	
	static final String ОДР = "Общедомовое распределение";

	static final int СОХРАНЕНИТЬ_В_РЕПОЗИТАРИИ = 0;
	static final int БЕЗ_СОХРАНЕНИЯ_В_РЕПОЗИТАРИИ = 1;
	static final int СГЛАДИТЬ_ОШИБКИ_ПЕРЕРАСЧЕТОВ = 3;
	
	protected int ТипРасчета;
	
	static String СЧИТАТЬ_ПЕНИ = "Нет";
	static BigDecimal ПРОЦЕНТ_ПЕНИ;
	static BigDecimal ПРОЦЕНТ_ПЕНИ_ПОВЫШЕННЫЙ;
	static BigDecimal КВОТА_ПЕНИ;
	static String СЧИТАТЬ_ЛЬГОТЫ = "Да";
	static String СЧИТАТЬ_ОСТАТКИ_ПО_ПОСТАВЩИКАМ = "Да";
	static String КОНТРОЛЬ_ОДР = "Нет";
	static String КОНТРОЛЬ_ПО_ФИАС = "Нет";
	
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

	StringBuffer Info = new StringBuffer(""); // информационное сообщение
	protected boolean inf = false; // признак вывода Info 
	
	Statement Соединение;
	TimeMeter timemeter;

	public int id;
	public String addr_b_accounts;
	public String  num_account = "?";
	public Date date_modify;
	public int addr_flat;
	public int addr_home;
	public String block_num;
	public String flat;
	public String room;
	public int addr_tenant;
	public String fam;
	public String im;
	public String otch;
	public Date birthday;
	public BigDecimal space;
	public BigDecimal space_extend;
	public BigDecimal space_home = Ноль;
	public Date date_recalc;
	public Date date_rec_reg;
	public int addr_reason;
	public int juridical;
	public int peni;
	public String note = null;
	public String id_d_performer;
	public String els;
	public String doc_uuid;  // идентифитор документа

	BigDecimal sum_charge = Ноль;	// Сумма начисленного, руб с копейками (NUMERIC (15,10))
	BigDecimal sum_lgot = Ноль;	// Сумма не начисленного (лигота), руб с копейками (NUMERIC (15,10))
	BigDecimal sum_debst = Ноль;	// Сумма общего долга, руб с копейками (NUMERIC (15,10))

	public int not_present = 0;	// Признак для не вкл. в аккредитированный список (0 - вкл.)
	public int present = 0;
	// Признак регистрации за приделами Чеб-ля
	// 0 - местный
	// 1 - иногородний
	public int present354 = 0;
	// Признак регистрации за приделами Чеб-ля
	// 0 - местный
	// 1 - иногородний
	public BigDecimal k_present = Ноль;
	public int всегоЛьготниковНаСебя = 0;
	public int All_facility = 0; // кол-во льготников на лиц.счете всех
	public int All_facility_chlen = 0; // кол-во льготников (только чл.сем.) на лиц.счете всех
	public int All_subsidy = 0; // кол-во всех получателей субсидий (из банк. файла) на лиц.счете

	// признак отсутствия почтовой корреспонденции
	public int notprinted = 0; // 0 - корреспонденция не нужна, 1 - нужна	
	String adress_dost; // адрес доствки

//признак отсутствия онлайн оплаты
	public int fl_not_battery = 0; // 0 - есть , 1- нет	
	
	public Vector Residents = new Vector();
	public Vector AllResidents = new Vector();

	// Список верифицированных проживающих (на момент расчета)
	public Vector Проживающие = new Vector();
	
	public Vector Owners = new Vector();

	public Vector Calculations = new Vector();

	public Vector Devices = new Vector();
	public Vector Badqualitys = new Vector();

	// массив объектов с информацией по расчету за момент пеформирования (пребывание в списке) перед редакцией
	public Vector PrevRedaction = new Vector();
	
	public Home Дом;
	public Korrect967 Корретировка967; 
	
	public static class Peni_KTK{
		static BigDecimal ТекущийДолг;
		static BigDecimal НачислениеМинус0 = Ноль;
		static BigDecimal НачислениеМинус1 = Ноль;
		static BigDecimal НачислениеМинус2 = Ноль;
		static BigDecimal НачислениеМинус3 = Ноль;
		static BigDecimal НачислениеМинус4 = Ноль;
		static BigDecimal ДолгДляПеней;
		static BigDecimal ДолгДляПеней130;
		static BigDecimal ДолгДляПеней300;
	}
	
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

		public Recalc(Date in_period) throws Exception {
			period = in_period;
		}

		@Override
		public final String toString() {
			return "Пер " + period + //
			", Н[ "+ charged_rec + //
			"], Л[ "+ facility_rec + "]";
		}

	}

	public class Peni_calc {
		int id_PayCache;
		Date db;
		Date de;
		int kd;
		BigDecimal dolg;
		BigDecimal sr;
		BigDecimal razmer;
		Date dp;
		BigDecimal oplata;
		int id_paycache;
		BigDecimal sum3;
		int flag_k;

		public Peni_calc(int id_PayCache) throws Exception {
		}

		@Override
		public final String toString() {
			return db+"-"+de+": "+dolg+"*"+kd+"*"+sr+" = "+razmer;
		}

	}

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

		Vector Перерасчеты;
		
		public class Recalc {
			public Date period;
			public BigDecimal sum = Ноль;

			@Override
			public final String toString() {
				return period + " " + sum;
			}

		}
		
		public LgotnikSumm(Resident in_resident, Lgoty.Row row) throws Exception {
			resident = in_resident;
			Перерасчеты = new Vector();
			if (row == null) {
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

		public void addRecalc(Date Период, BigDecimal Сумма) throws Exception {
			Recalc tmpObject = new Recalc();
			tmpObject.period = Период;
			tmpObject.sum = Сумма;
			Перерасчеты.addElement(tmpObject);

		}

		@Override
		public final String toString() {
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

	public class ProviderDolg {
		int ID;
		String d_Name = "";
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
		this.date_modify = ДатаРасчета;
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


	private Date ДатаОбщегоПерерасчета;
	
	
}
