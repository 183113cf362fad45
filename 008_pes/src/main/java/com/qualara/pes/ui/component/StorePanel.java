/*
 * Browse panel for storing a file into a repository. It adds an editable label combo box filled
 * from the repository, editable description and keyword areas, and a version row captioned as the
 * latest version. Callers read the entered values back through getCurrentLabel, getDescription and
 * getKeywords, and refreshLabels reloads the label list. Clearing the selection resets the label
 * and leaves both text areas editable and empty. Choosing a file object calls the enclosing
 * dialog's store action.
 */
package com.qualara.pes.ui.component;

import com.qualara.pes.ui.dialog.BaseOptionDialog;
import com.qualara.pes.ui.model.LabelsComboBoxModel;
import com.qualara.pes.util.ControlUtil;
import com.qualara.pes.util.LayoutHelper;
import com.qualara.pes.util.RepositoryFileType;
import com.qualara.pes.util.accessibility.AccessibilityUtil;
import com.qualara.pes.util.locale.UILocale;
import com.qualara.repository.client.application.Repository;
import com.qualara.repository.client.application.RepositoryServerException;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.EventObject;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class StorePanel extends BrowsePanel {
    private LabelsComboBoxModel labelsModel;
    private JComboBox labelPicker;

    public StorePanel( Repository service, JPanel buttonPanel, RepositoryFileType sourceType, RepositoryFileType[] fileTypes ) throws RepositoryServerException {
        super( service, buttonPanel, sourceType, fileTypes );
        init( service );
    }

    private void init( Repository service ) {
        AccessibilityUtil.makeComponentAccessible( folderPicker, folderLabel, "BrowsePanel.saveIn" );


        // updateDataModel runs before the model is handed to the combo box, so the list has
        // entries when first shown; refreshLabels repeats the same call later. The combo is
        // editable, so a label not in the list can be typed.
        labelsModel = new LabelsComboBoxModel( service );
        labelsModel.updateDataModel();
        labelPicker = new JComboBox( labelsModel );
        labelPicker.setEditable( true );
        labelPicker.setRenderer( new LabelsListCellRenderer( true ) );
        JLabel labelLabel = ControlUtil.createLabelFor( labelPicker, "StorePanel.label" );

        JScrollPane spDesc = createCommonScrollpaneWithTextArea( descriptionArea, true );
        JScrollPane spKey = createCommonScrollpaneWithTextArea( keywordArea, true );

        // versionInfo takes the panel background, and versionLabel becomes a two-line HTML label
        // with the latest-version note above the version caption.
        versionInfo.setBackground( getBackground() );
        String versionTxt = "<html>" + UILocale.getLabel( "StorePanel.latest" ) + "<br>"
        + UILocale.getLabel( "BrowsePanel.version" ) + "</html>";
        versionLabel.setText( versionTxt );

        JPanel filePanel = getFilePanel();
        // Label picker, description, keywords and version each take one row starting at getRow().
        // The row++ on the second component of each pair moves to the next row, and only the
        // version row has vertical weight.
        int row = getRow();
        LayoutHelper.addUsingGBL( filePanel, labelLabel, 0, row, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(5, 0, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, labelPicker, 1, row++, 2, 1, 1.0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(5, 5, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, descriptionLabel, 0, row, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, spDesc, 1, row++, 2, 1, 1.0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, keywordLabel, 0, row, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, spKey, 1, row++, 2, 1, 1.0, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 0) );
        LayoutHelper.addUsingGBL( filePanel, versionLabel, 0, row, 1, 1, 0, 0, GridBagConstraints.NONE, GridBagConstraints.NORTHWEST, new Insets(0, 0, 5, 0) );
        // versionInfo fills the rest of its row.
        LayoutHelper.addUsingGBL( filePanel, versionInfo, 1, row++, GridBagConstraints.REMAINDER, 1, 1.0, 1.0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, new Insets(0, 5, 5, 0) );
    }

    public void doClearSelection( boolean doClearList ) throws RepositoryServerException {
        super.doClearSelection( doClearList );
        if ( labelPicker != null ) {
            // Sets an empty string rather than null; getCurrentLabel turns that empty entry into
            // null.
            labelPicker.setSelectedItem("");
        }
        if ( descriptionArea != null ) {
            // Both areas are made editable again on every clear, before their text is emptied.
            setEditablePlusBackground( descriptionArea, true );
            descriptionArea.setText( null );
        }
        if ( keywordArea != null ) {
            setEditablePlusBackground( keywordArea, true );
            keywordArea.setText( null );
        }
    }

    public String getObjectName() {
        if ( nameField != null ) {
            return nameField.getText();
        }
        return null;
    }

    public void setObjectName( String name ) {
        if ( nameField != null ) {
            nameField.setText( name );
        } else {
            nameField.setText(null);
        }
    }

    public void refreshLabels() {
        labelsModel.updateDataModel();
    }

    /**
     * Returns the trimmed label or null: "  v2 " gives "v2", while null, "" or "   " give null.
     * The cast requires the selected item to be a String.
     */
    public String getCurrentLabel() {

        String rc = null;
        String label = (String)labelPicker.getSelectedItem();

        if ( label != null && label.length() > 0 ) {
            String trimStr = label.trim();
            rc = (trimStr.length() > 0) ? trimStr : null;
        }
        return rc;
    }

    public void setCurrentLabel( String label ) {
        labelPicker.setSelectedItem( label );
    }

    public String getDescription() {
        return descriptionArea.getText();
    }

    public String getKeywords() {
        return keywordArea.getText();
    }

    /**
     * Assumes the panel sits inside a BaseOptionDialog window; the cast throws otherwise.
     */
    protected void doFileObjectSelectedAction(EventObject e) {
        BaseOptionDialog dlg = (BaseOptionDialog)SwingUtilities.getWindowAncestor(this);
        dlg.onStore();
    }

}
