package com.qualara.commoncode.fieldchooser.component;

import com.qualara.commoncode.fieldchooser.model.FieldComboBoxModel;

import javax.swing.JComboBox;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A combo box that offers the fields of a {@link FieldComboBoxModel}.
 */
public class FieldComboBox extends JComboBox {

    public FieldComboBox(FieldComboBoxModel model) {
        this(model, false);
    }

    /**
     * @param model the fields offered
     * @param updateSelectionModel if true, when the model gets a new field set the field of the
     *        same name in it is selected again
     */
    public FieldComboBox(final FieldComboBoxModel model, boolean updateSelectionModel) {
        super(model);
        if (updateSelectionModel) {
            model.addListDataListener(new ListDataListener() {
                // Kept between events: the name seen at the last selection change.
                private String selectedName;

                public void contentsChanged(ListDataEvent e) {
                    Object selected = model.getSelectedItem();
                    // An event with index0 -1 records the name of the selected field, or null when
                    // none is selected. Other content changes try to restore that name.
                    if (e.getIndex0() == -1) {
                        selectedName = selected == null ? null : ((Field) selected).getName();
                    } else if (selected == null && selectedName != null) {
                        // The field of that name is selected again only if that same instance is
                        // in the list. Equality is not enough.
                        Field field = model.getFieldSet().get(selectedName);
                        for (int i = 0; field != null && i < model.getSize(); i++) {
                            if (model.getElementAt(i) == field) {
                                model.setSelectedItem(field);
                                break;
                            }
                        }
                    }
                }

                public void intervalAdded(ListDataEvent e) {
                }

                public void intervalRemoved(ListDataEvent e) {
                }
            });
        }
    }
}
