package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Attribute;
import com.qualara.vis.specification.label.DescriptionGroupSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.Copyright;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
final class Utilities {

    private Utilities() {}
    
    /**
     * Only the first description of the group is turned into label text, after which every
     * description group under the label is removed.
     */
    static void transformLabelWithDescriptionGroup(DescriptionGroupSpecification dg, LabelSpecification ls) {
        ls.addText(getLabel(dg, 0));
        // Remove the "description group"
        DescriptionGroupSpecification[] dgs = ls.getDescriptionGroupSpecification();
        for (DescriptionGroupSpecification zap : dgs)
            ls.remove(zap);
    }

    
    /**
     * Determines whether every element in the collection is identical
     * to the given object.
     * @param c         Collection possibly containing nulls
     * @param v         value to test each member of the collection against
     * @return true if every member is the same reference as v
     */
    static boolean allIdentical(Collection<?> c, Object v) {
        // True for an empty collection; comparison is by reference, so equal but distinct objects
        // count as different.
        boolean result = true;
        for (Object vv : c)
            if (vv != v) {
                result = false;
                break;
            }
        
        return result;
    }
    
    
    /**
     * Uses a reflectively created array so the result has the runtime component type templateClass
     * rather than Object.
     */
    static <R> R[] toArray(Class<R> templateClass, List<R> list) {
        @SuppressWarnings("unchecked")
        R[] result = list.toArray((R[]) Array.newInstance(templateClass, list.size()));
        return result;
    }

    
    /**
     * The target is cast to AbstractSpecification; a target of any other type throws
     * ClassCastException.
     */
    private static String getLabel(DescriptionGroupSpecification dgs, int i) {
        AbstractSpecification spec = 
            (AbstractSpecification) dgs.getTarget();
        String key = dgs.getDescriptionSpecification()[i].getName();
        Attribute a = spec.getAttribute(key);
        // If neither "label" nor "sourceName" exists, a is null and toString throws
        // NullPointerException.
        if (key.equals("label") && a == null)
            // Fall back to the source name when there is no label attribute
            a = spec.getAttribute("sourceName");
        String result = a.toString();
        assert result != null;
        return result;
    }
    
}
