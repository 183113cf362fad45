/*
 * Collects rows of category and numeric values, grouped by exact category combination, and shrinks
 * them to a target count by fusing close pairs. Before any reduction, addRow keeps every row,
 * counts it and widens the metric ranges. After reduceTo completes, new rows are merged into an
 * existing group instead of being counted. Values folded into "[OTHER]" are remembered per column
 * and replaced on later rows. reduceTo repeatedly picks the cheapest group-to-group pairs from a
 * cached set and row-to-row pairs from each group, fusing them until size reaches the target.
 * copyIntoArrays then writes the groups out column by column.
 */
package com.qualara.vis.util.rowreduction;

import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of IBM\r\n\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n\r\n")
public class NearestNeighborStore {
    private final int maxSize;
    /**
     * Key and value are the same instance, so looking up an equal category vector returns the
     * canonical group that holds the rows.
     */
    private final Map<RRCategories, RRCategories> data = new HashMap<RRCategories, RRCategories>();
    /**
     * Cached closest group pairs; set to null by every group merge so that it is rebuilt.
     */
    private TreeSet<RRMergeCandidate> categoryMergeCandidates;
    private final NNMetric info;
    /**
     * Number of numeric rows across all groups; it rises in addRowAllowingGrowth and falls by one
     * for each fused row pair.
     */
    private int size = 0;
    /**
     * For each category column, the original values that have been absorbed into "[OTHER]".
     */
    private final Set[] mergedCategoryValues;
    /**
     * Set when reduceTo finishes its loop; from then on rows are merged rather than added.
     */
    private boolean addOnlyMode;

    public NearestNeighborStore(int initSize, int maxSize, int catCount, int numCount) {
        this.maxSize = maxSize;
        info = new NNMetric(catCount, numCount);
        mergedCategoryValues = new Set[catCount];
        for (int i = 0; i < mergedCategoryValues.length; ++i) {
            mergedCategoryValues[i] = new HashSet();
        }
    }

    /**
     * The caller's categories array is changed in place when a value has already been merged away.
     */
    public void addRow(String[] categories, double[] numerics) {
        for (int i = 0; i < categories.length; ++i) {
            if (mergedCategoryValues[i].contains(categories[i])) {
                categories[i] = "[OTHER]";            //$NON-NLS-1$
            }
        }
        if (addOnlyMode) {
            addRowViaMerge(categories, numerics);
        } else {
            addRowAllowingGrowth(categories, numerics);
        }
    }

    /**
     * size and ranges are left unchanged on this path; the row is absorbed into a group.
     */
    private void addRowViaMerge(String[] categories, double[] numerics) {
        RRCategories cat = new RRCategories(categories);
        RRCategories owner = data.get(cat);
        if (null == owner) {
            // The temporary group wraps the new row so that distance has numbers to compare; the
            // unseen combination is then fused with the closest existing group.
            owner = merge(cat, getClosest(new RRCategories(categories, new RRRows(numerics))));
        }
        owner.addViaMerge(numerics, info);
    }

    /**
     * A linear scan in which the first of several equal distances wins; returns null when there
     * are no groups.
     */
    private RRCategories getClosest(final RRCategories cat) {
        RRCategories closest = null;
        double bestDist = Double.MAX_VALUE;
        for (RRCategories test : data.values()) {
            double dist = cat.distance(test, info);
            if (dist < bestDist) {
                bestDist = dist;
                closest = test;
            }
        }
        return closest;
    }

    private void addRowAllowingGrowth(String[] categories, double[] numerics) {
        RRCategories cat = new RRCategories(categories);
        RRCategories owner = data.get(cat);
        if (null == owner) {
            // A new combination becomes its own map key and value.
            cat.addRow(numerics);
            data.put(cat, cat);
        } else {
            owner.addRow(numerics);
        }
        info.modifyRanges(numerics);
        ++size;
    }

    public int size() {
        return size;
    }

    /**
     * Each pass sets a step of at least the remaining excess, 1% of size, and 3. With size 1000,
     * target 995 gives 5, which is raised to 10.
     */
    public void reduceTo(int newSize) {
        if (size() <= newSize) {
            return;
        }
        while (size > newSize) {
            int step = size - newSize;
            if (step < size / 100) {
                step = size / 100;
            }
            if (step < 3) {
                step = 3;
            }

            // try to eliminate step with first iteration, then increase step as necessary by so much each time
            TreeSet<RRMergeCandidate> candidates = new TreeSet<RRMergeCandidate>();
            if (null == categoryMergeCandidates) {
                makeCategoryMergeCandidates(step);
            }
            // Takes at most step group pairs, the first in the cached set's order.
            if (categoryMergeCandidates.size() <= step) {
                candidates.addAll(categoryMergeCandidates);
            } else {
                Iterator<RRMergeCandidate> it = categoryMergeCandidates.iterator();
                for (int i = 0; i < step; ++i) {
                    candidates.add(it.next());
                }
            }
            assert candidates.size() <= step;
            // The bound is unlimited while fewer than step candidates exist, and otherwise the
            // distance of the last kept one; each group's rows receive it and return an updated
            // bound.
            double max = candidates.size() < step ? Double.MAX_VALUE : candidates.last().d;
            for (RRCategories categories : data.values()) {
                max = categories.getNumbers().addMergeCandidates(candidates, info, max, step);
            }
            // Maps each row or group already consumed in this pass to the fused result that
            // replaced it.
            Map<RRNumericRow, RRNumericRow> convertTo = new HashMap<RRNumericRow, RRNumericRow>();
            Map<RRCategories, RRCategories> convertToCat = new HashMap<RRCategories, RRCategories>();
            doLookForCategoryMerge:
            for (RRMergeCandidate mergeCandidate : candidates) {
                if (candidates.size() == 0) {
                    // no candidates left, bail out
                    return;
                } else if (mergeCandidate.isCategory) {
                    RRCategories a = mergeCandidate.getACat();
                    RRCategories b = mergeCandidate.getBCat();
                    RRCategories aLink = convertToCat.get(a);
                    RRCategories bLink = convertToCat.get(b);
                    // Two untouched groups are fused directly. If one side was already fused, the
                    // other joins the fused result only if it is still within max, and earlier
                    // links are redirected to the new result.
                    if (null == aLink && null == bLink) {
                        RRCategories fuse = merge(a, b);
                        convertToCat.put(a, fuse);
                        convertToCat.put(b, fuse);
                    } else if (null == aLink && a.distance(bLink, info) <= max) {
                        RRCategories fuse = merge(a, bLink);
                        remap(convertToCat, bLink, fuse);
                        convertToCat.put(a, fuse);
                    } else if (null == bLink && b.distance(aLink, info) <= max) {
                        RRCategories fuse = merge(b, aLink);
                        remap(convertToCat, aLink, fuse);
                        convertToCat.put(b, fuse);
                    }
                    // The pass ends after one group candidate, merged or not, and size is not
                    // changed here; the next pass rebuilds candidates against the changed groups.
                    break doLookForCategoryMerge;
                } else {
                    RRNumericRow a = mergeCandidate.getANum();
                    RRNumericRow b = mergeCandidate.getBNum();
                    RRNumericRow aLink = convertTo.get(a);
                    RRNumericRow bLink = convertTo.get(b);
                    // the point of running through candidates again is to make sure the distance matches the link and also
                    // to make sure that the links and candidates match at the end of the loop
                    if (null == aLink && null == bLink) {
                        RRNumericRow fuse = mergeCandidate.getNumOwner().merge(a, b);
                        convertTo.put(a, fuse);
                        convertTo.put(b, fuse);
                        // Each successful row fuse removes exactly one row.
                        --size;
                    } else if (null == aLink && info.distance(a.values, bLink.values, a.weight, bLink.weight) <= max) {
                        RRNumericRow fuse = mergeCandidate.getNumOwner().merge(a, bLink);
                        remap(convertTo, bLink, fuse);
                        convertTo.put(a, fuse);
                        --size;
                    } else if (null == bLink && info.distance(b.values, aLink.values, b.weight, aLink.weight) <= max) {
                        RRNumericRow fuse = mergeCandidate.getNumOwner().merge(b, aLink);
                        remap(convertTo, aLink, fuse);
                        convertTo.put(b, fuse);
                        --size;
                    }
                    // Stops as soon as the target is reached, leaving the remaining candidates
                    // unused.
                    if (size == newSize) {
                        break doLookForCategoryMerge;
                    }
                }
            }
            int chk = 0;
            for (RRCategories categories : data.values()) {
                chk += categories.getNumbers().size();
            }
            if (chk != size) {
                chk = chk;
            }
        }
        // Reached only after the loop, not on the early return taken when size is already at or
        // below the target.
        addOnlyMode = true;
    }

    /**
     * Example: column values "x" and "y" fuse to "[OTHER]", so both are recorded and later rows
     * carrying "x" or "y" are rewritten to "[OTHER]".
     */
    private RRCategories merge(RRCategories a, RRCategories b) {
        RRCategories fuse = RRCategories.merge(a, b);
        for (int i = 0; i < mergedCategoryValues.length; ++i) {
            if ("[OTHER]".equals(fuse.strings[i])) {
                if (!"[OTHER]".equals(a.strings[i])) {
                    mergedCategoryValues[i].add(a.strings[i]);
                }
                if (!"[OTHER]".equals(b.strings[i])) {
                    mergedCategoryValues[i].add(b.strings[i]);
                }
            }
        }
        data.remove(a);
        data.remove(b);
        data.put(fuse, fuse);
        categoryMergeCandidates = null;
        return fuse;
    }

    /**
     * The inner loop stops when it reaches a itself, so each unordered pair is visited once. The
     * first step pairs are kept freely; after that each new pair is added, the largest is dropped,
     * and max follows the largest pair still kept.
     */
    private void makeCategoryMergeCandidates(int step) {
        categoryMergeCandidates = new TreeSet<RRMergeCandidate>();
        double max = Double.MAX_VALUE;
        int count = 0;
        for (RRCategories a : data.values()) {
            for (RRCategories b : data.values()) {
                if (a.equals(b)) {
                    break;
                } else {
                    double dist = a.distance(b, info);
                    if (dist < max) {
                        if (count < step) {
                            categoryMergeCandidates.add(new RRMergeCandidate(a, b, dist));
                            ++count;
                        } else {
                            categoryMergeCandidates.add(new RRMergeCandidate(a, b, dist));
                            categoryMergeCandidates.remove(categoryMergeCandidates.last());
                            max = categoryMergeCandidates.last().d;
                        }
                    }
                }
            }
        }
    }

    /**
     * Points every key that mapped to the old link at the fused row, so each link stays one hop;
     * the keys are gathered before updating.
     */
    private void remap(final Map<RRNumericRow, RRNumericRow> map, RRNumericRow bLink, final RRNumericRow fuse) {
        List<RRNumericRow> keys = new LinkedList<RRNumericRow>();
        for (Map.Entry<RRNumericRow, RRNumericRow> e : map.entrySet()) {
            if (e.getValue() == bLink) {
                keys.add(e.getKey());
            }
        }
        for (RRNumericRow key : keys) {
            map.put(key, fuse);
        }
    }

    private void remap(final Map<RRCategories, RRCategories> map, RRCategories bLink, final RRCategories fuse) {
        List<RRCategories> keys = new LinkedList<RRCategories>();
        for (Map.Entry<RRCategories, RRCategories> e : map.entrySet()) {
            if (e.getValue() == bLink) {
                keys.add(e.getKey());
            }
        }
        for (RRCategories key : keys) {
            map.put(key, fuse);
        }
    }

    /**
     * Each group fills a contiguous block of its k rows, with cats indexed by column then row;
     * groups holding 3 and 2 rows give rows 0–2 and 3–4, in the map's iteration order. The arrays
     * must hold size rows.
     */
    public void copyIntoArrays(String[][] cats, double[][] nums, double[] weights) {
        assert weights.length == size;
        int j = 0;
        for (RRCategories owner : data.values()) {
            RRRows numbers = owner.getNumbers();
            int k = numbers.size();
            for (int i = 0; i < cats.length; ++i) {
                Arrays.fill(cats[i], j, j + k, owner.getValue(i));
            }
            numbers.copyIntoArrays(nums, weights, j);
            j += k;
        }
    }
}
