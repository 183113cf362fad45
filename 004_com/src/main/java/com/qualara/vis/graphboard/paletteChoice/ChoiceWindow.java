/*
 * Serves as the base for popup panels shown beside a palette item when doModification is called.
 * The first call builds the container, which is this panel or a scroll pane around it when it is
 * taller than MAX_HEIGHT, and adds it to the graphboard's palette layer. Later calls reuse the
 * container, moving it when the modified component sits in a different root pane. Each call places
 * the container, shows it and focuses the subclass's initial component. hideChoiceWindow hides the
 * container and returns focus to the item's main button, and it also runs when focus leaves for a
 * component outside this panel.
 */
package com.qualara.vis.graphboard.paletteChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.PaletteItem;
import com.qualara.vis.graphboard.palette.PaletteItemModifyAction;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public abstract class ChoiceWindow extends JPanel implements PaletteItemModifyAction, FocusListener {

	private boolean isInitialized;
	private static final int MAX_HEIGHT = 300;
	protected PaletteItem item;
	private JComponent container;
	private Graphboard graphboard;
	
	protected ChoiceWindow(Graphboard graphboard) {
		setVisible(false);
		this.graphboard = graphboard;
		
		setOpaque(true);
	}
	
	public final boolean doModification (PaletteItem item, JComponent modifiedComponent) {
		this.item = item;

		if (!isInitialized) {
			isInitialized = true;

			container = this;
			container.setBorder(BorderFactory.createLineBorder(Color.black));		
			
			// With a preferred height of 350, the scroll pane is 300 tall and its width is this
			// panel's preferred width plus 32.
			if (getPreferredSize().height > MAX_HEIGHT) {
				container = new JScrollPane(this, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
				container.setBorder(null);
				final int CONTAINER_BUFFER = 32;
				int width = getPreferredSize().width + CONTAINER_BUFFER;
				container.setPreferredSize(new Dimension(width, MAX_HEIGHT));
				container.setAutoscrolls(true);
				setVisible(true);
			}
			
			// The panel itself gets 4 pixels of empty padding on each side.
			setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

			graphboard.addComponentToPaletteLayerInJLayeredPane(container);

		} else {
			
			// move the window to the layered pane of the component's root pane
			if (container.getRootPane() != modifiedComponent.getRootPane()) {
				container.getParent().remove(container);
				graphboard.addComponentToPaletteLayerInJLayeredPane(container);
			}
		}

		// Positions the container using the modified component's parent; a null component is
		// passed through as null.
		UiHelper.setAbsoluteBoundsOnComponentOnJLayeredPane(modifiedComponent == null ? modifiedComponent : (JComponent) modifiedComponent.getParent(), container);
		container.setVisible(true);
		Component initialComponent = getInitialFocusComponent();
		if (initialComponent != null) {
			initialComponent.requestFocus();
		} else {
			// Subclasses must return a component to focus, or showing the window fails.
			throw new IllegalStateException("Must get an initial focus");
		}

		// Always returns false.
		return false;
	}
	
	
	public void hideChoiceWindow() {
		container.setVisible(false);
		// Relies on container and item set by doModification, so it must not run before the first
		// call.
		item.getMainButton().requestFocus();
	}
	
	
	protected abstract Component getInitialFocusComponent();

	public void focusGained(FocusEvent e) {
		// intentionally empty
	}

	public void focusLost(FocusEvent e) {
		// Focus moving to a component inside this panel, such as another grid button, keeps the
		// window open.
		if (!isAncestorOf(e.getOppositeComponent()))
			hideChoiceWindow();
	}
	
	protected void ensureVisible(JComponent component) {
	
		// Does anything only when this panel sits in a viewport. The component's bounds are made
		// relative to this panel, then shifted by the current view position before scrolling.
		JViewport viewPort = (JViewport)SwingUtilities.getAncestorOfClass(JViewport.class, this);
		if (viewPort != null) {
			Point subP = component.getLocationOnScreen();
			Point p = getLocationOnScreen();          
			Rectangle r = new Rectangle(subP.x-p.x, subP.y-p.y, component.getWidth(), component.getHeight());
			Point vp = viewPort.getViewPosition();
			r.setLocation(r.x, r.y-vp.y);
			viewPort.scrollRectToVisible(r);
		}
	}
}
