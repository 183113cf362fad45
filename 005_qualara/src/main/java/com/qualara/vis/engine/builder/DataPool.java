/*
 * Builds the variables, domains and sources a visualization needs on demand, and caches them in
 * the shared Pool by specification id. Each lookup checks the pool's GENERAL section first and
 * creates an object only when it is absent. Asking for one source variable reads its whole source
 * once and creates every variable tied to that source. The other steps then follow in a fixed
 * order: multiple-response variables, relabelings, domains and aggregations. Derived and
 * expression variables are built from other variables, which are fetched recursively through the
 * same lookup. Helper methods find the source and weight column for derived variables.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Progress;
import com.qualara.vis.Source;
import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.exception.BadLabelColumnException;
import com.qualara.vis.exception.IllegalChildException;
import com.qualara.vis.exception.MissingSpecificationException;
import com.qualara.vis.exception.UserSourceException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.data.column.Column;
import com.qualara.vis.model.data.column.Variable;
import com.qualara.vis.model.data.domain.DataDomain;
import com.qualara.vis.model.data.source.BrushingSource;
import com.qualara.vis.model.data.source.DecoratedSource;
import com.qualara.vis.model.data.source.DomainProvider;
import com.qualara.vis.model.data.source.FilteredSource;
import com.qualara.vis.specification.AggregationSpecification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.DerivedVariableSpecification;
import com.qualara.vis.specification.data.ExpressionVariableSpecification;
import com.qualara.vis.specification.data.MultipleResponseVariableSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.UserSourceSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.interaction.BrushingSpecification;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.Format;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class DataPool implements DomainProvider {
  private VisualizationSpecification visSpec;
  /**
   * Pool sections such as GENERAL, COLUMN and EXPRESSION are keyed by id. The pool is also handed
   * to DataSourceReader and TransformedDataBuilder, which read and fill it, so entries stored
   * there are visible here.
   */
  public Pool pool;
  private FormatBuilder formatBuilder;
  private final Progress progress;

  public DataPool(VisualizationSpecification visSpec, Pool pool, FormatBuilder formatBuilder, Progress progress) {
    this.visSpec = visSpec;
    this.pool = pool;
    this.formatBuilder = formatBuilder;
    this.progress = progress;
  }

  @Override
  public DataDomain getDomain(DomainSpecification ds) throws VisualizationException {
    String refId = ds.getId();
    DataDomain domain = (DataDomain) pool.get(Pool.GENERAL, refId);
    if (domain == null) {
      domain = DataDomain.makeUserDomain((DomainSpecification) visSpec.getSpecification(refId), formatBuilder, this);
      pool.put(Pool.GENERAL, refId, domain);
    }
    return domain;
  }

  public Variable getVariable(VariableSpecification spec) throws VisualizationException {
    return getVariableFromId(spec.getId());
  }

  /**
   * Dispatches on the kind of specification registered under id, and each maker stores its result
   * in GENERAL. The final lookup then reads the id again. An id with no specification is searched
   * for among brushing sources' extra variables. If no maker stores something under id, null is
   * returned.
   */
  public Variable getVariableFromId(String id) throws VisualizationException {
    Variable v = (Variable) pool.get(Pool.GENERAL, id);
    if (v != null)
      return v;
    VariableSpecification spec = (VariableSpecification) visSpec.getSpecification(id);
    if (spec == null) {
      makeBrushingVariable(id);
    } else if (spec instanceof SourceVariableSpecification) {
      makeSourceVariable(spec);
    } else if (spec instanceof DerivedVariableSpecification) {
      makeDerivedVariable(spec, id);
    } else if (spec instanceof ExpressionVariableSpecification) {
      makeExpressionVariable((ExpressionVariableSpecification) spec);
    }
    return (Variable) pool.get(Pool.GENERAL, id);
  }

  /**
   * Builds v's value-to-label map. For a multiple-response variable, the maps of all its response
   * variables are merged, and later responses win on equal keys. Otherwise value i of v's column
   * is mapped to value i of the label variable's column, over the shorter of the two lengths. A
   * variable without a value label is left unchanged.
   */
  private void applyRelabelings(VariableSpecification spec, Variable v) throws VisualizationException {
    // True for specification versions greater than 2.4001. It decides whether a value that maps to
    // two different labels throws or is marked bogus.
    boolean isV25 = this.visSpec.getVersion() > 2.4001f;

    VariableSpecification labelToSpec = spec.getLabelVariable();
    if (!ActionHelper.hasValueLabel(spec)) {
      return;
    }
    if (spec instanceof MultipleResponseVariableSpecification) {
      Map relabelMap = new HashMap();
      SourceVariableSpecification[] subSpecs = ((MultipleResponseVariableSpecification) spec).getResponses();
      for (SourceVariableSpecification subSpec : subSpecs) {
        Variable responseBase = this.getVariable(subSpec);
        if (responseBase.getFormat().getRelabelMap().size() > 0) {
          relabelMap.putAll(responseBase.getFormat().getRelabelMap());
        }
      }
      v.getFormat().setRelabelMap(relabelMap);
    } else {
      // Example: codes [1, 2, 1] with labels [a, b, a] give {1→a, 2→b}; the third pair agrees with
      // the first, so nothing is marked bogus.
      String[] labelsTo = v.getColumn().getValuesAsStrings();
      String[] labelsFrom = getVariable(labelToSpec).getColumn().getValuesAsStrings();
      Format formatter = v.getFormat();
      Map relabels = new HashMap(labelsTo.length);
      Collection bogusLabels = new HashSet();
      int count = Math.min(labelsTo.length, labelsFrom.length);
      for (int i = 0; i < count; i++) {
        // Once a value is in bogusLabels, its further occurrences are skipped.
        if (!bogusLabels.contains(labelsTo[i])) {
          String existing = (String) relabels.get(labelsTo[i]);
          if (labelsTo[i] != null && existing != null && !existing.equals(labelsFrom[i])) {
            if (isV25) {
              throw new BadLabelColumnException(labelToSpec.getId(), spec.getId());
            }
            bogusLabels.add(labelsTo[i]);
            relabels.remove(labelsTo[i]);
          }
          relabels.put(labelsTo[i], labelsFrom[i]);
        }
      }
      // Entries already on the format are written last, so they replace any column-derived label
      // for the same value.
      relabels.putAll(formatter.getRelabelMap());
      formatter.setRelabelMap(relabels);
    }
  }

  /**
   * Stores the raw expression under EXPRESSION, registers the variable, and then resolves each
   * operand name so that every referenced variable is built and cached too. makeLabel runs before
   * the operands are resolved, so it only sees operands already in the pool. The variable is
   * cached first, so an operand naming its own id finds it instead of rebuilding it.
   */
  private void makeExpressionVariable(ExpressionVariableSpecification spec) throws VisualizationException {
    String expression = spec.getExpression();
    pool.put(Pool.EXPRESSION, spec.getId(), expression);
    String label = spec.getLabel();
    if (label == null) {
      label = makeLabel(expression);
    }
    Variable v = Variable.makeExpression(spec, formatBuilder, label);
    pool.put(Pool.GENERAL, v.getId(), v);
    // Operands are the text between operator and parenthesis characters; for example, "(a+b)/c"
    // yields a, b and c.
    StringTokenizer tokens = new StringTokenizer(expression, "+-*./|()");
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken().trim();
      getVariableFromId(token);
    }
  }

  /**
   * Returns the label that all operands already in the pool share. Each operand contributes its
   * label, or its source name when it has none, and any disagreement gives null. Example: a and b
   * both labelled "Income" give "Income"; "Income" and "Age" give null; no cached operand also
   * gives null.
   */
  private String makeLabel(String expression) {
    StringTokenizer tokens = new StringTokenizer(expression, "+-*./|()");
    String label = null;
    while (tokens.hasMoreTokens()) {
      String token = tokens.nextToken();
      Variable v = (Variable) pool.get(Pool.GENERAL, token);
      if (v != null) {
        String vLabel = v.getLabel();
        if (vLabel == null) {
          vLabel = v.getSourceName();
        }
        if (label == null) {
          label = vLabel;
        } else {
          if (!label.equals(vLabel)) {
            return null;
          }
        }
      }
    }
    return label;
  }

  /**
   * Expects each brushing specification's source to be already cached in GENERAL as a
   * BrushingSource. Every matching extra variable is built through the full source-variable path.
   */
  private void makeBrushingVariable(String id) throws VisualizationException {
    // try to find the specification in a brushing source's additional variable list.
    BrushingSpecification[] instances = (BrushingSpecification[]) visSpec.findDescendantsOfType(BrushingSpecification.class);
    for (BrushingSpecification bs : instances) {
      DataSpecification ds = bs.getSource();
      BrushingSource fs = (BrushingSource) pool.get(Pool.GENERAL, ds.getId());
      SourceVariableSpecification[] vars = fs.getAdditionalSourceVariables();
      for (SourceVariableSpecification vs : vars) {
        if (id.equals(vs.getId())) {
          makeSourceVariable(vs); // vs is a specification for the missing variable
        }
      }
    }
  }

  /**
   * A generated variable is tried first. When that yields null, the transformed builder puts the
   * variable into GENERAL itself, and its domain is created here. Either way the column and the
   * variable are stored under id before labels are applied, and labelling may recursively build
   * the label variable.
   */
  private void makeDerivedVariable(VariableSpecification v, String id) throws VisualizationException {
    DerivedVariableSpecification derivedSpec = (DerivedVariableSpecification) v;
    Variable newV = GeneratedDataBuilder.makeGeneratedVariable(derivedSpec, this,
        formatBuilder);
    if (newV == null) {
      TransformedDataBuilder.makeTransformedVariable(pool, derivedSpec, formatBuilder, this);
      newV = (Variable) pool.get(Pool.GENERAL, id);
      newV.createDomainForVariable(derivedSpec, this);
    }
    pool.put(Pool.COLUMN, id, newV.getColumn());
    pool.put(Pool.GENERAL, id, newV);
    applyRelabelings(v, newV);
  }

  /**
   * Reads the whole source, not just the one variable asked for, so the reader can fill every
   * collected column in one pass. Multiple-response variables are appended after the plain ones,
   * so the response formats are relabeled before they are merged. Aggregation reads each
   * variable's domain, so it must run after attachDomains.
   */
  private void makeSourceVariable(VariableSpecification v) throws VisualizationException {
    Log.finest("Making variable: " + v.getId());
    DataSpecification dataSpec = v.getSource();
    Source source = getSource(dataSpec);
    List newVars = makeVariablesForSource(source);
    Log.finest("Reading");
    DataSourceReader.readDataSource(pool, source, newVars, dataSpec, progress);
    Log.finest("Making Multiple response Variables");
    makeMultipleResultSetVariables(source, newVars);
    Log.finest("Applying relabelings");
    applyRelabelings(newVars);
    Log.finest("Adding domains");
    attachDomains(newVars);
    applyAggregations(newVars);
    Log.finest("Done");
  }

  /**
   * Sources are never created here. A source missing from GENERAL raises UserSourceException for
   * user sources and NullPointerException otherwise, and a null spec returns null. On every call,
   * a decorated source is post-processed and a filtered source's describables are copied into
   * GENERAL, skipping null keys.
   */
  Source getSource(DataSpecification spec) throws VisualizationException {
    if (spec == null)
      return null;
    String sourceId = spec.getId();
    Source src = (Source) pool.get(Pool.GENERAL, sourceId);
    if (src == null) {
      if (spec instanceof UserSourceSpecification) {
        throw new UserSourceException(spec.getId());
      } else {
        throw new NullPointerException("Unknown source " + spec.getId()); 
      }
    }
    if (src instanceof DecoratedSource) {
      ((DecoratedSource) src).postProcess(spec, this);
    }
    if (src instanceof FilteredSource) {
      Map<String, Object> desc = ((FilteredSource) src).getDescribables();
      Set<String> keys = desc.keySet();
      Iterator<String> it = keys.iterator();
      while (it.hasNext()) {
        String s = it.next();
        if (s != null) {
          pool.put(Pool.GENERAL, s, desc.get(s));
        }
      }
    }
    return src;
  }

  /**
   * Variables without a specification under their id are skipped, as they are in the relabel pass
   * below.
   */
  private void applyAggregations(List added) throws VisualizationException {
    for (Object anAdded : added) {
      Variable v = (Variable) anAdded;
      VariableSpecification spec = (VariableSpecification) visSpec.getSpecification(v.getId());
      if (spec != null) {
        applyAggregations(spec, v);
      }
    }
  }

  private void applyRelabelings(List added) throws VisualizationException {
    for (Object anAdded : added) {
      Variable v = (Variable) anAdded;
      VariableSpecification spec = (VariableSpecification) visSpec.getSpecification(v.getId());
      if (spec != null) {
        applyRelabelings(spec, v);
      }
    }
  }

  /**
   * Unlike aggregation and relabeling, each variable gets a domain even when its specification
   * lookup returns null.
   */
  private void attachDomains(List added) throws VisualizationException {
    for (Object anAdded : added) {
      Variable v = (Variable) anAdded;
      v.createDomainForVariable((VariableSpecification) visSpec.getSpecification(v.getId()), this);
    }
  }

  private void applyAggregations(VariableSpecification spec, Variable v) throws VisualizationException {
    // If variable v refers to a result column from a source (v, spec)
    // and the visualization contains an algorithm spec (with an
    // aggregationChild) which refers to the same source (possibly through
    // additionalSourceVariables in a decoratedSource spec), then an
    // aggregation should occur immediately.
    AggregationSpecification aggSpec = spec.getAggregationChild();
    if (aggSpec != null) { // There is an aggregation in the visualization...
      // ... which refers to this variable...
      if (!v.isCategorical()) {
        throw new IllegalChildException("aggregationSpecification", v.getId());
      }
      Column column = v.getColumn();
      Column weight = column.getWeight();
      VariableSpecification sumColumnSpec = aggSpec.getSumVariable();
      // The domain is read before its pool entry is cleared, because its id and categories are
      // still needed afterwards.
      DataDomain domain = v.getDomain(pool);
      String domId = domain.getId();
      List categories = domain.getCategories();
      if (sumColumnSpec == null) {
        TransformedDataBuilder.aggregateSmall(aggSpec, column, weight, categories, null);
      } else {
        // Fetching the sum variable may build it, and its column is passed to aggregateSmall in
        // place of null.
        Column w = getVariable(sumColumnSpec).getColumn();
        TransformedDataBuilder.aggregateSmall(aggSpec, column, weight, categories, w);
      }
      // If this domain is built from referenced values, we make sure
      // it gets rebuilt by emptying the pool.
      pool.put(Pool.GENERAL, domId, null);
      v.createDomainForVariable(spec, this);
    }
  }

  /**
   * Each variable is put into GENERAL as it is made. The returned list is exactly what
   * DataSourceReader fills for this source.
   */
  private List makeVariablesForSource(Source source) throws VisualizationException {
    String sourceId = source.getID();
    List<Variable> newVars = new LinkedList<Variable>();
    // If there are variable specs in the visualization spec that refer to
    // this source, make variables for them.
    SourceVariableSpecification[] svs = (SourceVariableSpecification[]) visSpec.findDescendantsOfType(SourceVariableSpecification.class);
    for (SourceVariableSpecification vs : svs) {
      String specSourceId = vs.getSource().getId();
      if (sourceId.equals(specSourceId)) { // This var refers to required source
        makeVariable(vs, source, newVars);
      }
    }
    // Also, if this source refers to additional hidden variables, make them
    // too.
    if (source instanceof DecoratedSource) {
      SourceVariableSpecification[] vars = ((DecoratedSource) source).getAdditionalSourceVariables();
      for (SourceVariableSpecification vs : vars) {
        makeVariable(vs, source, newVars);
      }
    }
    return newVars;
  }

  /**
   * A multiple-response variable is made when at least one of its responses comes from src. It is
   * appended to vars so the later relabel, domain and aggregation passes include it.
   */
  private void makeMultipleResultSetVariables(Source src, List vars) throws VisualizationException {
    // Make the multiple result set variables
    MultipleResponseVariableSpecification[] ms = (MultipleResponseVariableSpecification[]) visSpec.findDescendantsOfType(MultipleResponseVariableSpecification.class);
    for (MultipleResponseVariableSpecification subSpec : ms) {
      if (!respondsFromSource(subSpec, src)) {
        continue;
      }
      Variable mVar = Variable.makeMultipleResponseVariable(subSpec, src, formatBuilder);
      pool.put(Pool.GENERAL, mVar.getId(), mVar);
      vars.add(mVar);
    }

  }

  private boolean respondsFromSource(MultipleResponseVariableSpecification spec, Source src) {
    for (SourceVariableSpecification response : spec.getResponses()) {
      if (src.getID().equals(response.getSource().getId())) {
        return true;
      }
    }
    return false;
  }

  private void makeVariable(SourceVariableSpecification vs, Source source, List vars) throws VisualizationException {
    Variable v = Variable.makeSourceVariable(vs, source, formatBuilder);
    pool.put(Pool.GENERAL, v.getId(), v);
    vars.add(v);
  }

  /**
   * Gives null when there is no source, no cached column from it, or MissingSpecificationException
   * is thrown.
   */
  Column getWeight(DerivedVariableSpecification dvs) throws VisualizationException {
    try {
      Column col = this.findAnyColumnForSource(dvs);
      if (col == null) {
        return null;
      } else {
        return col.getWeight();
      }
    } catch (MissingSpecificationException exc) {
      return null;
    }
  }

  /**
   * Find ANY column from the source associated with the variable specification.
   *
   * @param spec - An input VariableSpecification
   * @return - Returns any column from the source associated with spec.
   */
  Column findAnyColumnForSource(DerivedVariableSpecification spec) throws VisualizationException {
    Source src = getSourceForDerivedVariable(spec);
    if (src == null) {
      return null;
    } else {
      return getAnyColumnFromSource(src);
    }
  }

  /**
   * Returns the COLUMN entry of the first variable in GENERAL whose source is the same object as
   * src. It stops at the first non-null column, so which column is returned depends on the pool's
   * iteration order. Returns null when no variable matches.
   */
  Column getAnyColumnFromSource(Source src) {
    Iterator oit = pool.classIterator(Pool.GENERAL, Variable.class);
    Column col = null;
    while (oit.hasNext() && col == null) {
      Variable testVar = (Variable) oit.next();
      if (testVar.getSource() == src) { // Found a match
        col = (Column) pool.get(Pool.COLUMN, testVar.getId());
      }
    }
    return col;
  }

  /**
   * A derived variable that names no source gives null rather than an error.
   */
  Source getSourceForDerivedVariable(DerivedVariableSpecification dvs) throws VisualizationException {
    DataSpecification dataSpec = dvs.getSource();
    if (dataSpec == null) {
      return null;
    } else {
      return getSource(dataSpec);
    }
  }

  /**
   * When the derived variable names no source, falls back to the first data specification at the
   * top of the specification tree. Returns null only if neither gives a source.
   */
  public static Source getSource(DerivedVariableSpecification dvs, DataPool pool) throws VisualizationException {
    Source src = pool.getSourceForDerivedVariable(dvs);
    if (src == null) {
      DataSpecification[] sources = dvs.getTop().getDataSpecifications();
      if (sources.length > 0) {
        src = pool.getSource(sources[0]);
      }
    }
    return src;
  }

  /**
   * Same lookup as getSource, but a missing source raises MissingSpecificationException("source")
   * instead of returning null.
   */
  public static Source getRequiredSource(DerivedVariableSpecification spec, DataPool pool) throws VisualizationException {
    Source src = getSource(spec, pool);
    if (src == null) {
      throw new MissingSpecificationException("source");
    }
    return src;
  }

}
