/*
 * Exposes an ItemInfo as a read-only two-level tree for a Swing tree view. setInfo rebuilds all
 * state: the root becomes the HTML-formatted id, each single-valued entry becomes a "key = value"
 * leaf, and each other entry becomes a bold key node whose children are stored in values. Every
 * raw value first goes through convertToArray, which turns arrays, maps, colours, geometry,
 * numbers and fonts into display objects. Root tests use identity against the id string. After
 * each rebuild, listeners receive treeStructureChanged.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.ItemInfo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Dimension2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings("unchecked")
class InfoTreeModel implements TreeModel {
  
  /**
   * A HashSet keeps one entry per listener even if it is added twice, and notification order is
   * unspecified.
   */
  private final Collection listeners = new HashSet();
  private String id = null;
  private ArrayList keys;
  private Map values;
    
  /**
   * Returns null until setInfo has been called once.
   */
  public Object getRoot() {
    return id;
  }
  
  public void setInfo(ItemInfo info) {
    if (info != null) {
      Map rawValues = info.getAll();
      id = "<HTML><B><I>" + info.getId() + "</I></B></HTML>";
      keys = new ArrayList(rawValues.size());
      values = new HashMap(rawValues.size());
      for(Iterator iterator = rawValues.keySet().iterator(); iterator.hasNext(); ) {
        Object rawKey = iterator.next();
        String key = rawKey.toString();
        Object[] array = convertToArray(rawValues.get(rawKey));
        // A zero-length array, such as an empty String[], takes the else branch and becomes a key
        // node with no children.
        if (array.length == 1) {
          keys.add(makeRepresentation(key, array[0]));
        } else {
          String newKey = "<HTML><B>&nbsp;" + key + "</B></HTML>";
          keys.add(newKey);
          values.put(newKey, array);
        }
      }
      // Every key starts with the same "<HTML><B>&nbsp;" prefix, so the sort effectively orders
      // leaves and key nodes together by key name.
      Collections.sort(keys);
    } else {
      id = "<none<";
      keys = new ArrayList(0);
      values = new HashMap(0);
    }
    // Listeners are also notified after a null info, with a path holding only the new root.
    for(Iterator iterator = listeners.iterator(); iterator.hasNext(); ) {
      ((TreeModelListener)iterator.next()).treeStructureChanged(new TreeModelEvent(this, new TreePath(id)));
    }
  }
  
  
  
  @Override
  public Object getChild(Object parent, int index) {
    // The root is matched by identity, so callers must pass the exact object from getRoot; an
    // equal but different string falls through to the values lookup.
    if (parent == id) {
      return keys.get(index);
    }
    // Only key nodes have an entry in values; asking for a child of a leaf would index into null,
    // so callers should ask only for nodes that isLeaf reports as non-leaf.
    Object[] children = (Object[])values.get(parent);
    return children[index];
  }
  
  @Override
  public int getChildCount(Object parent) {
    if (parent == id) {
      return keys.size();
    }
    Object[] children = (Object[])values.get(parent);
    if (children == null) {
      return 0;
    }
    return children.length;
  }
  
  @Override
  public boolean isLeaf(Object node) {
    // Elements stored under a key node, such as an Integer, are never keys in values, so they
    // count as leaves.
    return node != id && values.get(node) == null;
  }
  
  @Override
  public void valueForPathChanged(TreePath path, Object newValue) {
    // The tree is display-only, and editing a node is refused.
    throw new UnsupportedOperationException();
  }
  
  @Override
  public int getIndexOfChild(Object parent, Object child) {
    // Root children are found with equals through indexOf, but children of key nodes are matched
    // by identity, and -1 means not found.
    if (parent == id) {
      return keys.indexOf(child);
    }
    Object[] children = (Object[])values.get(parent);
    for(int i = 0; i < children.length; i++) {
      if (children[i] == child) {
        return i;
      }
    }
    return -1;
  }
  
  @Override
  public void addTreeModelListener(TreeModelListener l) {
    listeners.add(l);
  }
  
  @Override
  public void removeTreeModelListener(TreeModelListener l) {
    listeners.remove(l);
  }
  
  /**
   * Order matters: Shape[] and Object[][] are checked before Object[] because both are also
   * Object[] and would otherwise get the generic index format. Example: Color(255, 0, 0) yields
   * the single element "(255, 0, 0)", which setInfo turns into a leaf.
   */
  private Object[] convertToArray(Object rawValue) {
    Object[] array;
    
    if (rawValue instanceof int[]) {
      int[] iarray = (int[])rawValue;
      array = new Object[iarray.length];
      for(int i = 0; i < iarray.length; i++) {
        array[i] = new Integer(iarray[i]);
      }
    } else if (rawValue instanceof String[]) {
      String[] sarray = (String[])rawValue;
      array = new Object[sarray.length];
      for(int i = 0; i < sarray.length; i++) {
        array[i] = sarray[i];
      }
    } else if (rawValue instanceof Map) {
      Map map = (Map)rawValue;
      array = new Object[map.size()];
      int counter = 0;
      for(Iterator iterator = map.keySet().iterator(); iterator.hasNext(); ) {
        Object key = iterator.next();
        array[counter++] = "<HTML>" + key.toString() + " = <I>" + map.get(key).toString() + "</I></HTML>";
      }
    } else if (rawValue instanceof Color) {
      Color color = (Color)rawValue;
      return new Object[] {"("+color.getRed()+", "+color.getGreen()+", "+color.getBlue()+")"};
    } else if (rawValue instanceof Dimension2D) {
      Dimension2D dim = (Dimension2D)rawValue;
      return new Object[] {toStr(dim.getWidth()) + " x " + toStr(dim.getHeight())};
    } else if (rawValue instanceof Point2D) {
      Point2D point = (Point2D)rawValue;
      return new Object[] {toStr(point.getX()) + ", " + toStr(point.getY())};
    } else if (rawValue instanceof Number) {
      Number number = (Number)rawValue;
      // Every Number is shown via float, so Integer 3 displays as "3.0".
      return new Object[] {toStr(number.floatValue())};
    } else if (rawValue instanceof Font) {
      Font font = (Font)rawValue;
      String str = font.getFamily() + ", " + font.getSize();
      if (font.isItalic()) {
        str += ", italic";
      }
      if (font.isBold()) {
        str += ", bold";
      }
      return new Object[] {str};
    } else if (rawValue instanceof Shape[]) {
      Shape[] shapes = (Shape[])rawValue;
      // At most 21 slots are used. With 25 shapes, slots 0 to 19 describe shapes and slot 20 reads
      // "... 5 more". With exactly 21 shapes, slot 20 becomes "... 1 more".
      array = new Object[Math.min(21, shapes.length)];
      for(int i = 0; i < array.length; i++) {
        array[i] = describeShape(shapes[i]);
      }
      if (array.length > 20) {
        array[20] = "... " + (shapes.length - 20) + " more";
      }
    } else if (rawValue instanceof Object[][]) {
      Object[][] oo = (Object[][])rawValue;
      // Each inner array is rendered by List.toString, so {1, 2} becomes "[1, 2]".
      array = new String[oo.length];
      for(int i = 0; i < oo.length; i++) {
        array[i] = Arrays.asList(oo[i]).toString();
      }
    } else if (rawValue instanceof Object[]) {
      Object[] oarray = (Object[])rawValue;
      array = new Object[oarray.length];
      for(int i = 0; i < oarray.length; i++) {
        Object item = oarray[i];
        // Elements are prefixed with their position, for example "0: a".
        array[i] = i + ": " + item;
      } 
    } else {
      // Any other value, including null, is wrapped as a single element and so becomes a leaf
      // showing its string form.
      array = new Object[] {rawValue};
    }
    return array;
  }
  
  private String describeShape(Shape shape) {
    if (shape instanceof Rectangle2D) {
      Rectangle2D rect = (Rectangle2D)shape;
      return "RECTANGLE [" 
                + "left=" + wholeNumber(rect.getX()) 
                + ", top=" + wholeNumber(rect.getY())
                + ", width=" + wholeNumber(rect.getWidth())
                + ", height=" + wholeNumber(rect.getHeight())
                + "]";
    }
    if (shape instanceof Ellipse2D) {
      Ellipse2D ellipse = (Ellipse2D)shape;
      // A width and height within 1 unit of each other count as a circle; a 10 x 10.5 ellipse is
      // shown with radius 5.
      if (Math.abs(ellipse.getWidth() - ellipse.getHeight()) < 1) {
        return "CIRCLE ["
                  + "x=" + wholeNumber(ellipse.getCenterX())
                  + ", y=" + wholeNumber(ellipse.getCenterY())
                  + ", radius=" + wholeNumber(ellipse.getWidth()/2)
                  + "]";
      }
      return "ELLIPSE [" 
          + "left=" + wholeNumber(ellipse.getX()) 
          + ", top=" + wholeNumber(ellipse.getY())
          + ", width=" + wholeNumber(ellipse.getWidth())
          + ", height=" + wholeNumber(ellipse.getHeight())
          + "]";
    }
    if (shape instanceof Line2D) {
      Line2D line = (Line2D)shape;
      return "LINE ["
                 + "x1=" + wholeNumber(line.getX1())
                 + ", y1=" + wholeNumber(line.getY1())
                 + ", x2=" + wholeNumber(line.getX2())
                 + ", y2=" + wholeNumber(line.getY2())
                 + "]";
    }
    // Shapes of any other type are described by their bounding box.
    Rectangle2D rect = shape.getBounds2D();
    return "GENERAL SHAPE with bounds: ["
               + "left=" + wholeNumber(rect.getX())
               + ", top=" + wholeNumber(rect.getY())
               + ", width=" + wholeNumber(rect.getWidth())
               + ", height=" + wholeNumber(rect.getHeight())
               + "]";
  }
  
  private String makeRepresentation(String key, Object value) {
    return "<HTML><B>&nbsp;" + key + "</B> = <I>" + value + "</I></HTML>";
  }
  
  private String toStr(double number) {
    return Float.toString((float)number);
  }

  private String wholeNumber(double number) {
    // Math.round rounds half up: 2.5 gives 3 and -2.5 gives -2.
    return Integer.toString((int)Math.round(number)); 
  }
  
}
