/*
 * Turns a polyline into flat 3D quads, one per segment, thickened along z by a depth or along x by
 * a width, and passes each quad through a Transform. Each segment is built as a closed five-point
 * loop by makeExtrudedSegment or makeWidthExtrudedSegment. When the transform returns a longer
 * boundary, getBoundarySegmentFace cuts it into four-point faces and getBoundarySegmentOutline
 * picks the edge to stroke on the outer ones. Results are prepended, so the returned list runs
 * from the last segment to the first.
 */
package com.qualara.vis.processors;

import com.qualara.vis.util.PointArray;
import com.qualara.vis.view.transform.Transform;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

public class ExtrudedShape3D {

    /**
     * Fewer than two points give an empty list; segments touching an invalid point are skipped,
     * and zero-length segments yield no shape.
     */
    public static Collection<Shape3D> makeExtrudedShapes(PointArray points, Transform transform, float depth, boolean centerExtrusion, boolean close) {
        if (points.length() < 2)
            return Collections.emptyList();

        LinkedList<Shape3D> shapes = new LinkedList<Shape3D>();

        // shrink the depth slightly
        depth *= 0.999f;

        int length = points.length() - 1;

        // n points give n - 1 segments; when closing and the first and last points differ, one
        // more joins them through the modulo index, so with four points segment 3 runs from point
        // 3 to point 0.
        if (close && !points.rowsAreEqual(0, points.length() - 1))
            length++;

        for (int i = 0; i < length; i++) {

            if (!points.isValid(i) || !points.isValid((i + 1) % points.length()))
                continue;

            PointArray p = makeExtrudedSegment(points, i, depth, centerExtrusion);

            if (p != null) {

                PointArray transformedBoundary = transform.transform(p, true, close);

                // the transformed boundary may consist of several faces
                int num_faces = ((transformedBoundary.length() - 2) / 2);

                // A boundary of 2n + 3 points is read as n faces, the front edge forward and the
                // back edge backward plus a closing point; the plain five-point quad gives (5 - 2)
                // / 2 = 1.
                if (num_faces == 1) {
                    // just a flat extruded rectangle
                    Shape3D s = Shape3D.makePolygon(transformedBoundary);
                    if (s != null) shapes.addFirst(s);
                }
                else {

                    for (int k = 0; k < num_faces; k++) {
                        PointArray segmentFace = getBoundarySegmentFace(transformedBoundary, k);
                        if (segmentFace.length() >= 3) {
                            PointArray strokePoints = getBoundarySegmentOutline(k, segmentFace, num_faces);
                            shapes.addFirst(Shape3D.makePolygon(segmentFace, strokePoints));
                        }
                    }
                }
            }
        }

        return shapes;
    }

    /**
     * Only the first and last faces get a line, closing the two outer ends of the strip; seams
     * between neighbouring faces stay unstroked.
     */
    private static PointArray getBoundarySegmentOutline(int k, PointArray segmentFace, int num_faces) {
        PointArray strokePoints;
        if (k == 0) {
            // first face: line from its fourth to its first point
            float[] x = segmentFace.getColumn(0);
            float[] y = segmentFace.getColumn(1);
            float[] z = segmentFace.getColumn(2);
            strokePoints = new PointArray(new float[][]{new float[]{x[3], x[0]}, new float[]{y[3], y[0]}, new float[]{z[3], z[0]}});
        } else if (k == num_faces - 1) {
            // last face: line from its second to its third point
            float[] x = segmentFace.getColumn(0);
            float[] y = segmentFace.getColumn(1);
            float[] z = segmentFace.getColumn(2);
            strokePoints = new PointArray(new float[][]{new float[]{x[1], x[2]}, new float[]{y[1], y[2]}, new float[]{z[1], z[2]}});
        } else {
            // no line (inside face)
            strokePoints = new PointArray(new float[3][0]);
        }
        return strokePoints;
    }

    /**
     * Face k pairs front-edge points k and k + 1 with the back-edge points opposite them: with 9
     * points and 3 faces, face 0 uses points 0, 1, 6, 7 and face 2 uses 2, 3, 4, 5. Boundaries of
     * five points or fewer are returned whole.
     */
    private static PointArray getBoundarySegmentFace(PointArray intervalBoundary, int k) {
        int length = intervalBoundary.length();
        if (length <= 5)
            return intervalBoundary;

        float x1 = intervalBoundary.get(0, k);
        float x2 = intervalBoundary.get(0, k + 1);
        float x3 = intervalBoundary.get(0, length - k - 3);
        float x4 = intervalBoundary.get(0, length - k - 2);

        float y1 = intervalBoundary.get(1, k);
        float y2 = intervalBoundary.get(1, k + 1);
        float y3 = intervalBoundary.get(1, length - k - 3);
        float y4 = intervalBoundary.get(1, length - k - 2);

        float z1 = intervalBoundary.get(2, k);
        float z2 = intervalBoundary.get(2, k + 1);
        float z3 = intervalBoundary.get(2, length - k - 3);
        float z4 = intervalBoundary.get(2, length - k - 2);

        return new PointArray(new float[][] {{x1, x2, x3, x4}, {y1, y2, y3, y4}, {z1, z2, z3, z4}});
    }

    /**
     * The loop runs start, end, end pushed back in z, start pushed back, start again; points
     * without z sit at z 0.5, and dimensions beyond z copy the start point's value into all five
     * rows. Equal endpoints return null.
     */
    public static PointArray makeExtrudedSegment(PointArray basePoints, int index, float depth, boolean centerExtrusion) {
        int nextIndex = (index + 1) % basePoints.length();

        // get end points of the segment
        float x1 = basePoints.get(0, index);
        float x2 = basePoints.get(0, nextIndex);
        float y1 = basePoints.get(1, index);
        float y2 = basePoints.get(1, nextIndex);
        float z1, z2;

        if (basePoints.dimensionCount() > 2) {
            z1 = basePoints.get(2, index);
            z2 = basePoints.get(2, nextIndex);
        } else {
            z1 = z2 = 0.5f;
        }

        // don't make empty shapes
        if (x1 == x2 && y1 == y2 && z1 == z2)
            return null;

        // add extruded sides to make a thickened polygon (in z)
        float[][] a = new float[Math.max(3, basePoints.dimensionCount())][];
        // column in x
        a[0] = new float[]{x1, x2, x2, x1, x1};
        // column in y
        a[1] = new float[]{y1, y2, y2, y1, y1};
        // column in z
        if (centerExtrusion) {
            // Centered, the slab straddles the line: depth 1 at z 0.5 gives z values 1, 1, 0, 0,
            // 1; otherwise it reaches from z down to z - depth.
            a[2] = new float[]{z1 + depth / 2, z2 + depth / 2, z2 - depth / 2, z1 - depth / 2, z1 + depth / 2};
        } else {
            a[2] = new float[]{z1, z2, z2 - depth, z1 - depth, z1};
        }

        for (int i = 3; i < basePoints.dimensionCount(); i++) {
            a[i] = new float[5];
            Arrays.fill(a[i], basePoints.get(i, index));
        }
        return new PointArray(a);
    }

    /**
     * Same loop as makeExtrudedSegment, but offset along x by width while y and z follow the
     * segment.
     */
    public static PointArray makeWidthExtrudedSegment(PointArray basePoints, int index, float width, boolean centerExtrusion) {
        int nextIndex = (index + 1) % basePoints.length();

        // get end points of the segment
        float x1 = basePoints.get(0, index);
        float x2 = basePoints.get(0, nextIndex);
        float y1 = basePoints.get(1, index);
        float y2 = basePoints.get(1, nextIndex);
        float z1, z2;

        if (basePoints.dimensionCount() > 2) {
            z1 = basePoints.get(2, index);
            z2 = basePoints.get(2, nextIndex);
        } else {
            z1 = z2 = 0.5f;
        }

        // don't make empty shapes
        if (x1 == x2 && y1 == y2 && z1 == z2)
            return null;

        // add extruded sides to make a thickened polygon (in x)
        float[][] a = new float[Math.max(3, basePoints.dimensionCount())][];
        // column in x
        if (centerExtrusion) {
            // Width 2 centered on a vertical segment at x 0 gives x values 1, 1, -1, -1, 1.
            a[0] = new float[]{x1 + width / 2, x2 + width / 2, x2 - width / 2, x1 - width / 2, x1 + width / 2};
        } else {
            a[0] = new float[]{x1, x2, x2 - width, x1 - width, x1};
        }
        // column in y
        a[1] = new float[]{y1, y2, y2, y1, y1};
        // column in z
        a[2] = new float[]{z1, z2, z2, z1, z1};
        for (int i = 3; i < basePoints.dimensionCount(); i++) {
            a[i] = new float[5];
            Arrays.fill(a[i], basePoints.get(i, index));
        }
        return new PointArray(a);
    }

    /**
     * Same per-segment flow as makeExtrudedShapes, but the width is used unshrunk and close adds
     * no joining segment; it is only passed on to the transform.
     */
    public static Collection<Shape3D> makeExtrudedShapesInWidth(PointArray points, Transform transform, float width, boolean centerExtrusion, boolean close) {
        if (points.length() < 2)
            return Collections.emptyList();

        LinkedList<Shape3D> result = new LinkedList<Shape3D>();

        int length = points.length() - 1;

        for (int i = 0; i < length; i++) {

            if (!points.isValid(i) || !points.isValid((i + 1) % points.length()))
                continue;

            PointArray p = makeWidthExtrudedSegment(points, i, width, centerExtrusion);

            // don't make empty shapes
            if (p != null) {

                PointArray transformedBoundary = transform.transform(p, true, close);

                int num_faces = ((transformedBoundary.length() - 2) / 2);

                if (num_faces == 1) {
                    // just a flat extruded rectangle
                    Shape3D s = Shape3D.makePolygon(transformedBoundary);
                    if (s != null) result.addFirst(s);
                } else {
                    for (int k = 0; k < num_faces; k++) {
                        PointArray segmentFace = getBoundarySegmentFace(transformedBoundary, k);
                        if (segmentFace.length() >= 3) {
                            PointArray strokePoints = getBoundarySegmentOutline(k, segmentFace, num_faces);
                            result.addFirst(Shape3D.makePolygon(segmentFace, strokePoints));
                        }
                    }
                }
            }
        }
        return result;
    }
}
