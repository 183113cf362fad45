package com.qualara.vis.view.renderers;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.view.styles.StyleCycle;

/**
 * This is an abstract class that contains functionality common
 * to renderers that draw text.
 *
 */
@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Corp.\r\n" +
        "\r\n" +
        "Example Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Example Corp. 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n" +
        "\r\n")
public abstract class AbstractTextRenderer extends Renderer {

    /** indicates that we're going to render the median */
    public static final String MEDIAN = "median";

    /** indicates that we're going to render outliers */
    public static final String OUTLIER = "outlier";

    /** indicates we're going to render extreme values */
    public static final String EXTREME = "extreme";

    /** the particular part of the box or schema that we'll render */
    private String part = null;


    /**
     * Creates a new renderer.
     *
     * @param name the source name
     * @param peg  whether to peg data to the scale limits
     * @param styles the styles to cycle over for categorical data
     * @param categoricalOnly whether this renderer can only render categorical data
     */
    protected AbstractTextRenderer(String name, boolean peg, StyleCycle styles, boolean categoricalOnly) {
        // The part stays null until setPart is called; subclasses must allow for that.
        super(name, peg, styles, categoricalOnly);
    }


    // getters and setters

    public String getPart() {
        return part;
    }

    /**
     * Any string is accepted; MEDIAN, OUTLIER and EXTREME are the named values, but nothing here
     * checks against them.
     */
    public void setPart(String part) {
        this.part = part;
    }
}
