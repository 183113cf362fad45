package com.qualara.vis.implementation.swingControllers;

import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.interaction.AnimationTickMethod;

import java.awt.BorderLayout;
import java.awt.Container;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An animation panel that supports manipulation of a time range.
 */
public class ManipulationAnimationPanel extends JPanel {
		
	/** A double slider */
	private final DoubleSlider slider;
	/** Flag indicating the value is changing */
	private boolean isChanged;
	
	/**
	 * Constructor
	 * @param lowValue low seed value for the slider.
	 * @param highValue high seed value for the slider.
	 * @param format for formatting date annotations of the slider.
	 * @param ticks set of date made from data in the source specification.
	 * @param locale most associated with the visualization.
	 * @param tickMethod indicates the method used to choose tick labels along the slider.
	 */
    public ManipulationAnimationPanel(
    		DataValue lowValue, DataValue highValue, DateFormat format, Collection ticks,
    		Locale locale, AnimationTickMethod tickMethod, Map<String, String> annotationMapping) {
    	super(new BorderLayout());
       	
    	setOpaque(false);
    	if (ticks != null) {
    		// Tick data takes priority over the date format; without either, the slider uses the
    		// plain value constructor.
    		slider = new DoubleSlider(ticks, tickMethod, annotationMapping);
    	} else if (format != null) {
    		slider = new DoubleSlider(lowValue, highValue, format, locale, tickMethod);
    	} else {
    		slider = new DoubleSlider(lowValue, highValue, locale, tickMethod);
    	}
    	slider.setOpaque(false);
        add(slider, BorderLayout.CENTER);
    }
    
    /**
     * Returns the default height allocated to the animation panel and time annotations.
     * @return the height.
     */
    public int getDefaultHeight() {
    	// FullAnimationPanel adds its button row height to this value.
    	return 60;
    }
       
    /**
     * Sets the thumb positions of the slider.
     * @param lowValue first handle's model value.
     * @param highValue second handle's model value.
     */
    public void setThumb(DataValue lowValue, DataValue highValue) {
    	slider.setValues(lowValue, highValue);
    }
    
    /**
     * Adds a change listener to the slider with the specified listener.
     * @param listener to attach to the contained slider.
     */
	public void addListener(final ChangeListener listener) {
		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// While the slider is still adjusting, only the flag is raised. The wrapped
				// listener fires only once adjusting ends, which also clears the flag.
				isChanged = true;
				if (!slider.getValueIsAdjusting()) {
			    	isChanged = false;
					listener.stateChanged(e);
				}
			}
		});
	}

	/**
	 * Set flag indicating the state of the changing value.
	 * @param changed whether the value is changing.
	 */
	public void setChanged(boolean changed) {
		this.isChanged = changed;
	}

	/**
	 * Determine whether the slider value is changing.
	 * @return true if the value is changing.
	 */
    public boolean isChanged() {
    	return isChanged;
    }
    
    /**
     * Enable or disable the slider.
     * @param newValue new state of the slider.
     */
    public void setEnabled(boolean newValue) {
    	slider.setEnabled(newValue);
    	super.setEnabled(newValue);
    }
    
    /**
     * Get the start value of the slider.
     * @return the low value.
     */
	public DataValue getLow() {
		return slider.getLowValue();
	}

    /**
     * Get the end value of the slider.
     * @return the high value.
     */
	public DataValue getHigh() {
		return slider.getHighValue();
	}

	/**
	 * Sets the trigger that this animation panel is running.  This is a no-op since
	 * this panel does not have a play button.
	 * @param playing indicates the state of the trigger.
	 */
	public void setPlaying(boolean playing) {
	}

    /**
     * Get the flag indicating whether this animation panel is playing.
     * @return always false. This implementation does not offer play/pause
     *         behavior.
     */
	public boolean isPlaying() {
		return false;
	}
	
	/**
	 * Removes this panel from its parent and unwires its slider.
	 */
	public void unwire() {
		Container parent = this.getParent();
		if (parent != null) {
			parent.remove(this);
		}
		this.remove(slider);
		// The slider is removed, but the listeners added through addListener are not detached from
		// it.
		enable(false);	
	}
	
}
