/*
 * Builds a text summary of the viewer's current user selection and shows it in an information
 * dialog over the top-level window. Each of the four string arrays from UserSelection becomes a
 * labelled, comma-separated section. A section is skipped when its array is null or empty. If no
 * section is added, the message reads "No selection".
 */
package com.qualara.vis.modelviewer.actions;

import com.qualara.vis.modelviewer.ModelViewer;
import com.qualara.vis.modelviewer.UserSelection;
import com.qualara.vis.modelviewer.component.ModelViewerOptionPane;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class ShowUserSelection extends ModelViewerAction {
    public ShowUserSelection(ModelViewer modelViewer) {
        super(modelViewer);
    }

    protected void fireAction(ActionEvent ev) throws Throwable {
        // Starts empty so that the length check below can tell that no section was added.
        String selectStr = new String();

        try {
            UserSelection us = modelViewer.getUserSelection();
            String[] subsets = us.getSubsets();
            String[] dataValues = us.getDataValues();
            String[] fields = us.getFields();
            String[] rowNumbers = us.getAllsets();
            if (subsets != null && subsets.length > 0) {
                selectStr += "Subsets: ";
                for (String subset : subsets) {
                    selectStr += subset + ", ";
                }
                // Drops the trailing ", " left by the loop: for {"A","B"} the text "Subsets: A, B,
                // " becomes "Subsets: A, B".
                selectStr = selectStr.substring(0, selectStr.length() - 2);
            }
            if (dataValues != null && dataValues.length > 0) {
                // The leading newline puts each section on its own line; when there are no
                // subsets, the message begins with a newline.
                selectStr += "\nData Values: ";
                for (String dataValue : dataValues) {
                    selectStr += dataValue + ", ";
                }
                selectStr = selectStr.substring(0, selectStr.length() - 2);
            }
            if (fields != null && fields.length > 0) {
                selectStr += "\nFields: ";
                for (String field : fields) {
                    selectStr += field + ", ";
                }
                selectStr = selectStr.substring(0, selectStr.length() - 2);
            }
            if (rowNumbers != null && rowNumbers.length > 0) {
                selectStr += "\nAll sets: ";
                for (String rowNumber : rowNumbers) {
                    selectStr += rowNumber + ", ";
                }
                selectStr = selectStr.substring(0, selectStr.length() - 2);
            }

        } catch (Exception ex) {
        }

        //If there isn't a selection
        if (selectStr == null || selectStr.length() == 0) {
            selectStr = "No selection";
        }
        // Shown even when an exception cut the summary short, with whatever sections were built
        // before it.
        ModelViewerOptionPane.showMessageDialog(modelViewer.getComponent().getTopLevelAncestor(), selectStr, "User Selection", JOptionPane.INFORMATION_MESSAGE);
    }
}
