package com.qualara.vis.component;

import com.qualara.vis.implementation.ControllerNotification;

import java.awt.Graphics2D;
import java.awt.event.ComponentListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;

/**
 * An interface for controllers that react to user interaction on an interactive image
 * or show additional information on top of it.
 */
public interface Controller extends Comparable {
  /**
   * Defines whether the controller should now show its prepared content.
   *
   * @param active whether the controller is active
   */
  void setActive(boolean active);

  /**
   * Check if the controller is active to decide if the active or the inactive display should be drawn.
   *
   * @return true if the controller is active
   */
  boolean isActive();

  /**
   * A controller may provide content to be drawn while active.
   * It is up to the controller to decide if it wants to paint actual content.
   * <p/>
   * This method should not do anything if the controller doesn't want to draw actual content.
   *
   * @param g2 Graphics2D to draw onto, in current component coordinates
   */
  void paintOverlay(Graphics2D g2);

  /**
   * Asks the Controller to draw something while it isn't active, should it want to.
   *
   * @param g2 Graphics2D to draw onto in component coordinates
   */
  void paintOverlayInactive(Graphics2D g2);

  /**
   * Asks the Controller to draw something beneath the image, should it want to; by default it
   * draws nothing.
   *
   * @param g2 Graphics2D to draw onto in component coordinates
   */
  default void paintUnderlay(Graphics2D g2) {
  }

  /**
   * The user of the controller must set the callback to notify.
   *
   * @param callback receiver of notifications from the Controller
   */
  void setControllerNotification(ControllerNotification callback);

  /**
   * @return the MouseListener of this controller
   */
  MouseListener getMouseListener();

  /**
   * @return the MouseMotionListener of this controller
   */
  MouseMotionListener getMouseMotionListener();

  /**
   * @return the MouseWheelListener of this controller
   */
  MouseWheelListener getMouseWheelListener();

  /**
   * Returns the ComponentListener of this controller.
   */
  ComponentListener getComponentListener();

  /**
   * @return true if this controller can be reused
   */
  boolean canBeReused();

  /**
   * @return the JComponent of the controller to add listeners to
   */
  JComponent getComponent();
}
