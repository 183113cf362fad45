package com.qualara.vis.util;

import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A factory class for Comparator objects which can sort
 * Strings and Numbers.  Takes rules about sort order and 
 * produces a Comparator object which will embody 
 * the rules specified in the constructor.
 *
 */
public class StringComparator implements Comparator {
    /**
     * Either may be null if construction failed in the static block.
     */
    public static final Comparator ASCENDING; // increasing from the front
    public static final Comparator DESCENDING; // increasing from the end
    private final int sortOrder;
    /* Map used for relabeling. Never change an element in one of these objects. */
    private final Map relabeling; // maps original Strings to the more human readable relabeling for sorting only.  Key value pairs are: ( {string,relabel} ...)
    private final List moveToBeginning; // Elements in this list will be moved to the beginning of the sequence
    private final List moveToEnd; // Elements in this list will be moved to the end of the sequence
    private static final Collator collator;

    static {
        StringComparator c1=null;
        StringComparator c2=null;
        try { // very unlikely to fail
            // Empty lists so basicCompare can call contains() without null checks; relabeling null
            // skips the relabel step.
            c1 = new StringComparator(1, null, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
            c2 = new StringComparator(-1, null, Collections.EMPTY_LIST, Collections.EMPTY_LIST);
        } catch(VisualizationException ex){
            Log.warning("StringComparator", "<static>", "Error making default comparators : "+ex.getMessage());
        }
        ASCENDING = c1;
        DESCENDING = c2;
        collator = Collator.getInstance();
    }

    /**
     * Rejects any element present in both moveToBeginning and moveToEnd, since its position would
     * be ambiguous.
     */
    private StringComparator(int sortOrder, Map relabeling, List moveToBeginning, List moveToEnd) throws VisualizationException {
        this.sortOrder = sortOrder;
        this.relabeling = relabeling;
        this.moveToBeginning = moveToBeginning;
        this.moveToEnd = moveToEnd;

        Iterator itr = moveToBeginning.iterator();
        while (itr.hasNext()) {
            Object o = itr.next();
            if(moveToEnd.contains(o)){
                throw new BadParameterException("moveToEnd", o.toString(), "ordering where same element is a member of 'moveToBeginning'");
            }
        }
    }

    public int compare(Object o1, Object o2){
        String s1 = (String)o1;
        String s2 = (String)o2;
    	// Relabels decide order first; ties fall back to the raw strings so distinct values with
    	// the same label stay distinct.
    	if( relabeling!=null ) {
    		String r1 = (String) relabeling.get(o1);
    		if( r1==null ) r1 = s1;
    		String r2 = (String) relabeling.get(o2);
    		if( r2==null ) r2 = s2;
    		int c = basicCompare(r1,r2);
    		if( c!=0 ) return c;
    	}
    	return basicCompare(s1,s2);
    }
    
    /**
     * Perform the *actual* comparison after the relabeling has occurred.
     */
    private int basicCompare( String s1, String s2) {
        // Pinned elements keep their list order whatever sortOrder is; descending does not reverse
        // them.
        if (moveToBeginning.contains(s1)) {
            if (moveToBeginning.contains(s2)) {
                // Earlier in moveToBeginning sorts first: e.g. s1 at index 0, s2 at 2 gives -2, so
                // s1 is treated as smaller.
                return moveToBeginning.indexOf(s1) - moveToBeginning.indexOf(s2);
            }
            return -1;
        } else if (moveToBeginning.contains(s2)) {
            return 1;
        } else if (moveToEnd.contains(s1)) {
            if (moveToEnd.contains(s2)) {
                // Earlier in moveToEnd sorts first here: s1 at 0, s2 at 2 gives -2.
                return moveToEnd.indexOf(s1) - moveToEnd.indexOf(s2);
            }
            return 1;
        } else if (moveToEnd.contains(s2)) {
            return -1;
        } else { // the general case which may be  comparing two numbers or two strings
            // Numbers compare by value, so "10" sorts after "9"; if either string is not numeric
            // both fall to text order.
            try {
                double n1 = Double.parseDouble(s1);
                double n2 = Double.parseDouble(s2);
                if (n1 < n2) {
                    return -sortOrder; // return the negative because s1 < s2 => s2 > s1
                } else if (n1 > n2) { // don't return positive if equal
                    return sortOrder;
                } else {
                    return 0;
                }
            } catch (Exception ex) { // the numbers were not parseable - do the string comp

                if (s1 == null) {
                    // A null string sorts after non-null ones in ascending order.
                    return (s2 == null ? 0 : sortOrder);
                } else if (s2 == null) {
                    return -sortOrder;
                }
                // Locale-aware collation of the default locale, flipped by sortOrder for
                // descending.
                return sortOrder * collator.compare(s1, s2);
            }
        }
    }
    /**
     * Factory method
     */
    public static Comparator makeComparator(boolean descending, Map relabeling, List moveToBeginning, List moveToEnd ) throws VisualizationException  {
    return new StringComparator(descending?-1:1, relabeling, moveToBeginning, moveToEnd);
    }
}
