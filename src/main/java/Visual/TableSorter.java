/*
 * Wraps another TableModel and passes its column count, row count, names, classes and values
 * through unchanged, so rows appear in the wrapped model's order. Every event from the wrapped
 * model is refired to this model's own listeners. Until setModel is called the field is null, and
 * every getter throws NullPointerException.
 */
package Visual;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

// Модель-посредник: показывает строки другой модели в ее порядке и передает таблице ее изменения.
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;

    /**
     * Detaching from the previous model stops its events from reaching this model's listeners. The
     * structure event makes an attached JTable rebuild its columns for the new model.
     */
    public void setModel(TableModel newModel) {
        if (model != null) {
            model.removeTableModelListener(this);
        }
        model = newModel;
        model.addTableModelListener(this);
        fireTableStructureChanged();
    }

    /**
     * The same event object is refired, so its source is still the wrapped model.
     */
    public void tableChanged(TableModelEvent e) {
        fireTableChanged(e);
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    public int getColumnCount() {
        return model.getColumnCount();
    }

    public String getColumnName(int column) {
        return model.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return model.getColumnClass(column);
    }

    public Object getValueAt(int row, int column) {
        return model.getValueAt(row, column);
    }
}
