package com.qualara.vis.action.facet;

import com.qualara.vis.util.Copyright;

import java.util.Arrays;

/**
 * Point of this class is to hold info about one filtering layer
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LayerFilterInfo implements Comparable<LayerFilterInfo> {

    private final String[] variables;
    private final String[] categories;
    private final String[] displayName;
    private final String graphId;

    private boolean selected;
    private String displableName;

    /**
     * The default Constructor.
     *
     * @param graphId graph id
     * @param variables variables
     * @param categories categories of this layer (used for ordering)
     * @param displayName display names of the filters
     *
     */
    public LayerFilterInfo(String graphId, String[] variables, String[] categories, String[] displayName) {
        super();
        this.variables = variables;
        this.categories = categories;
        this.displayName = displayName;
        this.graphId = graphId;
    }

    /**
     * Returns the nesting variables used for this layer
     *
     * @return string array
     */
    public String[] getVariables() {
        return variables;
    }

    /**
     * Returns the categories of this layer
     *
     * @return string array
     */
    public String[] getCategories() {
        return categories;
    }

    /**
     * Returns the id of the graph this filter relates to
     *
     * @return string
     */
    public String getGraphId() {
        return graphId;
    }

    /**
     * Returns whether this filter is selected or not
     *
     * @return true if selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * Sets selected categories
     *
     * @param selected selected categories
     */
    public void setSelected(String[] selected) {
        // Selected only when the whole category array matches element by element; a null argument
        // matches only when categories is also null.
        this.selected = Arrays.equals(this.categories, selected);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return getDisplayName();
    }

    /**
     * Returns displayable name
     *
     * @return displayable name
     */
    public String getDisplayName() {
        // Built lazily once and cached; changes made later through the returned arrays are not
        // reflected.
        if (this.displableName == null) {
            buildDispalyableName();
        }
        return this.displableName;
    }

    private void buildDispalyableName() {
        StringBuilder sb = new StringBuilder();

        boolean first = true;

        // Joins non-empty names in reverse order with single spaces, so {"a", "", "b"} gives "b
        // a".
        for (int i = this.displayName.length - 1; i >= 0; i--) {
            if (this.displayName[i] != null && this.displayName[i].length() > 0) {
                if (!first) {
                    sb.append(" ");
                }
                sb.append(this.displayName[i]);
                first = false;
            }
        }
        this.displableName = sb.toString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(LayerFilterInfo o) {
        // Compares from the last category to the first; assumes o has at least as many categories,
        // with no null entries.
        for (int i = this.categories.length - 1; i >= 0; i--) {
            int result = this.categories[i].compareTo(o.categories[i]);
            if (result != 0) {
                return result;
            }
        }
        return 0;

    }

}
