/*
 * Checks how Format handles string input: a relabel map swaps a matching string for its mapped
 * value, and other strings pass through unchanged. copyRequiredFields carries the relabel map from
 * another Format into this one, so that when both have maps the keys are combined and the source's
 * value wins for a shared key. merge yields a Format whose prefix, suffix and combined relabel map
 * all apply to one formatted string. The two maps set up before each test share only the key
 * "foo", which is what the conflict and merge tests rely on.
 */
package com.qualara.vis.util.format;

import com.qualara.vis.util.AString;
import com.qualara.vis.util.ExtendedTestCase;
import com.qualara.vis.util.TextAlignment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FormatStringTest extends ExtendedTestCase {
    private Format spec;
    private Format numberFormat;
    private Format other;
    private Map specMap;
    private Map otherMap;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        spec = new Format(Locale.US);
        numberFormat = new Format(Locale.US);
        other = new Format(Locale.US);

        specMap = new HashMap();
        specMap.put("foo", "bar");
        specMap.put("foo2", "bar2");

        otherMap = new HashMap();
        otherMap.put("foo", "alpha");
        otherMap.put("foo3", "bar3");
    }

    /**
     * A new Format has no date pattern and no date units.
     */
    public void testBasics() {
        assertNull(spec.getDatePattern());
        assertNull(spec.getDateUnits());

    }

    public void test() {
        assertEquals("foo", spec.format("foo"));
        assertEquals("1", spec.format(1.0));
    }

    /**
     * The reference name comes back as the REFERENCE attribute on the formatted text.
     */
    public void testReferences() {
        spec.setDefinesReference("test");
        AString value = spec.format("foo");
        Object attribute = value.getIterator().getAttribute(TextAlignment.REFERENCE);
        assertEquals("test", attribute);
    }


    /*******************************************************************************
     *
     * COPY REQUIRED FIELDS
     *
     ******************************************************************************/

    public void testCopyRequiredFieldsWithSourceMap() {
        // The source has a map and the destination has none, so after copying the destination
        // relabels "foo" too.
        other.setRelabelMap(Collections.singletonMap("foo", "bar"));

        assertEquals("bar", other.format("foo"));
        assertEquals("foo", spec.format("foo"));

        spec.copyRequiredFields(other);

        assertEquals("bar", spec.format("foo"));

        // Dual check
        spec.copyRequiredFields(new Format(Locale.US));
    }


    /**
     * The source has no map, so copying leaves the destination's own map in force.
     */
    public void testCopyRequiredFieldsWithDestMap() {
        spec.setRelabelMap(Collections.singletonMap("foo", "bar"));

        assertEquals("bar", spec.format("foo"));
        assertEquals("foo", other.format("foo"));

        spec.copyRequiredFields(other);

        assertEquals("bar", spec.format("foo"));

        // Dual check
        spec.copyRequiredFields(new Format(Locale.US));
    }

    public void testCopyRequiredFieldsFromNonStringFormat() {
        assertEquals("foo", numberFormat.format("foo"));
        assertEquals("foo", spec.format("foo"));

        spec.copyRequiredFields(numberFormat);

        assertEquals("foo", spec.format("foo"));
    }

    /**
     * The map set on other leaves spec's map at two entries. After copying, spec holds three keys:
     * "foo" takes other's value "alpha", "foo2" stays from spec, and "foo3" comes from other.
     */
    public void testCopyRequiredFieldsWithConflictingMaps() {
        spec.setRelabelMap(specMap);
        assertEquals("bar", spec.format("foo"));
        assertEquals("bar2", spec.format("foo2"));
        assertEquals("foo3", spec.format("foo3"));
        assertEquals(2, spec.getRelabelMap().size());

        other.setRelabelMap(otherMap);
        assertEquals("alpha", other.format("foo"));
        assertEquals("foo2", other.format("foo2"));
        assertEquals("bar3", other.format("foo3"));
        assertEquals(2, spec.getRelabelMap().size());


        spec.copyRequiredFields(other);
        assertEquals("alpha", spec.format("foo"));
        assertEquals("bar2", spec.format("foo2"));
        assertEquals("bar3", spec.format("foo3"));

        assertEquals(3, spec.getRelabelMap().size());
    }


    /**
     * The result uses spec's prefix "a" and other's suffix "b", and for "foo" the map value from
     * other, "alpha", wins over "bar".
     */
    public void testMerge() {

        spec.setPrefix(Collections.singletonList(new AString("a")));
        spec.setRelabelMap(specMap);

        other.setSuffix(Collections.singletonList(new AString("b")));
        other.setRelabelMap(otherMap);

        Format result = spec.merge(other);

        assertEquals("aalphab", result.format("foo"));
        assertEquals("abar2b", result.format("foo2"));
        assertEquals("abar3b", result.format("foo3"));
    }

}
