/*
 * Builds the always-available general palette of the graphboard toolbar. It holds edit and
 * interactive mode toggles, an extract template button when the workbench preference is set, copy
 * graph, copy graph data and print buttons, and an info item. The info item opens a SelectionView
 * frame listing details of the last hit shape. A model listener refreshes that view on every model
 * change except brushing changes, and updateView does nothing while the frame is hidden.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.component.hit.HitDetector;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.UiHelper;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.processors.picking.InformationProcessor;

import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingConstants;

public class GeneralPalette extends Palette {
	private static final String HELP_ID = "graphboard_editing_intro";
	private Graphboard graphboard;
	/**
	 * Created once with the palette and reused each time the info item opens it.
	 */
	private final SelectionView view = new SelectionView();

	public GeneralPalette(Graphboard graphboard){
		super("general", graphboard, GraphboardToolBar.Behavior.ALWAYS_AVAILABLE);

		setLayout(new BoxLayout(this, SwingConstants.HORIZONTAL));
		this.graphboard = graphboard;

		setName(PaletteInternationalization.UiBundle.getString("generalPalette"));
		setMnemonic(KeyEvent.VK_G);

		graphboard.getModel().addListener(new NviznModelEventListener() {
			public void modelChanged(NviznModelEvent e) {
				// Brushing changes are ignored; all other change types refresh the selection view.
				if (e.getType() == NviznModelEvent.BRUSHED_CHANGED) return;
				updateView();
			}
		});
		setHelpId(HELP_ID);
	};

	public String[] getValidOrientation(){
		return new String[]{"North", "South"};
	};

	protected void build(Graphboard graphboard) {
		GraphboardSwingActions actions = graphboard.getSwingActions();
		ResourceBundle message = ActionInternationalization.UiBundle;
		ResourceBundle palMsg = PaletteInternationalization.UiBundle;
        String editMsg = palMsg.getString("editMode");
        String interactiveMsg = palMsg.getString("interactiveMode");
		String copyGraphMsg = message.getString("copyGraph");
		String copyGraphDataMsg = message.getString("copyGraphData");
		String printMsg = message.getString("print");
		String dialogLabel = message.getString("treeViewTooltip");

        add(makeToggleButton(actions.EDIT_MODE, editMsg));
		add(makeToggleButton(actions.INTERACTIVE_MODE, interactiveMsg));

		// The workbench preference defaults to false, which leaves the extract button out.
		if (GraphboardPreferences.getBoolean("workbench", false)) {
			addButton(actions.EXTRACT_TEMPLATE, "extractButtonToolTip");
		}

		add(makeImageButton(actions.COPY_GRAPH, copyGraphMsg));
		add(makeImageButton(actions.COPY_GRAPH_DATA, copyGraphDataMsg));
		
		JButton print = makeImageButton(actions.PRINT, printMsg);
		// Replaces the print button's icon with the print GIF icon from the actions.
		print.setIcon(actions.getGifIcon("print"));
		add(print);

		add(new PaletteInfoItem(graphboard,  new MyPaletteItemModifyAction(), null).makeJointComponent(dialogLabel));
	}

	private void updateView() {
		if (!view.getFrame().isVisible()) return;

		try {
			VisualizationComponent visComp = this.graphboard.getVisualizationComponent();
			HitDetector hd = visComp.getHitDetector();
			Shape shape = hd.getLastShape();
			// With no last shape, the view is given an empty selection.
			if (shape == null) {
				view.setSelection(new ItemInfo[]{});
				return;
			}
			InformationProcessor ip = InformationProcessor.getPickingProcessor(shape);
			// The picking processor runs over the visualization before getFullClickInfos is asked
			// about the same shape.
			visComp.getVisualization().runProcessor(ip);
			view.setSelection(hd.getFullClickInfos(shape));
		} catch (VisualizationException ve) {
			view.setSelection(new ItemInfo[]{});
		}
	}

	private class MyPaletteItemModifyAction implements PaletteItemModifyAction{
		public boolean doModification(PaletteItem paletteItem, JComponent parentComponent){
			JFrame frame = view.getFrame();
			// Places the frame relative to the palette component, shows it, then refreshes at
			// once, since the model listener refreshes only on later changes.
			UiHelper.setDialogLocation(parentComponent, frame);
			frame.setVisible(true);
			updateView();
			return false;
		}
	}
}
