/*
 * Checks that two rotations of a GDIPGraphics add up before text is placed: a proxy GDIP is
 * installed in the shared GDIPMgr, a string is drawn after rotating by a quarter turn and then by
 * zero, and the recorded DrawString arguments are inspected. The previous GDIP is put back
 * afterwards so later tests see the manager unchanged.
 */
package com.qualara.vis.processors.emf.gdip.resource;

import static org.junit.Assert.assertEquals;

import com.qualara.vis.processors.emf.gdip.GDIP;
import com.qualara.vis.processors.emf.gdip.GDIPMgr;

import java.awt.Font;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class GDIPGraphicsTest {

	@Test
	public void textAfterTwoRotationsIsPlacedByTheirTotal() throws Exception {
		// a GDI+ stand-in that records the calls that draw text and answers zero to the rest
		final List<Object[]> drawn = new ArrayList<Object[]>();
		GDIP recorder = (GDIP) Proxy.newProxyInstance(GDIP.class.getClassLoader(), new Class[] {GDIP.class},
			(proxy, method, args) -> {
				if (method.getName().equals("Graphics_DrawString")) {
					drawn.add(args);
				}
				Class<?> type = method.getReturnType();
				// A fresh one-element array of a primitive type holds that type's default, so int,
				// float and boolean calls answer 0, 0f or false, while void and object-returning
				// calls answer null.
				return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
			});
		GDIP before = GDIPMgr.getInstance().getGdip();
		GDIPMgr.getInstance().setGdip(recorder);
		try {
			GDIPGraphics g = new GDIPGraphics(new Rectangle2D.Double(0, 0, 100, 100));
			g.setFont(new Font("Dialog", Font.PLAIN, 12));
			// Rotating (10, 0) by PI/2 gives x = 10·cos − 0·sin = 0 and y = 10·sin = 10; if the
			// second call replaced the first instead of adding to it, the anchor would stay at
			// (10, 0).
			g.rotate(Math.PI / 2, 0, 0);
			g.rotate(0, 0, 0);
			g.drawString("A", 10, 0);
			// Shut down while the recorder is still installed, so any calls made during shutdown
			// also reach the proxy rather than the restored GDIP.
			GDIPMgr.getInstance().shutdownGDIP();
		} finally {
			GDIPMgr.getInstance().setGdip(before);
		}
		// a quarter turn in all moves the anchor (10, 0) to (0, 10)
		assertEquals(10, (Float) drawn.get(0)[3], 0.01);
	}
}
