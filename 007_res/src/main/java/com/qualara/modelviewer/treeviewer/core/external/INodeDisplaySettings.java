package com.qualara.modelviewer.treeviewer.core.external;

/**
 * Where a node was drawn, in pixels of the tree image.
 */
public interface INodeDisplaySettings {

    /**
     * Pixel coordinates: x grows to the right and y grows downward from the image's top left.
     */
    public int getLeftX();

    public int getTopY();

    public int getWidth();

    public int getHeight();
}
