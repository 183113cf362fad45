/*
 * Draws a composite label as one text primitive, placed in this graphic's bounds. If a cell
 * graphic is set with setMatchHorizontal before primitives are created, the text's horizontal
 * extent is narrowed to overlap that cell's root bounds, while its vertical extent stays the same.
 * Processing also makes sure a shared "references" set exists in the processor parameters.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.view.primitives.TextPrimitive;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Rectangle2D;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Draw a chunk of text at provided location.
 */
public class TextGraphic extends Graphic {
	
	private CompositeLabel compositeLabel;
	private CellGraphic matchHorizontal;
	
    /**
     * Create a text graphic from given composite label.
     * @param text
     */
	public TextGraphic(CompositeLabel text) {
		compositeLabel = text;
		setStyle(Style.getHiddenStyle());
	}
	
	
    /* (non-Javadoc)
     * @see com.qualara.vis.model.graphics.Graphic#createPrimitives()
     */
    protected List createPrimitives() {
    	List result = new LinkedList();
    	LabelLocation defaultLabelLocation = new LabelLocation(1, 1, 500, null, false);
    	// Every call builds exactly one primitive, using the adjusted bounds and a fixed label
    	// location rather than one taken from the style.
    	TextPrimitive p = new TextPrimitive(this, getIdentifier(), compositeLabel, getAdjustedBounds(), getLabelStyle(), defaultLabelLocation);
    	result.add(p);
    	return result;
    }
    
    
    /* (non-Javadoc)
     * @see com.qualara.vis.model.graphics.Graphic#startProcessing(com.qualara.vis.processors.GraphicsProcessor, java.awt.geom.Rectangle2D)
     */
    public void startProcessing(GraphicsProcessor processor, Rectangle2D bounds) {
    	super.startProcessing(processor, bounds);
        Object o = processor.getParameters().get("references");
        // Adds an empty set only when none exists, so a set placed by earlier processing is kept
        // and shared.
        if (o == null)  {
            processor.getParameters().put("references", new HashSet());
        }
    }
    
    
    /**
     * Passing null turns matching off, so getAdjustedBounds returns the plain bounds.
     */
    public void setMatchHorizontal(CellGraphic matchHorizontal)  {
    	this.matchHorizontal  = matchHorizontal;
    }
    
    private Rectangle2D getAdjustedBounds()  {
    	Rectangle2D base = getBounds();
    	if (matchHorizontal==null)  {
    		return base;
    	}
    	
    	//else, we adjust...
    	Rectangle2D match = matchHorizontal.getRootCell().getBounds(false);
    	// Keeps only the x-overlap: base x 0..100 with match 20..80 gives x 20 and width 60, with
    	// y and height taken from base.
    	double xmin = Math.max(base.getX(), match.getX());
    	double xmax = Math.min(base.getMaxX(), match.getMaxX());
    	return new Rectangle2D.Double(xmin, base.getY(), xmax-xmin, base.getHeight());
    }
}
