/*
 * A palette with a labelled combo box for picking which nonparametric hypothesis-test algorithm
 * the model viewer shows. Its entries are the hypothesis-test algorithms that share the name of
 * the currently selected one, filtered by the view class given at construction. The renderer
 * labels each entry with its field display names and its 1-based position among all hypothesis
 * tests. Picking an entry runs NparFieldAction, which stores the algorithm as selected in the npar
 * model and fires NPAR_CHANGE_SELECTED; synchronizeSelection works the other way, rebuilding the
 * list from the model and selecting its current algorithm.
 */
package com.qualara.vis.modelviewer.view.npar;

import com.qualara.vis.modelviewer.datamodel.Algorithm;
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

public class NparFieldPalette extends ViewCustomPaletteComponent
{
    /**
     * Fixed at construction; isShownInView compares it by identity to decide which algorithms the
     * list offers.
     */
    private final Class<? extends View> viewClass;
    private final JComboBox box;
	
    public NparFieldPalette(DataModel datamodel) {
        this(datamodel, NparHypothesisTestView.class); // default to hypothesis test.
    }
    
	public NparFieldPalette(DataModel datamodel, Class<? extends View> viewClass) {
		super(datamodel, ModelViewerInternationalization.getLocalizedMessage("fieldPaletteName",datamodel.getUiLocale())); 
        this.viewClass = viewClass; 	
		// The ": " argument is substituted into the localized label text.
		JLabel comboLabel = new JLabel(ModelViewerInternationalization.getLocalizedMessage("fieldPaletteLabel",new String[]{": "},datamodel.getUiLocale()));
		box = makeComboBox(datamodel);
        ModelViewerInternationalization.makeComponentAccessible(box, comboLabel, "fieldPalette", datamodel.getUiLocale());
		add(comboLabel);
		add(box);
	}
	
	@SuppressWarnings("unchecked")
    private JComboBox makeComboBox(DataModel datamodel) {		
		JComboBox newBox = new JComboBox();
        newBox.setRenderer(new FieldPaletteListCellRenderer());
		newBox.setModel(new DefaultComboBoxModel(getShownAlgorithms(datamodel.getNparModel())));
		// Setting the action makes every selection in the combo box run NparFieldAction with the
		// box as the event source.
		newBox.setAction(new NparFieldAction(datamodel));
		return newBox;
	}

    @SuppressWarnings("unchecked")
    public void synchronizeSelection() {
        // Rebuilds the list with the same view-class filter used in makeComboBox.
        Algorithm selectedAlgorithm = dataModel.getNparModel().getSelectedAlgorithm();
        // The entries depend on the selected algorithm's name, so after the model switches to an
        // algorithm with another name the list changes, not just the selection.
        box.setModel(new DefaultComboBoxModel(getShownAlgorithms(dataModel.getNparModel())));

        // A JComboBox fires its action when the selection changes; NparFieldAction then finds the
        // model's algorithm already selected and fires no further model change.
        if (!selectedAlgorithm.equals(box.getSelectedItem())) {
            box.setSelectedItem(selectedAlgorithm);
        }
    }

    private Object[] getShownAlgorithms(NparModel nparModel) {
        List<Algorithm> algorithms = new ArrayList<Algorithm>();
        // Only algorithms with this same name are candidates; a model without a selected algorithm
        // cannot build the list.
        Algorithm.AlgorithmName algorithmName = nparModel.getSelectedAlgorithm().getName();
        for (Algorithm algo : NparModel.getAlgorithmsByName(
                nparModel.getAlgorithms(Algorithm.AlgorithmType.hypothesis_test), algorithmName)) {
            if (isShownInView(algo)) {
                algorithms.add(algo);
            }
        }
        return algorithms.toArray();
    }

    private boolean isShownInView(Algorithm algo) {
        // Homogeneous subsets and pairwise comparison views list only algorithms that have the
        // matching result table; hypothesis tests list all. Any other view class includes nothing.
        if (viewClass == HomogeneousSubsetsView.class) {
            // An algorithm qualifies only when its table map holds an entry under this key.
            return algo.getStructuredTables().get("StepwiseResult") != null;
        }
        if (viewClass == PairwiseComparisonsView.class) {
            return algo.getStructuredTables().get("PairwiseResult") != null;
        }
        return viewClass == NparHypothesisTestView.class;
    }

    final class FieldPaletteListCellRenderer extends DefaultListCellRenderer {

        /**
         * Cap on the characters taken from field names in one label, before the separator-free
         * suffix.
         */
        private final static int maxTotalLength = 100;
        
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            JLabel editor = (JLabel) super.getListCellRendererComponent(list, value, index,
                    isSelected, cellHasFocus);
            
            // now we override the "text" data
            if (value != null) {
                // The cast holds because the model is filled only from getShownAlgorithms.
                String newText = getDispalyText((Algorithm) value);
                editor.setText(newText);
            }
            
            return editor;            
        }
        
        private String getDispalyText(Algorithm algorithm){
            List fieldVariablesList = algorithm.getFieldParameterValueList();
            StringBuffer displayText = new StringBuffer();
            // Tests other than Sign and Wilcoxon Signed Ranks share the budget evenly: with 4
            // fields each name keeps 25 characters, so a 30-character name becomes its first 25
            // plus "..." (28).
            if((Algorithm.AlgorithmName.RSign != algorithm.getName())&&(Algorithm.AlgorithmName.RWilcoxonSignedRanks != algorithm.getName())) {
                // the maximum allowed length for each field name
                int maxFieldLength = maxTotalLength / fieldVariablesList.size();
                String fieldName = dataModel.getDataField((String) fieldVariablesList.get(0), true).getDisplayName();
                if(fieldName.length() > maxFieldLength) {
                    fieldName = fieldName.substring(0, maxFieldLength) +"...";
                }
                displayText.append(fieldName);
                
                // Each later field is preceded by the algorithm's own separator.
                for (int i = 1; i < fieldVariablesList.size(); i++) {
                    displayText.append(algorithm.getFieldDispalySeparator());
                    fieldName = dataModel.getDataField((String) fieldVariablesList.get(i), true).getDisplayName();
                    if(fieldName.length() > maxFieldLength) {
                        fieldName = fieldName.substring(0, maxFieldLength) +"...";
                    }
                    displayText.append(fieldName);
                }
                
                // Separators and "..." can push the text past 100; it is then cut to 100 and "..."
                // added, giving 103 characters.
                if(displayText.length() > maxTotalLength) {
                    displayText = new StringBuffer(displayText.subSequence(0, maxTotalLength));
                    displayText.append("...");
                }      
            }
            else {
                // This is for Wilcoxon Signed Ranks and Sign Tests which have a fixed maximum
                // label length.
                int maxFieldLength = (maxTotalLength / 2);
                // These tests show the second field parameter first and the first one after the
                // separator.
                String firstVariable = dataModel.getDataField((String) fieldVariablesList.get(1), true).getDisplayName();
                String secondVariable = dataModel.getDataField((String) fieldVariablesList.get(0), true).getDisplayName();
                
                if(firstVariable.length() > maxFieldLength) {
                    // Cutting to 47 and adding "..." keeps each side at 50 characters at most.
                    firstVariable = firstVariable.substring(0, maxFieldLength -3) +"...";
                }
                if(secondVariable.length() > maxFieldLength) {
                    secondVariable = secondVariable.substring(0, maxFieldLength -3) +"...";
                }
               
                displayText.append(firstVariable);
                displayText.append(algorithm.getFieldDispalySeparator());
                displayText.append(secondVariable);
            }

            // append the algorithm's position among the hypothesis tests
            List hypothesisTestAlgorithms = dataModel.getNparModel().getAlgorithms(Algorithm.AlgorithmType.hypothesis_test);
            // indexOf relies on Algorithm.equals and gives -1 when absent, which would show
            // position 0.
            int HTAlgorithmIndex = hypothesisTestAlgorithms.indexOf(algorithm);

            String locKey = "fieldPaletteSuffix";
            displayText.append(ModelViewerInternationalization.getLocalizedMessage(locKey, new String[]{String.valueOf(HTAlgorithmIndex+1)}, dataModel.getUiLocale()));

            return String.valueOf(displayText);
        }
    }    
	
    private static class NparFieldAction extends AbstractAction
    {
        private DataModel dataModel;
    
        private NparFieldAction(DataModel dataModel) {
		    super();
            this.dataModel = dataModel;
        }

	    public void actionPerformed(ActionEvent event) {
		    JComboBox old = (JComboBox) event.getSource();
		    // The items are the Algorithm objects put into the model by getShownAlgorithms.
		    Algorithm algorithm = (Algorithm) old.getSelectedItem();
            
            // Only a real change updates the model and notifies listeners, so reselecting the
            // current algorithm fires nothing.
            if (!algorithm.equals(dataModel.getNparModel().getSelectedAlgorithm())) {
                dataModel.getNparModel().setSelectedAlgorithm(algorithm);
                dataModel.fireDataModelChange(DataModelChangeType.NPAR_CHANGE_SELECTED);
            }
	    }	
    }
}
