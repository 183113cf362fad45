/*
 * Defines the abstract base of the model viewer's views: each View pairs a fixed ViewType, which
 * supplies its name, localized title and chart and main flags, with the DataModel it renders.
 * Static helpers search a list of views by name or by side (main or not), and showView hides the
 * view already showing on a side before showing another. Subclasses supply getSources and
 * getSpecification. The protected helpers build those from the mining schema (getMiningDataSource)
 * and from classpath resources, reading specifications, style sheets and templates through
 * getResource. Many public methods are overridable defaults that return null, false or NONE.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.Source;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.graphboard.palette.GraphboardToolBar.Behavior;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.implementation.SwingInteraction;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.common.DiscretizeBin;
import com.qualara.vis.modelviewer.datamodel.common.MiningField;
import com.qualara.vis.modelviewer.interactivity.ViewCustomController;
import com.qualara.vis.modelviewer.interactivity.ViewFocusTraversalHandler;
import com.qualara.vis.modelviewer.util.ArrayComparator;
import com.qualara.vis.modelviewer.util.ArraySource;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.interaction.SwingControllerSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextAlignmentType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateVariable;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 *	The base class for all views.  A view is a chart, page, or panel that displays information from
 *	the model.  The DataModel that models this information is passed
 *	to the View's constructor.  A View can need to rebuilt.
 */

public abstract class View implements ViewInfo {

	/**
	 * Linear search that returns the first view whose ViewType name equals name, or null if none
	 * matches. Several ViewTypes share a name such as "Main", so the list order decides which one
	 * is returned.
	 */
	public static View getView(String name, List<View> views) {
		for (View v : views) {
			if (v.getName().equals(name))
				return v;
		}
		return null;
	}

	/**
	 * Returns the first showing view on the requested side, or null when no view on that side is
	 * showing.
	 */
	public static View getShownView(List<View> views, boolean isMainView) {
		for (View v : views) {
			if (v.isShowing() && v.isMainView() == isMainView)
				return v;
		}
		return null;
	}

	/**
	 * The side searched comes from the isMainView argument, not from view's own type. If view is
	 * itself the one showing, it is hidden and then shown again, so it ends up showing. The assert
	 * only runs with assertions enabled.
	 */
	public static void showView(View view, List<View> views, boolean isMainView) {
		assert (views.contains(view));

		View showingView = getShownView(views, isMainView);
		if (showingView != null)
			showingView.setShowing(false);
		view.setShowing(true);
	}

	/**
	 * Keeps the list's order and returns an empty array when no view is on the requested side.
	 */
	public static View[] getViews(List<View> views, boolean isMainView) {
		LinkedList<View> toReturn = new LinkedList<View>();
		for (View v : views) {
			if (v.isMainView() == isMainView)
				toReturn.add(v);
		}
		return toReturn.toArray(new View[toReturn.size()]);
	}

	private final ViewType type;
	/**
	 * False until setShowing or showView sets it. Nothing in this class itself forces a single
	 * showing view per side.
	 */
	private boolean isShowing;
	protected final DataModel dataModel;
	/**
	 * Display names of the predicted fields, collected by getMiningDataSource for the
	 * variable-importance view. Both entries are reset to empty and then built the same way, as a
	 * comma-separated list.
	 */
	protected String[] Targets = new String[]{"",""};
	/**
	 * Text placed in the importance column when a field has no importance value.
	 */
	protected final String nullImportanceVal = ".";
	protected final String nullImportanceColorVal = "";
	/**
	 * The type and data model stay fixed for the life of the view. paletteBehavior has a field
	 * initializer, so the map already exists when these puts run.
	 */
	public View(ViewType type, DataModel dataModel) {
		this.type = type;
		this.dataModel = dataModel;
		//by default, all default items available
		paletteBehavior.put(PALETTE_GENERAL, Behavior.ALWAYS_AVAILABLE);
		paletteBehavior.put(PALETTE_CUSTOM, Behavior.ALWAYS_AVAILABLE);
		paletteBehavior.put(PALETTE_COMMON, Behavior.ALWAYS_AVAILABLE);

		// no need for these by default
		paletteBehavior.put(PALETTE_INFO, Behavior.UNAVAILABLE);
		paletteBehavior.put(PALETTE_INTERACTION, Behavior.UNAVAILABLE);
	}

	public final String getLocalizedName(Locale uiLocale) {
		return type.getLocalizedName(uiLocale);
	}

	@Override
	public final String getName() {
		return type.getName();
	}

	@Override
	public final boolean isMainView() {
		return type.isMain();
	}

	@Override
	public final boolean isChart() {
		return type.isChart();
	}

	@Override
	public final boolean isShowing() {
		return isShowing;
	}

	public Class getLinkedView(){
		return null;
	}

	public ViewFocusTraversalHandler getFocusTraveralHandler(){
		return null;
	}

	/**
	 * Sets only this view's flag. showView is the method that also hides the other view on the
	 * same side.
	 */
	public final void setShowing(boolean isShowing) {
		this.isShowing = isShowing;
	}

	public String getViewAlertMessage() {
		return null;
	}

	public abstract List<Source> getSources(Locale uiLocale) throws VisualizationException ;

	public ComponentNavigation.Method getMethod() { // by default, use size to fit
		return ComponentNavigation.Method.SIZE_TO_FIT;
	}

	/**
	 * Returns the method to use when laying out the chart. If true, scroll bars
	 * will be shown, and the page will work as a flowing page. If false, the
	 * page is not scrollable and the flow mode is specified by the return value
	 * of getMethod().
	 *
	 * @see getMethod()
	 */
	public ComponentNavigation.Method getMethodToUse(boolean flowVertically) {
		if (flowVertically)
			return ComponentNavigation.Method.SCROLL;
		else
			return getMethod();
	}

	//We will add a tooltip as the trimmed string length if this flag is true;
	//otherwise, we will rely on the visualization toolkit to add a tooltip for us
	public boolean needAddTooltipForTableCellIfBeenTrimmed(){
		return false;
	}
	//We have to rebuild the viewer if some custom palette components have been changed
	public boolean isAlteringMethod(){
		return false;
	}

	//Modify the default custom palette components.
	//For now, only remove and add components are supported
	public List<ViewCustomPaletteComponent> customizeCustomPaletteComponents(List<ViewCustomPaletteComponent> defaultComponents){
		return null;
	}

	public List<Class<? extends ViewCustomController>> getViewCustomControllers(){
		return null;
	}

	/**
	 * Builds one row per kept mining field, in the columns name, importance, usage type, display
	 * name and discretize text. Rows are sorted with ArrayComparator's string-array comparator,
	 * and the method returns null when no row remains. As a side effect it refills Targets, so
	 * Targets is current only after this call.
	 */
	protected Source getMiningDataSource(String sourceName, boolean useSupplementary, boolean useUnimportantFields, Locale uiLocale) {

		List<String[]> sourceData = new ArrayList<String[]>();
		// Cleared on every call so that names from an earlier call do not pile up.
		Targets[0] = "";
		Targets[1] = "";

		for (MiningField miningField : dataModel.getMiningSchema().values()) {
			if (!useUnimportantFields && miningField.getImportance() == null)
				continue;

			String Descretize = getDiscretize(miningField);

			if (!useSupplementary)
				if (miningField.getUsageType() == MiningField.FieldUsageType.supplementary)
					continue;

			Double importance = miningField.getImportance();
			// Because fields without importance were skipped above unless useUnimportantFields is
			// true, the "." placeholder only appears in that mode.
			String importanceValue = importance != null ? importance.toString() : nullImportanceVal;

			// In the variable-importance view, predicted fields become Targets entries rather than
			// rows. Every other view type lists them as ordinary rows.
			if (type == ViewType.VARIABLEIMPORTANCE) {
				if (miningField.getUsageType() != MiningField.FieldUsageType.predicted)
					sourceData.add(new String[]{ miningField.getName(), importanceValue,
							miningField.getUsageType().toString(),
							dataModel.getDisplayName(miningField.getName()),Descretize});
				else
					saveTargets(miningField);
			}
			else
				sourceData.add(new String[]{ miningField.getName(),
						importanceValue, miningField.getUsageType().toString(),
						dataModel.getDisplayName(miningField.getName()),Descretize});
		}

		if (sourceData.size() == 0)
			return null;

		Collections.sort(sourceData, ArrayComparator.getStringArrayComparator());
		// Column names are in the same order as the elements of each row array built above.
		return new ArraySource(new String[]{"Nodes", "Importance", "Function","DisplayName","Discretion"}, sourceData, sourceName);
	}

	/**
	 * Builds a fallback specification that holds a single label frame built from sourceName, with
	 * its label child styled at 10pt with 10px padding.
	 */
	protected static VisualizationSpecification makeNoViewSpecification(String sourceName) {
		VisualizationSpecification v = new VisualizationSpecification();
		LabelFrameSpecification frame  = new LabelFrameSpecification(sourceName);
		StyleSpecification style = new StyleSpecification();
		style.setFontSize(new Length("10pt"));
		style.setPadding(new Length("10px"));
		frame.getLabelChild().setStyle(style);

		v.addFrame(frame);
		return v;
	}

	/**
	 * Appends the field's display name to both entries, with ", " before each name after the
	 * first. For example, x and then y gives "x, y".
	 */
	private void saveTargets(MiningField miningField) {
		Targets[0]= Targets[0].equals("")?Targets[0]+dataModel.getDisplayName(miningField.getName()): Targets[0]+", "+dataModel.getDisplayName(miningField.getName());
		Targets[1] = Targets[1].equals("")?Targets[1]+dataModel.getDisplayName(miningField.getName()): Targets[1]+", "+dataModel.getDisplayName(miningField.getName());
    }

	/**
	 * For a derived field that the data model knows, lists each discretize bin as "value :
	 * interval" followed by CRLF, in the iteration order of the bin map. Any other field yields an
	 * empty string.
	 */
	private String  getDiscretize(MiningField miningField) {
		StringBuffer stringBuffer = new StringBuffer("");

		if(miningField.isDerived() && dataModel.getDerivedField(miningField.getName().toString()) != null )
		{
			 Collection<DiscretizeBin> bins = dataModel.getDerivedField(miningField.getName()).getDiscretize().getDiscretizeBinMap().values();
			 for (DiscretizeBin aBin : bins){
				 stringBuffer.append(aBin.getBinValue());
				 stringBuffer.append(" : ");
				 stringBuffer.append(aBin.getInterval().getIntervalValue());
				 stringBuffer.append("\r\n");
			 }
		}
		return stringBuffer.toString();
	 }

	public abstract VisualizationSpecification getSpecification(Locale uiLocale) throws VisualizationException;

	public ViewType getType(){
		return type;
	}
	/**
	 * returns true if this view affects the main application side.
	 */
	public boolean affectSide(){
		return isMainView();
	}

	/**
	 * The specification is loaded first and the style sheet is then applied to it, because
	 * applyStyle modifies an existing spec.
	 */
	protected final VisualizationSpecification makeSpecFromTwoResources(String templateFileName, String styleResource) throws VisualizationException {
		VisualizationSpecification spec = makeSpecFromResource(templateFileName);
		applyStyle(styleResource, spec);
		return spec;
	}

	/**
	 * The style resource is read to its end, and all of its bytes are parsed. The bytes are
	 * decoded with the platform default charset.
	 */
	public final void applyStyle(String styleResource, VisualizationSpecification spec)
	throws VisualizationException {
		//read spec from file
		try {
			// A missing resource makes getResource throw IllegalStateException, which is not
			// wrapped as VisualizationIOException the way read errors are.
			InputStream in = getResource(styleResource);
			String styleXML = new String(in.readAllBytes());
			in.close();
			SpecificationAction action = new StyleSheetAction(styleXML);
			action.modify(spec);

		} catch (IOException e) {
			throw new VisualizationIOException(e);
		}
	}

	/**
	 * Parses the whole resource into a new specification. Read errors become
	 * VisualizationIOException, and a missing resource raises IllegalStateException from
	 * getResource.
	 */
	protected VisualizationSpecification makeSpecFromResource(String resourceFileName) throws VisualizationException {
		try {
			InputStream in = getResource(resourceFileName);
			VisualizationSpecification toReturn = new VisualizationSpecification(in);
			in.close();
			return toReturn;
		} catch (IOException e) {
			throw new VisualizationIOException(e);
		}
	}

	/**
	 * The stream is closed before the Template overload builds the specification.
	 */
	protected VisualizationSpecification makeSpecFromTemplate(String templateFileName, String sourceName) throws VisualizationException {
		//read template from resource
		Template template=null;
		try {
			InputStream in = getResource(templateFileName);
			template = TemplateFactory.readTemplate(in);
			in.close();
		} catch (IOException e) {
			throw new VisualizationIOException(e);
		}
		return makeSpecFromTemplate(template, sourceName);
	}

	/**
	 * Maps each required template variable to a source variable of a single user source named
	 * sourceName. A null id or name takes the other's value, and a variable with both null is
	 * skipped. For example, id null and name "x" maps key "x" to a variable named "x".
	 */
	protected VisualizationSpecification makeSpecFromTemplate(Template template, String sourceName)
			throws VisualizationException {
		Map<String, VariableSpecification> variableMap = new HashMap<String, VariableSpecification>();
		UserSourceSpecification sourceSpec = new UserSourceSpecification(sourceName);

		for (TemplateVariable tVariable : template.getRequiredVariables()) {
			String id = tVariable.getId();
			String name = tVariable.getName();
			if (id != null || name != null) {
				if (id == null)
					id = name;
				if (name == null)
					name = id;

				addSourceVariable(id, name, tVariable.mayBeCategorical(), sourceSpec, variableMap, true);
			}
		}
		return template.makeSpecification(variableMap);
	}

	/**
	 * Tries the absolute BASE_DIR path first, then ../resource/ relative to the package of
	 * getClass(), which is the concrete subclass. If neither is found it throws
	 * IllegalStateException. The caller must close the returned stream.
	 */
	private InputStream getResource(String resourceFileName) {
		//TODO should assume that files will be written to this file system
		InputStream in = getClass().getResourceAsStream(BASE_DIR + resourceFileName);
		if (in != null)
			return in;

		in = getClass().getResourceAsStream("../resource/" + resourceFileName);
		if (in != null)
			return in;

		throw new IllegalStateException("Cannot find needed resource: " + resourceFileName);
	}

	@Override
	public String toString() {
		// Follows the data model's UI locale, unlike getName, which returns the untranslated name.
		return type.getLocalizedName(dataModel.getUiLocale());
	}

	/**
	 * By default no data model change requires a rebuild. Subclasses override this for the change
	 * types that do.
	 */
	public RebuildMethod needsRebuildForChange(DataModelChangeType changeType){
		return RebuildMethod.NONE;
	}

	public DataModel getDataModel(){
		return dataModel;
	}

	/**
	 * Returns the availability of the given ribbon panel.
	 * Returns {@link Behavior.UNAVAILABLE}
	 * if paletteBehavior.get(ribbonPanelName) returns null.
	 * @param ribbonPanelName the name of the palette
	 */
	public Behavior getPaletteAvailability(String ribbonPanelName){
		Behavior pb = paletteBehavior.get(ribbonPanelName);
		return pb == null ? Behavior.UNAVAILABLE : pb;
	}

	/**
	 * Maps palette names to their availability. The constructor fills the five PALETTE_ keys, and
	 * subclasses can overwrite entries afterwards.
	 */
	protected final Map<String, Behavior> paletteBehavior = new HashMap<String, Behavior>();
	public static final String PALETTE_GENERAL = "general";
	public static final String PALETTE_CUSTOM = "custom";
	public static final String PALETTE_COMMON = "viewcommon";
	public static final String PALETTE_INFO = "info";
	public static final String PALETTE_INTERACTION = "interactions";

	/**
	 * The absolute classpath folder that getResource tries first.
	 */
	public static final String BASE_DIR = "/com/qualara/vis/modelviewer/view/resource/";

	/**
	 * Points the index-th SwingControllerSpecification, in findDescendantsOfType order, at
	 * interactionClass by its canonical name. It returns quietly when there is no controller;
	 * otherwise index must be below the controller count.
	 */
	protected void ensureSwingInteractionHasCorrectTarget(Class <? extends SwingInteraction> interactionClass, int index, VisualizationSpecification rebuiltSpec) {
		Specification[] controllers = rebuiltSpec.findDescendantsOfType(SwingControllerSpecification.class);
		if (controllers.length == 0) //no controller, save a lookup (not that it will be common...)
			return;
		SwingControllerSpecification scs = (SwingControllerSpecification) controllers[index];
		scs.setFunction(interactionClass.getCanonicalName());
	}

	/**
	 * Creates a variable bound to dataSpecification and registers it under id only when shouldMap
	 * is true. A repeated id replaces the earlier entry, and the variable is returned either way.
	 */
	private VariableSpecification addSourceVariable(String id, String name, boolean isCategorical,
			DataSpecification dataSpecification, Map<String, VariableSpecification> variableMap, boolean shouldMap) {
		SourceVariableSpecification vs = new SourceVariableSpecification(name, dataSpecification, isCategorical);
		if (shouldMap)
			variableMap.put(id, vs);
		return vs;
	}

	/**
	 * Builds a new left-aligned, underlined style on each call. Visited links get purple (128, 0,
	 * 128) and all others get blue.
	 */
	protected StyleSpecification getHyperLinkStyle(boolean isVisited){
		StyleSpecification linkStyle = new StyleSpecification();
		linkStyle.setTextAlignment(TextAlignmentType.LEFT);
		linkStyle.setFontUnderLine(true);
		if (isVisited)
			linkStyle.setColor(new Color(128, 0 ,128));
		else
			linkStyle.setColor(Color.blue);

		return linkStyle;
	}

	/**
	 * Returns a new empty list on each call, so the default adds no extra controllers.
	 */
	public List<Controller> getUserController(Locale locale, VisualizationComponent theChart){
		return new ArrayList<Controller>();
	}

	/**
	 * Sets a 12pt font on every label whose purpose is TITLE. When getStyle("") returns null, a
	 * new style is created and attached first. Other style attributes are left unchanged.
	 */
	protected void updateViewerTitleStyle(VisualizationSpecification vSpec){
		 LabelSpecification[] labels=vSpec.findDescendantsOfType(LabelSpecification.class);
          for (LabelSpecification labelSpecification : labels) {
                if(labelSpecification.getLabelPurpose()==LabelPurposeType.TITLE) {
                	StyleSpecification spec = labelSpecification.getStyle("");
                	if (spec==null){
                		spec = new StyleSpecification();
                		labelSpecification.setStyle(spec);
                	}
                	 spec.setFontSize(new Length("12pt"));
                }
            }

	}

	public SpecificationAction getUpdateAction(VisualizationSpecification spec) {
		return null;
	}

}
