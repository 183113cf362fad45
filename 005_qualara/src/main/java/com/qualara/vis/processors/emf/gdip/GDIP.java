package com.qualara.vis.processors.emf.gdip;

import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.processors.emf.gdip.paras.PointF;
import com.qualara.vis.processors.emf.gdip.resource.GDIPException;

import java.awt.geom.Rectangle2D;

/**
 * GDI+ proxy
 */
public interface GDIP {
	
	// GDIPLUS Functions
	
	/**
	 * Initialise GDI+
	 * @param gdipToken
	 * @return status: 0 = success
	 * @throws GDIPException
	 */
	public int GdiplusStartup(int[] gdipToken) throws GDIPException;
	
	/**
	 * Shut down GDI+
	 * @param gdipToken
	 * @throws GDIPException
	 */
	public void GdiplusShutdown(int[] gdipToken) throws GDIPException;

	// EMF Functions
	
	/**
	 * Create a new EMF graphics context
	 * @param filename EMF filename
	 * @param rect bounds
	 * @param emfGraphics EMF graphics context
	 * @return EMF graphics context C++ handle
	 * @throws GDIPException
	 */
	public int NewEMFGraphics(String filename, Rectangle2D rect, EmfGraphics emfGraphics) throws GDIPException;
	
	/**
	 * Delete an EMF graphics context
	 * @param emfGraphicsC C++ EMF graphics context 
	 * @param emfGraphicsJ Java EMF graphics context
	 */
	public void DeleteEMFGraphics(int emfGraphicsC, int emfGraphicsJ);

	// Color Functions
	
	/**
	 * Create a new GDI+ Color
	 * @param argb as int
	 * @return Color C++ handle
	 * @throws GDIPException
	 */
	public int Color_new(int argb) throws GDIPException;
	
	/**
	 * Delete a Color
	 * @param colorC
	 */
	public void Color_delete(int colorC);

	// Graphics Functions
	
	/**
	 * Set the smoothing mode (quality) of the graphics rendering context 
	 * @param graphicsC
	 * @param smoothingMode
	 * @return status
	 * @throws GDIPException
	 */
	public int Graphics_SetSmoothingMode(int graphicsC, int smoothingMode) throws GDIPException;
	
	/**
	 * Draw the GDI+ path using the given pen
	 * @param graphicsC
	 * @param penC
	 * @param pathC
	 * @return status
	 * @throws GDIPException
	 */
	public int Graphics_DrawPath(int graphicsC, int penC, int pathC) throws GDIPException;
	
	/**
	 * FIll the GDI+ path using the given brush
	 * @param graphicsC
	 * @param brushC
	 * @param pathC
	 * @return status
	 * @throws GDIPException
	 */
	public int Graphics_FillPath(int graphicsC, int brushC, int pathC) throws GDIPException;
	
	/**
	 * Set the clipping region based on the input GDI+ path
	 * @param graphicsC
	 * @param pathC
	 * @return status
	 * @throws GDIPException
	 */
	public int Graphics_SetClip(int graphicsC, int pathC) throws GDIPException;
	
	/**
	 * Set the clipping region based on the input rectangle
	 * @param graphicsC
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return status
	 * @throws GDIPException
	 */
	public int Graphics_SetClip(int graphicsC, double x, double y, double width, double height) throws GDIPException;
	
	/**
	 * Draw an image; this overload draws the image 'as is'
	 * @param graphicsC
	 * @param imageC
	 * @param x
	 * @param y
	 * @return status
	 * @throws GDIPException
	 */
	public int Graphics_DrawImage(int graphicsC, int imageC, int x, int y) throws GDIPException;
	
	/**
	 * Draw an image scaled to the specified dimensions
	 * @param graphicsC
	 * @param imageC
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return status
	 * @throws GDIPException
	 */
	public int Graphics_DrawImage(int graphicsC, int imageC, int x, int y, int width, int height) throws GDIPException;
	
	/**
	 * Reset the clipping region (clipping overridden by previous call to GraphicsSetClip)
	 * @param graphicsC
	 * @return status
	 * @throws GDIPException
	 */
	public int Graphics_ResetClip(int graphicsC) throws GDIPException;

	// Pen Functions
	
	/**
	 * Create a new pen
	 * @param colorC
	 * @param width
	 * @return pen C++ handle
	 * @throws GDIPException
	 */
	public int Pen_new(int colorC, float width) throws GDIPException;
	
	/**
	 * Delete pen
	 * @param penC
	 */
	public void Pen_delete(int penC);
	
	/**
	 * Set the custom dash pattern for the pen
	 * @param penC
	 * @param dashArray
	 * @param count
	 * @return status
	 * @throws GDIPException
	 */
	public int Pen_SetDashPattern(int penC, float[] dashArray, int count) throws GDIPException;
	
	/**
	 * Set the dash offset for the pen
	 * @param penC
	 * @param offset
	 * @return status
	 * @throws GDIPException
	 */
	public int Pen_SetDashOffset(int penC, float offset) throws GDIPException;
	
	/**
	 * Set the dash style for the pen
	 * @param penC
	 * @param dashStyle
	 * @return status
	 * @throws GDIPException
	 */
	public int Pen_SetDashStyle(int penC, int dashStyle) throws GDIPException;
	
	/**
	 * Set the line caps
	 * @param penC
	 * @param startCap
	 * @param endCap
	 * @param dashCap
	 * @return status
	 * @throws GDIPException
	 */
	public int Pen_SetLineCap(int penC, int startCap, int endCap, int dashCap) throws GDIPException ;
	
	/**
	 * Set the line join behaviour for the pen
	 * @param penC
	 * @param lineJoin
	 * @return status
	 * @throws GDIPException
	 */
	public int Pen_SetLineJoin(int penC, int lineJoin) throws GDIPException;
	
	/**
	 * Set the miter limit for the pen
	 * @param penC
	 * @param miterLimit
	 * @return status
	 * @throws GDIPException
	 */
	public int Pen_SetMiterLimit(int penC, float miterLimit) throws GDIPException;

	// Brush Functions
	
	/**
	 * Create a new solid brush
	 * @param colorC
	 * @return brush C++ handle
	 * @throws GDIPException
	 */
	public int SolidBrush_new(int colorC) throws GDIPException;
	
	/**
	 * Delete solid brush
	 * @param brushC
	 */
	public void SolidBrush_delete(int brushC);
	
	/**
	 * Create a new horizontal / vertical linear gradient brush
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param startColorC
	 * @param endColorC
	 * @return brush C++ handle
	 * @throws GDIPException
	 */
	public int LinearGradientBrush_new(float x1, float y1, float x2, float y2, int startColorC, int endColorC) throws GDIPException;

	/**
	 * Delete linear gradient brush
	 * @param brushC
	 */
	public void LinearGradientBrush_delete(int brushC);

	/**
	 * Create a path gradient brush from a GDI+ path
	 * @param pathC
	 * @return brush C++ handle
	 * @throws GDIPException
	 */
	public int PathGradientBrush_new(int pathC) throws GDIPException;
	
	/**
	 * Delete path gradient brush
	 * @param brushC
	 */
	public void PathGradientBrush_delete(int brushC);
	
	/**
	 * Set the brush's center colour
	 * @param brushC
	 * @param centerColorC
	 * @return status
	 * @throws GDIPException
	 */
	public int PathGradientBrush_SetCenterColor(int brushC, int centerColorC) throws GDIPException;
	
	/**
	 * Set the brush's center point
	 * @param brushC
	 * @param x
	 * @param y
	 * @return status
	 * @throws GDIPException
	 */
	public int PathGradientBrush_SetCenterPoint(int brushC, float x, float y) throws GDIPException;	
	
	/**
	 * Set the brush's surround colour
	 * @param brushC
	 * @param surroundColorC
	 * @return status
	 * @throws GDIPException
	 */
	public int PathGradientBrush_SetSurroundColor(int brushC, int surroundColorC) throws GDIPException;

	// Bitmap Functions
	
	/**
	 * Create a new bitmap using the specified dimension; no pixel data is set
	 * @param width
	 * @param height
	 * @return bitmap C++ pointer
	 * @throws GDIPException
	 */
	public int Bitmap_new(int width, int height) throws GDIPException;
	
	/**
	 * Create a new bitmap using the specified dimension and pixel data, including alpha channel (ARGB format).
	 * @param width
	 * @param height
	 * @param pixels
	 * @return bitmap C++ pointer
	 * @throws GDIPException
	 */
	public int Bitmap_new(int width, int height, int[] pixels) throws GDIPException;
	
	/**
	 * Delete bitmap
	 * @param bitmapC
	 */
	public void Bitmap_delete(int bitmapC);
	
	/**
	 * Create a HBITMAP from a GDI+ bitmap
	 * @param bitmapC
	 * @param background ARGB background value
	 * @param pixels output pixels
	 * @return HBITMAP C++ handle
	 * @throws GDIPException
	 */
	public int CreateHBITMAP(int bitmapC, int background, int[] pixels) throws GDIPException;
	
	// GraphicsPath Functions
	
	/**
	 * Create a new GDI+ path
	 * @param fillModeC fill mode constant
	 * @return path C++ handle
	 * @throws GDIPException
	 */
	public int GraphicsPath_new(int fillModeC) throws GDIPException;
	
	/**
	 * Delete path
	 * @param pathC
	 */
	public void GraphicsPath_delete(int pathC);
	
	/**
	 * Append a cubic Bezier curve to the end of the path using the specified anchor and control points
	 * @param pathC
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param x3
	 * @param y3
	 * @param x4
	 * @param y4
	 * @return status
	 * @throws GDIPException
	 */
	public int GraphicsPath_AddBezier(int pathC, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) throws GDIPException;
	
	/**
	 * Append a line to the end of the path from the specified start and end points
	 * @param pathC
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @return status
	 * @throws GDIPException
	 */
	public int GraphicsPath_AddLine(int pathC, float x1, float y1, float x2, float y2) throws GDIPException;
	
	/**
	 * Append a path to the end of this path
	 * @param pathC
	 * @param addPathC
	 * @param connect true to connect the last figure of the first path to the first figure of the added path; otherwise false
	 * @return status
	 * @throws GDIPException
	 */
	public int GraphicsPath_AddPath(int pathC, int addPathC, boolean connect) throws GDIPException;
	
	/**
	 * Close the outline of the path by drawing a line connecting the end of the figure to the start of the figure
	 * @param pathC
	 * @return status
	 * @throws GDIPException
	 */
	public int GraphicsPath_CloseFigure(int pathC) throws GDIPException;
	
	/**
	 * Start a new figure without closing the previous one
	 * @param pathC
	 * @return status
	 * @throws GDIPException
	 */
	public int GraphicsPath_StartFigure(int pathC) throws GDIPException;
	
	/**
	 * Get the last point in the path
	 * @param pathC
	 * @param lastPoint [out] last point in the path
	 * @return status
	 * @throws GDIPException
	 */
	public int GraphicsPath_GetLastPoint(int pathC, PointF lastPoint) throws GDIPException;
	
	/**
	 * Set the path fill mode
	 * @param pathJ
	 * @param fillModeJ
	 * @return status
	 * @throws GDIPException
	 */
	public int GraphicsPath_SetFillMode(int pathJ, int fillModeJ) throws GDIPException;
		
}
