package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.template.TemplateVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Class for listening to changes in the dual list of multi variable
 * templates.
 */
public class MultiVariableChangeListener implements ListDataListener {

	/**
	 * Only the owning model gets notified; listeners on it learn of the new selection from here.
	 */
	private TemplateModel model;
	private Object source;
	private String name;
	private JList list;
	@SuppressWarnings("unused")
	private TemplateVariable templateVar;
	private MultiVarTemplate template;

	/**
	 * Constructor for this listener.
	 * 
	 * @param model -
	 *            The main model of the Template GUI.
	 * @param template -
	 *            The selected TemplateVisualization.
	 * @param templateVar -
	 *            The template variable being monitored.
	 * @param list -
	 *            The JList of Variables for which to monitor changes.
	 * @param source -
	 *            The source of the monitored changes.
	 */
	public MultiVariableChangeListener(TemplateModel model,
			BuildableTemplate template, TemplateVariable templateVar,
			JList list, Object source) {

		this.model = model;
		// The variable's name is captured once, at construction.
		this.name = templateVar.getName();
		this.list = list;
		this.source = source;
		this.templateVar = templateVar;
		// The cast assumes every template handed to this listener is a MultiVarTemplate; any other
		// type throws ClassCastException here.
		this.template = (MultiVarTemplate) template;

	}

	/**
	 * Notifies receiver that an interval was added.
	 * 
	 * @param event -
	 *            The interval data event.
	 */
	public void intervalAdded(ListDataEvent event) {
		// nothing to do
	}

	/**
	 * Notifies receiver that an interval was removed.
	 * 
	 * @param event -
	 *            The interval data event.
	 */
	public void intervalRemoved(ListDataEvent event) {
		// nothing to do
	}

	/**
	 * Notifies receiver that the contents of the list changed.
	 * 
	 * @param event -
	 *            The interval data event.
	 */
	public void contentsChanged(ListDataEvent event) {

		// Any content change rebuilds the selection from the whole list rather than from the event
		// interval, so the template always sees the list's full current order.
		ListModel listModel = list.getModel();
		int size = listModel.getSize();
		List<ZoneVariable> selected = new ArrayList<ZoneVariable>();
		for (int i = 0; i < size; i++)
			selected.add((ZoneVariable) listModel.getElementAt(i));
		// The template assigns the multi-variable role to the listed variables and returns the
		// complete selection, which is then pushed to the model along with the source.
		Set yVariables = template
				.setMultiVariableRoleAndGetAllSelected(selected);
		model.setSelectedVariables(yVariables, source, template);
	}
}
