/*
 * Lays out the template editing panel on a GridBagLayout. A data fields panel and a selected
 * variables panel share one constraints object, and an icon chooser sits in column 3 to their
 * right. The data fields panel is kept so that it can be returned as the VariableSorter.
 */
package com.qualara.vis.graphboard.template;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

@SuppressWarnings("serial")
class BasicTemplatePanel extends JPanel {
	private TemplateModel model;
	private DataFieldsPanel dataFieldsPanel;

	public BasicTemplatePanel( TemplateModel model ) {
		this.model = model;

		setAlignmentY( 0f );
		build();

		setMaximumSize( new Dimension( 700, 500 ) );
		setPreferredSize( new Dimension( 700, 500 ) );
	}

	public VariableSorter getVariableSorter() {
		return dataFieldsPanel;
	}

	private void build() {
		GridBagLayout gridBag = new GridBagLayout();
		setLayout( gridBag );

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridheight = 1;
		// The layout and this same constraints object are passed to both panel constructors, so
		// later steps read whatever values those constructors leave in it.
		this.dataFieldsPanel = new DataFieldsPanel( model, this, gridBag, gridBagConstraints );

		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weighty = 0;
		new SelectedVariablesPanel( model, this, gridBag, gridBagConstraints );

		GridBagConstraints iconConstraints = new GridBagConstraints();
		iconConstraints.gridx = 3;
		iconConstraints.gridy = 0;
		// span the rows used by the panels placed above
		iconConstraints.gridheight = gridBagConstraints.gridy + 2;
		// The gridheight set above reads gridy only after both constructors have run, so the icon
		// chooser spans two rows past that value; for example, a gridy of 1 gives a span of 3.
		iconConstraints.fill = GridBagConstraints.BOTH;
		iconConstraints.weightx = 1;
		iconConstraints.weighty = 10; // prefer to give extra to this comp
		IconChooserPanel iconChooserPanel = new IconChooserPanel( model );
		gridBag.setConstraints( iconChooserPanel, iconConstraints );
		add( iconChooserPanel );
	}
}
