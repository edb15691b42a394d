package tool;

public class SortDateArray {
	protected static void QSort(Date[] a, int lo0, int hi0) {
		int lo = lo0;
		int hi = hi0;
		if (hi0 > lo0) {
			/* Arbitrarily establishing partition element as the midpoint of
			* the array.
			*/
			Date mid = a[(lo0 + hi0) / 2];
			while (lo <= hi) {
				/* find the first element that is greater than or equal to 
				 * the partition element starting from the left Index.
				 */
				while ((lo < hi0) && (a[lo].before(mid))) {
					++lo;
				}
				/* find an element that is smaller than or equal to 
				 * the partition element starting from the right Index.
				 */
				while ((hi > lo0) && (a[hi].after(mid))) {
					--hi;
				}
				if (lo <= hi) {
					// a[lo] and a[hi] are out of order and need to be swaped
					swap(a, lo, hi);
					++lo;
					--hi;
				}
			}
			/* If the right index has not reached the left side of array
			 * must now sort the left partition.
			 */
			if (lo0 < hi) {QSort(a, lo0, hi);}
			/* If the left index has not reached the right side of array
			 * must now sort the right partition.
			 */
			if (lo < hi0) {QSort(a, lo, hi0);}
		}
	}

	public static void sort(Date[] InputArray, int Lo, int Hi) {QSort(InputArray, Lo, Hi - 1);}

	protected static void swap(Date[] a, int i, int j) {
		Date T = a[i];
		a[i] = a[j];
		a[j] = T;
	}
}
