package com.qualara.commoncode.fieldchooser.component;

import com.qualara.commoncode.fieldchooser.model.FieldModel;
import com.qualara.commoncode.fieldchooser.model.ObjectSelectionListModel;
import com.qualara.commoncode.fieldchooser.resource.FieldChooserLocale;
import com.qualara.commoncode.fieldchooser.util.FieldChooserHelpHandler;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionListener;

/**
 * A list of chosen fields with buttons to add fields, picked in a dialog from the fields of a
 * {@link FieldModel}, and to remove the highlighted ones.
 */
public class FieldSelectionList extends JPanel {
    private final FieldModel fieldModel;
    private final String frameTitleKey;
    private final FieldChooserHelpHandler helpHandler;
    /**
     * The list shows this model: the chosen fields, not the field model.
     */
    private final ObjectSelectionListModel selectionModel = new ObjectSelectionListModel();
    private final JList list = new JList(selectionModel);

    /**
     * @param fieldModel the fields that may be chosen
     * @param frameTitleKey the title of the dialog the fields are picked in
     * @param helpHandler shows the help of that dialog, or null for no help button
     */
    public FieldSelectionList(FieldModel fieldModel, String frameTitleKey, FieldChooserHelpHandler helpHandler) {
        super(new BorderLayout());
        this.fieldModel = fieldModel;
        this.frameTitleKey = frameTitleKey;
        this.helpHandler = helpHandler;
        add(new JScrollPane(list), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        JButton addButton = new JButton(FieldChooserLocale.getString("add"));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showChooser();
            }
        });
        JButton removeButton = new JButton(FieldChooserLocale.getString("remove"));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Removes the highlighted entries. With nothing highlighted nothing is removed.
                selectionModel.removeSelectedItems(Arrays.asList(list.getSelectedValues()));
            }
        });
        buttons.add(addButton);
        buttons.add(removeButton);
        add(buttons, BorderLayout.SOUTH);
    }

    public FieldModel getFieldModel() {
        return fieldModel;
    }

    /**
     * @return the list of chosen fields; its model is an {@link ObjectSelectionListModel}
     */
    public JList getListContainer() {
        return list;
    }

    /**
     * Returns the same list as getListContainer.
     */
    public JList getJList() {
        return list;
    }

    /**
     * @return the chosen fields
     */
    public List getSelectedValues() {
        return selectionModel.getSelectedItems();
    }

    /**
     * Replaces the chosen fields. A value equal to a field of the field model is replaced by
     * that field.
     */
    public void setSelectedValues(List<?> values) {
        // A value equal to a model field, such as a CommonField built again with the same name and
        // type, is replaced by the model's own instance. Other values are kept as given.
        List<Object> items = new ArrayList<Object>();
        for (Object value : values) {
            Object item = value;
            for (int i = 0; i < fieldModel.getSize(); i++) {
                if (fieldModel.getElementAt(i).equals(value)) {
                    item = fieldModel.getElementAt(i);
                    break;
                }
            }
            items.add(item);
        }
        // Cleared before adding, so the chosen fields end up being just the given values, in their
        // order.
        selectionModel.removeSelectedItems(selectionModel.getSelectedItems());
        selectionModel.addSelectedItems(items);
    }

    /**
     * Adds the list selection listeners among the given listeners to the list of chosen fields.
     */
    public void addListeners(EventListener[] eventListeners) {
        for (EventListener listener : eventListeners) {
            // Listeners of other types are skipped without notice.
            if (listener instanceof ListSelectionListener) {
                list.addListSelectionListener((ListSelectionListener) listener);
            }
        }
    }

    /**
     * @return the list selection listeners of the list of chosen fields
     */
    public EventListener[] getListeners() {
        // Only list selection listeners are returned, so the array can go back to addListeners or
        // removeListeners.
        return list.getListSelectionListeners();
    }

    public void removeListeners(EventListener[] eventListeners) {
        for (EventListener listener : eventListeners) {
            if (listener instanceof ListSelectionListener) {
                list.removeListSelectionListener((ListSelectionListener) listener);
            }
        }
    }

    private void showChooser() {
        Window owner = SwingUtilities.getWindowAncestor(this);
        // frameTitleKey is shown as the title as given. It is not looked up in FieldChooserLocale.
        final JDialog dialog = new JDialog(owner, frameTitleKey);
        // Modal: setVisible below blocks until OK or Cancel disposes the dialog.
        dialog.setModal(true);
        final JList choices = new JList(fieldModel);
        // The choices use the list's renderer, so fields look the same in both.
        choices.setCellRenderer(list.getCellRenderer());
        dialog.add(new JScrollPane(choices), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(FieldChooserLocale.getString("ok"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Adds the fields highlighted in the dialog to the chosen ones. Nothing
                // highlighted adds nothing.
                selectionModel.addSelectedItems(Arrays.asList(choices.getSelectedValues()));
                dialog.dispose();
            }
        });
        JButton cancel = new JButton(FieldChooserLocale.getString("cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttons.add(ok);
        buttons.add(cancel);
        // The help button appears only when a help handler was given.
        if (helpHandler != null) {
            JButton help = new JButton(FieldChooserLocale.getString("help"));
            help.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    helpHandler.doHelp();
                }
            });
            buttons.add(help);
        }
        dialog.add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        // Centered over this panel, after pack has fixed its size.
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
    }
}
