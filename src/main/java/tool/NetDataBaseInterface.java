package tool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Hashtable;

/*
 * описание ответа:
 * <ResultSelect>
 *     <M  <- общие метаданные, выдаются параметром metadata
 *        N -> наименование поля
 *     </M> 
 *     <RS - результат запроса
 *      <R
 *        F1 -> значение заданного поля F<N> в строке таблицы
 *        F2 ->
 *        F3 ->
 *      />
 *     </RS>
 *    </ResultSelect>
 * 
 */
public class NetDataBaseInterface {
    /**
     * Выполнение запроса для сетевого запроса.
     * 
     * @param РазобранныйЗапрос разобранные параметры запроса (complete, metadata, Query)
     * @param _Соединение соединение с базой данных
     * @return ответ в формате XML
     */
    static public final String ExecuteQuery(Hashtable РазобранныйЗапрос, Connection _Соединение) throws Exception {
        // Declared outside the try so the finally block can close the statement even when the
        // query or the XML building throws.
        Statement Транзакция = null;
        try {
            /** блок объявления переменных */
            String complete;
            String metadata;
            String          Query;
            /**
             * блок инициализации переменных
             */
            StringBuffer sb = new StringBuffer();
            sb.append("<ResultSelect>");
            /**
             * разобрать запрос заненсти значения в локальные переменные
             */
            Транзакция = _Соединение.createStatement();
            // A missing "complete" or "metadata" key yields null, and the equals calls below then
            // throw NullPointerException. The match with "on" is case-sensitive.
            complete = (String) РазобранныйЗапрос.get("complete");
            metadata = (String) РазобранныйЗапрос.get("metadata");
            Query = (String) РазобранныйЗапрос.get("Query");
            /**
             * блок выполнения запроса
             */
            if (complete.equals("on")) {
                // The query runs only when complete is "on"; otherwise the reply is an empty
                // ResultSelect element.
                ResultSet РезультатЗапроса = Транзакция.executeQuery(Query);
                ResultSetMetaData ПараметрыРезультатЗапроса = РезультатЗапроса.getMetaData();
                final int КоличествоПолей = ПараметрыРезультатЗапроса.getColumnCount();
                if (metadata.equals("on")) {
                    sb.append("\r\n<M>");
                    for (int f = 0; f < КоличествоПолей; f++) {
                        sb.append("\r\n <F N=\"");
                        // The ampersand is escaped first so the "&lt;" added next does not become
                        // "&amp;lt;". Double quotes turn into single quotes because the value sits
                        // in a double-quoted attribute. For example, a"b&c gives a'b&amp;c.
                        sb.append( ПараметрыРезультатЗапроса.getColumnName(f + 1).replace("&", "&amp;").replace("<", "&lt;").replace('"', '\'') );
                        sb.append("\"></F>");
                    }
                    sb.append("\r\n</M>");
                }
                sb.append("\r\n<RS>");
                while (РезультатЗапроса.next()) {
                    String s;
                    sb.append("\r\n<R ");
                    for (int f = 0; f < КоличествоПолей; f++) {
                        // JDBC columns are 1-based, so attribute F1 holds the first column.
                        s =  РезультатЗапроса.getString(f + 1);
                        // SQL NULL is sent as an empty attribute, the same as an empty string.
                        if (s==null) s="";
                        sb.append("F" +(f+1) +"= \""+ s.replace("&", "&amp;").replace("<", "&lt;").replace('"', '\'') +"\" ");
                    }
                    sb.append("></R>");
                }
                sb.append("\r\n</RS>");
                РезультатЗапроса.close();
            }
            // The finally block closes it again; closing an already closed Statement has no
            // effect.
            Транзакция.close();
            sb.append("\r\n</ResultSelect>");
        	return sb.toString();
        } finally {
            if (Транзакция != null)
                Транзакция.close();
        }
    }
}
