/*
 * Keeps one static list of benefit documents, shared by all instances, read from d_tarif_list rows
 * with type_doc = 2. Each document also holds its percent rows from d_percent, keyed
 * "service/category". loadFromDb reads the document headers in ascending date_registry order, then
 * loads the rows for each one. getLgota relies on that order to find the document in force on a
 * given date. reload swaps a single document and re-sorts the list to keep that order. For each
 * row, the RZ and FZ shares are derived from the socnorm and fedsocnorm flags and stored as
 * fractions of one.
 */
package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import tool.Date;
import tool.SortVector;

/**
 * Обработка льгот по коммунальным услугам.
 * Документы льгот (type_doc = 2) считываются из d_tarif_list по дате регистрации,
 * для каждого документа загружается таблица процентов по услугам и категориям из d_percent.
 * Доли РЗ/ФЗ вычисляются по признакам применения социальной нормы (socnorm, fedsocnorm).
 */
public class Lgoty implements Dialog {

    /**
     *Класс предназначен для хранения единицы документа типа "Льгота"
     */
    public class Lgota {

        /**
         *Идентификатор документа
         */
        public int ID;

        /**
         *Дата действия начиная с
         */
        public Date dateBegin;

        /**
         *Номер документа
         */
        public String Num;

        /**
         *Строки документа по ключу "услуга/категория"
         */
        public HashMap<String, Row> Table = new HashMap<String, Row>();
    }

    /**
     *Класс содержит строку документа
     */
    public class Row {

        /**
         *Услуга
         */
        int addr_service;

        /**
         *Тип расчета
         */
        int type_calc;

        /**
         *Тип вода/не вода
         */
        int type_msp;

        /**
         *Категория
         */
        int addr_category;


        /**
         *Id тарифного плана
         */
        int addr_d_tarif_list;

        /**
         *Тип законодательства
         */
        int addr_zakon;

        /**
         *Общий процент льготы
         */
        BigDecimal fb;

        /**
         *Статус применения социальной нормы
         */
        int socnorm;

        /**
         *Признак применения на кого
         */
        int nakogo;

        /**
         *Процент по ФЗ
         */
        BigDecimal fedb;

        /**
         *Статус применения соц нормы по ФЗ
         */
        int fedsocnorm;

        /**
         *Признак применения на кого по ФЗ
         */
        int fednakogo;

        /**
         *Доля РЗ (в долях единицы)
         */
        BigDecimal Sv_RZ;

        /**
         *Доля ФЗ (в долях единицы)
         */
        BigDecimal Sv_FZ;

        /**
         *Строка по умолчанию
         * @return
         */
        @Override
        public final String toString() {
            return " усл: " + addr_service + " fac: " + addr_category + " ! Всего :" + fb +
                    " ! норм" + socnorm + " ! сем" + nakogo + " ! ФЗ" + fedb + " ! норм" + fedsocnorm + " ! сем" + fednakogo
                    + " ! Св РЗ" + Sv_RZ + " ! Св ФЗ" + Sv_FZ;
        }
    }

    /**
     *Коллекция всех документов
     */
    static public Vector Documents = new Vector();

    /**
     *Подбирает документ по льготам, действующий на дату
     * @param DCalculation
     * @return
     * @throws Exception
     */
    public Lgota getLgota(Date DCalculation) throws Exception {
        try {
            Lgota Result = null;
            // The scan runs from the end of the ascending list, so the first match is the latest
            // document whose dateBegin is not after DCalculation. If the list is empty or every
            // document starts later, the method returns null.
            for (int i = Documents.size() - 1; i >= 0; i--) {
                Lgota Таблица = (Lgota) Documents.elementAt(i);
                if (!Таблица.dateBegin.after(DCalculation)) {
                    Result = Таблица;
                    break;
                }
            }
            return Result;
        } catch (Exception ex) {
            throw new Exception("Ошибка при поиске документа по льготам (getLgota)" + ex.getMessage());
        }
    }

    /**
     *Считывает данные в таблицу из БД
     * @param Док
     * @param Соединение
     * @throws Exception
     */
    public void loadData(Lgota Док, Statement Соединение) throws Exception {
        try {
            String Запрос = "SELECT addr_service, type_calc, addr_category, addr_zakon, fb, socnorm, nakogo, "
                    + " fedb, fedsocnorm, fednakogo, type_msp "
                    + " FROM d_percent "
                    + " WHERE addr_d_tarif_list = " + Док.ID;

            ResultSet Результат = Соединение.executeQuery(Запрос);
            while (Результат.next()) {
                Row row = new Row();
                row.addr_service = Результат.getInt("addr_service");
                row.type_calc = Результат.getInt("type_calc");
                row.type_msp = Результат.getInt("type_msp");
                row.addr_category = Результат.getInt("addr_category");

                row.addr_zakon = Результат.getInt("addr_zakon");
                // fb and fedb are read with getObject and cast, so a NULL in either column fails
                // here. The catch below then aborts the load of this document, and of any
                // remaining ones when called from loadFromDb.
                row.fb = ((BigDecimal) Результат.getObject("fb")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.socnorm = Результат.getInt("socnorm");
                row.nakogo = Результат.getInt("nakogo");
                row.fedb = ((BigDecimal) Результат.getObject("fedb")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.fedsocnorm = Результат.getInt("fedsocnorm");
                row.fednakogo = Результат.getInt("fednakogo");
                // Both shares start at Ноль, so flag pairs other than the four 0/1 combinations
                // handled below keep Ноль for both.
                row.Sv_RZ = Ноль;
                row.Sv_FZ = Ноль;

                // With no regional social norm but a federal one, RZ gets the whole fb only when
                // fb exceeds fedb. Otherwise both shares stay at Ноль. FZ is not given fedb in
                // this case.
                if (row.socnorm == 0 && row.fedsocnorm == 1) {
                    row.Sv_FZ = Ноль;
                    if (row.fb.subtract(row.fedb).compareTo(Ноль) > 0) {
                        row.Sv_RZ = row.fb;
                    } else {
                        row.Sv_FZ = Ноль;
                    }
                }
                if (row.socnorm == 1 && row.fedsocnorm == 1) {
                    row.Sv_RZ = Ноль;
                    row.Sv_FZ = Ноль;
                }
                if (row.socnorm == 1 && row.fedsocnorm == 0) {
                    row.Sv_RZ = Ноль;
                    row.Sv_FZ = row.fedb;
                }
                // When neither norm applies, FZ takes fedb and RZ takes the remainder. For
                // example, fb = 50.00 and fedb = 20.00 give RZ = 30.00 and FZ = 20.00.
                if (row.socnorm == 0 && row.fedsocnorm == 0) {
                    row.Sv_RZ = row.fb.subtract(row.fedb);
                    row.Sv_FZ = row.fedb;
                }


                // Converts percents to fractions at scale 2 with half-up rounding. For example,
                // 30.00 becomes 0.30, and 12.50 becomes 0.13 because 0.125 rounds up.
                row.Sv_FZ = row.Sv_FZ.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);
                row.Sv_RZ = row.Sv_RZ.divide(new BigDecimal(100), 2, BigDecimal.ROUND_HALF_UP);

                // type_calc, type_msp and addr_zakon are not part of the key. If several rows
                // share a service/category pair, the last one read replaces the earlier ones.
                Док.Table.put(row.addr_service + "/" + row.addr_category, row);
            }
            Результат.close();
        } catch (Exception ex) {
            throw new Exception("Ошибка при загрузке льготных категорий (loadData)" + ex.getMessage());
        }
    }

    /**
     *Считывание списка документов
     * @param Соединение
     * @throws Exception
     */
    public void loadFromDb(Statement Соединение) throws Exception {
        try {
            String Запрос = ""
                    + "SELECT id, date_registry, d_tarif_list.num "
                    + " FROM d_tarif_list"
                    + " WHERE type_doc = 2"
                    + " ORDER BY d_tarif_list.date_registry ASC ";

            ResultSet Результат = Соединение.executeQuery(Запрос);
            while (Результат.next()) {
                Lgota Док = new Lgota();
                Док.ID = Результат.getInt("id");
                Док.dateBegin = new Date(Результат.getDate("date_registry"));
                Док.Num = Результат.getString("num");

                // Documents are appended without clearing the list first, so calling this method
                // again adds the same documents a second time.
                Documents.addElement(Док);
            }
            Результат.close();

            // Rows are loaded only after the header result set is read and closed. loadData runs
            // its own query on the same Statement, and under JDBC that query closes any result set
            // the Statement still has open, which would cut the header loop short.
            for (int i = 0; i < Documents.size(); i++) {
                Lgota Док = (Lgota) Documents.elementAt(i);
                loadData(Док, Соединение);

            }
        } catch (Exception ex) {
            throw new Exception("Ошибка при загрузке льготных категорий (loadFromDb)" + ex.getMessage());
        }
    }

    /**
     *Загрузка конкретного документа
     * @param DocID
     * @param Соединение
     * @return
     * @throws Exception
     */
    public String reload(int DocID, Statement Соединение) throws Exception {
        try {
            Lgota Result = null;
            // Matching is by ID only, and only the first document with that ID is taken.
            for (int i = 0; i < Documents.size(); i++) {
                Lgota ТаблицаПоЛьготам = (Lgota) Documents.elementAt(i);
                if (ТаблицаПоЛьготам.ID == DocID) {
                    Result = ТаблицаПоЛьготам;
                    break;
                }
            }
            if (Result != null) {
                // removeElement matches by equals, which Lgota does not override. The exact object
                // found above is therefore removed.
                Documents.removeElement(Result);
            }
            String Запрос = ""
                    + "SELECT id, date_registry, d_tarif_list.num "
                    + " FROM d_tarif_list"
                    + " WHERE type_doc = 2  "
                    + "and id = " + DocID;

            ResultSet Результат = Соединение.executeQuery(Запрос);
            // If the ID no longer exists or is not a type_doc = 2 document, the old copy is only
            // removed and nothing replaces it. ResultCodeOk is still returned.
            if (Результат.next()) {
                Lgota Док = new Lgota();
                Док.ID = Результат.getInt("id");
                Док.dateBegin = new Date(Результат.getDate("date_registry"));
                Док.Num = Результат.getString("num");
                Documents.addElement(Док);
                // The header fields are copied before loadData runs, because its query on the same
                // Statement closes this result set.
                loadData(Док, Соединение);
            }
            Результат.close();
            // The reloaded document was appended at the end, so re-sorting by dateBegin restores
            // the order that getLgota's backward scan depends on.
            SortVector.sort(Documents, "dateBegin");
            return ResultCodeOk;
        } catch (Exception ex) {
            throw new Exception("Ошибка при перезагрузке документа  (reload)" + ex.getMessage());
        }
    }
}
