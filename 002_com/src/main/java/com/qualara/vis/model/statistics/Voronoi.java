/*
 * Builds Voronoi cells for two-dimensional data by first computing a Delaunay triangulation one
 * site at a time, in the Bowyer–Watson manner. For each site, it removes the triangles whose
 * circumcircle contains the site and joins the boundary edges of the resulting cavity to the site.
 * Four far corner points and a large enclosing triangle are inserted so that the real points lie
 * well inside the triangulation. The circumcenter of each kept triangle becomes a Voronoi vertex.
 * For every real point, the circumcenters of its triangles are ordered by angle around it and
 * emitted as one polygon, tagged with the point's index as its case.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.exception.StatisticDimensionException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.PolygonSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.stats.SSort;

import java.util.ArrayList;
import java.util.List;

/**
 * Voronoi position statistic that generates a set of polygons that cover the original data points.
 * Polygons are only formed for two dimensions.
 */
public class Voronoi extends PositionStatistic {
    /**
     * Growth step for the boundary-edge list, and the multiplier for that list's initial capacity.
     */
    private static final int SIZE = 100;

    /**
     * Scale for the corner points, which sit 10 spans from the data minimum, and for the enclosing
     * triangle's vertex offsets.
     */
    private static final double FACTOR = 10.00;

    public Voronoi() {
        super(null, false, false);
    }

    @Override
    public SubGraph compute(DataSubset data, Scale[] scales, Double areaUnderCurve, Cases originalCases) throws VisualizationException {
        int dims = data.getDimensionCount();
        // Polygons are only formed for two dimensions.
        if (dims != 2)
            throw new StatisticDimensionException("voronoi", dims, 2, 2);
        // Data is laid out by dimension, then by point, so values[0].length is the number of
        // points.
        double[][] values = data.getData();

        // Row 0 holds each dimension's minimum; row 1 holds its maximum and, after the bounds
        // pass, its span.
        double[][] range = new double[2][dims];
        double max;
        int field;
        int[] idx = new int[3];

        int ndim1 = dims + 1;

        double dist, rnd;
        // One column per site: the real points, then four corner points, then the dims + 1
        // vertices of the enclosing triangle.
        double[][] sites = new double[dims][values[0].length + 4 + ndim1];

        for (int i = 0; i < sites.length; i++)
            System.arraycopy(values[i], 0, sites[i], 0, values[i].length);

        int ns = values[0].length; // The number of real points. Corner points are added later

        for (int i = 0; i < dims; i++) {
            range[0][i] = Double.POSITIVE_INFINITY;
            range[1][i] = Double.NEGATIVE_INFINITY;
        }

        // Column j is a vertex of the enclosing triangle in span units; for two dimensions the
        // columns are (50, -10), (-10, 50) and (-10, -10), since the diagonal is 10 * (3 * 2 - 1).
        double[][] simplex = new double[dims][ndim1];

        //SIMPLEX:
        for (int i = 0; i < dims; i++) {
            for (int j = 0; j < ndim1; j++)
                simplex[i][j] = -1. * FACTOR;

            simplex[i][i] = FACTOR * ((3 * dims) - 1);
        }

        //Find upper and lower bounds
        for (int i = 0; i < ns; i++) {
            for (int j = 0; j < dims; j++) {
                if (range[0][j] > sites[j][i])
                    range[0][j] = sites[j][i];
                if (range[1][j] < sites[j][i])
                    range[1][j] = sites[j][i];
            }
        }
        max = 0;
        for (int j = 0; j < dims; j++) { //alter range based on max
            range[1][j] -= range[0][j];
            if (max < range[1][j])
                max = range[1][j];
        }

        // Jitter amplitude: a largest span of 100 gives 1e-5, so each coordinate moves by at most
        // half that in either direction.
        max *= 0.0000001;

        // Jitter the sites slightly to avoid degenerate configurations
        for (int i = 0; i < ns; i++) {
            for (int j = 0; j < dims; j++) {
                sites[j][i] += max * (0.5 - Math.random());
            }
        }

        // Set up 4 corner points that span at 10 times the range
        sites[0][ns] = range[0][0] - FACTOR * range[1][0];
        // Example: x in 0..2 and y in 0..4 gives corners at (-20, 2), (1, 40), (20, 2) and (1,
        // -40).
        sites[1][ns] = range[0][1] + range[1][1] / 2;
        sites[0][ns + 1] = range[0][0] + range[1][0] / 2;
        sites[1][ns + 1] = range[0][1] + FACTOR * range[1][1];
        sites[0][ns + 2] = range[0][0] + FACTOR * range[1][0];
        sites[1][ns + 2] = range[0][1] + range[1][1] / 2;
        sites[0][ns + 3] = range[0][0] + range[1][0] / 2;
        sites[1][ns + 3] = range[0][1] - FACTOR * range[1][1];
        // ns now counts the corners too, so they are inserted into the triangulation like real
        // points; it is reduced by 4 again before output.
        ns += 4;

        //Move simplex points
        for (int i = 0; i < ndim1; i++) {
            for (int j = 0; j < dims; j++) {
                // Maps the span-unit vertices onto the data box; for example, x minimum 0 with
                // span 2 puts the first vertex at x = 100.
                sites[j][ns + i] = range[0][j] + simplex[j][i] * range[1][j];
            }
        }

        int loopFact = 1;

        // Computes dims factorial, which is 2 for two dimensions, used to size the edge list and
        // the triangle store.
        for (int j = 2; j < ndim1; j++)
            loopFact *= j;

        int tmpSize = 1 + (SIZE * loopFact);
        int[][] ended = new int[tmpSize][dims];
        // Triangle slot capacity; with 10 points ns is 14 here, giving 2 * (14 + 100) = 228 slots.
        int tetraCount = loopFact * (ns + (50 * loopFact));

        // Stack of free triangle slots: frelst[ifr] is the next slot to fill, and freeing a slot
        // decrements ifr and stores the slot there, so freed slots are reused first.
        int[] frelst = new int[tetraCount];

        for (int i = 0; i < frelst.length; i++)
            frelst[i] = i;

        int ifr, nfr;
        int[][] tetra = new int[tetraCount][ndim1];
        double[][] cir = new double[tetraCount][ndim1];

        // The first triangle is the enclosing one, made of the three sites after the corners; slot
        // 0 is in use, so ifr starts at 1.
        tetra[0][0] = ns;
        for (int i = 1; i < ndim1; i++)
            tetra[0][i] = tetra[0][i - 1] + 1;

        //Circumcenter of the 1st tetrahedron contains everything

        cir[0][dims] = Double.POSITIVE_INFINITY;

        for (int j = 0; j < dims; j++)
            cir[0][j] = 0.0;

        // Number of live triangles; deleted ones stay in the array, marked by a negative first
        // vertex.
        int ntetras = 1;
        ifr = 1;

        //Loop over each site
        for (int i = 0; i < ns; i++) {
            //Add site

            //Scan all tetrahedra and check each
            int lastadd = -1;
            field = -1;
            nfr = 0;

            // Visits exactly ntetras live triangles in slot order, skipping deleted slots.
            for (int j = 0; j < ntetras; j++) {
                field++;
                while (tetra[field][0] < 0) {
                    field++; //skip if negative
                }
                //Check if point is within circumsphere
                dist = 0.0;
                // Accumulates the squared distance from the circumcenter and stops as soon as it
                // exceeds the stored squared radius.
                boolean inside = true;
                for (int k = 0; k < dims; k++) {
                    rnd = sites[k][i] - cir[field][k];
                    dist += rnd * rnd;
                    if (dist > cir[field][dims]) {
                        inside = false;
                        break;
                    }
                }

                //If it is inside add edges to edge list
                if (inside) {
                    // The triangle is removed: its slot goes back on the free stack, and nfr
                    // counts it against the triangles this site adds.
                    nfr--;
                    ifr--;
                    frelst[ifr] = field;

                    //Create edges out of combinations of simplex points
                    for (int k = 0; k < ndim1; k++) {
                        boolean found = false;
                        // idx lists the vertex positions other than k in ascending order, giving
                        // the edge opposite vertex k; for example, k = 1 yields {0, 2}.
                        idx[0] = 0;
                        if (idx[0] == k)
                            idx[0] = idx[0] + 1;

                        for (int l = 1; l < dims; l++) {
                            idx[l] = idx[l - 1] + 1;
                            if (idx[l] == k)
                                idx[l] = idx[l] + 1;
                        }

                        //An edge already in the list is shared, so remove it
                        if (lastadd > dims - 1) {
                            int temp = lastadd;
                            for (int j2 = 0; j2 <= temp; j2++) {
                                boolean notend = false;

                                for (int l = 0; l < dims; l++) {
                                    if (tetra[field][idx[l]] != ended[j2][l]) {
                                        notend = true;
                                        break;
                                    }
                                }
                                if (notend)
                                    continue;
                                found = false;
                                System.arraycopy(ended[temp], 0, ended[j2], 0,
                                        dims);

                                lastadd--;
                                found = true;
                                break;
                            }
                        }

                        if (!found) {
                            lastadd++;

                            // Grows the edge list to SIZE entries beyond the current need, copying
                            // the existing rows.
                            if (lastadd >= tmpSize) {
                                int tempsize = tmpSize;
                                tmpSize = lastadd + SIZE;

                                int[][] tempt = new int[tmpSize][dims];
                                System.arraycopy(ended, 0, tempt, 0, tempsize);
                                ended = tempt;
                            }

                            for (int l = 0; l < dims; l++)
                                ended[lastadd][l] = tetra[field][idx[l]];

                        }
                    }
                    // Marks the slot deleted only after its edges are recorded, since they are
                    // read from tetra[field].
                    tetra[field][0] = -1;
                }
            }

            //The next part of the code creates new tetrahedra by linking
            //edges to the site
            //Each tetra has a site + edge
            for (field = 0; field <= lastadd; field++) {
                //Build the linear system for the circumcenter of edge + site
                for (int j = 0; j < dims; j++) {
                    // simplex is reused as scratch: row j is the perpendicular bisector of edge
                    // vertex v and site s, (v - s)·c = (v - s)·(v + s) / 2, with the right-hand
                    // side in column dims.
                    simplex[j][dims] = 0.0;
                    int vertex = ended[field][j];
                    //Add distances and store it
                    for (int k = 0; k < dims; k++) {
                        simplex[j][k] = sites[k][vertex] - sites[k][i];
                        simplex[j][dims] += simplex[j][k] * (sites[k][vertex] + sites[k][i]) / 2.0;
                    }
                }

                //Solve for the circumcenter in 2 or 3 dimensions
                if (dims < 3) {
                    // Cramer's rule on the 2x2 system, with dist as its determinant; the
                    // circumcenter goes into the next free slot, frelst[ifr].
                    dist = simplex[0][0] * simplex[1][1] - simplex[1][0] * simplex[0][1];
                    cir[frelst[ifr]][0] = (simplex[0][dims] * simplex[1][1] - simplex[1][dims]
                            * simplex[0][1])
                            / dist;
                    cir[frelst[ifr]][1] = (simplex[0][0] * simplex[1][dims] - simplex[1][0]
                            * simplex[0][dims])
                            / dist;
                } else {
                    dist = simplex[0][0]
                            * (simplex[1][1] * simplex[2][2] - simplex[2][1] * simplex[1][2])
                            - simplex[0][1]
                            * (simplex[1][0] * simplex[2][2] - simplex[2][0] * simplex[1][2])
                            + simplex[0][2]
                            * (simplex[1][0] * simplex[2][1] - simplex[2][0] * simplex[1][1]);
                    cir[frelst[ifr]][0] = (simplex[0][dims]
                            * (simplex[1][1] * simplex[2][2] - simplex[2][1] * simplex[1][2])
                            - simplex[0][1]
                            * (simplex[1][dims] * simplex[2][2] - simplex[2][dims]
                            * simplex[1][2])
                            + simplex[0][2]
                            * (simplex[1][dims] * simplex[2][1] - simplex[2][dims]
                            * simplex[1][1]))
                            / dist;
                    cir[frelst[ifr]][1] = (simplex[0][0]
                            * (simplex[1][dims] * simplex[2][2] - simplex[2][dims]
                            * simplex[1][2])
                            - simplex[0][dims]
                            * (simplex[1][0] * simplex[2][2] - simplex[2][0] * simplex[1][2])
                            + simplex[0][2]
                            * (simplex[1][0] * simplex[2][dims] - simplex[2][0]
                            * simplex[1][dims]))
                            / dist;
                    cir[frelst[ifr]][2] = (simplex[0][0]
                            * (simplex[1][1] * simplex[2][dims] - simplex[2][1]
                            * simplex[1][dims])
                            - simplex[0][1]
                            * (simplex[1][0] * simplex[2][dims] - simplex[2][0]
                            * simplex[1][dims])
                            + simplex[0][dims]
                            * (simplex[1][0] * simplex[2][1] - simplex[2][0] * simplex[1][1]))
                            / dist;

                }

                // Stores the squared radius measured from the new site and copies the edge
                // vertices, with the site as the last vertex.
                cir[frelst[ifr]][dims] = 0.0;
                for (int j = 0; j < dims; j++) {
                    rnd = sites[j][i] - cir[frelst[ifr]][j];
                    cir[frelst[ifr]][dims] += rnd * rnd;
                    tetra[frelst[ifr]][j] = ended[field][j];
                }
                tetra[frelst[ifr]][dims] = i;

                // Pops the slot just filled from the free stack.
                ifr++;
                nfr++;
            }
            // Net change in triangles: a one-triangle cavity leaves 3 edges, so 3 new triangles
            // minus 1 removed adds 2.
            ntetras += nfr;
        }

        int field1 = 0;
        int[][] tetras;

        // Back to the real point count, so indices of ns and above are corners or
        // enclosing-triangle vertices.
        ns -= 4;
        field = -1;

        tetras = new int[ntetras][ndim1];
        int setPos = 0;

        List circumvectors = new ArrayList(ntetras);

        for (int i = 0; i < ntetras; i++) {
            field++;
            while (tetra[field][0] < 0) field++; //skip neg's

            // Keeps a triangle only when its first stored vertex is a real point; its circumcenter
            // becomes the Voronoi vertex at index setPos.
            if (tetra[field][field1] < ns) {
                System.arraycopy(tetra[field], 0, tetras[setPos], 0, ndim1);

                double[] addVector = cir[field];
                circumvectors.add(addVector);

                setPos++;
            }
        }

        // Transposes the kept circumcenters into one row per dimension, dropping the squared
        // radius in the last slot.
        double[][] circums = new double[dims][setPos];
        for (int j = 0; j < circumvectors.size(); j++) {
            double[] c = (double[]) circumvectors.get(j);
            for (int k = 0; k < c.length - 1; k++)
                circums[k][j] = c[k];
        }

        // For each real point, the indices of the kept triangles that contain it; the array grows
        // by one copy per triangle.
        int[][] polys = new int[ns][0];
        for (field1 = 0; field1 < setPos; field1++) {
            for (int i = 0; i < ndim1; i++) {
                int point = tetras[field1][i];
                if (point < ns) {
                    int tempSize = polys[point].length;
                    int[] ntetras1 = new int[tempSize + 1];
                    System.arraycopy(polys[point], 0, ntetras1, 0, polys[point].length);
                    ntetras1[ntetras1.length - 1] = field1;
                    polys[point] = ntetras1;
                }
            }
        }

        // Use arrays to store the x/y coordinates of each circumvector and their case association
        int numPoints = 0;
        if (dims == 2) {
            // Now form 2-D polygons
            for (int i = 0; i < ns; i++) {
                // Get the size of the polygon
                int num = polys[i].length;
                numPoints += num;
                double[] sortedPoly = new double[num];
                double[] angles = new double[num];

                // Compute angle for each circumvector from nucleus
                for (int j = 0; j < num; j++) {
                    int index = polys[i][j];
                    double x = circums[0][index] - sites[0][i];
                    double y = circums[1][index] - sites[1][i];
                    // Angle of the circumcenter around the jittered site, used only as a sort key.
                    angles[j] = Math.atan2(x, y);
                    sortedPoly[j] = index;
                }

                double[][] doubles = {angles, sortedPoly};
                // Sorts on the angle row; sortedPoly is then read back as the new vertex order, so
                // it must be reordered together with the angles.
                SSort.doubleMatrixSort(doubles, 0);

                for (int j = 0; j < num; j++) {
                    int index = (int) sortedPoly[j];
                    polys[i][j] = index;
                }
            }
        }

        // Flattens all polygons into one coordinate list; numPoints is the total vertex count, and
        // cases[pos] holds the owning point's index so each vertex maps to its polygon.
        double[][] result = new double[2][numPoints];
        int[] cases = new int[numPoints];
        int pos = 0;
        for (int i = 0; i < polys.length; i++) {
            int[] poly = polys[i];
            for (int j = 0; j < poly.length; j++) {
                int index = poly[j];
                result[0][pos] = circums[0][index];
                result[1][pos] = circums[1][index];
                cases[pos] = i;
                pos++;
            }
        }

        // One polygon per real point, in input order.
        return new PolygonSubGraph(result, null, Cases.makeCasesForExactMapping(cases), polys.length);
    }
}
