/*
 * A Swing panel that shows the map and the reference map for the selected template, each as a
 * status icon beside a name label, under a button that opens the map selection dialog. It listens
 * to the template model. Template, variable or map changes rebuild the two MapTemplateModel fields
 * from the template's map statistic infos, or clear the panel when there are none. A button click
 * runs the dialog against both models and refreshes the labels. If the chosen data key is a zone
 * variable, it is written into the template's roles and MAP_DATA_KEY_CHANGED is broadcast. The two
 * model fields stay null until the first rebuild, so the resize listener and the resource-change
 * hook check for null first.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.pes.help.Helper;
import com.qualara.vis.graphboard.map.MapInfo;
import com.qualara.vis.graphboard.map.MapResourcesChangeEvent;
import com.qualara.vis.graphboard.map.VisualizationMapException;
import com.qualara.vis.graphboard.template.map.MapSelectionDialog;
import com.qualara.vis.graphboard.template.map.MapTemplateModel;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.util.Log;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

@SuppressWarnings("serial")
class SelectedMapPanel extends JPanel implements TemplateModelListener {
	
	
	/**
	 * Preferred width in pixels for both name labels; their preferred height is fixed at 20.
	 */
	private static final int LABEL_WIDTH_PREFER = 100;
	
	private final class WidthListener extends ComponentAdapter {

		@Override
		public void componentResized(ComponentEvent e) {
			// Skipped until both models exist, because setStatus dereferences them.
			if (mapModel!=null && referenceModel!=null) updateLabels();
		}
		
	}
	
	private final class SelectMapAction extends AbstractAction {

		/**
		 * Used to find the owning frame for the dialog and as the source of the broadcast event.
		 */
		Component parent;
		
		SelectMapAction(Component parent) {
			super (getString("selectMapFile")); //$NON-NLS-1$
		
			this.parent = parent;
		}
		
		public void actionPerformed(ActionEvent event) {
			Frame f = JOptionPane.getFrameForComponent(parent);
			// Both status rows are refreshed from the models after the dialog constructor returns,
			// so they show whatever the dialog left in mapModel and referenceModel.
			new MapSelectionDialog(mapModel,
					referenceModel, model.getFieldSet(), model.getSource(),
					model.getLocale(), f, helper);
		
			setStatus(mapIconLabel, mapLabel, mapModel);
			setStatus(referenceMapIconLabel, referenceMapLabel, referenceModel);

			//if user selected map... notify model listeners the data key is updated
			if (mapModel.getDataKey()!=null && mapModel.getDataKey() instanceof ZoneVariable) {
				BuildableTemplate selectedTemplate = model.getSelectedTemplate();
				//add data key to list of selected variables in model
				Set<ZoneVariable> aesList = selectedTemplate.setRequired(mapModel.getTemplateVariable(), (ZoneVariable)mapModel.getDataKey());
				model.setSelectedVariables(aesList, this, selectedTemplate);
				//notify other template models to update
				model.notifyModelListeners(new TemplateModelEvent(parent, TemplateModelEvent.Type.MAP_DATA_KEY_CHANGED));
			}		
		}
		
	}
	
	private final TemplateModel model;
	private AbstractButton selectMapButton;
	/**
	 * Model for the non-reference map, or the shared dummy model when the template has none; null
	 * before the first updateFromModel.
	 */
	private MapTemplateModel mapModel;
	private JLabel mapLabel;
	/**
	 * Model for the reference map, or the dummy reference model; null before the first
	 * updateFromModel.
	 */
	private MapTemplateModel referenceModel;
	private JLabel referenceMapLabel;
	private JLabel mapIconLabel;
	private JLabel referenceMapIconLabel;
	private Helper helper;

	SelectedMapPanel(TemplateModel model, JComponent templateDialog, Helper helper) {
		this.model = model;
		// Listens to the enclosing dialog's size rather than this panel's, so label text is
		// re-fitted whenever the dialog is resized.
		templateDialog.addComponentListener(new WidthListener());
		model.addTemplateModelListener(this);
		build();
		// Assigned after build, which is fine because helper is only read when the button's action
		// runs.
		this.helper = helper;
	}
	
	private void build() {
		this.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createTitledBorder(getString("mapFilesTitle")), //$NON-NLS-1$
				BorderFactory.createEmptyBorder(0, 3, 3, 3)));
		selectMapButton = new JButton(new SelectMapAction(this));
		// Stays disabled until a template with at least one map statistic info is selected.
		selectMapButton.setEnabled(false);
		selectMapButton.setMnemonic(TemplateHelper.getMnemonic("selectMapMnemonic", 'm', model.getLocale()));
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		// Row 0 holds the button across two columns; rows 1 and 2 hold an icon in column 0 and a
		// name label in column 1. setLeft resets gridwidth, so the span is set after it.
		setLeft(c);
		c.gridwidth = 2;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.insets = new Insets(10, 10, 2, 10);
		setLayoutAndAdd(selectMapButton, layout, c);
		c.gridy = 1;
		setLeft(c);
		mapIconLabel = new JLabel();
		// Neither setLeft nor setRight resets fill, so HORIZONTAL stays in force for every later
		// component.
		c.fill = GridBagConstraints.HORIZONTAL;
		setLayoutAndAdd(mapIconLabel, layout, c);
		setRight(c);
		mapLabel = new JLabel();
		mapLabel.setPreferredSize(new Dimension(LABEL_WIDTH_PREFER, 20));
		setLayoutAndAdd(mapLabel, layout, c);
		c.gridy = 2;
		setLeft(c);
		c.insets = new Insets(5, 10, 10, 5);
		referenceMapIconLabel = new JLabel();
		setLayoutAndAdd(referenceMapIconLabel, layout, c);
		setRight(c);
		c.insets = new Insets(5, 2, 10, 10);
		referenceMapLabel = new JLabel();
		referenceMapLabel.setPreferredSize(new Dimension(LABEL_WIDTH_PREFER, 20));
		setLayoutAndAdd(referenceMapLabel, layout, c);
	}

	private void setLayoutAndAdd(JComponent c, GridBagLayout layout,
			GridBagConstraints constraints) {
		// GridBagLayout stores a copy of the constraints, which is why one GridBagConstraints
		// object can be mutated and reused for every component.
		layout.setConstraints(c, constraints);
		add(c);
	}
	
	/**
	 * Column 0: a single cell with no extra width or height.
	 */
	private void setLeft(GridBagConstraints c) {
		c.gridx = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 10, 2, 5);
	}
	
	/**
	 * Column 1 spanning two cells with weightx 1.0, so the name labels absorb any extra width.
	 */
	private void setRight(GridBagConstraints c) {
		c.gridx = 1;
		c.gridheight = 1;
		c.gridwidth = 2;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(5, 2, 2, 10);
	}

	@Override
	public void templateModelChanged(TemplateModelEvent e) {
		if (e.isSelectedTemplateChanged() || e.isSelectedVariablesChanged() || e.isMapChanged())
			updateFromModel();
		else if (e.isDataKeyChangedInDetailTab()) {
			//if data key of Map template changed from detail tab, then map status has to be removed.
			//Reset detail panel if not already reset
			resetLabelIcons(mapIconLabel, mapModel);
			// Only the main map gets the run-test image and the no-comparison tooltip; the
			// reference row only has its icon reset.
			mapModel.setStatusImage(mapModel.getRunTestImage());
			String compareMsgNoComparison = TemplateInternationalization.getLocalizedString("compareMsgNoComparison"); //$NON-NLS-1$
			mapModel.setStatusTooltip(compareMsgNoComparison);
			resetLabelIcons(referenceMapIconLabel, referenceModel);
		}
	}
	
	/**
	 * Shows the run-test image only when the model currently has a status image; otherwise the
	 * icon is left as it is.
	 */
	private void resetLabelIcons(JLabel statusLabel, MapTemplateModel mapModel) {
	    if(mapModel.getStatusImage() != null)
	    	statusLabel.setIcon(new ImageIcon(mapModel.getRunTestImage()));
	}

	private void updateFromModel() {
		BuildableTemplate selectedTemplate = model.getSelectedTemplate();
		// A missing template or an empty info array clears both rows and disables the button.
		if (selectedTemplate==null ||
		    selectedTemplate.getMapStatisticInfos()==null || 
		    selectedTemplate.getMapStatisticInfos().length<1) {
			clearAll();
		} else {
			selectMapButton.setEnabled(true);
			setMapModels(selectedTemplate.getMapStatisticInfos());
			updateLabels();
		}
	}
	
	private void updateLabels() {
		setStatus(mapIconLabel, mapLabel, mapModel);
		setStatus(referenceMapIconLabel, referenceMapLabel, referenceModel);
	}

	/**
	 * Sets the icon from the status image, or no icon when there is none, and copies the status
	 * tooltip.
	 */
	private void setStatus(JLabel iconLabel, JLabel mapLabelL, MapTemplateModel mapModelM) {
		iconLabel.setIcon(mapModelM.getStatusImage()!=null ? new ImageIcon(
				mapModelM.getStatusImage()) : null);
		iconLabel.setToolTipText(mapModelM.getStatusTooltip());
		// The text width is the panel width minus 40 px, but never less than the label's current
		// width. For example, a 300 px panel gives 260, but a label already 280 px wide keeps 280.
		int width = getWidth() - 2 * 20;
		width = Math.max(width, mapLabelL.getWidth());
		mapLabelL.setText(mapModelM.getViewableName(
				mapLabelL.getFont(), mapLabelL.getFontMetrics(mapLabelL.getFont()),
				width));
		
		// The tooltip is the prefix, a space and the full map name, so the whole name stays
		// readable even when the label text was fitted to the width.
		if(mapLabelL.getText() != null){
			String prefix = mapModelM.getPrefix();
			mapLabelL.setToolTipText(new StringBuilder(prefix).append(" ").append(mapModelM.getMapName()).toString());
				
		}
		
		// Changing the label's text doesn't cause a re-layout by itself, so
		// revalidate explicitly or the label keeps showing an old value.
		mapLabelL.revalidate();
	}

	/**
	 * Sets the map models to the following:
	 * 
	 * 1. The non-reference map becomes the map model, or a dummy model if there is none.
	 * 2. The reference map becomes the reference model, or a dummy reference model if there is none.
	 * 
	 * @param mapStatisticInfos
	 */
	private void setMapModels(MapStatisticInfo[] mapStatisticInfos) {
		MapStatisticInfo mapInfo = null;
		MapStatisticInfo referenceMapInfo = null;
		// The loop runs from the end of the array, so the earliest entry of each kind wins. For
		// [A, B, R-ref], mapInfo ends as A and referenceMapInfo as R.
		for (int i=mapStatisticInfos.length-1;i>-1;i--) {
			if (mapStatisticInfos[i].isReferenceMap())
				referenceMapInfo = mapStatisticInfos[i];
			else
				mapInfo = mapStatisticInfos[i];
		}
		// The main model gets the selected template's role for its template variable; the
		// reference model gets null.
		mapModel = (mapInfo==null) ? MapTemplateModel.DUMMY_MODEL : 
			new MapTemplateModel(mapInfo, model.getUserMapFactory(), 
					model.getSelectedTemplate().getRoles().get(mapInfo.getTemplateVariable()));
		referenceModel = (referenceMapInfo==null) ? MapTemplateModel.DUMMY_REFERENCE_MODEL : 
			new MapTemplateModel(referenceMapInfo, model.getUserMapFactory(), null);
		// Defaults are set only through the main model's factory, never the reference model's.
		setDefaultMapAndKey(mapModel);
	}
	
	/**
	 * Does nothing without a factory or when the factory already has a default map. Otherwise it
	 * takes the first available map, makes its name the default if it has a map file, and sets its
	 * first key as the default key, or null when it has no keys.
	 */
	private void setDefaultMapAndKey(MapTemplateModel mapModel) {
		if (mapModel==null || mapModel.getUserMapFactory()==null) return;
		//if user map factory default is already set, then exit
		if (mapModel.getUserMapFactory().getDefaultMap()!=null) return;
		try {
			MapInfo[] mapsAvailable = mapModel.getUserMapFactory().getMaps();
			if (mapsAvailable==null || mapsAvailable.length<=0) return;
			if (mapsAvailable[0].getMapFile()!=null) {
				mapModel.getUserMapFactory().setDefaultMap(mapsAvailable[0].getMapName());
			}
			
			if (mapsAvailable[0].getKeys()!=null && mapsAvailable[0].getKeys().length>0){
				mapModel.getUserMapFactory().setDefaultMapKey(mapsAvailable[0].getKeys()[0]);
			}
			else{
				mapModel.getUserMapFactory().setDefaultMapKey(null);
			}
		} catch (VisualizationMapException e) {
			// The failure is only logged; the panel continues without defaults.
			Log.warning("Error setting default map file or map key."); //$NON-NLS-1$
		}
	}

	private void clearAll() {
		clearLabel(mapLabel);
		clearLabel(referenceMapLabel);
		clearIconLabel(mapIconLabel);
		clearIconLabel(referenceMapIconLabel);
		// Keeps the button in step with the empty state set up in updateFromModel.
		selectMapButton.setEnabled(false);
	}
	
	private void clearLabel(JLabel maplabel) {
		maplabel.setText(null);
		maplabel.setToolTipText(""); //$NON-NLS-1$
	}
	
	private void clearIconLabel(JLabel maplabel) {
		maplabel.setIcon(null);
		maplabel.setToolTipText(""); //$NON-NLS-1$
	}
	
	private static String getString(String string) {
		return TemplateInternationalization.getLocalizedString(string);
	}

	/**
	 * Only should be called if map factory changes
	 * 
	 * @param e The MapResourcesChangeEvent thrown by the user map factory.
	 */
	void updateForMapResourcesChange(MapResourcesChangeEvent e) {
		// Ignored before the first template has created both models.
		if (mapModel==null || referenceModel==null) return;
		mapModel.updateForMapResourcesChange(e);
		referenceModel.updateForMapResourcesChange(e);
		updateLabels();
	}
}
