package com.qualara.vis.action.aesthetic;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Copyright;

/**
 * Add a SummaryStatistic child of a given type to an instance of
 * AestheticSpecification
 */
@Copyright("\r\n" +
"\r\n" +
"Licensed Materials - Property of Example Vendor\r\n" +
"\r\n" +
"Example Vendor Products: Visualization Platform\r\n" +
"\r\n" +
"(C) Copyright Example Vendor Inc. 2003, 2011\r\n" +
"\r\n" +
"US Government Users Restricted Rights - Use, duplication or\r\n" +
"disclosure restricted by GSA ADP Schedule Contract with Example Vendor Inc.\r\n" +
"\r\n")
public class AddSummaryStatisticToAestheticAction extends SpecificationAction {

    private final SummaryType type;

    /**
     * Construct the action with MEAN as the default method for the summary
     */
    public AddSummaryStatisticToAestheticAction() {
	this(SummaryType.MEAN);
    }

    /**
     * Construct the action for the method specified in the parameter
     * 
     * @param type
     *            the type of SummaryStatistic to create
     */
    public AddSummaryStatisticToAestheticAction(SummaryType type) {
	super(ACTS_ON_TARGET);
	this.type = type;
    }

    /**
     * Check that the target is an AestheticSpecification
     */
    @Override
    public void setTargetSpec(Specification target) {
	// A null target also fails instanceof, so null is rejected with the same exception.
	if (target instanceof AestheticSpecification) {
	    super.setTargetSpec(target);
	} else {
	    throw new IllegalArgumentException(
		    "Target must be an AestheticSpecification");
	}
    }

    @Override
    public Specification modifyTarget(AbstractSpecification target,
	    VisualizationSpecification top) throws VisualizationException {
	// The target argument is ignored. The spec comes from setTargetSpec, which guarantees the cast
	// succeeds.
	final AestheticSpecification aes = (AestheticSpecification) getTargetSpec();
	// The summary always uses the method fixed at construction, MEAN for the no-argument
	// constructor.
	aes.setSummaryChild(new SummaryStatisticSpecification(type));
	return aes;
    }

}
