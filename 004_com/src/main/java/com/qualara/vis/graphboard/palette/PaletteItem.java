/*
 * Builds a palette control from a main button and, optionally, a drop-down arrow button, both held
 * in a transparent panel that flows left to right. Subclasses supply the main button, the current
 * command string and the icon image. Picking from the arrow first runs the optional modifier, and
 * fires the shared action with the current command only when the modifier returns true. The class
 * also finds which style specification a hit targets. It installs arrow, Escape, Enter and Tab key
 * bindings for a combo box; the arrow and Escape actions use the combo field, which a subclass
 * must set before those keys are pressed.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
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
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public abstract class PaletteItem {
	/**
	 * Read once, when the class loads, from the "palette-icons-big" preference: 32 pixels if set,
	 * otherwise 16. All icon, arrow and border sizes below scale from it.
	 */
	public static final int ITEM_HEIGHT = GraphboardPreferences.getBoolean("palette-icons-big", false) ? 32 : 16;
	private static final int BORDER = 3;
	private Color openPaletteArrowColor = Color.black;
	private final boolean choiceActionInvokesWindow;
	private final boolean choiceIconNeedsSpacing;
	protected final PaletteItemModifyAction modifier;
	protected final Action action;
	protected final String key;
	protected JComboBox combo;
	protected boolean isChangeInternal;
	protected boolean isNavigating;
	protected String originalValue;

	protected PaletteItem(String key, Action action, PaletteItemModifyAction modifier, boolean choiceActionInvokesWindow,
			boolean choiceIconNeedsSpacing) {
		this.key = key;
		this.modifier = modifier;
		this.action = action;
		this.choiceActionInvokesWindow = choiceActionInvokesWindow;
		this.choiceIconNeedsSpacing = choiceIconNeedsSpacing;
	}

	/**
	 * The command string is parsed as a color name; anything ColorNaming cannot turn into a color
	 * shows as black.
	 */
	public Color getStateAsColor() {
		Color color = ColorNaming.toColor(getActionCommand());
		return color == null ? Color.black : color;
	}

	protected void setOpenPaletteArrowColor(Color color) {
		this.openPaletteArrowColor = color;
	}

	public JComponent makeJointComponent(String toolTip) {
		return new PaletteItemWrapper(getMainButton(toolTip), makeChoiceButton(toolTip));
	}

	public JComponent makeSingleChoiceComponent(String toolTip, JButton dropDownButton) {
		dropDownButton.setToolTipText(toolTip);
		return new PaletteItemWrapper(createImage(), dropDownButton);
	}

	public abstract String getActionCommand();

	public abstract void setActionCommand(String command);

	/**
	 * Nothing fires when the modifier is null or returns false. The command is read after the
	 * modifier runs, so a value the modifier stored through setActionCommand is the one sent.
	 */
	public void doChoiceAction(JComponent comp) {
		if (this.modifier != null && this.modifier.doModification(this, comp)) {
			String cmd = getActionCommand();
			this.action.actionPerformed(new ActionEvent(comp, 0, cmd));
		}
	}

	protected void doChoiceAction() {
		doChoiceAction(getMainButton());
	}

	public abstract JComponent getMainButton();

	private JComponent getMainButton(String toolTip) {
		JComponent button = getMainButton();
		if (toolTip != null) {
			button.setToolTipText(toolTip);
		}
		return button;
	}

	/**
	 * The arrow icon is drawn in the button's foreground color. The button's enabled state is then
	 * tied to the main button's.
	 */
	protected JButton makeChoiceButton(String toolTip) {
		final JButton choiceButton = new JButton(makeShowChoiceWindowAction());
		choiceButton.setContentAreaFilled(false);
		BufferedImage image = makeChoiceImage(choiceButton.getForeground());
		choiceButton.setIcon(new ImageIcon(image));
		if (choiceIconNeedsSpacing) {
			choiceButton.setBorder(new EmptyBorder(0, ITEM_HEIGHT / 16, 0, 0));
		} else {
			choiceButton.setBorder(null);
		}
		choiceButton.setFocusable(true);

		setPaletteStyleOnButton(choiceButton);

		// The listener only sees later "enabled" changes, so the current state is copied once more
		// at the end.
		final JComponent main = getMainButton();
		main.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("enabled")) {
					choiceButton.setEnabled(main.isEnabled());
				}
			}
		});
		if (toolTip != null) {
			choiceButton.setToolTipText(toolTip);
		}
		choiceButton.setEnabled(main.isEnabled());
		return choiceButton;
	}

	/**
	 * The source of the event becomes the invoker passed to the modifier. When the choice opens a
	 * window, the work is queued with invokeLater so that it runs after the current click has been
	 * processed.
	 */
	protected AbstractAction makeShowChoiceWindowAction() {
		return new AbstractAction() {
			public void actionPerformed(ActionEvent evt) {
				final JComponent comp = (JComponent) evt.getSource();
				if (choiceActionInvokesWindow) {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							doChoiceAction(comp);
						}
					});
				} else {
					doChoiceAction(comp);
				}
			}
		};
	}

	/**
	 * Gives a bare arrow image half as wide as it is tall, for example 8 by 16 pixels. It also
	 * stores the given color as the arrow color that drawChooserArrow uses.
	 */
	private BufferedImage makeChoiceImage(Color c) {
		int width = ITEM_HEIGHT / 2;
		this.openPaletteArrowColor = c;
		BufferedImage image = new BufferedImage(width, ITEM_HEIGHT, BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2d = image.createGraphics();
		drawChooserArrow(g2d, 0);
		g2d.dispose();
		return image;
	}

	/**
	 * Leaves room for the content, the border and the arrow. With ITEM_HEIGHT 16 and a width of
	 * 20, the result is 20 + 1 + 3 + 8 = 32 pixels.
	 */
	protected BufferedImage makeBufferedImageWithAreaForChoooserArrow(int width) {
		int finalWidth = addBorderWidths(width) + ITEM_HEIGHT / 2;
		return new BufferedImage(finalWidth, ITEM_HEIGHT, BufferedImage.TYPE_4BYTE_ABGR);
	}

	private int addBorderWidths(int width) {
		return width + ITEM_HEIGHT / 16 + BORDER;
	}

	/**
	 * Draws a filled, downward-pointing triangle centred vertically. With ITEM_HEIGHT 16, w is 8
	 * and myH is 4, so the corners are (0,6), (9,6) and (5,10). A positive offset shifts the
	 * graphics right by the bordered content width minus one, and that shift stays on g2d
	 * afterwards.
	 */
	protected void drawChooserArrow(Graphics2D g2d, int offset) {
		int w = ITEM_HEIGHT / 2;
		int myH = ITEM_HEIGHT / 4;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(openPaletteArrowColor);
		if (offset > 0) {
			g2d.translate(addBorderWidths(offset) - 1, 0);
		}
		int[] x = { 0, w + 1, 1 + w / 2 };
		int[] y = { (ITEM_HEIGHT - myH) / 2, (ITEM_HEIGHT - myH) / 2, (ITEM_HEIGHT + myH) / 2 };
		g2d.fillPolygon(x, y, 3);
	}

	protected abstract BufferedImage createImage();

	/**
	 * Removes the text, keeps a BORDER-pixel empty margin, and shows focus and rollover feedback
	 * without painting a border.
	 */
	public static void setPaletteStyleOnButton(AbstractButton button) {
		button.setText(null);
		button.setBorder(new EmptyBorder(BORDER, BORDER, BORDER, BORDER));
		button.setFocusPainted(true);
		button.setFocusable(true);
		button.setRolloverEnabled(true);
		button.setBorderPainted(false);
	}

	/**
	 * Unlike doChoiceAction, this skips the modifier and makes the item itself the event source.
	 */
	public void fireAction() {
		this.action.actionPerformed(new ActionEvent(this, 0, getActionCommand()));
	}

	/**
	 * Returns null when there is no hit or the hit's specification is not a visual one. A null
	 * subtype is looked up as the empty string. The "Labeling" subtype of an element goes to its
	 * first labeling descendant; any other subtype without a style of its own falls back to the
	 * main style.
	 */
	protected StyleSpecification getTargetedStyle(HitInfo hit) {
		if (hit == null) {
			return null;
		}
		Specification spec = hit.getSpecification();
		if (spec instanceof AbstractVisualSpecification) {
			String theType = hit.getSubType() == null ? "" : hit.getSubType();
			AbstractVisualSpecification vizSpec = (AbstractVisualSpecification) spec;
			StyleSpecification styleSpec = vizSpec.getStyle(theType);
			if (vizSpec instanceof ElementSpecification && "Labeling".equals(theType)) {
				return getLabelingStyle((ElementSpecification) vizSpec);
			}
			return styleSpec == null ? vizSpec.getMainStyle() : styleSpec;
		}
		return null;
	}

	/**
	 * Only the first labeling descendant is used; an element with none gives null.
	 */
	private StyleSpecification getLabelingStyle(ElementSpecification spec) {
		Class<LabelingSpecification> typeOfSpec = LabelingSpecification.class;
		LabelingSpecification[] labelings = spec.findDescendantsOfType(typeOfSpec);
		if (labelings.length < 1) {
			return null;
		}
		return (StyleSpecification) labelings[0].getStyle();
	}

	/**
	 * Closes the popup and asks the listener to refresh, passing a null event.
	 */
	private class ResetAction extends AbstractAction {
		NviznModelEventListener listener;

		public ResetAction(NviznModelEventListener listener) {
			this.listener = listener;
		}

		public void actionPerformed(ActionEvent ae) {
			combo.setPopupVisible(false);
			listener.modelChanged(null);
		}
	}

	/**
	 * Steps the selection and wraps at both ends. With 5 items, moving up from index 0 gives -1,
	 * which becomes 4; moving down from index 4 gives 5, which becomes 0.
	 */
	private class NavigateAction extends AbstractAction {
		int increment;

		NavigateAction(int increment) {
			this.increment = increment;
		}

		public void actionPerformed(ActionEvent ae) {
			isNavigating = true;
			if (!combo.isPopupVisible()) {
				combo.setPopupVisible(true);
			}
			int newSelected = combo.getSelectedIndex() + increment;
			if (newSelected < 0) {
				newSelected = combo.getModel().getSize() - 1;
			} else if (newSelected >= combo.getModel().getSize()) {
				newSelected = 0;
			}
			combo.setSelectedIndex(newSelected);
		}
	}

	/**
	 * Binds keys in the component's default input map. Enter and Tab map to "replace", which this
	 * method does not put in the action map.
	 */
	protected void addCommonKeyBindingsOnCombo(JComponent component, NviznModelEventListener listener) {
		InputMap inputMap = component.getInputMap();
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "replace");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0), "replace");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "reset");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "up");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "down");
		ActionMap actionMap = component.getActionMap();
		actionMap.put("reset", new ResetAction(listener));
		actionMap.put("up", new NavigateAction(-1));
		actionMap.put("down", new NavigateAction(1));
	}

	protected final static class PaletteItemWrapper extends JPanel {

		PaletteItemWrapper(JButton button) {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			add(button);
			button.setBorder(new EmptyBorder(BORDER, BORDER, BORDER, BORDER));
			setProperties();
		}

		PaletteItemWrapper(BufferedImage image, JButton button) {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			if (image != null) {
				button.setIcon(new ImageIcon(image));
			}
			add(button);
			button.setBorder(new EmptyBorder(BORDER, BORDER, BORDER, BORDER));
			setProperties();
		}

		/**
		 * The inner side of each border is zero, so the main component and the arrow sit next to
		 * each other with no gap.
		 */
		PaletteItemWrapper(JComponent comp, JButton button) {
			super(new FlowLayout(FlowLayout.LEFT, 0, 0));
			add(comp);
			add(button);
			comp.setBorder(new EmptyBorder(BORDER, BORDER, BORDER, 0));
			button.setBorder(new EmptyBorder(BORDER, 0, BORDER, BORDER));
			setProperties();
		}

		private void setProperties() {
			setOpaque(false);
			setAlignmentX(0.5F);
			setAlignmentY(0.5F);
		}

		/**
		 * The height is capped at the preferred height plus 4, so a container that stretches its
		 * children cannot make the item much taller.
		 */
		@Override
		public Dimension getMaximumSize() {
			Dimension preferredSize = getPreferredSize();
			return new Dimension(preferredSize.width, preferredSize.height + 4);
		}
	}

	protected void setAntiAliasing(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	}
}
