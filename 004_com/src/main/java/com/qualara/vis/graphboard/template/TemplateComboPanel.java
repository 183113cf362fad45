/*
 * A panel holding a combo box of the TemplateModel's templates, with a label below it that shows
 * the chosen template's icon. While no template is selected, the combo's list starts with a
 * localized "choose" prompt; the prompt is removed once a template is chosen. The panel listens to
 * the model: a new set of templates rebuilds the combo model, and a selection change is mirrored
 * through setSelected. ComboListener turns user choices into model.setSelectedTemplate calls, and
 * two flags keep it from reacting to programmatic changes or to arrow-key browsing. Enter, Tab and
 * loss of focus commit the current item.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.util.InfoMessageDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class is dedicated to holding the combobox for Graphboard.  This
 * comboBox shows the currently selected template, or a localized prompt
 * to choose a template.  A pull-down of the template names is also available
 * from this combo.
 */
public class TemplateComboPanel extends JPanel implements TemplateModelListener {

	private JLabel templateView;
	private JComboBox templateCombo;
	private BuildableTemplate selectedTemplate;
	private List<BuildableTemplate> templates;
	private TemplateModel model;
	/**
	 * Set only while selectedTemplateChanged runs setSelected, so the action events fired by
	 * setSelectedItem are ignored by ComboListener.
	 */
	private boolean isSelectedExternally;
	
	/**
	 * Set by an Up or Down key press; ComboListener swallows the next action event and clears this
	 * flag, so browsing the list does not commit a choice.
	 */
	private boolean isKeyboardNavigation;
	private String chooseTemplateString;
	private DefaultComboBoxModel comboModel;
	private ComboListener comboListener;
	public TemplateComboPanel(TemplateModel model) {
		this.model = model;
		chooseTemplateString =TemplateInternationalization
				.getLocalizedString("chooseTemplate");
		setLayout(new BorderLayout());
		build();
		model.addTemplateModelListener(this);

	}
	
	JComponent getTemplateCombo() {
		return templateCombo;
	}

	// redo the set of templates to show if the model gives us a new set
	public void templateModelChanged(TemplateModelEvent e) {
		// A change to the set of templates takes priority; in that case the selection part of the
		// same event is handled only by rebuilding the combo.
		if(e.isSetOfTemplatesChanged()) {
			selectedTemplate = model.getSelectedTemplate();
			populateCombo(templateCombo);
		} else if (e.isSelectedTemplateChanged()) {
			selectedTemplateChanged();
		}
	}
	
	private void populateCombo(JComboBox combo) {
		
		templates = model.getTemplates();
		selectedTemplate = model.getSelectedTemplate();
		// With no selection, the prompt is put at index 0 and shown as the current item.
		if(selectedTemplate == null) { 
			comboModel = makeComboModelWithChooseString();
			combo.setModel(comboModel);
			combo.setSelectedItem(chooseTemplateString);
		} else {
			comboModel = new DefaultComboBoxModel(
					templates.toArray());
			combo.setModel(comboModel);
			combo.setSelectedItem(selectedTemplate);
		}
		// The renderer and the 160-pixel width limit are applied again on every rebuild.
		combo.setRenderer(new TooNewListCellRenderer(combo));
		TemplateHelper.limitWidth(combo, 160);

	}
	/**
	 * Add the string to select a new template to the model and return 
	 * the combo box model with this addition
	 */
	private DefaultComboBoxModel makeComboModelWithChooseString() {
		// The capacity is the template count plus one for the prompt.
		Vector initial = new Vector(templates.size()+1);
		// put the "Choose a Template.." string at the head of the list
		initial.add(chooseTemplateString); 
		initial.addAll(templates);
		return new DefaultComboBoxModel(initial);

	}

	private void build() {
		templateView = new JLabel();
		templateCombo = new JComboBox();
		populateCombo(templateCombo);
		templateCombo.addKeyListener( new KeyboardNavigator());
		comboListener = new ComboListener(templateCombo, templateView);
		templateCombo.addActionListener(comboListener);
		templateCombo.addFocusListener( new TemplateFocusListener());
		// Turning off traversal keys lets Tab reach KeyboardNavigator.keyTyped, which commits the
		// item and then moves focus itself.
		templateCombo.setFocusTraversalKeysEnabled(false);

		JPanel combopnl = new JPanel();
		combopnl.setLayout(new BoxLayout(combopnl, BoxLayout.Y_AXIS));
		combopnl.setAlignmentX(CENTER_ALIGNMENT);
		combopnl.add(new Box.Filler(new Dimension(3,3), new Dimension(5,5), new Dimension(12,12)));
		combopnl.add(templateCombo);
		combopnl.add(new Box.Filler(new Dimension(3,3), new Dimension(5,5), new Dimension(12,12)));
		JPanel iconpnl = new JPanel();
		iconpnl.setLayout(new BoxLayout(iconpnl, BoxLayout.X_AXIS));
		iconpnl.add(Box.createHorizontalGlue());
		iconpnl.add(templateView);
		iconpnl.add(Box.createHorizontalGlue());
		combopnl.add(iconpnl);
		add(combopnl, BorderLayout.NORTH);
	}


	private void selectedTemplateChanged() {
		selectedTemplate = model.getSelectedTemplate();
		isSelectedExternally  = true;
		setSelected();
		isSelectedExternally = false;
		
	}

	/**
	 * Sets the selected template for the combo.  This can occur when a new 
	 * template is selected and when a new set of models is loaded.
	 */
	private void setSelected() {
		if(selectedTemplate == null) {
			
			templateView.setIcon(null);
			templateView.setToolTipText(null);
			// see if we need to put back the "Choose a template..." selection choice.
			if (comboModel.getIndexOf(chooseTemplateString) < 0) {
				comboModel = makeComboModelWithChooseString();
				templateCombo.setModel(comboModel);
			}
			templateCombo.setSelectedItem(chooseTemplateString);
		} else {
			// Removing the prompt does nothing if it is already absent.
			comboModel.removeElement(chooseTemplateString);
			templateCombo.setSelectedItem(selectedTemplate);
			templateView.setIcon(selectedTemplate.getIcon());
			templateView.setToolTipText(selectedTemplate.getTooltip(model.getLocale()));
		}
		templateCombo.setToolTipText(templateCombo.getSelectedItem().toString());
		// The icon size may have changed, so the layout is invalidated and the panel repainted.
		invalidate();
		revalidate();
		repaint();
	}
	private class ComboListener extends AbstractAction {

		private JComboBox combo;
		  private JLabel label;
		  ComboListener(JComboBox aCombo, JLabel l) {
			  combo = aCombo;
			  label = l;
		  }

			public void actionPerformed(ActionEvent actionEvent) {
				// Suppressed events also clear the keyboard flag, so only the first event after an
				// arrow key is swallowed.
				if (isSelectedExternally || isKeyboardNavigation) {
					isKeyboardNavigation = false;
					return;
				}
				
				Object theItem = combo.getSelectedItem();
				// The prompt string is not a BuildableTemplate, and a template compares identical
				// to the current one, so selecting either does nothing.
				if (theItem != selectedTemplate && theItem instanceof BuildableTemplate) {
					// reset the map info of the previous and the newly chosen template
					BuildableTemplate chosenTemplate = (BuildableTemplate) theItem;
					// The map info of both the previous and the newly chosen template is reset.
					if (selectedTemplate != null)
						resetMapInfo(selectedTemplate.getMapStatisticInfos());
					resetMapInfo(chosenTemplate.getMapStatisticInfos());
					
					if (chosenTemplate.isTemplateTooNew()) {
						// handle this exactly like it was in the gallery

						boolean showDlg = TemplateHelper.showDialog(chosenTemplate, model);
						if (showDlg) {
					
							InfoMessageDialog dialog =  new InfoMessageDialog(combo, "showInfoForTooNew",null); 
									dialog.setModal(true);
							dialog.setVisible(true);
							TemplateHelper.applyNoDialog(dialog.isChecked(), chosenTemplate, model);
						}


					}
					label.setIcon(chosenTemplate.getIcon());
					label.setToolTipText(chosenTemplate.getDisplayName());
					selectedTemplate = chosenTemplate;
					// This listener is passed to the model as the origin of the change.
					model.setSelectedTemplate(chosenTemplate, this);
				}
			}
			
			private void resetMapInfo(MapStatisticInfo[] mapStaticInfos) {
				
				if (mapStaticInfos == null || mapStaticInfos.length ==0) {
					return;
				}
				
				// Walks from the last entry down, clearing each entry's status image and text and
				// setting its map to the model's default map and key.
				for(int i = mapStaticInfos.length - 1; i > -1; i--) {
					mapStaticInfos[i].setStatusImage(null);
					mapStaticInfos[i].setStatusText(null);
					mapStaticInfos[i].setMapFilePath(model.getDefaultMap());
					mapStaticInfos[i].setMapKey(model.getDefaultMapKey());
				}
			}
			
		  }

	private class TemplateFocusListener implements FocusListener {

		public void focusGained(FocusEvent arg0) {
		}

		public void focusLost(FocusEvent arg0) {
			// Clearing the flag first makes the call below commit whatever the arrow keys left
			// selected; the null event is never read by actionPerformed.
			isKeyboardNavigation = false;
			comboListener.actionPerformed(null);
		}
		
	}

	private class KeyboardNavigator extends KeyAdapter {

		KeyboardNavigator() {
		}
		

		public void keyTyped(KeyEvent arg0) {
			
			
			// Enter commits the item and keeps focus on the combo.
			if('\n' == arg0.getKeyChar()) {
				
				isKeyboardNavigation = false;
				comboListener.actionPerformed(null);
				templateCombo.requestFocus();
				
			} else if('\t' == arg0.getKeyChar()) {
				
				isKeyboardNavigation = false;				
				comboListener.actionPerformed(null);
				shiftFocus(arg0);
				
				
				
			}
			
		}
		
		
		public void keyPressed(KeyEvent arg0) {
			if(KeyEvent.VK_DOWN == arg0.getKeyCode() || KeyEvent.VK_UP == arg0.getKeyCode()) {
				isKeyboardNavigation = true;
			}
		}
		
		private void shiftFocus(KeyEvent arg0) {
			
			
			// Only Tab with Shift as the sole modifier moves focus backward; any other modifier
			// combination moves forward, using the focus cycle root's traversal policy.
			if(arg0.getModifiers() == KeyEvent.SHIFT_MASK) {
				
				templateCombo.getFocusCycleRootAncestor().getFocusTraversalPolicy()
				.getComponentBefore(templateCombo.getFocusCycleRootAncestor(), templateCombo).requestFocus();
				
			} else {
				
				templateCombo.getFocusCycleRootAncestor().getFocusTraversalPolicy()
				.getComponentAfter(templateCombo.getFocusCycleRootAncestor(), templateCombo).requestFocus();			
				
			}
			
		}
		
	}

}
