/*
 * Base for compact, non-resizable toolbars. The constructor passes resizable as false, lets the
 * subclass fill itself through build, then sets a leading FlowLayout with a 1-pixel horizontal gap
 * and no vertical gap. Helpers build icon buttons, plain styled buttons and toggle buttons with
 * optional tooltips.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.StatefulAction;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.FlowLayout;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;

public abstract class Palette extends GraphboardToolBar
{
  protected Palette(String name, Graphboard graphboard, Behavior defaultAvailability)
  {
    super(name, graphboard, false, defaultAvailability);
    // build runs before subclass fields are initialized and before the FlowLayout is set; the
    // components it adds are laid out by the FlowLayout once it is in place.
    build(graphboard);
    setLayout(new FlowLayout(FlowLayout.LEADING, 1, 0));
  }

  protected abstract void build(Graphboard graphboard);

  protected JButton makeImageButton(Action action, String fileName, String toolTip)
  {
    JButton b = new JButton(action);
    try
    {
      // The absolute path resolves the same way whatever package the subclass is in. On failure,
      // palette styling is skipped too, because that call is inside the try.
      java.net.URL imgURL = getClass().getResource("/com/qualara/vis/graphboard/palette/resource/" + fileName);
      BufferedImage image = ImageIO.read(imgURL);
      b.setIcon(new ImageIcon(image));
      PaletteItem.setPaletteStyleOnButton(b);
    }
    catch (Exception e) {;} // should fall back to 'text' buttons.
    if (toolTip != null)
      b.setToolTipText(toolTip);
    return b;
  }

  protected JButton makeImageButton(Action action, String toolTip)
  {
    JButton button = new JButton(action);
    PaletteItem.setPaletteStyleOnButton(button);
    if (toolTip != null)
      button.setToolTipText(toolTip);
    return button;
  }

  protected JToggleButton makeToggleButton(StatefulAction action, String toolTip)
  {
    // ToggleRespectingUI wraps the StatefulAction; the tooltip is set only when one is given.
    JToggleButton button = new ToggleRespectingUI(action);
    if (toolTip != null)
      button.setToolTipText(toolTip);
    return button;
  }

  protected void addButton(Action action, String toolTipTag)
  {
    // The tooltip is looked up by tag. The button gets the Enter key binding and, through add, F1.
    JButton button = makeImageButton(action, PaletteInternationalization.UiBundle.getString(toolTipTag));
    UiHelper.addEnterKeyToToggleButton(button);
    add(button);
  }
}
