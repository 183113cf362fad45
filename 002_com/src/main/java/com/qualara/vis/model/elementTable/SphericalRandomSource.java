/*
 * Draws random points uniformly inside a ball of radius 0.5 around the origin by rejection
 * sampling; initialize resets a fixed seed so the sequence repeats.
 */
package com.qualara.vis.model.elementTable;

import java.util.Random;

public class SphericalRandomSource implements RandomPairSource {

    private Random random = new Random();
    private static final float RADIUS = 0.5f;

    public SphericalRandomSource() {
    }

    public void initialize() {
        random.setSeed(123423);
    }

    public float[] nextTuple(int dimensions) {

        // Starting r above 0.25 forces at least one try; tries are redrawn while the squared
        // length exceeds 0.25.
        float r = 2 * RADIUS * RADIUS;
        float[] result = new float[dimensions];
        while (r > RADIUS * RADIUS) {
            r = 0;
            for (int i = 0; i < result.length; i++) {
                result[i] = random.nextFloat() - RADIUS;
                r += result[i] * result[i];
            }
        }
        return result;
    }


}
