package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.Visualization;
import com.qualara.vis.action.facet.LayerFilterInfo;
import com.qualara.vis.action.facet.LayerSelectionInfo;
import com.qualara.vis.action.facet.SetLayerValuesAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.engine.builder.FormatBuilder;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.implementation.VisualizationImplementation;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.facet.LayerSpecification;
import com.qualara.vis.specification.interaction.LayerControllerSpecification;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A Component Controller that offers the public every level filter specified in a visualization
 * as a specification in a combo box.
 * */
public class LayerController extends AbstractController implements ActionListener {
	/**
	 *  The specification which we determine which layers and pannels this controller is active to
	 */
	private final Specification targetDisplaySpec;
	private Map<String, JComboBox> combos = new LinkedHashMap<String, JComboBox>();
	private Map<String, String> comboLabel = new HashMap<String, String>();
	private final JPanel main;
	private final LayerSpecification[] layers;
	private GraphSpecification target;
	
	/**
	 * Constructor.  None of the construction  requires access to the actual visualization.
	 *@param parent swing component in which this controller lives.
	 *@param layerControllerSpec specification of the layer controller interaction.
	 */
	public LayerController(VisualizationComponentImpl parent, LayerControllerSpecification layerControllerSpec) {
		// The second argument is passed straight to AbstractController; its meaning is defined
		// there.
		super(parent, 1000); 
		// retrieve the specification for which we will determine if this facet is active
		if (layerControllerSpec.getTarget() != null) {  
			// The controller responds to hits on the frame that encloses its target; with no
			// target, the whole visualization is used.
			targetDisplaySpec = layerControllerSpec.getTarget().findAncestorOfType(FrameSpecification.class);			
		} else {
			targetDisplaySpec = layerControllerSpec.getTop();
		}
		
		layers = getLayersFromSingleGraph(layerControllerSpec.getTop());
		// Layer changes are applied to the graph that holds the first layer; this stays null when
		// there are no layers.
		target = layers.length > 0 ? layers[0].findAncestorOfType(GraphSpecification.class) : null;
		main = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		main.setBackground(Color.WHITE);
	}
	
	private static LayerSpecification[] getLayersFromSingleGraph(VisualizationSpecification parentSpec) {
		LayerSpecification[] source = (LayerSpecification[]) 
		parentSpec.findDescendantsOfType(LayerSpecification.class);
		// With zero or one layer there is nothing to reduce. Otherwise only the layers of the
		// graph holding the first match are kept, so layers from other graphs are ignored.
		if (source.length < 2) {
			return source;
		}
		return (LayerSpecification[])
		source[0].findAncestorOfType(GraphSpecification.class).findDescendantsOfType(LayerSpecification.class);
		
	}

	/**
	 * Answer to a mouse pressed over the visualization.  If we hit this controller's active 
	 * display spec then we re-set the panel bounds, show the panel, and set the event as 
	 * consumed so that no other controller gets it.
	 * @param event mouse event.
	 */
	public void mousePressed(MouseEvent event) {
		
		// The contents are built on demand; buildContents returns early once combos exist.
		buildContents();
		if (!active || combos.isEmpty()) {  // if not even active
			return;
		}

		HitInfo hit = getHit(event);
		if (hit != null) {
			setPanelBounds();
			if (!main.isVisible()) {
				main.setVisible(true);
			}
			// If we got a hit then this controller consumes the mouse event.
			event.consume();
		}
	}
	public boolean canBeReused() {
		return false;
	}

	public JComponent getComponent() {
		return main;
	}
	
	/**
	 * Build contents for the JPanel under this component
	 */
	private void buildContents() {
		// Once the combos are filled they are never rebuilt, so later changes to the layer values
		// are not picked up here.
		if (layers == null || !combos.isEmpty()) {
			return;
		}
		
		try {
			makeCombos();
			if (combos.isEmpty()) {  // if no visible combo
				return;
			}
			for (String id: combos.keySet()) {
				main.add(new JLabel(comboLabel.get(id)));
				main.add(combos.get(id));
			}
			component.getJComponent().add(main);
			// The panel is added to the visualization component and shown only while the
			// controller is active.
			main.setVisible(active);
			setPanelBounds();
		} catch (VisualizationException e) {
			Log.warning("Error in processing: " +e.toString()); //$NON-NLS-1$
		}
	}

	private void makeCombos() throws VisualizationException {
		Collection<LayerSelectionInfo> collection = LayerController.makeLayerInfos(component.getVisualization());
		if (collection == null) {
			return;
		}
		for (LayerSelectionInfo info: collection) {
			JComboBox comboBox = makeComboBox(info);
			// Combos are keyed by the id of the first layer's variable, which is also their action
			// command; actionPerformed uses it to find the combo again.
			String id = comboBox.getActionCommand();
			combos.put(id, comboBox);
			comboLabel.put(id, info.getLabel());
		}
	}
	private JComboBox makeComboBox(LayerSelectionInfo info) {
		Collection<LayerFilterInfo> allChoices = info.getChoices();
		// The choices come from a TreeSet, so the combo lists them in LayerFilterInfo's sort
		// order.
		JComboBox comboBox = new JComboBox(allChoices.toArray(new LayerFilterInfo[allChoices.size()]));
		comboBox.setSelectedItem(info.getSelected());
		comboBox.setActionCommand(info.getGroupLayers()[0].getVariable().getId());
		comboBox.addActionListener(this);
		return comboBox;
	}

	// Create a map of layer depend on id to a list of layer specifications that are in each group of id
	private static Map<VariableSpecification, List<LayerSpecification>>
	    getLayerGroups(LayerSpecification[] layerSpecifications) {
        Map<VariableSpecification, List<LayerSpecification>> groups =
        	new LinkedHashMap<VariableSpecification, List<LayerSpecification>>();
		for (LayerSpecification layerSpecification: layerSpecifications) { 
			// Layers whose variables depend on the same variable are grouped together and share
			// one combo. A layer with no dependency forms its own group. The LinkedHashMap keeps
			// the groups in order of their first layer.
			VariableSpecification tmpLayerSpec = layerSpecification.getVariable().getDependsOn(); 
			if (tmpLayerSpec == null) {
			    tmpLayerSpec = layerSpecification.getVariable();
			}
			List<LayerSpecification> group= groups.get(tmpLayerSpec);
			if (group == null) {
				group= new LinkedList<LayerSpecification>();
			    groups.put(tmpLayerSpec, group);
			}
			group.add(layerSpecification);
		}		
		return groups;
	}
	
	/**
	 * The name is searched from the last layer back: first a label, then a source variable's name,
	 * and finally the last layer's id.
	 */
	private static String getName(LayerSpecification[] layerSpecs) {
		for (int s = layerSpecs.length -1; s >= 0; s--) {
			if (layerSpecs[s].getVariable().getLabel() != null) {
				return layerSpecs[s].getVariable().getLabel();
			}
		}
		for (int s = layerSpecs.length -1; s >= 0; s--) {
			if (layerSpecs[s].getVariable() instanceof SourceVariableSpecification) {
				return ((SourceVariableSpecification)layerSpecs[s].getVariable()).getSourceName();
			}
		}
		return layerSpecs[layerSpecs.length -1].getId();
	}
	
	/**
	 * Determine all the layer options, construct appropriate tag values, and set the selected tags.
	 * @param visualization engine
	 * @return collection of layer info objects.
	 * @throws VisualizationException if there is an underlying error.
	 */
	public static Collection<LayerSelectionInfo> makeLayerInfos(Visualization visualization) 
		throws VisualizationException {
		// extract all layers grouped by the variable they depend on
		LayerSpecification[] layerSpecs = getLayersFromSingleGraph(visualization.getSpecification());
	
		Map<VariableSpecification, List<LayerSpecification>> layers = getLayerGroups(layerSpecs);
		
		Collection<LayerSelectionInfo> combos = new LinkedList<LayerSelectionInfo>();
		for (List<LayerSpecification> layerGroup: layers.values()) {
			LayerSelectionInfo combo = makeLayerSelectionInfo(
					layerGroup.toArray(new LayerSpecification[layerGroup.size()]), visualization);
			if (combo != null) {
				combos.add(combo);
			}
		}
		// Returns null rather than an empty collection when no group produced choices; callers
		// check for null.
		return combos.isEmpty() ? null : combos;
	}

	private static LayerSelectionInfo makeLayerSelectionInfo(LayerSpecification[] layerSpecs, Visualization visualization) 
	throws VisualizationException {
		Collection<LayerFilterInfo> allChoices = makeLayerFilterInfos(layerSpecs, visualization);
		if (allChoices == null || allChoices.isEmpty()) {
			return null;
		}
		return new LayerSelectionInfo(allChoices, layerSpecs, getName(layerSpecs));
	}
	
	// Need the ids and the dependent ids. The dependent ids are used for selected tags only
	private static Collection<LayerFilterInfo> makeLayerFilterInfos(
			LayerSpecification[] layerSpecs, Visualization visualization) 
		throws VisualizationException {
		String[] ids = new String[layerSpecs.length];
		String[] dependentIds = new String[layerSpecs.length];
		for (int l = 0; l < layerSpecs.length; l++) {
			LayerSpecification layerSpecification = layerSpecs[l];
			LayerSpecification layer = layerSpecification;
			ids[l] = layer.getVariable().getId();
			// The layer's current value is kept so the matching choice can be marked as selected.
			dependentIds[l] = layer.getValue();
		}
		Collection<LayerFilterInfo> allChoices =	
			getFilterInfos(ids, layerSpecs, visualization, dependentIds);
		return allChoices;
	}

	/**
	 * Responds to one of the action events from the combo box.
	 * @param event contains the specification specifying the component.
	 */
	public void actionPerformed(ActionEvent event) {
		// Get the combo box
		String layerId = event.getActionCommand();
		JComboBox combo = combos.get(layerId);
		if (combo != null) {
			LayerFilterInfo info = (LayerFilterInfo) combo.getSelectedItem();
			setLayerValue(info);
		}
	}
	
	/*
	 * Sets the layer values using the specified keys and values.
	 */
	private void setLayerValue(LayerFilterInfo info) {		
		// The visualization is saved before it is modified, then listeners are notified with
		// whether styles changed.
		saveVisualization();
		SetLayerValuesAction action = new SetLayerValuesAction(
				info.getVariables(), info.getCategories());
		action.setTargetSpec(target);
		VisualizationSpecification sourceSpecification = component.getVisualization().getSpecification();
		try {
			action.modify(sourceSpecification);
			notifyChanged(action.modifiesStyles());
		} catch (VisualizationException e) {
			String MESSAGE = "Unable to set layer. "; // This string not translated
			Logger.getLogger("com.qualara.vis.implemtation").log(Level.WARNING, MESSAGE);//$NON-NLS-1$
		}		
	}

/**
 * Obtain all the layer selection value choices from the visualization.
 * @param layerIds id or ids for the layer value comparisons.
 * @param layerSpecs the layer specifications.
 * @param visualization to get the values from.
 * @param dependentLayerIds optional ids for layer values.
 * @return all the layer differentiation choices with their appropriate construction parameters.
 * @throws VisualizationException if there is an underlying error.
 */
	private static Collection<LayerFilterInfo> getFilterInfos(
			String[] layerIds, LayerSpecification[] layerSpecs, 
			Visualization visualization, String[] dependentLayerIds) 
	throws VisualizationException {
	    // Identical rows collapse into a single choice as long as LayerFilterInfo orders them as
	    // equal.
	    Collection<LayerFilterInfo> choices = new TreeSet<LayerFilterInfo>();
 
		// Get the columns of data.
		String[][] layerCols = new String[layerIds.length][];
		for (int c = 0; c < layerCols.length; c++) {
			layerCols[c] = visualization.getColumnAsString(layerIds[c]);
		}
		
		// Only the first column is checked for null, and its length sets the row count, so every
		// column is expected to have at least as many rows.
		if (layerCols[0] == null) {
			return null;
		}
		
		
		boolean[] hideColumns = new boolean[layerIds.length]; 
		for (int c = 0; c < layerCols.length; c++) {
			// A column is hidden from the display name when its layer is explicitly invisible or
			// when every row holds the same value. For example, a constant "A" column with a
			// varying "B" column shows only the B values.
			hideColumns[c] = Boolean.FALSE.equals(layerSpecs[c].getVisible())
				||	areAllSame(layerCols[c]);
		}
		
		// layerSpecs is never empty here, because layerCols[0] was already read above, so the
		// empty-string branch is not reached.
		String targetGraphId = layerSpecs.length < 1 ? "" : 
			layerSpecs[0].findAncestorOfType(GraphSpecification.class).getId();
		
		Format[] formats = getFormat(layerSpecs, ((VisualizationImplementation)visualization).getPool());
		
		for (int r = 0; r < layerCols[0].length; r++) {
			String[] values = new String[layerIds.length];
			String[] valueNames = new String[layerIds.length];
			populateArrays(valueNames, layerCols, r, values, formats, hideColumns);
			// Rows with a null in any layer column are skipped entirely.
			if (allValid(values)) {
				// If every column is hidden, the first column not explicitly invisible is
				// un-hidden. This changes hideColumns for all later rows too, and isAllTrue stays
				// false after that.
				if (LayerController.isAllTrue(hideColumns) && adjustHideColumns(layerCols, layerSpecs, hideColumns)) {
					// All columns were hidden, so one visible column was un-hidden; rebuild the names.
					populateArrays(valueNames, layerCols, r, values, formats, hideColumns);
				}
				LayerFilterInfo comboChoice = new LayerFilterInfo(targetGraphId, layerIds, values, valueNames);
				comboChoice.setSelected(dependentLayerIds);
				choices.add(comboChoice);
			}
		}
		return choices;
	}
	
	private static Format[] getFormat(LayerSpecification[] layerSpecs, Pool pool)
		throws BadParameterException {
		Format[] formats = new Format[layerSpecs.length];
		for (int i = 0; i < layerSpecs.length; i++) {
			LayerSpecification layerSpec = layerSpecs[i];
			VariableSpecification var = layerSpec.getVariable();
			formats[i] = new FormatBuilder(layerSpec.getTop().getLocale(), null)
				.buildIfPresent(var.getDisplayFormatChild());
			// When there is no explicit display format, the variable's own format from the pool is
			// used for labelled variables.
			if (formats[i] == null && var.getLabelVariable() != null && pool != null) {
				// If formats[i] is remains null and getLabelVariable is not null, try and get its value.
				Variable variable = (Variable)pool.get(Pool.GENERAL, var.getId());
				if (variable != null) {
					formats[i] = variable.getFormat();
				}
			}
		}
		return formats;
	}

	/*
	 * Un-hides the first column whose layer is not explicitly set invisible.
	 * Returns true if such a column was found.
	 */
	private static boolean adjustHideColumns(String[][] layerCols, LayerSpecification[] layerSpecs, boolean[] hideColumns) {
		for (int c = 0; c < layerCols.length; c++) {
			if (!Boolean.FALSE.equals(layerSpecs[c].getVisible())) {
				hideColumns[c] = false;
				return true;
			}
		}
		return false;
	}

	private static boolean isAllTrue(boolean[] checked) {
		boolean result  = true;
		for (int c = 0; c < checked.length; c++) {
			// An empty array gives true.
			result &= checked[c];
		}
		return result;
	}

	/**
	 * Populate the display name, values, and hidden columns with valid entries.
	 * @param valueNames to populate with good names.
	 * @param layerCols to read one row from.
	 * @param r row number of interest.
	 * @param values to populate with good values.
	 * @param formats to help find display names.
	 * @param hideColumns to distinguish display names.
	 */
	private static void populateArrays(String[] valueNames, String[][] layerCols, int r, String[] values, Format[] formats, boolean[] hideColumns) {
		for (int c = 0; c < valueNames.length; c++) {
			values[c] = layerCols[c][r];
			valueNames[c] = getDisplayName(formats[c], values[c]);
			if (hideColumns[c]) {
				// Hidden columns keep their value for filtering but have no display name.
				valueNames[c] = null;
			}
		}
	}

	private static String getDisplayName(Format format, String origVal) {
		String displayName = origVal;
		if (format != null) {
			AString name = format.format(origVal);
			if (name != null) {
				displayName = name.toString();
			}
		}
		return displayName;
	}

	/*
	 * Look at the column of strings and determine whether any actual change occurs.  If there's no 
	 * change then this restricts the differentiation on just one category.
	 */
	private static boolean areAllSame(String[] columnStrings) {		
		// Nulls count as equal to each other. An empty or one-row column counts as all the same.
		for (int r = 1; r < columnStrings.length; r++) {
			if (columnStrings[r] == null) {
				if (columnStrings[r -1] != null) {
					return false;
				}
			} else if (!columnStrings[r].equals(columnStrings[r -1])) {
				return false;
			}
		}
		return true;
	}
	
	// Check through the array of values to determine whether they are all non-null.
	private static boolean allValid(String[] values) {
		for (String value: values) {
			if (value == null) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Determines whether for a given mouse event this controller's specification matches a hit.
	 * The hit pertaining to the controller's specification tells us when to construct the panel.
	 */
	private HitInfo getHit(MouseEvent event) {
		Collection<HitInfo> hits = getHits(event);
		Iterator<HitInfo> hitIter = hits.iterator();
		while (hitIter.hasNext()) {
			HitInfo hitInfo = hitIter.next();
			// The check is on identity, not equals, against the frame spec chosen in the
			// constructor.
			if (targetDisplaySpec == hitInfo.getSpecification()) {
				return hitInfo;
			}
		} // else no hit
		return null;
	}

	public void specificationChanged(SpecificationChangeEvent event) {
	} 
	
	/**
	 * Nothing to do in here but must implement.  
	 * This method is intended to tell the component that the specification was 
	 * modified externally and replaced completely.
	 */
	public void specificationWasReplaced() {
	
		
	}

	/**
	 * Overlay's the summary controller's panel over the targeted frame specification.
	 * @param g2d graphics to draw the summary upon
	 */
	public void paintOverlay(Graphics2D g2d) {
		buildContents();
		setPanelBounds();
	}

	public void paintOverlayInactive(Graphics2D g2d) {
		buildContents();
		setPanelBounds();
	}
	
	public void setActive(boolean active) {
		super.setActive(active);
		// Before the combos exist the panel has not been added, so visibility is left alone.
		if (!combos.isEmpty()) {
			main.setVisible(active);
		}
	}
	
	/*
	 * Find out where the specification targeted by this controller is located.  Then we
	 * determine the appropriate bounds for the slim size of the panel.  We set those bounds,
	 * and tell component to revalidate itself.
	 */
	private void setPanelBounds() {
		Log.finer("Setting panel bounds"); //$NON-NLS-1$
		HitInfo hitInfo = HitInfo.makeSimple(targetDisplaySpec);
		Collection shapes = component.getHitDetector().getAllShapesFor(hitInfo, true);
		if (!shapes.isEmpty()) {
			Shape shape = (Shape) shapes.iterator().next();
			// Translate the actual bounds from farther up in the component hierarchy.
			Rectangle realBox = component.getNavigation().fromVisToScreen(shape.getBounds()); 
			// Two pixels are taken off the height of the target's screen bounds; only the first
			// shape found is used.
			main.setBounds(new Rectangle(realBox.x, realBox.y, realBox.width, realBox.height - 2));
		}
		
		Log.finer("revalidating component");
		
		component.getJComponent().revalidate();
		
	}

}
