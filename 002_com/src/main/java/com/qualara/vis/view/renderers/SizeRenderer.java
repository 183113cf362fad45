/*
 * Sizes the shapes on a RendererContext from a scale value. Subclasses change width, height and
 * depth together, height alone, width alone, depth alone, or the aspect at fixed area. For a
 * continuous scale, apply turns the value into a canonical one, optionally pegs it into the unit
 * range, and interpolates between the low and high lengths measured against the context's current
 * extent. For a categorical scale, makeCategoriesMap builds Category objects from user-assigned
 * lengths and the scale's ticks, and apply looks up the string value in that map. The categories
 * list is a cache cleared by setScale; the total and height renderers re-evaluate and re-sort it
 * whenever the context's pixel size changes.
 */
package com.qualara.vis.view.renderers;

import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.specification.Length;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.SMath;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * renders sizes from values.
 * Hierarchy is based on dimensionality
 *
 */
public abstract class SizeRenderer extends Renderer {

	/**
	 * Defaults used when the constructor receives null for low or high.
	 */
	protected Length low = new Length("10%");
    protected Length high = new Length("100%");
    protected List<Category> categories;
    protected final Length missing;

	/**
	 * Missing falls back to low after low's default is applied, so with null low and null missing
	 * both end up as 10%.
	 */
	private SizeRenderer(String id, Length low, Length high, Length missing, boolean peg, StyleCycle cycle) {
        super(id, peg, cycle, false);
        if (low != null) {this.low = low;}
        if (high != null) { this.high = high;}
        this.missing = (missing == null) ? this.low : missing;
    }

    //invalidate categories cache
    public void setScale(Scale scale) {
        super.setScale(scale);
        // makeCategoriesMap is the only place that rebuilds this list, so a new scale cannot keep
        // categories built from the previous scale's ticks.
        categories = null;
    }

    /**
     * Builds the string-to-Category map. User-assigned mappings go in first and win over ticks
     * with the same string. Each remaining tick becomes a CategoryValue with the cycle entry's
     * size, or, with no cycle, an IndexedCategory at its tick position. The map is stored through
     * setCategoriesMap and also returned.
     */
    Map makeCategoriesMap() {
    	List ticks = getScaleTicks();
    	int size = ticks.size();
        Map categoryMap = new HashMap(size);
        categories = new ArrayList();
        // Divisor is the number of steps between low and high. Five ticks give 4, so indices 0 to
        // 4 land at low, a quarter, half, three quarters and high. Two or fewer ticks use 1, so
        // index 0 is low and index 1 is high.
        int divisor = (size > 2) ? size - 1 : 1;
        Map userAssignedMappings = getUserAssignedMappings();
        Set set = userAssignedMappings.keySet();
        String[] usedCategories = (String[]) set.toArray(new String[userAssignedMappings.size()]);
        // Only these user-assigned entries are added to the categories list that the subclasses
        // re-evaluate and sort; tick entries below go only into the map.
        for (int i = 0; i < usedCategories.length; i++) {
            Category cv = new CategoryValue(usedCategories[i], low, high, divisor,
                    (Length)userAssignedMappings.get(usedCategories[i]));
            categoryMap.put(usedCategories[i], cv);
            categories.add(cv);
        }

        for (int i = 0; i < size; i++) {
            Tick tick = (Tick) ticks.get(i);
            Object value = tick.getValue();
            // Ticks are keyed by the string form of their value, which is what apply later looks
            // up with sval.
            String category = value.toString();
            if(categoryMap.get(category)==null) {
                Category cv;
                if (cycle == null) {
                    cv = new IndexedCategory(category, low, high, divisor, i);
                } else {
                    // The cycle is indexed by tick position, so the i-th tick takes the size of
                    // the i-th style.
                    Length length = new Style(cycle.get(i)).getSizeAsLength();
                    cv = new CategoryValue(category, low, high, divisor, length);
                }
                categoryMap.put(category, cv);
            }
        }
        setCategoriesMap(categoryMap);
        return categoryMap;
    }

    /**
     * Sets width, height and depth from one value. The two context fields remember the pixel size
     * the categories were last evaluated at, so the evaluate-and-sort pass runs only when the
     * context size changes.
     */
    static final class TotalSizeRenderer extends SizeRenderer implements DepthChanger {
        private float contextPixelWidth;
        private float contextPixelHeight;

        TotalSizeRenderer (String id, Length low, Length high, Length missing,
                              boolean peg, StyleCycle cycle) {
            super(id, low, high, missing, peg, cycle);
        }

        protected void applyDefault(RendererContext ctx) {
            // The missing length is measured against the current width and applied to both width
            // and height; depth uses the missing length against the current depth.
            float size = missing.getValueInPixels(ctx.getWidth());
            ctx.setWidth(size);
            ctx.setHeight(size);
            ctx.setDepth(missing.getValueInPixels(ctx.getDepth()));
        }

        public void apply(double dval, String sval, RendererContext ctx) {
            Scale scale = getScale();
            float v = scale.toCanonical(dval, sval);
            // With pegging, out-of-range values are clamped into the unit range; without it, a
            // value outside the unit range takes the missing size.
            if (peg && v<0) { v=0;}
            if (peg && v>1) { v=1; }  else if (!Range.UNIT.contains(v)) {
                applyDefault(ctx);
                return;
            }
            if (scale.isCategorical()) {
            	getCategoriesMap();
                float result;
                // Re-evaluating each category at the new width refreshes its index, which
                // sortAndAdjustIndices then uses to separate categories that round to the same
                // step.
                if (contextPixelWidth != ctx.getWidth() || contextPixelHeight != ctx.getHeight()) {
                    contextPixelWidth = ctx.getWidth();
                    contextPixelHeight = ctx.getHeight();
                    for (Iterator iterator = categories.iterator(); iterator.hasNext();) {
                        Category category = (Category) iterator.next();
                        category.getValue(contextPixelWidth);
                    }
                    Category.sortAndAdjustIndices(categories);
                }
                Map categoriesMap1 = getCategoriesMap();
                // Expects sval to be a key of the map. The category's pixel value at the context
                // height is used for all three dimensions, so categorical sizes stay uniform.
                Category category = (Category) categoriesMap1.get(sval);
                result = category.getValue(contextPixelHeight);
                ctx.setWidth(result);
                ctx.setHeight(result);
                ctx.setDepth(result);
            } else {
            	// Each dimension is interpolated against its own current extent, so the same low
            	// and high lengths give different pixel sizes for width, height and depth.
            	float lowValue = low.getValueInPixels(ctx.getWidth());
            	float highValue = high.getValueInPixels(ctx.getWidth());
            	float size = SMath.interpolate(v, lowValue, highValue);
            	ctx.setWidth(size);
            	lowValue = low.getValueInPixels(ctx.getHeight());
            	highValue = high.getValueInPixels(ctx.getHeight());
            	size = SMath.interpolate(v, lowValue, highValue);
            	ctx.setHeight(size);
            	lowValue = low.getValueInPixels(ctx.getDepth());
            	highValue = high.getValueInPixels(ctx.getDepth());
            	size = SMath.interpolate(v, lowValue, highValue);
                ctx.setDepth(size);
            }
        }

    }

    /**
     * A string value is needed only for categorical scales, where it is the key into the
     * categories map.
     */
    public boolean needsValueAsString() {
        Scale scale = getScale();
        return scale.isCategorical();
    }

    static final class HeightRenderer extends SizeRenderer {
        private float contextPixelHeight;

        HeightRenderer (String id, Length low, Length high, Length missing,
                boolean peg, StyleCycle cycle) {
            super(id, low, high, missing, peg, cycle);
        }

        public void apply(double dval, String sval, RendererContext ctx) {
            Scale scale = getScale();
            double v = scale.toCanonical(dval, sval);
            if (peg && v<0) { v=0;}
            if (peg && v>1) {v=1;}
            // Unlike the total renderer, an out-of-range value leaves the height unchanged rather
            // than applying the default.
            if (!Range.UNIT.contains(v)) return;
            if (scale.isCategorical()) {
                getCategoriesMap();
                // The cache is keyed only on height, since this renderer evaluates categories
                // against the height alone.
                if (contextPixelHeight != ctx.getHeight()) {
                    contextPixelHeight = ctx.getHeight();
                    for (Iterator iterator = categories.iterator(); iterator.hasNext();) {
                        Category category = (Category) iterator.next();
                        category.getValue(contextPixelHeight);
                    }
                    Category.sortAndAdjustIndices(categories);
                }
                Map categoriesMap1 = getCategoriesMap();
                Category category = (Category) categoriesMap1.get(sval);
                ctx.setHeight(category.getValue(contextPixelHeight));
            }
            else {
                float lowValue = low.getValueInPixels(ctx.getHeight());
                float highValue = high.getValueInPixels(ctx.getHeight());
                ctx.setHeight(SMath.interpolate(v, lowValue, highValue));
            }
        }

        protected void applyDefault(RendererContext ctx) {
            // The default uses the low length measured against the current width, not the missing
            // length.
            ctx.setHeight(low.getValueInPixels(ctx.getWidth()));
        }
    }

    static final class DepthRenderer extends SizeRenderer implements  DepthChanger
    {

        DepthRenderer (String id, Length low, Length high, Length missing,
                boolean peg, StyleCycle cycle) {
            super(id, low, high, missing, peg, cycle);
        }

        public void apply(double dval, String sval, RendererContext ctx) {
            Scale scale = getScale();
            double v = scale.toCanonical(dval, sval);
            if (peg && v<0) { v=0; }
            if (peg && v>1) { v=1; }
            if (!Range.UNIT.contains(v)) {
                return;
            }
            // Depth is expressed as a fraction rather than pixels: low and high are taken as
            // fractions of 1 and interpolated directly.
            double lowValue = low.getValueAsFraction(1);
            double highValue = high.getValueAsFraction(1);
            if (scale.isCategorical()) {
                Map categoriesMap = getCategoriesMap();
                Category category = (Category) categoriesMap.get(sval);
                ctx.setDepth(category.getValueAsFraction(ctx.getDepth()));
            }
            else {
                ctx.setDepth(SMath.interpolate(v, lowValue, highValue));
            }
        }

        /**
         * Depth and aspect sort once, when the map is built, since their apply methods never run
         * the size-change pass used by the total and height renderers.
         */
        protected Map makeCategoriesMap() {
            Map map = super.makeCategoriesMap();
            Category.sortAndAdjustIndices(categories);
            return map;
        }

        protected void applyDefault(RendererContext ctx) {
            final Style style = ctx.getStyle();
            // The default depth comes from the context style at the 100 percent x value, not from
            // the missing length.
            float size = style.getDepth(ctx.getValue100percentX());
            ctx.setDepth(size);
        }
    }

    static final class AspectRenderer extends SizeRenderer
    {

        AspectRenderer(String id, Length low, Length high, Length missing,
                boolean peg, StyleCycle cycle) {
            super(id, low, high, missing, peg, cycle);
        }

        public void apply(double dval, String sval, RendererContext ctx) {
            Scale scale = getScale();
            double v = scale.toCanonical(dval, sval);
            if (peg && v<0) { v=0; }
            if (peg && v>1) { v=1;}
            if (!Range.UNIT.contains(v)) {
                return;
            }
            double lowValue = low.getValueAsFraction(1);
            double highValue = high.getValueAsFraction(1);
            if (scale.isCategorical()) {
                Map categoriesMap = getCategoriesMap();
                Category category = (Category) categoriesMap.get(sval);
                // A categorical value's fraction is used directly as the aspect ratio.
                setContextWidthHeightFromAspect(category.getValueAsFraction(1), ctx);
            }
            else {
                float aspect = SMath.interpolate(v, lowValue, highValue);
                setContextWidthHeightFromAspect(aspect, ctx);
            }
        }

        protected Map makeCategoriesMap() {
            Map map = super.makeCategoriesMap();
            Category.sortAndAdjustIndices(categories);
            return map;
        }

        // preserve the area
        private void setContextWidthHeightFromAspect(float aspect, RendererContext ctx) {
            // Height becomes the square root of area times aspect, and width the square root of
            // area over aspect. Height over width therefore equals the aspect, and their product
            // stays the area: a 20 by 20 box with aspect 4 becomes height 40 and width 10. A zero
            // or negative area leaves the box as it is.
            float area = ctx.getHeight() * ctx.getWidth();
            if (area > 0) {
                ctx.setHeight((float) Math.sqrt(area * aspect));
                ctx.setWidth((float) Math.sqrt(area / aspect));
            }
        }

        protected void applyDefault(RendererContext ctx) {
            final Style style = ctx.getStyle();
            // With no usable value, width and height both take the style size at the 100 percent x
            // value, giving a square.
            float size = style.getSize(ctx.getValue100percentX());
            ctx.setWidth(size);
            ctx.setHeight(size);
        }
    }

    static final class WidthRenderer extends SizeRenderer
    {

        WidthRenderer(String id, Length low, Length high, Length missing,
                boolean peg, StyleCycle cycle) {
            super(id, low, high, missing, peg, cycle);
        }

        public void apply(double dval, String sval, RendererContext ctx) {
            Scale scale = getScale();
            double v = scale.toCanonical(dval, sval);
            if (peg && v<0) { v=0; }
            if (peg && v>1) { v=1; }
            if (!Range.UNIT.contains(v)) {
                return;
            }

            if (scale.isCategorical()) {
                Map categoriesMap = getCategoriesMap();
                Category category = (Category) categoriesMap.get(sval);
                // Categories lacking a low, high or own length are skipped, leaving the width
                // unchanged.
                if(category.isGoodValue())
                    ctx.setWidth(category.getValue(ctx.getWidth()));
            }
            else {
                float lowValue = low.getValueInPixels(ctx.getWidth());
                float highValue = high.getValueInPixels(ctx.getWidth());
                ctx.setWidth(SMath.interpolate(v, lowValue, highValue));
            }
        }

        protected void applyDefault(RendererContext ctx) {
            ctx.setWidth(low.getValueInPixels(ctx.getWidth()));
        }
    }

    /**
     * One category's size on the low-to-high scale. Index is the integer step used to order and
     * separate categories; getIndexValue is the exact, possibly fractional position that index was
     * rounded from.
     */
    private static abstract class Category implements Comparable{
        private String category;
        int index;
        Length low;
        Length high;
        int divisor;

        protected abstract float getIndexValue();

        public abstract float getValue(float size100Percent);

        public abstract boolean isGoodValue();

        public abstract float getValueAsFraction(float size100Percent);

        /**
         * Sorts by exact position, then walks adjacent pairs so that two categories rounded to the
         * same step are pushed apart by one.
         */
        static void sortAndAdjustIndices(List<Category> categories) {

            Collections.sort(categories);
            int max = categories.size() - 1;
            for (int i = 0; i < max; i++) {
                Category lowCategory = categories.get(i);
                Category highCategory = categories.get(i + 1);
                adjustIndices(lowCategory, highCategory);
            }

        }

        private static void adjustIndices(Category lowCategory, Category highCategory) {
            if (lowCategory.index != highCategory.index) {  //okay (no dupe)
                return;
            }
            // When a pair shares a step, the upper one moves up if its exact position lies above
            // the step. Otherwise the lower one moves down if it lies below and is not already at
            // 0. For positions 1.2 and 1.4, both rounded to 1, the upper becomes 2; for 0.6 and
            // 0.8, both rounded to 1, the lower becomes 0. An IndexedCategory's exact position
            // equals its index, so such pairs are never moved.
            if (highCategory.getIndexValue() > highCategory.index) {
                highCategory.index++;
            } else if (lowCategory.getIndexValue() < lowCategory.index
                    && lowCategory.index > 0) {
                lowCategory.index--;
            }
        }

        protected Category(String category, Length low, Length high, int divisor) {
            this.category = category;
            this.low = low;
            this.high = high;
            this.divisor = divisor;
        }

        String getCategory() {
            return category;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Orders by exact position; this category sorts before any object that is not a Category.
         */
        public int compareTo(Object o) {
            int result = -1;
            if (o instanceof Category) {
                Category otherCategory = (Category)o;
                float delta = getIndexValue() - otherCategory.getIndexValue();
                if (delta == 0f) {
                    result = 0;
                } else {
                    result = delta < 0f ? -1 : 1;
                }
            }
            return result;
        }
    }

    private static final class IndexedCategory extends Category {

        /**
         * origIndex keeps the tick position so each evaluation can undo shifts made by
         * sortAndAdjustIndices.
         */
        int origIndex;
        float scale;
        float min;

        private IndexedCategory(String category, Length low, Length high, int divisor, int index) {
            super(category, low, high, divisor);
            this.index = index;
            origIndex = index;
        }

        protected float getIndexValue() {
            return index;
        }

        /**
         * The value is low plus index steps of (high minus low) divided by divisor. With low and
         * high at 20 and 200 pixels, divisor 4 and index 2, the step is 45 and the result 110.
         */
        public float getValue(float size100Percent) {
            min = low.getValueInPixels(size100Percent);
            float max = high.getValueInPixels(size100Percent);
            scale = (max - min) / divisor;
            index = origIndex; //in case sortAndAdjustIndices() mods it.
            return min + scale * index;
        }

        public boolean isGoodValue() {
            return low != null && high != null;
        }

        public float getValueAsFraction(float size100Percent) {
            // Same arithmetic as getValue, with low and high taken as fractions of 1.
            min = (float)low.getValueAsFraction(1f);
            float max = (float)high.getValueAsFraction(1f);
            scale = (max - min) / divisor;
            index = origIndex; //in case sortAndAdjustIndices() mods it.
            return min + scale * index;
        }
    }

    /**
     * A category whose size is fixed by its own length, from a user mapping or the style cycle;
     * its position on the low-to-high grid is derived from that size.
     */
    private static final class CategoryValue extends Category {
        Length length;
        float indexValue;

        private CategoryValue(String category, Length low, Length high,
                              int divisor, Length value) {
            super(category, low, high, divisor);
            length = value;
        }

        protected float getIndexValue() {
            return indexValue;
        }

        /**
         * Returns the category's own length in pixels and records where it falls on the grid. With
         * min 20, max 200, divisor 4 and value 80, the step is 45, the exact position 1.33 and the
         * rounded index 1.
         */
        public float getValue(float size100Percent) {
            float min = low.getValueInPixels(size100Percent);
            float max = high.getValueInPixels(size100Percent);
            float value = length.getValueInPixels(size100Percent);
            float scale = (max - min) / divisor;
            indexValue = (value - min) / scale;
            index = Math.round(indexValue); //not exactly correct, but will get sorted out
            return value;
        }

        public boolean isGoodValue() {
            return low != null && high != null && length != null;
        }

        /**
         * Updates only the exact position, not index, and returns the length as a fraction of 1.
         */
        public float getValueAsFraction(float size100Percent) {
            float min = (float)low.getValueAsFraction(1f);
            float max = (float)high.getValueAsFraction(1f);
            float value = (float)length.getValueAsFraction(1f);
            float scale = (max - min) / divisor;
            indexValue = (value - min) / scale;
            return value;
        }
    }

}
