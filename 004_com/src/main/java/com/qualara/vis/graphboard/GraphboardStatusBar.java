/*
 * Shows a status strip for a Graphboard: a left group with a location icon, the edit or
 * interactive mode label and the row-sampling check box, an empty sunken filler in the center, and
 * the graphboard's own progress component on the right. The strip listens to the graphboard model
 * and to the repository path info. Model events refresh the sampling text, the check state and the
 * mode, while repository changes flip the location card. The constructor must set rpi and
 * statusBorder before building the sub-panels, because those builders read both, and it ends by
 * calling modelChanged(null) to match the widgets to the current model.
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

class GraphboardStatusBar extends JPanel implements NviznModelEventListener, RepositoryPathInfoListener {

    private Graphboard graphboard;
    /**
     * Last absolute row-reduction count written into the check box label; it starts at zero and
     * lets setRRLabelText skip relabelling when the count has not changed.
     */
    private int rrCount;
    private JCheckBox samplingCheckBox;
    private JLabel modeLabel;
    private Border statusBorder;
    private CardLayout card;
    private RepositoryPathInfo rpi;
    private JPanel locationPanel;

    GraphboardStatusBar(Graphboard graphboard, VizDesignerFrame vizDesignerFrame) {
        super(new BorderLayout());

        this.setPreferredSize(new Dimension(10, 22));
        this.setBorder(BorderFactory.createRaisedBevelBorder());

        this.graphboard = graphboard;
        rpi=graphboard.getRepositoryPathInfo();
        // this border is for the sub-panels
        statusBorder = BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                BorderFactory.createEmptyBorder(0,7,0,7));

        this.add(makeLeftPanel(), BorderLayout.WEST);
        this.add(makeEmptyPanel(), BorderLayout.CENTER);

        // add the progress panel to the right
        graphboard.getProgress().setBorder(statusBorder);
        this.add(graphboard.getProgress(), BorderLayout.EAST);

        // so we can disable this during builds
        vizDesignerFrame.getComponentVector().add(samplingCheckBox);

        // so we can update the labels when necessary
        graphboard.getModel().addListener(this);

        // so we can switch the location icon
        rpi.addListener(this);
        
        // Passing null works because modelChanged never reads its event argument.
        modelChanged(null);
    }

    private JPanel makeEmptyPanel() {
        JPanel emptyPanel = new JPanel(new BorderLayout());
        emptyPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        return emptyPanel;
    }

    private JPanel makeLeftPanel() {
        JPanel leftPanel = new JPanel(new BorderLayout());

        leftPanel.add (makeLocationPanel(), BorderLayout.WEST);
        leftPanel.add (makeModePanel(), BorderLayout.CENTER);
        leftPanel.add (makeSamplingPanel(), BorderLayout.EAST);

        return leftPanel;
    }
    private JPanel makeLocationPanel() {
         // Each card is added under its label's name, "remote" or "local", and setLocationText
         // shows a card by those same keys, so renaming a label means changing both places.
         card = new CardLayout();
         locationPanel = new JPanel(card);
        locationPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        JLabel label;
        try {
            URL url = Graphboard.class.getResource ("/com/qualara/vis/graphboard/resource/pes.png");
            ImageIcon icon = new ImageIcon(toolkit.getImage (url));
            label = new JLabel(icon);
        } catch (Exception e) {
            label = new JLabel("1");   
        }
        label.setName("remote");
        label.setToolTipText(GraphboardInternationalization.getLocalizedMessage(
            "remoteLocationLabel"));
        locationPanel.add(label, label.getName());

        try {
            URL url = Graphboard.class.getResource ("/com/qualara/vis/graphboard/resource/local.png");
            ImageIcon icon = new ImageIcon(toolkit.getImage (url));
            label = new JLabel(icon);
        } catch (Exception e) {
            label = new JLabel("O");   
        }
        label.setToolTipText(GraphboardInternationalization.getLocalizedMessage(
            "localLocationLabel"));
        label.setName("local");
        locationPanel.add(label, label.getName());
        // Runs after both cards are added, so the first visible card matches the repository
        // location.
        setLocationText();
        return locationPanel;
    }

    private void setLocationText() {
        if (rpi.isLocal()) {
            card.show (locationPanel, "local");
        } else {
            card.show (locationPanel, "remote");
        }
    }

    private JPanel makeModePanel() {
        JPanel modePanel = new JPanel(new BorderLayout());
        modePanel.setBorder(statusBorder);
        modeLabel = new JLabel();
        setModeText();
        modePanel.add(modeLabel, BorderLayout.CENTER);
        return modePanel;
    }

    // always from the international string lists
    private void setModeText() {
        if (graphboard.isEditEnabled()) {
            modeLabel.setText(PaletteInternationalization.getLocalizedMessage(
                    "editMode"));
        } else {
            modeLabel.setText(PaletteInternationalization.getLocalizedMessage(
                    "interactiveMode"));
        }
        modeLabel.setToolTipText(modeLabel.getText());
    }

    private JPanel makeSamplingPanel() {
        JPanel samplingPanel = new JPanel(new BorderLayout());
        samplingPanel.setBorder(statusBorder);
        GraphboardSwingActions swingActions = graphboard.getSwingActions();
        // The check box is bound to the shared toggle action, so clicking it runs that action;
        // only its text and selection are set here.
        samplingCheckBox = new JCheckBox (swingActions.TOGGLE_ROW_REDUCTION);
        samplingCheckBox.setEnabled(true);
        samplingCheckBox.setBorder(BorderFactory.createEmptyBorder());
        samplingPanel.add(samplingCheckBox, BorderLayout.CENTER);
        setRRLabelText();
        return samplingPanel;
    }

    // always from the international string lists
    private void setRRLabelText() {
        // Compares absolute values, so a model count moving from -500 to 500 leaves rrCount at 500
        // and the text untouched, while modelChanged still updates the selection.
        if(getCurrentRowReductionCount() == rrCount) {
            return;
        }

        rrCount = getCurrentRowReductionCount();
        
        samplingCheckBox.setText (GraphboardInternationalization.getLocalizedMessage("sampleOf", new Object[]{rrCount}));
        samplingCheckBox.setToolTipText(samplingCheckBox.getText());

        repaint();
    }

    private int getCurrentRowReductionCount() {
        return Math.abs(graphboard.getModel().getRowReductionCount());
    }
    @Override
	public void modelChanged(NviznModelEvent e) {
        setRRLabelText(); 
        // Selection follows the sign of the raw count: 500 selects it, while -500 or 0 clears it,
        // even though the label reads 500 for either sign.
        samplingCheckBox.setSelected(graphboard.getModel().getRowReductionCount() > 0);
        setModeText();
    }
    @Override
	public void repositoryInfoChanged(){
        // Only swaps the visible location card; mode and sampling are left to modelChanged.
        setLocationText();
    }
}
