/*
 * Shows one name field and one description field that edit a pair of LocalizedStrings, one
 * selected language at a time. The pair is either the template's own name and description or a
 * LocalizedVariable's. Text goes back into the strings through commit, which runs on focus loss,
 * on Enter and during input verification. ExtractionModel links a template panel, a variable
 * panel, the variables list and the OK and override buttons. It installs the verifiers and Enter
 * bindings, passes language changes to the panels, and enables OK only while the template name and
 * every variable name are valid.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.vis.support.xml.Language;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.support.xml.LocalizedString.LanguageString;

import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.InputMap;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.text.JTextComponent;

public class NameAndDescriptionPanel extends JPanel {
	
	private LocalizedVariable var;
	private LocalizedString name;
	private LocalizedString description;
	private JTextField nameField;
	private JTextField descriptionField;
	private JLabel nameLabel;
	private JLabel descriptionLabel;
	private Language language;
	private int id;

	/**
	 * The name and description stay null until setVariable supplies the variable's own strings.
	 * The string arguments are message keys for the label and the tooltips.
	 */
	static NameAndDescriptionPanel getVariablePanel(LocalizedVariable variable) {
		return new NameAndDescriptionPanel(null, null, variable, "variableLabel", "variableNameTooltip", "variableDesciption");
	}
	static NameAndDescriptionPanel getTemplateNameAndDescriptionPanel(LocalizedString name, LocalizedString desc) {
		return new NameAndDescriptionPanel(name, desc, null, "name", "nameTooltip", "descriptionTooltip");
	}
	
	/**
	 * Enter in either field commits through TextEntryAction, but only the name field also commits
	 * on focus loss.
	 */
	private NameAndDescriptionPanel( LocalizedString name, LocalizedString description, LocalizedVariable variable, String nameId, String nameTip, String descTip) {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.name = name;
		this.description = description;
		nameField = new JTextField(24);
		addTooltip(nameField, nameTip);
		descriptionField = new JTextField(24);
		addTooltip(descriptionField, descTip);
		nameField.setHorizontalAlignment(SwingConstants.LEADING);
		descriptionField.setHorizontalAlignment(SwingConstants.LEADING);
		nameField.addFocusListener(new PanelFocusListener());
		descriptionField.setHorizontalAlignment(SwingConstants.LEADING);
		nameField.addActionListener(new TextEntryAction());
		descriptionField.addActionListener(new TextEntryAction());
		final JPanel namePanel = new JPanel(new GridLayout(2,1));
		final JPanel descriptionPanel = new JPanel(new GridLayout(2,1));
		this.add(namePanel);
		this.add(descriptionPanel);
		nameLabel = this.buildLabel(nameId, nameTip);
		namePanel.add(nameLabel);
		namePanel.add(nameField);
		descriptionLabel = this.buildLabel("description", descTip);
		descriptionPanel.add(descriptionLabel);
		descriptionPanel.add(descriptionField);
		addEmptyBorder(namePanel);
		addEmptyBorder(descriptionPanel);
		if (variable != null) {
			setVariable(variable);
		}
	}
	
	/**
	 * Requires name and description to be set already. A null language blanks nothing itself; it
	 * disables both fields and both labels so no text can be stored without a language.
	 */
	private void setLanguage(Language language) {
		this.language = language;
		String desc = description.getString(this.language);
		descriptionField.setText(desc);
		final String namepart = name.getString(this.language);
		nameField.setText(namepart);
		final boolean enabled = language != null;
		this.nameField.setEnabled(enabled);
		this.descriptionField.setEnabled(enabled);
		this.nameLabel.setEnabled(enabled);
		this.descriptionLabel.setEnabled(enabled);
	}
	
	/**
	 * Points the panel at the variable's own LocalizedStrings, so later commits edit the variable
	 * directly, then reloads the fields for the current language. A null variable leaves the
	 * previous strings in place.
	 */
	public void setVariable(LocalizedVariable variable) {
		this.var = variable;
		if (this.var == null) {
			return;
		}
		this.name = this.var.getName();
		this.description = this.var.getDescription();
		setLanguage(this.language);
	}
	
	/**
	 * Stores the description before the name and returns whether the trimmed name text is
	 * non-blank. With no language selected, nothing is stored and the result is false.
	 */
	private boolean commit() {
		this.setDescriptionFromTextField();
		return populateLocalizedString(this.language, this.name, nameField, false);
	}
	
	private void setDescriptionFromTextField() {
		this.populateLocalizedString(this.language, this.description, descriptionField, true);
	}
	
	/**
	 * Works on trimmed text. If removal is allowed and the text is blank, the language's existing
	 * entry is removed. A missing entry is added only for non-blank text, and an existing entry is
	 * overwritten even with blank text. The name path therefore can leave an empty string that
	 * removeLanguagesWithEmptyNames later drops.
	 */
	private boolean populateLocalizedString(Language language, LocalizedString langStr, JTextField field, boolean removeIfEmpty) {
		if (language == null) {
			return false;
		}
		LanguageString str = langStr.getLanguageString(language);
		String value = field.getText();
		value = value == null ? value : value.trim();
		if (removeIfEmpty && (value == null || value.length() < 1) && str != null) {
			langStr.remove(str);
		} else {
			if (str == null && value != null && value.length() > 0) {
				langStr.add(new LanguageString(value, language));
			} else if (str != null) {
				str.setString(value);
			}
		}
		return (value != null && value.length() > 0);
	}
	
	private class PanelFocusListener implements FocusListener {
		public void focusGained(FocusEvent e) {
			// do nothing
		}
		public void focusLost(FocusEvent e) {
			commit();
		}
	}
	
	private class TextEntryAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			commit();
		}
	}
	
	private void addEmptyBorder(JComponent comp) {
		comp.setBorder(BorderFactory.createEmptyBorder(3,5,2,5));
	}
	
	private JLabel buildLabel(String labelId, String tooltipId) {
		JLabel label = new JLabel(getInternationalizedString(labelId), JLabel.LEFT);
		addTooltip(label, tooltipId);
		return label;
	}
	
	/**
	 * NO tooltip if id null.
	 */
	private static void addTooltip(JComponent component, String id) {
		if ( id != null ) {
			component.setToolTipText(getInternationalizedString(id));
		}		
	}
	
	private static String getInternationalizedString(String id) {
		return TemplateExtractorInternationalization.getLocalizedMessage(id);
	}
	
	/**
	 * The name starts invalid and the variables start valid, so OK stays disabled until a template
	 * name has been verified.
	 */
	static class ExtractionModel {
		
		NameAndDescriptionPanel namePanel;
		NameAndDescriptionPanel variablePanel;
		private Language defaultLanguage;
		private Language language;
		private boolean isVariableValid = true;
		private boolean isNameValid = false;
		private LocalizedVariable lastVar;
		private JTextField nameField;
		private JTextField variableField;
		private JList variablesList;
		private AbstractButton ok;
		private List<Language> used;
		private LocalizedVariable[] variables;
		private JComponent override; 
		
		ExtractionModel(NameAndDescriptionPanel namePanel, NameAndDescriptionPanel variablePanel, AbstractButton ok,
				JComponent override, LocalizedVariable[] all, Language defaultLanguage, JList varList) {
			this.namePanel = namePanel;
			this.variablePanel = variablePanel;
			this.nameField = namePanel.nameField;
			this.variableField = variablePanel.nameField;
			this.ok = ok;
			this.override = override;
			this.variables = all;
			this.defaultLanguage = defaultLanguage;
			this.variablesList = varList;
			nameField.setInputVerifier(new NameVerifier(false, this, namePanel));
			namePanel.descriptionField.setInputVerifier(new DescriptionVerifier(namePanel));
			variableField.setInputVerifier(new NameVerifier(true, this, variablePanel));
			variablePanel.descriptionField.setInputVerifier(new DescriptionVerifier(variablePanel));
			addKeyBindings(nameField, true, namePanel, false);
			addKeyBindings(variableField, true, variablePanel, true);
			addKeyBindings(namePanel.descriptionField, false, namePanel, false);
			addKeyBindings(variablePanel.descriptionField, false, variablePanel, false);
		}
		
		/**
		 * Binds Enter in the field's focused input map to a "commit" action. The template name
		 * gets CommitAction, a variable name gets VariableNameCommitAction, and any description
		 * field gets SetDescriptionAction.
		 */
		private void addKeyBindings(JTextField field, boolean isTitle, NameAndDescriptionPanel panel, boolean isVariable) {
			KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
			InputMap input = field.getInputMap();
			input.put(enter, "commit");
			ActionMap map = field.getActionMap();
			if (isTitle) {
				if (isVariable) {
					map.put("commit", new VariableNameCommitAction(this, panel));
				} else {
					map.put("commit", new CommitAction(this, panel));
				}
			} else {
				map.put("commit", new SetDescriptionAction(panel));
			}
		}
		
		void removeLanguage(Language language) {
			namePanel.name.remove(language);
			namePanel.description.remove(language);
			for (LocalizedVariable var : variables) {
				var.removeLanguage(language);
			}
		}
		
		void removeLanguagesWithEmptyNames() {
			for (LanguageString emptyLang : namePanel.name.removeLanguagesWithEmptyStrings()) {
				// remove corresponding description
				namePanel.description.remove(emptyLang.getLanguage());
			}
			for (LocalizedVariable var : variables) {
				var.removeLanguagesWithEmptyNames();
			}
		}
		
		/**
		 * Each string keeps only one language. The template description survives only if it is in
		 * the default language, and each variable applies the same rule against its own remaining
		 * name.
		 */
		void cancelAddingLanguages() {
			namePanel.name.resetToOne();
			namePanel.description.resetToOne();
			if (namePanel.description.size() > 0) {
				LanguageString first = namePanel.description.get(0);
				if (!first.getLanguage().equals(defaultLanguage)) {
					namePanel.description.remove(first);
				}
			}
			for (LocalizedVariable var : variables) {
				var.resetToOne();
			}
		}

		void setUsed(List<Language> used) {
			this.used = used;
		}
		
		/**
		 * Gives each variable a suggested name in the new language before the panels load their
		 * fields, so the variable field shows that suggestion. A null language also disables the
		 * variables list.
		 */
		void setLanguage(Language language) {
			this.language = language;
			for (LocalizedVariable var : variables) {
				var.addLanguageIfNeeded(language);
			}
			namePanel.setLanguage(language);
			variablePanel.setLanguage(language);
			variablesList.setEnabled(language != null);
		}
		
		/**
		 * Even a valid field text triggers a check of every variable, so the flag reflects all
		 * names and not just the edited one.
		 */
		void setVariableState(boolean valid) {
			this.isVariableValid = valid ? checkAllVariables() : valid;
			updateState();
		}
		
		/**
		 * Fails on the first variable whose name in the current language is missing or not
		 * allowed, or that repeats an earlier name exactly. Two variables both named "x" fail, but
		 * "X" and "x" pass.
		 */
		private boolean checkAllVariables() {
			Set<String> names = new HashSet<String>();
			for (LocalizedVariable var : variables) {
				if (!var.isValidName(language)) {
					return false;
				}
				String name = var.getName().getString(language);
				if (names.contains(name)) {
					return false;
				}
				names.add(name);
			}
			return true;
		}
		void setNameState(boolean valid) {
			this.isNameValid = valid;
			updateState();
		}
		
		/**
		 * A null used list means used languages are not tracked; otherwise at least one is
		 * required. The override button ignores the used list.
		 */
		void updateState() {
			if (used == null) {
				ok.setEnabled(isNameValid && isVariableValid);
			} else {
				ok.setEnabled(isNameValid && isVariableValid && !used.isEmpty());
			}
			if (override != null) {
				override.setEnabled(isNameValid && isVariableValid);
			}
		}
		public void verifyTemplateNameAndUpdate() {
			isNameValid = TemplateExtractor.isAllowedTemplateName(nameField.getText());
			checkAllVariables();
			updateState();
		}
	}
	
	static class NameVerifier extends InputVerifier {
		
		private boolean isVariable;
		private ExtractionModel state;
		private NameAndDescriptionPanel namePanel;
		
		NameVerifier(boolean isVar, ExtractionModel state, NameAndDescriptionPanel panel) {
			isVariable = isVar;
			this.state = state;
			namePanel = panel;
		}

		/**
		 * For a variable, only valid text is committed, and it is committed before the state
		 * update so that checkAllVariables sees the new name. For the template name, the state is
		 * updated first and the commit follows. Any exception counts as a failure, which keeps
		 * focus in the field.
		 */
		@Override
		public boolean verify(JComponent component) {
			boolean isGood = false;
			JTextComponent field = (JTextComponent)component;
			String text = field.getText();
			try {
				if (isVariable) {
					isGood = LocalizedVariable.isAllowedName(text, isVariable);
					if (isGood) {
						namePanel.commit();
					}
					state.setVariableState(isGood);
				} else {
					isGood = TemplateExtractor.isAllowedTemplateName(text);
					state.setNameState(isGood);
					if (isGood) {
						namePanel.commit();
					}
				}
			} catch (Exception e) {
				return false;
			}
			return isGood;
		}
		
		/**
		 * Beeps each time focus is refused because verification failed.
		 */
		public boolean shouldYieldFocus(JComponent input) {
			boolean ret = super.shouldYieldFocus(input);
			if (!ret) {
				Toolkit.getDefaultToolkit().beep();
			}
			return ret;
		}
	}
	
	static class DescriptionVerifier extends InputVerifier {
		private NameAndDescriptionPanel namePanel;
		DescriptionVerifier(NameAndDescriptionPanel panel) {
			namePanel = panel;
		}

		/**
		 * Always accepts; stores the text, and blank text removes that language's description.
		 */
		@Override
		public boolean verify(JComponent component) {
			namePanel.setDescriptionFromTextField();
			return true;
		}
	}
	
	static class SetDescriptionAction extends AbstractAction {
		
		NameAndDescriptionPanel namePanel;
		
		SetDescriptionAction(NameAndDescriptionPanel panel) {
			namePanel = panel;
		}

		public void actionPerformed(ActionEvent event) {
			namePanel.setDescriptionFromTextField();
		}
	}
	
	private static class CommitAction extends AbstractAction {
		
		private ExtractionModel state;
		private NameAndDescriptionPanel panel;

		CommitAction(ExtractionModel state, NameAndDescriptionPanel panel) {
			this.state = state;
			this.panel = panel;
		}
		
		/**
		 * Commits whatever is typed, then rechecks the template name from the field text to decide
		 * the OK state.
		 */
		public void actionPerformed(ActionEvent arg0) {
			panel.commit();
			state.verifyTemplateNameAndUpdate();
		}
		
	}
	private static class VariableNameCommitAction extends AbstractAction {
		
		private NameAndDescriptionPanel panel;
		private ExtractionModel state;

		public VariableNameCommitAction(ExtractionModel state, NameAndDescriptionPanel panel) {
			this.state = state;
			this.panel = panel;
		}

		/**
		 * Commits even a disallowed name; the full check in setVariableState then finds it in the
		 * stored names and marks the variables invalid.
		 */
		public void actionPerformed(ActionEvent arg0) {
			panel.commit();
			state.setVariableState(true);
		}
		
	}

}
