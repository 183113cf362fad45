/*
 * Builds a small panel that pairs a borderless button with an icon label showing a column's sort
 * state. A mouse release or an Enter or Space key release on the button moves the state from
 * unsorted to ascending to descending and back. Each step updates the icon and then fires an
 * ActionEvent at the supplied action, whose command is "false", "true" or null. Callers find a
 * panel with isPanel by its label and facets, and notifyControllerRemoved passes the removal on to
 * the shared controller.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.implementation.TableSortController;
import com.qualara.vis.util.Copyright;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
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
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.plaf.basic.BasicButtonUI;

/**
 * Panel used with the TableSortController, which contains the sort button(s).
 *
 */
@Copyright(
	"\r\n\r\n"
	+ "Licensed Materials - Property of Example Corp\r\n\r\n"
	+ "Example Products: Visualization Platform\r\n\r\n"
	+ "(C) Copyright Example Corp. 2003, 2011\r\n\r\n"
	+ "US Government Users Restricted Rights - Use, duplication or\r\n"
	+ "disclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class SortPanel extends JPanel {
    
    /**
     * Thin gray dashed line for the focus box, drawn as 2 units on and 3 units off.
     */
    private static final BasicStroke focusStroke =
	new BasicStroke(0.1f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL,
		 0, new float[] {2.0F, 3.0F}, 0.0F);
    /**
     * The icons are loaded once, when the class loads, and every panel shares them.
     */
    private static ImageIcon ascendingIcon = SortInternationalization.getImage("ascending.png");
    private static ImageIcon descendingIcon = SortInternationalization.getImage("descending.png");
    private static ImageIcon unsorted = SortInternationalization.getImage("unsorted.png");
    
    /**
     * Holds three states: null means unsorted, false means ascending and true means descending.
     */
    private Boolean descending;
    /**
     * The label shows an empty tooltip, so hovering over the icon gives no tip text.
     */
    private final JLabel iconLabel = new NoTooltipLabel();
    private final JButton sortBtn = new SortButton();
    private final Action action;
    private final String labelText;
    private final TableSortController controller;
    private final String[] facets;
    /**
     * The text is kept so that enableToolTip(true) can restore it. It is null if the bundle lookup
     * failed.
     */
    private String toolTip;
    
    /**
     * Creates a sort panel
     *
     * @param aAction The Action method that will control this button
     * @param descending The initial sort direction, or null if unsorted
     * @param labelText The label this panel sorts by
     * @param controller The controller that is cleared when this panel is removed
     * @param facets The facets this panel belongs to
     */
    public SortPanel(Action aAction, Boolean descending, String labelText, TableSortController controller, String[] facets) {
	super(new BorderLayout());
	
	this.descending = descending;
	this.action = aAction;
	this.labelText = labelText;
	this.controller = controller;
	this.facets = facets;
	
	// The icon must match the initial direction before the panel is first shown.
	setLabelIcon();
        
        setOpaque(false);
        
	iconLabel.setFocusable(false);
	add(sortBtn, BorderLayout.CENTER);
	add(iconLabel, BorderLayout.EAST);
        
        toolTip = SortInternationalization.getString(SortInternationalization.SORT_TOOLTIP);  
        sortBtn.setToolTipText(toolTip);
    }

    public String getLabelText() {
	return labelText;
    }
    
    public void enableToolTip(boolean enable) {
        if (enable) {
            sortBtn.setToolTipText(toolTip);
        } else {
            sortBtn.setToolTipText(null);
        }
    }
    
    private void setLabelIcon()
    {
	if(descending == null) 
	{
	    iconLabel.setIcon(unsorted);
	}
	else
	{
	    iconLabel.setIcon(descending?descendingIcon:ascendingIcon);
	}
    }
	
    /**
     * Cycles the sort state from unsorted to ascending to descending
     * and back, and notifies the action.
     */
    private void changeSort()
    {
	// Cycle: null becomes false (ascending), false becomes true (descending), and true becomes
	// null (unsorted).
	if(descending == null) 
	{
	    descending = false;
	}
	else if(descending)
	{
	    descending = null;
	}
	else
	{
	    descending = true;
	}
	
	// The icon is refreshed before the action runs, so listeners see the panel already in its new
	// state.
	setLabelIcon();
	// The command string comes from getDescending, for example "false" after the first click from
	// unsorted.
	ActionEvent e = new ActionEvent(this, 1, getDescending());
	action.actionPerformed(e);
    }

    private String getDescending() {
	if (descending == null) {
	    return null;
	}
	return descending.toString();
    }
    
    public void notifyControllerRemoved()
    {
	controller.clearAll();
    }
    
    public boolean isPanel(String[] facets, String[] labels)
    {
	// Labels and facets are compared by content, so equal strings that are separate instances
	// match. The facets array passed in must be no longer than this panel's, or the index goes
	// out of range.
	if (labels == null || labels.length < 1 || !Objects.equals(labels[0], labelText)) {
	    return false;
	}
	// A shorter facets array matches as a prefix, and an empty one matches on the label alone.
	// Only labels[0] is checked.
	for (int i=0; i<facets.length; i++) {
	    if (!Objects.equals(facets[i], this.facets[i])) {
		return false;
	    }
	}
	return true;
    }
    
    private class SortButton extends JButton
    {
	SortButton()
	{
	    setOpaque(false);
	    setUI(new SortButtonUI());
	    addKeyListener(new KeyListener());
	    addMouseListener(new SortMouseListener());
	}
	
	@Override
	public Point getToolTipLocation(MouseEvent event)
	{
	    Dimension size = getSize();
	    // Places the tooltip 32 pixels left of the button's origin, just below its bottom edge.
	    return new Point(-32, size.height);
	}
    }
    
    private class EmptyToolTip extends JToolTip
    {
        JComponent component;
        
        public EmptyToolTip(NoTooltipLabel component) {
            this.component = component;
        }
        
	public JComponent getComponent() {
            return component;
        }
        
        /**
         * Returning null tip text leaves the label's tooltip blank.
         */
        public String getTipText() {
            return null;
        }
    }
    
    private class KeyListener extends KeyAdapter 
    {
	@Override
	public void keyReleased(KeyEvent e)
	{
	    // Every released key is consumed, including keys that do not change the sort.
	    e.consume();
	    if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE)
	    {
		changeSort();
	    }
	}
    }
    
    private class SortMouseListener extends MouseAdapter {
	@Override
	public void mouseReleased(MouseEvent e)
	{
	    iconLabel.requestFocus();
	    e.consume();
	    // Any mouse button's release advances the sort by one step.
	    changeSort();
	}
    }
    
    private class SortButtonUI extends BasicButtonUI
    {
        @Override
        protected void installDefaults(AbstractButton b)
        {
            super.installDefaults(b);
            // With no border and no rollover, only the text and the focus box are painted.
            b.setBorderPainted(false);
            b.setRolloverEnabled(false);
        }
        
        @Override
        protected void paintFocus(Graphics g, AbstractButton b, Rectangle viewRect, Rectangle textRect, Rectangle iconRect)
        {
	    Graphics2D g2d = (Graphics2D) g;
            g2d.setColor(Color.gray);
            g2d.setStroke(focusStroke);
            
            Rectangle bounds = b.getBounds();
	    // The box is the button's bounds inset 5 on each side. For example, bounds of 100 by 30
	    // give a 90 by 20 rectangle.
	    g.drawRect(bounds.x + 5, bounds.y + 5, bounds.width - 10, bounds.height - 10);
        }
    }
    
    private class NoTooltipLabel extends JLabel {

	@Override 
	public JToolTip createToolTip() {
	    return new EmptyToolTip(this);
	}
    }
}
