/*
 * Shows a panel that compares the values of one data-source column with the key values of one
 * attribute of a map, and lists which data keys are matched, which data keys are unmatched and
 * which map keys are unmatched. updateView must supply a map, attribute and data field before the
 * compare button is used, since CompareTask reads the fields it sets. The compare button runs
 * CompareTask through a new TaskProcessor, with a progress monitor on the enclosing dialog. The
 * task builds the three sorted lists off the event thread and then posts them to the Swing lists.
 * It also stores the resulting status icon and message in the shared MapTemplateModel, so a
 * rebuilt panel shows the last result again.
 */
package com.qualara.vis.graphboard.template.map;

import com.qualara.vis.Row;
import com.qualara.vis.Source;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.map.MapInfo;
import com.qualara.vis.graphboard.template.TemplateHelper;
import com.qualara.vis.graphboard.template.TemplateInternationalization;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.util.StringComparator;
import com.qualara.vis.util.task.Progress;
import com.qualara.vis.util.task.Task;
import com.qualara.vis.util.task.TaskCanceledEvent;
import com.qualara.vis.util.task.TaskCompletedEvent;
import com.qualara.vis.util.task.TaskFailedEvent;
import com.qualara.vis.util.task.TaskProcessor;
import com.qualara.vis.util.task.TaskProcessorAdapter;
import com.qualara.vis.util.task.TaskProcessorMonitor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Keeps the current map, map attribute name and data field name between updateView and the
 * background compare, which reads them when it runs.
 */
class CompareKeyPanel extends JPanel implements ActionListener {

	private final Source source;
	private Locale locale;
	private MapTemplateModel model;
	private GridBagLayout layout;
	private GridBagConstraints cons;
	private JTextArea msgArea;
	private JLabel matchedKeysLabel;
	private JLabel unmatchedDataKeysLabel;
	private JLabel unmatchedMapKeysLabel;
	private JList matchedKeyList;
	private JList unmatchedDataKeyList;
	private JList unmatchedMapKeyList;
	private JButton compareButton;
	private String mapAttribute;
	private String dataField;
	private MapInfo mapInfo;
	private JLabel iconLabel;
	/**
	 * Largest number of data values compared one by one. Above this, only this many randomly
	 * picked positions are checked.
	 */
	private static final int SAMPLE_SIZE = 10000;

	CompareKeyPanel(final Source source, Locale locale, MapTemplateModel model) {
		this.source = source;
		this.locale = locale;
		this.model = model;
		// Built at once, so the icon and message start from any status already stored in the
		// model.
		build();
	}

	/**
	 * All cells share one GridBagConstraints, so each step changes only what differs from the cell
	 * before. Insets set for the button stay in force for every later cell. Row 0 holds the button
	 * and a message panel spanning the rest of the row, row 1 holds the three titles in columns 1
	 * to 3, and row 2 holds the lists, the only cells with weighty.
	 */
	private void build() {
		addTitleBorder();

		layout = new GridBagLayout();
		setLayout(layout);
		cons = new GridBagConstraints();

		compareButton = new JButton(getString("compare"));
		compareButton.addActionListener(this);
		compareButton.setMnemonic(TemplateHelper.getMnemonic("compareButtonMnemonic", 'C', locale));
		cons.gridx = 0;
		cons.gridy = 0;
		cons.gridwidth = 1;
		cons.weightx = 0d;
		cons.anchor = GridBagConstraints.WEST;
		cons.insets = new Insets(5, 5, 2, 2);
		setConstraintsAndAdd(compareButton);

		// Icon & message area
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		JPanel iconPanel = new JPanel();
		iconLabel = new JLabel();
		// The model's stored status wins, so the result of an earlier compare survives a rebuild.
		// Otherwise the not-yet-tested image is shown.
		Image statusImage = (model.getStatusImage() != null) ? model.getStatusImage() : model.getRunTestImage();
		iconLabel.setIcon(new ImageIcon(statusImage));
		iconPanel.add(iconLabel);
		panel.add(iconPanel, BorderLayout.WEST);

		msgArea = new JTextArea();
		msgArea.setOpaque(false);
		msgArea.setBorder(null);

		msgArea.setEditable(false);
		msgArea.setLineWrap(true);
		msgArea.setWrapStyleWord(true);
		msgArea.setText((model.getStatusTooltip() != null) ? model.getStatusTooltip()
				: TemplateInternationalization.getLocalizedString("compareMsgNoComparison"));
		panel.add(msgArea, BorderLayout.CENTER);

		cons.gridx++;
		cons.gridwidth = GridBagConstraints.REMAINDER;
		cons.fill = GridBagConstraints.BOTH;
		cons.weightx = 1;
		setConstraintsAndAdd(panel);

		// list titles
		cons.gridy = 1;
		cons.gridx = 1;
		cons.gridwidth = 1;
		cons.weightx = .5;
		// Titles keep their natural size, and fill is set back to BOTH for the list row below.
		cons.fill = GridBagConstraints.NONE;
		matchedKeysLabel = new JLabel(getString("matchedKeys"));
		setConstraintsAndAdd(matchedKeysLabel);
		cons.gridx = 2;
		unmatchedDataKeysLabel = new JLabel(getString("unmatchedDataKeys"));
		setConstraintsAndAdd(unmatchedDataKeysLabel);
		cons.gridx = 3;
		unmatchedMapKeysLabel = new JLabel(getString("unmatchedMapKeys"));
		setConstraintsAndAdd(unmatchedMapKeysLabel);

		// list boxes
		cons.gridy = 2;
		cons.gridx = 1;
		cons.weighty = 1d;
		cons.fill = GridBagConstraints.BOTH;
		matchedKeyList = new JList();
		setConstraintsAndAdd(new JScrollPane(matchedKeyList));
		cons.gridx = 2;
		unmatchedDataKeyList = new JList();
		setConstraintsAndAdd(new JScrollPane(unmatchedDataKeyList));

		cons.gridx = 3;
		unmatchedMapKeyList = new JList();
		setConstraintsAndAdd(new JScrollPane(unmatchedMapKeyList));

		TemplateHelper.setMnemonicOnLabelForComponent(matchedKeysLabel, matchedKeyList, "matchKeyMnemonic", 'M',
				locale);
		TemplateHelper.setMnemonicOnLabelForComponent(unmatchedDataKeysLabel, unmatchedDataKeyList,
				"unmatchDataKeyMnemonic", 'U', locale);
		TemplateHelper.setMnemonicOnLabelForComponent(unmatchedMapKeysLabel, unmatchedMapKeyList,
				"unmatchMapKeyMnemonic", 'Y', locale);
	}

	private String getString(String key) {
		return TemplateInternationalization.getLocalizedString(key);
	}

	private void addTitleBorder() {
		String title = getString("compareMapDataValues");
		setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10),
				BorderFactory.createTitledBorder(title)));
	}

	private void setConstraintsAndAdd(JComponent component) {
		layout.setConstraints(component, cons);
		add(component);
	}

	/**
	 * Each click makes its own TaskProcessor. The adapter shuts it down on completion, failure or
	 * cancel, so no processor outlives its single task.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == compareButton) {
			final TaskProcessor taskProcessor = new TaskProcessor();
			final String titleKey = "Progress";

			// The cast needs the panel to sit inside a JDialog, which the progress monitor uses as
			// its owner.
			JDialog dialog = (JDialog)compareButton.getTopLevelAncestor();	
			taskProcessor.addTaskProcessorListener(new TaskProcessorMonitor(dialog , titleKey, taskProcessor));
			taskProcessor.addTaskProcessorListener(new TaskProcessorAdapter() {

				public void taskCompleted(TaskCompletedEvent event) {
					taskProcessor.shutDown();
				}

				public void taskFailed(TaskFailedEvent event) {
					taskProcessor.shutDown();
				}

				public void taskCanceled(TaskCanceledEvent event) {
					taskProcessor.shutDown();
				}
			});
			taskProcessor.submit(new CompareTask());
		}
	}

	/**
	 * Parameters come in as Object and are cast. mapInfo must be a MapInfo, mapAttribute a String
	 * and dataField a ZoneVariableV. If any is null, the compare area is disabled. When
	 * autoCompare is true, the shown and stored results go back to the "no comparison" state
	 * rather than running a compare.
	 */
	public void updateView(Object mapInfo, Object mapAttribute, Object dataField, boolean autoCompare) {
		if (mapInfo == null || mapAttribute == null || dataField == null) {
			// clear everything
			matchedKeyList.removeAll();
			unmatchedDataKeyList.removeAll();
			unmatchedMapKeyList.removeAll();
			setEnabledStateForCompareArea(false);
		} else {
			setEnabledStateForCompareArea(true);
			setMapInfo((MapInfo)mapInfo);
			setMapAttribute((String)mapAttribute);
			setDataField((ZoneVariableV)dataField);
			if (autoCompare) {
				resetCompareState();
			}
		}
	}

	/**
	 * Reset the compare status state variables
	 */
	private void resetCompareState() {
		Image img = model.getRunTestImage();
		iconLabel.setIcon(new ImageIcon(img));
		String msg = TemplateInternationalization.getLocalizedString("compareMsgNoComparison");
		msgArea.setText(msg);
		model.setStatusImage(img);
		model.setStatusTooltip(msg);
		matchedKeyList.setModel(new DefaultListModel());
		unmatchedDataKeyList.setModel(new DefaultListModel());
		unmatchedMapKeyList.setModel(new DefaultListModel());
	}

	/**
	 * Lists lose opacity when disabled so they blend with the panel background.
	 */
	private void setEnabledStateForCompareArea(boolean isEnabled) {
		compareButton.setEnabled(isEnabled);
		unmatchedDataKeysLabel.setEnabled(isEnabled);
		unmatchedMapKeysLabel.setEnabled(isEnabled);
		matchedKeysLabel.setEnabled(isEnabled);
		matchedKeyList.setEnabled(isEnabled);
		matchedKeyList.setOpaque(isEnabled);
		unmatchedDataKeyList.setEnabled(isEnabled);
		unmatchedDataKeyList.setOpaque(isEnabled);
		unmatchedMapKeyList.setEnabled(isEnabled);
		unmatchedMapKeyList.setOpaque(isEnabled);
		msgArea.setEnabled(isEnabled);
		iconLabel.setEnabled(isEnabled);
	}


	/**
	 * Only the variable's name is kept, and it is the name looked up in the source's variable
	 * list.
	 */
	private void setDataField(ZoneVariableV dataField) {
		this.dataField = dataField.getName();
	}


	private void setMapAttribute(String mapAttribute) {
		this.mapAttribute = mapAttribute;
	}


	private void setMapInfo(MapInfo mapInfo) {
		this.mapInfo = mapInfo;
	}

	/**
	 * Runs on the task processor. It reads the data column, compares it with the map attribute's
	 * values, and hands the sorted results to the event thread.
	 */
	private class CompareTask extends Task {

		protected Object execute() throws Exception {
			final List matchedKeys = new ArrayList();
			final List unmatchedDataKeys = new ArrayList();
			final List unmatchedMapKeys = new ArrayList();

			List dataValueList = getDataValueList(getProgress());
			List mapValueList = getMapValueList();

			// Empty keys are skipped only in this full pass, not in the sampled pass below.
			String key = null;
			if (dataValueList.size() <= SAMPLE_SIZE) {
				for (int i = 0; i < dataValueList.size(); i++) {
					if (dataValueList.get(i) == null)
						continue;
					key = dataValueList.get(i).toString();
					if (key.length() == 0) {
						continue;
					}
					if (mapValueList.contains(key) && !matchedKeys.contains(key))
						matchedKeys.add(key);
					if (!mapValueList.contains(key) && !unmatchedDataKeys.contains(key))
						unmatchedDataKeys.add(key);

				}

			} else {
				// Too many values: compare a fixed-seed random sample
				Random rand = new Random(85);

				for (int i = 0; i < SAMPLE_SIZE; i++) {

					int randomIndex = rand.nextInt(dataValueList.size() - 1);
					if (dataValueList.get(randomIndex) == null)
						continue;
					key = dataValueList.get(randomIndex).toString();
					if (mapValueList.contains(key) && !matchedKeys.contains(key)) {
						matchedKeys.add(key);
					}
					if (!mapValueList.contains(key) && !unmatchedDataKeys.contains(key)) {
						unmatchedDataKeys.add(key);
					}
				}
			}

			// A map key counts as unmatched when no data key matched it. Duplicates and nulls are
			// dropped.
			for (int j = 0; j < mapValueList.size(); j++) {
				key = (String)mapValueList.get(j);
				if (key == null)
					continue;
				if (!matchedKeys.contains(key) && !unmatchedMapKeys.contains(key)) {
					unmatchedMapKeys.add(key);
				}
			}

			Collections.sort(matchedKeys, StringComparator.ASCENDING);
			Collections.sort(unmatchedDataKeys, StringComparator.ASCENDING);
			Collections.sort(unmatchedMapKeys, StringComparator.ASCENDING);

			// Swing components are only touched on the event dispatch thread. The lists captured
			// here are final and no longer changed by the task.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					matchedKeyList.removeAll();
					unmatchedDataKeyList.removeAll();
					unmatchedMapKeyList.removeAll();

					DefaultListModel listModel = new DefaultListModel();

					Iterator matchedValues = matchedKeys.iterator();

					String val;
					while (matchedValues.hasNext()) {

						val = (String) matchedValues.next();

						listModel.addElement(padString(val));

					}
					matchedKeyList.setModel(listModel);

					DefaultListModel unmatchedDataModel = new DefaultListModel();
					Iterator unmatchedDataValues = unmatchedDataKeys.iterator();

					while (unmatchedDataValues.hasNext()) {

						val = (String) unmatchedDataValues.next();

						unmatchedDataModel.addElement(padString(val));

					}
					unmatchedDataKeyList.setModel(unmatchedDataModel);

					DefaultListModel unmatchedMapModel = new DefaultListModel();
					Iterator unmatchedMapValues = unmatchedMapKeys.iterator();

					while (unmatchedMapValues.hasNext()) {

						val = (String) unmatchedMapValues.next();

						unmatchedMapModel.addElement(padString(val));

					}

					unmatchedMapKeyList.setModel(unmatchedMapModel);
					Image img;
					String msg;
					// An empty unmatched-data list gives the check mark, even when nothing
					// matched. No matches gives the exclamation. Otherwise the message carries the
					// unmatched count, e.g. 3 unmatched and 5 matched gives the yield image with 3
					// in the text.
					if (unmatchedDataKeys.size() == 0) {
						img = model.getCheckMarkImage();
						msg = getString("compareMsgChecked");
					} else if (matchedKeys.size() == 0) {
						img = model.getExclamationImage();
						msg = getString("compareMsgZeroMatches");
					} else {
						img = model.getYieldCheckImage();
						msg = TemplateInternationalization.getLocalizedMessage("compareMsgMismatched",
								new Object[] { unmatchedDataKeys.size() });
					}

					iconLabel.setIcon(new ImageIcon(img));
					msgArea.setText(msg);
					model.setStatusImage(img); // set image and msg specific to the state
					model.setStatusTooltip(msg);
				}
			});
			return null;
		}


		/**
		 * Adds one space on each side of every shown key.
		 */
		private String padString(String val) {
			return " " + val + " ";
		}

		/**
		 * Reads every row of the source. Text values are trimmed and kept once each. Numbers are
		 * truncated to Integer, e.g. 3.7 becomes 3, and kept for every row, duplicates included.
		 * Rows whose string value is null are skipped and do not advance the progress count.
		 */
		private List getDataValueList(Progress progress) throws VisualizationException, InterruptedException {

			ArrayList result = new ArrayList();
			String[] variables = source.getVariables();
			VariableType[] types = source.getType();
			String varName = dataField;

			int index = getIndex(variables, varName);

			// Use the column label from the source, if there is one, as the
			// variable name to run the comparison on.
			String label = varName;
			String[] labels = source.getColumnLabels();
			// If the source has a label for the field, that label becomes the column read from
			// each row. The type index is then found again by searching the variable names for the
			// label, falling back to 0 when none equals it.
			if (labels != null && labels[index] != null) {
				label = labels[index];
				index = getIndex(variables, label);
			}

			progress.setIndeterminate(false);
			progress.setMaximum(source.size());
			int count = 0;

			Iterator rows = source.iterator(Arrays.asList(variables));
			while (rows.hasNext()) {
				// Checking the interrupt flag on each row lets a cancel stop a long read with
				// InterruptedException.
				if (Thread.currentThread().isInterrupted()) {
					throw new InterruptedException();
				}
				Row row = (Row) rows.next();
				Object value = row.getString(label);
				if (value == null) {
					continue;
				}
				if (types[index] == VariableType.NUMBER) {
					value = row.getDouble(label);
					value = Integer.valueOf((int) ((Double) value).doubleValue());	
					result.add(value);
				} else if (!result.contains(((String) value).trim())) {
					result.add(((String) value).trim());
				}
				count++;
				progress.setValue(count);
			}

			return result;
		}


		/**
		 * Returns the values of the column in the map's value table whose key equals mapAttribute,
		 * or null when the map has no keys or no values.
		 */
		private List<String> getMapValueList() {
			List result = new ArrayList();
			String[] keys = mapInfo.getKeys();
			String[][] values = mapInfo.getValues(false);

			if ((keys.length == 0) || (values.length == 0))
				return null;

			result.addAll(Arrays.asList(values[getIndex(keys, mapAttribute)]));

			return result;
		}

		/**
		 * Returns the first position whose entry equals key. When nothing equals it, the result is
		 * 0, the same as a match in the first slot.
		 */
		private int getIndex(String[] keys, String key) {
			int index = 0;
			for (int i = 0; i < keys.length; i++) {
				if (keys[i].equals(key)) {
					index = i;
					break;
				}
			}
			return index;
		}
	}

}
