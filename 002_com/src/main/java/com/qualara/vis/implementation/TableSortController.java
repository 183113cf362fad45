/*
 * Places a sort control over each column heading of a faceted table and turns a click on it into a
 * statistic sort of the table's rows. Controls are built lazily in paintOverlay from the
 * tick-label shapes that the hit detector reports for the first column level. Later paints and
 * size changes reposition them, and any specification change throws them away so the next paint
 * rebuilds them. Each SortPanel carries a SortAction that either writes a statistic sort on the
 * row variable or restores the sort that was in place before. That earlier sort is kept as an
 * ExtensionSpecification on the graph. Mouse movement switches per-panel tooltips on and off.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.action.facet.FacetDimensionAssignment;
import com.qualara.vis.action.facet.FacetType;
import com.qualara.vis.action.variable.SetStatisticVariableSortAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.swingControllers.SortPanel;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.MajorTicksSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.domain.SortSpecification;
import com.qualara.vis.specification.domain.StatisticSortSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.facet.IntersectSpecification;
import com.qualara.vis.specification.facet.SetCellPropertiesSpecification;
import com.qualara.vis.specification.facet.UnionSpecification;
import com.qualara.vis.specification.facet.WhereSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.specification.style.CellPropertySpecification;
import com.qualara.vis.specification.style.SetFormatSpecification;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.StringUtilities;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * The controller keeps little state of its own: sortControls is null whenever the controls must be
 * rebuilt, and target is worked out again from the specification on each build.
 */
@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of Example Corp.\r\n\r\n" +
        "Example Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright Example Corp. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class TableSortController extends AbstractController {
    /**
     * Keys under which the earlier simple sort is stored in an ExtensionSpecification. A graph
     * extension that holds a METHOD entry is taken to be that saved sort, and
     * createSortFromExtension reads METHOD, DESCENDING and CATEGORIES back.
     */
    private static final String METHOD = "originalSort";
    private static final String CATEGORIES = "categoryOrder";
    private static final String VARIABLE = "sourceVariable";
    private static final String DESCENDING = "descending";
    /**
     * Null means no controls exist yet or they were cleared; paintOverlay then builds them, so
     * null also serves as the rebuild flag.
     */
    private SortPanel[] sortControls;
    /**
     * Id of the MajorTicksSpecification on the first column facet level, or null when the table
     * does not qualify for sorting.
     */
    private String target;
    private GraphSpecification graphSpec;
    /**
     * Null when there was no simple sort to capture; SortAction attaches it to the graph on the
     * first sort so that a later restore can find it.
     */
    private ExtensionSpecification originalSort;
    /**
     * Together with componentInside, records which panel the pointer last entered, so that leaving
     * that panel can turn its tooltip off.
     */
    private boolean isInside;
    private Component componentInside;
    /**
     * Static, so the setting applies to every instance; when true, mouseMoved skips resetting the
     * shared ToolTipManager.
     */
    private static boolean worriedAboutTooltips = false;

    /**
     * Constructor.
     *
     * @param comp the Visualization component for which the controller is defined.
     * @param graphSpec the graph specification whose table gets the sort controls.
     */
    public TableSortController(VisualizationComponent comp, GraphSpecification graphSpec) {
        super(comp, 15);
        this.graphSpec = graphSpec;
        this.target = getTarget();
        comp.addListener(this);
        // Starts inactive; setControllerNotification decides later whether the controller becomes
        // active.
        active = false;
        originalSort = getOriginalSortExtension(this.graphSpec);
        Log.fine("controller created");
    }

    /**
     * Returns the saved earlier sort: an existing graph extension if one is found, otherwise a new
     * extension built from the row variable's current simple sort, or null.
     */
    private ExtensionSpecification getOriginalSortExtension(GraphSpecification per) {
    	ExtensionSpecification original = null;
    	// An extension that already holds METHOD was stored by an earlier sort action. It is
    	// preferred over the row variable's current sort, which a sort action may have replaced
    	// since.
    	for(ExtensionSpecification extension : per.getExtensionSpecifications()) {
    		if(extension.get(METHOD) != null) {
    			original = extension;
    			break;
    		}
    	}

        if(original == null) {
            // A simple sort already defined on the row variable is saved in an
            // ExtensionSpecification so that it can be restored later.
            FacetingSpecification faceting = per.getFacetingChild();
            // Without faceting there is no table and so no row variable to read a sort from.
            if(faceting == null)
                return null;
            FacetDimensionAssignment tableFa = new FacetDimensionAssignment(faceting);
            // The row variable is the first row facet; without a row facet there is no
            // original sort to capture.
            VariableSpecification statVariable = getVariableToSort(tableFa);
            if(statVariable == null)
                return null;
            DomainSpecification domain = statVariable.getDomain();
            // Only a categorical domain is asked for a sort child; any other domain yields no
            // saved sort.
            if(domain == null 
            		|| !(domain instanceof CategoricalDomainSpecification)){
            	return null;
            }
                
            SortSpecification sort = ((CategoricalDomainSpecification)domain).getSortChild();
            
            // Only a SimpleSortSpecification is captured. A statistic or other sort gives null,
            // and a later restore then just removes the sort child.
            if (sort == null || !(sort instanceof SimpleSortSpecification)) {
                return null;
            }
            
            original = makeExtensionSpecificationForSimpleSortSpecification((SimpleSortSpecification)sort);
        }
    	
    	return original;
	}

	/**
	 * Flattens a simple sort into string entries: the method name, the source variable id, the
	 * category order joined with ';' and the descending flag. Absent or empty parts are left out;
	 * for example an order of {"b","a"} is stored as "b;a".
	 */
	private ExtensionSpecification makeExtensionSpecificationForSimpleSortSpecification(SimpleSortSpecification sort) {
		ExtensionSpecification result = new ExtensionSpecification();
		result.put(METHOD, sort.getSortMethod().toString());
		
		VariableSpecification sortVar = sort.getSourceVariable();
		if(sortVar != null)
			result.put(VARIABLE, sortVar.getId());
		
		String[] categoryList = sort.getCategoryOrder();
		if(categoryList != null && categoryList.length > 0)
			result.put(CATEGORIES, StringUtilities.fromArray(categoryList, ';'));
		
		Boolean isDescending = sort.getDescending();
		if(isDescending != null)
			result.put(DESCENDING, isDescending.toString());
		
		return result;
	}

	/**
	 * The controller itself is the listener, so mouseMoved below receives the motion events.
	 */
	public MouseMotionListener getMouseMotionListener() {
        return this;
    }

    public static boolean isWorriedAboutTooltips() {
        return worriedAboutTooltips;
    }

    public static void setWorriedAboutTooltips(boolean worriedAboutTooltips) {
        TableSortController.worriedAboutTooltips = worriedAboutTooltips;
    }

    /**
     * Activation follows the notification's verdict for this controller; a null notification
     * leaves the current state as it is.
     */
    public void setControllerNotification(ControllerNotification notification) {
        super.setControllerNotification(notification);
        if ( notification != null) {
            setActive(notification.shouldBeActive(this));
        }
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls cause no layout pass. Otherwise
     * every existing panel is shown or hidden to match and the component is laid out again.
     */
    public void setActive(boolean active) {
        if ( active != this.active) {
            super.setActive(active);
            if ( sortControls != null) {
                for (SortPanel control : sortControls) {
                    control.setVisible(active);
                }
                component.getJComponent().revalidate();
            }
        }
    }

    /**
     * Builds the controls on the first ready paint after they were cleared; every other paint only
     * repositions them. Nothing happens until isReadyForEvent reports true.
     */
    public void paintOverlay(Graphics2D graph2) {
        if ( !isReadyForEvent()) {
            return;
        }
        if (sortControls == null) {
            buildSortControls();
        } else {
            resizeControls();
        }
    }

    /**
     * Detaches from the component first so that no further change events arrive, then removes the
     * panels.
     */
    public void clearAll() {
        Log.info("controller removed");
        component.removeListener(this);
        clearSortControl();
    }

    /**
     * A specification change can move or invalidate the column headings, so the controls are
     * discarded and rebuilt on the next paint.
     */
    public void specificationChanged(SpecificationChangeEvent event) {
        clearSortControl();
    }

    public void specificationWasReplaced() {
        clearSortControl();
    }

    public void sizeChanged() {
        resizeControls();
    }

    /**
     * Checks every panel. The one under the pointer gets its tooltip enabled and becomes
     * componentInside; when the pointer is outside componentInside, that panel's tooltip is
     * disabled.
     */
    public void mouseMoved(MouseEvent mouseEvent) {
        if ( !isReadyForEvent() || sortControls == null)
            return;
        for ( JComponent sortControl: sortControls) {
            Rectangle bounds = sortControl.getBounds();
            if ( bounds.contains(mouseEvent.getPoint())) {
                isInside = true;
                componentInside = sortControl;
                ((SortPanel)sortControl).enableToolTip(true);
            } else {
                if ( sortControl == componentInside && isInside) {
                    ((SortPanel)sortControl).enableToolTip(false);
                    // Switching the shared ToolTipManager off and on again hides a tooltip that
                    // may still be showing. This reaches every tooltip in the application, which
                    // is why the static flag can suppress it. isInside is reset only on this path,
                    // so with the flag set it stays true.
                    if ( !worriedAboutTooltips) {
                        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
                        toolTipManager.setEnabled(false);
                        isInside = false;
                        toolTipManager.setEnabled(true);
                    }
                }
            }
        }
    }

    private void clearSortControl() {
        Log.fine(" clearing controls ");
        // Each panel is removed from whatever parent holds it. A NullPointerException ends the
        // removal early, but the finally block still nulls the array, so the next paint rebuilds.
        try {
            if ( sortControls != null ) {
                for (JComponent sortControl : sortControls) {
                    if ( sortControl.getParent() != null) {
                        sortControl.getParent().remove(sortControl);
                    }
                }
            }
        } catch ( NullPointerException exception) {
            return;
        }
        finally {
            sortControls = null;
        }
    }

    private void buildSortControls() {
        Log.fine(" building controls");
        // The target is worked out again because the specification may have changed since
        // construction.
        target = getTarget();

        if (target == null) {
            Log.finest(" No targets.");
            return;
        }
        try {
            HitDetector hitDetector = component.getHitDetector();
            List<SortPanel> tempSortControls = makeControlsForTarget(target, hitDetector);
            // An empty result leaves sortControls null, so every later paint tries the build
            // again.
            if (tempSortControls.isEmpty()) {
                Log.finest(" No controls built");
                sortControls      = null;
            } else {
                // Panels go straight onto the visualization's own JComponent, layered over the
                // drawn table.
                sortControls = tempSortControls.toArray(new SortPanel[tempSortControls.size()]);
                JComponent panel = component.getJComponent();
                for (SortPanel sortControl : sortControls) {
                    panel.add(sortControl);
                }
                // Layout and repaint are deferred to the Swing event queue because this code runs
                // from paintOverlay.
                revalidateAndScheduleRedraw();
            }
        } catch (NullPointerException exception) {
            // A NullPointerException during the build discards any partial controls so that the
            // next paint starts over.
            Log.info(" build interupted - controls cleared");
            clearSortControl();
        }
    }

    /**
     * Posts a revalidate and repaint of the visualization component to the event dispatch thread
     * instead of running them at once.
     */
    private void revalidateAndScheduleRedraw() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JComponent jc = component.getJComponent();
                jc.revalidate();
                jc.repaint();
            }
        });
    }

    /**
     * Uses the target from the last build, not a fresh one. A NullPointerException clears the
     * controls so that they are rebuilt on the next paint.
     */
    private void resizeControls() {
        if (sortControls == null) {
            Log.finer(" no controls to resize");
            return;
        }
        try {
            HitDetector hitDetector = component.getHitDetector();
            resizeControlsForTarget(target, sortControls, hitDetector);
        } catch (NullPointerException exception) {
            Log.finer("   RESIZE interupted - controls cleared");
            clearSortControl();
        }
    }

    private void resizeControlsForTarget(final String target, final SortPanel[] control,
                                          final HitDetector hit) {
        if (control == null || control.length < 1) {
            Log.fine(" No controls to resize.");
            return;
        }
        // Collects every tickLabel shape of the axis that owns the target ticks; each label's
        // bounds are later converted to screen coordinates for placing the panel.
        Collection<Shape> shapes = hit.getAllShapesFor(
            HitInfo.makeSimple( getTargetSpecification(target).getParent(),
                                "tickLabel"), false);
        List<Relocator> relocators = new ArrayList<Relocator>();
        try {
            Shape[] tickLabels = shapes.toArray(new Shape[shapes.size()]);
            ComponentNavigation navigation = component.getNavigation();
            Shape tempRect;

            for (int tickIndex = 0; tickIndex < tickLabels.length; tickIndex++) {
                Rectangle2D labelBounds = tickLabels[tickIndex].getBounds2D();
                tempRect = navigation.fromVisToScreen(labelBounds);
                // The hit lookup uses the unconverted bounds, the same space in which the hit
                // detector reported the shapes.
                HitInfo tickInfo = getHitForResize(hit, labelBounds, target);
                if (tickInfo == null) {
                    Log.info(" No hit for control " + tickIndex);
                } else {
                    HitInfo.FacetsAndTicks ticks = tickInfo.getFacetsAndTick();
                    if (ticks == null) {
                        Log.warning(" HitInfo for control does not contain facet information");
                    } else {
                        // The panel is matched by the facet and tick values that the hit carries.
                        JComponent sortCtrl = getPanel(control, ticks);
                        Rectangle existingBounds = sortCtrl.getBounds();
                        // For example, a panel at (10,10) sized 50x20 gets a tolerance box at
                        // (7,7) sized 56x26, so a label of the same size that drifts by up to 3
                        // pixels leaves the panel where it is.
                        existingBounds.grow(3, 3);                            // Allow 3 pixels of slack in each direction.
                        Rectangle labelRectangle = tempRect.getBounds();
                        if (!existingBounds.contains(labelRectangle)) {       // Don't adjust if the size is still ok.
                            // Moves are collected first and applied after the scan, so no panel
                            // moves while bounds are still being compared.
                            relocators.add(new Relocator(sortCtrl, labelRectangle));
                        }
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception ends the scan, but relocations gathered before it are still applied
            // below.
            Log.warning(" Could not resize sort controls - Exeption thrown ");
        }
        if (relocators.isEmpty()) {
            Log.fine("No controls need resizing");
            return;
        }
        for (Relocator relocator:relocators)
            relocator.relocate();

        revalidateAndScheduleRedraw();
    }

    /**
     * Holds one pending setBounds call, so that all new bounds are computed before any panel
     * moves.
     */
    private class Relocator {
        JComponent panel;
        Rectangle bounds;
        Relocator(JComponent panel, Rectangle bounds) {
            this.panel = panel;
            this.bounds = bounds;
        }

        void relocate() {
            panel.setBounds(bounds);
        }
    }

    /**
     * Returns the first panel whose facets and ticks match the hit, or null when none does.
     */
    private SortPanel getPanel(SortPanel[] control, HitInfo.FacetsAndTicks ticks) {
        for (SortPanel panel: control) {
            if (panel.isPanel(ticks.getFacets(), ticks.getTicks()))
                return panel;
        }
        return null;
    }

    private List<SortPanel> makeControlsForTarget(final String target, final HitDetector hit) {
        List<SortPanel> sortPanels = new ArrayList<SortPanel>();

        // Builds one panel per tick-label shape of the target's axis, all sharing the same filter,
        // statistic and row variables.
        MajorTicksSpecification m = getTargetSpecification(target);
        Collection<Shape> shapes = hit.getAllShapesFor(
            HitInfo.makeSimple( m.getParent(), "tickLabel"), false);

        FacetDimensionAssignment tableFa = getFacetDimensionAssignment(m);
        // The filter variable is the facet variable of the level that holds the target ticks,
        // which getTarget restricts to the first column level.
        VariableSpecification filterVariable = getVariableForTarget(m, tableFa);
        // The statistic comes from the first labeling variable found among the graph's elements.
        VariableSpecification statVariable = getLabelingVariable(m);

        //get current sort Variable for table
        VariableSpecification rowVariable = getVariableToSort(tableFa);
        try {
            Log.finest(" building " + shapes.size() + " controls");
            for (Shape shape : shapes) {
                HitInfo tickInfo = getHitForTick(hit, shape);
                if ( tickInfo == null) {
                    Log.info(" hit is null");
                } else {
                    SortPanel panel = makeSortControl(tickInfo, target, statVariable, filterVariable, rowVariable, tableFa);
                    sortPanels.add(panel);
                }
            }
        } catch (VisualizationException exception) {
            Log.warning(" Could not make sort controls - Exception thrown ");
        }
        return sortPanels;
    }

	/**
	 * Looks the id up in the visualization's full specification; the id is expected to name a
	 * MajorTicksSpecification.
	 */
	private MajorTicksSpecification getTargetSpecification(
			String targetId) {
		return (MajorTicksSpecification) component.getVisualization().getSpecification().getSpecification(targetId);
	}

	/**
	 * Facet indices are 1-based. The variable at the first index whose type is ROW is the one
	 * whose categories get sorted; for example, types [COLUMN, ROW, ROW] give the variable at
	 * index 2. Returns null when there is no row facet.
	 */
	private VariableSpecification getVariableToSort(FacetDimensionAssignment tableFa) {
		//first row facet level determines sort
        int numberOfFacets = tableFa.getFacetCount();
        for (int index = 1; index <= numberOfFacets; index++) {
            final FacetType facetType = tableFa.facetIndexToFacetType(index);
            if ( FacetType.ROW == facetType) {
                return tableFa.facetIndexToVariable(index);
            }
        }
        return null;
	}

	/**
	 * Returns null when the enclosing graph has no faceting.
	 */
	private FacetDimensionAssignment getFacetDimensionAssignment(
			Specification spec) {
		GraphSpecification graphSpec = spec.findAncestorOfType(GraphSpecification.class);
		FacetingSpecification faceting = graphSpec.getFacetingChild();
		if ( faceting == null) {
			return null;
		}
		return new FacetDimensionAssignment(faceting);
	}

	/**
	 * From the hits under a tick-label shape, keeps only MajorTicks whose axis sits directly under
	 * a facet level; among those the lowest level wins. For example, hits on levels 2 and 1 yield
	 * the level-1 hit, and with equal levels the first one found stays.
	 */
	private HitInfo getHitForTick(final HitDetector hit,
            Shape shape) throws VisualizationException {
        HitInfo[] hits = hit.getHits(shape);
        HitInfo result = null;
        if ( hits.length == 0)
            return result;
        for ( HitInfo helpHit: hits) {
            final Specification specification = helpHit.getSpecification();
            if ( specification instanceof MajorTicksSpecification) {
                final Specification axisSpec = specification.getParent();
                final Specification parentSpec = axisSpec.getParent();
                if ( parentSpec instanceof FacetLevelSpecification) {
                    if (result == null) {
                        result = helpHit;
                    } else if (getLevel(result.getSpecification()) > getLevel(specification)) {
                        result = helpHit;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the variable specification of the first labeling found in the ElementSpecifications
     * of the graph containing the given specification.
     */
    private VariableSpecification getLabelingVariable(Specification specification) {
    	GraphSpecification parent = specification.findAncestorOfType(GraphSpecification.class);
    	ElementSpecification[] elements = parent.getElementSpecifications();
    	for(ElementSpecification element : elements) {
    		// Searches all descendants, so a labeling nested deep inside an element counts.
    		// Returns null when no element has one.
    		LabelingSpecification[] labelers = element.findDescendantsOfType(LabelingSpecification.class);
    		if(labelers.length > 0)
    			return labelers[0].getVariable();
    	}

    	return null;
    }

	/**
	 * Unlike getHitForTick, this matches by the exact id of the target ticks, so a hit on another
	 * level's ticks at the same spot is ignored.
	 */
	private HitInfo getHitForResize(final HitDetector hit, Shape shape, 
			String target) {
        HitInfo[] hits = hit.getHits(shape);
        if ( hits.length == 0)
            return null;
        for ( HitInfo helpHit: hits) {
            if ( target.equals(helpHit.getSpecification().getId())) {
                return helpHit;
            }

        }
        return null;
    }
/**
 * Reads the level from the grandparent. getHitForTick only calls this on ticks whose grandparent
 * it has checked to be a FacetLevelSpecification.
 */
private int getLevel(Specification specification) {
        Specification parentSpec = specification.getParent();
        return ((FacetLevelSpecification)parentSpec.getParent()).getLevel();
    }

    /**
     * Gives the initial direction the panel shows: the descending flag of the statistic sort
     * already applied to this column, or null when no sort applies or the flag is unset.
     */
    private Boolean getSortDirection(MajorTicksSpecification ticks, String[] facets, String category, VariableSpecification filterVariable,
        VariableSpecification rowVariable, FacetDimensionAssignment tableFa) {
        StatisticSortSpecification sort = getSortSpecification(ticks, facets, category, filterVariable, rowVariable, tableFa);
        if (sort != null) {
            Boolean desc;
            if ((desc = sort.getDescending()) != null)
                return desc;
        }
        return null;
    }
    private StatisticSortSpecification getSortSpecification(MajorTicksSpecification ticks,
        String[] facets, String category, VariableSpecification filterVariable, VariableSpecification rowVariable,
                FacetDimensionAssignment tableFa) {
        // Searches the whole specification from its top. Returns null when there are no statistic
        // sorts or the tick carries no facet values.
        StatisticSortSpecification[] allSorts = ticks.getTop().findDescendantsOfType(StatisticSortSpecification.class);
        if (allSorts.length == 0 || facets == null || facets.length < 1)
            return null;
        for (StatisticSortSpecification sort : allSorts) {
            if ( isSortSpecForColumn(sort, category, filterVariable, rowVariable, facets,
                    tableFa)) {
                return sort;
            }
        }
        return null;
    }

    /**
     * True when any cell-property set of the layout both formats values as numbers or dates and
     * selects this column.
     */
    private boolean isColumnNumericOrDate(GraphSpecification graphSpec, String category,
                VariableSpecification filterVariable, String[] facets, FacetDimensionAssignment tableFa) {
        FacetLayoutSpecification layout = graphSpec.getFacetLayoutChild();
        SetCellPropertiesSpecification[] set = layout.getSetCellProperties();
        for (SetCellPropertiesSpecification currentSet: set) {
            if ( isColumnNumericOrDate( currentSet, category, filterVariable, facets, tableFa)) {
                return true;
            }
        }
        return false;
    }
    private boolean isColumnNumericOrDate(SetCellPropertiesSpecification set, String category,
                VariableSpecification filterVariable, String[] facets, FacetDimensionAssignment tableFa) {
        CellPropertySpecification[] properties = set.getCellProperties();
        return isNumericOrDateFormat(properties) &&
               matchesUnion(category, filterVariable, facets, tableFa, set.getUnionChild());
    }

	/**
	 * A SetFormat counts when it has a base format or explicitly tries strings as numbers; other
	 * property types are ignored.
	 */
	private boolean isNumericOrDateFormat(CellPropertySpecification[] properties) {
	    for (CellPropertySpecification property : properties) {
	        if ( property instanceof SetFormatSpecification) {
	            SetFormatSpecification formatSpec = (SetFormatSpecification)property;
	            FormatSpecification format = formatSpec.getFormatChild();
	            if (format.getBaseFormat() != null)
	                return true;
	            if (format.isTryStringsAsNumbers() != null && format.isTryStringsAsNumbers())
	                return true;
	        }
	    }
		return false;
	}

    /**
     * A statistic sort belongs to this column only if it is the very sort child of the row
     * variable's domain, compared by identity, and its union selects this column's category and
     * facet values.
     */
    private boolean isSortSpecForColumn(final StatisticSortSpecification sort, final String category, final VariableSpecification filterVariable, VariableSpecification rowVariable, String[] facets, FacetDimensionAssignment tableFa) {
        DomainSpecification domain = rowVariable.getDomain();
        if ( !(domain instanceof CategoricalDomainSpecification))
            return false;
        final CategoricalDomainSpecification categoricalDomainSpecification = (CategoricalDomainSpecification)domain;
        final SortSpecification sortChild = categoricalDomainSpecification.getSortChild();
        if ( !(sortChild == sort)) {
            return false;
        }
        return matchesUnion(category, filterVariable, facets, tableFa, sort.getUnionChild());
    }

	/**
	 * A missing union matches nothing, while a union with no intersects matches everything. Every
	 * where clause must agree: a clause on the filter variable must include the column category,
	 * and a clause on another facet variable must include that variable's value from facets.
	 */
	private boolean matchesUnion(String category, VariableSpecification filterVariable,
				String[] facets, FacetDimensionAssignment tableFa, UnionSpecification unionChild) {
		if ( unionChild == null) {
		    return false;
		}
		IntersectSpecification[] intersectSpecifications = unionChild.getIntersectSpecifications();
		for ( IntersectSpecification intersect: intersectSpecifications) {
			WhereSpecification[] whereSpecs = intersect.getWhereSpecifications();
		    for ( WhereSpecification where: whereSpecs) {
		        if ( where instanceof WhereSpecification) {
		            final WhereSpecification anotherWhere = where;
		            final VariableSpecification variableSpecification = anotherWhere.getVariableSpecification();
		            if ( variableSpecification == filterVariable) {
		                if ( !matchCategory(category, anotherWhere)) {
		                    return false;
		                }
		            } else {
		                final Integer index = tableFa.variableToFacetIndex(variableSpecification);
		                // facets holds the values of facet indices 2 and up, so index 3 maps to
		                // facets[1]. Index 1 gives -1 and such clauses are skipped, as is a clause
		                // whose facet value is null.
		                final int facetIndex = index.intValue() - 2;
		                if ( facetIndex >= 0) {
		                    final String facetVal = facets[facetIndex];
		                    if ( facetVal != null) {
		                        if ( !matchCategory(facetVal, anotherWhere)) {
		                            return false;
		                        }
		                    }
		                }
		            }
		        }
		    }
		}
		return true;
	}
    /**
     * Compares by plain string equality against the included categories, skipping null entries; an
     * empty list matches nothing.
     */
    private boolean matchCategory(String category, WhereSpecification where) {
        String[] categories = where.getIncludeCategories();
        for (String cat: categories) {
            if ( cat != null && cat.equals(category)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The facet level number is used directly as the 1-based facet index.
     */
    private VariableSpecification getVariableForTarget(Specification spec, FacetDimensionAssignment tableFa) {
        FacetLevelSpecification level = spec.findAncestorOfType(FacetLevelSpecification.class);
        return tableFa.facetIndexToVariable(level.getLevel());
    }

	/**
	 * Returns null unless the table qualifies. Faceting and layout must exist, facet 1 must be a
	 * column, and there must be a row variable that neither depends on another variable nor is
	 * depended on. Every facet variable must also be categorical. The result is the id of the
	 * major ticks on level 1's first axis.
	 */
	private String getTarget() {
        String result = null;

        FacetingSpecification faceting = graphSpec.getFacetingChild();
        FacetLayoutSpecification layout = graphSpec.getFacetLayoutChild();

        if ( faceting == null || layout == null)
        	return result;

        FacetDimensionAssignment tableFa = new FacetDimensionAssignment( faceting);

        // If we have columns, get the first column.
        if ( FacetType.COLUMN == tableFa.facetIndexToFacetType(1)) {
            VariableSpecification variable = getVariableToSort(tableFa);
            if (variable != null && !isDependsOn(variable)) {
                if ( isAllFacetsCategorical(tableFa)) {
                    MajorTicksSpecification ticks = getMajorTicksSpec( layout, 1);
                    if ( ticks != null) {
                        result = ticks.getId();
                    }
                }
            }
        }
        return result;
    }

	/**
	 * A null categorical flag counts as not categorical, so one such variable disqualifies the
	 * whole table.
	 */
	private boolean isAllFacetsCategorical(FacetDimensionAssignment tableFa) {
		int count = tableFa.getFacetCount();
		for (int i = 1; i <= count; i++) {
		        final VariableSpecification variable = tableFa.facetIndexToVariable(i);
		        final Boolean isCategorical = variable.getCategorical();
		        if ( isCategorical == null || !isCategorical) {
		            return false;
		        }
		}
		return true;
	}

	/**
	 * True when the variable depends on another, or when any variable that references it names it
	 * as its dependsOn.
	 */
	private boolean isDependsOn(VariableSpecification variable) {
        if ( variable.getDependsOn() != null) {
            return true;
        }
        Specification spec = variable.getTop();
        Specification[] specific = spec.getReferencesTo(variable.getId());
        for (Specification ref: specific) {
            if ( ref instanceof VariableSpecification) {
                VariableSpecification refVar = (VariableSpecification)ref;
                VariableSpecification theirDependent = refVar.getDependsOn();
                if ( theirDependent == variable) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the first level with the given number is examined; if its first axis is null, the
     * search stops and returns null.
     */
    private MajorTicksSpecification getMajorTicksSpec(FacetLayoutSpecification layout, int columnNumber) {
        FacetLevelSpecification[] levels = layout.getFacetLevels();
        for (FacetLevelSpecification level : levels) {
            int levelNumber = level.getLevel().intValue();
            if ( levelNumber == columnNumber) {
                AxisSpecification[] axes = level.getAxis();
                AxisSpecification axisSpecification = axes[0];
                if ( axisSpecification != null) {
                    return axisSpecification.getMajorTickChild();
                }
                break;
            }
        }
        return null;
    }

	/**
     * Builds the sort control for the tick described by the given HitInfo.
     * @return The sort control, or null if the HitInfo has no facet and tick information.
     * @throws VisualizationException
     */
    private SortPanel makeSortControl(final HitInfo hitInfo, final String target, final VariableSpecification statVariable,
                            VariableSpecification filterVariable, VariableSpecification rowVariable, FacetDimensionAssignment tableFa) throws VisualizationException {
        HitInfo.FacetsAndTicks facetsAndTick = hitInfo.getFacetsAndTick();
        if ( facetsAndTick == null) {
            Log.warning(" HitInfo missing FacetsAndTicks");
            return null;
        }
        String[] ticks = facetsAndTick.getTicks();
        // Only the first tick value is used as the column category.
        String tick = ticks[0];
        String[] facets = facetsAndTick.getFacets();

        MajorTicksSpecification ticksSpec = getTargetSpecification(target);
        GraphSpecification parent = ticksSpec.findAncestorOfType(GraphSpecification.class);
        FacetingSpecification faceting = parent.getFacetingChild();

        // A null categorical flag is treated as false.
        Boolean isCategorical = statVariable.getCategorical();
        boolean isCat = isCategorical == null ? false : isCategorical.booleanValue();
        // Passed as isUseMedian: a numeric or date format on the column makes the action use the
        // median even for a categorical statistic variable.
        boolean isDateNumberStringFormat = isColumnNumericOrDate(parent, tick, filterVariable, facets, tableFa);
        SortAction action = new SortAction(statVariable.getId(), tick, facets,
            faceting == null ? null : faceting.getId(), filterVariable.getId(),
            rowVariable.getId(), isCat, isDateNumberStringFormat, originalSort);
        // The panel receives this controller along with the action, the current direction, the
        // category and the facet values.
        return new SortPanel( action, getSortDirection(ticksSpec, facets, tick, filterVariable, rowVariable, tableFa), tick, this, facets);
    }

    /**
     * Action that modifies the specification.
     */
    private class SortAction extends AbstractAction {
        /**
         * Keeps ids rather than specification objects; they are looked up again in the current
         * specification when the action runs.
         */
        private String statsVar;
        private String category;
        private String[] facets;
        private String facetId;
        private String filterVar;
        private String rowVar;
        private boolean isCategorical;
        private boolean isUseMedian;
        private ExtensionSpecification originalSort;

        /**
         * @param isUseMedian Should sort by median otherwise by mode
         */
        private SortAction(String statsVar, String category, String[] facets, String facetId,
        				   String filterVar, String rowVar,
                           boolean isCategorical, boolean isUseMedian, ExtensionSpecification aOriginalSort) {
            this.statsVar = statsVar;
            this.category = category;
            this.facets = facets;
            this.facetId = facetId;
            this.filterVar = filterVar;
            this.rowVar = rowVar;
            this.isCategorical = isCategorical;
            this.isUseMedian = isUseMedian;
            originalSort = aOriginalSort;
        }

        /**
         * Restores the original sort when the action command is null, otherwise sets a statistic
         * sort in the direction given by the command. Notifications are fired for the change.
         */
        public void actionPerformed(ActionEvent e) {
            // A null command means restore the earlier sort; any other command is read as the
            // descending flag.
            String command = e.getActionCommand();
            if ( command == null) {
            	removeColumnSortAndRestoreOriginalSort();
                notifyChanged(false);
            } else {
            	
            	// keep the original sort in the graph so that it can be restored later
            	if(originalSort != null && originalSort.getParent() == null) {
            		// The graph is found as the parent of the faceting specification. The
            		// extension is added only while it has no parent, so it is never attached
            		// twice.
            		GraphSpecification parent = (GraphSpecification)component.getVisualization().getSpecification().getSpecification(facetId).getParent();
            		parent.addExtension(originalSort);
            	}
                try {
                    // Boolean.valueOf yields true only for "true", ignoring case, so any other
                    // command sorts ascending.
                    Boolean isDescending = Boolean.valueOf(command);
                    // MODE is chosen only for a categorical variable without a numeric or date
                    // format. A categorical variable with a number format, or any non-categorical
                    // variable, gets MEDIAN.
                    SummaryType stat = isCategorical && !isUseMedian ? SummaryType.MODE : SummaryType.MEDIAN;
                    SetStatisticVariableSortAction sortAction =
                    		new SetStatisticVariableSortAction(rowVar, statsVar, stat, isDescending);
                    sortAction.setFilterCategory(category, filterVar);
                    sortAction.setFacets(facets, facetId);
                    // The statistic sort is written into the visualization's live specification,
                    // and listeners are then notified through notifyChanged.
                    sortAction.modify(TableSortController.this.component.getVisualization().getSpecification());
                    notifyChanged(false);
                } catch (VisualizationException e1) {
                    Log.severe(" SetColumnSortAction modify failed " + e1.getMessage());
                } catch (NumberFormatException e2) {
                    Log.severe(" SetColumnSortAction modify failed because of a ParseException " + e2.getMessage());
                }
            }
        }
		/**
		 * Looks up the row variable by id. Unless its categorical flag is explicitly false, its
		 * domain is treated as categorical. Without a saved sort the sort child is removed;
		 * otherwise the simple sort is rebuilt from the extension.
		 */
		private void removeColumnSortAndRestoreOriginalSort() {
			VisualizationComponent visComponent = TableSortController.this.component;
			VariableSpecification statsVariable =
			    (VariableSpecification)visComponent.getVisualization().getSpecification().getSpecification(rowVar);
			if(!Boolean.FALSE.equals(statsVariable.getCategorical())){
				final CategoricalDomainSpecification domain = (CategoricalDomainSpecification)statsVariable.getDomain();
				if(domain == null) {
        			return;
        		}
				
				if(originalSort == null) {
	        		domain.setSortChild(null);
	        	}
	        	else {
	        		SortSpecification original = createSortFromExtension(originalSort);
	        		domain.setSortChild(original);
	        	}
			}
		}

		/**
		 * Rebuilds a simple sort from the saved entries, splitting the category order on ';' and
		 * parsing the descending flag. Absent keys leave the defaults of the new sort in place.
		 */
		private SortSpecification createSortFromExtension(
				ExtensionSpecification extension) {
			SimpleSortSpecification result = new SimpleSortSpecification(SortMethodType.get(extension.get(METHOD)));

			String isDescending = extension.get(DESCENDING);
			if(isDescending != null)
				result.setDescending(Boolean.valueOf(isDescending));
			
			String categoryOrder = extension.get(CATEGORIES);
			if(categoryOrder != null)
				result.setCategoryOrder(StringUtilities.toArray(categoryOrder, ';', false));
			
			return result;
		}
    }
}
