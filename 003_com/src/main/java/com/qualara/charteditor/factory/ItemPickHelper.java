package com.qualara.charteditor.factory;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.MyEditor;
import com.qualara.charteditor.VESelectedItem;
import com.qualara.charteditor.util.CETracer;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.Visualization;
import com.qualara.vis.processors.picking.InformationProcessor;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.element.PointSpecification;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

/**
 * Asks the rendered chart which items lie at a point or in a shape, and what the renderer knows
 * of an item (its shapes, cases, parts).
 */
public final class ItemPickHelper {

    /**
     * Stateless, so one shared instance serves every editor.
     */
    private static final ItemPickHelper sInstance = new ItemPickHelper();

    private ItemPickHelper() {
    }

    public static ItemPickHelper getInstance() {
        return sInstance;
    }

    /** Runs the processor over the editor's chart (the item drawn last comes first); an empty result when it fails. */
    private ItemInfo[] run(final InformationProcessor processor, final EditorInfo info) {
        // A missing editor or visualization gives an empty result instead of an exception. So does
        // a processor failure, after it is logged. Callers cannot tell a failure from finding
        // nothing.
        final Visualization vis = (info != null) ? info.getVisualization() : null;
        if (vis == null) {
            return new ItemInfo[0];
        }
        try {
            vis.runProcessor(processor);
            final ItemInfo[] items = processor.getItems();
            return (items != null) ? items : new ItemInfo[0];
        } catch (final Exception e) {
            CETracer.printStackTrace(e, MyEditor.debug);
            return new ItemInfo[0];
        }
    }

    private static Rectangle pickArea(final Point point) {
        // A 2 by 2 area around the point: for (10, 20) it spans x 9 to 11 and y 19 to 21.
        return new Rectangle(point.x - 1, point.y - 1, 2, 2);
    }

    /**
     * The item at the point: the one drawn last. With pointsOnly, a point element drawn there
     * wins over anything drawn over it.
     *
     * @return  the item; one with no name when nothing is there
     */
    public ISelectedItem pick(final Point point, final EditorInfo info, final boolean pointsOnly) {
        final ItemInfo[] items = run(InformationProcessor.getPickingProcessor(pickArea(point)), info);
        ItemInfo found = null;
        // Items come last drawn first, so the first match is the one on top.
        for (int i = 0; i < items.length && found == null; i++) {
            if (!pointsOnly || isPoint(items[i], info)) {
                found = items[i];
            }
        }
        // pointsOnly is a preference, not a filter: with no point element there, the topmost item
        // is still picked.
        if (found == null && pointsOnly && items.length > 0) {
            found = items[0];
        }
        return makeItem(found, info);
    }

    /** The last drawn item at the point whose class (the kind of item) is the one given. */
    public ISelectedItem pick(final Point point, final EditorInfo info, final String itemClass) {
        final ItemInfo[] items = run(InformationProcessor.getPickingProcessor(pickArea(point)), info);
        for (int i = 0; i < items.length; i++) {
            // itemClass must not be null. An item with no class never matches.
            if (itemClass.equals(items[i].get(ItemInfo.CLASS_KEY))) {
                return makeItem(items[i], info);
            }
        }
        return makeItem(null, info);
    }

    /**
     * The item of the last drawn element in the lasso, with the cases of all its marks in the
     * lasso.
     */
    public ISelectedItem lassoPick(final Shape lasso, final EditorInfo info, final boolean pointsOnly) {
        if (lasso == null) {
            return makeItem(null, info);
        }
        final ItemInfo[] items = run(InformationProcessor.getPickingProcessor(lasso), info);
        ItemInfo found = null;
        for (int i = 0; i < items.length && found == null; i++) {
            // Only items that carry cases can take part in a lasso selection.
            if (items[i].get(ItemInfo.CASES_KEY) != null && (!pointsOnly || isPoint(items[i], info))) {
                found = items[i];
            }
        }
        if (found == null) {
            return makeItem(null, info);
        }
        // A sorted set drops duplicates. Marks with cases {4, 2} and {2, 7} give {2, 4, 7}.
        final TreeSet cases = new TreeSet();
        for (int i = 0; i < items.length; i++) {
            final int[] c = (int[]) items[i].get(ItemInfo.CASES_KEY);
            // Cases are gathered only from items of the same element as the one found.
            if (c != null && found.getId().equals(items[i].getId())) {
                for (int j = 0; j < c.length; j++) {
                    cases.add(Integer.valueOf(c[j]));
                }
            }
        }
        final int[] all = new int[cases.size()];
        int k = 0;
        for (final Object o : cases) {
            all[k++] = ((Integer) o).intValue();
        }
        // The cast holds because found is not null here. Type 3 makes the highlight match these
        // cases.
        final VESelectedItem item = (VESelectedItem) makeItem(found, info);
        item.setCases(all);
        item.setSelectionType(3);
        return item;
    }

    /** What the renderer knows of the item (of its part, when one is given), or null. */
    public ItemInfo getItemInfoById(final String id, final String part, final EditorInfo info) {
        final ItemInfo[] items;
        if (part != null) {
            final Map match = new HashMap();
            match.put(ItemInfo.PART_KEY, part);
            items = run(InformationProcessor.getInfoProcessor(id, match), info);
        } else {
            items = run(InformationProcessor.getInfoProcessor(id), info);
        }
        if (items.length == 0) {
            return null;
        }
        // Several drawn items are merged left to right into one info.
        ItemInfo merged = items[0];
        for (int i = 1; i < items.length; i++) {
            merged = ItemInfo.merge(merged, items[i]);
        }
        return merged;
    }

    /**
     * What the renderer knows of the item of the part, matching the values given too (its
     * part, its aesthetics), or null.
     */
    public ItemInfo getItemInfoById(final String id, final String part, final EditorInfo info, final Map values) {
        // The caller's map is copied, so it is not changed. values must not be null. A part given
        // here overrides any part in values.
        final Map match = new HashMap(values);
        if (part != null) {
            match.put(ItemInfo.PART_KEY, part);
        }
        final ItemInfo[] items = run(InformationProcessor.getInfoProcessor(id, match), info);
        if (items.length == 0) {
            return null;
        }
        ItemInfo merged = items[0];
        for (int i = 1; i < items.length; i++) {
            merged = ItemInfo.merge(merged, items[i]);
        }
        return merged;
    }

    /** What the renderer knows of the item's part drawn for the cases, or null. */
    public ItemInfo getItemInfoBy(final String id, final String part, final int[] cases, final EditorInfo info) {
        final Map match = new HashMap();
        // Null or no cases means no case filter.
        if (cases != null && cases.length > 0) {
            match.put(ItemInfo.CASES_KEY, cases);
        }
        return getItemInfoById(id, part, info, match);
    }

    /** Every item the renderer drew for the id. */
    public ItemInfo[] getItemInfosById(final String id, final EditorInfo info) {
        return run(InformationProcessor.getInfoProcessor(id), info);
    }

    /** Every item drawn for the id that matches the baseline's values. */
    public ItemInfo[] getInfo(final String id, final ItemInfo baseline, final EditorInfo info) {
        // baseline must not be null, and all of its values must match.
        final Map match = new HashMap(baseline.getAll());
        return run(InformationProcessor.getInfoProcessor(id, match), info);
    }

    /**
     * The data values (one per dimension) at the point of the chart, or null when the point is
     * in no coordinate system. With overlay, the last coordinate system drawn there is taken.
     */
    public String[] mapPointToData(final Point point, final EditorInfo info, final boolean overlay) {
        final ItemInfo[] items = run(InformationProcessor.getCoordinatesPickingProcessor(point), info);
        if (items.length == 0) {
            return null;
        }
        // With overlay, index 0 is taken (the last coordinate system drawn). Without it, the last
        // index is taken (the first drawn).
        final Object[] coords = (Object[]) items[overlay ? 0 : items.length - 1].get(ItemInfo.COORDINATES_KEY);
        if (coords == null) {
            return null;
        }
        final String[] units = new String[coords.length];
        for (int i = 0; i < coords.length; i++) {
            // A dimension with no value stays null, keeping each index tied to its dimension.
            units[i] = (coords[i] != null) ? coords[i].toString() : null;
        }
        return units;
    }

    private static boolean isPoint(final ItemInfo item, final EditorInfo info) {
        final VisualizationSpecification spec = info.getVisualizationSpecification();
        return spec != null && spec.getSpecification(item.getId()) instanceof PointSpecification;
    }

    /** Makes the selected item for what the renderer found. */
    private static ISelectedItem makeItem(final ItemInfo found, final EditorInfo info) {
        if (found == null) {
            // The empty result has no name, parent or cases. Callers test the name for null.
            return new VESelectedItem(null, null, null, 0);
        }
        String parent = null;
        final VisualizationSpecification spec = info.getVisualizationSpecification();
        final Specification s = (spec != null) ? spec.getSpecification(found.getId()) : null;
        if (s != null && s.getParent() != null) {
            parent = s.getParent().getId();
        }
        Rectangle2D bounds = null;
        final Shape[] shapes = (Shape[]) found.get(ItemInfo.SHAPE_KEY);
        if (shapes != null) {
            for (int i = 0; i < shapes.length; i++) {
                if (shapes[i] != null) {
                    bounds = (bounds == null) ? shapes[i].getBounds2D() : bounds.createUnion(shapes[i].getBounds2D());
                }
            }
        }
        final int[] sub = (int[]) found.get(ItemInfo.SUBPARTS_KEY);
        // Cases may be null. The subpart is the first one listed, or -1 when there is none.
        return new VESelectedItem(found.getId(), parent, (int[]) found.get(ItemInfo.CASES_KEY),
                (sub != null && sub.length > 0) ? sub[0] : -1, found, bounds);
    }
}
