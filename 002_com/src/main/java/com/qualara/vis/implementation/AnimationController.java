package com.qualara.vis.implementation;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.implementation.swingControllers.FullAnimationPanel;
import com.qualara.vis.implementation.swingControllers.ManipulationAnimationPanel;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.data.source.FilteredSource;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.DataValueType;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.SpecificationChangeEvent;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.StringComparator;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An interactive animation controller.
 */
public class AnimationController extends AbstractController {

	/**
	 * A constructor. Reads the animation settings from the specification; the
	 * data range and the panel are set up lazily on first use.
	 * 
	 * @param implementation
	 *            a link back to the main implementation
	 * @param specification
	 *            the specification for this component
	 */
	public AnimationController(VisualizationComponentImpl implementation,
			AnimationSpecification specification) {
		// The 900 is passed to the base controller and is not interpreted here.
		super(implementation, 900);

		sourceColumn = specification.getSourceColumnName();
		initialStart = specification.getStart();
		initialEnd = specification.getEnd();
		delta = specification.getDelta();
		targetFrame = specification.getTargetFrame();
		inputDateFormatPattern = specification.getInputDateFormatPattern();
		// This single calendar is reused by add and subtract for date arithmetic, so its state
		// after a call is only that call's result.
		calendar = Calendar.getInstance(Locale.US);
		this.specification = specification;
		needsPlacement = true;

		Log.info("AnimationController", "<init>", "Initialized based on "
				+ specification);
	}

	// ================= Core based on the interactive responder =================

	/**
	 * Advances the animation by one step if we're currently active and
	 * playing. Otherwise, does nothing.
	 * <p>
	 * A step will be skipped if it is too soon after the last step.
	 * 
	 * @return <code>true</code> if a step was made
	 */
	public boolean step() throws VisualizationException {
		// Reading the data and building the panel happen on the first call to step, not in the
		// constructor.
		ensureReady();

		if (!this.active || !this.playing) {
			return false;
		}

		Log.finer("AnimationController", "step", "Start");

		long now = System.currentTimeMillis();

		// If it's too soon
		if (now - this.lastStepTime < 500) {
			return false;
		}

		this.lastStepTime = now;

		doSingleStep(true);

		// Once the window start passes the end, playback wraps back to the first value.
		if (after(this.current, this.end)) {
			this.current = this.start;
		}

		synchronizeSlider();

		Log.finer("AnimationController", "step", "Finished active step");

		return true;
	}

	/**
	 * Keeps the <code>playing</code> variable synchronized with the activity
	 * state of the displayed controller.
	 * 
	 * @param active
	 *            whether the component is active and enabled
	 */
	@Override
	public void setActive(boolean active) {
		Log.finer("AnimationController", "step", "setActive " + active);

		this.active = active;
		if (this.panel != null) {
			Log.finer("AnimationController", "step", "adding to component");
			// The panel may have been detached from the component, so it is re-added before its
			// state is updated.
			if (this.panel.getParent() == null) {
				this.component.getJComponent().add(this.panel);
			}

			// The panel shows "playing" only while the controller is both active and playing.
			// Deactivating keeps the playing flag, so play resumes on reactivation.
			this.panel.setPlaying(active && this.playing);
			this.panel.setEnabled(active);
		}

		updateSpecification();

		Log.finer("AnimationController", "step", "done setActive " + active);
	}

	/**
	 * Ensures the panel is set properly
	 */
	@Override
	public void paintOverlay(Graphics2D g2d) {
		setPanelBounds();
	}

	/**
	 * Ensures the panel is set properly
	 */
	@Override
	public void paintOverlayInactive(Graphics2D g2d) {
		setPanelBounds();
	}

	@Override
	public MouseListener getMouseListener() {
		return null;
	}

	@Override
	public boolean canBeReused() {
		return true;
	}

	@Override
	public JComponent getComponent() {
		return this.panel;
	}

	public void specificationChanged(SpecificationChangeEvent event) {
		// Intentionally empty
	}

	public void specificationWasReplaced() {
		// Intentionally empty
	}

	@Override
	public void sizeChanged() {
		this.needsPlacement = true;
	}

	// ================= Data processing =================

	/**
	 * The format used in reading the input column, or <code>null</code> if
	 * we're not reading a date.
	 */
	private final String inputDateFormatPattern;

	/**
	 * The name of the column whose values are to be animated.
	 */
	private final String sourceColumn;

	/**
	 * The specification for the target frame.
	 */
	private final FrameSpecification targetFrame;

	/**
	 * A calendar used for date arithmetic, created for the US locale.
	 */
	private final Calendar calendar;

	/**
	 * The specification driving this controller.
	 */
	private final AnimationSpecification specification;

	/**
	 * The panel that actually manages the display state.
	 */
	private ManipulationAnimationPanel panel;

	/**
	 * The first value of the animated range.
	 */
	private DataValue start;

	/**
	 * The last value of the animated range.
	 */
	private DataValue end;

	/**
	 * The width of the shown window, also used as the step size.
	 */
	private DataValue delta;

	/**
	 * The currently-selected data value.
	 */
	private DataValue current;

	/**
	 * The format for parsing the date column, or <code>null</code> if the
	 * animation is not on dates.
	 */
	private DateFormat dateFormat;

	/**
	 * The sorted categories, used when animating over a string column.
	 */
	private SortedSet categories;

	/**
	 * The current status of the internal animation.
	 */
	private boolean playing;

	/**
	 * Whether changes made in the panel must be ignored. Set while the slider
	 * is being moved by this controller.
	 */
	private boolean doNotPropagate;

	/**
	 * The time of the last animation step.
	 */
	private long lastStepTime;

	/**
	 * Whether we need to recompute our location
	 */
	private boolean needsPlacement;

	/**
	 * The initial start, as supplied in the specification
	 */
	private DataValue initialStart;

	/**
	 * The initial end, as supplied in the specification
	 */
	private DataValue initialEnd;

	/**
	 * Add a delta to a current value.
	 * 
	 * @param current
	 *            the value to increase
	 * @param delta
	 *            the value to increase it by
	 * 
	 * @return the new sum
	 */
	private DataValue add(DataValue current, DataValue delta) {
		// The delta's unit decides the arithmetic. A date plus 2.5 DAYS adds 2.5 * 86,400,000 =
		// 216,000,000 ms, and fractions of a millisecond are truncated.
		if (current.getType() == DataValueType.DATE
				&& delta.getType() == DataValueType.DAYS) {
			Date currentDate = current.toDate();
			this.calendar.setTimeInMillis(currentDate.getTime()
					+ (long) (delta.toDouble() * 24 * 60 * 60 * 1000));
			return new DataValue(this.calendar.getTime());
		} else if (current.getType() == DataValueType.DATE
				&& delta.getType() == DataValueType.SECONDS) {
			Date currentDate = current.toDate();
			this.calendar.setTimeInMillis(currentDate.getTime()
					+ (long) (delta.toDouble() * 1000));
			return new DataValue(this.calendar.getTime());
		} else if (current.getType() == DataValueType.DOUBLE
				&& delta.getType() == DataValueType.DOUBLE) {
			return new DataValue(current.toDouble() + delta.toDouble());
		} else if (current.getType() == DataValueType.STRING
				&& delta.getType() == DataValueType.DOUBLE) {
			// tailSet includes the current category itself, so skipping delta elements and then
			// taking the next one moves exactly delta categories. With {a, b, c}, "b" plus 1 gives
			// "c", and "b" plus 0 gives "b".
			SortedSet potentialMatches = this.categories.tailSet(current
					.toString());
			Iterator iterator = potentialMatches.iterator();
			for (int i = 0; i < delta.toDouble(); i++) {
				if (!iterator.hasNext()) {
					// Stepping past the last category yields a STRING value with a null string.
					// after and before treat that as out of range.
					return new DataValue(null, DataValueType.STRING);
				}
				iterator.next();
			}

			if (iterator.hasNext()) {
				return new DataValue(iterator.next().toString(),
						DataValueType.STRING);
			}
			return new DataValue(null, DataValueType.STRING);
		} else {
			throw new IllegalStateException("Unit mismatch");
		}
	}

	/**
	 * Returns <code>true</code> if the first value is after the second.
	 * 
	 * @param first
	 *            the first value
	 * @param second
	 *            the second value
	 * 
	 * @return <code>true</code> if the first value is after the second, or if
	 *         either is a missing category
	 */
	private boolean after(final DataValue first, final DataValue second) {
		if (first.getType() == DataValueType.DATE
				&& second.getType() == DataValueType.DATE) {
			return first.toDate().after(second.toDate());
		} else if (first.getType() == DataValueType.DOUBLE
				&& second.getType() == DataValueType.DOUBLE) {
			return first.toDouble() > second.toDouble();
		} else if (first.getType() == DataValueType.STRING
				&& second.getType() == DataValueType.STRING) {
			// A missing category always counts as out of range
			if (first.toString() == null || second.toString() == null) {
				return true;
			}
			return StringComparator.ASCENDING
					.compare(first.toString(), second.toString()) > 0;
		} else {
			throw new IllegalStateException("Unit mismatch");
		}
	}

	/**
	 * Returns <code>true</code> if the first value is before the second.
	 * 
	 * @param first
	 *            the first value
	 * @param second
	 *            the second value
	 * 
	 * @return <code>true</code> if the first datum is before the second, or if
	 *         either is a missing category; <code>false</code> on any error
	 */
	@SuppressWarnings("boxing")
	private boolean before(final DataValue first, final DataValue second) {
		// Unlike after, any failure here, including a unit mismatch, is logged and reported as
		// false rather than thrown.
		try {
			if (first.getType() == DataValueType.DATE
					&& second.getType() == DataValueType.DATE) {
				return first.toDate().before(second.toDate());
			} else if (first.getType() == DataValueType.DOUBLE
					&& second.getType() == DataValueType.DOUBLE) {
				return first.toDouble() < second.toDouble();
			} else if (first.getType() == DataValueType.STRING
					&& second.getType() == DataValueType.STRING) {
				// A missing category always counts as out of range
				if (first.toString() == null || second.toString() == null) {
					return true;
				}
				// This uses the descending comparator, so a positive result means that first sorts
				// before second in ascending order.
				return StringComparator.DESCENDING.compare(first.toString(),
						second.toString()) > 0;
			} else {
				throw new IllegalStateException("Unit mismatch");
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return false;
		}
	}

	/**
	 * Converts a DataValue to a certain type.
	 * 
	 * @param value
	 *            the value to convert. It may be <code>null</code>, in which
	 *            case <code>null</code> is returned.
	 * @param type
	 *            the new type
	 * 
	 * @return the new value
	 */
	private DataValue convert(DataValue value, DataValueType type) {
		if (value == null) {
			return null;
		}
		// The conversion goes through the string form, so the value is re-read in the target type
		// rather than cast.
		return new DataValue(value.toString(), type);
	}

	/**
	 * Called as soon as we get a hint that the panel bounds might need to
	 * change.
	 */
	private void doRelayout() {
		// This runs on the event thread via setPanelBounds, and it returns at once unless a resize
		// or size change has set needsPlacement.
		synchronized (this.panel) {
			if (!this.needsPlacement) {
				return;
			}

			Log.finer("AnimationController", "setPanelBounds",
					"Setting panel bounds");

			// Now set the panel bounds.
			FrameSpecification relativeBounds = null;
			if (this.targetFrame != null) {
				// The target frame is found by id in the current specification, so a replaced
				// specification with the same frame id still matches.
				FrameSpecification[] frames = this.component.getVisualization()
						.getSpecification().getFrameSpecifications();
				for (int i = 0; i < frames.length; i++) {
					if (frames[i].getId().equals(this.targetFrame.getId())) {
						relativeBounds = frames[i];
						break;
					}
				}
			}
			if (relativeBounds != null) {
				// Find the bounds to align with.
				HitInfo hitInfo = HitInfo.makeSimple(relativeBounds);
				Collection c = this.component.getHitDetector()
						.getAllShapesFor(hitInfo);
				// The panel is aligned only when the frame maps to exactly one shape. Otherwise
				// its bounds are left as they were, but needsPlacement is still cleared.
				if (c.size() == 1) {
					for (Iterator iter = c.iterator(); iter.hasNext();) {
						Object obj = iter.next();
						if (obj instanceof Shape) {
							this.panel.setBounds(((Shape) obj).getBounds());
						}
					}
				}
			} else {
				// Otherwise, lay it on the bottom.
				Dimension size = ((VisualizationComponentImpl) this.component)
						.getSize();
				// This places a full-width strip of the panel's default height along the bottom
				// edge.
				this.panel.setBounds(0, size.height
						- this.panel.getDefaultHeight(), size.width,
						this.panel.getDefaultHeight());
			}

			Log.finer("AnimationController", "setPanelBounds",
					"revalidating component");

			this.component.getJComponent().revalidate();

			this.needsPlacement = false;
		}
	}

	/**
	 * Does a single step in a given direction. The direction should be
	 * thought of as the direction an arrow points -- a <code>false</code>
	 * indicates a decrease.
	 * 
	 * @param forward
	 *            if <code>true</code>, we are stepping forward
	 */
	private void doSingleStep(boolean forward) {
		Log.finer("AnimationController", "doSingleStep", "forward=" + forward);

		ensureReady();

		// A zero numeric delta still moves by one
		DataValue properDelta = this.delta;
		if (properDelta.getType() == DataValueType.DOUBLE
				&& properDelta.toDouble() == 0) {
			properDelta = new DataValue(1.0, DataValueType.DOUBLE);
		}

		if (forward) {
			this.current = add(this.current, properDelta);
			// Stepping forward wraps when the top of the next window, not its start, would pass
			// the end. This keeps the whole window inside the range.
			DataValue nextTop = add(this.current, this.delta);
			if (after(nextTop, this.end)) {
				this.current = this.start;
			}
		} else {
			this.current = subtract(this.current, properDelta);
			if (before(this.current, this.start)) {
				// Stepping backward past the start wraps to the last full window, whose start is
				// end minus delta.
				this.current = subtract(this.end, this.delta);
			}
		}

		updateSpecification();
	}

	/**
	 * Reads the data and builds the panel on first use.
	 */
	private void ensureReady() {
		// A non-null start marks initialization as done, and every later path relies on it.
		if (this.start != null) {
			return;
		}

		Log.finer("AnimationController", "ensureReady", "Building buttons");

		AbstractAction playOrPause = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				AnimationController.this
						.setPlaying(!AnimationController.this.playing);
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

		Locale locale = this.specification.getTop().getLocale();
		if (locale == null) {
			locale = Locale.getDefault();
		}

		try {
			initializeData(this.sourceColumn);

			// Figure out the actual desired current values
			this.initialStart = convert(this.initialStart, this.start.getType());
			this.initialEnd = convert(this.initialEnd, this.start.getType());
			if (this.initialStart != null) {
				this.current = this.initialStart;
				if (this.initialEnd != null) {
					// When both ends are given, they define the window. With only a start, the
					// window runs to the data end.
					this.delta = subtract(this.initialEnd, this.initialStart);
				} else {
					this.delta = subtract(this.end, this.initialStart);
				}
			} else if (this.initialEnd != null) {
				// When only an end is given, the window is placed to finish there, clamped so that
				// it does not begin before the data start.
				this.current = subtract(this.initialEnd, this.delta);
				if (before(this.current, this.start)) {
					this.current = this.start;
				}
			}
		} catch (VisualizationException exception) {
			Log.severe("AnimationController", "<init>", "Error initializing: "
					+ exception.toString());
		}

		Log.finer("AnimationController", "ensureReady", "Initializing panel");

		// If it's meant to be a full animation, initialize the panel differently
		if (this.specification.getMode() == AnimationModeType.FULL_ANIMATION) {
			this.panel = new FullAnimationPanel(playOrPause, stepForward,
					stepBackward, this.start, this.end, this.dateFormat,
					this.categories, locale);
			initializePanel();
		} else if (this.specification.getMode() == AnimationModeType.MANIPULATION) {
			this.panel = new ManipulationAnimationPanel(this.start, this.end,
					this.dateFormat, this.categories, locale);
			this.playing = false;
			initializePanel();
		} else {
			this.panel = null;
		}

		updateSpecification();

		Log.finer("AnimationController", "ensureReady",
				"Completed initialization giving range [" + this.start + ", "
						+ this.end + "]");

		this.component.refresh();
	}

	/**
	 * Returns the base source for a potential filter.
	 * 
	 * @param base
	 *            the input base
	 * @return the innermost source that is not a filtered source
	 */
	private Source getBaseSource(Source base) {
		if (base instanceof FilteredSource) {
			FilteredSource filter = (FilteredSource) base;
			// Nested filters are unwrapped recursively, so the range is computed from unfiltered
			// data rather than from what this controller itself filters out.
			return getBaseSource(filter.getWrapped());
		} else {
			return base;
		}
	}

	/**
	 * Returns the source we're working on.
	 * 
	 * @return the source that should be filtered as a result of our actions
	 */
	private Source getSource() {
		String sourceId = this.specification.getSource().getId();
		Log.finest("AnimationController", "getSource", "Getting source "
				+ sourceId);
		return this.component.getVisualization().getSource(sourceId);
	}

	/**
	 * Initializes based on the specified data and animation controller settings.
	 * <p>
	 * The initial position is determined:
	 * <ul>
	 * <li>if a date pattern and column is specified, we take the minimum and
	 * maximum dates as the start and end points. By default, the delta
	 * differs, depending on the length of the interval spanned by the dataset.
	 * <li>if a non-date column is specified, we use the range of the column
	 * values nicely-expanded as the start and end points.
	 * </ul>
	 * 
	 * @param sourceColumn
	 *            the column keyed on
	 * 
	 * @throws VisualizationException
	 *             if anything goes wrong
	 */
	private void initializeData(String sourceColumn)
			throws VisualizationException {
		Log.finer("AnimationController", "initializeData",
				"Initializing with column " + sourceColumn);
		Source source = getBaseSource(getSource());
		Log.finest("AnimationController", "initializeData", "Found source "
				+ source);

		if (this.inputDateFormatPattern == null) {
			// Any non-numeric value makes the column categorical
			TreeSet trialCategories = new TreeSet(StringComparator.ASCENDING);
			if (isCategorical(source, sourceColumn, trialCategories)) {
				initializeForCategorical(trialCategories);
			} else {
				initializeForNonDateNumericColumn(source, sourceColumn);
			}
		} else {
			initializeForDateColumn(source, sourceColumn);
		}

		// The window always starts at the data minimum. The caller may then override this from the
		// specification.
		this.current = this.start;

		if (this.specification.getMode() == AnimationModeType.MANIPULATION) {
			// In manipulation mode the initial window covers the whole range.
			this.delta = subtract(this.end, this.start);
		}

		Log.finer("AnimationController", "initializeData", "Done");
	}

	/**
	 * Initializes based on categorical data.
	 * 
	 * @param categories
	 *            the categories
	 */
	private void initializeForCategorical(TreeSet categories) {
		Log.finest("AnimationController", "initializeForCategorical",
				"Initializing with " + categories);
		this.categories = categories;

		this.start = new DataValue(categories.first().toString(),
				DataValueType.STRING);
		this.end = new DataValue(categories.last().toString(),
				DataValueType.STRING);

		// Start by defaulting to one step
		if (this.delta == null) {
			// A delta of 0 means a one-category window, because add with 0 returns the current
			// category unchanged.
			this.delta = new DataValue((double) 0);
		} else {
			this.delta = new DataValue(this.delta.toDouble(),
					DataValueType.DOUBLE);
		}
	}

	/**
	 * Initializes based on reading a date column
	 * 
	 * @param source
	 *            the underlying data source (already unwrapped from the brush)
	 * @param sourceColumn
	 *            the source column
	 * 
	 * @throws VisualizationException
	 *             if anything goes wrong
	 */
	private void initializeForDateColumn(Source source, String sourceColumn)
			throws VisualizationException {
		Log.finest("AnimationController", "initializeForDateColumn",
				"Initializing on column " + sourceColumn);
		// The pattern is parsed with the default locale of the SimpleDateFormat constructor. Rows
		// that fail to parse are skipped when finding the range.
		this.dateFormat = new SimpleDateFormat(this.inputDateFormatPattern);

		Date startDate = null;
		Date endDate = null;

		Iterator iterator = source.iterator(Collections.singleton(sourceColumn));
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			String value = row.getString(sourceColumn);
			if (value == null) {
				continue;
			}
			try {
				Date date = this.dateFormat.parse(value);
				if (startDate == null || date.before(startDate)) {
					startDate = date;
				}

				if (endDate == null || date.after(endDate)) {
					endDate = date;
				}
			} catch (ParseException exception) {
				continue;
			}
		}

		this.start = new DataValue(startDate);
		this.end = new DataValue(endDate);
		if (this.delta == null) {
			// The span is divided as whole milliseconds, so seconds are truncated. For example, a
			// 10-day span gives 864,000 seconds, which is 10 days, and selects a 1-day delta.
			double seconds = (this.end.toDate().getTime() - this.start.toDate()
					.getTime()) / 1000;
			double hours = seconds / 3600.0;
			double days = hours / 24.0;
			if (seconds < 15) {
				this.delta = new DataValue(1.0, DataValueType.SECONDS);
			} else if (seconds < 60) {
				this.delta = new DataValue(5.0, DataValueType.SECONDS);
			} else if (seconds < 600) {
				this.delta = new DataValue(20.0, DataValueType.SECONDS);
			} else if (seconds < 3600) {
				this.delta = new DataValue(300.0, DataValueType.SECONDS);
			} else if (hours < 24) {
				this.delta = new DataValue(3600.0, DataValueType.SECONDS);
			} else if (days < 3) {
				this.delta = new DataValue(4 * 3600.0, DataValueType.SECONDS);
			} else if (days < 30) {
				this.delta = new DataValue(1.0, DataValueType.DAYS);
			} else if (days < 180) {
				this.delta = new DataValue(7.0, DataValueType.DAYS);
			} else if (days < 3 * 365) {
				this.delta = new DataValue(30.0, DataValueType.DAYS);
			} else if (days < 50 * 365) {
				this.delta = new DataValue(365.25, DataValueType.DAYS);
			} else {
				this.delta = new DataValue(10 * 365.25, DataValueType.DAYS);
			}
		}
		Log.finest("AnimationController", "initializeForDateColumn",
				"Chose delta = " + this.delta);

		this.start = new DataValue(this.start.toDate());
		this.end = new DataValue(this.end.toDate());
	}

	/**
	 * Initializes for a non-date, non-categorical column.
	 * 
	 * @param source
	 *            the underlying data source being animated over
	 * @param sourceColumn
	 *            the name of the source column to use
	 * 
	 * @throws VisualizationException
	 *             if anything goes wrong
	 */
	private void initializeForNonDateNumericColumn(Source source,
			String sourceColumn) throws VisualizationException {
		// When start, end and delta are all present, the column is not scanned.
		if (this.start != null && this.delta != null && this.end != null) {
			return;
		}
		Log.finest("AnimationController", "initializeForNonDateNumericColumn",
				"initializing on column " + sourceColumn);

		// Compute the range
		Range range = Range.EMPTY;
		Iterator iterator = source.iterator(Collections.singleton(sourceColumn));
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			range = range.union(row.getDouble(sourceColumn));
		}

		Log.finest("AnimationController", "initializeForNonDateNumericColumn",
				"column range = " + range);

		// Nicen a bit...
		range = new NiceRange(range).expand(NiceRange.NICE, NiceRange.NICE);
		Log.finest("AnimationController", "initializeForNonDateNumericColumn",
				"expanded range = " + range);

		this.start = new DataValue(range.getMin());
		this.end = new DataValue(range.getMax());
		if (this.delta == null) {
			this.delta = new DataValue(NiceRange.getNicestDelta(range, true));
		}
	}

	/**
	 * Initializes the animation panel: synchronizes the slider, registers the
	 * listeners and adds the panel to the component.
	 */
	private void initializePanel() {
		synchronized (this.panel) {
			Log.finer("AnimationController", "initializePanel", "Starting");

			JComponent jComponent = this.component.getJComponent();

			// So we get the correct current data values.
			synchronizeSlider();

			Log.finer("AnimationController", "initializePanel",
					"Adding listener to component");
			// Re-place the panel whenever the component is resized.
			jComponent.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentResized(ComponentEvent e) {
					AnimationController.this.needsPlacement = true;
				}
			});

			Log.finer("AnimationController", "initializePanel",
					"Adding listener to panel");

			this.panel.addListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					// Changes caused by synchronizeSlider are ignored. Only user drags stop
					// playback and reset the window from the slider's low and high values.
					if (!AnimationController.this.doNotPropagate) {
						AnimationController.this.setPlaying(false);
						AnimationController.this.current = AnimationController.this.panel
								.getLow();
						AnimationController.this.delta = subtract(
								AnimationController.this.panel.getHigh(),
								AnimationController.this.current);
						AnimationController.this.updateSpecification();
						AnimationController.this.component.refresh();
					}
				}
			});

			Log.finer("AnimationController", "initializePanel",
					"Setting panel status");

			this.panel.setPlaying(this.active && this.playing);
			this.panel.setEnabled(this.active);

			Log.finer("AnimationController", "initializePanel",
					"Adding and setting panel bounds");

			jComponent.add(this.panel);

			Log.finer("AnimationController", "initializePanel", "Done");
		}
	}

	/**
	 * Information about whether the column is categorical or not.
	 * 
	 * @param source
	 *            the underlying data
	 * @param sourceColumn
	 *            the name of the column to check
	 * @param categories
	 *            the list to which all categories should be added
	 * @return <code>true</code> if the column is categorical.
	 */
	private boolean isCategorical(Source source, String sourceColumn,
			Collection categories) throws VisualizationException {
		Log.finer("AnimationController", "isCategorical",
				"Iterating source for " + sourceColumn);

		Iterator iterator = source.iterator(Collections.singleton(sourceColumn));
		boolean categorical = false;
		while (iterator.hasNext()) {
			Row row = (Row) iterator.next();
			String value = row.getString(sourceColumn);
			Log.finer("AnimationController", "isCategorical", "Read Value: '"
					+ value + "'");
			if (value != null) {
				categories.add(value);
				// Once one value fails to parse, parsing stops, but every value is still added to
				// the categories.
				if (!categorical) {
					try {
						Double.parseDouble(value);
					} catch (NumberFormatException ignored) {
						categorical = true;
					}
				}
			}
		}
		return categorical;
	}

	/**
	 * Schedules a relayout of the panel, either over the target frame or
	 * along the bottom of the component.
	 */
	private void setPanelBounds() {
		if (this.panel == null) {
			return;
		}

		// Done later on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				doRelayout();
			}
		});
	}

	/**
	 * Sets the playing status.
	 * 
	 * @param playing
	 *            the new playing status
	 */
	private void setPlaying(boolean playing) {
		Log.finest("AnimationController", "setPlaying", "state=" + playing);
		this.playing = playing;
		if (this.panel != null) {
			this.panel.setPlaying(this.active && this.playing);
		}
	}

	/**
	 * Stops playing and single-steps in the given direction.
	 * 
	 * @param forward
	 *            if <code>true</code> we single-step forward
	 */
	private void singleStep(boolean forward) {
		Log.finest("AnimationController", "singleStep", "isForward=" + forward);
		setPlaying(false);
		doSingleStep(forward);
		synchronizeSlider();
		this.component.refresh();
	}

	/**
	 * Subtracts the second value from the first.
	 * 
	 * @param first
	 *            starting datum
	 * @param second
	 *            subtracted datum
	 * 
	 * @return the result
	 */
	@SuppressWarnings("boxing")
	private DataValue subtract(DataValue first, DataValue second) {
		if (first.getType() == DataValueType.DATE
				&& second.getType() == DataValueType.DATE) {
			double distanceInSeconds = (first.toDate().getTime() - second
					.toDate().getTime()) / 1000.0;
			// The unit of a date difference follows the current delta's unit, so this.delta must
			// already be set when two dates are subtracted.
			if (this.delta.getType() == DataValueType.SECONDS) {
				return new DataValue(distanceInSeconds, DataValueType.SECONDS);
			} else {
				return new DataValue(distanceInSeconds / 24 / 60 / 60,
						DataValueType.DAYS);
			}
		} else if (first.getType() == DataValueType.DATE
				&& second.getType() == DataValueType.DAYS) {
			Date currentDate = first.toDate();
			this.calendar.setTimeInMillis(currentDate.getTime()
					- (long) (second.toDouble() * 24 * 60 * 60 * 1000));
			return new DataValue(this.calendar.getTime());
		} else if (first.getType() == DataValueType.DATE
				&& second.getType() == DataValueType.SECONDS) {
			Date currentDate = first.toDate();
			this.calendar.setTimeInMillis(currentDate.getTime()
					- (long) (second.toDouble() * 1000));
			return new DataValue(this.calendar.getTime());
		} else if (first.getType() == DataValueType.DOUBLE
				&& second.getType() == DataValueType.DOUBLE) {
			return new DataValue(first.toDouble() - second.toDouble());
		} else if (first.getType() == DataValueType.STRING
				&& second.getType() == DataValueType.STRING) {
			// This gives the category distance, which is the position of first counted from
			// second. With {a, b, c}, "c" minus "a" gives 2, and -1 means first comes before
			// second.
			ArrayList potentialMatches = new ArrayList(this.categories
					.tailSet(second.toString()));

			int index = potentialMatches.indexOf(first.toString());

			return new DataValue(index, DataValueType.DOUBLE);
		} else if (first.getType() == DataValueType.STRING
				&& second.getType() == DataValueType.DOUBLE) {
			double n = second.toDouble();
			if (n == 0) {
				return first;
			}

			// headSet excludes first, so its last element is one step back. With {a, b, c}, "c"
			// minus 1 gives index 2 - 1, which is "b".
			SortedSet previousMatches = this.categories.headSet(first
					.toString());
			ArrayList matches = new ArrayList(previousMatches);

			if (n > matches.size()) {
				return new DataValue(null, DataValueType.STRING);
			}

			String value = (String) matches.get((int) (matches.size() - n));
			return new DataValue(value, DataValueType.STRING);
		} else {
			throw new IllegalStateException("Unit mismatch");
		}
	}

	/**
	 * Synchronizes the location of slider
	 */
	private void synchronizeSlider() {
		synchronized (this.panel) {
			if (this.panel != null) {
				Log.finer("AnimationController", "synchronizeSlider",
						"Setting current to " + this.current);
				// The flag makes the panel listener ignore the thumb change made here, so that
				// moving the thumb does not stop playback.
				this.doNotPropagate = true;
				this.panel.setThumb(this.current, add(this.current, this.delta));
				this.doNotPropagate = false;
				Log.finer("AnimationController", "synchronizeSlider", "Done");
			}
		}
	}

	/**
	 * Marks the rows inside the current window in the brushing source's
	 * animation augmentation.
	 * 
	 * @param source
	 *            the brushing source, possibly <code>null</code>
	 */
	private void updateBrushing(BrushingSource source)
			throws VisualizationException {
		if (source == null) {
			return;
		}

		Log.finer("AnimationController", "updateBrushing", "Start");

		DataValue top = add(this.current, this.delta);

		double[] augmentation = source.getAnimationAugmentation();
		Iterator iterator = source.iterator(Collections
				.singleton(this.sourceColumn));
		// augmentation is filled by position, so row order must match the order the brushing
		// source uses for its augmentation array.
		int i = 0;
		if (augmentation != null) {
			while (iterator.hasNext()) {
				Row row = (Row) iterator.next();
				String value = row.getString(this.sourceColumn);
				DataValue dataValue = null;
				if (value != null) {
					try {
						dataValue = this.dateFormat == null ? new DataValue(
								value, this.current.getType())
								: new DataValue(this.dateFormat.parse(value));
					} catch (ParseException exception) {
						Log.warning("AnimationController", "updateBrushing",
								"Cannot parse date: " + value);
					}
				}
				// Missing or unparsable values are marked 0. Values between current and top,
				// inclusive at both ends, are marked 1.
				if (dataValue == null) {
					augmentation[i] = 0;
				} else {
					augmentation[i] = before(dataValue, this.current)
							|| after(dataValue, top) ? 0
							: 1;
				}
				i++;
			}

			Log.finer("AnimationController", "updateBrushing",
					"setting augmentation");
			source.setAnimationAugmentation(augmentation);
		}

		Log.finer("AnimationController", "updateBrushing", "done");
	}

	/**
	 * Restricts the filtered source to the current window.
	 * 
	 * @param filter
	 *            the filter, possibly <code>null</code>
	 */
	private void updateFilter(FilteredSource filter) {
		if (filter == null) {
			return;
		}

		Log.finer("AnimationController", "updateFilter", "Start");

		DataValue top = add(this.current, this.delta);
		DataValueType type = this.current.getType();
		if (type == DataValueType.DATE) {
			filter.setFilter(this.current.toDate(), top.toDate(), null,
					this.sourceColumn, this.dateFormat, null, null);
		} else if (type == DataValueType.DOUBLE) {
			filter.setFilter(this.current.toDouble(), top.toDouble(),
					this.sourceColumn, null, null);
		} else if (type == DataValueType.STRING) {
			String lower = this.current.toString();
			String upper = top.toString();
			// subSet excludes the upper category, so the window holds delta categories. If it is
			// empty, as with a zero delta, the lower category alone is kept.
			SortedSet subSet = this.categories.subSet(lower, upper);
			if (subSet.size() > 0) {
				filter.setFilter(subSet, this.sourceColumn, null, null);
			} else {
				SortedSet single = new TreeSet();
				single.add(lower);
				filter.setFilter(single, this.sourceColumn, null, null);
			}
		} else {
			// Unknown value type
			throw new IllegalStateException();
		}

		Log.finer("AnimationController", "updateFilter", "done");
	}

	private void updateSpecification() {
		// Nothing is pushed to the source before the data range has been initialized.
		if (this.start == null) {
			return;
		}

		Log.finer("AnimationController", "updateSpecification", "Start");

		try {
			// The source is cast according to isFilter, so the specification's flag must agree
			// with the source's actual type.
			if (Boolean.TRUE.equals(this.specification.getIsFilter())) {
				updateFilter((FilteredSource) getSource());
			} else {
				updateBrushing((BrushingSource) getSource());
			}

			Log.finer("AnimationController", "updateSpecification",
					"Invalidating hits");

			this.component.getHitDetector().specificationWasReplaced();
		} catch (VisualizationException exception) {
			Log.warning("AnimationController", "updateSpecification", "Error: "
					+ exception.toString());
		}

		Log.finer("AnimationController", "updateSpecification", "done");
	}
}
