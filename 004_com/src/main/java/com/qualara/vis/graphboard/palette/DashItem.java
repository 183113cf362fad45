package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.DashType;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.axis.AxisSpecification;
import com.qualara.vis.specification.axis.GridlineSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * A dash pattern selector (actually not a dashing but dash pattern, as there are
 * also patterns that are not dashed but consist only of solid lines).
 */
public class DashItem extends PaletteItem implements NviznModelEventListener, ItemListener,
                                                    FocusListener {

    /**
     * The model object this palette is connected to
     */
    private final NviznModel model;

    /**
     * An array with all the available dash types to display
     */
    private DashType[] dashTypes;

    /**
     * Constructor
     * @param   action the action to invoke when the button is pressed
     * @param   graphboard the graphboard owning this button
     * @param   toolTipText text to display when the mouse hovers over this
     */
    public DashItem(Action action, Graphboard graphboard, String toolTipText) {
        // The id "dash-array" identifies this item, and the action stored here receives the dash
        // string built in setDashInActionCommand.
        super("dash-array", action, null, false, false);
        this.model = graphboard.getModel();
        // Registered as a model listener at construction and never removed here, so the model
        // keeps a reference to this item.
        this.model.addListener(this);
        build(toolTipText);
    }

    /**
     * Create and configure the drop-down list.
     * @param   toolTipText the tool tip text for this item
     */
    private void build(String toolTipText) {
        // This list sets both the combo's order and the dash types that updateCombo can match.
        dashTypes = new DashType[] { DashType.SOLID, DashType.DASH, DashType.DASH2X,
                DashType.DASH3X, DashType.DASH_1_DOT, DashType.DASH_2_DOTS, DashType.DASH_3_DOTS,
                DashType.DASH_4_DOTS, DashType.DASH_DASH2X, DashType.DOTTED, DashType.HALF_DASH };

        combo = new JComboBox<DashType>(dashTypes);
        combo.setEditable(false);
        combo.setRenderer(new DashListRenderer());
        combo.addItemListener(this);
        combo.setToolTipText(toolTipText);
        combo.addFocusListener(this);
        addCommonKeyBindingsOnCombo(combo, this);
        // The "replace" key binding applies the current selection at once, even while the item is
        // in navigation mode.
        combo.getActionMap().put("replace", new ReplaceAction());
    }

    /**
     * @return the action command string for this item
     * @see com.qualara.vis.graphboard.palette.PaletteItem#getActionCommand()
     */
    public String getActionCommand() {
        return combo.getActionCommand();
    }

    /**
     * @return the control of the dropdown
     * @see com.qualara.vis.graphboard.palette.PaletteItem#getMainButton()
     */
    public JComponent getMainButton() {
        return combo;
    }

    /**
     * Sets the action command string for this item.
     * @param   command the action command string to set
     * @see com.qualara.vis.graphboard.palette.PaletteItem#setActionCommand(java.lang.String)
     */
    public void setActionCommand(String command) {
        combo.setActionCommand(command);
    }

    protected BufferedImage createImage() {
        return null;
    }

    /**
     * A user has selected a dash type from the drop-down list.
     * @param   itemEvent the selection event that occurred.
     */
    public void itemStateChanged(ItemEvent itemEvent) {
        // isChangeInternal suppresses events caused by updateCombo; while navigating, the command
        // is updated but not fired, and the flag is reset.
        if ((!isChangeInternal) && itemEvent.getStateChange() == ItemEvent.SELECTED) {
            setDashInActionCommand();
            if (!isNavigating) {
                fireAction();
            }
            isNavigating = false;
        }
    }

    /**
     * A focus gain
     * @param   fe the FocusEvent
     */
    public void focusGained(FocusEvent fe) {
        this.originalValue = getActionCommand();
    }

    /**
     * A focus lost
     * @param   fe the FocusEvent
     */
    public void focusLost(FocusEvent fe) {
        // This is a reference comparison, so an equal command held in a different String object
        // still fires the action.
        if (this.originalValue != getActionCommand()) {
            fireAction();
        }
    }

    /**
     * React to model changes by enabling or disabling the list and updating
     * its selection.
     * @param modelEvent the event being fired
     */
    public void modelChanged(NviznModelEvent modelEvent) {
        if (shouldEnableButton()) {
            this.combo.setEnabled(true);
            updateCombo();
        } else {
            this.combo.setEnabled(false);
        }
        // A model update always ends keyboard navigation, so the next selection will fire.
        isNavigating = false;
    }

    /**
     * Select the item in the combo that corresponds to the current hit item
     * line style.
     */
    private void updateCombo() {
        isChangeInternal = true;
        Specification spec = this.model.getHitItem().getSpecification();
        if (spec instanceof AbstractVisualSpecification) {
            AbstractVisualSpecification vSpec = (AbstractVisualSpecification) spec;
            StyleSpecification sty = vSpec.getMainStyle();
            // No dashing stored on the style means a solid line; if the stored dashing matches no
            // listed type, the selection is left as it was.
            if (sty != null && sty.getStrokeDashing() != null) {
                Length[] val = sty.getStrokeDashing();
                for (int i = 0; i < dashTypes.length; i++) {
                    if (dashTypes[i].isEqual(val)) {
                        combo.setSelectedItem(dashTypes[i]);
                        break;
                    }
                }
            } else {
                combo.setSelectedItem(DashType.SOLID);
            }
        }
        isChangeInternal = false;
    }

    /**
     * Check whether the given line or shape specification is allowed for the current
     * selection level.
     * @param elementSpec   specification of the target element of this change
     * @return          whether the component should be enabled for the current selection level
     */
    private boolean isAllowedForSelectionLevel(ElementSpecification elementSpec) {
        
        ElementSelectionLevel selectionLevel = this.model.getElementSelectionLevel();
        // At ALL level, dash is disabled when any dash aesthetic overrides the global setting; at
        // INDIVIDUAL level it is never allowed; at any other level a dash aesthetic must exist.
        if (selectionLevel == ElementSelectionLevel.ALL) {
            // Don't allow dash if element specs have any aesthetic dash which
            // overrides the global settings.
            return elementSpec.findDescendantsOfType(DashAestheticSpecification.class).length == 0;
        } else if (selectionLevel == ElementSelectionLevel.INDIVIDUAL) {
            return false;
        } else {
            return elementSpec.findDescendantsOfType(DashAestheticSpecification.class).length > 0;
        }
    }

    /**
     * check whether dash can be used with the current hit item.
     * @return              whether the component should be enabled
     */
    private boolean shouldEnableButton() {
        HitInfo hitItem = this.model.getHitItem();
        // No hit item, or a text hit, disables the control.
        if (hitItem == null || hitItem.getHitClass().isText()) {
            return false;
        }
        
        Specification spec = hitItem.getSpecification();
        if (hitItem.isElement()) {
            // This cast relies on isElement() meaning that the specification is an
            // ElementSpecification.
            ElementSpecification elemSpec = (ElementSpecification) spec;
            if (elemSpec instanceof LineSpecification) {
                return isAllowedForSelectionLevel(elemSpec);
            } else if (elemSpec instanceof PathSpecification &&
                    elemSpec.findDescendantsOfType(SizeAestheticSpecification.class).length == 0) {
                // Dash for shapes only applies if there is no SizeAestheticSpecification used. 
                return isAllowedForSelectionLevel(elemSpec);
            }
            return false;
        } else if (spec instanceof LineGuideSpecification
                    || spec instanceof AxisSpecification 
                    || spec instanceof GridlineSpecification
                    || spec instanceof FunctionGuideSpecification) {
            return true;
        }
        return false;
    }

    /**
     * Obtain the selection and set this as the action command. If the selected value is "SOLID"
     * "none" is stored, as this is the special value for "no dashes used".
     */
    private void setDashInActionCommand() {

        DashType dType = (DashType) combo.getSelectedItem();
        if (dType == DashType.SOLID) {
            // SOLID is stored as "none", the value for no dashes, rather than as an empty dash
            // list.
            setActionCommand("none");
        } else {
            setActionCommand(Length.getLengthsAsString(dType.getDashArray()));
        }
    }

    /**
     * A cell renderer with icons made from strokes
     */
    private class DashListRenderer extends DefaultListCellRenderer {

        // the line drawn in the icon
        private Line2D line;

        // the icon size
        private Dimension size;

        // the icon color
        private Paint dashPaint;

        // the stroke width
        private int strokeWidth;

        /**
         * Constructor. The icon is a line of some length, the stroke dashing is rendered in
         * preferred color and width.
         */
        DashListRenderer() {
            // Stroke width
            this.strokeWidth = GraphboardPreferences.getInt(
                    "dash-palette-stroke-width", 2);
            this.dashPaint = GraphboardPreferences.getColor(
                    "dash-palette-line-color", Color.black);
            // Each icon is 42 by 16 pixels; 128/16 is integer division, giving 8, so the line runs
            // across the vertical middle.
            this.size = new Dimension(42, 16);
            this.setSize(this.size);
            float arrowY = (float) (128 / 16);
            this.line = new Line2D.Float(0.0f, arrowY, (float) this.size.getWidth(), arrowY);
        }

        /**
         * Colors the cell for the selection state and shows the dash type as an icon.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            if (value instanceof DashType) {
                DashType dType = (DashType) value;
                // The miter limit is set to the stroke width, and a null array from getStrokeArray
                // draws a solid line.
                setIcon(createIcon(new BasicStroke(strokeWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, (float) strokeWidth,
                        getStrokeArray(dType), 0)));
            }
            return this;
        }

        /**
         * Transform a dashType into a stroke array to be used in the icon. This requires
         * the stroke width to calculate the size in pixels from the given absolute Length object
         * @param dType the dash type to get the dash (and dot) array for
         * @return the stroke array of the dash type, null if it is a solid
         */
        private float[] getStrokeArray(DashType dType) {
            Length[] dashes = dType.getDashArray();
            if (dashes == null) {
                return null;
            } else {
                float[] array = new float[dashes.length];
                for (int i = 0; i < array.length; i++) {
                    // Lengths are turned into pixels relative to the stroke width, so the dash
                    // sizes grow with the preferred width.
                    array[i] = dashes[i].getValueInPixels(strokeWidth);
                }
                return array;
            }
        }

        /**
         * Build an icon showing the line drawn with the given stroke.
         * @return              an icon containing the line
         */
        private Icon createIcon(Stroke stroke) {
            // The ABGR type gives a transparent background, so only the line shows over the cell
            // colors.
            BufferedImage image = new BufferedImage((int) this.size.getWidth(), (int) this.size.getHeight(), BufferedImage.TYPE_4BYTE_ABGR);

            Graphics2D graphic = image.createGraphics();
            graphic.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            graphic.setPaint(this.dashPaint);
            graphic.setStroke(stroke);
            graphic.draw(this.line);
            graphic.dispose();
            return new ImageIcon(image);
        }
    }

    /**
     * Action bound to "replace" in the combo's action map.
     */
    private class ReplaceAction extends AbstractAction {

        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent event) {
            setDashInActionCommand();
            fireAction();
        }
    }
}
