/*
 * Shows the property panes that apply to the current model state as tabs of a JTabbedPane, and
 * keeps the palette's help id in step with the selected tab. The palette registers as a model
 * listener. On each event, modelChanged collects the panes that report themselves as targets and
 * drops any the optional PropertyPaneEnabler refuses; when the specification holds
 * parallel-coordinates parts, it also drops the element and coordinates panes. It then removes and
 * inserts tabs to match that list, picks a tab when the shown set changed, and refreshes every
 * targeted pane from the model. When docked, its size is fixed across the docking axis.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.property.ColorPropertyPane;
import com.qualara.vis.graphboard.property.ContinuousDimensionPane;
import com.qualara.vis.graphboard.property.CoordinatesPropertyPane;
import com.qualara.vis.graphboard.property.DateFormatPropertyPane;
import com.qualara.vis.graphboard.property.ElementPropertyPane;
import com.qualara.vis.graphboard.property.FacetPropertyPane;
import com.qualara.vis.graphboard.property.FormatPropertyPane;
import com.qualara.vis.graphboard.property.LegendPropertyPane;
import com.qualara.vis.graphboard.property.MajorTickPane;
import com.qualara.vis.graphboard.property.MinorTickPane;
import com.qualara.vis.graphboard.property.PropertyPane;
import com.qualara.vis.graphboard.property.PropertyPaneEnabler;
import com.qualara.vis.graphboard.property.TextPropertyPane;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.coordinate.ParallelCoordinatesSpecification;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The graphboard Property palette. Hosts dynamically shown property panes here.
 * @see Graphboard
 */
public class PropertyPalette extends LargePalette 
	implements NviznModelEventListener, DoubleClickablePalette {


    /**
     * Docked width used when the palette is vertical; read once from preferences, with a default
     * of 300.
     */
    private static final int PALETTE_WIDTH = GraphboardPreferences.getInt("palette-property-width", 300); //$NON-NLS-1$
    /**
     * Docked height used when the palette is horizontal. It is static and not final: a negative
     * value makes the first constructor measure the height once and store it for all later
     * instances.
     */
    private static int PALETTE_HEIGHT = GraphboardPreferences.getInt("palette-property-height", -1); //$NON-NLS-1$


    /**
     * Every pane the palette can show, in tab order; modelChanged walks this array, so a pane's
     * position here decides its tab index and the fallback choice in findBestMatch.
     */
    private final PropertyPane[] propertyPanes;
    /**
     * Panes currently present as tabs, in tab order; replaced as a whole when a model change
     * yields a different list.
     */
    private List<PropertyPane> displayed = new LinkedList<PropertyPane>();
	/**
	 * When null, every targeted pane counts as enabled.
	 */
	private PropertyPaneEnabler paneEnabler;
	private final JTabbedPane interior;

    
    private final ContinuousDimensionPane continuousDimensionPane;
    private final TextPropertyPane textPropertyPane;
    private final MajorTickPane majorTickPane;
    private final MinorTickPane minorTickPane;
    private final FacetPropertyPane facetPropertyPane;
    private final CoordinatesPropertyPane coordsPropertyPane;
    private final ColorPropertyPane colorPropertyPane;
    private final FormatPropertyPane formatPropertyPane;
    private final DateFormatPropertyPane datePropertyPane;
    private LegendPropertyPane legendPropertyPane;

    private final ElementPropertyPane elementPropertyPane;
    
    private static final String HELP_ID_FOR_EMPTY_TABBED_PANE = "graphboard_editing_intro"; //$NON-NLS-1$
    /**
     * Constructor
     * @param parent the owner
     */
    public PropertyPalette(Graphboard parent) {
        super("property", parent, false, 0, 0); //$NON-NLS-1$
        setName(PaletteInternationalization.getLocalizedMessage("propertyPalette")); //$NON-NLS-1$ 
        setMnemonic('P');
        setToolTipText(PaletteInternationalization.getLocalizedMessage("propertyToolTip")); //$NON-NLS-1$ 
        parent.getModel().addListener(this);

	    interior = new JTabbedPane();
        exterior.add(interior);
	    
	    interior.addChangeListener(new TabListener());
	    setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);
	    
        continuousDimensionPane = new ContinuousDimensionPane(parent);
        textPropertyPane = new TextPropertyPane(parent);
        majorTickPane = new MajorTickPane(parent);
        minorTickPane = new MinorTickPane(parent);
        facetPropertyPane = new FacetPropertyPane(parent);
        formatPropertyPane = new FormatPropertyPane(parent);
        datePropertyPane = new DateFormatPropertyPane(parent);
        legendPropertyPane = new LegendPropertyPane(parent);
        elementPropertyPane = new ElementPropertyPane(parent);
        coordsPropertyPane = new CoordinatesPropertyPane(parent);
        colorPropertyPane = new ColorPropertyPane(parent);

		// The experimental preference adds the date format pane and places the format pane before
		// the facet pane; without it, the date pane is built but never shown.
		if (GraphboardPreferences.getBoolean("experimental", false)) { 
	        propertyPanes = new PropertyPane[]{continuousDimensionPane, 
	                textPropertyPane,
	                majorTickPane, 
	                minorTickPane,  
	                facetPropertyPane, 
	                formatPropertyPane,
	                datePropertyPane, 
	                legendPropertyPane,   
	                elementPropertyPane, 
	                coordsPropertyPane,
	                colorPropertyPane};
		}
		else {
	        propertyPanes = new PropertyPane[]{continuousDimensionPane, 
	                textPropertyPane,
	                majorTickPane, 
	                minorTickPane,  
	                formatPropertyPane,
	                facetPropertyPane, 
	                legendPropertyPane,   
	                elementPropertyPane, 
	                coordsPropertyPane,
	                colorPropertyPane};
		}
        
        // Measures the preferred height of a tabbed pane holding one built MajorTickPane and keeps
        // that height as the horizontal docked height.
        if (PALETTE_HEIGHT < 0) {
            JTabbedPane tabbed = new JTabbedPane();
            MajorTickPane mtp = new MajorTickPane(parent);
            tabbed.add("Sample", mtp); //$NON-NLS-1$
            mtp.buildIfNeeded();
            PALETTE_HEIGHT = tabbed.getPreferredSize().height;
        }
    }

    /**
     * Shows the palette when at least one pane is targeted; with no targeted pane, visibility is
     * left unchanged.
     */
    public void doubleClick(HitInfo hitInfo) {
        for (PropertyPane propertyPane : propertyPanes) {
			if (propertyPane.isTarget()) {
				setVisible(true);
			}
		}
    }

	@SuppressWarnings("unchecked")
    public void modelChanged(NviznModelEvent ev) {
		// Taken before any tab is removed, so the same pane can be selected again if it is still
		// shown.
		Component selected = interior.getSelectedComponent();
    	
    	List<PropertyPane> newList = new LinkedList<PropertyPane>();
        for (PropertyPane propertyPane : propertyPanes) {
        	
        	if(propertyPane.isTarget()){
        		boolean targeted = true;
        		boolean enabled = true;
        		
            	// The element pane is left out whenever the visualization's specification has any
            	// ParallelCoordinatesSpecification descendant.
            	if (propertyPane instanceof ElementPropertyPane) {
	            	final Specification[] parallelCoordinatesSpecs = getGraphboard().getVisualizationComponent()
					.getVisualization().getSpecification().findDescendantsOfType(ParallelCoordinatesSpecification.class);
	            
            		targeted = parallelCoordinatesSpecs == null || parallelCoordinatesSpecs.length == 0;
            	}

				// Enabled state is written to each targeted pane, even one later dropped for
				// parallel coordinates; untargeted panes keep their previous state.
				if ((null == paneEnabler) || (paneEnabler.enable(propertyPane))) {
					propertyPane.setEnabled(true);
				} else {
					propertyPane.setEnabled(false);
					enabled = false;
				}
            	
            	if(targeted && enabled){
            		newList.add(propertyPane);
            	}
        	}
        }

		Specification[] parallelCoordinatesSpecs = getGraphboard()
				.getVisualizationComponent().getVisualization()
				.getSpecification().findDescendantsOfType(
						ParallelCoordinatesSpecification.class);
		// When parallel coordinates are present, the coordinates pane is dropped as well.
		if (parallelCoordinatesSpecs != null
				&& parallelCoordinatesSpecs.length > 0) {

			if (newList.contains(coordsPropertyPane)) {
				newList.remove(coordsPropertyPane);
			}
		}
        // Unwanted tabs are removed before any insertion, so the insertion indices below count
        // only the panes that stay.
        for (PropertyPane propertyPane : displayed) {
            if (!newList.contains(propertyPane)) {
                interior.remove(propertyPane);
            }
        }
        // Both lists follow propertyPanes order, so inserting each new pane at its index in
        // newList keeps the tabs aligned: with tabs [A, C] and newList [A, B, C], B goes in at
        // index 1. Every pane is built before it can be shown.
        for (PropertyPane propertyPane : newList) {
        	propertyPane.buildIfNeeded();
            if (!displayed.contains(propertyPane)) {
                interior.add(propertyPane, propertyPane.getName(), newList.indexOf(propertyPane));
            }
        }
        // List equality compares both content and order, so the selection step and revalidation
        // run only when the shown set differs.
        if (!displayed.equals(newList)) {
            displayed = newList;
        	prepareForNewDisplay(selected, displayed);
        }
        // Runs on every event, whether or not the tabs changed.
        updateTargetedSectionsFromModel();
        repaint();	
    }

	/**
	 * Set the custom property pane enabler.
	 * @param paneEnabler
	 */
	public void setPaneEnabler(PropertyPaneEnabler paneEnabler) {
		this.paneEnabler = paneEnabler;
	}
	
	/**
	 * Get the custom property pane enabler.
	 * @return the property pane enabler
	 */
	public PropertyPaneEnabler getPaneEnabler() {
		return paneEnabler;
	}
	

	@Override
	public void prepareToMoveTo(String orientation) {
		for (int i = 0; i < propertyPanes.length; i++) {
			// East or west, compared case-insensitively, makes every pane vertical; any other
			// value makes every pane horizontal.
			propertyPanes[i].setVertical("west".equalsIgnoreCase(orientation) || "east".equalsIgnoreCase(orientation)); //$NON-NLS-1$ //$NON-NLS-2$
		}	
	}

	@Override
	public String[] getValidOrientation() {
		// Only north and south are offered as docking positions.
		return new String[]{BorderLayout.SOUTH, BorderLayout.NORTH};
	}
    /*
     * Prepare for new stuff in the palette
     */
    private void prepareForNewDisplay(Component prevSelected, List<PropertyPane> targets) {
        // check for previously selected
        if (targets.contains(prevSelected)) {
            // Keeps the previously selected tab when it is still among the targets.
            interior.setSelectedComponent(prevSelected);
            setHelpIdFromPane(prevSelected);
        }
        else {
        	// A tab is chosen only when more than one target remains, which also keeps
        	// findBestMatch from seeing an empty list; with zero or one target the selection is
        	// left to the tabbed pane.
        	if(targets.size() > 1){
	            Component bestMatch = findBestMatch( getGraphboard().getModel().getHitItem(), targets);
	            interior.setSelectedComponent(bestMatch);
	            setHelpIdFromPane(bestMatch);
        	}
        }
        interior.invalidate();
        // The parent must be non-null at this point; it is revalidated so that the new set of tabs
        // is laid out.
        getParent().validate();
    }
    
    
    /**
     * Set the help ID based on the component that was passed in
     * @param selectedComponent  the newly selected tab/component
     */
    private void setHelpIdFromPane(Component selectedComponent) {
        // A null selection, as when no tabs remain, or a component that is not a PropertyPane,
        // falls back to the introductory help id.
        if (selectedComponent == null) {
            setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);
        }
        else if (selectedComponent instanceof PropertyPane) {
            setHelpId(((PropertyPane)selectedComponent).getHelpId());
        }
        else {
            setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);
        }
    }

    /**
     * Based on what is selected, find the best PropertyPane to display 
     * @param hitInfo     the hitInfo 
     * @param targets     the List of PropertyPanes that are targeted
     * @return the best PropertyPane to display first
     */
    private Component findBestMatch(HitInfo hitInfo, List<PropertyPane> targets) {
        
        // Something specifically selected 
        if (hitInfo != null) {

            // A hit on major ticks or tick labels, or on minor ticks, opens the matching tick pane
            // when it is shown; for example, a tickLabel hit returns majorTickPane even when
            // continuousDimensionPane is also a target.
            if (("majorTicks".equalsIgnoreCase(hitInfo.getSubType()) || "tickLabel".equalsIgnoreCase(hitInfo.getSubType())) //$NON-NLS-1$ //$NON-NLS-2$
                    && targets.contains(majorTickPane)) {
                return majorTickPane;
            }
            if ("minorTicks".equalsIgnoreCase(hitInfo.getSubType()) //$NON-NLS-1$
                    && targets.contains(minorTickPane)) {
                return minorTickPane;
            }
        }
        
        // Without a tick match, the priority is continuous dimension, then text, legend, element
        // and color, and last the first target in propertyPanes order.
        if (targets.contains(continuousDimensionPane)) {
            return continuousDimensionPane;
        }
        if (targets.contains(textPropertyPane)) {
            return textPropertyPane;
        }
        if (targets.contains(legendPropertyPane)) {
            return legendPropertyPane;
        }
        if (targets.contains(elementPropertyPane)) {
            return elementPropertyPane;
        }
        if (targets.contains(colorPropertyPane)) {
            return colorPropertyPane;
        }
        // default 
        return targets.get(0); 
    }
    


	/*
     * Update the currently targeted sections with 
     * current information in the viz model
     *
     */
    private void updateTargetedSectionsFromModel() {
        // Updates every targeted pane, including panes left unshown because the enabler refused
        // them or parallel coordinates excluded them.
        for (PropertyPane propertyPane : propertyPanes) {
        	if(propertyPane.isTarget()){
	            propertyPane.updateFromModel();
        	}
        }
    }

	@Override
	public Dimension getPreferredSize() {
		// A floating palette keeps its natural size. Docked horizontally, its height is fixed at
		// PALETTE_HEIGHT; docked vertically, its width is fixed at PALETTE_WIDTH. The other
		// dimension keeps its natural value.
		Dimension prefSize = super.getPreferredSize();
		
		if (isFloating()) {
			return prefSize;
		} else if (getOrientation() == SwingConstants.HORIZONTAL) {
			return new Dimension(prefSize.width, PALETTE_HEIGHT);
		} else {
			return new Dimension(PALETTE_WIDTH, prefSize.height);
		}
	}

	
	/**
	 * Keeps the help id matched to the selected tab whenever the selection of the tabbed pane
	 * changes.
	 */
	private class TabListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
            setHelpIdFromPane(interior.getSelectedComponent());
		}
	}
	
}
