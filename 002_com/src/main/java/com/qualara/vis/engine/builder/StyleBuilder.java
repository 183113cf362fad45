package com.qualara.vis.engine.builder;

import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.TextStyle;
import com.qualara.vis.util.Log;
import com.qualara.vis.view.styles.Style;
import com.qualara.vis.view.styles.StyleCycle;

/**
 * StyleBuilder is responsible for building styles from the corresponding
 * specifications. <p>
 * Styles are placed in the pool indexed by the specification's ID.
 */
public class StyleBuilder {

    private final Pool pool;

    /**
     * Constructor for StyleBuilder.
     * 
     * @param pool the shared object pool
     */
    public StyleBuilder(Pool pool) {
        this.pool = pool;
    }

    /**
     * Method buildStyleCycles. Iterate over all the StyleCycleSpecifications,
     * building each one into a StyleCycle.
     * 
     * @param formatBuilder builds formats by specification
     * @param specs the StyleCycleSpecifications to build
     */
    public void buildStyleCyles(FormatBuilder formatBuilder,
            StyleCycleSpecification[] specs) {

        // Each StyleCycleSpecification becomes one StyleCycle in the pool under the
        // specification's ID, replacing any entry already there.
        for (int idx = 0; idx < specs.length; idx++) {
            StyleCycleSpecification spec = specs[idx];
            StyleCycle cycle = new StyleCycle();

            CycleSpecification[] cycles = spec.getCycles();
            for (int i = 0; i < cycles.length; i++) {
                CycleSpecification cycleSpecification = cycles[i];

                // newCycle is called between cycle specifications, not before the first, so N
                // specifications produce N cycles.
                if (i > 0) {
                    cycle.newCycle();
                }

                StyleSpecification[] styles = cycleSpecification.getStyles();
                for (int j = 0; j < styles.length; j++) {
                    // makeStyle stores each style in the pool, so a style ID listed in a cycle
                    // that is already pooled trips the assertion in makeStyle.
                    Style style = makeStyle(styles[j], formatBuilder);
                    cycle.add(style);
                }
            }

            pool.put(Pool.SGRAPH, spec.getId(), cycle);
        }
    }

    /**
     * Method buildStyles. Iterate over a collection of StyleSpecifications to
     * build each one. In addition, process any child StyleSpecifications.
     * 
     * @param formatBuilder builds formats by specification
     * @param specs the collection of Styles to build
     */
    public void buildStyles(FormatBuilder formatBuilder, StyleSpecification[] specs) {

        Log.fine("StyleBuilder", "buildStyles", "start");

        for (int idx = 0; idx < specs.length; idx++) {
        	
            StyleSpecification spec = specs[idx];

            // is it already in the pool?
            if (pool.get(Pool.SGRAPH, spec.getId()) == null) {
            	
                // build immediately
                makeStyle(spec, formatBuilder);

                // handle children
                StyleSpecification[] childStyles = spec.getStyles();
                if (childStyles.length > 0) {
                    buildStyles(formatBuilder, childStyles);
                }
            }
        }

        Log.fine("StyleBuilder", "buildStyles", "end");
    }

    /*
     * Method makeStyle build a style from the specified specification, building
     * its parent style first if needed.
     */
    private Style makeStyle(StyleSpecification spec, FormatBuilder formatBuilder) {

        // find the parent style
        Style parent = null;

        Specification parentSpec = spec.getParent();
        // Only a StyleSpecification parent contributes; any other kind of parent leaves the style
        // without one.
        if (parentSpec != null && parentSpec instanceof StyleSpecification) {
            StyleSpecification parentStyleSpec = (StyleSpecification) parentSpec;
            parent = (Style) pool.get(Pool.SGRAPH, parentStyleSpec.getId());
            if (parent == null) {
                // just build it right now
                makeStyle(parentStyleSpec, formatBuilder);
                parent = (Style) pool.get(Pool.SGRAPH, parentStyleSpec.getId());
            }
        }

        // make and remember new style
        Style style = new Style(spec, parent, formatBuilder.getLocale());

        Log.finer("StyleBuilder", "makeStyle", style.toString());

        // Each ID is built at most once; callers must check the pool first, as buildStyles does.
        assert(pool.get(Pool.SGRAPH, spec.getId()) == null);
        pool.put(Pool.SGRAPH, spec.getId(), style);

        return style;
    }

    /**
     * The result is a new Style copied from the base, so setting its frame never alters the pooled
     * or default text style.
     */
    public static Style attachFrameToTextStyle(TextStyle style, FrameStyle frameStyle, Pool pool) {

        Style base;
        if (style == null) {
            base = Style.getDefaultTextStyle();
        } else {
            // A text style ID not in the pool falls back to the default text style, just as a null
            // style does.
            base = pool.getStyle(style.getId(), Style.getDefaultTextStyle());
        }

        Style baseFrame;
        if (frameStyle == null) {
            baseFrame = Style.getInvisibleStyle();
        } else {
            baseFrame = pool.getStyle(frameStyle.getId(), Style.getInvisibleStyle());
        }

        Style result = new Style(base);
        result.setTextFrameStyle(baseFrame);

        return result;
    }
    
}
