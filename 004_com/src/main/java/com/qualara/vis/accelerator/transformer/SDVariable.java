package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.accelerator.name.FieldName;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Coordinates the creation of the names for the SD variables
 */
@Copyright("\r\n" + 
"\r\n" + 
"Licensed Materials - Property of IBM\r\n" + 
"\r\n" + 
"IBM SPSS Products: Visualization Platform\r\n" + 
"\r\n" + 
"(C) Copyright IBM Corp. 2003, 2011\r\n" + 
"\r\n" + 
"US Government Users Restricted Rights - Use, duplication or\r\n" + 
"disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" + 
"\r\n" + 
"")
public final class SDVariable {
    private final FieldName mean;
    private final FieldName sd;
    private final FieldName distribution;
    private final FieldName originalSourceName;
    private final String label;

    /**
     * The original source specification supplies the unique identifier for the
     * column from which all the other columns are derived. In particular it 
     * supplies the original source name and the label.
     * If the label is null, it will be initialized to be the source name.
     * @throws NullPointerException if the source specification is null
     */
    SDVariable(final SourceVariableSpecification sourceSpecification) {
        // The source name becomes the base of all derived names, and its label is kept when
        // present.
        this(new FieldName(sourceSpecification.getSourceName()), sourceSpecification.getLabel());
    }

    /**
     * @throws NullPointerException if "originalSourceName" is null
     */
    private SDVariable(final FieldName originalSourceName, final String label) {
        if (originalSourceName == null) {
            throw new NullPointerException("\"originalSourceName\" is null");
        }
        this.originalSourceName = originalSourceName;
        // For a source name "x" the derived columns are "x_mean", "x_sd" and "x_distribution".
        mean = new FieldName(originalSourceName.getId() + "_mean");
        sd = new FieldName(originalSourceName.getId() + "_sd");
        distribution = new FieldName(originalSourceName.getId()
                + "_distribution");
        if (label != null) {
            this.label = label;
        } else {
            // A null label falls back to the source name id, so getLabel never returns null.
            this.label = this.originalSourceName.getId();
        }
    }

    String getMean() {
        return mean.getId();
    }

    String getSD() {
        return sd.getId();
    }

    String getDistribution() {
        return distribution.getId();
    }

    /**
     * @return the id of the original source name
     */
    String getOriginalSourceName() {
        return originalSourceName.getId();
    }

    /**
     * @return the label, or the original source name if no label was given
     */
    String getLabel() {
        return label;
    }

    public static final class Debugger { 

        /**
         * Builds an instance with no label, so its label equals the source name id.
         */
        public static SDVariable makeInstance(final FieldName originalSourceName) {
            return new SDVariable(originalSourceName, null);
        }
    }
}
