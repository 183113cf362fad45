/*
 * Swing palette with a combo box that limits the hypothesis test summary to one field. Its items
 * are an "all" entry plus every data field that the hypothesis test algorithms use, sorted with
 * the "all" entry first. Choosing an item stores the field index, or null for "all", in the npar
 * model and fires NPAR_FIELDFILTER_CHANGE. update copies the model's current filter back into the
 * box. The "all" text lives in a static field that build sets and the comparator reads.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.Algorithm;
import com.qualara.vis.modelviewer.datamodel.DataModel;
import com.qualara.vis.modelviewer.datamodel.DataModelChangeType;
import com.qualara.vis.modelviewer.datamodel.common.DataField;
import com.qualara.vis.modelviewer.main.ModelViewerInternationalization;
import com.qualara.vis.modelviewer.view.ViewCustomPaletteComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JLabel;

public class TestSummaryFieldFilterPalette extends ViewCustomPaletteComponent {

    /**
     * Static and reset by each build from the current UI locale; the listener and comparator both
     * compare items against it.
     */
    private static String ALL;
    private JComboBox box = null;

    public TestSummaryFieldFilterPalette(DataModel dataModel) {
        super(dataModel, ModelViewerInternationalization.getLocalizedMessage("fieldFilterPaletteName", dataModel
                .getUiLocale()));
        build();
    }

    private void build() {
        // Must be set before makeBox, since getAllFields adds this string and ItemComparator
        // compares against it.
        ALL = "--" + ModelViewerInternationalization.getLocalizedMessage("NPARFieldFilterShowAll", dataModel.getUiLocale()) + "--";
        
        JLabel fieldFilterLabel = new JLabel(ModelViewerInternationalization
                .getLocalizedMessage("HypothesisTestSummaryViewFieldFilter", dataModel.getUiLocale()));
        add(fieldFilterLabel);
        JComboBox fieldFilterBox = makeBox();
        add(fieldFilterBox);
        ModelViewerInternationalization.makeComponentAccessible(fieldFilterBox, fieldFilterLabel,
                "HypothesisTestSummaryViewFieldFilter", dataModel.getUiLocale());
    }

    private JComboBox makeBox() {
        List<Object> catList = getAllFields();
        box = new JComboBox(catList.toArray(new Object[catList.size()]));
        box.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object selItem = box.getSelectedItem();
                // Exits without firing when the selection already matches the model. This matters
                // because update calls setSelectedItem, which makes JComboBox notify action
                // listeners; without the check, every update would fire another change event.
                Integer fieldFilter = dataModel.getNparModel().getFieldFilterIndex();
                // The ALL entry is the only String item that the combo box holds.
                if (selItem instanceof String) {
                    if (fieldFilter == null)
                        return;
                    else
                        dataModel.getNparModel().setFieldFilterIndex(null);
                } else {
                    // The field's index is stored as a string and parsed here; a non-numeric index
                    // throws NumberFormatException.
                    int fieldIndex = Integer.parseInt(((DataField) selItem).getIndex());
                    if (fieldFilter != null && fieldFilter.intValue() == fieldIndex)
                        return;
                    else
                        dataModel.getNparModel().setFieldFilterIndex(fieldIndex);
                }
                // let change event cause view change
                dataModel.fireDataModelChange(DataModelChangeType.NPAR_FIELDFILTER_CHANGE);
            }
        });
        return box;
    }

    public void update() {
        Integer fieldFilterIndex = dataModel.getNparModel().getFieldFilterIndex();
        if (fieldFilterIndex == null) {
            box.setSelectedItem(ALL);
        } else {
            // Looks up the DataField for the stored index so the box can select the matching item.
            box.setSelectedItem(dataModel.getDataField(fieldFilterIndex.toString(), true));
        }
    }

    /**
     * This method returns the list of items to be displayed in the combo box: the "ALL" entry followed by the fields
     * used by the hypothesis tests, or null if there are no hypothesis tests.
     */
    private List<Object> getAllFields() {

        // A set, so a field used by several tests appears once, based on DataField equality.
        Set<Object> categories = new HashSet<Object>();
        categories.add(ALL);

        // Returns null when there are no hypothesis tests, before any field is collected.
        List<Algorithm> selectedAlgorithms = dataModel.getNparModel().getAlgorithms(Algorithm.AlgorithmType.hypothesis_test);
        if (null == selectedAlgorithms || selectedAlgorithms.size() == 0) {
            return null;
        }
        for (Algorithm algorithm : selectedAlgorithms) {
            List<String> fieldList = algorithm.getFieldParameterValueList();
            if (null == fieldList || fieldList.size() <= 0) {
                continue;
            }
            for (String fieldId : fieldList) {
                DataField field = dataModel.getDataField(fieldId, true);
                if (null != field) {
                    categories.add(field);
                }
            }
        }
        List<Object> sortList = new ArrayList<Object>();
        sortList.addAll(categories);
        // The "all" entry sorts first; fields follow in toString order.
        Collections.sort(sortList, new ItemComparator());
        return sortList;
    }

    /**
     * This class implements the comparator interface and compares the combo box items by their string values.
     * 
     */
    private static class ItemComparator implements Comparator<Object> {
        public int compare(Object o1, Object o2) {
            // Example: comparing the "all" entry with "age" returns -1, so "all" comes first
            // whatever the other label is.
            String c1 = o1.toString(); 
            String c2 = o2.toString();
            if (c1.equals(ALL))
                return -1; // the "ALL" retains top priority for sorting.
            else if (c2.equals(ALL))
                return 1;
            else
                return c1.compareTo(c2);
        }
    }
}
