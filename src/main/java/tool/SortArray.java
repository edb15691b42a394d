package tool;

import java.lang.reflect.Field;

/*
 * Сортировка произвольного массива
 * 
 */
public class SortArray {
    // массив, который хотим отсортировать
    private Object[] array;
    // поле, по которому идет сортировка  
    private String compare_field;
    // Тип поля, по которому идет сортировка  
    private int TypeField = -1;
    /**
     * TypeField starts at -1, so a sort field that is not a String stays unknown and compare
     * throws.
     */
    private int TYPE_STRING = 0;
    /**   
     * @param _array  - сортируемый массив
     * @param _compare_field - поле, по которому идет сравнение (сортировка) массива
     */
    public SortArray(Object[] _array, String _compare_field) throws Exception {
        array = _array;
        compare_field = _compare_field;
        // An empty array is left as it is and no field lookup is done.
        if (_array.length == 0) return;
        // Only public fields of the first element's class are searched, by exact name. If none
        // matches, the constructor returns without sorting.
        Field[] Поля = _array[0].getClass().getFields();
        for (int i = 0; i < Поля.length; i++) {
            if (Поля[i].getName().equals(compare_field)) {
                compare_field = Поля[i].getName();
                String typeName = Поля[i].getType().getName();
                if (typeName.equals("java.lang.String")) {
                    TypeField = TYPE_STRING;
                }
                
                // Sorting runs inside the constructor and reorders the caller's own array, not a
                // copy.
                go(0,array.length-1);
                return;
            }
        }

    }
    /*
     * если A больше B то > 0;
     * если A меньше B то < 0;
     * если A равно  B то = 0;
     */
    public int compare(Object inA, Object inB) throws Exception{
        int res=0;
        String A=null;
        String B=null;
        try {
            if (TypeField==TYPE_STRING) {
                A = (String) inA.getClass().getField(compare_field).get(inA);
                B = (String) inB.getClass().getField(compare_field).get(inB);
                // A null field value in A throws NullPointerException, which is rewrapped below
                // with both values.
                res = A.compareTo(B);
            } else {
                throw new Exception("не известный тип поля : [" + TypeField + "]");
            }
        } catch (Exception ex) {
            // This also catches the unknown-type exception above, so every failure leaves as a
            // plain Exception naming the field.
            throw new Exception("SortArray.compare, " + compare_field+" A:["+A+"], B:["+B+"]" + ex.getMessage());
        }
        return res;
    }
    /**
     * Sorts array[lo0..hi0] inclusive in ascending order; equal keys may change their relative
     * order.
     */
    public void go(int lo0,int hi0) throws Exception {
        int lo = lo0;
        int hi = hi0;
        try {
            if (hi0 > lo0) {
                /* Arbitrarily establishing partition element as the midpoint of
                 * the array.
                 */
                Object mid = array[ (lo0 + hi0) / 2];
                while (lo <= hi) {
                    /* find the first element that is greater than or equal to 
                     * the partition element starting from the left Index.
                     */
                    while ( (lo < hi0) && (compare(array[lo], mid) < 0)) {
                        ++lo;
                    }
                    /* find an element that is smaller than or equal to 
                     * the partition element starting from the right Index.
                     */
                    while ( (hi > lo0) && (compare(array[hi], mid) > 0)) {
                        --hi;
                    }

                    // Both scans stop on elements equal to the pivot, so those are swapped too.
                    // Stepping past the swapped pair guarantees the loop ends.
                    if (lo <= hi) {
                        swap(lo, hi);
                        ++lo;
                        --hi;
                    }
                }
                /* If the right index has not reached the left side of array
                 * must now sort the left partition.
                 */
                if (lo0 < hi) {go( lo0, hi);}
                /* If the left index has not reached the right side of array
                 * must now sort the right partition.
                 */
                if (lo < hi0) {go( lo, hi0);}
            }
        } catch (Exception ex) {
            // Each recursion level wraps the message again, so it lists hi and lo for every depth.
            throw new Exception  ("\r\n" + "ошибка при сортировки (hi :" + hi + " lo:" + lo + ")" + ex.getMessage());
        }
    }
    private void swap(int i,int j) {
        Object T = array[i];
        array[i] = array[j];
        array[j] = T;
    }
}
