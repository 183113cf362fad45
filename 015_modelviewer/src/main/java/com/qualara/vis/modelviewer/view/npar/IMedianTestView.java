/*
 * Box-plot view for the median test that adds a blue grand-median guide line with a localized
 * label and two transparent interval elements whose tooltips carry the per-group GTMedian and
 * STMedian counts. createRowValues returns only the group index for the box plot and puts two
 * extra rows per group into intervalRowList. getSources publishes whatever has been collected
 * there as intervalSource and then empties the list. modifySpecification reads the grand median
 * from the selected algorithm's BoxPlotInfo table, places the guide and label, and binds
 * intervalSource columns to the interval elements.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.variable.DefineSourceVariableAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IMedianTestView extends BoxPlotView {

	/**
	 * Rows for intervalSource, two per group, filled by createRowValues and emptied by getSources
	 * once they have been passed to an ArraySource.
	 */
	private List<String[]> intervalRowList = new ArrayList<String[]>();
	
	/**
	 * Column names of intervalSource; their order must match the five-element rows built in
	 * createRowValues. Category, highValue and lowValue are bound to x, highy and lowy, while
	 * GTmean and STmean feed the tooltips.
	 */
	private String[] names = { "Category", "highValue", "GTmean", "lowValue", "STmean"};
	
	public IMedianTestView(DataModel dataModel) {
		super(dataModel);
	}

	@Override
	public List<Source> getSources(Locale locale) throws VisualizationException {
		List<Source> sourceList = super.getSources(locale);
		sourceList.add( new ArraySource( names, intervalRowList, "intervalSource") );
		// Clearing after the list is handed to the source keeps rows from piling up across
		// repeated calls.
		intervalRowList.clear();
		
		return sourceList;
	}
	
	@Override
	protected String[] createRowValues(StructuredTable structuredTable, Locale locale) {
		String index = structuredTable.getAttributeValueByName("GroupIndex");
		
		// GTMedian and STMedian must be integer strings, or parseInt throws NumberFormatException.
		Integer geatThan = Integer.valueOf(Integer.parseInt(structuredTable.getAttributeValueByName("GTMedian")));
		String getThanSide = FormatUtil.getFormattedValue(locale, geatThan, 0, Integer.MAX_VALUE, 0, 3);
		Integer smallerThanSide = Integer.valueOf(Integer.parseInt(structuredTable.getAttributeValueByName("STMedian")));
		String percent = FormatUtil.getFormattedValue(locale, smallerThanSide, 0, Integer.MAX_VALUE, 0, 3);
		
		// Only the first row of the Box table is used: positions 0, 2 and 4 are read as the box
		// minimum, median and maximum and converted for the y variable's data type.
		String[] eachRow = structuredTable.getSimpleTableByName("Box").getRowList().get(0);
		String minInBox = DataType.transfer(yVariable, eachRow[0]);
		String median = DataType.transfer(yVariable, eachRow[2]);
		String maxInBox = DataType.transfer(yVariable, eachRow[4]);
		
		// Two rows per group give each interval two y values: highy gets the maximum and the
		// median, and lowy gets the minimum and the median. For a box row of 10, _, 20, _, 30 the
		// high pair is 30 and 20 and the low pair is 10 and 20. The RANGE statistic then spans 20
		// to 30 for the upper interval and 10 to 20 for the lower one. Both rows repeat the same
		// counts.
		intervalRowList.add(new String[] {index, maxInBox, getThanSide, minInBox, percent});
		intervalRowList.add(new String[] {index, median, getThanSide, median, percent});
		
		// Only the group index goes into the box-plot row; the counts and box values read here
		// travel through intervalRowList.
		return new String[]{index};
	}
	
	@Override 
	protected void modifySpecification(VisualizationSpecification visualSpec, Locale locale) 
		throws VisualizationException {
		
		ViewUtil.i18nLabelTextFromResource(visualSpec, locale, "titleText", "MedianTestView");
		FormatUtil.setVariableIndexValueRelabeling(visualSpec, "Category", xVariable.getValueIndexMap());
		GraphSpecification graphSpec = visualSpec.findDescendantsOfType(GraphSpecification.class)[0]; 
		
		
		Algorithm algorithm = dataModel.getNparModel().getSelectedAlgorithm();
		Map<String,StructuredTable> tableMap = algorithm.getStructuredTables();
		// The selected algorithm must provide a BoxPlotInfo table holding a GrandMedian attribute.
		StructuredTable stableBoxPlot = tableMap.get("BoxPlotInfo");
		String sGrandMedian = stableBoxPlot.getAttributeValueByName("GrandMedian");
		
		// The unformatted median is kept for positioning the guide and for date formatting, and
		// sGrandMedian becomes the display text.
		String rawGrandMedian = sGrandMedian;
		sGrandMedian = FormatUtil.getFormattedValue(locale, sGrandMedian, 2, 2);
		
		StyleSpecification style = new StyleSpecification();
		style.setColor(NamedColor.getColor("blue"));
		LineGuideSpecification guide = new LineGuideSpecification();
		guide.setStyle(style);
		
		// Formatted or date/time y variables need the guide position in the data's own
		// representation, so the raw median goes through toDateOrTime. A time-only result gets a
		// 1970-01-01 date prefix and a .000 suffix to form a full timestamp. The label text is
		// redone with DataType.format in place of the earlier numeric formatting.
		if(DataType.needFormat(yVariable) || yVariable.getDataTypeAsObject().isDateOrTime()){
			String grandMedian = yVariable.getDataTypeAsObject().toDateOrTime(rawGrandMedian);
			if(yVariable.getDataTypeAsObject().isTime()) {
				grandMedian = "1970-01-01T" + grandMedian + ".000";
			}
			guide.setY(new DataValue(grandMedian));
			sGrandMedian = DataType.format(rawGrandMedian, yVariable, locale);
			
		}else{
			// For a plain numeric y, the guide sits at the raw median string.
			guide.setY(new DataValue(rawGrandMedian));
		}
		
		graphSpec.addGuide(guide);
		
		LabelFrameSpecification labelFrame = new LabelFrameSpecification();
		LabelSpecification labelSpec = new LabelSpecification();
		labelSpec.addText(ModelViewerInternationalization.getLocalizedMessage("GrandMedian", new Object[]{sGrandMedian}, locale));
		// The same blue style object is given to both the guide and the label.
		style.setFontBold(false);
		labelSpec.setStyle(style);
		labelFrame.setLabelChild(labelSpec);
		// The label frame takes a width location, a bottom length of 35% and a right location tied
		// to the graph.
		labelFrame.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.WIDTH, null));
		labelFrame.addLocation(ViewUtil.cteateLocationSpecification(LocationPartType.BOTTOM, new Length("35%")));
		labelFrame.addLocation(ViewUtil.createLocationSpecificationWithTarget(LocationPartType.RIGHT, graphSpec, false));
		visualSpec.addFrame(labelFrame);
	
		
		// Registers intervalSource and defines x, highy and lowy from its Category, highValue and
		// lowValue columns; Category is defined with true and the two y columns with false.
		visualSpec.addData(new UserSourceSpecification("intervalSource"));
		List<DefineSourceVariableAction> defineVarActionList = new LinkedList<DefineSourceVariableAction>();
		defineVarActionList.add(new DefineSourceVariableAction("Category", Boolean.valueOf(true), "intervalSource", "x"));
		defineVarActionList.add(new DefineSourceVariableAction("highValue", Boolean.valueOf(false), "intervalSource", "highy"));
		defineVarActionList.add(new DefineSourceVariableAction("lowValue", Boolean.valueOf(false), "intervalSource", "lowy"));
		CompositeAction compositeAction = new CompositeAction(defineVarActionList.toArray(new DefineSourceVariableAction[defineVarActionList.size()]));
		compositeAction.modify(visualSpec);
		
		String tooltipsNumber = ModelViewerInternationalization.getLocalizedMessage("labelForN", locale);
		// The high interval carries the GTmean count and the low interval carries the STmean
		// count, each after the localized N label.
		addIntervalForTooltips(visualSpec, "intervalSource", "x", "highy", "GTmean", tooltipsNumber);
		addIntervalForTooltips(visualSpec, "intervalSource", "x", "lowy", "STmean", tooltipsNumber);
		
		// intervalSource holds date/time values as strings, so highy and lowy get the y variable's
		// input pattern to parse them.
		if(yVariable.getDataTypeAsObject().isDateOrTime()){
			((SourceVariableSpecification) visualSpec.getSpecification("highy")).setInputDateFormatPattern(DataType.getInputString(yVariable));
			((SourceVariableSpecification) visualSpec.getSpecification("lowy")).setInputDateFormatPattern(DataType.getInputString(yVariable));
		}
	
	}
	
	/**
	 * Adds to the first graph one interval on x and the given y variable, drawn with transparent
	 * primary and secondary colors and a RANGE summary. Its tooltip shows variableName from
	 * sourceName after the localized N label.
	 */
	private void addIntervalForTooltips(VisualizationSpecification visualSpec, String sourceName, String xName, 
			String yName, String variableName, String tooltipsNumber) throws VisualizationException {
		
		IntervalSpecification interval = new IntervalSpecification();
		interval.setX((VariableSpecification) visualSpec.getSpecification(xName));
		interval.setY((VariableSpecification) visualSpec.getSpecification(yName));
		StyleSpecification variableStyle = new StyleSpecification();
		variableStyle.setColor(NamedColor.getColor("transparent"));
		variableStyle.setSecondaryColor(NamedColor.getColor("transparent"));
		interval.setStyle(variableStyle);
		interval.addStatistic(new SummaryStatisticSpecification(SummaryType.RANGE));
		GraphSpecification graphSpec = visualSpec.findDescendantsOfType(GraphSpecification.class)[0]; 
		graphSpec.addElement(interval);
		DefineSourceVariableAction defineVarAction = new DefineSourceVariableAction(variableName, Boolean.valueOf(true), sourceName, variableName);
		ViewUtil.addTooltipsForTarget(new DefineSourceVariableAction[]{defineVarAction}, tooltipsNumber+"=$[1]$", interval, visualSpec);
		
	}
	
}
