/*
 * Static helpers that turn a List of Integer values into an int array and join two int arrays.
 */
package com.qualara.vis.util;

import java.util.Iterator;
import java.util.List;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Corp Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ArrayUtilities
{
    public static int[] toIntArray(List list)
    {
        int[] ret=new int[list.size()];
        int i=0;
        for (Iterator it = list.iterator(); it.hasNext();)
        {
            // Each element must be an Integer; a null element throws NullPointerException on
            // unboxing.
            ret[i++] = ((Integer) it.next());
        }
        return ret;
    }

    public static int[] mergeArrays(int[] a1, int[] a2){
        if(a1.length==1 && a2.length==1){
            return new int[]{a1[0], a2[0]};
        }
        // The non-empty array is returned itself, not copied, so the caller shares it.
        if (a1.length == 0) return a2;
        if (a2.length == 0) return a1;
        // Elements of a1 come first, e.g. {1,2} and {3} give {1,2,3}.
        int[] ret = new int[a1.length + a2.length];
        System.arraycopy(a1, 0, ret, 0, a1.length);
        System.arraycopy(a2, 0, ret, a1.length, a2.length);
        return ret;
    }
}
