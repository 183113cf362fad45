package com.qualara.vis.accelerator.transformer;

import com.qualara.vis.Row;
import com.qualara.vis.accelerator.util.DoublingIterator;
import com.qualara.vis.accelerator.util.ModifiableRow;
import com.qualara.vis.accelerator.util.VariableDictionary;
import com.qualara.vis.accelerator.util.VariableDictionarys;
import com.qualara.vis.util.Copyright;

import java.util.Iterator;

/** I am abstract so as to not have to implement modify */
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
abstract class OutputIterator<QI extends Row, QO extends Row> extends DoublingIterator<QI, QO> {
	/**
	 * Defines the extra tiny bit of state necessary
	 * 
	 * @param dd the dictionary supplying the string and double variables
	 * @param base the input rows
	 * @param copies the number of copies of the base to emit
	 */
	OutputIterator(final VariableDictionary dd, final Iterator<QI> base, final int copies) {
		// The dictionary's string and double variables tell the base iterator which values to
		// carry into each copy.
		super(base, 
				VariableDictionarys.getStringVariables(dd),
				VariableDictionarys.getDoubleVariables(dd),
				copies);
	}
	/**
	 * Defines the extra variables to write out
	 * 
	 * @param writableRow  the output row to add to
	 */
	@Override
	protected abstract QO modify(ModifiableRow writableRow, int copy);
}
