package com.qualara.vis.accelerator.util;

import com.qualara.vis.Source;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Set;

/**
 * An immutable view of the variables available in a particular state,
 * associated with a DataSpecification and the output variables inventoried
 * at a particular index level.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: Visualization Platform\r\n\r\n(C) Copyright IBM Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public abstract class SourceView {
	/**
	 * Returns the output variables recorded for the given input at the given index level.
	 */
	public abstract Set<? extends SourceVariableSpecification> getOutputVariables(
			DataSpecification input, int index);

	/**
	 * Binds the given input sources to this view, producing the Source
	 * used for the data.
	 * 
	 * @param sources
	 *            the input sources
	 * @return the bound Source
	 */
	public abstract Source bind(Source... sources);
}
