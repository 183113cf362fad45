/*
 * Implements the GDIP interface by forwarding each call to the matching static method of GDIPStub
 * and turning failed results into GDIPException. Calls that return a status treat any nonzero
 * status as failure and put that status in the exception, so when they return normally the value
 * is 0. Calls that create an object treat a returned handle of 0 as failure and throw with the
 * fixed code 22. The delete methods forward without any check. The class keeps no fields, so
 * GDIPMgr's single instance can serve every caller.
 */
package com.qualara.vis.processors.emf.gdip;

import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.processors.emf.gdip.paras.PointF;
import com.qualara.vis.processors.emf.gdip.resource.GDIPException;

import java.awt.geom.Rectangle2D;

public class GDIPProxy implements GDIP {

	@Override
	public void Color_delete(int colorC) {
		// The caller owns the handle returned by Color_new and releases it here; nothing is
		// checked or thrown.
		GDIPStub.Color_delete(colorC);
		
	}

	@Override
	public int Color_new(int argb) throws GDIPException {
		// A zero handle means the colour was not created, so the caller never receives 0. For
		// example, if Color_new(0xFF0000FF) gets 0 back from the stub, it throws
		// GDIPException("Color_new", 22) instead.
		int colorC = GDIPStub.Color_new(argb);
		
		if (colorC == 0) {
			throw new GDIPException("Color_new", 22);
		}		
		
		return colorC;
	}

	@Override
	public void DeleteEMFGraphics(int emfGraphicsC, int emfGraphicsJ) {
		// Both handles pass through unchanged, so the caller must keep the C++ handle from
		// NewEMFGraphics together with its Java-side counterpart.
		GDIPStub.DeleteEMFGraphics(emfGraphicsC, emfGraphicsJ);		
	}

	@Override
	public void GdiplusShutdown(int[] gdipToken) {
		GDIPStub.GdiplusShutdown(gdipToken);
	}

	@Override
	public int GdiplusStartup(int[] gdipToken) throws GDIPException{
		// The stub fills gdipToken[0]. Because any nonzero result throws, a normal return always
		// gives 0, which is the value GDIPMgr.startupGDIP tests before storing the token.
		int result = GDIPStub.GdiplusStartup(gdipToken);
		
		if (result != 0) {
			throw new GDIPException("GdiplusStartup", result);
		}		
		
		return result;
	}

	@Override
	public int Graphics_DrawPath(int graphicsC, int penC, int pathC) throws GDIPException {
		// Status pattern shared by the drawing, clip, path and pen setters: a stub result of, say,
		// 2 becomes a GDIPException carrying 2, and 0 is returned unchanged.
		int result = GDIPStub.Graphics_DrawPath(graphicsC, penC, pathC);

		if (result != 0) {
			throw new GDIPException("Graphics_DrawPath", result);
		}
		
		return result;
	}

	@Override
	public int Graphics_SetClip(int graphicsC, int pathC) throws GDIPException {
		int result = GDIPStub.Graphics_SetClip(graphicsC, pathC);
		
		if (result != 0) {
			throw new GDIPException("Graphics_SetClip(int graphics, int path)", result);
		}
		
		return result;
	}

	@Override
	public int Graphics_SetClip(int graphicsC, double x, double y, double width, double height) throws GDIPException {
		// This overload passes the rectangle's double coordinates through unchanged instead of a
		// path handle.
		int result = GDIPStub.Graphics_SetClip(graphicsC, x, y, width, height);
		
		if (result != 0) {
			throw new GDIPException("int graphics, double x, double y, double width, double height)", result);
		}
		
		return result;		
	}
	
	@Override
	public int Graphics_ResetClip(int graphicsC) throws GDIPException {
		// Undoes the clip from either SetClip overload, with the same nonzero-status rule.
		int result = GDIPStub.Graphics_ResetClip(graphicsC);
		
		if (result != 0) {
			throw new GDIPException("Graphics_ResetClip", result);
		}
		
		return result;
	}


	@Override
	public int Graphics_FillPath(int graphicsC, int brushC, int pathC) throws GDIPException {
		int result = GDIPStub.Graphics_FillPath(graphicsC, brushC, pathC);
		
		if (result != 0) {
			throw new GDIPException("Graphics_FillPath", result);
		}
		
		return result;
	}

	@Override
	public int Graphics_SetSmoothingMode(int graphicsC, int smoothingMode) throws GDIPException {
		int result = GDIPStub.Graphics_SetSmoothingMode(graphicsC, smoothingMode);
		
		if (result != 0) {
			throw new GDIPException("Graphics_SetSmoothingMode", result);
		}
		
		return result;
	}

	@Override
	public int GraphicsPath_AddBezier(int pathC, float x1, float y1,
			float x2, float y2, float x3, float y3, float x4, float y4) throws GDIPException {
		// (x1,y1) and (x4,y4) are the curve's end points and the middle pair are its control
		// points, all in path coordinates.
		int result = GDIPStub.GraphicsPath_AddBezier(pathC, x1, y1, x2, y2, x3, y3, x4, y4);

		if (result != 0) {
			throw new GDIPException("GraphicsPath_AddBezier", result);
		}
		
		return result;
	}

	@Override
	public int GraphicsPath_AddLine(int pathC, float x1, float y1,
			float x2, float y2) throws GDIPException {
		int result = GDIPStub.GraphicsPath_AddLine(pathC, x1, y1, x2, y2);

		if (result != 0) {
			throw new GDIPException("GraphicsPath_AddLine", result);
		}
		
		return result;
	}

	@Override
	public int GraphicsPath_AddPath(int pathC, int addPathC, boolean connect) throws GDIPException {
		// With connect true, the last figure of pathC is joined to the first figure of addPathC;
		// with false they stay separate figures.
		int result = GDIPStub.GraphicsPath_AddPath(pathC, addPathC, connect);

		if (result != 0) {
			throw new GDIPException("GraphicsPath_AddPath(", result);
		}
		
		return result;
	}
	
	@Override
	public int GraphicsPath_CloseFigure(int pathC) throws GDIPException {
		// Closing adds the segment back to the figure's start. StartFigure below begins a new
		// figure without that segment.
		int result = GDIPStub.GraphicsPath_CloseFigure(pathC);

		if (result != 0) {
			throw new GDIPException("GraphicsPath_CloseFigure", result);
		}
		
		return result;
	}
	
	@Override
	public int GraphicsPath_StartFigure(int pathC) throws GDIPException {
		int result = GDIPStub.GraphicsPath_StartFigure(pathC);

		if (result != 0) {
			throw new GDIPException("GraphicsPath_StartFigure", result);
		}
		
		return result;
	}
	
	@Override
	public void GraphicsPath_delete(int pathC) {
		GDIPStub.GraphicsPath_delete(pathC);
	}

	@Override
	public int GraphicsPath_GetLastPoint(int pathC, PointF lastPoint) {
		// The stub writes the point into lastPoint. The status comes back unchecked, so the caller
		// must test it itself.
		return GDIPStub.GraphicsPath_GetLastPoint(pathC, lastPoint);
	}

	@Override
	public int GraphicsPath_new(int fillModeJ) {
		// The fill-mode value and the resulting handle both pass straight through, with no zero
		// test.
		return GDIPStub.GraphicsPath_new(fillModeJ);
	}

	@Override
	public int GraphicsPath_SetFillMode(int pathJ, int fillModeJ) throws GDIPException {
		// Takes the path handle and fill mode under the J-suffixed names and applies the usual
		// nonzero-status check.
		int result = GDIPStub.GraphicsPath_SetFillMode(pathJ, fillModeJ);

		if (result != 0) {
			throw new GDIPException("GraphicsPath_SetFillMode", result);
		}
		
		return result;
	}

	@Override
	public int NewEMFGraphics(String filename, Rectangle2D rect, EmfGraphics emfGraphics) throws GDIPException {
		// The Rectangle2D is unpacked into four doubles, so rect must not be null. For example,
		// bounds (0,0,200,100) reach the stub as 0.0, 0.0, 200.0, 100.0, and emfGraphics is passed
		// along with them.
		int emfGraphicsC = GDIPStub.NewEMFGraphics(filename, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight(), emfGraphics);

		if (emfGraphicsC == 0) {
			throw new GDIPException("NewEMFGraphics", 22);
		}		
	
		return emfGraphicsC;
	}

	@Override
	public void Pen_delete(int penC) {
		GDIPStub.Pen_delete(penC);
	}

	@Override
	public int Pen_new(int colorC, float width) {
		// The pen handle is returned directly; the width is in the same units as the drawing
		// coordinates.
		return GDIPStub.Pen_new(colorC, width);
	}

	@Override
	public int Pen_SetDashPattern(int penC, float[] dashArray, int count) throws GDIPException {
		// count travels alongside dashArray and is not compared with the array's length here.
		int result = GDIPStub.Pen_SetDashPattern(penC, dashArray, count);
		
		if (result != 0) {
			throw new GDIPException("Pen_SetDashPattern", result);
		}		

		return result;
	}

	@Override
	public int Pen_SetDashOffset(int penC, float offset) throws GDIPException {
		int result = GDIPStub.Pen_SetDashOffset(penC, offset);
		
		if (result != 0) {
			throw new GDIPException("Pen_SetDashOffset", result);
		}		

		return result;
	}
	
	@Override
	public int Pen_SetDashStyle(int penC, int dashStyle) throws GDIPException {
		int result = GDIPStub.Pen_SetDashStyle(penC, dashStyle);
		
		if (result != 0) {
			throw new GDIPException("Pen_SetDashStyle", result);
		}		

		return result;
	}
	
	@Override
	public int Pen_SetLineCap(int penC, int startCap, int endCap, int dashCap) throws GDIPException  {
		// All three caps are set in one stub call and share a single status check.
		int result = GDIPStub.Pen_SetLineCap(penC, startCap, endCap, dashCap);
		
		if (result != 0) {
			throw new GDIPException("Pen_SetLineCap", result);
		}		

		return result;
	}

	@Override
	public int Pen_SetLineJoin(int penC, int lineJoin) throws GDIPException  {
		int result = GDIPStub.Pen_SetLineJoin(penC, lineJoin);
		
		if (result != 0) {
			throw new GDIPException("Pen_SetLineJoin", result);
		}		

		return result;
	}
	
	@Override
	public int Pen_SetMiterLimit(int penC, float miterLimit) throws GDIPException {
		int result = GDIPStub.Pen_SetMiterLimit(penC, miterLimit);
		
		if (result != 0) {
			throw new GDIPException("Pen_SetMiterLimit", result);
		}		

		return result;
	}
	
	@Override
	public void SolidBrush_delete(int brushC) {
		GDIPStub.SolidBrush_delete(brushC);
	}

	@Override
	public int SolidBrush_new(int colorC) throws GDIPException {
		// Same zero-handle rule as Color_new: a zero brush handle throws with code 22.
		int brushC = GDIPStub.SolidBrush_new(colorC);
		
		if (brushC == 0) {
			throw new GDIPException("SolidBrush_new", 22);
		}		
		
		return brushC;
	}
	
	@Override
	public void LinearGradientBrush_delete(int brushC) {
		GDIPStub.LinearGradientBrush_delete(brushC);
	}

	@Override
	public int LinearGradientBrush_new(float x1, float y1,
			float x2, float y2, 
			int startColor, int endColor) throws GDIPException {
		// The gradient runs from (x1,y1) to (x2,y2), blending between the two colour handles,
		// which stay owned by the caller.
		int brushC = GDIPStub.LinearGradientBrush_new(x1, y1, x2, y2, startColor, endColor);
		
		if (brushC == 0) {
			throw new GDIPException("LinearGradientBrush_new", 22);
		}		
		
		return brushC;
	}

	@Override
	public int PathGradientBrush_new(int pathC) throws GDIPException {
		// The brush is built from an existing path handle, which must already hold the outline to
		// fill.
		int brushC = GDIPStub.PathGradientBrush_new(pathC);
		
		if (brushC == 0) {
			throw new GDIPException("PathGradientBrush_new", 22);
		}		
		
		return brushC;
	}
	
	@Override
	public void PathGradientBrush_delete(int brushC) {
		GDIPStub.PathGradientBrush_delete(brushC);
	}

	@Override
	public int PathGradientBrush_SetCenterColor(int brushC, int centerColorC) throws GDIPException {
		int result = GDIPStub.PathGradientBrush_SetCenterColor(brushC, centerColorC);
		
		if (result != 0) {
			throw new GDIPException("PathGradientBrush_SetCenterColor", result);
		}		
		
		return result;
	}

	@Override
	public int PathGradientBrush_SetCenterPoint(int brushC, float x, float y) throws GDIPException {
		int result = GDIPStub.PathGradientBrush_SetCenterPoint(brushC, x, y);
		
		if (result != 0) {
			throw new GDIPException("PathGradientBrush_SetCenterPoint", result);
		}		
		
		return result;
	}
	
	@Override
	public int PathGradientBrush_SetSurroundColor(int brushC, int surroundColorC) throws GDIPException {
		// The single surround colour is forwarded to the stub's SetSurroundColors method, and that
		// plural name is the one reported in the exception.
		int result = GDIPStub.PathGradientBrush_SetSurroundColors(brushC, surroundColorC);
		
		if (result != 0) {
			throw new GDIPException("PathGradientBrush_SetSurroundColors", result);
		}		
		
		return result;
	}
	
	@Override
	public void Bitmap_delete(int bitmapC) {
		GDIPStub.Bitmap_delete(bitmapC);
	}
	
	@Override
	public int Bitmap_new(int width, int height) throws GDIPException {
		// Creates an empty bitmap of the given size; a zero handle throws with code 22.
		int bitmapC = GDIPStub.Bitmap_new(width, height);
		
		if (bitmapC == 0) {
			throw new GDIPException("Bitmap_new", 22);
		}		
		
		return bitmapC;
	}
	
	@Override
	public int Bitmap_new(int width, int height, int[] pixels) throws GDIPException {
		// The pixels are handed to the stub as ARGB ints with the same zero-handle rule; width and
		// height are not compared with the array length here.
		int bitmapC = GDIPStub.Bitmap_new(width, height, pixels);
		
		if (bitmapC == 0) {
			throw new GDIPException("Bitmap_new", 22);
		}		
		
		return bitmapC;
	}
	
	@Override
	public int CreateHBITMAP(int bitmapC, int background, int[] pixels) throws GDIPException {
		// The stub fills pixels as output. Its result, held as pixelCount, counts as failure only
		// when it is zero, and any nonzero value is returned.
		int pixelCount = GDIPStub.CreateHBITMAP(bitmapC, background, pixels);
		
		if (pixelCount == 0) {
			throw new GDIPException("CreateHBITMAP", 22);
		}		
		
		return pixelCount;
	}
	
	@Override
	public int Graphics_DrawImage(int graphicsC, int imageC, int x, int y) throws GDIPException {
		// Draws the image at its own size with its top-left corner at (x,y).
		int result = GDIPStub.Graphics_DrawImage(graphicsC, imageC, x, y);
		
		if (result != 0) {
			throw new GDIPException("Graphics_DrawImage", result);
		}
		
		return result;
	}
	
	@Override
	public int Graphics_DrawImage(int graphicsC, int imageC, int x, int y, int width, int height) throws GDIPException {
		// Scales the image into the width by height box at (x,y); failures use the same exception
		// name as the unscaled overload.
		int result = GDIPStub.Graphics_DrawImage(graphicsC, imageC, x, y, width, height);
		
		if (result != 0) {
			throw new GDIPException("Graphics_DrawImage", result);
		}
		
		return result;
	}
}
