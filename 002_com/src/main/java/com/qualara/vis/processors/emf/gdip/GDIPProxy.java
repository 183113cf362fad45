/*
 * Wraps every native GDI+ call in GDIPStub with Log entry and exit tracing, and turns native
 * failure results into GDIPException. Calls that return an int status throw when the status is
 * non-zero, and the exception carries that status. Constructors that return a handle throw with
 * GDIPException.InitiationFailure when the handle is 0, because there is no status to carry.
 * Handles are plain long values that the caller passes back in: graphics, pens, brushes, paths,
 * colors and bitmaps. Each *_new method has a matching *_delete that hands the handle back to
 * native code. The class holds no state of its own.
 */
package com.qualara.vis.processors.emf.gdip;

import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.processors.emf.gdip.paras.PointF;
import com.qualara.vis.processors.emf.gdip.resource.GDIPException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.Log;

import java.awt.geom.Rectangle2D;

@Copyright(
		"\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n"
		)
public class GDIPProxy implements GDIP {

	/**
	 * Hands the color handle back to native code. The native call returns nothing, so there is
	 * nothing to check and this method never throws.
	 */
	public void Color_delete(long color) {
		Log.entering(color);
        GDIPStub.Color_delete(color);
		Log.exiting();
	}

	/**
	 * Asks native code for a color object built from the int value and returns its handle. A
	 * handle of 0 means creation failed. It is reported with InitiationFailure rather than a
	 * native status.
	 */
	public long Color_new(int color0) throws GDIPException {
		Log.entering(color0);
		
        long color = GDIPStub.Color_new(color0);
        if (color == 0) {
            GDIPException gdipExp = new GDIPException("Color_new"
                    , GDIPException.InitiationFailure);
            Log.throwing(gdipExp);
            throw gdipExp;
        }	
		
		Log.exiting(color);
		return color;
	}

    /**
     * Finishes the recording started by NewEMFGraphics. It takes the container that NewEMFGraphics
     * returned, plus the emf and stream handles, and returns the native byte array unchecked. A
     * null or empty array reaches the caller as it is.
     */
    public byte[] DeleteEMFGraphics(long container, long emf, long stream) {
        Log.entering(container, emf, stream);
        byte[] buffer = GDIPStub.DeleteEMFGraphics(container, emf, stream);
        Log.exiting(buffer);
        return buffer;
    }

	/**
	 * Takes the same token array that GdiplusStartup filled. The native call returns nothing, so
	 * shutdown problems never become exceptions.
	 */
	public void GdiplusShutdown(long[] token) {
		Log.entering(token);
        GDIPStub.GdiplusShutdown(token);
		Log.exiting();
	}

	/**
	 * The token is an array so that native code can write a value into it for GdiplusShutdown to
	 * use later. Because any non-zero status throws, a normal return always yields 0. For example,
	 * status 0 is returned as 0, while status 3 throws GDIPException("GdiplusStartup", 3).
	 */
	public int GdiplusStartup(long[] token) throws GDIPException {
		Log.entering(token);
		
        int status = GDIPStub.GdiplusStartup(token);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("GdiplusStartup"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }	
		
		Log.exiting(status);
		return status;
	}

	/**
	 * Strokes the path with the pen on the graphics. All three arguments are native handles, such
	 * as those from Pen_new and GraphicsPath_new.
	 */
	public int Graphics_DrawPath(long graphics, long pen, long path) throws GDIPException {
		Log.entering(graphics, pen, path);
		
        int status = GDIPStub.Graphics_DrawPath(graphics, pen, path);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Graphics_DrawPath"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }

		Log.exiting(status);
		return status;
	}
	
	/**
	 * Restricts later drawing on the graphics to the area of the path. The int status is widened
	 * to the long return type, and after a successful call it is always 0.
	 */
	public long Graphics_SetClip(long graphics, long path) throws GDIPException {
		Log.entering(graphics, path);
		
        int status = GDIPStub.Graphics_SetClip(graphics, path);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Graphics_SetClip(int graphics, int path)"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		
        Log.exiting(status);
		return status;
	}
	
	/**
	 * The rectangle overload of the clip: the four coordinates go to native code as doubles,
	 * without any conversion.
	 */
	public int Graphics_SetClip(long graphics, double x, double y, double width, double height) throws GDIPException {
		Log.entering(graphics, x, y, width, height);
        int status = GDIPStub.Graphics_SetClip(graphics, x, y, width, height);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("int graphics, double x, double y, double width, double height)"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }		
		Log.exiting(status);
		return status;
	}
	
	/**
	 * Removes a clip set by either Graphics_SetClip overload. Like the other status calls, it
	 * throws on any non-zero result.
	 */
	public int Graphics_ResetClip(long graphics) throws GDIPException {
		Log.entering(graphics);
		
        int status = GDIPStub.Graphics_ResetClip(graphics);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Graphics_ResetClip"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }		
		
		Log.exiting(status);
		return status;
	}
	/**
	 * Fills the interior of the path with the brush. The brush may be a handle from
	 * SolidBrush_new, LinearGradientBrush_new or PathGradientBrush_new.
	 */
	public int Graphics_FillPath(long graphics, long brush, long path) throws GDIPException {
		Log.entering(graphics, brush, path);
		
        int status = GDIPStub.Graphics_FillPath(graphics, brush, path);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Graphics_FillPath"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }

		Log.exiting(status);
		return status;
	}
	
	/**
	 * Passes the text, the position, the rotation, the brush handle, and the font name, style and
	 * size straight to native code. Any non-zero status becomes a GDIPException carrying that
	 * status.
	 */
	public int Graphics_DrawString(long graphics, String s, float x, float y, double rotation, long brushBack,
			String fontName, int style, int size) throws GDIPException {
		int status = GDIPStub.Graphics_DrawString(graphics, s, x, y, rotation, brushBack, fontName, style, size);
		if (status != 0) {
			throw new GDIPException("Graphics_DrawString", status);
		}
		Log.exiting(status);
		return status;
	}

	/**
	 * gp is the graphics handle, and mode is passed to native code unchanged. Any non-zero status
	 * throws.
	 */
	public int Graphics_SetSmoothingMode(long gp, int mode) throws GDIPException {
		Log.entering(gp, mode);

		int status = GDIPStub.Graphics_SetSmoothingMode(gp, mode);
		if (status != 0) {
			GDIPException gdipExp = new GDIPException("Graphics_SetSmoothingMode"
					, status);
			Log.throwing(gdipExp);
			throw gdipExp;
		}

		Log.exiting(status);
		return status;
	}

	/**
	 * Appends a cubic Bezier curve from (x1, y1) to (x4, y4), with (x2, y2) and (x3, y3) as its
	 * control points. The path handle must come from GraphicsPath_new.
	 */
	public int GraphicsPath_AddBezier(long path, float x1, float y1, float x2, 
			float y2, float x3, float y3, float x4, float y4) throws GDIPException {
		Log.entering(path, x1, y1, x2, y2, x3, y3, x4, y4);
		
        int status = GDIPStub.GraphicsPath_AddBezier(path, x1, y1, x2, y2, x3, y3, x4, y4);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("GraphicsPath_AddBezier"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }

		Log.exiting(status);
		return status;
	}
   
	/**
	 * Appends a straight segment from (x1, y1) to (x2, y2) to the path's current figure.
	 */
	public int GraphicsPath_AddLine(long path, float x1, float y1, float x2,
			float y2) throws GDIPException {
		Log.entering(path, x1, y1, x2, y2);
		
        int status = GDIPStub.GraphicsPath_AddLine(path, x1, y1, x2, y2);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("GraphicsPath_AddLine"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }

		Log.exiting(status);
		return status;
	}
	
    /**
     * Appends the figures of addingPath to path. connect controls whether the first added figure
     * joins the current figure of path.
     */
    public int GraphicsPath_AddPath(long path, long addingPath, boolean connect) throws GDIPException {
        Log.entering(path, addingPath, connect);
		
        int status = GDIPStub.GraphicsPath_AddPath(path, addingPath, connect);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("GraphicsPath_AddPath("
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		
        Log.exiting(status);
        return status;
    }
	
    /**
     * Closes the current figure, so that a line joins its last point back to its first.
     */
    public int GraphicsPath_CloseFigure(long path) throws GDIPException {
        Log.entering(path);
		
        int status = GDIPStub.GraphicsPath_CloseFigure(path);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("GraphicsPath_CloseFigure"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		
        Log.exiting(status);
        return status;
    }
    
    /**
     * Begins a new figure in the path without closing the current one, so later segments are not
     * joined to earlier ones.
     */
    public int GraphicsPath_StartFigure(long path) throws GDIPException {
        Log.entering(path);
		
        int status = GDIPStub.GraphicsPath_StartFigure(path);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("GraphicsPath_StartFigure"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		
        Log.exiting(status);
        return status;
    }

	/**
	 * Hands the path handle back to native code. Nothing is checked and nothing is thrown.
	 */
	public void GraphicsPath_delete(long path) {
		Log.entering(path);
        GDIPStub.GraphicsPath_delete(path);
		Log.exiting();
	}

    /**
     * Native code writes the path's last point into lastPoint, which works as an out-parameter.
     * Unlike the other status calls, a non-zero status is returned to the caller rather than
     * thrown.
     */
    public int GraphicsPath_GetLastPoint(long path, PointF lastPoint) {
        Log.entering(path, lastPoint);
        int status = GDIPStub.GraphicsPath_GetLastPoint(path, lastPoint);
        Log.exiting(status);
        return status;
    }

	/**
	 * Creates an empty path with the given fill mode. The handle is returned unchecked, so a 0
	 * handle reaches the caller without an exception.
	 */
	public long GraphicsPath_new(int fillMode) {
		Log.entering(fillMode);
        long path = GDIPStub.GraphicsPath_new(fillMode);
		Log.exiting(path);
		return path;
	}
    
    /**
     * Changes the fill mode of an existing path after GraphicsPath_new has set it.
     */
    public int GraphicsPath_SetFillMode(long path, int fillMode) throws GDIPException {
        Log.entering(path, fillMode);
        int status = GDIPStub.GraphicsPath_SetFillMode(path, fillMode);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("GraphicsPath_SetFillMode"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
        Log.exiting(status);
        return status;
    }

	/**
	 * The rectangle is unpacked into four doubles because the native side takes primitives. The
	 * emfGraphics object is handed to native code along with them. The returned container is what
	 * DeleteEMFGraphics expects later.
	 */
	public long NewEMFGraphics(Rectangle2D rectangle, EmfGraphics emfGraphics)
			throws GDIPException {
		Log.entering(rectangle, emfGraphics);
        long container = GDIPStub.NewEMFGraphics(rectangle.getX(), rectangle.getY(),
                rectangle.getWidth(), rectangle.getHeight(), emfGraphics);
        // A container of 0 means native code could not set up the recording. It is reported as
        // InitiationFailure.
        if (container == 0) {
            GDIPException gdipExp = new GDIPException("NewEMFGraphics"
                    , GDIPException.InitiationFailure);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
        Log.exiting(container);
        return container;
	}
	
	/**
	 * Hands the pen handle back to native code. Nothing is checked.
	 */
	public void Pen_delete(long pen) {
		Log.entering(pen);
        GDIPStub.Pen_delete(pen);
		Log.exiting();
	}

	/**
	 * color is passed as a long, the same type that Color_new returns. width is the stroke width.
	 * The returned handle is not checked for 0.
	 */
	public long Pen_new(long color, float width) {
		Log.entering(color, width);
        long pen = GDIPStub.Pen_new(color, width);
		Log.exiting(pen);
		return pen;
	}
	
	/**
	 * count is passed separately from the array and sent unchanged. It is not compared with
	 * pattern.length here.
	 */
	public int Pen_SetDashPattern(long pen, float[] pattern, int count) throws GDIPException {		
		Log.entering(pen, pattern, count);
		
        int status = GDIPStub.Pen_SetDashPattern(pen, pattern, count);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Pen_SetDashPattern"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		
		Log.exiting(status);
		return status;
	}
		
	/**
	 * Sets where the dash pattern starts along the stroke. Any non-zero status throws.
	 */
	public int Pen_SetDashOffset(long pen, float offset) throws GDIPException {
		Log.entering(pen, offset);
		
        int status = GDIPStub.Pen_SetDashOffset(pen, offset);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Pen_SetDashOffset"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }		
		
		Log.exiting(status);
		return status;
	}
	
	/**
	 * dashStyle is passed through unchanged as an int. Any non-zero status throws.
	 */
	public int Pen_SetDashStyle(long pen, int dashStyle) throws GDIPException {
		Log.entering(pen, dashStyle);
		
        int status = GDIPStub.Pen_SetDashStyle(pen, dashStyle);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Pen_SetDashStyle"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }		
		
		Log.exiting(status);
		return status;
	}
	
	/**
	 * Sets the start, end and dash caps in one native call, each as an int passed unchanged.
	 */
	public int Pen_SetLineCap(long pen, int startCap, int endCap, int dashCap) throws GDIPException {		
		Log.entering(pen, startCap, endCap, dashCap);
		
        int status = GDIPStub.Pen_SetLineCap(pen, startCap, endCap, dashCap);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Pen_SetLineCap"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }		
		
		Log.exiting(status);	
		return status;
	}
	
	/**
	 * Sets how the pen joins consecutive segments, using an int style value passed unchanged.
	 */
	public int Pen_SetLineJoin(long pen, int lineJoin) throws GDIPException {		
		Log.entering(pen, lineJoin);
		
        int status = GDIPStub.Pen_SetLineJoin(pen, lineJoin);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Pen_SetLineJoin"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }		
		
		Log.exiting(status);	
		return status;
	}
	
	/**
	 * Sets the miter limit for mitered joins. Any non-zero status throws.
	 */
	public int Pen_SetMiterLimit(long pen, float limit) throws GDIPException {
		Log.entering(pen, limit);
		
        int status = GDIPStub.Pen_SetMiterLimit(pen, limit);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Pen_SetMiterLimit"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }		
		
		Log.exiting(status);
		return status;
	}
	
	/**
	 * Hands the solid brush handle back to native code. Nothing is checked.
	 */
	public void SolidBrush_delete(long brush) {
		Log.entering(brush);
        GDIPStub.SolidBrush_delete(brush);
		Log.exiting();
	}

	/**
	 * Creates a single-color brush. A 0 handle throws with InitiationFailure.
	 */
	public long SolidBrush_new(long color) throws GDIPException {
		Log.entering(color);
		
        long brush = GDIPStub.SolidBrush_new(color);
        if (brush == 0) {
            GDIPException gdipExp = new GDIPException("SolidBrush_new"
                    , GDIPException.InitiationFailure);
            Log.throwing(gdipExp);
            throw gdipExp;
        }	
		
		return brush;
	}
	
	public void LinearGradientBrush_delete(long brush) {
		Log.entering(brush);
        GDIPStub.LinearGradientBrush_delete(brush);
		Log.exiting();
	}

	/**
	 * Creates a brush that shades from color1 at (x1, y1) to color2 at (x2, y2). A 0 handle throws
	 * with InitiationFailure.
	 */
	public long LinearGradientBrush_new(float x1, float y1, float x2, float y2, long color1, long color2) throws GDIPException {
		Log.entering(x1, y1, x2, y2, color1, color2);
		
        long brush = GDIPStub.LinearGradientBrush_new(x1, y1, x2, y2, color1, color2);
        if (brush == 0) {
            GDIPException gdipExp = new GDIPException("LinearGradientBrush_new"
                    , GDIPException.InitiationFailure);
            Log.throwing(gdipExp);
            throw gdipExp;
        }	
		
		Log.exiting(brush);
		return brush;
	}
	
	/**
	 * Creates a gradient brush whose shape follows the given path handle. A 0 handle throws with
	 * InitiationFailure.
	 */
	public long PathGradientBrush_new(long path) throws GDIPException{
		Log.entering(path);
        long brush = GDIPStub.PathGradientBrush_new(path);	
        if (brush == 0) {
            GDIPException gdipExp = new GDIPException("PathGradientBrush_new"
                    , GDIPException.InitiationFailure);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		Log.exiting(brush);
		return brush;
	}
	
	public void PathGradientBrush_delete(long brush) {
		Log.entering(brush);
        GDIPStub.PathGradientBrush_delete(brush);
		Log.exiting();
	}
	
	/**
	 * Sets the color at the center of the path gradient brush.
	 */
	public int PathGradientBrush_SetCenterColor(long brush, long color) throws GDIPException {
		Log.entering(brush, color);
        int status = GDIPStub.PathGradientBrush_SetCenterColor(brush, color);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("PathGradientBrush_SetCenterColor"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		Log.exiting(status);
		return status;
	}
    
    /**
     * Moves the center of the gradient to (x, y).
     */
    public int PathGradientBrush_SetCenterPoint(long brush, float x, float y) throws GDIPException {
        Log.entering(brush, x, y);
        int status = GDIPStub.PathGradientBrush_SetCenterPoint(brush, x, y);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("PathGradientBrush_SetCenterPoint"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
        Log.exiting(status);
        return status;
    }
	
	/**
	 * Forwards a single color to the native SetSurroundColors call, which receives it as its only
	 * color value.
	 */
	public int PathGradientBrush_SetSurroundColor(long brush, long color) throws GDIPException {
		Log.entering(brush, color);
        int status = GDIPStub.PathGradientBrush_SetSurroundColors(brush, color);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("PathGradientBrush_SetSurroundColors"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		Log.exiting(status);
		return status;
	}
	
	/**
	 * Hands the bitmap handle back to native code. It is used for handles from both Bitmap_new
	 * overloads.
	 */
	public void Bitmap_delete(long bitmap) {
		Log.entering(bitmap);
        GDIPStub.Bitmap_delete(bitmap);
		Log.exiting();
	}

	/**
	 * Builds a bitmap from the referenceImage handle and flag. A 0 handle throws with
	 * InitiationFailure.
	 */
	public long Bitmap_new(long referenceImage, long flag) throws GDIPException{
		Log.entering(referenceImage, flag);
        long bitmap = GDIPStub.Bitmap_new(referenceImage, flag);
        if (bitmap == 0) {
            GDIPException gdipExp = new GDIPException("Bitmap_new"
                    , GDIPException.InitiationFailure);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		Log.exiting(bitmap);
		return bitmap;
	}
	
	/**
	 * Builds a bitmap of width by height from the int pixel array. A 0 handle throws with
	 * InitiationFailure.
	 */
	public long Bitmap_new(int width, int height, int[] pixels) throws GDIPException{
		Log.entering(width, height, pixels);
        long bitmap = GDIPStub.Bitmap_new(width, height, pixels);
        if (bitmap == 0) {
            GDIPException gdipExp = new GDIPException("Bitmap_new"
                    , GDIPException.InitiationFailure);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		Log.exiting(bitmap);
		return bitmap;
	}

	/**
	 * Creates a bitmap handle from the int buffer. This class has no matching delete method for
	 * it.
	 */
	public long CreateHBITMAP(int width, int height, int[] buffer) throws GDIPException {		
		Log.entering(width, height, buffer);
		
        long handle = GDIPStub.CreateHBITMAP(width, height, buffer);
        if (handle == 0) {
            GDIPException gdipExp = new GDIPException("CreateHBITMAP"
                    , GDIPException.InitiationFailure);
            Log.throwing(gdipExp);
            throw gdipExp;
        }	
		
		Log.exiting(handle);
		return handle;
	}
	
	/**
	 * Draws the bitmap with its top-left corner at (x, y), at its own size.
	 */
	public int Graphics_DrawImage(long graphics, long bitmap, int x, int y) throws GDIPException {		
		Log.entering(graphics, bitmap, x, y);
        
		int status = GDIPStub.Graphics_DrawImage(graphics, bitmap, x, y);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Graphics_DrawImage"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		
		Log.exiting(status);
		return status;
	}

	/**
	 * Draws the bitmap into the width by height rectangle at (x, y), so it is scaled to fit that
	 * box.
	 */
	public int Graphics_DrawImage(long graphics, long bitmap, int x, int y, int width, int height) throws GDIPException {		
		Log.entering();
		
		int status = GDIPStub.Graphics_DrawImage(graphics, bitmap, x, y, width, height);
        if (status != 0) {
            GDIPException gdipExp = new GDIPException("Graphics_DrawImage"
                    , status);
            Log.throwing(gdipExp);
            throw gdipExp;
        }
		
		Log.exiting(status);
		return status;
	}
}
