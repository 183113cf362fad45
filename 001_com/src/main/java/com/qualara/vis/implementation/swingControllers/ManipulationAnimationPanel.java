/*
 * Wraps one DoubleSlider in a border-layout panel and exposes the low and high data values of its
 * range. The constructor picks the slider kind: category ticks when categories are given, else
 * date-formatted values when a format is given, else plain values. Listeners added through
 * addListener hear about a change only once the slider stops adjusting, and isChanged stays true
 * during a drag in between.
 */
package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DurationUnitType;
import com.qualara.vis.specification.format.DateTimeType;
import com.qualara.vis.specification.interaction.AnimationTickMethod;
import com.qualara.vis.util.Copyright;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/*
 ** A UI Component used by the controller panel to provide an interactive
 ** way to view and manipulate a range of values with a double slider.
 **/
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class ManipulationAnimationPanel extends JPanel {

  private final DoubleSlider slider;

  /**
   * True while a drag is changing the slider and the final change has not been passed on yet;
   * callers may also set it directly.
   */
  private boolean isChanged;

  public ManipulationAnimationPanel(final DataValue min, final DataValue max, final DateFormat axisFormat,
          final SortedSet<String> tickMarkCategories, final Locale locale,
          final AnimationTickMethod tickMethod,
          final Map<String, String> categoryToLabelMap, final DurationUnitType durationUnits,
          final DateTimeType dateTimeUnits) {
    super(new BorderLayout());
    setOpaque(true);
    // Categories take precedence over axisFormat, and min and max are not passed to the category
    // slider.
    if (tickMarkCategories != null) {
      slider = new DoubleSlider(tickMarkCategories, tickMethod, categoryToLabelMap);
    } else if (axisFormat != null) {
      slider = new DoubleSlider(min, max, axisFormat, locale, tickMethod, durationUnits, dateTimeUnits);
    } else {
      slider = new DoubleSlider(min, max, locale, tickMethod);
    }
    add(slider, BorderLayout.CENTER);
  }

  public int getDefaultHeight() {
    // A fixed height in pixels that does not depend on the slider's contents.
    return 60;
  }

  public void setThumb(final DataValue min, final DataValue max) {
    slider.setValues(min, max);
  }

  public void addListener(final ChangeListener listener) {
    // Each call registers its own wrapper on the slider, so adding the same listener twice
    // notifies it twice.
    slider.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        isChanged = true;
        // During a drag the track listener keeps valueIsAdjusting true, so events only set the
        // flag. The change event fired when the drag ends reaches the listener and clears the
        // flag.
        if (!slider.getValueIsAdjusting()) {
          isChanged = false;
          listener.stateChanged(e);
        }
      }
    });
  }

 public void setChanged(boolean tf) {
  isChanged = tf;
 }

  public boolean isChanged() {
    return isChanged;
  }

  public void setEnabled(boolean tf) {
    // Both the slider and the panel are switched, so the slider stops taking input and paints in
    // its disabled colours.
    slider.setEnabled(tf);
    super.setEnabled(tf);
  }

  public DataValue getLow() {
    return slider.getLowValue();
  }

  public DataValue getHigh() {
    return slider.getHighValue();
  }

  public void setPlaying(boolean tf) {
  }

  public boolean isPlaying() {
    return false;
  }

  public void unwire() {
    Container parent = getParent();
    if (parent != null) {
      parent.remove(this);
    }
    // Detaches the panel from its parent and drops the slider; super.setEnabled disables only the
    // panel itself.
    remove(slider);
    super.setEnabled(false);
  }

}
