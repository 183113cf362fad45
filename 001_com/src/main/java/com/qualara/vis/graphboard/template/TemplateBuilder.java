/*
 * Acts as a façade over a TemplateModel that turns data sources, chosen templates and variable
 * assignments into a buildable visualization specification. The constructor wires a local template
 * factory, a local map factory and a field set provider into the model, registers itself as a
 * model listener and lets the provider feed field changes to the model. Public setters change the
 * model's current BuildableTemplate (summary, aesthetics, paneling, animation, titles, maps,
 * required roles) and then fire a TemplateModelEvent naming what changed. Sources reach the
 * provider as filter-free copies of their data specifications, and the three Swing panels are
 * created lazily and share the one model.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.resource.FieldChooserLocale;
import com.qualara.pes.help.Helper;
import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.exception.InappropriateSummaryException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.GraphboardUtility;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.map.MapFactory;
import com.qualara.vis.graphboard.map.VisualizationMapException;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.zone.model.StatisticZoneValue;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.graphboard.zone.model.ZoneVariableV;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.template.VisualizationTemplateException;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Provides methods for building statistic graph instances by way of drag-
 * and-drop and wizards.  This is a façade class, exposing the functionality
 * of other classes in the package, especially TemplateModel.
 */
@SuppressWarnings("all")
public final class TemplateBuilder implements TemplateModelListener, LocaleChangeListener {

    /**
     * Fixed set of optional aesthetic slots; each is stored in the template's aesthetic map under
     * the lower-cased toString of its instance, next to the literal keys animate, panelacross and
     * paneldown used below.
     */
    public static final OptionalAesthetic COLOR = new OptionalAesthetic("Color");
    public static final OptionalAesthetic LABEL = new OptionalAesthetic("Label");
    public static final OptionalAesthetic SIZE = new OptionalAesthetic("Size");
    public static final OptionalAesthetic SHAPE= new OptionalAesthetic("Shape");
    public static final OptionalAesthetic TRANSPARENCY = new OptionalAesthetic("Transparency");


    /**
     * Passed to the model at construction; getUserTemplateFactory and setUserTemplateFactory go
     * through the model, not this field.
     */
    private TemplateFactory userTemplateFactory;
    /**
     * Handed to each Sources instance built in makeSource so the data source can be opened.
     */
    private final Credentials credentials;
    /**
     * Receives every shown source with its cleaned data specification and, as the model is its
     * FieldSetListener, pushes the resulting fields into the model.
     */
    private FieldSetProviderImpl fieldSetProviderImpl;
    /**
     * Created on first request by getTemplateComponent and reused afterwards; getVariableSorter
     * depends on it.
     */
    private BasicTemplatePanel basicPanel;
    /**
     * Built on the first call to getDetailTemplateComponent; later calls return it and ignore
     * their helper argument.
     */
    private TemplateDetailPanel detailPanel;
    private TitlePanel titlePanel;
    private CredentialHelper credentialHelper;

    /**
     * Holds the current template, field set, locale and factories; nearly every public method here
     * reads from it or writes to it.
     */
    private TemplateModel templateModel;

    /**
     * Listeners told by templateModelChanged when the model reports a change in whether the
     * specification can be built.
     */
    private List<TemplateStateListener> stateListeners;

    /**
     * Order matters: the chooser locale is set before the field set provider is made, the provider
     * must exist before the model that takes it, and the provider can register the model as a
     * listener only once the model exists. Creating either local-directory factory may throw
     * VisualizationException, and the built-in map resources are installed last.
     */
    public TemplateBuilder(File localTemplateDir, File mapDir, Credentials creds, CredentialHelper credentialHelper, Locale locale) throws VisualizationException {
        this.credentials = creds;
        this.credentialHelper = credentialHelper;
        userTemplateFactory = TemplateFactory.getLocalDirectoryInstance(localTemplateDir);

        FieldChooserLocale.setLocale(locale);
        fieldSetProviderImpl = new FieldSetProviderImpl();

        MapFactory userMapFactory = MapFactory.getLocalDirectoryInstance(mapDir);

        //internal template model with init templatefactory & mapfactory
        templateModel = new TemplateModel(userTemplateFactory, userMapFactory, fieldSetProviderImpl, locale);
        templateModel.addTemplateModelListener(this);

        //internal field provider, bridge the fieldset information between vis lib and shared ui lib
        fieldSetProviderImpl.addFieldSetListener(templateModel);

        stateListeners = new ArrayList<TemplateStateListener>();

        //set up the default builtin map resources
        GraphboardUtility.installDefaultMapResources();
    }

    public void templateModelChanged(TemplateModelEvent e) {
        // Only events flagged as changing buildability are forwarded; every other model event is
        // ignored here.
        if(e.isSpecificationBuildableChanged()) {
            for(TemplateStateListener listener : stateListeners) {
                listener.stateChanged();
            }
        }
    }

    public void setShowVariableLabels(boolean show) {
        // Stored as a preference rather than in the model, so no model event is fired and the
        // setting is not tied to this builder.
        GraphboardPreferences.setBoolean("zone-label-priority", show); //$NON-NLS-1$
    }

    public void setUserMapFactory(MapFactory userMapFactory) throws VisualizationMapException {
         // The model owns the map factory, so getUserMapFactory and getMap reflect this change at
         // once.
         templateModel.setUserMapFactory(userMapFactory);
    }

    public MapFactory getUserMapFactory() {
        return templateModel.getUserMapFactory();
    }

    public URI getMap(String name) throws VisualizationException {
        // Resolves the name through whatever map factory the model currently holds.
        return getUserMapFactory().getMap(name);
    }

    /**
     * Returns the variable type of each field in the current field set, keyed by field name.
     */
    public Map<String, VariableType> getVariableTypesForSource() {
        FieldSet fields = templateModel.getFieldSet();
        // Each field set element is cast to ZoneVariable. When two fields share a name, the one
        // iterated later replaces the earlier entry in the map.
        Iterator iter = fields.iterator();
        Map<String, VariableType> variableTypes = new HashMap<String, VariableType>();
        while(iter.hasNext()) {
            ZoneVariable variable = (ZoneVariable)iter.next();
            variableTypes.put(variable.getName(), variable.getVariableType());
        }
        return variableTypes;
    }

    /**
     * Sets the variable types for the field set source.
     */
    public void setVariableTypesForSource(Map<String, VariableType> types) {
        templateModel.setVariableTypesForSource(types);
    }

    private Source makeSource(DataSpecification dataSpec) throws VisualizationException {
        // Works on a copy with its filters stripped, so the Sources object below is built from
        // unfiltered data.
        DataSpecification clean = extractCleanDataSpec(dataSpec);
        // The parent is read before the copy is added to the new specification; afterwards the
        // copy is added back to that parent.
        VisualizationSpecification parentSpec = (VisualizationSpecification)clean.getParent();
        VisualizationSpecification vizSpec = new VisualizationSpecification();
        vizSpec.setLocale(templateModel.getLocale());
        vizSpec.addData(clean);
        // A throwaway specification holding just this data spec and the model's locale; the empty
        // maps and null argument leave Sources with no extra settings.
        Sources sourceFact = new Sources(vizSpec, Collections.emptyMap(), null, new HashMap(), credentials);
        if(parentSpec != null) {
            //put the dataspec back in the parent
            parentSpec.addData(clean);
        }
        // Looked up by the copied id, which extractCleanDataSpec keeps equal to the caller's id.
        return sourceFact.getSource(clean.getId());
    }

    public void setAllowInvalidFieldsForClementine(boolean val) {
        templateModel.setAllowInvalidFieldsForClementine(val);
    }

    public void populateFieldsFromSpecification(VisualizationSpecification spec, boolean showSource) throws VisualizationException {
        if(showSource) {
            // Only the first data specification is shown, and it is shown before population so the
            // model gets fields from that source before mapping the specification's variables.
            showSource(spec.getDataSpecifications()[0]);
        }
        templateModel.populateFieldsFromSpecification(spec);
    }

    public VariableSorter getVariableSorter() {
        // Calls getTemplateComponent, so the basic panel is created here if it does not exist yet.
        return ((BasicTemplatePanel)getTemplateComponent()).getVariableSorter();
    }

    public final JComponent getTemplateComponent() {
        if(basicPanel == null) {
            basicPanel = new BasicTemplatePanel(templateModel);
        }
        return basicPanel;
    }

    public JComponent getDetailTemplateComponent(Helper helper) {
        if(detailPanel == null) {
            detailPanel = new TemplateDetailPanel(templateModel, helper);
        }
        return detailPanel;
    }

    public JComponent getTitleComponent() {
        if(titlePanel == null) {
            titlePanel = new TitlePanel(templateModel);
        }
        return titlePanel;
    }

    public VisualizationSpecification getSpecification() throws VisualizationException {
        return templateModel.getVisualizationSpecification();
    }

    public void showSource(DataSpecification dataSpec) throws VisualizationException {
        // The data spec path builds a Source first; both public overloads end in the private
        // showSource below.
        showSource(makeSource(dataSpec), dataSpec);
    }

    public void showSource(Source source) throws VisualizationTemplateException {
        // With only a Source, a user source specification keyed by the source's ID stands in as
        // its data specification.
        showSource(source, new UserSourceSpecification(source.getID()));
    }

    public void localeChanges(Locale loc) {
        templateModel.setVisLocale(loc);
    }

   private void showSource(Source source, DataSpecification dataSpec) throws VisualizationTemplateException {
       // The specification is cleaned again, so the provider never gets filters, even on the
       // Source-only path.
       fieldSetProviderImpl.setSource(source, extractCleanDataSpec(dataSpec));
   }

   private DataSpecification extractCleanDataSpec(DataSpecification dataSpec) {
       // The clone is given the original id explicitly so lookups by id (as in makeSource) still
       // match. Filters are removed from the copy only, and the loop runs over the array fetched
       // before any removal.
       DataSpecification clean = (DataSpecification)dataSpec.clone();
       //make sure to copy the original id
       SpecificationConverter.setId(clean, dataSpec.getId());
       //don't want these kept...
       FilterSpecification[] filters = clean.getFilters();
       for(FilterSpecification filter : filters) {
           clean.remove(filter);
       }
       return clean;
   }

    public void reset() {
      // The default reset keeps the XML source; call reset(true) to clear it as well.
      reset(false);
    }

    public void reset(boolean resetXmlSource) {
        templateModel.reset(resetXmlSource);
    }

    public void setUserTemplateFactory(TemplateFactory userTemplateFactory) throws VisualizationTemplateException {
        templateModel.setTemplateFactory(userTemplateFactory);
    }

    public TemplateFactory getUserTemplateFactory() {
        return templateModel.getUserTemplateFactory();
    }

    public Template getSelectedTemplate() {
        // Null when no template is selected; otherwise the wrapped Template.
        BuildableTemplate template = templateModel.getSelectedTemplate();
        return template == null ? null : template.getTemplate();
    }

    public Template[] getTemplates() {
        // Unwraps each BuildableTemplate, keeping the model's list order.
        List<BuildableTemplate> templateList = templateModel.getTemplates();
        Template[] templates = new Template[templateList.size()];
        for(int i = 0; i < templates.length; i++) {
            templates[i] = templateList.get(i).getTemplate();
        }
        return templates;
    }

    TemplateModel getTemplateModel() {
        return templateModel;
    }

    public void addTemplateStateListener(TemplateStateListener l) {
        // Registers directly with the model, not with the local stateListeners list.
        templateModel.addStateListener(l);
    }

    public boolean ready() {
        // True only when a template is selected and all its required roles are filled enough to
        // build.
        BuildableTemplate btemplate = templateModel.getSelectedTemplate();
        return btemplate != null && btemplate.isBuildable();
    }

    /**
     * Sets the summary statistic of the current template.
     *
     * @param summaryStatistic
     * @throws InappropriateSummaryException if the statistic is not allowed for the current variables
     */
    public void setSummaryStatisistic(SummaryType summaryStatistic) throws InappropriateSummaryException {

        // The check against allowed summaries runs even when there is no template, so an
        // unsuitable statistic throws regardless of template state.
        BuildableTemplate btemplate = templateModel.getTemplate();

        if( isAppropriateSummary(summaryStatistic) ) {
            // An event is fired only if a template exists and reports that its selection accepted
            // the summary.
            if(btemplate != null && btemplate.setSelectedSummary(summaryStatistic)) {
                templateModel.notifyModelListeners(
                    new TemplateModelEvent(null, TemplateModelEvent.Type.SELECTED_SUMMARY_CHANGED));
            }
        } else {
            throw new InappropriateSummaryException();
        }

    }

    private boolean isAppropriateSummary(SummaryType summaryStatistic) {
        // The allowed list depends on the variables now assigned to the template's roles.
        List<SummaryType> summaryTypes = templateModel.getAllowedSummaryTypesGivenTheCurrentVariables();

        // Null, meaning values are used as categories, is accepted only when no summary is
        // allowed. For example, with allowed types [SUM, MEAN], null fails and SUM passes.
        if( summaryStatistic == null && summaryTypes.isEmpty() ) {
            return true; //value as category
        }

        return summaryTypes.contains(summaryStatistic);
    }

    public SummaryType getSummaryStatistic() {
        BuildableTemplate btemplate = templateModel.getSelectedTemplate();
        if(btemplate != null) {
            return btemplate.getSummaryType();
        }
        return null;
    }

    /**
     * If one of these is null, set null
     *
     * @param across - specification of the panelacross variable
     * @param down - specification of the paneldown variable
     */
    public void setPanelingVariables(final SourceVariableSpecification across, final SourceVariableSpecification down) {
        // A null argument clears that panel direction, since the zone variable it resolves to is
        // null. Both directions change before the single event below.
        setAesthetic("panelacross", across); //$NON-NLS-1$
        setAesthetic("paneldown", down); //$NON-NLS-1$

        templateModel.notifyModelListeners(
            new TemplateModelEvent(
                    null,
                    new TemplateModelEvent.Type[] {TemplateModelEvent.Type.TEMPLATE_POPULATED, TemplateModelEvent.Type.PANELING}));
    }

    /**
     * @param animation - specification of the animation variable
     */
    public void setAnimation(SourceVariableSpecification animation) {
        // A null argument clears the animation variable.
        setAesthetic("animate", animation); //$NON-NLS-1$

        templateModel.notifyModelListeners(
                new TemplateModelEvent(
                        null,
                        new TemplateModelEvent.Type[] {TemplateModelEvent.Type.TEMPLATE_POPULATED, TemplateModelEvent.Type.ANIMATION}));
    }

    public void setOptionalAesthetic(OptionalAesthetic key, SourceVariableSpecification variable) {
        // A null key is ignored silently and fires no event.
        if(key == null) {
            return;
        }
        setAesthetic(key.getKey(), variable);

        templateModel.notifyModelListeners(
                new TemplateModelEvent(
                        null,
                        new TemplateModelEvent.Type[] { TemplateModelEvent.Type.TEMPLATE_POPULATED, TemplateModelEvent.Type.OPTIONAL_AESTHETICS}));
    }

    /**
     * Sets a summary statistic as the optional aesthetic; only COUNT is supported.
     *
     * @param key
     * @param summaryStatistic
     */
    public void setOptionalAestheticSummaryStatistic(OptionalAesthetic key, SummaryType summaryStatistic) {

        BuildableTemplate bTemplate = templateModel.getTemplate();
        // With no key or no template this returns before the statistic is checked, so an
        // unsupported statistic only throws when both are present.
        if(key == null || bTemplate == null) {
            return;
        }

        if(summaryStatistic == SummaryType.COUNT) {
            // Every such slot is given the one count variable the model supplies, not a field from
            // the source.
            bTemplate.setAesthetic(key.getKey(), TemplateModel.getCountZoneVariable());
        } else {
            throw new IllegalArgumentException("Currently the only supported SummaryType is COUNT");
        }

        templateModel.notifyModelListeners(
                new TemplateModelEvent(
                        null,
                        new TemplateModelEvent.Type[] { TemplateModelEvent.Type.TEMPLATE_POPULATED, TemplateModelEvent.Type.OPTIONAL_AESTHETICS}));

    }


    public void setSelectedTemplate(String name) {
        List<BuildableTemplate> templates = templateModel.getTemplates();
        // Ids are matched case-insensitively; the first match is selected and no match leaves the
        // selection unchanged.
        String tlc = name.toLowerCase();
        for(BuildableTemplate bt : templates) {
            if(bt.getId().toLowerCase().equals(tlc)) {
                templateModel.setSelectedTemplate(bt, null);
                return;
            }
        }
    }

    /**
     * Has no effect; maps are set through setMainMaps and setReferenceMaps.
     */
    public void setSelectedMap(String mapName) {
    }

    public void setSelectedTemplate(String name, java.util.Map<String, Object> required) {
        List<BuildableTemplate> templates = templateModel.getTemplates();
        String tlc = name.toLowerCase();
        for(BuildableTemplate bt : templates) {
            // This loop does not stop at a match, so each template whose id matches has its roles
            // set, is selected and fires both notifications in turn.
            if(bt.getId().toLowerCase().equals(tlc)) {
                // Roles are filled before selection so the template is already populated when
                // selection listeners run.
                setRequired(bt, required);
                templateModel.setSelectedTemplate(bt, null);
                templateModel.notifyModelListeners(
                        new TemplateModelEvent(
                                null, TemplateModelEvent.Type.TEMPLATE_POPULATED));
                templateModel.notifyTemplateStateListeners();
            }
        }
    }

    /**
     * Checks the model's current template, where ready checks the selected one.
     */
    public boolean isTemplateBuildable() {
        BuildableTemplate template = templateModel.getTemplate();
        return template == null ? false : template.isBuildable();
    }


    /**
     * Return the map info of the reference maps in the selected template
     *
     * @return MapInfo.ReferenceMap(s) or null
     * */
    public List <MapInfo.ReferenceMap> getReferenceMaps() {
        BuildableTemplate btemplate = templateModel.getTemplate();
        // Returns null, not an empty list, when there is no template, it cannot be built, it has
        // no map infos or none of them is a reference map.
        if (btemplate == null || !btemplate.isBuildable()) {
            return null;
        }

        List <MapInfo.ReferenceMap> referenceMaps = new LinkedList <MapInfo.ReferenceMap> ();
        MapStatisticInfo [] mapInfos = btemplate.getMapStatisticInfos();
        if (mapInfos == null) {
            return null;
        }

        for (MapStatisticInfo info : mapInfos) {
            // Reference entries keep the order of the template's map statistic infos, the same
            // order setReferenceMaps relies on.
            if (info.isReferenceMap()) {
                referenceMaps.add(TemplateHelper.convertToReferenceMap(info));
            }
        }
        return referenceMaps.isEmpty() ? null : referenceMaps;
    }


    /**
     * Return the map info of the main maps in the selected template
     *
     * @return MapInfo.MainMap(s) or null
     * */
    public List <MapInfo.MainMap> getMainMaps() {
        BuildableTemplate btemplate = templateModel.getTemplate();
        // Null follows the same cases as getReferenceMaps, but for main maps.
        if (btemplate == null || !btemplate.isBuildable()) {
            return null;
        }

        List <MapInfo.MainMap> mainMaps = new LinkedList <MapInfo.MainMap> ();
        MapStatisticInfo [] mapInfos = btemplate.getMapStatisticInfos();
        if (mapInfos == null) {
            return null;
        }

        for (MapStatisticInfo info : mapInfos) {
            if (!info.isReferenceMap()) {
                mainMaps.add(TemplateHelper.convertToMainMap(info));
            }
        }

        return mainMaps.isEmpty() ? null : mainMaps;
    }

    public void setReferenceMaps(List <MapInfo.ReferenceMap> referenceMaps) {

        //if the maps is null is just continue;
        if (referenceMaps == null || referenceMaps.isEmpty() || templateModel.getTemplate() == null || templateModel.getTemplate().getMapStatisticInfos() == null) {
            return;
        }
        int counter = 0;
        MapStatisticInfo [] mapInfos = templateModel.getTemplate().getMapStatisticInfos();

        for (MapStatisticInfo info : mapInfos) {
            // List entries go to reference infos in order; extra entries are ignored and extra
            // infos are left as they were. With infos [main, ref, ref] and a one-entry list, only
            // the first ref is populated.
            if (info.isReferenceMap() && counter < referenceMaps.size()) {
                MapInfo.ReferenceMap refMap = referenceMaps.get(counter);
                TemplateHelper.populateReferenceMap(refMap, info);
                counter ++;
            }
        }

        // Fired once the guards pass, even if no info was a reference map.
        templateModel.notifyModelListeners(new TemplateModelEvent(null, TemplateModelEvent.Type.MAP_CHANGED));
    }

    /**
     * Populates the main maps of the current template, in order, from the given list.
     * @param mainMaps a list of MapInfo.MainMap
     */
    public void setMainMaps(List<MapInfo.MainMap> mainMaps) {

        if (mainMaps == null || mainMaps.isEmpty() || templateModel.getTemplate() == null) {
            return;
        }

        MapStatisticInfo [] mapInfos = templateModel.getTemplate().getMapStatisticInfos();

        if (mapInfos == null || mapInfos.length == 0) {
            return;
        }
        int count = 0;

        for(MapStatisticInfo i : mapInfos) {
            // Same pairing as setReferenceMaps but for non-reference infos: the nth entry fills
            // the nth main map info, with extras on either side ignored.
            if (!i.isReferenceMap() && count < mainMaps.size() ) {
                MapInfo.MainMap mMap = mainMaps.get(count);
                TemplateHelper.populateMainMap(mMap, i);
                count ++;
            }
        }

        templateModel.notifyModelListeners(new TemplateModelEvent(null, TemplateModelEvent.Type.MAP_CHANGED));
    }

    public Map<String, Object> getRequiredVariables() {
        BuildableTemplate template = templateModel.getTemplate();
        // Null unless the current template exists and can be built; the map returned has the shape
        // setRequired accepts.
        if(template != null && template.isBuildable()) {
            Map<String, Object> required = new HashMap<String, Object>();
            DataSpecification dataSpec = getDataSpecification();
            // A multi-variable template yields one entry, under the name of its first required
            // variable, holding an array of all selected variables in order.
            if(template instanceof MultiVarTemplate) {
                ZoneVariable[] orderedVariables = template.getOrderedSelectedVariables();
                SourceVariableSpecification[] sourceVariables =
                    new SourceVariableSpecification[orderedVariables.length];
                for(int i = 0; i < orderedVariables.length; i++) {
                    // Slots whose variable is not a ZoneVariableV stay null in the array.
                    if (orderedVariables[i] instanceof ZoneVariableV) {
                        ZoneVariableV v = (ZoneVariableV)orderedVariables[i];
                        sourceVariables[i] = VariableMatcher.getSourceVariableSpecification(v, dataSpec, v.getVariableType().isPreferredCategorical(), v.getName());
                    }
                }
                required.put(template.getTemplate().getRequiredVariables()[0].getName(), sourceVariables);
            } else {
                TemplateVariable[] required_vars = template.getTemplate().getRequiredVariables();
                for(TemplateVariable tv : required_vars) {
                    // Each role variable is cast to ZoneVariableV and named by its own variable
                    // name; the data spec supplies the source side of the match.
                    ZoneVariableV v = (ZoneVariableV)template.getRoles().get(tv);
                    required.put(tv.getName(),
                            VariableMatcher.getSourceVariableSpecification(v, dataSpec, v.getVariableType().isPreferredCategorical(), v.getName()));
                }
            }
            return required;
        }
        return null;
    }

    public DataSpecification getDataSpecification() {
        return templateModel.getDataSpecification();
    }

    public boolean isUseCustomTitles() {
        BuildableTemplate template = templateModel.getTemplate();
        return template == null ? false : template.isUseCustomTitles();
    }

    public SourceVariableSpecification getOptionalAesthetic(OptionalAesthetic key) {
        final BuildableTemplate template = templateModel.getTemplate();
        if (template == null || key == null) {
            return null;
        }

        // Resolved through the aesthetic's lower-cased key; only field variables yield a
        // specification, while count statistics return null.
        return buildVariableSpecificationFor(key.getKey(), template);
    }

    public SummaryType getOptionalAestheticStatistic(OptionalAesthetic key) {
        final BuildableTemplate template = templateModel.getTemplate();
        if (template == null || key == null) {
            return null;
        }

        ZoneVariable var = template.getAestheticMap().get(key.getKey());
        // Only statistic values give a result; the statistic name is turned back into a
        // SummaryType, so the count slot from setOptionalAestheticSummaryStatistic reads back as
        // COUNT if SummaryType maps that name to it.
        return var == null || !(var instanceof StatisticZoneValue) ? null :
            SummaryType.get(((StatisticZoneValue)var).getStatName());
    }

    public SourceVariableSpecification getAnimation() {
        final BuildableTemplate template = templateModel.getTemplate();
        // Null when there is no template or the animate slot holds no field variable.
        return template == null ? null : buildVariableSpecificationFor("animate", template); //$NON-NLS-1$
    }

    public SourceVariableSpecification[] getPaneling() {
        final BuildableTemplate template = templateModel.getTemplate();
        if (template == null) {
            return null;
        }

        // Always two slots, index 0 across and index 1 down, each null when unset, matching the
        // argument order of setPanelingVariables.
        SourceVariableSpecification[] paneling = new SourceVariableSpecification[2];
        paneling[0] = buildVariableSpecificationFor("panelacross", template); //$NON-NLS-1$
        paneling[1] = buildVariableSpecificationFor("paneldown", template); //$NON-NLS-1$

        return paneling;
    }

    public String getCustomTitle(LabelPurposeType type) {
        final BuildableTemplate template = templateModel.getTemplate();
        if (template == null) {
            return null;
        }

        // Null when no title of that purpose has been stored.
        return template.getTitleMap().get(type);
    }

    public void setCustomTitles(String title, String subTitle, String footnote, boolean useCustomTitles) {
        BuildableTemplate template = templateModel.getTemplate();
        // With no template nothing is stored and no event fires; otherwise the flag and all three
        // titles are set before one TITLES_POPULATED event.
        if(template != null) {
            template.setUseCustomTitles(useCustomTitles);
            template.setTitle(LabelPurposeType.TITLE, title);
            template.setTitle(LabelPurposeType.SUB_TITLE, subTitle);
            template.setTitle(LabelPurposeType.FOOTNOTE, footnote);
            templateModel.notifyModelListeners(
                    new TemplateModelEvent(
                            null, TemplateModelEvent.Type.TITLES_POPULATED));
        }
    }


    private SourceVariableSpecification buildVariableSpecificationFor(String key, BuildableTemplate template) {
        ZoneVariable var = template.getAestheticMap().get(key);
        // Statistic values and empty slots both give null; only field variables map back to a
        // source variable.
        if(var == null || !(var instanceof ZoneVariableV)) {
            return null;
        }

        ZoneVariableV v = (ZoneVariableV)var;

        // The aesthetic key, not the variable name, is passed as the last argument, unlike
        // getRequiredVariables.
        return VariableMatcher.getSourceVariableSpecification(
                    v, getDataSpecification(), v.getVariableType().isPreferredCategorical(), key);
    }


    /**
     * Expects values keyed by required-variable name: null or absent clears the role, a single
     * specification fills it, and an array fills it only on a MultiVarTemplate. An array for any
     * other template, or a value of another type, is skipped.
     */
    private void setRequired(final BuildableTemplate template, Map<String, Object> required) {
        TemplateVariable[] required_vars = template.getTemplate().getRequiredVariables();
        for(TemplateVariable tv  : required_vars) {
            Object roleObject = required.get(tv.getName());
            ZoneVariable zVar = null;
            if(roleObject == null) {
                template.setRequired(tv, zVar);
            } else if(roleObject instanceof SourceVariableSpecification) {
                zVar = getZoneVariable((SourceVariableSpecification)roleObject);
                template.setRequired(tv, zVar);
            } else if (roleObject instanceof SourceVariableSpecification[] &&
                template instanceof MultiVarTemplate) {
                List<ZoneVariable> array = new ArrayList<ZoneVariable>();
                SourceVariableSpecification[] multis = (SourceVariableSpecification[])roleObject;
                for(SourceVariableSpecification svs : multis) {
                    zVar = getZoneVariable(svs);
                    // Names not found in the current field set are dropped, so the array may
                    // shrink; the template builds the full selection, which the model then adopts.
                    if(zVar != null) {
                        array.add(zVar);
                    }
                }
                this.templateModel.setSelectedVariables(
                        ((MultiVarTemplate)template).setMultiVariableRoleAndGetAllSelected(array),
                        null, template);
            }
        }
    }

    private void setAesthetic(final String key, SourceVariableSpecification variable) {

        BuildableTemplate btemplate = templateModel.getTemplate();
        // With no template this does nothing; a null or unknown variable stores a null zone
        // variable, clearing the slot.
        if(btemplate != null) {
            btemplate.setAesthetic(key, getZoneVariable(variable));
        }
    }

    private ZoneVariable getZoneVariable(SourceVariableSpecification variable) {
        FieldSet set = templateModel.getFieldSet();
        // Matched by source name against the model's current field set, so a variable from another
        // source resolves to null or to a same-named field.
        return set == null || variable == null ? null : (ZoneVariable) set.get(variable.getSourceName());
    }

    public enum PersistSelection {
        PERSIST_ALWAYS,
        PERSIST_SAME_SOURCE,
        PERSIST_NEVER
    }

    /**
     * Only the five constants above exist, since the constructor is private; the outer class still
     * calls the private getKey.
     */
    public final static class OptionalAesthetic extends EnumeratedType {

        private OptionalAesthetic(String name) {
            super(name);
        }

        private String getName() {
            return toString();
        }

        private String getKey() {
            // Lower-cased so the keys share the aesthetic map's lower-case naming with animate and
            // the paneling keys.
            return toString().toLowerCase();
        }
    }

}
