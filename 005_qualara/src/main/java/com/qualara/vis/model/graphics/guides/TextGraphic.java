/*
 * Draws a block of composite label text as one TextPrimitive inside the graphic's bounds. Those
 * bounds can be narrowed horizontally to a cell graphic's root cell. The graphic's own style is
 * hidden, so only the text shows. startProcessing makes sure the processor's shared parameters
 * hold a "references" string set.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.specification.Length;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.primitives.TextPrimitive;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TextGraphic extends Graphic
{
  private CompositeLabel compositeLabel;
  private CellGraphic matchHorizontal;
  private Length hangingIndent ;

  public TextGraphic(CompositeLabel compositeLabel)
  {
    this.compositeLabel = compositeLabel;
    setStyle(Style.getHiddenStyle());
  }

  @Override
  protected List<? extends Primitive> createPrimitives()
  {
    final LinkedList<Primitive> linkedList = new LinkedList<Primitive>();
    // The same fixed label location is used for every text.
    LabelLocation labelLocation = new LabelLocation(1, 1, 500, null, false);
    linkedList.add(new TextPrimitive(this, getIdentifier(), compositeLabel, getAdjustedBounds(), getLabelStyle(), labelLocation, hangingIndent));
    return linkedList;
  }

  @Override
  public void startProcessing(GraphicsProcessor graphicsProcessor, Rectangle2D bounds)
  {
    super.startProcessing(graphicsProcessor, bounds);
    Map<String, Object> params = graphicsProcessor.getParameters();
    // The set is created only when absent, so a set already present keeps its contents.
    if (params.get("references")==null)
    {
      params.put("references", new HashSet<String>());
    }

  }


  public void setMatchHorizontal(CellGraphic matchHorizontal)
  {
    this.matchHorizontal = matchHorizontal;
  }

  /**
   * Intersects the horizontal span with the root cell's outer bounds, keeping y and height.
   * Example: bounds from x 0 to 400 with a root from 50 to 350 give x 50 and width 300.
   */
  private Rectangle2D getAdjustedBounds()
  {
    Rectangle2D rect = getBounds();

    if (matchHorizontal == null)
    {
      return rect;
    }

    Rectangle2D root = matchHorizontal.getRootCell().getOuterBounds();

    double x = Math.max(rect.getX(), root.getX());
    double maxX = Math.min(rect.getMaxX(), root.getMaxX());

    return new Rectangle2D.Double(x, rect.getY(), maxX - x, rect.getHeight());
  }

  @Override
  public boolean needsShadows()
  {
    // Shadows are needed when the label style has a shadow colour or the superclass needs them.
    return getLabelStyle().getShadowColor() != null  || super.needsShadows();
  }

  public void setHangingIndent(Length hangingIndent)
  {
    this.hangingIndent = hangingIndent;
  }
}
