/*
 * Reads and writes a colour palette's settings in Graphboard preferences. Every key is a prefix
 * (the built-in default or one passed in) followed by a fixed property name. Grid settings are
 * read as ints and fall back to the model's current values. The colours are kept as one string of
 * colour names joined by commas, which is split apart again on load.
 */
package com.qualara.vis.graphboard.paletteChoice.colorChoice;

import com.qualara.vis.graphboard.paletteChoice.PaletteModel;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.specification.ColorNaming;

import java.awt.Color;

public class ColorChoicePaletteLoader {

	private final String PALETTE_PREFIX; 
	private final static String COLUMNNS = "columns";
	private final static String SAMPLE_SIZE = "sampleSize";
	private final static String COLORS = "colorArray";
	private final static String GAP = "gap";
	private final static String RESERVED_ROWS = "reservedRows";
	
	private final static String SEPERATOR=",";
	private final static String COLOR_1="color1";
	private final static String COLOR_2="color2";
	
	
	public ColorChoicePaletteLoader(){
		PALETTE_PREFIX ="palette-color-chooser-";
	}
	
	public ColorChoicePaletteLoader(String preferenceKey){
		PALETTE_PREFIX = preferenceKey;
	}
	
	public void savePalette(ColorChoiceModel model){

		saveColors(model.getColors());
		
	}
	
	public void loadPaletteParameters(PaletteModel model){
		// Each setter receives either the stored value or, when nothing is stored, the value the
		// model already holds, so defaults stay with the model.
		model.setGap(getInt(GAP, model.getGap()));
		model.setColumns(getInt(COLUMNNS, model.getColumns()));
		model.setReservedRows(getInt(RESERVED_ROWS, model.getReservedRows()));
		// Only the horizontal sample size serves as the fallback, and the result goes to a single
		// setSampleSize call.
		model.setSampleSize(getInt(SAMPLE_SIZE, model.getSampleSizeX()));
	}
	
	public void saveColors(Color[] colors){
		String png="";
		// Every colour except the last is followed by a separator, and the last one is appended
		// alone, so three colours give "a,b,c" with no trailing comma.
		for(int i=0;i<colors.length-1;i++){
			Color color = colors[i];
			png += ColorNaming.toString(color)+SEPERATOR;
		}
		Color color = colors[colors.length-1];
		png += ColorNaming.toString(color);
		GraphboardPreferences.setString(PALETTE_PREFIX+COLORS,png);
		
	}
	
	
	private int getInt(String property, int defaultValue){
		return GraphboardPreferences.getInt(PALETTE_PREFIX+property, defaultValue);
	}
	
	public void loadPaints(ColorChoiceModel model){
		model.setColors(getColors());
	}
	
	
	public Color[] getColors(){
		// Each entry is trimmed before conversion, so spaces after the commas in the stored string
		// do no harm.
		String[] colorsString = GraphboardPreferences.getString(PALETTE_PREFIX+COLORS,null).split(SEPERATOR);
		Color[] colors = new Color[colorsString.length];
		for(int i=0;i<colors.length;i++){
			colors[i]=ColorNaming.toColor(colorsString[i].trim());
		}
		
		return colors;
	}
	
}
