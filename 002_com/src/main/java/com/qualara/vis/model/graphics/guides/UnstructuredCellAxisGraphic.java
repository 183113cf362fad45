package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.axes.AxisModel;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.location.AxisLocation;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.view.primitives.CellLabelingPrimitive;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.Dimension;
import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A special Cell-Axis-Graphic that used for unstructure frames at the last level
 * of both horizontal and vertical faceting.
 *
 * It is unique in that it only does labels; all ticks and lines are done elsewhere.
 */
public class UnstructuredCellAxisGraphic extends AxisGraphic {
    
    /**
     * Construct a table axis graphic
     * @param model the specification for this axis
     * @param coordinateSystem
     * @param rootCell
     */
    public UnstructuredCellAxisGraphic(AxisModel model, ScaleSystemManager coordinateSystem, Cell rootCell) {
        // The model must be made horizontal before the superclass constructor runs, because the
        // superclass sees the model as it is at that point.
        super(forceSpecHorizontal(model), coordinateSystem, rootCell, false);
    }
    
    /**
     * Always assume a horizontal axis
     */
    private static AxisModel forceSpecHorizontal(AxisModel model)  {
        if (model.getTransformedAxisLocation().isHorizontal())  {
            return model;
        }
        //otherwise flip the transposition
        model.setTransposed(!model.isTransposed());
        return model;
    }
    
    /**
     * The label primitives...
     */
    protected List createPrimitives() throws VisualizationException {
        //don't do anything if we're not visible
        if (!getStyle().isVisible())  {
            return Collections.EMPTY_LIST;
        }
        
        //get the complementary axis to lock to; it's needed for the label positions.
        AxisModel complement = null;
        // If more than one axis qualifies, the last one found wins; if none does, complement stays
        // null and is passed on as null.
        List axes = getParent().getChildrenOfType(AxisGraphic.class);
        for (Iterator it=axes.iterator(); it.hasNext(); )  {
            AxisGraphic axisGraphic = (AxisGraphic) it.next();
            if (isComplement(axisGraphic))  {
                complement = axisGraphic.getModel();
            }
        }
        
        //make the label layout primitive
        Primitive p = new CellLabelingPrimitive(getIdentifier(), this,
                cell, model, complement,
                getBounds());
        // The single primitive labels all cells; ticks and lines are drawn elsewhere, so none are
        // created here.
        setTransforms(p, cell);
        return Collections.singletonList(p);
    }
    
    
    /**
     * Get the max size defined by laying out labels along the length of an axis.
     * We do so by laying out labels for every component and finding the max label size
     * in the axis-perpendicular direction.
     */    
    public float[] getPreferredSizes(float axisLength, float maxPerpendicularSize)
                    throws VisualizationException  {
            
        Log.finer("UnstructuredCellAxisGraphic", "getPreferredSizes", "Getting preferred sizes");
        
        Style style = getStyle();
        Rectangle2D bounds = getBounds();
        //don't size if not visible or if bounds not known
        if (bounds == null || !style.isVisible())  {
           // The returned pair is the size perpendicular to the axis, then the size along it.
           return new float[] {0,0};
        } 

        double height = 0;
            
        //fetch the label location
        LabelLocation labelLocation = style.getLabelLocation();
        Double relativePositionAngle = labelLocation.makeLocationForPositionedText();
        
        //get the surface area on which the labels are placed
        TextContext textContext = style.createTextContext(bounds);
            
        //need to walk the entire hierarchy to find the tallest label
        Iterator<Cell> cit = cell.getRecursiveCellIterator(true);
        while (cit.hasNext())  {
           Cell c = cit.next();
           AString label = c.getCombinedLabel();
           //skip null-labels
           if (label == null)  {
              continue;
           }
            
           //compute bounds for half of the cell -- text can overlap into other cells
           Rectangle2D r = new Rectangle2D.Double(0, 0, c.getBounds(true).getWidth(), c.getBounds(true).getHeight()/2);
           // The label is changed in place so that its font matches the text context before it is
           // measured.
           label.setFont(textContext.getFont());
            
           PositionedText text = PositionedText.makeWithinShape(label.getIterator(),
                                                                textContext,
                                                                labelLocation.getAngleValue(), relativePositionAngle, r);
           height = Math.max(height,  
                      text.getBoundary(BoundaryOption.LOGICAL_WITH_MARGINS).getBounds2D().getHeight());
           
        }
        // Only the tallest label counts, and the second value is always zero.
        return new float[] {(float) height, 0};
       
    }
    
    
    private boolean isComplement(AxisGraphic graphic)  {
        // Only ordinary axis graphics can be a complement, never this graphic itself or another
        // unstructured one.
        if (this == graphic || graphic instanceof UnstructuredCellAxisGraphic)  {
            return false;
        }
        AxisModel model = getModel();
        AxisModel otherModel = graphic.getModel();
        AxisLocation location = model.getTransformedAxisLocation();
        AxisLocation otherLocation = otherModel.getTransformedAxisLocation();
        // An X-side axis pairs with a Y-side axis, and any other location pairs with an X-side
        // axis.
        if (location == AxisLocation.X || location == AxisLocation.XOPPOSITE)  {
           return (otherLocation == AxisLocation.Y || otherLocation == AxisLocation.YOPPOSITE); 
        } else {
           return (otherLocation == AxisLocation.X || otherLocation == AxisLocation.XOPPOSITE);
        }
  }
    
    
    /**
     * Returns the font size of the tick label style plus its vertical margins,
     * or zero if the tick labels are not visible.
     */
    public float[] getPreferredSizes(Dimension2D  layoutSize, Dimension replications, float spaceTakenByPerpendicularAxes, boolean unrestrictedSpace)
                    throws VisualizationException {
        Style style = model.getTickLabelStyle();
        if (!style.isVisible())  {
            return new float[] {0f, 0f};
        }
        
        //but if it is visible, we need to factor in the margins of the style as well...
        float sizeInPerpendicularDirection = (float) (isHorizontal() ? layoutSize.getHeight() : layoutSize.getWidth());
        // The font size depends on the space available across the axis, so percentage sizes are
        // measured against that space.
        float pixels = style.getFont(sizeInPerpendicularDirection).getSize2D();
        //factor in the margins
        pixels += style.getBoxDecoration(sizeInPerpendicularDirection).getTotalVerticalSizeToMargin();  
        return new float[] {pixels, 0f};
    }


    boolean isHorizontal() {
        return model.getTransformedAxisLocation().isHorizontal();
    }
    
}
