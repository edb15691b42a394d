/*
 * Gathers the constants shared by the calculation code. These include result-code and message
 * prefixes, scale-2 BigDecimal amounts, and many small int and String codes for calculation bases,
 * methods, service kinds, modes, units and formulas. It also holds label arrays indexed by code
 * and fixed tool.Date values. Classes that implement the interface, as Home does, use these names
 * without qualification. Several code groups reuse the same numbers, so a value means something
 * only together with the field it came from.
 */
package App;

import java.math.BigDecimal;

import tool.Date;

public interface Dialog {

    /**
     * Each result code holds the whole "ResultCode = Value" text, key and value together, not the
     * bare value.
     */
    public static final String ResultCodeBusy = "ResultCode = Busy";
    public static final String ResultCodeOk = "ResultCode = Ok";
    public static final String ResultCodeErr = "ResultCode = Err";
    public static final String ResultCodeAbort = "ResultCode = Abort";
    public static final String ResultCodeNotFound = "ResultCode = NotFound";
    /**
     * Each amount is built with scale 2 to line up with the values Home rescales to two places.
     * BigDecimal.equals also compares scale, so 0.00 equals Ноль but a plain 0 does not, while
     * compareTo treats them as equal.
     */
    public static final BigDecimal Ноль = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    public static final BigDecimal ОДИН = new BigDecimal(1).setScale(2, BigDecimal.ROUND_HALF_UP);
    public static final BigDecimal ДВА = new BigDecimal(2).setScale(2, BigDecimal.ROUND_HALF_UP);

    public static final BigDecimal Сто = new BigDecimal(100).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     * MSG and ErrText end in "= " so a value can follow directly; WARNING also carries a leading
     * space.
     */
    public static final String MSG = "MSG = ";
    public static final String WARNING = " WARNING = ";
    public static final String ErrText = "ErrText = ";

    /**
     * DV is a bar with one space on each side.
     */
    public static final String DV = " | ";
    public static final String Да = "Да";
    public static final String Нет = "Нет";

    /**
     * ДА and НЕТ are the int yes/no pair; НЕОПРЕДЕЛЕН is -1, so it can never collide with either.
     */
    public static final int ДА = 1;
    public static final int НЕТ = 0;
    
    public static final int НЕОПРЕДЕЛЕН = -1;

    /**
     * The three calculation-base codes are declared out of numeric order: ОДПУ is 2 and ИПУ is 1.
     */
    public static final int РАСЧЕТ_НОРМ = 0;
    public static final int РАСЧЕТ_ОДПУ = 2;
    public static final int РАСЧЕТ_ИПУ = 1;

    /**
     * КВ_ codes run 1 to 5 with no gaps; the two that follow start at 100, well away from that
     * range.
     */
    public static final int КВ_НОРМ = 1;
    public static final int КВ_СРЕД = 2;
    public static final int КВ_НОЛЬ = 3;
    public static final int КВ_ПОСЛЕД = 4;
    public static final int КВ_СРЕД_ОТОПЛ = 5;
    public static final int КВ_ПО_ПОКАЗАНИЯМ = 100;
    public static final int КВ_НЕТ_ИПУ = 101;

    public static final int МУНИЦИПАЛЬНАЯ = 1;
    public static final int ПРИВАТИЗИРОВАННАЯ = 2;
    public static final int ВЕДОМСТВЕННАЯ = 3;
    public static final int КОНДОМИНИУМЫ = 4;
    public static final int ЖСК = 5;

    /**
     * Label arrays hold an empty string at index 0, so code 1 maps to element 1. For СТАТУС_ЖИЛЬЯ,
     * МУНИЦИПАЛЬНАЯ (1) through ЖСК (5) give the five labels and 0 gives "". A code above the last
     * index throws ArrayIndexOutOfBoundsException on lookup.
     */
    public static final String[] СТАТУС_ЖИЛЬЯ = {"", "МУНИЦИПАЛЬНАЯ", "ПРИВАТИЗИРОВАНА", "ВЕДОМСТВЕННАЯ", " КОНДОМИНИУМЫ", "ЖСК"};
    public static final String[] ХАРАКТЕРИСТИКА_ЖИЛЬЯ = {"", "Отдельная квартира", "Квартира коммунального заселения", "Общежитие"};

    public static final String[] ТИП_ПОМЕЩЕНИЯ = {"", "Жилое", "Нежилое"};
    /**
     * ТИП_ДОМА follows the same layout, and its indexes 1 to 3 match Жилой, Многоквартирный and
     * ЖилойБлокЗастройки declared near the end.
     */
    public static final String[] ТИП_ДОМА = {"", "Жилой", "Многоквартирный", "Жилой блокированной застройки"};

    /**
     * These four flags reuse the values 0 and 1 across different meanings; КАТЕГОРИИ_НЕТ and
     * ЛЬГОТА_НА_СЕБЯ are both 1.
     */
    public static final int КАТЕГОРИИ_НЕТ = 1;
    public static final int ЛЬГОТА_НА_СЕМЬЮ = 0;
    public static final int ЛЬГОТА_НА_СЕБЯ = 1;
    public static final int НА_ВСЮ_ПЛОЩАДЬ = 0;
    public static final int ПО_СОЦ_НОРМЕ = 1;

    /**
     * Service-kind codes run 1 to 9 with no gaps.
     */
    public static final int ИНЫЕ = 1;
    public static final int ВИД_ГВС = 2;
    public static final int ВИД_ГВС_ПОДОГРЕВ = 3;
    public static final int ВИД_ХВС = 4;
    public static final int ВИД_ОТВОД_ГВС = 5;
    public static final int ВИД_ОТВОД_ХВС = 6;
    public static final int ЭЛЕКТРО = 7;
    public static final int ЭЛЕКТРО_Д = 8;
    public static final int ЭЛЕКТРО_Н = 9;

    /**
     * Method codes are not contiguous: 4, 6, 7, 10 to 12, 16 and 31 have no constant here.
     */
    public static final int С_ЛИЦЕВОГО_СЧЕТА = 1;
    public static final int С_ПРОЖИВАЮЩЕГО = 2;
    public static final int С_КВ_МЕТРА = 3;
    public static final int С_ПРОЖИВАЮЩЕГО_С_2_Х_СТУП_НОРМАТИВОМ = 5;
    public static final int С_ПРОЖИВАЮЩЕГО_ДЛЯ_ЛЬГОТ = 8;
    public static final int С_КВ_МЕТРА_ДЛЯ_ЛЬГОТ = 9;
    public static final int С_ПРОЖИВАЮЩЕГО_С_20_И_СТУП_НОРМАТИВОМ = 13;

    public static final int С_КВ_МЕТРА_Тариф_норматив_Площадь = 14;
    public static final int С_ПРОЖИВАЮЩЕГО_Тариф_норматив_КолЧеловек = 15;

    public static final int С_КВ_МЕТРА_И_ДОП_ПЛ = 17;
    public static final int ПОСТАНОВЛЕНИЕ354_ПРОЧИЕ_КОММУНАЛЬНЫЕ = 18;
    public static final int ПОСТАНОВЛЕНИЕ354_ОТОПЛЕНИЕ = 19;
    public static final int ТАРИФ_НОРМАТИВ_ДОП_АРГУМЕНТ = 20;
    /**
     * The DEP_ prefix is part of the name only; these are ordinary values in the same sequence as
     * their neighbours.
     */
    public static final int DEP_ПОСТАНОВЛЕНИЕ354_ЭНЕРГИЯ = 21;
    public static final int ПОДОГРЕВ_ГВС = 22;
    public static final int ВОДООТВЕДЕНИЕ = 23;
    public static final int ВОДООТВЕДЕНИЕ_БЕЗ_ОДН = 24;
    public static final int ОТВОДЫ_С_НОРМАТИВОМ_ОДН = 25;
    public static final int ПОСТАНОВЛЕНИЕ354_KTK = 26;
    public static final int ПОСТАНОВЛЕНИЕ354_ВОДООТВЕДЕНИЕ = 27;
    public static final int DEP_ПОСТАНОВЛЕНИЕ354_С_ПОВЫШЕННЫМ_НОРМАТИВОМ = 28;
    public static final int ПОСТАНОВЛЕНИЕ354_KTK_С_ПОВЫШЕННЫМ_НОРМАТИВОМ = 29;
    public static final int ПОСТАНОВЛЕНИЕ354_С_ПОВЫШЕННЫМ_НОРМАТИВОМ_ДОП_АРГУМЕНТ = 30;
    public static final int DEP_ПОСТАНОВЛЕНИЕ354_С_ПОВЫШАЮЩИМ_КОЭФФИЦИЕНТОМ_01_07_2016 = 32;
    public static final int DEP_ПОСТАНОВЛЕНИЕ354_KTK_С_ПОВЫШАЮЩИМ_КОЭФФИЦИЕНТОМ_01_07_2016 = 33;
    public static final int ОТВОДЫ_ГВС_ИЛИ_ХВС = 34;
    public static final int ПОСТАНОВЛЕНИЕ354_С_ПОВЫШАЮЩИМ_КОЭФФИЦИЕНТОМ_ДОП_АРГУМЕНТ_01_07_2016 = 35;
    public static final int DEP_ПОСТАНОВЛЕНИЕ354_ЭЛ_ЭНЕРГИЯ_С_ПОВЫШАЮЩИМ_КОЭФФИЦИЕНТОМ_01_07_2016 = 36;
    public static final int ПОСТАНОВЛЕНИЕ354_ГВС = 37;
    public static final int ПОСТАНОВЛЕНИЕ354_26_12_2016 = 38;
    public static final int ПОСТАНОВЛЕНИЕ354_26_12_2016_ОДН_СПРАВОЧНО = 39;
    public static final int ПОСТАНОВЛЕНИЕ354_26_12_2016_ЭЛ_ЭНЕРГИЯ = 40;
    public static final int ВЫЧИСЛЯЕМЫЙ_ТАРИФ = 41;
    public static final int ОБРАЩЕНИЕ_С_ТКО_9_1 = 42;
    public static final int ОТОПЛЕНИЕ_354_25_06_2021 = 43; 
    public static final int ГАЗОСНАБЖЕНИЕ_С_ЧЕЛ = 44; 
    
    /**
     * Д_ codes form a separate set whose numbers overlap the С_ codes above, with 1, 2, 3, 13, 14
     * and 17 to 22 appearing in both. The field being read decides which set applies.
     */
    public static final int Д_С_ПРОЖИВАЮЩЕГО = 1;
    public static final int Д_С_КВ_МЕТРА = 2;
    public static final int Д_С_КВ_МЕТРА_И_НЕЖ_ПЛ = 3;
    public static final int Д_С_ЛИЦЕВОГО_СЧЕТА = 7;

    public static final int ПОСТАНОВЛЕНИЕ_354_ОТ_29_06_2016_ОТОПЛЕНИЕ = 10;
    public static final int ПОСТАНОВЛЕНИЕ_354_ОТ_26_12_2016_ПРОЧИЕ_ФАКТ = 11;
    public static final int Д_ДОП_АРГУМЕНТ = 12;
    public static final int Д_С_КВ_МЕТРА_ФАКТ_СПР = 13;
    public static final int ПОСТАНОВЛЕНИЕ_354_ОТ_26_12_2016_ПРОЧИЕ_С_УЧЕТОМ_НОРМ_ОДН = 14;

    public static final int Д_С_КВ_МЕТРА_СОДИ = 17;
    public static final int П_354_ОТ_29_06_2016_ОТОПЛЕНИЕ_КАЛЕНД = 18; 

    public static final int ЭЛ_ЭНЕРГИЯ_ФАКТ_ОДН_РУБЛИ = 19;
    public static final int ЭЛ_ЭНЕРГИЯ_НОРМ_ОДН_РУБЛИ = 20;
    
    public static final int П_354_ОТ_29_06_2016_ОТОПЛЕНИЕ_КАЛЕНД_ФАКТ_СПРАВ = 21; 
     
    
    public static final int БЕЗ_РАСЧЕТА = 22;
    
    /**
     * These four mode codes run 0 to 3, with ВЫКЛ as 0.
     */
    public static final int ВЫКЛ = 0;
    public static final int РАСЧЕТ_1_300 = 1;
    public static final int РАСЧЕТ_1_300_1_130 = 2;
    public static final int РАСЧЕТ_пени_КТК = 3;
    
    /**
     * These codes run 1 to 7 with no gaps.
     */
    public static final int С_НАЧИСЛЕННОЙ_СУММЫ = 1; 
    public static final int БЕЗ_УЧЕТА_ОТСУТСТВУЮЩИХ = 2; 
    public static final int С_УЧЕТОМ_ОТСУТСТВУЮЩИХ = 3; 
    public static final int БЕЗ_УЧЕТА_ОТСУТСТВУЮЩИХ_100_СВЕРХНОРМАТИВА = 4; 
    public static final int БЕЗ_УЧЕТА_ОТСУТСТВУЮЩИХ_18м_ПО_ФЗ = 5; 
    public static final int С_УЧЕТОМ_ОТСУТСТВУЮЩИХ_ФЗ_ПЛЮС_РЗ = 6; 
    public static final int БЕЗ_УЧЕТА_ОТСУТСТВУЮЩИХ_ФЗ_ПЛЮС_РЗ = 7; 

    /**
     * Unit labels are display strings carrying their own punctuation; КВТ_В_Ч, КВАРТ and ДОМА have
     * no trailing period, unlike most.
     */
    public static final String С_ЧЕЛ_В_МЕС = "чел/мес.";
    public static final String КУБ_М = "куб.м.";
    public static final String КВ_М = "кв.м.";
    public static final String ШТ = "шт.";
    public static final String ГКЛ = "Гкл.";
    public static final String ДЖ = "Дж.";
    public static final String КВТ_В_Ч = "Квт*ч";
    public static final String КВАРТ = "Кварт";
    public static final String РУБ = "руб.";
    public static final String КГ = "кг.";
    public static final String ДОМА = "ДОМА";

    /**
     * Formula codes are Strings of digits, not ints: "1", then "7" to "19". Comparing one with an
     * int needs a conversion.
     */
    public static final String Формула1 = "1";
    public static final String Формула1_1 = "7";
    public static final String Формула3_отоп = "8"; // отопление
    public static final String Формула3_1_отоп = "9"; // отопление
    public static final String Формула3_3_отоп = "10"; // отопление
    public static final String Формула11 = "11";
   
    
    public static final String Формула_отопление12 = "12";
    
    
    
    /**
     * The strings "13", "14" and "15" have int counterparts with the same numbers below:
     * отопление_3_1, отопление_3_3 and отопление_3.
     */
    public static final String отопление_28_12_2018_3_1 = "13";
    public static final String отопление_28_12_2018_3_3 = "14";
    public static final String отопление_28_12_2018_3 = "15";
    public static final String отопление_28_12_2018_2_4 = "16";
    
    public static final String отопление_25_06_2021_2_4_1 = "17";
    public static final String отопление_25_06_2021_3_1_1 = "18";
    public static final String отопление_25_06_2021_3_2_1 = "19";
    
    public static final int отопление_3_1 = 13;
    public static final int отопление_3_3 = 14;
    public static final int отопление_3 = 15;
    
    /**
     * АКТ_КАЧЕСТВА and СПЕЦИАЛИСТ are both 1, so these two groups cannot be told apart by value.
     */
    public static final int АКТ_ПЕРЕРЫВ = 0;
    public static final int АКТ_КАЧЕСТВА = 1;
    public static final int СПЕЦИАЛИСТ = 1;
    public static final int ЛИЧНЫЙ_КАБИНЕТ = 2;
    
    /**
     * Mode codes run 1 to 4 with no gaps.
     */
    public static final int РЕЖИМ_УСЛУГА = 1;
    public static final int РЕЖИМ_ТАР_ГРУППА = 2;
    public static final int РЕЖИМ_БОЙЛЕР = 3;
    public static final int РЕЖИМ_ОДПУ = 4;
    
    /**
     * НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО (3) is the value Home puts into its SQL filter on
     * b_calculation.inst_ipu.
     */
    public static final int ОТСУТСТВИЕ_ВОЗМ = 1;
    public static final int НАЛИЧИЕ_ВОЗМ_ДА = 2;
    public static final int НАЛИЧИЕ_НЕ_ПРЕДУСМОТРЕНО = 3;
    
    public static final String ГВС_теплоноситель = "ГХВ";
    public static final String ГВС_подогрев = "ГТЭ";

    /**
     * Each Date is built with day, month and year arguments in the order the constant name shows
     * them.
     */
    public static final Date Д_01_01_2017 = new Date(1,1,2017);
    public static final Date Д_01_04_2017 = new Date(1,4,2017);
    public static final Date Д_01_12_2017 = new Date(1,12,2017);
    public static final Date Д_01_01_2019 = new Date(1,1,2019);
    public static final Date Д_01_09_2022 = new Date(1,9,2022);
    
    // Типы дома
    public static final int Жилой = 1;
    public static final int Многоквартирный = 2;
    public static final int ЖилойБлокЗастройки = 3;
    
    /**
     * This flag is the String "1", not an int like the flags above.
     */
    public static final String Расчет_СОДИ_в_пределах_норматива = "1";
    
}
