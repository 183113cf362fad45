package com.qualara.vis.graphboard.vismodel;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.DoubleClickablePalette;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.implementation.AbstractController;
import com.qualara.vis.specification.SpecificationChangeEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A controller that selects the item under the mouse in edit mode and highlights the selection.
 * The selection is kept in the model as a hit and an {@link ElementSelectionLevel}. Clicking the
 * selected element again narrows the selection: from the whole element to the group of each of
 * its aesthetics in turn, then to the single item clicked, then back to the whole element.
 * Double-clicking hands the selection to the double-clickable palettes.
 */
public class SelectionController extends AbstractController {

	private final NviznModel model;

	/**
	 * Until palettes are set, a double click reaches no palette.
	 */
	private List doubleClickablePalettes = Collections.EMPTY_LIST;

	/**
	 * When we're drawing the highlight, use this style
	 */
	private final BasicStroke DRAW_STROKE = new BasicStroke(GraphboardPreferences.getInt("highlightStrokeWidth", 6) - 3,
			BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);

	/**
	 * When we're drawing the highlight, use this color
	 */
	private final Color DRAW_COLOR = GraphboardPreferences.getColor("highlightColor", Color.red);

	/**
	 * @param graphboard the graphboard the component belongs to; the selection lives in its model
	 */
	public SelectionController(VisualizationComponent component, NviznModel model, Graphboard graphboard) {
		super(component, 8);
		this.model = model;
		// Registers for the component's events, which the methods below handle.
		component.addListener(this);
	}

	/**
	 * @param palettes the {@link DoubleClickablePalette}s that a double click is handed to
	 */
	public void setDoubleClickablePalettes(List palettes) {
		this.doubleClickablePalettes = palettes;
	}

	/**
	 * Selects the hit at the given level; a null hit clears the selection.
	 */
	public void setSelection(HitInfo hit, ElementSelectionLevel level) {
		model.setHitInformation(hit, level);
		component.repaintOverlay();
	}

	public void clearSelection() {
		setSelection(null, ElementSelectionLevel.ALL);
	}

	/**
	 * After a rebuild the selected hit is replaced by the closest match in the new visualization,
	 * or cleared when nothing matches.
	 */
	public void updateForChangedSpec() {
		HitInfo hit = model.getHitItem();
		if (hit != null) {
			// The selection level is kept for the new hit.
			HitInfo match = component.getHitDetector().searchForClosestMatch(hit);
			if (match == null) {
				clearSelection();
				return;
			}
			model.setHitInformation(match, model.getElementSelectionLevel());
		}
		component.repaintOverlay();
	}

	@Override
	public void mousePressed(MouseEvent e) {
		// The press of a double click is ignored, so it does not move the selection level on;
		// mouseClicked handles it.
		if (!active || !SwingUtilities.isLeftMouseButton(e) || e.getClickCount() > 1) {
			return;
		}
		HitInfo[] hits = component.getHitDetector().getHits(component.getNavigation().fromScreenToVis(e.getPoint()));
		// Only the first hit under the mouse is used.
		HitInfo hit = hits.length == 0 ? null : hits[0];
		HitInfo current = model.getHitItem();
		if (hit == null) {
			clearSelection();
		} else if (current == null || current.getSpecification() != hit.getSpecification()) {
			setSelection(hit, ElementSelectionLevel.ALL);
		} else if (hit.isElement()) {
			ElementSelectionLevel level = nextLevel(hit, model.getElementSelectionLevel());
			// At ALL the earlier hit is kept. At the other levels the clicked item's hit is taken,
			// so the single item is the last one clicked.
			setSelection(level == ElementSelectionLevel.ALL ? current : hit, level);
		} else if (current.getShapes() == null) {
			// a hit made from the specification alone (as Add > Graph title selects a new title)
			// has no shapes to edit on: the clicked hit takes its place
			setSelection(hit, ElementSelectionLevel.ALL);
		}
		// a second click on the same item that is no element keeps its hit, which is what lets the
		// text editor see a double click on it
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		HitInfo hit = model.getHitItem();
		// A double click needs a selection, which the first press has already set.
		if (!active || !SwingUtilities.isLeftMouseButton(e) || e.getClickCount() != 2 || hit == null) {
			return;
		}
		for (Object palette : doubleClickablePalettes) {
			if (((DoubleClickablePalette) palette).isShowable()) {
				((DoubleClickablePalette) palette).doubleClick(hit);
			}
		}
	}

	/**
	 * The level after the given one: each aesthetic group the hit belongs to, then the single
	 * item, then the whole element again.
	 */
	private ElementSelectionLevel nextLevel(HitInfo hit, ElementSelectionLevel level) {
		if (level == ElementSelectionLevel.INDIVIDUAL) {
			return ElementSelectionLevel.ALL;
		}
		String[] groups = hit.getAestheticGroups();
		// A null level counts as ALL. The search starts after the current aesthetic: with groups
		// [color, null, shape] the levels go ALL, 0, 2, INDIVIDUAL, ALL.
		int start = level == ElementSelectionLevel.ALL || level == null ? 0 : level.getAestheticIndex() + 1;
		for (int i = start; groups != null && i < groups.length; i++) {
			if (groups[i] != null) {
				return ElementSelectionLevel.createForAesthetic(i);
			}
		}
		return ElementSelectionLevel.INDIVIDUAL;
	}

	/**
	 * Outlines every shape in the selection.
	 */
	@Override
	public void paintOverlay(Graphics2D g) {
		HitInfo hit = model.getHitItem();
		if (hit == null) {
			return;
		}
		// Only the stroke is restored; the colour is left as set here.
		Stroke oldStroke = g.getStroke();
		g.setColor(DRAW_COLOR);
		g.setStroke(DRAW_STROKE);
		for (Shape shape : getSelectedShapes(hit, model.getElementSelectionLevel())) {
			g.draw(component.getNavigation().fromVisToScreen(shape));
		}
		g.setStroke(oldStroke);
	}

	private Collection<Shape> getSelectedShapes(HitInfo hit, ElementSelectionLevel level) {
		HitInfo needle = hit;
		if (hit.isElement() && level != ElementSelectionLevel.INDIVIDUAL) {
			// The clone is edited, so the model's hit keeps its groups.
			needle = (HitInfo) hit.stripCases().clone();
			String[] groups = needle.getAestheticGroups();
			// only the group of the selected aesthetic is kept, so all items in that group match;
			// at level ALL no group is kept
			for (int i = 0; groups != null && i < groups.length; i++) {
				// A null level clears every group, as ALL does.
				if (level == null || i != level.getAestheticIndex()) {
					groups[i] = null;
				}
			}
		}
		return component.getHitDetector().getAllShapesFor(needle);
	}

	public void specificationChanged(SpecificationChangeEvent e) {
		component.repaintOverlay();
	}

	/**
	 * The Specification has been replaced. Clear the current selection
	 */
	public void specificationWasReplaced() {
		clearSelection();
	}

	public void wasRefreshed() {
	}

	@Override
	public void sizeChanged() {
		component.repaintOverlay();
	}
}
