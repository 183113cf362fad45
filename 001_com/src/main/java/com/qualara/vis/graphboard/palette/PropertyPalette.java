/*
 * Hosts a tabbed set of property panes in a dockable palette and keeps the visible tabs matched to
 * the graphboard model. The constructor registers the palette as a model listener, builds each
 * pane and fixes their order, which sets tab order. On each modelChanged it collects the panes
 * that target the current hit. It drops the element and coordinates panes when the visualization
 * contains parallel coordinates, and drops any pane an optional PropertyPaneEnabler rejects. It
 * then removes stale tabs, inserts new ones, restores or chooses a selected tab and refreshes
 * every targeted pane from the model. A TabListener keeps the help id in step with the selected
 * tab.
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

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class PropertyPalette extends LargePalette implements NviznModelEventListener, DoubleClickablePalette {
    /**
     * Width used when docked vertically; the preference defaults to 300.
     */
    private static final int PALETTE_WIDTH = GraphboardPreferences.getInt("palette-property-width", 300);
    /**
     * Static and mutable: -1 means "measure it". The first constructor replaces it with a measured
     * height that every later instance reuses.
     */
    private static int PALETTE_HEIGHT = GraphboardPreferences.getInt("palette-property-height", -1);
    /**
     * This order becomes tab order, because tabs are inserted at their index in a list built by
     * walking this array.
     */
    private final PropertyPane[] propertyPanes;
    /**
     * Tabs currently in interior, in order; compared with each newly computed list to detect a
     * change.
     */
    private List<PropertyPane> displayed = new LinkedList<PropertyPane>();
    /**
     * Optional; while null, every targeted pane is enabled and shown.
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
    private static final String HELP_ID_FOR_EMPTY_TABBED_PANE = "graphboard_editing_intro";

    public PropertyPalette(Graphboard graphboard) {
        super("property", graphboard, false, 0, 0);
        setName(PaletteInternationalization.getLocalizedMessage("propertyPalette"));
        setMnemonic(KeyEvent.VK_P);
        setToolTipText(PaletteInternationalization.getLocalizedMessage("propertyToolTip"));
        graphboard.getModel().addListener(this);
        interior = new JTabbedPane();
        exterior.add(interior);
        interior.addChangeListener(new TabListener());
        // No tab exists yet, so the introductory help id applies.
        setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);

        continuousDimensionPane = new ContinuousDimensionPane(graphboard);
        textPropertyPane = new TextPropertyPane(graphboard);
        majorTickPane = new MajorTickPane(graphboard);
        minorTickPane = new MinorTickPane(graphboard);
        facetPropertyPane = new FacetPropertyPane(graphboard);
        formatPropertyPane = new FormatPropertyPane(graphboard);
        datePropertyPane = new DateFormatPropertyPane(graphboard);
        legendPropertyPane = new LegendPropertyPane(graphboard);
        elementPropertyPane = new ElementPropertyPane(graphboard);
        coordsPropertyPane = new CoordinatesPropertyPane(graphboard);
        colorPropertyPane = new ColorPropertyPane(graphboard);

        // Only the experimental preference puts the date-format pane in the array, and it also
        // swaps format and facet order. Otherwise datePropertyPane is built but never becomes a
        // tab.
        if (GraphboardPreferences.getBoolean("experimental", false)) {
        	propertyPanes = new PropertyPane[]{continuousDimensionPane, textPropertyPane, majorTickPane, minorTickPane, facetPropertyPane, formatPropertyPane, datePropertyPane, legendPropertyPane, elementPropertyPane, coordsPropertyPane, colorPropertyPane};
        } else {
        	propertyPanes = new PropertyPane[]{continuousDimensionPane, textPropertyPane, majorTickPane, minorTickPane, formatPropertyPane, facetPropertyPane, legendPropertyPane, elementPropertyPane, coordsPropertyPane, colorPropertyPane};
        }
        // Runs only while the static height is still negative, so the measurement happens once per
        // class load.
        if (PALETTE_HEIGHT < 0) {
            // Measure the preferred height of a sample pane inside a temporary JTabbedPane.
            JTabbedPane tpRecalc = new JTabbedPane();
            MajorTickPane tickPane = new MajorTickPane(graphboard);
            tpRecalc.add("Sample", tickPane);
            // Building the sample pane before measuring makes the preferred height include its
            // content as well as the tab header.
            tickPane.buildIfNeeded();

            PALETTE_HEIGHT = tpRecalc.getPreferredSize().height;    
        }
    }

    /**
     * The hit argument is not consulted. The palette is shown whenever at least one pane reports
     * itself as a target.
     */
    public void doubleClick(HitInfo hit) {
        for (PropertyPane pane : propertyPanes) {
            if (pane.isTarget()) {
                setVisible(true);
            }
        }
    }

    public void modelChanged(NviznModelEvent evt) {
        // Remembered so the same tab can be reselected after the tab set is rebuilt.
        Component selectedComponentBefore = interior.getSelectedComponent();
        List<PropertyPane> newDisplay = new LinkedList<PropertyPane>();

        for (PropertyPane pane : propertyPanes) {
            if (pane.isTarget()) {
                boolean addToDisplay = true;  // Unless set to false below...
                boolean enable = true;  // Unless set to false below...
                
                // The element pane is left out when the visualization's specification has any
                // ParallelCoordinatesSpecification descendant.
                if (pane instanceof ElementPropertyPane) {
                    // Parallel coordinates cannot have the element pane in the properties palette,
                    // so remove its display...
                    Specification[] overlaySpecs = getGraphboard().getVisualizationComponent().
                            getVisualization().getSpecification().
                            findDescendantsOfType(ParallelCoordinatesSpecification.class);
                    if (overlaySpecs != null && (overlaySpecs.length >0))
                        addToDisplay = false;
                    else
                        addToDisplay = true;
                }
                else    {
                	addToDisplay = true;
                }
                
                // The enabler decides both the pane's enabled state and whether it gets a tab at
                // all; a disabled pane is never shown.
                if (null != paneEnabler)   {
                	//Framework could define certain panes as disabled.
                	enable = paneEnabler.enable(pane);
                	if(!enable)
                	    pane.setEnabled(false);
                	else    
                	    pane.setEnabled(true);
                } else {
                    pane.setEnabled(true);
                }
                
                if(addToDisplay && enable)
                    newDisplay.add(pane);

            }
        }

        // The coordinates pane is removed after the loop, so its enabled state has already been
        // set even though it gets no tab.
        Specification[] overlaySpecs = getGraphboard().getVisualizationComponent().
                getVisualization().getSpecification().
                findDescendantsOfType(ParallelCoordinatesSpecification.class);
        if (overlaySpecs != null && (overlaySpecs.length >0))
            newDisplay.remove(coordsPropertyPane);

        // Remove unneeded display panes.
        for (PropertyPane oldPane : displayed) {
            // Stale tabs are removed before insertion, so the indices used below match the
            // remaining tab positions.
            if (!newDisplay.contains(oldPane)) {
                interior.remove(oldPane);
            }
        }
        // Add new and previously built display panes.
        for (PropertyPane newPane : newDisplay) {
            // Called on every pane to be shown, including ones already displayed.
            newPane.buildIfNeeded();
            if (!displayed.contains(newPane)) {
                // Example: displayed [legend] and newDisplay [text, legend] puts text at index 0
                // and leaves legend after it, giving the new order.
                interior.add(newPane, newPane.getName(), newDisplay.indexOf(newPane));
            }
        }



        // List equality compares elements in order, so a tab is only reselected when the set or
        // order of panes changed.
        if (!displayed.equals(newDisplay)) {
            displayed = newDisplay;
            prepareForNewDisplay(selectedComponentBefore, displayed);
        }

        // Runs on every event, even when the tabs did not change, and also refreshes targeted
        // panes that were filtered out of the display.
        updateTargetedSectionsFromModel();

        repaint();
    }

    public void setPaneEnabler(PropertyPaneEnabler enabler) {
        paneEnabler = enabler;
        
    }
    
    public PropertyPaneEnabler getPaneEnabler() {
        return paneEnabler;
    }

    /**
     * Panes lay out vertically when docked west or east; the orientation name is matched ignoring
     * case.
     */
    public void prepareToMoveTo(String orientation) {
        for (int i = 0; i < propertyPanes.length; i++) {
            propertyPanes[i].setVertical("west".equalsIgnoreCase(orientation) || "east".equalsIgnoreCase(orientation));
        }
    }



    @Override
    public String[] getValidOrientation() {
        // Docking is offered only at the south and north edges.
        return new String[]{"South", "North"};
    }

    private void prepareForNewDisplay(Component selectedComponent, List<PropertyPane> panes) {
        // Keeps the previous tab when it is still shown. With one pane or none, no explicit
        // selection is made.
        if (panes.contains(selectedComponent)) {
            interior.setSelectedComponent(selectedComponent);
            setHelpIdFromPane(selectedComponent);
        } else if (panes.size() > 1) {
            Component initiallySelectedComponent = findBestMatch(getGraphboard().getModel().getHitItem(), panes);
            interior.setSelectedComponent(initiallySelectedComponent);
            setHelpIdFromPane(initiallySelectedComponent);
        }

        interior.invalidate();
        // Revalidates the parent so a change in the number of tabs resizes the layout.
        getParent().validate();
    }

    private void setHelpIdFromPane(Component component) {
        // A null selection means no tab is selected, which falls back to the introductory help id.
        if (component == null) {
            setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);
        } else if (component instanceof PropertyPane) {
            PropertyPane pane = (PropertyPane)component;
            setHelpId(pane.getHelpId());
        }
        else
            setHelpId(HELP_ID_FOR_EMPTY_TABBED_PANE);
            
    }

    /**
     * Tries to find a good initial pane to show.
     *
     * @param hitItem The currently hit item, or null.
     * @param panes The panes being displayed.
     * @return A good pane to display initially if possible.  If no good pane can
     * be found, the first pane in panes will be returned.
     */
    private Component findBestMatch(HitInfo hitItem, List<PropertyPane> panes) {
        if (hitItem != null) {
            // A major-tick or tick-label hit prefers the major tick pane, but only if that pane is
            // shown.
            if (("majorTicks".equalsIgnoreCase(hitItem.getSubType()) || "tickLabel".equalsIgnoreCase(hitItem.getSubType())) &&
                    panes.contains(majorTickPane)) {
                return majorTickPane;
            }
            if ("minorTicks".equalsIgnoreCase(hitItem.getSubType()) && panes.contains(minorTickPane)) {
                return minorTickPane;
            }
        }
        // Otherwise panes are preferred in a fixed priority: continuous dimension, text, legend,
        // element, then color.
        if (panes.contains(continuousDimensionPane)) {
            return continuousDimensionPane;
        }
        if (panes.contains(textPropertyPane)) {
            return textPropertyPane;
        }
        if (panes.contains(legendPropertyPane)) {
            return legendPropertyPane;
        }
        if (panes.contains(elementPropertyPane)) {
            return elementPropertyPane;
        }

        // The caller only gets here with more than one pane, so get(0) cannot fail.
        return panes.contains(colorPropertyPane) ? colorPropertyPane : panes.get(0); // Something is in panes if this method is called.
    }

    private void updateTargetedSectionsFromModel() {
        for (PropertyPane pane : propertyPanes) {
            if (pane.isTarget()) {
                pane.updateFromModel();
            }
        }
    }


    @Override
    public Dimension getPreferredSize() {
        Dimension superSize = super.getPreferredSize();
        // A floating palette uses the superclass size unchanged.
        if (isFloating()) {
            return superSize;
        } else {
            // Docked horizontally, the height is the measured PALETTE_HEIGHT; docked vertically,
            // the width is the PALETTE_WIDTH preference.
            if (getOrientation() == SwingConstants.HORIZONTAL) {
                // Try to compute height rather than total dependence on superclass.
                return new Dimension(superSize.width, PALETTE_HEIGHT);
            } else {
                return new Dimension(PALETTE_WIDTH, superSize.height);
            }
        }
    }



    private class TabListener implements ChangeListener {
        public void stateChanged(ChangeEvent evt) {
            // Keeps the help id following tab changes made by the user as well as by
            // prepareForNewDisplay.
            setHelpIdFromPane(interior.getSelectedComponent());
        }
    }
}
