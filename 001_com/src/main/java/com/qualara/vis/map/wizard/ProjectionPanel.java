package com.qualara.vis.map.wizard;

import com.qualara.vis.Visualization;
import com.qualara.vis.specification.coordinate.MapProjectionType;
import com.qualara.vis.util.NotThreadSafe;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Panel for choosing a map projection.
 *
 * @see ControlPanel
 */
@NotThreadSafe
class ProjectionPanel extends ControlPanel {
	// Combobox for choices.
	private JComboBox projectionCombo;
	// Tne choices for the combobox.
	private Vector<MapProjectionView> vector;
	// Indicates that the combobox handler should ignore a change.
	private boolean isPreparing;

	/**
	 * Construct a ProjectionPanel.
	 *
	 * @param model owning model
	 * @param mediator outer view
	 * @param vpState visualization
	 **/

	ProjectionPanel(WizardModel model, StepThreeView mediator, Visualization vpState) {
		// The help id and task here tie this panel to the set-projection step.
		super(model, mediator, vpState, "idh_mapconversion_projection", Task.getSetProjectionTask());
		assert SwingUtilities.isEventDispatchThread();
	}

	/**
	 * Build the panel GUI.
	 *
	 **/
	@Override
	void build() {
		assert SwingUtilities.isEventDispatchThread();
		// Stack components vertically.
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// Create label.
		final JLabel label = new JLabel(MapLocalization.getLocalizedMessage("mapProjection"));
		label.setBorder(new EmptyBorder(labelInset));
		label.setAlignmentX(Component.LEFT_ALIGNMENT);
		add(label);
		// Create combobox.
		Vector comboChoices = getComboChoices();
		projectionCombo = new JComboBox(comboChoices);
		projectionCombo.setAlignmentX(Component.LEFT_ALIGNMENT);
		// Prevent the combobox from taking up too much vertical space.
		projectionCombo.setMaximumSize(new Dimension(Integer.MAX_VALUE, projectionCombo.getPreferredSize().height));
		// If there is only one projection, disable the combobox.
		if (comboChoices.size() == 1) {
			try {
				model.getSourceInfo().getMapModel().setProjection(((MapProjectionView) comboChoices.get(0)).getTypeString());
				projectionCombo.setEnabled(false);
			} catch (IOException exception) {

			}
		}
		MapLocalization.setMnemonicOnLabelForComponent(label, projectionCombo, "projectionMnemonic", 'P');
		// Listen for changes of selection.
		projectionCombo.addActionListener(new ProjectionAction());
		add(projectionCombo);
		add(Box.createVerticalStrut(10));
		add(Box.createVerticalGlue());
		addUndoControls();
	}

	/**
	 * Selects the appropriate projection.
	 *
	 **/
	@Override
	void prepare() {
		assert SwingUtilities.isEventDispatchThread();
		// setSelectedItem fires the combo box's action listener. The flag makes ProjectionAction
		// ignore that programmatic selection, so that only user choices reach the edit model.
		isPreparing = true;
		// Get the projection of the map.
		final String projectionType = model.getSourceInfo().getMapModel().getSmzModel().getProjection();
		// Loop through the combo choices; and if it equals the map's
		// projection, select it.
		for (MapProjectionView view : vector) {
			// If no view matches, including a null projection string, the previous selection is
			// kept.
			if (view.isProjection(projectionType)) {
				projectionCombo.setSelectedItem(view);
			}
		}
		// If the underlying map uses longitude and latitude, enable the
		// combobox. Otherwise disable it.
		projectionCombo.setEnabled(model.getSourceInfo().getMapModel().getSmzModel().isLongitudeLatitude());
		isPreparing = false;
	}

	/**
	 * Get possible projections.
	 *
	 **/
	private Vector<MapProjectionView> getComboChoices() {
		assert SwingUtilities.isEventDispatchThread();
		vector = new Vector<MapProjectionView>();
		// Here are all the possible projection choices.
		vector.add(new MapProjectionView(MapProjectionType.LAMBERT));
		vector.add(new MapProjectionView(MapProjectionType.LOCAL));
		vector.add(new MapProjectionView(MapProjectionType.MERCATOR));
		vector.add(new MapProjectionView(MapProjectionType.TRANSVERSE_MERCATOR));
		vector.add(new MapProjectionView(MapProjectionType.WINKEL_TRIPEL));
		return vector;
	}

	/**
	 * Our view of a map projection.
	 *
	 */
	@NotThreadSafe
	private class MapProjectionView {
		// Underlying projection.
		private MapProjectionType type;
		// Label for the projection to appear in the GUI.
		private String label;

		/**
		 * Constructor for MapProjectionView.
		 *
		 * @param type map projection type
		 **/
		MapProjectionView(final MapProjectionType type) {
			assert SwingUtilities.isEventDispatchThread();
			this.type = type;
			if (type == MapProjectionType.LAMBERT) {
				label = MapLocalization.getLocalizedMessage("lambert");
			} else if (type == MapProjectionType.LOCAL) {
				label = MapLocalization.getLocalizedMessage("localProjection");
			} else if (type == MapProjectionType.MERCATOR) {
				label = MapLocalization.getLocalizedMessage("mercator");
			} else if (type == MapProjectionType.TRANSVERSE_MERCATOR) {
				label = MapLocalization.getLocalizedMessage("transverseMercator");
			} else if (type == MapProjectionType.WINKEL_TRIPEL) {
				label = MapLocalization.getLocalizedMessage("winkel");
			} else if (type == null) {
				label = MapLocalization.getLocalizedMessage("noProjection");
			}
		}

		/**
		 * Does this view match a projection?
		 *
		 * @param projectionType the type of projection represented by a string.
		 * @return true if this view matches given projection; otherwise false.
		 */
		public boolean isProjection(String projectionType) {
			assert SwingUtilities.isEventDispatchThread();
			// Is this view's projection none?
			if (this.type == null) {
				return false;
			}
			// Is the projection type string equal to this view's type?
			return this.type.toString().equals(projectionType);
		}

		/**
		 * Get the string representation of this view.
		 *
		 * @return the string for this view.
		 */
		@Override
		public String toString() {
			assert SwingUtilities.isEventDispatchThread();
			return label;
		}

		/**
		 * Get the string value associated with this view.
		 *
		 * @return the type string corresponding to this view, or null if this
		 *         view represents no projection.
		 */
		String getTypeString() {
			assert SwingUtilities.isEventDispatchThread();
			return type == null ? null : type.toString();
		}
	}

	/**
	 * Handle a change in selection for the projection combo box.
	 *
	 */
	@NotThreadSafe
	private class ProjectionAction extends AbstractAction {
		/**
		 * Handle a change in map projection.
		 *
		 * @param evt action event
		 **/
		public void actionPerformed(final ActionEvent evt) {
			assert SwingUtilities.isEventDispatchThread();
			// If the combo is being prepared, never mind.
			if (isPreparing) {
				return;
			}
			// The user's choice goes through the edit model with the visualization, which is a
			// different route from the direct map-model write in build.
			final String projectionType = ((MapProjectionView) projectionCombo.getSelectedItem()).getTypeString();
			model.getEditModel().setProjection(projectionType, vpState);
		}
	}
}
