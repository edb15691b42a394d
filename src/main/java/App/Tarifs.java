/*
 * Caches tariff documents (d_tarif_list rows with type_doc 1) in a static list and returns the one
 * in force on a calculation date. loadFromDb rebuilds the list from scratch in ascending
 * date_registry order and loads each tariff's d_tarif rows into a map keyed by facility. reload
 * swaps one tariff by ID and re-sorts by dateBegin. getTarif scans from the end and therefore
 * relies on that ascending order. Documents stays null until loadFromDb runs, so getTarif and
 * reload must be called after it.
 */
package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import tool.Date;
import tool.SortVector;

public class Tarifs implements Dialog {  

    /**
     * Null until loadFromDb assigns a fresh Vector, and shared by all Tarifs instances.
     */
    public static Vector Documents;
    
    /**
     * One tariff document. Table maps addr_d_facility, as a decimal string, to that facility's
     * Row.
     */
    public class Tarif {
        public int ID;
        public Date dateBegin;
        public String Num;
        HashMap<String, Row> Table = new HashMap<>(); 
    }

    /**
     * One d_tarif line. On load, t_1_2, t_1_3 and t_5_1 to t_5_5 are rounded half up to five
     * places and the other numeric t_ fields to two; t_1_4 and t_4_4 stay as text.
     */
    public class Row {
        int addr_d_facility;
        int addr_d_service;
        int addr_d_tarif_list;
        int type_calc;
        BigDecimal t_1_1;
        BigDecimal t_1_2;
        BigDecimal t_1_3;
        String t_1_4;
        BigDecimal t_2_1;
        BigDecimal t_2_2;
        BigDecimal t_3_1;
        BigDecimal t_3_2;
        BigDecimal t_4_1;
        BigDecimal t_4_2;
        BigDecimal t_4_3;
        String t_4_4;
        BigDecimal t_5_1;
        BigDecimal t_5_2;
        BigDecimal t_5_3;
        BigDecimal t_5_4;
        BigDecimal t_5_5;

        
        /**
         * Prints service, facility and most t_ values. t_2_1, t_2_2, t_5_4 and t_5_5 are not
         * included.
         */
        public final String toString() {
            return " усл: "+addr_d_service+" fac: "+addr_d_facility+" ! "+
                    t_1_1+" ! "+t_1_2+" ! "+
                    t_1_3+" ! "+t_1_4+" ! "+t_3_1+
                    " ! "+t_3_2+" ! "+t_4_1+
                    " ! "+t_4_2+" ! "+t_4_3+
                    " ! "+t_4_4+" ! "+t_5_1+" ! "+
                    t_5_2+" ! "+t_5_3;
        }       
    }

    // последний тариф, действующий на дату расчёта
    public Tarif getTarif(Date DCalculation)
            throws Exception {
        try {
            Tarif Result = null;
            // Scans from the newest tariff back and takes the first whose dateBegin is not after
            // DCalculation. For tariffs starting on days 5 and 25 and a calculation on day 25, day
            // 25 itself qualifies, because a start on the same day counts. Returns null when no
            // tariff has started yet.
            for (int i = Documents.size() - 1; i >= 0; i--) {
                Tarif ТаблицаТарифов =
                    (Tarif) Documents.elementAt(i);
                if (!ТаблицаТарифов.dateBegin.after(DCalculation)) {
                    Result = ТаблицаТарифов;
                    break;
                }
            }
            return Result;
        }
        catch (Exception ex) {
            throw new Exception(
                     "Ошибка при поике тарифа (getTarif)" + ex.getMessage());
        }
    }

    /**
     * Reads every d_tarif row linked to this tariff through addr_d_tarif_list and stores each one
     * in Док.Table.
     */
    public void loadData(Tarif Док, Statement Соединение)
            throws Exception {
        try {
            String Запрос =
                " SELECT addr_d_facility, addr_d_service, type_calc, "+
                " t_1_1, t_1_2, t_1_3, t_1_4, t_2_1, t_2_2, t_3_1, t_3_2,"+
                " t_4_1, t_4_2, t_4_3, t_4_4, t_5_1, t_5_2, t_5_3, t_5_4, t_5_5 "+
                " FROM d_tarif " + " WHERE addr_d_tarif_list = " + Док.ID;
            ResultSet Результат = Соединение.executeQuery(Запрос);
            while (Результат.next()) {
                Row row = new Row();
                row.addr_d_facility = Результат.getInt("addr_d_facility");
                row.addr_d_service = Результат.getInt("addr_d_service");
                row.type_calc = Результат.getInt("type_calc");
                // Every numeric column must be non-null. A null fails the cast-and-scale step, and
                // the whole load is rethrown with this method's message.
                row.t_1_1 = ((BigDecimal)Результат.getObject("t_1_1")).setScale(2, BigDecimal.ROUND_HALF_UP);
                // Five-place rounding half up: 1.234567 becomes 1.23457.
                row.t_1_2 = ((BigDecimal)Результат.getObject("t_1_2")).setScale(5, BigDecimal.ROUND_HALF_UP);
                row.t_1_3 = ((BigDecimal)Результат.getObject("t_1_3")).setScale(5, BigDecimal.ROUND_HALF_UP);
                row.t_1_4 = Результат.getString("t_1_4");
                row.t_2_1 = ((BigDecimal)Результат.getObject("t_2_1")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.t_2_2 = ((BigDecimal)Результат.getObject("t_2_2")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.t_3_1 = ((BigDecimal)Результат.getObject("t_3_1")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.t_3_2 = ((BigDecimal)Результат.getObject("t_3_2")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.t_4_1 = ((BigDecimal)Результат.getObject("t_4_1")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.t_4_2 = ((BigDecimal)Результат.getObject("t_4_2")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.t_4_3 = ((BigDecimal)Результат.getObject("t_4_3")).setScale(2, BigDecimal.ROUND_HALF_UP);
                row.t_4_4 = Результат.getString("t_4_4");
                row.t_5_1 = ((BigDecimal)Результат.getObject("t_5_1")).setScale(5, BigDecimal.ROUND_HALF_UP);
                row.t_5_2 = ((BigDecimal)Результат.getObject("t_5_2")).setScale(5, BigDecimal.ROUND_HALF_UP);
                row.t_5_3 = ((BigDecimal)Результат.getObject("t_5_3")).setScale(5, BigDecimal.ROUND_HALF_UP);
                row.t_5_4 = ((BigDecimal)Результат.getObject("t_5_4")).setScale(5, BigDecimal.ROUND_HALF_UP);
                row.t_5_5 = ((BigDecimal)Результат.getObject("t_5_5")).setScale(5, BigDecimal.ROUND_HALF_UP);
                // put replaces any earlier row for the same facility. The query has no ORDER BY,
                // so the database's row order decides which row is kept.
                Док.Table.put(row.addr_d_facility+"", row);
            }
        }
        catch (Exception ex) {
            throw new Exception(
                     "Ошибка втавки сток значений в тариф  (loadData)" + ex.getMessage());
        }
    }
    
    public String loadFromDb(Statement Соединение) throws Exception {
        try {
            // A new Vector on each call, so repeating the load replaces the list and does not
            // extend it.
            Documents = new Vector();
            String Запрос =
                "SELECT id, date_registry, d_tarif_list.num "+
                " FROM d_tarif_list WHERE type_doc = 1"+
                " ORDER BY d_tarif_list.date_registry ASC ";
            ResultSet Результат = Соединение.executeQuery(Запрос);
            while (Результат.next()) {
                Tarif Док = new Tarif();
                Док.ID = Результат.getInt("id");
                Док.dateBegin =
                        new Date(Результат.getDate("date_registry"));
                Док.Num = Результат.getString("num");
                Documents.addElement(Док);
            }
            // Headers are loaded first because loadData's queries reuse the same Statement, and
            // under JDBC that closes the header ResultSet.
            for (int i = 0; i < Documents.size(); i++) {
                Tarif Док = (Tarif) Documents.elementAt(i);
                loadData(Док, Соединение);
            }
            return ResultCodeOk;
        }
        catch (Exception ex) {
            throw new Exception(
                     "Ошибка при загрузке тарифов (loadFromDb)" + ex.getMessage());
        }
    }

    public String reload(int DocID, Statement Соединение) throws Exception {
        try {
            Tarif Result = null;
            for (int i = 0; i < Documents.size(); i++) {
                Tarif ТаблицаТарифов =
                    (Tarif) Documents.elementAt(i);
                if (ТаблицаТарифов.ID == DocID) {
                    Result = ТаблицаТарифов;
                    break;
                }
            }
            // The old entry is removed before the re-read, so a stale copy never coexists with the
            // fresh one.
            if (Result != null) {
                Documents.removeElement(Result);
            }
            String Запрос =
                "SELECT id, date_registry, d_tarif_list.num "+
                " FROM d_tarif_list WHERE type_doc = 1 "+
                " and id = " + DocID;
            ResultSet Результат =
                Соединение.executeQuery(Запрос);
            // If no type_doc 1 row has this ID, nothing is added back and the tariff is just
            // dropped from the list.
            if (Результат.next()) {
                Tarif Док = new Tarif();
                Док.ID = Результат.getInt("id");
                Док.dateBegin =
                        new Date(Результат.getDate("date_registry"));
                Док.Num = Результат.getString("num");
                Documents.addElement(Док);
                loadData(Док, Соединение);
            }
            // The reloaded tariff was appended at the end, so the list is re-sorted on dateBegin
            // to keep the ascending order that getTarif scans.
            SortVector.sort(Documents, "dateBegin");
            return ResultCodeOk;
        }
        catch (Exception ex) {
            throw new Exception("Ошибка при перезагрузке документа  (reload)" + ex.getMessage());
        }
    }

}
