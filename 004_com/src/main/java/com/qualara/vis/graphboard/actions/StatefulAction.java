package com.qualara.vis.graphboard.actions;

import com.qualara.vis.util.Log;

import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;

/**
 * A StatefulAction is like any other Action that
 * has an enabled state that can be changed by
 * {@link Action#setEnabled(boolean)} and an active
 * state that can be changed by {@link #setActive(boolean)}.
 * 
 * <p>
 * If the StatefulAction is {@link #setActive(boolean) set active} it will be set
 * {@link #setEnabled(boolean) enabled}. If it becomes disabled while active,
 * it is set inactive.
 */
public abstract class StatefulAction extends AbstractAction {
   /** Listeners for state change events */
   private final List<StatefulActionListener> listeners = new LinkedList<StatefulActionListener>();
   
   /** Indicates whether or not the toolbar/menu item is active */
   private boolean active;
   
   
   /**
    * Create a StatefulAction with the given icon and
    * name. The StatefulAction will initially
    * be disabled and inactive.             
    * @param name the name for the menu item   
    * @param icon the icon for the toolbar button      
    */
   public StatefulAction(String name, Icon icon) {
      // The enabled state is set through super so the overridden setEnabled and its logging and
      // deactivation are skipped while the object is being built.
      super(name, icon);

      // All StatefulActions are disabled
      // and inactive unless set otherwise
      super.setEnabled(false);
      this.active = false;
   }
   
   /**
    * Add a state listener.
    * @param l the listener to notify on state
    * change events.
    */
   public final void addListener(StatefulActionListener l) {
      // Duplicates are not checked; a listener added twice is notified twice per change.
      listeners.add(l);
   }
   
   /**
    * Remove a state listener
    * @param l the listener to remove 
    */
   public final void removeListener(StatefulActionListener l) {
      // Removes only the first matching registration.
      listeners.remove(l);
   }
   
   /**
    * Get value of action
    * @return true if action is active
    */
   public final boolean isActive()
   {
      return active;
   }
   /**
    * Set state of action to active or inactive.
    * Notifies all state listeners.
    * @param activate true to set the state to active
    * false to set the state to inactive
    */
   public final void setActive(boolean activate)
   {
      // Activating enables first, so an active action is never disabled; deactivating leaves the
      // enabled state unchanged.
      Log.entering(activate);
      if (activate) {
         setEnabled(true);
      }
      this.active = activate;
      // Listeners are told of every call, even when the active flag did not change.
      fireStateListeners();
      Log.exiting();
   }
   
   /**
    * Whenever the enabled state of the StatefulAction is
    * set, make sure that the object is inactive if
    * it becomes disabled.
    * @param enable true if the action is to be enabled
    * false if the action is to be disabled.
    */
   @Override
   public void setEnabled(boolean enable)
   {
      Log.entering(enable);
      // Setting the same enabled value is a no-op, which also stops setActive and setEnabled from
      // calling each other endlessly.
      if (this.isEnabled() != enable) {
         super.setEnabled(enable);
         // Can't be active if not enabled
         if (this.isActive() && !this.isEnabled()) {
            // Deactivation notifies the state listeners, so disabling an active action fires one
            // state event besides the enabled property change.
            this.setActive(false);
         }
      }
      Log.exiting();
   }
   
   /**
    * Notify listeners of a state change
    */
   protected final void fireStateListeners() {
      Log.entering(listeners);
      // A listener that adds or removes listeners during this loop raises
      // ConcurrentModificationException.
      for (StatefulActionListener listener: listeners) {
         listener.stateChanged(this);
      }
      Log.exiting();
   }
   
   /** Return the name of this StatefulAction */
   @Override
   public String toString() {
      Object name = this.getValue(Action.NAME);
      // Falls back to the class name when no name value is set.
      return null == name ? this.getClass().getName() : name.toString();
   }
}
