/*
 * Serves as the base for a palette control made of a main button, supplied by a subclass, and a
 * small arrow button beside it. A subclass provides the main button and keeps the current value as
 * an action-command string. Pressing the arrow runs the PaletteItemModifyAction, and when that
 * reports a change, the shared Action is fired with the new command. makeChoiceButton draws the
 * arrow at ITEM_HEIGHT and keeps its enabled state tied to the main button. getTargetedStyle helps
 * subclasses find the StyleSpecification of a hit element.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.ColorNaming;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public abstract class PaletteItem {

	/**
	 * Read once, at class initialization, from the palette-icons-big preference, giving 32 or 16.
	 * Every icon size in this hierarchy is derived from it.
	 */
	public static final int ITEM_HEIGHT = GraphboardPreferences.getBoolean("palette-icons-big", false) ? 32 : 16;
	/**
	 * When true, the arrow's work is queued on the event thread rather than run inside the click
	 * handler.
	 */
	private final boolean choiceActionInvokesWindow;
	private final boolean choiceIconNeedsSpacing;
	/**
	 * May be null, in which case pressing the arrow does nothing.
	 */
	protected final PaletteItemModifyAction modifier;
	protected final Action action;
	protected final String key;

	protected PaletteItem(String theKey, Action theAction,
			PaletteItemModifyAction theModifier,
			boolean doesChoiceActionInvokeWindow,
			boolean doesChoiceIconNeedsSpacing) {

		key = theKey;
		modifier = theModifier;
		action = theAction;
		choiceActionInvokesWindow = doesChoiceActionInvokeWindow;
		choiceIconNeedsSpacing = doesChoiceIconNeedsSpacing;

	}
	
	/**
	 * Treats the current action command as a color name and converts it through ColorNaming.
	 */
	public Color getStateAsColor() {
		return ColorNaming.toColor(getActionCommand());
	}
	
	/**
	 * Each call builds a new wrapper and adds another enabled-state listener to the main button.
	 * If a subclass returns the same main button each time, Swing moves that button out of any
	 * earlier wrapper.
	 */
	public JComponent makeJointComponent(String theToolTip) {
		JComponent mainButton = getMainButton(theToolTip);
		JButton choiceButton = makeChoiceButton(theToolTip);
		return new PaletteItemWrapper(mainButton, choiceButton);

	}

	public JComponent makeSingleChoiceComponent(String theToolTip) {
		JComponent mainButton = getMainButton(theToolTip);
		JButton choiceButton = makeChoiceButton(theToolTip);
		return new PaletteItemWrapper(mainButton, choiceButton);
	}

	public abstract String getActionCommand();

	public abstract JComponent getMainButton();

	public abstract void setActionCommand(String theActionCommand);

	/**
	 * The Action fires only when doModification returns true. The event's source is the arrow that
	 * was pressed, its id is 0, and it carries the command as it stands after the modification.
	 */
	protected void doChoiceAction(JComponent source) {
		if (modifier == null) {
			return;
		}
		if (modifier.doModification(this, source)) {
			String actionCommand = getActionCommand();
			ActionEvent actionEvent = new ActionEvent(source, 0,
					actionCommand);
			action.actionPerformed(actionEvent);
		}
	}

	private JComponent getMainButton(String theToolTip) {
		JComponent mainButton = getMainButton();
		if (theToolTip != null) {
			mainButton.setToolTipText(theToolTip);
		}
		return mainButton;
	}

	protected JButton makeChoiceButton(String theToolTip) {
		final JButton choiceButton = new JButton(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				final JComponent trigger = (JComponent) e.getSource();
				if (choiceActionInvokesWindow) {
					
					// Posts the choice to run after the current click handling returns. The button
					// therefore finishes processing its press before any window that the modifier
					// opens takes over.
					SwingUtilities.invokeLater(new Runnable() {

						public void run() {
							doChoiceAction(trigger);
						}

					});
				} else {
					doChoiceAction(trigger);
				}
			}
		});
		choiceButton.setContentAreaFilled(false);
		// The triangle is painted once, in the button's foreground color at this moment. Later
		// foreground changes do not repaint it.
		BufferedImage icon = makeChoiceImage(choiceButton.getForeground());
		choiceButton.setIcon(new ImageIcon(icon));
		if (choiceIconNeedsSpacing) {
			choiceButton.setBorder(new EmptyBorder(0, ITEM_HEIGHT / 16, 0, 0));
		} else {
			choiceButton.setBorder(null);
		}
		choiceButton.setFocusable(true);
		setPaletteStyleOnButton(choiceButton);
		final JComponent mainButton = getMainButton();
		// JComponent.setEnabled fires the "enabled" property. This listener makes the arrow follow
		// every later enable or disable of the main button.
		mainButton.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("enabled")) {
					choiceButton.setEnabled(mainButton.isEnabled());
				}
			}

		});
		if (theToolTip != null) {
			choiceButton.setToolTipText(theToolTip);
		}
		// Copies the main button's current state, because the listener above only sees changes
		// made after it was added.
		choiceButton.setEnabled(mainButton.isEnabled());
		return choiceButton;
	}

	private BufferedImage makeChoiceImage(Color foregroundColor) {
		// Builds a downward triangle. At ITEM_HEIGHT 16, width1 is 8 and width2 is 4, giving
		// points (0,6), (9,6) and (4,10) in an 8×16 image. The point at x = 9 lies past the edge
		// and is clipped.
		int width1 = ITEM_HEIGHT / 2;
		int width2 = width1 / 2;
		BufferedImage image = new BufferedImage(width1, ITEM_HEIGHT,
				BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = image.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(foregroundColor);
		int[] xPoints = new int[] { 0, width1 + 1, (width1 / 2) };
		int[] yPoints = new int[] { (ITEM_HEIGHT - width2) / 2,
				(ITEM_HEIGHT - width2) / 2, (ITEM_HEIGHT + width2) / 2, };
		g2d.fillPolygon(xPoints, yPoints, 3);
		g2d.dispose();
		return image;
	}

	public static void setPaletteStyleOnButton(AbstractButton theButton) {
		theButton.setText(null);
		theButton.setContentAreaFilled(false);
		theButton.setBorder(new EmptyBorder(3, 3, 3, 3));
		theButton.setFocusPainted(true);
		theButton.setRolloverEnabled(true);
		theButton.setBorderPainted(false);
	}

	public void fireAction() {
		action.actionPerformed(new ActionEvent(this, 0, getActionCommand()));
	}

	/**
	 * FlowLayout with zero gaps, plus borders with no inner inset on the facing sides, place the
	 * two buttons flush against each other.
	 */
	private static final class PaletteItemWrapper extends JPanel {

		PaletteItemWrapper(JComponent mainButton, JButton choiceButton) {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			add(mainButton);
			add(choiceButton);
			setOpaque(false);
			setAlignmentX(0.5f);
			setAlignmentY(0.5f);
			mainButton.setBorder(new EmptyBorder(3, 3, 3, 0));
			choiceButton.setBorder(new EmptyBorder(3, 0, 3, 3));
		}

        /**
         * Limits growth to the preferred width and 4 extra pixels of height, so layouts that
         * respect maximum size do not stretch the pair.
         */
        public Dimension getMaximumSize() 
        {
            Dimension preferredSize = getPreferredSize();
            return new Dimension(preferredSize.width, preferredSize.height + 4);
        }
        
	}
	
	/**
	 * Returns null when there is no hit or the hit's specification is not an
	 * AbstractVisualSpecification. A null subtype is treated as "". For an element with subtype
	 * "Labeling", the style of its first LabelingSpecification descendant is used; otherwise the
	 * subtype's style is used, falling back to the main style.
	 */
	protected StyleSpecification getTargetedStyle(HitInfo selectedElement) {
		if (selectedElement == null) {
			return null;
		}
		Specification elementSpecification = selectedElement.getSpecification();
		if (!(elementSpecification instanceof AbstractVisualSpecification)) {
			return null;
		}

		String subType = selectedElement.getSubType() == null ? ""
				: selectedElement.getSubType();
		AbstractVisualSpecification  vzSpec = (AbstractVisualSpecification )elementSpecification;
		StyleSpecification targetedStyle = vzSpec.getStyle(subType);
		if ((vzSpec instanceof ElementSpecification )
				&& ("Labeling".equals(subType))) {
			targetedStyle = getLabelingStyle((ElementSpecification) vzSpec);
		} else if (targetedStyle == null) {
			targetedStyle = vzSpec.getMainStyle();
		}

		return targetedStyle;
	}
	
	private StyleSpecification getLabelingStyle(ElementSpecification elementSpecification) {
		// Returns null when the element has no labeling descendant. Otherwise only the first match
		// found is used.
		LabelingSpecification[] labelSpecification = elementSpecification.findDescendantsOfType(LabelingSpecification.class);
		if (labelSpecification.length < 1) {
			return null;
		}
		return labelSpecification[0].getStyle();
	}
	
	protected void setAntiAliasing(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
	}
}
