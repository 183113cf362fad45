/*
 * Shows the target field as a small table with name and type columns, using the target source of
 * the base features table view. customizeTable hides the second row axis, titles the table with
 * the localized target label, puts the name column before type and styles the name cell as a
 * hyperlink. When the current link for this view carries graph index 2, its Integer content
 * selects one row whose name cell gets the highlighted link style, while other rows keep the plain
 * one.
 */
package com.qualara.vis.modelviewer.view.adp;

import com.qualara.vis.Source;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.Hyperlink;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.FacetTableUtil;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.common.WhereCondition4CellProperty;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.VariableSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Provide target table for field vis. **/
public class FieldsMainTargetTableView extends AbstractFeaturesTableView {
	
	public FieldsMainTargetTableView(DataModel dm) {
		super(ViewType.ADP_FIELDSMAIN, dm);
	}

	@Override
	protected Source getSource(Locale locale) throws VisualizationException {
		
		// Column headers are the localized type and name labels, the same texts customizeTable
		// uses to sort and style columns.
		return getTargetSource(getTypeColumn(locale), getNameColumn(locale), locale);
	}

	@Override
	protected void customizeTable(VisualizationSpecification spec, Locale locale) throws VisualizationException {		
		String TYPE= getTypeColumn(locale);
		String NAME= getNameColumn(locale);
		String TARGET = ModelViewerInternationalization.getLocalizedMessage("labelForTarget", locale);
		
		hideAxis(FacetType.ROW, 1, spec);
		setTitleAndRelayout(TARGET, spec);
		
		addPoint(spec, new String[] { TYPE }, new String[] { NAME }, true, true, locale);
		// column order: name, then type
		setCustomVariableSort(
			spec, "column",
			Arrays.asList(new String[] {NAME, TYPE})
		);		
		
		// First column and row facet variables of the table at index 0; their ids anchor the cell
		// conditions below.
		VariableSpecification columnV = FacetTableUtil.getFacetVariable(spec, 0, FacetType.COLUMN, 0)[0];
		VariableSpecification rowV = FacetTableUtil.getFacetVariable(spec, 0, FacetType.ROW, 0)[0];
				
		Map valueStyle = new HashMap();
		List<WhereCondition4CellProperty> blackValuePosition = new ArrayList<WhereCondition4CellProperty>();
		List<WhereCondition4CellProperty> blueValuePosition = new ArrayList<WhereCondition4CellProperty>();
		Hyperlink link = dataModel.getCurrentLink(FieldsMainTargetTableView.class);
		
		if (null !=link && link.getGraphIndex() == 2) {
			int clickedTypeRowIndex = ((Integer)link.getContent()).intValue() ;
			// Link content is a zero-based index while row values start at 1; for example, content
			// 0 selects row 1.
			String clickedTypeRow = String.valueOf(clickedTypeRowIndex + 1);
			
			// the clicked row goes to the blue list, the other rows to the black list. 
			blueValuePosition.add(new WhereCondition4CellProperty(rowV.getId(), new String [] {clickedTypeRow}));
			blueValuePosition.add(new WhereCondition4CellProperty(columnV.getId(), new String [] {getNameColumn(locale)}));
			
			// The false flag turns the row condition around, so this list covers the name cells of
			// the rows other than the clicked one.
			blackValuePosition.add(new WhereCondition4CellProperty(rowV.getId(), new String [] {clickedTypeRow}, false));
			blackValuePosition.add(new WhereCondition4CellProperty(columnV.getId(), new String [] {getNameColumn(locale)}));
			
			// Style maps are keyed by style, so the plain and highlighted styles sit side by side.
			valueStyle.put(getHyperLinkStyle(false), blackValuePosition);			
			valueStyle.put(getHyperLinkStyle(true), blueValuePosition);			
		}  
		else {
			// normal case, name cell of row "1" in normal link style.
			blackValuePosition.add(new WhereCondition4CellProperty(columnV.getId(), new String [] {getNameColumn(locale)}));
			blackValuePosition.add(new WhereCondition4CellProperty(rowV.getId(), new String [] {"1"}));	
			valueStyle.put(getHyperLinkStyle(false), blackValuePosition);
		}		
		
		// set the styles of the value cells
		FacetTableUtil.setValueCellProperty(spec, "labeling", valueStyle); 			
	}

}
