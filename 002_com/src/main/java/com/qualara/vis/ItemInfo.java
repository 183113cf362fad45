package com.qualara.vis;

import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.BorderDrawMethod;
import com.qualara.vis.util.BoundaryOption;
import com.qualara.vis.util.BoxDecoration;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.util.Tolerance;
import com.qualara.vis.util.format.Format;

import java.awt.Color;
import java.awt.Shape;
import java.text.AttributedCharacterIterator;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * ItemInfo is a collection of key-value pairs describing an item (gsElement) in a graph.
 * <br>
 * Queries for information about a graph should address properties that are
 * closely tied to the structure of the graphical elements.
 * <br>
 *
 * Some predetermined key-value pairs are defined. These include
 * <ul>
 *     <li>position, information from a previous layout, used if a graph is evaluated a second time
 *      to preserve the exact layout and support interactive applications</li>
 *     <li>case number(s), which provide a link to the original data elements if available</li>
 *     <li>facetting or subplot identifiers, which describe the sub-plot and figure
 *         context (assigned elements like X, Y, cases might be global, but position
 *         is local to this given subplot)</li>
 *     <li>aesthetics (assigned elements, which are constant for a certain part), like
 *         color fill, color line, symbol fill, symbol line,... Substructure elements can extend
 *         the list according to specific needs</li>
 *     <li>part information, which helps to differentiate data elements globally (access all data symbols)
 *         versus a single symbol russia(access only russian trajectory, not the other lines).</li>
 * </ul>
 *
 * ItemInfo associated with a subset of an item, like a subset of a MultiPolygon, will be laid out in
 * GS2 in the form
 *
 * ItemInfo: Any text
 * ItemInfo: Any text
 * ItemInfo: More text in substructure
 * ItemInfo: Lasttext
 *
 * Once a shape has information not associated with either the multi or the substructure, it
 * is considered to be a single shape.
 *
 * Once multiple shapes are given, each single shape should have unique info. The conversion to
 * gs2 will then specify
 * ItemInfo: Any text
 *
 * Note: Specification of ItemInfo across multiple shapes must use a "MultiShape" argument. Unlike a MultiPolygon,
 *       which relates to a single overall shape, a MultiShape combines several independent shapes and can
 *       share attributes between the shapes.
 *
 *        A shape must either be described by a single ItemInfo or a full set of ItemInfo objects
 *        for all of its shapes. In contrast, every shape in a GeometryCollection can have information
 *        of its own.
 */

public final class ItemInfo
{
    public static final Key CONTENT_KEY = makeKey("content", false, String.class);

    public static final Key CONTENT_KEY_STYLED = makeKey("contentStyled", false,
            java.text.AttributedCharacterIterator.class);

    public static final Key FONT_KEY = makeKey("font", false, java.awt.Font.class);

    public static final Key ANGLE_KEY = makeKey("angle", false, Double.class);

    public static final Key POSITION_KEY = makeKey("position", false, java.awt.Point.class);

    public static final Key SIZE_KEY = makeKey("size", false, java.awt.Dimension.class);

    public static final Key ALIGNMENT_X_KEY = makeKey("alignmentX", false, Integer.class);

    public static final Key ALIGNMENT_Y_KEY = makeKey("alignmentY", false, Integer.class);

    public static final Key FOREGROUND_COLOR_KEY = makeKey("foregroundColor", false, java.awt.Color.class);

    public static final Key BACKGROUND_COLOR_KEY = makeKey("backgroundColor", false, java.awt.Color.class);

    public static final Key BORDER_COLOR_KEY = makeKey("borderColor", false, java.awt.Color[].class);

    public static final Key BORDER_DRAW_KEY = makeKey("borderDraw", false, BorderDrawMethod[].class);

    public static final Key CHAR_POSITION_KEY = makeKey("charPosition", false, Integer.class);

    public static final Key DATA_MINIMUM_KEY = makeKey("dataMinimum", false, String.class);

    public static final Key DATA_MAXIMUM_KEY = makeKey("dataMaximum", false, String.class);

    public static final Key SCALE_MINIMUM_KEY = makeKey("scaleMinimum", false, String.class);

    public static final Key SCALE_MAXIMUM_KEY = makeKey("scaleMaximum", false, String.class);

    public static final Key PART_KEY = makeKey("part", true, String.class);

    public static final Key SUBPARTS_KEY = makeKey("subParts", true, int[].class);

    public static final Key CLASS_KEY = makeKey("class", true, String.class);

    public static final Key AESTHETICS_KEY = makeKey("aesthetics", false, String[].class);

    public static final Key AESTHETICS_INDEX_KEY = makeKey("aesthetics_index", false, int[].class);

    public static final Key CASES_KEY = makeKey("cases", false, int[].class);

    public static final Key TICKS_KEY = makeKey("ticks", false, String[].class);

    public static final Key UNITS_KEY = makeKey("units", false, String.class);

    public static final Key ALL_TICKS_KEY = makeKey("all_ticks", false, String[].class);

    public static final Key HANDLE_KEY = makeKey("handle", false, Integer.class);

    public static final Key POPUP_KEY = makeKey("popup", false, String.class);

    public static final Key META_KEY = makeKey("meta", true, Map.class);

    public static final Key PARAMETERS_KEY = makeKey("parameters", false, Map.class);

    public static final Key FORMAT_PATTERN_KEY = makeKey("format", false, String.class);

    public static final Key SHAPE_KEY = makeKey("shape", false, java.awt.Shape[].class);

    public static final Key CELL_SHAPE_KEY = makeKey("cellShape", false, java.awt.geom.Rectangle2D.class);

    public static final Key COORDINATES_KEY = makeKey("coordinates", false, Object[].class);

    public static final Key SHAPE_COORDINATES_KEY = makeKey("shapeCoordinates", false, Object[][].class);

    public static final Key FACET_KEY = makeKey("facet", false, String[].class);

    public static final Key ATTACH_KEY = makeKey("attach", false, String[].class);

    public static final Key NUMERIC_VALUE_KEY = makeKey("numericValue", false, Object.class);

    public static final Key FORMAT_KEY = makeKey("numericFormat", false, Format.class);

    public static final Key PADDING_KEY = makeKey("padding", false, float[].class);


    /**
     * Create a new ItemInfo as a merge
     * @param a
     * @param b
     * @return the merged info
     */
    public static ItemInfo merge(final ItemInfo a, final ItemInfo b)
    {
        // A null b leaves a unchanged, and a null a leaves b unchanged.
        if (b == null)
            return a;
        if (a == null)
            return b;

        // Callers must only merge infos with the same id and compatible must-match keys; with
        // assertions disabled these checks are skipped.
        assert a.getId().equals(b.getId());

        assert a.canBeMergedWith(b) && b.canBeMergedWith(a);

        // Collects every key dropped by this merge; the result stores it so that later merges keep
        // discarding the same keys.
        Set exclude = new HashSet();

        // We ignore all keys that are always declared to be excluded
        exclude.addAll(a.nonMergeKeys);
        // Removal below mutates both inputs, so after a merge a and b no longer hold any of the
        // excluded keys.
        exclude.addAll(b.nonMergeKeys);

        Iterator iterator = exclude.iterator();
        while (iterator.hasNext())
        {
            final Object key2delete = iterator.next();
            a.map.remove(key2delete);
            b.map.remove(key2delete);
        }

        // Starts from b's values, so for must-match keys or equal values the entry from b is the
        // one kept.
        final Map lmap = new HashMap();
        lmap.putAll(b.getAll());

        iterator = a.getAll().keySet().iterator();
        while(iterator.hasNext())
        {
            ItemInfoKey key = (ItemInfoKey)iterator.next();
            final Object amapInfo = a.getAll().get(key);
            final Object bmapInfo = lmap.get(key);
            // A key present only in a is copied over; absent and null values are treated alike.
            if (bmapInfo == null)
                lmap.put(key, amapInfo);
            else if (amapInfo == null)
                lmap.put(key, bmapInfo);
            else
            {
                // Map-valued keys such as META_KEY keep entries found on one side only and drop
                // entries whose values differ.
                if (key.expectedClass == Map.class)
                {
                    // Put key value pairs in that are new to infoB
                    final Map ma = (Map)amapInfo;
                    final Map mb = (Map)bmapInfo;
                    lmap.put(key, mergeMaps(ma, mb));
                }
                else if (key == CASES_KEY)
                {
                    final int[] ma = (int[])amapInfo;
                    final int[] mb = (int[])bmapInfo;
                    lmap.put(key, mergeCases(ma, mb));
                }
                else if (key == SHAPE_KEY)
                {
                    Shape[] ma = (Shape[])amapInfo;
                    Shape[] mb = (Shape[])bmapInfo;
                    lmap.put(key, mergeArrays(ma, mb));
                }
                else if (key == TICKS_KEY)
                {
                    List ma = Arrays.asList((Object[])amapInfo);
                    List mb = Arrays.asList((Object[])bmapInfo);
                    Set s = new HashSet(ma);
                    s.addAll(mb);
                    lmap.put(key, s.toArray(new String[s.size()]));
                }
                else if (key == PARAMETERS_KEY)
                {
                    Map ma = (Map)amapInfo;
                    Map mb = (Map)bmapInfo;
                    final Map aa = new HashMap(ma);
                    aa.putAll(mb);
                    final Set common = new HashSet(ma.keySet());
                    common.retainAll(mb.keySet());
                    Iterator i2 = common.iterator();
                    while (i2.hasNext())
                    {
                        Object j = i2.next();
                        // Assumes no parameter value in a is null; a null would throw here.
                        if (!ma.get(j).equals(mb.get(j)))
                            aa.remove(j);
                    }
                    lmap.put(key, aa);
                }
                else if(key == SCALE_MINIMUM_KEY || key == DATA_MINIMUM_KEY)
                {
                    // Equal strings skip parsing; otherwise the values are parsed so that "10" and
                    // "9" compare numerically and 9 is kept.
                    if (amapInfo.equals(bmapInfo))
                        lmap.put(key, bmapInfo);
                    else
                    {
                        final Comparable a1 = parseComparable(amapInfo.toString());
                        final Comparable b1 = parseComparable(bmapInfo.toString());

                        // If either bound cannot be parsed as a number, date-time, date or time,
                        // the minimum is dropped and stays excluded.
                        if ((a1 == null) || (b1 == null))
                        {
                            lmap.remove(key);
                            exclude.add(key);
                        }
                        else
                        {
                            try
                            {
                                if (a1.compareTo(b1) < 0)
                                    lmap.put(key, amapInfo); // Take the smaller
                                else
                                    lmap.put(key, bmapInfo);
                            }
                            catch (ClassCastException e)
                            {
                                lmap.remove(key);
                                exclude.add(key);
                            }
                        }
                    }
                }
                else if(key == SCALE_MAXIMUM_KEY || key == DATA_MAXIMUM_KEY)
                {
                    // Mirrors the minimum branch but keeps the larger value, e.g. "3" and "12"
                    // give "12".
                    if (amapInfo.equals(bmapInfo))
                        lmap.put(key, bmapInfo);
                    else
                    {
                        final Comparable a1 = parseComparable(amapInfo.toString());
                        final Comparable b1 = parseComparable(bmapInfo.toString());

                        if ((a1 == null) || (b1 == null))
                        {
                            lmap.remove(key);
                            exclude.add(key);
                        }
                        else
                        {
                            try
                            {
                                if (a1.compareTo(b1) > 0)
                                    lmap.put(key, amapInfo); // Take the larger
                                else
                                    lmap.put(key, bmapInfo);
                            }
                            catch (ClassCastException e)
                            {
                                lmap.remove(key);
                                exclude.add(key);
                            }
                        }
                    }
                }
                else if(key.mustMatchForMerge() || amapInfo.equals(bmapInfo)) // Still in case they are equal
                {
                    // Keep the value already taken from b
                }
                else if (amapInfo instanceof Object[] && bmapInfo instanceof Object[])
                {
                    // Support merges of coordinates objects
                    Object[] aa = (Object[])amapInfo;
                    Object[] bb = (Object[])bmapInfo;

                    // Arrays differing in any element, including coordinates, are dropped instead
                    // of being combined.
                    if (!Arrays.equals(aa, bb))
                    {
                        lmap.remove(key);
                        exclude.add(key);
                    }
                }

                else if (amapInfo instanceof int[] && bmapInfo instanceof int[])
                {
                    // Support merges of int arrays
                    int[] aa = (int[])amapInfo;
                    int[] bb = (int[])bmapInfo;

                    // Int arrays that do not match element by element are dropped.
                    if (!Arrays.equals(aa, bb))
                    {
                        lmap.remove(key);
                        exclude.add(key);
                    }
                }

                else
                {
                    // Any other disagreeing value is dropped and excluded from later merges.
                    lmap.remove(key);
                    exclude.add(key);
                }
            }
        }

        // Passing false keeps CLASS_KEY only as merged, instead of re-deriving it from the
        // identifier.
        final ItemInfo combined = new ItemInfo(a.identifier, lmap, false);
        // The count adds up the originals represented, e.g. merging counts 2 and 3 gives 5.
        combined.mergeCount = a.mergeCount + b.mergeCount;
        combined.nonMergeKeys = exclude;
        return combined;
    }

    /**
     * Attempt to parse a string for a comparable: a number, a date-time, a date
     * or a time. Returns null if no parse is successful
     * @param s input string
     * @return a comparable
     */
    private static Comparable parseComparable(final String s)
    {
        // Tries a number first, then date-time, date and time, in that order; the first successful
        // parse wins.
        try
        {
            return new Double(s); // Most likely case, short-cut
        }
        catch (NumberFormatException e1)
        {
            try
            {
                return Format.DATETIME_PARSER.parse(s);
            }
            catch (ParseException e)
            {
                try
                {
                    return Format.DATE_PARSER.parse(s);
                }
                catch (ParseException e2)
                {
                    try
                    {
                        return Format.TIME_PARSER.parse(s);
                    }
                    catch (ParseException e3)
                    {
                        return null;
                    }
                }
            }
        }
    }

    /**
     * Create an empty implementation
     * @param id
     * @return an ItemInfo
     */
    public static ItemInfo makeItemInfo(final Identifier id)
    {
        // All factories copy the given map and set CLASS_KEY from the identifier type when it is
        // non-null.
        return new ItemInfo(id, new HashMap(), true);
    }

    public static ItemInfo makeItemInfo(final String id)
    {
        return new ItemInfo(new SimpleIdentifier(id), new HashMap(), true);
    }

    public static ItemInfo makeItemInfo(final Identifier id, final Map m)
    {
        return new ItemInfo(id, m, true);
    }

    public static ItemInfo makeItemInfo(final String id, final Map m)
    {
        return new ItemInfo(new SimpleIdentifier(id), m, true);
    }

    public static ItemInfo makeItemInfo(final String id, final Key key, final Object value)
    {
        // The singleton map is copied by the constructor, so the result can still be modified
        // through put.
        return new ItemInfo(new SimpleIdentifier(id), Collections.singletonMap(key, value), true);
    }

    public static ItemInfo makeItemInfo(final Identifier identifier, final Key key, final Object value)
    {
        return new ItemInfo(identifier, Collections.singletonMap(key, value), true);
    }

    /**
     * This interface is used as a key, mostly for human enforced convenience. Clients
     * may choose to implement interface Key with class that has functionality for
     * string matching to mediate between locally expected values.
     */
    public interface Key {
        /**
         * Value can point to a newly generated object
         * @param value
         * @return true if value has type
         */
        boolean checkValueIsCorrectType(Object value);
    }

    /**
     * Fundamental key for ItemInfo with matchForMerge flag.
     * A flag value of TRUE requires ItemInfo objects to have equal values
     * for this key before they can be merged.
     * A flag value of FALSE will remove those keys that have mismatching values
     *<br>
     * This class exists mostly for convenient grouping of high level classes like
     * facets, aesthetics, part, case, case numbers.
     */
    public static class ItemInfoKey implements Key {
        private final String name;
        private final boolean matchForMerge;
        /**
         * Expected Class of values
         */
        private final Class expectedClass;
        ItemInfoKey(final String name, final boolean matchForMerge, final Class expectedClass)
        {
            this.name = name;
            this.matchForMerge = matchForMerge;
            assert expectedClass != null;
            this.expectedClass = expectedClass;
        }
        public boolean checkValueIsCorrectType(final Object value)
        {
            // Only checks the value's runtime class; null is never an instance and fails this
            // check.
            return expectedClass.isInstance(value);
        }

        /**
         * Base keys match any value; subclasses narrow this for part, cases, aesthetics,
         * coordinates and ticks.
         */
        public boolean match(Object base, Object item)
        {
            return true;
        }
        public String toString()
        {
            return name;
        }
        private boolean mustMatchForMerge()
        {
            return matchForMerge;
        }
    }

    private static class PartKey extends ItemInfoKey
    {
        private PartKey(String name, boolean canBeMerged, Class expectedClass)
        {
            super(name, canBeMerged, expectedClass);
        }
        public boolean match(Object base, Object item)
        {
            return base.equals(item);
        }
    }

    /**
     * Allows implementation of flexible matches for ints. The matches method always
     * returns true if at least one integer in item is contained within key's int array set
     */
    private static class IntsKey extends ItemInfoKey
    {
        private IntsKey(String name, boolean canBeMerged, Class expectedClass)
        {
            super(name, canBeMerged, expectedClass);
        }
        /**
         * Matches when the two arrays share at least one value, e.g. {1,5} and {5,9}; an empty
         * array never matches.
         */
        public boolean match(Object base, Object item)
        {
            int[] baseArray = (int[])base;
            int[] itemArray = (int[])item;

            for (int i = 0; i < baseArray.length; i++)
            {
                for (int j = 0; j < itemArray.length; j++)
                    if (baseArray[i] == itemArray[j]) return true;
            }
            return false;
        }
    }

    private static class StringMatchKey extends ItemInfoKey
    {
        private StringMatchKey(String name, boolean canBeMerged, Class expectedClass)
        {
            super(name, canBeMerged, expectedClass);
        }
        /**
         * Arrays must have equal length; a null base entry acts as a wildcard for that position.
         */
        public boolean match(Object base, Object item)
        {
            String[] baseArray = (String[])base;
            String[] itemArray = (String[])item;
            if (baseArray.length != itemArray.length) return false;
            for (int i = 0; i < baseArray.length; i++) {
                if (baseArray[i] != null)
                {
                    if (!baseArray[i].equals(itemArray[i]))
                        return false;
                }
            }
            return true;
        }
    }

    /**
     * A coordinates case allows numeric comparisons between Number values
     */
    private static class CoordinatesKey extends ItemInfoKey
    {
        private CoordinatesKey(String name, boolean canBeMerged, Class expectedClass)
        {
            super(name, canBeMerged, expectedClass);
        }
        public boolean match(Object base, Object item)
        {
            Object[] baseArray = (Object[])base;
            Object[] itemArray = (Object[])item;

            // Only the common prefix is compared, so arrays of different length can still match.
            for (int i = 0, n=Math.min(baseArray.length, itemArray.length); i < n; i++)
            {
                if (baseArray[i] == null) continue;

                // The allowed relative error for a coordinate: A match is reported if the absolute
                // difference of positions is smaller than coordLimit*maxcoord.
                final double coordLimit = 1.0e-6;
                Object o1 = baseArray[i];
                Object o2 = itemArray[i];

                if ((o1 instanceof Number) && (o2 instanceof Number))
                {
                    final double b1 = ((Number)o1).doubleValue();
                    final double b2 = ((Number)o2).doubleValue();
                    // Tolerance scales with the larger magnitude, e.g. 1000 and 1000.0005 match
                    // because the allowed difference is 0.001.
                    if (!Tolerance.equals(b1, b2, coordLimit*Math.max(Math.abs(b1), Math.abs(b2))))
                        return false;
                }
                else
                {
                    if (!o1.equals(o2)) return false;
                }
            }
            return true;
        }
    }

    private static class TicksKey extends ItemInfoKey
    {
        private TicksKey(String name, boolean canBeMerged, Class expectedClass)
        {
            super(name, canBeMerged, expectedClass);
        }
        /**
         * Matches when any tick label occurs in both arrays.
         */
        public boolean match(Object base, Object item)
        {
            Object[] baseArray = (Object[])base;
            Object[] itemArray = (Object[])item;

            for (int i = 0; i < baseArray.length; i++)
            {
                for (int j = 0; j < itemArray.length; j++)
                {
                    if (baseArray[i].equals(itemArray[j])) return true;
                }
            }
            return false;
        }
    }

    private final Identifier identifier;

    private final Map map;

    /**
     * Keys whose values are dropped when this info is merged with another one.
     */
    private Collection nonMergeKeys = Collections.EMPTY_SET;
    /**
     * This integer counts the number of
     * ItemInfo's that have been merged to a representative
     */
    private int mergeCount = 1;

    /**
     * The map is copied here so that callers' maps are never altered through this info.
     */
    private ItemInfo(final Identifier id, final Map base, final boolean addClassInfo)
    {
        map = new HashMap(base);
        identifier = id;
        // clone the meta information (if there is any)
        if (map.containsKey(META_KEY))
        {
            // META_KEY holds a mutable map, so it is copied too; nested values inside it are
            // shared.
            final Map metaMap = (Map)map.get(META_KEY);
            map.put(META_KEY, new HashMap(metaMap));
        }
        if (addClassInfo && id.getIdType() != null) map.put(CLASS_KEY, id.getIdType());
        // Fails with IllegalArgumentException when a value does not have its key's expected class.
        checkMap();
    }

    public Map getAll()
    {
        // Read-only view; changes go through put and remove.
        return Collections.unmodifiableMap(map);
    }


    /**
     * Returns the identifier
     * @return the identifier
     */
    public String getId()
    {
        return identifier.getId();
    }

    public Identifier getIdentifier()
    {
        return identifier;
    }

    /**
     *
     * @return how often infos have been merged
     */
    public int getMergeCount()
    {
        return mergeCount;
    }

    public void setMergeCount(int mergeCount)
    {
        this.mergeCount = mergeCount;
    }

    /**
     * Copies the map and meta map, but mergeCount and nonMergeKeys reset to their defaults.
     */
    public Object clone()
    {
        return new ItemInfo(this.identifier, this.map, true);
    }

    /**
     * @return ItemInfo as string
     */
    public String toString()
    {
        return getId() + " : " + map.toString();
    }


    /**
     *
     * @param other other ItemInfo object
     * @return true if the other ItemInfo has the same things
     */
    public boolean canBeMergedWith(ItemInfo other)
    {
        // The part values themselves are not compared here, only whether both or neither have one.
        if (!identifier.getId().equals(other.identifier.getId())) return false;

        // Either both infos have a part or neither has one
        Object part = get(PART_KEY);
        Object otherPart = other.get(PART_KEY);
        if (part == null && otherPart != null)
            return false;
        else if (part != null && otherPart == null)
            return false;

        // Facets must be equal (or both missing)
        String[] facet = (String[])get(FACET_KEY);
        String[] otherFacet = (String[])other.get(FACET_KEY);
        // Facets compare element by element; two missing facets count as equal.
        if (!Arrays.equals(facet, otherFacet))
            return false;

        final Set keys = new HashSet(getAll().keySet());
        keys.addAll(other.getAll().keySet());

        Iterator iterator = keys.iterator();
        while(iterator.hasNext())
        {
            ItemInfoKey key = (ItemInfoKey)iterator.next();
            // A key missing on one side does not block merging, because equalObjects treats null
            // as equal.
            if (key.mustMatchForMerge() && !equalObjects(getAll().get(key), other.getAll().get(key)))
                return false;
        }

        return true;
    }

    /**
     *
     * @param key Key
     * @return Fetch object
     */
    public Object get(final Key key)
    {
        return map.get(key);
    }

    public boolean matches(final com.qualara.vis.ItemInfo item)
    {
        if (item == null) return false;

        // A null id matches only another null id.
        if (this.getId() == null)
        {
            if (item.getId() != null)
                return false;
        }
        else if (!this.getId().equals(item.getId()))
            return false;

        Iterator iterator = getAll().keySet().iterator();
        while(iterator.hasNext())
        {
            // Every key with a value in this info is a constraint; extra keys in item are ignored.
            ItemInfoKey key = (ItemInfoKey)iterator.next();

            final Object base = this.get(key);
            if (base == null) continue;

            final Object search = item.get(key);

            // If base has the property, it must also be fulfilled by item
            if (search == null) return false;

            if (!key.match(base, search))
                return false;
        }

        return true;
    }

    /**
     * Null values are ignored instead of removing the key; use remove for that.
     */
    public void put(Key key, Object value)
    {
        if (value != null)
        {
            assert key.checkValueIsCorrectType(value) : "Bad value for " + key;
            map.put(key, value);
        }
    }

    public void remove(Key classKey)
    {
        map.remove(classKey);
    }

    private void checkMap()
    {
        Iterator iterator = map.keySet().iterator();
        while(iterator.hasNext())
        {
            final ItemInfoKey key = (ItemInfoKey)iterator.next();
            final Object value = map.get(key);
            if (value != null && !key.checkValueIsCorrectType(value))
            {
                throw new IllegalArgumentException("Bad ItemInfo Specification, key " + key + " requires a value of type " + key.expectedClass);
            }
        }
    }

    private static boolean equalObjects(final Object a, final Object b)
    {
        // Null on either side counts as equal, so a missing value never blocks a merge.
        if (a == null || b == null) return true;
        if (a == b) return true;
        if (a instanceof int[])
        {
            return Arrays.equals((int[])a, (int[])b);

        }
        else if (a instanceof String[])
        {
            return Arrays.equals((String[])a, (String[])b);
        }
        else if (a instanceof Object[])
        {
            return Arrays.equals((Object[])a, (Object[])b);
        }
        else
        {
            return a.equals(b);
        }
    }

    private static Shape[] mergeArrays(final Shape[] array1, final Shape[] array2)
    {
        if (array1 == null || array1.length == 0) return array2;
        if (array2 == null ||array2.length == 0) return array1;
        // A hash set removes duplicate shapes by equals.
        final Collection c = new HashSet(array1.length+array2.length);
        c.addAll(Arrays.asList(array1));
        c.addAll(Arrays.asList(array2));
        return (Shape[])c.toArray(new Shape[c.size()]);
    }

    private static int[] mergeCases(final int[] array1, final int[] array2)
    {
        if (array1.length == 0) return array2;
        if (array2.length == 0) return array1;
        final int[] joint = new int[array1.length+array2.length];
        System.arraycopy(array1, 0, joint, 0, array1.length);
        System.arraycopy(array2, 0, joint, array1.length, array2.length);
        Arrays.sort(joint);

        // Compacts the sorted array in place, keeping the first of each run of equal values.
        int to = 1;
        for (int i = 1; i < joint.length; i++) {
            if (joint[i] != joint[i - 1])
                joint[to++] = joint[i];
        }

        int[] result = new int[to];
        System.arraycopy(joint, 0, result, 0, to);
        return result;
    }

    private static Key makeKey(final String name, final boolean canBeMerged, final Class expectedClass)
    {
        // The key name selects how match compares values; renaming a key changes its matching
        // behaviour.
        if (name.equals("part"))
            return new PartKey(name, canBeMerged, expectedClass);
        else if (name.equals("cases") || name.equals("subParts"))
            return new IntsKey(name, canBeMerged, expectedClass);
        else if (name.equals("aesthetics") || name.equals("facet"))
            return new StringMatchKey(name, canBeMerged, expectedClass);
        else if (name.equals("coordinates"))
            return new CoordinatesKey(name, canBeMerged, expectedClass);
        else if (name.equals("ticks"))
            return new TicksKey(name, canBeMerged, expectedClass);
        else
            return new ItemInfoKey(name, canBeMerged, expectedClass);
    }

    private static Map mergeMaps(Map mapA, Map mapB)
    {
        // Values from mapA override mapB; shared keys with differing non-null values are then
        // removed.
        final Map combinedMap = new HashMap(mapB);

        combinedMap.putAll(mapA);

        final Collection intersectingKeys = new LinkedList(mapA.keySet());
        intersectingKeys.retainAll(mapB.keySet());

        final Iterator i2 = intersectingKeys.iterator();
        while (i2.hasNext())
        {
            Object current = i2.next();
            Object a = mapA.get(current);
            Object b = mapB.get(current);
            if (a == null)
                combinedMap.put(current, b);
            else if (b == null)
                combinedMap.put(current, a);
            else if (!a.equals(b))
                combinedMap.remove(current);
        }
        return combinedMap;
    }

    /**
     * Add the styled characters in text styledText
     *
     * @param text
     */
    public void putText(final AttributedCharacterIterator text)
    {
        put(CONTENT_KEY_STYLED, text);

        StringBuilder buffer = new StringBuilder();
        // Copies the characters into CONTENT_KEY so that plain-text readers see the same content.
        char c = text.first();
        while (c != java.text.CharacterIterator.DONE)
        {
            buffer.append(c);
            c = text.next();
        }
        put(CONTENT_KEY, buffer.toString());
    }

    public void setTextInformation(PositionedText text)
    {
        Shape visibleBoundary = text.getDrawableBoundary();
        // Falls back to the visible boundary; with neither available nothing is recorded.
        if (visibleBoundary == null)
            visibleBoundary = text.getBoundary(BoundaryOption.VISIBLE);
        if (visibleBoundary == null)
            return;
        GraphicsProcessor.addShapeToInfo(this, visibleBoundary);
        TextContext context = text.getContext();

        put(ItemInfo.ALIGNMENT_X_KEY, text.getAlignment().getValue());
        put(ItemInfo.ALIGNMENT_Y_KEY, DrawableText.getVerticalAlignmentValue(text));

        // An angle of zero is left unset, so readers must treat a missing angle as 0.
        if (text.getTextAngle() != 0.0) put(ItemInfo.ANGLE_KEY, text.getTextAngle());

        put(ItemInfo.CONTENT_KEY, text.getTextAsString());
        put(ItemInfo.CONTENT_KEY_STYLED, text.getText());

        put(ItemInfo.FONT_KEY, context.getFont());

        setBoxDecoration(context.getDecoration());
    }

    public void setBoxDecoration(BoxDecoration decoration)
    {
        if (decoration.hasBorder())
        {
            Color borderColor = decoration.getBorderColor();
            if (decoration.getBorderColors() != null)
            {
                Color[] c = decoration.getBorderColors();
                // Null per-side colors are filled with the general border color; this alters the
                // decoration's own array.
                if (c[0] == null) c[0] = borderColor;
                if (c[1] == null) c[1] = borderColor;
                if (c[2] == null) c[2] = borderColor;
                if (c[3] == null) c[3] = borderColor;
                put(ItemInfo.BORDER_COLOR_KEY, c);
            }
            else
            {
                put(ItemInfo.BORDER_COLOR_KEY, new Color[] {borderColor, borderColor, borderColor, borderColor});
            }

            if (decoration.getBorders() != null)
            {
                put(ItemInfo.BORDER_DRAW_KEY, decoration.getBorders());
            }
        }

        // Padding is always stored; a null padding is skipped by put.
        put(ItemInfo.PADDING_KEY, decoration.getPadding());
    }
}
