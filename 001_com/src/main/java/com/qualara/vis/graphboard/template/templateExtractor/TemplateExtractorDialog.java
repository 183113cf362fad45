package com.qualara.vis.graphboard.template.templateExtractor;

import com.qualara.pes.help.HelpUtil;
import com.qualara.pes.ui.dialog.RepositoryPathInfoListener;
import com.qualara.pes.ui.dialog.jaxws.RepositoryPathInfo;
import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.graphboard.styleSheet.StyleSheetExtractor;
import com.qualara.vis.graphboard.template.templateExtractor.LocalizedVariable.VarType;
import com.qualara.vis.graphboard.template.templateExtractor.NameAndDescriptionPanel.ExtractionModel;
import com.qualara.vis.graphboard.template.templateExtractor.TemplateExtractorModel.StyleSheet;
import com.qualara.vis.graphboard.template.util.TemplateExtractorHelper;
import com.qualara.vis.graphboard.template.util.TemplateExtractorHelper.InfoProvider;
import com.qualara.vis.graphboard.template.util.TemplateIconsBuilder;
import com.qualara.vis.processors.Graphics2DProcessor;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.support.xml.Language;
import com.qualara.vis.support.xml.LocalizedString;
import com.qualara.vis.template.TemplateVariable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** 
 * Responsible for extracting visualizations as templates.
 * This includes the workings of the model and the various actions the user can take.
 * Most of the GUI is factored out however this is still responsible for the layout
 * of the dialog which is made up of nested panels.
 */
@SuppressWarnings("serial")
public class TemplateExtractorDialog extends JDialog implements RepositoryPathInfoListener {
    private static final String HELP_ID = "visworkbench_saving_extracttemplate";

    private BufferedImage image; // Image of graph
	private VisualizationSpecification visSpec; // The specification being extracted.
	private String baseStyleSheet;
	private String workingStyleSheet;
	private final Credentials credentials;
	private Graphboard graphboard;
	private boolean local; // True if no cloud location is specified
	private RepositoryPathInfo rpi;
	
	private Map<String /*id*/, TemplateVariable> varMap;
	
    // Zoom-out factor of the preview image, between 1 and 10.
    private int scale= 1;

    private boolean isFirstIconSize= true;

	private TemplateExtractorModel model;
	
	// GUI components that need contextual use.
	private JLabel graphIcon;
	private JLabel locationMessage;
	private JRadioButton noStyles;
	private JRadioButton allStyles;
	private JRadioButton editedStyles;
	
	private LocalizedString name;
	private LocalizedString description;
    private LocalizedVariable[] variables;
	private LocalizedVariable currentVariable;
	private NameAndDescriptionPanel variablePanel;
	private ExtractionModel state;
	private JList varList;
	private JComboBox variableTypeCombo;
	private boolean isWanted;
	private StyleSheet style;
	private AbstractButton overrideButton;
	private JButton ok;
	
	/**
	 * Construct the dialog.
	 * @param graphboard Parent.
	 * @param frame Owning frame of parent
	 * @param visSpec The specification used to create the template.
	 * @param credentials User credentials for calculating visualisations.
	 * @param baseStyleSheet The base StyleSheet.
	 * @param workingStyleSheet The applied style for the original graph.
	 */
	
	public TemplateExtractorDialog(Graphboard graphboard, Frame frame, VisualizationSpecification visSpec, Credentials credentials,String baseStyleSheet, String workingStyleSheet ) {	
		super(frame,TemplateExtractorInternationalization.getLocalizedMessage("title"), true);
		this.visSpec = visSpec;
		this.credentials = credentials;
		this.graphboard= graphboard;
		this.baseStyleSheet= baseStyleSheet;
		this.workingStyleSheet= workingStyleSheet;
		//		the RPI will tell us if the local repository will be used.
		rpi = graphboard.getRepositoryPathInfo();
		// The dialog listens for repository changes to keep the location label current; dispose
		// removes the listener so the repository info does not keep this dialog alive.
		rpi.addListener(this);
		// Use the language of the Graphboard's locale.
		Language language = Language.getLanguage(graphboard.getLocale().getLanguage());
		// Start with a blank name and description.
		name= new LocalizedString();
		description= new LocalizedString();
		local= true;
		variables = makeVariables(visSpec, language);
		// Assumes the specification yields at least one source variable; an empty array throws
		// here.
		currentVariable = variables[0]; // The first variable is selected initially.
		style= StyleSheet.ALL;
		model= new TemplateExtractorModel(
				visSpec,
				name,
				description,
				variables,
				style,
				baseStyleSheet,
				workingStyleSheet,
				image);
		
		// Hiding rather than disposing lets the caller read isWanted and the info provider after
		// the modal dialog returns.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
		setResizable(false);
		build(language);
	}

	@Override
	public void dispose() {
		// Must mirror the registration in the constructor; closing only hides the dialog, so the
		// listener stays until dispose is called.
		rpi.removeListener(this);
		super.dispose();
	}

	public boolean isWanted() {
		return isWanted;
	}

	public InfoProvider getInfoProvider() {
		return model;
	}
	
	public boolean isLocal() {
		return local;
	}

	private LocalizedVariable[] makeVariables(VisualizationSpecification s, Language language) {
		List vars = TemplateExtractorHelper.getOrderedVariablesForTemplate(s);
		List list= new ArrayList();
		Map nameToCount= new HashMap();
		Language l= Language.getLanguage("en");
		for (Iterator i= vars.iterator(); i.hasNext();) {
			VariableSpecification var= (VariableSpecification)i.next();
			// Only source variables become template variables; other variable specifications are
			// dropped.
			if (var instanceof SourceVariableSpecification) {
				SourceVariableSpecification source= (SourceVariableSpecification)var;
				LocalizedVariable lv= new LocalizedVariable(source, language);
				list.add(lv);
				// Clashing suggested names get a numeric suffix.
				String suggestedName= lv.getSuggestedName(l);
				Integer count= (Integer)nameToCount.get(suggestedName);
				if (count != null) {
					lv.setSuggestedNameSuffix(count);
					count= new Integer(1 + count.intValue());
				} else {
					// The stored count is the suffix for the next clash.
					count= new Integer(1);
				}
				nameToCount.put(suggestedName, count);
			}
		}
		return (LocalizedVariable[]) list.toArray(new LocalizedVariable[list.size()]);
	}

	private void build(Language language) {
		JPanel panel= new JPanel();
        GridBagLayout layout= new GridBagLayout();
        panel.setLayout(layout);
        GridBagConstraints c= new GridBagConstraints();
        c.gridx= 0;
        c.gridy= 0;
        c.gridwidth= 1;
		c.insets= new Insets(0, 6, 0, 6);
		c.anchor= GridBagConstraints.EAST;
		graphIcon= addGraphIcon(panel, layout, c);
		
		// Graph Name and description fields
		c.gridx++;
		c.gridwidth= 3;
		c.weightx= 1.0;
		NameAndDescriptionPanel p= NameAndDescriptionPanel.getTemplateNameAndDescriptionPanel(name, description);
		layout.setConstraints(p, c);
		panel.add(p);
		
		//  Language override button
		c.gridx= 3;
		c.gridwidth= 1;
		c.weightx= 0;
		c.gridy++;
		c.anchor= GridBagConstraints.EAST;
		overrideButton= addLanguageOverrideButton(panel, layout, c, language);
		overrideButton.setEnabled(false);
		
		// Variables panel
		c.gridx= 0;
		c.gridwidth= 5;
		c.gridy++;
		c.weightx= 1;
		c.anchor= GridBagConstraints.EAST;
		variablePanel= addVariablesPanel(panel, c, layout);
		
		// Style handling radio buttons
	 	c.gridy++;
		addStylesPannel(panel, layout, c);
		
		// Assemble the dialog
		getContentPane().add(panel, BorderLayout.EAST);
		c.gridy++;
		getContentPane().add(makeButtonPanel(), BorderLayout.SOUTH);
		// OK starts disabled; the extraction model built next decides when it becomes usable.
		ok.setEnabled(false);
		
		// Tie the panels together with the model.
		state= new ExtractionModel(p, variablePanel, ok, overrideButton, variables, language, varList);
		state.setLanguage(language);
		pack();
		
		// The dialog is modal, so this call blocks the constructor until OK or Cancel hides it.
		setVisible(true);
	}
	
	/** @return the panel at the bottom of the dialog with the location, OK, Cancel and Help buttons */
	private JPanel makeButtonPanel() {
		JPanel browsePanel= new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		browsePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
		JButton browseCloudBtn = new JButton(GraphboardInternationalization.getLocalizedMessage("location", new Object[]{"..."}));
        ActionListener a = graphboard.getSwingActions().STORE_TEMPLATE;
        browseCloudBtn.addActionListener(a);
        locationMessage= new JLabel();
        locationMessage.setPreferredSize(new Dimension(80, 20));
        setPathLabel();
        browsePanel.add(browseCloudBtn);
        browsePanel.add(locationMessage);

        // Here are main buttons OK and Cancel buttons.
		JPanel okPanel= new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
		ok= new JButton(new OkAction());	
		JButton cancel= new JButton(new CancelAction());
		okPanel.add(ok);
		okPanel.add(cancel);
		okPanel.add(new JButton(HelpUtil.getHelpButtonAction(graphboard.getHelpHander(), HELP_ID)));
		
		JPanel buttonPanel= new JPanel(new BorderLayout());
		buttonPanel.add(browsePanel, BorderLayout.WEST);
		buttonPanel.add(okPanel, BorderLayout.EAST);
		return buttonPanel;
	}
	
	private void addStylesPannel(JPanel panel, GridBagLayout layout, GridBagConstraints c) {
		JPanel styleHandlingPanel= new JPanel(new FlowLayout(FlowLayout.CENTER, 5, 5));
		noStyles= buildRadioButton("removeStyles", "removeStylesTooltip", TemplateExtractorPreferences.getBoolean("no-style", true));
		editedStyles= buildRadioButton("editStyles", "editStylesTooltip", TemplateExtractorPreferences.getBoolean("edited-styles", false));
		allStyles= buildRadioButton("allStyles", "allStylesTooltip", TemplateExtractorPreferences.getBoolean("all-styles", false));
		
		noStyles.addActionListener(new StyleAction(StyleSheet.NONE));
		editedStyles.addActionListener(new StyleAction(StyleSheet.EDITED));
		allStyles.addActionListener(new StyleAction(StyleSheet.ALL));
		// Overrides the constructor's ALL default with the style of the radio button the stored
		// preferences selected, checked in the order the group keeps the first selected one.
		setStyleHandling(noStyles.isSelected() ? StyleSheet.NONE
				: editedStyles.isSelected() ? StyleSheet.EDITED
				: allStyles.isSelected() ? StyleSheet.ALL : StyleSheet.NONE);
		
		ButtonGroup group= new ButtonGroup();
		
		group.add(noStyles);
		group.add(editedStyles);
		group.add(allStyles);
		noStyles.setOpaque(false);
		allStyles.setOpaque(false);
		editedStyles.setOpaque(false);
		styleHandlingPanel.add(noStyles);
		styleHandlingPanel.add(editedStyles);
		styleHandlingPanel.add(allStyles);
		
		layout.setConstraints(styleHandlingPanel, c);
		panel.add(styleHandlingPanel);
	}

	private NameAndDescriptionPanel addVariablesPanel(JPanel panel, GridBagConstraints c,
			GridBagLayout layout) {
		JPanel p= new JPanel();
		NameAndDescriptionPanel variablePanel;
		addTitleBorder(p, getInternationalizedString("dataTitle"));
        GridBagLayout l= new GridBagLayout();
        p.setLayout(l);
        GridBagConstraints cc= new GridBagConstraints();
        
        
        // Variables List Panel
        cc.gridx= 0;
        cc.gridy= 0;
        cc.gridwidth= 1;
        JLabel label= new JLabel(getInternationalizedString("variableName"));
        l.setConstraints(label, cc);
        p.add(label);
        
        // JList for selecting current variable
        cc.gridy++;
        cc.gridheight= 2;
        cc.weightx= 0.5;
        varList= new JList(variables);
        varList.setSelectedValue(currentVariable, true);
        varList.addListSelectionListener(new VariableSelectionAction());
        JScrollPane scroll= new JScrollPane(varList);
        // Fixed scroll pane size means long variable lists scroll inside the 120 by 120 area.
        scroll.setPreferredSize(new Dimension(120, 120));
        l.setConstraints(scroll, cc);
        p.add(scroll);
        cc.gridheight= 1;
        
        
        // Variable Description Panel
        cc.gridx++;
        cc.weightx= 0;
        variablePanel= NameAndDescriptionPanel.getVariablePanel(variables[0]);
        l.setConstraints(variablePanel, cc);
        p.add(variablePanel);
        
        // Second row under Title
		JPanel stackPanel= new JPanel(new GridLayout(2, 1));
		JLabel typeLabel= new JLabel(getInternationalizedString("validTypes"), SwingConstants.LEFT);
		addTooltip(typeLabel, "validTypes");
		stackPanel.add(typeLabel);
		variableTypeCombo= new JComboBox(currentVariable.getTypeChoices());
		stackPanel.add(variableTypeCombo);
		addEmptyBorder(stackPanel);
		cc.gridy++;
		cc.anchor= GridBagConstraints.WEST;
        l.setConstraints(stackPanel, cc);
        p.add(stackPanel);
        variableTypeCombo.setEditable(false);
        variableTypeCombo.addActionListener(new TypeChangeAction());
 
        // Filler panel taking up the slack
        JPanel pp= new JPanel();
        cc.gridx= 3;
        cc.gridy= 1;
        cc.gridheight= 2;
        cc.fill= GridBagConstraints.HORIZONTAL;
        cc.weightx= 2.0;
        layout.setConstraints(pp, cc);
        p.add(pp);
        
        
        // Add the data panel to the dialog panel
        c.fill= GridBagConstraints.HORIZONTAL;
        layout.setConstraints(p, c);
        panel.add(p);
		return variablePanel;
	}
	
	public String getSelectFolderPath(){
		
		// The repository info is set in the constructor, so the label fallback is reached only if
		// it were null.
		if (rpi != null){
			return rpi.getSelectFolderPath();
		} 
		else if (locationMessage.getText() != null){
			return locationMessage.getText();
		}
		else {
			return null;
		}
	}
	
	static void addTitleBorder(JComponent p, String title) {
		Border b0= BorderFactory.createEmptyBorder(3, 3, 3, 3);
	    // The spaces pad the title text away from the border line.
	    Border b1 = BorderFactory.createTitledBorder(' ' + title + ' ');
	    Border b2= BorderFactory.createEmptyBorder(0, 2, 2, 2);
	    Border b= BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(b0, b1), b2);
	    p.setBorder(b);
	}
	
	static void addEmptyBorder(JComponent p) {
        Border b= BorderFactory.createEmptyBorder(3, 5, 2, 5);
        p.setBorder(b);
	}

	private JButton addLanguageOverrideButton(JPanel panel, GridBagLayout layout, GridBagConstraints c,
			Language language) {
		// Created hidden here and also disabled by build; the extraction model controls it later.
		JButton b= new JButton(new OverrideLangaugeAction(this, language));
		b.setVisible(false);
		JPanel p= new JPanel();
		addEmptyBorder(p);
		p.add(b);
		layout.setConstraints(p, c);
		panel.add(p);
		return b;
	}

	private JLabel addGraphIcon(JPanel panel, GridBagLayout layout, GridBagConstraints c) {
		JLabel icon= new JLabel();
		icon.setBorder(BorderFactory.createEmptyBorder(5, 5, 4, 5));
		addTooltip(icon, "iconLabelTooltip");
		setGraphImage(icon);
		icon.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if ( e.getButton() == MouseEvent.BUTTON1 &&
                        !e.isShiftDown()&&
                        !e.isMetaDown()) {
                    // A plain left click zooms out one step, capped at 10; any other button or a
                    // shift or meta modifier zooms back in, floored at 1.
                    scale= Math.min(10, scale+1);
                } else {
                    scale= Math.max(1, scale-1);
                }
                System.out.println("scale is " + scale);
    			// Rebuilds the whole image from the specification rather than rescaling the
    			// existing preview, so each click re-runs the visualization.
    			TemplateExtractorDialog.this.setGraphImage(graphIcon);
            }
        });

		layout.setConstraints(icon, c);
		panel.add(icon);
		return icon;
	}

	private JRadioButton buildRadioButton(String text, String tooltip, boolean selected) {
		JRadioButton check= new JRadioButton(getInternationalizedString(text), selected);
		addTooltip(check, tooltip);
		return check;
	}

	private void setGraphImage(JLabel icon) {
        try {
			image= makeImage(visSpec);
			// The icon is replaced before the model check, so preview clicks during construction
			// still repaint the label even though the model does not exist yet.
			icon.setIcon(new ImageIcon(image));
			// During construction the graph icon is built before the model is created, so the
			// model is null here and only the label gets the image; the model's initial image is
			// the field value at construction time.
			if(model==null)return;
			model.setImage(image);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

	private void setPathLabel() {
        // A missing or empty folder path counts as local even when the repository info is not
        // flagged local.
        if (rpi.isLocal() || rpi.getSelectFolderPath() == null || rpi.getSelectFolderPath().length() == 0){
	        locationMessage.setText(GraphboardInternationalization.getLocalizedMessage("localRepository"));
	        local = true;
        }
        else {
            locationMessage.setText(rpi.getSelectFolderPath());
            local = false;
        }
	}


	public void repositoryInfoChanged() {
		setPathLabel();	
	}

	/**
	 * Build the image of the graph. This uses most of the model along with the
	 * Graphboard.
	 */
	private BufferedImage makeImage(VisualizationSpecification visSpec) throws VisualizationException, IOException {
		Visualization v= VisualizationFactory.getInstance().makeVisualization(visSpec);
		v.setCredentials(credentials);
		// This strips and restyles the shared visSpec in place, so each refresh starts from
		// stripped styles and then applies exactly one of the three style choices below.
		StyleSheetExtractor.stripStylesLeavingStyleAesthetics(visSpec);
		switch (style) {
		case ALL:
			// The working style sheet is appended after the base so its rules come later in the
			// combined text.
			new StyleSheetAction(baseStyleSheet+workingStyleSheet).modify(visSpec);
			break;
		case EDITED:
			new StyleSheetAction(TemplateIconsBuilder.getStyleSheet() + workingStyleSheet).modify(visSpec);
			break;
		case NONE:
			new StyleSheetAction(TemplateIconsBuilder.getStyleSheet()).modify(visSpec);
			break;
		}
		
		// Add the user directories
		for (Iterator i= graphboard.getUserSources().iterator(); i.hasNext(); ) {
			v.addUserSource((Source)i.next());
		}
		
		// Render at 250 by 250, then scale down to 100 by 100.
		int size= 250;
		BufferedImage i= new BufferedImage(size, size, BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D g= i.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.white);
        g.fillRect(0, 0, size, size);
		v.setOutputSize(size, size);
		// Shrinks drawing by the zoom-out factor: at scale 2 the graph occupies the top-left 125
		// by 125 of the 250 canvas, leaving the rest white.
		g.scale(1.0 / scale, 1.0 / scale);
		v.runProcessor(new Graphics2DProcessor(g));
		g.dispose();
        
		BufferedImage target= new BufferedImage(100, 100, BufferedImage.TYPE_3BYTE_BGR);
		g= target.createGraphics();
		// 100/250 = 0.4, so the 250 pixel render lands exactly on the 100 by 100 preview.
		g.scale(100.0 / size, 100.0 / size);
		g.drawImage(i, null, 0, 0);
		g.dispose();
		return target;
	}
	
	/** Set the style handling and refresh the graph image. */
	private void setStyleHandling(StyleSheet style) {
		this.style= style;
		// Called from addStylesPannel during build, after the model exists, so the model and
		// preview switch to the selected style even though the constructor set ALL.
		if(model==null)return;
		model.setStyleSheet(this.style);
		setGraphImage(graphIcon);
	}
	
	/** style and image handler */
	private class StyleAction extends AbstractAction {	
		StyleSheet value;
		
		StyleAction(StyleSheet value) {
			this.value= value;
		}
		
		public void actionPerformed(ActionEvent e) {
			TemplateExtractorDialog.this.setStyleHandling(value);
		}
	}
	
	
	
	/**
	 * Listener on the JList.
	 */
	private class VariableSelectionAction implements ListSelectionListener {

		public void valueChanged(ListSelectionEvent e) {
		    // The list selection may be empty, in which case lv is null and the current variable stays.
		    LocalizedVariable lv= (LocalizedVariable) varList.getSelectedValue();
		    if (lv == null) return;
		    currentVariable= lv;
		    variablePanel.setVariable(lv);
		    // Replacing the model and selecting the variable's type fires TypeChangeAction, which
		    // writes the same type back to the newly current variable.
		    variableTypeCombo.setModel(new DefaultComboBoxModel(lv.getTypeChoices()));
		    variableTypeCombo.setSelectedItem(lv.getType());
		}
		
	}
	
	
	/**
	 * Listener on the Type combo box.
	 */
	private class TypeChangeAction implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			// Applies to whichever variable was current when the combo changed, so currentVariable
			// must be updated before the combo model is swapped.
			currentVariable.setType((VarType)variableTypeCombo.getSelectedItem());
		}
	}
	
	
	
	
	private class OverrideLangaugeAction extends AbstractAction {
		private JDialog dialog; // Parent
		private Language defaultLanguage;
		
		public OverrideLangaugeAction(JDialog dialog, Language defaultLanguage) {
			super(getInternationalizedString("languageOverride"));
			this.dialog= dialog;
			this.defaultLanguage= defaultLanguage;
		}
		
		public void actionPerformed(ActionEvent e) {
			// Edits the same name, description and variable objects the model holds, so changes
			// made there apply directly to the template.
			new TemplateInternationalizationDialog(dialog, graphboard.getHelpHander(), name, description, variables, defaultLanguage);	
		}
	}
	
	/**
	 * Set a localized tooltip on the component if a key is given.
	 */
	static void addTooltip(JComponent comp, String tip) {
		if(tip!=null)comp.setToolTipText(getInternationalizedString(tip));
	}
	
	/**
	 * Get a localized string.
	 */
	
	private static String getInternationalizedString(String key) {
		return TemplateExtractorInternationalization.getLocalizedMessage(key);
	}
	
	
	/**
	 * @param x size vertical / graph's height
	 * @param y size horizontal / graph's width
	 * @return estimated scale
	 */
	private int estimateMagnification(int x, int y ){
		// Only the height argument is used: 250 gives 2, anything below 200 gives 1.
		int retVal=x/100;
		
		if(retVal<1)return 1;
		return retVal;
	}	
	
	// Action Event Listeners
	private class OkAction extends AbstractAction {

	    OkAction() {
            super(GraphboardInternationalization.getLocalizedMessage("ok"));
        }
        
        public void actionPerformed(ActionEvent e) {
            // The caller checks isWanted after the modal dialog hides; Cancel and closing the
            // window leave it false.
            isWanted= true;
            setVisible(false);
        }
	}
	
	private class CancelAction extends AbstractAction {
	    CancelAction() {
            super(GraphboardInternationalization.getLocalizedMessage("cancel"));
        }
        public void actionPerformed(ActionEvent e) {
            isWanted= false;
            setVisible(false);
        }
	}
}
