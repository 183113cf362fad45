/*
 * Splits a visualization's output into a grid of fixed-size pages and renders one page at a time
 * through another GraphicsProcessor. The constructor works out how many pages wide and high the
 * output is. runOnPage sets that page's offset and clip, makes the given processor the delegate,
 * and reruns the whole visualization through this processor. Drawing calls shift coordinates by
 * the negative page origin before forwarding, while state setters pass straight to the delegate,
 * so runOnPage must set base before any of them is used.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.ImageStrategyType;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.SourcedImage;
import com.qualara.vis.view.styles.Style;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Dimension2D;
import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;

/**
 * This is a really simple processor that implementing paging by
 * laying out the whole thing and clipping it. This isn't great
 * for performance, as it actually drawn everything on every page
 */
class PagesSimpleProcessor extends GraphicsProcessor implements PageProcessor 
{
    PagesSimpleProcessor(Visualization v, int pageWidth, int pageHeight) 
        throws VisualizationException
    {
        super(null, false);
    
        this.vis = v;
        
        this.width = pageWidth;
        this.height = pageHeight;
    
        double outWidth = vis.getOutputWidth();
        double outHeight = vis.getOutputHeight();
        
        // Rounds up so a partial last page still counts: for example, output 250x120 with 100x100
        // pages gives 3 pages across by 2 down.
        pages = new Dimension((int) Math.ceil(outWidth/pageWidth), (int) Math.ceil(outHeight/pageHeight));
    }

    public int getPageWidth()
    {
        return width;
    }

    public int getPageHeight()
    {
        return height;
    }

    public Dimension getSizeInPages()
    {
        return pages;
    }

    public void setBackGroundColor(Color bg)
    {
        base.setBackGroundColor(bg);
    }

    public void setPopupStyle(Style munge)
    {
        base.setPopupStyle(munge);
    }

    public void setSpecification(VisualizationSpecification spec)
    {
        base.setSpecification(spec);
    }

    public void setZ(float depth)
    {
        base.setZ(depth);
    }

    public boolean handlesShadows()
    {
        return base.handlesShadows();
    }

    public boolean isInterested(Graphic g, List labels)
    {
        return base.isInterested(g, labels);
    }

    public boolean needsInfo()
    {
        return base.needsInfo();
    }

    public boolean needsInvisibles()
    {
        return base.needsInvisibles();
    }

    public void setImage(SourcedImage sourcedImage, ImageStrategyType type)
    {
        base.setImage(sourcedImage, type);
    }

    public void setPattern(int index, Paint pattern)
    {
        base.setPattern(index, pattern);
    }

    public Color getColor()
    {
        return base.getColor();
    }

    public Font getFont()
    {
        return base.getFont();
    }

    public void setParameter(String paramName, String paramValue)
    {
        base.setParameter(paramName, paramValue);
    }

    public void setInfo(ItemInfo info)
    {
        // Both the superclass and base receive the info; drawInternal passes the inherited info
        // field when it draws text.
        super.setInfo(info);
        base.setInfo(info);
    }

    public void setParameter(String paramName, Object paramValue)
    {
        base.setParameter(paramName, paramValue);
    }

    public Map getParameters()
    {
        return base.getParameters();
    }

    public void rotate(double theta, float x, float y)
    {
        // The pivot is shifted by the same page offset as drawn points, so rotations stay lined up
        // with the translated shapes.
        base.rotate(theta, (float) (x+offset.getWidth()), (float) (y+offset.getHeight()));
    }

    public void setFont(Font font)
    {
        base.setFont(font);
    }

    public void setPaint(Paint paint)
    {
        base.setPaint(paint);
    }

    public void fill(Shape shape)
    {
        base.fill(translate(shape));
    }

    public void drawString(AttributedCharacterIterator iterator, float x, float y)
    {
        base.drawString(iterator, (float) (x+offset.getWidth()), (float) (y+offset.getHeight()));
    }

    public void setStroke(BasicStroke stroke)
    {
        base.setStroke(stroke);
    }

    public void draw(Shape shape)
    {
        base.draw(translate(shape));
    }

    /**
     * The text draws itself back onto this processor, so its strings and shapes go through the
     * offsetting methods here rather than straight to base.
     */
    public void drawInternal(DrawableText text)
    {
        text.draw(this, info);
    }

    public void drawString(String text, float x, float y)
    {
        base.drawString(text, (float) (x+offset.getWidth()), (float) (y+offset.getHeight()));
    }

    private Shape translate(Shape shape)
    {
        // offsetter translates by (-left, -top), which moves the page's top-left corner to the
        // origin.
        return offsetter.createTransformedShape(shape);
    }

    /**
     * Sets the page offset and clip the same way runOnPage does and keeps them after returning.
     * For example, page (1, 2) with 100x80 pages starts at left 100 and top 160.
     */
    public Dimension getPageSize(Dimension requested) throws VisualizationException
    {
        int left = requested.width * width;
        int top = requested.height * height;

        offset = new DoubleDimension2D(-left, -top);
        offsetter = AffineTransform.getTranslateInstance(-left, -top);
        
        pageRect = new Rectangle(left, top, width, height);
        
        // read the output size while clipped to the page
        this.pushClip();
        this.clip(pageRect);

        Dimension toReturn = new Dimension(vis.getOutputWidth(), vis.getOutputHeight());  
        
        this.popClip();
        
        return toReturn;
    }

    public void runOnPage(ResultsProcessor proc, Dimension requested) throws VisualizationException
    {
        // The given processor becomes the target of every forwarded call; it must be a
        // GraphicsProcessor or this cast throws ClassCastException.
        base = (GraphicsProcessor) proc;

        int left = requested.width * width;
        int top = requested.height * height;
        
        offset = new DoubleDimension2D(-left, -top);
        offsetter = AffineTransform.getTranslateInstance(-left, -top);
        
        pageRect = new Rectangle(left, top, width, height);
        
        Graphics2DProcessor g2d = null;
        boolean oldClip = false;
        // A Graphics2DProcessor has clipping forced on so that the page clip takes effect during
        // this run.
        if(proc instanceof Graphics2DProcessor)
        {
            g2d = (Graphics2DProcessor) proc;
            oldClip = g2d.isIgnoreClipping();
            g2d.setIgnoreClipping(false);
        }
        
        this.pushClip();
        this.clip(pageRect);
        // Replays the entire visualization, with this processor translating every drawing call
        // into page coordinates.
        vis.runProcessor(this);
        this.popClip();

        // Restoring is needed only when clipping was previously ignored, since it was just set to
        // false; oldClip can only be true when g2d was assigned.
        if(oldClip)
        {
            g2d.setIgnoreClipping(oldClip);
        }
    }
    
    /**
     * Page grid size: width is the number of page columns, height the number of page rows.
     */
    final private Dimension pages;
    final private int width;
    final private int height;
    final private Visualization vis;
    
    private GraphicsProcessor base;
    /**
     * Negative page origin, added to the x and y of text and of rotation pivots.
     */
    private Dimension2D offset;
    private AffineTransform offsetter;
    /**
     * The current page's area in full-output coordinates, used as the clip.
     */
    private Rectangle pageRect;
}
