/*
 * Sends warning messages to three panels of the nonparametric test view by exact message code. Two
 * static code lists are filled once when the class loads. The homogeneous subset filter and the
 * pairwise filter each accept only codes in their own list. The samples filter accepts every code
 * found in neither list. The two lists share no code, so each message is accepted by exactly one
 * of the three filters. Each getter returns a new, stateless filter instance.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.WarningMessage;
import com.qualara.vis.modelviewer.datamodel.WarningMessageFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * This class provides warning message filters for different panels of the nonparametric test view. Current
 * implementation is based on hard-coded warning message code values.
 * 
 */
public class WarningMessageFilterFactory {

    /**
     * Codes are compared as exact strings through List.contains; no shown code changes these lists
     * after class initialization.
     */
    private static List<String> homoSubsetViewMessageCodeList;
    private static List<String> pairwiseViewMessageCodeList;
    static{
        homoSubsetViewMessageCodeList = new ArrayList<String>();
        pairwiseViewMessageCodeList = new ArrayList<String>();
        homoSubsetViewMessageCodeList.add("222331");
        homoSubsetViewMessageCodeList.add("222332");
        homoSubsetViewMessageCodeList.add("222334");
        homoSubsetViewMessageCodeList.add("220013");
        
        pairwiseViewMessageCodeList.add("222328");
        pairwiseViewMessageCodeList.add("222329");
        pairwiseViewMessageCodeList.add("222333");
        
        homoSubsetViewMessageCodeList.add("221217");
        homoSubsetViewMessageCodeList.add("221218");
        homoSubsetViewMessageCodeList.add("222116");
        homoSubsetViewMessageCodeList.add("222117");
        homoSubsetViewMessageCodeList.add("222221");
        homoSubsetViewMessageCodeList.add("222222");
        homoSubsetViewMessageCodeList.add("222335");
        homoSubsetViewMessageCodeList.add("222336");
        homoSubsetViewMessageCodeList.add("221814");
        homoSubsetViewMessageCodeList.add("221816");
        homoSubsetViewMessageCodeList.add("221914");
        homoSubsetViewMessageCodeList.add("221916");
        
        pairwiseViewMessageCodeList.add("221219");
        pairwiseViewMessageCodeList.add("221220");
        pairwiseViewMessageCodeList.add("222118");
        pairwiseViewMessageCodeList.add("222119");
        pairwiseViewMessageCodeList.add("222223");
        pairwiseViewMessageCodeList.add("222224");
        pairwiseViewMessageCodeList.add("222337");
        pairwiseViewMessageCodeList.add("222338");
        pairwiseViewMessageCodeList.add("221813");
        pairwiseViewMessageCodeList.add("221815");
        pairwiseViewMessageCodeList.add("221913");
        pairwiseViewMessageCodeList.add("221915");
    }
    
    public static WarningMessageFilter getSamplesViewWarningMessageFilter() {
        return new SamplesViewWarningMessageFilter();
    }
    
    public static WarningMessageFilter getHomogeneousSubsetViewWarningMessageFilter() {
        return new HomogeneousSubsetViewWarningMessageFilter();
    }
    
    public static WarningMessageFilter getPairwiseViewWarningMessageFilter() {
        return new PairwiseViewWarningMessageFilter();
    }
    
    private static class SamplesViewWarningMessageFilter implements WarningMessageFilter {

        public boolean isNeeded(WarningMessage msg) {
            // Accepts the complement of both lists, so a message with an unlisted code, or a null
            // code, shows only in the samples panel.
            if(homoSubsetViewMessageCodeList.contains(msg.getCode())||pairwiseViewMessageCodeList.contains(msg.getCode()))
                return false;
            else
                return true;
        }
    }
    
    private static class HomogeneousSubsetViewWarningMessageFilter implements WarningMessageFilter {

        public boolean isNeeded(WarningMessage msg) {
            // Accepts only codes in the homogeneous subset list.
            if (homoSubsetViewMessageCodeList.contains(msg.getCode()))
                return true;
            return false;
        }
    }

    private static class PairwiseViewWarningMessageFilter implements WarningMessageFilter {

        public boolean isNeeded(WarningMessage msg) {
            // Accepts only codes in the pairwise list.
            if (pairwiseViewMessageCodeList.contains(msg.getCode()))
                return true;
            return false;
        }
    }

}
