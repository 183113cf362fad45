/*
 * Declares a drawing target that takes a paint, a stroke and item info, then fills or outlines
 * shapes.
 */
package com.qualara.vis.processors;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.util.Copyright;

import java.awt.BasicStroke;
import java.awt.Paint;
import java.awt.Shape;

@Copyright
public interface PatternFillProcessor {
   void setPaint(Paint pattern);
   void fill(Shape shape);
   void setStroke(BasicStroke normal);
   void draw(Shape shape);
   void setInfo(ItemInfo itemInfo);
}
