package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.ChartEditorFrame;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ImageComponent;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.datamodel.DataResolver;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.factory.ItemPickHelper;
import com.qualara.charteditor.util.AxisUtil;
import com.qualara.charteditor.util.CETracer;
import com.qualara.charteditor.util.CatBag;
import com.qualara.charteditor.util.ElementUtil;
import com.qualara.charteditor.util.ResUtil;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.charteditor.util.VariableUtil;
import com.qualara.charteditor.util.VisSpecificationList;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;
import com.qualara.vis.specification.domain.IntervalDomainSpecification;
import com.qualara.vis.specification.domain.RangeSpecification;
import com.qualara.vis.specification.domain.SimpleSortSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.facet.FacetLevelSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.RelabelSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Eventstate Workflow:
 * switchToNormalMode, switchToRescaleMode, initStatus, mousePressed, mouseReleased,
 * mouseDragged, mouseClicked, mouseEntered, mouseExited, mouseMoved,
 * rescaleChart
 */


public class RescaleChartAgent extends AgentWorker implements Constants, MouseListener, MouseMotionListener {

    //Rescale Chart interface
    private ChartEditorAction cachedAction = null;
    private static boolean mRescaleMode = false;
    Graphics mGraphics = null;

    private MouseMotionListener[] mMotionListeners;
    private MouseListener[] mMouseListeners;
    private EditorInfo mInfo = null;

    private Point mStartPoint = null;
    private Point mPrevPoint = null;

    private Cursor mRescaleCursor = null;
    private Cursor mSavedCursor = null;

    protected static float sDragDash1[] = {(float) 1.0};
    protected static BasicStroke sDragStroke = new BasicStroke((float) 1.0,
            BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER,
            (float) 1.0,
            sDragDash1, (float) 0);

    static final String MAX_CUSTOM_KEY = "maxCustom";
    static final String MIN_CUSTOM_KEY = "minCustom";

    static final String MAX_DATA_KEY = "maxData";
    static final String MIN_DATA_KEY = "minData";

    private NumberFormat mFormat = null;

    private AxisSpecification mXAxis = null;
    private AxisSpecification mYAxis = null;
    private int mXDigit = 0;
    private int mYDigit = 0;
    private boolean isXDateAxis;
    private boolean isYDateAxis;
    private String patternX;
    private String patternY;
    protected static String mIsoFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private DecimalFormatSymbols mSymbol = new DecimalFormatSymbols(UILocale.getLocale());
    protected GraphSpecification mGraphSpec;
    protected boolean mIsPanelOrSplomChart = false;
    protected Rectangle2D mCellBound = null;

    public RescaleChartAgent(IFactory factory) {
        super(factory);

        ImageIcon image = new ImageIcon(ResUtil.getImageResource("RescaleChartL.gif"));
        mRescaleCursor = Toolkit.getDefaultToolkit().createCustomCursor(image.getImage(), new Point(15, 15), "PointID");
        mFormat = NumberFormat.getNumberInstance(UILocale.getLocale());
        mFormat.setGroupingUsed(false);
    }

    public Object create(Object eventState) throws Exception {

        Object retval = null;
        EventState state = (EventState) eventState;
        MenuItemEvent event = (MenuItemEvent) state.getEvent();

        // If there is an event that I care about then act on it

        if (event != null) {
            int evID = event.getID();
            String command = event.getActionCommand();
            // Perform the Rescale Chart action
            if (evID == 32785 || command.equals(getActionId())) {

                // The axis state is loaded from the current spec on every toggle, and a fresh
                // Graphics is taken for XOR drawing. The previous one is disposed first so each
                // toggle does not leave one undisposed.
                mInfo = state.getInfo();
                initStatus();
                if (mGraphics != null) {
                    mGraphics.dispose();
                    mGraphics = null;
                }
                mGraphics = mInfo.getImageComponent().getGraphics();
                //add undo
                mInfo.getUndoManager().addSpecUndo();
                ImageComponent imageComponent = mInfo.getImageComponent();
                // The same action toggles the mode: the flag is static, so it is shared by every
                // agent instance and read through inRescaleChartMode.
                if (RescaleChartAgent.mRescaleMode) {
                    switchToNormalMode(imageComponent);
                } else {
                    switchToRescaleMode(imageComponent);
                }
                ChartEditorFrame frame = (ChartEditorFrame) mInfo.getFrame();
                frame.enableMenuItems(mInfo);
            }
            // A reset command only leaves rescale mode and never enters it.
            if (command.equals("ResetPointID")) {
                if (RescaleChartAgent.mRescaleMode) {
                    ImageComponent imageComponent = mInfo.getImageComponent();
                    switchToNormalMode(imageComponent);
                }

            }
        }

        return retval;
    }

    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
    }

    // Workflow API.
    // If we are going to have our own action, put up the
    // localized string here.

    protected String getActionId() {
        return "RescaleChart";
    }

    public Action getAction(String id, EditorInfo info) {

        if (id.equals(this.getActionId())) {
            if (cachedAction == null) {
                cachedAction = new ChartEditorAction(info, this.getActionId(), 32785);
                cachedAction.configureAction(true);
            }
            return (Action) cachedAction;

        }

        return null;
    }

    static public boolean inRescaleChartMode() {
        return mRescaleMode;
    }

    public void updateEnableState(EditorInfo info) {

        boolean inOtherNontoolbarOperation = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode();
        boolean isPropertySheetOpen = (info.getTextEditor() != null);
        boolean state = !inOtherNontoolbarOperation && !isPropertySheetOpen && getEnableState(info);
        // Rescale is disabled while point-ID or lasso mode is active, while a property sheet is
        // open, and for chart types that getEnableState rejects.
        boolean enable = state && !isChartInDiagonalSelected(info);

        if (cachedAction != null) {
            cachedAction.setEnabled(enable);
        }
    }

    public boolean getEnableState(EditorInfo info) {
        mGraphSpec = TrinityUtil.getGraphSpec(info.getVisualizationSpecification());
        // getEnableState also caches the graph spec in mGraphSpec as a side effect.
        return !TrinityUtil.is3DChart(mGraphSpec)
                && !TrinityUtil.isPieChart(mGraphSpec)
                && !TrinityUtil.isDotPlotChart(mGraphSpec)
                ;

    }


    private void switchToNormalMode(ImageComponent imageComponent) {
        imageComponent.removeMouseListener(this);
        imageComponent.removeMouseMotionListener(this);
        for (int i = 0; i < this.mMouseListeners.length; i++) {
            imageComponent.addMouseListener(this.mMouseListeners[i]);
            mMouseListeners[i] = null;
        }
        for (int i = 0; i < this.mMotionListeners.length; i++) {
            imageComponent.addMouseMotionListener(this.mMotionListeners[i]);
            mMotionListeners[i] = null;
        }
        mMouseListeners = null;
        mMotionListeners = null;
        imageComponent.setCursor(this.mSavedCursor);
        mSavedCursor = null;
        RescaleChartAgent.mRescaleMode = false;
        mInfo.getPaletteMgr().enablePalette(true);
    }

    private void switchToRescaleMode(ImageComponent imageComponent) {

        // Save and remove the current mouse listeners.
        this.mMouseListeners = imageComponent.getMouseListeners();
        this.mMotionListeners = imageComponent.getMouseMotionListeners();
        for (int i = 0; i < mMouseListeners.length; i++) {
            imageComponent.removeMouseListener(mMouseListeners[i]);
        }
        for (int i = 0; i < mMotionListeners.length; i++) {
            imageComponent.removeMouseMotionListener(mMotionListeners[i]);
        }
        imageComponent.addMouseListener(this);
        imageComponent.addMouseMotionListener(this);
        this.mSavedCursor = imageComponent.getCursor();
        imageComponent.setCursor(mRescaleCursor);
        RescaleChartAgent.mRescaleMode = true;
        mInfo.getPaletteMgr().enablePalette(false);
    }

    private void initStatus() throws Exception {
        VisualizationSpecification visSpec = mInfo.getVisualizationSpecification();
        mXAxis = AxisUtil.getAxisSpecificationByRole(visSpec, "x");
        mYAxis = AxisUtil.getAxisSpecificationByRole(visSpec, "y");
        mXDigit = VariableUtil.getAxisVariablePrecision(visSpec, "x");
        mYDigit = VariableUtil.getAxisVariablePrecision(visSpec, "y");
        ItemInfo itemInfo;
        if(mXAxis != null){
            // The axis item is looked up by its "baseline" part when the axis line is visible. A
            // format pattern on that item marks the axis as a date axis and is the pattern used
            // for display.
            boolean baseLine = ElementUtil.isVisible(mXAxis, "");
            itemInfo = ItemPickHelper.getInstance().getItemInfoById(mXAxis.getId(), baseLine? "baseline":null, mInfo);
            if(itemInfo != null){
                isXDateAxis = itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY) != null;
                patternX = (String)itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY);
            }
        }
        if(mYAxis != null){
            boolean baseLine = ElementUtil.isVisible(mYAxis, "");
            itemInfo = ItemPickHelper.getInstance().getItemInfoById(mYAxis.getId(), baseLine? "baseline":null, mInfo);
            if(itemInfo != null){
                isYDateAxis = itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY) != null;
                patternY = (String)itemInfo.get(ItemInfo.FORMAT_PATTERN_KEY);
            }
        }
        mGraphSpec = TrinityUtil.getGraphSpec(visSpec);
        // Panel and SPLOM charts clamp the drag to one cell, because each cell has its own
        // coordinate system.
        mIsPanelOrSplomChart = TrinityUtil.isSPLOMChart(mGraphSpec) || TrinityUtil.isPanelingChart(mGraphSpec);
    }
    
    // MouseListener Methods.
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Starts a rescale drag at the pressed point.
     *
     * @param e mouse pressed event
     */
    public void mousePressed(MouseEvent e) {
        // Holding Control keeps the current selection; otherwise it is cleared without
        // notification before the drag starts.
        if (!e.isControlDown()) {
            mInfo.getSelection().clear(false);
        }
        mStartPoint = e.getPoint();
        if (mIsPanelOrSplomChart) {
            mCellBound = getCellBound(mStartPoint);
        }
    }

    public void mouseReleased(MouseEvent e) {

        Point endPoint = e.getPoint();
        String[] coords = new String[4];
        this.getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
        if(mIsPanelOrSplomChart){
            // In a panel or SPLOM chart the release point is pulled back to the cell the drag
            // began in, using the last drawn point on the axis that left the cell. The dialog then
            // shows the same rectangle as the last drag feedback.
            if(mCellBound != null && !mCellBound.contains(endPoint) && mPrevPoint != null){
                if(mCellBound.contains(endPoint.x, mPrevPoint.y)){
                    endPoint.y = mPrevPoint.y;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                } else if(mCellBound.contains(mPrevPoint.x, endPoint.y)){
                    endPoint.x = mPrevPoint.x;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                } else if(mCellBound.contains(mPrevPoint)){
                    endPoint.x = mPrevPoint.x;
                    endPoint.y = mPrevPoint.y;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                }
            }
        } else{
            // Outside panel charts, the release position reuses the last drag position on any axis
            // where it produced no coordinate. With no drag at all mPrevPoint is null and the raw
            // release position is used.
            if(mPrevPoint != null){
                if(coords[2] == null && coords[3] == null){
                    endPoint.x = mPrevPoint.x;
                    endPoint.y = mPrevPoint.y;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                } else if(coords[2] == null){
                    endPoint.x = mPrevPoint.x;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                } else if(coords[3] == null){
                    endPoint.y = mPrevPoint.y;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                }
            }
        }
        // coords entries can still be null at this point, for example on a click with no drag over
        // empty space; MessageFormat prints those as "null".
        String msg = MessageFormat.format(UILocale.getLabel("RescaleChartRangeConfirm"), (Object[])coords);

        int answer = JOptionPane.showConfirmDialog(mInfo.getFrame(), msg, UILocale.getLabel("ChartEditorFrameTitle"), JOptionPane.OK_CANCEL_OPTION);
        if (answer == JOptionPane.OK_OPTION) {
            try {
                // Coordinates are computed again with full set, so dates reach the spec in ISO
                // form and not in the display pattern shown in the dialog.
                this.getOrderedAxisCoords(mStartPoint, endPoint, coords, true);
                rescaleChart(coords);
            } catch(Exception ex) {
                CETracer.printStackTrace(ex, MyEditor.debug);
            }
            // A MenuItemEvent with the rescale ID is posted after this handler returns, which
            // toggles the agent back to normal mode through create(). Doing it later keeps the
            // listeners from being swapped while this listener is still being called.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    mInfo.getEventScheduler().actionPerformed(new MenuItemEvent(
                            this, 32785));
                    ChartEditorFrame frame = (ChartEditorFrame) mInfo.getFrame();
                    frame.mIDButtonConnector.setSelectStatus(UILocale.getActionLabel(getActionId()), false);
                }
            });
        }
        // This repaint erases the XOR rubber band whether the rescale was confirmed or cancelled;
        // the drag state is then cleared for the next press.
        mInfo.getImageComponent().repaint();
        mStartPoint = null;
        mPrevPoint = null;
        mCellBound = null;
    }

    public void mouseDragged(MouseEvent e) {

        Point endPoint = e.getPoint();
        String msg = null;
        String[] coords = new String[4];
        this.getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
        if(mIsPanelOrSplomChart){
            // In Panel or SPLOM chart, if current mouse location is out of
            // current cell bound, then change to highlight closest cell border.
            if(mCellBound != null && !mCellBound.contains(endPoint) && mPrevPoint != null){
                // In case of selecting vertically
                if(mCellBound.contains(endPoint.x, mPrevPoint.y)){
                    endPoint.y = mPrevPoint.y;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                }
                // In case of selecting horizontally
                else if(mCellBound.contains(mPrevPoint.x, endPoint.y)){
                    endPoint.x = mPrevPoint.x;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                }
                // In case of selecting diagonal
                else if(mCellBound.contains(mPrevPoint)){
                    endPoint.x = mPrevPoint.x;
                    endPoint.y = mPrevPoint.y;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                }
            }
        } else{
            // In normal chart, if current mouse location has no axis coordinates,
            // then fall back to the previous location on that axis.
            if(mPrevPoint != null){
                if(coords[2] == null && coords[3] == null){
                    endPoint.x = mPrevPoint.x;
                    endPoint.y = mPrevPoint.y;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                } else if(coords[2] == null){
                    endPoint.x = mPrevPoint.x;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                } else if(coords[3] == null){
                    endPoint.y = mPrevPoint.y;
                    getOrderedAxisCoords(mStartPoint, endPoint, coords, false);
                }
            }
        }
        msg = MessageFormat.format(UILocale.getLabel("RescaleChartStatus"), (Object[])coords);
        ChartEditorFrame frame = (ChartEditorFrame)mInfo.getFrame();
        frame.updateStatusBarHelpText(msg);
        // endPoint may have been adjusted above, so the feedback rectangle and mPrevPoint follow
        // the clamped position and not the raw mouse position.
        paintFeedback(mGraphics, endPoint);
    }

    public void mouseMoved(MouseEvent e) {
    }

    private void paintFeedback(Graphics g, Point point) {
        Graphics2D g2d = (Graphics2D) g;

        // In XOR mode, drawing the same rectangle twice restores the pixels, so the previous
        // rectangle is redrawn to erase it before the new one is drawn. mPrevPoint must therefore
        // always be the last point painted.
        g2d.setColor(Color.white);
        g2d.setXORMode(Color.black);
        g2d.setStroke(sDragStroke);
        if (mPrevPoint != null) {
            g2d.draw(getRectangle(mStartPoint, mPrevPoint));
        }
        g2d.draw(getRectangle(mStartPoint, point));
        mPrevPoint = point;
    }

    private Rectangle getRectangle(Point pt1, Point pt2) {

        Point ulPoint = new Point(pt1.x, pt1.y);
        int width = Math.abs(pt2.x - pt1.x);
        int height = Math.abs(pt2.y - pt1.y);

        if (pt1.x > pt2.x)
            ulPoint.x = pt2.x;
        if (pt1.y > pt2.y)
            ulPoint.y = pt2.y;

        return new Rectangle(ulPoint.x, ulPoint.y, width, height);
    }

    private void rescaleChart(String[] coords) throws Exception {
        // Both axes must exist, because each dimension is reached through its axis's parent; a
        // chart missing either axis is left unchanged.
        if(mXAxis == null || mYAxis == null){
            return;
        }
        // Obtain axis min/max coordinates for ItemInfo
        boolean xBaseLine = ElementUtil.isVisible(mXAxis, "");
        ItemInfo xItemInfo = ItemPickHelper.getInstance().getItemInfoById(mXAxis.getId(), xBaseLine? "baseline":null, mInfo);
        boolean yBaseLine = ElementUtil.isVisible(mYAxis, "");
        ItemInfo yItemInfo = ItemPickHelper.getInstance().getItemInfoById(mYAxis.getId(), yBaseLine? "baseline":null, mInfo);
        // Obtain x axis min/max domains and remove all previous min/max domains.
        DimensionSpecification dimensionXSpec = (DimensionSpecification) mXAxis.getParent();
        if (dimensionXSpec != null) {
            // Nice mapping is forced off before both ends are applied, so the nice values read
            // back are normally FALSE and both ends are then written as exact custom values. The
            // domain is then unioned only if both reads still return true.
            if(AxisUtil.isScalarAxis(mXAxis) && xItemInfo != null){
                dimensionXSpec.setNiceLowerMapping(Boolean.FALSE);
                dimensionXSpec.setNiceUpperMapping(Boolean.FALSE);
                Boolean isNiceMinTrue = dimensionXSpec.getNiceLowerMapping();
                // coords holds x min, x max, y min, y max, already ordered with the smaller value
                // first and dates in ISO form from the full pass in mouseReleased.
                applyScaleMinMaxChange(coords[0], dimensionXSpec, isNiceMinTrue, RescaleChartAgent.MIN_CUSTOM_KEY, false, isXDateAxis, xItemInfo);
                Boolean isNiceMaxTrue = dimensionXSpec.getNiceUpperMapping();
                applyScaleMinMaxChange(coords[1], dimensionXSpec, isNiceMaxTrue, RescaleChartAgent.MAX_CUSTOM_KEY, false, isXDateAxis, xItemInfo);
                // Union the domains only when both ends use nice mapping
                if(isNiceMinTrue && isNiceMaxTrue){
                    dimensionXSpec.setUnionDomain(Boolean.TRUE);
                } else{
                    dimensionXSpec.setUnionDomain(Boolean.FALSE);
                }
            } else{
                rescaleCategoricalAxis(coords, mXAxis, "x");
            }
        }
        // Obtain y axis min/max domains and remove all previous min/max domains.
        DimensionSpecification dimensionYSpec = (DimensionSpecification) mYAxis.getParent();
        if (dimensionYSpec != null) {
            if(AxisUtil.isScalarAxis(mYAxis) && yItemInfo != null){
                dimensionYSpec.setNiceLowerMapping(Boolean.FALSE);
                dimensionYSpec.setNiceUpperMapping(Boolean.FALSE);
                Boolean isNiceMinTrue = dimensionYSpec.getNiceLowerMapping();
                applyScaleMinMaxChange(coords[2], dimensionYSpec, isNiceMinTrue, RescaleChartAgent.MIN_CUSTOM_KEY, false, isYDateAxis, yItemInfo);
                Boolean isNiceMaxTrue = dimensionYSpec.getNiceUpperMapping();
                applyScaleMinMaxChange(coords[3], dimensionYSpec, isNiceMaxTrue, RescaleChartAgent.MAX_CUSTOM_KEY, false, isYDateAxis, yItemInfo);
                // Union the domains only when both ends use nice mapping
                if(isNiceMinTrue && isNiceMaxTrue){
                    dimensionYSpec.setUnionDomain(Boolean.TRUE);
                } else{
                    dimensionYSpec.setUnionDomain(Boolean.FALSE);
                }

            } else{
                rescaleCategoricalAxis(coords, mYAxis, "y");
            }
        }

        mInfo.setChartDirt(true);
    }

    /**
     * This is the central function to modify the scale domain's min or max.
     * A range holding both min and max is removed first. If nice mapping is on,
     * the affected min-only or max-only range is removed; otherwise, when field
     * is not null, that range is created if needed and set to field.
     *
     * @param field    the string representation of the value, may be null
     * @param dimSpec  the dimension spec whose domain is rescaled
     * @param niceMapping whether nice mapping is on for this end of the scale
     * @param name     one of MIN_CUSTOM_KEY or MAX_CUSTOM_KEY
     * @param hasLegend when false, the domain is created even if field is null
     * @param isDate flag to indicate the value to be set is date type or number type.
     * @param itemInfo the value information of the corresponding axis.
     */
    private void applyScaleMinMaxChange(String field, DimensionSpecification dimSpec,
                                        Boolean niceMapping, String name, boolean hasLegend, boolean isDate, ItemInfo itemInfo) {

        // A missing interval domain is created whenever field is non-null, and also always when
        // hasLegend is false, which is the only value passed here. A null result means the
        // dimension's domain is of another type and nothing changes.
        IntervalDomainSpecification ids = this.obtainDomain(dimSpec, (field != null || hasLegend == false), isDate, itemInfo);
        if (ids == null) {
            return;
        }

        dimSpec.setDomain(ids);

        boolean bMax = (name.equals(MAX_CUSTOM_KEY));

        // remove data domain first
        RangeSpecification customAndDataRange = this.findRangeSpec(ids, true, true);
        if (customAndDataRange != null) {
            ((AbstractSpecification) customAndDataRange.getParent()).remove(customAndDataRange);
        }

        // Find the affected RangeSpecification
        RangeSpecification customRS = this.findRangeSpec(ids, bMax, !bMax);

        // If Default, just remove
        if (niceMapping == Boolean.TRUE) {
            if (customRS != null) {
                ((AbstractSpecification) customRS.getParent()).remove(customRS);
            }
            //  If min or max value present, create a new RangeSpecification
        } else {
            if (field != null) {
                // Create a new RangeSpecification
                if (customRS == null) {
                    // A min-only or max-only range is added, so each end of the scale is kept in
                    // its own RangeSpecification; the next call for the other end then finds a
                    // different range.
                    customRS = new RangeSpecification();
                    ids.addDomainInterval(customRS);
                }
                if (customRS != null) {
                    // The date flag is set on the whole interval domain, so the last end written
                    // decides how every range in it is read.
                    ids.setDate(isDate ? Boolean.TRUE : Boolean.FALSE);
                    if (name.equals(MIN_CUSTOM_KEY)) {
                        customRS.setMin(new DataValue(field.toString()));
                        customRS.setExact(Boolean.TRUE);
                    } else if (name.equals(MAX_CUSTOM_KEY)) {
                        customRS.setMax(new DataValue(field.toString()));
                        customRS.setExact(Boolean.TRUE);
                    }
                }
            }

        }
    }

    /**
     * Return the intervaldomain for dimSpec.  Create it if desired.
     *
     * @param dimSpec      dimension spec
     * @param bCreateIfNew flag to indicate create the object when current dimension is null or not.
     * @param isDate       flag to indicate it's a date axis.
     * @param itemInfo     item info show the minimum and maximum value of the axis.
     * @return intervaldomain for the specific dimension
     */

    private IntervalDomainSpecification obtainDomain(DimensionSpecification dimSpec, boolean bCreateIfNew, boolean isDate, ItemInfo itemInfo) {
        AbstractSpecification as = dimSpec.getDomain();
        IntervalDomainSpecification ids = null;
        if (as instanceof IntervalDomainSpecification) {
            ids = (IntervalDomainSpecification) as;
        }
        // The new domain is registered on the top specification as well as on the dimension;
        // otherwise setDomain would point at a domain that is not in the spec tree.
        if (ids == null && bCreateIfNew) {
            ids = new IntervalDomainSpecification();
            RangeSpecification rangeSpec = new RangeSpecification();
            rangeSpec.setExact(Boolean.FALSE);
            // For a date axis the new range starts from the scale limits reported for the drawn
            // axis; a numeric axis gets a 0..0 placeholder with exact false until the custom
            // min/max ranges are added.
            if(isDate){
                try {
                    rangeSpec.setMax(new DataValue((String)itemInfo.get(ItemInfo.SCALE_MAXIMUM_KEY)));
                    rangeSpec.setMin(new DataValue((String)itemInfo.get(ItemInfo.SCALE_MINIMUM_KEY)));
                } catch (Exception e) {
                    CETracer.printStackTrace(e, MyEditor.debug);
                }
            }else{
                rangeSpec.setMax(new DataValue(0.0));
                rangeSpec.setMin(new DataValue(0.0));
            }
            ids.addDomainInterval(rangeSpec);
            dimSpec.getTop().addDomain(ids);
            dimSpec.setDomain(ids);
        }
        return ids;
    }

    /**
     * Find the RangSpecification in ids which has a max but not a min,
     * a min but not a max, or both min and max, depending on the booleans.
     * You must say true for at least one of the parameter bMax or bMin.
     *
     * Return null if it doesn't find one.
     *
     * @param ids   the IntervalDomainSpecification
     * @param bMax  flag to indicate the range must have a max value.
     * @param bMin  flag to indicate the range must have a min value.
     * @return the determined Range Specification.
     */

    private RangeSpecification findRangeSpec(IntervalDomainSpecification ids, boolean bMax, boolean bMin) {
        RangeSpecification rs = null;
        if (ids != null) {
            List objs = ids.getIntervalsAndReferences();
            for (int i = 0; i < objs.size(); i++) {
                Object o = objs.get(i);
                if (o instanceof RangeSpecification) {
                    RangeSpecification r = (RangeSpecification) o;
                    DataValue max = r.getMax();
                    DataValue min = r.getMin();
                    // Exactly one of the three shapes is matched per call: max-only, min-only, or
                    // both, depending on the flags. With both flags false nothing ever matches and
                    // null is returned.
                    if ((bMax && !bMin && max != null && min == null)
                            || (!bMax && bMin && min != null && max == null)
                            || (bMax && bMin && max != null && min != null)) {
                        rs = r;
                        break;
                    }
                }
            }
        }
        return rs;
    }

    private String numberConvert(String value, int digit, boolean full) {
        double num = Double.parseDouble(value);
        // The maximum fraction digits is reset on every call because mFormat is shared by both
        // axes, e.g. value "12.3456" with digit 2 gives "12.35". Grouping is off, so 1234.5 stays
        // "1234.5" and not "1,234.5". With full the decimal separator is written as '.'.
        mFormat.setMaximumFractionDigits(digit);
        String text = mFormat.format(num);
        return full ? text.replace(mSymbol.getDecimalSeparator(), '.') : text;
    }

    /**
     * Obtain the ordered chart boundry based on start and end point
     * @param start the start point
     * @param end   the end point
     * @param coords the chart boundry
     * @param full  a flag to indicate that dates use the ISO format instead of the axis pattern
     *              and numbers a '.' separator.
     */
    private void getOrderedAxisCoords(Point start, Point end, String[] coords, boolean full){

        InformationProcessor startIP = InformationProcessor.getCoordinatesPickingProcessor(start);
        InformationProcessor endIP = InformationProcessor.getCoordinatesPickingProcessor(end);

        try {
            mInfo.getVisualization().runProcessor(startIP);
            ItemInfo[] startItemsInfo = startIP.getItems();

            mInfo.getVisualization().runProcessor(endIP);
            ItemInfo[] endItemsInfo = endIP.getItems();

            // When either point hits nothing, coords is left as passed in; a fresh array keeps
            // nulls there, and the drag and release handlers treat a null y pair as "no axis value
            // here".
            if(startItemsInfo != null && startItemsInfo.length > 0 && endItemsInfo != null && endItemsInfo.length > 0){
                String[] startCoords = (String[])startItemsInfo[0].get(ItemInfo.COORDINATES_KEY);
                String[] endCoords = (String[])endItemsInfo[0].get(ItemInfo.COORDINATES_KEY);
                // A three-element coordinate array carries the x value in its last slot; copying
                // it into slot 0 lets the code below always read x from index 0 and y from index
                // 1.
                if(startCoords.length == 3){
                    startCoords[0] = startCoords[2];
                }
                if(endCoords.length == 3){
                    endCoords[0] = endCoords[2];
                }
                if(isXDateAxis){
                    String pattern = null;
                    // The dialog and status bar show the axis display pattern; the value finally
                    // written to the spec (full == true) uses the ISO pattern so it can be parsed
                    // back regardless of how the axis is formatted.
                    if(full){
                        pattern = mIsoFormat;
                    } else{
                        pattern = patternX;
                    }
                    com.qualara.charteditor.util.DataValue startX = com.qualara.charteditor.util.DataValue.createValue(startCoords[0], pattern);
                    com.qualara.charteditor.util.DataValue endX = com.qualara.charteditor.util.DataValue.createValue(endCoords[0], pattern);
                    // Ensure we check the correct X boundry
                    coords[0] = full ? startX.format() : startX.format().replace('.', mSymbol.getDecimalSeparator());
                    coords[1] = full ? endX.format() : endX.format().replace('.', mSymbol.getDecimalSeparator());
                    if(needDateSwap(startX.getValue(), endX.getValue())){
                        String temp = coords[0];
                        coords[0] = coords[1];
                        coords[1] = temp;
                    }
                }else {
                    if(AxisUtil.isScalarAxis(mXAxis)){
                        coords[0] = numberConvert(startCoords[0], mXDigit, full);
                        coords[1] = numberConvert(endCoords[0], mXDigit, full);
                        if(needSwap(startCoords[0], endCoords[0])){
                            String temp = coords[0];
                            coords[0] = coords[1];
                            coords[1] = temp;
                        }
                    } else{
                        boolean isXClustered = TrinityUtil.isClusteredByRole(mGraphSpec, "x");
                        VariableSpecification xVar = VariableUtil.getVariableByRole(AxisUtil.elementForAxis(mXAxis), "x", isXClustered);
                        coords[0] = AxisUtil.relabeledValue(xVar, startCoords[0]);
                        coords[1] = AxisUtil.relabeledValue(xVar, endCoords[0]);

                    }
                }
                if(isYDateAxis){
                    String pattern = null;
                    if(full){
                        pattern = RescaleChartAgent.mIsoFormat;
                    } else{
                        pattern = patternY;
                    }
                    com.qualara.charteditor.util.DataValue startY = com.qualara.charteditor.util.DataValue.createValue(startCoords[1], pattern);
                    com.qualara.charteditor.util.DataValue endY = com.qualara.charteditor.util.DataValue.createValue(endCoords[1], pattern);
                    // Ensure we check the correct Y boundry
                    coords[2] = full ? startY.format() : startY.format().replace('.', mSymbol.getDecimalSeparator());
                    coords[3] = full ? endY.format() : endY.format().replace('.', mSymbol.getDecimalSeparator());
                    if(needDateSwap(startY.getValue(), endY.getValue())){
                        String temp = coords[2];
                        coords[2] = coords[3];
                        coords[3] = temp;
                    }
                } else{
                    if(AxisUtil.isScalarAxis(mYAxis)){
                        coords[2] = numberConvert(startCoords[1], mYDigit, full);
                        coords[3] = numberConvert(endCoords[1], mYDigit, full);
                        if(needSwap(startCoords[1], endCoords[1])){
                            String temp = coords[2];
                            coords[2] = coords[3];
                            coords[3] = temp;
                        }
                    } else{
                        boolean isYClustered = TrinityUtil.isClusteredByRole(mGraphSpec, "y");
                        VariableSpecification yVar = VariableUtil.getVariableByRole(AxisUtil.elementForAxis(mYAxis), "y", isYClustered);
                        coords[2] = AxisUtil.relabeledValue(yVar, startCoords[1]);
                        coords[3] = AxisUtil.relabeledValue(yVar, endCoords[1]);
                    }
                }
            }
        }  catch (Exception e) {
            CETracer.printStackTrace(e, MyEditor.debug);
        }
    }

    /**
     * This is a helper function which builds the list of values
     * for the axis.
     * These are returned in the varCats argument.
     *
     * @param relSpec the variable whose categories are loaded
     * @param varCats This is where the result goes. We must
     *                allocate the varCats outside of this function.
     */
    protected void loadAllCategories(VariableSpecification relSpec, Vector varCats) {

        VisualizationSpecification visSpec = mInfo.getVisualizationSpecification();

        SourceVariableSpecification variableSpec = null;

        if (relSpec != null
                && relSpec instanceof SourceVariableSpecification) {
            Specification aSpec = TrinityUtil.findAxisByVariable(relSpec);
            boolean isLegend = false;
            if (aSpec == null) {
                aSpec = (Specification) TrinityUtil.findLegendTargetByVariable(relSpec);
                isLegend = true;
            }
            if (aSpec != null) {
                Vector allTicks = TrinityUtil.getAllTicks(aSpec, mInfo);
                if (allTicks != null) {
                    for (int i = 0; i < allTicks.size(); i++) {
                        String aTickName = (String) allTicks.get(i);
                        addCategory(visSpec, relSpec, aTickName, isLegend, varCats);
                    }
                    return;
                }
            }
        }

        // variableSpec is never assigned, so this method always returns here unless the tick path
        // above returned first.
        if (variableSpec == null) {
            CETracer.println(
                    "CategoryPaletteModel: Cannot locate variable with id "
                            + relSpec.getId());
            return;
        }
        if (variableSpec == null)
            return;

        DataSpecification dataSpec = variableSpec.getSource();
        String sourceName = variableSpec.getSourceName();
        if (sourceName == null) {
            CETracer.println(
                    "CategoryPaletteModel: Cannot locate sourceName attribute for variable with id "
                            + relSpec.getId());
            return;
        }
        if (dataSpec == null) {
            CETracer.println(
                    "CategoryPaletteModel: Cannot locate <source> with id "
                            + sourceName);
            return;
        }

        EditorInfo info = this.mInfo;
        DataResolverEx resolver = info.getDataResolver();
        if (resolver != null && resolver.size() > 0) {
            String col[] = resolver.getColumn(sourceName);
            for (int i = 0; col != null && i < col.length; i++) {
                String cell = col[i];
                if (cell != null && cell.length() > 0)
                    addCategory(visSpec, relSpec, cell, false, varCats);
            }
        } else {
            EmbeddedSourceSpecification ess = TrinityUtil.findFirstEmbeddedSourceSpec(visSpec);
            Object[] allData;
            if (ess != null) {
                allData = ess.getData();
                int columnIndex = DataResolver.getColumnBySourceName(ess, sourceName);
                if (allData[columnIndex] instanceof Object[]) {
                    Object[] col = (Object[]) allData[columnIndex];
                    for (int i = 0; i < col.length; i++)
                        addCategory(visSpec, relSpec, col[i].toString(), false, varCats);
                }
            }
        }
    }

    /**
     * This is a helper function for loadAllCategories.
     * It adds a category to varCats.
     */
    protected void addCategory(VisualizationSpecification visSpec, VariableSpecification varSpec,
                               String value, boolean isLegend, Vector varCats) {
        String valueFrom = "";
        String valueTo = "";
        if (value != null && varSpec != null) {
            RelabelSpecification[] res
                    = TrinityUtil.findRelabelSpecs(varSpec, value, isLegend);
            if (res != null && res.length > 0) {
                valueFrom = res[0].getFrom();
                valueTo = res[0].getTo();
            } else {
                valueFrom = value;
                valueTo = value;
            }
            String prefix = "", suffix = "";

            FormatSpecification fmts = varSpec.getDisplayFormatChild();
            if (fmts != null && fmts instanceof StringFormatSpecification) {
                StringFormatSpecification sfs = (StringFormatSpecification) fmts;
                prefix = sfs.getPrefix();
                if (prefix == null)
                    prefix = "";
                suffix = sfs.getSuffix();
                if (suffix == null)
                    suffix = "";
                valueTo = prefix + valueTo + suffix;
            }

            // A duplicate is checked against the source value, not the relabelled text, so one raw
            // category is added only once.
            for (int i = 0; i < varCats.size(); i++) {
                CatBag catBag = (CatBag) varCats.elementAt(i);
                if (valueFrom.equals(catBag.getValue()))
                    return;
            }

            String valueOld = "";
            // The relabelled value is stored only when more than one relabel matches; otherwise it
            // stays "".
            if (res != null && res.length > 1)
                valueOld = AxisUtil.relabeledValue(varSpec, value);
            varCats.addElement(new CatBag(valueFrom, valueTo, valueOld));
        }
    }

    /**
     * This is a helper function for rescaleCategoricalAxis.
     * It removes items from varCats and adds to excludeCats.
     */
    protected void extractExcluded(DomainSpecification varDomain, VariableSpecification varSpec,
                                   Vector varCats, Vector excludeCats) {
        if (varDomain != null
                && varDomain instanceof CategoricalDomainSpecification) {
            Vector vcatVec = AxisUtil.getListCats(varDomain, false);
            for (int i = 0; i < vcatVec.size(); i++) {
                String valueOld = "";
                String varCat = (String) vcatVec.get(i);
                RelabelSpecification[] res
                        = TrinityUtil.findRelabelSpecs(varSpec, varCat, false);
                if (res != null && res.length > 0)
                    valueOld = res[0].getTo();
                else
                    valueOld = varCat;

                String valueNew = "";
                // The relabelled text is stored only when more than one relabel matches; valueOld
                // holds the first relabel's target or the raw category.
                if (res != null && res.length > 1)
                    valueNew = AxisUtil.relabeledValue(varSpec, varCat);
                excludeCats.addElement(new CatBag(varCat, valueOld, valueNew));

                for (int k = 0; k < varCats.size(); k++) {
                    CatBag sp = (CatBag) varCats.elementAt(k);
                    // Each excluded category is removed from the include list, at its first match
                    // only, so it is not kept twice.
                    if (sp != null && sp.getValue().equals(varCat)) {
                        varCats.remove(k);
                        break;
                    }
                }
            }
        }
    }

    /**
     * This is a helper function for the update functions below.
     * It returns an array String of the CatBag values.
     */
    protected String[] vectorAsString(Vector categoryVec) {
        String ret[] = new String[categoryVec.size()];
        for (int i = 0; i < categoryVec.size(); i++) {
            CatBag cat = (CatBag) categoryVec.elementAt(i);
            ret[i] = cat.getValue();
        }
        return ret;
    }

    /**
     * If the variable on this axis is categorical,
     * update our interface, and possibly the axis of the model, based on
     * the rescale parameters
     *
     * @param coords Store the axis boundry.
     * @param axisSpec The current target axis need to rescal is categorical.
     * @param axisDirection Axis name.
     */
    protected void rescaleCategoricalAxis(String[] coords, AxisSpecification axisSpec, String axisDirection) {
        Vector excludeVec = new Vector();
        Vector includeVec = new Vector();

        Specification parentSpec = axisSpec.getParent();
        boolean isClustered = TrinityUtil.isClusteredByRole(mGraphSpec, axisDirection);
        if (parentSpec != null
                && parentSpec instanceof DimensionSpecification) {
            VariableSpecification varSpec
                    = VariableUtil.getVariableByRole(AxisUtil.elementForAxis(axisSpec),
                    axisDirection,
                    isClustered);
            if (varSpec != null
                    && varSpec.getCategorical()) {
                // Load the list of categories of the data item used for the axis
                loadAllCategories(varSpec, includeVec);
                CategoricalDomainSpecification varDomain
                        = (CategoricalDomainSpecification) TrinityUtil.getDomainSpec(varSpec);
                if (varDomain != null)
                    this.extractExcluded(varDomain, varSpec, includeVec, excludeVec);

                modifyIncludeExclude(coords, includeVec, excludeVec, axisDirection);

                // Retrieve the style data item
                CategoricalDomainSpecification styleDomain = null;
                if (isClustered || TrinityUtil.isPieChart(mGraphSpec)) {
                    styleDomain = ElementUtil.getStyleByDomain(mInfo,
                            varSpec.getId(),
                            false);
                }


                // A categorical variable without a domain gets a new one, and the exclusions are
                // attached to that domain.
                if (varDomain == null)
                    varDomain = createDomainSpec((styleDomain != null ? (DomainSpecification) styleDomain : null), // should be the Style Domain
                            varSpec,
                            mGraphSpec);

                String excludes[] = vectorAsString(excludeVec);

                // Any fixed-category entry that keeps categories is dropped. The remove entry is
                // then reused or created to hold the new exclusions, or deleted when nothing is
                // excluded.
                FixedCategorySpecification fixedCategory = AxisUtil.getFixedCategoriesSpec(varDomain, true);
                if (fixedCategory != null)
                    ((DomainSpecification) fixedCategory.getParent()).remove(fixedCategory);

                fixedCategory = AxisUtil.getFixedCategoriesSpec(varDomain, false);
                if (excludes.length > 0) {
                    if (fixedCategory == null) {
                        fixedCategory = new FixedCategorySpecification();
                        fixedCategory.setRemove(Boolean.TRUE);
                        fixedCategory.setCategories(excludes);
                        varDomain.addDomainCategory(fixedCategory);
                    } else {
                        fixedCategory.setCategories(excludes);
                    }
                } else {
                    if (fixedCategory != null)
                        varDomain.remove(fixedCategory);
                }

            }

        } else if (parentSpec instanceof FacetLevelSpecification) {
            FacetLevelSpecification configSpec
                    = (FacetLevelSpecification) parentSpec;
            Integer levelInt = configSpec.getLevel();
            FacetingSpecification facetSpec = mGraphSpec.getFacetingChild();
            String facetRole = AxisUtil.roleForFacetLevel(facetSpec, levelInt);
            VisSpecificationList specList = VariableUtil.getPanelVariablesByRole(TrinityUtil.getFirstElementSpec(facetSpec), facetRole);
            // Every categorical panel variable at this facet level shares the same include and
            // exclude vectors, so categories from an earlier variable are still present when a
            // later one is processed.
            for (int i = specList.getLength() - 1; i >= 0; --i) {
                VariableSpecification varSpec2
                        = (VariableSpecification) specList.item(i);
                if (varSpec2 != null
                        && varSpec2.getCategorical()) {
                    // Load the list of categories
                    loadAllCategories(varSpec2, includeVec);

                    CategoricalDomainSpecification varDomain
                            = (CategoricalDomainSpecification) TrinityUtil.getDomainSpec(varSpec2);
                    if (varDomain != null)
                        extractExcluded(varDomain,
                                varSpec2,
                                includeVec,
                                excludeVec);
                    modifyIncludeExclude(coords, includeVec, excludeVec, axisDirection);

                    // Retrieve the style data item
                    CategoricalDomainSpecification styleDomain = null;
                    if (isClustered || TrinityUtil.isPieChart(mGraphSpec)) {
                        styleDomain = ElementUtil.getStyleByDomain(mInfo,
                                varSpec2.getId(),
                                false);
                    }

                    if (varDomain == null)
                        varDomain = createDomainSpec((styleDomain != null ? (DomainSpecification) styleDomain : null), // should be the Style Domain
                                varSpec2,
                                mGraphSpec);

                    String excludes[] = vectorAsString(excludeVec);

                    FixedCategorySpecification fixedCategory = AxisUtil.getFixedCategoriesSpec(varDomain, true);
                    if (fixedCategory != null)
                        ((DomainSpecification) fixedCategory.getParent()).remove(fixedCategory);

                    fixedCategory = AxisUtil.getFixedCategoriesSpec(varDomain, false);
                    if (excludes.length > 0) {
                        if (fixedCategory == null) {
                            fixedCategory = new FixedCategorySpecification();
                            fixedCategory.setRemove(Boolean.TRUE);
                            fixedCategory.setCategories(excludes);
                            varDomain.addDomainCategory(fixedCategory);
                        } else {
                            fixedCategory.setCategories(excludes);
                        }
                    } else {
                        if (fixedCategory != null)
                            varDomain.remove(fixedCategory);
                    }
                }
            }
        }
    }

    /**
     * This version of createDomainSpec returns the new DomainSpec,
     * and it also adds it to the visualizationSpec.
     * If nextDomainSpec is given, the domain of the variable's aesthetic
     * spec is cleared.
     *
     * @param nextDomainSpec the style domain of the variable, or null
     * @param varSpec        used by DomainSpecification
     * @param graphSpec      the graph holding the aesthetic spec
     * @return an categorical domain specification.
     */
    protected CategoricalDomainSpecification createDomainSpec(DomainSpecification nextDomainSpec,
                                                              VariableSpecification varSpec,
                                                              GraphSpecification graphSpec) {

        CategoricalDomainSpecification result
                = new CategoricalDomainSpecification();


        // The keep entry (remove false) stands for the remaining categories. Exclusions are added
        // later as a separate remove entry.
        FixedCategorySpecification restCategory = new FixedCategorySpecification();
        restCategory.setRemove(Boolean.FALSE);
        result.addDomainCategory(restCategory);
        result.addVariableReference(varSpec);

        // When the variable has a style domain, the aesthetic's own domain is cleared so that only
        // the new domain applies to the variable.
        if (nextDomainSpec != null) {
            ElementUtil.findTheAestheticSpec(graphSpec, varSpec.getId()).setDomain(null);
        }

        SimpleSortSpecification simpleSortSpec = new SimpleSortSpecification();
        simpleSortSpec.setDescending(Boolean.FALSE);
        simpleSortSpec.setSortMethod(SortMethodType.NATURAL);

        result.setSortChild(simpleSortSpec);
        mInfo.getVisualizationSpecification().addDomain(result);


        varSpec.setDomain(result);
        return result;

    }

    /**
     * Include the value between coordinate range and exclude the rest values
     *
     * @param coords        the axis boundary values
     * @param includeCats   Included category
     * @param excludeCats   Excluded category
     * @param direction     the axis, "x" or "y"
     */
    protected void modifyIncludeExclude(String coords[], Vector includeCats, Vector excludeCats, String direction) {
        String valueFrom = coords[0];
        String valueTo = coords[1];
        if(direction.equals("y")){
            valueFrom = coords[2];
            valueTo = coords[3];
        }
        // includeCats is walked in order: a category equal to valueFrom opens the range and one
        // equal to valueTo closes it, and both ends are always kept. For example, with A B C D and
        // a range from B to C, A and D are moved to excludeCats.
        int fromIdx = -1;
        int toIdx = -1;
        for (int k = 0; k < includeCats.size(); k++) {
            String cat = includeCats.elementAt(k).toString();
            if (fromIdx < 0 && valueFrom.equals(cat)) {
                fromIdx = k;
            }
            if (toIdx < 0 && valueTo.equals(cat)) {
                toIdx = k;
            }
        }
        if (fromIdx >= 0 && toIdx >= 0 && toIdx < fromIdx) {
            String temp = valueFrom;
            valueFrom = valueTo;
            valueTo = temp;
        }
        boolean inrange = false;
        Vector deletes = new Vector(); //<String>
        for (Iterator i = includeCats.iterator(); i.hasNext();) {
            Object o = i.next();
            // Matching uses toString of the CatBag. If valueFrom never matches, only the valueTo
            // entry is kept; the two ends are ordered above so valueFrom is the earlier one.
            if (valueFrom.equals(o.toString())) {
                inrange = true;
            }
            if (valueTo.equals(o.toString())) {
                inrange = false;
            }
            if (!valueFrom.equals(o.toString()) && !valueTo.equals(o.toString())
                    && inrange == false) {     // outside of coordinate range
                deletes.add(o);
            }

        }
        // The removals are collected first and applied after the loop, so the iterator is not
        // invalidated while the list is walked.
        for (Iterator i = deletes.iterator(); i.hasNext();) {
            includeCats.remove(i.next());
        }
        // move the removed values to the excluded values.
        for (Iterator i = deletes.iterator(); i.hasNext();) {
            Object o = i.next();
            excludeCats.add(o);
        }
    }

    /**
     * Get current rectangle's boundry.
     *
     * @param point  current mouse point location.
     * @return the current rectangle shape object's boundry.
     */
    protected Rectangle2D getCellBound(Point point){
        // Get the data margin of chart
        double yLMargin = 0;
        double yUMargin = 0;
        double xLMargin = 0;
        double xUMargin = 0;

        DimensionSpecification[] allDim = mInfo.getVisualizationSpecification().findDescendantsOfType(DimensionSpecification.class);
        // The first dimension found is taken as x and the second as y; with fewer than two
        // dimensions, all margins stay zero.
        if(allDim.length >= 2){
            if(allDim[0].getLowerMargin() != null){
                xLMargin = allDim[0].getLowerMargin().getValue();
            }
            if(allDim[0].getUpperMargin() != null){
                xUMargin = allDim[0].getUpperMargin().getValue();
            }
            if(allDim[1].getLowerMargin() != null){
                yLMargin = allDim[1].getLowerMargin().getValue();
            }
            if(allDim[1].getUpperMargin() != null){
                yUMargin = allDim[1].getUpperMargin().getValue();
            }
        }

        // Get the boundry of current move selected panel or splom cell
        ISelectedItem selectedItem = ItemPickHelper.getInstance().pick(point, mInfo, "coordinates");

        if(selectedItem != null){
            Shape[] shapes = (Shape[])selectedItem.getItemInfo().get(ItemInfo.SHAPE_KEY);
            for (int i = 0; i < shapes.length; i++) {
                if (shapes[i].contains(point)){
                    Shape selectedCellShape = shapes[i];
                    if(selectedCellShape instanceof Rectangle2D){
                        Rectangle2D cellBound = (Rectangle2D)selectedCellShape;
                        // The axis margins are percentages of the cell, so the inner plotting area
                        // is the cell shrunk on each side. For example, a 200-pixel-wide cell with
                        // 5% lower and 10% upper margins gives an inner width of 170 pixels
                        // starting 10 pixels in.
                        double cellX = cellBound.getX() + cellBound.getWidth() * xLMargin / 100;
                        double cellY = cellBound.getY() + cellBound.getHeight() * yLMargin / 100;
                        double cellWidth = cellBound.getWidth() * (1 - (xLMargin + xUMargin) / 100);
                        double cellHeight = cellBound.getHeight() * (1 - (yLMargin + yUMargin) / 100);
                        return new Rectangle2D.Double(cellX, cellY, cellWidth, cellHeight);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Return a flag to indicate if need to swap two values.
     *
     * @param minSize the min value to be compared.
     * @param maxSize the max value to be compared.
     * @return true if swap the two values. Otherwise false.
     */
    protected boolean needSwap(String minSize, String maxSize) {
        // Both values are the raw picked coordinates, which use a '.' separator and no grouping,
        // so parseDouble reads them regardless of the UI locale.
        return Double.parseDouble(minSize) > Double.parseDouble(maxSize);
    }

    /**
     * Return a flag to indicate if need to swap two dates.
     *
     * @param minSize the min date to be compared.
     * @param maxSize the max date to be compared.
     * @return true if swap the two values. Otherwise false.
     */
    protected boolean needDateSwap(Object minSize, Object maxSize) {
        boolean need = false;
        // Only two Date values are compared; any other value type is never swapped.
        if(minSize instanceof Date && maxSize instanceof Date){
            need = ((Date)minSize).after((Date)maxSize);
        }
        return need;
    }

}
