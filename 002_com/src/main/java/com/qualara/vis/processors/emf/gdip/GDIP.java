/*
 * Declares the native GDI+ operations that the EMF output code calls, each taking or returning raw
 * long handles to native objects. Objects come from a *_new method and are released with the
 * matching *_delete method. Handles from one call, such as a color or a path, are passed into
 * later brush, pen and graphics calls. Most operations return an int and may throw GDIPException.
 */
package com.qualara.vis.processors.emf.gdip;

import com.qualara.vis.processors.emf.gdip.paras.EmfGraphics;
import com.qualara.vis.processors.emf.gdip.paras.PointF;
import com.qualara.vis.processors.emf.gdip.resource.GDIPException;
import com.qualara.vis.util.Copyright;

import java.awt.geom.Rectangle2D;

/**
 * Defines the callable GDI+ methods.
 * 
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2013\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public interface GDIP {

  /**
   * Fills token[0] with the session token. GDIPMgr passes a one-element array, treats a return of
   * 0 as success and keeps the token for shutdown.
   */
  public int GdiplusStartup(long[] token) throws GDIPException;

  /**
   * Takes the same array that GdiplusStartup filled.
   */
  public void GdiplusShutdown(long[] token);

  public long NewEMFGraphics(Rectangle2D bounds, EmfGraphics emfGraphics) throws GDIPException;

  /**
   * Takes the graphics, EMF and stream handles together and hands back a byte array in place of a
   * status code.
   */
  public byte[] DeleteEMFGraphics(long handle, long emfHandle, long streamHandle);

  /**
   * The color handles made here are what the brush constructors take, while Pen_new takes a long
   * named argb instead.
   */
  public long Color_new(int argb) throws GDIPException;

  public void Color_delete(long handle);

  public long Bitmap_new(long streamID, long hdc) throws GDIPException;

  public void Bitmap_delete(long handle);

  /**
   * Overload that builds a bitmap from a width, a height and an int pixel array, instead of from a
   * stream ID and a device context.
   */
  public long Bitmap_new(int width, int height, int[] argb) throws GDIPException;

  public long GraphicsPath_new(int fillMode) throws GDIPException;

  public void GraphicsPath_delete(long handle);

  /**
   * Adds a cubic Bezier from four control points, given as eight coordinates in x, y pairs.
   */
  public int GraphicsPath_AddBezier(long handle, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) throws GDIPException;

  public int GraphicsPath_AddLine(long handle, float x1, float y1, float x2, float y2) throws GDIPException;

  public int GraphicsPath_CloseFigure(long handle) throws GDIPException;

  public int GraphicsPath_StartFigure(long handle) throws GDIPException;

  public int GraphicsPath_AddPath(long handle, long pathHandle, boolean connect) throws GDIPException;

  public int GraphicsPath_GetLastPoint(long handle, PointF point) throws GDIPException;

  public int GraphicsPath_SetFillMode(long handle, int fillMode) throws GDIPException;

  /**
   * Shapes the gradient by an existing path handle, such as one from GraphicsPath_new.
   */
  public long PathGradientBrush_new(long pathHandle) throws GDIPException;

  public void PathGradientBrush_delete(long handle);

  public int PathGradientBrush_SetCenterColor(long brush, long color) throws GDIPException;

  public int PathGradientBrush_SetCenterPoint(long brush, float x, float y) throws GDIPException;

  public int PathGradientBrush_SetSurroundColor(long brush, long color) throws GDIPException;

  public long LinearGradientBrush_new(float x1, float y1, float x2, float y2, long color1, long color2) throws GDIPException;

  public void LinearGradientBrush_delete(long handle);

  public long SolidBrush_new(long color) throws GDIPException;

  public void SolidBrush_delete(long handle);

  public long Pen_new(long argb, float size) throws GDIPException;

  public void Pen_delete(long handle);

  public int Pen_SetDashPattern(long handle, float[] pattern, int count) throws GDIPException;

  public int Pen_SetDashOffset(long handle, float offset) throws GDIPException;

  public int Pen_SetDashStyle(long handle, int style) throws GDIPException;

  public int Pen_SetLineCap(long handle, int startCap, int endCap, int dashCap) throws GDIPException;

  public int Pen_SetLineJoin(long handle, int lineJoin) throws GDIPException;

  public int Pen_SetMiterLimit(long handle, float miterLimit) throws GDIPException;
  
  public long CreateHBITMAP(int width, int height, int[] imageData) throws GDIPException;

  public int Graphics_SetSmoothingMode(long hdc, int mode) throws GDIPException;

  public int Graphics_DrawImage(long handle, long bmpHandle, int x, int y) throws GDIPException;

  public int Graphics_DrawImage(long handle, long bmpHandle, int x, int y, int width, int height) throws GDIPException;

  public int Graphics_DrawPath(long handle, long penHandle, long pathHandle) throws GDIPException;

  public int Graphics_FillPath(long handle, long brushHandle, long pathHandle) throws GDIPException;

  /**
   * Unlike paths and brushes, text carries its font name, size, style, unit and color as plain
   * values on each call rather than through a handle.
   */
  public int Graphics_DrawString(long hdc, String text, float x, float y, double fontSize, long argb, String fontName, int fontStyle, int unit) throws GDIPException;

  /**
   * Clipping to a path returns a long, while the rectangle overload below returns an int.
   */
  public long Graphics_SetClip(long hdc, long pathHandle) throws GDIPException;

  public int Graphics_SetClip(long hdc, double x, double y, double width, double height) throws GDIPException;

  public int Graphics_ResetClip(long hdc) throws GDIPException;

}
