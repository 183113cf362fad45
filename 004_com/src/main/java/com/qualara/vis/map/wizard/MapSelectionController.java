/*
 * Tracks which map features are selected and paints them as a translucent highlight over the map.
 * A selection arrives in two ways: setSelected turns key strings into case ids through the map's
 * data-key column and resolves them into main-part items, and mouseClicked picks the item under
 * the cursor, changes the list by modifier keys and reports the keys back to the ControlPanel.
 * paintOverlay caches the highlight in an offscreen image. That image is rebuilt whenever it is
 * null or when the component size, magnification or offset differs from the values recorded when
 * it was drawn. Keys that arrive while a build is running are held and applied in finishedBuild,
 * and every method expects the event dispatch thread.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.implementation.ControllerHelper;
import com.qualara.vis.implementation.ControllerNotification;
import com.qualara.vis.implementation.VisualizationComponentImpl;
import com.qualara.vis.map.MapVisHelper;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NotThreadSafe;
import com.qualara.vis.view.primitives.ShapeUtilities;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * A simple controller that keeps track of selected regions in a map visualization.
 * The controller must be created and used on the EDT.
 */

@NotThreadSafe
class MapSelectionController extends AbstractController {

    private final static Color DRAW_COLOR;

    static {
        // The preference colour is used as read; the highlight's translucency comes from the 0.75
        // alpha composite applied in paintOverlay.
        Color color = GraphboardPreferences.getColor("highlightColor", Color.red);
        new Color(color.getRed(), color.getGreen(), color.getBlue(), 128);
        DRAW_COLOR = color;
    }

    private final static BasicStroke FRAME_DRAW_STROKE = new BasicStroke(3, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
    /**
     * Fully transparent colour, used with SrcOut in makeHighlightImage to wipe the cached image
     * before each redraw.
     */
    private final static Color ERASE_COLOR = new Color(0, 0, 0, 0);

    public static final int SURROUND_GAP = 3;
    private ControlPanel controlPanel;
    /**
     * Items currently highlighted; each carries SHAPE_KEY shapes and CASES_KEY ids, and its first
     * case id is the one reported to the control panel.
     */
    private List<ItemInfo> selected;
    /**
     * Cached overlay plus the magnification and offset it was drawn at; imageSizeIsWrong compares
     * the live navigation against these two fields.
     */
    private BufferedImage highlightImage;
    private double highlightMagnification;
    private Point highlightOffset = new Point();
    private boolean isMultiSelect;
    /**
     * Column name set by convertToCases and mouseClicked, then read by
     * setSelectedOnControlPanelAndConsumeEvent to turn case ids back into keys.
     */
    private String dataKey;
    /**
     * Latest keys passed to setSelected during a build, replayed by finishedBuild.
     */
    private String[] keysAwaitingBuildFinish;

    /**
     *
     * @param component The component
     * @param controlPanel the control panel that shows the selection
     * @param isMultiSelect true if several features can be selected
     * @param isEdit true if we're editing map data
     */
    MapSelectionController(VisualizationComponent component, ControlPanel controlPanel, boolean isMultiSelect, boolean isEdit) {
        super(component, 200);
        assert SwingUtilities.isEventDispatchThread();
        this.controlPanel = controlPanel;
        this.isMultiSelect = isMultiSelect;
        selected = new ArrayList<ItemInfo>();
        // An idle component has no build running, so clearing activeBuild lets setSelected apply
        // keys at once instead of deferring them.
        if (((VisualizationComponentImpl)component).isIdle()) {
            activeBuild = null;
        }
    }

    @Override
    public void setControllerNotification(ControllerNotification controllerNotification) {
        super.setControllerNotification(controllerNotification);
        assert SwingUtilities.isEventDispatchThread();
        if (controllerNotification != null) {
            // The active state follows the notification's verdict; a null notification leaves it
            // unchanged.
            setActive(controllerNotification.shouldBeActive(this));
        }
    }

    @Override
    public void finishedBuild() {
        super.finishedBuild();
        assert SwingUtilities.isEventDispatchThread();
        if (keysAwaitingBuildFinish != null) {
            // The field is copied and cleared before the replay, so if another build has already
            // started setSelected can store the keys again without them being replayed twice.
            String[] temp = keysAwaitingBuildFinish;
            keysAwaitingBuildFinish = null;
            setSelected(temp);
        }
    }

    /**
     * Highlight the features with the given key values.
     *
     * @param key the keys to be drawn
     */
    public void setSelected(String[] key) {
        assert SwingUtilities.isEventDispatchThread();
        // During a build only the most recent key array is kept; earlier calls are overwritten.
        if (activeBuild != null) {
            keysAwaitingBuildFinish = key;
            return;
        }      
        selected.clear();
        String target = MapVisHelper.getTargetForMap(getSpecification());
        int[] converted =  convertToCases(key);
        // convertToCases returns null for no matches, for empty input and on a column read
        // failure, so all three leave the selection empty.
        if (target == null || converted == null) { // clear the selection
            highlightImage = null;
            component.repaintOverlay();
            return;
        }
        ItemInfo[] itemInfos = ControllerHelper.getItemInfoNoMerge(target, converted, component);
        ItemInfo lastItem = null;
        for (ItemInfo item : itemInfos) {
            // Only items with no part or with part "main" are kept, so other parts of a feature do
            // not add extra highlights.
            Object part = item.get(ItemInfo.PART_KEY);
            if (part != null && !part.equals("main")) {
                continue;
            }
            // skip a part if it is the same as last time or the part has the same case ids
            if (lastItem == null || !isSameShape(lastItem, item) && !isSameCases(lastItem, item)) {
                selected.add(item);
            }
            lastItem = item;
        }        
        // Nulling the cache makes the next paintOverlay rebuild the image from the new selection.
        highlightImage = null;
        component.repaintOverlay();
    }

    private boolean isSameCases(ItemInfo lastItem, ItemInfo item) {    
       return ((int[])lastItem.get(ItemInfo.CASES_KEY) ).equals((int[])item.get(ItemInfo.CASES_KEY) );
    }

    private boolean isSameShape(ItemInfo lastItem, ItemInfo item) {
        Shape shape1 = getFirstShape(lastItem);
        Shape shape2 = getFirstShape(item);
        // Only first shapes are compared, and two items with no shapes count as the same shape.
        return shape1 == null ? shape2 == null : shape1.equals(shape2);
    }

    private Shape getFirstShape(ItemInfo info) {
        assert SwingUtilities.isEventDispatchThread();
        Shape[] shapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);        
        return shapes == null ? null :shapes[0];
    
    }

    /**
     * Convert the given keys into their corresponding cases.
     *
     * @param keys the keys
     * @return the cases corresponding to the keys
     */
    int[] convertToCases(String[] keys) {
        assert SwingUtilities.isEventDispatchThread();
        Object iterator = null;
        dataKey = MapVisHelper.getDataKeyForMap(getSpecification());
        List<Integer> list;
        try {
            String[] strings = component.getVisualization().getColumnAsString(dataKey);
            Map<String, Integer> caseMap = new HashMap<String, Integer>(); // map of string values to their case ids            
            for (int i = 0; i < strings.length; i++) {
                caseMap.put(strings[i], i);
            }           
            list = new ArrayList<Integer>();            
            for (int i = 0; i < keys.length; i++) {
                Integer caseID = caseMap.get(keys[i]);
                if (caseID == null) {
                    continue;
                }
             list.add(caseID);
            }            
        } catch (VisualizationException e) {
            return null;
        }
        // An empty result becomes null so that setSelected treats "nothing matched" as a clear.
        if (list.isEmpty()) {
            return null;
        }
        int[] caseIds = new int[list.size()];
        for (int i = 0; i < caseIds.length; i++) {
            caseIds[i] = list.get(i);
        }
        return caseIds;
    }

    /**
     * Clears any drawn items. Catch events that force a view element to become
     * out of sync with the data so that subsequent highlighting will not
     * appear over the wrong feature.
     *
     * @param vis
     */
    @Override
    public void specificationChanged(SpecificationChangeEvent vis) {
        clearHighlightImage();
    }

    @Override
    public void specificationWasReplaced() {
        clearHighlightImage();
    }

    @Override
    public void wasRefreshed() {
        clearHighlightImage();
    }

    private void clearHighlightImage() {
        // The image is nulled on a later dispatch turn and rebuilt at the next overlay paint; the
        // selection itself is kept.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                highlightImage = null;
            }
        });
    }

    /**
     * {@inheritDoc}
     *
     * @param graphics
     */
    @Override
    public void paintOverlay(Graphics2D graphics) {
        assert SwingUtilities.isEventDispatchThread();
        // Nothing is drawn unless isReadyForEvent holds, the same gate that mouseClicked uses.
        if (!isReadyForEvent()) {
            return;
        }
        if (!selected.isEmpty()) {
            Log.fine("drawing");
            // Create an image that has the region we want to highlight
            if (imageSizeIsWrong()) {
                makeHighlightImage();
            }
            // makeHighlightImage leaves the image null when the component has no graphics
            // configuration, and then nothing is drawn on this paint.
            if (highlightImage != null) {
                graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
                graphics.drawImage(highlightImage, null, 0, 0);
                // Restoring plain SrcOver keeps the 0.75 alpha from affecting later painting
                // through the same Graphics.
                graphics.setComposite(AlphaComposite.SrcOver);
            }
        }
    }

    /**
     * Clears the current selection.
     */
    public void clearSelected() {
        assert SwingUtilities.isEventDispatchThread();
        selected.clear();
        highlightImage = null;
        component.repaintOverlay();
    }

    /**
     * @return true if the current image size is not compatible with the current
     * size of the component.
     */
    private boolean imageSizeIsWrong() {
        assert SwingUtilities.isEventDispatchThread();
        Dimension dimension = component.getJComponent().getSize();
        if (highlightImage == null) {
            return true;
        } else if (highlightImage.getHeight() != dimension.height || highlightImage.getWidth() != dimension.width) {
            return true;
        }
        // Magnification is compared with a 0.001 tolerance, so 2.0004 against a recorded 2.0 still
        // counts as a match and does not force a rebuild.
        if (Math.abs(component.getNavigation().getMagnification() - highlightMagnification) > 0.001) {
            return true;
        }
        if (component.getNavigation().getOffset() != highlightOffset) {
            return true;
        }
        return false;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        assert SwingUtilities.isEventDispatchThread();
        // Only left-button clicks change the selection.
        if (!isReadyForEvent() || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        ItemInfo info = getElementItem(e); // unmerged item
        // A click that hits nothing, or hits an item without case ids, counts as outside every
        // feature.
        if (info == null || info.get(ItemInfo.CASES_KEY) == null) {
            
            // clear the selection on a click outside any feature
            if (isPlainClick(e)) { 
               clearSelectedAndClearControlPanel();
            }
            return;
        }
        int[] caseIds = (int[]) info.get(ItemInfo.CASES_KEY);
        // A hit on merged geometry carries several cases; it is resolved through the last case id
        // to its main item. When no main item is found the click is ignored.
        if (caseIds.length != 1) {
            ItemInfo[] infos = ControllerHelper.getItemInfo(info.getId(), caseIds[caseIds.length - 1], component);
            ItemInfo mainItem = getMainItem(infos);
            if (mainItem == null) {
                return;
            }
            info = mainItem; // in case the item isn't resolved                        
            caseIds = (int[]) info.get(ItemInfo.CASES_KEY);        
        }
        // The data key comes from the hit item's specification; if it has none the click is
        // ignored and the selection stays as it was.
        dataKey = MapVisHelper.getDataKey((Specification) info.getIdentifier());
        if (dataKey == null) {
            return;
        }
        // A plain click replaces the selection, shift adds, and ctrl or meta toggles only in
        // multi-select mode. A ctrl click without multi-select changes nothing, but the panel is
        // still refreshed and the event consumed.
        if (isPlainClick(e)) {                           
            selected.clear();
            selected.add(info);
        } else if (isShiftClick(e)) {            
            setInSelected(info, false); // select - don't remove           
        } else if (isToggleItem(e)) {            
            setInSelected(info, true);
        }         
        setSelectedOnControlPanelAndConsumeEvent(e);
    }

    /**
     * With toggle true a matching item is removed and not re-added; with toggle false an existing
     * match is left alone; a non-matching item is appended.
     */
    private void setInSelected(ItemInfo info, boolean toggle) {
        boolean isInSelection = selectedContains(info, toggle);
        if (!isInSelection) {
            selected.add(info);
        }
    }

    private boolean isToggleItem(MouseEvent e) {
        return isMultiSelect && (e.isControlDown() || e.isMetaDown());
    }

    private boolean isShiftClick(MouseEvent e) {
        return e.isShiftDown();
    }

    private boolean isPlainClick(MouseEvent e) {
        // Alt is not checked, so an alt click still counts as plain.
        return !e.isShiftDown() && !e.isControlDown() && !e.isMetaDown();
    }

    private void clearSelectedAndClearControlPanel() {
        clearSelected();
        // An empty key array clears the list selection in the panel as well.
        controlPanel.setSelectionInList(new String[0]);
    }     
        
    private int getFirstCaseId(ItemInfo selectedSinglePickedItem) {
        assert SwingUtilities.isEventDispatchThread();
        return ((int[])selectedSinglePickedItem.get(ItemInfo.CASES_KEY))[0];   
    }
    
    
    private void removeAllItemsWithCaseId(int id) {
        assert SwingUtilities.isEventDispatchThread();
        if (selected.isEmpty()) {
            return;
        }
        // remove all selection items that share the same first case
        for (int i = selected.size() - 1; i > -1; i--) {                    
            if (id == getFirstCaseId(selected.get(i))) {                
                 selected.remove(i);
            }
        }                
    }    
      
    /**
     *   Update the list on the control panel with the selected values
     *   Also consume the event and repaint the picked areas
     * @param e 
     */
    private void setSelectedOnControlPanelAndConsumeEvent(MouseEvent e) {
        assert SwingUtilities.isEventDispatchThread();
        try {        
            // Each selected item is reported as the column value at its first case id, the same
            // column convertToCases reads, so keys round-trip. On a VisualizationException the
            // panel is not updated but the event is still consumed and the overlay repainted.
            String[] strings = component.getVisualization().getColumnAsString(dataKey);         
            String[] keys = new String[selected.size()];
            for (int i=0; i <selected.size(); i++) {                
                 keys[i] = strings[((int[])selected.get(i).get(ItemInfo.CASES_KEY))[0]];             
            }        
            controlPanel.setSelectionInList(keys);
        }
        catch (VisualizationException ex) {         
        }
        consumeEventAndRepaintOverlay(e);
    }
    
    private boolean selectedContains(ItemInfo info, boolean clearValue) {
        assert SwingUtilities.isEventDispatchThread();                        
        // The method returns on the first match, so removing inside the loop ends the iteration at
        // once and only the first matching item is removed.
        for (ItemInfo ii : selected) {    
            if (info.matches(ii)) {
               if (clearValue) {
                  selected.remove(ii);    
               }
               return true;
            }            
        }        
        return false;
    }

    protected void consumeEventAndRepaintOverlay(MouseEvent e) {
        assert SwingUtilities.isEventDispatchThread();
        e.consume();
        highlightImage = null;
        component.repaintOverlay();
    }

    /**
     * Build the image which contains the highlighted portion of the map. The
     * image will be SRC_OVER drawn onto the map display.
     */
    private void makeHighlightImage() {
        assert SwingUtilities.isEventDispatchThread();
        Dimension dimension = component.getJComponent().getSize();
        // An image that still matches the component is reused; otherwise a new translucent one of
        // the component's size is created.
        if (imageSizeIsWrong()) {
            GraphicsConfiguration config = component.getJComponent().getGraphicsConfiguration();
            if (config == null) {
                return;
            }
            highlightImage = config.createCompatibleImage(dimension.width, dimension.height, Transparency.TRANSLUCENT);
        }
        Graphics2D canvas = (Graphics2D) highlightImage.getGraphics();
        if (component instanceof VisualizationComponentImpl) {
            ((VisualizationComponentImpl) component).applyHints(canvas);
        }
        ComponentNavigation navigation = component.getNavigation();
        // The navigation state is recorded before drawing so that imageSizeIsWrong later compares
        // against what the image actually shows.
        highlightMagnification = navigation.getMagnification();
        highlightOffset = navigation.getOffset();
        // SrcOut with an alpha-zero colour leaves every pixel fully transparent, wiping the
        // previous highlight.
        canvas.setComposite(AlphaComposite.SrcOut);
        canvas.setColor(ERASE_COLOR);
        canvas.fillRect(0, 0, dimension.width, dimension.height);
        if (selected.isEmpty()) {
            return;
        }
        canvas.setComposite(AlphaComposite.SrcOver);
        canvas.setColor(DRAW_COLOR);
        Collection<Shape> shapes = new ArrayList<Shape>();
        for (ItemInfo info : selected) {
            Shape[] theShapes = (Shape[]) info.get(ItemInfo.SHAPE_KEY);
            for (Shape shape : theShapes) {
                shapes.add(shape);
            }
        }
        // Shapes are in map coordinates; applying the navigation transform maps them into
        // component pixels at the recorded magnification and offset.
        navigation.transform(canvas);
        drawFilled(canvas, shapes);
    }

    /**
     * Returns the main item from merged items.
     *
     * @param infos An array of items
     * @return The item that represents the main part of a region
     */
    protected ItemInfo getMainItem(ItemInfo[] infos) {
        assert SwingUtilities.isEventDispatchThread();
        for (ItemInfo info : infos) {
            Object part = info.get(ItemInfo.PART_KEY);
            if (part == null || part.equals("main")) {
                return info;
            }
        }
        return null;
    }

    private VisualizationSpecification getSpecification() {
        assert SwingUtilities.isEventDispatchThread();
        return component.getVisualization().getSpecification();
    }

    private ItemInfo getElementItem(MouseEvent e) {
        assert SwingUtilities.isEventDispatchThread();
        Point p = e.getPoint();
        // Only items whose identifier is an ElementSpecification count. A main part is returned at
        // once, and the last labeling part hit is remembered. A click on a label is resolved by
        // picking again at the label's first shape and returning the main item found there.
        ItemInfo[] pickInfos = ControllerHelper.getPickedItems(component, p);
        ItemInfo labelingItem = null;
        for (ItemInfo info : pickInfos) {
            if (info.getIdentifier() instanceof ElementSpecification) {
                Object part = info.get(ItemInfo.PART_KEY);
                if (part == null || part.equals("main")) {
                    return info;
                } else if (part.equals("Labeling")) {
                   labelingItem  = info;
                }
            }
        }        
        if (labelingItem != null) {
           Shape[] shapes = (Shape[]) labelingItem.get(ItemInfo.SHAPE_KEY);
           ItemInfo[] infos = ControllerHelper.getPickedItems(component, shapes[0]);
           return getMainItem(infos);
        }        
        return null;
    }

    private void drawFilled(Graphics2D g, Collection<Shape> shapes) {
        assert SwingUtilities.isEventDispatchThread();
        // With 10000 shapes or more, shapes are thinned by their bounds origin divided by 5.
        // Bounds at (12,7) and (14,9) both give (2,1), so the second shape is skipped.
        Set<Point> unique = shapes.size() < 10000 ? null : new HashSet<Point>(); // prevents too many polygons at low zoom levels
        g.setStroke(FRAME_DRAW_STROKE);
        for (Shape shape : shapes) {
            if (shape == null) {
                continue;
            }
            if (unique != null) {
                Rectangle bounds = shape.getBounds();
                Point p = new Point(bounds.x / 5, bounds.y / 5);
                if (unique.contains(p)) {
                    continue;
                }
                unique.add(p);
            }
            // Shapes that ShapeUtilities.canFill rejects get only the outline; every shape is
            // outlined with the width-3 round stroke.
            if (ShapeUtilities.canFill(shape)) {
                g.fill(shape);
            }
            g.draw(shape);
        }
    }
}
