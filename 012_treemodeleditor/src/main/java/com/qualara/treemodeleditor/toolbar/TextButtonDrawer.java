package com.qualara.treemodeleditor.toolbar;

import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;

import javax.swing.plaf.FontUIResource;

/**
 * Draws a TextButton in the toolbar
 */
public class TextButtonDrawer implements DropButtonDrawer {

    //String to draw
    protected String mTextChar = null;

    /**
     * Point size of mRenderFont; setFontSize must be used to change it so the font is rebuilt.
     */
    protected int mFontSize = 11;
    //Font used to render the text
    protected Font mRenderFont = null;
    //paint used to render the text
    protected Paint mRenderPaint = Color.BLACK;
    //whether the text will be used to represent the node style, otherwise it is a decorator operation
    protected boolean mNodeText = false;

    /**
     * Constructor
     * @param nodeText true if the text should look like a node style representation
     */
    public TextButtonDrawer( boolean nodeText ) {
        mTextChar = TreeResUtil.getString( "Toolbar_Sample_Char" );
        // Style 3 is Font.BOLD | Font.ITALIC.
        mRenderFont = new FontUIResource( "Serif", 3, mFontSize );
        mNodeText = nodeText;
    }

    public void setFontSize( int fontSize ) {
        mFontSize = fontSize;
        // The font is recreated because a Font's size cannot be changed after construction.
        mRenderFont = new FontUIResource( "Serif", 3, mFontSize );
    }

    /**
     * Draws the button face with a sample character.
     *
     * @param g        graphics context to draw in
     * @param facebox  bounding rectangle for button
     * @param fillPaint Paint to draw the sample character with
     */
    public void drawButtonFace(Graphics g, Rectangle facebox, Paint fillPaint)
    {
        Graphics2D g2 = (Graphics2D)g;

        Paint ourPaint = g2.getPaint();
        Font ourFont = g2.getFont();

        // Shrinks the caller's rectangle in place; the caller's facebox is smaller after this
        // call.
        facebox.grow(-5,-4);
        facebox.x++; //just shift over a pixel

        // Node text is drawn as a white node box with connection points; otherwise a decorator
        // symbol is drawn with short lines above and a bracket below.
        if (mNodeText) {
            //a simple white square box, with single border
            g2.setPaint( Color.WHITE );
            g2.fillRect( (int)facebox.getMinX(), (int)facebox.getMinY(), (int)facebox.getWidth(), (int)facebox.getHeight());
            g2.setPaint( Color.BLACK );
            g2.drawRect( (int)facebox.getMinX(), (int)facebox.getMinY(), (int)facebox.getWidth(), (int)facebox.getHeight());

            //and a 'connection point' on top
            g2.drawLine( facebox.x + facebox.width/2, (int)facebox.getMinY()-1, facebox.x + facebox.width/2+1, (int)facebox.getMinY()-1 );

            //and on the bottom
            g2.drawLine( facebox.x + facebox.width/2, (int)facebox.getMaxY()+1, facebox.x + facebox.width/2+1, (int)facebox.getMaxY()+1 );
        }
        else {
            //two black lines
            g2.setPaint( Color.BLACK );
            g2.drawLine( facebox.x + facebox.width/2, (int)facebox.getMinY()-1, facebox.x + facebox.width/2+1, (int)facebox.getMinY()-1 );
            g2.drawLine( facebox.x + facebox.width/2, (int)facebox.getMinY(), facebox.x + facebox.width/2+1, (int)facebox.getMinY() );
            g2.drawLine( facebox.x + facebox.width/2, (int)facebox.getMaxY(), facebox.x + facebox.width/2+1, (int)facebox.getMaxY() );

            //a box for the character, only bottom border line
            g2.drawLine( (int)facebox.getMinX(), (int)facebox.getMaxY()+1, (int)facebox.getMaxX(), (int)facebox.getMaxY()+1 );
            // Short downward ticks at both ends of the bottom line form an open bracket under the
            // character.
            g2.drawLine( (int)facebox.getMinX(), (int)facebox.getMaxY()+1, (int)facebox.getMinX(), (int)facebox.getMaxY()+2 );
            g2.drawLine( (int)facebox.getMaxX(), (int)facebox.getMaxY()+1, (int)facebox.getMaxX(), (int)facebox.getMaxY()+2 );
        }

        //and the actual character in the given paint
        boolean transparentFill = false;
        // A fully transparent Color still draws the character with its RGB, so it stays visible,
        // and a red line marks it as transparent.
        if (fillPaint instanceof Color) {
            Color fillC = (Color)fillPaint;
            if (0 == fillC.getAlpha()) {
                transparentFill=true;
                //can't fill with a transparent paint, that has no effect
                fillPaint = new Color(fillC.getRGB());
            }
        }
        g2.setPaint( fillPaint );
        g2.setFont( mRenderFont );
        //used to center it
        int stringWidth = g2.getFontMetrics().stringWidth( mTextChar );
        int height = g2.getFontMetrics().getHeight();
        int ascent = g2.getFontMetrics().getAscent();

        // Centers the text in the shrunk box. Width 20 and string width 8 give leftX = x + 6. The
        // baseline is at the top of a vertically centered line plus the ascent.
        int leftX = facebox.x + (facebox.width - stringWidth)/2;
        int topY = facebox.y + (facebox.height - height)/2 + ascent;
        g2.drawString( mTextChar, leftX, topY );

        if (transparentFill) {
            //make it clear that the fill paint is transparent
            g2.setPaint(Color.RED);
            // Inset by 2 pixels so the diagonal stays inside the box drawn above.
            g2.drawLine( (int)facebox.getMinX() + 2, (int)facebox.getMaxY() - 2,
                         (int)facebox.getMaxX() - 2, (int)facebox.getMinY() + 2);
        }

        // Font and paint are restored so later painting on this Graphics is unaffected.
        g2.setFont( ourFont );
        g2.setPaint( ourPaint );
    }
}
