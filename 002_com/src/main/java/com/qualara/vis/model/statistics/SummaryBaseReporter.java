package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.specification.statistic.SummaryBaseType;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.stats.BasicStats;

/**
 * Represents an interface to get extra information from the ChartElement
 * when using a summary statistic whose base cannot be established from the data alone.
 */
@Copyright("\r\n\r\n(C) Copyright Example Vendor\r\n\r\n")
public interface SummaryBaseReporter {

	/**
	 * Get the base statistic.
	 */
	BasicStats getBase(SummaryBaseType base, Integer count, boolean explicit, int representativeRow) throws VisualizationException;

	/**
	 * Get the data tables implied by this statistic call and the method of establishing the base.
	 */
	DataSubset[] getDataTables(int representativeRow, Scale[] scales, SummaryBaseType base, Integer count, boolean explicit);


	/**
	 * Returns the case in the user file that corresponds to the given row in the table.
	 */
	int getCaseForRow(int rowNum);

}
