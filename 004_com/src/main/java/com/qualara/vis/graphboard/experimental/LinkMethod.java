package com.qualara.vis.graphboard.experimental;

/**
 * How the cases brushed in one merged visualization show in the other one: by color, by
 * transparency, by visibility or by faceting. The name is shown as the choice's label.
 */
enum LinkMethod {
    /**
     * Renaming a constant changes the label the user sees.
     */
    Color, Transparency, Visibility, Faceting
}
