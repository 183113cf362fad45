/*
 * Draws a histogram for related-samples rank tests from the selected algorithm's structured
 * tables. getSources flattens each structured table that has an "Interval" simple table into
 * four-column rows. It also records each row's group index and mean rank in the types and
 * labelNames lists. getSpecification loads "relatedSamplesHistogram.xml" and adds relabelings from
 * those lists, so it uses whatever the last getSources call stored. The title depends on the
 * algorithm, and the category order comes from the "Condition" table. The chart rebuilds only when
 * the nonparametric selection changes.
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
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.modelviewer.util.FormatUtil;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RSHistogramChartView extends View {
	
	private static final String VAR_COUNTS   = "COUNTS";
	private static final String VAR_MEANS    = "MEANS";
	private static final String VAR_TYPES    = "TYPES";
	private static final String VAR_LABELNAME    = "LABELNAME";
	/**
	 * Column order of each row built in getSources: count, mean, group index, mean of rank.
	 */
	private static final String[] SOURCE_VAR_NAMES = new String[]{VAR_COUNTS, VAR_MEANS, VAR_TYPES,VAR_LABELNAME};
	private static final String SOURCE_NAME  = "embeddedSource";
	/**
	 * Re-read from the model at the start of getSources and getSpecification; setTitle and
	 * setCategoricalDomain use the value read there.
	 */
	private Algorithm algorithm = null;
	/**
	 * Filled by getSources with one entry per row and read by getSpecification for relabeling.
	 * Clearing is skipped when getSources returns early for lack of an algorithm or structured
	 * tables.
	 */
	private List<String> labelNames = new ArrayList(); 
	private List<String> types = new ArrayList(); 

	public RSHistogramChartView(DataModel dataModel) {
		super(null, dataModel);
	}
	
   @Override
   public List<Source> getSources(Locale locale) throws VisualizationException {
    	algorithm = dataModel.getNparModel().getSelectedAlgorithm();
    	List <Source> sourceList = new ArrayList<Source>();
		if (algorithm == null ) {
			return sourceList;
		}
		Map<String, StructuredTable> structuredTables = algorithm.getStructuredTables();

		if (structuredTables == null) {
			return sourceList;
		}
		labelNames.clear();
		types.clear();
		List<String[]> rows = new ArrayList();
		// Structured tables without an "Interval" table are skipped; each other table adds one row
		// per column of its Interval table.
		for (String key : structuredTables.keySet()) {
			StructuredTable structTable = structuredTables.get(key);
			SimpleTable table = structTable.getSimpleTableByName("Interval");
			if (table == null ) 
				continue;
			
			String groupIndex = structuredTables.get(key).getAttributeValueByName("GroupIndex");
			String meanRank = structuredTables.get(key).getAttributeValueByName("MeanOfRank");
			List<String[]> valueList = table.getRowList();
			// The Interval table is read by column: its first row fills COUNTS and its second
			// fills MEANS. For example, a table with 3 columns and group index "g1" adds 3 rows,
			// each ending in "g1" and that table's mean rank.
			for ( int col = 0; col < valueList.get(0).length; col++  ) {
				String[] row = new String[4];
				row[0] = valueList.get(0)[col];
				row[1] = valueList.get(1)[col];
				row[2] = groupIndex;
				row[3] = meanRank;
				rows.add(row);
				// types and labelNames are appended in step with the rows of the source
				types.add(groupIndex);
				labelNames.add(meanRank);
			}
		}
		// Only COUNTS and MEANS are typed as numbers; the group index and mean-rank columns keep
		// the source's default type.
		ArraySource rSamplesHistogramSource = new ArraySource(SOURCE_VAR_NAMES, rows, SOURCE_NAME);

		rSamplesHistogramSource.setVariableType(VAR_COUNTS, VariableType.NUMBER);
		rSamplesHistogramSource.setVariableType(VAR_MEANS, VariableType.NUMBER);
		sourceList.add(rSamplesHistogramSource);
		return sourceList;
	}
    

    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
    	algorithm = dataModel.getNparModel().getSelectedAlgorithm();
    	if (algorithm == null ) {
		      return makeNoViewSpecification("No Views!");
   		}
        VisualizationSpecification visSpec = makeSpecFromResource("relatedSamplesHistogram.xml");
        setTitle(visSpec, locale);
        ViewUtil.i18nLabelTextFromResource(visSpec, locale, "xTitle", "MannWhitneyUTestCounts");
        ViewUtil.i18nLabelTextFromResource(visSpec, locale, "yTitle0", "FriedmansTwoWayRank");
        ViewUtil.i18nLabelTextFromResource(visSpec, locale, "yTitle1", "FriedmansTwoWayRank");
        
        // Each mean-rank value is formatted by FormatUtil for the locale and wrapped in the
        // localized "FriedmansTwoWayMeanOfRank" message. Values repeat once per row, so the same
        // relabeling can be added several times.
        FormatSpecification f1 = ((SourceVariableSpecification)visSpec.getSpecification("labelname")).getDisplayFormatChild();
        for (int i= 0; i < labelNames.size(); i++) {
        	String labelName = labelNames.get(i);
        	String meanRank = FormatUtil.getFormattedValue(locale, labelName, 2, 2);
        	String subLabel = ModelViewerInternationalization.getLocalizedMessage("FriedmansTwoWayMeanOfRank", new String[]{(meanRank)}, locale); 
        	f1.addRelabeling(new RelabelSpecification(labelName, subLabel));
        }
        
        // Group indexes are field names, relabeled with the display name of the matching data
        // field.
        f1  = ((SourceVariableSpecification)visSpec.getSpecification("types")).getDisplayFormatChild();
        for ( int i = 0; i < types.size(); i++) {
        	String type = types.get(i);
        	DataField field = dataModel.getDataField(type,true);
        	f1.addRelabeling(new RelabelSpecification(type, field.getDisplayName()));
        }
        
        // The template's "subLabel" specification is dropped before the domain order is set.
        removeSepc("subLabel", visSpec);
        setCategoricalDomain(visSpec);
        
        return visSpec;
    }
    
    /**
     * Removes the named specification from its parent, doing nothing when it is absent or has no
     * parent.
     */
    void removeSepc(String name,VisualizationSpecification visSpec) {
    	 Specification spec = visSpec.getSpecification(name);
	       if (spec != null && spec.getParent()!= null) {	
	          spec.getParent().remove(spec);
	       }
    }
    
    private void setCategoricalDomain(VisualizationSpecification visSpec) {
    	 StructuredTable table = algorithm.getStructuredTables().get("Condition");
         if (table == null)
         	return;
         // The "%0" attribute holds group keys separated by semicolons, so "a;b;c" orders the
         // categories as a, b, c. A missing or empty attribute leaves the template order.
         String groupK = table.getAttributeValueByName("%0");
         if (groupK != null && groupK.length()>0)
         {
         	String groupKeys[] = groupK.split(";");
         	CategoricalDomainSpecification domainSpec = (CategoricalDomainSpecification)visSpec.getSpecification("domain");
         	SimpleSortSpecification ds = (SimpleSortSpecification)domainSpec.getSortChild();
         	ds.setCategoryOrder(groupKeys);
         }
    }
    
    /**
     * Set the viewTitle according to the selected algorithm
     */

    private void setTitle(VisualizationSpecification visSpec, Locale locale) {
    	// For any algorithm other than these two, the template's title stays as loaded.
    	if (algorithm.getName() == Algorithm.AlgorithmName.RFriedmansTwoWayByRanks) {
    		ViewUtil.i18nLabelTextFromResource(visSpec, locale, "viewTitle", "FriedmansTwoWayTitle");
        } else 
          if (algorithm.getName() == Algorithm.AlgorithmName.RKendallsCoefficient) {
        	ViewUtil.i18nLabelTextFromResource(visSpec, locale, "viewTitle", "KendallsCoefficientTitle");
        }
	}
    
    /**
     * To determine if a view needs to be rebuilt based on a model change
     * 
     * @param type the type of model change, logically a function of the algorithm which will be changed
     * @return rebuild method
     */
  @Override
   public RebuildMethod needsRebuildForChange(DataModelChangeType type) {

		// Only a change of the selected algorithm rebuilds this chart; every other change type is
		// ignored.
		if (DataModelChangeType.NPAR_CHANGE_SELECTED.equals(type)) {
			return RebuildMethod.NORMAL;
		}
		return RebuildMethod.NONE;
 
    }

      /**
     * Returns the {@link  com.qualara.vis.implementation.ComponentNavigation.Method} of the VisualizationEnvironment which will built
     * the view
     *
     * @return the {@link com.qualara.vis.implementation.ComponentNavigation.Method}
     */
    @Override
    public ComponentNavigation.Method getMethod() {
        return ComponentNavigation.Method.SCROLL;
    }
}
