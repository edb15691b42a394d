package Visual;

import java.util.Arrays;
import java.util.Comparator;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

// Модель-посредник: показывает строки другой модели, упорядоченные по тексту первой колонки
// (числа сравниваются как числа и идут раньше текста). Следит за изменениями исходной модели.
public class TableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel model;
    private Integer[] index = new Integer[0];

    public void setModel(TableModel newModel) {
        if (model != null) {
            model.removeTableModelListener(this);
        }
        model = newModel;
        model.addTableModelListener(this);
        sort();
        fireTableStructureChanged();
    }

    public void tableChanged(TableModelEvent e) {
        sort();
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }
    }

    private void sort() {
        Integer[] newIndex = new Integer[model.getRowCount()];
        for (int i = 0; i < newIndex.length; i++) {
            newIndex[i] = i;
        }
        if (model.getColumnCount() > 0) {
            Arrays.sort(newIndex, new Comparator<Integer>() {
                public int compare(Integer a, Integer b) {
                    return compareValues(model.getValueAt(a, 0), model.getValueAt(b, 0));
                }
            });
        }
        index = newIndex;
    }

    private static int compareValues(Object a, Object b) {
        String sa = a == null ? "" : a.toString();
        String sb = b == null ? "" : b.toString();
        Double da = toNumber(sa);
        Double db = toNumber(sb);
        if (da != null && db != null) {
            return da.compareTo(db);
        }
        if (da != null || db != null) {
            return da != null ? -1 : 1; // числа раньше текста
        }
        return sa.compareToIgnoreCase(sb);
    }

    private static Double toNumber(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int getRowCount() {
        return index.length;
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
        return model.getValueAt(index[row], column);
    }

}
