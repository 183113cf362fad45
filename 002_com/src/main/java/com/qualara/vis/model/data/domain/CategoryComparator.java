/*
 * Orders objects by their position in the sorter's category list, with nulls placed last.
 */
package com.qualara.vis.model.data.domain;

import java.util.Comparator;
import java.util.Iterator;

class CategoryComparator implements Comparator {

	private CategorySorter sorter;
	
	CategoryComparator(CategorySorter sorter) {
		this.sorter = sorter;
	}
	
	public int compare(Object o1, Object o2) {
		if(o1 == o2) return 0;
		
		if(o1 == null) return 1;
		if(o2 == null) return -1;
		
		if(o1.equals(o2)) return 0;
		
		// Whichever argument appears first in the list sorts earlier, so a listed object always
		// precedes an unlisted one.
		for(Iterator iter = sorter.getCategories().iterator(); iter.hasNext(); ) {
			Object cat = iter.next();
			if(cat.equals(o1)) return -1;
			if(cat.equals(o2)) return 1;
		}
		
		//neither of them is among our known categories so do nothing
		return 0;
	}

}
