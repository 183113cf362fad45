package com.qualara.vis.graphboard.actions;

/** Implemented by classes that are interested in tracking the state of
 * a StatefulAction
 */
public interface StatefulActionListener {
   /**
    * Notify an interested party of a change that occurred in
    * the given action. 
    * @param action the state-changed action
    */
   void stateChanged(StatefulAction action);

}
