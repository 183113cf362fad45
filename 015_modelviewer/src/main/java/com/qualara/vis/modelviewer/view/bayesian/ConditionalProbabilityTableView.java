/*
 * Builds a table view of one Bayesian network conditional probability table, with one table row
 * per CPT row and one column per parent value or child state. makeView and the constructor store
 * the first conditional table name as the current node in the data model, and getSource later
 * reads that node's table. getData first calls translateCPT, which uses replaceBinValue to swap
 * discretized bin names for interval text. It then flattens the table into four parallel string
 * arrays, and customizeTable adds the localized title and a width setting to the base table
 * specification.
 */
package com.qualara.vis.modelviewer.view.bayesian;

import com.qualara.vis.Source;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.BayesianNodeInfo;
import com.qualara.vis.modelviewer.datamodel.ConditionalTable;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.common.DerivedField;
import com.qualara.vis.modelviewer.datamodel.common.DiscretizeBin;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.StringUtilities;

import java.util.ArrayList;
import java.util.Locale;

@SuppressWarnings("nls")
public class ConditionalProbabilityTableView extends TableBasedView {
	
	/**
	 * Returns null when the model has no conditional tables, so the constructor never indexes into
	 * an empty name set through this path.
	 */
	public static View makeView(DataModel dataModel){
		//if table count is 0, return null.
		if(dataModel.getConditionalTableNames().isEmpty()) return null;
		return new ConditionalProbabilityTableView(dataModel);
	}
	
	public ConditionalProbabilityTableView(DataModel dataModel) {
		// The facet names here must match the variable names given to ArraySource in getSource:
		// rows by "row", columns by "column" then "type", and "cell" as the cell value.
		super(ViewType.BN_CPTMODEL, dataModel, 
				new String[]{"row"}, new String[]{"column","type"},
				new String[]{"cell"},
				new VariableType[] { VariableType.SET });
		
		paletteBehavior.put("coordinates", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("properties", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("navigation", GraphboardToolBar.Behavior.UNAVAILABLE);
		paletteBehavior.put("interactions", GraphboardToolBar.Behavior.UNAVAILABLE);
		// Selects the first conditional table as the current node; the name set must not be empty,
		// and which name comes first follows the set's iteration order.
		dataModel.setBayesianNodeInfo(new BayesianNodeInfo(String.valueOf(dataModel.getConditionalTableNames().toArray()[0]), null));
	}


	@Override
	protected void customizeTable(VisualizationSpecification specification,	Locale locale) throws VisualizationException {
		setTitle(specification,  ModelViewerInternationalization.getLocalizedMessage("cptTitle", new Object[]{dataModel.getDisplayName(dataModel.getBayesianNodeInfo().getCptName())}, locale), true);
		hideAxis(FacetType.ROW, 1, specification);
		// Expects at least one label frame, and ties the width part of the new location to that of
		// the first frame.
		LabelFrameSpecification[] labelFrames = specification.findTrueDescendantsOfType(LabelFrameSpecification.class);
		LocationSpecification locationSpec = new LocationSpecification();
		locationSpec.setPart(LocationPartType.WIDTH);
		locationSpec.setSameAs(labelFrames[0]);
		FacetTableUtil.addLocationSpec(specification, locationSpec);
	}

	@Override
	public Source getSource(Locale locale) {
		// This order fixes what each data array holds: 0 row index, 1 column type, 2 cell text, 3
		// column display name.
		String[] names = new String[]{"row", "type", "cell", "column"};
		ConditionalTable ct = dataModel.getConditionalTable(dataModel.getBayesianNodeInfo().getCptName());
		// A discretized node's table is stored under its name with "Bins" appended, so that name
		// is tried when the plain lookup finds nothing.
		if (ct == null) { //for discretized node
			String cptName = dataModel.getBayesianNodeInfo().getCptName();
			cptName += "Bins"; //$NON-NLS-1$
			ct = dataModel.getConditionalTable(cptName);
		}
		return new ArraySource(names, getData(ct, names.length, locale), "tableSource"); //$NON-NLS-1$
	}
	
	private String[][] getData(ConditionalTable ct, int length, Locale locale){
		// Mutates ct in place, so the names and row strings read below already carry interval text
		// instead of bin names.
		translateCPT(ct);
		String[] nameList = ct.getNames();
		int number = nameList.length;
		int parentNumber = ct.getParentsNumber();
		
		String[] displayNames = new String[number];
		for(int i=0; i<number; i++){
			displayNames[i] = dataModel.getDisplayName(nameList[i]);
		}
		// Each CPT row string is expected to hold exactly number semicolon-separated fields, so
		// the width is number times the row count.
		String[][] data = new String[length][number*ct.getRowList().size()];
		StringBuilder probabilityString = new StringBuilder("");
		// Column types are one localized "parents" entry per parent, then one "probability" entry
		// per child state; 2 parents and 3 states give parents, parents, probability, probability,
		// probability.
		String parentData = ModelViewerInternationalization.getLocalizedMessage("parents", locale) + ';';
		for(int i=0; i<parentNumber; i++){
			probabilityString.append(parentData);
		}
		String percentageData = ModelViewerInternationalization.getLocalizedMessage("probability", locale) + ';';
		for(int i=0; i<(number - parentNumber); i++){
			probabilityString.append(percentageData);
		}
		probabilityString.deleteCharAt(probabilityString.lastIndexOf(String.valueOf(';')));
		String[] columnValueList = StringUtilities.toArray(probabilityString.toString(), ';', true);
		
		// All rows are joined and split again to get every cell in one flat array, row after row;
		// this array replaces the one allocated for data[2].
		StringBuilder rowValueList = new StringBuilder("");
		for(int i=0; i<ct.getRowList().size(); i++){
			rowValueList.append(ct.getRowList().get(i)).append(';');
		}
		rowValueList.deleteCharAt(rowValueList.lastIndexOf(String.valueOf(';')));
		data[2] = StringUtilities.toArray(rowValueList.toString(), ';', true);
		
		// Cell i sits in row i / number and column i % number; with number 5, cell 7 is row 1,
		// column 2, and takes its type and display name from index 2.
		for(int i=0; i<data[0].length; i++){
			data[0][i] = String.valueOf(i / number);
			data[1][i] = columnValueList[i % number];
			data[3][i] = displayNames[i % number];
			// Only probability columns are reformatted as numbers; parent values stay as text, and
			// probability text that does not parse is kept as it is.
			if(((i % number) >= parentNumber)){
				try {
				    double percentageValue = Double.parseDouble(data[2][i]);
				    data[2][i] = FormatUtil.getFormattedValue(locale, percentageValue, 2, 2);
				} catch (NumberFormatException nfe) {
				    data[2][i] = data[2][i];
				}
			}
		}
		return data;
	}
	
	/*Replaces bin names of discretized parents and columns with their interval values. */
	private void translateCPT(ConditionalTable ct){
		ArrayList<String> temp = new ArrayList<String>();
		String[] translatedParentNames = ct.getNames();
		int parentNumber = ct.getParentsNumber();
		for(int i=0; i<ct.getRowList().size(); i++){
			String tempString = ct.getRowList().get(i);
			//Replace parent value if this parent is the derived one
			for(int j=0; j<parentNumber; j++){
				// Rows are rewritten using the parent names before the names array is changed
				// below, since derived fields are looked up by those names.
				DerivedField df = dataModel.getDerivedField(translatedParentNames[j]);
				if(df != null){//if this parent is discretized node.
					tempString = replaceBinValue(tempString, j, df);
				}
			}
			temp.add(tempString);
		}
		/*Update CPT rows*/
		ct.setRowList(temp);
		
		/*Update CPT column*/
		//  Replacing bins names with bin values
		if (dataModel.getTransformationDictionary() != null) {
			// The node's own derived field maps child-state bin names to intervals; every name in
			// the array, parents included, is checked against its bin map.
			DerivedField df = dataModel.getTransformationDictionary().get(ct.getAttFieldName());
			if (df != null) {
				for (int i = 0; i < translatedParentNames.length; i++) {
					if (df.getDiscretize().getDiscretizeBinMap().containsKey(translatedParentNames[i])) {
						DiscretizeBin db = df.getDiscretize().getDiscretizeBinMap().get(translatedParentNames[i]);
						String intervalValue = db.getInterval().getIntervalValue();
						translatedParentNames[i] = intervalValue;
					}
				}
			}
		}
		ct.setNames(translatedParentNames);
	}

	/**
	 * Replaces the field at parentIndex in a semicolon-separated row with its interval when that
	 * field is a bin of df; otherwise the row is returned unchanged.
	 */
	private String replaceBinValue(String origStr, int parentIndex, DerivedField df){
		// Groups: the fields before the parent's value, the value itself, and the remainder
		String replaceStr = "^((?:[^;]*;*){" + parentIndex + "})([^;]*)(;*(?:[^;]*;*)*)";
		// Group 1 spans the fields before parentIndex, group 2 the target field and group 3 the
		// rest; for "low;b2;0.3" and index 1 they are "low;", "b2" and ";0.3". The value is
		// trimmed only for the lookup.
		String binValue = origStr.replaceAll(replaceStr, "$2").trim(); //$NON-NLS-1$
		if(df.getDiscretize().getDiscretizeBinMap().containsKey(binValue)){
			DiscretizeBin db = df.getDiscretize().getDiscretizeBinMap().get(binValue);
			String intervalValue = db.getInterval().getIntervalValue();
			// Rebuilds the row with the interval between groups 1 and 3, giving "low;" + interval
			// + ";0.3" in the example above.
			return origStr.replaceAll(replaceStr, "$1" + intervalValue + "$3"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return origStr;
	}

}
