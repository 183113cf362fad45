package com.qualara.vis.util.stats;

import com.qualara.vis.util.SMath;

import java.util.Random;

/**
 * Approximates the traveling salesman problem: looks for a short
 * path through the points by simulated annealing.
 */
public class TSP {
    /**
     * Temperature multiplier per stage: 0.5, then 0.45, 0.405 and so on.
     */
    private static final double ANNEALING_SCHEDULE = 0.9D;
    private static final int MAX_TEMPERATURE_STEPS = 100;
    private static Random random;

    private TSP() {
    }

    /**
     * Computes the shortest path for traversal.<br><br>
     * Computing the shortest path generally starts with an initial guess, and then makes a guess whether to accept a changed path. That guess
     * randomly accepts a new path with a greater length in order to avoid convergence and local optima.
     */
    public static int[] shortestPath(double[][] pts) {
        // A path needs at least two dimensions and two points. Otherwise an empty order is
        // returned, not a trivial one.
        if (pts.length < 2 || pts[0].length < 2) {
            return new int[0];
        }
        // Fixed seed, so the same points always give the same path. The static field means
        // concurrent calls interfere.
        random = new Random(90125L);
        int[] order = initializePath(pts[0].length);
        // With three points or fewer every cyclic order has the same length.
        if (order.length < 4) {
            return order;
        }
        double temperature = 0.5D;

        for (int j = 0; j < MAX_TEMPERATURE_STEPS; j++) {
            // Stops early once a whole stage accepts no move.
            if (!anneal(pts, order, temperature)) {
                return order;
            }
            temperature *= ANNEALING_SCHEDULE;
        }
        return order;
    }

    /**
     * produces an initial guess as to the value of the shortest path.
     */
    private static int[] initializePath(int count) {
        int[] itinerary = new int[count];

        for (int i = 0; i < count; i++) {
            itinerary[i] = i;
        }
        return itinerary;
    }

    /**
     * Swap selected perturbations until a satisfactory second guess as to the value of the shortest path.
     */
    private static boolean anneal(double[][] pts, int[] itinerary, double t) {
        int successes = 0;
        // 100 tries per point; a stage ends once 10 of those per point, 10% of tries, are
        // accepted.
        int maxAttempts = 100 * itinerary.length;
        int successLimit = maxAttempts / 10;

        for (int k = 0; k < maxAttempts; k++) {
            if (random.nextDouble() < 0.5D) {
                if (doTransport(pts, itinerary, t)) {
                    successes++;
                }
            } else if (doPathReversal(pts, itinerary, t)) {
                successes++;
            }
            if (successes >= successLimit) {
                return true;
            }
        }
        return successes != 0;
    }

    /**
     * selects the segments of interest, in which pairs of points determines a path along the boundary of the permutation. The selected modification is
     * one that we hope might improve the path length. The selected transformation accepts three random integer subscripts.
     *
     * @param count The number of points.
     * @return 6 indices, (three points, or 6 index points)
     */
    private static int[] chooseSegment(int count) {
        // Picks a circular segment from result[0] to result[1] that leaves at least 3 points
        // outside it. With count 3 or less, this loop cannot end.
        int[] result = new int[6];
        do {
            result[0] = SMath.floor(count * random.nextDouble());
            result[1] = SMath.floor((count - 1) * random.nextDouble());
            if (result[1] >= result[0]) { // Skip past the start so the end differs from it
                result[1]++;
            }
        } while (pointsNotOnSegment(result[0], result[1], count) < 3);
        return result;
    }

    private static int pointsNotOnSegment(int start, int end, int count) {
        // The number of positions from end around to start, counting both ends.
        return 1 + (start - end + count - 1) % count;
    }

    private static int pointsBetween(int start, int end, int count) {
        // One more than the circular distance from start to end, counting both endpoints. For
        // start = 5, end = 1 and count = 8, this gives 5.
        return 1 + (end - start + count) % count;
    }

    private static boolean doPathReversal(double[][] pts, int[] itinerary, double t) {
        int[] n = chooseSegment(itinerary.length);
        double de = reverseCost(pts, itinerary, n);
        if (approve(de, t)) {
            reverse(itinerary, n);
            return true;
        }
        return false;
    }

    private static boolean doTransport(double[][] pts, int[] itinerary, double t) {
        int count = itinerary.length;
        int[] n = chooseSegment(count);
        int noSeg = pointsNotOnSegment(n[0], n[1], count);
        // n[2] is placed just after the segment end, among the points outside the segment.
        int randomOffset = SMath.floor(Math.abs(noSeg - 2) * random.nextDouble());
        n[2] = (n[1] + randomOffset) % count;
        double de = transportCost(pts, itinerary, count, n);
        if (approve(de, t)) {
            transport(itinerary, n);
            return true;
        }
        return false;
    }

    /**
     * Change in length when reversing n[0]..n[1]: the edges prev–n0 and n1–next are replaced by
     * n0–next and n1–prev.
     */
    private static double reverseCost(double[][] pts, int[] itinerary, int[] n) {
        int count = itinerary.length;
        // Fills n[2] and n[3] as side effects; reverse relies only on n[0] and n[1].
        n[2] = pointBefore(count, n[0]);
        n[3] = pointAfter(count, n[1]);
        double de = -euclideanDistance(pts, itinerary[n[0]], itinerary[n[2]]);
        de -= euclideanDistance(pts, itinerary[n[1]], itinerary[n[3]]);
        de += euclideanDistance(pts, itinerary[n[0]], itinerary[n[3]]);
        de += euclideanDistance(pts, itinerary[n[1]], itinerary[n[2]]);
        return de;
    }

    private static int pointAfter(int count, int index) {
        return (index + 1) % count;
    }

    private static int pointBefore(int count, int index) {
        return (index - 1 + count) % count;
    }

    private static void reverse(int[] itinerary, int[] n) {
        int count = itinerary.length;
        // Swaps from both ends inward; the middle element of an odd-length segment stays put.
        int nn = pointsBetween(n[0], n[1], count) / 2;
        int start = n[0];
        int end = n[1];

        for (int j = 0; j < nn; j++) {
            swap(itinerary, start, end);
            start = pointAfter(count, start);
            end = pointBefore(count, end);
        }
    }

    private static void swap(int[] array, int index1, int index2) {
        int itmp = array[index1];
        array[index1] = array[index2];
        array[index2] = itmp;
    }

    /**
     * Change in length when moving the segment n[0]..n[1] to sit between n[2] and n[3]. Stores its
     * neighbours in n[3..5] for transport to use.
     */
    private static double transportCost(double[][] pts, int[] itinerary, int count, int[] n) {
        n[3] = pointAfter(count, n[2]);
        n[4] = pointBefore(count, n[0]);
        n[5] = pointAfter(count, n[1]);
        double de = -euclideanDistance(pts, itinerary[n[1]], itinerary[n[5]]);
        de -= euclideanDistance(pts, itinerary[n[0]], itinerary[n[4]]);
        de -= euclideanDistance(pts, itinerary[n[2]], itinerary[n[3]]);
        de += euclideanDistance(pts, itinerary[n[0]], itinerary[n[2]]);
        de += euclideanDistance(pts, itinerary[n[1]], itinerary[n[3]]);
        de += euclideanDistance(pts, itinerary[n[4]], itinerary[n[5]]);
        return de;
    }

    /**
     * Rebuilds the path as the segment, then n3..n4, then n5..n2, written from index 0. The tour
     * is a cycle, so rotating it does not change its length.
     */
    private static void transport(int[] itinerary, int[] n) {
        int count = itinerary.length;
        int[] jorder = new int[count];
        int m1 = pointsBetween(n[0], n[1], count);
        int m2 = pointsBetween(n[3], n[4], count);
        int m3 = pointsBetween(n[5], n[2], count);

        circularArrayCopy(itinerary, n[0], jorder, 0, m1);
        circularArrayCopy(itinerary, n[3], jorder, m1, m2);
        circularArrayCopy(itinerary, n[5], jorder, m1 + m2, m3);

        System.arraycopy(jorder, 0, itinerary, 0, count);
    }

    private static void circularArrayCopy(int[] src, int srcPos, int[] dest, int destPos, int length) {
        for (int j = 0; j < length; j++) {
            dest[(destPos + j) % dest.length] = src[(srcPos + j) % src.length];
        }
    }

    /**
     * Metropolis rule: a shorter path is always accepted; a longer one is accepted with
     * probability exp(-de/t). For de = 0.1 and t = 0.5, this is about 0.82.
     */
    private static boolean approve(double de, double t) {
        if (de < 0.0D) {
            return true;
        }
        return random.nextDouble() < Math.exp(-de / t);
    }

    private static double euclideanDistance(double[][] x, int i1, int i2) {
        int n = x.length;

        double sum = 0.0D;
        for (int j = 0; j < n; j++) {
            double diff = x[j][i1] - x[j][i2];
            sum += diff * diff;
        }
        return Math.sqrt(sum);
    }

}          // End of class TSP.
