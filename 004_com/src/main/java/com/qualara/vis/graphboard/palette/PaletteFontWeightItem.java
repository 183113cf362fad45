/*
 * Drives a palette toggle button that switches text between bold and regular weight. fontWeight
 * holds the current weight string read from a StyleSpecification. updateMainButton gives the
 * button the opposite weight as its command and selects it when the weight is bold. The button is
 * disabled until setFontAttributeAndUpdateButton has applied a style.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.specification.style.FontWeightType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.image.BufferedImage;

public class PaletteFontWeightItem extends PaletteFontItem {

  private String fontWeight, bold, plain;

  public PaletteFontWeightItem(StatefulAction abstractAction, Graphboard graphboard) {
      super("font-weight", abstractAction, null, graphboard);
      // bold and plain must be set before makeMainButton, since updateMainButton calls bold.equals
      // and would fail on a null field.
      bold = FontWeightType.BOLD.toString();
      plain = FontWeightType.REGULAR.toString();
      makeMainButton(abstractAction);
  }

  @Override
  protected BufferedImage createImage() {
      return null;
  }

  private void makeMainButton(StatefulAction abstractAction) {
    mainButton = new ToggleRespectingUI(abstractAction);
    setPaletteStyleOnButton(mainButton);
    updateMainButton();
    mainButton.setActionCommand(bold);
    mainButton.setEnabled(false);
  }

  private void updateMainButton(){
    if (bold.equals(fontWeight)){
      mainButton.setActionCommand(plain);
      mainButton.setSelected(true);
    } else {
      mainButton.setActionCommand(bold);
      mainButton.setSelected(false);
    }
  }

  @Override
  public String getActionCommand() {
    return fontWeight;
  }

  @Override
  public void setActionCommand(String aString) {
    fontWeight = aString;
  }

  @Override
  protected void setFontAttributeAndUpdateButton(StyleSpecification styleSpecification){
      //when nothing is passed in, we set the font to not-bold.
      fontWeight = plain;
      if (styleSpecification != null && styleSpecification instanceof StyleSpecification){
          FontWeightType t = styleSpecification.getFontWeight();
          // A specification without a weight keeps regular, leaving the button unselected with
          // command bold.
          fontWeight = t == null?fontWeight:t.toString();
      }
      updateMainButton();
      mainButton.setEnabled(true);
  }

}
