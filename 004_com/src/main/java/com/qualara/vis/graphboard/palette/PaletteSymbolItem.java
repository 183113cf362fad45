package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.SymbolButton;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.specification.style.SymbolType;

import java.awt.Shape;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.JComponent;

/**
 * Palette item that shows the symbol of the selected graphic and listens to the model so the
 * button follows the current selection.
 */
public class PaletteSymbolItem extends PaletteItem implements NviznModelEventListener {

	private final SymbolButton mainButton;
	private static final String DEFAULT_SYMBOL = SymbolType.CIRCLE.toString();
	private NviznModel model;

	protected PaletteSymbolItem(Action actionToWrap, PaletteItemModifyAction secondaryAction, Graphboard graphboard) {
		super("shape", actionToWrap, secondaryAction, true, false);
		model = graphboard.getModel();
		model.addListener(this);
		mainButton = new SymbolButton(DEFAULT_SYMBOL, ITEM_HEIGHT, makeShowChoiceWindowAction(), true);
	}

	public String getActionCommand() {
		return mainButton.getActionCommand();
	}

	public void setActionCommand(String command) {
		mainButton.setActionCommand(command);
	}

	public JComponent getMainButton() {
		return mainButton;
	}

	/**
	 * Reads the hit item on every model event. If the hit has no symbol, the button is disabled.
	 * Hits whose specification is not an AbstractVisualSpecification leave the button state
	 * unchanged.
	 */
	public void modelChanged(NviznModelEvent event) {
		HitInfo hitItem = model.getHitItem();
		if (hitItem != null && hitItem.getHitClass().hasSymbol()) {
			final Specification hitSpecification = hitItem.getSpecification();
			if (hitSpecification instanceof AbstractVisualSpecification) {
				// Cycling points are handled first and return early, so the SymbolType path below
				// never overwrites the shape command set here.
				if (isPointsWithCycle(hitSpecification)) {
					/*
					 * Cycle symbols use Shapes rather than SymbolType. For
					 * currently selected set of points, capture the shape used
					 * and display it rather than a type
					 */
					Shape[] shapes = hitItem.getShapes();
					if (shapes != null && shapes.length > 0) {
						mainButton.setActionCommand(shapes[0], hitItem.isShapeFilled());
					}
					/*
					 * The cyling shape button is available on aesthetic group
					 * select only
					 */
					String selectionLevel = model.getElementSelectionLevel().toString();
					// Decided by the selection level's name prefix, so renaming that level
					// constant would silently disable the button.
					mainButton.setEnabled(selectionLevel.startsWith("AESTHETIC_GROUP"));

					/*
					 * If we have a cycle symbol then we've set the action
					 * command and nothing else should change it
					 */
					return;
				} else {
					SymbolType symbol = null;

					/*
					 * Most content is built fully custom. A small amount of
					 * content is built based on style specifications alone (schemas
					 * as well) and have not yet been beautified. For the
					 * moment use the (potentially long, fragile) instanceof +
					 * custom approach that works. This will update nicer when more 
					 * stuff is backed by the style spec.
					 */
					final StyleSpecification style = getTargetedStyle(hitItem);
					// With no targeted style the command keeps its previous symbol, but the button
					// is still enabled below.
					if (style != null) {
						symbol = style.getSymbol();													
						if (symbol == null) {
							/*
							 * Manageable hack until we get appropriate uniform
							 * representations in the StyleSpec
							 */
							if (hitSpecification instanceof SchemaSpecification
									&& hitItem.getSubType() == "extreme") {
								symbol = SymbolType.FLOWER5;
							} else {
								symbol = SymbolType.HOLLOW_CIRCLE;
							}
						}		
						setActionCommand(symbol.toString());
					}
					// Symbol-bearing hits that are not cycling points always enable the button,
					// even when no style was found.
					mainButton.setEnabled(true);
				}
			}
		} else {
			mainButton.setEnabled(false);
		}
	}

	@Override
	protected BufferedImage createImage() {		
		return mainButton.createSymbolImage();
	}

	/**
	 * Only the first ShapeAestheticSpecification descendant is consulted. A point with none is
	 * treated as non-cycling.
	 */
	private boolean isPointsWithCycle(Specification hitSpecification) {
		if (!(hitSpecification instanceof PointSpecification)) {
			return false;
		}
		ShapeAestheticSpecification[] shapeSpecs = ((PointSpecification) hitSpecification)
				.findDescendantsOfType(ShapeAestheticSpecification.class);
		if (shapeSpecs.length > 0) {
			return shapeSpecs[0].getCycle() != null;
		} else {
			return false;
		}
	}
}
