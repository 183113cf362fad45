package com.qualara.vis.graphboard.styleSheet;

import com.qualara.vis.component.hit.HitClass;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.Cycles;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.NamedColor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Moves styles between a visualization specification and style sheet text. The text made by
 * {@link #extract} names every styled item by its numbered position (for example
 * "graph#1 interval#1 {color:#ff0000;}"), so applying it with a StyleSheetAction after
 * {@link #stripStyles} gives the items back the styles they had.
 */
public final class StyleSheetExtractor {

	/** The aesthetics whose cycles a style sheet cycle statement can set, with their keys. */
	private static final Class[] CYCLE_CLASSES = {ColorAestheticSpecification.class, ShapeAestheticSpecification.class,
			SizeAestheticSpecification.class, PatternAestheticSpecification.class, DashAestheticSpecification.class};

	/**
	 * Only static methods, so no instances.
	 */
	private StyleSheetExtractor() {
	}

	/**
	 * Writes the styles of every styled item and the style cycles of its aesthetics as style sheet
	 * statements, one a line.
	 */
	public static String extract(VisualizationSpecification spec) {
		StringBuilder sb = new StringBuilder();
		// Keyed by style id: two items whose styles share an id get the text of whichever was
		// written last.
		Map<String, String> styles = getStyles(spec);
		for (AbstractSpecification item : getStyledItems(spec)) {
			for (StyleSpecification style : getItemStyles(item).values()) {
				// One statement for the main style and one for each part style of the item.
				sb.append(createSingleKey(item, style.getId())).append(" {");
				sb.append(styles.get(style.getId())).append("}\n");
			}
		}
		// Cycle statements come after all style statements.
		for (AestheticSpecification aesthetic : getCycledAesthetics(spec)) {
			String entry = getCycleEntry(aesthetic);
			// An aesthetic that is not on an element gives no statement.
			if (entry != null) {
				sb.append(entry).append("\n");
			}
		}
		return sb.toString();
	}

	/**
	 * Maps the id of each style the items use to its attributes written as "key:value;" pairs.
	 */
	public static Map<String, String> getStyles(VisualizationSpecification spec) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (AbstractSpecification item : getStyledItems(spec)) {
			for (StyleSpecification style : getItemStyles(item).values()) {
				StringBuilder sb = new StringBuilder();
				// Every pair ends with ';', for example "color:#ff0000;".
				for (String key : style.getAllValidKeys()) {
					sb.append(key).append(':').append(style.getAttributeAsString(key)).append(';');
				}
				result.put(style.getId(), sb.toString());
			}
		}
		return result;
	}

	/**
	 * The selector that names only this item: the numbered position of the item and of each of
	 * its ancestors below the top, then "part=" when the style with this id is one of the item's
	 * part styles rather than its main style.
	 */
	public static String createSingleKey(AbstractSpecification item, String styleId) {
		// The top has no parent and so no numbered position.
		if (item instanceof VisualizationSpecification) {
			return "visualization";
		}
		LinkedList<String> parts = new LinkedList<String>();
		// The loop stops below the top, so the selector starts with the top's child, as in
		// "graph#1 interval#2".
		for (AbstractSpecification spec = item; spec != null && spec.getParent() != null;
				spec = (AbstractSpecification) spec.getParent()) {
			parts.addFirst(spec.getIdType() + "#" + getPosition(spec));
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part).append(' ');
		}
		for (Map.Entry<String, StyleSpecification> entry : getItemStyles(item).entrySet()) {
			// The main style has the empty key and adds nothing; a part key is lower-cased, so
			// "textFrame" becomes "textframe=".
			if (entry.getValue().getId().equals(styleId) && entry.getKey().length() > 0) {
				sb.append(entry.getKey().toLowerCase(Locale.US)).append('=');
			}
		}
		// Drops the space after the last position.
		return sb.toString().trim();
	}

	/**
	 * Removes the styles of all items and the style cycles of their aesthetics.
	 */
	public static void stripStyles(VisualizationSpecification spec) {
		strip(spec);
		// The cast holds because every class in CYCLE_CLASSES has a cycle.
		for (AestheticSpecification aesthetic : getCycledAesthetics(spec)) {
			((Cycles) aesthetic).setCycle(null);
		}
	}

	/**
	 * Removes the styles of all items but keeps the style cycles of their aesthetics.
	 */
	public static void stripStylesLeavingStyleAesthetics(VisualizationSpecification spec) {
		strip(spec);
	}

	/** The colours of the first cycle, as style sheet colour names. */
	public static List getColors(StyleCycleSpecification cycle) {
		List result = new ArrayList();
		for (StyleSpecification style : getCycleStyles(cycle)) {
			// A style without a colour adds null, so each entry keeps the position of its style in
			// the cycle.
			result.add(style.getColor() == null ? null : NamedColor.getHexName(style.getColor()));
		}
		return result;
	}

	/** The sizes of the first cycle, or its stroke widths where a style has no size. */
	public static List getSizes(StyleCycleSpecification cycle) {
		List result = new ArrayList();
		for (StyleSpecification style : getCycleStyles(cycle)) {
			// The size is taken first; the stroke width is used only when there is no size.
			Length size = style.getSize() != null ? style.getSize() : style.getStrokeWidth();
			result.add(size == null ? null : size.toString());
		}
		return result;
	}

	/** The symbol names of the first cycle. */
	public static List getShapes(StyleCycleSpecification cycle) {
		List result = new ArrayList();
		for (StyleSpecification style : getCycleStyles(cycle)) {
			result.add(style.getSymbol() == null ? null : style.getSymbol().toString());
		}
		return result;
	}

	/** The pattern indices of the first cycle. */
	public static List getPatterns(StyleCycleSpecification cycle) {
		List result = new ArrayList();
		for (StyleSpecification style : getCycleStyles(cycle)) {
			result.add(style.getPatternIndex());
		}
		return result;
	}

	/** The dash arrays of the first cycle, each written as comma separated lengths. */
	public static List getDashing(StyleCycleSpecification cycle) {
		List result = new ArrayList();
		for (StyleSpecification style : getCycleStyles(cycle)) {
			Length[] dashing = style.getStrokeDashing();
			if (dashing == null) {
				result.add(null);
			} else {
				StringBuilder sb = new StringBuilder();
				// Lengths are joined with commas and no spaces.
				for (int i = 0; i < dashing.length; i++) {
					if (i > 0) {
						sb.append(',');
					}
					sb.append(dashing[i]);
				}
				result.add(sb.toString());
			}
		}
		return result;
	}

	private static void strip(VisualizationSpecification spec) {
		// First every item's reference to its style is cleared, then the style nodes are taken
		// from their parents.
		List<StyleSpecification> removed = new ArrayList<StyleSpecification>();
		for (AbstractSpecification item : getStyledItems(spec)) {
			for (Map.Entry<String, StyleSpecification> entry : getItemStyles(item).entrySet()) {
				removed.add(entry.getValue());
				if (item instanceof LabelingSpecification) {
					// A labeling has only two keys, so any non-empty key is its text frame.
					if (entry.getKey().length() == 0) {
						((LabelingSpecification) item).setStyle(null);
					} else {
						((LabelingSpecification) item).setTextFrameStyle(null);
					}
				} else {
					((AbstractVisualSpecification) item).setStyle(entry.getKey(), null);
				}
			}
		}
		for (StyleSpecification style : removed) {
			// A style that already has no parent is skipped.
			if (style.getParent() != null) {
				((AbstractSpecification) style.getParent()).remove(style);
			}
		}
	}

	/** The top and every visual item or labeling below it. */
	private static List<AbstractSpecification> getStyledItems(VisualizationSpecification spec) {
		List<AbstractSpecification> items = new ArrayList<AbstractSpecification>();
		items.add(spec);
		// The top is already first in the list; skipping it keeps it from being listed twice.
		for (Specification item : spec.findDescendantsOfType(AbstractVisualSpecification.class)) {
			if (item != spec) {
				items.add((AbstractSpecification) item);
			}
		}
		for (Specification item : spec.findDescendantsOfType(LabelingSpecification.class)) {
			items.add((AbstractSpecification) item);
		}
		return items;
	}

	/** The styles set on an item, keyed by part ("" for the main style). */
	private static Map<String, StyleSpecification> getItemStyles(AbstractSpecification item) {
		Map<String, StyleSpecification> result = new LinkedHashMap<String, StyleSpecification>();
		if (item instanceof LabelingSpecification) {
			LabelingSpecification labeling = (LabelingSpecification) item;
			// Only StyleSpecification values are kept; a null style fails the instanceof test.
			if (labeling.getStyle() instanceof StyleSpecification) {
				result.put("", (StyleSpecification) labeling.getStyle());
			}
			if (labeling.getTextFrameStyle() instanceof StyleSpecification) {
				result.put("textFrame", (StyleSpecification) labeling.getTextFrameStyle());
			}
		} else if (item instanceof AbstractVisualSpecification) {
			AbstractVisualSpecification visual = (AbstractVisualSpecification) item;
			// Parts without a style are left out, and the map keeps the order of getStyleParts.
			for (String part : visual.getStyleParts()) {
				if (visual.getStyle(part) != null) {
					result.put(part, visual.getStyle(part));
				}
			}
		}
		return result;
	}

	/**
	 * The position among the parent's children of the same class, counted from 1; frames are
	 * counted over the whole visualization. This is the numbering style sheet targets use.
	 */
	private static int getPosition(AbstractSpecification spec) {
		AbstractSpecification parent = (AbstractSpecification) spec.getParent();
		// Frames are numbered across the whole visualization, all other items among their parent's
		// children.
		Object[] siblings = spec instanceof FrameSpecification
				? parent.getTop().findTrueDescendantsOfType(spec.getClass())
				: SpecificationConverter.getChilderenOfType(parent, spec.getClass());
		for (int i = 0; i < siblings.length; i++) {
			if (siblings[i] == spec) {
				return i + 1;
			}
		}
		// An item not found among its siblings is numbered 1.
		return 1;
	}

	/** The color, shape, size, pattern and dash aesthetics that have a style cycle. */
	private static List<AestheticSpecification> getCycledAesthetics(VisualizationSpecification spec) {
		List<AestheticSpecification> result = new ArrayList<AestheticSpecification>();
		for (Class aestheticClass : CYCLE_CLASSES) {
			for (Specification aesthetic : spec.findDescendantsOfType(aestheticClass)) {
				// Aesthetics without a cycle are left out, so stripStyles only clears cycles that
				// are set.
				if (((Cycles) aesthetic).getCycle() != null) {
					result.add((AestheticSpecification) aesthetic);
				}
			}
		}
		return result;
	}

	/**
	 * A cycle statement such as "interval cycle color={#ff0000;#00ff00}" for the element of the
	 * aesthetic, or null when the aesthetic is not on an element.
	 */
	private static String getCycleEntry(AestheticSpecification aesthetic) {
		AbstractSpecification element = (AbstractSpecification) aesthetic.getParent();
		// The caller skips the null.
		if (!(element instanceof ElementSpecification)) {
			return null;
		}
		StyleCycleSpecification cycle = ((Cycles) aesthetic).getCycle();
		String key;
		List values;
		if (aesthetic instanceof ColorAestheticSpecification) {
			key = "color";
			values = getColors(cycle);
		} else if (aesthetic instanceof ShapeAestheticSpecification) {
			key = "symbol";
			values = getShapes(cycle);
		} else if (aesthetic instanceof PatternAestheticSpecification) {
			key = "pattern";
			values = getPatterns(cycle);
		} else if (aesthetic instanceof DashAestheticSpecification) {
			key = "stroke-dasharray";
			values = getDashing(cycle);
		} else {
			// Styles {size 5} and {stroke width 2, no size} give "stroke-width": one style with
			// only a stroke width is enough. The values still mix sizes and widths.
			boolean widths = false;
			for (StyleSpecification style : getCycleStyles(cycle)) {
				widths |= style.getSize() == null && style.getStrokeWidth() != null;
			}
			key = widths ? "stroke-width" : "size";
			values = getSizes(cycle);
		}
		// the target is written the way the designer writes the cycle entries it adds, so a later
		// entry for the same element replaces this one
		StringBuilder sb = new StringBuilder();
		sb.append(HitClass.getHitClassOf(HitInfo.makeSimple(element)).getStyleSheetEntryPrefix(element, "cycle", null, true));
		sb.append("cycle ").append(key).append("={");
		// A null value leaves an empty slot, so [#ff0000, null, #0000ff] gives
		// "{#ff0000;;#0000ff}" and the later values keep their positions.
		for (int i = 0; i < values.size(); i++) {
			if (i > 0) {
				sb.append(';');
			}
			if (values.get(i) != null) {
				sb.append(values.get(i));
			}
		}
		return sb.append('}').toString();
	}

	private static StyleSpecification[] getCycleStyles(StyleCycleSpecification cycle) {
		CycleSpecification[] cycles = cycle == null ? null : cycle.getCycles();
		// Only the first cycle is read; a null cycle or an empty one gives no styles, so the
		// getters return empty lists.
		return cycles == null || cycles.length == 0 ? new StyleSpecification[0] : cycles[0].getStyles();
	}
}
