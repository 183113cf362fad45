package com.qualara.commoncode.fieldchooser.component;

import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.commoncode.fieldchooser.resource.FieldChooserLocale;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Tool bar of sort controls for a list of fields whose model is a {@link FieldListModel}: one
 * button for each order (natural, by name, by type) and a check box for ascending order.
 */
public class FieldSelectorHelper extends JToolBar {
    private final JList list;
    /**
     * Indexed by order: slots 0, 1 and 2 hold the buttons for FieldListModel's NATURAL, NAME and
     * TYPE, so the keys below must keep that sequence.
     */
    private final JToggleButton[] orderButtons = new JToggleButton[3];
    /**
     * Null until addSortControls runs; updateControls checks for that.
     */
    private JCheckBox ascendingBox;

    public FieldSelectorHelper(JList list) {
        this.list = list;
        setFloatable(false);
    }

    /**
     * Adds the order buttons and the ascending check box.
     *
     * @param locale the locale of their texts, or null for the field chooser's locale
     */
    public void addSortControls(Locale locale) {
        String[] keys = {"sortNatural", "sortByName", "sortByType"};
        ButtonGroup group = new ButtonGroup();
        for (int i = 0; i < orderButtons.length; i++) {
            // A final copy for the listener to capture; the button's index is the order it sets.
            final int order = i;
            orderButtons[i] = new JToggleButton(getString(keys[i], locale));
            orderButtons[i].setToolTipText(getString(keys[i] + "ToolTip", locale));
            orderButtons[i].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    setOrder(order);
                }
            });
            group.add(orderButtons[i]);
            add(orderButtons[i]);
        }
        ascendingBox = new JCheckBox(getString("ascending", locale));
        ascendingBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setAscending(ascendingBox.isSelected());
            }
        });
        add(ascendingBox);
    }

    /**
     * Ties the list to its model: the model's order is shown on the controls and the model
     * selects items through the list's selection.
     */
    public void prepareList() {
        // The list must already hold a FieldListModel, or the cast in getModel throws
        // ClassCastException.
        FieldListModel model = getModel();
        model.setListSelectionModel(list.getSelectionModel());
        updateControls();
    }

    /**
     * @param order {@link FieldListModel#NATURAL}, {@link FieldListModel#NAME} or
     *        {@link FieldListModel#TYPE}
     */
    public void setOrder(int order) {
        getModel().setOrder(order);
        updateControls();
    }

    public void setAscending(boolean ascending) {
        getModel().setAscending(ascending);
        updateControls();
    }

    public boolean isAscending() {
        return getModel().isAscending();
    }

    private FieldListModel getModel() {
        return (FieldListModel) list.getModel();
    }

    private void updateControls() {
        int order = getModel().getOrder();
        // The buttons are null before addSortControls, and an order outside 0 to 2 has no button,
        // so nothing is selected then. Selecting one through the group deselects the others.
        if (order >= 0 && order < orderButtons.length && orderButtons[order] != null) {
            orderButtons[order].setSelected(true);
        }
        if (ascendingBox != null) {
            ascendingBox.setSelected(getModel().isAscending());
        }
    }

    private static String getString(String key, Locale locale) {
        // With no locale, a missing text comes back as its key; with a locale, a missing bundle or
        // key throws MissingResourceException.
        if (locale == null) {
            return FieldChooserLocale.getString(key);
        }
        return ResourceBundle.getBundle("com.qualara.commoncode.fieldchooser.resource.FieldChooserBundle", locale).getString(key);
    }
}
