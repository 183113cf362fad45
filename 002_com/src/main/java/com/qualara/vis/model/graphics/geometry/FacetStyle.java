package com.qualara.vis.model.graphics.geometry;

import com.qualara.parser.ExecException;
import com.qualara.parser.Executer;
import com.qualara.parser.ParseTree;
import com.qualara.parser.Parser;
import com.qualara.parser.Syntax;
import com.qualara.parser.SyntaxDefault;
import com.qualara.parser.SyntaxException;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationInternalException;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.model.facets.CellKey;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A FacetStyle provides a way to change the style of objects in panels
 * on the basis of the facet information. For example, an application could
 * cause facets to be shaded blue if gender = "man".
 */
public class FacetStyle {
  private final Style style;
  private Executer executer;
  private Object[] data;
  private DateBaseSynchronization baseDateSynch;

  /**
   * Creates a FacetStyle changing objects for which the given rule is true using
   * the overriding values in the given style.
   *
   * @param rule A statistics snippet
   * @param style Style parameters to override in objects that satisfy rule
   * @param facetCount The number of facets in the graph
   * @param baseDateSynch The base date synchronization used for date values
   * @throws BadParameterException if the rule is incorrect formatted
   */
  public FacetStyle(String rule, final Style style, final int facetCount, DateBaseSynchronization baseDateSynch) throws BadParameterException {
    this.baseDateSynch = baseDateSynch;

    Log.fine("FacetStyle", "<init>", "Adding conditional style rule " + rule);

    this.style = style;

    try {
      makeExecuter(facetCount, rule);
      // Sized to match variableNames: facetCount facet slots plus the result slot; stays null if
      // parsing fails, which only matters while executer is also null.
      data = new Object[facetCount + 1];
    }
    catch(SyntaxException e) {
      // A rule that fails with facetCount facets but parses with ten is kept with no executer, so
      // applicable always returns false for it.
      if(!isRuleValid(rule)) {
        throw new BadParameterException("rule", rule, "conditionalStyle");
      }
      // a rule that is valid with more facets is accepted, but never applies
    }
    catch(ExecException e) {
      if(!isRuleValid(rule)) {
        throw new BadParameterException("rule", rule, "conditionalStyle");
      }

    }


    Log.fine("FacetStyle", "<init>", "Finished adding rule");
  }

  private void makeExecuter(final int facetCount, final String rule) throws SyntaxException, ExecException {
    Syntax syntax = new SyntaxDefault();

    // just set the basedate so the syntax can be created
    Format format = new Format(baseDateSynch, Locale.US);
    // Converting a date first so that doubleToDate(0) below has a base date to map zero onto.
    format.dateToDouble(new Date());
    Date baseDate = format.doubleToDate(0);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
    syntax.setBaseDate(simpleDateFormat.format(baseDate));
    
    syntax.setLocale(Locale.US);

    // Slot 0 is the result and slots 1..facetCount are the facets, so two facets give {"result",
    // "facet1", "facet2"}.
    String[] variableNames = new String[facetCount+1];
    variableNames[0] = "result";
    for(int i=1; i<variableNames.length; i++) {
      variableNames[i] = "facet" + i;
    }
    syntax.setVariableNames(variableNames);
    Parser parser = Parser.getInstance(syntax);
    // The rule is parsed as an assignment to variable 0, so it must be an expression yielding a
    // Boolean that applicable casts from values[0].
    ParseTree parseTree = parser.run("result = " + rule);
    executer = new Executer(parseTree, syntax);
  }

  private boolean isRuleValid(String rule) {
    try {
      // Ten facets is the widest rule accepted; the executer built here is discarded so the real
      // count decides applicability.
      this.makeExecuter(10, rule);
      executer = null;
      return true;
    }
    catch(SyntaxException e) {
      return false;
    } catch (ExecException e) {
      return false;
    }
  }

  /**
   * Applies this style's overrides to the base style if the rule holds for the given cell.
   * @param base The base style to modify
   * @param cell The current cell
   * @return a modified style if this style applies
   * @throws VisualizationInternalException in the event of a statistics error
   */
  public Style modify(Style base, Cell cell) throws VisualizationInternalException {
    try {
      if(applicable(cell))
        base = new Style(base, this.style.getOverrides());
    } catch (ExecException e) {
      throw VisualizationInternalException.create(e);
    }
    return base;
  }

  /**
   * Not thread-safe: data is shared and overwritten on every call.
   */
  boolean applicable(Cell cell) throws ExecException {
    if(executer == null)
      return false;

    CellKey key = cell.getCellKey();

    // A cell with fewer keys than the rule's facets cannot satisfy it; extra keys beyond
    // facetCount are ignored by the loop.
    if(key.size() < data.length-1)
      return false;

    // Reset before each run so a rule that leaves result unset reads as false rather than the
    // previous cell's value.
    data[0] = Boolean.FALSE;
    for(int i=1; i<data.length && i <= key.size(); i++) {
      data[i] = key.get(i-1);
    }

    Log.fine("FacetStyle", "applicable", "Starting execution");
    Object[] values = executer.run(data);
    Log.fine("FacetStyle", "applicable", "Finished execution");
    // Throws ClassCastException if the rule yields a non-Boolean.
    return (Boolean) values[0];
  }
}
