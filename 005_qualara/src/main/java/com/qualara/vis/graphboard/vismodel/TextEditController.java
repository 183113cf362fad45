package com.qualara.vis.graphboard.vismodel;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.action.guide.SetLabelAction;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.RectangleUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * An AbstractController that handles visual editing of text
 * 
 *  
 */
public class TextEditController extends AbstractController {

    /**
     * The Graphboard
     */
    protected final Graphboard graphboard; // NOPMD

    /**
     * The text we're editing
     */
    protected final JTextArea text;

    /**
     * When we're drawing the highlight, use this style
     */
    protected final BasicStroke DRAW_STROKE =
        new BasicStroke(GraphboardPreferences
                .getInt("highlightStrokeWidth", 6)
                - 3,
                BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);

    /**
     * When we're drawing the highlight, use this color
     */
    protected final Color DRAW_COLOR =
        GraphboardPreferences.getColor("highlightColor", Color.red);

    /**
     * The item hit at the last click
     */
    protected HitInfo lastHit;

    /**
     * The text item we are going into edit mode on
     */
    protected HitInfo targetItem;

    /**
     * The info for the target item we are editing
     */
    protected ItemInfo targetInfo;

    /**
     * Construct a Controller with the specified priority
     * 
     * @param component
     *            The <code>VisualizationComponent</code> we are listening to
     */
    public TextEditController(VisualizationComponent component, Graphboard graphboard) {
        super(component, 10);

        this.graphboard = graphboard;
        component.addListener(this);
        text = new JTextArea();
        text.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                // when a key is released, adjust the size
                adjustTextSizeForContent();
            }

            /**
             * Act on keyboard commands
             */
            public void keyPressed(KeyEvent ev) {
                // Shift-Enter and Alt-Enter add a line break, Escape restores the original text
                // and then commits, which applies nothing, and plain Enter or Tab commit the edit.
                boolean shiftDown =
                    (ev.getModifiers() & KeyEvent.SHIFT_MASK) > 0;
                // Shift-enter makes new line, regular enter ends editing
                if (ev.getKeyCode() == KeyEvent.VK_ENTER && shiftDown) {
                    text.replaceSelection("\n");
                } else if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    // getOldText needs a target item, which is set while the text area is shown.
                    text.setText(getOldText());
                    commitEditing();
                } else if (ev.isAltDown() && ev.getKeyCode() == KeyEvent.VK_ENTER) {
                    text.append("\n");
                } else if ((ev.getKeyCode() == KeyEvent.VK_TAB) ||
                        (ev.getKeyCode() == KeyEvent.VK_ENTER)) {
                    commitEditing();
                }
            }
        });
        text.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev) {
                // A double or later click inside the editor selects all text and is consumed, so
                // the visualization does not treat it as a new hit.
                if (ev.getClickCount() >= 2) {
                    text.selectAll();
                    ev.consume();
                } else {
                    super.mouseClicked(ev);
                }
            }
        });
        text.addFocusListener(new FocusAdapter() {
            /**
             * When we lose the focus, end editing
             */
            public void focusLost(FocusEvent e) {
                // Editing ends when focus leaves the text area.
                if (e.getSource() == text) {
                    commitEditing();
                }
            }
        });
    }

    protected void commitEditing() {
        // The edited text is read before setTargetItem(null) runs, because that call may apply it
        // to the specification and clear the target.
        HitInfo newInfo =
            targetItem == null ?
                    null :
                    targetItem.replaceText(text.getText());
        setTargetItem(null);
        // The edited text is only selected when the click that ended editing hit nothing, so a hit
        // on another item keeps that item's selection.
        if (null == graphboard.getModel().getHitItem() && newInfo != null) {
            // no item was hit, so select the whole edited text
            graphboard.select(newInfo, ElementSelectionLevel.ALL);
        }
    }

    /**
     * @return the text of the item we are changing
     */
    protected String getOldText() {
        return targetItem.getTextContent();
    }

    /**
     * Paints a highlight overlay on top of the current hit object
     * 
     * @param g
     *            The graphics used to draw
     */
    public void paintOverlay(Graphics2D g) {

        if (targetItem != null) {
            Rectangle2D bot =
                RectangleUtilities.expand(text.getBounds(),
                        DRAW_STROKE.getLineWidth() / 2f);
            Stroke oldStroke = g.getStroke();
            g.setColor(DRAW_COLOR);
            g.setStroke(DRAW_STROKE);
            g.draw(bot);
            g.setStroke(oldStroke);
        }
    }

    /**
     * @return the text Component
     */
    public JComponent getComponent() {
        return text;
    }

    /*------------------------------------------------
     ------------------  Mouse Events  ---------------
     ------------------------------------------------*/

    /**
     * Ignore the event (leave it to be handled by the next controller) This
     * method is called when the user presses a mouse button while over a
     * Visualization
     * 
     * @param e
     *            The MouseEvent
     */
    public void mousePressed(MouseEvent e) {
    }

    /**
     * Ignore the event (leave it to be handled by the next controller) This
     * method is called when the user has released a mouse button after pressing
     * it on a Visualization component.
     */
    public void mouseReleased(MouseEvent e) {
    }

    /**
     * When the mouse is released on a new selection, put the text field at the
     * item and enter it for editing Method is called when the user has clicked
     * a mouse button over this component.
     */
    public void mouseClicked(MouseEvent e) {
        // Only primary-button clicks on an active controller start or end editing.
        if (!active || e.getButton() != MouseEvent.BUTTON1) {
            return;
        }
        HitInfo item = graphboard.getModel().getHitItem();
        // a real double click
        boolean doubleClick = lastHit == item;
        lastHit = item;

        // Clicking the item already being edited is left to the text area itself.
        if (item != targetItem) {
            if (isEditable(item) && doubleClick) {
                setTargetItem(item);
                e.consume();
            } else {
                // Any other click, including a single click on an editable label, ends the current
                // edit.
                commitEditing();
            }
        }
    }

    /**
     * Can this be edited by this manager?
     * 
     * @param info
     *            The item to check
     */
    protected boolean isEditable(HitInfo info) {
        if (info != null && info.getHitClass().isText()) {
            if (info.getSpecification() instanceof LabelSpecification) {
                return true;
            }
        }
        return false;
    }

    /**
     * The Specification has changed, find the updated HitInfo
     */
    public void specificationChanged(SpecificationChangeEvent evt) {
        if (targetItem != null) {
            // After a specification change the old hit may be stale, so the closest matching hit
            // is taken; a null match ends editing.
            setTargetItem(component.getHitDetector().searchForClosestMatch(targetItem));
        }
    }

    /**
     * The Specification has been replaced. Null out the current highlight
     */
    public void specificationWasReplaced() {
        if (targetItem != null) {
            setTargetItem(null);
        }
    }

    /**
     * Called when the size changes and we need to adjust the selection
     */
    public void sizeChanged() {
        if (targetItem != null) {
            setTargetItem(component.getHitDetector().searchForClosestMatch(targetItem));
        }
    }

    /**
     * Set the target item to edit
     * 
     * @param item
     *            The item to edit
     */
    public void setTargetItem(HitInfo item) {
        // Reassigning the same item does nothing, so repeated clicks on the item being edited do
        // not reinstall the editor.
        if (targetItem != item) {
            // If we are currently editing a text item, we need to apply changes to the spec
            // so that it will appear where it should when we give it back to TextController
            modifyVisualizationForExistingText();
            if (item != null) {
                try {
                    // The target is assigned before getFullInfo, so if that call fails the target
                    // and its info are cleared and the editor is removed.
                    this.targetItem = item;
                    targetInfo = component.getHitDetector().getFullInfo(item); //gets color, font size and style....
                    installComponent();
                } catch (VisualizationException e) {
                    Log.warning("Error getting info for text: " + e);
                    this.targetItem = null;
                    targetInfo = null;
                    removeComponent();
                }

            } else {
                this.targetItem = null;
                targetInfo = null;
                removeComponent();
            }
            this.component.repaintOverlay();
        }

    }

    /**
     * Remove the text component
     */
    protected void removeComponent() {
        this.component.getJComponent().remove(text);
    }

    /**
     * Update the text component
     */
    protected void installComponent() {
        //get the position that the text is at currently
        Rectangle b2d = targetItem.getShapes()[0].getBounds();
        // Item shapes are in visualization coordinates and must be mapped to screen coordinates to
        // position the Swing component.
        Rectangle rect = this.component.getNavigation().fromVisToScreen(b2d);

        // Update text content
        text.setText(targetItem.getTextContent());
        // Update text foreground color if found
        Color foreground = (Color) targetInfo.get(ItemInfo.FOREGROUND_COLOR_KEY);
        if (foreground != null) {
            text.setForeground(foreground);
        }

        // Update text background color if found
        Color background = (Color) targetInfo.get(ItemInfo.BACKGROUND_COLOR_KEY);
        // Backgrounds with alpha at or below 128 fall back to white so the editor stays readable
        // over the chart.
        if (background != null && background.getAlpha() > 128) {
            text.setBackground(background);
        } else {
            // default to white if the background color is transparent. 
            text.setBackground(Color.WHITE);
        }

        // Update text font if found
        Font font = (Font) targetInfo.get(ItemInfo.FONT_KEY);
        if (font != null) {
            text.setFont(font);
        }

        // Update the size and location
        Dimension d= text.getPreferredSize();
        // Centres the preferred-size box vertically on the item's screen bounds; for a 30px-high
        // item and a 20px-high text area the offset is (30-20)/2+1 = 6.
        int verticalOffset=(int)((rect.getHeight()-d.getHeight())/2)+1;
        text.setLocation(rect.x, rect.y+verticalOffset);
        text.setSize(text.getPreferredSize());
        // The component is added only once, so retargeting while editing moves the same text area.
        if (!this.component.getJComponent().isAncestorOf(text)) {
            this.component.getJComponent().add(text);
        }

        this.component.getJComponent().validate();
        this.text.selectAll();
        this.text.requestFocus();
        // Existing selection is cleared so the selection highlight does not show alongside the
        // edit highlight.
        this.graphboard.clearSelection();
    }

    /**
     * Enlarges the text box if the content doesn't fit
     */
    protected void adjustTextSizeForContent() {
        //resize the box to fit the new text as the user edits it.
        Dimension idealSize = text.getPreferredSize(); // => the ideal size to display text
        Dimension oldSize= text.getSize();
        // Half the growth needed on each axis, so moving left and up by it keeps the box centred
        // on its old middle; for a 100px box that must grow to 140px the shift is 20px.
        int estRightMargin= (int)(idealSize.getWidth()-oldSize.getWidth())/2; //estimated extra margin on E.and W. side if box got resized.
        int estBotMargin = (int)(idealSize.getHeight()-oldSize.getHeight())/2; //estimated extra margin on N. and S. side if box got resized.        
        // The box only grows, never shrinks, so deleting text leaves the editor at its largest
        // size so far.
        if (estRightMargin>0||estBotMargin>0) { //resize if box needing expansion
            Point p = text.getLocation();
            if (estRightMargin>0)   //move label to minus side, this should keep the labels centered at the same place (at least on EW side)
                p.x -= estRightMargin; 
            if (estBotMargin>0)     //move label to minus side.
                p.y -= estBotMargin;
             
            text.setLocation(p);
            text.setSize(idealSize);
            this.component.repaintOverlay();
        }
    }

    /**
     * If we are currently editing an existing element, modify the Specification
     * to reflect the changed text.
     */
    protected void modifyVisualizationForExistingText() {
        if (targetItem == null) {
            return;
        }
        // Unchanged text applies no action, so Escape, which restores the old text, leaves the
        // specification untouched.
        if (text.getText().equals(targetItem.getTextContent())) {
            return;
        }

        // Only a LabelSpecification target can reach this cast, because isEditable accepts no
        // other specification.
        LabelSpecification label = (LabelSpecification) targetItem.getSpecification();
        SetLabelAction action = new SetLabelAction(label, text.getText());
        try {
            // remove this reference before we apply the new spec
            targetItem = null;
            targetInfo = null;
            graphboard.getModel().apply(action);
        } catch (NviznModelException e) {
            graphboard.getErrorHandler().handleThrowable(e);
        }
    }
}
