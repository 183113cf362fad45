/*
 * Keeps the templates built from a standard factory and an optional user factory, together with
 * the field set and data specification taken from a FieldSetProviderImpl, the set of selected zone
 * variables and the currently selected template. Each change (new factory, changed field set,
 * changed variable type, new template or variable selection, population from an existing
 * VisualizationSpecification, reset) updates this shared state. It then pushes the selected
 * variables into the templates through setRequiredVariables, in several paths re-picks the
 * template with selectTemplate, and fires a TemplateModelEvent whose types name what changed.
 * State listeners are told after selection events, after populate and reset, and when buildability
 * flips. getVisualizationSpecification builds the output from the selected template and every
 * field in the field set.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.template.VisualizationTemplateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * TemplateModel holds data and zone variables. It listens to changes of the field set.
 * 
 */
public class TemplateModel implements
		FieldSetListener
{

	public static final String ANIMATE = "animate";
	public static final String PANEL_DOWN = "panelDown";
	public static final String PANEL_ACROSS = "panelAcross";
	public static final String SUMMARY="summary";
	public static final String COLOR = "Color";
	public static final String SHAPE = "Shape";
	public static final String SIZE = "Size";
	public static final String TRANSPARENCY = "Transparency";
	public static final String LABEL = "Label";

	/**
	 * Copy-on-write array: adding or removing installs a new array, so a notification loop already
	 * running keeps iterating the old one.
	 */
	private TemplateModelListener[] modelListeners;

	private List<TemplateStateListener> stateListeners;

	private FieldSetProviderImpl fieldSetProviderImpl;

	private FieldSet fieldSet;

	private DataSpecification dataSpec;

	private TemplateFactory userTemplateFactory;

	private TemplateFactory standardFactory;

	private Set<ZoneVariable> selectedZoneVariables;

	/**
	 * Built once from the standard factory and reused, so standard template objects and their
	 * state survive factory changes.
	 */
	private List<BuildableTemplate> standardTemplates;

	/**
	 * Standard templates come first, followed by the templates of the user factory.
	 */
	private List<BuildableTemplate> templates;

	private BuildableTemplate template;
	
	/**
	 * Result of the last populateFieldsFromSpecification. reset(false) uses it to restore that
	 * template.
	 */
	private VariableMatcher.ModelData modelData;

	/**
	 * While true, setSelectedVariables(ZoneVariable[], Object) returns at once, so listener
	 * callbacks cannot re-enter it.
	 */
	private boolean isSelectedVariablesChanging;

	private boolean isNotifying;
	
	/**
	 * Stamped on the produced specification. The final locale field is the one used to build
	 * templates.
	 */
	private Locale visLocale;

	/**
	 * Grows with every variableTypeChanged call, and no method here clears it.
	 */
	private Set<ZoneVariable> typeChangedZoneVariables;
	
	private boolean allowInvalidFieldsForClementine;
	
	//flags storing whether a dialog should be shown again
	private Map<String, Boolean> showAgain;
	private final Locale locale;

	TemplateModel(TemplateFactory factory, FieldSetProviderImpl fieldSetProviderImpl, Locale locale)
			throws VisualizationException {
		// The collections and listener lists must exist before setTemplateFactory, because it
		// pushes selectedZoneVariables into templates and fires events. Since no listener is
		// registered yet, those events reach no one.
		this.locale = locale;
		standardFactory = TemplateFactory.getStandardInstance();
		modelListeners = new TemplateModelListener[0];
		selectedZoneVariables = new LinkedHashSet<ZoneVariable>();
		typeChangedZoneVariables = new LinkedHashSet<ZoneVariable>();
		stateListeners = new ArrayList<TemplateStateListener>();

		this.fieldSetProviderImpl = fieldSetProviderImpl;
		// dataSpec is still null here, so the templates are built with no data specification until
		// fieldSetChanged hands them one.
		setTemplateFactory(factory);

		fieldSet = fieldSetProviderImpl.getFieldSet();
		dataSpec = fieldSetProviderImpl.getDataSpecifiation();
	}

	void setTemplateFactory(TemplateFactory templateFactory) throws VisualizationTemplateException {
		userTemplateFactory = templateFactory;

		// Only user templates are rebuilt as new objects. Standard ones come from the cache.
		templates = getTemplatesFromFactories();
		setVariablesInTemplates(null);

		if (templates.contains(template)) {
			notifyModelListeners(new TemplateModelEvent(this, TemplateModelEvent.Type.SET_OF_TEMPLATES_CHANGED));
		} else {
			// templateWasReplaced assigns the field itself when it finds an equivalent, and the
			// ternary reads the field after that call. So the replacement is kept; otherwise the
			// selection becomes null.
			template = templateWasReplaced(templates, template)? template : null;
			notifyModelListeners(new TemplateModelEvent(this, TemplateModelEvent.Type.SET_OF_TEMPLATES_CHANGED,
					TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED));
		}
	}

	/**
	 * The first equivalent template in list order wins, and the old template's state is copied
	 * into it.
	 */
	private boolean templateWasReplaced(final List<BuildableTemplate> templates, final BuildableTemplate template) {
		if (template != null && templates != null && !templates.isEmpty()) {
			for (final BuildableTemplate newTemplate : templates) {
				if (template.isEquivalent(newTemplate)) {
					newTemplate.copyState(template);
					this.template = newTemplate;
					return true;
				}
			}
		}
		return false;
	}
	
	public boolean isAllowInvalidFields() {
		return allowInvalidFieldsForClementine;
	}

	public void setAllowInvalidFieldsForClementine(boolean isAllowInvalidFields) {
		this.allowInvalidFieldsForClementine = isAllowInvalidFields;
	}

	/**
	 * Returns null until addShowAgainEntry is first called. After that it returns the live map,
	 * not a copy.
	 */
	public Map getShowDialogAgainMap() {
		return showAgain;
	}
	
	public void addShowAgainEntry(String name, Boolean value) {
		if (showAgain == null) {
			showAgain = new HashMap<String,Boolean>();
		}
		showAgain.put(name, value);
	}

	public void fieldSetChanged() {
		fieldSet = fieldSetProviderImpl.getFieldSet();
		dataSpec = fieldSetProviderImpl.getDataSpecifiation();

		// The selection is emptied, so every template receives the new data specification together
		// with an empty variable set.
		selectedZoneVariables.clear();
		for (final Iterator<BuildableTemplate> it = templates.iterator(); it.hasNext();) {
			final BuildableTemplate template_ = it.next();
			template_.setDataSpecification(dataSpec);
			template_.setRequiredVariables(selectedZoneVariables);
		}

		// The event always reports SELECTED_TEMPLATE_CHANGED, whether or not selectTemplate
		// actually reassigned the template.
		selectTemplate();
		notifyModelListeners(new TemplateModelEvent(null, TemplateModelEvent.Type.FIELD_SET_CHANGED,
				TemplateModelEvent.Type.MODEL_RESET, TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED));
	}

	DataSpecification getDataSpecification() {
		if (dataSpec == null) {
			return null;
		}
		// Callers get a clone, not the held object. The id is set explicitly on the clone so that
		// it matches the original's id.
		DataSpecification ret = (DataSpecification) dataSpec.clone();
		SpecificationConverter.setId(ret, dataSpec.getId());
		return ret;
	}

	FieldSet getFieldSet() {
		return fieldSet;
	}

	List<BuildableTemplate> getTemplates() {
		return templates;
	}

	BuildableTemplate getTemplate() {
		return template;
	}
	
	Locale getLocale() {
		return locale;
	}
	
	void setVisLocale(Locale vLocale) {
		visLocale = vLocale;
	}

	public VisualizationSpecification getVisualizationSpecification() throws VisualizationException {
		if (template == null) {
			return null;
		}
		// All fields of the current field set are passed, not only the selected ones. visLocale is
		// null unless setVisLocale was called.
		VisualizationSpecification vSpec = template.getVisualizationSpecificaton(getZoneVariables(), allowInvalidFieldsForClementine);
		vSpec.setLocale(visLocale);		
		return vSpec;
	}

	/**
	 * Returns true when the field was reassigned, including to null. For example, with current A
	 * not buildable and list [A, B, C] where B and C are buildable, B is chosen and true is
	 * returned. A buildable current template is kept, and the method returns false.
	 */
	private boolean selectTemplate() {
		if (templates == null || templates.isEmpty()) {
			return false;
		}

		if (template == null || !template.isBuildable()) {
			for (final Iterator<BuildableTemplate> it = templates.iterator(); it.hasNext();) {
				final BuildableTemplate template_ = it.next();
				if (template_.isBuildable()) {
					template = template_;
					return true;
				}
			}
			template = null;
			return true;
		}

		return false;
	}

	/**
	 * The template passed in is skipped so it keeps its own variables; null updates every
	 * template.
	 */
	private void setVariablesInTemplates(BuildableTemplate newTemplate) {
		for (final Iterator<BuildableTemplate> it = templates.iterator(); it.hasNext();) {
			final BuildableTemplate template_ = it.next();
			if (template_ == newTemplate) {
				continue;
			}
			template_.setRequiredVariables(selectedZoneVariables);
		}
	}

	void notifyModelListeners(TemplateModelEvent e) {
		// An event fired from inside a listener callback is dropped, not queued, and its
		// state-listener step is skipped too.
		if (isNotifying) {
			return;
		}
		isNotifying = true;
		for (final TemplateModelListener modelListener : modelListeners) {
			modelListener.templateModelChanged(e);
		}
		isNotifying = false;

		// State listeners run after all model listeners and outside the reentrancy guard.
		if (e.isSelectedTemplateChanged() || e.isSelectedVariablesChanged()) {
			notifyTemplateStateListeners();
		}
	}

	private List<BuildableTemplate> getTemplatesFromFactories() throws VisualizationTemplateException {
		List<BuildableTemplate> list = new ArrayList<BuildableTemplate>();

		if (standardTemplates == null) {
			standardTemplates = getTemplatesFromFactory(standardFactory);
		}
		list.addAll(standardTemplates);

		if (userTemplateFactory != null) {
			list.addAll(getTemplatesFromFactory(userTemplateFactory));
		}
		return list;
	}

	private List<BuildableTemplate> getTemplatesFromFactory(TemplateFactory factory)
			throws VisualizationTemplateException {
		Template[] tplArray = factory.getTemplates();
		List<BuildableTemplate> list = new ArrayList<BuildableTemplate>();
		for (Template tpl : tplArray) {
			BuildableTemplate btpl = BuildableTemplate.getBuildableTemplate(tpl, dataSpec, locale);
			list.add(btpl);
		}
		return list;
	}

	public void addStateListener(TemplateStateListener l) {
		stateListeners.add(l);
	}

	/**
	 * Duplicates are not checked, so adding the same listener twice makes it receive each event
	 * twice.
	 */
	public void addTemplateModelListener(TemplateModelListener modelListener) {
		TemplateModelListener[] listeners = new TemplateModelListener[modelListeners.length + 1];
		System.arraycopy(modelListeners, 0, listeners, 0, modelListeners.length);
		listeners[modelListeners.length] = modelListener;
		modelListeners = listeners;
	}

	public void removeListener(TemplateModelListener modelListener) {
		if (modelListener == null) {
			return;
		}

		// Searching from the end removes only the last identical entry. For example, removing B
		// from [A, B, C] gives i = 1; A is copied, then C is copied into slot 1, giving [A, C].
		// Removing C (i = 2 = new length) skips the second copy.
		for (int i = modelListeners.length - 1; i > -1; i--) {
			if (modelListener == modelListeners[i]) {
				final TemplateModelListener[] listeners = new TemplateModelListener[modelListeners.length - 1];
				System.arraycopy(modelListeners, 0, listeners, 0, i);
				if (i != listeners.length) {
					System.arraycopy(modelListeners, i + 1, listeners, i, listeners.length - i);
				}
				modelListeners = listeners;
				return;
			}
		}
	}

	void setRequiredVariable(TemplateVariable tvar, ZoneVariable zvar) {
		// Precondition: a template must be selected, because it is dereferenced without a null
		// check.
		template.setRequired(tvar, zvar);

		for (final Iterator<BuildableTemplate> it = templates.iterator(); it.hasNext();) {
			BuildableTemplate template_ = it.next();
			if (template_ == template) {
				continue;
			}
		}

	}

	public void variableTypeChanged(ZoneVariable zvar) {
		// The selection is replaced by just this variable before all templates are updated.
		selectedZoneVariables.clear();
		selectedZoneVariables.add(zvar);
		typeChangedZoneVariables.add(zvar);
		setVariablesInTemplates(null);

		// SELECTED_TEMPLATE_CHANGED is reported only when selectTemplate reassigned the template.
		if (selectTemplate()) {
			notifyModelListeners(new TemplateModelEvent(null, TemplateModelEvent.Type.VARIABLE_TYPE_CHANGED,
					TemplateModelEvent.Type.FIELD_SET_CHANGED,
					TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED,
					TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED));
		} else {
			notifyModelListeners(new TemplateModelEvent(null, TemplateModelEvent.Type.VARIABLE_TYPE_CHANGED,
					TemplateModelEvent.Type.FIELD_SET_CHANGED,
					TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED));
		}
	}

	public List<ZoneVariable> getTypeChangedVariables() {
		return new ArrayList<ZoneVariable>(typeChangedZoneVariables);
	}

	public ZoneVariable[] getOrderedSelectedVariables() {
		if (template == null) {
			return getSelectedVariables()
					.toArray(
							new ZoneVariable[selectedZoneVariables
									.size()]);
		}
		// The template's ordering may contain null slots, which setSelectedTemplate strips.
		return template.getOrderedSelectedVariables();
	}

	public List<ZoneVariable> getSelectedVariables() {
		return new ArrayList<ZoneVariable>(selectedZoneVariables);
	}

	public void populateFieldsFromSpecification(VisualizationSpecification spec) throws VisualizationTemplateException {
		// Cleared first, so that if the matcher throws, a later reset(false) clears the state
		// instead of restoring stale data.
		modelData = null;
		modelData = VariableMatcher.populateModelFromVisualizationSpecification(spec,
				getZoneVariables(), templates, allowInvalidFieldsForClementine);
		modelData.reset();
		
		template = modelData.getTemplate();

		// The matcher's set becomes the model's own set object.
		selectedZoneVariables = modelData.getZoneVariables();
		setVariablesInTemplates(null);

		// Called directly because the event below carries no selection types.
		// ALLOWS_FAKE_VARIABLES is added only when invalid fields are allowed.
		notifyTemplateStateListeners();
		final TemplateModelEvent event = allowInvalidFieldsForClementine? new TemplateModelEvent(this, TemplateModelEvent.Type.TEMPLATE_POPULATED,
				TemplateModelEvent.Type.TITLES_POPULATED,
				TemplateModelEvent.Type.ALLOWS_FAKE_VARIABLES) : new TemplateModelEvent(this,
				TemplateModelEvent.Type.TEMPLATE_POPULATED, TemplateModelEvent.Type.TITLES_POPULATED);

		notifyModelListeners(event);
	}

	public void reset(boolean totalReset) {
		// With totalReset false and earlier populate data, the populated template is restored
		// while the selected variables are left as they are.
		modelData = totalReset ? null : modelData;
		if (modelData == null) {
			template = null;
			selectedZoneVariables.clear();
		} else {
			modelData.reset();
			template = modelData.getTemplate();
		}

		// The loop variable shadows the field, and the field keeps the value set above.
		for (BuildableTemplate template : templates) {
			template.reset();
		}
		notifyTemplateStateListeners();
		notifyModelListeners(new TemplateModelEvent(this,
				TemplateModelEvent.Type.MODEL_RESET));
	}

	void notifyTemplateStateListeners() {
		// A stateChanged callback must not add state listeners, because the ArrayList iterator
		// fails on modification.
		Iterator<TemplateStateListener> it = stateListeners.iterator();
		while (it.hasNext()) {
			TemplateStateListener sl = it.next();
			sl.stateChanged();
		}
	}

	private List<ZoneVariable> getZoneVariables() {
		FieldListModel model = new FieldListModel();
		model.setFieldSet(fieldSet);
		int size = model.getSize();
		List<ZoneVariable> list = new ArrayList<ZoneVariable>();
		for (int i = 0; i < size; i++) {
			// Every element of the field list model is cast to ZoneVariable, so a field set
			// holding other element types throws ClassCastException.
			list.add((ZoneVariable) model.getElementAt(i));
		}
		return list;
	}

	void setSelectedTemplate(final BuildableTemplate template, final Object source) {
		this.template = template;

		// Only a template that is not buildable imposes its own variables on the selection. A
		// buildable or null template just fires SELECTED_TEMPLATE_CHANGED.
		if (this.template != null && !this.template.isBuildable()) {
			// The flag blocks setSelectedVariables calls made by listeners while this event is
			// delivered.
			isSelectedVariablesChanging = true;
			populateSelectedZoneVariables(removeEmtySlots(template
					.getOrderedSelectedVariables()));
			setVariablesInTemplates(null);
			notifyModelListeners(new TemplateModelEvent(source,
					TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED,
					TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED,
					TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED,
					TemplateModelEvent.Type.SELECTED_VARAIBLES_CHANGED));
			isSelectedVariablesChanging = false;
		} else {
			notifyModelListeners(new TemplateModelEvent(source,
					TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED));
		}

	}

	/**
	 * Returns the same array when it holds no nulls, and a compacted copy otherwise; for example,
	 * [a, null, b] becomes [a, b].
	 */
	private ZoneVariable[] removeEmtySlots(ZoneVariable[] selectedZoneVariables) {
		List<ZoneVariable> list = new ArrayList<ZoneVariable>();
		for (ZoneVariable zv : selectedZoneVariables) {
			if (zv != null) {
				list.add(zv);
			}
		}
		if (list.size() != selectedZoneVariables.length) {
			selectedZoneVariables = list
					.toArray(new ZoneVariable[list.size()]);
		}

		return selectedZoneVariables;
	}

	public BuildableTemplate getSelectedTemplate() {
		return template;
	}

	public void setSelectedVariables(ZoneVariable[] zvars, Object source) {
		if (isSelectedVariablesChanging) {
			return;
		}
		// Re-entrant calls are blocked only when source is null. With a non-null source, listeners
		// may call back in during notification.
		isSelectedVariablesChanging = source == null;
		// Buildability is sampled before and after the change, and state listeners are notified
		// here only when it flips.
		boolean isAbleToMSpec = isAbleToMakeSpecification();
		populateSelectedZoneVariables(zvars);
		setVariablesInTemplates(null);
		selectTemplate();

		notifyModelListeners(new TemplateModelEvent(source,
				TemplateModelEvent.Type.SELECTED_VARAIBLES_CHANGED,
				TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED,
				TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED));
		if (isAbleToMSpec != isAbleToMakeSpecification()) {
			notifyTemplateStateListeners();
		}
		isSelectedVariablesChanging = false;
	}

	void setSelectedVariables(Set<ZoneVariable> zoneVariables,
			Object source,
			BuildableTemplate template) {
		// The caller's set is stored itself, so later clear() calls in fieldSetChanged or
		// variableTypeChanged empty that same set. No template re-selection happens on this path.
		this.selectedZoneVariables = zoneVariables;
		boolean isAbleToMSpec = isAbleToMakeSpecification();
		setVariablesInTemplates(template);

		notifyModelListeners(new TemplateModelEvent(source,
				TemplateModelEvent.Type.SELECTED_VARAIBLES_CHANGED,
				TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED));
		
		if (isAbleToMSpec != isAbleToMakeSpecification()) {
			notifyTemplateStateListeners();
		} 
	}

	private void populateSelectedZoneVariables(ZoneVariable[] zvars) {
		if (zvars == null || zvars.length == 0) {
			selectedZoneVariables.clear();
		} else if (zvars.length == 1) {
			selectedZoneVariables.clear();
			selectedZoneVariables.add(zvars[0]);
		} else {
			// With two or more variables, the previously selected ones keep their old order, and
			// new ones follow in the given order. For example, a current selection {a, b, c} with
			// zvars [c, d, a] gives {a, c, d}. Zero or one variable clears the existing set in
			// place instead of installing a new set.
			List<ZoneVariable> list = new ArrayList<ZoneVariable>(Arrays.asList(zvars));
			Set<ZoneVariable> set = new LinkedHashSet<ZoneVariable>();
			for (ZoneVariable zv : selectedZoneVariables) {
				if (list.contains(zv)) {
					set.add(zv);
					list.remove(zv);
				}
			}
			set.addAll(list);
			selectedZoneVariables = set;
		}
	}

	public boolean isAbleToMakeSpecification() {
		// True only when a template is selected and its isBuildable field is true.
		return template != null && template.isBuildable;
	}
}
