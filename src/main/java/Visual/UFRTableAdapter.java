/*
 * Table model over a Vector of row Vectors and a Vector of column names, both replaced together by
 * refresh. The replacement and the change event always happen on the Swing event thread, so the
 * getters, which Swing calls on that thread, see a consistent pair. The given Vectors are kept by
 * reference, not copied.
 */
package Visual;

import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

// Модель таблицы для вкладок "Пользователи" и "Процессы": строки - Vector строк, заголовки - Vector имен колонок
public class UFRTableAdapter extends AbstractTableModel {

    private Vector rows = new Vector();
    private Vector columnNames = new Vector();

    // Замена данных таблицы. Вызывается из потока сервера, поэтому сама замена выполняется в потоке Swing
    public void refresh(final Vector newRows, final Vector newColumnNames) {
        Runnable r = new Runnable() {
            public void run() {
                // A structure event is sent only when the column names differ by equals; otherwise
                // a data event refreshes the rows and keeps the existing columns as they are.
                boolean newColumns = !columnNames.equals(newColumnNames);
                rows = newRows;
                columnNames = newColumnNames;
                if (newColumns) {
                    fireTableStructureChanged();
                } else {
                    fireTableDataChanged();
                }
            }
        };
        // On the event thread the update runs at once; from any other thread it is queued and
        // takes effect later.
        if (SwingUtilities.isEventDispatchThread()) {
            r.run();
        } else {
            SwingUtilities.invokeLater(r);
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return columnNames.size();
    }

    public String getColumnName(int column) {
        // String.valueOf turns a null name into the text "null" instead of throwing.
        return String.valueOf(columnNames.elementAt(column));
    }

    public Object getValueAt(int row, int column) {
        Vector vRow = (Vector) rows.elementAt(row);
        // Rows may be shorter than the header. In a 3-column table, a row with 2 values shows null
        // in its third cell.
        return column < vRow.size() ? vRow.elementAt(column) : null;
    }

}
