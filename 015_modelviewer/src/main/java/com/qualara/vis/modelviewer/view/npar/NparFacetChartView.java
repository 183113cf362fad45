package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

/**
 * Builds a single embedded source whose first five columns are fixed (row, column, legend
 * category, bar value, diagonal text) and whose remaining columns are supplied by the subclass.
 */
public abstract class NparFacetChartView extends View {

	// -------------------- global variables --------------------
    private NparModel nparModel;
	private Algorithm selectedAlgorithm;
	private String[] sourceNames;

	// -------------------- constants --------------------
	private static final String[] FIXEDSOURCENAMES = {"Row", "Column", "Category", "CellValue", "CellText"};

	// -------------------- inner constants --------------------
	// source variable names
	public final static String SOURCEVARIABLE_ROW = "row";
	public final static String SOURCEVARIABLE_COLUMN = "column";
	public final static String SOURCEVARIABLE_CATEGORY = "category";
	private final static String SOURCEVARIABLE_CELLTEXT = "celltext";
	public final static String SOURCEVARIABLE_OBSERVEDTOOLTIP = "observedtooltip";
	public final static String SOURCEVARIABLE_HYPOTHESISTOOLTIP = "hypothesizedtooltip";

	// -------------------- extended source names --------------------
   	// source names will contain FIXED and varying source names
	public final static String EMBEDDED_SOURCE = "embeddedSource";
	public final static String LEGEND_LABEL0 = "legendLabel0";
	public final static String LEGEND_LABEL1 = "legendLabel1";
	public static final String TITLE_FOR_GRAPH = "titleForGraph";
	private static final String LABELFORFACET1 = "labelForFacet1";
	private static final String LABELFORFACET2 = "labelForFacet2";

	/**
	 * NparFacetChartView Constructor
	 * @param dataModel the specified datamodel
	 * @param extraSourceNames source names appended after the fixed source names
	 */
	public NparFacetChartView(DataModel dataModel, String[] extraSourceNames) 
	{
		// put in null as we will override the getSpecification parent class method below.
		super(null, dataModel);
        nparModel = dataModel.getNparModel();
		// Source names are the five fixed names followed by the subclass extras; every source row
		// must have exactly this length.
		sourceNames = new String[FIXEDSOURCENAMES.length + extraSourceNames.length];
		System.arraycopy(FIXEDSOURCENAMES, 0, sourceNames, 0, FIXEDSOURCENAMES.length);
		System.arraycopy(extraSourceNames, 0, sourceNames, FIXEDSOURCENAMES.length, extraSourceNames.length);
	}

	@Override
	public VisualizationSpecification getSpecification(Locale uiLocale) throws VisualizationException {
		// modifySpecification reads selectedAlgorithm, which is only set in makeSource, so
		// getSources must run before this method or the field is null.
		VisualizationSpecification spec = makeSpecFromResource("facetBarChar.xml");
		modifySpecification(spec, uiLocale);
		return spec;
	}

	@Override
	public List<Source> getSources(Locale uiLocale) throws VisualizationException {
		List<Source> sources = new ArrayList<Source>();
		sources.add(makeSource(uiLocale));
		return sources;
	}

	private Source makeSource(Locale uiLocale) {
		// get the correct category table
        selectedAlgorithm = nparModel.getSelectedAlgorithm();
		StructuredTable structuredTable = selectedAlgorithm.getStructuredTables()
				.get("CategoryFieldsComparison");
		SimpleTable table = structuredTable.getSimpleTableByName("Content");

		// iterate every source row of the category table
		List<String[]> sourceRows = new ArrayList<String[]>();
		// Calls fillRowList once per cell, so an N-column row yields N source rows, indexed by its
		// row and column position.
		for (int i = 0; i < table.getRowList().size(); i++) {
			String[] rowArray = table.getRowList().get(i);
			for (int col = 0; col < rowArray.length; col++) {
				fillRowList(table, i, col, sourceRows, uiLocale);
			}
		}

		// sourceRows may be empty when the table has no rows; the source then has names but no
		// data.
		return new ArraySource(sourceNames, sourceRows, EMBEDDED_SOURCE);
	}

	/**
	 * Modify the visualization specification: value formats, facet labels and diagonal cell text
	 * @param spec - visualization specification
	 * @param uiLocale - locale for localized texts
	 */
	protected void modifySpecification(VisualizationSpecification spec, Locale uiLocale) throws VisualizationException {
		String attr;

		// Assumes selectedAlgorithm was already set by makeSource for the same selection.
		StructuredTable structuredTable = selectedAlgorithm.getStructuredTables()
				.get("CategoryFieldsComparison");

		// apply all the likely value formating
		attr = structuredTable.getAttributeValueByName("RowNames");
		DataField rowField = dataModel.getDataField(attr, true);
		attr = structuredTable.getAttributeValueByName("ColumnNames");
		DataField colField = dataModel.getDataField(attr, true);

		VariableSpecification rowVarSpec = ActionHelper.getVariableByID(spec, SOURCEVARIABLE_ROW);
		VariableSpecification colVarSpec = ActionHelper.getVariableByID(spec, SOURCEVARIABLE_COLUMN);
		// Row and column values are indices, so these formats map each index back to its field
		// value for display.
		rowVarSpec.setDisplayFormatChild(FormatUtil.CreateFormatSpecFromValueMap(rowField.getValueIndexMap()));
		colVarSpec.setDisplayFormatChild(FormatUtil.CreateFormatSpecFromValueMap(colField.getValueIndexMap()));

		// Set labels for facet
		ViewUtil.setLabelText(spec, LABELFORFACET1, colField.getDisplayName());
		ViewUtil.setLabelText(spec, LABELFORFACET2, rowField.getDisplayName());

		// override the text format for diagonal cells
		SourceVariableSpecification cellTextVarSpec = (SourceVariableSpecification)ActionHelper
				.getVariableByID(spec, SOURCEVARIABLE_CELLTEXT);
		// Diagonal cells show only text, so their format gets a localized prefix.
		FormatSpecification formatSpec = new FormatSpecification();
		formatSpec.setPrefix(ModelViewerInternationalization.getLocalizedMessage("FacetChartDiagonalCell",
				uiLocale));
		cellTextVarSpec.setDisplayFormatChild(formatSpec);
		
		// apply unified style
		applyUnifiedStyle(spec);
	}

	/**
	 * Provide overridable methods to fill each source row to source row list
	 * @param simpleTable - category simple table
	 * @param row - current row
	 * @param col - current col
	 * @param sourceRows - sources row list
	 */
	protected void fillRowList(SimpleTable simpleTable, Integer row, Integer col, List<String[]> sourceRows,
			Locale uiLocale) {
		String[] values = makeRowCellValues(simpleTable, row, col, uiLocale);
		String[] sourceRow = makeSourceRow(row, col, values, false);
		sourceRows.add(sourceRow);
	}

	/**
	 * Get the cell values for current row and column
	 * @param simpleTable  -  the input simple table
	 * @param row - current row index
	 * @param col - current column index
	 * @return the cell values at row and col
	 */
	protected abstract String[] makeRowCellValues(SimpleTable simpleTable, Integer row, Integer col, Locale uiLocale);

	/**
	 * Column 3 takes value[1] when isObserved is true and value[0] otherwise, but it is empty on
	 * the diagonal (i equals j), where column 4 holds value[0] instead. For example, i=2, j=2
	 * gives ["2","2",legendLabel0,"","v0",...]. value.length must not exceed the number of extra
	 * source names, or the copy below overruns.
	 */
	protected String[] makeSourceRow(Integer i, Integer j, String[] value, Boolean isObserved) {
		String[] sourceRow = new String[sourceNames.length];
		sourceRow[0] = String.valueOf(i);
		sourceRow[1] = String.valueOf(j);
		// Boolean.TRUE == isObserved compares references. The if below unboxes isObserved, so null
		// would throw there.
		sourceRow[2] = Boolean.TRUE == isObserved ? LEGEND_LABEL1 : LEGEND_LABEL0;
		if(isObserved)
		    sourceRow[3] = (Objects.equals(i, j) ? "" : value[1]); // hypothesis value
		else				
		    sourceRow[3] = (Objects.equals(i, j) ? "" : value[0]); // observe  value
		sourceRow[4] = (Objects.equals(i, j) ? value[0] : ""); // diagonal cell instead

		// now the "extend" source columns
		for (int k = 0; k < value.length; k++) {
			sourceRow[FIXEDSOURCENAMES.length + k] = value[k];
		}
		// return the new source row
		return sourceRow;
	}

    /**
     * Centers the label and major ticks of the first axis of the first facet level. Both are
     * assumed to exist in the resource spec.
     */
    private void applyUnifiedStyle(VisualizationSpecification spec) throws VisualizationException {
        applyStyle("modelViewerTable.vizstyle", spec);
        GraphSpecification gSpec = (GraphSpecification) spec.getSpecification("graph");
        AxisSpecification axis = gSpec.getFacetLayoutChild().getFacetLevels()[0].getAxis()[0];
        axis.getLabel().getStyle().setTextAlignment(TextAlignmentType.CENTER);
        axis.getMajorTickChild().getStyle().setTextAlignment(TextAlignmentType.CENTER);
    
    }
}
