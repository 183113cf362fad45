/*
 * Builds the legend entry for one aesthetic on one element graphic: it decides whether two such
 * entries may merge, lazily creates the aesthetic's renderer and feeds legend values through it.
 * mayBeCombined compares the legend target specifications by reference on parent and domain. It
 * then checks mapping equivalence and style cycles, summary statistics, and the aesthetic domain
 * and variable. getTicks and applyRenderers both call prepare first, which creates the renderer
 * once and resets its scale from the target's varset on every call. Ticks come from a scale built
 * through the scale model when one is given, and otherwise from the aesthetic's own scale.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.geometry.PointGraphic;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.specification.aesthetic.AestheticMappingSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.Cycles;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.primitives.Legendable;
import com.qualara.vis.view.renderers.PatternRenderer;
import com.qualara.vis.view.renderers.Renderer;
import com.qualara.vis.view.renderers.RendererContext;
import com.qualara.vis.view.renderers.SizeRenderer;
import com.qualara.vis.view.renderers.StyleRenderer;
import com.qualara.vis.view.styles.Style;

import java.awt.Shape;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Contains the legend-renderer information for individual aesthetics. Knows its own associated renderer.
 */
public class AestheticLegendTarget extends ElementLegendTarget {

	/**
	 * Kept here as well as passed to the superclass so the static comparison in mayBeCombined and
	 * isOnLabel can read its parent, domain and aesthetic.
	 */
	private final LegendTargetSpecification spec;

	private final RendererAesthetic aesthetic;

	private final ScaleModel scaleModel;

	/**
	 * Null until the first prepare call creates it; later calls reuse the same renderer.
	 */
	private Renderer renderer;

	/*
		Two aesthetic legend targets can be combined if:
		1 - their legend targets have the same parent and the same domain
		2 - aesthetics of the same type have equivalent mappings
		3 - when the legend targets have no domain:
			 a. aesthetics on different parents must be compatible and have no summary statistics
			 b. the aesthetics have the same domain or, lacking one, the same variable
	 */
	public static boolean mayBeCombined(AestheticLegendTarget a, AestheticLegendTarget b) {
		// Parents and domains are compared by reference, so two equal but separate objects count
		// as different.
		if (a.spec.getParent() != b.spec.getParent()) return false;

		if (a.spec.getDomain() != b.spec.getDomain()) return false;

		AestheticSpecification aestheticA = a.spec.getAesthetic();
		AestheticSpecification aestheticB = b.spec.getAesthetic();

		// Aesthetics of the same type must map the same values in the same way
		if (aestheticB.getIdType().equals(aestheticA.getIdType())) {
			AestheticMappingSpecification[] mappingsA = aestheticA.findDescendantsOfType(AestheticMappingSpecification.class);
			AestheticMappingSpecification[] mappingsB = aestheticB.findDescendantsOfType(AestheticMappingSpecification.class);
			if (!equivalent(mappingsA, mappingsB)) return false;
		}

		// Both legend domains are the same reference here, so a non-null one settles it: the
		// aesthetics' parents, domains and variables are not checked.
		if (a.spec.getDomain() != null) return true;
		// Only aesthetics on different elements go through the compatibility and statistics
		// checks; two on the same parent, even of different types such as colour and size, skip
		// them.
		if (aestheticA.getParent() != aestheticB.getParent()) {
			if (!aestheticsCompatible(aestheticA, aestheticB) ||
					statisticsMakeUncombinable(aestheticA, aestheticB)) {
				return false;
			}
		}

		// Example: two colour aesthetics on variables A and B, both with domain D, return true on
		// the next line; with no domains they fall through to the variable comparison and fail.
		if (aestheticA.getDomain() != aestheticB.getDomain()) return false;
		if (aestheticA.getDomain() != null) return true;

		return aestheticA.getVariable() == aestheticB.getVariable();
	}

	private static boolean statisticsMakeUncombinable(AestheticSpecification a, AestheticSpecification b) {
		// A summary child on either aesthetic is enough to block combining.
		return a.getSummaryChild() != null || b.getSummaryChild() != null;
	}

	private static boolean equivalent(AestheticMappingSpecification[] mappingsA, AestheticMappingSpecification[] mappingsB) {
		// Arrays are compared position by position, so the same mappings in a different order are
		// not equivalent.
		if (mappingsA == mappingsB) return true;
		if (mappingsA.length != mappingsB.length) return false;
		for (int i = 0; i < mappingsA.length; i++) {
			AestheticMappingSpecification a = mappingsA[i];
			AestheticMappingSpecification b = mappingsB[i];
			if (!a.getFrom().equals(b.getFrom())) return false;
			if (!a.getAttribute("to").equals(b.getAttribute("to"))) return false;
		}
		return true;
	}

	private static boolean aestheticsCompatible(AestheticSpecification aestheticA, AestheticSpecification aestheticB) {
		if ((aestheticA instanceof StyleAestheticSpecification) &&
				(aestheticB instanceof StyleAestheticSpecification)) {
			StyleAestheticSpecification a = (StyleAestheticSpecification) aestheticA;
			StyleAestheticSpecification b = (StyleAestheticSpecification) aestheticB;

			// Style aesthetics must share the very same cycle specification object, and this
			// returns without the class check below.
			return a.getStyleCycleSpecification() == b.getStyleCycleSpecification();
		}

		// For cycling aesthetics, both must have a cycle or neither, and two present cycles must
		// be equivalent; the class check below still applies afterwards.
		if ((aestheticA instanceof Cycles) && (aestheticB instanceof Cycles)) {
			StyleCycleSpecification a = ((Cycles) aestheticA).getCycle();
			StyleCycleSpecification b = ((Cycles) aestheticB).getCycle();

			if (a != null && b == null) return false;
			if (b != null && a == null) return false;
			if (a != null && b != null) {
				if (!a.equivalent(b)) return false;
			}
		}

		// Different aesthetic classes, such as colour and size, never combine when they sit on
		// different elements.
		return aestheticA.getClass() == aestheticB.getClass();

	}

	/**
	 * Glyphs drawn by a size renderer vary in size, so they are never fixed.
	 *
	 * @return false for a size renderer; otherwise as the element target decides
	 */
	public boolean isFixedGlyphSize() {
		// Before prepare has run the renderer is null, so this test fails and the superclass
		// decides.
		if (renderer instanceof SizeRenderer) {
			return false;
		} else {
			return super.isFixedGlyphSize();
		}
	}

	public AestheticLegendTarget(LegendTargetSpecification spec,
															 ElementGraphic target,
															 RendererAesthetic aesthetic,
															 ScaleModel scaleModel) {
		super(spec, target);
		this.spec = spec;
		this.aesthetic = aesthetic;
		this.scaleModel = scaleModel;
	}

	public ScaleModel getScaleSpecification() {
		return scaleModel;
	}

	/**
	 * If we have a style renderer, return the style that is being affected
	 *
	 * @return affectedStyle if style is affected;<br> null otherwise
	 */
	public String getStylePartName() {
		String affectedStyle = null;
		if (aesthetic.getRendererPrototype() instanceof StyleRenderer) {
			StyleRenderer styleRenderer = (StyleRenderer) aesthetic.getRendererPrototype();
			affectedStyle = styleRenderer.getAffects();
		}
		return affectedStyle;
	}

	/**
	 * Returns the list of ticks that are to be represented by this legend target
	 *
	 * @return List of Ticks
	 */
	public List getTicks() throws VisualizationException {
		// prepare runs first so the renderer exists and its scale reflects the target's current
		// varset.
		prepare();
		Scale scale = makeTickScale();
		List ticks = scale.getMajorTicks(null, 0, null, null);
		if (!scale.isCategorical()) {
			// Continuous ticks are reversed from the order the scale returns them; categorical
			// ticks keep scale order.
			Collections.reverse(ticks);
		}
		return ticks;
	}

	public boolean isSizeAffecting() {
		Renderer proto = aesthetic.getRendererPrototype();

		// A size renderer always affects size; a style renderer does only on a fillable target
		// whose overrides include size, width or height; any other renderer does not.
		if (proto instanceof SizeRenderer)
			return true;
		else if (!(proto instanceof StyleRenderer))
			return false;
		else if (!target.isFillable())
			return false;
		else {
			Set overrides = ((StyleRenderer) proto).getOverrides();
			if (overrides == null)
				return false;
			else
				return (overrides.contains("size") || overrides.contains("width") || overrides.contains("height"));
		}
	}

	public boolean isUsingTwoColors() {
		return aesthetic.getRendererPrototype() instanceof PatternRenderer;
	}

	public boolean isVariableGlyph() {
		return target instanceof PointGraphic && aesthetic.getRendererPrototype() instanceof StyleRenderer;
	}

	public void applyRenderers(double dataValue, String stringValue, RendererContext symbolContext)
			throws VisualizationException {
		prepare();
		Scale scale = renderer.getScale();
		// On a categorical scale the numeric value passed in is discarded and replaced by the
		// string value's position on the scale.
		if (scale.isCategorical()) {
			dataValue = scale.transformStringValue(stringValue);
		}
		renderer.applyToContext(dataValue, stringValue, symbolContext);
	}

	public Legendable createCombinedLegend(Legendable other) {
		if (other instanceof AestheticLegendTarget) {
			AestheticLegendTarget aestheticOther = (AestheticLegendTarget) other;
			// Returns null when other is not an aesthetic target or the pair fails mayBeCombined.
			if (mayBeCombined(this, aestheticOther))
				return new CombinedAestheticLegendTarget(this, aestheticOther);
		}
		return null;
	}

	public ElementGraphic getTarget() {
		return target;
	}

	private void prepare() throws VisualizationException {
		if (renderer == null) {
			renderer = aesthetic.makeRenderer();
		}
		// The scale is set on every call, not only at creation, so each use picks up the target's
		// current varset.
		renderer.setScale(aesthetic.getScale(target.getVarset()));
	}

	private Scale makeTickScale() throws VisualizationException {
		// Without a scale model, ticks come from the same aesthetic scale that prepare gives the
		// renderer.
		if (scaleModel == null) return aesthetic.getScale(target.getVarset());

		VarSet varset = target.getVarset();
		int varsetIndex = aesthetic.getVarsetIndex(varset);
		Format formatSpecification = aesthetic.getFormat(varset, varsetIndex, scaleModel);

		return scaleModel.createRendererScale(varset, varsetIndex, aesthetic.getResultDomain(), formatSpecification, false);
	}

	public boolean isOnLabel() {
		return spec.getAesthetic().getParent() instanceof LabelingSpecification;
	}

    @Override
    public Shape[] getGlyphs(Style lineStyle, Style fillStyle) {
        // Aesthetics under a labeling specification draw no glyph, so a two-element array of nulls
        // is returned for line and fill.
        return isOnLabel() ? new Shape[] { null, null } : super.getGlyphs(lineStyle, fillStyle);
    }
}
