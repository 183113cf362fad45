/*
 * Drives a palette toggle button for underlining text. currentType holds the underline type taken
 * from a StyleSpecification or set through setActionCommand. updateMainButton turns a null type
 * into NONE, then gives the button the opposite type as its command and selects it only for
 * UNDERLINE. The button stays disabled until setFontAttributeAndUpdateButton has applied a style.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.specification.style.FontUnderlineType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.image.BufferedImage;

public class PaletteFontUnderlineItem extends PaletteFontItem {

  private FontUnderlineType currentType;

  public PaletteFontUnderlineItem(StatefulAction abstractAction,
                                  Graphboard graphboard) {
      super("font-underline", abstractAction, null, graphboard);
      makeMainButton(abstractAction);

  }

  @Override
  protected BufferedImage createImage() {
      return null;
  }

  /**
   * The main button by default has the FontUnderlineType Underline
   * as the action command. If it is pressed, it will toggle to
   * having the FontUnderlineType None as the action command. The
   * button is selected iff the currentType is FontUnderlineType.Underline
   */
  private void makeMainButton(StatefulAction abstractAction) {
    mainButton = new ToggleRespectingUI(abstractAction);
    setPaletteStyleOnButton(mainButton);
    updateMainButton();
    mainButton.setEnabled(false);
  }

  private void updateMainButton(){
    // Null here means no specification or no underline type was known; treating it as NONE also
    // means getActionCommand has a non-null type to read afterwards.
    if (currentType == null){
      currentType = FontUnderlineType.NONE;
    }
    if (currentType == FontUnderlineType.UNDERLINE){
      mainButton.setActionCommand(FontUnderlineType.NONE.toString());
      mainButton.setSelected(true);
    } else {
      mainButton.setActionCommand(FontUnderlineType.UNDERLINE.toString());
      mainButton.setSelected(false);
    }
  }


  @Override
  public String getActionCommand(){
      return currentType.toString();
  }

  @Override
  public void setActionCommand(String aString){
      // A null command leaves currentType null until the next updateMainButton call turns it into
      // NONE.
      if (aString == null){
          this.currentType = null;
      } else {
          currentType = FontUnderlineType.get(aString);
      }
  }

  @Override
  protected void setFontAttributeAndUpdateButton(StyleSpecification styleSpecification){
      if (styleSpecification != null){
          // For example, UNDERLINE here makes updateMainButton select the button and set its
          // command to NONE, so a press removes the underline.
          currentType = styleSpecification.getFontUnderlineType();
      } else {
          currentType = null;
      }
      updateMainButton();
      mainButton.setEnabled(true);
  }

}
