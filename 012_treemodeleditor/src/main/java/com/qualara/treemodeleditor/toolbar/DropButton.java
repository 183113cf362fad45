package com.qualara.treemodeleditor.toolbar;

import com.qualara.treemodeleditor.res.TreeResUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * DropButton is an extension of a JButton with a drop list for a pop up color menu picker.
 */
public class DropButton extends JButton implements ChangeListener {
    /** Area is not inside the button */
    private static final int HIT_NONE = 0;

    /** Area is inside the "face" of the button */
    private static final int HIT_FACE = 1;

    /** Area is inside the "down arrow" of the button */
    private static final int HIT_ARROW = 2;

    /** The ever present "down arrow" image */
    private static final ImageIcon sDownArrow = new ImageIcon(TreeResUtil.getImageResource("smallDown.gif"));

    /** Percentage of the toolbar button size given to the canvas */
    private static final float CONTENT_AREA = (0.70f);

    /**
     * Placeholder label text that reserves width for the face area to the left of the arrow icon.
     */
    private static final String EMPTY_CHARS = "     ";

    /** Drop down menu picker */
    protected ColorMenuPicker mPicker = null;

    /** Array of color grid items */
    protected ColorItemDescriptor[] mDescriptors = null;

    /** Popup menu */
    protected JPopupMenu mPopupMenu = null;

    /** Button drawer */
    protected DropButtonDrawer mDrawer = null;

    /** Currently selected drop paint */
    protected Color mColor = Color.BLACK;

    /** Currently hightlighted drop paint */
    protected Color mSelectColor = Color.BLACK;

    /** Has the change listener been added? */
    protected boolean mChangeListenerAdded = false;

    // #==============================================
    // #
    // # Class constructor and initialization
    // #
    // #==============================================
    /**
     * Construct an instance of DropButton
     * 
     * @param drawer
     *            is the drawer to use when painting this instance
     */
    public DropButton(DropButtonDrawer drawer) {
        // The text sits before the icon, so the arrow image lands at the trailing end.
        super(EMPTY_CHARS, sDownArrow);
        mDrawer = drawer;
        commonConstruct();
    }

    /**
     * Common construction code
     */
    protected void commonConstruct() {
        mPopupMenu = new JPopupMenu();
        // Not focusable, so opening the popup does not take focus from the button.
        mPopupMenu.setFocusable(false);
        mPopupMenu.setLightWeightPopupEnabled(true);
        setVerticalTextPosition(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.LEADING);
        setMargin(new Insets(0, 0, 0, -1));

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                // Pressing the arrow opens the popup; pressing anywhere else closes it.
                if (getHitType(event) == HIT_ARROW)
                    showPopup();
                else
                    hidePopup();
            }

            public void mouseReleased(MouseEvent event) {
                if (!isEnabled())
                    return;
                int nHitType = getHitType(event);
                if (nHitType == HIT_FACE) {
                    // A face click applies the current color without opening the popup; the source
                    // is the event's source, normally this button.
                    fireActionPerformed(new DropApplyEvent(event.getSource(), DropApplyEvent.DROP_BUTTON_APPLY_ID, "",
                            mColor));
                } else if (nHitType == HIT_ARROW)
                    showPopup();
                else {
                    // A release outside the button while the popup is open is forwarded to the
                    // picker so a press, drag and release selection works.
                    if (mPopupMenu.isVisible())
                        reRouteToPicker(event);
                    hidePopup();
                }
            }
        });
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent event) {
                // Drags that begin on the button are forwarded while the popup shows, because the
                // picker receives none of these events itself.
                if (mPopupMenu.isVisible())
                    reRouteToPicker(event);
            }
        });
    }

    /**
     * Update a given well's color in the list. May not be set in time if not present yet.
     */
    public void updateColorWellColor(int index, Color newColor) {
        // Before the picker exists, the descriptors are changed directly; the picker later shares
        // the same descriptor array.
        if (mPicker == null) {
            // The index is offset by the three extra items; index 0 is white, not the first color
            // passed to setColors.
            if (mDescriptors != null && mDescriptors.length > index) {
                mDescriptors[index].setColor(newColor);
            }
        } else
            mPicker.updateColorWellColor(index, newColor);
    }

    public Dimension getPreferredSize() {
        Dimension pSize = super.getPreferredSize();
        // The height is fixed at 21 pixels whatever the look and feel reports.
        pSize.height = 21; // 24; I don't know the right way to figure this,
                           // but 24 seems high.
        return pSize;
    }

    /**
     * Getter for the user selected drop paint
     * 
     * @return the user selected paint
     */
    public Color getUserSelectedColor() {
        return (mColor);
    }

    /**
     * The the current drop paint color to be drawn with the drop button. This does not imply that this is the user's
     * selected drop paint.
     * 
     * @param color
     */
    public void setUserSelectedColor(final Color color) {
        mColor = color;
        // Also marks the color for selection the next time the popup opens.
        setSelectColor(color);
    }

    /**
     * Sets color which will be "selected" when the Drop Button is displayed, but not removed until the user selects
     * something.
     * 
     * @param color
     */
    public void setSelectColor(Color color) {
        mSelectColor = color;
    }

    /**
     * Set the Paint's to show in the drop down menu.
     */
    public void setColors(Color[] colors) {
        // Replacing the descriptors after the picker exists has no effect on it, because the
        // picker keeps the array it was created with.
        mDescriptors = getColorDescriptors(colors);

        /*
         * TODO: despite the grid positioning, there is often wasted space on the right end of the popup, would be nice
         * to have the width of the descriptors be bigger, like twice the height or 50% more.
         */
    }

    /**
     * Setup the color grid item descriptors for the drop down menu picker
     */
    private ColorItemDescriptor[] getColorDescriptors(Color[] colors) {
        // Cells are 12 by 12, and the three leading extras are 25 wide, about two cells and one
        // gap.
        Dimension colorDim = new Dimension(12, 12);
        Dimension wideColorDim = new Dimension(25, 12);
        Color largeColor = null;
        Point origin = new Point(1, 1); // border around the color grid items
        int row = 0;
        int col = 0;
        int nSize = colors.length;

        int nExtras = 3; // The number of color items that are larger than
        // colorDim
        Color[] extrasList = { Color.WHITE, Color.BLACK, new Color(0xFF, 0xFF, 0xFF, 0x00) }; // Item
        // to
        // be
        // added
        // (white,
        // black,
        // transparent)

        Color color;
        ColorItemDescriptor[] descriptors = new ColorItemDescriptor[nSize + nExtras];
        for (int ii = 0; ii < nSize + nExtras; ++ii) {
            Dimension dim = colorDim;
            if (ii < nExtras) {
                color = extrasList[ii];
                dim = wideColorDim;
            } else {
                color = colors[ii - nExtras]; // 3 is number of white, black,
                // transparent
                // items at the top of the list.
            }
            descriptors[ii] = new ColorItemDescriptor(dim, row, col, color);
            descriptors[ii].setLocation(origin);

            // Wide items use two grid columns, so the three extras fill row 0; colors begin at row
            // 1, column 0.
            if (dim.equals(wideColorDim)) // increase again to account for the
                                          // "extra" wide items.
                ++col;

            ++col;
            // Six columns per row; the seventh color wraps to a new row.
            if (col >= 6) {
                col = 0;
                ++row;
            }
            // Reset the origin location
            origin.x = (col * colorDim.width) + ((col + 1) * 1);
            origin.y = (row * colorDim.height) + ((row + 1) * 1);
        }

        return (descriptors);
    }

    /**
     * Refresh the colors present in mDescriptors (mainly meant to be overridden)
     */
    protected void refreshDescriptorColors() {

    }

    /**
     * Paint the drop button including its size
     * 
     * @param g
     *            is the Graphics instance used to paint this current state of the component
     */
    protected void paintComponent(Graphics g) {
        super.paintComponent(g); // paints the default button ui.
        int nAdjust = 0;
        // Shifts the face and divider by one pixel while pressed and hovered, for a pushed-in
        // look.
        if (getModel().isPressed() && getModel().isRollover()) // makes the face
                                                               // look pushed in
                                                               // once it's
                                                               // pushed (provides
                                                               // feedback to the
                                                               // user)
            ++nAdjust;
        Dimension Size = getSize();
        // The face takes 70% of the width; on a 40 pixel button the divider is at x 28.
        int nDrawCellWidth = (int) (CONTENT_AREA * Size.width);

        Color save = g.getColor();
        g.setColor(SystemColor.controlShadow);
        // draws the left line next to the drop arrow
        g.drawLine(nDrawCellWidth + nAdjust, 3 + nAdjust, nDrawCellWidth + nAdjust, Size.height - 4 + nAdjust);
        g.setColor(save);

        Rectangle rect = new Rectangle(0, 1, nDrawCellWidth - 1, Size.height - 2);
        if (nAdjust != 0)
            rect.setLocation(rect.x + nAdjust, rect.y + nAdjust);

        // A disabled button paints the face in the shadow color instead of the chosen color.
        Color drawPaint = (isEnabled() ? mColor : SystemColor.controlShadow);

        mDrawer.drawButtonFace(g, rect, drawPaint);
    }

    /**
     * Create the popup menu picker
     */
    private void setupPicker() {
        // Without setColors there is no picker, so the popup shows empty.
        if (mDescriptors == null)
            return;

        if (mPicker == null) // perform first time initialization of the drop
                             // down picker
            mPicker = new ColorMenuPicker(mDescriptors);
        else
            // refresh the color grid items
            refreshDescriptorColors();

        // Preselects the pending color; setSelectedColor fires stateChanged, but the popup is not
        // visible yet, so nothing is applied.
        mPicker.setSelectedColor(mSelectColor);

        // Registers once, since the picker is reused between popups.
        if (!mChangeListenerAdded) {
            mPicker.addChangeListener(this);
            mChangeListenerAdded = true;
        }

        mPopupMenu.add(mPicker);
        mPicker.repaint();
    }

    /**
     * Show the popup color picker dialog
     */
    protected void showPopup() {
        if (isEnabled()) // don't attempt to popup if not enabled
            if (mPopupMenu != null && !mPopupMenu.isVisible()) {
                setupPicker();

                // Opens directly below the button, aligned to its left edge.
                mPopupMenu.show(this, 0, getHeight());
            }
    }

    /**
     * Hide the popup menu
     */
    protected void hidePopup() {
        if (mPopupMenu != null && mPopupMenu.isVisible()) {
            // Perform this before hide since the default manager will not
            // dispatch a state changed
            // event to the listeners.
            MenuSelectionManager.defaultManager().clearSelectedPath();
            mPopupMenu.setVisible(false);
            repaint();
        }
    }

    /**
     * Re-route the given MouseEvent to the popup menu
     * 
     * @param event
     *            the MouseEvent received by this button
     */
    private void reRouteToPicker(MouseEvent event) {
        Point pt = new Point(event.getPoint());
        // Both locations must be on screen; getLocationOnScreen throws if the popup is not
        // showing.
        Point buttonloc = getLocationOnScreen();
        Point pickerloc = mPicker.getLocationOnScreen();
        // calculate pt for mPicker; since it does not receive the event we have to use this button as the source.
        pt.translate(buttonloc.x - pickerloc.x, buttonloc.y - pickerloc.y);
        // Events outside the picker are ignored, so releasing elsewhere cancels without changing
        // the selection.
        if (mPicker.contains(pt)) {
            if (event.getID() == java.awt.event.MouseEvent.MOUSE_RELEASED)
                mPicker.setSelectedCell(pt);
            else if (event.getID() == java.awt.event.MouseEvent.MOUSE_DRAGGED)
                mPicker.mouseDragged(new MouseEvent(mPicker, event.getID(), event.getWhen(), event.getModifiers(),
                        pt.x, pt.y, event.getClickCount(), event.isPopupTrigger(), event.getButton()));
        }
    }

    /**
     * Get the hit type given the MouseEvent
     * 
     * @param event
     *            the MouseEvent that occured
     * @return the hit type of the event
     */
    protected int getHitType(MouseEvent event) {
        int nHitType = HIT_NONE; // default
        // Right and middle clicks never count as face or arrow hits.
        if (SwingUtilities.isLeftMouseButton(event)) { // left button only
            int x = event.getX();
            int y = event.getY();
            Dimension size = getSize();
            int nDrawCellWidth = (int) (CONTENT_AREA * size.width);
            if (y > 0 && y < size.height) { // we're somewhere in between the
                                            // top & bottom
                if (x > 0 && x < nDrawCellWidth) // within the first cell
                {
                    nHitType = HIT_FACE;
                } else if (x >= nDrawCellWidth && x < size.width) // within
                                                                  // the
                                                                  // second
                                                                  // cell
                {
                    nHitType = HIT_ARROW;
                }
            }
        }

        return (nHitType);
    }

    /**
     * fireActionPerformed - overridden in order to pass a DropApplyEvent flavor of ActionEvent.
     * 
     * @param evt
     *            DropApplyEvent to pass to all registered ActionListener instances
     */
    protected void fireActionPerformed(DropApplyEvent evt) {
        // Walks the type/listener pairs last to first, as Swing's listener list stores them.
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ActionListener.class) {
                ((ActionListener) listeners[i + 1]).actionPerformed(evt);
            }
        }
    }

    // #=====================================
    // #
    // # ChangeListener interface method
    // #
    // #=====================================

    /**
     * Process a selection event from the DropButton popup menu
     * 
     * @param ev
     *            received in the event of a color selection event
     */
    public void stateChanged(ChangeEvent ev) {
        // User has selected a color, hide the pop-up.
        if (mPopupMenu.isVisible() && ev.getSource() == mPopupMenu) {
            hidePopup();

            // Fire the action
            mColor = mPicker.getSelectedColor();
            // The next popup preselects the color just applied.
            mSelectColor = mColor;

            fireActionPerformed(new DropApplyEvent(this, DropApplyEvent.DROP_BUTTON_APPLY_ID, "", mColor));

            repaint();
        }
    }

} // end DropButton class
