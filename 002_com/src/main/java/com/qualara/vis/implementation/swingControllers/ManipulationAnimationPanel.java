package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.specification.DataValue;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.util.Locale;
import java.util.SortedSet;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel holding a slider for choosing a low and a high value.
 */
public class ManipulationAnimationPanel extends JPanel {

   private final DoubleSlider slider;


   /**
    * Create a new panel to control low/high values
    * @param locale used to format data display
    */
   public ManipulationAnimationPanel(DataValue start, DataValue end, DateFormat dateFormat, SortedSet categories, Locale locale) {
      super(new BorderLayout());
      setOpaque(false);
      // Categories take precedence over a date format, and a date format over a plain numeric
      // range; start and end are ignored when categories are given.
      if (categories != null) {
         slider = new DoubleSlider(categories);
      } else if (dateFormat != null) {
         slider = new DoubleSlider(start, end, dateFormat, locale);
      } else {
         slider = new DoubleSlider(start, end, locale);
      }
      slider.setOpaque(false);
      add(slider, BorderLayout.CENTER);
   }

   /**
    * Desired height of this component
    */
   @SuppressWarnings("static-method")
   public int getDefaultHeight() {
      return 60;
   }

   /**
    * Update the low and high values of the slider.
    */
   public void setThumb(final DataValue begin, final DataValue end) {
      slider.setValues(begin, end);
   }

   public void addListener(final ChangeListener listener) {
      // Changes are passed on only when dragging ends, so the listener sees final values and is
      // not called for each intermediate position.
      slider.addChangeListener(new ChangeListener(){
         public void stateChanged(ChangeEvent e) {
            if (! slider.getValueIsAdjusting()) {
               listener.stateChanged(e);
            }
         }});
   }

   @Override
   public void setEnabled(boolean enabled) {
      // The slider is disabled explicitly, because JPanel.setEnabled does not pass the state on to
      // child components.
      slider.setEnabled(enabled);
      super.setEnabled(enabled);
   }

   public DataValue getLow() {
      return slider.getLowValue();
   }
   public DataValue getHigh() {
      return slider.getHighValue();
   }

   /**
    * Has no effect; the panel shows the same whether or not it is playing.
    */
   public void setPlaying(boolean b) {
   }
}
