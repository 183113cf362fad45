/*
 * Palette holding one toggle button that mirrors a boolean show-label flag in the nonparametric
 * model, identified by mapKey. A click writes the button state to the model and fires
 * NPAR_SHOWLABEL, but only when the state differs from the model. update pulls the model state
 * back into the button; NparHypothesisTestView calls it each time it rebuilds its palette list.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

class NparShowLabelPalette extends ViewCustomPaletteComponent
{
  final NparModel nparModel;
  final String mapKey;
  JToggleButton button;

  NparShowLabelPalette(DataModel dataModel, final String mapKey, String resourceKey)
  {
    super(dataModel, ModelViewerInternationalization.getLocalizedMessage("showLabelPaletteName", dataModel.getUiLocale()));
    this.mapKey = mapKey;
    this.nparModel = dataModel.getNparModel();
    String displayName = ModelViewerInternationalization.getLocalizedMessage(resourceKey, dataModel.getUiLocale());
    // The mnemonic index from the resources is used both to decorate the label text and as the
    // button's mnemonic.
    int mnemonicIndex = ModelViewerInternationalization.getMnemonicKey(resourceKey, dataModel.getUiLocale());
    this.button = new JToggleButton(ModelViewerInternationalization.getLabelWithMnemonic(displayName, mnemonicIndex));
    this.button.setMnemonic(mnemonicIndex);
    this.button.setOpaque(false);
    this.button.setBorder(new EmptyBorder(2, 5, 2, 5));
    this.button.setFocusPainted(true);
    this.button.setRolloverEnabled(true);
    this.button.setBorderPainted(false);

    // The displayed mnemonic position is found by searching the display name for the localized
    // text under resourceKey plus "_KEY". When that text is not found, the index is left at its
    // default.
    int mnumonicIndexInLabel = displayName.indexOf(ModelViewerInternationalization.getLocalizedMessage(resourceKey + "_KEY", dataModel.getUiLocale()));
    if (mnumonicIndexInLabel != -1)
    {
      this.button.setDisplayedMnemonicIndex(mnumonicIndexInLabel);
    }

    // The button starts in the model's current state for this key.
    this.button.setSelected(this.nparModel.getShowLabel(this.mapKey));

    this.button.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent event)
      {
        // Comparing with the model first prevents a change event when the button already matches
        // it.
        if (NparShowLabelPalette.this.nparModel.getShowLabel(NparShowLabelPalette.this.mapKey) != NparShowLabelPalette.this.button.isSelected())
        {
          NparShowLabelPalette.this.nparModel.setShowLabel(NparShowLabelPalette.this.mapKey, NparShowLabelPalette.this.button.isSelected());
          dataModel.fireDataModelChange(DataModelChangeType.NPAR_SHOWLABEL);
        }
      }
    });
    add(this.button);
  }

  /**
   * Sets the button from the model only when the two differ, so an unchanged state causes no extra
   * selection call.
   */
  public void update()
  {
	if (this.nparModel.getShowLabel(this.mapKey) != this.button.isSelected())
    {
      this.button.setSelected(this.nparModel.getShowLabel(this.mapKey));
    }
  }
}
