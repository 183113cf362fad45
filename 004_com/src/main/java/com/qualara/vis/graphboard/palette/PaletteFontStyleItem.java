/*
 * Drives a palette toggle button that switches text between italic and regular font style.
 * setFontAttributeAndUpdateButton reads the style from a StyleSpecification into fontStyle.
 * updateMainButton then gives the button the opposite style as its command and selects it when the
 * current style is italic. The button starts disabled and is enabled once a style has been
 * applied.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.specification.style.FontStyleType;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.image.BufferedImage;

public class PaletteFontStyleItem extends PaletteFontItem {

  /**
   * Current style as a FontStyleType string, returned as the item's action command; the button's
   * own command instead names the style a press switches to.
   */
  private String fontStyle;
  private String italic = FontStyleType.ITALIC.toString();
  private String plain = FontStyleType.REGULAR.toString();

  public PaletteFontStyleItem(StatefulAction abstractAction, Graphboard graphboard){
      super("font-style",abstractAction,null,graphboard);
      makeMainButton(abstractAction);
  }

  @Override
  protected BufferedImage createImage() {
    return null;
  }

  private void makeMainButton(StatefulAction abstractAction) {
    mainButton = new ToggleRespectingUI(abstractAction);
    updateMainButton();
    mainButton.setActionCommand(italic);
    mainButton.setEnabled(false);
  }

  private void updateMainButton(){
    if (italic.equals(fontStyle)){
      mainButton.setActionCommand(plain);
      mainButton.setSelected(true);
    } else {
      mainButton.setActionCommand(italic);
      mainButton.setSelected(false);
    }
  }

  @Override
  public String getActionCommand() {
    return fontStyle;
  }

  @Override
  public void setActionCommand(String aString) {
    fontStyle = aString;
  }

  @Override
  protected void setFontAttributeAndUpdateButton(StyleSpecification styleSpecification){
      //when nothing is passed in, we set the font to not-italic.
      fontStyle = plain;
      if (styleSpecification != null && styleSpecification instanceof StyleSpecification){
          FontStyleType t = styleSpecification.getFontStyle();
          // A specification with no font style keeps regular; an ITALIC one makes the button
          // selected with command regular.
          fontStyle = t == null?fontStyle:t.toString();
      }
      updateMainButton();
      mainButton.setEnabled(true);
  }

}
