package com.qualara.vis.model.subgraph;

import com.qualara.vis.model.Cases;

/**
 * SubGraph class for a point
 *
 *
 */
public class PointSubGraph extends SubGraph {

    /**
	 *
	 * @param resultData
	 * @param w
	 * @param cases
	 */
	public PointSubGraph(double[][] resultData, double[] w, Cases cases) {
        // These constructors differ only in whether string data or a mesh is supplied.
        super(resultData, w, cases);
    }

    /**
	 * A SubGraph for point
	 * @param resultData
	 * @param resultDataStr
	 * @param w
	 * @param cases
	 */
	public PointSubGraph(double[][] resultData, String[][] resultDataStr, double[] w, Cases cases) {
        super(resultData, resultDataStr, w, cases);
    }

    /**
	 *
	 * @param resultData
	 * @param w
	 * @param cases
	 * @param mesh
	 */
	public PointSubGraph(double[][] resultData, double[] w, Cases cases, Mesh mesh) {
        super(resultData, w, cases);
        // The mesh is set after the superclass has been built.
        setMesh(mesh);
    }
}
