/*
 * Shows a clickable sort indicator: a transparent button fills the center and an icon label sits
 * on the east edge. Each mouse release on the button, and each Enter or Space key release while it
 * has focus, steps the panel's three-state sort order. After each step the icon is updated and the
 * supplied Action is called. The panel also keeps a label text and facet values, so a caller can
 * use isPanel to find the panel for a given column, and it forwards removal to the
 * TableSortController.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.implementation.TableSortController;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Swing component with an up/down arrow that triggers a Swing action.
 */
public class SortPanel extends JPanel{

    /**
     * Thin stroke with a 2-unit dash and 3-unit gap, shared by every panel's focus rectangle.
     */
    private final static BasicStroke focusStroke = new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
            0.0f, new float[]{2f, 3f}, 0.0f);

    /**
     * The three icons are loaded once, when the class loads, and shared by all instances.
     */
    private static ImageIcon ascendingIcon = SortInternationalization.getImage("ascending.png");

    private static ImageIcon descendingIcon = SortInternationalization.getImage("descending.png");

    private static ImageIcon unsorted = SortInternationalization.getImage("unsorted.png");
    /**
     * null if unsorted, true if descending, false if ascending
     */
    private Boolean descending;
    
    /**
     * Label used for the Icon
     */
    private final JLabel iconLabel = new JLabel();
    
    /**
     * Used to display the focus border and listen for pressing space bar or ENTER
     */
    private final JButton sortBtn = new JButton();

    /**
     * Receives an event after every sort-state change, with the new state as its command string.
     */
    private final Action action;
    
    private final String labelText;
    
    /**
     * Only used to clear all sorting when the panel is removed.
     */
    private final TableSortController controller;
    
    /**
     * Facet values compared position by position in isPanel.
     */
    private final String[] facets;
    
    /**
     * The starting state can be null (unsorted), and the matching icon is set before the
     * components are added.
     */
    public SortPanel(Action action, Boolean descending, String labelText, TableSortController controller, String[] facets) {
        super(new BorderLayout());
        this.descending = descending;
        this.action = action;
        this.labelText = labelText;
        this.controller = controller;
        this.facets = facets;
        setLabelIcon();
        setOpaque(false);
        sortBtn.setOpaque(false);
        sortBtn.setUI(new SortButtonUI());
        sortBtn.addKeyListener(new KeyListener());
        sortBtn.addMouseListener(new MouseListener());
        sortBtn.setToolTipText(SortInternationalization.getString("sortToolTip"));
        iconLabel.setFocusable(false);
        add(sortBtn, BorderLayout.CENTER);
        add(iconLabel, BorderLayout.EAST);
        iconLabel.setToolTipText("");
    }
    
    public String getLabelText() {
        return labelText;
    }

    /**
     * Picks the icon from the three-state flag, so it must run after every change to descending.
     */
    private void setLabelIcon() {
        if (descending == null) {
            iconLabel.setIcon(unsorted);
        } else {
            iconLabel.setIcon(descending.booleanValue() ? descendingIcon : ascendingIcon);
        }
    }

    /**
     * Cycles null to FALSE (ascending), FALSE to TRUE (descending), and TRUE back to null, so
     * three activations return to unsorted.
     */
    private void changeSort() {
        if (descending == null) {
            descending = Boolean.FALSE;
        } else if (descending.booleanValue()) {
            descending = null;
        } else {
            descending = Boolean.TRUE;
        }
        setLabelIcon();

        // The command string is "false", "true" or null, matching the new state; the event id is
        // always 1.
        ActionEvent event = new ActionEvent(this, 1, getDescending());
        action.actionPerformed(event);
    }

    /**
     * Converts the flag to the action command; unsorted gives null rather than a string.
     */
    private String getDescending() {
        if (descending == null) {
            return null;
        }
        return descending.toString();
    }
    
    public void notifyControllerRemoved() {
        controller.clearAll();
    }
    
    /**
     * True only when the first label value equals labelText and each entry of values equals the
     * facet at the same index; a null or empty labelValues gives false, and an empty values array
     * checks the label alone.
     */
    public boolean isPanel(String[] values, String[] labelValues) {
        // Labels and facets are compared by content, so equal strings that are separate
        // instances match.
        if (labelValues == null || labelValues.length < 1 || !Objects.equals(labelValues[0], labelText)) {
            return false;
        }
        // Walks values, not facets, so trailing facets beyond values.length are not compared.
        for (int i = 0; i < values.length; i++) {
            if (!Objects.equals(values[i], facets[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Consumes every key release so other listeners do not act on it, but only Enter and Space
     * change the sort.
     */
    private class KeyListener extends KeyAdapter {

        public void keyReleased(KeyEvent evt) {
            evt.consume();
            if (evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_SPACE)
            {
                changeSort();
            }
        }
    }
    
    /**
     * Any mouse button release changes the sort, with no check of which button was used.
     */
    private class MouseListener extends MouseAdapter {
        public void mouseReleased(MouseEvent evt) {
            iconLabel.requestFocus();
            evt.consume();
            changeSort();
        }
    }
    
    /**
     * Remove the non-focus rectangle and add a dashed rectangle focus
     */
    private class SortButtonUI extends BasicButtonUI {
        
        /**
         * Hides the button border and rollover effect so that only the icon and the focus
         * rectangle show.
         */
        protected void installDefaults(AbstractButton button) {
            super.installDefaults(button);
            button.setBorderPainted(false);
            button.setRolloverEnabled(false);
        }

        /**
         * Replaces the default focus painting with a dashed gray rectangle drawn with focusStroke.
         */
        protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect) {
            Graphics2D g2 = (Graphics2D) g;
            g2.setColor(Color.gray);
            g2.setStroke(focusStroke);
            Rectangle bounds = b.getBounds();
            // Insets the rectangle by 5 pixels on every side; for bounds (0, 0, 100, 30) it draws
            // at (5, 5) with size 90 by 20.
            g.drawRect(bounds.x + 5, bounds.y + 5, bounds.width - 10, bounds.height - 10);
        }
        
    }
}
