/*
 * Strips a categorical domain from a dimension specification and leaves any other kind of domain
 * alone. The constructor passes the dimension to the base action, and updateDimension edits
 * whatever dimension it receives in place.
 */
package com.qualara.vis.action.dimension;

import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.util.Copyright;

/**
 * Removes the categorical domain from a dimension if it is present
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class RemoveCategoricalDimensionDomainAction extends AbstractBaseDimensionAction {

    /**
     * Creates RemoveCategoricalDimensionDomainAction for given dimension
     * @param dimSpec the dimension to remove the categorical domain from
     */
    public RemoveCategoricalDimensionDomainAction(
			DimensionSpecification dimSpec) {
        super( dimSpec );
    }

    /**
     * @see com.qualara.vis.action.dimension.AbstractBaseDimensionAction#updateDimension(DimensionSpecification)
     */
	@Override
	protected Specification updateDimension(DimensionSpecification dimSpec) {
		// A null dimension yields null instead of failing.
		if( null == dimSpec ) {
            
            return null;
        }
		
		AbstractSpecification domChild = dimSpec.getDomain();
		// Only a categorical domain triggers removal, so a dimension with another domain type or
		// no domain passes through unchanged.
		if( null != domChild && domChild instanceof CategoricalDomainSpecification ) {
			dimSpec.removeDomain();
		}
		// Returns the same instance it was given, even when nothing was removed.
		return dimSpec;
	}
}
