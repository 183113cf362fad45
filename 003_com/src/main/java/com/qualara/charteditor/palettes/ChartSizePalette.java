/*
 * Shows and applies the outer size of the whole chart frame. loadData reads the frame's pixel
 * width and height from the editor, lets ChartSizePaletteModel convert them to the user's unit,
 * and has the view fill its spinners. apply goes the other way: it copies the spinner values into
 * the model, converts them back to pixels and creates a ChartOuterFrameCoordsEdit with them. The
 * model and view are created and linked in the constructor and shared by both paths.
 */
package com.qualara.charteditor.palettes;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.datamodel.ChartOuterFrameCoordsEdit;
import com.qualara.vis.specification.AbstractSpecification;

import java.awt.event.ActionListener;

public class ChartSizePalette extends Palette{

  public ChartSizePalette(EditorInfo info, ActionListener a) {
    super(-1, 208, info,a);
    ChartSizePaletteModel model = new ChartSizePaletteModel();
    setModel(model);
    ChartSizePaletteView view = new ChartSizePaletteView(-1, a);
    setView(view);
    view.setModel(model);
  }

  public void apply() {
    float dWidth, dHeight;
    //update the model with the View's latest:
    ((ChartSizePaletteView) getView()).updateModel();

    ChartSizePaletteModel hldr =
      (ChartSizePaletteModel) getModel();

    //now, in pixels:
    dWidth = hldr.getPxWidth();
    // Both pixel values are truncated by the int casts below, so 300.8 px becomes 300.
    dHeight = hldr.getPxHeight();

    //Perform Editorial:
    new ChartOuterFrameCoordsEdit(editorInfo, (int)dWidth, (int)dHeight);

    editorInfo.setChartDirt(true);
  }

  public void loadData() {
    loadData(editorInfo.getEditor().getFrameWidth(),
             editorInfo.getEditor().getFrameHeight());
  }

  private void loadData(int nWidth, int nHeight) {

    ChartSizePaletteModel hldr =
      (ChartSizePaletteModel) getModel();
    hldr.loadData(nWidth, nHeight);
    ChartSizePaletteView vu = (ChartSizePaletteView) getView();
    vu.loadView();
    // Loading clears the modified state so that the loaded size is not treated as an edit.
    super.setModifiedState(false);
  }

  public void initialize() {

  }

  /**
   * Method for DoesPaletteApply to be used.
   * Always return true as Chart size applies everywhere
   */
  public boolean doesPaletteApply(ISelectedItem item, AbstractSpecification spec, String prop){
    return true;
  }

  public void setEnableState() {
    //not relevant
  }

  public String getTabTitle() {
    return UILocale.getLabel("ChartSizePaletteTab");
  }
}
