/*
 * Builds one SymbolPrimitive per facet cell for a point element and answers size queries from
 * elements attached to it. setAttachKeys records the keys and visibility flag that createPrimitive
 * later passes to each primitive, so it has to come before primitives are built to affect them.
 * getSizesForAttach searches the built primitives for the shapes matching a pair of attach values
 * and reports a size for each.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.elementTable.GeometryType;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleSystemManager;
import com.qualara.vis.model.subgraph.Mesh;
import com.qualara.vis.view.primitives.Primitive;
import com.qualara.vis.view.primitives.SymbolPrimitive;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.SymbolMaker;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class PointGraphic extends ElementGraphic {
	private String[] attachKeys;
	private boolean attachsAffectsVisibility;

	public PointGraphic(VarSet varset, ScaleSystemManager coordinateSystem, String name) {
		super(varset, coordinateSystem, name);
	}

	protected GeometryType getType() {
		return GeometryType.AS_POINTS;
	}

	@Override
	public boolean isFillable() {
		return SymbolMaker.getInstance(getStyle(), "circle").isFillable();
	}

	public void setAttachKeys(String[] keys, boolean attachsAffectsVisibility) {
		super.setAttachKeys(keys, attachsAffectsVisibility);
		this.attachKeys = keys;
		this.attachsAffectsVisibility = attachsAffectsVisibility;
	}

	/**
	 * Each value takes the first matching shape found across primitives in list order. If either
	 * value matches no shape the result is null. Primitives must already be built, because this
	 * iterates them.
	 */
	public float[] getSizesForAttach(float size100Percent, String[] attachmentValue) {
		Shape firstShape = null, secondShape = null;
		for (Iterator primitives = this.primitives.iterator(); primitives.hasNext();) {
			SymbolPrimitive p = (SymbolPrimitive) primitives.next();
			if (firstShape == null)
				firstShape = p.searchForShapeMatchingAttachKey(attachmentValue[0]);
			if (secondShape == null)
				secondShape = p.searchForShapeMatchingAttachKey(attachmentValue[1]);
		}

		if (firstShape == null || secondShape == null)
			return null;

		return new float[] { getAverageSize(firstShape), getAverageSize(secondShape) };
	}

	// todo: cache?
	private float getAverageSize(Shape shape) {
		Rectangle2D bounds = shape.getBounds2D();
		double width = bounds.getWidth();
		double height = bounds.getHeight();
		// Averages the larger side with the geometric mean of both sides: a 4 by 1 shape gives (4
		// + 2) / 2 = 3, and a 2 by 2 square gives 2.
		return (float) (Math.max(width, height) + Math.sqrt(width * height)) / 2;
	}

	protected List<? extends Primitive> createPrimitive(Cell cell, Renderer[] renderers, GeometryTable table) throws VisualizationException {
		Scale[] scales = getPositionScales(cell);

		SymbolPrimitive p = new SymbolPrimitive(getIdentifier(), renderers, scales, table, cell.getBounds(true), null);
		p.setAttachmentIDs(attachKeys, attachsAffectsVisibility);
		// Transforms are set before the mesh step because the 100 percent size is derived from
		// p.getTransform().
		setTransformsAndClipFlags(p, cell);
		Mesh mesh = table.getMesh();
		// Without a mesh, setSize100percent is never called for this primitive.
		if (mesh != null)
			p.setSize100percent(getSize100PercentUsingMesh(scales, mesh.getSpacing(), p.getTransform()));

		p.setStyle(modifyForFacetStyles(getStyle(), cell));
		return Collections.singletonList(p);
	}

	public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
		SymbolMaker symbol = SymbolMaker.getInstance(lineStyle, "circle");
		// Fillable symbols go in the fill slot, index 1; the others go in the line slot, index 0.
		if (symbol.isFillable())
			return new Shape[] { null, symbol.makeShape() };
		else
			return new Shape[] { symbol.makeShape(), null };
	}
}
