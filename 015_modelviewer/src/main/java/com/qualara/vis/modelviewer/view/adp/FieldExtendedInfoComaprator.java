package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.modelviewer.datamodel.FieldExtendedInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This is a comparator used to compare fields based on their predictivePower value,
 * in descending order, with ties broken by the variable name.
 *
 */

public class FieldExtendedInfoComaprator implements Comparator<FieldExtendedInfo> {

    @Override
    public int compare(FieldExtendedInfo o1, FieldExtendedInfo o2) {

        if (null == o1 && null == o2) return 0;
        // Nulls sort after all non-null fields.
        if (null == o1) return 1;
        if (null == o2) return -1;

        return comparePredictivePower(o1,o2);
    }

    /**
     * Compare two objects based on their predictivePower.
     *
     */
    protected int comparePredictivePower(FieldExtendedInfo o1,FieldExtendedInfo o2){

        //first the measure
        // Reverse order for m2 - m1
    	int res = comparePredictivePower(getFieldPredictivePower(o1), 
    			getFieldPredictivePower(o2));

        // Ties fall back to ascending variable name, so equal powers keep a fixed order.
        return (res != 0) ? res : o1.getVariableName().compareTo(o2.getVariableName());
    }
    
    /**
     * Override this in subclasses to compare some other measure, and in this case do not override
     * {@link #compare(FieldExtendedInfo, FieldExtendedInfo)}.
     * @param o
     * @return
     */
    protected Double getFieldPredictivePower(FieldExtendedInfo o) {
    	return o.getPredictivePower();
    }


    protected int comparePredictivePower(Double m1, Double m2){
        //first the measure
        // Reverse order for m2 - m1
        if (null == m1 && null == m2) return 0;
        // A missing power sorts after any known one.
        if (null == m1) return 1;
        if (null == m2) return -1;

        // Values are compared exactly, so only equal values go to the name; example: 0.50003
        // sorts before 0.5.
        return Double.compare(m2, m1);
    }
    
    public static List<FieldExtendedInfo> getSortedPage(
    		List<FieldExtendedInfo> inputFields,
    		Comparator<FieldExtendedInfo> comparator,
    		int pageSize,
    		int page) {

    	// Sorts the caller's list in place, and the returned page is a view backed by it.
    	Collections.sort(inputFields, comparator);
    	int len = inputFields.size(); 
    	// Example: 25 items, page size 10 gives lastPage 2; page 2 or higher returns items 20 to
    	// 24. A page size of zero throws ArithmeticException.
    	int lastPage = len/pageSize;
        // When len is an exact multiple, page lastPage or beyond returns an empty list.
        if (page >= lastPage) {
        	return inputFields.subList(lastPage*pageSize, inputFields.size());
        }
        return inputFields.subList(page*pageSize, page*pageSize+pageSize);     	
    }

    public static List<FieldExtendedInfo> getSortedPage(
    		List<FieldExtendedInfo> inputFields,
    		int pageSize,
    		int page) {
        return getSortedPage(inputFields, new FieldExtendedInfoComaprator(), pageSize, page);
    }

}
