package com.qualara.vis.map.swing;

/**
 * A map point at fixed coordinates. The coordinates are given as doubles and kept as floats,
 * like those of every map point.
 */
public class DefaultPoint implements Point
{
    private final float x;
    private final float y;

    public DefaultPoint(double x, double y)
    {
        // The cast keeps only about seven significant digits of each coordinate.
        this.x = (float) x;
        this.y = (float) y;
    }

    public float getX()
    {
        return x;
    }

    public float getY()
    {
        return y;
    }
}
