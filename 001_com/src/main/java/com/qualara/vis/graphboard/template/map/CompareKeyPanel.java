/*
 * Lets the user check how the values of a chosen data field line up with the values of a chosen
 * map attribute. updateView records the map info, the attribute and the data field, then enables,
 * disables or resets the compare area. Pressing the compare button submits a CompareTask to a new
 * TaskProcessor. The task collects the field's distinct values from the source and matches them
 * against the attribute's values, retrying with trimmed text values when nothing matches, then
 * posts three sorted key lists plus a status icon and message to the Swing thread. The latest
 * status image and message are stored in the shared MapTemplateModel, so a rebuilt panel starts
 * from them.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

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
 * This class shows the options for comparing the mapping between the
 * map attribute data and the data field.
 */
class CompareKeyPanel extends JPanel implements ActionListener {
    /**
     * Source scanned by the task for the data field's values; the same instance is read on every
     * comparison.
     */
    private final Source     source;
    private Locale           locale;
    /**
     * Shared template model that provides the status images and keeps the last status image and
     * message between panel instances.
     */
    private MapTemplateModel model;
    private GridBagLayout    layout;
    /**
     * One constraints object reused for every added component, so each setting carries over to
     * later components until it is changed.
     */
    private GridBagConstraints cons;

    private JTextArea        msgArea;
    private JLabel           matchedKeysLabel;
    private JLabel           unmatchedDataKeysLabel;
    private JLabel           unmatchedMapKeysLabel;
    private JList            matchedKeyList;
    private JList            unmatchedDataKeyList;
    private JList            unmatchedMapKeyList;
    private JButton          compareButton;

    /**
     * The next three fields are written only by updateView and read by CompareTask when a
     * comparison runs, so they must be set before the button can be pressed.
     */
    private String           mapAttribute;
    private String           dataField;
    private MapInfo          mapInfo;
    private JLabel           iconLabel;

    /**
     * Used both as the cut-off above which values are sampled instead of checked one by one, and
     * as the number of random draws taken when sampling.
     */
    private final static int SAMPLE_SIZE = 10000;

    /**
     * @param source      original source
     */
    CompareKeyPanel(Source source, Locale locale, MapTemplateModel model) {
        this.source = source;
        this.locale = locale;
        this.model  = model;
        // The UI is built at once, so build can read the model's stored status right away.
        build();
    }

    /**
     * Construct the UI for the compare map data values panel.
     */
    private void build() {
        // Layout is row 0: button in column 0 and status spanning the rest; row 1: three labels in
        // columns 1 to 3; row 2: the three lists below their labels. Column 0 stays empty on rows
        // 1 and 2.
        addTitleBorder();
        layout = new GridBagLayout();
        setLayout(layout);

        cons = new GridBagConstraints();

        // Run Test Button
        compareButton = new JButton(getString("compare")); //$NON-NLS-1$
        compareButton.addActionListener(this);
        compareButton.setMnemonic(TemplateHelper.getMnemonic("compareButtonMnemonic", 'C', locale)); //$NON-NLS-1$
        cons.gridx = 0;
        cons.gridy = 0;
        cons.gridwidth = 1;
        cons.weightx = 0;
        cons.anchor = GridBagConstraints.WEST;
        cons.insets = new Insets(5,5,2,2);
        setConstraintsAndAdd(compareButton);

        // Return of Status Information
        JPanel statusPanel = new JPanel();
        statusPanel.setLayout(new BorderLayout());

        // Status icons: Check Mark or Yield Signal
        JPanel iconArea = new JPanel();
        iconLabel = new JLabel();
        // A stored status image means an earlier comparison or reset ran, and its result is shown
        // again; otherwise the neutral run-test image is used.
        Image image =
            (model.getStatusImage() != null) ? model.getStatusImage() : model.getRunTestImage();
        iconLabel.setIcon(new ImageIcon(image));
        iconArea.add(iconLabel);
        statusPanel.add(iconArea, BorderLayout.WEST);

        // Message feedback
        msgArea = new JTextArea();
        msgArea.setOpaque(false);
        msgArea.setBorder(null);
        msgArea.setEditable(false);
        msgArea.setLineWrap(true);
        msgArea.setWrapStyleWord(true);
        // The stored tooltip is the message that went with the stored image, so icon and text are
        // restored as a pair.
        String msg =
            (model.getStatusTooltip() != null) ?
                model.getStatusTooltip() :
                    TemplateInternationalization.getLocalizedString("compareMsgNoComparison"); //$NON-NLS-1$
        msgArea.setText(msg);
        statusPanel.add(msgArea, BorderLayout.CENTER);

        cons.gridx++;
        // REMAINDER plus weightx 1.0 lets the status panel take every column right of the button
        // and absorb extra width.
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.fill = GridBagConstraints.BOTH;
        cons.weightx = 1.0;
        setConstraintsAndAdd(statusPanel);

        // Second row: Labels
        cons.gridy = 1;

        // gridwidth must go back to 1 here, because the status panel left it at REMAINDER. fill
        // NONE keeps the labels at their preferred size, while anchor WEST and the insets carry
        // over from the button.
        cons.gridx = 1;
        cons.gridwidth = 1;
        cons.weightx = 0.5;
        cons.fill = GridBagConstraints.NONE;
        matchedKeysLabel = new JLabel(getString("matchedKeys")); //$NON-NLS-1$
        setConstraintsAndAdd(matchedKeysLabel);

        cons.gridx = 2;
        unmatchedDataKeysLabel = new JLabel(getString("unmatchedDataKeys")); //$NON-NLS-1$
        setConstraintsAndAdd(unmatchedDataKeysLabel);

        cons.gridx = 3;
        unmatchedMapKeysLabel = new JLabel(getString("unmatchedMapKeys")); //$NON-NLS-1$
        setConstraintsAndAdd(unmatchedMapKeysLabel);

        // Third Row: Lists
        cons.gridy = 2;

        cons.gridx = 1;
        // weighty 1.0 lets the list row take all extra height. weightx 0.5 carries over from the
        // labels, so the three list columns share extra width equally.
        cons.weighty = 1.0;
        cons.fill = GridBagConstraints.BOTH;
        matchedKeyList = new JList();
        setConstraintsAndAdd(new JScrollPane(matchedKeyList));

        cons.gridx = 2;
        unmatchedDataKeyList = new JList();
        setConstraintsAndAdd(new JScrollPane(unmatchedDataKeyList));

        cons.gridx = 3;
        unmatchedMapKeyList = new JList();
        setConstraintsAndAdd(new JScrollPane(unmatchedMapKeyList));

        // Each label gets a mnemonic that moves focus to its list; each call passes a resource key
        // and a fallback character.
        TemplateHelper.setMnemonicOnLabelForComponent(matchedKeysLabel, matchedKeyList, "matchKeyMnemonic", 'M', locale); //$NON-NLS-1$
        TemplateHelper.setMnemonicOnLabelForComponent(unmatchedDataKeysLabel, unmatchedDataKeyList, "unmatchDataKeyMnemonic", 'U', locale); //$NON-NLS-1$
        TemplateHelper.setMnemonicOnLabelForComponent(unmatchedMapKeysLabel, unmatchedMapKeyList, "unmatchMapKeyMnemonic", 'Y', locale); //$NON-NLS-1$
    }

    private String getString(String key) {
        return TemplateInternationalization.getLocalizedString(key);
    }

    /**
     * Add Compare Map Data Values title border
     */
    private void addTitleBorder() {
        String title = getString("compareMapDataValues"); //$NON-NLS-1$

        setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(0, 10, 10, 10), //border Padding
               BorderFactory.createTitledBorder(title)));
    }

    /**
     * Registers the current state of cons for the component before adding it, so cons must be
     * fully set up before each call.
     */
    private void setConstraintsAndAdd(JComponent component) {
        layout.setConstraints(component, cons);
        add(component);
    }

    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == compareButton) {
            // Each click creates its own processor. The adapter below shuts it down on completion,
            // failure or cancel, so no processor outlives its run.
            final TaskProcessor taskProcessor = new TaskProcessor();
            String progressTitle = "Progress"; //$NON-NLS-1$
            // The panel must sit inside a JDialog, because the top-level ancestor is cast to
            // JDialog to own the progress monitor.
            JDialog dialog = (JDialog) compareButton.getTopLevelAncestor();
            taskProcessor.addTaskProcessorListener(new TaskProcessorMonitor(dialog, progressTitle, taskProcessor));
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
     * Update the internal data structure to reflect the change of data field
     * selection.
     */
    public void updateView(Object optionsValue, Object objValue, Object catValue, boolean reset) {
        // If any of the map info, the attribute or the data field is missing, no comparison is
        // possible, so the whole area is disabled and the stored selections are left as they were.
        if (optionsValue == null || objValue == null || catValue == null) {
            matchedKeyList.removeAll();
            unmatchedDataKeyList.removeAll();
            unmatchedMapKeyList.removeAll();
            setEnabledStateForCompareArea(false);
        } else {
            // Casts require optionsValue to be a MapInfo, objValue a String and catValue a
            // ZoneVariableV. Only the field's name is kept from the last one.
            setEnabledStateForCompareArea(true);

            // Update the map info
            setMapInfo((MapInfo)optionsValue);

            // Update the map attribute
            setMapAttribute((String)objValue);

            // Update the data field
            setDataField((ZoneVariableV)catValue);

            // The caller sets reset when the change alters the key mapping, so results from an
            // older comparison are cleared rather than shown against new selections.
            if (reset) {
                resetCompareState();
            }
        }
    }

    /**
     * In following cases, set to initial state:
     * 1. Any change impacts the mapping key
     * 2. changes of the compare panel defaults from the initial state.
     */
    private void resetCompareState() {
        // The neutral state is written both to the visible widgets and to the model, so a panel
        // rebuilt later shows the same state.
        Image runTestImage = model.getRunTestImage();
        iconLabel.setIcon(new ImageIcon(runTestImage));

        String msg = TemplateInternationalization.getLocalizedString("compareMsgNoComparison"); //$NON-NLS-1$
        msgArea.setText(msg);

        model.setStatusImage(runTestImage);
        model.setStatusTooltip(msg);

        // Fresh empty list models drop every earlier result row.
        matchedKeyList.setModel(new DefaultListModel());
        unmatchedDataKeyList.setModel(new DefaultListModel());
        unmatchedMapKeyList.setModel(new DefaultListModel());
    }

    /**
     * Enable or disable the compare map data values area.
     *
     * @param state enabled state
     */
    private void setEnabledStateForCompareArea(boolean state) {
        compareButton.setEnabled(state);
        unmatchedDataKeysLabel.setEnabled(state);
        unmatchedMapKeysLabel.setEnabled(state);
        matchedKeysLabel.setEnabled(state);
        matchedKeyList.setEnabled(state);
        // Opacity follows the enabled state, so a disabled list shows the parent's background
        // instead of its own fill.
        matchedKeyList.setOpaque(state);
        unmatchedDataKeyList.setEnabled(state);
        unmatchedDataKeyList.setOpaque(state);
        unmatchedMapKeyList.setEnabled(state);
        unmatchedMapKeyList.setOpaque(state);
        msgArea.setEnabled(state);
        iconLabel.setEnabled(state);
    }

    /**
     * Remember what data field is currently being used.
     *
     * @param categories
     */
    private void setDataField(ZoneVariableV categories) {
        dataField = categories.getName();
    }

    /**
     * Remember which map attribute is currently being used.
     *
     * @param attribute
     */
    private void setMapAttribute(String attribute) {
        mapAttribute = attribute;
    }

    /**
     * Remember which map info is currently being used.
     *
     * @param info
     */
    private void setMapInfo(MapInfo info) {
        mapInfo = info;
    }

    private class CompareTask extends Task {

        /**
         * The steps run in order: scan the data values, scan the text values, read the map values,
         * match, collect leftover map keys, sort, then post the results to the UI.
         */
        protected Object execute() throws Exception {
            List<String> matchedKeys = new ArrayList<String>();
            List<String> unmatchedDataKeys = new ArrayList<String>();
            List<String> unmatchedMapKeys = new ArrayList<String>();

            Progress progress = getProgress();
            // Both scans pass over the whole source before matching starts, and each one resets
            // the progress maximum to the row count.
            Set<Object> dataValueList = getDataValueList(progress);
            Set<Object> dataLabelList = getDataLabelList(progress);
            List<String> mapValueList = getMapValueList();

            handleMatchKey(dataValueList, mapValueList, matchedKeys, unmatchedDataKeys);
            // No match on the typed values means a retry with the trimmed text values. The
            // unmatched list from the first pass is cleared first so it isn't mixed with the
            // second pass.
            if (matchedKeys.size() == 0) {
                unmatchedDataKeys.clear();
                handleMatchKey(dataLabelList, mapValueList, matchedKeys, unmatchedDataKeys);
            }

            // Map values that are neither matched nor already listed become unmatched map keys.
            // Null entries are skipped and duplicates are added once.
            for (int i = 0; i < mapValueList.size(); i++) {
                String key = mapValueList.get(i);
                if (key != null && !matchedKeys.contains(key) && !unmatchedMapKeys.contains(key)) {
                    unmatchedMapKeys.add(key);
                }
            }
            Collections.sort(matchedKeys, StringComparator.ASCENDING);
            Collections.sort(unmatchedDataKeys, StringComparator.ASCENDING);
            Collections.sort(unmatchedMapKeys, StringComparator.ASCENDING);

            // The results are handed to the event dispatch thread so the Swing components and the
            // model are updated there. The lists are captured by the Runnable and are not changed
            // after this point.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    matchedKeyList.removeAll();
                    unmatchedDataKeyList.removeAll();
                    unmatchedMapKeyList.removeAll();

                    // This local named model hides the panel's model field, so the template model
                    // is reached through CompareKeyPanel.this.model below.
                    DefaultListModel model = new DefaultListModel();
                    for (String key : matchedKeys) {
                        model.addElement(padString(key));
                    }
                    matchedKeyList.setModel(model);

                    model = new DefaultListModel();
                    for (String key : unmatchedDataKeys) {
                        model.addElement(padString(key));
                    }
                    unmatchedDataKeyList.setModel(model);

                    model = new DefaultListModel();
                    for (String key : unmatchedMapKeys) {
                        model.addElement(padString(key));
                    }
                    unmatchedMapKeyList.setModel(model);

                    Image img = null;
                    String msg = null;
                    // No unmatched data keys counts as full success even when there is no data at
                    // all. Otherwise zero matches gives the exclamation icon, and a partial match
                    // gives the yield icon with a count, e.g. 5 matched and 2 unmatched gives the
                    // yield message with 2.
                    if (unmatchedDataKeys.size() == 0) {
                        img = CompareKeyPanel.this.model.getCheckMarkImage();
                        msg = getString("compareMsgChecked"); //$NON-NLS-1$
                    } else if (matchedKeys.size() == 0) {
                        img = CompareKeyPanel.this.model.getExclamationImage();
                        msg = getString("compareMsgZeroMatches"); //$NON-NLS-1$
                    } else {
                        img = CompareKeyPanel.this.model.getYieldCheckImage();
                        msg = TemplateInternationalization.getLocalizedMessage("compareMsgMismatched", //$NON-NLS-1$
                                new Object[] {new Integer(unmatchedDataKeys.size())});
                    }

                    iconLabel.setIcon(new ImageIcon(img));
                    msgArea.setText(msg);
                    // Saving the image and message in the model is what build reads to restore the
                    // result in a later panel.
                    CompareKeyPanel.this.model.setStatusImage(img);
                    CompareKeyPanel.this.model.setStatusTooltip(msg);
                }
            });

            return null;
        }

        /**
         * Checks match between values in a data set and a set of key values
         *
         * @param dataValueList  data set values
         * @param keyValueList   key set values
         * @param matchedKeys    list that receives keys that match
         * @param unmatchedKeys  list that receives keys that don't match
         */
        private void handleMatchKey(Set<Object> dataValueList, List<String> keyValueList,
                                    List<String> matchedKeys, List<String> unmatchedKeys) {
            // Compared based on datavalue is preferred
            if (dataValueList.size() <= SAMPLE_SIZE) {
                // Each key is checked with a linear contains on the map value list and added at
                // most once to matchedKeys or unmatchedKeys. Empty keys are skipped.
                for (Object value : dataValueList) {
                    String key = value.toString();
                    if (key.length() == 0) {
                        continue;
                    }

                    if (keyValueList.contains(key)) {
                        if (!matchedKeys.contains(key)) {
                            matchedKeys.add(key);
                        }
                    }

                    if (!keyValueList.contains(key)) {
                        if (!unmatchedKeys.contains(key)) {
                            unmatchedKeys.add(key);
                        }
                    }
                }
            } else {
                // if number > 10000, randomly sample 10000 items to check
                Random random = new Random(85);
                List<Object> dataValues = new ArrayList<Object>(dataValueList);
                for (int i = 0; i < SAMPLE_SIZE; i++) {
                    String key = dataValues.get(random.nextInt(dataValueList.size() - 1)).toString();

                    if (keyValueList.contains(key)) {
                        if (!matchedKeys.contains(key)) {
                            matchedKeys.add(key);
                        }
                    }

                    if (!keyValueList.contains(key)) {
                        if (!unmatchedKeys.contains(key)) {
                            unmatchedKeys.add(key);
                        }
                    }
                }
            }
        }

        private String padString(String value) {
            // One space on each side keeps the text away from the list cell edges; the padded
            // strings are only shown, never matched.
            return " " + value + " "; //$NON-NLS-1$ //$NON-NLS-2$
        }

        /**
         * Retrieve all data value list of the current data field.
         *
         * @param progress monitors progress and cancellation
         * @return  set containing data values
         * @throws VisualizationException
         */
        private Set<Object> getDataValueList(Progress progress) throws VisualizationException, InterruptedException {
            Set<Object> valueSet = new HashSet<Object>();

            // types is indexed in parallel with attrs, so varIndex picks the type of the column
            // that is read.
            String[] attrs = source.getVariables();
            VariableType[] types = source.getType();
            // If dataField is not among the variables, getIndex falls back to column 0.
            int varIndex = getIndex(attrs, dataField);

            String fieldName = dataField;
            String[] labels = source.getColumnLabels();
            // When the column has a label, the label replaces the field name for reading rows, and
            // the index is looked up again among the variable names under that label.
            if (labels != null && labels[varIndex] != null) {
                fieldName = labels[varIndex];
                varIndex = getIndex(attrs, fieldName);
            }

            progress.setIndeterminate(false);
            progress.setMaximum(source.size());
            int count = 0;

            // Every variable is requested from the iterator, though only fieldName is read.
            // Interrupt is checked once per row so a cancel stops the scan.
            for (Iterator<Row> iter = source.iterator(Arrays.asList(attrs)); iter.hasNext();) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                Row row = iter.next();
                String value = row.getString(fieldName);
                if (value != null && value.length() != 0) {
                    // Number values are stored as truncated Integers so their text has no
                    // fraction, e.g. 3.7 becomes 3 and then the key "3". Other values are trimmed
                    // and deduplicated.
                    if (types[varIndex] == VariableType.NUMBER) {
                        valueSet.add((int)row.getDouble(fieldName));
                    } else {
                        if (!valueSet.contains(value.trim())) {
                            valueSet.add(value.trim());
                        }
                    }

                    // Only rows with a non-empty value advance the count, so the bar can stop
                    // short of the maximum.
                    progress.setValue(++count);
                }
            }

            return valueSet;
        }

        /**
         * Gets all value labels of the current data field
         *
         * @param progress    the UI progress bar
         * @return the data values as strings
         * @throws VisualizationException
         */
        private Set<Object> getDataLabelList(Progress progress) throws VisualizationException, InterruptedException {
            Set<Object> labelSet = new HashSet<Object>();

            String[] attrs = source.getVariables();
            int varIndex = getIndex(attrs, dataField);

            // The field name is resolved the same way as in getDataValueList, so both scans read
            // the same column.
            String fieldName = dataField;
            String[] labels = source.getColumnLabels();
            if (labels != null && labels[varIndex] != null) {
                fieldName = labels[varIndex];
                varIndex = getIndex(attrs, fieldName);
            }

            progress.setIndeterminate(false);
            progress.setMaximum(source.size());
            int count = 0;

            for (Iterator<Row> iter = source.iterator(Arrays.asList(attrs)); iter.hasNext();) {
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                Row row = iter.next();
                String value = row.getString(fieldName);
                if (value != null && value.length() != 0) {
                    // Every value is kept as trimmed text whatever the column type, so number
                    // columns are compared as their raw text in the fallback pass.
                    labelSet.add(value.trim());

                    progress.setValue(++count);
                }
            }

            return labelSet;
        }

        /**
         * Retrieves the values from the map file attribute.
         *
         * @return the values as strings
         */
        private List<String> getMapValueList() {
            List<String> valueList = new ArrayList<String>();

            // getValues(false) gives one value array per key, in the same order as getKeys.
            String[] keys = mapInfo.getKeys();
            String[][] allValues = mapInfo.getValues(false);
            // Returns null instead of an empty list when the map has no keys or no values.
            if (keys.length == 0 || allValues.length == 0) {
                return null;
            }

            // Get the values of the selected map attribute
            valueList.addAll(Arrays.asList(allValues[getIndex(keys, mapAttribute)]));

            return valueList;
        }

        /**
         * Locates the index of an element in an array.
         *
         * @param arr   array to be searched
         * @param key   name of the element to be located
         * @return the index of the element or zero if there is none
         */
        private int getIndex(String[] arr, String key) {
            // Starts at 0 so an absent key and a key at position 0 both give 0. The loop stops at
            // the first equal entry.
            int ret = 0;
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].equals(key)) {
                    ret = i;
                    break;
                }
            }

            return ret;
        }
    }
}
