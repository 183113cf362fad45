package com.qualara.charteditor.util;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ProcessItemAtPoint;
import com.qualara.charteditor.events.EditInPlaceEvent;
import com.qualara.vis.ItemInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * Edits the text of a chart item in place: a text field over the item in the chart image, with
 * the item's text and font. Enter ends the edit ("Finish"), Escape drops it ("Cancel").
 */
public class InPlaceEditor {

    private final ItemInfo mItemInfo;
    private final EditorInfo mInfo;
    private final JTextField mField = new JTextField();
    private Container mParent = null;

    public InPlaceEditor(final ItemInfo itemInfo, final EditorInfo info) {
        mItemInfo = itemInfo;
        mInfo = info;
        // Enter and Escape only post an EditInPlaceEvent to the editor's scheduler. The field
        // itself is taken away by cancelEdit, not here.
        mField.addKeyListener(new KeyAdapter() {
            public void keyPressed(final KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    send("Finish");
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    send("Cancel");
                }
            }
        });
    }

    private void send(final String command) {
        // The command is "Finish" or "Cancel". The event's ProcessItemAtPoint is built with null.
        mInfo.getEventScheduler().actionPerformed(new EditInPlaceEvent(command, new ProcessItemAtPoint(null)));
    }

    /**
     * Shows the field over the item in the chart.
     *
     * @param item    the item edited
     * @param scroll  the chart's scroll pane
     * @param caret   where the caret goes; -1 selects the whole text
     * @param valign  the vertical alignment of the text (SwingConstants.TOP, CENTER, BOTTOM)
     */
    public void handleEdit(final ISelectedItem item, final JScrollPane scroll, final int caret, final int valign) {
        final String text = (String) mItemInfo.get(ItemInfo.CONTENT_KEY);
        // An item without content starts with empty text, so any caret other than 0 selects all.
        mField.setText((text != null) ? text : "");
        final Font font = (Font) mItemInfo.get(ItemInfo.FONT_KEY);
        if (font != null) {
            mField.setFont(font);
        }
        mField.setHorizontalAlignment(SwingConstants.LEFT);
        mField.setBounds(bounds(item));
        // The field goes into the viewport's view, so its bounds are in chart coordinates and it
        // scrolls with the chart.
        mParent = (Container) scroll.getViewport().getView();
        mParent.add(mField);
        // Z-order 0 puts the field in front of the view's other children, so it is painted over
        // the item.
        mParent.setComponentZOrder(mField, 0);
        // A caret out of range, such as -1, selects the whole text instead of making
        // setCaretPosition throw.
        if (caret >= 0 && caret <= mField.getText().length()) {
            mField.setCaretPosition(caret);
        } else {
            mField.selectAll();
        }
        mParent.repaint();
        // Focus is asked for only after the field is added, since a component outside a showing
        // hierarchy cannot take it.
        mField.requestFocusInWindow();
    }

    /** Where the item is drawn, a little wider for typing. */
    private Rectangle bounds(final ISelectedItem item) {
        Rectangle r = null;
        final Shape[] shapes = (Shape[]) mItemInfo.get(ItemInfo.SHAPE_KEY);
        // The area comes from the first shape, else the item's bounds, else the position and size.
        // These default to 0,0 and 100 by 20.
        if (shapes != null && shapes.length > 0 && shapes[0] != null) {
            r = shapes[0].getBounds();
        } else if (item.getBounds() != null) {
            r = item.getBounds().getBounds();
        } else {
            final Point p = (Point) mItemInfo.get(ItemInfo.POSITION_KEY);
            final Dimension d = (Dimension) mItemInfo.get(ItemInfo.SIZE_KEY);
            r = new Rectangle((p != null) ? p : new Point(0, 0), (d != null) ? d : new Dimension(100, 20));
        }
        // Example: an item at 10,40, 30 by 12, with a preferred height of 20 gives x 8, y 40 + (12
        // - 20) / 2 = 36, width max(50, 60) = 60 and height 20.
        final int height = Math.max(r.height, mField.getPreferredSize().height);
        return new Rectangle(r.x - 2, r.y + (r.height - height) / 2, Math.max(r.width + 20, 60), height);
    }

    /** The text typed. */
    public String getText() {
        return mField.getText();
    }

    public Component getComponent() {
        return mField;
    }

    /** Takes the field away. */
    public void cancelEdit() {
        // Does nothing when the field is not shown, so a second call or a call before handleEdit
        // changes nothing.
        if (mParent != null) {
            mParent.remove(mField);
            mParent.repaint();
            mParent = null;
        }
    }
}
