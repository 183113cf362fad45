/*
 * Holds the state behind a template dialog: the templates from a standard factory plus an optional
 * user factory, the selected template, and an ordered set of selected zone variables that is
 * pushed into the templates as their required variables. Each change updates the selection, pushes
 * the variables into the templates and may auto-select the first buildable template. It then fires
 * one TemplateModelEvent carrying one or more event types to the model listeners. State listeners
 * are told separately, after selection events or when the ability to build a specification flips.
 * A buildable selected template plus the displayed fields yields a VisualizationSpecification, and
 * populateFieldsFromSpecification parses one back into this state.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.model.FieldListModel;
import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.map.VisualizationMapException;
import com.qualara.vis.graphboard.zone.model.StatisticZoneValue;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.template.VisualizationTemplateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The model behind the template dialog
 */
public final class TemplateModel implements FieldSetListener {

    public static final String ANIMATE = "animate";
    public static final String PANEL_DOWN = "paneldown";
    public static final String PANEL_ACROSS = "panelacross";
    public static final String COLOR = "Color";
    public static final String SHAPE = "Shape";
    public static final String SIZE = "Size";
    public static final String TRANSPARENCY = "Transparency";
    public static final String LABEL = "Label";
    /**
     * Copy-on-write array: adding or removing a listener builds a new array, so a listener added
     * or removed during notifyModelListeners does not disturb the loop already running over the
     * old array.
     */
    private TemplateModelListener[] modelListeners;
    /**
     * Told through notifyTemplateStateListeners; no removal method exists for this list.
     */
    private List<TemplateStateListener> stateListeners;
    /**
     * Supplies the field set, data specification and source; fieldSetChanged reads them again from
     * here.
     */
    private FieldSetProviderImpl fieldSetProviderImpl;
    private FieldSet fieldSet; /* Set of variables
    available for the model */

    private DataSpecification dataSpec;
    /**
     * May be null, in which case only the standard templates are offered.
     */
    private TemplateFactory userTemplateFactory;
    /**
     * Built once in the constructor from the model's locale.
     */
    private TemplateFactory standardFactory;
    /**
     * Supplies default maps when templates are reset or reloaded, and backs getDefaultMap and
     * getDefaultMapKey, which call it without a null check.
     */
    private MapFactory userMapFactory;

    /**
     * Insertion order is meaningful, since populateSelectedZoneVariables keeps earlier picks
     * first. The set is handed to the templates through setRequiredVariables; some methods clear
     * it in place while others swap in a new set.
     */
    private Set<ZoneVariable> selectedZoneVariables;

    /**
     * Built on the first call to getTemplatesFromFactories and then reused, so standard templates
     * stay the same objects across factory changes and a selected standard template is still found
     * by templates.contains.
     */
    private List<BuildableTemplate> standardTemplates;
    /**
     * Standard templates first, then any templates from the user factory.
     */
    private List<BuildableTemplate> templates;
    /**
     * The selected template; null when nothing is selected or nothing is buildable.
     */
    private BuildableTemplate template;
    /**
     * The last result of parsing a specification; reset(false) restores the template from it.
     */
    private ModelData modelData;
    /**
     * Guard for setSelectedVariables: while true, calls to it return at once. This keeps listener
     * callbacks from overwriting a selection that is still being applied.
     */
    private boolean isSelectedVariablesChanging;
    /**
     * Guard for notifyModelListeners: an event fired while listeners are being called is dropped,
     * not queued.
     */
    private boolean isNotifying;
    /**
     * Stamped onto every built specification; null until setVisLocale is called.
     */
    private Locale visLocale;
    /**
     * Variables whose type was changed, for getTypeChangedVariables; variableTypeChanged adds to
     * it, while variableTypeChangedSelectedNotChanged replaces its contents.
     */
    private Set<ZoneVariable> typeChangedZoneVariables;
    /**
     * Passed both to spec building and to spec parsing, and decides whether ALLOWS_FAKE_VARIABLES
     * is fired on population.
     */
    private boolean allowInvalidFieldsForClementine;
    /**
     * Created lazily, so getShowDialogAgainMap returns null until the first entry is added.
     */
    private Map<String, Boolean> showAgain;
    /**
     * Used for the standard factory and for wrapping each template.
     */
    private final Locale locale;

    /**
     * @param mapFactory Used to set the default map; cannot be null
     */
    TemplateModel(TemplateFactory factory, MapFactory mapFactory,
                  FieldSetProviderImpl fieldSetProvider, Locale locale) throws
            VisualizationException {
        this.locale = locale;
        this.standardFactory = TemplateFactory
                .getStandardInstance(this.locale);
        this.userMapFactory = mapFactory;
        this.modelListeners = new TemplateModelListener[0];
        this.selectedZoneVariables = new LinkedHashSet<ZoneVariable>();
        this.typeChangedZoneVariables = new LinkedHashSet<ZoneVariable>();
        this.stateListeners = new ArrayList<TemplateStateListener>();
        this.fieldSetProviderImpl = fieldSetProvider;
        this.fieldSet = this.fieldSetProviderImpl.getFieldSet();
        this.dataSpec = this.fieldSetProviderImpl.getDataSpecifiation();
        // Called last because it wraps templates against dataSpec and fires events through
        // modelListeners, both set above; the listener array is still empty here, so that event
        // reaches no one.
        setTemplateFactory(factory);
    }

    /**
     * Re-applies the new factory's default map and key to every map statistic of every loaded
     * template. A VisualizationMapException from one call ends the loop, leaving later templates
     * with their previous maps.
     */
    void setUserMapFactory(MapFactory mapFactory)
            throws VisualizationMapException {
        this.userMapFactory = mapFactory;
        if (templates == null) {
            return;
        }
        for (BuildableTemplate template : templates) {
            for (MapStatisticInfo mapStatistic : template
                    .getMapStatisticInfos()) {
                template.setDefaultMap(this.userMapFactory.getDefaultMap(),
                                       this.userMapFactory.getDefaultMapKey(),
                                       mapStatistic);
            }

        }

    }

    MapFactory getUserMapFactory() {
        return this.userMapFactory;
    }

    TemplateFactory getUserTemplateFactory() {
        return this.userTemplateFactory;
    }

    /**
     * Rebuilds the template list from both factories and pushes the current selection into every
     * template, passing null so none is skipped.
     */
    void setTemplateFactory(TemplateFactory factory) throws
            VisualizationTemplateException {
        this.userTemplateFactory = factory;
        this.templates = getTemplatesFromFactories();

        setVariablesInTemplates(null);
        // Standard templates are cached, so a selected standard template is always still in the
        // list and only the set-changed notice is needed.
        if (templates.contains(this.template)) {
            /* Templates haven't changed, so just notify listeners that the set
             of templates has changed and let them ignore it if desired */
            notifyModelListeners(new TemplateModelEvent(this,
                                                        TemplateModelEvent.Type.SET_OF_TEMPLATES_CHANGED));
        } else {
            // templateWasReplaced runs before the true branch is read, and on success it has
            // already pointed this.template at the equivalent new template. So the branch yields
            // the new object; with no match the selection becomes null.
            template = templateWasReplaced(templates, template) ? template : null;
            TemplateModelEvent.Type[] types = new TemplateModelEvent.Type[]{
                    TemplateModelEvent.Type.SET_OF_TEMPLATES_CHANGED,
                    TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED};
            notifyModelListeners(new TemplateModelEvent(this, types));
        }
    }

    /**
     * Linear search where the first equivalent template wins. Before returning true it copies the
     * old template's state into the new one and makes the new one the selection as a side effect;
     * null or empty input returns false with no change.
     */
    private boolean templateWasReplaced(List<BuildableTemplate> templates,
                                        BuildableTemplate template) {
        if (template == null || templates == null || templates.isEmpty()) {
            return false;
        }
        for (BuildableTemplate templateUpdated : templates) {
            if (template.isEquivalent(templateUpdated)) {
                //Set the state of the new template to that of the old one if 
                // they are considered equivalent
                templateUpdated.copyState(template);
                this.template = templateUpdated;
                return true;
            }
        }
        return false;
    }


    public boolean isAllowInvalidFields() {
        return this.allowInvalidFieldsForClementine;
    }

    public void setAllowInvalidFieldsForClementine(
            boolean allowInvalidFieldsForClementine) {
        this.allowInvalidFieldsForClementine = allowInvalidFieldsForClementine;
    }

    /**
     * Returns the live map, not a copy, as a raw Map; it is null until addShowAgainEntry has run
     * once.
     */
    public Map getShowDialogAgainMap() {
        return this.showAgain;
    }

    /**
     * Creates the map on first use; a repeated key overwrites the earlier value.
     */
    public void addShowAgainEntry(String key, Boolean value) {
        if (showAgain == null) {
            showAgain = new HashMap<String, Boolean>();
        }
        showAgain.put(key, value);
    }

    /**
     * Re-reads fields and data spec from the provider and clears the selection in place. Every
     * template then gets the new data spec and the now empty required variables.
     */
    public void fieldSetChanged() {
        this.fieldSet = this.fieldSetProviderImpl.getFieldSet();
        this.dataSpec = this.fieldSetProviderImpl.getDataSpecifiation();
        this.selectedZoneVariables.clear();
        for (BuildableTemplate template : templates) {
            template.setDataSpecification(this.dataSpec);
            template.setRequiredVariables(this.selectedZoneVariables);
        }
        // Keeps the current template if it is still buildable, otherwise moves to the first
        // buildable one, or to null.
        selectTemplate();
        TemplateModelEvent.Type[] types = new TemplateModelEvent.Type[]{
                TemplateModelEvent.Type.FIELD_SET_CHANGED,
                TemplateModelEvent.Type.MODEL_RESET,
                TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED};
        // Fired with a null source, unlike the template-factory events, which name this model.
        notifyModelListeners(new TemplateModelEvent(null, types));
    }

    DataSpecification getDataSpecification() {
        if (dataSpec == null) {
            return null;
        }
        // Callers get a clone so they cannot change the model's own spec. The original id is
        // written onto the clone explicitly so both carry the same id.
        DataSpecification dspecToReturn = (DataSpecification) dataSpec
                .clone();
        SpecificationConverter.setId(dspecToReturn, dataSpec.getId());
        return dspecToReturn;
    }

    public Source getSource() {
        return this.fieldSetProviderImpl.getSouece();
    }

    FieldSet getFieldSet() {
        return this.fieldSet;
    }

    List<BuildableTemplate> getTemplates() {
        return this.templates;
    }

    BuildableTemplate getTemplate() {
        return this.template;
    }

    Locale getLocale() {
        return this.locale;
    }

    void setVisLocale(Locale visLocale) {
        this.visLocale = visLocale;
    }

    /**
     * Returns null when no template is selected. Otherwise the template builds from every
     * displayed zone field plus a fresh Count variable, and the result is stamped with visLocale.
     */
    public VisualizationSpecification getVisualizationSpecification() throws
            VisualizationException {
        if (template == null) {
            return null;
        }
        VisualizationSpecification visSpec = template
                .getVisualizationSpecificaton(getZoneVariables(),
                                              allowInvalidFieldsForClementine);
        visSpec.setLocale(visLocale);
        return visSpec;
    }

    //Selects the first buildable Template
    private boolean selectTemplate() {
        // Returns false with nothing changed when there are no templates or the current one is
        // still buildable. Otherwise it returns true after picking the first buildable template,
        // or null if none is; it returns true even when null was already the selection.
        if (templates == null || templates.isEmpty() ||
                (template != null && template.isBuildable())) {
            return false;
        }
        for (BuildableTemplate template : templates) {
            if (template.isBuildable()) {
                this.template = template;
                return true;
            }
        }
        this.template = null;
        return true;
    }

    /**
     * Skips the given template by identity, so the template that started a change keeps its own
     * required variables; null updates every template.
     */
    private void setVariablesInTemplates(BuildableTemplate template) {
        for (BuildableTemplate myTemplate : templates) {
            if (myTemplate != template) {
                myTemplate.setRequiredVariables(selectedZoneVariables);
            }
        }
    }

    /**
     * Used to notify all listeners that the state of the model has changed.
     */
    void notifyModelListeners(TemplateModelEvent evt) {
        // A listener that fires another event is ignored here, and the nested call also skips its
        // state-listener step.
        if (isNotifying) {
            return;
        }
        isNotifying = true;
        for (TemplateModelListener listener : modelListeners) {
            listener.templateModelChanged(evt);
        }
        isNotifying = false;
        // State listeners hear only about selected-template or selected-variable changes, and only
        // after every model listener has run.
        if (evt.isSelectedTemplateChanged() || evt.isSelectedVariablesChanged()) {
            notifyTemplateStateListeners();
        }
    }

    /**
     * Returns a new List containing all templates from all factories
     */
    private List<BuildableTemplate> getTemplatesFromFactories() throws
            VisualizationTemplateException {
        // The standard list comes from the cache, while the user factory's templates are wrapped
        // anew on each call.
        List<BuildableTemplate> temps = new ArrayList<BuildableTemplate>();
        if (standardTemplates == null) {
            standardTemplates = getTemplatesFromFactory(this.standardFactory);
        }
        temps.addAll(standardTemplates);
        if (userTemplateFactory != null) {
            temps.addAll(getTemplatesFromFactory(this.userTemplateFactory));
        }
        return temps;
    }

    /**
     * Returns all the templates produced by the specified factory
     */
    private List<BuildableTemplate> getTemplatesFromFactory(
            TemplateFactory factory) throws VisualizationTemplateException {
        // Each factory Template is wrapped against the current dataSpec and locale, keeping
        // factory order.
        Template[] templates = factory.getTemplates();
        List<BuildableTemplate> result = new ArrayList<BuildableTemplate>();
        for (Template template : templates) {
            BuildableTemplate bt = BuildableTemplate
                    .getBuildableTemplate(template, dataSpec, this.locale);
            result.add(bt);
        }
        return result;
    }

    public void addStateListener(TemplateStateListener listener) {
        this.stateListeners.add(listener);
    }

    /**
     * Appends by copying into an array one slot longer. Duplicates are not checked, so a listener
     * added twice is called twice per event.
     */
    public void addTemplateModelListener(TemplateModelListener listener) {
        TemplateModelListener[] newListeners = new TemplateModelListener[modelListeners.length + 1];
        System.arraycopy(modelListeners, 0, newListeners, 0,
                         modelListeners.length);
        newListeners[newListeners.length - 1] = listener;
        modelListeners = newListeners;
    }

    /**
     * Removes one occurrence, found by identity and searching from the end. Example: [A, B, A]
     * minus A copies indexes 0 and 1 to give [A, B]; the second copy runs only when the removed
     * slot was not last.
     */
    public void removeListener(TemplateModelListener listener) {
        if (listener == null) {
            return;
        }
        for (int i = modelListeners.length - 1; i > -1; i--) {
            if (listener == modelListeners[i]) {
                TemplateModelListener[] newListeners = new TemplateModelListener[modelListeners.length - 1];
                System.arraycopy(modelListeners, 0, newListeners, 0, i);
                if (i != newListeners.length) {
                    System.arraycopy(modelListeners, i + 1, newListeners, i,
                                     newListeners.length - i);
                }
                modelListeners = newListeners;
                return;
            }
        }
    }

    /* Sets the variable types specified */
    void setVariableTypesForSource(Map<String, VariableType> mapNameToNewDeclaredType) {
        if (mapNameToNewDeclaredType == null || mapNameToNewDeclaredType.isEmpty()) {
            return;
        }
        // Maps each field name to its variable, skipping multiple-response ZoneVariableV fields; a
        // later field with the same name replaces an earlier one. Each field is cast to
        // ZoneVariable.
        Iterator<?> iterator = getFieldSet().iterator();
        Map<String, ZoneVariable> mapNameToVariable = new HashMap<String, ZoneVariable>();
        while (iterator.hasNext()) {
            ZoneVariable var = (ZoneVariable) iterator.next();
            if (var instanceof ZoneVariableV) {
                if (((ZoneVariableV) var).isMultipleResponse()) {
                    continue;
                }
            }
            mapNameToVariable.put(var.getName(), var);
        }
        List<ZoneVariable> changedVariables = new ArrayList<ZoneVariable>();
        // Names not found among the fields, and null types, are ignored. A variable counts as
        // changed only if its type really differs.
        for (String name : mapNameToNewDeclaredType.keySet()) {
            ZoneVariable var = mapNameToVariable.get(name);
            VariableType vt = mapNameToNewDeclaredType.get(name);
            if (var != null && vt != null) {
                if (var.getVariableType() != vt) {
                    var.setVariableType(mapNameToNewDeclaredType.get(name));
                    changedVariables.add(var);
                }
            }
        }
        // Runs even when nothing changed, in which case the type-changed set ends up empty.
        variableTypeChangedSelectedNotChanged(changedVariables);
    }

    /**
     * Replaces the type-changed set rather than adding to it, then pushes the selection into every
     * template except the selected one, whose required variables stay as they were.
     */
    private void variableTypeChangedSelectedNotChanged(List<ZoneVariable> changedVariables) {
        typeChangedZoneVariables.clear();
        if (changedVariables != null && !changedVariables.isEmpty()) {
            typeChangedZoneVariables.addAll(changedVariables);
        }
        setVariablesInTemplates(this.template);
        notifyModelListeners(new TemplateModelEvent(null,
                                                    TemplateModelEvent.Type.VARIABLE_TYPE_CHANGED));
    }

    /**
     * The changed variable becomes the only selection and is added to the type-changed set without
     * clearing earlier entries. Every template is updated.
     */
    public void variableTypeChanged(ZoneVariable variable) {
        //Clear currently selected variables and put in the changed one.
        this.selectedZoneVariables.clear();
        this.selectedZoneVariables.add(variable);
        this.typeChangedZoneVariables.add(variable);
        setVariablesInTemplates(null);
        TemplateModelEvent.Type[] types;
        // SELECTED_TEMPLATE_CHANGED is included only when selectTemplate reports that it
        // re-evaluated the selection.
        if (selectTemplate()) {
            types = new TemplateModelEvent.Type[]{
                    TemplateModelEvent.Type.VARIABLE_TYPE_CHANGED,
                    TemplateModelEvent.Type.FIELD_SET_CHANGED,
                    TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED,
                    TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED};
        } else {
            types = new TemplateModelEvent.Type[]{
                    TemplateModelEvent.Type.VARIABLE_TYPE_CHANGED,
                    TemplateModelEvent.Type.FIELD_SET_CHANGED,
                    TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED};
        }
        notifyModelListeners(new TemplateModelEvent(null, types));
    }

    public List<ZoneVariable> getTypeChangedVariables() {
        // A copy, so callers cannot change the model's set.
        return new ArrayList<ZoneVariable>(typeChangedZoneVariables);
    }

    public ZoneVariable[] getOrderedSelectedVariables() {
        ZoneVariable[] result;
        // Without a template the order is the set's insertion order. With one, the template's slot
        // order is used, which may contain null empty slots, as removeEmtySlots shows.
        if (template == null) {
            result = getSelectedVariables().
                    toArray(new ZoneVariable[selectedZoneVariables.size()]);
        } else {
            result = template.getOrderedSelectedVariables();
        }
        assert (result != null);
        return result;
    }

    public List<ZoneVariable> getSelectedVariables() {
        return new ArrayList<ZoneVariable>(this.selectedZoneVariables);
    }

    /**
     * Parse the specified vis spec into view pieces and set them in this
     * model. Use this method to notify the model of state in loaded models. If
     * the spec cannot be parsed, the template and the selected variables are
     * cleared.
     *
     * @param spec A vis spec parsed successfully
     */
    public void populateFieldsFromSpecification(
            VisualizationSpecification spec) {
        this.modelData = null;
        // Parses against the displayed fields plus Count and the current template list; a null
        // result means the spec could not be matched.
        this.modelData = ModelData
                .populateModelFromVisualizationSpecification(spec,
                                                             getZoneVariables(), templates,
                                                             this.allowInvalidFieldsForClementine);
        // On failure a new empty set replaces the selection rather than clearing the old set in
        // place.
        if (this.modelData == null) {
            this.template = null;
            this.selectedZoneVariables = new LinkedHashSet<ZoneVariable>();
        } else {
            // modelData is reset before its template and variables are read, so they reflect its
            // reset state.
            this.modelData.reset();
            this.template = this.modelData.getTemplate();
            this.selectedZoneVariables = this.modelData.getZoneVariables();
            setVariablesInTemplates(null);
        }
        // State listeners are told directly here, before the model listeners.
        notifyTemplateStateListeners();

        TemplateModelEvent.Type[] typesAll = new TemplateModelEvent.Type[]{
                TemplateModelEvent.Type.TEMPLATE_POPULATED,
                TemplateModelEvent.Type.TITLES_POPULATED,
                TemplateModelEvent.Type.ALLOWS_FAKE_VARIABLES};
        TemplateModelEvent.Type[] types = new TemplateModelEvent.Type[]{
                TemplateModelEvent.Type.TEMPLATE_POPULATED,
                TemplateModelEvent.Type.TITLES_POPULATED};
        notifyModelListeners(new TemplateModelEvent(this,
                                                    (this.allowInvalidFieldsForClementine) ?
                                                    typesAll :
                                                    types));
    }

    /**
     * With update true the parsed data is dropped and the model goes blank. With false, the
     * template is restored from modelData if present, while the current variable selection is kept
     * as it is.
     */
    public void reset(boolean update) {
        if (update) {
            modelData = null;
        }
        if (modelData == null) {
            this.template = null;
            selectedZoneVariables.clear();
        } else {
            this.modelData.reset();
            this.template = this.modelData.getTemplate();
        }


        // Every template is reset against the current user map factory whichever branch ran above.
        for (BuildableTemplate template : templates) {
            template.reset(this.userMapFactory);
        }
        notifyTemplateStateListeners();
        notifyModelListeners(new TemplateModelEvent(this,
                                                    TemplateModelEvent.Type.MODEL_RESET));
    }

    void notifyTemplateStateListeners() {
        for (TemplateStateListener listener : this.stateListeners) {
            listener.stateChanged();
        }
    }

    /**
     * Get the currently displayed zone variables.
     */
    private List<ZoneVariable> getZoneVariables() {
        // Walks a FieldListModel over the field set, keeps only ZoneVariable entries and appends a
        // fresh Count variable, so the list has one more entry than the zone fields shown.
        FieldListModel listModel = new FieldListModel();
        listModel.setFieldSet(this.fieldSet);
        int nFields = listModel.getSize();
        List<ZoneVariable> variables = new ArrayList<ZoneVariable>();
        for (int i = 0; i < nFields; i++) {
            Object field = listModel.getElementAt(i);
            if (field instanceof ZoneVariable) {
                variables.add((ZoneVariable) field);
            }
        }
        variables.add(getCountZoneVariable());
        return variables;
    }

    /**
     * A new instance on every call, built from the localized COUNT label and the COUNT enum's
     * string, and typed as a number.
     */
    public static StatisticZoneValue getCountZoneVariable() {
        // Have to add Count to the list to support COUNT summary
        return new StatisticZoneValue(StatisticInternationalization
                .getLocalizedStatisiticInParen(SummaryType.COUNT),
                                      SummaryType.COUNT.toString(),
                                      VariableType.NUMBER);
    }

    void setSelectedTemplate(BuildableTemplate template, Object source) {
        this.template = template;
        // A template that is not yet buildable passes its filled slots, minus nulls, over as the
        // model's selection. The guard flag stops listener-triggered setSelectedVariables calls
        // from overwriting that selection while it is applied.
        if (this.template != null && !this.template.isBuildable()) {
            /* Template not yet buildable: take over its selected variables */
            this.isSelectedVariablesChanging = true;
            ZoneVariable[] selectedVars = this.template.getOrderedSelectedVariables();
            ZoneVariable[] variablesToUse = removeEmtySlots(selectedVars);
            populateSelectedZoneVariables(variablesToUse);
            setVariablesInTemplates(null);
            TemplateModelEvent.Type[] types = new TemplateModelEvent.Type[]{
                    TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED,
                    TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED,
                    TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED,
                    TemplateModelEvent.Type.SELECTED_VARAIBLES_CHANGED};
            notifyModelListeners(new TemplateModelEvent(source, types));
            this.isSelectedVariablesChanging = false;
        } else {
            /* No need to notify that selectable templates changed since they
             didn't */
            notifyModelListeners(new TemplateModelEvent(source,
                                                        TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED));
        }
    }

    /**
     * Returns the same array when it holds no nulls, or a new shorter one otherwise; [a, null, b]
     * becomes [a, b].
     */
    private ZoneVariable[] removeEmtySlots(ZoneVariable[] selectedVars) {
        List<ZoneVariable> listToUse = new ArrayList<ZoneVariable>();
        for (ZoneVariable var : selectedVars) {
            if (var != null) {
                listToUse.add(var);
            }
        }
        if (listToUse.size() != selectedVars.length) {
            selectedVars = listToUse.toArray(new ZoneVariable[listToUse.size()]);
        }
        return selectedVars;
    }

    BuildableTemplate getSelectedTemplate() {
        return this.template;
    }

    public void setSelectedVariables(ZoneVariable[] variables, Object source) {
        // Ignored while another selection change is being applied.
        if (this.isSelectedVariablesChanging) {
            return;
        }
        // The guard is raised only for a null source, so nested calls from listeners are blocked
        // then but allowed when a source is given.
        this.isSelectedVariablesChanging = source == null;
        // Captured before the change so state listeners are told only if buildability flips.
        boolean canMakeSpec = isAbleToMakeSpecification();
        populateSelectedZoneVariables(variables);
        setVariablesInTemplates(null);
        selectTemplate();
        TemplateModelEvent.Type[] types = new TemplateModelEvent.Type[]{
                TemplateModelEvent.Type.SELECTED_VARAIBLES_CHANGED,
                TemplateModelEvent.Type.SELECTED_TEMPLATE_CHANGED,
                TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED};
        notifyModelListeners(new TemplateModelEvent(source, types));
        if (canMakeSpec != isAbleToMakeSpecification()) {
            notifyTemplateStateListeners();
        }
        this.isSelectedVariablesChanging = false;
    }

    /**
     * Stores the caller's set as is, not a copy, so later in-place clears reach the caller too.
     * The given template is skipped and selectTemplate is not called, so the selection stays
     * unchanged.
     */
    void setSelectedVariables(Set<ZoneVariable> variables,
                              Object source, BuildableTemplate template) {
        this.selectedZoneVariables = variables;
        boolean canMakeSpec = isAbleToMakeSpecification();
        setVariablesInTemplates(template);
        TemplateModelEvent.Type[] types = new TemplateModelEvent.Type[]{
                TemplateModelEvent.Type.SELECTED_VARAIBLES_CHANGED,
                TemplateModelEvent.Type.SELECTABLE_TEMPLATES_CHANGED};
        notifyModelListeners(new TemplateModelEvent(source, types));
        if (canMakeSpec != isAbleToMakeSpecification()) {
            notifyTemplateStateListeners();
        }
    }

    /**
     * Null or empty clears the selection and one variable replaces it. Several variables go into a
     * new set that keeps earlier picks in their old order and puts new ones after: selected [C, A]
     * with input [A, B, C] gives [C, A, B].
     */
    private void populateSelectedZoneVariables(ZoneVariable[] variables) {
        if (variables == null || variables.length == 0) {
            this.selectedZoneVariables.clear();
        } else if (variables.length == 1) {
            /* All single selects here */
            this.selectedZoneVariables.clear();
            this.selectedZoneVariables.add(variables[0]);
        } else {
            /* For sets of multiple variables, keep the previously selected
             ones first and put the remaining latter. */
            assert (variables.length == new HashSet<ZoneVariable>(
                    Arrays.asList(variables)).size());
            assert (this.selectedZoneVariables instanceof LinkedHashSet<?>);
            List<ZoneVariable> newVars = new ArrayList<ZoneVariable>(
                    Arrays.asList(variables));
            Set<ZoneVariable> variablesInOrder = new LinkedHashSet<ZoneVariable>();
            for (ZoneVariable var : this.selectedZoneVariables) {
                if (newVars.contains(var)) {
                    variablesInOrder.add(var);
                    newVars.remove(var);
                }
            }
            variablesInOrder.addAll(newVars);
            assert (new HashSet<ZoneVariable>(Arrays.asList(variables))
                    .equals(variablesInOrder));
            this.selectedZoneVariables = variablesInOrder;
        }
    }

    public boolean isAbleToMakeSpecification() {
        return template != null && template.isBuildable();
    }

    public List<SummaryType> getAllowedSummaryTypesGivenTheCurrentVariables() {
        // Returns the shared immutable empty list when there is no template or it allows no
        // summaries.
        if (this.template == null || template.getAllowedSummaryTypes() == null) {
            return Collections.EMPTY_LIST;
        }
        // Multi-variable templates get every allowed type without filtering by variable.
        if (template instanceof MultiVarTemplate) {
            return Arrays.asList(template.getAllowedSummaryTypes());
        } else {
            VisualizationSpecification dummySpec = template
                    .getDummyVisualizationSpecificationForSummaryStatistics();
            List<SummaryType> allowedSummaries = Arrays.asList(this.template
                    .getAllowedSummaryTypes());
            SummaryStatisticSpecification[] stats = dummySpec
                    .findDescendantsOfType(SummaryStatisticSpecification.class);
            Map<String, ZoneVariable> mapTemplateVartoZoneVariable = makeTemplateVarIndexMap();

            // Each summary statistic under an element narrows the list by that element's dependent
            // variable. The filters apply one after another, so the result is what all such
            // variables accept.
            for (SummaryStatisticSpecification statistic : stats) {
                Specification parent = statistic.getParent();
                if (parent instanceof ElementSpecification) {
                    ElementSpecification elSpec = (ElementSpecification) parent;
                    ZoneVariable zoneVariable = getDepenentZoneVariableFor(
                            elSpec, mapTemplateVartoZoneVariable);
                    if (zoneVariable != null) {
                        allowedSummaries = getAppropriateSummaries(
                                zoneVariable, allowedSummaries);
                    }
                }
            }
            return allowedSummaries;
        }
    }

    /**
     * Return a map from each template variable name to the corresponding
     * selected ZoneVariable
     */
    private Map<String, ZoneVariable> makeTemplateVarIndexMap() {
        // Pairs the i-th required template variable with the i-th ordered selected variable, so
        // the template must have at least as many required variables as there are selected ones;
        // null slots map to null.
        TemplateVariable[] templateVariables = this.template.getTemplate()
                .getRequiredVariables();
        ZoneVariable[] selectedVariablesArray = getOrderedSelectedVariables();
        Map<String, ZoneVariable> variables = new HashMap<String, ZoneVariable>();
        for (int i = 0; i < selectedVariablesArray.length; i++) {
            variables.put(templateVariables[i].getName(),
                          selectedVariablesArray[i]);
        }
        return variables;
    }

    private ZoneVariable getDepenentZoneVariableFor(
            ElementSpecification elSpec,
            Map<String, ZoneVariable> mapVariableToZoneVariable) {
        // The map is keyed by template variable name but looked up with the spec variable's id, so
        // a match needs the two to agree.
        VariableSpecification vs = getDependentVariableForElement(elSpec);
        if (vs == null) {
            return null;
        }
        return mapVariableToZoneVariable.get(vs.getId());
    }

    private VariableSpecification getDependentVariableForElement(
            ElementSpecification elSpec) {
        // Prefers Y, then X, then the second position, then the first; returns null when none
        // exist.
        VariableSpecification result = elSpec.getY();
        if (result == null) {
            result = elSpec.getX();
        }
        if (result != null) {
            return result;
        }
        PositionSpecification[] position = elSpec.getPositions();
        if (position.length > 1) {
            return position[1].getVariable();
        } else if (position.length == 1) {
            return position[0].getVariable();
        }
        return null;
    }

    private static List<SummaryType> getAppropriateSummaries(
            ZoneVariable variable, List<SummaryType> summaries) {
        List<SummaryType> allowedSummaries = new ArrayList<SummaryType>();
        for (SummaryType summary : summaries) {
            // Variables whose declared type is FLAG count as dichotomous; a summary is kept when
            // ActionHelper accepts it for the variable's measurement level.
            MeasurementLevel level = variable.getVariableType()
                    .getMeasurementLevel();
            boolean variableIsDichotomous = variable.getVariableType()
                    .getDeclared()
                    .equals(VariableType.DeclaredType.FLAG);
            boolean acceptsLevel = ActionHelper
                    .statisticAcceptsMeasurementLevel(summary, true, level,
                                                      variableIsDichotomous);
            if (acceptsLevel) {
                allowedSummaries.add(summary);
            }
        }
        return allowedSummaries;
    }

    /**
     * Delegates to the user map factory, which must not be null.
     */
    public String getDefaultMap() {
        return this.userMapFactory.getDefaultMap();
    }

    public String getDefaultMapKey() {
        return this.userMapFactory.getDefaultMapKey();
    }
}
