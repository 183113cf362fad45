/*
 * Lets the user type one new category name and append it to the categorical domain of the variable
 * under the graphboard model's current hit item. build lays out the text field above the
 * OK/Apply/Cancel buttons, sets the focus order and shows the dialog; edits in the field switch
 * both actions on or off through setOKState. Each AddCategoryAction rejects a name the parent list
 * panel already contains, copies the existing fixed-category list, puts the new name at its end
 * and applies a SetDomainCategoryAction to the model. Only the OK action also disposes the dialog.
 */
package com.qualara.vis.graphboard.palette.categories;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.variable.SetDomainCategoryAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.debug.EntryDialog;
import com.qualara.vis.graphboard.palette.PaletteInternationalization;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.CategoricalDomainSpecification;
import com.qualara.vis.specification.domain.FixedCategorySpecification;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class DiagonalCategoryDialog extends EntryDialog {
	private static final int column = 10;
	
	private JTextField textField;
	private Action okAction;
	private Action applyAction;
	private CategoriesListPanel parent; 

	
	/**
	 * Both constructors differ only in the owner window type; parentPanel is kept for the
	 * duplicate-name check and for placing the error message.
	 */
	public DiagonalCategoryDialog(Frame parent, Graphboard graphboard,CategoriesListPanel parentPanel) {
		super(graphboard, parent, PaletteInternationalization.UiBundle.getString("dialognalCategoryTitle"), false);
		this.parent = parentPanel;
	}

	public DiagonalCategoryDialog(Dialog parent, Graphboard graphboard, CategoriesListPanel parentPanel) {
		super(graphboard, parent, PaletteInternationalization.UiBundle.getString("dialognalCategoryTitle"), false);
		this.parent = parentPanel;
	}

	
	protected void build(Graphboard g) {
		JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		
		// The content panel must be built before the button panel, and both before setOKState,
		// because setOKState reads textField, okAction and applyAction.
		contentPanel.add(makeContentPanel());
		contentPanel.add(makeButtonPanel());
		
		this.getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		// The focus cycle runs from the text field to OK, Apply and then Cancel.
		Component [] components = new Component[]{textField, okButton, applyButton, cancelButton};
		this.setFocusTraversalPolicy(new DialogTraversalPolicy(components));
		
		this.setSize(new Dimension(320,120));
		centerDialog();
		// Starts with both actions disabled, because the new text field is empty.
		setOKState();
		this.setVisible(true);
	}
	
	protected JPanel makeButtonPanel() {
		String ok = PaletteInternationalization.UiBundle.getString("ok");
		String apply = PaletteInternationalization.UiBundle.getString("apply");
		// OK is given this dialog so that it closes after a successful add, while Apply gets null
		// so the dialog stays open for another entry.
		okAction = new AddCategoryAction(this.graphboard.getModel(), ok, this);
		applyAction = new AddCategoryAction(this.graphboard.getModel(), apply, null);
		return super.makeButtonPanel(okAction, applyAction);
	}

	private JPanel makeContentPanel() {
		String labelText = PaletteInternationalization.UiBundle.getString("dialognalCategoryLabel");
		JPanel p = new JPanel();
		
		JLabel label = new JLabel(labelText);
		textField = new JTextField(column);
		
		// Pressing Enter in the field clicks OK, so it adds the name and closes the dialog
		// whenever OK is enabled.
		textField.addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent event) {
				if(event.getKeyCode() == KeyEvent.VK_ENTER)
					okButton.doClick();
			}
		});

		// handle escape key to close the dialog
		textField.getKeymap().addActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), new CloseAction(this));
		
		// Every insertion, removal or attribute change re-evaluates the enabled state, so the
		// buttons follow the field's content as it is typed.
		textField.getDocument().addDocumentListener(new DocumentListener(){

			public void insertUpdate(DocumentEvent e) {	setOKState();	}

			public void removeUpdate(DocumentEvent e) {	setOKState();	}

			public void changedUpdate(DocumentEvent e) { setOKState();	}
		});
		
		p.add(label);
		p.add(textField);
		
		return p;
	}

	private void setOKState(){
		// The check trims the text: for example, "  " disables both actions, while " a" enables
		// them. The action itself adds the untrimmed text.
		okAction.setEnabled(this.textField.getText().trim().length() > 0);
		applyAction.setEnabled(this.textField.getText().trim().length() > 0);
	}
	
	/**
	 * The dialog field is null for Apply, and the dialog is disposed only when it is not null.
	 */
	private class AddCategoryAction extends AbstractAction{

		private NviznModel model;
		private JDialog dialog;
		
		private AddCategoryAction(NviznModel model, String name, JDialog dialog){
			super(name);
			this.model = model;
			this.dialog = dialog;
		}
		
		public void actionPerformed(ActionEvent e) {
			try{
				String newCategory = textField.getText();
				// A duplicate shows an error owned by the panel's window and returns early, so the
				// model is unchanged and the dialog stays open.
				if(parent.contain(newCategory)){
					JOptionPane.showMessageDialog(SwingUtilities.getWindowAncestor(parent), 
							PaletteInternationalization.UiBundle.getString("errorMessage"),
							PaletteInternationalization.UiBundle.getString("error"),
							JOptionPane.ERROR_MESSAGE);
					return;
				} else {
					
					HitInfo hitItem = model.getHitItem();
					String[] categoryList = getCategoriesList(hitItem);
					
					// The existing list is copied into an array one longer: {"A","B"} plus "C"
					// gives {"A","B","C"}, and with no existing categories the result is {"C"}.
					String[] newList = new String[categoryList.length+1];
					System.arraycopy(categoryList, 0, newList, 0, categoryList.length);
					newList[newList.length-1] = newCategory;
					
					SetDomainCategoryAction action = new SetDomainCategoryAction(newList, false);
					// The action targets the single variable that ActionHelper resolves from the
					// hit item's specification, which is the same variable getCategoriesList
					// reads.
					action.setTargetSpec(ActionHelper.getUniqueVariable(hitItem.getSpecification()));
					
					model.apply(action);
					
					if(dialog != null){
						dialog.dispose();
					}
				}
			}catch(Exception ex){}
		}		
	}

	/**
	 * Returns the categories of the first FixedCategorySpecification whose remove flag is
	 * explicitly false and whose array is non-empty. It returns an empty array when there is no
	 * variable, no domain or no such entry. The cast assumes a categorical domain.
	 */
	private String[] getCategoriesList(HitInfo info){
		String[] categories = new String[0];
		VariableSpecification variableSpec = ActionHelper.getUniqueVariable(info.getSpecification());
		if(variableSpec != null){
			
			CategoricalDomainSpecification domainSpec = ((CategoricalDomainSpecification)variableSpec.getDomain());
			if(domainSpec != null){
					for(Object obj: domainSpec.getCategoriesAndReferences()){
						if(obj instanceof FixedCategorySpecification){
							FixedCategorySpecification catSpec = (FixedCategorySpecification) obj;
							if(catSpec.getRemove() != null &&
								!catSpec.getRemove() && 
								catSpec.getCategories()!=null &&
								catSpec.getCategories().length>0){
								categories = catSpec.getCategories();
								break;
							}
						}
					}
			}
		}
		return categories;
	}
}
