package com.qualara.vis.imagetester.controllers;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Copies the vertical scroll position of one pane onto another, so that the target follows the
 * source when this listener is told of a change.
 */
public class VerticalScrollListener implements ChangeListener {
        private final JScrollPane source;
        private final JScrollPane target;

        public VerticalScrollListener(JScrollPane source, JScrollPane target) {
            this.source = source;
            this.target = target;
        }

        public void stateChanged(ChangeEvent evt) {
          BoundedRangeModel srcModel = source.getVerticalScrollBar().getModel();
          BoundedRangeModel tarModel = target.getVerticalScrollBar().getModel();
          int value = srcModel.getValue();
          // Only the value is copied. The target model keeps it within its own range if the two
          // panes differ in height.
          tarModel.setValue(value);
        }
}
