package com.qualara.uitools.dialogs;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Keeps a window from being resized smaller than its size constraints: added to the window as a
 * component listener, it enlarges the window back to them.
 */
public class ResizeConstrainer extends ComponentAdapter {
    private final Window window;
    private Dimension sizeConstraints;

    /**
     * The constraints are copied here and in the getter and setter, so later changes to a caller's
     * Dimension never move them.
     */
    public ResizeConstrainer(Window window, Dimension sizeConstraints) {
        this.window = window;
        this.sizeConstraints = new Dimension(sizeConstraints);
    }

    public Dimension getSizeConstraints() {
        return new Dimension(sizeConstraints);
    }

    public void setSizeConstraints(Dimension sizeConstraints) {
        this.sizeConstraints = new Dimension(sizeConstraints);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        Dimension size = window.getSize();
        // Only a side that is too small changes; e.g. 300x500 with constraints 400x200 becomes
        // 400x500.
        if (size.width < sizeConstraints.width || size.height < sizeConstraints.height) {
            // This setSize fires another resize event, but the check above then fails, so it does
            // not loop.
            window.setSize(Math.max(size.width, sizeConstraints.width), Math.max(size.height, sizeConstraints.height));
        }
    }
}
