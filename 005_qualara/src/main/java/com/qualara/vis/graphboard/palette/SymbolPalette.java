/*
 * Edit-mode-only palette with controls for symbol, rotation, aspect ratio and size, each bound to
 * one of the Graphboard's Swing actions. Symbol, rotation and aspect ratio each pair an action
 * with a choice window and become single-choice components. Size has no choice window and becomes
 * a joint component. The palette docks only at the top or bottom edge.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.AspectRatioChoiceWindow;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.RotationChoiceWindow;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.SymbolChoiceWindow;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;

public class SymbolPalette extends Palette
{
	/**
	 * Passed to setHelpId in the constructor.
	 */
	private final static String HELP_ID = "Graphboard_editing_points";

	public SymbolPalette(Graphboard g)
	{
		super("symbol", g, GraphboardToolBar.Behavior.ONLY_IN_EDIT_MODE);
		setHelpId(HELP_ID);
	}
	
	/**
	 * Only the north and south edges are allowed, so the palette is never placed on a side.
	 */
	@Override
	public String[] getValidOrientation()
	{
		return new String[] { BorderLayout.NORTH, BorderLayout.SOUTH };
	}
	
	/**
	 * The components are added in the order symbol, rotation, aspect ratio, size, with each
	 * tooltip taken from the palette resource bundle.
	 */
	@Override
	protected void build(Graphboard g) {
		GraphboardSwingActions buttons = g.getSwingActions();
		SymbolChoiceWindow choice1 = new SymbolChoiceWindow(g);
		PaletteItem symbolItem = new PaletteSymbolItem(
				buttons.SET_SYMBOL,choice1, g);
		
		RotationChoiceWindow choice3 = new RotationChoiceWindow(g);
		PaletteItem rotationItem = new PaletteRotationItem(
				buttons.SET_ROTATION,choice3, g);

		AspectRatioChoiceWindow choice2 = new AspectRatioChoiceWindow(g);
		PaletteItem aspectItem =  new PaletteAspectRatioItem(
				buttons.SET_ASPECT_RATIO,choice2, g);

		PaletteItem sizeItem = new PaletteSizeItem(buttons.SET_SIZE, g);	

		add(symbolItem.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("symbolToolTip")));
		add(rotationItem.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("rotationToolTip")));
		add(aspectItem.makeSingleChoiceComponent(PaletteInternationalization.UiBundle.getString("aspectToolTip")));
		add(sizeItem.makeJointComponent(PaletteInternationalization.UiBundle.getString("sizeToolTip")));

		// The label, tooltip and mnemonic Y also come from the bundle.
		setName(PaletteInternationalization.UiBundle.getString("symbolPalette"));
		setMnemonic(KeyEvent.VK_Y);
		setToolTipText(PaletteInternationalization.UiBundle.getString("symbolPaletteToolTip"));

	}
}
