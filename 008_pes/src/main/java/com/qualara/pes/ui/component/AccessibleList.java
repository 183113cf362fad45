package com.qualara.pes.ui.component;

import com.qualara.pes.util.ControlUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JList;

/**
 * <p>
 * Title: AccessibleList
 * </p>
 * <p>
 * Description: Allows focus to be seen in the list in solid or line border
 * </p>
 * 
 */
public class AccessibleList extends JList implements FocusListener
{
    /** As to use the single selection background color from customizable look and feel */
    boolean mIsDefaultSelBkg = true;

    /**
     * Constructor
     */
    public AccessibleList(boolean isDefaultBkg)
    {
        mIsDefaultSelBkg = isDefaultBkg;
        if (!isDefaultBkg)
        {
            // Making the selection background match the normal background hides the selection
            // fill, so the dashed focus border and black text are the only cues.
            setSelectionBackground(this.getBackground());
            this.setSelectionForeground(Color.black);
        }
        // The list listens to its own focus changes so that the dashed border is drawn or erased
        // as focus moves.
        this.addFocusListener(this);
    } // AccessibleList(boolean)

    /**
     * Paints focus with dashed border
     * 
     * @param g The graphics object to be painted on
     */
    @Override
    public void paintComponent(Graphics g)
    {
        // Cells are painted first so the focus border is drawn on top of them.
        super.paintComponent(g); // cells in list
        Color focusColor = null;
        if (hasFocus())
        {
            Rectangle focusRect = null;
            int currSelectIndex = getMinSelectionIndex(); // select first
                                                          // selected cell
            if (this.getModel().getSize() > 0)
            {
                if (currSelectIndex == -1) // nothing selected
                {
                    // Painting a focused list with no selection selects the first item, which
                    // fires selection events from inside paint.
                    setSelectedIndex(0); // set first cell as selected
                    currSelectIndex = 0;
                }
                // With several items selected, the border is one rectangle running from the first
                // to the last selected index, including any unselected items between them.
                focusRect = this.getCellBounds(currSelectIndex, getMaxSelectionIndex());
                if (mIsDefaultSelBkg) // no selection color defined
                {
                    // With a custom background the color stays null and is left to paintFocus.
                    focusColor = Color.white; // dashes white color
                }
            }
            else // empty list
            {
                // An empty list still shows focus as a fixed box 16 high near the top. A width of
                // 200 gives a box 194 wide starting at x=4.
                focusRect = new Rectangle(4, 3, getWidth() - 6, 16);
            }
            ControlUtil.paintFocus(g, focusColor, this, focusRect);
        }
    } // paintComponent(Graphics)

    /**
     * Paints focus
     * 
     * @param e The Focus event
     */
    public void focusGained(FocusEvent e)
    {
        repaint();
    } // focusGained(FocusEvent)

    /**
     * Clears focus
     * 
     * @param e The Focus event
     */
    public void focusLost(FocusEvent e)
    {
        repaint(); // to erase the dotted line
    } // focusLost(FocusEvent)
} // AccessibleList
