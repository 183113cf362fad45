/*
 * Keeps the list of variables that the graphboard offers from the data source behind the current
 * visualization, built lazily and cached. The graphboard model calls modelChanged, which picks the
 * active data specification and clears the cached source and variables when it is a different
 * object. The public getters call build, which resolves that specification to a Source and fills
 * the variable array only while the cache is empty. Which variables are listed depends on the
 * weight variable, the source's column labels, GraphboardTool.needConfig and several
 * GraphboardPreferences flags.
 */
package com.qualara.vis.graphboard.vismodel;

import com.qualara.vis.Source;
import com.qualara.vis.action.StatisticInternationalization;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.util.GraphboardTool;
import com.qualara.vis.graphboard.zone.ZoneVariable;
import com.qualara.vis.model.data.source.Sources;
import com.qualara.vis.model.data.source.VariableType;
import com.qualara.vis.model.data.source.WrappedSource;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DatabaseSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.PositionSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.statistic.SummaryType;
import com.qualara.vis.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class represents all the Variables available in the VisualizationModel.
 */
public class AvailableVariables implements NviznModelEventListener {

  /**
   * One shared Count entry that getVariables puts ahead of the source's own variables, either
   * always or when the zone-count preference allows it.
   */
  private static final ZoneVariable summaryStat = new ZoneVariable( 
                                                     StatisticInternationalization.getLocalizedStatisiticInParen(SummaryType.COUNT), 
                                                     SummaryType.COUNT.toString(),
                                                     VariableType.NUMBER, 
                                                     (String) null);
  
  private final Graphboard graphboard;
  /**
   * Serves as the cache flag: build does nothing while this is non-null, and modelChanged resets
   * it to force a rebuild.
   */
  private Source source;
  /**
   * Compared by reference in modelChanged, so only a different specification object clears the
   * cache.
   */
  private DataSpecification specification;
  /**
   * Starts empty, but modelChanged sets it to null, so getVariables can return null after a change
   * until a build completes.
   */
  private ZoneVariable[] variables = new ZoneVariable[0];
  
  public AvailableVariables(Graphboard graphboard) {
    this.graphboard = graphboard;
    // Until the first model event sets specification, build returns at once and the getters return
    // the empty array and a null source.
    graphboard.getModel().addListener(this);
  }

  public ZoneVariable[] getVariables() {
    build();
    return variables;
  }
  
  public Source getSource() {
    build();
    return source;
  }
  
  /**
   * Matches names without regard to case and returns the first match, or null when nothing is
   * built or no name matches.
   */
  public ZoneVariable getZoneVariable(String var) {
    build();
    if(variables == null) return null;
    for(ZoneVariable zoneVar : variables) {
      if(zoneVar.getStatName() != null) continue;  // skip Count
      if(zoneVar.getName().equalsIgnoreCase(var))
        return zoneVar;
    }
    return null;
  }
  
  /**
   * Fills source and variables on the first call after a change; every early return leaves source
   * null, so the next getter call tries again.
   */
  private void build() {
    if(specification == null) return;
    if(source != null) return;
    try {
      VisualizationSpecification vis = graphboard.getModel().getVisualizationSpecification();
      if(vis == null) return;
      
      // A database source is resolved only once the graphboard holds credentials for its URL;
      // without them the build is postponed.
      if(specification instanceof DatabaseSourceSpecification) {
        String url = ((DatabaseSourceSpecification) specification).getUrl();
        if(!graphboard.getCredentials().containsCredentials(url)) {
          return;
        }      
      }
      
      // Sources looks up the specification's id among the visualization's sources and the user
      // sources, and getBase strips any wrappers so variables are read from the innermost source.
      source = getBase(new Sources(vis, getUserSources(), null, new HashMap<String, String>(), graphboard.getCredentials()).getSource(specification.getId()));
      variables = getVariables(getWeightName(vis));
      
    }
    catch(Exception ex) {
      // Any failure, including a bad cast in getUserSources, is logged rather than thrown, so
      // callers get whatever state was reached.
      Log.severe("Error building: " + ex.toString());
    }
  }

  /**
   * Returns the source name of the first variable marked as weight; a null weight flag counts as
   * false through Boolean.TRUE.equals.
   */
  private String getWeightName(VisualizationSpecification vis) {
    for(VariableSpecification var : vis.getVariableSpecifications()) {
      if(var instanceof SourceVariableSpecification && Boolean.TRUE.equals(var.getWeight())) {
        return ((SourceVariableSpecification) var).getSourceName();
      }
    }
    return null;
  }

  /**
   * Unwraps recursively, so a wrapper around a wrapper around S yields S; a source that is not
   * wrapped comes back unchanged.
   */
  private Source getBase(Source base) {
    if(base instanceof WrappedSource) {
      WrappedSource wrapper = (WrappedSource) base;
      base = getBase(wrapper.getWrapped());
    }
    return base;
  }
  
  /**
   * Keys user sources by ID; if two share an ID, the later one replaces the earlier.
   */
  private Map<String, Source> getUserSources() {
    Collection<?> sources = graphboard.getUserSources();
    Map<String, Source> map = new HashMap<String, Source>();
    for(Object o: sources) {
      Source source = (Source) o;
      map.put(source.getID(), source);
    }    
    return map;
  }

  private DataSpecification getSourceFrom(VariableSpecification var) {
    return var == null ? null : var.getSource();
  }

  @SuppressWarnings("unchecked")
  private ZoneVariable[] getVariables(String weightName) {
    
    // These arrays are parallel, indexed by variable position; the label, format and response-set
    // arrays may be null, and each lookup below checks for that.
    String[] names = source.getVariables();
    VariableType[] types = source.getType();
    String[] inputFormats = source.getDateInputFormats(); 
    String[] variableLabels = source.getVariableLabels();
    String[] columnLabels = source.getColumnLabels();

    String[][] sets = source.getMultipleResponseComponents();
    FormatSpecification[] formats = source.getOutputFormats();
    
    // Any variable whose name equals the weight name or any column label is left out of the list.
    VariableHelper helper = getVariableHelper(weightName, columnLabels);
    
    List list = new LinkedList();
    // Without configuration every allowed variable is listed after Count; with configuration,
    // preferences decide which appear.
    if(!GraphboardTool.needConfig(graphboard)) {
      
      list.add(summaryStat);
      
      for(int i = 0; i < names.length; i++) {
        if(helper.isAllowed(names[i])) {
          
          String[] mrs = sets == null ? null : sets[i];
          String[] mrLabels = makeMrLabels(source, mrs);
          String[] mrVariableLabels = makeMrVariableLabels(source, mrs);
          boolean isSet = areSets(mrs);
          String dateInputFormat = inputFormats == null ? null : inputFormats[i];
          String variableLabel = variableLabels == null ? null : variableLabels[i];
          String columnLabel = columnLabels == null ? null : columnLabels[i];
          FormatSpecification format = formats == null ? null : formats[i];
          
          list.add(new ZoneVariable(names[i], source.getID(), types[i], dateInputFormat, variableLabel, columnLabel, mrs, mrLabels, mrVariableLabels, isSet, format));
        }
      }
      
    }
    else {
      
      // Count is listed here only when the zone-count preference is set, which defaults to false.
      if(GraphboardPreferences.getBoolean("zone-count", false))
        list.add(summaryStat);
      
      for(int i = 0; i < names.length; i++) {
        if(helper.isAllowed(names[i])) {
          // Each variable can be hidden by a preference keyed on its own name; it is shown by
          // default.
          if(GraphboardPreferences.getBoolean(names[i], true)) { 
            
            String[] mrs = sets == null ? null : sets[i];
            String[] mrLabels = makeMrLabels(source, mrs);
            String[] mrVariableLabels = makeMrVariableLabels(source, mrs);
            boolean isSet = areSets(mrs);
            String dateInputFormat = inputFormats == null ? null : inputFormats[i];
            String variableLabel = variableLabels == null ? null : variableLabels[i];
            
            // With zone-label-priority on, variables without a variable label are skipped, so only
            // labelled ones remain.
            if(GraphboardPreferences.getBoolean("zone-label-priority", false) && variableLabel == null)
              continue;
            
            String columnLabel = columnLabels == null ? null : columnLabels[i];
            FormatSpecification format = formats == null ? null : formats[i];
            
            list.add(new ZoneVariable(names[i], source.getID(), types[i], dateInputFormat, variableLabel, columnLabel, mrs, mrLabels, mrVariableLabels, isSet, format));
          }

        }
      }
    }
    
    return (ZoneVariable[]) list.toArray(new ZoneVariable[list.size()]);
  }
  

  /**
   * Maps each response-set component to the column label at that component's position in the
   * source; for components at positions 3 and 5 the result is columnLabels[3] and columnLabels[5].
   */
  public static String[] makeMrLabels(Source source, String[] mrs) {
    if(mrs == null) return null;
    String[] mrLabels = new String[mrs.length];
    String[] columnLabels = source.getColumnLabels();
    String[] sourceVars = source.getVariables();
    for(int i = 0; i < mrs.length; i++)
      mrLabels[i] = columnLabels == null ? null : columnLabels[indexOf(sourceVars, mrs[i])];
    return mrLabels;
  }

  /**
   * Same lookup as makeMrLabels but over variable labels; both return null when there is no set or
   * all-null entries when the source has no labels.
   */
  public static String[] makeMrVariableLabels(Source source, String[] mrs) {
    if(mrs == null) return null;
    String[] mrLabels = new String[mrs.length];
    String[] variableLabels = source.getVariableLabels();
    String[] sourceVars = source.getVariables();
    for(int i = 0; i < mrs.length; i++)
      mrLabels[i] = variableLabels == null ? null : variableLabels[indexOf(sourceVars, mrs[i])];
    return mrLabels;
  }

  /**
   * Linear search by equals; returns -1 when the name is absent.
   */
  private static int indexOf(String[] array, String var) {
    for(int i = 0; i < array.length; i++)
      if(array[i].equals(var))
        return i;
    return -1;
  }

  /**
   * True when any component of the set has a type that is preferred categorical and is neither
   * FLAG nor BOOLEAN; a null set or one made only of flag or boolean components gives false.
   */
  private boolean areSets(String[] mrs) {
    if(mrs == null) return false;
    String[] sourceVars = source.getVariables();
    for(String mr : mrs) {
      for(int i = 0; i < sourceVars.length; i++) {
        if(sourceVars[i].equals(mr)) {
          VariableType mrType = source.getType()[i];
          if(mrType != null && 
             mrType.isPreferredCategorical() &&
             mrType != VariableType.FLAG &&
             mrType != VariableType.BOOLEAN) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Checks X, Y, Z, then each position, then each aesthetic, and returns the source of the first
   * variable that has one.
   */
  private DataSpecification searchForVariable(ElementSpecification element) {
    DataSpecification data = null;
    
    data = getSourceFrom(element.getX());
    if(data != null) return data;
    
    data = getSourceFrom(element.getY());
    if(data != null) return data;

    data = getSourceFrom(element.getZ());
    if(data != null) return data;

    PositionSpecification[] pos = element.getPositions();
    for(PositionSpecification ps : pos) {
      data = getSourceFrom(ps.getVariable());
      if(data != null) return data;
    }

    AestheticSpecification[] aes = element.getAestheticSpecifications();
    for(AestheticSpecification as : aes) {
      data = getSourceFrom(as.getVariable());
      if(data != null) return data;
    }
    
    return null;
  }
  
  /**
   * A single data specification is used directly; with none or several, the element under the
   * current hit item decides, and no hit or element gives null.
   */
  private DataSpecification getDataSpec(VisualizationSpecification vis) {
    if(vis == null) return null;
    
    DataSpecification[] specs = vis.getDataSpecifications();
    if(specs.length == 1) return specs[0];
    
    HitInfo item = graphboard.getModel().getHitItem();
    if(item == null) return null;
    
    ElementSpecification element = item.getContainingElement();
    if(element == null) return null;
    
    return searchForVariable(element);
  }

  /**
   * The map serves as a set of excluded names; if neither a weight nor column labels exist it ends
   * up empty and the plain helper, which allows everything, is used.
   */
  private VariableHelper getVariableHelper(String weightName, String[] columnLabels) {
    Map<String, String> map = new HashMap<String, String>();
    map.put(weightName, weightName);
    if(columnLabels != null)
      for(String label : columnLabels)
        map.put(label, label);
    map.remove(null); // just incase one of the above is null    
    return map.isEmpty() ? new VariableHelper() : new MapVariableHelper(map);
  }

  @Override
  public void modelChanged(NviznModelEvent e) {
    try {
      DataSpecification data = getDataSpec(graphboard.getModel().getVisualizationSpecification());
      // A null result also differs from a held specification, so losing the hit item clears the
      // cache and leaves build inactive.
      if(data != specification) {
        specification = data;
        source = null;
        variables = null;
      }
    }
    catch(NviznModelException ex) {
      Log.severe("Error getting spec: " + ex.toString());
    }
  }
  
  /**
   * Rejects any name present as a key in the map; names absent from the map are allowed.
   */
  private static class MapVariableHelper extends VariableHelper {
    private final Map<String, String> notAllowed;
    private MapVariableHelper(Map<String, String> map) {
      super();
      this.notAllowed = map;
    }    
    @Override
    public boolean isAllowed(String var) {
      return notAllowed.get(var) == null;
    }
  }
  
  /**
   * Default helper that allows every name.
   */
  private static class VariableHelper {
    public boolean isAllowed(String var) {
      return true;
    }
  }
  
}
