/*
 * Tests for SymbolPrimitive. The first two tests draw one symbol into a MockGraphicsProcessor and
 * check that every recorded command carrying item info is tagged with the part name given to the
 * constructor. The clipping tests build a device-space transform from chained coordinates and
 * check that SymbolPrimitive.makeClippingRegion yields six planes, with every sampled point of the
 * unit cube falling inside each plane.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.coordinates.AlternatingContext;
import com.qualara.vis.model.coordinates.BaseCoordinates;
import com.qualara.vis.model.coordinates.Coordinates;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleFactory;
import com.qualara.vis.processors.ClippingPlane;
import com.qualara.vis.processors.MockGraphicsProcessor;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.coordinate.ReflectionCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionType;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.PointArray;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.transform.OurAffineTransform;
import com.qualara.vis.view.transform.Transform;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/** Test cases for SymbolPrimitive
 * @see SymbolPrimitive
 */
public class SymbolPrimitiveTest extends ExtendedTestCase {
	/**
	 * Builds one symbol with no renderers, the default style and identity transforms, then draws
	 * it.
	 */
	public void testPart() throws Exception {
		Identifier id = new SimpleIdentifier("testSymbol");
		Renderer[] renderers = new Renderer[0];
		Scale[] positionScales = new Scale[2];
		final Format format = new Format(Locale.US);
		Range r = new Range(0,1);
		// Both axes map the range [0,1] onto [0,1] with exact ends and no padding, so the point at
		// 0.5 stays in the middle of the unit bounds.
		positionScales[0] = ScaleFactory.createInterval(r,r,NiceRange.EXACT,NiceRange.EXACT,0,0,format,null);
		positionScales[1] = ScaleFactory.createInterval(r,r,NiceRange.EXACT,NiceRange.EXACT,0,0,format,null);
		// There is one value per dimension, giving a single item at x=0.5, y=0.5. The exact case
		// mapping below ties that item to row 0.
		PointArray p = new PointArray(new float[][] {{.5f},{.5f}});
		Cases cases = Cases.makeCasesForExactMapping(new int[] {0});
		GeometryTable table = new MockGeometryTable(p,cases);
		Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,1,1);
		String part = "somePart";
		SymbolPrimitive shape = new SymbolPrimitive(id, renderers, positionScales, table, bounds, part);
		shape.setStyle(Style.getDefaultStyle());
		shape.setTransforms(new OurAffineTransform(),new OurAffineTransform());
		MockGraphicsProcessor g = new MockGraphicsProcessor();
		shape.draw(g, bounds);
		List commands = g.getGraphicsCommands();
		Iterator comIter = commands.iterator();
		// Commands that expect no info are skipped. Each command that does expect info must hold
		// the part name under ItemInfo.PART_KEY.
		while(comIter.hasNext()){
			MockGraphicsProcessor.GraphicsCommand command = (MockGraphicsProcessor.GraphicsCommand)comIter.next();
			if(command.expectsInfo()){
				assertEquals(part, command.getInfo().get(ItemInfo.PART_KEY));
			}
		}
	}
	
	/**
	 * Uses the same setup as testPart, and adds attachment keys and a search by key before
	 * drawing. Drawing must still complete and tag the part.
	 */
	public void testDrawItemNPE() throws Exception {
		Identifier id = new SimpleIdentifier("testSymbol");
		Renderer[] renderers = new Renderer[0];
		Scale[] positionScales = new Scale[2];
		final Format format = new Format(Locale.US);
		Range r = new Range(0,1);
		positionScales[0] = ScaleFactory.createInterval(r,r,NiceRange.EXACT,NiceRange.EXACT,0,0,format,null);
		positionScales[1] = ScaleFactory.createInterval(r,r,NiceRange.EXACT,NiceRange.EXACT,0,0,format,null);
		PointArray p = new PointArray(new float[][] {{.5f},{.5f}});
		Cases cases = Cases.makeCasesForExactMapping(new int[] {0});
		GeometryTable table = new MockGeometryTable(p,cases);
		Rectangle2D.Double bounds = new Rectangle2D.Double(0,0,1,1);
		String part = "somePart";
		SymbolPrimitive shape = new SymbolPrimitive(id, renderers, positionScales, table, bounds, part);
		shape.setStyle(Style.getDefaultStyle());
		shape.setTransforms(new OurAffineTransform(),new OurAffineTransform());
		String[] attachKeys = new String[] {"a","b","c","d"};
		shape.setAttachmentIDs(attachKeys, true);
		shape.searchForShapeMatchingAttachKey("b");
		// The first entry of the caller's key array is cleared after the search and before the
		// draw. The draw below must still run and keep the part tag.
		attachKeys[0] = null;
		MockGraphicsProcessor g = new MockGraphicsProcessor();
		shape.draw(g, bounds);
		List commands = g.getGraphicsCommands();
		Iterator comIter = commands.iterator();
		while(comIter.hasNext()){
			MockGraphicsProcessor.GraphicsCommand command = (MockGraphicsProcessor.GraphicsCommand)comIter.next();
			if(command.expectsInfo()){
				assertEquals(part, command.getInfo().get(ItemInfo.PART_KEY));
			}
		}
	}
	
	/**
	 * Rectangular coordinates are chained onto a three-dimensional base.
	 */
	public void testClipping() {
		Coordinates base = new BaseCoordinates(3);
		Coordinates c = Coordinates.makeChainedCoordinates(base,
				new RectangularCoordinateSpecification(),
				true
		);
		checkClippingWithCoordinates(c);
	}
	
	/**
	 * The Y reflection is chained first and the rectangular specification after it, so the
	 * clipping planes must hold under a flipped y axis.
	 */
	public void testClippingWithReflectedY() {
		Coordinates base = new BaseCoordinates(3);
		Coordinates c = Coordinates.makeChainedCoordinates(base,
				new ReflectionCoordinateSpecification(DimensionType.Y),
				true
		);
		c = Coordinates.makeChainedCoordinates(c,
				new RectangularCoordinateSpecification(),
				true
		);
		checkClippingWithCoordinates(c);
	}
	
	private void checkClippingWithCoordinates(Coordinates coordinates) {
		OurAffineTransform cellTransform = new OurAffineTransform();
		// The negative y scale flips the vertical axis, as device space does. The 36.3 and 611.2
		// offsets and the 582.4 size give a cell well away from the origin.
		cellTransform.translate(36.3f, 611.2f);
		cellTransform.scale(582.4f, -582.4f);
		// The context is a stub that is not split on x and has no indices.
		AlternatingContext context = new AlternatingContext(){
			public boolean isParentSplitOnX() {return false;}
			public int[] getIndices() {return new int[0];}
		};
		
		DoubleDimension2D size = new DoubleDimension2D(582.4,582.4);
		Range r = new Range(0,1);
		// The coordinate transform is sized to the same 582.4 square as the cell, with both ranges
		// [0,1]. It is then chained after the cell transform, so the planes are built in device
		// space.
		Transform t = coordinates.getTransform(size,r,r,context);
		Transform transform = cellTransform.chain(t);
		List planes = SymbolPrimitive.makeClippingRegion(transform);
		assertEquals(6,planes.size());
		for (float x = 0; x <= 1.0f; x += .5) {
			for (float y = 0; y <= 1.0f; y += .5) {
				// z steps by the float 0.33, giving 0, 0.33, 0.66 and 0.99; the next value, 1.32,
				// is past 1. With x and y each taking 0, 0.5 and 1, that makes 36 sample points,
				// and each is tested against every plane.
				for (float z = 0; z <= 1.0f; z += .33) {
					for (Iterator it = planes.iterator(); it.hasNext();) {
						ClippingPlane plane = (ClippingPlane) it.next();
						PointArray in = new PointArray(new float[][]{{x},{y},{z}});
						PointArray p = transform.transform(in,false,false);
						// On failure the message shows the input point, its transformed position
						// and the plane it fell outside.
						assertTrue("("+x+","+y+","+z+") translates to "+p+" which is outside "+plane,plane.inside(p.getRow(0)));
						Ellipse2D e = new Ellipse2D.Double(p.get(0,0)-10,p.get(1,0)-10,p.get(0,0)+10,p.get(1,0)+10);
						ShapeUtilities.getPoints(e,.5);
					}
				}
			}
		}
	}
}
