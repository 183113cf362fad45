package com.qualara.vis.model.statistics.link;

import com.qualara.vis.model.DataSubset;
import com.qualara.vis.util.SMath;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Solves the traveling salesman problem using simulated annealing in N
 * dimensions. It will not find the optimal tour, but it should produce a very
 * reasonable polygram.
 * <p/>
 * The input is a row-major array in which each column represents a location
 * in N dimensions.
 */
class TravelingSalesman implements GeometricGraph {
    /**
     * Closes the tour by starting from the last point, so n points give n edges. For order {0,2,1}
     * the edges are [1,0], [0,2], [2,1].
     */
    public List findEdges(DataSubset subset) {
        double[][] baseData = subset.getData();
        int[] sequence = shortestPath(baseData);

        List result = new LinkedList();
        if (sequence.length > 1) {
            int from = sequence[sequence.length - 1];
            for (int i = 0; i < sequence.length; i++) {
                int to = sequence[i];
                result.add(new int[] { from, to });
                from = to;
            }
        }
        return result;
    }


    public boolean createsSinglePolygon() {
        return true;
    }


    public boolean createsTriangleMesh() {
        return false;
    }

    private static final double  ANNEALING_SCHEDULE   = 0.9;
    private static final int     MAX_TEMPERATURE_STEPS = 100;
    /**
     * Shared static state that shortestPath reseeds on each call, so concurrent calls interfere
     * with each other.
     */
    private static       Random  random;


    /**
     * Finds an ordering of points in the given NxP input matrix that results in
     * a very short total path that transports from point 0 through each other
     * point and back again.
     * @param pts NxP, where N is the number of dimensions and P the number of points
     * @return Ordering of points in input matrix
     */
    public static int[] shortestPath(final double[][] pts) {
        // Fewer than two dimensions or fewer than two points yields an empty ordering, and
        // findEdges then returns no edges.
        if (pts.length < 2 || pts[0].length < 2)
            return new int[0];

        // With fewer than four points every tour is the same and no segment can be chosen
        if (pts[0].length < 4)
            return initializePath(pts[0].length);

        // Reset the PRNG with a fixed seed:
        random = new Random(90125);

        int[] order = initializePath(pts[0].length);

        double temperature    = 0.5;
        // Cooling runs at most 100 times, multiplying the temperature by 0.9 each time. It stops
        // early once a whole temperature step accepts no change.
        for (int j = 0; j < MAX_TEMPERATURE_STEPS; j++) {
            if (!anneal(pts, order, temperature))
                break;
            temperature *= ANNEALING_SCHEDULE;
        }

        return order;
    }

    private static int[] initializePath(int count) {
        int[] itinerary = new int[count];
        for (int i = 0; i < count; i++)
            itinerary[i] = i;
        return itinerary;
    }

    /**
     * Attempts to find a shorter path by randomly changing the path. Makes very
     * large changes at high temperatures and smaller ones at lower
     * temperatures.
     * <p/>
     * Notation: [a] [a+1] [a+2] ... [b-1] [b] [b+1]
     * Path: ( P_0 P_1 P_2 ... P_n-1 P_n P_0): 0 is n
     * @param pts NxP matrix to use as multidimensional locations for points
     * @param itinerary current ordering of points in pts
     * @param t current temperature (larger = more open to accepting changes)
     * @return true if it was possible to make changes that would be okay under
     *         Boltzmann statistics at the current temperature.
     */
    private static boolean anneal(final double[][] pts, final int[] itinerary, final double t) {
        int successes = 0;
        // With 10 points there are 1000 attempts, and the step ends early after 100 accepted
        // moves.
        int maxAttempts = 100 * itinerary.length;
        int successLimit = maxAttempts / 10;
        for (int k = 0; k < maxAttempts; k++) {
            if (random.nextDouble() < 0.5){
                if (doTransport(pts, itinerary, t))
                    successes++;
            }else{
                if (doPathReversal(pts, itinerary, t))
                    successes++;
            }
            if (successes >= successLimit)
                return true;
        }
        return successes != 0;
    }


    /**
     * @return an array of six slots whose first two hold distinct random
     *         indices in range [0, count[ with at least three points not on the
     *         segment between them
     */
    private static int[] chooseSegment(int count) {
        int[] result = new int[6];
        do{
            result[0] = SMath.floor(count * random.nextDouble()); // range: [0, count[
            // The second index is drawn from count - 1 values and shifted past the first, so the
            // two always differ.
            result[1] = SMath.floor((count - 1) * random.nextDouble()); // range: [0, count-1[
            if (result[1] >= result[0])
                result[1]++;
        }while (pointsNotOnSegment(result[0], result[1], count) < 3);
        return result;
    }


    /** Counts the points from [i] to [j], both included. */
    private static int pointsBetween(int i, int j, int count) {
        // Wraps circularly. With count 10, i 8 and j 1 gives 4, namely 8, 9, 0 and 1.
        return 1 + (j - i + count) % count;
    }

    /**
     * Returns one more than the number of points outside the segment from [i]
     * to [j].
     */
    private static int pointsNotOnSegment(int i, int j, int count) {
        // With count 10, i 2 and j 5 gives 1 + 6 = 7, because six points lie outside the segment
        // 2..5.
        return 1 + (i - j + count - 1) % count;
    }

    /**
     * Reverses a segment of the itinerary if approved by boltzmann factor.
     * <p/>
     * This modifies itinerary:
     * <p/>
     * a _/         \_ b                 a---------- b
     * |                                 |
     * |                    changed to   |
     * |                                 |
     * a'\__________/ b'                 a'----------b'
     */
    private static boolean doPathReversal(final double[][] pts, int[] itinerary, double t) {
        int[] n = chooseSegment(itinerary.length);

        double de = reverseCost(pts, itinerary, n);

        if (approve(de, t)) {
            reverse(itinerary, n);
            return true;
        }
        return false;
    }

    /**
     * Changes the itinerary if approved by boltzmann factor. Operates by
     * re-routing a -> c and a' -> c' through new_a -> c and a' -> new_c' so b
     * and b' must be changed to accommodate where a -> c is finished.
     */
    private static boolean doTransport(final double[][] pts, int[] itinerary, double t) {
        int count = itinerary.length;
        int[] n = chooseSegment(count);

        int pointsNotOnSegment = pointsNotOnSegment(n[0], n[1], count);
        // The offset lies in [0, outside - 2), so n[2] stays clear of the segment and leaves n[3]
        // = n[2]+1 outside it as well.
        int randomOffset = SMath.floor(Math.abs(pointsNotOnSegment - 2) * random.nextDouble());
        n[2] = (n[1] + randomOffset) % count;
        double de = transportCost(pts, itinerary, count, n);

        if (approve(de, t)) {
            transport(itinerary, n);
            return true;
        }
        return false;
    }


    private static double reverseCost(final double[][] pts, int[] itinerary, int[] n) {
        int count = itinerary.length;
        // Writes the neighbours into n[2] and n[3]; reverse later reads only n[0] and n[1].
        n[2] = pointBefore(count, n[0]);
        n[3] = pointAfter(count, n[1]);

        // The two old edges at the segment ends are replaced by edges joining each end to the
        // opposite outside neighbour.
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
        // Half the segment length in swaps, walking inward from both ends with wrap-around. The
        // middle element of an odd-length segment stays in place.
        int nn = pointsBetween(n[0], n[1], count) / 2;
        int start = n[0];
        int end = n[1];
        for (int j = 0; j < nn; j++) {
            swap(itinerary, start, end);
            start = pointAfter(count, start);
            end = pointBefore(count, end);
        }
    }

    /**
     * Swaps the input indices in itinerary
     */
    private static void swap(int[] array, int index1, int index2) {
        int itmp = array[index1];
        array[index1] = array[index2];
        array[index2] = itmp;
    }


    private static double transportCost(double[][] pts, int[] itinerary, int count, int[] n) {
        // n[3..5] are the neighbours needed by transport, so this must run before transport is
        // called.
        n[3] = pointAfter(count, n[2]);
        n[4] = pointBefore(count, n[0]);
        n[5] = pointAfter(count, n[1]);

        // The three removed edges are end–after, start–before and n[2]–n[3]. They are replaced by
        // edges that insert the segment between n[2] and n[3] and close the gap it leaves.
        double de = -euclideanDistance(pts, itinerary[n[1]], itinerary[n[5]]);
        de -= euclideanDistance(pts, itinerary[n[0]], itinerary[n[4]]);
        de -= euclideanDistance(pts, itinerary[n[2]], itinerary[n[3]]);
        de += euclideanDistance(pts, itinerary[n[0]], itinerary[n[2]]);
        de += euclideanDistance(pts, itinerary[n[1]], itinerary[n[3]]);
        de += euclideanDistance(pts, itinerary[n[4]], itinerary[n[5]]);

        return de;
    }

    private static void transport(int[] itinerary, int[] n) {
        int count = itinerary.length;
        int[] jorder = new int[count];
        // The new order is the segment, then the points from n[3] to n[4], then from n[5] to n[2].
        // m1 + m2 + m3 must equal count for jorder to be filled.
        int m1 = pointsBetween(n[0], n[1], count);
        int m2 = pointsBetween(n[3], n[4], count);
        int m3 = pointsBetween(n[5], n[2], count);
        circularArrayCopy(itinerary, n[0], jorder, 0, m1);
        circularArrayCopy(itinerary, n[3], jorder, m1, m2);
        circularArrayCopy(itinerary, n[5], jorder, m1 + m2, m3);
        System.arraycopy(jorder, 0, itinerary, 0, count);
    }

    private static void circularArrayCopy(final int[] src, int srcPos, final int[] dest, int destPos, int length) {
        for (int j = 0; j < length; j++) {
            dest[(destPos + j) % dest.length] =
            src[(srcPos + j) % src.length];
        }
    }

    /**
     * @param de change in energy
     * @param t current temperature
     * @return true if the change is an improvement or is accepted by thermodynamics
     */
    private static boolean approve(double de, double t) {
        // Improvements are always accepted. A worse move of de 0.1 at t 0.5 is accepted with
        // probability exp(-0.2), about 0.82.
        if (de < 0)
            return true;
        return random.nextDouble() < Math.exp(-de / t);
    }

    /** @return the Euclidean distance between two points */
    private static double euclideanDistance(final double[][] x, int i1, int i2) {
        int n = x.length; //distance squared = x^2 + y^2 + ...
        double sum = 0;
        for (int j=0; j<n; j++) {
            double diff = x[j][i1] - x[j][i2];
            sum += diff * diff;
        }
        return Math.sqrt(sum);
    }


}
