package tool;

import java.util.Vector;

public class SortDateVector {
    
    protected static void QSort(Vector InVector, int lo0, int hi0) {
        int lo = lo0;
        int hi = hi0;
        if (hi0 > lo0) {
            /* Arbitrarily establishing partition element as the midpoint of
			* the array.
			*/
            Date mid = (Date ) InVector.elementAt((lo0 + hi0) / 2);
            while (lo <= hi) {
                /* find the first element that is greater than or equal to 
				 * the partition element starting from the left Index.
				 */
                while ((lo < hi0) && (((Date )InVector.elementAt(lo)).before(mid))) {
                    ++lo;
                }
                /* find an element that is smaller than or equal to 
				 * the partition element starting from the right Index.
				 */
                while ((hi > lo0) && (((Date )InVector.elementAt(hi)).after(mid))) {
                    --hi;
                }
                if (lo <= hi) {
                    // a[lo] and a[hi] are out of order and need to be swaped
                    swap(InVector, lo, hi);
                    ++lo;
                    --hi;
                }
            }
            /* If the right index has not reached the left side of array
			 * must now sort the left partition.
			 */
            if (lo0 < hi) {QSort(InVector, lo0, hi);}
            /* If the left index has not reached the right side of array
			 * must now sort the right partition.
			 */
            if (lo < hi0) {QSort(InVector, lo, hi0);}
        }
    }

    /**
     * Sort a vector of dates in ascending order.
     */
    public static void sort(Vector InVector) {QSort(InVector, 0, InVector.size() - 1);}

    /**
    * Method to handle the rearrangement of the array if two objects are out of sequence.
     */
    protected static void swap(Vector InVector, int i, int j) {
        Object T = InVector.elementAt(i);
        InVector.setElementAt(InVector.elementAt(j), i);
        InVector.setElementAt(T, j);
    }
}
