/*
 * Keeps a static, in-memory list of subsidy documents (d_tarif_list rows with type_doc 3) and
 * finds the one that applies on a given calculation date. loadFromDb reads the headers in
 * ascending date_registry order, then fills each document's per-service percentages and per-group
 * sums through loadData. reload replaces one document by ID and re-sorts the list by dateBegin.
 * getDocument scans that list from the end, so it depends on the ascending order that those two
 * methods keep. Each method rethrows any failure as a plain Exception whose message is its own
 * text followed by the original message.
 */
package App;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Vector;

import tool.Date;
import tool.SortVector;

public class Subsidy implements Dialog {  

    /**
     * Shared by every Subsidy instance and holds Doc objects in ascending dateBegin order.
     * loadFromDb appends to it and does not replace it.
     */
    public static Vector Documents = new Vector();
    
    static final int N444_ОТ_30_08_2004 = 4;
    
    /**
     * One subsidy document: header fields from d_tarif_list plus two lookup maps that loadData
     * fills.
     */
    public class Doc {
		public int ID;
		public Date dateBegin;
		public String Num;
		/**
		 * Two-decimal percentage from the header, or the Ноль constant when the column is null.
		 */
		public BigDecimal sub_percent;
		public int metod;
		HashMap Hash = new HashMap();// по кодам услуг
		HashMap ДемГруппы = new HashMap(); // по дем. группам
    }

    /**
     * One d_subsidy line, stored in Doc.Hash under its addr_service as a decimal string.
     */
    public class Row {
		int id;
		int addr_service;
		BigDecimal percent;
		int type_calc;
		
		public final String toString() {
		    return " усл: "+addr_service+", "+percent+" %";
		}    	    	
    }	

// последний документ, действующий на дату расчёта
public Doc getDocument(Date DCalculation)
           throws Exception {
	try {
		Doc Док = null;
	    // Walks backwards from the latest start and stops at the first document whose dateBegin is
	    // on or before DCalculation. With documents starting on days 1, 10 and 20 and a
	    // calculation on day 15, day 20 is skipped and the day-10 document is returned. If the
	    // list is empty or every document starts later, null is returned.
	    for (int i = Documents.size() - 1; i >= 0; i--) {
	        Doc TmpDoc = (Doc) Documents.elementAt(i);
	        if (!TmpDoc.dateBegin.after(DCalculation)) {
				Док = TmpDoc;
	            break;
	        }
	    }
	    return Док;
	}
	catch (Exception ex) {
	    throw new Exception(
	             "Ошибка при поиске документа по субсидиям (getDocument)" +
	             ex.getMessage());
	}
}

    /**
     * Fills Док.Hash from d_subsidy and Док.ДемГруппы from d_subsidy_dem, both filtered by the
     * document's ID through addr_d_tarif_list.
     */
    public void loadData(Doc Док, Statement Соединение)
                  throws Exception {
	try {
		String Запрос = "SELECT id,addr_service, percent , type_calc " + " FROM d_subsidy " +
		        " WHERE addr_d_tarif_list = " + Док.ID + 
		        " ORDER BY addr_service ASC";
		ResultSet Результат = Соединение.executeQuery(Запрос);
		Row row;			
		while (Результат.next()) {
			row = new Row();
			row.id = Результат.getInt("id");
			row.addr_service = Результат.getInt("addr_service");
			// Rounds half up to two places, so 12.345 becomes 12.35. A null percent fails this
			// step and the whole load is rethrown.
			row.percent = ((BigDecimal) Результат.getObject("percent")).setScale(2, BigDecimal.ROUND_HALF_UP);
			row.type_calc = Результат.getInt("type_calc");
			Row temp_row = (Row)Док.Hash.get(row.addr_service+"");
    		// Only the first row for each service is stored, and later rows with the same
    		// addr_service are ignored.
    		if (temp_row == null) {
                Док.Hash.put(row.addr_service+"", row);
    		}
		}
		Запрос = "SELECT addr_dem_group, sum_dem " + " FROM d_subsidy_dem " +
		        " WHERE d_subsidy_dem.addr_d_tarif_list = " + Док.ID +
		        " ORDER BY addr_dem_group ASC";
		Результат = Соединение.executeQuery(Запрос);
		String TmpKey;
		BigDecimal TmpValue;
		while (Результат.next()) {
			TmpKey = Результат.getString("addr_dem_group");
			TmpValue = ((BigDecimal) Результат.getObject("sum_dem")).setScale(2, BigDecimal.ROUND_HALF_UP);
			// As with services, only the first sum for each demographic group is kept.
			if (Док.ДемГруппы.get(TmpKey) == null) {
				Док.ДемГруппы.put(TmpKey, TmpValue);
			}
		}
	}
	catch (Exception ex) {
	    throw new Exception(
	             "Ошибка при загрузке документа по субсидиям (loadData)" +
	             ex.getMessage());
	}
}

    public void loadFromDb(Statement Соединение)
                    throws Exception {
        try {
            String Запрос = "SELECT id, date_registry, d_tarif_list.num, sub_percent, metod "
                    + " FROM d_tarif_list WHERE type_doc = 3"
                    + " ORDER BY d_tarif_list.date_registry ASC ";
            ResultSet Результат = Соединение.executeQuery(Запрос);
            while (Результат.next()) {
                Doc Док = new Doc();
                Док.ID = Результат.getInt("id");
                Док.dateBegin = new Date(Результат.getDate("date_registry"));
                Док.Num = Результат.getString("num");
                Док.metod = Результат.getInt("metod");
                Док.sub_percent = (BigDecimal)Результат.getObject("sub_percent");
                // A missing sub_percent becomes the Ноль constant, so callers never see null here.
                if (Док.sub_percent == null) {
                    Док.sub_percent = Ноль;
                }
                else {
                    Док.sub_percent = Док.sub_percent.setScale(
                                 2, BigDecimal.ROUND_HALF_UP);
                }
                Documents.addElement(Док);
            }
            // All headers are read before any detail query runs. loadData runs its queries on the
            // same Statement, and under JDBC that closes the header ResultSet still being
            // iterated.
            for (int i = 0; i < Documents.size(); i++) {
                Doc Док = (Doc) Documents.elementAt(i);
                loadData(Док, Соединение);
            }
        }
        catch (Exception ex) {
            throw new Exception(
                      "Ошибка при загрузке льготных категорий (loadFromDb)" +
                      ex.getMessage());
        }
    }

    public String reload(int DocID, Statement Соединение)
                  throws Exception {
        try {
            Doc Док = null;
            for (int i = 0; i < Documents.size(); i++) {
                Doc TmpDoc = (Doc) Documents.elementAt(i);
                if (TmpDoc.ID == DocID) {
                    Док = TmpDoc;
                    break;
                }
            }
            // The cached copy is dropped first. If the database row has been deleted or has a
            // different type_doc, the document simply disappears from the list.
            if (Док != null) {
                Documents.removeElement(Док);
            }
            String Запрос = "SELECT id, date_registry, d_tarif_list.num, " +
                    "sub_percent, " +
                    "metod " +
                    " FROM d_tarif_list" +
                    " WHERE type_doc = 3 "
                    + " and id = " + DocID;
            ResultSet Результат = Соединение.executeQuery(Запрос);
            if (Результат.next()) {
                Док = new Doc();
                Док.ID = Результат.getInt("id");
                Док.dateBegin = new Date(Результат.getDate("date_registry"));
                Док.Num = Результат.getString("num");
                Док.metod = Результат.getInt("metod");
                Док.sub_percent = (BigDecimal)Результат.getObject("sub_percent");
                if (Док.sub_percent == null) {
                    Док.sub_percent = Ноль;
                }
                else {
                    Док.sub_percent = Док.sub_percent.setScale(
                                 2, BigDecimal.ROUND_HALF_UP);
                }
                Documents.addElement(Док);
                loadData(Док, Соединение);
            }
            // The fresh document was appended at the end, so the list is re-sorted on dateBegin to
            // restore the order that getDocument relies on.
            SortVector.sort(Documents, "dateBegin");
            return ResultCodeOk;
        }
        catch (Exception ex) {
            throw new Exception(
                      "Ошибка при перезагрузке документа по субсидиям  (reload)" +
                      ex.getMessage());
        }
    }
}
