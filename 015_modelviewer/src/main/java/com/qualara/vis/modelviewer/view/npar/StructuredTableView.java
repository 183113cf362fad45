/*
 * Flattens the selected algorithm's "StatisticsResult" structured table into a value-per-row array
 * source, then sets up the table visualization for it. getSource clears the shared maps, reads the
 * table depth and builds the row variable names. It then walks the table tree, turning each
 * non-blank attribute into a row: level 0 is the attribute's own name, and higher levels come from
 * its ancestor tables. While it walks, fillDimCategoriesAndRelabelMap records per-level categories
 * and relabel keys in dimCategoriesMap and variableRelabelsMap. customizeTable and
 * getVariableRelabelMap read those maps later, so getSource must run first for the current table.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTableAttribute;
import com.qualara.vis.modelviewer.datamodel.TableBaseNode;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.common.TableBasedView;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This view is a helper class to get the StatisticsResult structured table visualized.
 *
 */
public class StructuredTableView extends TableBasedView {
	
	/**
	 * Prefix for per-level keys such as "dim0" and "dim1", used in both maps and inside relabel
	 * keys such as "dim1_0".
	 */
	private static final String DIMENSION="dim";

	// Variable names as they're used in the TableSource.
	private static final String SOURCE_ROW_NAME = "row";
	private static final String SOURCE_COLUMN_NAME = "column";
	private static final String SOURCE_VALUE_NAME = "value";
	
	private static final String TABLE_SOURCE_ID = "tableSource";
	
	private static final String STRUCTUREDTALBESUFFIX = "StructuredTable";
	
	/**
	 * For each level, the categories in the order first met; consecutive repeats collapse into one
	 * entry, so an index names a run, not a distinct value.
	 */
	private Map<String, List<String>> dimCategoriesMap=new HashMap<String, List<String>>();
	/**
	 * For each level, maps a relabel key to its display label (a category name, or "" for levels
	 * spanned by a higher table).
	 */
	private Map<String, Map<String, String>> variableRelabelsMap=new HashMap<String, Map<String, String>>();
	private NparModel nparModel;
	/**
	 * Set by getSource; until then it is 0, and setVariableRelabeling adds no relabeling.
	 */
	private int maxDimensionLevel;
	
	protected StructuredTableView(DataModel dataModel) {
		// Starts with a single row variable; getSource replaces the row variables once the table
		// depth is known.
		super(null, dataModel, new String[] { SOURCE_ROW_NAME },
				new String[] { SOURCE_COLUMN_NAME },
				new String[] { SOURCE_VALUE_NAME },
				new VariableType[] { VariableType.SET } );
		this.nparModel = dataModel.getNparModel();
	}

	@Override
	protected Source getSource(Locale locale) throws VisualizationException {
		// Clearing is needed so that keys and categories from an earlier table or call do not pile
		// up, because indexes are derived from list sizes.
		dimCategoriesMap.clear();
		variableRelabelsMap.clear();
		
		StructuredTable table = getSelectedStructuredTable();
		if (null == table) {
			return null;
		}
		maxDimensionLevel = table.getMaxLevel();
		List<String> dims = createRowVarList(maxDimensionLevel);
		
		setRowVars(dims.toArray(new String[dims.size()]));
		
		// The column order must match the indexes fillRowList writes. Example with depth 2: [row,
		// dim1, value, column], so each row array has length 4, the value at index 2 and "col1" at
		// index 3.
		List<String> varNames = new ArrayList<String>();
		varNames.addAll(dims);
		varNames.add(SOURCE_VALUE_NAME);
		varNames.add(SOURCE_COLUMN_NAME);
		List<String[]> rows = new ArrayList<String[]>();
		fillRowList(table, rows,maxDimensionLevel, locale);
		return new ArraySource(varNames.toArray(new String[varNames.size()]), rows, TABLE_SOURCE_ID);
	}

	@Override
	protected void customizeTable(VisualizationSpecification spec, Locale locale)
		throws VisualizationException {

		super.customizeTable(spec,locale);
		ensureGoogLayout(spec);
		// Every row has "col1" as its column, so this single value column is the one treated as
		// numeric.
		setNumberColumns(new String[][] { { "col1" } });
		hideAxis(FacetType.COLUMN, 1, spec);
		
		// Reads variableRelabelsMap, so it gives labels only after getSource has filled the maps.
		setVariableRelabeling(spec,locale);
	}
	
	public Map<String, String> getVariableRelabelMap(VisualizationSpecification vizSpec, String variableName){
		GraphSpecification graphSpec = ActionHelper.getDefaultTargetGraph(vizSpec);
		FacetDimensionAssignment facetDimensionAssignment = new FacetDimensionAssignment(graphSpec.getFacetingChild());
		// Example: a variable at facet index 3 maps to level 1 and returns the map under "dim1"; a
		// level with no map returns null.
		int variableDimensionLevel = facetDimensionAssignment.variableToFacetIndex(ActionHelper.getVariableByID(graphSpec.getTop(), variableName)) - 2;	// facet indexes are offset by 2 from the dimension levels
		return variableRelabelsMap.get(DIMENSION+variableDimensionLevel);
	}
	
	private void ensureGoogLayout(VisualizationSpecification spec) {
		GraphSpecification gs = ActionHelper.getDefaultTargetGraph(spec);
		
		gs.addLocation(new LocationSpecification(LocationPartType.TOP,
			new Length(20,UnitType.PX)) );
		gs.addLocation(new LocationSpecification(LocationPartType.BOTTOM,
			new Length(90,UnitType.PERCENT)) );
	}
	
	private void setVariableRelabeling(VisualizationSpecification spec, Locale locale)
	{
		for (int i=0;i<maxDimensionLevel;i++){
			String dimName=DIMENSION+String.valueOf(i);
			String rowName=SOURCE_ROW_NAME+String.valueOf(i);
			if(i==0){
				FormatUtil.setVariableRelabeling(spec, SOURCE_ROW_NAME,i18nRelabelMap(
						variableRelabelsMap.get(dimName), locale));
			}else{
				FormatUtil.setVariableRelabeling(spec, rowName,
						i18nRelabelMap(variableRelabelsMap.get(dimName), locale));
			}
		}
	}
	
	private Map<String, String> i18nRelabelMap(Map<String, String> rawRelabelMap, Locale locale) {
		Map<String, String> i8nRelabelMap=new HashMap<String, String>();
		for(String labelKey:rawRelabelMap.keySet()){
			String relabelKey=rawRelabelMap.get(labelKey);
			// Empty labels mark spanned levels and stay empty; others are looked up as
			// "StructuredTable" plus the category name, e.g. "StructuredTableTotalN".
			if(relabelKey.length()==0){
				i8nRelabelMap.put(labelKey, relabelKey);
			}else{
				i8nRelabelMap.put(labelKey, ModelViewerInternationalization.getLocalizedMessage(STRUCTUREDTALBESUFFIX+relabelKey, locale));
			}
		}
				
		return i8nRelabelMap;
	}

	// Look up the StatisticsResult table of the selected algorithm
	private StructuredTable getSelectedStructuredTable()  {
		// getSource treats a null result as having no source.
		return nparModel.getSelectedAlgorithm().getStructuredTables().get("StatisticsResult");
	}
	
	
	/**
	 * Example: depth 3 gives [row, dim1, dim2]; depth 0 gives an empty list.
	 */
	private List<String> createRowVarList(int maxDimensionLevel) {
		List<String> rowVarList=new ArrayList<String>();
		for(int i=0; i<maxDimensionLevel;i++){
			String rowVarName;
			if(i==0){
				rowVarName=SOURCE_ROW_NAME;
			}else{
				rowVarName=DIMENSION+String.valueOf(i);
			}
			rowVarList.add(rowVarName);
		}
		return rowVarList;
	}

	/**
	 * Depth-first walk. Any child that is not an attribute is cast to StructuredTable and walked
	 * in turn, so rows and categories are recorded in tree order.
	 */
	private void fillRowList(StructuredTable s, List<String[]> rows, int maxDimensionLevel, Locale locale) {

		List<TableBaseNode> children = s.getChildList();
		for (TableBaseNode child : children) {
			if (child instanceof StructuredTableAttribute) {
				StructuredTableAttribute attr = (StructuredTableAttribute) child;
				// Null or blank values produce no row and record no category.
				if (null != attr.getValue() && !attr.getValue().trim().equals("")) {
					String[] row = new String[maxDimensionLevel+2];
					row[0]=fillDimCategoriesAndRelabelMap(attr.getName(), 0, false);
					StructuredTable parentNode=(StructuredTable)attr.getParentNode();
					// Each level above 0 is resolved by climbing from the attribute's parent
					// table.
					for(int i=1;i<maxDimensionLevel;i++){
						row[i]=findDimForStructuredTable(parentNode,i,maxDimensionLevel);
					}

					if (attr.getValue()==null || attr.getValue().length()==0){
						row[maxDimensionLevel]=attr.getValue();
					}
					else if (attr.getName().equals("DegreeOfFreedom")
							|| attr.getName().equals("TotalN")
							|| attr.getName().equals("NumberOfRuns")
							|| attr.getName().equals("Span")) {
						// These four attributes pass 0 as the last two formatting arguments; every
						// other value passes 3.
						row[maxDimensionLevel] = FormatUtil.getFormattedValue(locale, attr
								.getValue(), 0, Integer.MAX_VALUE,
								0, 0);
					} else {
						row[maxDimensionLevel] = FormatUtil.getFormattedValue(locale, attr
								.getValue(), 0, Integer.MAX_VALUE,
								3, 3);
					}
					row[maxDimensionLevel+1]="col1";
					rows.add(row);
				}
			} else {
				fillRowList((StructuredTable)child, rows,maxDimensionLevel, locale);
			}
		}
	}

	/**
	 * Climbs until it reaches a table whose max level is at least the requested one. An equal
	 * level means this table is the category and is labelled with its name. A higher level means
	 * the table spans this level, so the label is empty. The caller must ensure such an ancestor
	 * exists, and every parent must be a StructuredTable.
	 */
	private String findDimForStructuredTable(StructuredTable node, int dimension, int maxdimension){
		int nodeDimension=node.getMaxLevel();
		if(nodeDimension==dimension){
			return fillDimCategoriesAndRelabelMap(node.getName(), dimension, false);
		}else if(nodeDimension>dimension){
			return fillDimCategoriesAndRelabelMap(node.getName(), dimension, true);
		}else{
			StructuredTable parentNode=(StructuredTable)node.getParentNode();
			return findDimForStructuredTable(parentNode, dimension, maxdimension);
		}
	}

	
	/**
	 * Returns "dim<level>_<index>", where index is the position of the latest run. Example: at
	 * dim1 the categories A, A, B give dim1_0, dim1_0, dim1_1; a later A gives dim1_2. Each call
	 * overwrites that key's label.
	 */
	private String fillDimCategoriesAndRelabelMap(String category, int dimLevel, boolean emptyRelabel){
		String dim=DIMENSION+String.valueOf(dimLevel);
		List<String> catList=null;
		Map<String, String> relabelMap=null;
		if(dimCategoriesMap.get(dim)==null){
			catList=new ArrayList<String>();
			dimCategoriesMap.put(dim, catList);
		}else{
			catList=dimCategoriesMap.get(dim);
		}
		if(variableRelabelsMap.get(dim)==null){
			relabelMap=new HashMap<String,String>();
			variableRelabelsMap.put(dim, relabelMap);
		}else{
			relabelMap=variableRelabelsMap.get(dim);
		}
		
		String lastCat=null;
		if(catList.size()>0){
			lastCat=catList.get(catList.size()-1);
		}
		// Only the last entry is compared, so just adjacent repeats share a key.
		if(!category.equals(lastCat)){
			catList.add(category);
		}
		String relabelKey=dim+"_"+String.valueOf(catList.size()-1);
		relabelMap.put(relabelKey, emptyRelabel?new String(""):category);
		return relabelKey;
	}
}
