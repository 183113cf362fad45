/*
 * Recovers the template choices stored in a VisualizationSpecification so they can be put back
 * into a BuildableTemplate. The static factory finds the template named by the spec's creator
 * extension, then collects the summary type, the required variable bindings, the optional
 * aesthetic, animation and panel bindings, and any titles that differ from the template's own.
 * Spec variables are matched to zone variables by source name. When a source column has no zone
 * variable, a DummyZoneValue placeholder is added only if addDummyOptions is set. Map statistic
 * settings are written straight into the template, while everything else waits until reset() calls
 * populate.
 */
package com.qualara.vis.graphboard.template;

import com.qualara.vis.graphboard.zone.model.DummyZoneValue;
import com.qualara.vis.graphboard.zone.model.StatisticZoneValue;
import com.qualara.vis.graphboard.zone.model.ZoneVariable;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetingSpecification;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.statistic.MapStatisticSpecification;
import com.qualara.vis.specification.statistic.StatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryStatisticSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.template.Template;
import com.qualara.vis.template.TemplateNameConverter;
import com.qualara.vis.template.TemplateVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class ModelData {
  /**
   * This extension key's value marks a source variable as the panel-across or panel-down variable
   * in addPanel.
   */
  private static final String PURPOSE = "purpose";
  private static final String CLEM_PANEL_ACROSS = "panel_Across";
  private static final String CLEM_PANEL_DOWN = "panel_Down";
  private static final String DUMMY = "dummy";
  private static final String TRUE = "true";

  private BuildableTemplate template;
  /**
   * The factory fills this map only for a SingleVarTemplate and multiVarList only for other
   * templates, so the one not used stays null.
   */
  private Map<TemplateVariable, ZoneVariable> singleVarMap;
  private List<ZoneVariable> multiVarList;
  private Map<String, ZoneVariable> options;
  /**
   * Stays null when the spec's titles match the template's own titles.
   */
  private BuildableTemplate.Titles titles;
  private SummaryType summary;

  /**
   * Construct a model data from a VisualizationSpecification
   *
   * @param spec - the current VisualizationSpecification
   * @param zoneVariables - the zone variables in the data set
   * @param templates - the current list of allowed templates
   * @param addDummyOptions - whether the zone or box model should include optional statistics or fields as dummy variables
   */
  static ModelData populateModelFromVisualizationSpecification(final VisualizationSpecification spec, final List<? extends ZoneVariable> zoneVariables,
                                                               final List<BuildableTemplate> templates, final boolean addDummyOptions) {
    final ModelData data = new ModelData();

    // Without a matching template nothing can be rebuilt, so the caller gets null rather than a
    // partly filled model.
    final BuildableTemplate template = findTemplate(spec, templates);

    if (template == null) {
      return null;
    }

    data.setTemplate(template);
    data.setSummary(ModelData.getSummaryStatistic(spec));
    final Map<String, SourceVariableSpecification> varSpecMap = getSourceVariableSpecificationMap(spec);
    final Map<String, ZoneVariable> zoneMap = getZoneValueMap(zoneVariables);
    // Changes the template's own MapStatisticInfo objects rather than this model, so these
    // settings take effect immediately and are not replayed by reset().
    data.populateMapStatisticInfos(spec, template, zoneMap);
    // Must run after setTemplate, because setRequiredVariables reads the template field.
    data.setRequiredVariables(varSpecMap, zoneMap, addDummyOptions);
    data.setOptionsMap(makeOptionMap(spec, zoneMap, template.getTemplate(), addDummyOptions, zoneVariables));

    final BuildableTemplate.Titles docTitles = new BuildableTemplate.Titles(spec);

    if (!template.getTitles().isSameTitles(docTitles)) {
      data.setTitles(docTitles);
    }

    return data;
  }

  private void populateMapStatisticInfos(VisualizationSpecification spec, BuildableTemplate template, Map<String, ZoneVariable> zoneVarMap) {
    // Does nothing when the template has no map statistic infos or the spec has no map statistics.
    if (template == null || template.getMapStatisticInfos() == null
        || spec.findDescendantsOfType(MapStatisticSpecification.class).length == 0) {
      return;
    }

    final MapStatisticSpecification[] mapStatSpecs = spec.findDescendantsOfType(MapStatisticSpecification.class);
    MapStatisticInfo[] mapStatisticInfos = template.getMapStatisticInfos();

    // Specs and infos are paired by position, and surplus entries on either side are ignored. For
    // example, 3 specs and 2 infos update only the first 2 infos.
    final int min = Math.min(mapStatSpecs.length, mapStatisticInfos.length);

    for (int index = 0; index < min; index++) {
      MapStatisticSpecification mapStatSpec = mapStatSpecs[index];
      MapStatisticInfo mapStatInfo = mapStatisticInfos[index];
      mapStatInfo.setMapFilePath(mapStatSpec.getSource());
      // A reference map takes only the file path. Its key, layer, show-all flag and data key keep
      // their earlier values.
      if (!mapStatInfo.isReferenceMap()) {
        mapStatInfo.setMapKey(mapStatSpec.getMapKey());
        // Passing null stores the NONE sentinel, so getLayer then returns null rather than the
        // template's layer.
        mapStatInfo.setMapLayer(null);

        // A show-all value missing from the spec is stored as false, which still overrides the
        // template's own setting.
        mapStatInfo.setShowAll(mapStatSpec.getShowAll() == null ? Boolean.FALSE : mapStatSpec.getShowAll());
        VariableSpecification keyVariable = mapStatSpec.getKeyVariable();
        // If no zone variable is named by the key variable's id, null is stored, and getDataKey
        // falls back to the template's data key.
        mapStatInfo.setDataKey(zoneVarMap.get(keyVariable.getId()));
      }
    }

  }

  private ModelData() { /* locked constructor */ }

  private void setTitles(BuildableTemplate.Titles docTitles) {
    titles = docTitles;
  }

  private void setSummary(SummaryType summary) {
    this.summary = summary;
  }

  /**
   * Set the template.
   */
  private void setTemplate(BuildableTemplate template) {
    this.template = template;
  }


  private void setOptionsMap(Map<String, ZoneVariable> optionMap) {
    options = optionMap;
  }

  /**
   * Retrieve the template.
   */
  BuildableTemplate getTemplate() {
    return template;
  }

  /**
   * Reset the template data to this model
   */
  void reset() {
    // Of singleVarMap and multiVarList, the factory sets only one, so the template receives null
    // for the other.
    template.populate(singleVarMap, multiVarList, options, summary, titles);
  }

  private void setRequiredVariables(final Map<String, SourceVariableSpecification> varSpecMap, final Map<String, ZoneVariable> zoneMap,
                                    final boolean addDummyOptions) {
    final TemplateVariable[] requiredVars = template.getTemplate().getRequiredVariables();

    // Each required template variable is looked up by its name among spec variable ids. Roles with
    // no such spec variable are left unbound.
    if (template instanceof SingleVarTemplate) {
      Map<TemplateVariable, ZoneVariable> singleMap = new HashMap<>();

      for (TemplateVariable templateVariable : requiredVars) {
        final SourceVariableSpecification sourceVarSpec = varSpecMap.get(templateVariable.getName());

        if (sourceVarSpec != null) {
          final ZoneVariable zoneVar = zoneMap.get(sourceVarSpec.getSourceName());

          // A spec variable marked as dummy always becomes a placeholder, even when a zone
          // variable with its source name exists. An unmatched one becomes a placeholder only when
          // addDummyOptions is set; otherwise the role stays unbound.
          if (isDummyVar(sourceVarSpec) || (zoneVar == null && addDummyOptions)) {
            singleMap.put(templateVariable, new DummyZoneValue(sourceVarSpec));
          }
          else if (zoneVar != null) {
            singleMap.put(templateVariable, zoneVar);
          }
        }
      }

      singleVarMap = singleMap;
    }

    else {
      // The first required variable's name is used as a prefix, and ids prefix1, prefix2 and so on
      // are read until the first gap. With x1, x2 and x4, only x1 and x2 are read.
      String varId = requiredVars[0].getName();
      List<ZoneVariable> varList = new ArrayList<>();

      // Multi-variable specifications are numbered consecutively from 1
      for (int index = 1; ; index++) {
        final SourceVariableSpecification varSpec = varSpecMap.get(varId + index);

        if (varSpec == null) {
          break;
        }

        final ZoneVariable zoneVar = zoneMap.get(varSpec.getSourceName());

        if (zoneVar != null) {
          varList.add(zoneVar);
        }
        else if (addDummyOptions) {
          varList.add(new DummyZoneValue(varSpec));
        }
      }

      multiVarList = varList;
    }
  }

  private static boolean isDummyVar(final SourceVariableSpecification sourceVarSpec) {
    final ExtensionSpecification[] extensionSpecs = sourceVarSpec.getExtensionSpecifications();
    // A variable counts as dummy only when it has exactly one extension and that extension's dummy
    // entry equals "true".
    return extensionSpecs != null && extensionSpecs.length == 1 && TRUE.equals(extensionSpecs[0].get(DUMMY));
  }

  /**
   * Keeps the template's selection order while dropping repeated variables, so the first
   * occurrence wins.
   */
  public Set<ZoneVariable> getZoneVariables() {
    final ZoneVariable[] vars = template.getOrderedSelectedVariables();
    Set<ZoneVariable> setVars = new LinkedHashSet<>();

    for (ZoneVariable var : vars) {
      setVars.add(var);
    }

    return setVars;
  }

  private static Map<String, ZoneVariable> makeOptionMap(final VisualizationSpecification spec, final Map<String, ZoneVariable> zoneMap,
                                                         final Template template, final boolean addDummyOptions,
                                                         final List<? extends ZoneVariable> src) {
    final Map<String, ZoneVariable> optionMap = new HashMap<>();

    // Keys are the lowercased template aesthetic names, plus animate, panelacross and paneldown.
    addAestheticsToMap(spec, zoneMap, optionMap, template, src, addDummyOptions);
    addPanelingAndAnimation(spec, zoneMap, optionMap, addDummyOptions);

    return optionMap;
  }

  private static void addPanelingAndAnimation(final VisualizationSpecification spec, final Map<String, ZoneVariable> zoneMap,
                                              final Map<String, ZoneVariable> optionMap, final boolean addDummyOptions) {
    final AnimationSpecification[] animations = spec.findTrueDescendantsOfType(AnimationSpecification.class);

    // Every animation writes the same animate key, so with several animations the last one that
    // matched or got a placeholder wins.
    for (AnimationSpecification animation : animations) {
      final String colName = animation.getSourceColumnName();
      ZoneVariable animatesVar = zoneMap.get(colName);

      if (animatesVar != null) {
        optionMap.put("animate", animatesVar);
      }
      else if (addDummyOptions) {
        optionMap.put("animate", new DummyZoneValue(colName));
      }
    }

    final FacetingSpecification[] facetings = spec.findTrueDescendantsOfType(FacetingSpecification.class);

    // Panel options are read only when the spec contains at least one faceting.
    if (facetings.length > 0) {
      addPanel(spec, zoneMap, optionMap, "panelacross", CLEM_PANEL_ACROSS, addDummyOptions);
      addPanel(spec, zoneMap, optionMap, "paneldown", CLEM_PANEL_DOWN, addDummyOptions);
    }
  }

  private static void addPanel(final VisualizationSpecification spec, final Map<String, ZoneVariable> zoneMap, final Map<String, ZoneVariable> optionMap,
                               final String panelType, final String clemPanel, final boolean addDummyOptions) {
    // First looks for a source variable registered under the panel type itself. Failing that, it
    // uses the first source variable whose extension purpose equals the given panel name.
    final Specification varSpec = spec.getSpecification(panelType);

    if (varSpec instanceof SourceVariableSpecification) {
      addZoneVariableForPaneling(zoneMap, optionMap, panelType, (SourceVariableSpecification) varSpec, addDummyOptions);
    }
    else {
      final VariableSpecification[] varSpecs = spec.getVariableSpecifications();

      for (VariableSpecification vs : varSpecs) {
        final ExtensionSpecification[] extSpecs = vs.getExtensionSpecifications();

        if (!(vs instanceof SourceVariableSpecification) || extSpecs.length <= 0) {
          continue;
        }

        for (ExtensionSpecification extSpec : extSpecs) {
          if (clemPanel.equals(extSpec.get(PURPOSE))) {
            addZoneVariableForPaneling(zoneMap, optionMap, panelType, (SourceVariableSpecification) vs, addDummyOptions);
            return;
          }
        }
      }
    }
  }

  private static void addZoneVariableForPaneling(final Map<String, ZoneVariable> zoneMap, final Map<String, ZoneVariable> optionMap, final String panelType,
                                                 final SourceVariableSpecification varSpec, final boolean addDummyOptions) {
    final String colName = varSpec.getSourceName();
    ZoneVariable panelingVar = zoneMap.get(colName);

    if (panelingVar != null) {
      optionMap.put(panelType, panelingVar);
    }
    else if (addDummyOptions) {
      optionMap.put(panelType, new DummyZoneValue(varSpec));
    }
  }

  private static void addAestheticsToMap(final VisualizationSpecification spec, final Map<String, ZoneVariable> zoneMap, final Map<String, ZoneVariable> optionMap,
                                         final Template template, final List<? extends ZoneVariable> src, final boolean addDummyOptions) {
    final List<String> countAs = new ArrayList<>();
    final Map<String, SourceVariableSpecification> aestheticsMap = getOptionalAestheticsFromVisSpec(spec, countAs, template);

    // countAs holds the aesthetics that are summarised by a count. These are bound to the data
    // set's count statistic rather than to a source variable.
    if (template != null && (!aestheticsMap.isEmpty() || !countAs.isEmpty())) {
      final String[] aesthetics = template.getAestheticTypes();

      for (String aesthetic : aesthetics) {
        final String aestheticName = getAestheticString(aesthetic);
        SourceVariableSpecification varSpec = aestheticsMap.get(aestheticName);

        if (varSpec != null) {
          final String varName = varSpec.getSourceName();
          ZoneVariable aestheticZoneVar = zoneMap.get(varName);

          if (aestheticZoneVar != null) {
            // The key is the template's aesthetic name in lowercase, so Label is stored as label
            // even though it was looked up as labeling.
            optionMap.put(aesthetic.toLowerCase(), aestheticZoneVar);
          }
          else if (addDummyOptions) {
            optionMap.put(aesthetic.toLowerCase(), new DummyZoneValue(varSpec));
          }
        }
        else if (countAs.contains(aestheticName)) {
          // When the data set has no count statistic, nothing is added, whatever addDummyOptions
          // says.
          final StatisticZoneValue countVar = getCountVariable(src);

          if (countVar != null) {
            optionMap.put(aesthetic.toLowerCase(), countVar);
          }
        }
      }
    }
  }

  private static String getAestheticString(final String aesthetic) {
    // The template's "Label" aesthetic is the "labeling" aesthetic of the specification.
    return aesthetic.equals("Label") ? "labeling" : aesthetic.toLowerCase();
  }

  /**
   * Returns the first StatisticZoneValue in list order whose statistic name is count, or null if
   * there is none.
   */
  private static StatisticZoneValue getCountVariable(final List<? extends ZoneVariable> src) {
    Iterator<? extends ZoneVariable> iterator = src.iterator();

    ZoneVariable zv;

    while (iterator.hasNext()) {
      zv = (ZoneVariable) iterator.next();

      if (!(zv instanceof StatisticZoneValue)) {
        continue;
      }

      final StatisticZoneValue sv = (StatisticZoneValue) zv;

      if ("count".equals(sv.getStatName())) {
        return sv;
      }
    }

    return null;
  }

  /**
   * Keys are zone variable names, and a later variable with the same name replaces an earlier one.
   */
  private static Map<String, ZoneVariable> getZoneValueMap(final List<? extends ZoneVariable> src) {
    final Map<String, ZoneVariable> varMap = new HashMap<>();

    for (ZoneVariable var : src) {
      varMap.put(var.getName(), var);
    }

    return varMap;
  }

  /**
   * Keys are variable ids, which setRequiredVariables matches against template variable names and
   * numbered multi-variable prefixes.
   */
  private static Map<String, SourceVariableSpecification> getSourceVariableSpecificationMap(final VisualizationSpecification spec) {
    final VariableSpecification[] varSpecs = spec.getVariableSpecifications();
    Map<String, SourceVariableSpecification> nameMap = new HashMap();
    VariableSpecification[] specs = varSpecs;
    int count = varSpecs.length;
    for (int index = 0; index < count; ++index) {
      VariableSpecification vs = specs[index];

      if (vs instanceof SourceVariableSpecification) {
        nameMap.put(vs.getId(), (SourceVariableSpecification) vs);
      }
    }
    return nameMap;
  }

  /**
   * Looks at the element named by the template's aesthetic target, or at every element when there
   * is no target. Aesthetics bound to a source variable are keyed by their lowercased type, and
   * those with a count summary go into countAs instead. A template without aesthetic types yields
   * an empty map.
   */
  private static Map<String, SourceVariableSpecification> getOptionalAestheticsFromVisSpec(final VisualizationSpecification spec, final List<String> countAs, final Template template) {
    final Map<String, SourceVariableSpecification> nameToVarSpec = new HashMap<>();
    final String[] aesthetics = template.getAestheticTypes();

    if (aesthetics != null && aesthetics.length >= 1) {
      final String aestheticTarget = template.getAestheticTarget();
      final ElementSpecification[] elementSpecs = spec.findTrueDescendantsOfType(ElementSpecification.class);

      for (ElementSpecification element : elementSpecs) {
        if (aestheticTarget != null && !aestheticTarget.equals(element.getId())) {
          continue;
        }

        for (AestheticSpecification aestheticSpec : element.getAestheticSpecifications()) {
          final VariableSpecification varSpec = aestheticSpec.getVariable();

          if (varSpec != null && varSpec instanceof SourceVariableSpecification) {
            // When several elements bind the same aesthetic type, the later element overwrites the
            // earlier entry.
            nameToVarSpec.put(aestheticSpec.getIdType().toLowerCase(), (SourceVariableSpecification) varSpec);
          }
          else if (aestheticSpec.getSummaryChild() != null && SummaryType.COUNT == aestheticSpec.getSummaryChild().getMethod()) {
            countAs.add(aestheticSpec.getIdType().toLowerCase());
          }
        }
      }

      return nameToVarSpec;
    }
    else {
      return nameToVarSpec;
    }
  }

  /**
   * Returns the method of the last summary statistic found across all elements, or null when there
   * is none.
   */
  private static SummaryType getSummaryStatistic(VisualizationSpecification spec) {
    final ElementSpecification[] elements = spec.findTrueDescendantsOfType(ElementSpecification.class);
    SummaryType method = null;
    ElementSpecification[] elementSpecs = elements;
    int elementCount = elements.length;
    for (int elementIndex = 0; elementIndex < elementCount; ++elementIndex) {
      ElementSpecification elementSpec = elementSpecs[elementIndex];
      StatisticSpecification[] statSpecs = elementSpec.getStatistics();
      int statCount = statSpecs.length;
      for (int statIndex = 0; statIndex < statCount; ++statIndex) {
        StatisticSpecification statSpec = statSpecs[statIndex];

        if (statSpec instanceof SummaryStatisticSpecification) {
          method = ((SummaryStatisticSpecification) statSpec).getMethod();
        }
      }
    }

    return method;
  }

  /**
   * Uses only the first extension whose creator is vistemplate. If its template name is not in the
   * list, the name is mapped through TemplateNameConverter and looked up again. Returns null when
   * no such extension exists or neither name matches.
   */
  private static BuildableTemplate findTemplate(final VisualizationSpecification visSpec, final List<BuildableTemplate> templateList) {
    BuildableTemplate template = null;
    ExtensionSpecification[] extSpecs = visSpec.getExtensionSpecifications();
    int count = extSpecs.length;
    for (int index = 0; index < count; ++index) {
      ExtensionSpecification extSpec = extSpecs[index];
      final String creatorName = extSpec.get("creator");

      if (creatorName != null && "vistemplate".equals(creatorName)) {
        final String templateName = extSpec.get("template");
        template = getTemplate(templateName, templateList);

        if (template == null) {
          // Convert to standard name if not found
          BuildableTemplate standardTemplate = getTemplate(new TemplateNameConverter().getNameMap().get(extSpec.get("template")), templateList);
          template = standardTemplate;
        }
        break;
      }
    }
    return template;
  }

  private static BuildableTemplate getTemplate(final String templateName, final List<BuildableTemplate> templateList) {
    for (BuildableTemplate template : templateList) {
      // Names must match exactly, including case, and the first match in list order wins.
      if (template.getTemplate().getName().equals(templateName)) {
        return template;
      }
    }

    return null;
  }

}
