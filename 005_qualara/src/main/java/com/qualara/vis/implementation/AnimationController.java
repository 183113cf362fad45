/*
 * Drives an animation control for a visualization by reading the first AnimationSpecification in
 * its specification. It scans the named column of the specification's source to set a start, an
 * end and a step, as dates, numbers or ordered categories, and builds a Swing panel laid over the
 * component: a full player or a manipulation slider. Each step, button press or slider move shifts
 * a window that runs from current to current plus delta. That window is pushed either as a filter
 * on a FilteredSource or as a 0/1 per-row augmentation on a BrushingSource, and then the hit
 * detector is invalidated. Build callbacks, the refresh thread and Swing listeners all share this
 * state, and several paths synchronize on the controller. Data setup is lazy: ensureReady scans
 * the data whenever start is null, and finishedBuild re-checks the specification after every
 * build.
 */
package com.qualara.vis.implementation;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.swingControllers.FullAnimationPanel;
import com.qualara.vis.implementation.swingControllers.ManipulationAnimationPanel;
import com.qualara.vis.model.data.domain.DataDomain;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.data.source.FilteredSource;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.model.data.source.WrappedSource;
import com.qualara.vis.model.scales.EndpointMethod;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.SortMethodType;
import com.qualara.vis.specification.facet.VariableReferenceSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.AnimationTickMethod;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.OrderedSet;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.RangeExpander;
import com.qualara.vis.util.StringComparator;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

@SuppressWarnings("serial")
public class AnimationController extends AbstractController implements BuildReporter {

	/**
	 * Date pattern from the specification; when null and the column type is not a date, the column
	 * is treated as categorical or numeric instead of as dates.
	 */
	private String inputDateFormatPattern;
	private String sourceColumn;
	private FrameSpecification targetFrame;
	private Calendar calendar;
	private AnimationSpecification specification;
	private ManipulationAnimationPanel panel;
	/**
	 * start and end bound the animated range; a null start marks the data as not yet scanned,
	 * which ensureReady and updateSpecification both test.
	 */
	private DataValue start;
	private DataValue end;
	/**
	 * Width of the window: SECONDS or DAYS for dates, DOUBLE for numbers, and a DOUBLE count of
	 * category positions for categories.
	 */
	private DataValue delta;
	/**
	 * Lower edge of the window that is filtered or brushed.
	 */
	private DataValue current;
	private DateFormat dateFormat;
	/**
	 * Ordered category values; add, subtract and updateFilter walk this set for STRING values.
	 */
	private SortedSet<String> categories;
	private boolean playing;
	/**
	 * Raised while synchronizeSlider moves the thumb, so the panel listener does not treat that
	 * move as a user change.
	 */
	private boolean doNotPropagate;
	/**
	 * Time of the last accepted step, used to throttle step to one call per 500 ms.
	 */
	private long lastStepTime;
	private boolean needsPlacement;
	/**
	 * Start and end taken from the specification; ensureReady converts them to the column's value
	 * type after the scan.
	 */
	private DataValue initialStart;
	private DataValue initialEnd;
	/**
	 * Maps a category value to a display label taken from a label column.
	 */
	private Map<String,String> relabels;
    /**
     * True from a specification replacement until the next finished build; placePanel does nothing
     * while it is set.
     */
    private boolean isChanged;
    private RefreshThread animationThread;
    /**
     * Set when step() ran, so finishedBuild knows to move the slider thumb once the build is done.
     */
    private boolean isStep;
    private boolean isDataEmpty;
    private boolean isOnPanel;
    /**
     * Cursor saved on entering the panel and restored on leaving it.
     */
    private Cursor userCursor;

    /**
     * Registers for specification events before reading the current specification, then registers
     * for build events. The US-locale Calendar does the date arithmetic in add and subtract.
     */
    public AnimationController(VisualizationComponentImpl component) {
        super(component, 300);
        component.addListener(this);
        calendar = Calendar.getInstance(Locale.US);
        initialize(getAnimationSpecification());
        component.addBuildListener(this);
	}

    public MouseMotionListener getMouseMotionListener() {
        return this;
    }

	/**
	 * Returns the first AnimationSpecification found among the specification's descendants, or
	 * null when there is none or no visualization yet.
	 */
	private AnimationSpecification getAnimationSpecification() {
        if( component != null && component.getVisualization() != null ) {
            AnimationSpecification[] specs = (AnimationSpecification[]) component.getVisualization().getSpecification().findDescendantsOfType(AnimationSpecification.class);
            return specs.length > 0 ? specs[0] : null; 
        } else {
            return null;
        }
	}

	/**
	 * Copies the configuration out of the specification; a null specification clears everything
	 * instead. It becomes active only if the notification allows it and the specification's flag
	 * is null or true.
	 */
	private void initialize(AnimationSpecification specification) {
		if (specification == null) {
			clearAll();
			Log.finer("Initialized cleared - no specification");
			return;
		}
		this.sourceColumn = specification.getSourceColumnName();
		this.initialStart = specification.getStart();
		this.initialEnd = specification.getEnd();
		// The specification's delta is taken only while no data has been scanned, so a delta
		// derived from the data or set by the panel is not overwritten.
		if (this.start == null) this.delta = specification.getDelta();
		this.targetFrame = specification.getTargetFrame();
		this.inputDateFormatPattern = specification.getInputDateFormatPattern();
		this.specification = specification;
		Boolean active = specification.isActive();
		setActiveWithoutUpdatingSpecifiation(getNotification().shouldBeActive(this) && (active == null || active));
		needsPlacement = true;
		Log.finer("Initialized based on " + specification);	
	}

	/**
	 * Resets every value derived from the data; the null start forces the next ensureReady to
	 * rescan.
	 */
	private void clearState() {
		this.initialStart = null;
		this.initialEnd = null;
		this.start = null;
		this.end = null;
		this.delta = null;
		this.categories = null;
		this.dateFormat = null;
		this.current = null;
		this.relabels = null;
		this.isDataEmpty = true;
	}

	/**
	 * Also drops the specification-derived configuration and ends with active and isDataEmpty both
	 * false.
	 */
	private void clearAll() {
		clearState();
		this.sourceColumn = null;
		this.targetFrame = null;
		this.inputDateFormatPattern = null;
		this.specification = null;
		this.needsPlacement = false;
		this.active = false;
		this.isDataEmpty = false;
	}

	
    /**
     * Called repeatedly to advance a playing animation. It returns false when inactive, not
     * playing, or within 500 ms of the last accepted step: steps at 0 ms and 300 ms give true then
     * false, and a third at 600 ms gives true.
     */
    public boolean step() throws VisualizationException {

    	if( !this.active || !this.playing ) {
    		return false;
    	}
    	
        Log.finer("Start");
        long now = System.currentTimeMillis();
        if (now - lastStepTime < 500) {
            return false;
        }
        lastStepTime = now;
        isStep = true;
        doSingleStep(true);
        // Wraps back to the start once the moved window has passed the end.
        if (after(current, end)) current = start;
        
        Log.finer("Finished active step");
        
        return true;
    }

	void setAnimationThread(RefreshThread thread) {
		this.animationThread = thread;
	}

	/**
	 * Attaches the panel when it becomes active and detaches it when inactive; the panel shows
	 * playing only when both active and playing hold.
	 */
	private void setActiveWithoutUpdatingSpecifiation(boolean active) {
		this.active = active;
		
		if( panel != null ) {
			if( this.active && panel.getParent() == null ) {
				Log.finer("adding panel to component");
				addToMainPanel();
			} else if( !this.active && panel.getParent() != null ) {
			    component.getJComponent().remove(panel);
			}
			
			panel.setEnabled(active);
			panel.setPlaying(this.active && this.playing);
		}
	}

	/**
	 * Unlike the method it calls, also pushes the current window to the filter or brushing source.
	 */
	public void setActive(boolean active) {
	    Log.finer("setActive " + active);
	    setActiveWithoutUpdatingSpecifiation(active);
	    updateSpecification();
	    Log.finer("done setActive");
	}
	
    /**
     * Does no drawing with the graphics; it only re-places the panel if placement was flagged.
     */
    public void paintOverlay(Graphics2D g2D) {
        if (specification == null) {
            debug("AC paintOverlay XXXXXXXXXXX not shown");
            return;
        }
        
        debug("AC paintOverlay");
        
        placePanel();
	}

	/**
	 * May trigger the data scan and panel creation through ensureReady, and keeps the panel
	 * disabled while inactive.
	 */
	public void paintOverlayInactive(Graphics2D g2D) {
	    if (specification == null) {
	        debug("AC paintOverlayInactive  -- not shown");
	        return;
	    }
	    
	    debug("AC paintOverlayInactive  - shown");
        ensureReady();
        
        if (panel != null && panel.isEnabled()) {
            Log.finer("panel was enabled when it should not have been");
            panel.setEnabled(false);
        }
        placePanel();
	}

    public MouseListener getMouseListener() {
        return null;
    }

    /**
     * Claims a mouse event only when active and the point lies inside the panel's bounds.
     */
    public boolean shouldDispachToComponentNow(MouseEvent e) {

        if (!active) {
             return false;
        }

        return (panel != null && panel.getBounds().contains(e.getPoint()) ? true : false);
    }

    public boolean canBeReused() {
        return true;
    }

    public JComponent getComponent() {
        return panel;
    }
	    
    public void specificationChanged(SpecificationChangeEvent e) {
        Log.finer("Flag panel as needing to be placed");
        debug("AC specification was changed");
        needsPlacement = true;
    }
    
    /**
     * Drops all state and the panel; isChanged blocks placement until finishedBuild runs.
     */
    public void specificationWasReplaced() {
        Log.finer("Flag panel as needing to be placed");
        debug("AC specification was replaced");
        synchronized( this ) {
            clearAll();
            removeControls();
            needsPlacement = true;
            isChanged = true;
        }
    }

    public void sizeChanged() {
        Log.finer("Flag panel as needing to be placed");
        debug("AC sizeChanged");
        synchronized( this ) {
            needsPlacement = true;
        }
    }

    public void startingBuild() {
    }
    
    /**
     * Runs under the controller's lock, so the specification swap, the release of the waiting
     * refresh thread and the slider sync happen together.
     */
    public void finishedBuild() {

        debug("AC finishedBuild");
        
        synchronized( this ) {
            isChanged = false;
            reInitialize();
            if( animationThread != null ) {
                // Allows animation player to continue now that build is complete.
                animationThread.setAwaitingBuild(false);
            }
            
            if( isStep ) {
                // A step was done before the build completed so synchronize the slider now.
                synchronizeSlider();
                isStep = false;
            }
        }
        
    }

    /**
     * Has an empty body, so every debug call has no effect.
     */
    private void debug(String message) {
    }

    /**
	 * A build just finished.  If the specification has changed reinitialize then, otherwise just make sure things are ready.
	 */
	private void reInitialize() {

	    // Get the new spec that resulted from the new visualization.  It may be null.
	    AnimationSpecification newSpec = getAnimationSpecification();
        
	    // Four cases: no specification before or after (nothing to do), one removed (clear and
	    // drop the panel), one added (set up from scratch), or the same instance (only re-evaluate
	    // activity). A different instance tears everything down and rebuilds.
	    if( newSpec == null && this.specification == null ) {
	        // This controller has not been exercised so no need to check for init.
	        return;
	    } else if( newSpec == null ) {
            // no active animation spec
            initialize(newSpec);
            removeControls();
        } else if( this.specification == null ) {
	        clearAll();
			initialize(newSpec);
			ensureReady();
		} else if( this.specification == newSpec ) {
			Boolean active = this.specification.isActive();
			setActiveWithoutUpdatingSpecifiation(getNotification().shouldBeActive(this) && (active == null || active));
			ensureReady();
		} else {
		    // Just get rid of everything and make way for the new ones.
		    debug("AC else");
			clearAll();
			removeControls();
			initialize(newSpec);
			ensureReady();
		}
	    
	    // Runs in every case but the first; when the specification was removed, initialize(null)
	    // has already cleared it.
	    this.specification = newSpec;
    }

    /**
     * After this, the next ensureReady builds a new panel, because the clearAll that precedes it
     * in each caller leaves start null.
     */
    private void removeControls() {
        debug("AC removed controls");
        unwirePanel();
        this.panel = null;
    }

    private void unwirePanel() {
        if( this.panel == null ) {
            return;
        }
        this.panel.unwire();
    }

	/**
	 * Advances a value by a step of matching unit, for example a DATE plus 6 DAYS adds 518,400,000
	 * ms. For categories it moves forward n positions: with {a,b,c,d}, b plus 2 walks b,c and
	 * returns d. Running out gives a STRING with a null value, which the comparisons below treat
	 * as past the end. Any other pairing of types throws.
	 */
	private DataValue add(DataValue value, DataValue value2) {
		if (value.getType() == DataValueType.DATE && value2.getType() == DataValueType.DAYS) {
			Date date = value.toDate();
			long millis = (long)(value2.toDouble() * 24 * 60 * 60 * 1000);
			calendar.setTimeInMillis(date.getTime()+millis);
			return new DataValue(calendar.getTime());
		}
		else if (value.getType() == DataValueType.DATE && value2.getType() == DataValueType.SECONDS) {
			Date date = value.toDate();
			long millis = (long)(value2.toDouble() * 1000);
			calendar.setTimeInMillis(date.getTime()+millis);
			return new DataValue(calendar.getTime());
		}
		else if (value.getType() == DataValueType.DOUBLE && value2.getType() == DataValueType.DOUBLE) {
			double x = value.toDouble() + value2.toDouble();
			return new DataValue(x);
		}
		else if (value.getType() == DataValueType.STRING && value2.getType() == DataValueType.DOUBLE) {
			Iterator<String> iterator = categories.tailSet(value.toString()).iterator();
			for (int i = 0; i < value2.toDouble(); i ++) {
				if (!iterator.hasNext()) return new DataValue(null, DataValueType.STRING);
				iterator.next();
			}
			if (iterator.hasNext()) {
				return new DataValue(iterator.next().toString(), DataValueType.STRING);
			} else {
				return new DataValue(null, DataValueType.STRING);
			}
		}
		throw new IllegalStateException("Unit mismatch");
	}

	/**
	 * For strings, a null on either side counts as after, so a walk that ran off the end always
	 * wraps.
	 */
	private boolean after(DataValue value, DataValue value2) {
		if (value.getType() == DataValueType.DATE && value2.getType() == DataValueType.DATE) {
			return value.toDate().after(value2.toDate());
		}
		else if (value.getType() == DataValueType.DOUBLE && value2.getType() == DataValueType.DOUBLE) {
			return value.toDouble() > value2.toDouble();
		}
		else if (value.getType() == DataValueType.STRING && value2.getType() == DataValueType.STRING) {
			return value.toString() == null || value2.toString() == null || StringComparator.ASCENDING.compare(value.toString(), value2.toString()) > 0;
		}
		throw new IllegalStateException("Unit mismatch");
	}

	/**
	 * Same as after but also true for equal values.
	 */
	private boolean equalOrAfter(DataValue value, DataValue value2) {
		if (value.getType() == DataValueType.DATE && value2.getType() == DataValueType.DATE) {
			return 0 <= value.toDate().compareTo(value2.toDate());
		}
		else if (value.getType() == DataValueType.DOUBLE && value2.getType() == DataValueType.DOUBLE) {
			return value.toDouble() >= value2.toDouble();
		}
		else if (value.getType() == DataValueType.STRING && value2.getType() == DataValueType.STRING) {
			return value.toString() == null || value2.toString() == null || value.equals(value2) || StringComparator.ASCENDING.compare(value.toString(), value2.toString()) > 0;
		}
		throw new IllegalStateException("Unit mismatch");
	}

	/**
	 * Exceptions, including a unit mismatch, are printed and give false rather than propagating.
	 */
	private boolean before(DataValue value, DataValue value2) {
		try {
			if (value.getType() == DataValueType.DATE && value2.getType() == DataValueType.DATE) {
				return value.toDate().before(value2.toDate());
			}
			else if (value.getType() == DataValueType.DOUBLE && value2.getType() == DataValueType.DOUBLE) {
				return value.toDouble() < value2.toDouble();
			}
			else if (value.getType() == DataValueType.STRING && value2.getType() == DataValueType.STRING) {
				return value.toString() == null || value2.toString() == null || StringComparator.DESCENDING.compare(value.toString(), value2.toString()) > 0;
			}
			throw new IllegalStateException("Unit mismatch");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Rebuilds the value from its string form under the required type; null passes through.
	 */
	private DataValue convert(DataValue input, DataValueType required) {
		if (input == null) return null;
		return new DataValue(input.toString(), required);
	}

	/**
	 * Works only when placement is flagged, a panel exists and no specification replacement is
	 * pending.
	 */
	private void placePanel() {
		
		if (!needsPlacement || panel == null || isChanged) return;
		Log.finer("Setting panel bounds");
		
		FrameSpecification spec = findTargetFrame();
		// With a target frame, the panel covers that frame's screen bounds, but only if the hit
		// detector reports exactly one shape for it; otherwise the bounds stay as they were.
		if (spec != null) {
			HitInfo info = HitInfo.makeSimple(spec);
			Collection<?> shapes = component.getHitDetector().getAllShapesFor(info, true);
			if (shapes.size() == 1) {
				Shape shape = (Shape) shapes.iterator().next();
				Rectangle r = component.getNavigation().fromVisToScreen(shape.getBounds());
				panel.setBounds(r);
			}
		}
		else {
			Dimension size = ((VisualizationComponentImpl)component).getSize();
			// Without a target frame, the panel is a full-width strip along the bottom edge: an
			// 800x600 component with a default height of 40 gives (0, 560, 800, 40).
			panel.setBounds(0, size.height - panel.getDefaultHeight(), size.width, panel.getDefaultHeight());
		}
		
		if( panel.getParent() == null ) {
			Log.finer("Needed to add panel when it already should have been added");
		    addToMainPanel();
		}
		
		Log.finer("revalidating component");
		component.getJComponent().revalidate();
		needsPlacement = false;
	}

	/**
	 * Matches by id against the current specification's frames, so a stale frame object from the
	 * stored reference is not returned.
	 */
	private FrameSpecification findTargetFrame() {
		if (targetFrame != null) {
			for (FrameSpecification frame : component.getVisualization().getSpecification().getFrameSpecifications()) {
				if (frame.getId().equals(targetFrame.getId())) return frame;
			}
		}
		return null;
	}

	/**
	 * Moves current one step and pushes the new window to the data source; the lock keeps it from
	 * interleaving with build callbacks.
	 */
	private void doSingleStep(boolean forward) {
		Log.finest("forward=" + forward);
		synchronized (this) {
			ensureReady();
			DataValue delta = this.delta;
			// A zero DOUBLE step, such as the default for categories, moves by one position; the
			// wrap test below still uses the stored delta.
			if (delta.getType() == DataValueType.DOUBLE && delta.toDouble() == 0) {
				delta = new DataValue(1.0, DataValueType.DOUBLE);
			}
			if (forward) {
				current = add(current, delta);
				// Forward wrap: when the next window would pass the end, categories restart at
				// once, while dates and numbers restart only once current has reached the end.
				// With numbers 0 to 10 and a step of 2, moving from 8 to 10 wraps to 0, but moving
				// from 6 to 8 stays.
				if (after(add(current, this.delta), end)) {
					if (DataValueType.STRING.equals(current.getType())) {
						current = start;
					} else {
						if (equalOrAfter(current, end)) {
							current = start;
						}
					}
				}
			}
			else {
				current = subtract(current, delta);
				// Backward past the start jumps to the last full window, which begins one step
				// before the end.
				if (before(current, start)) current = subtract(end, this.delta);
			}
			updateSpecification();
		}
	}

	/**
	 * Lazily scans the data and builds the panel the first time after a clear; once start is set,
	 * it only re-places a detached panel.
	 */
	private void ensureReady() {
		
		if (panel != null && panel.getParent() == null ) {
		    // Ensure our graphic is positioned.
		    needsPlacement = true;
		    placePanel();
		}

		if (start != null ) {
			return;
		}
		Log.finest("Building buttons");
		AbstractAction playAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				AnimationController.this.setPlaying(!AnimationController.this.playing);
			}
		};
		AbstractAction stepForward = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				AnimationController.this.singleStep(true);
			}
		};
		AbstractAction stepBackward = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				AnimationController.this.singleStep(false);
			}
		};
		Locale locale = specification.getTop().getLocale();
		if (locale == null) {
			locale = Locale.getDefault();
		}
		try {
			initializeData(sourceColumn);
			if (!isDataEmpty) {
				initialStart = convert(initialStart, start.getType());
				initialEnd = convert(initialEnd, start.getType());
				// The specification's start and end narrow the first window. With start 20 and end
				// 30, current is 20 and delta 10. With only an end of 50 and a delta of 10,
				// current is 40, clamped up to start if it falls earlier.
				if (initialStart != null) {
					current = initialStart;
					if (initialEnd != null) {
						delta = subtract(initialEnd, initialStart);
					} else {
						delta = subtract(end, initialStart);
					}
				} else if (initialEnd != null) {
					current = subtract(initialEnd, delta);
					if (before(current, start)) {
						current = start;
					}
				}
			}
		} catch (VisualizationException e) {
			Log.severe("Error initializing: " + e.toString());
		}
		Log.finer("Initializing panel");
		if (!isDataEmpty) {
			AnimationTickMethod animationTickMethod = specification.getAnimationTickMethod();
			// Full animation gets play and step buttons; manipulation gets a slider and never
			// plays; any other mode leaves no panel.
			if (specification.getMode() == AnimationModeType.FULL_ANIMATION) {
				panel = new FullAnimationPanel(playAction, stepForward, stepBackward, start, end, dateFormat, categories, locale, animationTickMethod, relabels);
				initializePanel();
			} else if (specification.getMode() == AnimationModeType.MANIPULATION) {
				panel = new ManipulationAnimationPanel(start, end, dateFormat, categories, locale, animationTickMethod, relabels);
				this.playing = false;
				initializePanel();
			}
			else {
				panel = null;
			}
		}
		updateSpecification();
		Log.finer("Completed initialization giving range [" + start + ", " + end + ']');
		component.refresh();
	}

	/**
	 * Strips FilteredSource layers so the scan does not read through the filter this controller
	 * sets.
	 */
	private Source getBaseSource(Source source) {
		if (source instanceof FilteredSource) {
			FilteredSource filtered = (FilteredSource)source;
			return getBaseSource(filtered.getWrapped());
		} else {
			return source;
		}
	}

	/**
	 * Looks up the specification's source id among the visualization's immediate sources first,
	 * then its user sources.
	 */
	private Source getSource() {
		String id = ((AnimationSpecification)specification).getSource().getId();
		Log.finest("Getting source " + id);
		if (((VisualizationImplementation)component.getVisualization()).getSourceImmediately(id) != null) {
			return ((VisualizationImplementation)component.getVisualization()).getSourceImmediately(id);
		} else {
			return (Source)((VisualizationImplementation)component.getVisualization()).getUserSources().get(id);
		}
	}

	/**
	 * A column is treated as dates when a pattern is given or its type is a date. Otherwise it is
	 * categorical when interval is stronger than its measurement level, and numeric when it is
	 * not.
	 */
	private void initializeData(String name) throws VisualizationException {
		Log.finest("Initializing with column " + name);
		Source source = getBaseSource(getSource());
		Log.finest("Found source " + source);
		VariableType baseType = source.getType()[getColumnIndex(source, name)];
		isDataEmpty = false;
		if (inputDateFormatPattern == null & !baseType.isDate()) {
			SortMethodType sortMethod = specification.getSortMethod();
			SortedSet<String> categories;
			// Natural or unset sorting uses the ascending comparator; DATA uses an OrderedSet; any
			// other method throws BadParameterException.
			if(sortMethod == null || sortMethod.equals(SortMethodType.NATURAL)) {
				categories = new TreeSet<String>(StringComparator.ASCENDING);
			} else if(sortMethod.equals(SortMethodType.DATA)) {
				categories = new OrderedSet<String>();
			} else {
				throw new BadParameterException("sortMethod", sortMethod.toString());
			}
			if (isCategorical(source, name, categories, baseType)) {

			    // With DATA sorting, a matching categorical domain's categories take the place of
			    // those gathered from the rows.
			    if (sortMethod != null && sortMethod.equals(SortMethodType.DATA)){
			        SortedSet<String> dimDomainCategories = findDimensionDomainCategories(name, categories);
			        
			        initializeForCategorical(source, name, dimDomainCategories);
			    } else {
			        initializeForCategorical(source, name, categories);
			    }
			} else {
				initializeForNonDateNumericColumn(source, name);
			}
		} else {
			initializeForDateColumn(source, name);
		}
		current = start;
		// Manipulation mode starts with the window spanning the whole range.
		if (specification.getMode() == AnimationModeType.MANIPULATION) {
			delta = subtract(end, start);
		}
		Log.finest("Done");
	}

	public AnimationSpecification getSpecification() {
	    return this.specification;
	}
	
	/**
	 * Find the correct dimension domain spec and get its categories
	 * 
	 * @param columnName    name of the column being animated
	 * @param categories    default categories gathered from the source
	 * @return the categories from the last matching dimension domain spec if found
	 *         or the categories gathered from the source
	 */
	private SortedSet<String> findDimensionDomainCategories(String columnName, SortedSet<String> categories){
	    
	    SortedSet<String> result = categories;
	    CategoricalDomainSpecification[] catDomainSpecs = 
            (CategoricalDomainSpecification[]) this.specification.getTop().findDescendantsOfType( CategoricalDomainSpecification.class );
        
        for (CategoricalDomainSpecification catSpec : catDomainSpecs) {
            VariableReferenceSpecification[] varRefs = catSpec.getVariableReferences();
            for (VariableReferenceSpecification varRefSpec : varRefs) {
                VariableSpecification varSpec = varRefSpec.getReference();
                
                if (varSpec instanceof SourceVariableSpecification) {
                    
                    String sourceVarName = ((SourceVariableSpecification)varSpec).getSourceName();
                    if (sourceVarName.equals(columnName)) {
                        DataDomain dd = (DataDomain)((VisualizationImplementation)component.getVisualization()).getPool().get(Pool.GENERAL, catSpec.getId());
                        if (null != dd) {
                            result = new OrderedSet<String>(dd.getCategories());
                            // This break leaves only the inner loop, so a later domain
                            // specification can still replace the result.
                            break;
                        }
                    }
                }
            }
        }
        return result;
	}
		
	/**
	 * Empty categories reset the data state and disable the panel. Otherwise start and end are the
	 * first and last categories, and delta becomes a DOUBLE count of positions, 0.0 when none was
	 * given.
	 */
	private void initializeForCategorical(Source source, String name, SortedSet<String> categories) throws VisualizationException {
		Log.finest("Initializing with " + categories);
		this.categories = categories;
		if (categories.isEmpty()) {
			clearState();
			if (panel != null) {
				panel.setEnabled(false);
			}
			return;
		}
		start = new DataValue(categories.first(), DataValueType.STRING);
		end = new DataValue(categories.last(), DataValueType.STRING);
		if(delta == null) {
			delta = new DataValue(0.0);
		} else {
			delta = new DataValue(delta.toDouble(), DataValueType.DOUBLE);
		}
		String[] names = source.getVariables();
		String[] labels = source.getColumnLabels();
		if (labels == null) return;
		for (int i = 0; i < names.length; i ++) {
			if (name.equals(names[i])) {
				// A relabel map is built only when the column's label names another variable of
				// the source.
				if (labels[i] != null && contains(labels[i], names)) {
					makeRelabelMap(source, name, labels[i]);
				}
				return;
			}
		}
	}

	private boolean contains(String target, String[] candidates) {
		for (String candidate : candidates) {
			if (target.equals(candidate)) return true;
		}
		return false;
	}

	/**
	 * Returns -1 when the name is absent.
	 */
	private int getColumnIndex(Source source, String name) {
		String[] names = source.getVariables();
		for (int i = 0; i < names.length; i ++) {
			if (name.equals(names[i])) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Pairs each row's value with its label in the label column; when a value repeats, the last
	 * row's label wins.
	 */
	private void makeRelabelMap(Source source, String name, String labelColumn) throws VisualizationException {
		relabels = new HashMap<String,String>();
		List<String> names = new ArrayList<String>();
		names.add(name);
		names.add(labelColumn);
		Iterator<Row> iterator = source.iterator(names);
		while(iterator.hasNext()) {
			Row row = iterator.next();
			relabels.put(row.getString(name), row.getString(labelColumn));
		}
	}

	/**
	 * Uses the spec's pattern when one is given, else the source's input format for this column.
	 * The range is the earliest and latest parsable date; null and unparsable values are skipped.
	 */
	private void initializeForDateColumn(Source source, String name) throws VisualizationException {
		Log.finest("Initializing on column " + name);
		if (inputDateFormatPattern == null) {
			dateFormat = new SimpleDateFormat(source.getDateInputFormats()[getColumnIndex(source, name)]);
		} else {
			dateFormat = new SimpleDateFormat(inputDateFormatPattern);
		}
		Iterator<Row> iterator = source.iterator(Collections.singleton(name));
		Date min = null;
		Date max = null;
		while(iterator.hasNext()) {
			Row row = iterator.next();
			String value = row.getString(name);
			try {
				if(value != null) {
					Date date = dateFormat.parse(value);
					if (min == null || date.before(min)) {
						min = date;
					}
					if (max == null || date.after(max)) {
						max = date;
					}
				}
			} catch (ParseException e) {
			}
		}
		start = new DataValue(min);
		end = new DataValue(max);
		// Without a given step, one is picked from the span: under 15 s steps by 1 s, under a
		// minute by 5 s, under 10 minutes by 20 s, under an hour by 5 minutes, under a day by an
		// hour, under 3 days by 4 hours, otherwise by a fifth of the days rounded down but at
		// least one day, e.g. 30 days gives 6-day steps.
		if (delta == null) {
			double span = (end.toDate().getTime() - start.toDate().getTime()) / 1000.0;
			double hours = span / (3600);
			double days = hours / 24.0;
			if (span < 15.0) {
				delta = new DataValue(1.0, DataValueType.SECONDS);
			} else if (span < 60.0) {
				delta = new DataValue(5.0, DataValueType.SECONDS);
			} else if (span < 600) {
				delta = new DataValue(20.0, DataValueType.SECONDS);
			} else if (span < 3600) {
				delta = new DataValue(300.0, DataValueType.SECONDS);
			} else if (hours < 24) {
				delta = new DataValue(3600.0, DataValueType.SECONDS);
			} else if (days < 3) {
				delta = new DataValue(3600.0 * 4, DataValueType.SECONDS);
			} else {
				delta = new DataValue(Math.max(1.0, Math.floor(days / 5)), DataValueType.DAYS);
			}
		}
		Log.finest("Chose delta = " + delta);
		start = new DataValue(start.toDate());
		end = new DataValue(end.toDate());
	}

	/**
	 * Scans only while start, delta or end is missing, then widens the column's value range to
	 * nice endpoints. A delta from NiceRange is used only if none was set.
	 */
	private void initializeForNonDateNumericColumn(Source source, String name) throws VisualizationException {
	    
		if ((start == null) || (delta == null) || (end == null)) {
			Log.finest("initializing on column " + name);
			Range range = Range.EMPTY;
			Iterator<Row> iterator = source.iterator(Collections.singleton(name));
			while(iterator.hasNext()) {
				Row row = iterator.next();
				double value = row.getDouble(name);
				range = range.union(value);
			}
			Log.finest("column range = " + range);
			RangeExpander expander = new RangeExpander(EndpointMethod.NICE, EndpointMethod.NICE);
			range = expander.expand(range);
			Log.finest("expanded range = " + range);
			start = new DataValue(range.getMin());
			end = new DataValue(range.getMax());
			if (delta == null) {
				delta = new DataValue(NiceRange.getNicestDelta(range, true));
			}
		}
	}

	/**
	 * Order matters: the thumb is set before the change listener is added, so the initial setThumb
	 * does not reach panelChanged.
	 */
	private void initializePanel() {
		Log.finer("Starting");
		synchronizeSlider();
		Log.finest("Adding listener to component");
		component.getJComponent().addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				needsPlacement = true;
			}
		});
		Log.finest("Adding listener to panel");
		panel.addListener(new AnimationPanelListener());
		Log.finest("Setting panel status");
		panel.setPlaying(this.active && this.playing);
		panel.setEnabled(active);
		Log.finest("Adding and setting panel bounds");
		addToMainPanel();
		Log.finer("Done");
	}

    /**
     * A slider change made while over the panel is applied when the mouse leaves it.
     */
    private void exitPanel() {
        this.isOnPanel = false;
        if( this.userCursor != null) {
            ((VisualizationComponentImpl)component).setCursor(this.userCursor);
            this.userCursor = null;
        }
        if( this.panel.isChanged() ) {
            panelChanged();
            this.panel.setChanged(false);
        }
    }

    private void enterPanel() {
        this.isOnPanel = true;
        this.userCursor = ((VisualizationComponentImpl)component).getCursor();
        ((VisualizationComponentImpl)component).resetCursor();
    }

    /**
     * Acts only when the pointer crosses the panel's edge, entering or leaving.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        if( this.panel == null ) {
            return;
        } else if( this.isOnPanel ) {
            if( !this.panel.getBounds().contains(e.getPoint()) ) {
                exitPanel();
            } else {
                // It is on the panel - do nothing
            }
        } else {
            if( this.panel.getBounds().contains(e.getPoint()) ) {
                enterPanel();
            } else {
                // it is not on the panel - do nothing
            }
        }
    }

    private void addToMainPanel() {
        this.component.getJComponent().add( this.panel );
    }

    /**
     * Always collects every non-null value into the collector as a side effect; the result depends
     * only on the column's measurement level, not on the values.
     */
    private boolean isCategorical(Source source, String name, Collection<String> resultCollector, VariableType baseType) throws VisualizationException {
		Iterator<Row> iterator;
		Log.finest("Iterating source for " + name);
		iterator = source.iterator(Collections.singleton(name));
		while (iterator.hasNext()) {
			Row row = iterator.next();
			String value = row.getString(name);
			Log.finest("Read Value: '" + value + '\'');
			if (value != null) {
				resultCollector.add(value);
			}
		}
		return MeasurementLevel.interval.strongerThan(baseType.getMeasurementLevel());
	}

	/**
	 * Also starts or pauses the refresh thread when one is attached.
	 */
	private void setPlaying(boolean state) {
		Log.finest("state=" + state);
		this.playing = state;
		if( animationThread != null ) {
		    animationThread.setActive(this.playing);
		}
		if (panel != null) {
			panel.setPlaying(this.active && this.playing);
		}
	}

	/**
	 * Button path: stops playback, then steps once. The thumb is synced now unless a step() is
	 * still waiting for a build, in which case finishedBuild syncs it.
	 */
	private void singleStep(boolean isForward) {
		Log.finest("isForward=" + isForward);
		setPlaying(false);
		doSingleStep(isForward);
		if( !isStep ) {
		    synchronizeSlider();
		}
		component.refresh();
		
	}

	/**
	 * Inverse of add, and also yields the gap between two values.
	 */
	private DataValue subtract(DataValue value, DataValue value2) {
		if (value.getType() == DataValueType.DATE && value2.getType() == DataValueType.DATE) {
			long diffInMillis = value.toDate().getTime() - value2.toDate().getTime();
			double diff = diffInMillis / 1000.0;
			// The unit of a date difference follows the stored delta's unit, not the arguments:
			// dates two days apart give 172800 SECONDS or 2.0 DAYS.
			if (delta.getType() == DataValueType.SECONDS) {
				return new DataValue(diff, DataValueType.SECONDS);
			} else {
				double val = diff / 24.0 / 60 / 60;
				return new DataValue(val, DataValueType.DAYS);
			}
		}
		else if (value.getType() == DataValueType.DATE && value2.getType() == DataValueType.DAYS) {
			Date date = value.toDate();
			long millis = (long)(value2.toDouble() * 24 * 60 * 60 * 1000);
			calendar.setTimeInMillis(date.getTime()-millis);
			return new DataValue(calendar.getTime());
		}
		else if (value.getType() == DataValueType.DATE && value2.getType() == DataValueType.SECONDS) {
			Date date = value.toDate();
			long millis = (long)(value2.toDouble() * 1000);
			calendar.setTimeInMillis(date.getTime()-millis);
			return new DataValue(calendar.getTime());
		}
		else if (value.getType() == DataValueType.DOUBLE && value2.getType() == DataValueType.DOUBLE) {
			double x = value.toDouble() - value2.toDouble();
			return new DataValue(x);
		}
		else if (value.getType() == DataValueType.STRING && value2.getType() == DataValueType.STRING) {
			// Counts category positions from value2 up to value: with {a,b,c,d}, c minus a gives
			// 2, and a value below value2 gives -1.
			int index = new ArrayList<String>(categories.tailSet(value2.toString())).indexOf(value.toString());
			return new DataValue(index, DataValueType.DOUBLE);
		}
		else if (value.getType() == DataValueType.STRING && value2.getType() == DataValueType.DOUBLE) {
			double value2Double = value2.toDouble();
			if (value2Double == 0) return value;
			// Walks back n positions through the categories strictly before value: d minus 2 takes
			// [a,b,c] and returns b. Walking past the first gives a null STRING.
			SortedSet<String> headSet = categories.headSet(value.toString());
			ArrayList<String> array = new ArrayList<String>(headSet);
			if (value2Double > array.size()) {
				return new DataValue(null, DataValueType.STRING);
			}
			String value1 = array.get((int)(array.size() - value2Double));
			return new DataValue(value1, DataValueType.STRING);
		}
		throw new IllegalStateException("Unit mismatch");
	}

	/**
	 * Sets the thumb to the window from current to current plus delta, without echoing the change
	 * back through the listener.
	 */
	private void synchronizeSlider() {
		if (panel != null) {
			Log.finest("Setting current to " + current);
			doNotPropagate = true;
			panel.setThumb(current, add(current, delta));
			doNotPropagate = false;
			Log.finest("Done");
		}
	}

	/**
	 * Marks each row 1 when its value lies in the window, ends included, and 0 when outside, null
	 * or unparsable. With current 10 and delta 5, rows 12 and 15 get 1 and row 16 gets 0. Entries
	 * follow the source's row order.
	 */
	private void updateBrushing(BrushingSource brushing) throws VisualizationException {
		if (brushing == null) return;
		Log.finest("Start");
		DataValue high = add(current, delta);
		double[] augmentation = brushing.getAnimationAugmentation();
		Iterator<Row> iterator = brushing.iterator(Collections.singleton(sourceColumn));
		if (augmentation != null) {
			int index = 0;
			while(iterator.hasNext()) {
				DataValue dataValue = null;
				Row row = iterator.next();
				String string = row.getString(sourceColumn);
				if(string != null) {
					try {
						dataValue = dateFormat == null ? new DataValue(string, current.getType()) : new DataValue(dateFormat.parse(string));
					} catch (ParseException e) {
						Log.warning("Cannot parse date: " + string);
					}
				}
				if (dataValue == null) {
					augmentation[index] = 0;
				} else if (before(dataValue, current) || after(dataValue, high)) {
					augmentation[index] = 0;
				} else {
					augmentation[index] = 1;
				}
				index ++;
			}
			Log.finest("setting augmentation");
			brushing.setAnimationAugmentation(augmentation);
		}
		Log.finest("done");
	}

	private void updateFilter(FilteredSource filtered) throws VisualizationException {
		if (filtered == null) return;
		Log.finer("Start");
		DataValue high = add(current, delta);
		DataValueType type = current.getType();
		// Dates are passed with the parse format, so the filter can read the column's strings.
		if (type == DataValueType.DATE) {
			filtered.setFilter(current.toDate(), high.toDate(), null, sourceColumn, dateFormat);
		}
		else if (type == DataValueType.DOUBLE) {
			filtered.setFilter(current.toDouble(), high.toDouble(), sourceColumn);
		}
		else if (type == DataValueType.STRING) {
			String lowString = current.toString();
			String highString = high.toString();
			Log.finer("from " + lowString + " to " + highString);
			// The set spans the window's categories: with {a,b,c,d}, current b and delta 1 give
			// high c, and subSet(b, c) = {b} plus c gives {b, c}.
			SortedSet<String> excluded = new TreeSet<String>(categories.subSet(lowString, highString));
			excluded.add(highString);
			filtered.setFilter(excluded, sourceColumn);
		}
		else throw new IllegalStateException();
		Log.finer("done");
	}

	/**
	 * Does nothing before the data has been scanned. isFilter set to TRUE filters rows; anything
	 * else brushes them. Either way, the hit detector is invalidated afterwards.
	 */
	private void updateSpecification() {
		
        if (start == null) return;
        Log.finer("Start");
		try {
			if (Boolean.TRUE.equals(specification.getIsFilter())) {
				updateFilter(getFilteredSource(getSource()));
			} else {
				updateBrushing(getBrushingSource(getSource()));
			}
			Log.finest("Invalidating hits");
			component.getHitDetector().specificationWasReplaced();
		} catch (VisualizationException e) {
			Log.warning("Error: " + e.toString());
		}
		Log.finest("done");
	}

	/**
	 * Follows the WrappedSource chain to the first BrushingSource, or returns null if there is
	 * none.
	 */
	private BrushingSource getBrushingSource(Source source) {
		if (source instanceof BrushingSource) {
			return (BrushingSource)source;
		} else if (source instanceof WrappedSource) {
			WrappedSource wrapper = (WrappedSource)source;
			return getBrushingSource(wrapper.getWrapped());
		} else {
			return null;
		}
	}

	/**
	 * Follows the WrappedSource chain to the first FilteredSource, or returns null if there is
	 * none.
	 */
	private FilteredSource getFilteredSource(Source source) {
		if (source instanceof FilteredSource) {
			return (FilteredSource)source;
		} else if (source instanceof WrappedSource) {
			WrappedSource wrapper = (WrappedSource)source;
			return getFilteredSource(wrapper.getWrapped());
		} else {
			return null;
		}
	}

	/**
	 * A user change on the panel stops playback and takes the panel's low and high as the new
	 * window.
	 */
	private void panelChanged() {
		setPlaying(false);
		DataValue lower = panel.getLow();
		DataValue higher = panel.getHigh();
		current = lower;
		delta = subtract(higher, lower);
		updateSpecification();
		component.refresh();
	}

	private class AnimationPanelListener implements ChangeListener {
		public void stateChanged(ChangeEvent e) {
			// Skips changes made by synchronizeSlider itself.
			if (!doNotPropagate) {
				panelChanged();
			}
		}
	}

}
