/*
 * Supplies pattern swatch images for the pattern palette: the constructor has a loader fill this
 * model's palette parameters using the pattern prefix, and getIcon wraps getImage, which loads a
 * PNG from a classpath folder for the requested size (16 or 32), named by pattern index.
 */
package com.qualara.vis.graphboard.paletteChoice.patternChoice;

import com.qualara.vis.graphboard.paletteChoice.PaletteModel;
import com.qualara.vis.graphboard.paletteChoice.colorChoice.ColorChoicePaletteLoader;
import com.qualara.vis.util.Log;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Manages available patterns.
 *
 */
public class PatternChoiceModel extends PaletteModel {
	
	private static final String PREFIX = "palette-pattern-";

	public PatternChoiceModel() {
		ColorChoicePaletteLoader loader = new ColorChoicePaletteLoader(PREFIX);
		loader.loadPaletteParameters(this);
	}

	public Icon getIcon(int index, int size) {
		assert size == 16 || size == 32;
		Log.entering(index, size);
		ImageIcon icon = new ImageIcon(getImage(index, size));
		Log.exiting(icon);
		return icon;
	}
	
	public Image getImage(int index, int size) {
		assert size == 16 || size == 32;
		Log.entering(index, size);
		// For example, index 5 at size 16 resolves to .../resource/16/patternImage5.png; the
		// folder and file name must match what PatternImageWriter writes.
		String url = "/com/qualara/vis/graphboard/paletteChoice/resource/" + size + "/patternImage" + index + ".png";
		Log.finest(url);
		URL imageUrl = getClass().getResource(url);
		Log.finest(String.valueOf(imageUrl));
		
		Image image = Toolkit.getDefaultToolkit().getImage(imageUrl);
		Log.exiting(image);
		return image;
	}

}
