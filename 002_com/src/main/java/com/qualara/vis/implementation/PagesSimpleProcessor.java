/*
 * Splits a visualization's rendered output into a grid of equal, fixed-size pages and draws one
 * page at a time onto another GraphicsProcessor. The constructor derives the grid from the output
 * size. runOnPage stores the target as base, records the page origin as a negative offset, pushes
 * a clip of the page bounds and runs the visualization through this processor. Drawing calls that
 * come back have their coordinates shifted by that offset before going to base, while state calls
 * and queries pass straight to base. Only runOnPage sets base, so every delegating call except
 * setClip depends on it having run first.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.ResultsProcessor;
import com.qualara.vis.Visualization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.processors.DrawableText;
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
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.text.AttributedCharacterIterator;
import java.util.List;
import java.util.Map;

// internal class to divide the output into fixed-size pages

class PagesSimpleProcessor extends GraphicsProcessor implements PageProcessor
{
   /**
    * Page width and height, in the same units as the visualization's output width and height.
    */
   private final int width;
   private final int height;
   private final Visualization vis;
   /**
    * Page grid fixed at construction: width counts pages across, height counts pages down.
    */
   private final Dimension pages;
   /**
    * Target for the current page, assigned by runOnPage; null until the first run.
    */
   private GraphicsProcessor base;
   /**
    * Negative page origin, added to x and y in the point-based calls, drawString and rotate.
    */
   private Dimension2D offset;
   /**
    * The same translation as offset, held as a transform for shapes.
    */
   private AffineTransform offsetter;
   /**
    * Page area in the visualization's own coordinates, before the offset is applied; it is clipped
    * to while a page runs.
    */
   private Rectangle pageBounds;

   PagesSimpleProcessor(VisualizationImplementation vis, int width, int height) throws VisualizationException
   {
      super(null, false);
      this.vis = vis;
      this.width = width;
      this.height = height;

      double actualWidth = vis.getOutputWidth();
      double actualHeight = vis.getOutputHeight();

      // Ceiling gives a partial strip its own page: output of 2500 by 650 with 1000 by 400 pages
      // yields ceil(2.5) = 3 across and ceil(1.625) = 2 down.
      pages = new Dimension((int)Math.ceil(actualWidth / width), (int)Math.ceil(actualHeight / height));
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

   ///////////////////////////////////////////////////////////////////////////////////////////
   // DELEGATE REST TO BASE PROCESSOR
   ///////////////////////////////////////////////////////////////////////////////////////////


   @Override
   public void setBackGroundColor(Color backColor)
   {
      // These setters and queries carry no coordinates, so they pass to base unchanged.
      base.setBackGroundColor(backColor);
   }

   @Override
   public void setPopupStyle(Style popupStyle)
   {
      base.setPopupStyle(popupStyle);
   }

   @Override
   public void setSpecification(VisualizationSpecification specification)
   {
      base.setSpecification(specification);
   }

   @Override
   public void setZ(float z)
   {
      base.setZ(z);
   }

   private Shape translate(Shape s)
   {
      // createTransformedShape returns a new shape and leaves the caller's shape unchanged.
      return offsetter.createTransformedShape(s);
   }

   @Override
   public boolean handlesShadows()
   {
      return base.handlesShadows();
   }

   @Override
   public boolean isInterested(Graphic graphic, List primitives)
   {
      return base.isInterested(graphic, primitives);
   }

   @Override
   public boolean needsInfo()
   {
      return base.needsInfo();
   }

   @Override
   public boolean needsInvisibles()
   {
      return base.needsInvisibles();
   }

   @Override
   public void setImage(SourcedImage backgroundImage, ImageStrategyType method)
   {
      base.setImage(backgroundImage, method);
   }

   @Override
   public void setPattern(int patternIndex, Paint patternColor)
   {
      base.setPattern(patternIndex, patternColor);
   }

   @Override
   public Color getColor()
   {
      return base.getColor();
   }

   @Override
   public Font getFont()
   {
      return base.getFont();
   }

   @Override
   public void setParameter(String key, String value)
   {
      base.setParameter(key, value);
   }

   @Override
   public void setInfo(ItemInfo info)
   {
      // Keeps this processor's own info in step with base, because drawInternal passes that field
      // to the text layout.
      super.setInfo(info);
      base.setInfo(info);
   }

   @Override
   public void setParameter(String key, Object value)
   {
      base.setParameter(key, value);
   }

   @Override
   public Map getParameters()
   {
      return base.getParameters();
   }

   ///////////////////////////////////////////////////////////////////////////////////////////
   // OFFSET COORDINATES TO THE CURRENT PAGE
   ///////////////////////////////////////////////////////////////////////////////////////////

   @Override
   public void rotate(double theta, float x, float y)
   {
      // The pivot shifts with the page, so the rotation turns about the same spot in page
      // coordinates.
      base.rotate(theta, (float)(x + offset.getWidth()), (float)(y + offset.getHeight()));
   }

   @Override
   public void setFont(Font font)
   {
      base.setFont(font);
   }

   @Override
   public void setPaint(Paint paint)
   {
      base.setPaint(paint);
   }

   @Override
   public void fill(Shape s)
   {
      // With 1000 by 400 pages, page (2, 1) has offset (-2000, -400), so a shape at (2100, 450)
      // reaches base at (100, 50).
      base.fill(translate(s));
   }

   @Override
   public void drawString(AttributedCharacterIterator iterator, float x, float y)
   {
      base.drawString(iterator, (float)(x + offset.getWidth()), (float)(y + offset.getHeight()));
   }

   @Override
   public void setStroke(BasicStroke s)
   {
      base.setStroke(s);
   }

   @Override
   public void draw(Shape s)
   {
      base.draw(translate(s));
   }

   @Override
   public void drawInternal(DrawableText layout)
   {
      // draw through this processor so the callbacks apply the page offset
      layout.draw(this, info);
   }

   /////////////////////////////////////////////////////////////////////////////////////////////////
   // IMPLEMENTATION
   /////////////////////////////////////////////////////////////////////////////////////////////////

   @Override
   public void setClip(Area clip)
   {
      // base is null until runOnPage, so a clip set before then is not forwarded.
      if (base != null)
      {
         // Clearing first makes the translated area replace base's clip rather than combine with
         // it.
         base.clearClip();
         base.clip(translate(clip));
      }
   }

   public void drawString(String text, float x, float y)
   {
      base.drawString(text, (float)(x + offset.getWidth()), (float)(y + offset.getHeight()));
   }

   public Dimension getPageSize(Dimension pageLoc) throws VisualizationException
   {
      // offset positions so that the page starts at the origin
      int baseX = pageLoc.width * width;
      int baseY = pageLoc.height * height;

      // Page (2, 1) with 1000 by 400 pages starts at (2000, 400); these three fields are set the
      // same way as in runOnPage.
      offset = new DoubleDimension2D(-baseX, -baseY);
      offsetter = AffineTransform.getTranslateInstance(-baseX, -baseY);
      pageBounds = new Rectangle(baseX, baseY, width, height);

      pushClip();
      clip(pageBounds);

      // Built from the visualization's full output width and height, read while the page clip is
      // in place; base is not used here.
      Dimension result = new Dimension(vis.getOutputWidth(), vis.getOutputHeight());

      // Popping the clip pushed above leaves the clip stack as it was before the call.
      popClip();

      return result;
   }

   public void runOnPage(ResultsProcessor processer, Dimension pageLoc) throws VisualizationException
   {
      // The cast requires processer to be a GraphicsProcessor; any other ResultsProcessor throws
      // ClassCastException here.
      base = (GraphicsProcessor)processer;

      // offset positions so that the page starts at the origin
      int baseX = pageLoc.width * width;
      int baseY = pageLoc.height * height;

      offset = new DoubleDimension2D(-baseX, -baseY);
      offsetter = AffineTransform.getTranslateInstance(-baseX, -baseY);
      pageBounds = new Rectangle(baseX, baseY, width, height);

      pushClip();
      clip(pageBounds);

      // The visualization draws into this processor, which offsets each drawing call and forwards
      // it to base.
      vis.runProcessor(this);

      // Pops the page clip, so the next page starts from the same clip stack.
      popClip();
   }
}
