/*
 * Runs the map-editing step of a conversion wizard as an undoable model whose states are
 * WizardMemento snapshots. Every user edit becomes a task submitted to the UndoableModel base. The
 * task changes the shared MapModel, builds a new visualization specification around a freshly
 * registered attribute source, and returns a new memento. updateState applies a memento back onto
 * the Swing event thread, installing its SMZ model and specification. It then blocks its own
 * thread until the visualization reports a finished build or no build is needed. Two flags,
 * isUpdating and updatingControls, keep the listeners from turning state being applied to the
 * controls into new edits.
 */
package com.qualara.vis.map.wizard;

import com.qualara.vis.component.ProgressAdapter;
import com.qualara.vis.component.ProgressReporter;
import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.MapVisHelper;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.map.source.AttributeSource;
import com.qualara.vis.maptool.MapLayerType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.NotThreadSafe;
import com.qualara.vis.util.ThreadSafe;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.undo.UndoableModel;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Created on the Swing event thread (the constructor asserts it); it registers itself with the
 * WizardModel so the wizard model can hand it back through getEditModel.
 */
@ThreadSafe
class EditModel extends UndoableModel<WizardMemento> {

	/**
	 * Property name fired by setTask; listeners registered through addPropertyChangeListener under
	 * this name receive the old and new Task.
	 */
	public static String TASK = "task";
	private MapConversionWizard wizard;
	private WizardModel model;
	private StepThreeView view;
	private VisualizationComponent visualizationComponent;
	private JList taskList;
	/**
	 * True while updateTaskList or updateControls change the list selection, so
	 * TaskSelectionListener ignores those programmatic selection events.
	 */
	private boolean updatingControls;
	/**
	 * Guards initalizeUndo so the initial memento's state is filled in only on the first call.
	 */
	private boolean isUndoInitialized;
	private InitialMemento initialMemento;
	/**
	 * True for the whole of updateState; the color and label listeners return early while it is
	 * set, so applying a memento's flags does not submit fresh tasks.
	 */
	private boolean isUpdating;
	/**
	 * The edit task currently chosen in the task list, replaced by setTask from TaskSetter on the
	 * event thread.
	 */
	private Task task;
	/**
	 * Created lazily by getPropertyChangeSupport, so listeners and events share one instance.
	 */
	private PropertyChangeSupport propertyChangeSupport;

	EditModel(WizardModel model, MapConversionWizard wizard, InitialMemento initialMemento) {
		// The initial memento becomes the base state of the undo model; initalizeUndo fills in its
		// contents later.
		super(initialMemento);
		assert SwingUtilities.isEventDispatchThread();
		this.model = model;
		this.wizard = wizard;
		this.initialMemento = initialMemento;
		model.setEditModel(this);
	}

	private PropertyChangeSupport getPropertyChangeSupport() {
		if (propertyChangeSupport == null) {
			propertyChangeSupport = new PropertyChangeSupport(this);
		}
		return propertyChangeSupport;
	}

	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
	}

	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Clears the current task without firing a TASK event, so no listener hears of it.
	 */
	void clearOldTask() {
		this.task = null;
	}

	public Task getTask() {
		return task;
	}

	public void setTask(Task newTask) {
		// Compares by identity: setting the same Task object again fires nothing.
		if (newTask != task) {
			Task oldTask = task;
			this.task = newTask;
			getPropertyChangeSupport().firePropertyChange(TASK, oldTask, newTask);
		}
	}

	void setStepThreeView(StepThreeView view) {
		this.view = view;
		// Caches the component from the view; updateState, getJComponent and every edit task use
		// view or visualizationComponent, so this must be called before any of them.
		this.visualizationComponent = view.getVisualizationComponent();
	}

	protected void submit(com.qualara.vis.util.task.Task<WizardMemento> task) {
		// Tasks without an explicit step pass 90 to the base submit; merge-with-aggregate and
		// thinning pass 50, and task-list switches pass 15 or 70.
		submit(task, 90);
	}

	@Override
	protected void submit(com.qualara.vis.util.task.Task<WizardMemento> task, int step) {
		super.submit(task, step);
	}

	/**
	 * Returns false if split throws an IOException, so the caller can tell the split did not
	 * complete.
	 */
	boolean splitMap() {
		MapModel mapModel = model.getSourceInfo().getMapModel();
		try {
			mapModel.split();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	void rejoinSplitFeatures() {
		try {
			model.getSourceInfo().getMapModel().rejoinSlitFeatures();
		} catch (IOException e) {
		}
	}

	void setTaskList(JList tasklist) {
		taskList = tasklist;
		taskList.addListSelectionListener(new TaskSelectionListener());
	}

	void updateTaskList(Vector<Task> tasks) {
		// Posted with invokeLater so it can be called from any thread while the list itself is
		// only touched on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// If setTaskList has not been called yet, the update is dropped.
				if (taskList == null) {
					return;
				}
				updatingControls = true;
				DefaultListModel defaultListModel = new DefaultListModel();
				for (Task task : tasks) {
					defaultListModel.addElement(task);
				}
				// The list model is replaced wholesale rather than edited, and the first entry is
				// selected while updatingControls is set, so no ChangeEditTaskTask is submitted
				// for it.
				taskList.setModel(defaultListModel);
				taskList.setSelectedIndex(0);
				updatingControls = false;
			}
		});
	}

	public Rectangle2D.Float getBounds(String nodeName) {
		return model.getSourceInfo().getMapModel().getSmzModel().getBoundsForNode(nodeName);
	}

	public String getMapProjection() {
		return model.getSourceInfo().getMapModel().getSmzModel().getProjection();
	}

	public Point2D.Float[] getLabelLocation(String nodeName) {
		return model.getSourceInfo().getMapModel().getSmzModel().getLabelLocationforNode(nodeName);
	}

	void addColorAndLabelActions() {
		model.addPropertyChangeListener("showColor", new ColorPropertyListener());
		model.addPropertyChangeListener("showLabels", new LabelPropertyListener());
	}

	JComponent getJComponent() {
		assert SwingUtilities.isEventDispatchThread();
		return visualizationComponent.getJComponent();
	}


	/**
	 * The view state is captured now, on the calling thread, before the task runs; the task
	 * records it in the resulting memento.
	 */
	public void moveLabel(String nodeName, double newLocationX, double newLocationY) {
		submit(new MoveLabelTask(nodeName, newLocationX, newLocationY, view.getState()));
	}

	public void moveFeature(String nodeName, double newLocationX, double newLocationY) {
		submit(new MoveFeatureTask(nodeName, newLocationX, newLocationY, view.getState()));
	}

	/**
	 * Returns false and shows the warning when the map's projection string equals the Winkel
	 * Tripel enum's text; any other projection, or none, allows the drag.
	 */
	public boolean showWarningIfNotOKToDrag() {
		assert SwingUtilities.isEventDispatchThread();
		String winkelTripel = MapProjectionType.WINKEL_TRIPEL.toString();

		String projection = model.getSourceInfo().getMapModel().getSmzModel().getProjection();
		if (winkelTripel.equals(projection)) {
			model.showWarningDialog("winkelTripelMoveWarning", getJComponent(), null);
			return false;
		}
		return true;
	}

	void setProjection(String projection, ViewPanel.State viewPanelState) {
		submit(new ProjectionTask(projection, viewPanelState));
	}

	/**
	 * Aggregating merges go through TaskHelper with step 50; plain merges use MergeTask with the
	 * default step, so its aggregate field is always false.
	 */
	void mergeFeatures(String[] newNodeLabel, boolean aggregate, List<String> nodesToMerge,
			ViewPanel.State state) {
		if (aggregate) {
			submit(TaskHelper.getMergeTask(newNodeLabel, aggregate, nodesToMerge, state,
					model.getSourceInfo().getMapModel(), this), 50);
		} else {
			submit(new MergeTask(newNodeLabel, aggregate, nodesToMerge, state));
		}
	}

	void deleteFeatures(String[] features, ViewPanel.State state) {
		submit(new DeleteFeatureTask(features, state));
	}

	/**
	 * Thinning is built by TaskHelper from the current MapModel and this model, and submitted with
	 * step 50.
	 */
	void thinMap(float maxDeviation, float remaining, ViewPanel.State viewPanelState) {
		submit(TaskHelper.getSmoothTask(maxDeviation, remaining, viewPanelState,
				model.getSourceInfo().getMapModel(), this), 50);
	}

	void changeLabel(String[] oldKeys, String[] newKeys, String previouslySelectedItem,
			ViewPanel.State viewPanelSate) {
		submit(new ChangeLabelTask(oldKeys, newKeys, previouslySelectedItem, viewPanelSate));
	}

	void changeMapKey(String newMapKey, ViewPanel.State vpState) {
		submit(new ChangeMapKeyTask(newMapKey, vpState));
	}

	/**
	 * Only the first memento is copied into the initial memento, so undoing back to the start
	 * restores that state; later calls are ignored.
	 */
	void initalizeUndo(WizardMemento memento) {
		if (!isUndoInitialized) {
			initialMemento.setState(memento);
			isUndoInitialized = true;
		}
	}

	/**
	 * Must run off the event thread: the runnable posted below runs on the event thread, and
	 * latch.await would otherwise block that same thread forever.
	 */
	@Override
	protected void updateState(final WizardMemento newState, Progress progress) {
		Log.entering(newState);

		isUpdating = true;

		// Released exactly once: by an early return below, by the unchanged-specification branch,
		// or by MyProgressReporter.finishedBuild after a build.
		final CountDownLatch latch = new CountDownLatch(1);
		final MyProgressReporter buildReporter = new MyProgressReporter(latch, progress);

		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// The build listener is added before the specification changes so the
					// finishedBuild of the build it triggers is not missed.
					visualizationComponent.addBuildListener(buildReporter);

					ViewPanel.State vpState = newState.getViewPanelState();
					SmzModel smzModel;
					// Each early exit counts the latch down so the waiting thread is released; the
					// memento is then left unapplied.
					try {
						smzModel = newState.getSmzModel();
					} catch (IOException e) {
						latch.countDown();
						return;
					}
					if (smzModel == null) {
						latch.countDown();
						return;
					}

					if (newState.getSmzFile() == null) {
						latch.countDown();
						return;
					}

					// The SMZ model is installed before the specification is set, so the build
					// that follows works from the restored map.
					model.getSourceInfo().getMapModel().setSmzModel(smzModel,
							newState.getSmzFile().getAbsolutePath());

					// Identity comparison: only a different specification object triggers
					// setSpecification and a build, whose finishedBuild event releases the latch.
					if (newState.getVisualizationSpecification() != visualizationComponent
							.getVisualization().getSpecification()) {
						visualizationComponent.getVisualization().setSpecification(
								newState.getVisualizationSpecification());
					} else {
						// The visualization specification didn't change, so
						// no build will be attempted; just make sure the
						// overlay is regenerated.
						visualizationComponent.repaintOverlay();
						latch.countDown();
					}

					// Control panel and controls are updated on the event thread after the
					// specification, still inside the updating window.
					view.setControlPanel(vpState);
					updateControls(newState);
				}
			});

			latch.await();
		} catch (InterruptedException e) {
			// Interruption while waiting is turned into an unchecked IllegalStateException; the
			// finally block still cleans up.
			throw new IllegalStateException("Cannot interrupt updateState");
		} finally {
			// invokeLater runs runnables in order, so this removal always runs after the runnable
			// above added the listener, even after an early exit.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					visualizationComponent.removeBuildListener(buildReporter);
				}
			});
			isUpdating = false;
		}
		Log.exiting();
	}

	/**
	 * Called only from updateState's event-thread runnable, where isUpdating is set, so the
	 * showColor and showLabels events raised here are ignored by the property listeners.
	 */
	private void updateControls(final WizardMemento memento) {
		assert SwingUtilities.isEventDispatchThread();

		updatingControls = true;
		model.setShowColor(memento.isColor());
		model.setShowLabels(memento.isLabel());
		Task editTask = memento.getViewPanelState().getEdit();
		// updatingControls keeps this selection change from submitting a ChangeEditTaskTask; the
		// false argument tells JList not to scroll to the value.
		taskList.setSelectedValue(editTask, false);
		updatingControls = false;
	}


	/**
	 * Returns false when the layer type cannot be read because of an IOException.
	 */
	boolean isMultipoint() {
		try {
			return model.getSourceInfo().getMapModel().getSmzModel().getLayerType() == MapLayerType.MULTI_POINT;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Builds the specification (registering the attribute source first), posts its installation to
	 * the event thread without waiting, and snapshots the model under its lock. The memento can
	 * therefore exist before the component shows the specification.
	 */
	public WizardMemento makeWizardMemento(ViewPanel.State vpState)
			throws VisualizationException {
		final VisualizationSpecification visSpec = makeVisSpecAndAddSource();

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				visualizationComponent.getVisualization().setSpecification(visSpec);
			}
		});

		synchronized (model) {
			return new WizardMemento(vpState, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), model.isShowLabels());
		}
	}

	/**
	 * With no SMZ model it returns an empty specification and registers no source. Otherwise it
	 * registers an AttributeSource on the event thread and builds a specification that refers to
	 * that source by ID.
	 */
	private VisualizationSpecification makeVisSpecAndAddSource() {
		if (model.sourceInfo.getMapModel().getSmzModel() == null) {
			return new VisualizationSpecification();
		}
		final String mapKey = model.sourceInfo.getMapKey();
		final String userSourceID = model.getSourceId();
		String[] attributeNames = model.sourceInfo.getMapModel().getSmzModel()
				.getAttributesForMapKey();
		final AttributeSource source = new AttributeSource(userSourceID, mapKey, attributeNames);
		try {
			Runnable runnable = new Runnable() {
				public void run() {
					visualizationComponent.getVisualization().addUserSource(source);
				}
			};
			// Runs directly when already on the event thread, because invokeAndWait would throw
			// there; otherwise it blocks until registration is done.
			if (SwingUtilities.isEventDispatchThread()) {
				runnable.run();
			} else {
				SwingUtilities.invokeAndWait(runnable);
			}
		} catch (InterruptedException e) {
			// If registration is interrupted or throws, an empty specification is returned instead
			// of one that refers to an unregistered source.
			e.printStackTrace();
			return new VisualizationSpecification();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			return new VisualizationSpecification();
		}
		// Created only after the source is registered, since the specification refers to the
		// source by this ID.
		UserSourceSpecification userSourceSpec = new UserSourceSpecification(userSourceID);

		return makeVisSpec(mapKey, userSourceSpec);
	}

	/**
	 * Reads the color and label flags from the wizard model at call time, so each task's
	 * specification reflects the flags showing when it executes.
	 */
	protected VisualizationSpecification makeVisSpec(String mapKey,
			DataSpecification dataSpecification) {
		return MapVisHelper.makeSimpleVisualizationSpecification(model.sourceInfo.getMapModel(),
				dataSpecification, mapKey, model.isShowColor(), false, model.isShowLabels());
	}

	@ThreadSafe
	private class ChangeEditTaskTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private final Task task;
		private final Task oldTask;
		private VisualizationSpecification visSpec;

		ChangeEditTaskTask(Task task, Task oldTask) {
			this.task = task;
			this.oldTask = oldTask;
			// Only the slow path, which rebuilds the specification, can be cancelled.
			setCanCancel(!isFast());
			visSpec = visualizationComponent.getVisualization().getSpecification();
		}

		@Override
		protected WizardMemento execute() throws Exception {
			// TaskSetter touches the view, so it runs on the event thread; invokeAndWait makes its
			// captured state ready before the memento is built.
			TaskSetter taskSetter = new TaskSetter();
			if (SwingUtilities.isEventDispatchThread()) {
				taskSetter.run();
			} else {
				SwingUtilities.invokeAndWait(taskSetter);
			}

			VisualizationSpecification visSpec2 = isFast() ? visSpec : makeVisSpecAndAddSource();
			return new WizardMemento(taskSetter.getNewState(),
					model.getSourceInfo().getMapModel(), visSpec2, model.isShowColor(),
					model.isShowLabels());
		}

		/**
		 * Example: moving from the delete-elements task to another task gives false, so execute
		 * rebuilds the specification and the listener passes 70 instead of 15.
		 */
		private boolean isFast() {
			Task deleteElementsTask = Task.getDeleteElementsTask();
			return task != deleteElementsTask && oldTask != deleteElementsTask;
		}

		@NotThreadSafe
		private class TaskSetter implements Runnable {

			private ViewPanel.State state;

			@Override
			public void run() {
				EditModel.this.setTask(ChangeEditTaskTask.this.task);
				state = view.getState();
			}

			public ViewPanel.State getNewState() {
				return state;
			}
		}

	}

	@ThreadSafe
	private class ChangeMapKeyTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private ViewPanel.State vpState;
		private String newMapKey;

		ChangeMapKeyTask(String newMapKey, ViewPanel.State vpState) {
			this.vpState = vpState;
			this.newMapKey = newMapKey;
			setCanCancel(false);
		}

		@Override
		protected WizardMemento execute() throws Exception {
			model.getSourceInfo().getMapModel().setMapKeyAndWriteFile(newMapKey);
			VisualizationSpecification visSpec = makeVisSpecAndAddSource();
			return new WizardMemento(vpState, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), model.isShowLabels());
		}

	}

	@ThreadSafe
	private class ChangeLabelTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private String[] oldKeys;
		private String[] newKeys;
		private String previouslySelectedItem;
		private ViewPanel.State vpState;

		ChangeLabelTask(String[] oldKeys, String[] newKeys, String previouslySelectedItem,
				ViewPanel.State vpState) {
			this.oldKeys = oldKeys;
			this.newKeys = newKeys;
			this.previouslySelectedItem = previouslySelectedItem;
			this.vpState = vpState;
		}

		@Override
		protected WizardMemento execute() throws Exception {
			final MapModel mapModel = model.getSourceInfo().getMapModel();
			mapModel.setMapKeyIndex(previouslySelectedItem);
			mapModel.changeMapKeyAttributes(oldKeys, newKeys);

			VisualizationSpecification visSpec = makeVisSpecAndAddSource();
			return new WizardMemento(vpState, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), model.isShowLabels());
		}
	}

	@ThreadSafe
	private class DeleteFeatureTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private String[] features;
		private ViewPanel.State vpState;

		DeleteFeatureTask(String[] features, ViewPanel.State vpState) {
			this.features = features;
			this.vpState = vpState;
		}

		@Override
		protected WizardMemento execute() throws Exception {
			model.getSourceInfo().getMapModel().removeMapNodes(features);
			VisualizationSpecification visSpec = model.getEditModel().makeVisSpecAndAddSource();
			return new WizardMemento(vpState, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), model.isShowLabels());
		}

	}

	@ThreadSafe
	private class MergeTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private String[] newNodeLabel;
		private ViewPanel.State vpState;
		private boolean aggregate;
		private List<String> nodesToMerge;

		MergeTask(String[] newNodeLabel, boolean aggregate, List<String> nodesToMerge,
				ViewPanel.State vpState) {
			this.newNodeLabel = newNodeLabel;
			this.aggregate = aggregate;
			this.nodesToMerge = nodesToMerge;
			this.vpState = vpState;
		}

		@Override
		protected WizardMemento execute() throws Exception {
			model.getSourceInfo().getMapModel().mergeNodes(nodesToMerge, newNodeLabel, aggregate);
			VisualizationSpecification visSpec = model.getEditModel().makeVisSpecAndAddSource();
			return new WizardMemento(vpState, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), model.isShowLabels());
		}
	}

	@ThreadSafe
	private class MoveFeatureTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private String nodeName;
		private ViewPanel.State vpState;
		private double newLocationX;
		private double newLocationY;

		MoveFeatureTask(String nodeName, double newLocationX, double newLocationY,
				ViewPanel.State vpState) {
			// The node name is trimmed here on the submitting thread; a null name throws before
			// anything is submitted.
			this.nodeName = nodeName.trim();
			this.newLocationX = newLocationX;
			this.newLocationY = newLocationY;
			this.vpState = vpState;
		}

		@Override
		protected WizardMemento execute() throws Exception {
			model.getSourceInfo().getMapModel()
					.moveNode(nodeName, new double[] { newLocationX, newLocationY });
			VisualizationSpecification visSpec = model.getEditModel().makeVisSpecAndAddSource();
			return new WizardMemento(vpState, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), model.isShowLabels());
		}

	}

	@ThreadSafe
	private class MoveLabelTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private String nodeName;
		private ViewPanel.State vpState;
		private double newLocationX;
		private double newLocationY;

		MoveLabelTask(String nodeName, double newLocationX, double newLocationY,
				ViewPanel.State vpState) {
			this.nodeName = nodeName.trim();
			this.newLocationX = newLocationX;
			this.newLocationY = newLocationY;
			this.vpState = vpState;
		}

		@Override
		protected WizardMemento execute() throws Exception {
			// Narrowing to float drops precision; a location of 0.1 is stored as the nearest float
			// value.
			Point2D.Float newLocation = new Point2D.Float((float) newLocationX,
					(float) newLocationY);
			model.getSourceInfo().getMapModel().setLabelLocation(nodeName, newLocation, true);
			VisualizationSpecification visSpec = makeVisSpecAndAddSource();
			return new WizardMemento(vpState, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), model.isShowLabels());
		}
	}

	@ThreadSafe
	class ProjectionTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private String projection;
		private ViewPanel.State vpState;

		ProjectionTask(String projection, ViewPanel.State vpState) {
			this.getProgress().setIndeterminate(false);
			this.projection = projection;
			this.vpState = vpState;
		}

		@Override
		protected WizardMemento execute() throws Exception {
			model.getSourceInfo().getMapModel().setProjection(projection);
			VisualizationSpecification visSpec = makeVisSpecAndAddSource();
			return new WizardMemento(vpState, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), model.isShowLabels());
		}
	}

	@ThreadSafe
	private class LabelTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private boolean isLabel;
		private ViewPanel.State state;

		LabelTask(boolean isLabel, ViewPanel.State state) {
			this.isLabel = isLabel;
			this.state = state;
			setCanCancel(false);
		}

		@Override
		protected WizardMemento execute() throws Exception {
			VisualizationSpecification visSpec = makeVisSpecAndAddSource();
			return new WizardMemento(state, model.getSourceInfo().getMapModel(), visSpec,
					model.isShowColor(), isLabel);
		}
	}

	@ThreadSafe
	private class ColorTask extends com.qualara.vis.util.task.Task<WizardMemento> {
		private boolean isColor;
		private ViewPanel.State state;

		ColorTask(boolean isColor, ViewPanel.State state) {
			this.isColor = isColor;
			this.state = state;
			setCanCancel(false);
		}

		@Override
		protected WizardMemento execute() throws Exception {
			VisualizationSpecification visSpec = makeVisSpecAndAddSource();
			return new WizardMemento(state, model.getSourceInfo().getMapModel(), visSpec, isColor,
					model.isShowLabels());
		}
	}

	@NotThreadSafe
	private class ColorPropertyListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			assert SwingUtilities.isEventDispatchThread();
			if (isUpdating) {
				return;
			}
			if (!(model.getStep() instanceof WizardModel.Three)) {
				return;
			}

			submit(new ColorTask(((Boolean) evt.getNewValue()).booleanValue(), view.getState()));
		}
	}

	@NotThreadSafe
	private class LabelPropertyListener implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			assert SwingUtilities.isEventDispatchThread();
			if (isUpdating) {
				return;
			}
			if (!(model.getStep() instanceof WizardModel.Three)) {
				return;
			}

			submit(new LabelTask(((Boolean) evt.getNewValue()).booleanValue(), view.getState()));
		}
	}

	@NotThreadSafe
	private class TaskSelectionListener implements ListSelectionListener {
		Task oldTask;

		@Override
		public void valueChanged(ListSelectionEvent e) {
			assert SwingUtilities.isEventDispatchThread();
			if (updatingControls) {
				return;
			}
			// Waits for the final event of a selection gesture so each change is submitted once.
			if (e.getValueIsAdjusting()) {
				return;
			}
			// A cleared selection yields null here, which is passed on as the new task.
			Task task = (Task) taskList.getSelectedValue();
			ChangeEditTaskTask changeEditTaskTask = new ChangeEditTaskTask(task, oldTask);
			oldTask = task;

			// Fast switches pass 15 to the base submit and rebuilding switches pass 70.
			int percent = changeEditTaskTask.isFast() ? 15 : 70;
			submit(changeEditTaskTask, percent);
		}
	}

	@NotThreadSafe
	// Called on the AWT event dispatch thread
	private static class MyProgressReporter extends ProgressAdapter {

		private final CountDownLatch latch;
		private final Progress progress;

		MyProgressReporter(CountDownLatch latch, Progress progress) {
			this.latch = latch;
			this.progress = progress;
		}

		@Override
		public void finishedBuild() {
			assert SwingUtilities.isEventDispatchThread();
			latch.countDown();
		}

		@Override
		public void taskProgress(PropertyChangeEvent evt) {
			assert SwingUtilities.isEventDispatchThread();
			String propName = evt.getPropertyName();
			// A null property name means a whole-state update: all four fields are copied from the
			// source Progress under the target's lock so readers see them together.
			if (propName == null) {
				Progress src = (Progress) evt.getSource();
				synchronized (progress) {
					progress.setIndeterminate(src.isIndeterminate());
					progress.setMaximum(src.getMaximum());
					progress.setValue(src.getValue());
					progress.setProgressString(src.getString());
				}
				return;
			}

			// Unknown property names are ignored; each known one updates a single field from the
			// event's new value.
			if (propName.equals("indeterminate")) {
				progress.setIndeterminate(((Boolean) evt.getNewValue()).booleanValue());
			} else if (propName.equals("progress")) {
				progress.setValue(((Integer) evt.getNewValue()).intValue());
			} else if (propName.equals("progressString")) {
				progress.setProgressString((String) evt.getNewValue());
			} else if (propName.equals("maximum")) {
				progress.setMaximum(((Integer) evt.getNewValue()).intValue());
			}
		}
	}

}
