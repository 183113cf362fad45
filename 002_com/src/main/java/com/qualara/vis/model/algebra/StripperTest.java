/*
 * Runs Stripper over two crossed four-row var sets. In stripped, a string column with A in row 0
 * is crossed with the weights 1, 2, -1, 0. In unstripped, every value is listed and all weights
 * are positive. Rows 0, 2 and 3 of stripped are expected to be excluded, and none of unstripped.
 * The tests check the excluded set and that nulling and NaN-ing change only those rows, in tables
 * indexed by column and then row.
 */
package com.qualara.vis.model.algebra;

import java.util.Set;

import junit.framework.TestCase;

public class StripperTest extends TestCase {
    private Stripper stripped;
    private Stripper unstripped;


    protected void setUp() throws Exception {
        super.setUp();
        // Row 0 holds A, which the second array leaves out, so that row is expected to fall
        // outside the domain.
        VarSet a = MockVarSets.makeStringVarSet(
                new String[] {"A", "B", "C", "D"},
                new String[] {"B", "C", "D"},
                Purpose.COORDINATE
        );
        // Weights -1 and 0 make rows 2 and 3 excluded through the weight check.
        VarSet weight = MockVarSets.makeDoubleVarSet(
                new double[] {1, 2, -1, 0},
                Purpose.WEIGHT
        );
        VarSet v = a.cross(weight);
        stripped = new Stripper(v);
        // Here both arrays list all four values and the weights below are all positive, so no row
        // should be excluded.
        VarSet b = MockVarSets.makeStringVarSet(
                new String[] {"A", "B", "C", "D"},
                new String[] {"A", "B", "C", "D"},
                Purpose.COORDINATE
        );
        VarSet weight2 = MockVarSets.makeDoubleVarSet(
                new double[] {1, 2, 1, 1},
                Purpose.WEIGHT
        );
        VarSet v2 = b.cross(weight2);
	unstripped = new Stripper(v2);
    }

    public void testHasExcludedRows() {
        assertEquals(true, stripped.hasExcludedRows());
	assertEquals(false, unstripped.hasExcludedRows());
    }

    public void testRowsOutsideDomain() {
        Set rowsOutsideDomain = stripped.getRowsOutsideDomain();
        // Three rows: row 0 for the domain, and rows 2 and 3 for their weights.
        assertEquals(3, rowsOutsideDomain.size());
        assertEquals(true, rowsOutsideDomain.contains(new Integer(0)));
        assertEquals(true, rowsOutsideDomain.contains(new Integer(2)));
        assertEquals(true, rowsOutsideDomain.contains(new Integer(3)));

	rowsOutsideDomain = unstripped.getRowsOutsideDomain();
	assertEquals(0, rowsOutsideDomain.size());
    }

    public void testNullOut() {
        String[][] table = {
                {"A", "B", "C", "D"},
                {"E", "F", "G", "H"},
                {"I", "J", "K", "L"}
        };
        // Each column's entries at rows 0, 2 and 3 become null. Row 1 is left as it was.
        stripped.nullOutRowsOutsideDomain(
                table
        );
        assertStringRow(table, 0, new String[] {null, null, null});
        assertStringRow(table, 1, new String[] {"B", "F", "J"});
        assertStringRow(table, 2, new String[] {null, null, null});
        assertStringRow(table, 3, new String[] {null, null, null});

        table = new String[][] {
                {"A", "B", "C", "D"},
                {"E", "F", "G", "H"},
                {"I", "J", "K", "L"}
        };
        unstripped.nullOutRowsOutsideDomain(
                table
        );
        assertStringRow(table, 0, new String[] {"A", "E", "I"});
        assertStringRow(table, 1, new String[] {"B", "F", "J"});
        assertStringRow(table, 2, new String[] {"C", "G", "K"});
        assertStringRow(table, 3, new String[] {"D", "H", "L"});
    }

    public void testNanOutRows() {
        double[][] table = {
                {1.0, 2.0, 3.0, 4.0},
                {1.0, 2.0,-1.0, 0.0}
        };
        // Every column is set to NaN at the excluded rows, including the weight column itself.
        stripped.nanOutRowsOutsideDomain(table
        );
        assertDoubleRow(table, 0, new double[] {Double.NaN, Double.NaN});
        assertDoubleRow(table, 1, new double[] {2, 2});
        assertDoubleRow(table, 2, new double[] {Double.NaN, Double.NaN});
        assertDoubleRow(table, 3, new double[] {Double.NaN, Double.NaN});

        table = new double[][] {
                {1.0, 2.0, 3.0, 4.0},
                {1.0, 2.0, 1.0, 1.0}
        };
        // With no excluded rows, the table is expected to be unchanged.
        unstripped.nanOutRowsOutsideDomain(
                table
        );
        assertDoubleRow(table, 0, new double[] {1.0, 1.0});
        assertDoubleRow(table, 1, new double[] {2, 2});
        assertDoubleRow(table, 2, new double[] {3.0, 1.0});
        assertDoubleRow(table, 3, new double[] {4.0, 1.0});
    }

    public void zeroOutColumn() {
        double[][] table = {
                {1.0, 2.0, 3.0, 4.0},
                {1.0, 2.0,-1.0, 0.0}
        };
        stripped.zeroOutColumnOutsideDomain(table, 1);
        assertDoubleRow(table, 0, new double[] {Double.NaN, 0.0});
        assertDoubleRow(table, 1, new double[] {2, 2});
        assertDoubleRow(table, 2, new double[] {Double.NaN, 0.0});
        assertDoubleRow(table, 3, new double[] {Double.NaN, 0.0});
	stripped.zeroOutColumnOutsideDomain(table, 0);
        assertDoubleRow(table, 0, new double[] {0.0, 0.0});
        assertDoubleRow(table, 1, new double[] {2, 2});
        assertDoubleRow(table, 2, new double[] {0.0, 0.0});
        assertDoubleRow(table, 3, new double[] {0.0, 0.0});

        table = new double[][] {
                {1.0, 2.0, 3.0, 4.0},
                {1.0, 2.0, 1.0, 1.0}
        };
        unstripped.zeroOutColumnOutsideDomain(
                table, 1
        );
        assertDoubleRow(table, 0, new double[] {1.0, 1.0});
        assertDoubleRow(table, 1, new double[] {2, 2});
        assertDoubleRow(table, 2, new double[] {3.0, 1.0});
        assertDoubleRow(table, 3, new double[] {4.0, 1.0});
	
        table = new double[][] {
                {1.0, 2.0, 3.0, 4.0},
                {1.0, 2.0, 1.0, 1.0}
        };
        unstripped.zeroOutColumnOutsideDomain(
                table, 0
        );
        assertDoubleRow(table, 0, new double[] {1.0, 1.0});
        assertDoubleRow(table, 1, new double[] {2, 2});
        assertDoubleRow(table, 2, new double[] {3.0, 1.0});
        assertDoubleRow(table, 3, new double[] {4.0, 1.0});
    }


    /**
     * Compares one row across all columns. Expected NaN is checked with isNaN because NaN never
     * equals itself. Other values must match exactly, since the delta is 0.0.
     */
    private static void assertDoubleRow(double[][]table, int row, double[] rowData) {
        for (int col = 0; col < table.length; col++) {
            if (Double.isNaN(rowData[col])) {
                assertTrue(Double.isNaN(table[col][row]));
            } else {
                assertEquals(rowData[col], table[col][row], 0.0);
            }
        }
    }

    /**
     * Compares one row across all columns. A null expected value requires a null entry.
     */
    private static void assertStringRow(String[][]table, int row, String[] rowData) {
        for (int col = 0; col < table.length; col++) {
            assertEquals(rowData[col], table[col][row]);
        }
    }
}
