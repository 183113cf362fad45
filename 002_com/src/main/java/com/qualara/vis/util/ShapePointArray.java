/*
 * Pairs the point data handed unchanged to PointArray with a java.awt.Shape held in one mutable
 * field; the shape can be read or replaced at any time, and neither the constructor nor the setter
 * checks it for null.
 */
package com.qualara.vis.util;

import java.awt.Shape;

@Copyright("\r\n\r\n" +
        "Licensed Materials - Property of Example Vendor\r\n" +
        "\r\n" +
        "Example Vendor Products: Visualization Platform\r\n" +
        "\r\n" +
        "(C) Copyright Example Vendor 2003, 2011\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or\r\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Vendor.\r\n" +
        "\r\n")
public class ShapePointArray extends PointArray {
    private Shape shape;

    public ShapePointArray(float[][] points, Shape shape) {
        super(points);
        this.shape = shape;
    }

    public Shape getShape() {
        return shape;
    }

    public void setShape(Shape shape) {
        this.shape = shape;
    }
}
