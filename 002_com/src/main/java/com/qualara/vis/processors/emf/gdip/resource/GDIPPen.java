/*
 * Creates a native GDI+ pen that matches a Java2D BasicStroke and Color. Width, cap, join, dash
 * pattern with phase, and miter limit are applied to the new handle in that order. Two switch
 * helpers translate the cap and join constants, and the dash lengths are rescaled before being
 * passed on.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;
import com.qualara.vis.util.Copyright;

import java.awt.BasicStroke;
import java.awt.Color;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class GDIPPen extends GDIPResource {
	private GDIP gdip = GDIPMgr.getInstance().getGdip();

	public GDIPPen(BasicStroke basicStroke, Color color) throws GDIPException {
		GDIPMgr.getInstance().checkGDIP();

		GDIPColor gdipColor = new GDIPColor(color);
		float lineWidth = basicStroke.getLineWidth();
		handle = gdip.Pen_new(gdipColor.getHandle(), lineWidth);
		// The color handle is needed only for Pen_new, so it is released right after.
		gdipColor.dispose();

		int cap = getLineCap(basicStroke.getEndCap());
		// The same cap is passed for the start, end and dash positions.
		gdip.Pen_SetLineCap(handle, cap, cap, cap);

		int join = getLineJoin(basicStroke.getLineJoin());
		gdip.Pen_SetLineJoin(handle, join);

		float[] dash = basicStroke.getDashArray();
		float offset = basicStroke.getDashPhase();
		if (dash != null && dash.length != 0) {
			// GDI+ dash lengths are relative to the pen width; dashes are lengthened and gaps shortened by the width.
			float[] dashPattern = new float[dash.length];
			for (int n = 0; n < (dashPattern.length); n++) {
				if (n % 2 == 1) {
					// Odd indices are gaps, and widths below 1 divide by 1. Example: width 2 and
					// dash {4, 3} give {(4+2)/2, (3-2)/2} = {3, 0.5}; a gap of 1 would go
					// non-positive, so it falls back to 1/2 = 0.5 without shortening.
					float x = (dash[n] - lineWidth) / Math.max(1, lineWidth);
					if (x <= 0)
						dashPattern[n] = dash[n] / Math.max(1, lineWidth);
					else
						dashPattern[n] = x;
				} else {
					dashPattern[n] = (dash[n] + lineWidth) / Math.max(1, lineWidth);
				}
			}
			gdip.Pen_SetDashPattern(handle, dashPattern, dashPattern.length);
			// The phase uses the same divisor, so it stays in step with the rescaled pattern.
			gdip.Pen_SetDashOffset(handle, offset / Math.max(1, lineWidth));
		}
		gdip.Pen_SetMiterLimit(handle, basicStroke.getMiterLimit());
	}

	/**
	 * Maps to GDI+ flat (0), square (1) and round (2); unknown values become square.
	 */
	private int getLineCap(int endCap) {
		switch (endCap) {
		case BasicStroke.CAP_BUTT:
			return 0;
		case BasicStroke.CAP_ROUND:
			return 2;
		case BasicStroke.CAP_SQUARE:
			return 1;
		default:
			return 1;
		}
	}

	/**
	 * Maps to GDI+ miter (0), bevel (1) and round (2); unknown values become miter.
	 */
	private int getLineJoin(int join) {
		switch (join) {
		case BasicStroke.JOIN_BEVEL:
			return 1;
		case BasicStroke.JOIN_MITER:
			return 0;
		case BasicStroke.JOIN_ROUND:
			return 2;
		default:
			return 0;
		}
	}

	@Override
	public void dispose() {
		// Zeroing the handle afterwards makes a second dispose do nothing.
		if (isDisposed())
			return;
		gdip.Pen_delete(handle);
		handle = 0;
	}

}
