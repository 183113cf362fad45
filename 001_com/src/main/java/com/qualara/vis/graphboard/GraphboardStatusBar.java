/*
 * Builds the Graphboard status bar: a left panel with a card showing whether the repository
 * location is local or remote, a label naming the edit or interactive mode, and a row reduction
 * check box, then an empty sunken panel and the graphboard's own progress component on the right.
 * The bar listens to model events and repository path changes and refreshes the matching parts
 * when either fires. The constructor calls modelChanged once so the display matches the model
 * before any event arrives.
 */
package com.qualara.vis.graphboard;

import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.ui.dialog.jaxws.RepositoryPathInfo;
import com.qualara.vis.graphboard.actions.GraphboardSwingActions;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
*	Status bar for Graphboard.  Shows if we are in interactive or edit mode
*  	and the level of row reduction.
*/
class GraphboardStatusBar
	extends JPanel
		implements NviznModelEventListener,RepositoryPathInfoListener {

	/**
	 * Last row reduction count shown; starting at 0 means the check box keeps the action's own
	 * text until a nonzero count appears.
	 */
	private int rrCount;
	private Graphboard graphboard;
	private JCheckBox samplingCheckBox;
	private JLabel modeLabel;
	private Border statusBorder;
	/**
	 * Switches locationPanel between the cards named "remote" and "local".
	 */
	private CardLayout card;
	/**
	 * Taken from the graphboard and also listened to, so location changes reach
	 * repositoryInfoChanged.
	 */
	private RepositoryPathInfo rpi;
	private JPanel locationPanel;

	GraphboardStatusBar (final Graphboard graphboard_, final VizDesignerFrame frame) {
		super (new BorderLayout());
		setPreferredSize(new Dimension(10, 22));
		setBorder(BorderFactory.createRaisedBevelBorder());
		graphboard = graphboard_;
		rpi = graphboard.getRepositoryPathInfo();
		// Must be built before makeLeftPanel, because the mode and sampling panels use it as their
		// border.
		statusBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createLoweredBevelBorder(),
			BorderFactory.createEmptyBorder(0,7,0,7));

		// This creates samplingCheckBox, so it has to come before the check box is added to the
		// frame's component list.
		add(makeLeftPanel(), BorderLayout.WEST);

		add(makeEmptyPanel(),BorderLayout.CENTER);
		graphboard.getProgress().setBorder(statusBorder);
		add(graphboard.getProgress(),BorderLayout.EAST);

		// register the sampling check box with the frame's component list
		frame.getComponentVector().add(samplingCheckBox);

		graphboard.getModel().addListener(this);
		rpi.addListener(this);
		// A null event is enough here, since modelChanged reads only the model and the graphboard.
		modelChanged(null);
	}

	private JPanel makeEmptyPanel() {
		final JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createLoweredBevelBorder());
		return panel;
	}

	private JPanel makeLeftPanel() {

		JPanel panel = new JPanel(new BorderLayout());

		panel.add(makeLocationPanel(), BorderLayout.WEST);
		panel.add(makeModePanel(), 	BorderLayout.CENTER);
		panel.add(makeSamplingPanel(), BorderLayout.EAST);
		return panel;
	}

	private JPanel makeLocationPanel() {
		card = new CardLayout();
		locationPanel = new JPanel(card);
		locationPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		JLabel label;
		try {
			URL url = Graphboard.class.getResource("/com/qualara/vis/graphboard/resource/pes.png");
			ImageIcon icon = new ImageIcon(toolkit.getImage(url));
			label = new JLabel(icon);
		} catch (Exception e) {
			// If loading the icon throws, a text label stands in so the card still exists.
			label = new JLabel("1");
		}
		label.setName("remote");
		label.setToolTipText(GraphboardInternationalization.getLocalizedMessage("remoteLocationLabel"));
		// Each card is registered under its label's name, which setLocationText passes to the card
		// layout.
		locationPanel.add(label, label.getName());

		try {
			URL url = Graphboard.class.getResource("/com/qualara/vis/graphboard/resource/local.png");
			ImageIcon icon = new ImageIcon(toolkit.getImage(url));
			label = new JLabel(icon);
		} catch (Exception e) {
			label = new JLabel("O");
		}
		label.setToolTipText(GraphboardInternationalization.getLocalizedMessage("localLocationLabel"));
		label.setName("local");
		locationPanel.add(label, label.getName());

		// rpi is already set by the constructor, so the starting card matches the current
		// location.
		setLocationText();

		return locationPanel;
	}

	private void setLocationText() {
		if (rpi.isLocal()) {
			card.show(locationPanel, "local");
		} else {
			card.show(locationPanel, "remote");
		}
	}

	private JPanel makeModePanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(statusBorder);
		modeLabel = new JLabel();
		// The label's text is also used as its tooltip.
		setModeText();
		panel.add(modeLabel,BorderLayout.CENTER);
		return panel;
	}
	private void setModeText() {
		if (graphboard.isEditEnabled())
			modeLabel.setText(PaletteInternationalization.getLocalizedMessage("editMode"));
		else
			modeLabel.setText(PaletteInternationalization.getLocalizedMessage("interactiveMode"));
		modeLabel.setToolTipText(modeLabel.getText());
	}

	private JPanel makeSamplingPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(statusBorder);
		GraphboardSwingActions swingActions = graphboard.getSwingActions();
		// The check box is bound to the row reduction toggle action, so clicking it runs that
		// action.
		samplingCheckBox = new JCheckBox(swingActions.TOGGLE_ROW_REDUCTION);
		samplingCheckBox.setEnabled(true);
		samplingCheckBox.setBorder(BorderFactory.createEmptyBorder());
		panel.add(samplingCheckBox,BorderLayout.CENTER);
		setRRLabelText();
		return panel;
	}

	private void setRRLabelText() {
		// Skips the text update and repaint when the shown count has not changed.
		if (getCurrentRowReductionCount() == rrCount)
			return; //count doesnt need to be changed
		rrCount = getCurrentRowReductionCount();
		samplingCheckBox.setText(GraphboardInternationalization.getLocalizedMessage("sampleOf",new Object[] {rrCount}));
		samplingCheckBox.setToolTipText(samplingCheckBox.getText());
		repaint();
	}

	private int getCurrentRowReductionCount() {
		// The model's count may be negative; its magnitude is shown, so -500 reads as a sample of
		// 500.
		return Math.abs(graphboard.getModel().getRowReductionCount());
	}

	public void modelChanged (NviznModelEvent evt) {
		setRRLabelText();

		// Checked only for a positive count, so a negative count shows its number with the box
		// unchecked.
		samplingCheckBox.setSelected (graphboard.getModel().getRowReductionCount()>0);
		setModeText();
	}

	public void repositoryInfoChanged() {
		// Only the location card depends on the repository path.
		setLocationText();
	}


}
