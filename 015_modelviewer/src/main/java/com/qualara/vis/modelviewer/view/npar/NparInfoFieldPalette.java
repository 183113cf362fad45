/*
 * Palette with a label and a combo box for picking one data field from a supplied list. A pick is
 * written to the nonparametric model's selected field and fires NPAR_CHANGE_FIELDINFO. The combo
 * starts on the model's current field and shows each entry through an inner renderer that displays
 * the field's display name.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

public class NparInfoFieldPalette extends ViewCustomPaletteComponent
{
  public NparInfoFieldPalette(DataModel dataModel, List<DataField> fields)
  {
    super(dataModel, ModelViewerInternationalization.getLocalizedMessage("fieldPaletteName", dataModel.getUiLocale()));
    setName(ModelViewerInternationalization.getLocalizedMessage("fieldPaletteName", dataModel.getUiLocale()));
    // The label text is built from a localized pattern that receives ": " as its parameter.
    JLabel l = new JLabel(ModelViewerInternationalization.getLocalizedMessage("fieldPaletteLabel", new String[] { ": " }, dataModel.getUiLocale()));
    JComboBox comboBox = makeComboBox(fields);
    // Links the label and combo box for accessibility under the "fieldPalette" key.
    ModelViewerInternationalization.makeComponentAccessible(comboBox, l, "fieldPalette", dataModel.getUiLocale());
    add(l);
    add(comboBox);
  }

  private JComboBox makeComboBox(List<DataField> dataFields)
  {
    final JComboBox comboBox = new JComboBox();
    NparModel nparModel = dataModel.getNparModel();
    comboBox.setRenderer(new InfoFieldPaletteListCellRenderer());
    comboBox.setModel(new DefaultComboBoxModel(dataFields.toArray()));

    // The initial selection is made before the action is attached, so setting it does not write
    // back to the model or fire a change.
    comboBox.setSelectedItem(nparModel.getSelectedField());
    
    comboBox.setAction(new AbstractAction()
    {
      public void actionPerformed(ActionEvent e)
      {
        // The selected item is cast to DataField, which holds because the combo model is built
        // only from the supplied field list.
        dataModel.getNparModel().setSelectedField((DataField)comboBox.getSelectedItem());
        dataModel.fireDataModelChange(DataModelChangeType.NPAR_CHANGE_FIELDINFO);
      }
    });

    return comboBox;
  }

  final class InfoFieldPaletteListCellRenderer extends DefaultListCellRenderer
  {
    InfoFieldPaletteListCellRenderer()
    {
    }

    /**
     * Replaces the default text with the field's display name while keeping the default renderer's
     * selection and focus styling.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

      label.setText(((DataField)value).getDisplayName());

      return label;
    }
  }
}
