package com.qualara.vis.graphboard.styleSheet.component;

import com.qualara.vis.graphboard.styleSheet.util.ImageResizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * ColorSwatch is an entitty that is intented to help style sheet table to draw pretty 
 * icons in "Colors" column.
 *
 */
public class ColorSwatch {

	/**
	 * slotWidthThreshold: if number of colors is too large, it's not proper to draw all colors into one row.
	 * 					   A threshold is needed to determine when to draw the colors into two rows.
	 */
	private final static int SLOT_WIDTH_THRESHOLD = 5; 

	/**
	 * The colors to draw on the swatch.
	 */
	private String colors = null;  
	
	/**
	 * Constructor.
	 * @param colors The colors presented on swatch icon. For example: "#BDE2FA; #9AC68E; #CB356E".
	 */
	public ColorSwatch(final String colors){
		// All whitespace is removed so that "#A; #B" and "#A;#B" parse the same way; a null
		// argument throws here.
		this.colors = colors.replaceAll("\\s", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Make a JLabel with color swatch icon on it.
	 * This icon consists of a list of colors.
	 * @param width 	JLabel's width, it is also the width of the swatch icon.
	 * @param height	JLabel's height, it represents the height of swatch icon.
	 * @return The JLabel which contains the swatch icon.
	 */
	public JLabel getColorSwatchesLabel(int width, int height) {
		JLabel ret = new JLabel();
		ret.setSize(new Dimension(width, height));
		ret.setPreferredSize(new Dimension(width, height));
		ret.setMinimumSize(new Dimension(width, height));
		ret.setMaximumSize(new Dimension(width, height));

		// Checked before parsing because splitting an empty string would give one empty entry, and
		// parseInt would then fail.
		if(colors == null || colors.length() == 0){
			ret.setText("   no swatch"); //$NON-NLS-1$
		}
		else{
			//parse "#BDE2FA;#9AC68E;#CB356E;" into string array
			if (colors.startsWith("#")){ //$NON-NLS-1$
				// Only the leading '#' is stripped here; the other ones go away when the string is
				// split on ";#" below.
				colors = colors.substring(1);			
			}
			if (colors.endsWith(";")){ //$NON-NLS-1$
				// A trailing ';' is dropped so the last entry has no separator stuck to it, e.g.
				// "BDE2FA;" becomes "BDE2FA".
				colors = colors.substring(0, colors.length()-1);
			}
			// Each entry must be a bare hex number with no '#', since the paint methods pass it
			// straight to Integer.parseInt with radix 16.
			String[] colorArray = colors.split(";#"); //$NON-NLS-1$
			// Sorting orders colors by their hex text, not by the order given, so equal inputs in
			// any order give the same swatch.
			Arrays.sort(colorArray);

			//the swatch is painted 8 pixels per color pair and later resized to the label size
			int swatchWidth = (colorArray.length % 2 ==0) ? colorArray.length * 8 : (colorArray.length + 1) * 4; 
			BufferedImage bf = null;
			int slotWidth = width / colorArray.length;
			// This is the width per slot if the colors were put in two rows; for example, a width
			// of 20 with 10 colors gives 20/5 = 4, which is below 5, so the label shows text
			// instead.
			if( (width / ((colorArray.length + 1) / 2 )) < SLOT_WIDTH_THRESHOLD){
				ret.setText("   etc.."); //$NON-NLS-1$
				return ret;
			}
			Dimension swatchesDimension = new Dimension(swatchWidth, height);
			// Each row is judged by integer division of the label width, so a width of 40 with 10
			// colors gives a slot of 4 and two rows.
			if(slotWidth < SLOT_WIDTH_THRESHOLD){
				//slotWidth : less than SLOT_WIDTH_THRESHOLD, paint swatch into 2 rows.
				bf = paintTwoRowOnDimension(colorArray, swatchesDimension);			
			}else {
				//slotWidth : large enough to paint swatch into 1 row
				bf = paintOneRowOnDimension(colorArray, swatchesDimension);
			}

			// The small painted swatch is stretched to the label size, so the cell size decides
			// the final pixel size.
			BufferedImage biResize = ImageResizer.resize(bf, new Dimension(width, height), false);
			ImageIcon ii = new ImageIcon(biResize);
			ret.setIcon(ii);
		}

		return ret;
	}

	/**
	 * Paint colors into a one-row dimension
	 * @param colorsInHex The array of colors which is in hex format.
	 * @param dimension The dimension that the colors draw in.
	 * @return A BufferedImage reflecting the dimension.
	 */
	private BufferedImage paintOneRowOnDimension(String[] colorsInHex, Dimension dimension){
		BufferedImage ret = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = ret.getGraphics();
		
		// Integer division can leave a few unpainted columns on the right, which stay transparent.
		int slotWidth = dimension.width / colorsInHex.length;

		for (int i = 0; i < colorsInHex.length; i++){
			graphics.setColor(new Color(Integer.parseInt(colorsInHex[i], 16)));
			graphics.fillRect(i * slotWidth, 0, slotWidth, dimension.height);
		}

		return ret;
	}
	
	/**
	 * Paint colors into a two-row dimension
	 * @param colorsInHex The array of colors which is in hex format.
	 * @param dimension The dimension that the colors draw in.
	 * @return A BufferedImage reflecting the dimension.
	 */
	private BufferedImage paintTwoRowOnDimension(String[] colorsInHex, Dimension dimension){
		BufferedImage ret = new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_INT_ARGB);
		Graphics graphics = ret.getGraphics();
		
		// The top row gets the extra color when the count is odd; for example, 5 colors give 3 on
		// top and 2 below.
		int slotWidth = dimension.width / ((colorsInHex.length + 1)/ 2);

		for (int i = 0; i < (colorsInHex.length + 1) /2; i++){
			graphics.setColor(new Color(Integer.parseInt(colorsInHex[i], 16)));	
			graphics.fillRect(i * slotWidth, 0, slotWidth, dimension.height/2);
		}
		for (int i = 0; i < colorsInHex.length /2; i++){
			// The bottom row continues in the array right after the colors used by the top row.
			graphics.setColor(new Color(Integer.parseInt(colorsInHex[(colorsInHex.length + 1) /2 + i], 16)));
			graphics.fillRect(i * slotWidth, dimension.height/2, slotWidth, dimension.height/2);
		}

		return ret;
	}
	
	/**
	 * Get a string that contains mocked colors reflects a complex style sheet.
	 * @return One string containing some colors for testing.
	 */
	public static String getMockColors(){
		String s = "#8CB9D0;#BF4C51;#0A598F;#38AD30;#FFCC66;#ED8C6B;#0066CC;#A2CB7E;#CB356E;#BDE2FA"; //$NON-NLS-1$
		// This repeats the ten colors four times, giving 40 entries, to test the many-colors path.
		return s = s + ";" + s + ";" + s + ";" + s; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
