package com.qualara.vis.map.wizard;

import com.qualara.vis.map.MapData;
import com.qualara.vis.map.MapModel;
import com.qualara.vis.map.SmzModel;
import com.qualara.vis.maptool.MapTreeNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Joins the segments of a line layer: the parts of one feature that meet end to end become one
 * part, so a line read as many short pieces is drawn, thinned and labelled as one line.
 */
final class LineHelper {

    private LineHelper() {
    }

    /**
     * Joins the touching parts of every feature of the current layer of the map model. The map is
     * changed in memory only; the next write of the map keeps it.
     */
    static void mergeSegments(MapModel mapModel) throws IOException {
        SmzModel smzModel = mapModel.getSmzModel();
        // A map with no smz model has no layers to join.
        if (smzModel == null) {
            return;
        }
        for (MapTreeNode node : smzModel.getRoot().getMapLayer(smzModel.getLayerName()).getNodes()) {
            MapData data = node.getMapFeature().getMapData();
            float[][][] parts = data.getFeatureCoordinates();
            float[][][] joined = join(parts);
            // join never returns more parts than it got; the data is written only when at least
            // one pair was joined.
            if (joined.length < parts.length) {
                data.setFeatureCoordinates(joined);
            }
        }
    }

    /**
     * Joins parts (each of form float[2][N], x values then y values) while two of them share an
     * end point; the shared point is kept once.
     */
    static float[][][] join(float[][][] parts) {
        // A new list of the same part arrays, so the parts argument itself is left as it was.
        List<float[][]> lines = new ArrayList<float[][]>(Arrays.asList(parts));
        boolean joined = true;
        // After each join both scans start again, because removing j shifts indices and the new
        // line may now meet an earlier part. The loop ends after a full pass finds no pair.
        while (joined) {
            joined = false;
            for (int i = 0; i < lines.size() && !joined; i++) {
                for (int j = i + 1; j < lines.size() && !joined; j++) {
                    float[][] a = lines.get(i);
                    float[][] b = lines.get(j);
                    float[][] line = null;
                    // Four end pairings; b is reversed where needed so points run in one
                    // direction. For a = (0,0),(1,0) and b = (1,0),(2,0) the first case gives
                    // (0,0),(1,0),(2,0).
                    if (same(a, last(a), b, 0)) {
                        line = append(a, b);
                    } else if (same(a, last(a), b, last(b))) {
                        line = append(a, reverse(b));
                    } else if (same(a, 0, b, last(b))) {
                        line = append(b, a);
                    } else if (same(a, 0, b, 0)) {
                        line = append(reverse(b), a);
                    }
                    if (line != null) {
                        // j is always greater than i, so removing j leaves index i on the joined
                        // line.
                        lines.set(i, line);
                        lines.remove(j);
                        joined = true;
                    }
                }
            }
        }
        return lines.toArray(new float[lines.size()][][]);
    }

    private static int last(float[][] line) {
        return line[0].length - 1;
    }

    private static boolean same(float[][] a, int i, float[][] b, int j) {
        // Parts with no points never match. End points must be exactly equal; there is no
        // tolerance.
        return a[0].length > 0 && b[0].length > 0 && a[0][i] == b[0][j] && a[1][i] == b[1][j];
    }

    /** The points of a followed by those of b but its first, which is a's last. */
    private static float[][] append(float[][] a, float[][] b) {
        int n = a[0].length;
        // b's first point is the shared one and is skipped, so 2 + 2 points give 3.
        int m = b[0].length - 1;
        float[][] line = new float[2][n + m];
        for (int k = 0; k < 2; k++) {
            System.arraycopy(a[k], 0, line[k], 0, n);
            System.arraycopy(b[k], 1, line[k], n, m);
        }
        return line;
    }

    private static float[][] reverse(float[][] line) {
        int n = line[0].length;
        float[][] reversed = new float[2][n];
        for (int k = 0; k < 2; k++) {
            for (int p = 0; p < n; p++) {
                reversed[k][p] = line[k][n - 1 - p];
            }
        }
        return reversed;
    }
}
