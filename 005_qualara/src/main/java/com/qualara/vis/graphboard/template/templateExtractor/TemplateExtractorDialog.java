/*
 * Modal dialog that collects a template's name, description, per-variable names and types, and a
 * style choice, and shows a live thumbnail of the chart. The constructor turns each source
 * variable into a row and makes duplicate names unique. It builds the layout, creates the model
 * last, and then shows itself, so it blocks until closed. The style radio buttons and clicks on
 * the thumbnail re-render the preview and push the style choice and image into the model, which
 * callers read as the info provider. OK validates the name, asks before overwriting a local file
 * and stores the choices in preferences. A repository listener keeps the location label and local
 * flag current until dispose.
 */
package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.ui.dialog.RepositoryPathInfo;
import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.util.VizUtils;
import com.qualara.vis.Credentials;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.actions.ActionInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.graphboard.template.util.TemplateExtractorHelper;
import com.qualara.vis.graphboard.template.util.TemplateIconsBuilder;
import com.qualara.vis.graphboard.util.FileNameValidater;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.template.TemplateVariable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  Dialog for extracting a template from a visualization
 */
@SuppressWarnings("serial")
public class TemplateExtractorDialog extends JDialog implements ActionListener, RepositoryPathInfoListener {
	private static final String HELP_ID = "visworkbench_saving_extracttemplate";
	private final JLabel graphIcon;
	private JTextField name;
	private JTextField description;
	private final JRadioButton noStyles;
	private final JRadioButton allStyles;
	private final JRadioButton editedStyles;
	private final JPanel fields;
	private BufferedImage image;
	/**
	 * variables keeps the display order; varMap holds the same items keyed by variable id for the
	 * model.
	 */
	private List<TemplateExtractorVarItem> variables;
	private Map<String, TemplateVariable> varMap;
	/**
	 * Zoom factor kept between 1 and 10 by thumbnail clicks; the chart is laid out at 100*scale
	 * pixels and shrunk into a 100x100 image.
	 */
	private int scale = 3;
	/**
	 * These two flags are derived from the radio buttons in setStylesHandling and read by
	 * makeImage.
	 */
	private boolean includeAnyStyles;
	private boolean includeAllStyles;
	private VisualizationSpecification visSpec;
	private String baseStyleSheet;
	private String workingStyleSheet;
  private boolean isWanted;
	private JButton ok;
	private final Credentials credentials;
	private JLabel locationMessage;
	private boolean local;
  private RepositoryPathInfo rpi;
  private Graphboard graphboard;
  /**
   * Collects components in order: name, description, each variable's text field and combo, then
   * the style buttons, location, OK, Cancel and Help.
   */
  private Vector<Component> vec = new Vector<Component>(); 
  private TemplateExtractorModel model;
        
	public TemplateExtractorDialog(
			Graphboard g,
			Frame frame,
			VisualizationSpecification visSpec,
			Credentials creds, 
			String baseStyleSheet, 
			String workingStyleSheet
	) {
		super(frame,  TemplateExtractorInternationalization.UiBundle.getString("title"), true);
		this.visSpec = visSpec;
		credentials = creds;
		graphboard = g;
		// Starting value; setPathLabel below recomputes it from the repository info.
		local = true; 
    variables = new LinkedList<TemplateExtractorVarItem>();
    varMap = new HashMap<String, TemplateVariable>();
    rpi = g.getRepositoryPathInfo();
    // The listener is removed again in dispose.
    rpi.addListener(this);

		Iterable<VariableSpecification> ordered = TemplateExtractorHelper.getOrderedVariablesForTemplate(visSpec);
    // Only source variables get a row; other variable kinds are left out of the form.
    for(VariableSpecification v: ordered) {
    	if (v instanceof SourceVariableSpecification) {
        SourceVariableSpecification s = (SourceVariableSpecification)v;
        TemplateExtractorVarItem varItem = new TemplateExtractorVarItem(s);
        variables.add(varItem);
        varMap.put(v.getId(), varItem);
    	}
    }
    Set<String> names = new HashSet<String>();
    for (TemplateExtractorVarItem var: variables) {
      String origName = var.getName();
      String newName = origName;
      //make sure there are no duplicate names
      int i = 0;
      // For three variables named "Age", the first keeps "Age", the second tries "Age" then gets
      // "Age_1", and the third steps through to "Age_2".
      while (names.contains(newName)) {
        newName = origName + '_' + ++i;
      }
      // The text field is only overwritten when a suffix was needed.
      if (i > 0) {
      	var.getNameTextField().setText(newName);
      }
      names.add(newName);
    }
    graphIcon = new JLabel();
		graphIcon.setBorder(BorderFactory.createEmptyBorder(5, 5, 4, 5));
		JPanel textPanel = new JPanel();
		textPanel.setLayout(new BoxLayout(textPanel, BoxLayout.Y_AXIS));
		// The initial text comes from the last saved choice; with no saved value the field starts
		// empty.
		name = new JTextField(
				TemplateExtractorPreferences.getString("template-name", null), 
				24);
		addTooltip(name, "nameTooltip" ); 
		description = new JTextField(
        TemplateExtractorPreferences.getString("template-description", null), 
        24);
    addTooltip(description, "descriptionTooltip" );
		name.setHorizontalAlignment(JTextField.LEADING);
		description.setHorizontalAlignment(JTextField.LEADING);
		JPanel namePanel = new JPanel(new GridLayout(2,1));
    JPanel descritpionPanel = new JPanel(new GridLayout(2,1));
    textPanel.add(namePanel);
    textPanel.add(descritpionPanel);
		namePanel.add(buildLabel("name","nameTooltip"));
    namePanel.add(name);
    descritpionPanel.add(buildLabel("description","descriptionTooltip"));
    descritpionPanel.add(description);
		addEmptyBorder(namePanel);
    addEmptyBorder(descritpionPanel);
    vec.add(name);
    vec.add(description);
    
		JPanel possibleStyles = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		
		// Initial selection comes from preferences. ButtonGroup keeps the first selected button
		// added, so if several preferences are true, noStyles wins, then editedStyles.
		noStyles = buildRadioButton("removeStyles", "removeStylesTooltip",TemplateExtractorPreferences.getBoolean("no-style", true));
		editedStyles = buildRadioButton("editStyles", "editStylesTooltip",TemplateExtractorPreferences.getBoolean("edited-styles", false));
		allStyles = buildRadioButton("allStyles", "allStylesTooltip",TemplateExtractorPreferences.getBoolean("all-styles", false));
		
		ButtonGroup stylesGroup = new ButtonGroup();
		stylesGroup.add(noStyles);
		stylesGroup.add(editedStyles);
		stylesGroup.add(allStyles);
		noStyles.setOpaque(false);
		allStyles.setOpaque(false);
		editedStyles.setOpaque(false);
		possibleStyles.add(noStyles);
		possibleStyles.add(editedStyles);
		possibleStyles.add(allStyles);
		fields = new JPanel(new GridBagLayout());
		JScrollPane script = new JScrollPane(fields);
		script.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		addTitleBorder(script, getInternationalizedString("dataTitle"));
		script.setPreferredSize(new Dimension(fields.getPreferredSize().width, 140));
		
				
		JPanel locationPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		locationPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton locationButton = new JButton(GraphboardInternationalization.getLocalizedMessage("location", new Object[]{"..."}, g.getLocale()));
		// The button runs the graphboard's STORE_TEMPLATE action; a path change made there comes
		// back through repositoryInfoChanged.
		locationButton.addActionListener(g.getSwingActions().STORE_TEMPLATE);
		locationMessage = new JLabel();
		locationMessage.setPreferredSize(new Dimension(180, 20));
		// Sets both the label text and the local flag from the repository info.
		setPathLabel();

		locationPanel.add(locationButton);
		locationPanel.add(locationMessage);
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		
	    ok = new JButton(GraphboardInternationalization.UiBundle.getString("ok"));
	    JButton cancel = new JButton(GraphboardInternationalization.UiBundle.getString("cancel"));


		panel.add(ok);
		panel.add(cancel);
		JButton help = new JButton(HelpUtil.getHelpButtonAction(g.getHelpHander(), HELP_ID));
		panel.add(help);
		JPanel controlPanel = new JPanel(new BorderLayout());
		controlPanel.add(locationPanel, BorderLayout.WEST);
		controlPanel.add(panel, BorderLayout.EAST);
        // Action commands are the localized button texts, which actionPerformed compares against
        // to tell OK from Cancel.
        cancel.setActionCommand(GraphboardInternationalization.UiBundle.getString("cancel"));
        cancel.addActionListener(this);
        // OK starts enabled only if the preloaded name is non-blank; the document listener
        // re-checks on every edit.
        setOKState();
        name.getDocument().addDocumentListener(new DocumentListener(){

            @Override
            public void insertUpdate(DocumentEvent e) {
                setOKState();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                setOKState();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                setOKState();
            }
        
        });
        ok.setActionCommand(GraphboardInternationalization.UiBundle.getString("ok"));
        ok.addActionListener(this);

		Box top = new Box(BoxLayout.Y_AXIS);
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new BoxLayout(topPanel, BoxLayout.X_AXIS));
		topPanel.add(graphIcon);
		topPanel.add(textPanel);
		top.add(topPanel);
		top.add(script);
		top.add(possibleStyles);
		top.add(controlPanel);
        setResizable(false);
		setContentPane(top);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // A style change updates the flags and model, then re-renders the thumbnail with the new
        // styles.
        ActionListener l = new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// remove all styles stored in the visualization, and add the selected style
				setStylesHandling(noStyles, allStyles);
				setGraphImage(graphIcon);
			}
		};
		noStyles.addActionListener(l);
		editedStyles.addActionListener(l);
		allStyles.addActionListener(l);
		
		graphIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				setStylesHandling(noStyles, allStyles);
				
				// A plain left click (no Shift or Meta) raises scale up to 10, fitting a larger
				// layout into the thumbnail; any other click lowers it to at least 1.
				if (!(e.getButton() == MouseEvent.BUTTON1 && !e.isShiftDown() && !e.isMetaDown()))
					scale = Math.max(1, scale-1);
				else
					scale = Math.min(10, scale+1);
				setGraphImage(graphIcon);
			}
		});
		// The model is still null here, so this only sets the flags that the first render reads.
		setStylesHandling(noStyles, allStyles);
		// The style sheets must be assigned before setGraphImage, because makeImage concatenates
		// them.
		this.baseStyleSheet = baseStyleSheet;
		this.workingStyleSheet = workingStyleSheet;
		populateFields();
		setGraphImage(graphIcon);
     	HelpUtil.addHelpKeyListener(this, g.getHelpHander(), HELP_ID);
		pack();
		setLocationRelativeTo(frame);
	    getRootPane().setDefaultButton(ok);
	    // Escape clicks Cancel, so it goes through the same cancel path in actionPerformed.
	    VizUtils.registerEscapeStorke(this, new AbstractAction(){
	        @Override
	        public void actionPerformed(ActionEvent e) {
	            cancel.doClick();
	        }
	        
	    });
	    
	    vec.add(noStyles);
	    vec.add(editedStyles);
	    vec.add(allStyles);
	    vec.add(locationButton);
	    vec.add(ok);
	    vec.add(cancel);
	    vec.add(help);
	    // The model is created with StyleSheet.ALL and then synced to the selected button here,
	    // because setStylesHandling returns early while the model is null.
	    model = new TemplateExtractorModel(visSpec, name, description, varMap, TemplateExtractorModel.StyleSheet.ALL, baseStyleSheet, workingStyleSheet, image);
	    setStylesHandling(noStyles, allStyles);
	    name.requestFocusInWindow();
	    // Showing a modal dialog blocks here until actionPerformed hides it; only then does the
	    // constructor return to TemplateExtractor.
	    setVisible(true);
	}
	private void setOKState() {
	    ok.setEnabled(name.getText().trim().length()>0);
	}
    
	public boolean isWanted() {
		return isWanted;
	}

	/**
	 * Returns the model built in the constructor, which reflects the current fields, style choice
	 * and preview image.
	 */
	public TemplateExtractorHelper.InfoProvider getInfoProvider() {
		return model;
	}
	
	

	/**
	 * Lays out a header row at gridy 0, then one row per variable: label, editable name and type
	 * combo.
	 */
	private void populateFields() {
		fields.removeAll();
		
		GridBagConstraints gbc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(0, 2, 0, 2), 0, 0);
		gbc.gridx = 0;
		Component c = buildLabel("variableName", "variableNameTooltip");
		fields.add(c, gbc);
		gbc.gridx = 1;
		Component l = buildLabel("variableLabel", "variableLabelTooltip");
		fields.add(l, gbc);
		gbc.gridx = 2;
		Component l2 = buildLabel("validTypes", "validTypesTooltip");
		fields.add(l2, gbc);
		gbc.gridy++;
		for (TemplateExtractorVarItem pair : variables) { 
			gbc.gridx = 0;
			fields.add(pair.getLabel(), gbc);
			gbc.gridx = 1;
			fields.add(pair.getNameTextField(), gbc);
			gbc.gridx = 2;
			fields.add(pair.getVariableTypeCombo(), gbc);
			gbc.gridy++;
			vec.add(pair.getNameTextField());
			vec.add(pair.getVariableTypeCombo());
		}
		// The bold header font is derived from the first header label and applied to all three
		// headers.
		Font headerFont = c.getFont().deriveFont(Font.BOLD);
		c.setFont(headerFont);
		l.setFont(headerFont);
		l2.setFont(headerFont);
	}
	
	private Component buildLabel(String key, String tooltip) {
		JLabel label = new JLabel(getInternationalizedString(key), JLabel.LEFT);
		addTooltip(label, tooltip);
		return label;
	}

	private JRadioButton buildRadioButton(String key, String tooltip, boolean selected) {
		JRadioButton rb = new JRadioButton(getInternationalizedString(key), selected);
		addTooltip(rb, tooltip);
		return rb;
	}

	private void addTooltip(JComponent c, String key) {
		if(key != null)
			c.setToolTipText(getInternationalizedString(key));
	}

	private void addEmptyBorder(JComponent c) {
		c.setBorder(BorderFactory.createEmptyBorder(3, 5, 2, 5));
	}

	private String getInternationalizedString(String key) {
		return TemplateExtractorInternationalization.UiBundle.getString(key);
	}

	private void addTitleBorder(JComponent c, String text) {
		Border emptyBorder = BorderFactory.createEmptyBorder(3, 3, 3, 3);
		Border emptyBorder2 = BorderFactory.createEmptyBorder(0, 2, 2, 2);
		
		c.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
						emptyBorder,
						BorderFactory.createTitledBorder(' ' + text + ' ')
				),
				emptyBorder2));
	}

	/**
	 * Allstyles gives ALL, editedStyles gives EDITED and noStyles gives NONE. If no button is
	 * selected, includeAnyStyles is true and the result is EDITED.
	 */
	private void setStylesHandling(JRadioButton noStyles, JRadioButton allStyles) {
		includeAnyStyles = !noStyles.isSelected();
		includeAllStyles = allStyles.isSelected();
		// Before the model exists only the flags are updated.
		if (model == null) return;
		if (includeAllStyles) {
			model.setStyleSheet(TemplateExtractorModel.StyleSheet.ALL);
		}
		else if (includeAnyStyles){
			model.setStyleSheet(TemplateExtractorModel.StyleSheet.EDITED);
		}
		else {
			model.setStyleSheet(TemplateExtractorModel.StyleSheet.NONE);
		}
			
	}


	/**
	 * If rendering throws, the trace is printed and image keeps its previous value, so the icon
	 * and model keep the old preview.
	 */
	private void setGraphImage(JLabel graphIcon) {
		try {
			image = makeImage(visSpec, scale);
			graphIcon.setIcon(new ImageIcon(image));
			if (model == null) return;
			model.setImage(image);
		}
		catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * This rewrites the styles of the dialog's visSpec in place, which is the same object
	 * TemplateExtractor later extracts from. All uses base plus working sheets; edited uses the
	 * icon builder sheet plus the working sheet; none uses the icon builder sheet alone.
	 */
	private BufferedImage makeImage(VisualizationSpecification visSpec, int scale) throws com.qualara.vis.exception.VisualizationException, IOException {
		Visualization vis = VisualizationFactory.getInstance().makeVisualization(visSpec);
		vis.setCredentials(credentials);
		StyleSheetExtractor.stripStylesLeavingStyleAesthetics(visSpec);
		if (includeAllStyles) {
			new StyleSheetAction(baseStyleSheet + workingStyleSheet).modify(visSpec);
		}
		else if (includeAnyStyles){
			new StyleSheetAction(TemplateIconsBuilder.getStyleSheet() + workingStyleSheet).modify(visSpec);
		}
		else {
			// Even without extra settings, we should always add TemplateIconsBuilder styles. 
			new StyleSheetAction(TemplateIconsBuilder.getStyleSheet()).modify(visSpec);
		}
		
		// The image is filled white first, so areas the chart does not draw stay white.
		BufferedImage im = new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g = im.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setColor(Color.white);
		g.fillRect(0,  0, 100, 100);
		
		// With scale 3, the visualization lays out at 300x300 and the 1/3 transform draws it into
		// the 100x100 image.
		g.scale(1.0/scale, 1.0/scale);
		
		vis.setOutputSize(100*scale, 100*scale);
		vis.runProcessor(new Graphics2DProcessor(g));
		return im;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// OK first checks the name with FileNameValidater; an invalid name shows an error and
		// leaves the dialog open.
		if(GraphboardInternationalization.UiBundle.getString("ok").equals(event.getActionCommand())) {
			if(!new FileNameValidater(name.getText()).valid()) { 
				JOptionPane.showMessageDialog(graphboard, 
						TemplateExtractorInternationalization.UiBundle.getString("invalidTemplateNameAlertMessage"), 
						TemplateExtractorInternationalization.UiBundle.getString("invalidTemplateNameAlertTitle"), 
						JOptionPane.ERROR_MESSAGE);
				return;
			}
	    	// Preferences are saved and isWanted set only if the overwrite check allows saving.
	    	if (checkSaveOption()) {
	    		saveUserSelection();
		        isWanted = true;
		        // Hiding the dialog ends the blocking setVisible(true) call in the constructor.
		        setVisible(false);
	    	}
		} else if(GraphboardInternationalization.UiBundle.getString("cancel").equals(event.getActionCommand())) {
	        // Cancel and Escape both land here and leave isWanted false.
	        isWanted = false;
	        setVisible(false);
		}
		
	}

    /**
     * Only a local save is checked, against name plus ".viztemplate" in the graphboard's template
     * directory. Only a No answer blocks saving; Yes or closing the confirm box lets it go ahead.
     */
    private boolean checkSaveOption() {
        boolean canSave = true;
    	if (isLocal()) {
    		String fileName = name.getText() + ".viztemplate";
    		boolean isExists = new File(graphboard.getTemplateDirectory(), fileName).exists();
    		if (isExists) {
                int confirmed = JOptionPane.showConfirmDialog(this, 
                		ActionInternationalization.UiBundle.getString("confirmMessage"),
                		ActionInternationalization.UiBundle.getString("confirm"),
                        JOptionPane.YES_NO_OPTION);
                if (JOptionPane.NO_OPTION == confirmed) {
                	canSave = false;
                }
    		}
    	}
    	return canSave;
    }

	/**
	 * Per-variable entries are keyed by the row label, so a variable labelled "Age" stores
	 * "description-for-variable-Age" and two boolean type flags.
	 */
	private void saveUserSelection() {
		TemplateExtractorPreferences.setString("template-name", this.name.getText().trim());
	    TemplateExtractorPreferences.setString("template-description", this.description.getText().trim());

		for (TemplateExtractorVarItem item : variables) {
			  String label = item.getLabel().getText();
			  TemplateExtractorPreferences.setString("description-for-variable-"+label, item.getName());
			  TemplateExtractorPreferences.setBoolean("categorical-for-variable-"+label, item.mayBeCategorical());
			  TemplateExtractorPreferences.setBoolean("continuous-for-variable-" + label, item.mayBeContinuous());
		}
		TemplateExtractorPreferences.setBoolean("no-style", noStyles.isSelected());
		TemplateExtractorPreferences.setBoolean("edited-styles", editedStyles.isSelected());
		TemplateExtractorPreferences.setBoolean("all-styles", allStyles.isSelected());
	}

	public boolean isLocal() {
		return local;
	}
	
	/**
	 * Updates the flag and label text; a remote choice clears the label.
	 */
	public void setLocal(boolean local) {
		this.local = local;
		if (local) {
			locationMessage.setText(GraphboardInternationalization.UiBundle.getString("localRepository"));
		}
		else {
			locationMessage.setText("");
		}
	}

  /**
   * Prefers the repository's folder path and falls back to the label text when no repository info
   * is set.
   */
  public String getSelectFolderPath() {
    if (this.rpi!=null) {
    	return this.rpi.getSelectFolderPath();
    }
    if (this.locationMessage.getText()!= null) {
    	return this.locationMessage.getText();
    }
    return null;
  }

  private void setPathLabel() {
    // The location counts as local when the repository is local or has no folder path; otherwise
    // the label shows the path and local becomes false.
    if (rpi.isLocal() || rpi.getSelectFolderPath() == null || rpi.getSelectFolderPath().length() == 0) {
      locationMessage.setText(GraphboardInternationalization.UiBundle.getString("localRepository"));
      local = true;  
    }
    else {
      locationMessage.setText(rpi.getSelectFolderPath());
      local = false;
    }
  } 
  @Override
  public void repositoryInfoChanged() {
    setPathLabel();
  }
  
  @Override
  public void dispose() {
    // Unregisters first so the repository info stops notifying this dialog once it is gone.
    rpi.removeListener(this);
    super.dispose();
  }


}
