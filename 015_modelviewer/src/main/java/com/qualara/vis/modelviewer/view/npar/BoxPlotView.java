/*
 * Builds the data source and chart specification for a box plot of a nonparametric algorithm's
 * output, with one box per group. getSources reads the selected algorithm's fields and its
 * BoxPlotInfo table. It turns each group's five-number summary and outliers into value rows
 * through SourceCreator, and labels outliers with record IDs through the shared recordID map,
 * which it clears after each group. getSources must run before getSpecification, because only
 * getSources sets xVariable and yVariable. Subclasses supply modifySpecification and may add
 * category columns.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.TableBaseNode;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.DataType;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.util.SourceCreator;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class BoxPlotView extends View
{
	/**
	 * Set by getSources from the selected algorithm's field parameter list: entry 1 becomes the
	 * x-axis variable and entry 0 the y-axis variable.
	 */
	protected DataField xVariable;
	protected DataField yVariable;
	
	//outlier value -> record id of the outlier, used as the point label
	private Map<Double,Integer> recordID=new HashMap<Double,Integer>(); 
	
	public BoxPlotView(DataModel dataModel)
	{
		super(ViewType.NPAR_ONESAMPLETEST, dataModel);
	}

	public List<Source> getSources( Locale locale) throws VisualizationException
	{
		List<Source> sources = new ArrayList<Source>();
		List<String []> boxPlotList = new ArrayList<String []>();
		
		Algorithm algorithm =dataModel.getNparModel().getSelectedAlgorithm();
		List fieldParameterValueList=algorithm.getFieldParameterValueList();
		xVariable=dataModel.getDataField((String)fieldParameterValueList.get(1), true);
		yVariable=dataModel.getDataField((String)fieldParameterValueList.get(0), true);
		
		StructuredTable structuredTable = algorithm.getStructuredTables().get("BoxPlotInfo");
		List hypothesisTestSummarryChild =  structuredTable.getChildList();
		for(Iterator it = hypothesisTestSummarryChild.iterator();it.hasNext();){
			TableBaseNode tableTBN =(TableBaseNode) it.next();
			if ( !(tableTBN instanceof StructuredTable)){
				continue;
			}
			StructuredTable table = (StructuredTable) tableTBN;
			String[] rowValues = createRowValues(table, locale);
			
			// boxValue holds every plotted value of this group; building it also fills recordID
			// with this group's outlier IDs.
			double[] boxValue = createBoxPlotSource(table);
			String[] temps=new String[boxValue.length];
			for(int i=0;i<boxValue.length;i++)
				temps[i]=String.valueOf(boxValue[i]);
			// For date or time y variables, DataType.transfer converts the numeric strings in
			// place, while the recordID lookups below still use the numeric boxValue.
			if (yVariable.getDataTypeAsObject().isDateOrTime()){
				DataType.transfer(temps, yVariable);
			}
			for (int i = 0; i< temps.length; i++){
				String[] rowValue = new String[rowValues.length+2];
				rowValue[0] = temps[i];
				// Values without a record ID map to null, and String.valueOf writes that as the
				// text "null". That covers the box statistics, and outliers when no ID row exists.
				// Duplicate outlier values share the ID stored last for them.
				rowValue[1] = String.valueOf(recordID.get(boxValue[i]));
				System.arraycopy(rowValues, 0, rowValue, 2, rowValues.length);
				boxPlotList.add(rowValue);
			}
			// Clearing keeps one group's record IDs from labelling an equal value in the next
			// group.
			recordID.clear();
		}
		sources.add(new ArraySource(getNames(), boxPlotList, "embeddedSource" ));
		return sources;
	}
	
	public VisualizationSpecification getSpecification( Locale locale) throws VisualizationException
	{
		VisualizationSpecification spec = makeSpecFromResource("BoxPlot.xml");
        ViewUtil.setLabelText( spec, "yAxisText",yVariable.getDisplayName() );
        ViewUtil.setLabelText( spec, "xAxisText", xVariable.getDisplayName() );		
        modifySpecification(spec, locale);
		// A non-empty format map takes precedence over the plain date/time branch. Both give the y
		// axis zero minimum fraction digits and tell the Value variable how to parse date strings;
		// with neither, the resource defaults stand.
		Map formatMap = yVariable.getFormatMap();
		if ( formatMap != null && !formatMap.isEmpty() ){
			FormatSpecification formatSpec = (FormatSpecification)spec.getSpecification("yAxisFormat");
			formatSpec.setMinimumFractionDigits(0);
			
			((SourceVariableSpecification)spec.getSpecification("Value")).setInputDateFormatPattern(DataType.getInputString(yVariable));
			FormatUtil.getFormatSpecification(yVariable.getFormatMap(), formatSpec);
		}else if (yVariable.getDataTypeAsObject().isDateOrTime()){
			FormatSpecification formatSpec = (FormatSpecification)spec.getSpecification("yAxisFormat");
			formatSpec.setMinimumFractionDigits(0);
			((SourceVariableSpecification)spec.getSpecification("Value")).setInputDateFormatPattern(DataType.getInputString(yVariable));
			formatSpec.setBaseFormat(yVariable.getDataTypeAsObject().getDateTimeType());
		}
		return spec;
	}
	
	/**
	 * Needs one name per row cell: two fixed columns plus one for each entry from createRowValues,
	 * so subclasses that add row values must extend this too.
	 */
	protected String[] getNames(){
		return new String[] { "Value", "Label", "Category" };
	}
	
	/**
	 * By default the category is the group's GroupIndex attribute alone.
	 */
	protected String[] createRowValues(StructuredTable table, Locale locale){
		String group = table.getAttributeValueByName("GroupIndex");
		String[] rowValues =new String[1]; 
		rowValues[0] = group;
		return rowValues;
	}
	
	protected abstract void modifySpecification(VisualizationSpecification vs, Locale locale) throws VisualizationException;
	
	/**
	 * Reads the first row of the Box table as min, lower hinge, median, upper hinge and max in
	 * columns 0 to 4, then splits the outliers around the median.
	 */
	private double[] createBoxPlotSource(StructuredTable table){
		SimpleTable boxtable = table.getSimpleTableByName("Box");
		String[] box =boxtable.getRowList().get(0);
		double min = Double.parseDouble(box[0]);
		double lowerHinge = Double.parseDouble(box[1]);
		double median = Double.parseDouble(box[2]);
		double upperHinge = Double.parseDouble(box[3]);
		double max = Double.parseDouble(box[4]);
		
		List<Double> values1 = new ArrayList<Double>();
		List<Double> values2 = new ArrayList<Double>();
		
		SimpleTable outlertable = table.getSimpleTableByName("Outliers");
		fillOutliersList(median, values1, values2, outlertable);
		
		double[] outLiers1 = convertListToArray(values1);
		double[] outLiers2 = convertListToArray(values2);
		
		return SourceCreator.createBoxPlotSourceFromParameter(outLiers1, min, lowerHinge, median, upperHinge, 
	               max, outLiers2);
	}
	
	/**
	 * Returns null rather than an empty array when one side has no outliers.
	 */
	private double[] convertListToArray(List<Double> values){
		if (values.size() == 0){
			return null;
		}
		double[] rel = new double[values.size()];
		for (int i = 0; i < values.size(); i++) {
			rel[i] = values.get(i).doubleValue();
		}
		return rel;
	}
	
	/**
	 * Row 0 of Outliers holds the values and the optional row 1 the matching record IDs by
	 * position. Empty cells are skipped before any parsing. Values above the median go to values2
	 * and the rest, including values equal to it, to values1; for example, median 5 with outliers
	 * 1.5 and 9.0 gives values1=[1.5] and values2=[9.0].
	 */
	private void fillOutliersList(double median, List<Double> values1, List<Double> values2, SimpleTable outlertable){
		String[] list =outlertable.getRowList().get(0);
		String[] recordIDList = null; 
		if(outlertable.getRowList().size() >1){
		  recordIDList =outlertable.getRowList().get(1);//may not have record id
		}
		for(int i=0;i<list.length;i++){
			if (list[i].length() ==0){
				continue;
			}
			double temp = Double.parseDouble(list[i]);
			if(null!= recordIDList){
			  // An outlier past the end of the ID row gets no entry in recordID.
			  if(i<recordIDList.length)
				recordID.put(temp, Integer.parseInt(recordIDList[i]));
			}
			
			if (temp > median){
				values2.add(temp);
			}else{
				 values1.add(temp);
			}
		}
	}
}
