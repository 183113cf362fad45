/*
 * Builds a triangulated surface over the x and z coordinates of a data subset and turns each
 * triangle into a closed four-point polygon that carries the cases of its three corners. compute
 * pads missing dimensions with 0.5, then picks single-row or paired-row handling. Both paths scale
 * x and z to canonical coordinates and fall back to a sorted point or interval graph when the
 * valid points lie on one line; otherwise they call triangulate, an incremental Bowyer–Watson
 * Delaunay routine. triangulate returns triangles as index triples into the columns of its input,
 * which the callers map back to rows of the original data. insideCircumCircle is its point test
 * against a cached centre and squared radius.
 */
package com.qualara.vis.model.statistics;

import com.qualara.vis.model.Cases;
import com.qualara.vis.model.DataSubset;
import com.qualara.vis.model.scales.Scale;
import com.qualara.vis.model.subgraph.IntervalSubGraph;
import com.qualara.vis.model.subgraph.PointSubGraph;
import com.qualara.vis.model.subgraph.PolygonSubGraph;
import com.qualara.vis.model.subgraph.SubGraph;
import com.qualara.vis.util.IntList;
import com.qualara.vis.util.SGeometry;
import com.qualara.vis.util.SMath;
import com.qualara.vis.util.stats.Smooth;

import java.util.Arrays;
import java.util.Random;

/**
 * Stateless statistic reached through the shared INSTANCE; the private constructor stops other
 * code creating more.
 */
public final class Triangulate extends PositionStatistic {
    private Triangulate() {
        super(INITIALIZE_NONE, false, true);
    }
    
    /**
     * Row 0 is used as x, row 1 as y and row 2 as z. y only decides which rows enter the
     * collinearity test and is copied into the output; the triangle layout comes from x and z
     * alone.
     */
    public SubGraph compute(DataSubset data, Scale[] scales,
                            Double areaUnderCurve, Cases originalCases) {
        // Missing dimensions are filled with the constant 0.5 so that in[2] always exists. For
        // example, x,y data gains z = 0.5 on every row, which puts all points on one line in the
        // x–z plane.
        if (data.getDimensionCount() < 3) data = fillDimensions(data, 3, 0.5f);
        if (data.areCoordsInPairs())
            return computeForPairs(data, scales, areaUnderCurve, originalCases);
        return computeForSingles(data, scales, areaUnderCurve, originalCases);
    }
    
    /**
     * Existing data and string columns are reused by reference, not copied. Each added column is a
     * new array of getLength() entries filled with v, and its string column stays null. Weights
     * and cases pass through unchanged.
     */
    private DataSubset fillDimensions(DataSubset data, int dims, float v) {
        double[][] d = new double[dims][];
        String[][] s = data.getStrings() == null ? null : new String[dims][];
        for (int i = 0; i < d.length; i++) {
            if (i < data.getDimensionCount()) {
                d[i] = data.getData()[i];
                if (s != null) s[i] = data.getStrings()[i];
            }
            else {
                d[i] = new double[data.getLength()];
                Arrays.fill(d[i], v);
            }
        }
        return new DataSubset(d, s, data.getWeights(), data.getCases());
    }
    
    private SubGraph computeForSingles(DataSubset data, Scale[] scales,
                                       Double areaUnderCurve, Cases originalCases) {
        double[][] in = data.getData();
        Cases lineCases = data.getCases();
        
        // Only rows with a valid y take part in the collinearity test, so the first array is sized
        // by their count.
        int length = countValid(in[1]);
        double[][] out = new double[2][length];
        for (int i = 0, j = 0; i < in[1].length; i++) {
            double y = in[1][i];
            if (SMath.isValid(y)) {
                out[0][j] = in[0][i];
                out[1][j] = in[2][i];
                j++;
            }
        }
        
        // Scaling before the test means collinearity is judged in canonical coordinates rather
        // than raw data units.
        scale(out, scales);
        
        // No triangle can be formed from points on a single line, so the rows along that line are
        // returned as points instead.
        if (SGeometry.collinear(out))
            return getCollinearSubset(data, in, lineCases);

        // The second pass takes every row, including those with invalid y, because triangle
        // indices must map one-to-one onto rows of in.
        length = in[0].length;
        out = new double[2][length];
        for (int i = 0; i < in[0].length; i++) {
            out[0][i] = in[0][i];
            out[1][i] = in[2][i];
        }
        
        scale(out, scales);
        // Adds a tiny shear of 1e-6 times x to z in the copy passed to triangulate only; for
        // example x = 0.5 raises z by 5e-7, so points sharing the same z no longer lie on an
        // exactly horizontal line.
        for (int i = 0; i < length; i++) out[1][i] += 1e-6 * out[0][i];
            
        int[][] polies = triangulate(out);
        
        // Each triangle becomes four vertices: its three corners followed by the first corner
        // again to close the ring, hence four entries per triangle.
        int[][] polyCases = new int[4 * polies.length][];
        double[][] p = new double[3][4 * polies.length];
        
        for (int i = 0; i < polies.length; i++) {
            for (int j = 0; j < 3; j++) {
                // Coordinates come from the unscaled in and include y, so the polygon is placed in
                // data space; the scaled copy only decided which rows connect.
                p[j][4 * i] = in[j][polies[i][0]];
                p[j][4 * i + 1] = in[j][polies[i][1]];
                p[j][4 * i + 2] = in[j][polies[i][2]];
                p[j][4 * i + 3] = in[j][polies[i][0]];
            }
            
            // The cases of the three corners are merged into one list, and each of the four ring
            // vertices maps to that same merged set.
            IntList list = new IntList();
            list.add(lineCases.getCases(polies[i][0]));
            list.add(lineCases.getCases(polies[i][1]));
            list.add(lineCases.getCases(polies[i][2]));
            polyCases[4 * i] = list.asArray();
            polyCases[4 * i + 1] = list.asArray();
            polyCases[4 * i + 2] = list.asArray();
            polyCases[4 * i + 3] = list.asArray();
        }
        
        Cases c = Cases.makeOneToManyCases(polyCases);
        
        // Each entry gives the vertex count of one consecutive polygon in p, so 4 per triangle
        // matches the layout above.
        int[] polyGroups = new int[polies.length];
        Arrays.fill(polyGroups, 4);
        
        return new PolygonSubGraph(p, null, c, polyGroups);
    }
    
    private SubGraph getCollinearSubset(DataSubset data, double[][] in, Cases lineCases) {
        // Fewer than three rows are returned unchanged as points.
        if (in[0].length < 3)
            return new PointSubGraph(data.getData(), data.getWeights(), data.getCases());
        
        double x0, y0, z0, x1, y1, z1;
        x0 = in[0][0];
        y0 = in[1][0];
        z0 = in[2][0];
        // offset is one past the row currently held in x0..z0. The loop advances to the first row
        // with no NaN in x, y or z.
        int offset = 1;
        while (offset < in[0].length &&
                (Double.isNaN(x0) || Double.isNaN(y0) || Double.isNaN(z0))) {
            x0 = in[0][offset];
            y0 = in[1][offset];
            z0 = in[2][offset];
            offset++;
        }
        // The second anchor starts at the row after the first. The loop moves on while it has a
        // NaN or the same x and z as the first anchor, so the two anchors span a line.
        x1 = in[0][offset];
        y1 = in[1][offset];
        z1 = in[2][offset];
        while (offset < in[0].length &&
               ((Double.isNaN(x1) || Double.isNaN(y1) || Double.isNaN(z1)) ||
                (x0 == x1 && z0 == z1))) {//now find a valid point to put in point1
            x1 = in[0][offset];
            y1 = in[1][offset];
            z1 = in[2][offset];
            offset++;
        }
        
        // First pass counts rows on the line through the two anchors in the x–z plane so the
        // arrays can be sized exactly. The second pass fills them in the same row order.
        int length = 0;
        for (int i = 0; i < in[0].length; i++) {
            double x = in[0][i];
            double z = in[2][i];
            if(SGeometry.collinear2D(x0, z0, x1, z1, x, z))
                length++;
        }
        
        double[][] points = new double[3][length];
        double[] weights = null;
        double[] dataWeights = data.getWeights();
        // Weights are carried only when the data has them; otherwise the result gets null weights.
        boolean useWeights = dataWeights != null;
        if(useWeights)
            weights = new double[length];
        int[][] cases = new int[length][];
        
        for (int i = 0, j = 0; i < in[0].length; i++) {
            double x = in[0][i];
            double z = in[2][i];
            if(SGeometry.collinear2D(x0, z0, x1, z1, x, z)) {
                points[0][j] = in[0][i];
                points[1][j] = in[1][i];
                points[2][j] = in[2][i];
                cases[j] = lineCases.getCases(i);
                assert cases[j] != null;
                if(useWeights)
                    weights[j] = dataWeights[i];
                j++;
            }
        }
        
        // Row indices are sorted with Smooth.IndexedRowComparatorUsingYLast over points, instead
        // of sorting the rows themselves, so coordinates, cases and weights can all be permuted by
        // the one index array.
        Integer[] offsets = new Integer[points[0].length];
        for (int i = 0; i < offsets.length; i++) offsets[i] = new Integer(i);
        Arrays.sort(offsets, new Smooth.IndexedRowComparatorUsingYLast(points));
        
        double[][] p = new double[points.length][points[0].length];
        int[][] c2 = new int[points[0].length][];
        double[] w2 = null;
        if(useWeights)
            w2 = new double[points[0].length];
        // Output row i takes source row offsets[i] for every coordinate, its cases and its weight.
        for (int i = 0; i < points[0].length; i++) {
            for (int j = 0; j < points.length; j++)
                p[j][i] = points[j][offsets[i].intValue()];
            c2[i] = cases[offsets[i].intValue()];
            if(useWeights)
                w2[i] = weights[offsets[i].intValue()];
        }
        
        return new PointSubGraph(p, w2, Cases.makeOneToManyCases(c2));
    }
    
    /**
     * Counts the entries that SMath.isValid accepts; the result sizes the array built from the
     * valid-y rows.
     */
    private int countValid(double[] d) {
        int result = 0;
        for (double v : d)
            if (SMath.isValid(v)) result++;
        return result;
    }
    
    /**
     * Rows come in pairs 2i and 2i+1. Only the even row of each pair positions the triangulation,
     * and the odd rows supply a second copy of every triangle. With an odd row count the last row
     * is dropped by the integer division.
     */
    private SubGraph computeForPairs(DataSubset data, Scale[] scales,
                                     Double areaUnderCurve, Cases originalCases) {
        double[][] in = data.getData();
        Cases lineCases = data.getCases();
        
        int length = 0;
        // For example, six rows give pairs 0, 1 and 2, tested through rows 0, 2 and 4; only pairs
        // whose even row has a valid y are counted.
        for (int i = 0; i < in[1].length / 2; i++)
            if (SMath.isValid(in[1][2 * i])) length++;
        double[][] out = new double[2][length];
        for (int i = 0, j = 0; i < in[1].length / 2; i++) {
            double y = in[1][2 * i];
            if (SMath.isValid(y)) {
                out[0][j] = in[0][2 * i];
                out[1][j] = in[2][2 * i];
                j++;
            }
        }
        
        scale(out, scales);
        
        if (SGeometry.collinear(out)) {
            // In the collinear case, the rows along the line are sorted as in the single-row path
            // and wrapped as intervals.
            DataSubset ds = getCollinearSubset(data, in, lineCases);
            return new IntervalSubGraph(ds.getData(), ds.getWeights(), ds.getCases());
        }
        
        // Triangulation index i refers to pair i, so its even row is 2i.
        length = in[0].length / 2;
        out = new double[2][length];
        for (int i = 0; i < length; i++) {
            out[0][i] = in[0][2 * i];
            out[1][i] = in[2][2 * i];
        }
        
        scale(out, scales);
        for (int i = 0; i < length; i++) out[1][i] += 1e-6 * out[0][i];
        
        int[][] polies = triangulate(out);
        
        // Eight vertices per triangle: a closed ring over the even rows, then one over the odd
        // rows. For example, triangle (0,3,5) uses rows 0,6,10,0 then 1,7,11,1.
        int[][] polyCases = new int[8 * polies.length][];
        double[][] p = new double[3][8 * polies.length];
        
        for (int i = 0; i < polies.length; i++) {
            for (int j = 0; j < 3; j++) {
                p[j][8 * i] = in[j][2 * polies[i][0]];
                p[j][8 * i + 1] = in[j][2 * polies[i][1]];
                p[j][8 * i + 2] = in[j][2 * polies[i][2]];
                p[j][8 * i + 3] = in[j][2 * polies[i][0]];
                p[j][8 * i + 4] = in[j][2 * polies[i][0] + 1];
                p[j][8 * i + 5] = in[j][2 * polies[i][1] + 1];
                p[j][8 * i + 6] = in[j][2 * polies[i][2] + 1];
                p[j][8 * i + 7] = in[j][2 * polies[i][0] + 1];
            }
            
            IntList list = new IntList();
            list.add(lineCases.getCases(2 * polies[i][0]));
            list.add(lineCases.getCases(2 * polies[i][1]));
            list.add(lineCases.getCases(2 * polies[i][2]));
            polyCases[8 * i] = list.asArray();
            polyCases[8 * i + 1] = list.asArray();
            polyCases[8 * i + 2] = list.asArray();
            polyCases[8 * i + 3] = list.asArray();
            
            // The odd-row ring gets its own case set, built from the odd rows of the same three
            // pairs.
            list = new IntList();
            list.add(lineCases.getCases(2 * polies[i][0] + 1));
            list.add(lineCases.getCases(2 * polies[i][1] + 1));
            list.add(lineCases.getCases(2 * polies[i][2] + 1));
            polyCases[8 * i + 4] = list.asArray();
            polyCases[8 * i + 5] = list.asArray();
            polyCases[8 * i + 6] = list.asArray();
            polyCases[8 * i + 7] = list.asArray();
        }
        
        Cases c = Cases.makeOneToManyCases(polyCases);
        
        // Two four-point polygons per triangle, matching the eight-entry layout of p.
        int[] polyGroups = new int[2 * polies.length];
        Arrays.fill(polyGroups, 4);
        
        return new PolygonSubGraph(p, null, c, polyGroups);
    }
    
    /**
     * Converts in place. in[0] holds x and always uses scales[0]; in[1] holds z and is converted
     * with scales[2] only when at least three scales are given, otherwise it is left as is.
     */
    private void scale(double[][] in, Scale[] scales) {
        for (int i = 0; i < in[0].length; i++)
            in[0][i] = scales[0].toCanonicalCoordinates(in[0][i]);
        for (int i = 0; i < in[0].length; i++)
            if (scales.length > 2)
                in[1][i] = scales[2].toCanonicalCoordinates(in[1][i]);
    }
    
    /**
     * Single shared instance used in place of construction.
     */
    public static final Triangulate INSTANCE = new Triangulate();
    
    /**
     * Multiplier for the initial size of the temporary facet list, and the step by which that list
     * grows.
     */
    public static final int SIZE = 400;
    /**
     * Scales the enclosing simplex. In 2D a vertex sits at min + 50 × range on its own axis and at
     * min − 10 × range on the others.
     */
    public static final double FACTOR = 10.0;

    /**
     * Each row of points is one dimension and each column one point. Only 2 and 3 dimensions have
     * circumcentre code. Starting from an enclosing simplex, each point is inserted in turn: every
     * triangle whose circumcircle contains it is removed, and the point is joined to the boundary
     * facets of the resulting hole. Returns triangles as dims+1 column indices, all below count.
     */
    public static int[][] triangulate(double[][] points) {
       // A fixed seed makes the perturbation, and so the triangulation, identical for identical
       // input.
       final Random ran = new Random( 13 );
       int dims = points.length;
       int cols = points.length;
       int count = points[0].length;

       double[][] minmax = new double[2][dims];
       int dimsPlusOne = dims+1;
       int dimsMinusOne = dims-1;

       // pts copies the input plus dims+1 extra columns at indices count..count+dims for the
       // enclosing simplex vertices, so points itself is never modified.
       double[][] pts = new double[cols][count+dimsPlusOne];

       for (int i = 0; i < pts.length; i++) { 
           System.arraycopy(points[i], 0, pts[i], 0, points[i].length);
       }

       /* set up the minimum and maximum ranges for each dimension */
       for ( int j = 0 ; j < dims ; j++ ) {
          minmax[0][j] = java.lang.Double.POSITIVE_INFINITY;
          minmax[1][j] = java.lang.Double.NEGATIVE_INFINITY;
       } /* for j */

       double[][] work = new double[dims][dimsPlusOne];

       /* construct a triangulation of a simplex big enough to enclose
          all points */
       for ( int j = 0 ; j < dims ; j++ ) {
          for ( int k = 0 ; k < dimsPlusOne ; k++ ) { 
              work[j][k] = -10.0; 
          }
          // Column i of work holds the coefficients for enclosing vertex i: −10 everywhere except
          // FACTOR·(3·dims − 1) on its own axis, which is 50 in 2D. Column dims stays −10 on every
          // axis.
          work[j][j] = FACTOR * ( 3 * dims -1 );
       } /* for j */

       /* find the maximum and minimum values for each dimension */
       for ( int i = 0 ; i < count ; i++ ) {
          for ( int j = 0 ; j < dims ; j++ ) {
             if ( minmax[0][j] > pts[j][i] ) 
                minmax[0][j] = pts[j][i];
             if ( minmax[1][j] < pts[j][i] ) 
                minmax[1][j] = pts[j][i];
  	  } /* for j */
       } /* for i */

       double maxRange = 0.0;

       /* calculate the maximum range and the exact range for each dimension */
       for ( int j = 0 ; j < dims ; j++ ) {
          // minmax[1] now holds each dimension's range; maxRange keeps the largest.
          minmax[1][j] -= minmax[0][j];
  	  if ( maxRange < minmax[1][j] ) 
             maxRange = minmax[1][j];
       } /* for j */

       /* perturb the points by small deterministic variations, so that
          we avoid precision problems that lead to emptying the triangle list */
       maxRange *= 1e-7;
       // Each coordinate moves by at most half of 1e-7 times the largest range, which was measured
       // before perturbing; a range of 10 gives shifts within ±5e-7.
       for ( int i = 0 ; i < count ; i++ ){
          for ( int j = 0 ; j < dims ; j++ ) {
  	     pts[j][i] += maxRange * ( 0.5f - ran.nextDouble() );
          } /* for j */
       }

       /* place the vertices of the enclosing simplex after the data points */
       for ( int i = 0 ; i < dimsPlusOne ; i++ ){
          for ( int j = 0 ; j < dims ; j++ ) {
            // Example in 2D with x in [0,1] and z in [0,2]: the vertices are (50,−20), (−10,100)
            // and (−10,−20), a triangle far larger than the data box.
            pts[j][count+i] = minmax[0][j] + work[j][i] * minmax[1][j];
          } /* for j */
       } /* for i */

       /* now we're ready to start triangulating */

       /* size the temporary simplex list and the triangle storage */
       int size = 1;
       // size becomes dims!, which is 2 in 2D and 6 in 3D.
       for ( int j = 2 ; j < dimsPlusOne ; j++ ) size *= j;

       // In 2D this gives room for 801 facets before the list must grow.
       int tmpCapacity = 1 + SIZE*size;
       int[][] simplices = new int[tmpCapacity][dims];
       // The triangle store is fixed at dims!·(count + 50·dims!) slots, for example 2·(count +
       // 100) in 2D, and is never grown.
       size *= ( count + 50*size );
       int[] freeSlots = new int[size];

       // freeSlots is a stack of slot indices: freeSlots[freeTop] is the next slot to fill, and a
       // freed slot is pushed back just below freeTop. Slots are first taken in index order and
       // freed ones are reused first, so the slots ever used form a prefix of the arrays.
       for ( int i = 0 ; i < size ; i++ ) freeSlots[i] = i;
       int[][] triangles = new int[size][dimsPlusOne];
       double[][] circumcenters = new double[size][dimsPlusOne];

       // Slot 0 holds the enclosing simplex, built from the extra columns.
       triangles[0][0] = count;
       for ( int j = 1 ; j < dimsPlusOne ; j++ ) {
          triangles[0][j] = triangles[0][j-1]+1;
       } /* for j */
       // A circumcentre row holds the centre coordinates followed by the squared radius at index
       // dims. An infinite radius puts every point inside, so the first insertion always replaces
       // this triangle.
       circumcenters[0][dims] = Double.POSITIVE_INFINITY;
       for ( int j = 0 ; j < dims ; j++ ) {
          circumcenters[0][j] = 0.0;
       } /* for j */
       // triCount is the number of live triangles; freeTop is the stack position of the next free
       // slot.
       int triCount = 1;
       int freeTop = 1;

       int[] others = new int[3];
       int cur = -1;
       /* insert the points in the vertex list one-by-one */
       for ( int p = 0 ; p < count ; p++ ) {
          /* walk the live triangles and their circumcircles */
          cur = -1;
          // simplexTop is the index of the last facet in the temporary list, −1 when empty.
          // newCount is the net change in live triangles for this point.
          int simplexTop = -1;
          int newCount = 0;
          // k counts live triangles while cur walks the slots, skipping those marked −1. Because
          // used slots form a prefix and exactly triCount of them are live, the walk never reaches
          // a slot that was never filled.
          for ( int k = 0 ; k < triCount ; k++ ) {
             cur++;
             while ( triangles[cur][0] < 0 ) {
                 cur++;
             }

             /* we first locate all triangles that might be affected by
                the insertion of this point */
             if ( insideCircumCircle( pts, p, circumcenters, cur, circumcenters[cur][dims]) ) {
                /* yes, it is inside: remove it from the list */
                newCount--;
                // The slot returns to the free stack at once. It can be refilled only by the new
                // triangles, which are built after this scan ends.
                freeTop--;
                freeSlots[freeTop] = cur;

                /* add its vertices to the temporary simplex list,
                   using the chance to remove duplicate simplexes,
                   who would be generated by the addition of the current
                   point (if a simplex matches the simplex of a triangle
                   ready to be deleted, then only the triangle is deleted,
                   not the simplex) */

                for ( int v = 0 ; v < dimsPlusOne ; v++ ) {
                   // Set to 1 when this facet cancels an identical one already in the list.
                   int skip2 = 0;
                   // others lists the triangle's vertex positions except v in ascending order,
                   // giving the facet opposite v; in 2D, v = 1 gives {0,2}.
                   others[0] = 0;
                   /* compute mapping of other vertices of the current triangle
                      for comparison */
                   if ( others[0] == v ) others[0]++;
                   for ( int d = 1 ; d < dims ; d++ ) {
                      others[d] = others[d-1] + 1;
	              if ( others[d] == v ) others[d]++;
                   } /* for d */

	           // Comparison runs only when the list holds more than dims facets; the facets of a
	           // single triangle never match each other.
	           if ( simplexTop > dimsMinusOne ) {
                      int top = simplexTop;
                      for ( int s = 0 ; s <= top ; s++ ) {
                         /* now compare them */
                         boolean skip1 = false;
                         for ( int d = 0 ; d < dims ; d++ ) {
                            // A match needs the same vertices in the same positions. Each triangle
                            // stores its vertices in insertion order (enclosing vertices first,
                            // then data points by index, newest last), so a facet shared by two
                            // triangles appears identically in both.
                            if ( triangles[cur][others[d]] != simplices[s][d] ) {
                                skip1=true;
                                break;
                            }

                         } /* for d */
                         if ( !skip1) {
	                    /* there is a match */
	                    /* copy last element of temporary simplex list to
	                       this indice overwriting it */
	                    System.arraycopy(simplices[top], 0, simplices[s], 0, dims);
	                    simplexTop--;
                            skip2 = 1;
	                    break;
                         }
                      } /* for top/s */
                   } /* if */

                   if ( skip2 == 0 ) {
                      simplexTop++;
                      // The list grows to simplexTop + SIZE entries and keeps the existing rows.
                      if (simplexTop>=tmpCapacity) {
                          int tempsize = tmpCapacity;
                          tmpCapacity = simplexTop + SIZE;
                          int[][] tempt = new int [tmpCapacity][dims];
                          System.arraycopy(simplices, 0, tempt, 0, tempsize);
                          simplices = tempt;
                      }
                      for ( int d = 0 ; d < dims ; d++ ) {
	                simplices[simplexTop][d] = triangles[cur][others[d]];
                      }
                   } /* if */
                } /* for v */

                /* delete triangle */
                triangles[cur][0] = -1;
               } /* if insidecircumcircle */
             } /* for k */

             /* add new triangles for all simplexes remaining in temporary simplex list */
             for ( cur = 0 ; cur <= simplexTop ; cur++ ) {
                /* compute circumcircle parameters for the simplex to be added,
                   using a projection scheme */
                for ( int d = 0 ; d < dims ; d++ ) {
                   // Each facet vertex v gives one equation (v − p)·c = (v − p)·(v + p)/2, the
                   // bisector between v and p. The solution c is equidistant from p and every
                   // facet vertex.
                   work[d][dims] = 0.0;
                   int vertex = simplices[cur][d];
                   for ( int e = 0 ; e < dims ; e++ ) {
                      work[d][e] = pts[e][vertex] - pts[e][p];
                      work[d][dims] += work[d][e] * ( pts[e][vertex] + pts[e][p] ) / 2.0;
	           } /* for e */
                } /* for d */

                double det;
                // Solved by Cramer's rule: the 2D case uses columns 0–1 with the right-hand side
                // in column 2, and the 3D case a 3×3 system with the right-hand side in column 3.
                if ( dims < 3 ) {  
                   /* optimized 2D case */
                   det = work[0][0]*work[1][1] - work[1][0]*work[0][1];
                   circumcenters[freeSlots[freeTop]][0] =
                          (work[0][2]*work[1][1]-work[1][2]*work[0][1])/det;
                   circumcenters[freeSlots[freeTop]][1] =
                         (work[0][0]*work[1][2]-work[1][0]*work[0][2])/det;
                } else { /* 3D case */
                   det =   work[0][0]*(work[1][1]*work[2][2]-work[2][1]*work[1][2])
                         - work[0][1]*(work[1][0]*work[2][2]-work[2][0]*work[1][2])
                         + work[0][2]*(work[1][0]*work[2][1]-work[2][0]*work[1][1]);
                   circumcenters[freeSlots[freeTop]][0] =
                         (work[0][3]*(work[1][1]*work[2][2]-work[2][1]*work[1][2])
                        - work[0][1]*(work[1][3]*work[2][2]-work[2][3]*work[1][2])
                        + work[0][2]*(work[1][3]*work[2][1]-work[2][3]*work[1][1]))/det;
                   circumcenters[freeSlots[freeTop]][1] =
                         (work[0][0]*(work[1][3]*work[2][2]-work[2][3]*work[1][2])
                        - work[0][3]*(work[1][0]*work[2][2]-work[2][0]*work[1][2])
                        + work[0][2]*(work[1][0]*work[2][3]-work[2][0]*work[1][3]))/det;
                   circumcenters[freeSlots[freeTop]][2] =
                         (work[0][0]*(work[1][1]*work[2][3]-work[2][1]*work[1][3])
                        - work[0][1]*(work[1][0]*work[2][3]-work[2][0]*work[1][3])
                        + work[0][3]*(work[1][0]*work[2][1]-work[2][0]*work[1][1]))/det;
                } /* else */

                // The squared radius is measured from p, matching the squared distances in
                // insideCircumCircle. The new triangle is the facet's vertices with p appended
                // last.
                circumcenters[freeSlots[freeTop]][dims] = 0.0;
                for ( int d = 0 ; d < dims ; d++ ) {
                   double diff = pts[d][p] - circumcenters[freeSlots[freeTop]][d];
                   circumcenters[freeSlots[freeTop]][dims] += diff*diff;
                   triangles[freeSlots[freeTop]][d] = simplices[cur][d];
                } /* for d */
                triangles[freeSlots[freeTop]][dims] = p;

                /* take the slot from the free list */
                freeTop++;
                newCount++;
             } /* for cur */

             // The live count is updated only after the scan, so the k loop above saw exactly the
             // triangles that existed before this point.
             triCount += newCount;
          } /* for p */

          /* keep only the live triangles whose first vertex is a data point,
             dropping those built on the enclosing simplex helper vertices */
	  int kept = 0;

          // Checking column 0 is enough: enclosing vertices always come before data vertices in a
          // triangle's order, so any triangle that uses one has it in column 0.
          int column = 0;
          int[][] temp = new int[triCount][dimsPlusOne];

	  cur = -1;

          for ( int k = 0 ; k < triCount ; k++ ) {
          // Same slot walk over live triangles as in the insertion loop.
          cur++;
             while ( triangles[cur][0] < 0 ) cur++;
	     if ( triangles[cur][column] < count ) { 
                /* copy this triangle to the list of kept triangles */
                System.arraycopy(triangles[cur], 0, temp[kept], 0, dimsPlusOne);
	        kept++;
             } /* if */
	  } /* for k */

          // Each result row is the temp row itself: dims+1 indices into the columns of points.
          int[][] poly = new int[kept][0];
          for ( column = 0 ; column < kept ; column++ ) {
            poly[column] = temp[column];
          }

          return poly;
   }
   
   /**
    * Compares the squared distance from column row to the cached centre with limit, the squared
    * radius. It returns early once the partial sum exceeds limit, because further terms can only
    * add to it. Points exactly on the circle count as inside.
    */
   public static boolean insideCircumCircle(double[][] pts, int row, double[][] circumcenters, int triangle, double limit) {
        double x = 0;
        for (int i = 0; i < pts.length; i++) {
            double xt = pts[i][row] - circumcenters[triangle][i];
            x += xt * xt;
            if (x > limit)
                return false;
        }
        return true;
    }

}
