package App;

import java.math.BigDecimal;
import java.util.HashMap;

import tool.Date;

/**
 *Параметры расчета по дому и услуге
 */
public class Record {

    /**
     *Адрес ДС.Первый адрес для которого открыт тариф
     */
    String addr_d_service;

    /**
     *Адрес дома из базы данных
     */
    String d_home_id;

    /**
     *Тип объекта
     * 1. З/Ф
     * 2  Нежилые
     * 3. Гостинка
     */
    int vid = 1;
    String addr_d_tsj;
    int metod;
    int tipcalc = 1;    //по дельта
    int tipcalc1 = 1;   //по нач показания
    String d_facility_id;
    Date date_modify;
    BigDecimal Начислено = Dialog.Ноль;
    BigDecimal Начислено_ОДН = Dialog.Ноль;
    BigDecimal meter_beg = new BigDecimal(0).setScale(3, BigDecimal.ROUND_HALF_UP);
    BigDecimal meter_end = new BigDecimal(0).setScale(3, BigDecimal.ROUND_HALF_UP);
    BigDecimal Расход = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);
    BigDecimal РасходПодогрев;
    BigDecimal РасходПоСчету = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);
    BigDecimal РасходПоСчету_факт_справочно = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);
    /**
     *Расход на нежилые помещения
     */
    BigDecimal РасходНаНежилые = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Площадь жилая
     */
    BigDecimal ПлощадьЖилая = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Площадь для расчета по нормативу
     */
    BigDecimal ПлощадьБезКвартирных = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Площадь квартирных счетчиков
     */
    BigDecimal ПлощадьПоКвартирным = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    BigDecimal ПлощадьНежилая = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Остаток ОДН на начало месяца
     */
    BigDecimal rest_odn_in = null;

    /**
     *Остаток ОДН на конец месяца
     */
    BigDecimal rest_odn_out = null;

    /**
     *Число всех проживающих
     */
    int Проживают = 0;

    /**
     *Число проживающих в квартирах со счетчиками
     */
    int ПроживаютВКвартирахСоСчетчиками = 0;

    int ВсегоКвартир = 0;

    /**
     *Расход на одного человека
     */
    BigDecimal РасходНаЧеловека = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход на метр по квартирным счетчикам
     */
    BigDecimal РасходНаМетр = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход на метр выделенный исключением нежилые
     */
    BigDecimal РасходНаМетр_справочный = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход на метр взятый как разница нежилой
     */
    BigDecimal РасходНаМетрНежилой = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход на лицевой счет
     */
    BigDecimal РасходНаЛицевойСчет = new BigDecimal(0).setScale(2, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход по нормативу
     */
    BigDecimal РасходПоНормативу = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход по квартирным счетчикам
     */
    BigDecimal РасходПоКвартирнымСчетчикам = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход ОДН
     */
    BigDecimal Расход_ОДН = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход ОДН факт (справочно)
     */
    BigDecimal Расход_ОДН_факт = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход по Общедомовому прибору
     */
    BigDecimal РасходПоДомовомуПрибору = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);

    /**
     *Расход потерь
     */
    BigDecimal РасходПотерьНаМетр = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);

    /**
     *Коэффициент 307 расчетный
     */
    BigDecimal Коэффициент307 = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);

    /**
     * Объем ГВС бойлер
     */
    BigDecimal Объем_ГВС_бойлер = new BigDecimal(0).setScale(4, BigDecimal.ROUND_HALF_UP);

    String ОсновнойЗапрос = "";

    /**
     *Коллекция счетов дома
     */
    HashMap СчетаДома = new HashMap();
}
