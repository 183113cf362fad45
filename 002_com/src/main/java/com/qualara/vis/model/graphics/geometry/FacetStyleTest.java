/*
 * Checks when a FacetStyle rule applies to cells built with zero, one or two crossed facet
 * variables. Each test builds a cell tree with makeCell, creates a FacetStyle that declares the
 * same number of facets, and calls applicable on the leaf cells, whose keys hold one value per
 * facet level. When the rule names a facet beyond the declared count, the assertions expect the
 * style to match no cell at all.
 */
package com.qualara.vis.model.graphics.geometry;

import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;
import com.qualara.vis.model.facets.Cell;
import com.qualara.vis.util.format.DateBaseSynchronization;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import junit.framework.TestCase;

public class FacetStyleTest extends TestCase {
  private DateBaseSynchronization synch;

  protected void setUp() throws Exception {
    super.setUp();

    synch = new DateBaseSynchronization();
    // just set the basedate so the syntax can be created
    Format format = new Format(synch, Locale.US);
    format.dateToDouble(new Date());

  }

  public void testOneFacet() throws Exception {
    Cell cell = makeCell(0);
    // With zero declared facets only the result variable exists, so the rule is accepted as valid
    // for more facets but, as the assertion expects, never applies.
    FacetStyle f = new FacetStyle("facet1 == \"m\"", Style.getHiddenStyle(), 0, synch);
    assertFalse(f.applicable(cell));

    cell = makeCell(1);
    f = new FacetStyle("facet1 == \"m\"", Style.getHiddenStyle(), 1, synch);
    // Children of a one-facet cell follow the facet's values; the assertions expect only the
    // second child's value to equal "m".
    assertFalse(f.applicable(cell.getChildren().get(0)));
    assertTrue(f.applicable(cell.getChildren().get(1)));

    cell = makeCell(2);
    Cell facet1a = cell.getChildren().get(0);
    Cell facet1b = cell.getChildren().get(1);
    f = new FacetStyle("facet1 == \"m\"", Style.getHiddenStyle(), 2, synch);
    assertFalse(f.applicable(facet1a.getChildren().get(0)));
    assertTrue(f.applicable(facet1a.getChildren().get(1)));
    assertFalse(f.applicable(facet1b.getChildren().get(0)));
    assertTrue(f.applicable(facet1b.getChildren().get(1)));
  }

  public void testTwoFacets() throws Exception {
    Cell cell = makeCell(0);
    FacetStyle f = new FacetStyle("facet1 == facet2", Style.getHiddenStyle(), 0, synch);
    assertFalse(f.applicable(cell));

    cell = makeCell(1);
    f = new FacetStyle("facet1 == facet2", Style.getHiddenStyle(), 1, synch);
    assertFalse(f.applicable(cell.getChildren().get(0)));
    assertFalse(f.applicable(cell.getChildren().get(1)));

    cell = makeCell(2);
    Cell facet1a = cell.getChildren().get(0);
    Cell facet1b = cell.getChildren().get(1);
    f = new FacetStyle("facet1 == facet2", Style.getHiddenStyle(), 2, synch);
    // Both facet levels come from the same variable, so the rule holds on the diagonal: first
    // child of the first branch and second child of the second.
    assertTrue(f.applicable(facet1a.getChildren().get(0)));
    assertFalse(f.applicable(facet1a.getChildren().get(1)));
    assertFalse(f.applicable(facet1b.getChildren().get(0)));
    assertTrue(f.applicable(facet1b.getChildren().get(1)));
  }

  private Cell makeCell(int facets) throws IncompatibleVariablesException {
    // F and G are coordinates; each cross with A adds one facet level, and so one more value in
    // every leaf's cell key.
    VarSet v = MockVarSets.makeF(Purpose.COORDINATE).cross(MockVarSets.makeG(Purpose.COORDINATE));
    for(int i=0; i<facets; i++)
      v = v.cross(MockVarSets.makeA(Purpose.FACET));   // Treat A as a facet variable
    return new Cell(v, Collections.EMPTY_MAP, false);
  }
}
