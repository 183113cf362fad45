/*
 * Base class for chart-editor agents that move, resize and relabel selected chart items. It reads
 * and writes the chart's visualization specification and the editor's item info. One group of
 * static helpers clamps drag and resize points and unions selection bounds. Another group copies
 * guide X/Y values to and from dialog strings, rewrites their visible text, and marks the chart
 * dirty. A third group stores a dragged data label's position as percentages in per-element
 * "Vx"/"Vy" data columns, creating the label-location aesthetics, source variables and a shared
 * 0..100 domain the first time.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.charteditor.util.StyleCycleMgr;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelLocationAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.guide.PointGuideSpecification;
import com.qualara.vis.specification.label.TextSpecification;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormatSymbols;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Subclasses inherit these helpers; the class itself keeps no fields, so all state lives in the
 * EditorInfo, the specification tree and the selection passed to each call.
 */
public abstract class BaseMoveAgent extends AgentWorker {

    public BaseMoveAgent(IFactory factory) {
        super(factory);
    }

    /*
     *   find cell facet's bounds.
     *   PARAMETERS
     *           factor - edit info
     *           clickPoint - a point clicked by user
     *   RETURN
     *           Rectangle
     */
    protected Rectangle getCellFacetBounds(EditorInfo factor, String accquireString, Point2D clickPoint) {
        // Finds the picked shape of the first coordinates spec (or the graph spec when it has
        // none) whose bounding rectangle contains the click point, and returns that rectangle, or
        // null when nothing matches.
        AbstractSpecification elementSpec = null;
        Rectangle cellFacetRect = null;
        VisualizationSpecification spec = factor.getVisualizationSpecification();
        GraphSpecification gspc = TrinityUtil.getGraphSpec(spec);
        if (TrinityUtil.isSPLOMChart(gspc)) {
            FacetLayoutSpecification facetLayoutSpec = gspc.getFacetLayoutChild();
            FacetLevelSpecification[] levels = null;
            if (null != facetLayoutSpec) {
                levels = facetLayoutSpec.getFacetLevels();
            } else {
                levels = new FacetLevelSpecification[0];
            }
        } else {
            // The first coordinates spec is the one whose shapes are searched; any further
            // coordinates specs are ignored.
            CoordinatesSpecification[] coordinateSpecs = gspc.getCoordinatesSpecifications();
            if (coordinateSpecs.length > 0) {
                elementSpec = coordinateSpecs[0];
            } else {
                elementSpec = gspc;
            }
        }
        // Without a spec to look up there are no shapes to test, so null is returned straight
        // away.
        if (null == elementSpec) {
            return cellFacetRect;
        }
        try {
            ItemPickHelper pickHelper = ItemPickHelper.getInstance();
            // The item info's SHAPE_KEY entry holds one shape per cell; shape bounds, not exact
            // outlines, are tested, and the first rectangle containing the point wins.
            ItemInfo info = pickHelper.getItemInfoById(elementSpec.getId(), null, factor);
            Shape[] shape = null;
            if (info != null) {
                shape = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
            }
            if (shape != null && shape.length > 0) {
                for (int i = 0; i < shape.length; i++) {
                    if (shape[i].getBounds().contains(clickPoint)) {
                        cellFacetRect = shape[i].getBounds();
                        break;
                    }

                }
            }
        } catch (Exception e) {
            // Any failure during the lookup is only traced, and the method then returns whatever
            // rectangle was found before it, usually null.
            CETracer.printStackTrace(e, MyEditor.debug);
        }
        return cellFacetRect;
    }

    /*
     *   Get label parameters from GuideSpecification to a String array,
     *  the index meaning like that
     *  params[0]: X value text,    params[1]: Y value text
     *  PARAMETERS
     *           editor - edit info
     *           spec - guide specification
     *           params - string array
     */
    protected void getParameters(EditorInfo editor, GuideSpecification spec, String[] params) {
        // Every slot is reset first, so a caller reusing the array never sees stale text; slots
        // the guide has no value for stay null.
        for (int i = 0; i < params.length; i++) {
            params[i] = null;
        }
        DataValue x = null, y = null;
        String categories = null;
        StringTokenizer strTok = null;
        // Only line and point guides carry X/Y values; for any other guide type both slots remain
        // null.
        if (spec instanceof LineGuideSpecification) {
            x = ((LineGuideSpecification) spec).getX();
            y = ((LineGuideSpecification) spec).getY();
        } else if (spec instanceof PointGuideSpecification) {
            x = ((PointGuideSpecification) spec).getX();
            y = ((PointGuideSpecification) spec).getY();
        }
        // Slot 0 receives the X text and slot 1 the Y text, so the array needs at least two slots
        // whenever the guide has both values.
        if (x != null) {
            params[0] = x.toString();
        }
        if (y != null) {
            params[1] = y.toString();
        }
    }

    /**
     *  Update label parameters in GuideSpecification from a String array,
     *  the index meaning like that
     *  values[0]: X value text,    values[1]: Y value text
     *   PARAMETERS
     *           editor     - edit info
     *           spec       - guide specification
     *           values     - string array
     *           unlabeled  - "unlabeled" check box selected or not
     *           scalar     - axis category in a scalar/ordinal cluster or not
     */
    protected void putParameters(EditorInfo editor, GuideSpecification spec, String values[], boolean unlabeled, boolean scalar) {
        String str = null;
        DataValue value = null;
        /*
         *  Check if X value exist
         */
        int categoryIndex = 0;
        // The current X value decides whether X is written at all: a guide without an X value is
        // never given one here.
        if (spec instanceof LineGuideSpecification) {
            value = ((LineGuideSpecification) spec).getX();
        } else if (spec instanceof PointGuideSpecification) {
            value = ((PointGuideSpecification) spec).getX();
        }
        boolean hasX = value != null;
        /*
         *  Set X value to spec
         */
        try {
            // The locale's decimal separator is used later to localize formatted scalar labels,
            // e.g. "3.5" becomes "3,5" under a locale whose separator is a comma.
            DecimalFormatSymbols dfs = new DecimalFormatSymbols(UILocale.getLocale());
            if (hasX) {
                DimensionSpecification dimension = TrinityUtil.getDimensionSpecByRole(spec.getTop(), "x");
                AxisSpecification axis = (dimension.getAxisSpecifications().length > 0) ? dimension.getAxisSpecifications()[0] : null;
                boolean isScalar = AxisUtil.isScalarAxis(axis);
                boolean isCategorical = dimension.getClusterVariable() != null;
                // The X label is read from values[2] only when the X dimension has a cluster
                // variable and the caller passed scalar=true; otherwise it is read from values[0].
                // For example, a clustered X axis with scalar=true reads slot 2.
                categoryIndex = (isCategorical && scalar) ? 2 : 0;
                String label = values[categoryIndex];
                // An existing X value whose text is empty is left untouched, so only guides
                // already placed on a value get updated.
                if (value.toString().length() > 0) {
                    /*
                     *  "unlabeled" is not checked, get the unlabeled category value
                     */
                    VariableSpecification variable = expressionVariable(AxisUtil.variableForAxis(axis));
                    // On a non-scalar axis, unless "unlabeled" is checked, the typed label is
                    // mapped back to the underlying category value; an empty mapping result keeps
                    // the typed label.
                    if (!isScalar && !unlabeled && variable != null) {
                        String valueName = AxisUtil.unlabeledValue(variable, label);
                        label = valueName.length() > 0 ? valueName : label;
                    }
                    // A null or empty label changes nothing, so clearing a dialog field does not
                    // wipe the guide's value.
                    if (null != label && (label.length() > 0)) {
                        value = new DataValue(label);
                        if (spec instanceof LineGuideSpecification) {
                            ((LineGuideSpecification) spec).setX(value);
                            TextSpecification[] texts = spec.findDescendantsOfType(TextSpecification.class);
                            if (texts.length > 0) {
                                // Scalar axes show the label through the axis's format pattern
                                // when the picked axis info has one; category axes show the
                                // relabeled category text instead.
                                if (isScalar) {
                                    boolean hasFormat = false;
                                    String formatStyle = null;
                                    boolean visible = ElementUtil.isVisible(axis, "");
                                    ItemPickHelper helper = ItemPickHelper.getInstance();
                                    // The "baseline" part name is passed only when the axis is
                                    // visible; otherwise the whole axis item is looked up with a
                                    // null part.
                                    ItemInfo info = helper.getItemInfoById(axis.getId(), visible ? "baseline" : null, editor);
                                    if (info != null) {
                                        hasFormat = info.get(ItemInfo.FORMAT_PATTERN_KEY) != null;
                                        formatStyle = (String) info.get(ItemInfo.FORMAT_PATTERN_KEY);
                                    }
                                    if (hasFormat) {
                                        com.qualara.charteditor.util.DataValue newValue = com.qualara.charteditor.util.DataValue.createValue(label, formatStyle);
                                        // The value is parsed with the axis pattern and formatted,
                                        // then every '.' in the result is replaced by the locale's
                                        // decimal separator.
                                        texts[0].setText(newValue.format().replace('.', dfs.getDecimalSeparator()));
                                    } else {
                                        texts[0].setText(label);
                                    }
                                } else {
                                    // Only the first text descendant of the guide is rewritten;
                                    // other texts, if any, keep their content.
                                    texts[0].setText(AxisUtil.relabeledValue(variable, label));
                                }
                            }
                        } else if (spec instanceof PointGuideSpecification) {
                            ((PointGuideSpecification) spec).setX(value);
                        }
                    }
                }
            }
            /*
             *  Check if Y value exist
             */

            value = null;
            // The Y value is re-read from the guide so that its presence is checked independently
            // of X.
            if (spec instanceof LineGuideSpecification) {
                value = ((LineGuideSpecification) spec).getY();
            } else if (spec instanceof PointGuideSpecification) {
                value = ((PointGuideSpecification) spec).getY();
            }
            boolean hasY = value != null;
            /* And set Y value to spec*/
            if (hasY) {
                DimensionSpecification dimension = TrinityUtil.getDimensionSpecByRole(spec.getTop(), "y");
                AxisSpecification axis = (dimension.getAxisSpecifications().length > 0) ? dimension.getAxisSpecifications()[0] : null;
                boolean isScalar = AxisUtil.isScalarAxis(axis);
                boolean isCategorical = dimension.getClusterVariable() != null;
                // The Y label always comes from values[1]; unlike X, the cluster variable does not
                // change the slot.
                categoryIndex = 1;
                String label = values[categoryIndex];
                // As for X, an empty existing Y value is left unchanged, and the same unlabeled,
                // format and relabel steps follow.
                if ((value.toString().length()) > 0) {
                    /*
                     *  "unlabeled" is not checked, get the unlabeled category value
                     */
                    VariableSpecification variable = expressionVariable(AxisUtil.variableForAxis(axis));
                    if (!isScalar && !unlabeled && variable != null) {
                        String valueName = AxisUtil.unlabeledValue(variable, label);
                        label = valueName.length() > 0 ? valueName : label;
                    }
                    if (null != label && (label.length() > 0)) {
                        value = new DataValue(label);
                        if (spec instanceof LineGuideSpecification) {
                            ((LineGuideSpecification) spec).setY(value);
                            TextSpecification[] texts = spec.findDescendantsOfType(TextSpecification.class);
                            if (texts.length > 0) {
                                if (isScalar) {
                                    boolean hasFormat = false;
                                    String formatStyle = null;
                                    boolean visible = ElementUtil.isVisible(axis, "");
                                    ItemPickHelper helper = ItemPickHelper.getInstance();
                                    ItemInfo info = helper.getItemInfoById(axis.getId(), visible ? "baseline" : null, editor);
                                    if (info != null) {
                                        hasFormat = info.get(ItemInfo.FORMAT_PATTERN_KEY) != null;
                                        formatStyle = (String) info.get(ItemInfo.FORMAT_PATTERN_KEY);
                                    }
                                    if (hasFormat) {
                                        com.qualara.charteditor.util.DataValue newValue = com.qualara.charteditor.util.DataValue.createValue(label, formatStyle);
                                        texts[0].setText(newValue.format().replace('.', dfs.getDecimalSeparator()));
                                    } else {
                                        texts[0].setText(label);
                                    }
                                } else {
                                    texts[0].setText(AxisUtil.relabeledValue(variable, label));
                                }
                            }
                        } else if (spec instanceof PointGuideSpecification) {
                            ((PointGuideSpecification) spec).setY(value);
                        }
                    }
                }

            }
        } catch (Exception e) {
            // Errors in either half are only traced; the chart is still marked dirty afterwards,
            // even if nothing changed or the update stopped partway through.
            CETracer.printStackTrace(e, MyEditor.debug);
        }
        /* Mark the chart as  dirty */
        editor.setChartDirt(true);
    }

    /**
     *  Extract base source variable from an expression variable.
     *   PARAMETERS
     *           variable - variable spec
     */
    protected VariableSpecification expressionVariable(VariableSpecification variable) {
        // Returns the input unchanged unless it is an expression variable whose terms name a
        // variable created from an external data source.
        VariableSpecification expressionVar = variable;
        VariableSpecification baseVar = expressionVar, exprVar = expressionVar;
        /*
         *  The expressionVar is a ExpressionValiable.
         */
        String expression = (exprVar instanceof ExpressionVariableSpecification)
                ? ((ExpressionVariableSpecification) exprVar).getExpression() : "";
        // A non-expression variable yields an empty expression, so the loop below is skipped and
        // the variable is returned as is.
        if (expression.length() > 0) {
            // Try to get the base source variable
            StringTokenizer str = new StringTokenizer(expression, "+");
            // The expression is split on '+', and each term on '/', keeping only the part before
            // the first '/'. For example, "a/b + c" gives the candidate ids "a" and "c", tried in
            // that order.
            while (str.hasMoreTokens()) {
                String tmp = str.nextToken();
                StringTokenizer expTok = new StringTokenizer(tmp, "/");
                // Each candidate id is trimmed and looked up in the whole visualization tree; a
                // term that is an unknown id gives a null spec and an empty creator.
                String baseVarId = expTok.nextToken().trim();
                baseVar = (VariableSpecification) variable.getTop().getSpecification(baseVarId);
                String creator = baseVar != null ? baseVar.getCreator() : "";
                // The first candidate whose creator is "external_datasource" replaces the result
                // and ends the search; later terms are not checked.
                if (creator.equals("external_datasource")) {
                    variable = baseVar;
                    break;
                }
            }
        }
        return variable;
    }

    /**
     *  Adjust the click point as we want
     *  1. The selection should be limited on it's root graphic
     *  (cannot dnd it outside the root element)
     *  2. Dnd it as we want
     *  PARAMETERS
     *           selection   - selection
     *           bounds    - bounds
     *           clickPoint - clickPoint
     */
    public static Point2D.Double adjustClickPoint(ISelection selection, Rectangle2D bounds, Point2D clickPoint) {
        // Keeps a dragged selection inside the given bounds while preserving where inside the
        // selection the user grabbed it; offset is that grab point relative to the selection's
        // left and top edges.
        double offsetX = clickPoint.getX();
        double offsetY = clickPoint.getY();
        Rectangle2D selBounds = selection.getSelectionBounds();
        Point2D offset = selection.getOffset();
        // With no bounds or no grab offset the click point is returned unchanged.
        if (bounds != null && offset != null) {
            // When the selection is wider than the bounds and sticks out on both sides, X is left
            // as is rather than clamped to either edge.
            if (offsetX - offset.getX() < bounds.getMinX() && (offsetX - offset.getX() + selBounds.getWidth()) > bounds.getMaxX()) {
            } else if ((offsetX - offset.getX()) < bounds.getMinX()) {
                // A left edge past minX is pulled back: e.g. minX 10 and offset.x 5 with click x 8
                // gives left edge 3, so x becomes 15.
                offsetX = bounds.getMinX() + offset.getX();
            } else if (offsetX - offset.getX() + selBounds.getWidth() > bounds.getMaxX()) {
                // A right edge past maxX is pushed back: e.g. maxX 110, width 20, offset.x 5 and
                // click x 100 give right edge 115, so x becomes 110 - 20 + 5 = 95.
                offsetX = bounds.getMaxX() - selBounds.getWidth() + offset.getX();
            }
            // The vertical axis follows the same three cases using the selection height and the
            // bounds' minY and maxY.
            if (offsetY - offset.getY() < bounds.getMinY() && (offsetY - offset.getY() + selBounds.getHeight()) > bounds.getMaxY()) {
            } else if ((offsetY - offset.getY()) < bounds.getMinY()) {
                offsetY = bounds.getMinY() + offset.getY();
            } else if (offsetY - offset.getY() + selBounds.getHeight() > bounds.getMaxY()) {
                offsetY = bounds.getMaxY() - selBounds.getHeight() + offset.getY();
            }
        }
        return new Point2D.Double(offsetX, offsetY);
    }

    /**
     * Adjust the resize click point,
     *
     * @param isKeepScale true : when dragging the corner of a selected object , this method
     * makes the sizeable units keep  it that width/height ratio fixed
     * @param sel the resize selected item
     * @param bounds the actual drawing boundaries
     * @param clickPoint the actual location
     * @return the adjusted click point
     */
    public static Point2D.Double adjustResizeClickPoint(ISelectedItem sel, Rectangle2D bounds, Point2D clickPoint, boolean isKeepScale) {
        /* The click point shouldn't be out of the actual drawing boundary */
        double newX = clickPoint.getX();
        // The point is first clamped to 0..bounds width and 0..bounds height, so the bounds are
        // treated as starting at the origin regardless of their own x and y.
        double newY = clickPoint.getY();
        newX = Math.min(newX, bounds.getWidth());
        newY = Math.min(newY, bounds.getHeight());

        newX = Math.max(newX, 0);
        newY = Math.max(newY, 0);

        //if the isKeepScale flag is true and the click point  are in the draw panel, make it keep the scale
        int resizeable = sel.getResizeable();
        // Aspect locking only applies to the four resize codes accepted by isShiftableResize; any
        // other code keeps the plain clamped point.
        if (isKeepScale && isShiftableResize(resizeable)) {
            //The shiftpoint and startpoint are in the actual drawing planes
            Rectangle2D location = sel.getBounds();
            if (location != null) {
                // The pivot is the corner of the item's current bounds that getPivotCorner pairs
                // with this resize code; lengths are measured from it.
                Point anchorPoint = getPivotCorner(location, resizeable);
                // scale is width over height of the current bounds, e.g. 100 by 50 gives 2.
                double scale = location.getWidth() / location.getHeight();
                double xLength = newX - anchorPoint.getX();
                double yLength = newY - anchorPoint.getY();

                // If the drag is relatively too narrow, X is stretched; if too tall in width
                // terms, Y is stretched. For example, pivot (0,0), scale 2 and point (60,40) give
                // ratio 1.5 < 2, so x becomes 40 * 2 = 80.
                double scaleXY = Math.abs(xLength / yLength);
                if (scaleXY < scale) {
                    // When xLength is 0, 0/0 is NaN and the int cast yields 0, so X lands on the
                    // pivot; equal zero lengths give a NaN ratio and neither branch runs.
                    int signDx = (int) (xLength / Math.abs(xLength));
                    double newXLength = Math.abs(yLength) * scale;
                    newX = anchorPoint.getX() + newXLength * signDx;
                } else if (scaleXY > scale) {
                    // Likewise a zero yLength makes the ratio infinite, taking this branch with a
                    // sign of 0, so Y is set to the pivot's Y.
                    int signDy = (int) (yLength / Math.abs(yLength));
                    double newYLength = Math.abs(xLength) * (1 / scale);
                    newY = anchorPoint.getY() + newYLength * signDy;
                }
            }

        }

        return new Point2D.Double(newX, newY);
    }

    /**
     * Maps resize code 6 to (maxX, y), 8 to (maxX, maxY), 2 to (x, maxY) and 4 to (x, y), with
     * coordinates truncated to int.
     */
    private static Point getPivotCorner(Rectangle2D bounds, int resizeable) {
        //the bounds should be the original location
        Point anchorPoint = new Point(0, 0);
        // A null rectangle or any other code leaves the pivot at (0,0).
        if (bounds != null) {
            switch (resizeable) {
                case 6:
                    anchorPoint.setLocation((int) bounds.getMaxX(), (int) bounds.getY());
                    break;
                case 8:
                    anchorPoint.setLocation((int) bounds.getMaxX(), (int) bounds.getMaxY());
                    break;

                case 2:
                    anchorPoint.setLocation((int) bounds.getX(), (int) bounds.getMaxY());
                    break;
                case 4:
                    anchorPoint.setLocation((int) bounds.getX(), (int) bounds.getY());
                    break;
            }
        }
        return anchorPoint;
    }

    /**
     * Accepts exactly the codes getPivotCorner handles, so a locked-ratio resize never measures
     * from the default (0,0) pivot.
     */
    private static boolean isShiftableResize(int resizeable) {
        return resizeable == 2
                || resizeable == 8
                || resizeable == 4
                || resizeable == 6;
    }

    /**
     * Unions the bounds of the items currently being moved; returns null when the selection is
     * empty or nothing in it is moving.
     */
    static Rectangle2D getMovingSelectionBounds(ISelection selection) {
        Rectangle2D cutBounds = null;
        Enumeration items = selection.elements();
        while (items.hasMoreElements()) {
            ISelectedItem sel = (ISelectedItem) items.nextElement();
            if (sel.isMoving()) {
                if (cutBounds == null) {
                    // The first rectangle is cloned and later ones are combined with createUnion,
                    // which returns a new rectangle, so no item's own bounds object is handed back
                    // or altered.
                    cutBounds = (Rectangle2D) sel.getBounds().clone();
                } else {
                    cutBounds = cutBounds.createUnion(sel.getBounds());
                }
            }
        }
        return cutBounds;
    }

    /**
     * Same union as getMovingSelectionBounds but over every selected item, moving or not; null for
     * an empty selection.
     */
    static Rectangle2D getSelectionBounds(ISelection selection) {
        Rectangle2D cutBounds = null;
        Enumeration items = selection.elements();
        while (items.hasMoreElements()) {
            ISelectedItem sel = (ISelectedItem) items.nextElement();
            if (cutBounds == null) {
                cutBounds = (Rectangle2D) sel.getBounds().clone();
            } else {
                cutBounds = cutBounds.createUnion(sel.getBounds());
            }
        }
        return cutBounds;
    }

    /*
     *  Move data label
     *  PARAMETERS
     *          editor - edit info
     *          selectedItem - moved item
     *          spec - ElementSpecification
     *          point - the point after moved
     *          bounds  - the bounds of shape
     */
    protected void moveDataLabel(EditorInfo editor, ISelectedItem selectedItem, ElementSpecification spec, Point point, Rectangle2D bounds) {
        // Only the labeling at position 0 is moved; an element without one is left unchanged.
        int activeLabelPos = 0;
        LabelingSpecification labeling = ElementUtil.findLabeling(spec, activeLabelPos);
        if (labeling == null) {
            return;
        }
        // X and Y label-location aesthetics and their "<id>Vx"/"<id>Vy" variables must exist
        // before the position values written below have any effect on the chart.
        createLabelLocationAsNeeded(labeling, "x");
        createLabelLocationAsNeeded(labeling, "y");
        String content = (String) selectedItem.getItemInfo().get(ItemInfo.CONTENT_KEY);
        // The label's row is the first case the picked item covers, or row 0 when the item info
        // lists no cases.
        int[] cases = (int[]) selectedItem.getItemInfo().get(ItemInfo.CASES_KEY);
        int caseIndex = 0;
        if (cases != null && cases.length > 0) {
            caseIndex = cases[0];
        }
        // X is stored as a truncated percentage of the bounds width, e.g. minX 0, width 200 and
        // point x 50 give 25.
        int varX = (int) (((point.x - bounds.getMinX()) / bounds.getWidth()) * 100);
        // Y is inverted because screen y grows downward: minY 0, height 100 and point y 20 give
        // 100 * (1 - 0.2) = 80, so the top edge is 100.
        int varY = (int) (100 * (1 - ((point.y - bounds.getMinY()) / bounds.getHeight())));

        DataResolverEx dataResolver = EditorInfo.getDataResolver();
        // A data resolver holding data takes precedence; otherwise the values go into the
        // element's embedded data source.
        if (dataResolver != null && dataResolver.size() > 0) {
            dataResolver.setDataValue(spec.getId() + "Vx", caseIndex, String.valueOf(varX), true);
            dataResolver.setDataValue(spec.getId() + "Vy", caseIndex, String.valueOf(varY), true);
        } else {
            EmbeddedSourceSpecification sourceSpec = null;
            AestheticSpecification aesthetic = StyleCycleMgr.getMainStyleAesthetic(spec);
            VariableSpecification variable = aesthetic != null ? aesthetic.getVariable() : null;
            // The source is found through the main style aesthetic's variable, falling back to the
            // source behind the element's X expression; without an embedded source nothing is
            // written.
            if (!(variable instanceof SourceVariableSpecification)) {
                variable = expressionToSource(spec.getX());
            }
            if (variable instanceof SourceVariableSpecification) {
                DataSpecification dataSpec = ((SourceVariableSpecification) variable).getSource();
                if (dataSpec instanceof EmbeddedSourceSpecification) {
                    sourceSpec = (EmbeddedSourceSpecification) dataSpec;
                }
            }
            if (sourceSpec == null) {
                return;
            }
            String[] columnNames = null;
            Object data[] = sourceSpec.getData();
            // When the Vx column is missing, both Vx and Vy columns are added with as many empty
            // rows as the first existing column, which assumes the source already has at least one
            // column.
            if (StyleCycleMgr.getSourceNameIndex(sourceSpec, (spec.getId() + "Vx")) < 0) {
                String[] colData = (String[]) data[0];
                int rowCount = colData.length;
                String[] rowDataX = new String[rowCount];
                sourceSpec.addColumn((spec.getId() + "Vx"), rowDataX);
                String[] rowDataY = new String[rowCount];
                sourceSpec.addColumn((spec.getId() + "Vy"), rowDataY);
            }
            // Both coordinates are written to the same row, as integer text, through the static
            // resolver helper.
            DataResolver.setDataValue(sourceSpec, (spec.getId() + "Vx"), caseIndex, Integer.toString(varX), editor);
            DataResolver.setDataValue(sourceSpec, (spec.getId() + "Vy"), caseIndex, Integer.toString(varY), editor);
        }
        // Connecting lines are turned on so the moved label stays visibly linked to its data
        // point, and the chart is marked dirty for redraw.
        labeling.setConnectingLines(Boolean.TRUE);
        editor.setChartDirt(true);
    }

    /*
     *  Create a label location for the role and add it into the labeling specification,
     *  unless the element already has one.
     *  PARAMETER
     *          labeling - labeling specification
     *          role - case role, like X or Y
     */
    private void createLabelLocationAsNeeded(LabelingSpecification labeling, String role) {
        // The labeling's parent is cast to an element spec; its label-location aesthetics are
        // searched, not just those under this labeling.
        VisualizationSpecification visSpec = labeling.getTop();
        VariableSpecification source = null;
        ElementSpecification spec = (ElementSpecification) labeling.getParent();
        LabelLocationAestheticSpecification[] labelLocationSpecs = spec.findDescendantsOfType(LabelLocationAestheticSpecification.class);
        boolean contains = false;
        // Roles are compared by their string form, so "x" matches a location whose role prints as
        // "x".
        for (int i = 0; i < labelLocationSpecs.length; i++) {
            if (role.equals(labelLocationSpecs[i].getRole().toString())) {
                contains = true;
                break;
            }
        }
        // An existing location for the role is kept as is; a new one is built only when none
        // matches.
        if (!contains) {
            DataSpecification dataSpec = null;
            AestheticSpecification aesthetic1 = StyleCycleMgr.getMainStyleAesthetic(spec);
            VariableSpecification variable = aesthetic1 != null ? aesthetic1.getVariable() : null;
            // The data source is located as in moveDataLabel; if none can be found, no variable or
            // aesthetic is created.
            if (!(variable instanceof SourceVariableSpecification)) {
                variable = expressionToSource(spec.getX());
            }
            if (variable instanceof SourceVariableSpecification) {
                dataSpec = ((SourceVariableSpecification) variable).getSource();
            }
            if (dataSpec == null) {
                return;
            }
            // The new variable is named "<element id>V<role>", the same column name moveDataLabel
            // writes, and reads from the same data source, as a non-categorical internal variable.
            source = new SourceVariableSpecification();
            ((SourceVariableSpecification) source).setSourceName(spec.getId() + "V" + role);
            ((SourceVariableSpecification) source).setSource(dataSpec);
            ((SourceVariableSpecification) source).setCategorical(Boolean.FALSE);
            ((SourceVariableSpecification) source).setCreator("internal_variable");
            // The variable is registered on the top-level specification so the aesthetic can
            // reference it.
            visSpec.addVariable(source);
            DimensionType dimension = null;
            // Only "x", "y" and "z" map to a dimension; any other role leaves the dimension null.
            if ("x".equals(role)) {
                dimension = DimensionType.X;
            } else if ("y".equals(role)) {
                dimension = DimensionType.Y;
            } else if ("z".equals(role)) {
                dimension = DimensionType.Z;
            }
            LabelLocationAestheticSpecification labelLocation = new LabelLocationAestheticSpecification(dimension);
            labelLocation.setVariable(source);
            labeling.addAesthetic(labelLocation);
            // Every new location is tied to the shared percent domain, so stored values are read
            // on a 0..100 scale.
            createPercentDomainAsNeeded(labelLocation);
        }
    }

    /*
     *  Add a percent domain to the aesthetic.
     *  PARAMETER
     *           aesthetic - aesthetic
     */
    private void createPercentDomainAsNeeded(LabelLocationAestheticSpecification aesthetic) {
        // Reuses one 0..100 interval domain per visualization, keeping its id in the
        // "percentDomain" extension entry.
        VisualizationSpecification visSpec = aesthetic.getTop();
        IntervalDomainSpecification domainSpec = null;
        // A missing or empty stored id, or an id that no longer resolves, leads to a new domain
        // being created.
        String percentDomainId = ExtensionResolver.getFromExtension(visSpec, "percentDomain");
        if (percentDomainId != null && percentDomainId.length() > 0) {
            domainSpec = (IntervalDomainSpecification) visSpec.getSpecification(percentDomainId);
        }
        if (domainSpec == null) {
            domainSpec = new IntervalDomainSpecification("percentDomain");
            RangeSpecification rangeSpec = new RangeSpecification();
            rangeSpec.setMin(new DataValue(0.0));
            rangeSpec.setMax(new DataValue(100.0));
            domainSpec.addDomainInterval(rangeSpec);
            visSpec.addDomain(domainSpec);
            // Recording the new domain's id lets later label locations find and share it instead
            // of adding duplicates.
            ExtensionResolver.putInExtension(visSpec, "percentDomain", domainSpec.getId(), false);
        }
        aesthetic.setDomain(domainSpec);
        return;
    }

    /*
     * Get the source variable from the expression
     * The "+" expression will not be resolved, only use the first variable in the expression
     * PARAMETER
     *          variable - expression variable
     *
     */
    protected VariableSpecification expressionToSource(VariableSpecification variable) {
        // Non-expression variables are returned unchanged.
        if (variable instanceof ExpressionVariableSpecification) {
            // Try to get the base source variable
            String baseVar = null;
            String var = ((ExpressionVariableSpecification) variable).getExpression();
            if (var != null && var.length() > 0) {
                // A '/' takes priority: "a/b" yields "a". Only without a '/' is '+' tried, so
                // "a+b" yields "a".
                int pos = var.indexOf('/');
                // A separator at position 0 leaves no name before it, so no base variable is
                // looked up; a single-name expression is also left unresolved.
                if (pos > 0) {
                    // Should be variable/base_value
                    baseVar = var.substring(0, pos).trim();
                } else {
                    // If a + expression, only use the first variable
                    pos = var.indexOf('+');
                    if (pos > 0) {
                        baseVar = var.substring(0, pos).trim();
                    }
                }
            }
            if (baseVar != null) {
                Specification baseVarSpec = variable.getTop().getSpecification(baseVar);
                // The result is swapped only when the named spec is a source variable; otherwise
                // the expression variable itself is returned.
                if (baseVarSpec instanceof SourceVariableSpecification) {
                    variable = (SourceVariableSpecification) baseVarSpec;
                }
            }
        }
        return variable;
    }
}
