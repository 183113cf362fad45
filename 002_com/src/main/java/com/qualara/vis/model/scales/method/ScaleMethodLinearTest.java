/*
 * Builds a linear scale over a unit data range and checks the ticks makeTicks makes for delta 0.2
 * from base 0: their values, canonical positions and labels.
 */
package com.qualara.vis.model.scales.method;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.scales.NiceRange;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.scales.Tick;
import com.qualara.vis.model.scales.dataAccess.DataAccess;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.TextAlignment;
import com.qualara.vis.util.format.Format;

import java.util.List;
import java.util.Locale;

public class ScaleMethodLinearTest extends ExtendedTestCase {


    public void test() throws VisualizationException {
        final ScaleMethod sme = new ScaleMethodLinear();
        final Format format = new Format(Locale.US);
        final DataAccess dataAccess =
                DataAccess.makeNumericScaleDataAccess(new Range(0, 1), new Range(0, 1), format);
        final Scale scale = new Scale(sme, dataAccess, 0, 0, null,
                NiceRange.EXACT, NiceRange.EXACT,
                false, false, false);
        final List list = sme.makeTicks(scale, dataAccess, 0.2, 0.0, format);
        // Seven ticks: 0 through 1.0 lie inside the unit range, 1.2 is the first outside and is
        // still kept, and 1.4, the second outside in a row, ends the loop unadded.
        assertEquals(7, list.size());
        // The 0.001 tolerance absorbs rounding from adding 0.2 repeatedly, e.g. three additions
        // give 0.6000000000000001.
        assertEquals(new Tick(0, 0, makeAString("0.0")), (Tick) list.get(0), 0.001);
        assertEquals(new Tick(0.2, 0.2f, makeAString("0.2")), (Tick) list.get(1), 0.001);
        assertEquals(new Tick(0.4, 0.4f, makeAString("0.4")), (Tick) list.get(2), 0.001);
        assertEquals(new Tick(0.6, 0.6f, makeAString("0.6")), (Tick) list.get(3), 0.001);
        assertEquals(new Tick(0.8, 0.8f, makeAString("0.8")), (Tick) list.get(4), 0.001);
        assertEquals(new Tick(1.0, 1.0f, makeAString("1.0")), (Tick) list.get(5), 0.001);
        assertEquals(new Tick(1.2, 1.2f, makeAString("1.2")), (Tick) list.get(6), 0.001);

    }

    /**
     * Expected labels carry the DATE_OR_NUMBER alignment attribute set to true.
     */
    private AString makeAString(String s) {
        final AString aString = new AString(s);
        aString.addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
        return aString;
    }
}
