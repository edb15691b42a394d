package tool;

import java.util.Vector;

public class SortSummChargeVector {
    /**
     * Ascending order as defined by the pivot's compareTo. For an empty vector hi0 is -1 and
     * nothing happens.
     */
    public static void QSort(Vector InVector,int lo0,int hi0) {
        int lo = lo0;
        int hi = hi0;
        if (hi0 > lo0) {
            // The middle element must be Comparable and accept every element of the range in
            // compareTo. Swaps move it but do not replace it as the pivot.
            Comparable mid = (Comparable) InVector.elementAt((lo0 + hi0) / 2);
            while (lo <= hi) {
                // indices move towards each other, swapping the elements out of order with the middle one
                while ((lo < hi0) && (mid.compareTo(InVector.elementAt(lo)) > 0)) {++lo;}
                // mid.compareTo(x) < 0 means x is greater than the pivot, so this scan stops at
                // anything not greater.
                while ((hi > lo0) && (mid.compareTo(InVector.elementAt(hi)) < 0)) {--hi;}
                if (lo <= hi) {
                    swap(InVector, lo, hi);
                    ++lo;
                    --hi;
                }
            }
            if (lo0 < hi) {QSort(InVector, lo0, hi);}
            if (lo < hi0) {QSort(InVector, lo, hi0);}
        }
    }
    /**
     * Sorts the elements of the vector (sums, compared as Comparable) in ascending order.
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
