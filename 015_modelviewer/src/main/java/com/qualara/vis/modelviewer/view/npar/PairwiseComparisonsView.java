/*
 * Combines a network view and a table view of nonparametric pairwise group comparisons into one
 * view. The view is shown only when the selected algorithm's "PairwiseResult" structured table
 * holds both a "PairwiseInfo" and a "Content" simple table. makeView builds both children from the
 * same data model and hands them to the private constructor, which passes them to the
 * combined-view base class. isAvaliable gates getSources, getSpecification and getMethod. When it
 * fails, no sources are returned and the specification becomes a message built from the first
 * filtered help warning of the algorithm, or else the generic "Unavailable" text. The palette list
 * is replaced by test, field and show-label palettes, each refreshed on every call.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.Source;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.SimpleTable;
import com.qualara.vis.modelviewer.datamodel.StructuredTable;
import com.qualara.vis.modelviewer.datamodel.WarningMessage;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.AbstractedCombinedView;
import com.qualara.vis.modelviewer.view.CombineVisualizationAction;
import com.qualara.vis.modelviewer.view.RebuildMethod;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;
import com.qualara.vis.modelviewer.view.ViewType;
import com.qualara.vis.modelviewer.view.ViewUtil;
import com.qualara.vis.modelviewer.view.warning.WarningCodeUtil;
import com.qualara.vis.specification.VisualizationSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The nonparametric "Pairwise comparisons of groups" view
 */
public class PairwiseComparisonsView extends AbstractedCombinedView {
	
	/**
	 * Show-label palette, created once in the constructor for this view type with the "NparLayout"
	 * key. It is updated and offered by customizeCustomPaletteComponents.
	 */
	NparShowLabelPalette palette;
	View netWorkView,tableView;
	
    /**
     * Prefix joined to every key passed to getI18nString, so a desc of "Unavailable" looks up
     * "NparPairwiseComparisonsUnavailable".
     */
    static final String RESOURCEKEYPREFIX = "NparPairwiseComparisons";
    
    /**
     * Null until the first customizeCustomPaletteComponents call that finds a pairwise result,
     * then reused on later calls; the same holds for fieldPal.
     */
    private NparTestPalette testPal;
    private NparFieldPalette fieldPal;
	/**
	 * Builds the network child and the table child on the same data model, then wraps them in one
	 * combined view.
	 */
	public static PairwiseComparisonsView makeView(DataModel dataModel) {
	    PairwiseComparisonsNetworkView 		netWorkView  		= new PairwiseComparisonsNetworkView(dataModel);
	    PairwiseComparisonsTableView  		tableView  		= new PairwiseComparisonsTableView(dataModel);
	    List<View> 	viewList = new LinkedList<View>();
	    viewList.add(netWorkView);
	    viewList.add(tableView);
	    return new PairwiseComparisonsView(dataModel, netWorkView, tableView);
    }
	
	private PairwiseComparisonsView(DataModel dataModel, 
			View netWorkView,
			View tableView) {

		// The children are combined in network-then-table order with the LASTLABEL attach
		// strategy.
		super(ViewType.NPAR_PAIRWISECOMPARISONS, dataModel, Arrays.asList(netWorkView,tableView) , CombineVisualizationAction.AttachedStrategy.LASTLABEL);
		this.netWorkView  = netWorkView;
		this.tableView  = tableView;

	    // The palette is keyed by this view type's name, so its settings belong to the pairwise
	    // comparisons view.
	    palette  = new NparShowLabelPalette(dataModel, ViewType.NPAR_PAIRWISECOMPARISONS.getName(), "NparLayout");
	}

	
	 /**
     * To determine if a view needs to be rebuilt based on a model change
     * 
     * @param type the type of model change, logically a function of the algorithm which will be changed
     * @return rebuild method
     */
    @Override
    public RebuildMethod needsRebuildForChange(DataModelChangeType type) {
		// These three nonparametric change types always force a normal rebuild; the base class
		// decides every other type.
		if (type == DataModelChangeType.NPAR_SHOWLABEL
				|| type == DataModelChangeType.NPAR_CHANGE_FIELDINFO
				|| type == DataModelChangeType.NPAR_CHANGE_SELECTED) {
			return RebuildMethod.NORMAL;
		}
		return super.needsRebuildForChange(type);
    }
    /**
     * @param locale this view's locale
     *
     * @return list a list composed of its child views sources or an empty list if no sources available
     * @throws com.qualara.vis.exception.VisualizationException
     */
    @Override
    public List<Source> getSources(Locale locale) throws VisualizationException {
        // Checking availability first means the children are never asked for sources when the
        // pairwise tables are absent.
        return isAvaliable(dataModel) ? super.getSources(locale) : new ArrayList<Source>();
    }
    
    @Override
    public VisualizationSpecification getSpecification(Locale locale) throws VisualizationException {
        if (!isAvaliable(dataModel))
        {
        	// Only warnings that pass the pairwise-view filter are kept, and only the first
        	// resulting help message is shown.
        	List<WarningMessage> warningMessages = WarningMessage.makeWarningMessagesFromAlgorithm(this.dataModel.getNparModel().getSelectedAlgorithm(),WarningMessageFilterFactory.getPairwiseViewWarningMessageFilter());
        	List warnings = WarningMessage.getHelpMessages(warningMessages);
        	// Fallback text, kept when there is no help message or when its localization returns
        	// null.
        	String warningStr  = this.getI18nString("Unavailable", locale);
        	if (null != warnings && warnings.size()>0)
        	{
        		WarningMessage message = (WarningMessage) warnings.get(0);
        		String para[] = null;
        		List parameters = message.getParameters();
				if (null != parameters) {
					// Parameters are formatted for the locale by the table view's helper before
					// substitution; with no parameters, null is passed instead.
					para = PairwiseComparisonsTableView.getFormatedParameters(parameters, locale);
				}
        		String localizedMessage = WarningCodeUtil.getLocalizedHelpMessage(message.getCode(), para, locale);
        		if (null != localizedMessage)
        		{
        			warningStr = localizedMessage;
        		}
        	}
        	return makeNoViewSpecification(warningStr);
        }
        
        return super.getSpecification(locale);
    } 
    
    /**
     * PairwiseSources do NOT have suffix!
     */
	@Override
	protected void suffixSources(VisualizationSpecification visSpec,
			String suffixString) {
	}
	/**
	 * Returns the same list instance, so embedded sources keep their original names.
	 */
	@Override
	protected List<Source> suffixSources(List<Source> embeddedSources,
			String suffixString) {
		return embeddedSources;
	}
	


    /**
     * This returns true iff the "PairwiseResult" structured table exists and contains
     * the simple tables below,
     *   PairwiseInfo:
     *   Content:
     */
	
    public static boolean isAvaliable(DataModel dataModel)
    {
    	StructuredTable pairwiseResultStTable = getPairwiseResult(dataModel);
    	if (pairwiseResultStTable==null)
    		return false;
    	SimpleTable pairwiseInfoTabel = pairwiseResultStTable.getSimpleTableByName("PairwiseInfo");
		if (pairwiseInfoTabel == null) { 
			return false;
		}
		SimpleTable contentTabel = pairwiseResultStTable.getSimpleTableByName("Content");
		if (contentTabel == null) { 
			return false;
		}   
        return true;
    }
        
    public static StructuredTable getPairwiseResult(DataModel dataModel)
    {
    	// Yields null when no algorithm is selected, when it has no structured tables, or when
    	// none is keyed "PairwiseResult".
    	Algorithm _algorithm = dataModel.getNparModel().getSelectedAlgorithm();
		if (_algorithm == null) {
			return null;
		}
		Map<String, StructuredTable> structuredTables;
		structuredTables = _algorithm.getStructuredTables();
		if (structuredTables == null) {
			return null;
		}
		return structuredTables.get("PairwiseResult");
    }
    
    /**
     * Returns null when the pairwise result is missing; otherwise returns whatever the by-name
     * lookup gives.
     */
    public static SimpleTable getPairwiseResultSimpleTable(DataModel dataModel, String tableName)
    {
    	StructuredTable structuredTable = getPairwiseResult(dataModel);
    	if (null != structuredTable)
    	{
    		return structuredTable.getSimpleTableByName(tableName);
    	}
    	return null;
    }

    /**
     * Returns the {@link  com.qualara.vis.implementation.ComponentNavigation.Method} of the VisualizationEnvironment
     * which will built the view
     *
     * @return the {@link com.qualara.vis.implementation.ComponentNavigation.Method}
     */
    @Override
    public ComponentNavigation.Method getMethod() {
    	// Available results are scrolled, while the unavailable message is sized to fit.
    	if (isAvaliable(dataModel))
    		return ComponentNavigation.Method.SCROLL;
    	return ComponentNavigation.Method.SIZE_TO_FIT;
    }
    
    

	/**
	 * Get the localized message for a key of this view
	 * 
	 * @param desc key suffix appended to the view's resource key prefix
	 * 
	 * @param locale
	 */
	static String getI18nString(String desc, Locale locale) {
		return ModelViewerInternationalization.getLocalizedMessage(RESOURCEKEYPREFIX
				+ desc, locale);
	}

	/**
	 * Same lookup as above, with the given parameters substituted into the message.
	 */
	static String getI18nString(String desc, Object[] parameter, Locale locale) {
		return ModelViewerInternationalization.getLocalizedMessage(RESOURCEKEYPREFIX
				+ desc, parameter, locale);
	}
	
	   @Override
	    public   List<ViewCustomPaletteComponent> customizeCustomPaletteComponents(List<ViewCustomPaletteComponent> paletteComponents)
	    {
	    	// The defaults are discarded first, so when no pairwise result exists the returned
	    	// list is empty.
	    	paletteComponents.clear(); //Remove the default one
	    	
	    	Algorithm _algorithm = dataModel.getNparModel()
                    .getSelectedAlgorithm();
            // Only the presence of "PairwiseResult" is checked here, not its simple tables as in
            // isAvaliable.
            if (null!= _algorithm && _algorithm.getStructuredTables().get("PairwiseResult") != null) {
            	if (null==testPal)
            	{
            		testPal  = new NparTestPalette(dataModel, PairwiseComparisonsView.class);
            	}
            	if (null==fieldPal)
            	{
            		fieldPal = new NparFieldPalette(dataModel, PairwiseComparisonsView.class);
            	}
            	// Existing palettes are resynchronized on each call, so their selection follows
            	// the model after a change.
            	this.testPal.synchronizeSelection();
            	this.fieldPal.synchronizeSelection();
            	palette.update();
            	paletteComponents.add(testPal);
            	paletteComponents.add(fieldPal);
            	paletteComponents.add(palette);
            }
	        return paletteComponents;
	    }
	
    @Override
	public SpecificationAction getUpdateAction(
			VisualizationSpecification visSpec) {
		// Updates reuse the shared table-sort update action.
		return ViewUtil.getUpdateTableSortAction(visSpec);
	}

}
