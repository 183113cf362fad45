/*
 * Orders strings with the collator of the locale given at construction, fetching a collator
 * instance on each comparison; a null first string compares equal to anything.
 */
package com.qualara.vis.modelviewer.view.cluster;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class StringNoCaseComparator implements Comparator<String>
{
        private Locale locale;
        
        public StringNoCaseComparator(Locale locale)
        {
                this.locale = locale;
        }
        
        public int compare(String s1, String s2)
        {
                if (s1 == null)
                        return 0;
                
                return Collator.getInstance(this.locale).compare(s1,s2);
        }
}
