/*
 * A graph node with a string id, an optional group and a square bounding rectangle that also
 * serves as its shape, plus a free info slot that layout routines overwrite. Sorting puts grouped
 * nodes first, ordered by group and then id, followed by ungrouped nodes ordered by id.
 */
package com.qualara.vis.graphLayout;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;

public final class GraphNode implements Node, Comparable {
    public final String id;
    private String group;
    private Rectangle2D loc;
    private Object info;

    public GraphNode(String id, double size) {
        this.id = id;
        // The square starts centered on the origin.
        loc = new Rectangle2D.Double(-size/2, -size/2, size, size);
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }


    public Rectangle2D getBounds() {
        return loc;
    }

    public Object getInfo() {
        return info;
    }

    public void setInfo(Object info) {
        this.info = info;
    }

    public Shape getShape() {
        return loc;
    }

    public boolean isFixed() {
        return false;
    }

    public String toString() {
        if (info == null) return id;
        return id + " (" + info.toString() + ")";
    }

    public void moveBy(double dx, double dy) {
        // Moves build a new rectangle rather than changing the old one, so bounds obtained earlier
        // keep the previous position.
        loc = new Rectangle2D.Double(loc.getX() + dx, loc.getY() + dy, loc.getWidth(), loc.getHeight());
    }

    public void moveTo(double x, double y) {
        loc = new Rectangle2D.Double(x - loc.getWidth()/2, y - loc.getHeight()/2, loc.getWidth(), loc.getHeight());
    }

    public int compareTo(Object o) {
        GraphNode other = (GraphNode) o;
        if (group == null && other.group == null) {
            return id.compareTo(other.id);
        }
        if (group == null && other.group != null) {
            return 1;
        }
        if (group != null && other.group == null) {
            return -1;
        }
        int groupCompare = group.compareTo(other.group);
        if (groupCompare != 0) {
            return groupCompare;
        }
        return id.compareTo(other.id);
    }
}
