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
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * A controller to edit text label specifications.
 */
public class TextEditController extends AbstractController {

	/**
	 * The real implementation of graphboard.
	 */
	protected final Graphboard graphboard;

	/**
	 * The text editing component.
	 */
	protected final JTextArea text;

	/**
	 * The stroke to use to draw the highlight around the text being edited.
	 */
	protected final BasicStroke DRAW_STROKE = 
		new BasicStroke(
				GraphboardPreferences.getInt("highlightStrokeWidth", 6) - 3,
				BasicStroke.CAP_ROUND,
				BasicStroke.JOIN_ROUND);

	/**
	 * The color to use to draw the highlight around the text being edited.
	 */
	protected final Color DRAW_COLOR = GraphboardPreferences.getColor("highlightColor", Color.red);

	/**
	 * The last info item this controller hit. It is used to ensure that
	 * a double-click is on the same target.
	 */
	protected HitInfo lastHit;

	/**
	 * The HitInfo for the text being edited, or <tt>null</tt> if nothing is
	 * being edited.
	 */
	protected HitInfo targetItem;

	/**
	 * The FullInfo for the text being edited, or <tt>null</tt> if nothing is
	 * being edited.
	 */
	protected ItemInfo targetInfo;

	/**
	 * Construct a new <tt>TextEditController</tt>.
	 *
	 * @param component the component to control.
	 * @param graphboard the actual graphboard that this is being used 
	 *        to edit text for.
	 */
	public TextEditController(VisualizationComponent component, Graphboard graphboard) {

		// The second argument is passed to AbstractController unexamined; its meaning is not
		// visible here.
		super(component, 10);

		this.graphboard = graphboard;
		// Registers for specificationChanged, specificationWasReplaced and sizeChanged so the edit
		// box follows the label when the model or view changes.
		component.addListener(this);

		text = new JTextArea();

		// Create and add an anonymous KeyAdapter.  It will commit the
		// text being edited upon encountering ENTER or TAB.  It will
		// insert a line break into the text upon Shift-ENTER or Alt-ENTER,
		// and restore the old text upon ESCAPE.
		text.addKeyListener(
			new KeyAdapter() {
				
				public void keyReleased(KeyEvent ke) {
					adjustTextSizeForContent();
				}

				public void keyPressed(KeyEvent ke) {
					// SHIFT_MASK is tested before Alt, so Shift-Alt-ENTER takes the Shift branch
					// and replaces the selection rather than appending at the end.
					boolean shiftDown = (ke.getModifiers() & InputEvent.SHIFT_MASK) > 0;

					if ((ke.getKeyCode() == KeyEvent.VK_ENTER) && shiftDown) {
						// Insert a line break when the shift key is 
						// down and ENTER is pressed.
						text.replaceSelection("\n");
					}
					else if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
						// Permit escape to undo the adjustment (only to
						// the edited text; not to any changes already allowed
						// due to the preview capability).
						text.setText(getOldText());
						// The restored text equals the target's current text, so the commit
						// applies no action and only ends editing.
						commitEditing();
					}
					else if (ke.isAltDown() && ke.getKeyCode() == KeyEvent.VK_ENTER) {
						// Append a line break when the alt key
						// is down and ENTER is pressed.
						text.append("\n");
					}
					else if (ke.getKeyCode() == KeyEvent.VK_TAB || ke.getKeyCode() == KeyEvent.VK_ENTER) {
						// When the TAB or ENTER key is pressed, apply the
						// change to the text.
						commitEditing();
					}
				}
			});

		// Create and add an anonymous MouseListener that will select all
		// text upon a double click on the text editor.
		text.addMouseListener(
			new MouseAdapter() {

				public void mouseClicked(MouseEvent e) {

					// A double click inside the editor selects everything; consuming it keeps the
					// same click from acting further.
					if (e.getClickCount() >= 2) {
						text.selectAll();
						e.consume();
					}
					else {
						super.mouseClicked(e);
					}
				}
			});

		// Create and add an anonymous FocusAdapter that will apply any
		// text change when the text component loses the focus.
		text.addFocusListener(
			new FocusAdapter() {

				public void focusLost(FocusEvent fe) {
					// When the focus is lost, just commit.
					if (fe.getSource() == text) {
						// Leaving the editor applies the typed text; Escape and Enter avoid a
						// second commit because setTargetItem does nothing once the target is
						// already null.
						commitEditing();
					}
				}
			});

	}

	/**
	 * Commit the changes represented in the text editor to the specification
	 * hierarchy.
	 */
	protected void commitEditing() {

		// Replace the actual text; get back the HitInfo for the new text.
		HitInfo hi = (targetItem == null) ? null : targetItem.replaceText(text.getText());

		// Terminate editing.
		setTargetItem(null);

		// Create a selection of the new element if nothing else has been selected.
		if ((null == graphboard.getModel().getHitItem()) && (hi != null)) {
			// Selection is restored only when the model reports no hit item, so a selection the
			// user has just made is not overwritten.
			graphboard.select(hi, ElementSelectionLevel.ALL);
		}
	}

	/**
	 * Return the current text of the target item, used to cancel an edit.
	 */
	protected String getOldText() {
		// Throws if called while nothing is being edited; only the key handler calls it, and the
		// editor is only in the view while a target exists.
		return targetItem.getTextContent();
	}
	
	public void paintOverlay(Graphics2D g) {

		// If there has been an attempt to edit some text, show the
		// highlight around the text area.
		if (isReadyForEvent() && (targetItem != null)) {
			// Find the rectangle for this text component, expand it
			// by half the stroke width so that the line will still show,
			// and draw the highlight rectangle. 
			Rectangle2D bb = RectangleUtilities.expand(text.getBounds(), DRAW_STROKE.getLineWidth() / 2);

			// The stroke is restored afterwards so later overlay painting is not drawn with the
			// highlight width; the color is left changed.
			Stroke oldStroke = g.getStroke();
			g.setColor(DRAW_COLOR);
			g.setStroke(DRAW_STROKE);

			g.draw(bb);

			g.setStroke(oldStroke);
		}
	}
	
	public JComponent getComponent() {
		return text;
	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Handle a mouse click by checking for double-click and setting the target
	 * item (where to edit text) accordingly.
	 */
	public void mouseClicked(MouseEvent e) {

		// Clicks are ignored while the controller is not ready, so no edit starts and no commit
		// happens.
		if (!isReadyForEvent()) {
			return;
		}
		
		if (e.getButton() != MouseEvent.BUTTON1) {
			return;
		}
		
		// This can be a click or a double-click. Get the hit item from
		// the model, if there is one.
		HitInfo hit = graphboard.getModel().getHitItem();

		// If the hit item on this click is the same as on the previous
		// click, a double-click can occur.
		boolean hitDouble = (lastHit == hit);

		// Update the last hit to the item hit on this event.
		lastHit = hit;

		// If the item hit on this click is already the target item, 
		// there is nothing to do.
		if (hit == targetItem) {
			// Clicking the label already being edited keeps the edit open instead of committing
			// it.
			return;
		}

		// If the item hit on this click is a candidate for editing, this
		// is a double click, and the previous click was on the same item,
		// set the hit to be the target item.
		if (isEditable(hit) && hitDouble) {

			// Starting an edit on one label first applies any pending text of the previous label
			// inside setTargetItem.
			setTargetItem(hit);
			// ScrollBars would also respond to this event, so consume it
			e.consume();
		}
		else {
			// If we don't have an item to target, commit to get rid of possible old 
			// selections.
			commitEditing();
		}

	}

	/**
	 * Return True if the hit item is non-null and represents a text item
	 * that can be edited.
	 */
	protected boolean isEditable(HitInfo hit) {

		// Return true if the hit is non-null, is text, and belongs to a
		// LabelSpecification.
		return (hit != null)
			&& hit.getHitClass().isText()
			&& (hit.getSpecification() instanceof LabelSpecification);
	}

	/**
	 * Update the <code>hitItem</code> if it is modified in some way.  
	 *
	 */
	public void specificationChanged(SpecificationChangeEvent event) {

		// If there is a target item, the user was editing it, so it should
		// still exist.  Find the closest match for it and set it as the target.
		if (targetItem != null) {
			// Model changes create new HitInfo objects, so the target is re-found; a different
			// match causes pending text to be applied first.
			setTargetItem(component.getHitDetector().searchForClosestMatch(targetItem));			
		}
	}

	public void specificationWasReplaced() {
		if (targetItem != null) {
			setTargetItem(null);
		}
	}

	public void sizeChanged() {
		if (targetItem != null) {						
			// Resizing moves the label on screen, so the target is re-found and the editor
			// reinstalled at the new screen position.
			setTargetItem(component.getHitDetector().searchForClosestMatch(targetItem));		
		}
	}
	
	/**
	 * Set the target item.  This removes any existing component and installs
	 * a new one for the given <code>HitInfo</code>.
	 */
	public void setTargetItem(HitInfo targetItem) {

		// Setting the same target again is a no-op, which also makes repeated commits with null
		// harmless.
		if (this.targetItem != targetItem) {

			// If there is a target item and its text has been changed, modify the
			// visualization to reflect the change to the text.
			modifyVisualizationForExistingText();

			// If getFullInfo throws, the target and its info are cleared and the editor is removed.
			if (targetItem != null) {

				try {
					this.targetItem = targetItem;
					this.targetInfo = component.getHitDetector().getFullInfo(targetItem);

					// Install the component for the new target item.
					installComponent();

				}
				catch (VisualizationException ve) {
					Log.warning("Error getting info for text: " + ve);
					this.targetItem = null;
					this.targetInfo = null;
					removeComponent();
				}
			}
			else {
				this.targetItem = null;
				this.targetInfo = null;

				// Remove it from the JComponent.
				removeComponent();
			}

			// Make the component repaint its overlay for the change.
			component.repaintOverlay();
		}
	}

	protected void removeComponent() {
		// The editor component is reused; it is only taken out of the view, never recreated.
		component.getJComponent().remove(text);
	}

	/**
	 * Build the view by adding a component for editing the text represented
	 * by the target item.  The view is updated to operate on the target item.
	 */
	protected void installComponent() {

		// Get the bounds for the text.  Uses only the first shape of multiple.
		Rectangle bounds = this.targetItem.getShapes()[0].getBounds();

		// Change the bounds from visualization bounds to screen (pixel)
		// bounds by taking into account the navigation transform of the view.
		Rectangle screenBounds = this.component.getNavigation().fromVisToScreen(bounds);

		// Set the text into the text area for editing.
		text.setText(this.targetItem.getTextContent());

		// Set the colors for the text area.
		Color fg = (Color)targetInfo.get(ItemInfo.FOREGROUND_COLOR_KEY);
		if (fg != null) {
			text.setForeground(fg);
		}
		
		Color bg = (Color)targetInfo.get(ItemInfo.BACKGROUND_COLOR_KEY);
		// Backgrounds with alpha at or below 128 would let the plot show through the editor, so
		// white is used instead.
		if ((bg != null) && (bg.getAlpha() > 128)) {
			text.setBackground(bg);
		}
		else {
			text.setBackground(Color.white);
		}

		// The font is needed for the display of text and calculation of its
		// width.  First, set the font...
		Font f = (Font)targetInfo.get(ItemInfo.FONT_KEY);
		if (f != null) {
			text.setFont(f);
		}

		// Record the preferred width and height for the text.
		Dimension prefSize = text.getPreferredSize();

		// Place the text area at the left of the existing text, vertically
		// centered over it.
		int adjust = (int) ((screenBounds.getHeight() - prefSize.getHeight()) / 2);
		// The one-pixel downward nudge is added after centring; for a 30-pixel label and a
		// 20-pixel editor the offset is 5, giving y + 6.
		text.setLocation(screenBounds.x, screenBounds.y + adjust + 1);
		text.setSize(prefSize);

		// Put the new TextArea into the view, if necessary.
		if (! component.getJComponent().isAncestorOf(text)) {
			// installComponent runs on every target change, so the check keeps the editor from
			// being added twice.
			component.getJComponent().add(text);
		}

		component.getJComponent().validate();

		// Select all text and move the focus to the editing component.
		text.selectAll();
		text.requestFocus();

		// The label's own selection is cleared while it is edited; commitEditing reselects the new
		// label afterwards.
		graphboard.clearSelection();
	}

	/**
	 * Respond to changes in the size/content of the text by adjusting the size
	 * of the text area so that its content fits and is centered over the existing
	 * text element.
	 */
	protected void adjustTextSizeForContent() {

		// Get the preferred and actual size of the text area holding this label.
		Dimension prefSize = text.getPreferredSize();
		Dimension size = text.getSize();

		// Half the growth moves the editor left or up, keeping it centred: growth from 100 to 120
		// pixels shifts x by 10.
		int widthDiff = (int) (prefSize.getWidth() - size.getWidth()) / 2;
		int heightDiff = (int) (prefSize.getHeight() - size.getHeight()) / 2;

		// Move the JComponent if needed.  This keeps the component centered
		// as the text size increases. 
		if (widthDiff > 0 || heightDiff > 0) {

			Point location = text.getLocation();

			// Shrinking never moves or shrinks the editor; it only grows.
			if (widthDiff > 0) {
				location.x -= widthDiff;
			}

			if (heightDiff > 0) {
				location.y -= heightDiff;
			}

			text.setLocation(location);
			text.setSize(prefSize);

			this.component.repaintOverlay();
		}
	}

	/**
	 * If the text has changed for the target item, modify the visualization
	 * in order to reflect the change of text.
	 *
	 */
	protected void modifyVisualizationForExistingText() {
	 
		// Nothing to modify for this check if there is no target item.
		if (targetItem == null) {
			return;
		}

		// Compare the text of the target item to the text held in the editing 
		// component.  If they are the same, nothing is modified.  If they are not
		// the same, the new text gets applied into the visualization (which
		// changes the existing target item).
		if (!text.getText().equals(targetItem.getTextContent())) {

			// Build an action that sets the new text on the label.
			LabelSpecification labelSpec = (LabelSpecification) targetItem.getSpecification();
			SetLabelAction action = new SetLabelAction(labelSpec, text.getText());

			try {
				
				// The action changes the model, which invalidates the target
				// item and target info, so clear them first.
				targetItem = null;
				// Both fields are cleared before apply, because the model change fires
				// specificationChanged, which would otherwise search for the old target and
				// recurse into this method.
				targetInfo = null;
				// On failure the typed text is lost from the model and the target stays cleared.
				graphboard.getModel().apply(action);
			}
		 	catch (NviznModelException nve) {
				graphboard.getErrorHandler().handleThrowable(nve);
			}
		}
	}
    
  }
