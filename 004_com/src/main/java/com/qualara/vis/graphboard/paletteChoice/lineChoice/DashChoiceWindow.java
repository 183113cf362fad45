/*
 * Builds one column of buttons, one per dash type, each showing a sample line drawn in that dash
 * pattern. Pattern lengths are turned into pixels using the stroke width from preferences.
 * Pressing a button gives the item the dash lengths as text and fires it. The line colour and
 * stroke width are read from preferences once, when the class loads.
 */
package com.qualara.vis.graphboard.paletteChoice.lineChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.ButtonGridChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.aesthetic.DashType;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * Window class that shows different dash type.
 */

public class DashChoiceWindow extends ButtonGridChoiceWindow {

	private static final Paint dashPaint = GraphboardPreferences.getColor("dash-palette-line-color", Color.black);
	private static final int strokeWidth = GraphboardPreferences.getInt("dash-palette-stroke-width", 1);
	private static final Dimension imageSize = new Dimension(95,16);
	
	public DashChoiceWindow(Graphboard graphboard){
		super(graphboard,false);
	}
	
	protected JButton[][] makeButtons(Graphboard graphboard) {
		
		DashType[] dashTypes = {
				DashType.SOLID,
				DashType.DASH,
				DashType.DASH2X,
				DashType.DASH3X,
				DashType.DASH_1_DOT,
				DashType.DASH_2_DOTS,
				DashType.DASH_3_DOTS,
				DashType.DASH_4_DOTS,
				DashType.DASH_DASH2X,
				DashType.DOTTED,
				DashType.HALF_DASH
		};
		
		JButton[][] buttons = new JButton[dashTypes.length][1];
		// The line spans the full image width at half its height, which is y = 8 in the 95×16
		// image, so each sample sits centred vertically.
		int linePlacement = imageSize.height/2;
		Line2D.Float line = new Line2D.Float( 0, linePlacement, imageSize.width, linePlacement );
		
		for( int row = 0; row < dashTypes.length; row++ ){
			// The miter limit is set to strokeWidth. When getStrokeArray returns null, BasicStroke
			// draws a continuous line.
			BasicStroke stroke = new BasicStroke(strokeWidth, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL, strokeWidth, getStrokeArray(dashTypes[row]), 0);
			ImageIcon icon = new ImageIcon( createButtonImage( stroke, line) );
			icon.setDescription( dashTypes[row].toString() );
			// The command is the dash lengths as a string, not the display name used for the
			// tooltip and description.
			String strokeType = Length.getLengthsAsString( dashTypes[row].getDashArray() );
			StrokeAction action = new StrokeAction( strokeType, icon);
			buttons[row][0] = new JButton( icon );
			// setAction copies the action's icon and its null name onto the button, so the button
			// stays image-only.
			buttons[row][0].setAction( action );
			buttons[row][0].setToolTipText( dashTypes[row].toString() );
		}		
		return buttons;
	}
	
	private float[] getStrokeArray( DashType dashType ) {
		Length[] lengthArray = dashType.getDashArray();
		if( lengthArray == null ){
			return null;
		}
		
		float[] strokeArray = new float[lengthArray.length];
		for( int i=0; i<strokeArray.length; i++ ){
			// Each length is converted relative to the stroke width, so the pattern scales with
			// the width set in preferences.
			strokeArray[i] = lengthArray[i].getValueInPixels( strokeWidth );
		}
		return strokeArray;
		
	}
	
	private class StrokeAction extends AbstractAction {
		String value;

		StrokeAction(String strokeType, Icon icon){
			super(null, icon);
			this.value = strokeType;
		}
		
		public void actionPerformed(ActionEvent e) {
			item.setActionCommand(value);
			item.fireAction();
		}
	}
	
	protected BufferedImage createButtonImage(Stroke stroke, Line2D line) {
		BufferedImage buttonImage = new BufferedImage( imageSize.width, imageSize.height, BufferedImage.TYPE_4BYTE_ABGR );
	
		Graphics2D g2 = buttonImage.createGraphics();
		// Antialiasing smooths the ends of short dashes and dots in the small sample.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		
		g2.setPaint( dashPaint );
		g2.setStroke( stroke );
		g2.draw( line );
		
		g2.dispose();
		return buttonImage;
	}
}
