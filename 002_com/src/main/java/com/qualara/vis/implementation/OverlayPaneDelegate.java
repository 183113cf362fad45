/*
 * Declares one painting callback, which takes the AWT Graphics context to draw into.
 */
package com.qualara.vis.implementation;

import java.awt.Graphics;

public interface OverlayPaneDelegate
{
    void paintComponent(Graphics g);
}
