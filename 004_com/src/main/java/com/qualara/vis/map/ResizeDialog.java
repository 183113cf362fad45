/*
 * Provides a resize variant of ThinningDialog whose control panel holds a feature size combo and
 * OK and Apply buttons that rescale the named node in the map model. Both buttons run the same
 * action class, which divides the chosen combo value by 100 and passes that factor to resizeNode.
 */
package com.qualara.vis.map;

import com.qualara.vis.map.wizard.MapLocalization;
import com.qualara.vis.util.Log;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ResizeDialog extends ThinningDialog {

    public ResizeDialog(MapModel model, String mapName, Point appLoc) {
        super(getString("resize"), model, mapName, appLoc);
    }
    
    protected JPanel makeControlPanel() {
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        panel.setLayout(gridbag);
        GridBagConstraints gbcleft = makeLeftConstraints();
        GridBagConstraints gbcright= makeRightConstraints();

        addResizeCombo(panel, gridbag, gbcleft, gbcright);
        // Both buttons share ResizeFeatureAction and differ only in whether the dialog closes
        // after the resize.
        addButtonPanel(panel, gridbag, gbcleft, gbcright, 
                new ResizeFeatureAction(MapLocalization.getLocalizedMessage("ok"), true), 
                new ResizeFeatureAction(MapLocalization.getLocalizedMessage("apply"), false));
        return panel;
    }
    
    private void addResizeCombo(JPanel panel, GridBagLayout gridbag, GridBagConstraints gbcleft, 
            GridBagConstraints gbcright) {
        JLabel sizeLabel = new JLabel(getString("featureSizeLabel"));
        sizeLabel.setToolTipText(getString("featureSizeLabelTooltip"));
        sizeCombo = makeFeatureSizeCombo();
        addRow(sizeLabel, sizeCombo, panel, gridbag, gbcleft, gbcright);
    }
    
    protected JComboBox makeFeatureSizeCombo() {
        Integer base = Integer.valueOf(50);
        // Values run from largest to smallest, and 50 is handed to makeCombo as the base value
        // along with them.
        Integer[] values = new Integer[]{
                Integer.valueOf(2000),
                Integer.valueOf(1000),
                Integer.valueOf(750), 
                Integer.valueOf(500), 
                Integer.valueOf(400),
                Integer.valueOf(300),
                Integer.valueOf(200),
                Integer.valueOf(175),
                Integer.valueOf(150),
                Integer.valueOf(125),
                Integer.valueOf(75),
                base,
                Integer.valueOf(25),
                Integer.valueOf(10),
                Integer.valueOf(5),
                Integer.valueOf(1)
            
        };
        String toolTipText = getString("featureSizeTooltip");
        return makeCombo(base, values, toolTipText);
    }
    
    private class ResizeFeatureAction extends AbstractAction {
        
        
        boolean isOk;
        
        public ResizeFeatureAction(String name, boolean isOk) {
            super(name);
            this.isOk = isOk;
        }
        
        public void actionPerformed(ActionEvent ae) {
            // Dividing by 100 as a float gives the factor, e.g. 150 gives 1.5 and 50 gives 0.5.
            int sizeValue = getSizeFromCombo();
            try {
                // pass this off to the map model
                model.resizeNode(nodeName, sizeValue / 100f);
            } catch (IOException e) {
                // An IOException is only logged, and an OK press still closes the dialog
                // afterwards.
                Log.warning("error resizing node");
            }
            // OK hides and disposes the dialog; Apply leaves it open so further sizes can be
            // tried.
            if (isOk) {
                setVisible(false);
                dispose();
            }
        }
    }

}
