/*
 * Non-modal dialog where the user picks extra languages for a template and edits per-language
 * overrides of the template's name, description and variable fields. The left table shows the
 * languages chosen so far, plus a trailing "add" row whose combo-box editor offers the languages
 * not yet used. Choosing, selecting or deleting a row passes the resulting language to a shared
 * ExtractionModel, which is built with the name panel, the variable panel, the OK button and the
 * variable list. The `used` list is the one source of table rows and is also handed to that model.
 * Cancel or the window's close box calls cancelAddingLanguages on the model; OK calls
 * removeLanguagesWithEmptyNames; both then dispose the dialog.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.help.Helper;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.palette.Palette;
import com.qualara.vis.support.xml.Language;
import com.qualara.vis.support.xml.LocalizedString;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;

// A dialog for performing language overrides
public class TemplateInternationalizationDialog extends JDialog {

	/**
	 * Help topic passed to HelpUtil for the dialog's Help button.
	 */
	private static final String HELP_ID = "visworkbench_saving_extracttemplate_lang";
	private Helper helpHandler;
	private Language[] languages;
	private NameAndDescriptionPanel templateNamePanel;
	private NameAndDescriptionPanel variablePanel;
	private JList varList;
	private JTable languageTable;
	/**
	 * Chosen override languages in table order; table row i shows used.get(i), and row used.size()
	 * is the add row.
	 */
	private LinkedList<Language> used;
	private JButton ok;

	private String addLanguageString;
	/**
	 * Set by OK and Cancel; WindowCloseListener cancels only while it is still false.
	 */
	private boolean isWindowCloseFromAction;
	// The model that's being edited
	private NameAndDescriptionPanel.ExtractionModel state;

	public TemplateInternationalizationDialog(Dialog parent, Helper helpHandler,
			LocalizedString templateNames, 	LocalizedString templateDesc,
			LocalizedVariable[] localizedVars, Language defaultLang) {

		// The final false makes the dialog non-modal, so the constructor returns right after
		// setVisible.
		super(parent, TemplateExtractorInternationalization.getLocalizedMessage("languageOverrides"), false); //$NON-NLS-1$
		this.helpHandler = helpHandler;
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// The default language is excluded, so it can never be offered as an override.
		this.languages = getLanguagesWithoutDefault(defaultLang);

		used = new LinkedList<Language>();
		addLanguageString = getInternationalizedString("addLanguage"); //$NON-NLS-1$
		build(templateNames, templateDesc, localizedVars, defaultLang);
		pack();
		Point pt = parent.getLocation();
		// Places the dialog 50 pixels right of and 40 pixels below the parent's top-left corner.
		setLocation(pt.x + 50, pt.y + 40);
		setResizable(false);
		setVisible(true);
		addWindowListener(new WindowCloseListener());
	}

	/**
	 * Arrays.asList is fixed-size and would throw on remove, so the languages are copied into an
	 * ArrayList first. If defaultLang is absent, remove does nothing.
	 */
	private Language[] getLanguagesWithoutDefault(Language defaultLang) {
		List langs = Arrays.asList(Language.getLanguages());
		List temp = new ArrayList(langs);
		temp.remove(defaultLang);
		Language[] ret = (Language[]) temp.toArray(
				new Language[temp.size()]);
		// Sorted by display name, which keeps the combo-box lists in a stable order.
		Arrays.sort(ret, new LanguageDisplayComparator());
		return ret;
	}

	/**
	 * Grid: label at (0,0); table at column 0, rows 1-3; delete button at (1,2); name panel at
	 * column 2, rows 1-2; variables panel at (2,3); buttons at row 4, spanning columns 1-3,
	 * right-aligned.
	 */
	private void build(LocalizedString templateNames, LocalizedString templateDesc, LocalizedVariable[] variables, Language lang) {

		JPanel content = new JPanel();
		getContentPane().add(content);
		GridBagLayout myGbl = new GridBagLayout();
		content.setLayout(myGbl);
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		constraints.gridheight = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(5, 10, 0, 0);
		JLabel override = new JLabel(getInternationalizedString("languageOverrideLabel")); //$NON-NLS-1$
		myGbl.setConstraints(override, constraints);
		content.add(override);
		
		languageTable = new LanguageTable();
		languageTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		JScrollPane pane = new JScrollPane(languageTable);

		constraints.gridy++;
		constraints.gridheight = 3;
		myGbl.setConstraints(pane,constraints);
		content.add(pane);

		constraints.gridx++;
		constraints.gridy = 2;
		constraints.gridheight = 1;
		constraints.insets = new Insets(5, 5, 5, 5);
		JButton button = new JButton(new DeleteLanguageAction(getImageIcon("exclude.gif"))); //$NON-NLS-1$
		myGbl.setConstraints(button,constraints);
		content.add(button);

		constraints.gridx++;
		constraints.gridy = 1;
		constraints.gridheight = 2;
		constraints.insets = new Insets(5,10,10,5);
		templateNamePanel = NameAndDescriptionPanel.getTemplateNameAndDescriptionPanel(templateNames, templateDesc);
		// The name panel, the variable panel and OK all start disabled before state is created
		// with them and given a null language.
		templateNamePanel.setEnabled(false);
		myGbl.setConstraints(templateNamePanel, constraints);
		content.add(templateNamePanel);

		constraints.gridy += 2;
		constraints.gridheight = 1;
		variablePanel = addVariablesPanel(content, constraints, myGbl, variables);
		variablePanel.setEnabled(false);

		ok = new JButton(new OkAction());
		Component buttonPanel = makeButtonPanel(ok);
		ok.setEnabled(false);

		constraints.gridy++;
		constraints.gridx = 1;
		constraints.gridwidth = 3;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(0, 0, 10, 10);
		myGbl.setConstraints(buttonPanel, constraints);
		content.add(buttonPanel);
		
		// Must run after addVariablesPanel, because varList and variablePanel are assigned only
		// there.
		this.state = new NameAndDescriptionPanel.ExtractionModel(templateNamePanel, variablePanel, ok, null, variables, lang, varList);
		state.setUsed(used);
		state.setLanguage(null);
		
	}
	
	/**
	 * Add the panel where the user can view and localize the data-bound fields of variables
	 * @return the embedded NameAndDescriptionPanel
	 */
	private NameAndDescriptionPanel addVariablesPanel(JPanel parent, GridBagConstraints constraints, GridBagLayout myGbl, LocalizedVariable[] localizedVars) {
        
		JPanel dataControlPanel = new JPanel();
        TemplateExtractorDialog.addTitleBorder(dataControlPanel, getInternationalizedString("dataTitle")); //$NON-NLS-1$
        
        GridBagLayout gbl = new GridBagLayout();
		dataControlPanel.setLayout(gbl);
        GridBagConstraints gc = new GridBagConstraints();
        
        gc.gridx = 0;			// default cell x position
        gc.gridy = 0;			// default cell y position
        gc.gridwidth = 1;		// default # horizontal cells to span
        // Column 1: labels
        JLabel varLabel = new JLabel(getInternationalizedString("variableName")); //$NON-NLS-1$
        gbl.setConstraints(varLabel, gc);
        dataControlPanel.add(varLabel);
  
        gc.gridy++;
        gc.gridheight = 2;
        gc.weightx = 0.5;

        // An empty localizedVars array fails at localizedVars[0] below with
        // ArrayIndexOutOfBoundsException.
        varList = new JList(localizedVars);
        varList.setSelectedIndex(0);
        // The listener is added after setSelectedIndex(0), so the initial selection does not fire
        // it. Firing here would hit variablePanel while it is still null; the panel is built
        // directly for element 0 instead.
        varList.addListSelectionListener(new VariableSelectionAction());
        
        JScrollPane varScroll = new JScrollPane(varList);
        varScroll.setPreferredSize(new Dimension(120, 120));
        gbl.setConstraints(varScroll, gc);
        dataControlPanel.add(varScroll);
        
        gc.gridheight = 1;		// default # vertical cells to span
        gc.gridx = 1;
        gc.weightx = 0.0;
        
        NameAndDescriptionPanel varPanel = NameAndDescriptionPanel.getVariablePanel(localizedVars[0]);
        gbl.setConstraints(varPanel, gc);
        dataControlPanel.add(varPanel);
        
        myGbl.setConstraints(dataControlPanel, constraints);
        parent.add(dataControlPanel);
        
        return varPanel;

	}
	
	/**
	 * Lays out OK, Cancel and Help left to right, aligned to the right edge.
	 */
	private Component makeButtonPanel(JButton okAction) {
		JPanel buttons = new JPanel();
		buttons.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okAction);
		buttons.add(new JButton(new CancelAction()));
		buttons.add(new JButton(HelpUtil.getHelpButtonAction(helpHandler, HELP_ID)));
		return buttons;
	}

    /**
     * Hides and then releases the window's native resources.
     */
    public void closeDialog() {
    	setVisible(false);
    	dispose();
    }
	
	private ImageIcon getImageIcon(String name) {
            // The icon is looked up on the palette's resource path through Palette's class loader.
            URL url = Palette.class.getResource("/com/qualara/vis/graphboard/palette/resource/" + name); //$NON-NLS-1$
            Image image = Toolkit.getDefaultToolkit().getImage(url);
            return new ImageIcon(image);
    }
	
    private String getInternationalizedString(String key) {
    	return TemplateExtractorInternationalization.getLocalizedMessage(key);
    }

    
    /**
	 * A comparator class that sorts Language objects by their locale-specific
	 * display name
	 */
	private class LanguageDisplayComparator implements Comparator<Language> {
		   
	  /**
	   * String.compareTo orders the names by character code, so case affects the order.
	   */
	  public int compare(Language o1, Language o2) {
	      return o1.getDisplayName(Locale.getDefault()).compareTo(o2.getDisplayName(Locale.getDefault()));
	  }
	}
	
    private class WindowCloseListener extends WindowAdapter {
		public void windowClosing(WindowEvent event) {
			// Only a close from the window's close box cancels here; OK and Cancel set the flag
			// first.
			if (!isWindowCloseFromAction) {
				state.cancelAddingLanguages();
			}
		}
	}

	private class DeleteLanguageAction extends AbstractAction {
		DeleteLanguageAction(Icon icon) {
            super(null, icon);
    	}
		public void actionPerformed(ActionEvent e) {
			int selected = languageTable.getSelectedRow();
			// Guards against no selection (-1) and against the trailing add row, whose index
			// equals used.size().
			if(selected < used.size() && selected > -1) {
				Language lang = used.remove(selected);
				// After removal, the next row moves up into the deleted index. For example, with
				// [A,B,C] and row 1 selected, B is removed and C becomes current; with row 2
				// selected, C is removed and the index equals the new size, giving null.
				Language newlang = (selected < used.size() ? used.get(selected) : null);
				// The removed language's overrides are dropped before the new current language is
				// set.
				state.removeLanguage(lang);
				state.setLanguage(newlang);
				languageTable.revalidate();
			}
		}
	}
	
	/**
	 * A table model for the override languages. Only the last row is
	 * editable; it is used to add more overriding languages
	 */
	private class LanguageTableModel extends DefaultTableModel {

		LanguageTableModel() {
		}
		
		/**
		 * The extra row is the add row, so an empty used list still shows one row.
		 */
		public int getRowCount() {
			return used.size()+1;
		}

		public int getColumnCount() {
			return 1;
		}
		
		public String getColumnName(int column) {
			return ""; //$NON-NLS-1$
		}
		
		public boolean isCellEditable(int row, int column) {
			// Only the trailing add row is editable.
			return row>= used.size();
		}
		
		public Object getValueAt(int row, int col) {
			return row < used.size() ? used.get(row) : addLanguageString; 
		}
		
		/**
		 * Values that are not a Language, such as the blank null entry, are ignored. An existing
		 * row is replaced; the add row appends.
		 */
		public void setValueAt(Object value, int row, int col) {
			if(value instanceof Language) {
				Language lang = (Language) value;
				if(row < used.size()) {
					used.set(row, lang);
				} else {
					used.add(lang);
				}
				state.setLanguage(lang);
			}
		}
	}
	
	/**
	 * A combo box available when editing a cell in the table. A cell's combo box
	 * lists the available languages and the current language is preselected. The parent 
	 * table is updated when a language is selected
	 */
	private class LanguageEditor extends AbstractCellEditor
	      implements TableCellEditor, ActionListener {

		private JComboBox comboBox;
		
		public LanguageEditor() {
	          super();
	          comboBox = new JComboBox();
	          comboBox.addActionListener(this);
		}
		
		public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, int row, int column) {
			// The combo model is rebuilt on every edit so that it reflects the current used list.
			comboBox.setModel(new DefaultComboBoxModel(getAvailableLanguages(row)));
			if(row < used.size()) {
				comboBox.setSelectedItem(used.get(row));
			}
			return comboBox;
		}

		public Object getCellEditorValue() {
			return comboBox.getSelectedItem();
		}

		/**
		 * Example: with languages [A,B,C] and used [B], the add row (row 1) gets [null,A,C] and
		 * row 0 gets [A,B,C]. Each row offers its own language plus any language not used.
		 */
		private Vector<Language> getAvailableLanguages(int row) {
			boolean newRow = row >= used.size();
			Vector<Language> listItems = new Vector<Language>(languages.length);
			
			if(newRow) {
				// (an initial) null element allows the user to revert to the add item after
				// changing another cell or to blank after removing an existing one
				listItems.add(null);
				for(Language l : languages) {
					if(!used.contains(l)) {
						listItems.add(l);
					}
				}	
			} else {
				Language lang = used.get(row);
				for(Language l : languages) {
					if(lang.equals(l) || !used.contains(l)) {
						listItems.add(l);
					}
				}	
			}
			
			return listItems; 
		}

		public void actionPerformed(ActionEvent e) {
			// one of the following events has occurred:
			// -- a selection was made from the combo box
			// -- the current value was unmodified
			// -- an item was selected from the combo box but another mouse click
			//    intervened, placing focus elsewhere
			System.out.println("LanguageEditor actionPerformed " + e.getActionCommand());
			Object value = comboBox.getSelectedItem();
			if(value instanceof Language) {
				Language pick =(Language) value;
				// The row is taken from the table's selection, not passed from the editing call.
				int row = languageTable.getSelectedRow();
				// Replacing a language in an existing row drops the old language's overrides from
				// the state before the new one is selected; picking the row's own language keeps them.
				if(row < used.size() && row > -1) {
					// List.set returns the language that was replaced, so its overrides are
					// removed only when the pick differs.
					Language lang = used.set(row, pick);
					if(!pick.equals(lang)) {
						state.removeLanguage(lang);
					}
				}
				else {
					used.add(pick);					
				}
				state.setLanguage(pick);
				languageTable.revalidate();
			}
			else {
				// Choosing the blank entry clears the model's current language.
				state.setLanguage(null);
			}
		}
	}
	
	private class LanguageTable extends JTable {
		private LanguageEditor editor;
		
		LanguageTable() {
			super(new LanguageTableModel());
			editor = new LanguageEditor();
			setPreferredScrollableViewportSize(new Dimension(120, 300));
			requestFocus();
		}

		/**
		 * Every cell shares the one LanguageEditor instance.
		 */
		public TableCellEditor getCellEditor(int row, int column) {
			return editor;
		}
		
		public void changeSelection(int rowIndex, int columnIndex, boolean toggle, boolean extend) {
			super.changeSelection(rowIndex, columnIndex, toggle, extend);
			// Selecting an existing row makes its language current. Selecting the add row leaves
			// the model unchanged.
			if(rowIndex < used.size()) {
				state.setLanguage(used.get(rowIndex));
			}
		}
		
	}
	
	/**
	 * Switch the displayed names and description when selecting a
	 * different variable in the JList
	 */
	private class VariableSelectionAction implements ListSelectionListener {
		
		public void valueChanged(ListSelectionEvent e) {
			LocalizedVariable var = (LocalizedVariable)varList.getSelectedValue();
			// Shows the newly selected variable's fields in the variable panel.
			variablePanel.setVariable(var);
		}
	}
		
	private class CancelAction extends AbstractAction {
		CancelAction() {
			super(GraphboardInternationalization.getLocalizedMessage("cancel")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent event) {
			// The flag is set before closing so that the close listener does not act on this
			// close.
			isWindowCloseFromAction = true;
        	state.cancelAddingLanguages();
        	closeDialog();
		}
	}
	
	private class OkAction extends AbstractAction {
		OkAction() {
			super(GraphboardInternationalization.getLocalizedMessage("ok")); //$NON-NLS-1$
		}

		public void actionPerformed(ActionEvent event) {
            // OK never calls cancelAddingLanguages. It only asks state to remove languages with
            // empty names, then closes with the flag set.
            state.removeLanguagesWithEmptyNames();
            isWindowCloseFromAction = true;
            closeDialog();
		}
	}	
}
