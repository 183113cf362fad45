package com.qualara.vis.graphboard.template;

import com.qualara.commoncode.fieldchooser.component.FieldSet;
import com.qualara.commoncode.fieldchooser.resource.FieldChooserLocale;
import com.qualara.vis.Credentials;
import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.engine.builder.Pool;
import com.qualara.vis.exception.InappropriateSummaryException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.LocaleChangeListener;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.implementation.CredentialHelper;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.specification.EnumeratedType;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.SpecificationConverter;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.FilterSpecification;
import com.qualara.vis.specification.data.MeasurementLevel;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateFactory;
import com.qualara.vis.template.TemplateVariable;
import com.qualara.vis.template.VisualizationTemplateException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;

/**
 * Bridges callers to a TemplateModel and a FieldSetProviderImpl, and creates the Swing panels
 * lazily on first request. Each panel is then reused, so all panels share the one model.
 */
public class TemplateBuilder implements TemplateModelListener, LocaleChangeListener
{
    @SuppressWarnings("serial")
    public static final class  OptionalAesthetic extends EnumeratedType
    {
        private OptionalAesthetic(String id)
        {
            super(id);
        }
        private String getName()
        {
            return toString();
        }
        private String getKey()
        {
            return toString().toLowerCase();
        }
    }

    /**
     * Aesthetic keys are the lower-cased ids, so COLOR is stored under "color".
     * getOptionalAesthetic and setOptionalAesthetic both use that lower-cased key.
     */
    public static final OptionalAesthetic COLOR = new OptionalAesthetic("Color"),
    LABEL = new OptionalAesthetic("Label"),
    SIZE = new OptionalAesthetic("Size"),
    SHAPE = new OptionalAesthetic("Shape"),
    TRANSPARENCY = new OptionalAesthetic("Transparency");


    private  TemplateFactory userFactory;
    private final Credentials credentials;
    private FieldSetProviderImpl fieldSetProviderImpl;
    private BasicTemplatePanel basicPanel;
    private TemplateDetailPanel detailPanel;
    private TitlePanel titlePanel;
    private CredentialHelper credentialHelper;
    private TemplateModel templateModel;
    private List <TemplateStateListener> stateListeners;

    /**
     * @param userTemplateDirectory the local directory holding user-defined templates.  */
    public TemplateBuilder(File userTemplateDirectory, Credentials credentials, CredentialHelper credentialHelper, Locale visLocale)
    throws VisualizationException
    {
        // Credentials must be set before showSource(DataSpecification) runs, because makeSource
        // hands them to Sources.makeDataSources.
        this.credentials = credentials;
        this.credentialHelper = credentialHelper;
        userFactory =  TemplateFactory.getLocalDirectoryInstance(userTemplateDirectory);
        // set locale for fieldchoosers
        FieldChooserLocale.setLocale(visLocale);
        fieldSetProviderImpl = new FieldSetProviderImpl();
        templateModel = new TemplateModel(userFactory, fieldSetProviderImpl, visLocale);
        // The model is wired both ways: the model tells this builder when its buildable state
        // changes, and the field set provider tells the model when fields change.
        templateModel.addTemplateModelListener(this);
        fieldSetProviderImpl.addFieldSetListener(templateModel);
        StatisticInternationalization.setLocale(visLocale);
        stateListeners = new ArrayList<TemplateStateListener>();
    }

    // relay buildable-state changes of the TemplateModel to the state listeners
    public void templateModelChanged(TemplateModelEvent tme)
    {
        // Only changes to the buildable state reach the stateListeners registered here. Other
        // event types are ignored.
        if (tme.isSpecificationBuildableChanged()) {
            for (TemplateStateListener state : stateListeners) {
                state.stateChanged();
            }
        }
    }


    /**Show or hide variable labels on the charts. */
    public void setShowVariableLabels(boolean show)
    {
        GraphboardPreferences.setBoolean("zone-label-priority", show);
    }

    /**Return a map that maps the leaf variable names from the most recent call to
     * {@link #showSource(Source)} or {@link #showSource(DataSpecification)} to their
     * corresponding {@link VariableType}s as they appear in the source. */
    public Map <String, VariableType> getVariableTypesForSource()
    {
        // Dummy fields and fields that carry a statistic name, such as the COUNT field, are left
        // out. The map therefore holds only real source variables.
        Iterator it = templateModel.getFieldSet().iterator();
        Map <String, VariableType> m = new HashMap<String, VariableType>();
        while (it.hasNext()) {
            GraphboardField zoneVar = (GraphboardField) it.next();
            if ((!zoneVar.isDummy())  &&  (zoneVar.getStatName() == null)) {
                m.put(zoneVar.getName(), zoneVar.getVariableType());
            }
        }
        return m;
    }


    /**Use this method to set the {@link VariableType} recognized for each available source variable.
     * To override the variable types found in the source, call this method after {@link #showSource(Source)}
     * or {@link #showSource(DataSpecification)} but before rendering visualizations--by invoking
     * {@link #setOptionalAesthetic(OptionalAesthetic, SourceVariableSpecification)} or
     * {@link #setAnimation(SourceVariableSpecification)} to render a chart.
     * @param varsAndTypes Maps variable names to corresponding {@link VariableType} (possibly
     * modified from the source).  Use {@link #getVariableTypesForSource()} to generate this map. */
    public void setVariableTypesForSource(Map<String, VariableType> varsAndTypes)
    {
        // A null or empty map leaves every field type unchanged.
        if (null == varsAndTypes || varsAndTypes.isEmpty()) return;
        Iterator it = templateModel.getFieldSet().iterator();
        Map <String, GraphboardField> nmap = new HashMap<String, GraphboardField>();
        while (it.hasNext()) {
            GraphboardField zoneVar = (GraphboardField) it.next();
            // Because && binds tighter than ||, this picks fields that are non-dummy with no
            // statistic name, or fields whose multiple-response components are null. It is not the
            // same test used in getVariableTypesForSource.
            if ((!zoneVar.isDummy())  &&  (zoneVar.getStatName() == null) || zoneVar.getMrComponents() == null)  {
                nmap.put(zoneVar.getName(), zoneVar);
            }
        }
        // Names with no matching field, and entries with a null type, are skipped without error.
        for (String varName : varsAndTypes.keySet()) {
            GraphboardField zoneVar = nmap.get(varName);
            if (zoneVar == null) continue;
            VariableType type = varsAndTypes.get(varName);
            if (type == null) continue;
            zoneVar.setVariableType(type);
        }
    }

    private Source makeSource(DataSpecification dataSpec)
    throws VisualizationException
    {
        // Filters are stripped before the source is built. The cleaned clone keeps the original
        // id, so the pool lookup by that id below still finds the source.
        dataSpec = extractCleanDataSpec(dataSpec);
        // addData seems to re-parent the clone into the temporary specification, so the original
        // parent is remembered here and the clone is added back to it afterwards.
        VisualizationSpecification backSpec = (VisualizationSpecification) dataSpec.getParent();
        VisualizationSpecification tempVisSpec = new VisualizationSpecification();
        tempVisSpec.addData(dataSpec);
        Pool pool = new Pool();
        // An empty map is passed here, so no existing sources are supplied to the pool.
        Sources.makeDataSources(pool, tempVisSpec, Collections.EMPTY_MAP, credentials, credentialHelper);
        if (backSpec != null) backSpec.addData(dataSpec);
        return (Source) pool.get(Pool.GENERAL, dataSpec.getId());
    }

    public void setAllowInvalidFieldsForClementine(boolean b)
    {
        templateModel.setAllowInvalidFieldsForClementine( b);
    }


    /** Fill in the GUI fields from the given <code>VisualizationSpecification</code> .
     * 
     * @param vSpec The <code>VisualizationSpecification</code> to use as a model for populating GUI fields.
     * @param rebuildFields The GUI fields for the specification are rebuilt from the data source
     *                      if <code>true</code>.  If <code>false</code>, the current set of generated
     *                      <code>GraphboardFields</code> for the source specification in the
     *                      specification passed in are left intact.
     * 
     * @throws VisualizationException on errors
     */
    public void populateFieldsFromSpecification(VisualizationSpecification vSpec, boolean rebuildFields)
            throws VisualizationException
    {
        if (rebuildFields) {
            // Only the first data specification is used to rebuild the fields. A specification
            // with no data specifications would throw here.
            showSource(vSpec.getDataSpecifications()[0]);
        }
        templateModel.populateFieldsFromSpecification(vSpec);
    }

    public VariableSorter getVariableSorter()
    {
        // Forces the basic panel to be created, since the sorter belongs to it.
        if (basicPanel == null)
        {
            getTemplateComponent();
        }
        return basicPanel.getVariableSorter();
    }

    public JComponent getTemplateComponent()
    {
        if (basicPanel == null)
        {
            basicPanel = new BasicTemplatePanel(templateModel);
        }
        return basicPanel;
    }
    
    public JComponent getDetailTemplateComponent()
    {
        if (detailPanel == null)
        {
            detailPanel = new TemplateDetailPanel(templateModel);
        }
        return detailPanel;
    }
    
    public JComponent getTitleComponent()
    {
        if (titlePanel == null)
        {
            titlePanel = new TitlePanel(templateModel);
        }
        return titlePanel;
    }

    public VisualizationSpecification getSpecification() throws VisualizationException
    {
        return templateModel.getVisualizationSpecification();
    }

    public void showSource(DataSpecification dataSpec) throws VisualizationException
    {
        showSource(makeSource(dataSpec), dataSpec);
    }

    public void showSource(Source source) throws VisualizationTemplateException
    {
        showSource(source, new UserSourceSpecification(source.getID()));
    }

    public void localeChanges(Locale newLocale)
    {
        templateModel.setVisLocale(newLocale);
    }

    /**
     * The data specification is stored without its filters, matching the source that makeSource
     * built.
     */
    private void showSource(Source src, DataSpecification dataSpec) throws VisualizationTemplateException
    {
        fieldSetProviderImpl.setSource(src, extractCleanDataSpec(dataSpec));
    }


    /**Return a clone of the given {@link DataSpecification} with filters removed.
     */
    private DataSpecification extractCleanDataSpec(DataSpecification dataSpec)
    {
        // The clone is needed so that removing filters does not change the caller's specification.
        DataSpecification cleanSpec = (DataSpecification) dataSpec.clone();
        // the clone keeps the id of the original
        SpecificationConverter.setId(cleanSpec, dataSpec.getId());
        // Removes each filter from the clone while iterating over getFilters(). This assumes
        // getFilters returns a separate array or copy, so the removals do not disturb the loop.
        for (FilterSpecification fs :cleanSpec.getFilters()) {
            cleanSpec.remove(fs);
        }
        return cleanSpec;
    }

    public void reset()
    {
        reset(false);
    }

    public void reset(boolean updateMetadata)
    {
        templateModel.reset(updateMetadata);
    }


    /**
     * The parameter is handed to the model. The userFactory field set in the constructor is left
     * as it was.
     */
    public void setUserFactory(TemplateFactory userFactory)
    throws VisualizationTemplateException
    {
        templateModel.setTemplateFactory(userFactory);
    }

    /**
     * @return the currently selected template, or null if none is selected.
     */
    public Template getSelectedTemplate()
    {
        BuildableTemplate t = templateModel.getSelectedTemplate();
        return t == null ? null : t.getTemplate();
    }

    public Template [] getTemplates() {
        List<BuildableTemplate> tmpls = templateModel.getTemplates();
        Template [] ret = new Template[tmpls.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = tmpls.get(i).getTemplate();
        }
        return ret;
    }

    TemplateModel getTemplateModel() {
        return templateModel;
    }


    public void addTemplateStateListener(TemplateStateListener tsl)
    {
        // Registers the listener on the model, not in the local stateListeners list. That list is
        // only filled through templateModelChanged.
        templateModel.addStateListener(tsl);
    }

    /**Returns true if the selected template is non-null and buildable; returns false
     * if the selected template is null or not buildable.
     */
    public boolean ready()
    {
        BuildableTemplate bt = templateModel.getSelectedTemplate();
        return bt != null  &&  bt.isBuildable();
    }


    /**Apply the statistic.
     * @throws InappropriateSummaryException if the statistic does not suit the dependent variable. */
    public void setSummaryStatisistic(SummaryType statisitic)
    throws InappropriateSummaryException
    {
        // The summary's suitability is checked before the template is looked at, so a missing
        // dependent variable throws even when no template exists. Listeners are notified only when
        // setSelectedSummary reports a change.
        BuildableTemplate template = templateModel.getTemplate();
        if (!isAppropriateSummary(statisitic)) throw new InappropriateSummaryException();
        if (template != null && template.setSelectedSummary(statisitic)) {
            templateModel.notifyModelListeners(
                    new TemplateModelEvent(null,
                            TemplateModelEvent.Type.SELECTED_SUMMARY_CHANGED
                    ));
        }
    }

    private boolean isAppropriateSummary(SummaryType stat)
    {
        MeasurementLevel level;
        boolean isFlag;
        // The statistic is judged against the dependent variable's measurement level and whether
        // its declared type is a flag. With no dependent variable, every statistic is rejected.
        ZoneVariable dep =  TemplateHelper.getDependentVariable(templateModel);
        if (dep != null) {
            VariableType vt = dep.getVariableType();
            level = vt.getMeasurementLevel();
            isFlag = vt.getDeclared().equals(VariableType.DeclaredType.FLAG);
            return ActionHelper.statisticAcceptsMeasurementLevel(
              stat,true, level, isFlag);
        } else {
            return false;
        }
    }

    /**
     * @return the currently selected statistic or null if none is selected.
     * Returns null if there is no available template.
     */
    public SummaryType getSummaryStatistic()
    {
        BuildableTemplate bt = templateModel.getSelectedTemplate();
        if (bt != null) {
            return bt.getSummaryType();
        }
        return null;
    }

    /**
     * @param across
     *            might be null
     * @param down
     *            might be null
     */
    public void setPanelingVariables(SourceVariableSpecification across,
            SourceVariableSpecification down)
    {
        // A null variable clears that role, because getZoneVariable returns null for it.
        setAesthetic("panelAcross", across);
        setAesthetic("panelDown", down);
        TemplateModelEvent.Type etype [] = {
                TemplateModelEvent.Type.TEMPLATE_POPULATED,
                TemplateModelEvent.Type.PANELING};
        TemplateModelEvent e = new TemplateModelEvent(null, etype);
        templateModel.notifyModelListeners(e);
    }

    /**
     * @param animationVariable
     *            might be null
     */
    public void setAnimation(SourceVariableSpecification animationVariable)
    {
        setAesthetic("animate", animationVariable);
        TemplateModelEvent.Type etype [] = {
                TemplateModelEvent.Type.TEMPLATE_POPULATED,
                TemplateModelEvent.Type.ANIMATION};
        TemplateModelEvent e = new TemplateModelEvent(null, etype);
        templateModel.notifyModelListeners(e);
    }

    /**
     * @param name
     *            of one aesthetic among {@link #COLOR}, {@link #LABEL}, {@link #SIZE}, {@link #SHAPE}, {@link #TRANSPARENCY}.
     * @param var
     *            might be null
     */
    public void setOptionalAesthetic(OptionalAesthetic name, SourceVariableSpecification var)
    {
        if (name == null) return;
        setAesthetic(name.getKey(), var);
        TemplateModelEvent.Type etype [] = {
                TemplateModelEvent.Type.TEMPLATE_POPULATED,
                TemplateModelEvent.Type.OPTIONAL_AESTHETICS};
        TemplateModelEvent e = new TemplateModelEvent(null, etype);;
        templateModel.notifyModelListeners(e);
    }




    /**
     * Selects the given template as the currently selected template
     * @param tmpl the selected template
     */
    public void setSelectedTemplate(String tmpl) {
        List<BuildableTemplate> tmpls = templateModel.getTemplates();
        // Names are compared case-insensitively, and the first match wins. An unknown name does
        // nothing, and a null name throws.
        tmpl = tmpl.toLowerCase();
        for (BuildableTemplate bt : tmpls) {
            if (bt.getName().toLowerCase().equals(tmpl)) {
                templateModel.setSelectedTemplate(bt, null);
                return;
            }
        }
    }
    
    /**
     * Selects the given template as the currently selected template and
     * populates the required roles of the template for the source currently 
     * selected in the model for which fields have been computed.
     * @param tmpl the selected template
     * @param reqRoles the required variables by name
     */
    public void setSelectedTemplate(String tmpl, Map<String, Object> reqRoles) {
        // Unlike the single-argument version, this does not stop at the first match. Every
        // template whose name matches case-insensitively is filled and selected in turn, so the
        // last match ends up selected.
        List<BuildableTemplate> tmpls = templateModel.getTemplates();
        tmpl = tmpl.toLowerCase();
        for (BuildableTemplate bt : tmpls) {
            if (bt.getName().toLowerCase().equals(tmpl)) {
                // Roles are filled before selection, so that listeners told about the selection
                // already see the populated roles.
                setRequired(bt, reqRoles);  
                templateModel.setSelectedTemplate(bt, null);
                templateModel.notifyModelListeners(
                    new TemplateModelEvent(null,
                        TemplateModelEvent.Type.TEMPLATE_POPULATED
                    )
                );
                templateModel.notifyTemplateStateListeners();
            }
        }
    }
    
    public boolean isTemplateBuildable() {
        BuildableTemplate bt = templateModel.getTemplate();
        return bt != null && bt.isBuildable();
    }
    
    /**
     * Returns a map of names and variables, where the required map has a variable name as 
     * its key and the selected variable as a value.  The MultiVarTemplates will place all
     * selected variables in a variable array value under the first required name.
     * @return map of required names and variables, or null if there is no buildable template
     */
    public Map<String, Object> getRequiredVariables() {
        BuildableTemplate bt = templateModel.getTemplate();
        if (bt == null || !bt.isBuildable()) {
            return null;
        }
        Map<String, Object> reqs = new HashMap<String, Object>();
        DataSpecification dSpec = getDataSpecification();
        // For a multi-variable template, all the selected variables go into one array stored under
        // the first required variable's name. For example, three selected fields produce
        // {firstRequiredName: [v1, v2, v3]}.
        if (bt instanceof MultiVarTemplate) {
            ZoneVariable [] vars = ((MultiVarTemplate) bt).getOrderedSelectedVariables();
            SourceVariableSpecification[] svars = new SourceVariableSpecification[vars.length];
            for (int i = 0; i < vars.length; i++) {
                svars[i] = VariableMatcher.getSourceVariableSpecification(
                    vars[i], dSpec, vars[i].getVariableType().isPreferredCategorical(), vars[i].getName());
            }
            reqs.put(bt.getTemplate().getRequiredVariables()[0].getName(), svars);
        } else {
            Map<TemplateVariable,ZoneVariable> ry = bt.getRoles();
            for (TemplateVariable tvar : bt.getTemplate().getRequiredVariables()) {
                // A buildable template is assumed to have every required role filled. A missing
                // role would make zvar null and throw here.
                ZoneVariable zvar = ry.get(tvar);
                reqs.put(tvar.getName(),
                    VariableMatcher.getSourceVariableSpecification(
                        zvar, dSpec, zvar.getVariableType().isPreferredCategorical(), zvar.getName()));
            }
        }
        return reqs;
    }
    
    /**
     * Gets the dataspecification for the currently selected source, if any.
     * @return the DataSpecification associated with the current template.
     */ 
    public DataSpecification getDataSpecification() {
        return templateModel.getDataSpecification();
    }
 
    public boolean isUseCustomTitles() {
        BuildableTemplate bt = templateModel.getTemplate();
        return bt == null ? false : bt.isUseCustomTitles();
    }
    
    /**
     * Gets the selected optional aesthetic variable.
     * @param aesthetic one of the 'constants'.
     * @return selected variable which can be null.
     */
    public SourceVariableSpecification getOptionalAesthetic(OptionalAesthetic aesthetic) {
        BuildableTemplate bt =  templateModel.getTemplate();
        return bt == null || aesthetic == null ? null : buildVariableSpecificationFor(aesthetic.getKey(), bt);
    }
    
    /**
     * Returns the selected animation variable
     * @return the selected animation variable which can be null.
     */
    public SourceVariableSpecification getAnimation() {
        BuildableTemplate bt =  templateModel.getTemplate();
        return bt == null ? null :
            buildVariableSpecificationFor("animate", bt);
    }
    
    
    /**
     * Returns the two paneling variables, both of which might be null.
     * @return the two paneling variables
     */
    public SourceVariableSpecification[] getPaneling() {
        BuildableTemplate bt =  templateModel.getTemplate();
        if (bt == null) {
            return null;
        }
        SourceVariableSpecification [] svars = new SourceVariableSpecification[2];
        svars[0] = buildVariableSpecificationFor("panelAcross", bt);
        svars[1] = buildVariableSpecificationFor("panelDown", bt);
        return svars;
    }
    
    
    public String getCustomTitle(LabelPurposeType type) {
        BuildableTemplate bt = templateModel.getTemplate();
        if (bt == null) {
            return null;
        }
        // Returns null when no title has been stored for this purpose.
        return (String) bt.getTitleMap().get(type);
    }
    
    public void setCustomTitles(String title, String subTitle, String footnotes, boolean customTitles) {
        BuildableTemplate bt = templateModel.getTemplate();
        if (bt != null) {
            bt.setUseCustomTitles(customTitles);
            bt.setTitle(LabelPurposeType.TITLE, title);
            bt.setTitle(LabelPurposeType.SUB_TITLE, subTitle);
            bt.setTitle(LabelPurposeType.FOOTNOTE, footnotes);
            templateModel.notifyModelListeners(
                    new TemplateModelEvent(null, TemplateModelEvent.Type.TITLES_POPULATED));
        }
    }
    
    private SourceVariableSpecification buildVariableSpecificationFor(String key, BuildableTemplate bt) {
        // Returns null when the key has no variable assigned. The key itself, not the variable's
        // name, is passed to the matcher.
        ZoneVariable zvar = (ZoneVariable) bt.getAestheticMap().get(key);
        if (zvar == null) {
            return null;
        }
        DataSpecification dSpec = getDataSpecification();
        return VariableMatcher.getSourceVariableSpecification(
            zvar, dSpec, zvar.getVariableType().isPreferredCategorical(), key);
    }
    
    /**
     * Fills the required roles of the given template.
     */
    private void setRequired(BuildableTemplate bt, Map<String, Object> reqRoles) {
        for(TemplateVariable tv : bt.getTemplate().getRequiredVariables()) {
            Object src = reqRoles.get(tv.getName());
            // A required name missing from reqRoles clears that role. An array value is ignored
            // unless the template is a MultiVarTemplate.
            if(src == null) {
                bt.setRequired(tv, null);
            } else if (src instanceof SourceVariableSpecification) {
                bt.setRequired(tv, getZoneVariable((SourceVariableSpecification) src));
            } else if (src instanceof SourceVariableSpecification[] && bt instanceof MultiVarTemplate){
                List<ZoneVariable> zvars = new ArrayList<ZoneVariable>();
                SourceVariableSpecification [] sSpecs = (SourceVariableSpecification []) src;
                // Specifications whose source name is not in the current field set are dropped, so
                // the list may be shorter than the array.
                for (SourceVariableSpecification spec : sSpecs) {
                    ZoneVariable zvar = getZoneVariable(spec);
                    if (zvar != null) {
                        zvars.add(zvar);
                    }
                }
               // Every required variable of a multi-variable template repeats this same call with
               // the same array.
               templateModel.setSelectedVariables(((MultiVarTemplate)bt).setMultiVariableRoleAndGetAllSelected(zvars), null, bt);              
            }
        }
    }
    
    private void setAesthetic(String key, SourceVariableSpecification svs)
    {
        BuildableTemplate bt = templateModel.getTemplate();
        if (bt != null) {
            bt.setAesthetic(key, getZoneVariable(svs));
        }
    }

    private ZoneVariable getZoneVariable(SourceVariableSpecification svs)
    {
        ZoneVariable zvar = null;
        FieldSet fs = templateModel.getFieldSet();
        if ((fs != null) && (svs != null) ) {
            // Looked up by source name in the current field set. The result is null if there is no
            // field set or no field with that name.
            zvar = (ZoneVariable) fs.get(svs.getSourceName());
        }
        return zvar;
    }
    
    /**
     * How a selection persists when the source is set again.
     */
    public enum PersistSelection{
        PERSIST_ALWAYS,
        PERSIST_SAME_SOURCE,
        PERSIST_NEVER
    }


}
