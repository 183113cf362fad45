/*
 * Holds the colours of a colour palette along with the grid settings it shares with other
 * palettes. On construction, a loader first applies the stored grid settings and then the stored
 * colour list. Callers may swap a colour only outside the reserved top rows, and each swap saves
 * the whole list again. Each colour is also drawn as a swatch icon.
 */
package com.qualara.vis.graphboard.paletteChoice.colorChoice;

import com.qualara.vis.graphboard.paletteChoice.PaletteModel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

class ColorChoiceModel extends PaletteModel{
	
	private final ColorChoicePaletteLoader loader = new ColorChoicePaletteLoader();
	private Color[] colors;

	ColorChoiceModel(){
		loader.loadPaletteParameters(this);
		loader.loadPaints(this);
	}
	
	public Color[] getColors(){
		return colors;
	}
	
	public void setColors(Color[] newColors){
		colors = newColors;
	}
	
	public boolean isReplacablePaint(int colorIndex){
		// A colour's row is its index divided by columns. For example, with 8 columns and 1
		// reserved row, indices 0–7 can never change and indices 8 onward can.
		return colorIndex>-1 && colorIndex<colors.length && (colorIndex/columns)>=reservedRows;
	}

	public boolean replacePaint(int colorIndex, Color color){
		if(isReplacablePaint(colorIndex))
		{
			colors[colorIndex] = color;
			loader.saveColors(colors);
			return true;
		}
		return false;		
	}
	
	public ImageIcon getIcon(int colorIndex) {
		
		if(colors[colorIndex]==null){
			return null;
		}
		
		BufferedImage paintImage = new BufferedImage(sampleSizeX,sampleSizeY,BufferedImage.TYPE_4BYTE_ABGR);
		
		Graphics2D g2 = paintImage.createGraphics();
		Color c = colors[colorIndex];
		
		// A fully transparent colour would draw nothing, so it is shown as a white square crossed
		// by a red diagonal.
		if(c.getAlpha()==0){
			g2.setColor(Color.WHITE);
			g2.fillRect(0, 0, sampleSizeX, sampleSizeY);
			g2.setColor(Color.RED);
			g2.setStroke(new BasicStroke(2f));
			g2.drawLine(0, 0, sampleSizeX, sampleSizeY);
		}
		else{
			g2.setColor(c);
			g2.fillRect(0, 0, sampleSizeX, sampleSizeY);
		}
		g2.dispose();
		
		
		return new ImageIcon(paintImage);
		
	}
}
