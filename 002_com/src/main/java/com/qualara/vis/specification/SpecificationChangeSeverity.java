package com.qualara.vis.specification;

import com.qualara.vis.util.Copyright;

/**
 * Describes the impact that a specification change will have on the graph.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n\r\n")
public class SpecificationChangeSeverity {

    private final boolean needsFullRebuild;
    private final int modifiedRow;
    private final boolean needsDataPass;

    /**
     * The default value for a change, used when no severity is given.
     * It needs both a full rebuild and a data pass.
     */
    public final static SpecificationChangeSeverity allChanged
            = new SpecificationChangeSeverity(true,true,-1);

    /**
     * Describes a change to the coordinate system of a graph. It needs neither a full
     * rebuild nor a data pass.
     */
    public final static SpecificationChangeSeverity coordinates
            = new SpecificationChangeSeverity(false,false,-1);
    
    /**
     * Creates a severity for a change to a single row that does not need a full
     * rebuild but does need a data pass.
     * @param newModifiedRow the modified row
     * @return the change severity
     */
    public static SpecificationChangeSeverity singleNonFacetRowChange(int newModifiedRow) {
        // Only this factory sets a real row. The shared constants use -1.
        return new SpecificationChangeSeverity(false,true,newModifiedRow);
    }

    private SpecificationChangeSeverity(boolean needsFullRebuild, boolean needsDataPass, int modifiedRow) {
        this.needsFullRebuild = needsFullRebuild;
        this.needsDataPass = needsDataPass;
        this.modifiedRow = modifiedRow;
    }

    public boolean needsFullRebuild() {
        return needsFullRebuild;
    }

    public int getModifiedRow() {
        return modifiedRow;
    }

    public boolean needsDataPass() {
        return needsDataPass;
    }
}
