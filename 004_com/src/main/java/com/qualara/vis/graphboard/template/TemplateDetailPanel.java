package com.qualara.vis.graphboard.template;

import com.qualara.pes.help.Helper;
import com.qualara.vis.graphboard.map.MapResourcesChangeEvent;
import com.qualara.vis.graphboard.map.MapResourcesChangeListener;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This class builds the GUI for a template set.
 *
 * Among its sub-components are:
 * 1. A panel displaying various combo boxes for optionally configuring the graph (e.g color, use, test fields)
 * 2. A panel displaying various required variables, which must be selected from the available fields (e.g. Dependent Variable, independent variable)
 * 3. A panel which allows a map, if required, to be added.
 *
 */

public class TemplateDetailPanel extends JPanel implements TemplateModelListener, MapResourcesChangeListener
{
	private TemplateModel model;
	
	private boolean isBuilt;
	
	private OptionalAestheticsPanel optionalAesthetics;

	private PanelAndAnimationPanel panelingAndAnimation;
	private TemplateComboPanel templateCombo;
	
	private RequiredVariablesPanel requiredVariablesPanel;
	private SelectedMapPanel selectedMapPanel;
	
	private Helper helper;				//passed on to the selected map panel

    private ArrayList<ActionListener> mapResourceChangeListeners = new ArrayList<ActionListener>();

    /**
	 * The constructor defines the MVC model and attaches this object as a listener
	 * to it.
	 */

	TemplateDetailPanel(TemplateModel model, Helper helper)
	{
		super();
		
		this.model = model;
		this.helper = helper;
		
		model.addTemplateModelListener(this);
		
		buildComponents();
	}
	
	/**
	 * Responds to events in the model and builds or rebuilds the GUI accordingly
	 * 
	 * @param event the event which has occurred
	 */

	public void templateModelChanged(TemplateModelEvent event)
	{
		boolean rebuilt = false;
		
		if (event.isTemplatePopulated())
		{
			Map<String,ZoneVariable> aestheticMap = model.getSelectedTemplate().getAestheticMap();
			rebuild();
			optionalAesthetics.populateFields(event, aestheticMap);
			rebuilt = true;
		}
		else if (event.isFieldSetChanged())
		{
			optionalAesthetics.setFieldSet(model.getFieldSet());
			rebuild();
			rebuilt = true;
		}
		else if (event.isSelectedTemplateChanged() || event.isModelReset())
		{
			rebuild();
			rebuilt = true;
		}
		
		if (rebuilt)
		{
			revalidate();
			repaint();
		}
	}

    public void addMapResourceChangeActionListener(ActionListener listener) {
        mapResourceChangeListeners.add(listener);
    }

    public void mapResourcesChanged(MapResourcesChangeEvent event) {
        selectedMapPanel.updateForMapResourcesChange(event);
        
        //renaming a map needs nothing further
        if(event.getEventType() == MapResourcesChangeEvent.Type.RENAME_MAP) {
        	return;
        }

        // fire action events to anyone interested
        for (ActionListener listener : mapResourceChangeListeners)
        {
            listener.actionPerformed(null);
        }
    }

    /**
	 * Removes all of this components components, rebuilds them based on selected template and
	 * re-adds them.
	 *
	 */
	
	private void rebuild()
	{
		// Normally already true because the constructor calls buildComponents; the check keeps
		// optionalAesthetics and the other child panels non-null if rebuild runs first.
		if (!isBuilt) {
			buildComponents();
		}
		
		// Every component, the shared child panels included, is removed and added again with fresh
		// constraints, so a rebuild never leaves stale cells behind.
		this.removeAll();
		
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		
		addSpacerInRequiredVariables(layout);
		
		if(requiredVariablesPanel != null) {
			// The old panel is detached from the model before being replaced; without this each
			// rebuild would leave another listener on the model.
			requiredVariablesPanel.removeModelListeners();
		}
		//lay out at least 4 rows
		int minCount = 4;
		requiredVariablesPanel = new RequiredVariablesPanel(model, this, layout);
		int count = requiredVariablesPanel.getCount();
		// The grid is as tall as the longer of the two columns; optionalAesthetics.rebuild returns
		// its own row count. With 2 required variables and 3 aesthetic rows, rowCount is 3 before
		// the minimum is applied.
		int rowCount = Math.max(count, optionalAesthetics.rebuild(this, layout));
		// Raises the height to at least 4 rows, so with 2 and 3 rows the layout still spans 4.
		rowCount = Math.max(rowCount, minCount);
		
		//Now add a filler to take up any remaining vertical space
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = count;
		// The filler fills the rows below the required variables, so with count 2 and rowCount 4
		// it takes 2 rows; if there is no gap it still needs a height of 1.
		c.gridheight = rowCount > count ? (rowCount - count) : 1;
		TemplateHelper.addFiller(this, layout, c);
		
		// Add panel for optional aesthetics
        c = new GridBagConstraints();
        c.gridy = 0;
        c.gridx = 4;
        c.gridheight = rowCount;
        c.gridwidth = 2;
        c.weightx = .2;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.fill = GridBagConstraints.BOTH;
        layout.setConstraints(optionalAesthetics, c);
        add(optionalAesthetics);

        // gridy is 0 here, so the map panel sits in row rowCount, directly below the aesthetics
        // panel, in the same columns 4 and 5.
        c.gridy += rowCount;  // add selectedMapPanel at the last row of the detail panel
        c.gridheight = 1;
        layout.setConstraints(selectedMapPanel, c);
        add(selectedMapPanel);
        // The constraints were copied by setConstraints, so this assignment no longer affects any
        // component.
        c.weighty = 1.0;

		addTemplateCombo(layout, rowCount);
		// The paneling and animation panel goes in row rowCount + 1, below the map panel row,
		// across all 6 columns.
		addPanelingAndAnimation(layout, rowCount);

		revalidate();
		repaint();
	}

	private void addSpacerInRequiredVariables(GridBagLayout layout)
	{
		//rigid spacer as high as the optional aesthetics border
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.insets = new Insets(4, 10, 0, 2);
		
		// The area is 20 pixels wide and as tall as the aesthetics border, so the first
		// required-variable row lines up with the first row inside the border.
		Component c1 = Box.createRigidArea (new Dimension (20, optionalAesthetics.getBorderHeight())); 
		layout.setConstraints(c1, c);
		add(c1);
	}
	
	/**
	 * Adds a panel for Panel & Animation buttons
	 */

	private void addPanelingAndAnimation( GridBagLayout layout, int gridHeight )
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = gridHeight + 1;
		c.gridwidth = 6;
		c.anchor = GridBagConstraints.SOUTHWEST;
		c.fill = GridBagConstraints.HORIZONTAL;
		layout.setConstraints(panelingAndAnimation, c);
		add(panelingAndAnimation);
	}

	/**
	 * Creates the GUI components
	 */

	private void buildComponents()
	{
		templateCombo = new TemplateComboPanel(model);
		optionalAesthetics = new OptionalAestheticsPanel(model);
        selectedMapPanel = new SelectedMapPanel(model, this, helper);
        panelingAndAnimation = new PanelAndAnimationPanel(model);

        // Once this is set, rebuild reuses these panels instead of recreating them.
        isBuilt = true;
	}
	
	/**
	 * Adds the template combo panel component
	 */
	
	private void addTemplateCombo(GridBagLayout layout, int gridHeight)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridheight = gridHeight;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 0.3;
		c.weighty = 1.0;
		c.insets = new Insets(4, 4, 0, 0);
		
		JLabel chartTypeLabel = new JLabel(TemplateInternationalization.getLocalizedString("templateComboTitle"));
		// Also sets the label for the panel; the setLabelFor call below then points it at the
		// combo box inside the panel.
		TemplateHelper.setMnemonicOnLabelForComponent(chartTypeLabel, templateCombo, "graphMnemonic", 'g', model.getLocale());
		
		layout.setConstraints(chartTypeLabel, c);
		add(chartTypeLabel);
		
		// The combo panel goes in the row below its label, in column 0.
		c.gridy++;
		layout.setConstraints(templateCombo, c);
		add(templateCombo);
		//point the label at the combo box itself
		chartTypeLabel.setLabelFor(templateCombo.getTemplateCombo());
	}
}
