package com.qualara.vis.model.elementTable;

/**
 * Keeps track of filtered rows and filters indices.
 * 
 */
abstract class TableFilter {

	/**
	 * @return the number of rows included in this filter
	 */
	abstract int getFilteredLength();
	
	/**
	 * Filter an input array of row indices. This uses an internal unfiltered
	 * index to find which input rows are filtered.
	 * 
	 * @param input array of row indices
	 * @return the filtered array of row indices
	 */
	abstract int[] filterRows(int[] input);

	/**
	 * Transfrom internal index into filtered index
	 * 
	 * @param i unfiltered index
	 * @return corresponding filtered index
	 */
	abstract int filterForward(int i);
	/**
	 * Transform filtered index to internal unfiltered index. This does not
	 * destroy data from filtered index, just converts back to the internal
	 * index from the filtered index;
	 * 
	 * @param i filtered index
	 * @return corresponding internal unfiltered index
	 */
	abstract int filterBackward(int i);
	
	/**
	 * An identity filter: every index maps to itself, and the row array is returned unchanged.
	 */
	static final class NullFilter extends TableFilter {

		private final int count;

		NullFilter(int n) {
			this.count = n;
		}

		
		
		int getFilteredLength() {
			return count;
		}

		int[] filterRows(int[] input) {
			return input;
		}

		int filterForward(int i) {
			return i;
		}

		int filterBackward(int i) {
			return i;
		}
		
		public String toString() {
			return "NullFilter("+count+')';
		}
		
	}

	
	static final class BasicFilter extends TableFilter {

		private final boolean included[];
		private final int filteredLength;

		/**
		 * Duplicate rows in includeRows still count toward filteredLength, though they mark only
		 * one slot.
		 */
		BasicFilter(int includeRows[], int unfilteredLength) {
			this.filteredLength = includeRows.length;
			boolean tmp[] = new boolean[unfilteredLength];
			for (int i = 0; i < includeRows.length; i++) {
				tmp[includeRows[i]] = true;
			}
			included = tmp;
		}

		
		
		int getFilteredLength() {
			return filteredLength;
		}

		/**
		 * Returns the same array when nothing is excluded. Otherwise it returns a new array
		 * keeping the original order.
		 */
		int[] filterRows(int[] input) {
			int n = 0;
			for (int i = 0; i < input.length; i++) {
				if (!included[input[i]]) {
					n++;
				}
			}
			
			if (n == 0) {
				return input;
			}
			int tmp[] = new int[input.length - n];
			int at = 0;
			for (int i = 0; i < input.length; i++) {
				if (included[input[i]]) {
					tmp[at++] = input[i];
				}
			}
			return tmp;
		}

		/**
		 * Finds the i-th included row by a linear scan. With included {F,T,T}, index 1 maps to 2;
		 * an out-of-range index returns -1.
		 */
		int filterBackward(int i) {
			for (int j = 0; j < included.length; j++) {
				if (included[j]) {
					if (i == 0) {
						return j;
					}
					i--;
				}
			}
			return -1;
		}

		/**
		 * Counts included rows before i, giving -1 for excluded or out-of-range rows. With
		 * {F,T,T}, row 2 maps to 1.
		 */
		int filterForward(int i) {
			if (i < 0 || i >= included.length || !included[i]) {
				return -1;
			}
			int n = 0;
			for (int j = 0; j < i; j++) {
				if (included[j]) {
					n++;
				}
			}
			return n;
		}
		
		public String toString() {
			return "BasicFilter("+this.getFilteredLength()+')';
		}
		
	}
	
}
