package com.qualara.treemodeleditor.toolbar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.accessibility.Accessible;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// Color grid picker shown in the DropButton popup menu

public class ColorMenuPicker extends JComponent implements MouseMotionListener, MenuElement, Accessible {
    /**
     * Shared empty array, since the picker never has sub menu elements.
     */
    private static final MenuElement[] sSubElements = new MenuElement[0];

    /** Currently selected index */
    protected int mSelectedIndex = -1;

    /** Current index of the mouse */
    protected int mMouseOverIndex = -1;

    /** Is the user dragging... */
    boolean mDragging = false;

    /** Array of grid items */
    ColorItemDescriptor[] mColorDescriptors = null;

    /** Border to use with normal states */
    protected Border mBorderNoState = BorderFactory.createEmptyBorder();

    /** Border to use when the mouse passes over an item */
    protected Border mBorderRaised = BorderFactory.createBevelBorder(BevelBorder.RAISED);

    /** Border to use when the button is pressed */
    protected Border mBorderLowered = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

    /** Current cell border */
    protected Border mBorder = mBorderNoState;

    /**
     * Construct a new instance with the given ColorItemDescriptors
     * 
     * @param descriptors
     *            the ColorItemDescriptor array
     */
    public ColorMenuPicker(ColorItemDescriptor[] descriptors) {
        super();
        mColorDescriptors = descriptors;

        addMouseMotionListener(this);

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A press both highlights the cell under the mouse and starts drag feedback, so
                // the cell draws lowered.
                super.mousePressed(e);
                setMouseOverCell(e.getPoint());
                mDragging = true;
            }

            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                // A release outside every cell keeps the previous selection rather than clearing
                // it to -1.
                if (getCellIndexForPoint(e.getPoint()) >= 0)
                    setSelectedCell(e.getPoint());
                mDragging = false;
                removeMouseStateUI();
            }

            public void mouseExited(MouseEvent e) {
                super.mouseExited(e);
                removeMouseStateUI();
            }
        });

        // Sized once from the descriptors' current bounds, so their locations must already be set.
        setPreferredSize(calculateSize());
    }

    /**
     * Get the currently selected color
     * 
     * @return the currently selected color
     */
    public Color getSelectedColor() {
        Color color = Color.BLACK; // default
        // With no selection, black is returned.
        if (mSelectedIndex > -1) {
            color = mColorDescriptors[mSelectedIndex].getColor();
        }
        return (color);
    }

    /**
     * Set the selected color
     * 
     * @param color
     *            the Color to select
     */
    public void setSelectedColor(Color color) {
        int nIndex = -1;
        if (color != null) {
            int nAlpha = color.getAlpha();
            for (int ii = 0; ii < mColorDescriptors.length; ++ii) {
                Color compare = mColorDescriptors[ii].getColor();
                // Any fully transparent color matches the first transparent item regardless of its
                // RGB; otherwise Color.equals compares RGB and alpha together.
                if (nAlpha == 0 && compare.getAlpha() == 0 || compare.equals(color)) {
                    nIndex = ii;
                    break; // for ii
                }
            }
        }
        // A null or unmatched color clears the selection to -1, which still fires a change event.
        setSelectedIndex(nIndex);
    }

    public void updateColorWellColor(int index, Color color) {
        // Negative indexes are not rejected and would throw ArrayIndexOutOfBoundsException.
        if (mColorDescriptors != null && mColorDescriptors.length > index) {
            mColorDescriptors[index].setColor(color);
        }
    }

    /*
     * Calculate the preferred size given all of the ColorItemDescriptors
     * 
     * @return the calculated size
     */
    private Dimension calculateSize() {
        // The size is the largest right and bottom edge over all items, ignoring gaps.
        Dimension dim = new Dimension(0, 0);
        Rectangle rect = null;
        ColorItemDescriptor desc = null;
        int nSize = mColorDescriptors.length;
        for (int ii = 0; ii < nSize; ++ii) {
            desc = mColorDescriptors[ii];
            rect = desc.getBounds();
            if ((int) rect.getMaxX() > dim.width) {
                dim.width = (int) rect.getMaxX();
            }
            if ((int) rect.getMaxY() > dim.height) {
                dim.height = (int) rect.getMaxY();
            }
        }
        // Adds 2 pixels because borders are painted one pixel beyond each item; items ending at 76
        // by 49 give 78 by 51.
        dim.setSize(dim.width + 2, dim.height + 2); // accounts for the rect
                                                    // passing
        // the last item by 1 pixel
        return (dim);
    }

    /**
     * Set the focus cell for the mouse position
     * 
     * @param pt
     *            is the location of the mouse
     */
    private void setMouseOverCell(Point pt) {
        setMouseOverIndex(getCellIndexForPoint(pt));
    }

    /**
     * Set and cause a re-paint of a new cell index
     * 
     * @param nIndex
     *            is the cell index the mouse passed over
     */
    private void setMouseOverIndex(int nIndex) {
        // Repaints both the old and new cells so the previous highlight is erased.
        repaintCellRect(mMouseOverIndex);
        mMouseOverIndex = nIndex;
        repaintCellRect(mMouseOverIndex);
    }

    /**
     * Process a MouseMove event to perform drop-down button behavior
     * 
     * @param event
     *            the MouseEvent
     */
    private void processMouseMove(MouseEvent event) {
        setMouseOverCell(event.getPoint());
    }

    /**
     * Force a repaint of a cell's rectangle
     * 
     * @param nIndex
     *            is the cell index to repaint
     */
    private void repaintCellRect(int nIndex) {
        Rectangle rect = getCellRectForIndex(nIndex);
        // Grows by 2 so the border painted outside the item bounds is also repainted.
        rect.grow(2, 2);
        repaint(rect);
    }

    /**
     * Make the new cell be the selected cell
     * 
     * @param pt
     *            is the pt location to make the new selected cell
     */
    protected void setSelectedCell(Point pt) {
        // Clears hover and drag state first so the new selection's lowered border is not
        // overridden.
        removeMouseStateUI();
        setSelectedIndex(getCellIndexForPoint(pt));
    }

    /**
     * index to make selected
     * 
     * @param nIndex
     *            is the index in mColorDescriptors
     */
    protected void setSelectedIndex(int nIndex) {
        // bFireEvent is computed but listeners are notified even when the index is unchanged.
        boolean bFireEvent = nIndex != mSelectedIndex;
        repaintCellRect(mSelectedIndex);
        mSelectedIndex = nIndex;
        repaintCellRect(mSelectedIndex);
        fireStateChanged();
    }

    /**
     * Add a ChangeListener to this ColorMenuPicker instance
     * 
     * @param listener
     *            is the ChangeListener to add
     */
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(javax.swing.event.ChangeListener.class, listener);
    }

    /**
     * Remove a ChangeListener from this ColorMenuPicker instance
     * 
     * @param listener
     *            is the ChangeListener to remove
     */
    public void removeChangeListener(ChangeListener listener) {
        listenerList.remove(javax.swing.event.ChangeListener.class, listener);
    }

    /**
     * Fire off a ChangeEvent with the parent of this ColorMenuPicker instance as the source
     */
    protected void fireStateChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                // The event source is the parent, which DropButton.stateChanged compares with its
                // popup menu; a new event is created for each listener.
                ChangeEvent changeEvent = new ChangeEvent(getParent());
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    /**
     * Removes mMouseOverIndex and mDragging from UI.
     */
    private void removeMouseStateUI() {
        mMouseOverIndex = -1;
        mDragging = false;
        repaint();
    }

    /**
     * Get the cell index for a mouse position
     * 
     * @param pt
     *            is the location of the mouse
     * @return index of the cell for the mouse pt or -1 for none
     */
    protected int getCellIndexForPoint(Point pt) {
        int nIndex = -1;
        // Returns the first item containing the point, so overlapping items resolve to the lowest
        // index.
        int nSize = mColorDescriptors.length;
        for (int ii = 0; ii < nSize; ++ii) {
            if (mColorDescriptors[ii].getBounds().contains(pt)) {
                nIndex = ii;
                break; // for ii
            }
        }
        return (nIndex);
    }

    /**
     * Get the rectangle for a given position
     * 
     * @param pt
     *            is the position to return the cell rectangle about
     * @return the calculated cell rectangle or a blank one on error
     */
    protected Rectangle getCellRectForPoint(Point pt) {
        return (getCellRectForIndex(getCellIndexForPoint(pt)));
    }

    /**
     * Get the rectangle for a given index
     * 
     * @param nIndex
     *            is the index to return the cell rectangle about
     * @return the calculated cell rectangle or a blank one on error
     */
    protected Rectangle getCellRectForIndex(int nIndex) {
        Rectangle rect;
        // Indexes outside the array, including -1, give an empty rectangle, so repainting "no
        // cell" is harmless.
        if (nIndex >= 0 && nIndex < mColorDescriptors.length)
            rect = new Rectangle(mColorDescriptors[nIndex].getBounds());
        else
            rect = new Rectangle(0, 0, 0, 0);
        return (rect);
    }

    /**
     * Get the border to be used for the given index
     * 
     * @param nIndex
     *            is the index to get the border about
     * @return the appropriate border for the compoment
     */
    protected Border getBorderForIndex(int nIndex) {
        Border border = mBorderNoState;
        // Selection takes precedence over hover when the mouse is over the selected cell.
        if (nIndex == mSelectedIndex)
            border = mBorderLowered;
        else if (nIndex == mMouseOverIndex)
            border = mDragging ? mBorderLowered : mBorderRaised;

        return (border);
    }

    /**
     * Paint the grid of ColorItemDescriptor instances
     * 
     * @param graphics
     *            is the Graphics object
     */
    public void paint(Graphics graphics) {
        int nSize = mColorDescriptors.length;

        // Remember the last color so we can put it back when we finish, to avoid
        // messing up other parts of the apps drawing.
        Color savedColor = graphics.getColor();

        for (int ii = 0; ii < nSize; ++ii) {
            // Calculate the colored rectangle
            Rectangle rect = new Rectangle(mColorDescriptors[ii].getBounds());
            // The border frame is one pixel outside the item on each side, plus one more at the
            // right and bottom.
            rect.grow(1, 1);

            // Paint the cell border
            Border border = getBorderForIndex(ii);
            border.paintBorder(this, graphics, rect.x, rect.y, rect.width + 1, rect.height + 1);

            // Shrinks to one pixel inside the item, so the color fill does not cover the border.
            rect.grow(-2, -2);

            // Paint the cell
            Color clr = mColorDescriptors[ii].getColor();
            // Any fully transparent color is drawn as white with a red diagonal, never with its
            // own RGB.
            if (clr.getAlpha() != 0) {
                graphics.setColor(clr);
                graphics.fillRect(rect.x, rect.y, rect.width, rect.height);
            } else {
                // Clear:
                graphics.setColor(Color.WHITE);
                graphics.fillRect(rect.x, rect.y, rect.width, rect.height);

                graphics.setColor(Color.RED);
                // paint a diagonal line through it
                graphics.drawLine(rect.x, rect.y + rect.height, rect.x + rect.width, rect.y);
            }

            // Outline the cell, so white is visible on a white background
            graphics.setColor(SystemColor.controlShadow);
            // drawRect covers width+1 by height+1, one pixel beyond the fill on the right and
            // bottom.
            graphics.drawRect(rect.x, rect.y, rect.width, rect.height);
        }

        // Restores the caller's color, since the Graphics may be shared with other painting.
        graphics.setColor(savedColor);
    }

    /**
     * Mouse drag management
     * 
     * @param e
     *            is the MouseEvent
     */
    public void mouseDragged(MouseEvent e) {
        // Dragging keeps the hovered cell lowered until release or exit.
        mDragging = true;
        processMouseMove(e);
        repaint();
    }

    /**
     * Locate the index of the item under the cursor
     * 
     * @param e
     *            is the MouseEvent to process
     */
    public void mouseMoved(MouseEvent e) {
        processMouseMove(e);
    }

    // #==============================================
    // #
    // # Implementation of MenuElement interface
    // #
    // #==============================================
    /**
     * @param e
     *            the MouseEvent
     * @param path
     *            the menu path
     * @param manager
     *            the MenuSelectionManager
     */
    public void processMouseEvent(MouseEvent e, MenuElement[] path, MenuSelectionManager manager) {
        // Delegates to JComponent's own dispatch so the menu system's events reach the registered
        // mouse listeners.
        processMouseEvent(e);
    }

    /**
     * @param e
     *            the KeyEvent
     * @param path
     *            the menu path
     * @param manager
     *            the MenuSelectionManager
     */
    public void processKeyEvent(KeyEvent e, MenuElement[] path, MenuSelectionManager manager) {
        processKeyEvent(e);
    }

    /**
     * @param isIncluded
     *            whether this element is in the selection path
     */
    public void menuSelectionChanged(boolean isIncluded) {
    }

    /**
     * @return No sub menus...
     */
    public MenuElement[] getSubElements() {
        // Always empty; the picker is a leaf in the menu path.
        return (sSubElements);
    }

    /**
     * @return me...
     */
    public Component getComponent() {
        // The picker itself is the menu component.
        return (this);
    }

} // End of ColorMenuPicker class
