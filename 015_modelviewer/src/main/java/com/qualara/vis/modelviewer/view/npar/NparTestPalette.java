/*
 * Builds a palette panel with a label and a combo box of hypothesis-test algorithm names, taken
 * from the data model's npar model and limited to algorithms that share the classification of the
 * currently selected one. The list is built once in the constructor and is filtered by the view
 * class it serves. Picking an entry runs NparTestAction, which writes the choice back as the
 * model's selected algorithm and fires NPAR_CHANGE_SELECTED. synchronizeSelection goes the other
 * way and pulls the model's selection into the box. The cell renderer shows a localized name for
 * each entry instead of the raw enum.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.Algorithm.AlgorithmName;
import com.qualara.vis.modelviewer.datamodel.Algorithm.AlgorithmType;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.NparModel;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.View;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Palette with a combo box for choosing the hypothesis test shown in the npar views.
 */
public class NparTestPalette extends ViewCustomPaletteComponent {
    /**
     * Message-key prefix; the renderer appends the AlgorithmName's string form to it to find the
     * localized label.
     */
    private static String TESTFULLNAMEPREFIX = "TestShortName_";
    private final JComboBox box;
    /**
     * Picks the filter in makeComboBox; views other than the three it checks get an empty list.
     */
    private final Class<? extends View> viewClass;

    public NparTestPalette(DataModel dataModel) {
        // NparHypothesisTestView lists every matching test name, with no table requirement.
        this(dataModel, NparHypothesisTestView.class);
    }

    public NparTestPalette(DataModel dataModel, Class<? extends View> viewClass) {
        super(dataModel, ModelViewerInternationalization.getLocalizedMessage("testPaletteName", dataModel.getUiLocale()));
        // Must be assigned before makeComboBox runs below, because the filter reads it.
        this.viewClass = viewClass;
        final JLabel label = new JLabel(ModelViewerInternationalization.getLocalizedMessage(
                "testPaletteLabel", new String[]{": "}, dataModel.getUiLocale()));
        box = makeComboBox(dataModel);
        ModelViewerInternationalization.makeComponentAccessible(box, label, "testPalette", dataModel
                .getUiLocale());
        add(label);
        add(box);
        setVisible(true);
    }

    public AlgorithmName getAlgorithmName() {
        // The array-backed model starts with its first name selected, so this is that name until
        // the user or synchronizeSelection changes it, or null if the list is empty.
        return (AlgorithmName) box.getSelectedItem();
    }

    private JComboBox makeComboBox(DataModel dataModel) {
        JComboBox box = new JComboBox();
        // The selected algorithm must be non-null; its classification narrows the hypothesis tests
        // that are offered.
        Algorithm selectedAlgorithm = dataModel.getNparModel().getSelectedAlgorithm();
        List<Algorithm> algorithms = NparModel.getAlgorithmsByClassification(dataModel.getNparModel().getAlgorithms(
                AlgorithmType.hypothesis_test), selectedAlgorithm.getClassification());
        List<AlgorithmName> names = new ArrayList();
        for (Algorithm algorithm : algorithms) {
            boolean b = false;
            // A name is added at most once, but the check runs before the table test, so a later
            // algorithm with the same name can still add it when an earlier one lacked the
            // required table.
            if (!names.contains(algorithm.getName())) {
                // Compares Class objects by identity, so a subclass of these views matches none of
                // the branches.
                if (viewClass == HomogeneousSubsetsView.class) {
                    if (algorithm.getStructuredTables().get("StepwiseResult") != null) {
                        b = true;
                    }
                } else if (viewClass == PairwiseComparisonsView.class) {
                    if (algorithm.getStructuredTables().get("PairwiseResult") != null) {
                        b = true;
                    }
                } else if (viewClass == NparHypothesisTestView.class) {
                    b = true;
                }
                if (b) {
                    names.add(algorithm.getName());
                }
            }
        }
        box.setRenderer(new TestPaletteListCellRenderer());
        box.setModel(new DefaultComboBoxModel(names.toArray()));
        // The action turns the user's choice into a model update.
        box.setAction(new NparTestAction(dataModel));
        return box;
    }

    final class TestPaletteListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                boolean cellHasFocus) {
            // Keeps the default label, with its selection colours and focus border, and replaces
            // only the text.
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            final AlgorithmName name = (AlgorithmName) value;
            // dataModel here is the enclosing palette's field, so the text follows the UI locale
            // of that model.
            label.setText(ModelViewerInternationalization.getLocalizedMessage(TESTFULLNAMEPREFIX + name, dataModel
                    .getUiLocale()));
            return label;
        }
    }

    public void synchronizeSelection() {
        // keep the combo box in step with the algorithm selected in the data model
        Algorithm selectedAlgorithm = dataModel.getNparModel().getSelectedAlgorithm();
        // setSelectedItem fires the box's action; the names then match there, so the guard and the
        // action together keep a model update from echoing back as another change event.
        if (!box.getSelectedItem().equals(selectedAlgorithm.getName())) {
            box.setSelectedItem(selectedAlgorithm.getName());
        }
    }

    /**
     * Handles combo selections; it is only attached to the box built in makeComboBox.
     */
    private class NparTestAction extends AbstractAction {
        private DataModel dataModel;

        private NparTestAction(DataModel dataModel) {
            this.dataModel = dataModel;
        }

        public void actionPerformed(ActionEvent e) {
            // The event source is the palette's combo box, since this action is set only there.
            JComboBox box = (JComboBox) e.getSource();
            // Acts only on a real change, so setting the box to the model's own choice does
            // nothing.
            if (!box.getSelectedItem().equals(dataModel.getNparModel().getSelectedAlgorithm().getName())) {
                // The model gets the algorithm that getFirstAlgorithm returns for the
                // hypothesis-test type and the chosen name, not the algorithm object behind the
                // list entry.
                dataModel.getNparModel().setSelectedAlgorithm(
                        dataModel.getNparModel().getFirstAlgorithm(AlgorithmType.hypothesis_test,
                                (AlgorithmName) box.getSelectedItem()));
                // Notifies data-model listeners so views can redraw for the new test.
                dataModel.fireDataModelChange(DataModelChangeType.NPAR_CHANGE_SELECTED);
            }
        }
    }
}
