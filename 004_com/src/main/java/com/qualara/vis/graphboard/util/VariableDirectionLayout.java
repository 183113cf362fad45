/*
 * Lays out a container's visible children in a single line, left to right or top to bottom
 * depending on a flag, without wrapping. It then centres each child across that line. Separators
 * are turned across the line and stretched to the container's full inner width or height. The size
 * methods add up the children along the line, with gaps between them, and take the largest size
 * across it. Changing direction through setVertical invalidates the held component, so the next
 * layout pass uses the new direction.
 */
package com.qualara.vis.graphboard.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

public class VariableDirectionLayout extends FlowLayout {

	/**
	 * When false, children run left to right; when true, they stack top to bottom.
	 */
	private boolean vertical;
	private final JComponent component; 
	
	public VariableDirectionLayout(JComponent component) {
		super(FlowLayout.LEADING, 10, 5);
		this.component = component;
		// The field already starts false, so this call returns early and invalidates nothing.
		setVertical(false);
	}
	
	public void setVertical(boolean vertical){
		// Setting the same value returns here, so repeated calls cause no relayout.
		if(vertical==this.vertical)
			return;
		this.vertical=vertical;
		component.invalidate();
	}

	// ******************** Layout Methods ********************

	public void layoutContainer(Container target) {
		// Holding the tree lock keeps the child list and sizes steady while both passes run.
		synchronized (target.getTreeLock()) {
			Insets insets = target.getInsets();
			int nmembers = target.getComponentCount();
			int x = insets.left;
			int y = insets.top;
			int rowHeight = 0;
			// These inner width and height values give the length a separator stretches to and the
			// span each child is centred in.
			int width = target.getWidth() - (insets.left + insets.right); 
			int height = target.getHeight() - (insets.top + insets.bottom);
            for (int i = 0 ; i < nmembers ; i++) {
                Component m = target.getComponent(i);
                if (m.isVisible()) {
                    Dimension pref = m.getPreferredSize();
                    
                    // A separator's orientation is the opposite of the flow, so in vertical mode
                    // it becomes a horizontal rule across the full inner width.
                    if(m instanceof JSeparator){
                        ((JSeparator)m).setOrientation(vertical?SwingConstants.HORIZONTAL:SwingConstants.VERTICAL);
                        if(vertical){
                        	m.setSize(width, pref.height);
                        }else{
                        	m.setSize(pref.width, height);
                        }
                    }else{
                    	m.setSize(pref.width, pref.height);
                    }

                    m.setLocation(x, y);

                    if(vertical){
                    	y += pref.height + getVgap();
                    	rowHeight = Math.max(rowHeight, pref.width);
                    }else{
                    	x += pref.width + getHgap();
                    	rowHeight = Math.max(rowHeight, pref.height);
                    }
                }
            }
            
            // The second pass centres each child across the line; for example, with left inset 5,
            // inner width 100 and a child 40 wide, x = 5 + (100 - 40) / 2 = 35.
            for (int i = 0 ; i < nmembers ; i++) {
            	Component m = target.getComponent(i);
                if (m.isVisible()) {
                	if(vertical){
                		m.setLocation(insets.left+(width-m.getWidth())/2, m.getY());
                	}else{
                		m.setLocation(m.getX(), insets.top+(height-m.getHeight())/2);
                	}
                }
            }
		}
	}
	
	public Dimension minimumLayoutSize(Container target) {
        Dimension dim = new Dimension(0, 0);
        int nmembers = target.getComponentCount();

        for (int i = 0 ; i < nmembers ; i++) {
            Component m = target.getComponent(i);
            if (m.isVisible()) {
                Dimension d = m.getMinimumSize();

				if (vertical) {
					dim.width = Math.max(dim.width, d.width);
					// A gap goes before every visible child except index 0; for visible heights
					// 20, 30 and 10 with vgap 5, the height is 20+5+30+5+10 = 70 before insets.
					if (i > 0) {
						dim.height += getVgap();
					}
					dim.height += d.height;
				} else {
					dim.height = Math.max(dim.height, d.height);
					if (i > 0) {
						dim.width += getHgap();
					}
					dim.width += d.width;
				}
            }
        }
        Insets insets = target.getInsets();
        dim.width += insets.left + insets.right;
        dim.height += insets.top + insets.bottom;
        return dim;
	}
	
	/**
	 * Uses the same sums as minimumLayoutSize, but with preferred sizes instead of minimum sizes.
	 */
	public Dimension preferredLayoutSize(Container target) {
		Dimension dim = new Dimension(0, 0);
		int nmembers = target.getComponentCount();

		for (int i = 0; i < nmembers; i++) {
			Component m = target.getComponent(i);
			if (m.isVisible()) {
				Dimension d = m.getPreferredSize();

				if (vertical) {
					dim.width = Math.max(dim.width, d.width);
					if (i > 0) {
						dim.height += getVgap();
					}
					dim.height += d.height;
				} else {
					dim.height = Math.max(dim.height, d.height);
					if (i > 0) {
						dim.width += getHgap();
					}
					dim.width += d.width;
				}
			}
		}
		Insets insets = target.getInsets();
		dim.width += insets.left + insets.right;
		dim.height += insets.top + insets.bottom;
		return dim;
	}

}
