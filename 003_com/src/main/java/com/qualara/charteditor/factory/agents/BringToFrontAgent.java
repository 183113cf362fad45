/*
 * Handles the bring-to-front menu command for the editor's current selection. create() acts on a
 * MenuItemEvent that matches either the numeric id or the command string. bringToFront() then
 * walks the selection: a non-frame item gets a z-order above every other z-ordered specification,
 * a frame moves to the end of its container's frame list, and a graph whose coordinates are
 * selected moves one place later among its sibling graphs. getAction() must have created the
 * cached Swing action before updateEnableState() can enable or disable it.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.ChartEditorAction;
import com.qualara.charteditor.Constants;
import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.events.MenuItemEvent;
import com.qualara.charteditor.factory.AgentWorker;
import com.qualara.charteditor.util.StyleResolver;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.ZOrderedVisualSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;

import java.util.Enumeration;

import javax.swing.Action;

public class BringToFrontAgent extends AgentWorker implements Constants {

	/**
	 * Created lazily by getAction() and reused for every later call; updateEnableState() does
	 * nothing until it exists.
	 */
	private ChartEditorAction cachedAction = null;

	public BringToFrontAgent(IFactory factory) {
		super(factory);
	}

	public Object create(Object arg) throws Exception {
		Object instance = null;
		EventState eventState = (EventState) arg;
		MenuItemEvent event = (MenuItemEvent) eventState.getEvent();
		if (event instanceof MenuItemEvent) {
			EditorInfo info = eventState.getInfo();
			int id = event.getID();
			String command = event.getActionCommand();
			// Either the event id or the action command selects this command; any other menu event
			// is ignored and create() returns null.
			if (id == 32741 || command.equals("BringToFront")) {
				this.bringToFront(info);
				info.getPaletteMgr().showPaletteWin();
			}
		}
		return null;
	}

	public Class getSpec() throws ClassNotFoundException {
		return Class.forName("com.qualara.charteditor.events.MenuItemEvent");
	}

	protected String getActionId() {
		return "BringToFront";
	}

	public Action getAction(String actionId, EditorInfo info) {
		if (actionId.equals(this.getActionId())) {
			if (cachedAction == null) {
				// Only the first call's EditorInfo is bound into the action; later calls with a
				// different info get the same cached instance.
				cachedAction = new ChartEditorAction(info, getActionId(), 32741);
				cachedAction.configureAction(false);
			}
			return cachedAction;
		}
		return null;
	}

	private void bringToFront(EditorInfo info) {
		VisualizationSpecification viz = info.getVisualizationSpecification();
		ISelection selection = info.getSelection();
		// Undo is recorded once, before either loop changes any specification.
		info.getUndoManager().addSpecUndo();
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			ISelectedItem item = ((ISelectedItem) e.nextElement());
			if (item == null) {
				continue;
			}
			Specification spec = viz.getSpecification(item.getName());
			if ((spec instanceof LegendTargetSpecification)) {
				continue;
			}
			StyleResolver sr = new StyleResolver(viz, item);
			// A label is reordered through its parent, so selecting a label raises the
			// specification it belongs to.
			if ((spec instanceof LabelSpecification)) {
				spec = spec.getParent();
			}
			if (!(spec instanceof FrameSpecification)) {
				this.applyMaxZOrder(viz, sr);
				continue;
			}
			// move the selected frame to the end of its container's frame list
			FrameSpecification spec2move = (FrameSpecification) spec;
			Specification par = spec2move.getParent();
			if (!(par instanceof ContainerFrameSpecification)) {
				continue;
			}
			ContainerFrameSpecification cfs = (ContainerFrameSpecification) par;
			// All child frames are removed and re-added in their old order with the selected one
			// last; for example [A, B, C] with B selected becomes [A, C, B].
			FrameSpecification[] children = cfs.getFrameSpecifications();
			for (int c = 0; c < children.length; c++) {
				cfs.remove(children[c]);
			}
			for (int c = 0; c < children.length; c++) {
				if (spec2move != children[c]) {
					cfs.addFrame(children[c]);
				}
			}
			cfs.addFrame(spec2move);
		}

		// This second pass runs only when the chart has at least two graphs and some selected item
		// is a graph's coordinates.
		if (allowGraphZOrder(viz, selection)) {
			GraphSpecification graphs[] = viz.findDescendantsOfType(GraphSpecification.class);
			for (Enumeration e = info.getSelection().elements(); e.hasMoreElements();) {
				ISelectedItem item = (ISelectedItem) e.nextElement();
				if (item == null) {
					continue;
				}

				Specification spec = viz.getSpecification(item.getName());
				if (spec instanceof CoordinatesSpecification && spec.getParent() instanceof GraphSpecification) {
					GraphSpecification graph = (GraphSpecification) spec.getParent();
					// If this coordinates item's graph is already the last graph in the current
					// descendant order, the rest of the selection is not processed.
					if (graph == graphs[graphs.length - 1]) {
						break;
					}
					if (graph.getParent() instanceof VisualizationSpecification) {
						VisualizationSpecification vizSpec = (VisualizationSpecification) graph.getParent();

						// The flags fix which graphs share this parent before any of them is
						// removed.
						boolean[] inViz = new boolean[graphs.length];
						for (int i = 0; i < graphs.length; i++) {
							inViz[i] = graphs[i].getParent() == vizSpec;
							if (inViz[i]) {
									vizSpec.remove(graphs[i]);
							}
						}
						boolean found = false;
						// Re-adding swaps the selected graph with its next sibling: [G1, G2, G3]
						// with G1 selected becomes [G2, G1, G3]; a graph already last keeps found
						// true and is appended at the end.
						for (int i = 0; i < graphs.length; i++) {
							if (!inViz[i]) {
								continue;
							}
							if (graphs[i] == graph) {
								found = true;
							} else {
								vizSpec.addFrame(graphs[i]);
								if (found) {
									vizSpec.addFrame(graph);
									found = false;
								}
							}
						}
						if (found) {
							vizSpec.addFrame(graph);
						}
					} else if (graph.getParent() instanceof ContainerFrameSpecification) {
						ContainerFrameSpecification cfs = (ContainerFrameSpecification) graph.getParent();
						boolean[] inCfs = new boolean[graphs.length];
						for (int i = 0; i < graphs.length; i++) {
							inCfs[i] = graphs[i].getParent() == cfs;
							if (inCfs[i]) {
										cfs.remove(graphs[i]);
							}
						}
						boolean found = false;
						for (int i = 0; i < graphs.length; i++) {
							if (!inCfs[i]) {
								continue;
							}
							if (graphs[i] == graph) {
								found = true;
							} else {
								cfs.addFrame(graphs[i]);
								if (found) {
									cfs.addFrame(graph);
									found = false;
								}
							}
						}
						if (found) {
							cfs.addFrame(graph);
						}
					}
					// Refreshed after each move so the last-graph check for the next selected item
					// sees the new order.
					graphs = viz.findDescendantsOfType(GraphSpecification.class);
				}
			}
		}
		// The chart is marked dirty whenever the command runs, even if nothing was moved.
		info.setChartDirt(true);
	}

	public void updateEnableState(EditorInfo info) {
		boolean canPaste = false;
		// The action is disabled during point identification, lasso selection or rescale mode, or
		// while a text editor is open; otherwise getEnableState() decides.
		canPaste = DataIdentificationAgent.inPointIDMode() || LassoSelectAgent.inLassoSelectMode()
				|| RescaleChartAgent.inRescaleChartMode();
		canPaste = canPaste || info.getTextEditor() != null;
		canPaste = !canPaste && getEnableState(info);
		if (cachedAction != null) {
			cachedAction.setEnabled(canPaste);
		}
	}

	public boolean getEnableState(EditorInfo info) {
		VisualizationSpecification viz = info.getVisualizationSpecification();
		ISelection selection = info.getSelection();
		return TrinityUtil.isOneFrameSelected(viz, selection) || TrinityUtil.supportZOrder(viz, selection) || allowGraphZOrder(viz, selection);
	}

	private void applyMaxZOrder(VisualizationSpecification viz, StyleResolver sr) {
		Specification spec = sr.getSpecForSelection();
		// Works on the specification the StyleResolver resolves, again stepping from a label to
		// its parent; specifications that are not z-ordered are left unchanged.
		if (spec instanceof LabelSpecification) {
			spec = (AbstractSpecification) spec.getParent();
		}
		if (spec instanceof ZOrderedVisualSpecification) {
			double zorder = this.getMaximumZOrder(viz, spec);
			((ZOrderedVisualSpecification) spec).setZOrder(new Double(zorder));
		}
	}

	private double getMaximumZOrder(VisualizationSpecification viz, Specification spec) {
		Specification[] descendants = viz.findDescendantsOfType(ZOrderedVisualSpecification.class);
		// Starts at 1 and takes any descendant z-order at least as large as the running value,
		// adding 1 when it belongs to another specification. Example: others at 2 and 4, the
		// target at 3, in that order: 1 becomes 3, stays 3, then becomes 5. A target already on
		// top keeps its value; null z-orders are skipped.
		double zorder = 1D;
		for (int i = 0; i < descendants.length; i++) {
			Specification child = descendants[i];
			Double zorderChild = ((ZOrderedVisualSpecification) child).getZOrder();
			if ((zorderChild != null) && (zorderChild.doubleValue() >= zorder)) {
				zorder = zorderChild.doubleValue();
				if (child != spec) {
					zorder++;
				}
			}
		}
		return zorder;
	}

	/**
	 * Can a graph be moved in front of another: does the chart have several graphs and are the
	 * coordinates of one of them selected?
	 */
	private boolean allowGraphZOrder(VisualizationSpecification viz, ISelection selection) {
		// A null visualization or selection, or fewer than two graphs, rules out any graph move.
		if (viz == null || selection == null
				|| viz.findDescendantsOfType(GraphSpecification.class).length < 2) {
			return false;
		}
		for (Enumeration e = selection.elements(); e.hasMoreElements();) {
			ISelectedItem item = (ISelectedItem) e.nextElement();
			Specification spec = (item != null) ? viz.getSpecification(item.getName()) : null;
			if (spec instanceof CoordinatesSpecification && spec.getParent() instanceof GraphSpecification) {
				return true;
			}
		}
		return false;
	}
}
