/*
 * Routes mouse, keyboard and focus events from the main and auxiliary graphboards to
 * element-interaction delegates. The constructor registers this one object as every listener on
 * each graphboard component that exists, so each handler first works out which graphboard sent the
 * event. Clicks go to a single long-lived ClickOnElementInteraction, key releases and focus gains
 * to a fresh KeyOnElementInteraction, and mouse moves to the mouse-over delegate. Two flags carry
 * state from clicks and keys into focusGained, and each delegate's description becomes the
 * accessible description of the component that fired the event.
 */
package com.qualara.vis.modelviewer.component;

import com.qualara.vis.Visualization;
import com.qualara.vis.component.Controller;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.modelviewer.interactivity.ClickOnElementInteraction;
import com.qualara.vis.modelviewer.interactivity.ElementInteraction;
import com.qualara.vis.modelviewer.interactivity.KeyOnElementInteraction;
import com.qualara.vis.modelviewer.interactivity.MouseOverController;
import com.qualara.vis.modelviewer.interactivity.MouseOverElementInteraction;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.cluster.ClustersMainView;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;

import javax.swing.JComponent;

public class InteractionMedia implements MouseListener, MouseMotionListener,
		KeyListener, FocusListener {
	/**
	 * Held as the implementation class because the constructor casts to it, so passing any other
	 * ModelViewerUIComponent subclass throws ClassCastException.
	 */
	private ModelViewerUIComponentImpl componentUI;
	private ArrayList<HitInfo> selectedHits = new ArrayList<HitInfo>();
	private HitInfo startHit;
	/**
	 * Set from the click or key delegate, and set to true by focusGained after it focuses the main
	 * view, so a later focus gain does not focus it again.
	 */
	private boolean hasClusterCellSelected = false;
	/**
	 * Set from the click delegate and cleared at the end of every focusGained that is not stopped
	 * by edit mode, so it only suppresses the next focus gain.
	 */
	private boolean clusterMainViewClicked = false;
	private final MouseOverElementInteraction mouseOverInteraction;
	private final ClickOnElementInteraction mouseInteraction;

	/**
	 * The delegates are built before addListeners so that no event can reach a handler while they
	 * are still null.
	 */
	InteractionMedia(ModelViewerUIComponent componentUI) {
		this.componentUI = (ModelViewerUIComponentImpl) componentUI;
		mouseInteraction = new ClickOnElementInteraction(this.componentUI,
				this.componentUI.getViewSwitcher());
		mouseOverInteraction = new MouseOverElementInteraction(this.componentUI, this.componentUI.getViewSwitcher());
		addListeners();
	}

	private void addListeners() {

		// Either graphboard may be absent, and only the ones present get listeners, so events
		// never arrive from a missing view.
		if (componentUI.getGraphboard(true) != null) {
			JComponent main = componentUI.getGraphboard(true)
					.getVisualizationComponent().getJComponent();
			main.addMouseListener(this);
			main.addMouseMotionListener(this);
			main.addKeyListener(this);
			main.addFocusListener(this);
		}
		if (componentUI.getGraphboard(false) != null) {
			JComponent aux = componentUI.getGraphboard(false)
					.getVisualizationComponent().getJComponent();
			aux.addMouseListener(this);
			aux.addMouseMotionListener(this);
			aux.addKeyListener(this);
			aux.addFocusListener(this);
		}
	}

	public void mouseClicked(MouseEvent e) {
		boolean isMain = isMain(e.getComponent());
		// Ignore clicks while the graphboard is in edit mode.
		Graphboard gb = componentUI.getGraphboard(isMain);
		if (gb.isEditEnabled())
			return;

		VisualizationComponent vc = gb.getVisualizationComponent();
		// Hits are looked up in visualization coordinates, so the screen point is converted
		// through the navigation first.
		Point mousePoint = vc.getNavigation().fromScreenToVis(e.getPoint());
		HitInfo[] hits = vc.getHitDetector().getHits(mousePoint);
		View mainView = componentUI.getMainView();
		View auxView = componentUI.getAuxView();
		// Mouse-over state is cleared only for clicks on the main view while it shows clusters;
		// clicks on the auxiliary view keep it.
		if (isMain && mainView instanceof ClustersMainView) {
			// Clears any Mouse-Over information when the mouse clicks on the
			// main view showing the ClustersMainView
			clearMouseOverController(gb);
		}
		mouseInteraction.clickOn(isMain ? mainView : auxView, hits, e, gb);

		// Both flags are overwritten after every click that is not stopped by edit mode, so they
		// describe only the latest click.
		hasClusterCellSelected = mouseInteraction.isClusterCellSelected();
		clusterMainViewClicked = mouseInteraction.isClusterMainViewClicked();

		updateAccessibleDescription(e, mouseInteraction);
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
		
		mouseInteraction.mouseExist(e);
	}

	public void mousePressed(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {
	}

	public void keyPressed(KeyEvent event) {

	}

	public void keyReleased(KeyEvent e) {
		boolean isMain = isMain(e.getComponent());
		// This runs before the edit-mode check, so mouse-over state is cleared and the cursor
		// reset even while editing.
		clearMouseOverController(componentUI.getGraphboard(isMain));
		// Ignore keys while the graphboard is in edit mode.
		Graphboard gb = componentUI.getGraphboard(isMain);
		if (gb.isEditEnabled())
			return;

		View mainView = componentUI.getMainView();
		View auxView = componentUI.getAuxView();

		// A new key delegate is made for each key release, so no key state carries over between
		// releases.
		final KeyOnElementInteraction keyOnInteraDelegate = new KeyOnElementInteraction(componentUI, componentUI.getViewSwitcher());

		hasClusterCellSelected = keyOnInteraDelegate.keyOn(isMain ? mainView : auxView, e, gb);

		// Update accessible description
		updateAccessibleDescription(e, keyOnInteraDelegate);
	}

	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Puts the keyboard focus on the main view unless a cluster cell is
	 * already selected or the cluster main view was just clicked.
	 */
	public void focusGained(FocusEvent e) {		
		KeyOnElementInteraction keyOnInteractiondelegate = null;
		// When either flag is set, the delegate stays null and updateAccessibleDescription returns
		// without changing anything.
		if (!hasClusterCellSelected && !clusterMainViewClicked) {
			// Ignore focus while the graphboard is in edit mode.
			if (componentUI.getGraphboard(true).isEditEnabled())
				return;

			View mainView = componentUI.getMainView();

			keyOnInteractiondelegate = new KeyOnElementInteraction(componentUI, componentUI.getViewSwitcher());
			keyOnInteractiondelegate.focusOn(mainView, componentUI.getGraphboard(true));
			hasClusterCellSelected = true;
		}
		// Update accessible description
		updateAccessibleDescription(e, keyOnInteractiondelegate);
		// The early return in edit mode skips this line, so the flag then survives until a later
		// focus gain.
		clusterMainViewClicked = false;
	}

	public void focusLost(FocusEvent event) {
	}

	public void mouseDragged(MouseEvent e) {
	}

	public void mouseMoved(MouseEvent e) {

		// Mouse-over always uses the main graphboard, even for moves reported by the auxiliary
		// one.
		mouseOverInteraction.mouseOver(e, componentUI.getGraphboard(true));
	}

	/**
	 * Clears the start hit and the selected hits in place, so a caller holding the list from
	 * getSelectedHits sees it emptied.
	 */
	public void reset() {
		startHit = null;
		selectedHits.clear();
	}

	/**
	 * Walks up the parent chain and returns true as soon as some component's parent is the main
	 * graphboard; the argument itself is never compared, and reaching a null parent gives false,
	 * so anything else counts as auxiliary.
	 */
	private boolean isMain(Component component) {
		if (component == null)
			return false;
		if (component.getParent() == componentUI.getGraphboard(true))
			return true;
		return isMain(component.getParent());
	}

	private void clearMouseOverController(Graphboard _gb) {
		Visualization vis = _gb.getVisualizationComponent().getVisualization();

		boolean changed = false;
		// The double cast turns the returned collection into Collection<Controller> without a
		// check, so the loop works with whatever element type it holds.
		for (Controller controller : (Collection<Controller>) (Collection) vis.getUserControllers()) {
			if (!(controller instanceof MouseOverController))
				continue;

			MouseOverController moc = (MouseOverController) controller;
			// Clear the first mouse-over controller that holds information
			if (!moc.isEmpty()) {
				moc.clear(null);
				changed = true;
				break;
			}
		}
		// The overlay is repainted only when a controller was actually cleared; the cursor reset
		// below runs every time.
		if (changed) {
			VisualizationComponent mvc = _gb.getVisualizationComponent();
			mvc.repaintOverlay();
		}
		// Restore the default cursor on the top-level ancestor.
		componentUI.getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());

	}

	/**
	 * Returns the live list rather than a copy.
	 */
	public ArrayList<HitInfo> getSelectedHits() {
		return this.selectedHits;
	}

	public HitInfo getStartHit() {
		return this.startHit;
	}

	public void setStartHit(HitInfo startHit) {
		this.startHit = startHit;
	}

	private void updateAccessibleDescription(final EventObject mouseKeyEve,
			final ElementInteraction elementInteraction) {
		// Without a delegate or a description there is nothing to set; otherwise the event source
		// is cast to JComponent, so events from other component types would throw here.
		if (null == (elementInteraction) || null == elementInteraction.getDescription()) {
			return;
		}
		((JComponent) mouseKeyEve.getSource()).getAccessibleContext()
				.setAccessibleDescription(elementInteraction.getDescription());
	}
}
