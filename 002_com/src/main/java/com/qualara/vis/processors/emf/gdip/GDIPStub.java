/*
 * Declares the native entry points behind GDIPProxy. They are loaded from the emfoutput library
 * when the class is first initialized. The class is package-private, so only code in this package
 * can call these methods. Native objects cross the boundary as long handles. Calls that act on an
 * object return an int status, constructors return a handle, and delete calls return nothing.
 */
package com.qualara.vis.processors.emf.gdip;

import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.processors.emf.gdip.paras.PointF;
import com.qualara.vis.util.Copyright;

@Copyright(
		"\r\n\r\nLicensed Materials - Property of Acme\r\n\r\nAcme Products: Visualization Platform\r\n\r\n(C) Copyright Acme Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Acme Corp.\r\n\r\n"
		)
class GDIPStub {
    // native bridge that implements the GDI+ calls below
    static {
        // Runs once, at class initialization. If the library cannot be loaded,
        // UnsatisfiedLinkError propagates from this initializer, and later uses of the class fail
        // with NoClassDefFoundError.
        System.loadLibrary("emfoutput");
    }
    
    /**
     * The long array works as an out-parameter, so native code can write back the token that
     * GdiplusShutdown receives later.
     */
    public static native int GdiplusStartup(long[] token);
	
	public static native void GdiplusShutdown(long[] token);
    
    /**
     * The rectangle arrives as four primitive doubles, and emfGraphics is passed to native code as
     * a Java object reference.
     */
    public static native long NewEMFGraphics(double x, double y, double width, double height, EmfGraphics emfGraphics);
    
    /**
     * The proxy passes the emf and stream handles into these two parameters.
     */
    public static native byte[] DeleteEMFGraphics(long container, long reserved1, long reserved2);
	
	public static native long Color_new(int color);
	
	public static native void Color_delete(long color);
	
	public static native int GraphicsPath_AddBezier(long pointer, float x1, float y1
			, float x2, float y2, float x3, float y3
			, float x4, float y4);
	
	public static native int GraphicsPath_AddLine(long pointer, float x1, float y1, float x2, float y2);
	
    public static native int GraphicsPath_AddPath(long pointer, long additionPath, boolean connect);
    
    public static native int GraphicsPath_CloseFigure(long path);
    
    public static native int GraphicsPath_StartFigure(long path);
    
	public static native void GraphicsPath_delete(long pointer);
	
	/**
	 * point is filled by native code, and the int status reports whether that worked.
	 */
	public static native int GraphicsPath_GetLastPoint(long pointer, PointF point);
	
	public static native long GraphicsPath_new(int type);

    public static native int GraphicsPath_SetFillMode(long pointer, int mode);

	public static native int Graphics_DrawPath(long graphics, long pen, long path);
	
	public static native int Graphics_FillPath(long graphics, long brush, long path);
	
	public static native int Graphics_SetClip(long graphics, long path);
	
	public static native int Graphics_SetClip(long graphics, double x, double y, double width, double height);
	
	public static native int Graphics_ResetClip(long graphics);
	
	public static native int Graphics_SetSmoothingMode(long gp, int mode);
	
	public static native int Graphics_DrawString(long offscreenGraphic, String s, float x, float y,
			double rotation, long brushBack, String fontName, int style, int size);
	
	public static native int Graphics_DrawImage(long graphics, long bitmap, int x, int y);
	public static native int Graphics_DrawImage(long graphics, long bitmap,
			int x, int y, int width, int height);
	
	public static native long Pen_new(long colorRef, float width);
	
	public static native void Pen_delete(long pen);

	/**
	 * The array and the count travel separately, so native code receives both exactly as given.
	 */
	public static native int Pen_SetDashPattern(long pen, float[] pattern, int count);
	
	public static native int Pen_SetDashOffset(long pen, float dashOffset);
	
	public static native int Pen_SetDashStyle(long pen, int dashStyle);
	
	public static native int Pen_SetLineCap(long pen, int startCap, int endCap, int dashCap);
	
	public static native int Pen_SetLineJoin(long pen, int lineJoin);
	
	public static native int Pen_SetMiterLimit(long pen, float limit);
	
	
	public static native long SolidBrush_new(long color);
	
	public static native void SolidBrush_delete(long solidBrush);
	
	public static native long LinearGradientBrush_new(float x1, float y1, float x2, float y2, long color1, long color2);
	
	public static native void LinearGradientBrush_delete(long brush);
	
	public static native long PathGradientBrush_new(long path);
	
	public static native void PathGradientBrush_delete(long brush);
	
	public static native int PathGradientBrush_SetCenterColor(long brush, long color);
	
	public static native int PathGradientBrush_SetCenterPoint(long brush, float x, float y);
	
	public static native int PathGradientBrush_SetSurroundColors(long brush, long color);
	
	public static native long CreateHBITMAP(int width, int height, int[] buffer);

	/**
	 * Both Bitmap_new overloads return long handles that are released through Bitmap_delete.
	 */
	public static native long Bitmap_new(long referenceImage, long flag);

	public static native void Bitmap_delete(long bitmap);

	public static native long Bitmap_new(int width, int height, int[] iRGBA);

}
