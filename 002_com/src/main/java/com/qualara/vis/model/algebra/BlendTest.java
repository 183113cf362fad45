/*
 * Checks properties of the varset blend, the '+' operator, on mock varsets that setUp builds fresh
 * for each test. A self-blend must equal its operand, and grouping must not change the result.
 * Blending with unity must keep the other operand's degree. Split parts must keep case and data
 * lengths equal, and blended values must keep the counts of both inputs.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.OrderedMap;
import com.qualara.vis.util.SMath;

import java.util.Iterator;
import java.util.Set;

public final class BlendTest extends ExtendedTestCase {

    private VarSet a, b, c, d, e, f;
    private UnityVarSet unity;

    protected void setUp() throws Exception {
        super.setUp();
        a = MockVarSets.makeA(Purpose.COORDINATE);
        b = MockVarSets.makeB(Purpose.COORDINATE);
        c = MockVarSets.makeC(Purpose.FACET);
        d = MockVarSets.makeD(Purpose.FACET);
        e = MockVarSets.makeE(Purpose.FACET);
        f = MockVarSets.makeF(Purpose.FACET);
        // A unity varset with coordinate purpose, blended with a on either side in testUnity.
        unity = new UnityVarSet(Purpose.COORDINATE);
    }

    public void testBlendSplitCases() throws Exception {
        // Facet c crossed with a self-blend of a, so the split below runs over cases that went
        // through the blend's reindexing.
        VarSet varset = c.cross(a.blend(a));
        VarSetInfo info = varset.getInfo();
        OrderedMap varsets = varset.split(info.getSplitDimension());
        Set set = varsets.keySet();
        Iterator it = set.iterator();
        while (it.hasNext()) {
           VarSet split = (VarSet) varsets.get(it.next());
           int caseLen = split.getLength();
           // Each split part must hold as many dimension-0 values as it has cases; this fails if
           // the blend orders data and cases differently.
           int dataLen = split.getValues(new int[]{0})[0].length;
           assertEquals(caseLen, dataLen);
        }
    }

    public void testBlendValues() throws Exception {
        VarSet h1 = MockVarSets.makeH1(Purpose.COORDINATE);
        VarSet h2= MockVarSets.makeH2(Purpose.COORDINATE);
        VarSet blend = h1.blend(h2);
        double[][] values = blend.getValues(new int[] { 0 });
        // Blending two one-column varsets keeps a single column.
        assertEquals(1, values.length);
        int numMales = 0;
        int numFemales = 0;
        for (int i = 0; i < values[0].length; i++) {
            double v = values[0][i];
            // SMath.equals is used for the comparison; each value must be 2 or 1, and anything
            // else fails with its value and index.
            if (SMath.equals(v, 2)) {
                numMales++;
            } else if (SMath.equals(v, 1)) {
                numFemales++;
            } else {
                failBlendValues(v, i);
            }
        }
        // The blend must have 9 rows in all: 3 with value 2 and 6 with value 1.
        assertEquals(9, values[0].length);
        assertEquals(3, numMales);
        assertEquals(6, numFemales);
    }

    private static void failBlendValues(double v, int i) {
        fail("Bad value in blend: " + v + " at " + i);
    }

    public void testAssociativity() throws Exception {
        VarSet b1 = a.blend(b.blend(c));
        VarSet ab = a.blend(b);
        // ab is built once and reused, so it is also the left operand of (a+b)+e below.
        VarSet b2 = ab.blend(c);
        assertEquals("a+(b+c) != (a+b)+c", b1, b2);

        VarSet b1a = a.blend(b.blend(e));
        VarSet b2a = ab.blend(e);
        assertEquals("a+(b+e) != (a+b)+e", b1a, b2a);
    }

    public void testIdempotency() throws Exception {
        // Equality here goes through VarSet.equals; blending a varset with itself must give one
        // equal to it.
        assertEquals(a, a.blend(a));
        assertEquals(b, b.blend(b));
        assertEquals(c, c.blend(c));
        assertEquals(d, d.blend(d));
        assertEquals(e, e.blend(e));
        assertEquals(f, f.blend(f));
    }

    public void testUnity() throws Exception {
        // Blend.makeVarSet returns its first operand unchanged only when both sides are unity.
        // Here one side is a, and the result must keep degree 1 whichever side unity is on.
        VarSet varSet = a.blend(unity);
        assertEquals(1, varSet.degree());
        varSet = unity.blend(a);
        assertEquals(1, varSet.degree());
    }

}
