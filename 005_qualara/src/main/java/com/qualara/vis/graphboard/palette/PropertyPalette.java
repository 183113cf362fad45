package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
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
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The PropertyPalette displays information depending on what part of
 * the visualization is selected.  It changes contents as the selected
 * property changes.
 */
public class PropertyPalette extends LargePalette implements NviznModelEventListener, DoubleClickablePalette {

    private final int PALETTE_WIDTH = GraphboardPreferences.getInt("palette-property-width", 300);

    private final int PALETTE_HEIGHT = GraphboardPreferences.getInt("palette-property-height", 130);

    /** Available property panes */
    private final PropertyPane[] propertyPanes;

    /** Displayed property panes - must be a subset (or equal to) the available property panes */
    private List displayed = new LinkedList();

    /** Class used to determine which targeted panes are enabled based on the selection in model.  If null, all targeted panes enabled */
    private PropertyPaneEnabler paneEnabler;

    private final JTabbedPane interior;

    private final ContinuousDimensionPane continuousDimensionPane;

    private final TextPropertyPane textPropertyPane;

    private final MajorTickPane majorTickPane;

    private final MinorTickPane minorTickPane;

    private final FacetPropertyPane facetPropertyPane;
    
    private final CoordinatesPropertyPane coordsPropertyPane;

    private final FormatPropertyPane formatPropertyPane;

    private final DateFormatPropertyPane datePropertyPane;

    private LegendPropertyPane legendPropertyPane;

    private final ElementPropertyPane elementPropertyPane;

    private static final String HELP_ID_FOR_EMPTY_TABBED_PANE = "graphboard_editing_intro";

    /**
     * Construct a PropetyPalette for localized, nviz-backed graphical units.
     *
     * @param nviz the numeric visualization
     */
    public PropertyPalette(Graphboard nviz) {
        super("property", nviz, false);
        setName(PaletteInternationalization.UiBundle.getString("propertyPalette"));
        setMnemonic(KeyEvent.VK_P);
        setToolTipText(PaletteInternationalization.UiBundle.getString("propertyToolTip"));
        nviz.getModel().addListener(this);
        interior = new JTabbedPane();
        exterior.add(interior);
        interior.addChangeListener(new TabListener());
        this.setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);

        continuousDimensionPane = new ContinuousDimensionPane(nviz);
        textPropertyPane = new TextPropertyPane(nviz);
        majorTickPane = new MajorTickPane(nviz);
        minorTickPane = new MinorTickPane(nviz);
        facetPropertyPane = new FacetPropertyPane(nviz);
        formatPropertyPane = new FormatPropertyPane(nviz);
        datePropertyPane = new DateFormatPropertyPane(nviz);
        legendPropertyPane = new LegendPropertyPane(nviz);
        elementPropertyPane = new ElementPropertyPane(nviz);
        coordsPropertyPane = new CoordinatesPropertyPane(nviz);

        if (GraphboardPreferences.getBoolean("experimental", false)) {
            propertyPanes = new PropertyPane[] {
                continuousDimensionPane,
                textPropertyPane,
                majorTickPane,
                minorTickPane,
                facetPropertyPane,
                formatPropertyPane,
                datePropertyPane,
                legendPropertyPane,
                elementPropertyPane,
                coordsPropertyPane
            };
        } else {
            propertyPanes = new PropertyPane[] {
                continuousDimensionPane,
                textPropertyPane,
                majorTickPane,
                minorTickPane,
                formatPropertyPane,
                facetPropertyPane,
                legendPropertyPane,
                elementPropertyPane,
                coordsPropertyPane
            };
        }
    }

    /**
     * {@inheritDoc}
     * Makes the property palette visible.
     */
    public void doubleClick(HitInfo hitInfo) {
        // The palette is shown if any pane is a target for the current selection. It can become
        // visible more than once in the loop, which does no harm.
        for (PropertyPane p : propertyPanes) {
            if (p.isTarget())
                this.setVisible(true);
        }
    }

    /** {@inheritDoc} */
    public void modelChanged(NviznModelEvent event) {
        Component initialSelectedComponent = interior.getSelectedComponent();
        List newDisplayed = new LinkedList();

        // Decide which panes should be displayed based on selection
        for (PropertyPane pane : propertyPanes) {
            if (pane.isTarget()) {
                boolean include = true;
                boolean enabled = true;
                
                // The element pane is left out when the specification has any parallel-coordinates
                // part.
                if (pane instanceof ElementPropertyPane) {
                	Specification[] parallelCoordinates = getGraphboard().getVisualizationComponent().getVisualization()
                    .getSpecification().findDescendantsOfType(ParallelCoordinatesSpecification.class);
                	
                	if (parallelCoordinates != null && parallelCoordinates.length != 0) {
                		include = false;
                	}
                }
                
                // With no enabler set, every targeted pane is enabled. A pane refused by the
                // enabler is disabled and not shown.
                if (null != paneEnabler && !paneEnabler.enable(pane)) {
                    pane.setEnabled(false);
                    enabled = false;
                } else {
                    pane.setEnabled(true);
                }
                
                if (include && enabled)
                    newDisplayed.add(pane);
            }
        }
        
        Specification[] parallelCoordinates = getGraphboard().getVisualizationComponent().getVisualization()
        .getSpecification().findDescendantsOfType(ParallelCoordinatesSpecification.class);
        
    	// The coordinates pane is also hidden for parallel coordinates; remove is a no-op if it
    	// was not added.
    	if (parallelCoordinates != null && parallelCoordinates.length > 0) {
    		newDisplayed.remove(coordsPropertyPane);
    	}
        
        // Remove any panes that are currently displayed, but should not be
        for (PropertyPane pane: (List<PropertyPane>)displayed) {
            if (!newDisplayed.contains(pane))
                interior.remove(pane);
        }

        // add any panes that are not currently displayed, but should be
        for (PropertyPane pane : (List<PropertyPane>)newDisplayed) {
            // Each pane is built before it is inserted, even if it is already showing. Its tab
            // position is its index in newDisplayed, which keeps the order of propertyPanes.
            pane.buildIfNeeded(); //make sure pane is built
            if (!displayed.contains(pane)) {
                interior.add(pane, pane.getName(), newDisplayed.indexOf(pane));
            }
        }

        // If pane list has changed, pick a pane to select/activate
        if (!displayed.equals(newDisplayed)) {
            displayed = newDisplayed;
            prepareForNewDisplay(initialSelectedComponent, displayed);
        }

        // Targeted panes refresh on every model event, even when no tabs were added or removed.
        updateTargetedSectionsFromModel();
        repaint();
    }

    /**
     * Set the class used to determine which panes are enabled
     *
     * @param paneEnabler the selector of which panes get enabled
     */
    public void setPaneEnabler(PropertyPaneEnabler paneEnabler) {
        this.paneEnabler = paneEnabler;
    }

    /**
     * Return the class used to determine which panes are enabled
     * 
     * @return the PropertyPaneSelector currently used
     */
    public PropertyPaneEnabler getPaneEnabler() {
        return paneEnabler;
    }

    /** {@inheritDoc} */
    public void prepareToMoveTo(String position) {
    	/*
    	 * Some of the tabs are vertically oriented.
    	 * Here, if we are moving to the east or west,
    	 * we alert the tab components to format themselves 
    	 * in a vertical format where appropriate.
    	 */
    	for (int i = 0; i < propertyPanes.length; i++) {
    		// Panes take a vertical layout only when docked east or west. The position is compared
    		// without regard to case.
    		propertyPanes[i].setVertical("west".equalsIgnoreCase(position)|| "east".equalsIgnoreCase(position));
    	}
    }
    
    /**
     * Returns an array with the south and north ordinals.
     */
    public String[] getValidOrientation() {
		// Only the south and north edges are offered for this palette.
		return new String[] {BorderLayout.SOUTH, BorderLayout.NORTH};
	}
    

    /**
     * Sets the focus of the Property Palette or switches to the tab assigned to the HitInfo event
     *
     * @param previouslySelected the component that was previously selected
     * @param displayed the list of components that are currently displayed
     */
    private void prepareForNewDisplay(Component previouslySelected, List displayed) {
        // If the old selection is still shown, it is kept. If exactly one pane is shown, the
        // tabbed pane's own selection is used.
        if (displayed.contains(previouslySelected)) {
            interior.setSelectedComponent(previouslySelected);
            setHelpIdFromPane(previouslySelected);
        }
        else if (displayed.size() > 1) {
            // This runs only with two or more panes, so the get(0) fallback in findBestMatch never
            // sees an empty list here.
            Component comp = findBestMatch(getGraphboard().getModel().getHitItem(), displayed);
            interior.setSelectedComponent(comp);
            setHelpIdFromPane(comp);
        }
        interior.invalidate();
        getParent().validate();
    }

    /**
     * Set the help identifier based on a pane.
     *
     * @param pane the pane that is currently selected/active.
     */
    private void setHelpIdFromPane(Component pane) {
        // With no tab selected, for example when the last pane is removed, the general editing
        // help is used.
        if (pane == null) {
            this.setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);
        }
        else {
            if (pane instanceof PropertyPane) {
                String id = ((PropertyPane) pane).getHelpId();
                this.setHelpId(id);
            }
            else {
                this.setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);
            }
        }
    }

    /**
     * Gets the pane the hit item should bring up
     * @param loc the HitInfo which selected this pane
     * @param displayed the list of currently displayed components
     * @return the Component to bring up
     */
    private Component findBestMatch(HitInfo loc, List displayed) {
        // Tick hits go to the matching tick pane when it is shown. Otherwise the choice falls
        // through a fixed order of preference.
        if (("majorTicks".equalsIgnoreCase(loc.getSubType()) ||
             "tickLabel".equalsIgnoreCase(loc.getSubType())) &&
            displayed.contains(majorTickPane)) {
            return majorTickPane;
        }
        else if ("minorTicks".equalsIgnoreCase(loc.getSubType()) &&
                 displayed.contains(minorTickPane)) {
            return minorTickPane;
        }
        else if (displayed.contains(continuousDimensionPane)) {
            return continuousDimensionPane;
        }
        else if(displayed.contains(textPropertyPane)) {
            return textPropertyPane;
        }
        else if (displayed.contains(legendPropertyPane)) {
            return legendPropertyPane;
        }
        else if (displayed.contains(elementPropertyPane)) {
            return elementPropertyPane;
        }

        return (Component) displayed.get(0);
    }

    /**
     * Tell the relevant tabs to update based on the current state
     * of the model.
     */
    private void updateTargetedSectionsFromModel() {
        for (PropertyPane pane : propertyPanes) {
            if (pane.isTarget()) {
                pane.updateFromModel();
            }
        }
    }

    private class TabListener implements ChangeListener {
        public void stateChanged(ChangeEvent e) {
            setHelpIdFromPane(interior.getSelectedComponent());
        }
    }

    /** {@inheritDoc} */
    public Dimension getPreferredSize() {
    	
    	Dimension size = super.getPreferredSize();
       
    	if(isFloating()) {
            return size;
        } else if(getOrientation() == SwingConstants.HORIZONTAL) {
			// Docked horizontally the height is fixed from preferences, 130 by default. Docked
			// vertically the width is fixed, 300 by default. A floating palette keeps its natural
			// size.
			return new Dimension(size.width, PALETTE_HEIGHT);
		} else {
			return new Dimension(PALETTE_WIDTH, size.height);
		}
    	    	
    }
    
}
