package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.vismodel.ElementSelectionLevel;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Common supertype for palette choice items displaying content in a button. The
 * content is usually choice-specific, such as a shape or an aspect ratio
 * rectangle.
 */
public abstract class PaletteButtonItem extends PaletteItem implements NviznModelEventListener {
	/**
	 * Package-private so subclasses in this package can update the button directly.
	 */
	JButton mainButton;
	protected Graphboard graphboard;
	private final NviznModel model;
	private final int iconWidth;

	/**
	 * 
	 * 
	 * @param mainAction
	 *            action to build the palette
	 * 
	 * @param newIconWidth
	 *            the width of the icon create. Null means use the default
	 */
	protected PaletteButtonItem(String name, Action mainAction,
			PaletteItemModifyAction modifyAction, Graphboard g,
			String hoverText, String defaultActionCommand,
			boolean hasAutomaticAction, Integer newIconWidth) {
		super(name, mainAction, modifyAction, hasAutomaticAction, false);
		this.graphboard = g;
		model = g.getModel();
		// Listens to the model for the item's lifetime; modelChanged decides enablement.
		model.addListener(this);
		// A null width falls back to ITEM_HEIGHT, giving a square content area.
		iconWidth = newIconWidth == null ? ITEM_HEIGHT : newIconWidth;
		makeMainButton(hoverText, defaultActionCommand);
	}

	/**
	 * Constructor taking one less arg --- specifically for the sake of
	 * subclasses that don't care about the iconWidth. If iconWidth does not
	 * need to be overridden and made specific, it will be equal to ITEM_HEIGHT.
	 * 
	 * @param mainAction
	 * @param modifyAction
	 * @param g
	 * @param hoverText
	 * @param defaultActionCommand
	 * @param hasAutomaticAction
	 */
	protected PaletteButtonItem(String name, Action mainAction,
			PaletteItemModifyAction modifyAction, Graphboard g,
			String hoverText, String defaultActionCommand,
			boolean hasAutomaticAction) {
		this(name, mainAction, modifyAction, g, hoverText,
				defaultActionCommand, hasAutomaticAction, null);
	}

	public JButton getMainButton() {
		return mainButton;
	}

	protected void makeMainButton(String hover, String initialActionCommand) {
		mainButton = new JButton(makeShowChoiceWindowAction());
		setPaletteStyleOnButton(mainButton);
		// Starts disabled until a model change event enables it for a suitable hit item.
		mainButton.setEnabled(false);
		if (hover != null) {
			mainButton.setToolTipText(hover);
		}
		// The command must be set before updateMainButton, because subclasses draw their content
		// from it.
		mainButton.setActionCommand(initialActionCommand);
		updateMainButton();
	}

	protected void updateMainButton() {
		mainButton.setIcon(new ImageIcon(createImage()));
	}

	protected HitInfo getHitInfo() {
		return model.getHitItem();
	}

	public JComponent makeWrappedComponent() {
		PaletteItemWrapper wrapper = new PaletteItemWrapper(mainButton);
		return wrapper;
	}

	protected ElementSelectionLevel getElementSelectionLevel() {
		return model.getElementSelectionLevel();
	}

	/**
	 * The background image for buttons which choose one of a number of choices
	 * as opposed to toggle buttons, which toggle.
	 */
	protected BufferedImage createImage() {

		// The image is wider than iconWidth by the chooser-arrow area; content is drawn first so
		// the arrow stays on top.
		BufferedImage image = makeBufferedImageWithAreaForChoooserArrow(iconWidth);
		Graphics2D g2d = image.createGraphics();
		setAntiAliasing(g2d);
		drawButtonContent(g2d, iconWidth);
		drawChooserArrow(g2d, iconWidth);
		// Disposing frees the graphics context; the image is still valid afterwards.
		g2d.dispose();
		return image;
	}

	/**
	 * @param g2d
	 *            the graphics2D to draw content
	 * @param buttonWidth
	 *            the width of the button, including the chooser arrow on the
	 *            right.
	 */
	protected abstract void drawButtonContent(Graphics2D g2d, int buttonWidth);

}
