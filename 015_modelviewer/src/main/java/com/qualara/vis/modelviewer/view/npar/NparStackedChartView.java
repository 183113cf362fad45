/*
 * Base for stacked bar views of a nonparametric two-class comparison. The selected algorithm's
 * "Content" table is flattened into rows of category, type, value and tooltip, and these are
 * paired with the NparStackedBar.xml specification. getSources stores the total count in TotalN,
 * and getSpecification later uses it to scale the y axis to percentages, so getSources must run
 * first. Subclasses supply the category and type labels and the final spec changes.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class NparStackedChartView extends View
{
  /**
   * Column names of the array source, in the same order as each row array built in getSources.
   */
  protected static final String[] names = { "categories", "type", "value", "tooltip" };
  protected NparModel nparModel;
  private String titleResourceKey;
  /**
   * Set by getSources and read by setAxis; while it is null, the y-axis scaling is left unchanged.
   */
  Integer TotalN;
  
  public NparStackedChartView(ViewType viewType, DataModel dataModel, String titleResourceKey) {
    super(viewType, dataModel);
    this.nparModel = dataModel.getNparModel();
    this.titleResourceKey = titleResourceKey;
  }

  public List<Source> getSources(Locale locale)
    throws VisualizationException
  {
	final List<Source> sourceList = new ArrayList<Source>();
	Algorithm algorithm = nparModel.getSelectedAlgorithm();
	// TotalN is set before the table checks, so it is updated even when an empty source list is
	// returned.
	TotalN = getTotal(algorithm);
	StructuredTable structuredTable = algorithm.getStructuredTables().get("TwoClassComparison");
	if (structuredTable == null) {
		return sourceList;
	}
	SimpleTable simpleTable = structuredTable.getSimpleTableByName("Content");
	if (simpleTable == null) {
		return sourceList;
	}
	List<String[]> table = new ArrayList<String[]>();
	String[] rowNames = simpleTable.getRowNames();
	String[] columnNames = simpleTable.getColumnNames();
	// Each table row yields one output row per column. For example, 2 rows and 3 columns give 6
	// rows. All rows of one category share a tooltip with one line per column, showing that cell
	// as a percentage of TotalN.
	for (int i = 0; i < rowNames.length; i++) {
		String categorieString = getCategoryValue(rowNames[i], locale);
		String tooltipString = "";
		for (String columnName : columnNames) {
			String typeString = getTypeValue(columnName, locale);
			String formatedValue = FormatUtil.calculateFormattedPercent(locale, simpleTable.getColumnByName(columnName)[i], TotalN, 0, 0);
			tooltipString += typeString + " " + formatedValue + "\n";
		}
		if (tooltipString.length() > 0) {
			// Removes the trailing newline left by the last tooltip line.
			tooltipString = tooltipString.substring(0, tooltipString.length() - 1);
		}
		for (String columnName : columnNames) {
			// The raw cell value is stored, not the percentage; the axis scaling in setAxis
			// converts it for display.
			table.add(new String[] { categorieString, getTypeValue(columnName, locale), simpleTable.getColumnByName(columnName)[i], tooltipString });
		}
	}
	sourceList.add(new ArraySource(names, table, "embeddedSource"));
	return sourceList;
  }

  public VisualizationSpecification getSpecification(Locale locale)
    throws VisualizationException
  {
	final VisualizationSpecification spec = makeSpecFromResource("NparStackedBar.xml");
	ViewUtil.i18nLabelTextFromResource(spec, locale, "titleText", titleResourceKey);
    setAxis(spec, locale);
    modifySpecification(spec, locale);
    return spec;
  }

  private void setAxis(VisualizationSpecification spec, Locale locale) {
	  ViewUtil.i18nLabelTextFromResource(spec, locale, "yAxisText", "nparFrequency");
	  if(TotalN != null) {
		  FormatSpecification formatSpec = (FormatSpecification) spec.getSpecification("yAxisFormat");
		  // With a TotalN of 200 the factor is 0.5, so a raw count of 50 is shown as 50 percent's
		  // half, that is 25.
		  double scaleFactor = (double)100 / (double)TotalN;
		  formatSpec.setScalingFactor(scaleFactor);
	  }
  }
  
  /**
   * Reads the "TotalN" attribute of the "StatisticsResult" table and parses it as an integer.
   */
  Integer getTotal(Algorithm algorithm) {
	  StructuredTable structuredTable = algorithm.getStructuredTables().get("StatisticsResult");
	  String valueString = structuredTable.getAttributeValueByName("TotalN");
	  return Integer.parseInt(valueString);
  }
  
  /**
   * Called last in getSpecification, after the title and axis are set, so a subclass can override
   * those settings.
   */
  protected abstract void modifySpecification(VisualizationSpecification specification, Locale locale);

  /**
   * Turns a row name of the "Content" table into the category label for both the data and the
   * tooltip.
   */
  protected abstract String getCategoryValue(String category, Locale locale);
  
  /**
   * Turns a column name into the type label used in the data rows and at the start of each tooltip
   * line.
   */
  protected abstract String getTypeValue(String columnName, Locale locale);
}
