/*
 * Tests build Cell trees from mock variable sets and check the cases each cell holds, how the root
 * splits into children, the cell's size in units, and the values its var set returns. Each test
 * builds a Cell with an empty map and false. It then reads the results through getChildren,
 * getSizeInUnits and getVarSet(). The getCasesAsArray helper turns a cell's SimpleCases into an
 * int array, so a whole case list can be compared in one assertion. The faceting tests build var
 * sets from expression strings and a shared name map, then cross them before building the Cell.
 */
package com.qualara.vis.model.facets;

import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.model.SimpleCases;
import com.qualara.vis.model.algebra.Algebra;
import com.qualara.vis.model.algebra.MockVarSets;
import com.qualara.vis.model.algebra.Purpose;
import com.qualara.vis.model.algebra.VarSet;

import java.awt.Dimension;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

public class TestCell extends TestCase {

    /**
     * The root holds all seven cases, 0 to 6. The facet splits them into two children, {0,1,4,5}
     * and {2,3,6}, and each child must have children of its own.
     */
    public void testCellTreeConstructionAB() {

        Cell abCell = new Cell(MockVarSets.makeAB(Purpose.FACET), Collections.EMPTY_MAP, false);

        // Arrays.equals compares elements position by position, so this also checks that the cases
        // come in ascending order, not just which cases are present.
        assertTrue(Arrays.equals(new int[]{0, 1, 2, 3, 4, 5, 6}, getCasesAsArray(abCell)));

        List abChildren = abCell.getChildren();
        assertEquals(2, abChildren.size());
        Cell child = (Cell) abChildren.get(0);
        assertTrue(Arrays.equals(new int[]{0, 1, 4, 5}, getCasesAsArray(child)));
        assertTrue(child.getChildren().size() > 0);
        child = (Cell) abChildren.get(1);
        assertTrue(Arrays.equals(new int[]{2, 3, 6}, getCasesAsArray(child)));
        assertTrue(child.getChildren().size() > 0);
    }

    /**
     * The nested form must split at the first level exactly as the crossed form in the AB test
     * does: the same seven root cases and the same two child case lists.
     */
    public void testCellTreeConstructionAnestB() {

        Cell abCell = new Cell(MockVarSets.makeANestB(Purpose.FACET), Collections.EMPTY_MAP, false);

        assertTrue(Arrays.equals(new int[]{0, 1, 2, 3, 4, 5, 6}, getCasesAsArray(abCell)));

        List abChildren = abCell.getChildren();
        assertEquals(2, abChildren.size());
        Cell child = (Cell) abChildren.get(0);
        int[] cases = getCasesAsArray(child);
        assertTrue(Arrays.equals(new int[]{0, 1, 4, 5}, cases));
        assertTrue(child.getChildren().size() > 0);
        child = (Cell) abChildren.get(1);
        assertTrue(Arrays.equals(new int[]{2, 3, 6}, getCasesAsArray(child)));
        assertTrue(child.getChildren().size() > 0);
    }


    public void testCellSizesAB() {
        Cell abCell = new Cell(MockVarSets.makeAB(Purpose.FACET), Collections.EMPTY_MAP, false);
        assertEquals(new Dimension(2, 2), abCell.getSizeInUnits());
    }

    public void testCellSizesAE() {
        Cell aeCell = new Cell(MockVarSets.makeAE(Purpose.FACET), Collections.EMPTY_MAP, false);
        assertEquals(new Dimension(2, 3), aeCell.getSizeInUnits());
    }

    public void testCellSizesANestB() {
        Cell abCell = new Cell(MockVarSets.makeANestB(Purpose.FACET), Collections.EMPTY_MAP, false);
        // The same two variables nested give four units wide by one high, while the crossed AB
        // form gives 2 by 2.
        assertEquals(new Dimension(4, 1), abCell.getSizeInUnits());
    }

    public void testCellSizesANestA() {
        Cell aaCell = new Cell(MockVarSets.makeANestA(Purpose.FACET), Collections.EMPTY_MAP, false);
        assertEquals(new Dimension(2, 1), aaCell.getSizeInUnits());
    }

    public void testCellSizesSPLOM() throws Exception {
        VarSet varset = MockVarSets.makeSPLOM();
        assertEquals(4, varset.degree());
        Cell cell = new Cell(varset, Collections.EMPTY_MAP, false);
        // The var set has degree 4, yet the cell is only 2 by 2 units.
        assertEquals(new Dimension(2, 2), cell.getSizeInUnits());
    }


    public void testBlendGetValues() throws Exception {

        VarSet varset = MockVarSets.makeABlendB(Purpose.COORDINATE);
        Cell cell = new Cell(varset, Collections.EMPTY_MAP, false);
        assertEquals(new Dimension(1, 1), cell.getSizeInUnits());
        // confirm the leaf cases
        int[] cases = getCasesAsArray(cell);
        for (int i = 0; i < cases.length; i++) {
            // i / 2 means each case index appears twice in a row: 0,0,1,1,2,2 and so on.
            assertEquals("case " + i + " incorrect", i / 2, cases[i]);
        }
        // Passing {0} asks for one index, so the result has one row. Here that row must hold 14
        // values.
        double[][] values = cell.getVarSet().getValues(new int[]{0});
        assertEquals(1, values.length);
        assertEquals(14, values[0].length);
        assertEquals(2.0, values[0][0], 0.005);
        assertEquals(3.0, values[0][1], 0.005);
        assertEquals(2.0, values[0][2], 0.005);
        assertEquals(3.0, values[0][3], 0.005);
        assertEquals(2.0, values[0][4], 0.005);
        assertEquals(4.0, values[0][5], 0.005);
        assertEquals(2.0, values[0][6], 0.005);
        assertEquals(4.0, values[0][7], 0.005);
        assertEquals(1.0, values[0][8], 0.005);
        assertEquals(3.0, values[0][9], 0.005);
        assertEquals(1.0, values[0][10], 0.005);
        assertEquals(3.0, values[0][11], 0.005);
        assertEquals(1.0, values[0][12], 0.005);
        assertEquals(4.0, values[0][13], 0.005);
        
    }

    /**
     * Crossing a coordinate variable with a facet variable gives a root that splits into one child
     * per facet group.
     */
    public void testGetValues() throws IncompatibleVariablesException {

        // a * b
        VarSet baseVarset = MockVarSets.makeA(Purpose.COORDINATE).cross(MockVarSets.makeB(Purpose.FACET));
        Cell cell = new Cell(baseVarset, Collections.EMPTY_MAP, false);

        List children = cell.getChildren();
        assertEquals(2, children.size());
        Cell childA = (Cell) children.get(0);
        Cell childB = (Cell) children.get(1);

        int[] cases = getCasesAsArray(childA);
        assertEquals(0, cases[0]);
        assertEquals(1, cases[1]);
        assertEquals(4, cases[2]);
        assertEquals(5, cases[3]);

        // A child's var set returns values only for that child's own cases, in case order. So this
        // row has 4 values, matching cases 0, 1, 4 and 5, and childB's row below has 3.
        double[][] values = childA.getVarSet().getValues(new int[]{0});
        assertEquals(1, values.length);
        assertEquals(4, values[0].length);
        assertEquals(2.0, values[0][0], 0.005);
        assertEquals(2.0, values[0][1], 0.005);
        assertEquals(1.0, values[0][2], 0.005);
        assertEquals(1.0, values[0][3], 0.005);

        cases = getCasesAsArray(childB);
        assertEquals(2, cases[0]);
        assertEquals(3, cases[1]);
        assertEquals(6, cases[2]);

        values = childB.getVarSet().getValues(new int[]{0});
        assertEquals(1, values.length);
        assertEquals(3, values[0].length);
        assertEquals(2.0, values[0][0], 0.005);
        assertEquals(2.0, values[0][1], 0.005);
        assertEquals(1.0, values[0][2], 0.005);
    }

    /**
     * The array is sized from getItemCount and filled in index order with getCase(i). A cell with
     * no items gives an empty array.
     */
    private int[] getCasesAsArray(Cell cell) {

        SimpleCases cases = cell.getVarSet().getCases();
        int[] result = new int[cases.getItemCount()];
        for (int i = 0; i < result.length; i++) {
            result[i] = cases.getCase(i);
        }
        return result;
    }

    public void testCellTreeConstructionWithFaceting() throws Exception {
        Map map = new HashMap();
        map.put("a", MockVarSets.makeA(Purpose.COORDINATE));
        map.put("b", MockVarSets.makeB(Purpose.FACET));
        map.put("c", MockVarSets.makeC(Purpose.COORDINATE));
        // Algebra.makeVarset looks up each name in the map, so every name used in the expression
        // must have an entry.
        VarSet base = Algebra.makeVarset("c*a", map, Purpose.FACET);
        VarSet facet = Algebra.makeVarset("b", map, Purpose.FACET);
        VarSet result = base.cross(facet);
        Cell root = new Cell(result, Collections.EMPTY_MAP, false);
        // After crossing with facet b, the root must be at level 1 and split into two children.
        assertEquals(1, root.getLevel());
        assertEquals(2, root.getChildren().size());
    }

    public void testCellTreeConstructionWithFacetingAndSpecials() throws Exception {
        Map map = new HashMap();
        map.put("a", MockVarSets.makeA(Purpose.COORDINATE));
        map.put("b", MockVarSets.makeB(Purpose.FACET));
        // The constant 1 in the expression must still give a level 1 root with two children once b
        // is crossed in.
        VarSet base = Algebra.makeVarset("1*a", map, Purpose.FACET);
        VarSet facet = Algebra.makeVarset("b", map, Purpose.FACET);
        VarSet result = base.cross(facet);
        Cell root = new Cell(result, Collections.EMPTY_MAP, false);
        assertEquals(1, root.getLevel());
        assertEquals(2, root.getChildren().size());
    }
}
