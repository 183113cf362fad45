/*
 * Builds a sortable table that summarises every confidence-interval algorithm in the nonparametric
 * model, with one row per result table and columns for type, parameters, estimate and lower and
 * upper bounds. getSource walks the algorithms, turns each cell into a four-value record (row
 * index, column header, column group, text) and records warnings by row. getSpecification then
 * reads isAvaliable and customizeTable reads messages, so getSource must run first. Rows that
 * carry a warning get a numbered superscript on their estimate cell, and a footnote frame attached
 * to the graph repeats that number with the localized warning text.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTableAttribute;
import com.qualara.vis.modelviewer.datamodel.TableBaseNode;
import com.qualara.vis.modelviewer.datamodel.WarningMessage;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.modelviewer.view.warning.WarningCodeUtil;
import com.qualara.vis.specification.BoundedLength;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.AffixSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.interaction.FacetSortControllerSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextPositionType;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.SetStyleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.specification.style.TextStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ConfidenceIntervalSummaryView extends TableBasedView {
	/**
	 * The order fixes the meaning of each record built in fillRowList: row index, column header,
	 * column group key, cell text.
	 */
	private final String[] VAR_NAMES = {"row","column","column1","value"};

	protected final String CONFIDENCEFULLNAME = "ConfidenceFullName_";
	/**
	 * Group keys for the three columns that stand alone; customizeTable relabels them to empty
	 * text so these columns show no group header.
	 */
	private final String TABLEGROUPCOLUMNTYPE = "tableGroupColumnType";
	private final String TABLEGROUPCOLUMNPARAMETER = "tableGroupColumnParameter";
	private final String TABLEGROUPCOLUMNESTIMATE = "tableGroupColumnEstimate";
	
	/**
	 * Localized header texts, refreshed for the given locale on each getSource call and reused by
	 * fillRowList and the customizing methods.
	 */
	private String tableGroupColumnAsymptotic;
	private String tableGroupColumnExact;
	private String tableColumnType;
	private String tableColumnParameter;
	private String tableColumnEstimate;
	private String tableColumnLower;
	private String tableColumnUpper;
	
	private NparModel nparModel;
	/**
	 * Stays false until getSource has built a table; when false, getSpecification returns the
	 * unavailable-view specification.
	 */
	private Boolean isAvaliable;
	/**
	 * Warnings in row order; each entry's position plus one is the number shown both as the cell
	 * superscript and the footnote marker.
	 */
	private List<ConfidenceWarningInfo> messages;
	
	public static View makeView(DataModel dataModel) {
		return new ConfidenceIntervalSummaryView(dataModel);
	}

	
	/**
	 * The row facet is the numeric index, the columns are the nested header and group, and value
	 * holds the cell text.
	 */
	protected ConfidenceIntervalSummaryView(DataModel dataModel) {
		super(ViewType.NPAR_CONFIDENCEINTERVALSUMMARY, dataModel, new String[] {"row"}, new String[] {"column",
		                                                                                       "column1"},new String[]{"value"},
		                                                                                       new VariableType[]{VariableType.SET});
		this.nparModel=dataModel.getNparModel();
	}

	@Override
	protected Source getSource(Locale locale) throws VisualizationException {
		// Reset on every call so that state from an earlier call does not carry over.
		isAvaliable=false;
		messages=new ArrayList<ConfidenceWarningInfo>();
		List algorithmList= nparModel.getAlgorithms(Algorithm.AlgorithmType.confidence_interval);
		Source tableSource= null;
		// With no algorithm list, returns null and leaves the view unavailable; a non-null empty
		// list gives an available but empty table.
		if(null == algorithmList){
			return tableSource;
		}
		// The confidence level is formatted as a percentage with up to three fraction digits and
		// inserted into the group header texts.
		String formattedPercent = FormatUtil.
			calculateFormattedPercent(locale, nparModel.getConfidenceLevel(), new Double(1),0,3);
		
		tableColumnType = ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalType",locale);
		tableColumnParameter = ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalParam",locale);
		tableColumnEstimate = ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalEstimate",locale);
		
		tableGroupColumnAsymptotic = ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalAsymptotic",new String[]{formattedPercent},locale);
		tableGroupColumnExact = ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalExact",new String[]{formattedPercent},locale);
		tableColumnLower = ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalLower",locale);
		tableColumnUpper = ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalUpper",locale);
		// The index runs across all algorithms, so each result table gets a unique row number
		// starting at 1; two algorithms with two and one result tables give rows 1, 2 and 3.
		Integer index=1;
		List<String []> tableList = new ArrayList<String []>();
		for(int i = 0; i < algorithmList.size(); i++){
			Algorithm algorithm =(Algorithm) algorithmList.get(i);
			Map structuredTables =  algorithm.getStructuredTables();
			// The Condition table only describes the algorithm's parameters: its text is shared by
			// every row of this algorithm and it yields no row itself.
			StructuredTable contentTable=(StructuredTable) structuredTables.get("Condition");
			String parameter=makeConfidenceParameter(algorithm, contentTable, locale);
			for(Iterator it = structuredTables.values().iterator();it.hasNext();){
				StructuredTable table =(StructuredTable) it.next();
				if(table.getName().equals("Condition")){
					continue;
				}
				String type=makeConfidenceType(algorithm,table, locale);
				
				fillRowList(tableList, String.valueOf(index),type , parameter, table, locale);
				index++;
			}
		}

		isAvaliable=true;
		tableSource = new ArraySource(VAR_NAMES, tableList, "tableSource");
		return tableSource;
	}

	public VisualizationSpecification getSpecification(Locale locale)
	throws VisualizationException {
		// Relies on getSource having set isAvaliable.
		if(isAvaliable)
		 return super.getSpecification(locale);
		else{
			return TableBasedView.makeNoViewSpecification(ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalSummaryViewUnavaIlable", locale));
		}
	}
	
	/**
	 * Adds the five cells of one row. A WarningMessages table stands in for results: its code is
	 * queued for the footnote, and the estimate and bounds show the missing-value replacement.
	 * Otherwise the Estimate attribute and the Asymptotic child supply the numbers.
	 */
	private void fillRowList(List<String[]> tableList ,String index ,String type ,
			String parameter  ,StructuredTable table, Locale locale){
		tableList.add(new String[]{index, tableColumnType, TABLEGROUPCOLUMNTYPE, type});
		tableList.add(new String[]{index, tableColumnParameter, TABLEGROUPCOLUMNPARAMETER, parameter});//parameter list
		if(table.getName().equals("WarningMessages")){
			//the table holds a warning instead of results
			String  code=table.getStructuredTableByName("Message").getAttributeValueByName("code");
			messages.add(new ConfidenceWarningInfo(index,code));
			tableList.add(new String[]{index, tableColumnEstimate, TABLEGROUPCOLUMNESTIMATE, DataModel.missingValueReplacement});	
			tableList.add(new String[]{index, tableColumnLower, tableGroupColumnAsymptotic, DataModel.missingValueReplacement});	
			tableList.add(new String[]{index, tableColumnUpper, tableGroupColumnAsymptotic, DataModel.missingValueReplacement});	
		}else{
			String estimate = table.getAttributeValueByName("Estimate");
			StructuredTable asymptotic=table.getStructuredTableByName("Asymptotic");
			tableList.add(new String[]{index, tableColumnEstimate, TABLEGROUPCOLUMNESTIMATE,FormatUtil.getFormattedValue(
					locale,estimate,0,Integer.MAX_VALUE,3,3)});
			fillLowerAndUpper(tableList,index,tableGroupColumnAsymptotic, asymptotic, locale);
		}
	}
	
	/**
	 * A null table gives empty bound cells, unlike the warning case's missing-value text, so the
	 * row still has all five columns.
	 */
	private void fillLowerAndUpper(List<String[]> tableList,String index
			,String tableGroupColumn,StructuredTable table, Locale locale){
		if(null != table){
			String locallower = table.getAttributeValueByName("Lower");
			String localupper =table.getAttributeValueByName("Upper");
			tableList.add(new String[]{index, tableColumnLower, tableGroupColumn, FormatUtil.getFormattedValue(
					locale,locallower,0,Integer.MAX_VALUE, 3,3)});	
			tableList.add(new String[]{index, tableColumnUpper, tableGroupColumn, FormatUtil.getFormattedValue(
					locale,localupper,0,Integer.MAX_VALUE,3,3)});
		}else{
			tableList.add(new String[]{index, tableColumnLower, tableGroupColumn, ""});	
			tableList.add(new String[]{index, tableColumnUpper, tableGroupColumn, ""});

		}

	}
	
	/**
	 * The message key is ConfidenceFullName_ plus the algorithm name. For
	 * OEstimateConfidenceInterval with no warnings, the result table name is appended so each of
	 * its tables gets its own label; with warnings the plain key is used.
	 */
	protected String makeConfidenceType( Algorithm algorithm,StructuredTable contentStructuredTable, Locale locale){
		StringBuffer typeKey= new StringBuffer(CONFIDENCEFULLNAME+algorithm.getName());
		if(Algorithm.AlgorithmName.OEstimateConfidenceInterval == algorithm.getName()){
			if(null == WarningMessage.makeWarningMessagesFromAlgorithm(algorithm)){
			   typeKey.append("_");
			   typeKey.append(contentStructuredTable.getName());
			}
		}
		return ModelViewerInternationalization.getLocalizedMessage(String.valueOf(typeKey), locale);
	}
	
	/**
	 * Collects the attributes of the Condition table: ConditionKey names the message, and each
	 * attribute named %n fills slot n of the message arguments according to the algorithm's
	 * parameter type. The array is one shorter than the child count, so n must stay below that
	 * size; for example, children ConditionKey, %0 and %1 give two slots. Attributes without a
	 * name are skipped.
	 */
	protected String makeConfidenceParameter(Algorithm algorithm,StructuredTable contentStructuredTable, Locale locale){
		String conditionKey =null;
		List childList=contentStructuredTable.getChildList();
		String [] values= new String [childList.size()-1 ];
		for(Iterator it =childList.iterator();it.hasNext();){
			TableBaseNode node=(TableBaseNode) it.next();
			if(node instanceof StructuredTableAttribute){
				StructuredTableAttribute attribute =(StructuredTableAttribute) node;
				String name =attribute.getName();
				String value =attribute.getValue();
				if(null==name){
					continue;
				}
				if(name.equals("ConditionKey")){
					conditionKey= value;
					continue;
				}
				if(name.startsWith("%")){
					int index = Integer.parseInt(name.substring(1));
					Algorithm.ConditionParameterType  type =algorithm.getParameterType(Algorithm.AlgorithmType.confidence_interval, index);
					// Field parameters show the field's display name, category lists are rendered
					// against the first field parameter, and other values are used as stored.
					if(type == Algorithm.ConditionParameterType.Field){
						values[index] = (dataModel.getDataField(value, true)).getDisplayName();
					}else if(type==Algorithm.ConditionParameterType.CategoryList){
						values[index] = NparSpecUtilities.getCategoriesDisplayValueListByIndexList(dataModel,value,algorithm.getFieldParameterValueList().get(0));
					}else{
						values[index]=value;
					}
				}
			} 
		}
		return ModelViewerInternationalization.getLocalizedMessage(conditionKey, values ,locale);
	}
	

	@Override
	protected void customizeTable(VisualizationSpecification spec,Locale locale) throws VisualizationException {
		setTitle(spec, ModelViewerInternationalization.getLocalizedMessage("confidenceIntervalSummaryViewTitle",locale), false);
		setCornerText("", spec);
		hideAxis(FacetType.ROW, 1, spec);

		Map columnLabels = new HashMap();
		columnLabels.put(TABLEGROUPCOLUMNTYPE, "");
		columnLabels.put(TABLEGROUPCOLUMNPARAMETER, "");
		columnLabels.put(TABLEGROUPCOLUMNESTIMATE, "");
		FormatUtil.setVariableRelabeling(spec, "column1", columnLabels);
		
		//make it sortable
		GraphSpecification graphSpec =ActionHelper.getDefaultTargetGraph(spec);
		FacetSortControllerSpecification sort=new FacetSortControllerSpecification(graphSpec);
		sort.setActive(true);
		spec.addInteraction(sort);
		
		// The markers and the footnote both number warnings by their position in messages, so they
		// must read the same list in the same order.
		addErrorRowIndicator(spec);
		addFootNoteForError(spec, graphSpec, locale);
		
		narrowerTestAndDecisionCollumn(spec);
	}
	
	/**
	 * For warning i, selects the single cell whose column is the estimate header and whose row is
	 * that warning's index, and appends superscript i+1 to its text. For example, the second
	 * warning, on row 3, marks row 3's estimate with 2.
	 */
	private void addErrorRowIndicator(VisualizationSpecification spec){
		ConfidenceWarningInfo info;
		for(int i=0;i<messages.size();i++){
			info=messages.get(i);
			String row=info.getRowIndex();
			WhereSpecification colWhereSp = new WhereSpecification((VariableSpecification) spec.getSpecification("column"),
	                new String[] { tableColumnEstimate });
			WhereSpecification rowWhereSp = new WhereSpecification((VariableSpecification) spec.getSpecification("row"),
	                new String[] { row });
			IntersectSpecification intersectSp = new IntersectSpecification();
			intersectSp.addWhere(colWhereSp);
			intersectSp.addWhere(rowWhereSp);
			UnionSpecification unionSp = new UnionSpecification();
			unionSp.addIntersect(intersectSp);
			FormatSpecification formatSp = new FormatSpecification();
			formatSp.addAffix(new AffixSpecification(""+(i+1),true,TextPositionType.SUPERSCRIPT));
			setCellFormat(unionSp, formatSp, spec,null);
		}
	}
	
	/**
	 * Builds one left-aligned, non-bold label holding a superscript number and the localized
	 * message, ending in a newline, for each warning. Its top is attached to the given graph
	 * frame, and it shares that frame's left edge and width. The frame is added even when there
	 * are no warnings.
	 */
	private FrameSpecification addFootNoteForError(VisualizationSpecification spec,FrameSpecification refrenceFrame,Locale locale){
		LabelFrameSpecification lfs = new LabelFrameSpecification();
		LabelSpecification labelSp = new LabelSpecification();
		String warningMsg;
		ConfidenceWarningInfo info;
		
        for(int i=0;i<messages.size();i++){
        	info=messages.get(i);
        	warningMsg= info.getErrorCode();
        	warningMsg = (WarningCodeUtil.getLocalizedWarningMessage(warningMsg,locale))+"\n";
			TextSpecification formatPrefixSp = new TextSpecification(""+(i+1));
			formatPrefixSp.setPosition(TextPositionType.SUPERSCRIPT);
			TextSpecification testSp =  new TextSpecification(warningMsg);
			labelSp.addText(formatPrefixSp);
			labelSp.addText(testSp);
	    }

        TextStyle fontStyle = new StyleSpecification();
        fontStyle.setTextAlignment(TextAlignmentType.LEFT);
        fontStyle.setFontBold(false);
        labelSp.setStyle(fontStyle);        
		lfs.setLabelChild(labelSp);
		
        LocationSpecification topSp = new LocationSpecification(LocationPartType.TOP);
        LocationSpecification leftSp = new LocationSpecification(LocationPartType.LEFT);
        LocationSpecification widthSp = new LocationSpecification(LocationPartType.WIDTH);
       
        topSp.setAttachedTo(refrenceFrame);
        leftSp.setSameAs(refrenceFrame);
        widthSp.setSameAs(refrenceFrame);
    
        lfs.addLocation(topSp);
        lfs.addLocation(leftSp);
        lfs.addLocation(widthSp);
		
		spec.addFrame(lfs);
		return lfs;
	}
	
    /**
     * Gives the cells of the Type and Parameter columns a 10pt left padding and a 40% width.
     */
    private void narrowerTestAndDecisionCollumn(VisualizationSpecification spec){
    	WhereSpecification colWhere = new WhereSpecification((VariableSpecification) spec.getSpecification("column"),
    			new String[]{tableColumnType, tableColumnParameter});
    	IntersectSpecification intersect= new IntersectSpecification();
    	intersect.addWhere(colWhere);
    	UnionSpecification unionSp = new UnionSpecification();
    	unionSp.addIntersect(intersect);
    	
    	StyleSpecification styleSp = new StyleSpecification();
    	styleSp.setPaddingLeft(BoundedLength.makeLength("10pt"));
    	styleSp.setWidth(BoundedLength.makeLength("40%"));
    	
    	GraphSpecification g = (GraphSpecification) spec.getSpecification("graph");
		SetStyleSpecification setStyleSpec = new SetStyleSpecification();
		setStyleSpec.setTarget(g);
		setStyleSpec.setStyle(styleSp);
		SetCellPropertiesSpecification cellSp = new SetCellPropertiesSpecification(unionSp);
		cellSp.addCellProperty(setStyleSpec);
		
        g.getFacetLayoutChild().addSetCellProperties(cellSp);
    }

    /**
     * Pairs a row index with the warning code read from that row's WarningMessages table, for use
     * by the markers and the footnote.
     */
    final class ConfidenceWarningInfo{
    	private String rowIndex;
    	private String errorCode;
    	
		public ConfidenceWarningInfo(String rowindex,String errorcode){
    		this.rowIndex=rowindex;
    		this.errorCode=errorcode;
    	}
    	
    	public String getRowIndex(){
    		return rowIndex;
    	}
    	public String getErrorCode(){
    		return errorCode;
    	}
    }

	public boolean isAlteringMethod() {
		return true;
	}

	public ComponentNavigation.Method getMethod() {
		return ComponentNavigation.Method.SCROLL;
	}

}
