/*
 * Base for single-row palettes. The constructor passes a non-floating flag and the given behavior
 * up, lets the subclass add its components in build, and then sets a left-aligned FlowLayout with
 * a 1-pixel horizontal gap and no vertical gap. Subclasses make their buttons with the helpers
 * here, which apply the palette button style, an optional icon from the palette resource directory
 * and an optional tooltip.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

/**
 * <p>
 * A palette is a toolbar displaying one or more buttons in a row or column.
 * <p>
 * Palettes are subclasses of {@link GraphboardToolBar}.
 */
public abstract class Palette extends GraphboardToolBar {

	protected Palette(String title, Graphboard g, Behavior behavior) {
		super(title, g, false, behavior);
		// build runs before the subclass's own constructor body and field initializers, so it must
		// not rely on instance fields of the subclass.
		build(g); //implemented in concrete classes.
		setLayout(new FlowLayout(FlowLayout.LEFT, 1, 0));
	}

	protected abstract void build(Graphboard g);

	protected JButton makeImageButton(Action action, String name, String hover) {
		JButton b = new JButton(action);
		try {
			URL iconURL = getClass().getResource("/com/qualara/vis/graphboard/palette/resource/" + name);
			Image image = Toolkit.getDefaultToolkit().getImage(iconURL);
			b.setIcon(new ImageIcon(image));
			PaletteItem.setPaletteStyleOnButton(b);
		} catch (Exception e) {
			//button will work but won't look pretty.
		}
		// A null hover leaves the button without a tooltip.
		if (hover != null) {
			b.setToolTipText(hover);
		}
		return b;
	}
	
	protected JButton makeImageButton(Action action, String hover) {
		JButton b = new JButton(action);
		PaletteItem.setPaletteStyleOnButton(b);
		if (hover != null) {
			b.setToolTipText(hover);
		}
		return b;
	}
	
	protected JToggleButton makeToggleButton(StatefulAction action, String hover) {
		JToggleButton b = new ToggleRespectingUI(action);
		if (hover != null) {
			b.setToolTipText(hover);
		}
		return b;
	}
	
	protected void addButton(Action action, String resourceName) {
		// resourceName is a message key, and its localized text becomes the button's tooltip.
		JButton b = makeImageButton(action, PaletteInternationalization.getLocalizedMessage(resourceName));	
		UiHelper.addEnterKeyToToggleButton(b);
		add(b);
	}
	
	protected String getInternationalizedString(String key) {
		return PaletteInternationalization.getLocalizedMessage(key);
	}

}
