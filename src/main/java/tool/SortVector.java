package tool;

import java.lang.reflect.Field;
import java.util.Vector;

public class SortVector {
    private String NameField;
    /**
     * The default 0 means TYPE_DATE, so a field of any other type is cast to Date and fails inside
     * compare.
     */
    private int TypeField; // 0 - дата, 1 - строка
    private static int TYPE_DATE = 0;
    private static int TYPE_STRING = 1;

    /*
     * если A больше B то > 0;
     * если A меньше B то < 0;
     * если A равно  B то = 0;
     */
    private short compare(Object inA, Object inB) throws Exception {
        String DebugStr="";
        try {
            if (TypeField == TYPE_DATE) {
                Date A = null, B = null;
                A = (Date) inA.getClass().getField(NameField).get(inA);
                B = (Date) inB.getClass().getField(NameField).get(inB);
                // A null field value in A throws NullPointerException, which is reported through
                // the catch below.
                if (A.equals(B)) { return 0; }
                if (A.before(B)) { return -1; }
                return 1;
            } else if (TypeField == TYPE_STRING) {
                String A = null, B = null;
                A = (String) inA.getClass().getField(NameField).get(inA);
                B = (String) inB.getClass().getField(NameField).get(inB);
                // The result is reduced to exactly -1, 0 or 1 because QSort tests for == -1 and ==
                // 1, not for the sign.
                short res = (short) A.compareTo(B);
                if (res > 0) {
                    res = 1;
                }
                if (res < 0) {
                    res = -1;
                }
                return res;
            } else {
                throw new Exception("не известный тип поля : [" + TypeField + "]");
            }
        } catch (Exception ex) {
            // Every failure, including the unknown-type one, is rethrown as a plain Exception with
            // the message prefixed.
            throw new Exception("ошибка в compare" + DebugStr +": " + ex.getMessage());
        }
    }

    /**
     * Sorts elements lo0..hi0 inclusive in place, ascending; equal keys may change their relative
     * order.
     */
    private void QSort(Vector InVector, int lo0, int hi0) throws Exception {
        try {
            int lo = lo0;
            int hi = hi0;
            if (hi0 > lo0) {
                Object mid = InVector.elementAt((lo0 + hi0) / 2);
                while (lo <= hi) {
                    // found the first element that is greater than or equal to
					// the partition element starting from the left Index.
                    while ((lo < hi0) && (compare(InVector.elementAt(lo), mid) == -1)) {
                        ++lo;
                    }
                    // find an element that is smaller than or equal to the
					// partition element starting from the right Index.
                    while ((hi > lo0) && (compare(InVector.elementAt(hi), mid) == 1)) {
                        --hi;
                    }
                    // Elements equal to the pivot stop both scans and are swapped as well.
                    // Stepping past the pair guarantees progress.
                    if (lo <= hi) {
                        // a[lo] and a[hi] are out of order and need to be swaped
                        SortVector.swap(InVector, lo, hi);
                        ++lo;
                        --hi;
                    }
                }
                // If the right index has not reached the left side of array
				// must now sort the left partition.
                if (lo0 < hi) {
                    QSort(InVector, lo0, hi);
                }
                // If the left index has not reached the right side of array
				// must now sort the right partition.
                if (lo < hi0) {
                    QSort(InVector, lo, hi0);
                }
            }
        } catch (Exception ex) {
            // Each recursion level adds its own prefix, so a deep failure repeats "ошибка в QSort"
            // once per level.
            throw new Exception("ошибка в QSort" + ex.getMessage());
        }
    }

    /**
     * A null or empty vector returns silently. Any other failure, including a missing field,
     * surfaces as an Exception.
     */
    public static void sort(Vector InVector, String FieldName) throws Exception {
        String DebugStr="";
        try {
            if (InVector == null) {
                return;
            }
            if (InVector.size() == 0) {
                return;
            }
            // Only public fields of the first element's class are searched, by exact name. compare
            // later reads the field from each element's own class.
            Field[] Поля = InVector.elementAt(0).getClass().getFields();
            // A fresh sorter per call keeps the field name and type out of shared static state.
            SortVector sorter = new SortVector();
            for (int i = 0; i < Поля.length; i++) {
                if (Поля[i].getName().equals(FieldName)) {
                    sorter.NameField = Поля[i].getName();
                    String typeName = Поля[i].getType().getName();
                    // The type is matched by class name, so only tool.Date counts as a date.
                    if (typeName.equals("tool.Date")) {
                        sorter.TypeField = TYPE_DATE;
                    }
                    if (typeName.equals("java.lang.String")) {
                        sorter.TypeField = TYPE_STRING;
                    }
                    sorter.QSort(InVector, 0, InVector.size() - 1);
                    return;
                }
            }
            // Reached only when no public field has exactly this name.
            throw new Exception("не найдено поле [" + FieldName + "]");
        } catch (Exception ex) {
            throw new Exception("ошибка при сортировке вектора " + DebugStr + " " + ex.getMessage());
        }
    }
    private static void swap(Vector InVector, int i, int j) throws Exception {
        Object T = InVector.elementAt(i);
        InVector.setElementAt(InVector.elementAt(j), i);
        InVector.setElementAt(T, j);
    }


}
