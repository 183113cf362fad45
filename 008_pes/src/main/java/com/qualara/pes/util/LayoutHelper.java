package com.qualara.pes.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * Adds components to containers laid out by a GridBagLayout.
 */
public final class LayoutHelper
{
    private LayoutHelper()
    {
    }

    /**
     * Adds the component at the cell (x, y) spanning w by h cells, with no insets.
     */
    public static void addUsingGBL(Container container, Component component, int x, int y, int w, int h,
                                   double weightx, double weighty, int fill, int anchor)
    {
        // Null insets become zero insets in the overload below.
        addUsingGBL(container, component, x, y, w, h, weightx, weighty, fill, anchor, null);
    }

    /**
     * Adds the component at the cell (x, y) spanning w by h cells; null insets are none.
     */
    public static void addUsingGBL(Container container, Component component, int x, int y, int w, int h,
                                   double weightx, double weighty, int fill, int anchor, Insets insets)
    {
        // A new GridBagConstraints, so ipadx, ipady and the fields not set here keep their
        // defaults.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.weightx = weightx;
        gbc.weighty = weighty;
        gbc.fill = fill;
        addUsingGBL(container, component, gbc, x, y, w, h, anchor, insets);
    }

    /**
     * Adds the component with the given constraints, set to the cell (x, y) spanning w by h cells;
     * null insets are none.
     */
    public static void addUsingGBL(Container container, Component component, GridBagConstraints gbc,
                                   int x, int y, int w, int h, int anchor, Insets insets)
    {
        // The caller's constraints are changed in place. GridBagLayout copies them when the
        // component is added, so one object can be reused for later components.
        gbc.gridx = x;
        gbc.gridy = y;
        gbc.gridwidth = w;
        gbc.gridheight = h;
        gbc.anchor = anchor;
        // A fresh Insets is made for each call, so no zero Insets object is shared between
        // constraints.
        gbc.insets = (insets != null) ? insets : new Insets(0, 0, 0, 0);
        container.add(component, gbc);
    }
}
