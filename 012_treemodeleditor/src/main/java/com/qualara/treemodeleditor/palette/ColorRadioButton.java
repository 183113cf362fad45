/*
 * A radio button that paints itself as a plain colored square and also acts as its own Icon. It is
 * used both for the fixed black, white and no-color wells and for ordinary color swatches.
 * buttonType chooses what paintIcon draws: solid black or white, a white square crossed by a red
 * diagonal for no color, or the button's background color. When enabled, a dashed focus rectangle
 * is added. setColor copies another button's color into this one and moves a no-color well to the
 * no-color swatch type. toString(boolean) describes the color as RGB numbers, either for display
 * or for speech.
 */
package com.qualara.treemodeleditor.palette;

import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicGraphicsUtils;

/**
 * <p>Title: ColorRadioButton</p>
 * <p>Description: Extends from JRadioButton and used to create the color well.</p>
 */
public class ColorRadioButton extends JRadioButton implements Icon {
    
    // button types; the well buttons get a tooltip
    public final static int BLACK_COLOR_WELL_BUTTON = 0; 
    /**
     * The first three type values equal the indexes at which ColorWellPanel creates its black,
     * white and no-color wells, and that panel uses them as indexes too.
     */
    public final static int WHITE_COLOR_WELL_BUTTON = 1;
    public final static int NOCOLOR_WELL_BUTTON = 2; 
    public final static int NORMAL_COLOR_BUTTON = 3;
    public final static int NOCOLOR_SWATCH_BUTTON = 4; 
    
    /**
     * These give a fixed text origin for paintTextColorButton, measured from the component's
     * top-left corner.
     */
    private final static int TEXT_XPOSITION = 8;
    private final static int TEXT_YPOSITION = 15;
    
    private int buttonType = NORMAL_COLOR_BUTTON;
    
    public ColorRadioButton(int buttonType) {
        super();
        this.buttonType = buttonType;
        this.setBorderPainted(true);
        // The button is made non-opaque because paintComponent fills the inset square itself
        // instead of letting the look and feel paint the background.
        super.setOpaque(false);
         
        // show this when mouse over these buttons
        if (this.buttonType == BLACK_COLOR_WELL_BUTTON) {
           String toolTipStr = TreeResUtil.getString("ColorRadioButtonBlack");
           this.setToolTipText(toolTipStr);
        }
        else if (this.buttonType == WHITE_COLOR_WELL_BUTTON) {
           String toolTipStr = TreeResUtil.getString("ColorRadioButtonWhite");
           this.setToolTipText(toolTipStr);
        }
        else if ((this.buttonType == NOCOLOR_WELL_BUTTON)) {
            String toolTipStr = TreeResUtil.getString("ColorRadioButtonNone");
            this.setToolTipText(toolTipStr);        
        }
    }

    /**
     * No-color types return the "None" string. Otherwise, for a background of (62, 88, 172), the
     * result is "(62, 88, 172)" for display, or each number follows its red, green or blue speech
     * label when used for speech.
     */
    public String toString(boolean forSpeech) {
        String rvalue = null;
        if ((buttonType == NOCOLOR_WELL_BUTTON) ||
        	(buttonType == NOCOLOR_SWATCH_BUTTON)) {
            rvalue = TreeResUtil.getString("ColorRadioButtonNone");
        }
        else {
           Color col = this.getBackground();
           if (forSpeech == false)
               rvalue = "("+col.getRed()+", "+col.getGreen()+", "+col.getBlue()+")";
           else { // for speech:
	           rvalue = 
	           		TreeResUtil.getSpeechLabel("ColorRadioButtonRed")+col.getRed()+" "+
	           		TreeResUtil.getSpeechLabel("ColorRadioButtonGreen")+col.getGreen()+" "+
	           		TreeResUtil.getSpeechLabel("ColorRadioButtonBlue")+col.getBlue()
	           ;
           }
        }
        return rvalue;
    }
      
    @Override
    public void paintComponent(Graphics g) {
        // Painting is done entirely through paintIcon over the full bounds, so the default radio
        // indicator and text are never drawn.
        paintIcon(this, g, this.getBounds().width, 
        					   this.getBounds().height);      
     }
    
    /**
     * The icon size follows the component's current bounds rather than a fixed value.
     */
    public int getIconWidth() {
        return this.getBounds().width;
    }
        
    public int getIconHeight() {
        return this.getBounds().height;
    }
    
    public int getType() {
        return buttonType;
    }
    
    /**
     * Black and white wells become NORMAL_COLOR_BUTTON with a black or white background. Only a
     * no-color well becomes NOCOLOR_SWATCH_BUTTON, which makes isTransparent true on this swatch.
     */
    public void setColor(ColorRadioButton source) {
        boolean noColor = source.getType() == NOCOLOR_WELL_BUTTON;
        buttonType = noColor ? NOCOLOR_SWATCH_BUTTON : NORMAL_COLOR_BUTTON;
        this.setBackground(source.getBackground());
        this.repaint();
    }
    
    /**
     * @return boolean
     */
    public boolean isTransparent() {
        return buttonType == NOCOLOR_SWATCH_BUTTON || 
               buttonType == NOCOLOR_WELL_BUTTON;
    }
    
    /** 
	 * Paint the icon by drawing the color swatch or colorwell rather than
	 * using alternate images in the button.
	 */	
	public void paintIcon(Component c, Graphics g, int iconx, int icony) {
		
		// The rectangle leaves a 1-pixel margin on each side. For a 20x20 button it is (1, 1, 18,
		// 18).
		Rectangle br = new Rectangle(0+1, 0+1, iconx-2, icony-2);

        // show icon as disabled if disabled (users can't set colors)
		ImageIcon dii = (ImageIcon)this.getDisabledIcon();
		// Only normal and no-color swatches show the disabled image. It is drawn at (2, 2) at the
		// image's own size, replacing the inset size. Wells, and swatches without a disabled icon,
		// fall through to a plain control-color fill.
		if (!this.isEnabled() && dii != null &&
			(buttonType == NORMAL_COLOR_BUTTON || 
	         buttonType == NOCOLOR_SWATCH_BUTTON)) {
			br.setSize(dii.getIconWidth(), dii.getIconHeight());
			br.setLocation(2,2);
			g.drawImage(dii.getImage(),br.x,br.y,br.width,br.height, null);
		}
		else if (!this.isEnabled())  {
			g.setColor(SystemColor.control);			
			g.fillRect(br.x,br.y,br.width, br.height);
		}
		else {
			// draw colorwell/colorswatch in unselected state
			switch (buttonType) {
				// black colorwell
				case BLACK_COLOR_WELL_BUTTON:
					g.setColor(Color.black);
					g.fillRect(br.x,br.y,br.width, br.height);
					break;
          		
				// white colorwell
				case WHITE_COLOR_WELL_BUTTON:
					g.setColor(Color.white);
					g.fillRect(br.x,br.y,br.width, br.height);
					break;
          
				// no color colorwells
				case NOCOLOR_WELL_BUTTON:
				case NOCOLOR_SWATCH_BUTTON:
					// make the background white
					this.setBackground(Color.white);
					g.setColor(this.getBackground());
					g.fillRect(br.x,br.y,br.width, br.height);
					// draw the red cross 
					ColorRadioButton.drawForwardLineCross(g, Color.red, br);
					break;
	
				// colorwells or color swatches
				default:
					g.setColor(this.getBackground());
					g.fillRect(br.x,br.y,br.width, br.height);
					break;
            }
			// The focus mark is drawn only in the enabled branch, so a disabled button never shows
			// focus.
			paintFocus(this, g, iconx, icony);
		}
	}

    /**
     * The line runs from (0, br.height) to (br.width, 0) and uses only br's size, not its
     * position. With an 18x18 rectangle it goes from (0, 18) to (18, 0).
     */
    public static void drawForwardLineCross(Graphics g, Color lineCrossColor, Rectangle br) {
		g.setColor(lineCrossColor);
		// from bottom left to top right
		g.drawLine(0,br.height,br.width, 0);
	}
    
	private void paintFocus(JComponent c, Graphics g, 
                              int iconx, int icony) {
		         		
		if ((c.hasFocus()))  {				
			Color prevCol = g.getColor();
			Color col = c.getBackground();
			
			g.setColor(convertIfColorEqualsBackground(col, 
			        	UIManager.getColor("ToggleButton.focus")));

			// The dashed rectangle sits 3 pixels inside the current clip bounds. The previous
			// graphics color is restored afterwards so later painting is not affected.
			Rectangle r = g.getClipBounds();    
			r.grow(-3,-3);
			BasicGraphicsUtils.drawDashedRect(g, r.x, r.y, r.width, r.height);
			g.setColor(prevCol);
		}
	}
	
    /**
     * The focus color changes only when it equals the button background. On black it becomes
     * white, and any other color is darkened twice, so the dashes stay visible on a swatch of the
     * same color.
     */
    private Color convertIfColorEqualsBackground(Color bg, Color fg) {
      Color colorToPaint = fg;
      if (fg.equals(bg)) {
        if (fg.equals(Color.black))
           colorToPaint = Color.white;
        else 
           colorToPaint = fg.darker().darker();
      }
      return colorToPaint;
    }

    // used for replicating disabled text when button is an intermediate choice
    private void paintTextColorButton(Graphics g, Color col, Color bg, String str, 
    								  Rectangle br) {
	    	    				
	  	// Set background
	  	this.setBackground(bg);
	  			
	    // fill with appropriate color
	    g.setColor(bg);
	    g.fillRect(br.x,br.y,br.width, br.height);
	    // draw the text			
	    g.setColor(col);
	    // The string is drawn at the fixed TEXT_XPOSITION/TEXT_YPOSITION point and does not depend
	    // on br.
	    g.drawString(str, TEXT_XPOSITION, TEXT_YPOSITION);
   }
}
