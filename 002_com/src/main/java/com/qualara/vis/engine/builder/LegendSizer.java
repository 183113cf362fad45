/*
 * Estimates the pixel size of a legend before it is rendered, from its title, its tick text style
 * and padding, and the entries that each legend target contributes. estimateSize is the entry
 * point: it measures the title, then calls estimateSizeNoSublegends. That method walks the
 * targets, resolves each target's domain through the pool, and counts entry lines and the widest
 * label text to derive a width and height. When the legend's own locations fix a height, the
 * estimate is repeated with two to five columns until it fits. The result is cached in size and
 * legendSpec, and graphSize is rewritten for each target so that symbol lengths resolve against
 * that target's frame.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.exception.UnresolvableReferenceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.DataDomain;
import com.qualara.vis.model.data.domain.Domain;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.EdgeSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PathSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.guide.FunctionGuideSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.guide.LineGuideSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.label.TextSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.FontUtility;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.VisFormat;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.text.TextUtility;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Calls on one instance share the cached size, the cached legendSpec and graphSize, so results
 * depend on earlier calls to the same instance.
 */
class LegendSizer {
  /**
   * Reassigned for every target in estimateSizeNoSublegends and read by getSymbolHeight and
   * getPointSymbolHeight as the base for pixel conversion.
   */
  private float graphSize     = 600.0f; // default when no frame height is known
  /**
   * Base size against which fixed location lengths are turned into pixels in
   * getHeightFromLocations.
   */
  private float BASE_IMAGE_SIZE = 600;
  /**
   * Evaluates to 100.0f and is used both as the entry font size and as the base for tick box
   * decorations.
   */
  private float TICK_SIZE     = 6.0f * 100.0f / 6.0f;
  private Dimension size;
  private LegendSpecification legendSpec;
  // The last computed size is reused while the same legend is asked for again.
  public Dimension estimateSize(LegendSpecification legendSpec, Pool pool)
      throws VisualizationException
  {
    if (legendSpec == null)
      return new Dimension();
    
    // The cache is keyed on object identity, so passing the same spec object again returns the
    // earlier size even if the spec was changed in between.
    if (this.legendSpec == legendSpec && size != null)
      return size;
    
    this.legendSpec = legendSpec;
    
    Dimension tickPaddingAndMargin =
      getTickPaddingAndMargin(legendSpec.getTickFrameStyle(), pool);

    double width = 0;
    double height = 0;
    
    
    Rectangle2D titleSize = getTitleSize(legendSpec, pool);
    if (titleSize != null) {
      width += titleSize.getWidth();
      height += titleSize.getHeight();      
    }
    
    Style style = getEntryStyle(legendSpec.getTickTextStyle(), pool);
    
    Integer preferredNumberOfRows        = legendSpec.getPreferredNumberOfRows();
    Integer preferredNumberOfColumuns    = legendSpec.getPreferredNumberOfColumuns();
    
    size = estimateSizeNoSublegends(
        legendSpec,
        pool, 
        tickPaddingAndMargin, 
        width, 
        height, 
        style,
        preferredNumberOfRows,
        preferredNumberOfColumuns);

    /* Now see if the legend is spanning the height of the image and decide 
     * if the items in the legend should be organized in some number of columns */
    /* Ignore this if a number of columns is specified */
    int heightFromEngine = 2; // don't try less than 2
    // This is the height the legend itself occupies, resolved against the 600-pixel base. It is 0
    // when no fixed HEIGHT or TOP/BOTTOM pair exists, which skips the column search.
    float heightEstimate = getHeightFromLocations(legendSpec.getLocations());
    
    if (preferredNumberOfColumuns == null && heightEstimate > 0.0f) {
      // Re-estimates with 2, 3, 4 and then 5 columns, stopping at the first layout that fits or
      // after 5. Because a column count is passed, any preferred row count is ignored in these
      // passes.
      while (size.getHeight() > heightEstimate && heightFromEngine < 6) {
        size = estimateSizeNoSublegends(
          legendSpec,
          pool, 
          tickPaddingAndMargin, 
          width, 
          height, 
          style,
          preferredNumberOfRows,
          new Integer(heightFromEngine));
        heightFromEngine += 1;
      }
    }
    
    // The rendering often comes out higher than the estimated height, at least
    //   without some more pampering, so we need to compensate somehow.
    size = new Dimension(size.width,(int)(size.height * 1.25));
    return size;
  }
  private float estimateImageSize(
    LegendTargetSpecification target
  ) {
    // Starts from the current graphSize, which may still hold the previous target's value rather
    // than 600 when this target has no aesthetic.
    float thisSize = graphSize;
    AestheticSpecification aesthetic = target.getAesthetic();
    if (aesthetic != null && aesthetic.getParent()!= null){
      // The aesthetic's grandparent is cast to a frame, so this assumes the aesthetic sits in an
      // element inside a frame.
      FrameSpecification parentFrame = (FrameSpecification)aesthetic.getParent().getParent();
      thisSize = getHeightFromLocations(parentFrame.getLocations());
      if (thisSize == 0.0f)
        thisSize = graphSize;
    }
    return thisSize;
    
  }
  private float getHeightFromLocations(LocationSpecification[] locations) {
    // Estimate how much space the aesthetic used on the graph
    if (locations.length < 1)
      return 0.0f;
    
    LocationSpecification loc = getLocationSpecificationForPart(
        locations,LocationPartType.HEIGHT);
    Length heightFactor = null;
    if     (loc != null )  
      heightFactor = loc.getFixedValue();
    // A fixed HEIGHT takes precedence, and TOP/BOTTOM is consulted only without one.
    if (heightFactor != null)
      return heightFactor.getValueInPixels((float)BASE_IMAGE_SIZE);
   
    LocationSpecification top =    
        getLocationSpecificationForPart(locations, LocationPartType.TOP);
    LocationSpecification bottom = 
      getLocationSpecificationForPart(locations, LocationPartType.BOTTOM);
    
    if (top != null && bottom != null) {
      heightFactor = top.getFixedValue();
      Length bottomFactor = bottom.getFixedValue();
      if (heightFactor != null && bottomFactor != null ) {
        // The absolute difference is taken, so the order does not matter: for example, top at 60
        // pixels and bottom at 540 gives 480.
        float n = heightFactor.getValueInPixels((float)BASE_IMAGE_SIZE) 
                - bottomFactor.getValueInPixels((float)BASE_IMAGE_SIZE);
        if (n < 0)
          n *= -1;
        return n;
      }
    }
    return 0.0f; 
  }
  private LocationSpecification getLocationSpecificationForPart(
      LocationSpecification[] locations,LocationPartType part) {
    LocationSpecification loc = null;
    if (locations == null || locations.length < 1) {
      return loc;
    }
    // Returns the first location with the matching part, and any later duplicates are ignored.
    for (int i =0; i < locations.length;i++) {
      if (locations[i].getPart() == part) {
        loc = locations[i];
        return loc;
      }
    }
    return loc;
  }
  /**
   * Estimate the size of a legend that has no nested sub-legends.
   */
  private Dimension estimateSizeNoSublegends(
      LegendSpecification legendSpec,
      Pool pool, 
      Dimension paddingAndMargin, 
      double origWidth, 
      double origHeight, 
      Style style,
      Integer preferredNumberOfRows,
      Integer preferredNumberOfColumns
     
  ) throws VisualizationException {
    Font font = style.getFont(this.TICK_SIZE);
    FontRenderContext frc = FontUtility.getFontRenderContext();
    int lines = 0;
    double symbolHeight = 0.0;
    double lineHeight = 0.0;
    
    double maxSymbolHeight = 0.0;
    
    // Seeds the symbol height with the font size so rows are never shorter than the text. The
    // value is not reset per target, so it carries the running maximum across targets.
    symbolHeight = font.getSize2D(); // always at least one line
    double maxTextWidth = 0.0;
    LegendTargetSpecification[] targets = legendSpec.getLegendTargetSpecifications();
    for (int i = 0; i < targets.length; ++i) {
      LegendTargetSpecification target = targets[i];
      // This must run before the symbol height calls below, which convert lengths against
      // graphSize.
      graphSize = estimateImageSize(target);
      // TODO: (IDEA) it would be better to look at the actual element   
      // instead)
      if (isProbablyLine(target)) {
        // A line-like legend sample needs at least 24 pixels of symbol width.
        lineHeight = Math.max(24.0, lineHeight);
      }
      
      // A target without an aesthetic contributes one entry named after its element or guide.
      // getName throws if it has neither.
      if (target.getAesthetic() == null) {
        String name = getName(target);
        if (name != null) 
          maxTextWidth = Math.max(
            maxTextWidth, 
            getWidth(font, name, frc));
        ++lines; 
      }
      else {
        AestheticSpecification aesthetic = target.getAesthetic();
        
        Domain d = getDomain(target, pool, aesthetic);
               
        // For a size aesthetic, the larger of its high and low symbol heights can widen the symbol
        // column and raise the row height.
        if (aesthetic instanceof SizeAestheticSpecification) {
          SizeAestheticSpecification sas = (SizeAestheticSpecification)aesthetic;
          Length high = sas.getHigh(),
                   low  = sas.getLow();
          symbolHeight = Math.max(
            symbolHeight,
            Math.max(
              getSymbolHeight(high, target),
              getSymbolHeight(low, target)
            )
          );
          maxSymbolHeight = Math.max(maxSymbolHeight, symbolHeight);
        }              

        if (d.isCategorical()) {
          List categories = d.getCategories();
          if (categories.isEmpty() && d instanceof DataDomain) {
            // Fills a copy of the domain's category list, so the domain's own list stays empty.
            categories = new ArrayList(categories);
            handleMissingCategoriesFromABlend(categories, (DataDomain)d, pool);
          }
          Iterator it = categories.iterator();
          while (it.hasNext()) {
            String cat = (String)it.next();
            maxTextWidth = Math.max(maxTextWidth, getWidth(font, cat, frc));
            ++lines;
          }
          // Because lines is a running total over all targets, this raises the total to at least 9
          // rather than adding 9.
          if (target.getAesthetic().getChildren().length > 0) {
              lines = Math.max(lines, 9);
            }
        }
        else {
          Range r = d.getRange();
          if (r != null) {
            VisFormat fmt = d.getFormatSpecification();
            // Without a domain format, the min and max labels use the default number format for
            // the top specification's locale.
            if (fmt == null)
              fmt = VisFormat.getDefaultNumber(target.getTop().getLocale());
            double min = r.getMin();
            if ( ! Double.isNaN(min))            
              maxTextWidth = Math.max(
                maxTextWidth, 
                getWidth(font, fmt.format(min), frc));
            double max = r.getMax();
            if ( ! Double.isNaN(max)) 
              maxTextWidth = Math.max(
                maxTextWidth, 
                getWidth(font, fmt.format(max), frc));
            
            double delta = NiceRange.getNicestDelta(r,true);
            if ( ! Double.isNaN(delta)) {
              // Counts one entry per nice step, including both ends. For example, a nice range
              // spanning 100 with a delta of 20 adds 100/20 + 1 = 6 lines.
              lines += (int)(new NiceRange(r).expand(NiceRange.NICE, NiceRange.NICE).getRange() / delta) + 1;
            }
            else {
              lines += 9;
            }
          }
          else {
            // Make a reasonable guess 
            lines += 7;
          }
          // Continuous entries also reserve space for the point symbol, if the aesthetic sits on a
          // point element.
          symbolHeight = Math.max(getPointSymbolHeight(target), symbolHeight);
          maxSymbolHeight = Math.max(maxSymbolHeight, symbolHeight);
        }
      }
      
    }
    
    // Each row is tall enough for padding plus text, or for the largest sized symbol. For example,
    // padding 4 with font 100 gives 104 unless a symbol is taller.
    double heightPerLine = Math.max(Math.ceil(paddingAndMargin.height + font.getSize2D()), maxSymbolHeight);
    double symbolImageHeightPerLine = Math.max(lineHeight, symbolHeight);
    
    // For example, padding width 4, symbol 24 and text 50 give ceil(4 + 24 + 9 + 50) = 87. Text
    // narrower than 20 still reserves 20.
    double widthPerColumn = Math.ceil(paddingAndMargin.width 
                          + symbolImageHeightPerLine + 9.0 + Math.max(20.0, maxTextWidth));
    double width = 0.0;
    double height = 0.0;
    /* If a number of rows or columns is specified for the legend, the width and
     * height are derived from it. Otherwise a single column is assumed.
     */
    int columnNum = 0, rowNum = 0;
    
    
    // origWidth and origHeight are the title's bounds, so the title stacks above the entries and
    // the legend is never narrower than the title.
    if (preferredNumberOfColumns == null && preferredNumberOfRows == null) {
      width = Math.max(origWidth, widthPerColumn);
      height = origHeight + lines * heightPerLine;
    }
    else {
      /* if a preferred number of columns is specified then use that as the column number
       *  and calculate the row number, else do the converse; if both are
       *  specified the number of columns wins */
      
      if (preferredNumberOfColumns != null) {
        columnNum = preferredNumberOfColumns.intValue();
        // For example, 10 lines in 3 columns give ceil(10/3) = 4 rows, and the width becomes 3 ×
        // widthPerColumn.
        rowNum = (int)Math.ceil( ((double)lines)/ columnNum);
      }
      else {
        rowNum = preferredNumberOfRows.intValue();
        columnNum = (int)Math.ceil( ((double)lines)/ rowNum);
      }
      width = Math.max(origWidth, columnNum * widthPerColumn);
      height = origHeight + rowNum * heightPerLine;
    }
    
  return makeRoundedDimension(width, height);
  }
  
  private Domain getDomain(
    LegendTargetSpecification target,
    Pool pool,
    AestheticSpecification aesthetic
  ) throws VisualizationException {
    Domain domain;
    // Resolution order is the target's own domain, then the aesthetic's domain, then the domain of
    // the aesthetic's variable.
    if ( isValid(target.getDomain(), pool))
      domain = (Domain)pool.get(Pool.GENERAL, 
        target.getDomain().getId());
    
    else if (isValid(aesthetic.getDomain(), pool))
      domain =(Domain)pool.get(Pool.GENERAL, 
                               aesthetic.getDomain().getId());
    else 
      domain = ((Variable)pool.get(Pool.GENERAL, 
        aesthetic.getVariable().getId())
      ).getDomain();
    return domain;
  }
  
  private  boolean isValid(DomainSpecification domainSpec, Pool pool) {
    if (domainSpec == null)
      return false;
    Domain d = (Domain)pool.get(Pool.GENERAL,domainSpec.getId());
    // A domain counts as usable when it has a category list or a range whose extent is not
    // negative.
    return d.getCategories() != null || d.getRange().getRange() >= 0.0;
  }
  private boolean isProbablyLine(LegendTargetSpecification spec) {
    if (spec.getGuide() != null) {
      return (spec.getGuide() instanceof FunctionGuideSpecification) 
          || (spec.getGuide() instanceof LineGuideSpecification);
    }
    ElementSpecification elementSpec = spec.getElement();
    
    // Without a direct element, the element holding the target's aesthetic is used instead.
    if (elementSpec == null &&
        spec.getAesthetic() != null && 
        spec.getAesthetic().getParent() instanceof ElementSpecification) 
    {
      elementSpec = (ElementSpecification)spec.getAesthetic().getParent();
    }
    if (elementSpec != null)
      return (elementSpec instanceof LineSpecification ||
              elementSpec instanceof PathSpecification ||
              elementSpec instanceof EdgeSpecification);
    else
      return true;
  }
  private double getWidth(Font font, String text, FontRenderContext frc) {
    return (font.getStringBounds(text, frc)).getWidth();
  }
  private double getSymbolHeight(
     Length length, 
     LegendTargetSpecification target
  ) {
    if (length == null)
      return 0.0;   
    double height = length.getValueInPixels(graphSize);
    // A percentage scales the point symbol height instead: 50% of a 12-pixel point gives 6. If
    // there is no point size, the bare fraction 0.5 is returned.
    if (length.isPercentage()) {
      height = length.getValueAsFraction(1.0f);
      double symbolHeight = getPointSymbolHeight(target);
      if (symbolHeight != 0.0)
        height *= symbolHeight;
    }
    return height;
  }
  /**
   * Get the height of point symbol in target
   * @param target
   * @return the symbol height, or 0 if the target is not on a point element
   */
  private double getPointSymbolHeight(LegendTargetSpecification target) {
    // The aesthetic's parent is cast to an element, so this assumes the target has an aesthetic
    // owned by an element.
    ElementSpecification elementSpec = 
        (ElementSpecification)target.getAesthetic().getParent(); 
    
    if (!(elementSpec instanceof PointSpecification))
      return 0.0;
    // Reads the style stored under the empty-string key of the element.
    StyleSpecification style = elementSpec.getStyle("");
    double height = 0.0;
    if (style != null) {
      Length sizeL = style.getSize();
      if (isValidLength(sizeL))
        height = sizeL.getValueInPixels(graphSize);                    
    }
    return height;
  }
  
  private boolean isValidLength(Length length) {
      // A length of exactly 100 percent is treated as unset, so the point height stays 0.
      return length != null
          && !(length.getUnit() == UnitType.PERCENT && length.getValue() == 100);
  }

  /**
   * An empty category list is filled with placeholder entries estimated from the variables named
   * in the '+'-separated pool expression.
   */
  private void handleMissingCategoriesFromABlend(
    List categories, 
    DataDomain d,
    Pool pool
  ) throws VisualizationException {
    String id = d.getBaseVariableId();
    String expr = (String)pool.get(Pool.EXPRESSION, id);
    int extraCats = 0;
    
    if (expr != null) {
      // Each '+'-separated name is looked up as a variable in the pool.
      String[] vars = expr.split("\\+");
      for (int i = 0; i < vars.length; ++i) {
        Variable var = (Variable)pool.get(Pool.GENERAL, vars[i]);
        if (var == null) {
          extraCats += 1; // something structural
        } 
        else if (var.isCategorical())              
          categories.addAll(var.getDomain().getCategories());
        else
          extraCats += 7; // something continuous
      }
      // The total number of placeholders equals extraCats: one long label to widen the text
      // estimate, then "cat1" onward. For example, one continuous variable gives 7 placeholders,
      // the long one plus cat1 to cat6.
      if (extraCats > 0) {
        categories.add("the quick brown fox");
      }
      for (int i = 1; i < extraCats; ++i) 
        categories.add("cat" + String.valueOf(i));
    }
  }
  /**
   * Retrieve the corresponding <code>Style</code> for <code>textStyle</code>
   * @param textStyle 
   * @param pool
   * @return the corresponding Style or the default style if not found
   */
  private Style getEntryStyle(TextStyle textStyle, Pool pool) {
    Style style = null;
    if (textStyle != null) {
      style = pool.getStyle(textStyle.getId());
    }
    // Falls back to the default style both when no text style is given and when the pool has no
    // style for its id.
    if (style == null) 
      style = Style.getDefaultStyle();
    return style;
  }
  
  /**
   * Retrieve the title size, and padding as rectangle2d 
   * @param legendSpec
   * @param pool
   * @return The title text bounding box and padding size or null if no title 
   * exists.
   */
  private Rectangle2D getTitleSize(LegendSpecification legendSpec, Pool pool) {
    LabelSpecification label = legendSpec.getTitleChild();
    if (label == null)
      return null;
    Style style = 
      StyleBuilder.attachFrameToTextStyle(
          label.getStyle(), label.getTextFrameStyle(), pool); 

    if (style == null) {
      style = Style.getDefaultStyle();
    }

    // This sample text is measured when the label has no text specifications of its own.
    String text = "MWhjk";
    TextSpecification[] textSpecs = label.getTextSpecifications();
    if (textSpecs.length > 0) {
      text = textSpecs[0].getText();
    }

    // TODO: adjust width right off
    return TextUtility.createAttachedToShape(
        text,
        style.getFont(300.0f),
        new Rectangle(0, 0, 80, 1000),
        new LabelLocation(),
        style
    ).getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D();
  }
  
  /*
   * tick's padding and margin is estimated using tick's style by forecasting
   * its box decoration style.
   * */
  private Dimension getTickPaddingAndMargin(
      FrameStyle tickStyle,
      Pool pool) {

    Dimension result = new Dimension(); 
    // A tick style that is given but absent from the pool yields a zero dimension, while a missing
    // tick style uses the default style's box.
    if (tickStyle != null && 
        pool.getStyle(tickStyle.getId()) != null) 
      result = getPaddingAndMargin(pool.getStyle(tickStyle.getId()));
    else if (tickStyle == null)       
      result = getPaddingAndMargin(Style.getDefaultStyle());
    return result;     
  }
  
  private Dimension getPaddingAndMargin(Style style) {
    // The box decoration is resolved at TICK_SIZE with scale 1.0, matching the entry font size.
    BoxDecoration box = style.getBoxDecoration(TICK_SIZE, 1.0f);
    box.getTotalHorizontalSizeToMargin();
    return makeRoundedDimension(
        box.getTotalHorizontalSizeToMargin(),
        box.getTotalVerticalSizeToMargin()
    );
  }
  
  private Dimension makeRoundedDimension(double width, double height) {
    // Both values are rounded up, so 86.2 by 40.0 becomes 87 by 40.
    return new Dimension(
      (int)Math.ceil(width),
      (int)Math.ceil(height)
    );
  }
  
  /**
   * Returns the element name for legend spec
   * 
   * @param target
   * @return the element name, or the guide id if there is no element
   * @throws UnresolvableReferenceException
   *           if neither an element nor a guide was found
   */
  private String getName(LegendTargetSpecification target) throws UnresolvableReferenceException {
    // An element name wins over a guide id when both exist.
    ElementSpecification e = target.getElement(); 
    if (e != null)
      return e.getName();
    
    GuideSpecification g = target.getGuide();
    if (g == null) {
      throw new UnresolvableReferenceException(
          target.getId(),
          "target",
          null);
    }

    return g.getId();
  }
  
  
}
