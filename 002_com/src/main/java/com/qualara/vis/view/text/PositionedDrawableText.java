/*
 * Adapts a PositionedText to the DrawableText interface, so most queries and drawing pass straight
 * through to the wrapped text while this class adds an optional connecting line. Drawing records
 * the line's shape in the item info, strokes the line with the decoration's border stroke and
 * color, then draws the text in the color the processor held on entry. Location is read and set
 * through the visible boundary, and substring boundaries are rotated by the text angle.
 */
package com.qualara.vis.view.text;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextAlignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.logging.Level;

public class PositionedDrawableText extends DrawableText {
    private final PositionedText text;

    public PositionedDrawableText( PositionedText text ) {
        // The base class gets null in place of its own text, and the decoration comes from the
        // wrapped text's context.
        super( null, text.getContext().getDecoration() );
        this.text = text;
        // The text is converted to a string only when the log level admits FINER or more detailed
        // messages.
        if( Log.getLevel().intValue() <= Level.FINER.intValue() ){
            Log.finest( "PositionedDrawableText", "<init>", text.toString() );
        }
    }
    public void draw( GraphicsProcessor graphicsProcessor, ItemInfo itemInfo ){
        // This color is captured before the border paint is set, so the text is drawn in the
        // processor's original color rather than the border color.
        Color color = graphicsProcessor.getColor();
        Shape connectingLine = getConnectingLine();
        boolean drawConnectingLine = ( connectingLine != null );
        if( itemInfo != null && drawConnectingLine  ){
            itemInfo.put( ItemInfo.SHAPE_KEY, new Shape[] { connectingLine } );
        }
        // Info is null while the connecting line is stroked and is restored before the text is
        // drawn.
        graphicsProcessor.setInfo( null );
        if( drawConnectingLine ){
            graphicsProcessor.setStroke( getDecoration().getBorderStroke() );
            graphicsProcessor.setPaint( getDecoration().getBorderColor() );
            graphicsProcessor.draw( connectingLine );
        }
        graphicsProcessor.setInfo( itemInfo );
        text.draw( graphicsProcessor, color );
    }
    public Shape getBoundary( BoundaryOption boundaryOption ){
        return text.getBoundary( boundaryOption );
    }
    protected Shape getSubstringBoundary( int beginIndex, int endIndex ){
        Rectangle2D bounds =
            getUntransformedSubstringBoundary( beginIndex, endIndex );
        // An angle of exactly 0.0 skips the transform; otherwise the box is rotated about the
        // origin, not about its own corner, so a point at (10,0) turned by pi/2 ends at (0,10).
        if( text.getTextAngle() == 0.0 ){
            return bounds;
        }else{
            return AffineTransform.getRotateInstance( text.getTextAngle(), 0.0, 0.0 ).createTransformedShape( bounds );
        }
    }
    public boolean isBreakingWithinWords() {
        return text.isBreakingWithinWords();
    }
    public boolean isBreaking() {
        return text.isBreaking();
    }

    /**
     * For example, 8 visible characters out of 10 gives 0.2; an empty text divides by zero in
     * double arithmetic, so the result is not finite.
     */
    public double getClippedFraction() {
        return 1.0 - (double)text.getVisibleCharacterCount() /
            (double)text.getText().length();
    }

    protected Rectangle2D getUntransformedSubstringBoundary(
        int beginIndex, int endIndex ){
        return text.makeUntransformedBoundary( beginIndex, endIndex );
    }
    public Point2D getLocation(){
        Rectangle2D boundary =
            text.getBoundary( BoundaryOption.VISIBLE ).getBounds2D();
        return new Point2D.Double( boundary.getX(), boundary.getY() );
    }
    /**
     * Treats (x, y) as the top-left corner and converts it to a center by adding half the visible
     * width and height, so (5,5) with a 20x10 box centers at (15,10).
     */
    public void setLocation( float x, float y ){
        Rectangle2D boundary =
            text.getBoundary( BoundaryOption.VISIBLE ).getBounds2D();
        text.centerAt( new Point2D.Double( x + boundary.getWidth() / 2.0,
                                           y + boundary.getHeight() / 2.0 ) );
    }
    public String getText() {
        return this.text.getText();
    }
    public Font getFont() {
        return text.getContext().getFont();
    }
    /**
     * Counts runs, not characters.
     */
    public long size(){
        return text.getRunCount();
    }
    public double getTextAngle(){
        return text.getTextAngle();
    }
    public int pick( Point2D point ){
        return text.pick( point );
    }
    public TextAlignment getAlignment(){
        return text.getAlignment();
    }
}
