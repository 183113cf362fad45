package com.qualara.modelviewer.treeviewer.panel.external;

import com.qualara.modelviewer.treeviewer.core.internal.TreeRenderer;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 * A mouse event on a tree view, telling which node and which part of the drawing it hit. Its
 * coordinates are those of the tree image.
 */
public class ATVMouseEvent extends MouseEvent {

    /** Parts of the drawing, as returned by getElementType. */
    public static final int ELEMENT_NONE = TreeRenderer.ELEMENT_NONE;
    /**
     * These values are those of TreeRenderer, so a hit test result can be compared with them
     * directly.
     */
    public static final int ELEMENT_NODE = TreeRenderer.ELEMENT_NODE;
    public static final int ELEMENT_UPPER_LABEL = TreeRenderer.ELEMENT_UPPER_LABEL;
    public static final int ELEMENT_LOWER_LABEL = TreeRenderer.ELEMENT_LOWER_LABEL;
    public static final int ELEMENT_EXPANSION_HANDLE = TreeRenderer.ELEMENT_EXPANSION_HANDLE;

    /**
     * The node id is kept apart from MouseEvent.getID, which still returns the event type, such as
     * MOUSE_PRESSED. Do not mix up getId and getID.
     */
    private final int mNodeId;
    private final int mElementType;

    public ATVMouseEvent(Component source, int id, long when, int modifiers, int x, int y, int clickCount,
                         boolean popupTrigger, int button, int nodeId, int elementType) {
        super(source, id, when, modifiers, x, y, clickCount, popupTrigger, button);
        mNodeId = nodeId;
        mElementType = elementType;
    }

    /**
     * @return the id of the node hit, or -1
     */
    public int getId() {
        return mNodeId;
    }

    /**
     * @return the part of the drawing hit: one of the ELEMENT_ constants
     */
    public int getElementType() {
        return mElementType;
    }
}
