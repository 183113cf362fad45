package com.qualara.vis.view.renderers;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.elementTable.GeometryTable;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.StyleCycle;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The abstract superclass of all view renderers, which apply the aesthetic values to the graphic context of graphical elements.
 * 
 */
public abstract class Renderer implements Cloneable {

	static public final Renderer[] NONE = new Renderer[0];

	boolean peg;

	private final boolean neverSplits;
	private final String name;
	private Scale scale;
	private Map/* <String, Renderer> */userAssignedMappings = Collections.EMPTY_MAP;
	private Integer subContextIndex; // if not null, then this renderer applies
										// to a label context
	private Map/* <String, Integer> */categoriesMap; // Map from category value
														// to index. May be
														// shared with
														// other renderers;
														// guaranteed to be
														// non-null for
														// categorical scales
														// after copy().
	private boolean splitting; // Whether this renderer will be used to split
								// the geometry into multiple shapes
	private boolean categorical;

	protected final StyleCycle cycle;

	// convenience vectors
	public static final float[] UP = { 0, 1, 0 };
	public static final float[] UNIT_CENTER = { 0.5F, 0.5F, 0 };

	/**
	 * Subclasses fix the name, style cycle and whether the renderer can ever split in the
	 * constructor; none of these change afterwards. The peg flag is set there and may change later.
	 */
	protected Renderer(String name, boolean peg, StyleCycle cycle, boolean neverSplits) {
		this.cycle = cycle;
		this.name = name;
		this.peg = peg;
		this.neverSplits = neverSplits;
	}

	public final String getName() {
		return name;
	}

	public final Scale getScale() {
		return this.scale;
	}

	/**
	 * The categories map is derived from the scale, so it is dropped here. It is rebuilt lazily by
	 * getCategoriesMap() or copy().
	 */
	public void setScale(Scale scale) {
		this.scale = scale;
		categoriesMap = null;
	}

	/**
	 * Returns the subcontext index if this renderer applies to the label
	 * subcontext, otherwise null.
	 */
	public Integer getSubContextIndex() {
		return subContextIndex;
	}

	public final void setSubContextIndex(int subContextIndex) {
		this.subContextIndex = new Integer(subContextIndex);
	}

	/**
	 * Returns whether or not this renderer will split the geometry into
	 * multiple shapes; this may not be true even if {@link #setSplitting}
	 * is true, e.g., if this renderer applies to a label subcontext.
	 */
	public final boolean isSplitting() {
		return splitting && !appliesToSubContext(); // splitting label renderers
													// does not make sense.
	}

	public boolean contributesToItemInfo() {
		// Only categorical renderers that are able to split contribute item info. A renderer built
		// with neverSplits never does, whatever its scale.
		return categorical && !neverSplits;
	}

	/**
	 * Indicates whether or not this renderer will be used to split the geometry
	 * into multiple shapes; renderers that never split ignore the request.
	 */
	public final void setSplitting(boolean splitting, boolean isCategorical) {
		// neverSplits overrides the request, so splitting stays false for such renderers. The
		// categorical flag is still recorded, because contributesToItemInfo() reads it.
		this.splitting = !neverSplits && splitting;
		this.categorical = isCategorical;
	}

	public final void setPeg(boolean peg) {
		this.peg = peg;
	}

	/**
	 * Exactly one path runs per call. Splitting renderers read the per-shape split value; all
	 * others read the aesthetic column value.
	 */
	public void apply(GeometryTable table, int renderingIndex, int aestheticIndex, RendererContext context)
			throws VisualizationException {
		if (isSplitting()) {
			applySplittersToContext(table, renderingIndex, context);
		} else {
			applyShadersToContext(table, renderingIndex, aestheticIndex, context);
		}
	}

	public void applyShadersToContext(GeometryTable table, int renderingIndex, int aestheticIndex,
			RendererContext context) throws VisualizationException {
		// This guard makes a direct call on a splitting renderer a no-op, so shaders and splitters
		// never both apply.
		if (!isSplitting()) {
			if (needsValueAsString()) {
				applyToContext(Double.NaN, table.getAestheticString(renderingIndex, aestheticIndex), context);
			} else {
				applyToContext(table.getAestheticValue(renderingIndex, aestheticIndex), null, context);
			}
		}
	}

	public void applyShapeAffecting(GeometryTable table, int rendererIndex, RendererContext context)
			throws VisualizationException {
	}

	public void applySplittersToContext(GeometryTable table, int rendererIndex, RendererContext context)
			throws VisualizationException {
		// This is the mirror of the guard in applyShadersToContext(): only splitting renderers act
		// here.
		if (isSplitting()) {
			if (needsValueAsString()) {
				applyToContext(Double.NaN, table.getAestheticSplitString(rendererIndex), context);
			} else {
				applyToContext(table.getAestheticSplitValue(rendererIndex), null, context);
			}
		}
	}

	/**
	 * The string path passes NaN as the value, and the numeric path passes a null string.
	 * Whichever input the renderer uses decides whether the default is applied instead. A label
	 * renderer is redirected to its label context, and an out-of-range subcontext index throws
	 * there.
	 */
	final public void applyToContext(double value, String string, RendererContext context) {
		RendererContext localContext = context;
		if (subContextIndex != null) {
			localContext = context.getLabelContext(subContextIndex.intValue());
		}
		if (useDefault(string, value)) {
			applyDefault(localContext);
		} else {
			apply(value, string, localContext);
		}
	}

	/**
	 * The map is built before cloning so the shallow clone and this renderer share one map
	 * instance. Copies made before the map exists would each build their own. Returns null only if
	 * clone() throws.
	 */
	public Renderer copy() {
		try {
			if (categoriesMap == null) {
				categoriesMap = makeCategoriesMap(); // categories map now
														// shareable
			}
			return (Renderer) clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	final public int getIndex(String string) {
		// The cast truncates toward zero, so a transformed value of 2.9 gives index 2.
		return (int) scale.transformStringValue(string);
	}

	/**
	 * @return Whether this renderer generally requires a categorical scale,
	 *         e.g., color or shape; a position scale would normally return
	 *         <code>false</code> to this method.
	 */

	public boolean mustBeCategorical() {
		return false;
	}

	public boolean needsOffsetVector() {
		return false;
	}

	public boolean needsRange() {
		return true;
	}

	abstract protected void apply(double aestheticValue, String aestheticString, RendererContext context);

	abstract protected void applyDefault(RendererContext context);

	final boolean appliesToSubContext() {
		return subContextIndex != null;
	}

	/**
	 * The map is built lazily on first use. It is only valid for a categorical scale, as the
	 * assertion states.
	 */
	Map/* <String, Integer> */getCategoriesMap() {
		if (categoriesMap == null) {
			assert scale != null && scale.isCategorical();
			this.categoriesMap = makeCategoriesMap();
		}
		return categoriesMap;
	}

	final void setCategoriesMap(Map/* <String, Integer> */categoriesMap) {
		this.categoriesMap = categoriesMap;
	}

	final Map getUserAssignedMappings() {
		return userAssignedMappings;
	}

	public void setUserAssignedMappings(Map userAssignedMappings) {
		// A null argument is stored as the empty map, so getUserAssignedMappings() never returns
		// null.
		this.userAssignedMappings = userAssignedMappings == null ? Collections.EMPTY_MAP : userAssignedMappings;
	}

	/**
	 * Makes the 'master' categoriesMap that is attached to one of these
	 * renderers and from which categoriesMaps are shared by copy().
	 * 
	 * @return a Map from categorical value to Integer index; indices must be in
	 *         a continuous range starting at 0.
	 */
	abstract Map/* <String, Integer> */makeCategoriesMap();

	abstract boolean needsValueAsString();

	/**
	 * Only the input this renderer actually consumes is tested. A numeric renderer ignores the
	 * string, and a string renderer ignores the value.
	 */
	private boolean useDefault(String string, double value) {
		if (needsValueAsString()) {
			return string == null;
		} else {
			return Double.isNaN(value);
		}
	}

	protected List getScaleTicks() {
		// With no scale there are no ticks, so an empty list is returned rather than null.
		if (scale == null) {
			return Collections.EMPTY_LIST;
		} else {
			return scale.getMajorTicks(null, 0.0, null, null);
		}
	}

	public Format getFormat() {
		if (scale == null) {
			return null;
		} else {
			return scale.getFormat();
		}
	}
}
