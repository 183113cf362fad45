/*
 * Wraps one ViewCustomPaletteComponent in a graphboard palette that is always available and docks
 * only to the south. build adds nothing, since the component is already added in the constructor.
 */
package com.qualara.vis.modelviewer.view;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.palette.GraphboardToolBar;
import com.qualara.vis.graphboard.palette.Palette;

/**
 *	Palette that holds a custom palette component of a view
 */
public class ViewCustomPalette extends Palette {

	private final ViewCustomPaletteComponent component;

	public ViewCustomPalette(String title, String helpId, Graphboard viz, ViewCustomPaletteComponent component) {
		super(title,viz, GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);
		this.component = component;
		// A null helpId leaves the help id unset.
		if(null != helpId)
            setHelpId(helpId);
		add(component);
	}

	@Override
	protected void build(Graphboard viz) {
		//so far do nothing
	}

	@Override
	public String[] getValidOrientation() {
		String s[] = { "South" };
		return s;
	}

	public ViewCustomPaletteComponent getComponent() {
		return component;
	}

}
