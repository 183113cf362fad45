package com.qualara.vis.graphboard.palette;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.palette.GraphboardToolBar.Behavior;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.picking.InformationProcessor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Shape;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * <p>
 * The General Palette for the Graphboard workbench.
 * </p>
 */
public class GeneralPalette extends Palette
{
	// The address in the workbench help that provides a description of the 
	// functionality available with this palette.
	private static final String HELP_ID = "graphboard_editing_intro";
	
	private Graphboard graphboard;  // the workbench
	private final SelectionView view = new SelectionView();  // the information or tree view
	private PaletteItem paletteItem; // the button view
	
	/**
	 * Creates a General Palette for a Graphboard. It facilitates general
	 * task-related Tools specific to no others.
	 * 
	 * @param gb The holding Graphboard.
	 */
	public GeneralPalette(Graphboard gb)
	{
		super("general", gb, Behavior.ALWAYS_AVAILABLE);
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		graphboard = gb; // Save the holding Graphboard.
		setName(PaletteInternationalization.getLocalizedMessage("generalPalette"));
		
		setMnemonic(KeyEvent.VK_G);
		
		// Refresh the selection view on every model change except brushing.
		graphboard.getModel().addListener(new NviznModelEventListener() {
			public void modelChanged(NviznModelEvent e) {
				if(e.getType() == NviznModelEvent.BRUSHED_CHANGED)
					return;
				updateView();
			}});
		
		setHelpId(HELP_ID);
	}
	
	@Override
	public String[] getValidOrientation() {
		return new String[] {BorderLayout.NORTH, BorderLayout.SOUTH};
	}

	/**
	 * Remove any buttons whose action is exactly of the given class.
	 * @param type an Action class
	 */
	public void remove(Class<?> type) {
		for(Component c : getComponents()) {
			// The match is on the exact action class, so subclasses of type are kept. Removing
			// during the loop is fine because getComponents returns an array.
			if(c instanceof AbstractButton && ((AbstractButton)c).getAction().getClass().equals(type))
				remove(c);
		}
	}
	
	/**
	 * Build the General Palette. Add the tools for moving between
	 * interactions and editing, and populate the information view.
	 */
	@Override
	protected void build(final Graphboard gb)
	{
		GraphboardSwingActions SA = gb.getSwingActions();
		
		String editTT = PaletteInternationalization.getLocalizedMessage("editMode");
		String intTT = PaletteInternationalization.getLocalizedMessage("interactiveMode");
		String extract = ActionInternationalization.getLocalizedMessage("copyGraph");        
		String extractData = ActionInternationalization.getLocalizedMessage("copyGraphData");
		String printTT = ActionInternationalization.getLocalizedMessage("print");

		String info = ActionInternationalization.getLocalizedMessage("treeViewTooltip");
		
		add(makeToggleButton(SA.EDIT_MODE, editTT));
		add(makeToggleButton(SA.INTERACTIVE_MODE, intTT));
		
		// The extract-template button is added only when the "workbench" preference is set, and
		// defaults to absent.
		if (GraphboardPreferences.getBoolean("workbench", false))
			addButton(SA.EXTRACT_TEMPLATE, "extractButtonToolTip");
		
		add(makeImageButton(SA.COPY_GRAPH, extract));
		add(makeImageButton(SA.COPY_GRAPH_DATA, extractData));
		
		JButton pButton = makeImageButton(SA.PRINT, printTT);
		// The print icon is replaced with the GIF icon named "print".
		pButton.setIcon(SA.getGifIcon("print"));
		add(pButton);
		
		// The details button, which opens the selection view.
		paletteItem = new PaletteInfoItem(gb, new MyPaletteItemModifyAction(), null);
		add(paletteItem.makeJointComponent(info));
		

		gb.getModel().addListener(new NviznModelEventListener() {
			public void modelChanged(NviznModelEvent e) {
				if(e.getType() == NviznModelEvent.BRUSHED_CHANGED)
					return;
				
				// The details button is usable only in edit mode.
				paletteItem.getMainButton().setEnabled(gb.isEditEnabled());

				// only has to change if the person invoked the call for it
				if(view.getFrame().isVisible())
					view.getFrame().setVisible(gb.isEditEnabled());
			}});
	}
	
	/**
	 * Update the tree view with information about the last clicked item 
	 * in the graph.
	 */
	private void updateView() {
		// optimization: only change selection if someone is watching
		if(view.getFrame().isVisible()) {
			try {
				VisualizationComponent comp = graphboard.getVisualizationComponent();
				HitDetector h = comp.getHitDetector();
				// The view shows the last shape clicked. With no shape, or when the visualization
				// throws, it is cleared to an empty selection.
				Shape s = h.getLastShape(); // last shape clicked
				if(s == null) {
					view.setSelection(new ItemInfo[]{});
				} else {
					InformationProcessor p = InformationProcessor.getPickingProcessor(s);
					// The picking processor runs before getFullClickInfos reads the click details
					// for the shape.
					comp.getVisualization().runProcessor(p);
					view.setSelection(h.getFullClickInfos(s));
				}
			} catch (VisualizationException e) {
				view.setSelection(new ItemInfo[]{});
			}
		}
	}
	
	/**
	 * Shows the selection view next to the palette item's component
	 * and refreshes it.
	 */
	private class MyPaletteItemModifyAction implements PaletteItemModifyAction { 
		public boolean doModification(PaletteItem item, javax.swing.JComponent comp) {
			JFrame f = view.getFrame();
			// The frame is placed next to the triggering component before it is shown; updateView
			// runs after, because it does nothing while the frame is hidden.
			UiHelper.setDialogLocation(comp, f);
			f.setVisible(true);
			updateView();
			// Returns false.
			return false;
		}}
}
