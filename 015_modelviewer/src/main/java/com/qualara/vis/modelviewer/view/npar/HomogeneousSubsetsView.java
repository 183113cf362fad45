/*
 * Turns the stepwise homogeneous-subsets result of the selected nonparametric test into a table
 * view. The table has one column per subset, rows for each category or sample, and rows for the
 * subset's statistics. canBeDraw caches the selected algorithm, its "StepwiseResult" table and
 * whether it is a related-samples test. getSource and customizeTable read that cached state and
 * fill subsetMap and rowOrderedValue, which the later sorting, colouring and footnotes use. When
 * no stepwise result exists, a localized warning or "not available" message is shown in place of
 * the table.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.WarningMessage;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.datamodel.common.Value;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.modelviewer.view.warning.WarningCodeUtil;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HomogeneousSubsetsView extends TableBasedView {

	/**
	 * Names of the sub-tables, attribute and columns read from the "StepwiseResult" structured
	 * table; the lookups in getSource, parseWarningMessages and setAllColumnAsNumberFormat must
	 * match these spellings.
	 */
	private static final String XML_Stepwise_fieldIndex = "fieldIndex";
	private static final String XML_Stepwise_StepwiseInfo = "StepwiseInfo";
	private static final String XML_Stepwise_Content = "Content";
	private static final String XML_Stepwise_Content_FirstPosition = "FirstPosition";
	private static final String XML_Stepwise_Content_LastPosition = "LastPosition";
	private static final String XML_Stepwise_Content_TestStatistic = "TestStatistic";
	private static final String XML_Stepwise_Content_StandardError = "StandardError";
	private static final String XML_Stepwise_Content_StandardTestStatistic = "StandardTestStatistic";
	private static final String XML_Stepwise_Content_Sig = "Sig";
	private static final String XML_Stepwise_Content_AdjSig = "AdjSig";
	
	/**
	 * Set by canBeDraw; chooses between sample names from data fields (related samples) and
	 * category values of the grouping field (independent samples).
	 */
	private boolean isForRelatedSamples= false;
	private StructuredTable stepwiseTable;
	
	private Algorithm selectedAlgorithm;
    /**
     * Subset key ("1", "2", ... in content-row order) mapped to the display names of its members;
     * rebuilt on every getSource call and read by the comparator, the colouring and the column
     * relabelling.
     */
    private Map<String, List<String>> subsetMap = new HashMap<String, List<String>>();
    
    private static final String I18nKeyPrefix = "nparHomogeneousSubsets"+"_";
    
	/**
	 * Hex RGB strings without the leading "#", one per subset background colour; the static block
	 * below turns them into Colors.
	 */
	private static final String[] colorStringCycle = {
		"8cb9d0", "bf4c51", "0a598f", "38ad30", "ffcc66", "ed8c6b",
		"0066cc", "a2cb7e", "cb356e", "bde2fa", "6a3e83", "e0c3e7",
		"f85995", "a3b6d7", "cce5c9", "00736a", "99cc99", "f16d7e",
		"914193", "498dc8", "c69c6d", "bc1a78", "c6df9c",
		"7da7d9", "99cc99", "605ca8", "e89cc9", "8596aa",
		"fbe081", "004c8d" };
	private static final Color[] colorCycle;
	static {
		// Each entry is decoded with a "#" prefix and then brightened, so the cell backgrounds are
		// lighter than the listed values.
		colorCycle = new Color[colorStringCycle.length];
		for(int i = 0; i < colorCycle.length; i++)
			colorCycle[i] = Color.decode("#"+colorStringCycle[i]).brighter();
	}
	
	/**
	 * Custom row order: category display names in stepwise order, then a statistic label each time
	 * a subset adds that statistic row. The same label can therefore appear more than once.
	 */
	private List<String> rowOrderedValue = new ArrayList<String>();
	
	private NparTestPalette testPal;
	private NparFieldPalette fieldPal;
	
	/**
	 * Localized warning text mapped to the subset keys it concerns; null when there are no help
	 * messages. Its key iteration order fixes the footnote numbers, which must agree between
	 * addFootNoteIndicator and addFootNote.
	 */
	private Map<String, List<String>> warningMessageToSubsets;
	
	public static HomogeneousSubsetsView makeView(DataModel dataModel) {
		return new HomogeneousSubsetsView(ViewType.NPAR_HOMOGENEOUSSUBSETS, dataModel);
	}
	
	/**
	 * The row dimension uses two variables ("row" for the name, "row1" for the sample marker),
	 * "column" holds the subset key and "value" is a SET variable.
	 */
	private HomogeneousSubsetsView(ViewType viewType, DataModel dataModel){
		super(viewType, dataModel,
	 		new String[]{"row", "row1"}, new String[]{"column"}, new String[] { "value" },
	 		new VariableType[] { VariableType.SET });
	}
	
	@Override
	public VisualizationSpecification getSpecification(Locale locale)
			throws VisualizationException {
		// Default message when nothing can be drawn; it is replaced only if the first filtered
		// help message produces a non-null localized text.
		String noSubsetMessage = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"NotAvailable", locale);
		// canBeDraw also refreshes the cached algorithm and tables, so it runs before anything
		// else reads them. selectedAlgorithm is assigned even when the method returns false.
		if(!canBeDraw()){
			if(null != selectedAlgorithm){
				List<WarningMessage> wmList = WarningMessage.makeWarningMessagesFromAlgorithm(selectedAlgorithm, WarningMessageFilterFactory.getHomogeneousSubsetViewWarningMessageFilter());
				List wmHelpMsgList = WarningMessage.getHelpMessages(wmList);

				if(null != wmHelpMsgList && wmHelpMsgList.size() > 0 ){
					WarningMessage firstMessage =(WarningMessage) wmHelpMsgList.get(0);
					List msgParaList = firstMessage.getParameters();
					String[] tempParameters = null;
					// Parameters are formatted for the locale only when the message carries a
					// parameter list; otherwise the help text is localized with null parameters.
					if(null != msgParaList) tempParameters = getFormatedParameters(msgParaList, locale);
					String msgText = WarningCodeUtil.getLocalizedHelpMessage(firstMessage.getCode(), tempParameters, locale);
					if(null != msgText) noSubsetMessage = msgText;
				}
			}
			return View.makeNoViewSpecification(noSubsetMessage);
		}
		return super.getSpecification(locale);
	}
	
	
	@Override
	public ComponentNavigation.Method getMethod() {
		// The short message view is scaled to fit, while the table can be larger than the window
		// and scrolls.
		if(!canBeDraw())
			return ComponentNavigation.Method.SIZE_TO_FIT;
		return ComponentNavigation.Method.SCROLL;
	}
	
	@Override
	public RebuildMethod needsRebuildForChange(DataModelChangeType changeType) {
		// A change of the selected nonparametric test picks a different stepwise table, so the
		// view is rebuilt normally.
		if (changeType == DataModelChangeType.NPAR_CHANGE_SELECTED) return RebuildMethod.NORMAL;
		return super.needsRebuildForChange(changeType); 
    }
	
	@Override
	public List<ViewCustomPaletteComponent> customizeCustomPaletteComponents(
			List<ViewCustomPaletteComponent> components) {
		// The incoming list is emptied and reused as the result. A test without a "StepwiseResult"
		// table therefore gets no palettes.
		components.clear();
		// Reads the model directly rather than through canBeDraw, so the cached fields are not
		// changed here.
		Algorithm selectedAlgorithm = dataModel.getNparModel().getSelectedAlgorithm();
		if(null == selectedAlgorithm || selectedAlgorithm.getStructuredTables().get("StepwiseResult")==null) return components;
        // Both palettes are created once and reused; synchronizeSelection aligns them with the
        // current model selection before they are handed out.
        if (testPal == null) testPal = new NparTestPalette(dataModel, HomogeneousSubsetsView.class);
        if (fieldPal == null) fieldPal = new NparFieldPalette(dataModel, HomogeneousSubsetsView.class);
        testPal.synchronizeSelection();
		fieldPal.synchronizeSelection();
        components.add(testPal);
        components.add(fieldPal);
		return components;
	}
	
	@Override
	protected Source getSource(Locale locale) throws VisualizationException {
		// Returns no source when there is nothing to draw. The two collections below are cleared
		// so that repeated calls do not pile up old subsets or row labels.
		if(!canBeDraw()) return null;
		subsetMap.clear();
		rowOrderedValue.clear();

		// Column order of every record built below: row1 marker, row label, subset key, cell
		// value.
		String[] columnNames = new String[]{"row1", "row", "column", "value"}; 
		List<String[]> dataValueList = new ArrayList<String[]>();
		
		SimpleTable stepwiseInfo = stepwiseTable.getSimpleTableByName(XML_Stepwise_StepwiseInfo);
		// The first row of StepwiseInfo holds the value codes and the second holds the category
		// index. Both are indexed in parallel by the positions stored in the content table.
		String[] valueCode = stepwiseInfo.getRowList().get(0);
		String[] categeryIndex = stepwiseInfo.getRowList().get(1);
		assert(valueCode.length == categeryIndex.length);
		
		String[] categeryDisplayName = new String[valueCode.length];
		if(isForRelatedSamples){
			for(int i=0;i<valueCode.length;i++){
				// For related samples each code names a data field, and the field's display name
				// becomes the row label.
				DataField df = dataModel.getDataField(valueCode[i], true);
				categeryDisplayName[i] = df.getDisplayName();
				rowOrderedValue.add(categeryDisplayName[i]);
			}
		}else{
			// For independent samples the grouping field comes from the stepwise table's
			// "fieldIndex" attribute, and each code is looked up in that field's value map to get
			// its display value.
			String conditionFieldIndex = stepwiseTable.getAttributeValueByName(XML_Stepwise_fieldIndex);
			DataField testDataField = dataModel.getDataField(conditionFieldIndex, true);

			for(int i=0;i<valueCode.length;i++){
				Map<String, Value> valueMap = testDataField.getValueIndexMap();
				Value v = valueMap.get(valueCode[i]+"");
				categeryDisplayName[i] = v.getDisplayValue();
				rowOrderedValue.add(categeryDisplayName[i]);
			}
		}
		
		SimpleTable contentTable = stepwiseTable.getSimpleTableByName(XML_Stepwise_Content);
		String[] firstPositionOfSubsets = contentTable.getColumnByName(XML_Stepwise_Content_FirstPosition);
		String[] lastPositionOfSubsets = contentTable.getColumnByName(XML_Stepwise_Content_LastPosition);
		String[] standardError = contentTable.getColumnByName(XML_Stepwise_Content_StandardError);
		String[] standardTestStatistic = contentTable.getColumnByName(XML_Stepwise_Content_StandardTestStatistic);
		String[] testStatistic = contentTable.getColumnByName(XML_Stepwise_Content_TestStatistic);
		String[] sig = contentTable.getColumnByName(XML_Stepwise_Content_Sig);
		String[] adjSig = contentTable.getColumnByName(XML_Stepwise_Content_AdjSig);
		
		// One content row per subset. FirstPosition and LastPosition are inclusive indexes into
		// the StepwiseInfo arrays. For example, "0" and "2" put categories 0, 1 and 2 into subset
		// "1", each as a record with the localized "Sample" marker and the category index as
		// value.
		for(int i = 0; i < firstPositionOfSubsets.length; i++){
			List<String> subset = new ArrayList<String>();
			for(int j = Integer.parseInt(firstPositionOfSubsets[i]);j<=Integer.parseInt(lastPositionOfSubsets[i]);j++){
				subset.add(categeryDisplayName[j]);
				String[] tableValues = new String[]{ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"Sample", locale), categeryDisplayName[j], i+1+"", categeryIndex[j]}; 
				dataValueList.add(tableValues);
			}
			// Subset keys are 1-based strings of the content row number;
			// setAllColumnAsNumberFormat and parseWarningMessages rely on the same numbering.
			this.subsetMap.put((i+1)+"", subset);
		
			//add extra statistics
			String[] tableValues;
			// Each statistic row is added only when its column exists and the cell is non-empty.
			// "__MISSING__" is replaced in the column array itself by the model's missing-value
			// text. The row1 cell is empty, so these rows get no sample footnote marker.
			if(null != testStatistic && !testStatistic[i].equals("")){
				if(testStatistic[i].equals("__MISSING__")){
					testStatistic[i] = DataModel.missingValueReplacement;
				}
				String staticName = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"TestStatistic", locale);
				tableValues = new String[]{"", staticName, i+1+"", testStatistic[i]};
				dataValueList.add(tableValues);
				rowOrderedValue.add(staticName);
			}
			if(null != standardError && !standardError[i].equals("")){
				if(standardError[i].equals("__MISSING__")){
					standardError[i] = DataModel.missingValueReplacement;
				}
				String staticName = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"StandardError", locale);
				tableValues = new String[]{"", staticName, i+1+"", standardError[i]};
				dataValueList.add(tableValues);
				rowOrderedValue.add(staticName);
			}
			if(null != standardTestStatistic && !standardTestStatistic[i].equals("")){
				if(standardTestStatistic[i].equals("__MISSING__")){
					standardTestStatistic[i] = DataModel.missingValueReplacement;
				}
				String staticName = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"StandardTestStatistic", locale);
				tableValues = new String[]{"", staticName, i+1+"", standardTestStatistic[i]};
				dataValueList.add(tableValues);
				rowOrderedValue.add(staticName);
			}
			if(null != sig && !sig[i].equals("")){
				if(sig[i].equals("__MISSING__")){
					sig[i] = DataModel.missingValueReplacement;
				}
				// The significance label takes "1" or "2" as its parameter from isOneTailed, and
				// the adjusted significance below does the same.
				String staticName = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"Sig", new String[]{(isOneTailed() ? "1" : "2")}, locale);
				tableValues = new String[]{"", staticName, i+1+"", sig[i]};
				dataValueList.add(tableValues);
				rowOrderedValue.add(staticName);
			}
			if(null != adjSig && !adjSig[i].equals("")){
				if(adjSig[i].equals("__MISSING__")){
					adjSig[i] = DataModel.missingValueReplacement;
				}
				String staticName = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"AdjSig", new String[]{(isOneTailed() ? "1" : "2")}, locale);
				tableValues = new String[]{"", staticName, i+1+"", adjSig[i]};
				dataValueList.add(tableValues);
				rowOrderedValue.add(staticName);
			}
		}
		
        return new ArraySource(columnNames, dataValueList, "tableSource");
	}
		
	@Override
	protected void customizeTable(VisualizationSpecification specification, Locale locale) throws VisualizationException {
		// Runs the base table setup first, then overrides titles, ordering, formats, colours and
		// footnotes. From here on the method relies on fields set by the last canBeDraw and
		// getSource calls.
		super.customizeTable(specification, locale);
		
		String title;
		if(isForRelatedSamples){
			title = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"TitleR", locale);
		} else{
			// The independent-samples title names the grouping field read from the "Condition"
			// parameters, not from the stepwise table's attribute.
			String fieldIndex = getTestFieldIndexFromConditionParameters();
			DataField df = dataModel.getDataField(fieldIndex, true);
			title = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"TitleI", new String[]{df.getDisplayName()}, locale);
		}
		setTitle(specification, title, false);
		setCornerText("", specification);
		
		String subsetText = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"Subset", locale);
		setColumnDimensionText(subsetText, specification);
		
        GraphSpecification graph = specification.findDescendantsOfType(GraphSpecification.class)[0];
        LabelingSpecification labeling = (LabelingSpecification) specification.getSpecification("labeling");
        
        VariableSpecification column = (VariableSpecification) specification.getSpecification("column");
        VariableSpecification row = (VariableSpecification) specification.getSpecification("row");
        VariableSpecification row1 = (VariableSpecification) specification.getSpecification("row1");
        SourceVariableSpecification value = (SourceVariableSpecification) specification.getSpecification("value");
        
	    // Every value cell shows at least three fraction digits.
	    FormatSpecification formatSpec = new FormatSpecification();
	    formatSpec.setMinimumFractionDigits(3);
	    formatSpec.setMinimumIntegerDigits(0);
	    value.setDisplayFormatChild(formatSpec);
        
        // The rows keep the order built in getSource, so categories appear in stepwise order
        // followed by the statistic labels.
        CategoricalDomainSpecification rowCatDomain = new CategoricalDomainSpecification();
        SimpleSortSpecification rowSort = new SimpleSortSpecification(SortMethodType.CUSTOM);
        rowSort.setCategoryOrder(rowOrderedValue.toArray(new String[rowOrderedValue.size()]));
        rowCatDomain.setSortChild(rowSort);
        rowCatDomain.addVariableReference(row);
        row.setDomain(rowCatDomain);
        
        //just sort the subset by first value
        List<String> subsetList = new ArrayList<String>();
        subsetList.addAll(this.subsetMap.keySet());
        // Columns are ordered by where each subset's first member appears in rowOrderedValue, not
        // by key.
        Collections.sort(subsetList, new SubsetComparator());
        
        CategoricalDomainSpecification columnCatDomain = new CategoricalDomainSpecification();
	    SimpleSortSpecification columnSort = new SimpleSortSpecification(SortMethodType.CUSTOM);
	    columnSort.setCategoryOrder(subsetList.toArray(new String[subsetList.size()]));
	    columnCatDomain.setSortChild(columnSort);
	    columnCatDomain.addVariableReference(column);
	    column.setDomain(columnCatDomain);
        
	    FormatSpecification column_formatSpec = new FormatSpecification();
	    for(int i = 0; i < subsetList.size(); i++){
			 // Each key is relabelled with its position in the sorted list, so the headers read
			 // 1..n from left to right. For example, if the sort gives ["2","1"], key "2" is shown
			 // as "1" and key "1" as "2".
			 RelabelSpecification relabel = new RelabelSpecification(subsetList.get(i), (i + 1)+"");
			 column_formatSpec.addRelabeling(relabel);
		}
	    column.setDisplayFormatChild(column_formatSpec);
	    
	    // set all columns as number style
	    setAllColumnAsNumberFormat(specification);
	    
	    // fill different background color for different subsets
	    setSubsetDifferentColors(specification, column);
	    
        //add the footnote for the row header
	    addFootNoteIndicator(specification, labeling, row, row1, column, locale);
        addFootNote(specification, graph, locale);
	}
	
	private void setSubsetDifferentColors(VisualizationSpecification specification, VariableSpecification column){
	    // Keys are sorted here as plain strings, and colours are taken from the cycle in that
	    // order. With more subsets than colours, the modulo wraps around and colours repeat.
	    int count = 0;
	    List<String> subsetList = new ArrayList<String>();
        subsetList.addAll(this.subsetMap.keySet());
        Collections.sort(subsetList);//sort by name

	    for(String subsetName : subsetList){
	    	Color selectedColor = HomogeneousSubsetsView.colorCycle[count++ % HomogeneousSubsetsView.colorCycle.length];
	    	// Selects every cell whose column value is this subset key and gives it the chosen
	    	// background colour.
	    	WhereSpecification columnCond = new WhereSpecification(column, new String[]{subsetName});

	    	UnionSpecification unionSpec = new UnionSpecification();
	    	IntersectSpecification intersectSpec = new IntersectSpecification();
	    	intersectSpec.addWhere(columnCond);
	    	unionSpec.addIntersect(intersectSpec);
	    	
			StyleSpecification styleSpec = new StyleSpecification();
			styleSpec.setColor(selectedColor);
			setCellStyle(unionSpec, styleSpec, false, specification);
	    }
	}
	
	private void addFootNoteIndicator(VisualizationSpecification specification, LabelingSpecification labeling, VariableSpecification row, VariableSpecification row1, VariableSpecification column, Locale locale){
		// Marks the header ticks of rows whose row1 value is the localized "Sample" text with
		// superscript "1"; the ticks come from the first axis of facet level 2.
		WhereSpecification wsRow1= new WhereSpecification(row1, new String[]{ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"Sample", locale)});
		FormatSpecification formatSpec1 = new FormatSpecification();
		formatSpec1.addAffix(new AffixSpecification("1", true, TextPositionType.SUPERSCRIPT));
		FacetLayoutSpecification facetLayout = specification.findDescendantsOfType(FacetLayoutSpecification.class)[0];
		MajorTicksSpecification majorTicks = facetLayout.getFacetLevels()[2].getAxis()[0].getMajorTickChild();
		
		UnionSpecification cell = FacetTableUtil.createUnionSpecification(wsRow1);
		FacetTableUtil.setCellProperties(cell, formatSpec1, specification, majorTicks);
		
		// Rebuilds warningMessageToSubsets. addFootNote runs after this method and reads the same
		// map, so the two must keep this call order.
		parseWarningMessages(locale);
		
		if(null == warningMessageToSubsets || warningMessageToSubsets.size() == 0) return;
		int i = 2;	//start from 2 because 1 is already used by first sample
		// Each distinct warning text gets the next superscript number and marks the TestStatistic
		// cell of every subset it concerns. addFootNote numbers the texts the same way because
		// both walk the same unchanged keySet.
		for(String warningMsg : warningMessageToSubsets.keySet()){
			FormatSpecification formatSpec = new FormatSpecification();
			formatSpec.addAffix(new AffixSpecification(i++ +"", true, TextPositionType.SUPERSCRIPT));
			List<String> affectedSubsets = warningMessageToSubsets.get(warningMsg);
			WhereSpecification wsColumnList= new WhereSpecification(column, affectedSubsets.toArray(new String[affectedSubsets.size()]));
			WhereSpecification wsRowTestStatic= new WhereSpecification(row, new String[]{ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"TestStatistic", locale)});
			UnionSpecification cell2 = FacetTableUtil.createUnionSpecification(wsColumnList, wsRowTestStatic);
			FacetTableUtil.setCellProperties(cell2, formatSpec, specification, labeling);
		}
	}
	
	private void addFootNote(VisualizationSpecification specification, GraphSpecification graph, Locale locale){
		 //add sig footnote
		TextSpecification text = new TextSpecification(ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"FootNote_sig", new String[]{FormatUtil.getFormattedValue(locale, dataModel.getNparModel().getSigLevel(), 0, 10, 2, 2)}, locale));
		FrameSpecification previous = ViewUtil.addFootNote(specification, TextAlignmentType.LEFT, graph, text);
		
		//add first footnote
		String footNoteString = null;
		Algorithm.AlgorithmName anme = selectedAlgorithm.getName();
		// The text for footnote "1" depends on the test. Related tests use the rank or Cochran
		// mean wording, and independent tests use the mean or median wording with the grouping
		// field's name.
		if(isForRelatedSamples){
			if(anme == Algorithm.AlgorithmName.RFriedmansTwoWayByRanks || selectedAlgorithm.getName() == Algorithm.AlgorithmName.RKendallsCoefficient){
				footNoteString = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"FootNote_sampleRank", locale);
	    	}else if(anme == Algorithm.AlgorithmName.RCochransQ){
	    		footNoteString = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"FootNote_sampleMeanR", locale);
	    	}
		}else{
			String fieldIndex = getTestFieldIndexFromConditionParameters();
			DataField df = dataModel.getDataField(fieldIndex, true);
			String[] param = new String[]{df.getDisplayName()};
			if(anme == Algorithm.AlgorithmName.IKruskalWallis || anme == Algorithm.AlgorithmName.IJonckheereTerpstra){
		    		footNoteString = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"FootNote_sampleMeanI", param, locale);
		    	}else if(anme == Algorithm.AlgorithmName.IMedian){
		    		footNoteString = ModelViewerInternationalization.getLocalizedMessage(I18nKeyPrefix+"FootNote_sampleMedianI", param, locale);
		    	} 
		}
		text = new TextSpecification("1");
		text.setPosition(TextPositionType.SUPERSCRIPT);
		TextSpecification text2 =new TextSpecification(footNoteString);
		previous = ViewUtil.addFootNote(specification, TextAlignmentType.LEFT, previous, text, text2);
		
		//add warning foot note
		if(null == warningMessageToSubsets || warningMessageToSubsets.size() == 0) return;
		// Texts alternate: superscript number at even slots, message plus newline at odd slots.
		// For example, two warnings give "2", msgA, "3", msgB.
		TextSpecification texts[] = new TextSpecification[warningMessageToSubsets.size() * 2];
		int i = 0;
		//begin from 2 because first is already used  
		for(String warningMsg : warningMessageToSubsets.keySet()){
			texts[i*2] = new TextSpecification((i+2)+"");
			texts[i*2].setPosition(TextPositionType.SUPERSCRIPT);
			texts[i*2+1] =new TextSpecification(warningMsg+"\n");
			i++;
		}
		ViewUtil.addFootNote(specification, TextAlignmentType.LEFT, previous, texts);
	}
	
	private void parseWarningMessages(Locale locale){
		Algorithm selectedAlgorithm = dataModel.getNparModel().getSelectedAlgorithm();
		// The map is reset first so that a test without help messages leaves no stale footnotes
		// from an earlier test.
		warningMessageToSubsets = null;
		if(null == selectedAlgorithm) return;
		List<WarningMessage> wmList = WarningMessage.makeWarningMessagesFromAlgorithm(selectedAlgorithm, WarningMessageFilterFactory.getHomogeneousSubsetViewWarningMessageFilter());
		List wmHelpMsgList = WarningMessage.getHelpMessages(wmList);
		if(null == wmHelpMsgList || wmHelpMsgList.size() == 0) return;
		// The map is created only once help messages exist. Otherwise it stays null.
		warningMessageToSubsets = new HashMap<String, List<String>>();
		SimpleTable contentTable = stepwiseTable.getSimpleTableByName(XML_Stepwise_Content);
		Map<String, Integer> groupStringToRowMap = new HashMap<String, Integer>();
		if(null != contentTable){
			List<String[]> rowList = contentTable.getRowList();
			for(int i = 0; i < rowList.size(); i++){
				// separator keeps group keys such as 3456 and 34561 apart
				String[] param = rowList.get(i);
				// Key built from the first two cells of a content row. For example, a row "0","2"
				// gives "0;2", which maps to row index 0 and so to subset "1".
				String newRow = param[0] + ";" + param[1];
				groupStringToRowMap.put(newRow, i);
			}
		}
		// Without content rows no warning can be tied to a subset, and the map stays empty.
		if(groupStringToRowMap.size() == 0) return;
		
		for(WarningMessage wm : (List<WarningMessage>)wmHelpMsgList){
			String[] tempParameters ;
			List msgParaList = wm.getParameters();
			String msgText = null;
			if(null != msgParaList && msgParaList.size() > 0){
				tempParameters = getFormatedParameters(msgParaList, locale);
				msgText = WarningCodeUtil.getLocalizedHelpMessage(wm.getCode(), tempParameters, locale);
			}else {
				msgText = WarningCodeUtil.getLocalizedHelpMessage(wm.getCode(), null, locale);
			}
			// Warnings that do not localize, or whose group matches no content row, are dropped.
			// Identical texts for several subsets collect all of their keys under one entry, so
			// they share one footnote number.
			if(null == msgText) continue;
			Integer subsetIndex = groupStringToRowMap.get(wm.getGroup());
			if(null == subsetIndex)continue;
			List<String> subsetNameList = warningMessageToSubsets.get(msgText);
			if(null == subsetNameList){
				subsetNameList = new ArrayList<String>();
				warningMessageToSubsets.put(msgText, subsetNameList);
			}
			subsetNameList.add((subsetIndex+1)+"");
		}
	}
	
	/**
	 * Parameters that parse as int are formatted as whole numbers. Other values that parse as
	 * double are formatted with the 3, 3 digit arguments. Anything else is passed through
	 * unchanged; for example, "12" is formatted as an integer and "0.5" as a decimal.
	 */
	private String[] getFormatedParameters(List<String> source, Locale locale){
		String[] result = new String[source.size()];
		for(int i = 0; i < source.size(); i++){
			String value = source.get(i);
			try{
				Integer.parseInt(value);
				result[i] = FormatUtil.getFormattedValue(locale, value, 0, Integer.MAX_VALUE, 0, 0);
			}catch(NumberFormatException e)
   	    	{
				try{
					Double.parseDouble(value);
					result[i] = FormatUtil.getFormattedValue(locale, value, 3, 3);
				}catch(NumberFormatException nfex){
					result[i] = value;
				}
   	    	}
		}
		return result;
	}
	
	private void setAllColumnAsNumberFormat(VisualizationSpecification specification){
		SimpleTable contentTable = stepwiseTable.getSimpleTableByName(XML_Stepwise_Content);
		// One subset key per content row, "1".."n", matching the keys getSource creates, so that
		// every subset column is styled as numbers.
		int rowCount = contentTable.getRowList().size();
		
		String[][] affectedColumns = new String[rowCount][];
		for(int i = 0; i< rowCount; i++){
			affectedColumns[i] = new String[]{(i+1)+""};
		}
		setNumberColumns(specification, affectedColumns);
	}
	
	/**
	 * Orders subset keys by the index in rowOrderedValue of each subset's first member. Category
	 * names come before any statistic label there, so indexOf finds their stepwise position. For
	 * example, [A,B] and [C] with order [A,B,C,...] compare as 0-2, so the first comes earlier.
	 * Keys with a missing or empty subset compare as equal.
	 */
	private class SubsetComparator implements Comparator<String>{

		@Override
		public int compare(String o1, String o2) {
			List<String> subset1 = subsetMap.get(o1);
			List<String> subset2 = subsetMap.get(o2);
			if(null != subset1 && null != subset2 && subset1.size() > 0 && subset2.size() > 0){
				int index1 = rowOrderedValue.indexOf(subset1.get(0));
				int index2 = rowOrderedValue.indexOf(subset2.get(0));
				return index1-index2;
			}
			return 0;
		}
		
	}
	
	/**
	 * Returns true only when a selected algorithm has a "StepwiseResult" table. As a side effect
	 * it refreshes selectedAlgorithm, stepwiseTable and isForRelatedSamples, which the other
	 * methods read.
	 */
	private boolean canBeDraw(){
		selectedAlgorithm = dataModel.getNparModel().getSelectedAlgorithm();
		if(null == selectedAlgorithm) return false;
		Map<String, StructuredTable> structuredTables = selectedAlgorithm.getStructuredTables();
		if(null == structuredTables) return false;
		stepwiseTable = structuredTables.get("StepwiseResult");
		if(null == stepwiseTable) return false;
		isForRelatedSamples = selectedAlgorithm.getClassification()==Algorithm.AlgorithmClassfication.Related_Samples;
		return true;
	}
	
	private boolean isOneTailed(){
		// Only the Jonckheere-Terpstra test counts as one-tailed here; every other test yields the
		// two-tailed significance labels.
		return dataModel.getNparModel().getSelectedAlgorithm().getName()==Algorithm.AlgorithmName.IJonckheereTerpstra;
	}
	
	private String getTestFieldIndexFromConditionParameters(){
		// The grouping field's index is stored as the "%0" attribute of the selected algorithm's
		// "Condition" table; the title and footnote use it to name the field.
		StructuredTable paraTable = dataModel.getNparModel().getSelectedAlgorithm().getStructuredTables().get("Condition");
		return paraTable.getAttributeValueByName("%0");
	}
}
