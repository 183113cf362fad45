/*
 * Fills float tuples of any requested length with normally distributed random values scaled down
 * to a small spread. initialize must be called first, because nextTuple draws from the generator
 * it creates.
 */
package com.qualara.vis.model.elementTable;

import com.qualara.vis.util.Copyright;

import java.util.Random;

@Copyright("\r\n" +
        "\r\n" +
        "Licensed Materials - Property of IBM\r\n" +
        "\r\n" +
        "IBM SPSS Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright IBM Corp. 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\r\n" +
        "\r\n")
public class GaussianSource implements RandomPairSource {

    private Random random;

    public void initialize() {
        // The fixed seed makes every call to initialize restart the same sequence, so tuples
        // repeat exactly across runs; until this runs, random is null and nextTuple fails.
        random = new Random(123431);
    }

    public float[] nextTuple(int n) {
        float[] tuple = new float[n];
        for (int i = 0; i < tuple.length; i++) {
            // nextGaussian has standard deviation 1, so dividing by 5 gives 0.2; a draw of 1.5
            // becomes 0.3.
            tuple[i] = (float) random.nextGaussian() / 5.0f;
        }
        return tuple;
    }
}
