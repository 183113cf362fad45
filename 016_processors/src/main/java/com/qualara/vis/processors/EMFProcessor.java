/*
 * Renders drawing commands into an EMF stream through a FreeHEP EMFGraphics2D whose constructor
 * and header, trailer and close methods are looked up by reflection. start creates the graphics
 * for a given size and writes the header, drawing calls follow, and finish writes the trailer and
 * closes the stream; calls must come in that order. A fill and a stroke of the same Shape instance
 * are held in one pending command so they can be written as a single fillAndStroke. Any step that
 * writes directly to the graphics first commits the pending shape. Paint and stroke are only
 * recorded and applied when that shape is written.
 */
package com.qualara.vis.processors;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.exception.VisualizationRuntimeException;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NamedColor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Dimension2D;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.freehep.graphicsio.emf.EMFGraphics2D;

/**
 * A {@link GraphicsProcessor} that writes EMF output.
 */
public class EMFProcessor extends GraphicsProcessor {
	/**
	 * Set in start(Dimension2D); every drawing, clip and font call goes through it, so start must
	 * run before them.
	 */
	private EMFGraphics2D emfGraphics;
	/**
	 * Pattern instantiation happens early on in graphic element building,
	 * whereas filling happens later after color has been made known.
	 * 
	 * Here we store the current pattern number, and invoke
	 * {@link PatternFiller} when fill occurs.
	 */
	private int patternIndex = 0;
	/**
	 * Passed to PatternFiller together with patternIndex; patterns are used only while
	 * patternIndex is above zero.
	 */
	private Paint patternColor = null;

	private final OutputStream os;

	/**
	 * Bounds of the output.
	 * 
	 * Value is updated in {@link #start(Dimension2D)}.
	 */
	public Rectangle frame;

	// reflected values
	public final Class gClass;
	public final Constructor gConstructor;
	public final Method gWriteHeader;
	public final Method gWriteTrailer;
	public final Method gCloseStream;

	// Storing unpainted shape and attributes
	private class ShapeCommand {
		Shape shape = null;
		Paint fillColor = null;
		Paint strokeColor = null;
		BasicStroke stroke = null;

		public ShapeCommand(Shape shape, Paint fillColor, Paint strokeColor,
				BasicStroke stroke) {
			this.shape = shape;
			this.fillColor = fillColor;
			this.strokeColor = strokeColor;
			this.stroke = stroke;
		}
	}

	/**
	 * At most one shape waits here; a fill and a stroke of the same Shape instance, in either
	 * order, are merged before being written.
	 */
	private ShapeCommand pending = null;
	/**
	 * Paint and stroke set by setPaint and setStroke are copied into pending commands and reach
	 * the graphics only at commit.
	 */
	private Paint lastPaint = Color.BLACK;
	private Font lastFont = null;
    private BasicStroke lastStroke;

	/**
	 * Creates EMF processor that writes output to specified stream.
	 * 
	 * @param os
	 *            stream to write output to.
	 * @param textAsPaths
	 *            deprecated; only logs a warning when true
	 */
	public EMFProcessor(OutputStream os, boolean textAsPaths)
			throws VisualizationException {
		super(null, false);

		this.os = os;
		if (textAsPaths)
			Log.warning("EMFProcessor", "<init>",
					"textAsPaths=true has been deprecated and will be ingnored");

		try {
			this.gClass = Class.forName("org.freehep.graphicsio.emf.EMFGraphics2D");
			// Looks up the public (OutputStream, Dimension) constructor; the class objects are
			// loaded once and cached in the static fields, and any lookup failure is wrapped in
			// VisualizationInternalException.
			this.gConstructor = gClass.getConstructor(new Class[] { EMFProcessor.outputStreamClass != null
					|| (EMFProcessor.outputStreamClass = loadClass("java.io.OutputStream")) != null ?
					EMFProcessor.outputStreamClass : null, EMFProcessor.dimensionClass != null
					|| (EMFProcessor.dimensionClass = loadClass("java.awt.Dimension")) != null ?
					EMFProcessor.dimensionClass : null });

			this.gWriteHeader=gClass.getMethod("writeHeader");
			this.gWriteTrailer=gClass.getMethod("writeTrailer");
			this.gCloseStream=gClass.getMethod("closeStream");
		} catch (Exception e) {
			throw VisualizationInternalException.create(e);
		}
	}

	public void start(Dimension2D size) {
		// Initialize graphics for current size. 
		Dimension dim = new Dimension((int) size.getWidth(),
				(int) size.getHeight());
		// setClip uses frame to bound every clip and as the full area when a clip is cleared.
		frame = new Rectangle(0, 0, dim.width, dim.height);

		EMFGraphics2D g = null;
		try {
			// Creates the graphics on the constructor's stream and writes the EMF header before
			// any drawing.
			g = (EMFGraphics2D) gConstructor.newInstance(new Object[]{os, dim});
			gWriteHeader.invoke(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
		emfGraphics = g;
				emfGraphics.scale(.05, .05);
	}

	public void finish() {
		// The last buffered shape is written before the trailer, otherwise it would be lost; a
		// failure writing the trailer or closing the stream is rethrown unchecked.
		commitPending();
		try {
			gWriteTrailer.invoke(this.emfGraphics);
			gCloseStream.invoke(emfGraphics);
		} catch (Exception e) {
			e.printStackTrace();
			throw new VisualizationRuntimeException(e);
		}
	}

	public void draw(Shape shape) {
		// Example: fill(s) then draw(s) with the same s leaves a pending fill, then this call adds
		// the stroke and writes one fillAndStroke. draw(s) twice writes the first stroke and
		// buffers the second, since strokeColor is already set. Matching uses ==, so an equal but
		// distinct shape is not merged.
		if (pending == null)
			pending = new ShapeCommand(shape, null, lastPaint, lastStroke);
		else if (pending.shape == shape && pending.strokeColor == null) {
			pending.strokeColor = lastPaint;
			pending.stroke = lastStroke;
			commitPending();
		} else {
			commitPending();
			pending = new ShapeCommand(shape, null, lastPaint, lastStroke);
		}
	}

	public void fill(Shape shape) {
		// With a pattern set, filling goes to PatternFiller with the pattern color and current
		// paint; otherwise the shape is buffered as a plain fill.
		if (patternIndex > 0)
			PatternFiller.fill(this, shape, patternIndex, patternColor, lastPaint);
		else
			internalFill(shape);
	}

	/**
	 * Holds a fill as pending so that a following stroke of the same shape
	 * can be written together with it.
	 * 
	 * @param shape
	 */
	private void internalFill(Shape shape) {
		if (pending == null)
			pending = new ShapeCommand(shape, lastPaint, null, null);
		else if (pending.shape == shape && pending.fillColor == null) {
			pending.fillColor = lastPaint;
			commitPending();
		} else {
			commitPending();
			pending = new ShapeCommand(shape, lastPaint, null, null);
		}
	}

	protected void drawInternal(DrawableText text) {
		text.draw(this, info);
	}

	public void drawString(String text, float x, float y) {
		// Text goes straight to the graphics, so the buffered shape is committed first to keep
		// drawing order.
		commitPending();
		emfGraphics.setPaint(lastPaint);
		emfGraphics.setStroke(lastStroke);
		emfGraphics.drawString(text, x, y);
	}

	public void rotate(double theta, float x, float y) {
		// Committing first keeps the buffered shape from being drawn under the new rotation.
		commitPending();
		emfGraphics.rotate(theta, x, y);
	}

	public void setPaint(Paint paint) {
            this.lastPaint = paint;
	}

    public void setStroke(BasicStroke stroke)
    {
        this.lastStroke = stroke;
    }

	public void setFont(Font font) {
		lastFont = font;
		// Unlike paint and stroke, the font is applied to the graphics at once.
		emfGraphics.setFont(font);
	}

    public Color getColor()
    {
        // A Color paint is reduced to its main color; for other paints the graphics' own color is
        // returned.
        if (lastPaint instanceof Color)
        {
            return NamedColor.getMainColor(lastPaint);
        } else
        {
            return emfGraphics.getColor();
        }
    }

    public Font getFont()
    {
        return lastFont;
    }

	public void clip(Shape clip) {
		super.clip(clip);
	}

	protected void setClip(Area clip) {
        commitPending();
        try{
            if (clip!=null)
            {
                // Intersecting with the frame keeps the clip inside the output; this changes the
                // Area passed in.
                clip.intersect(new Area(this.frame));
                emfGraphics.setClip(clip);
            }
            else
            {
                // A null clip restores the full frame.
                emfGraphics.resetClip(frame);
                emfGraphics.setClip(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

	public void pushClip() {
        super.pushClip();
        // Saves graphics state in step with the superclass clip stack so popClip can restore it.
        emfGraphics.save();
    }

	public void popClip() {
        super.popClip();
        emfGraphics.restore();
        // Restoring the saved state is followed by a reset to the full frame, and then the
        // restored outer clip is set again so later drawing stays inside it.
        emfGraphics.resetClip(frame);
        setClip(currentClip);
    }

	public void setPattern(int patternIndex, Paint color) {
		this.patternIndex = patternIndex;
		this.patternColor = color;
	}

	private void commitPending() {
		if (pending == null)
			return;

		// A shape whose fill and stroke are both null or fully transparent writes nothing but is
		// still cleared.
		Color fillColor = NamedColor.getMainColor(pending.fillColor);
		Color strokeColor = NamedColor.getMainColor(pending.strokeColor);

		
		if(!(isTransparent(fillColor) && isTransparent (strokeColor)))
		{
			if(isTransparent(fillColor))
			{	
				emfGraphics.setPaint(strokeColor);
				emfGraphics.setStroke(pending.stroke);
				emfGraphics.draw(pending.shape);
			}
			else if(isTransparent(strokeColor))
			{	
				// This branch passes the original fill Paint, whereas fillAndStroke receives the
				// main colors.
				emfGraphics.setPaint(pending.fillColor);
				emfGraphics.fill(pending.shape);
			}
			else
			{	
				emfGraphics.fillAndStroke(pending.shape, fillColor, strokeColor, pending.stroke);
			}
		}
		pending = null;
	}

	private boolean isTransparent(Paint p){
		// Null counts as transparent, as does any paint whose main color has alpha zero.
		return p==null || NamedColor.getMainColor(p).getAlpha()==0;
	}
    
    /**
     * Cached class objects for the constructor lookup, null until first loaded.
     */
    static Class outputStreamClass;
    static Class dimensionClass;
    
        static Class loadClass(String className)
    {
        try{
            return Class.forName(className);
        }catch(ClassNotFoundException e){
             // A missing class surfaces as an error instead of a checked exception.
             throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
