package com.qualara.vis.component;

/**
 * Enumeration representing how often and when a visualization will be updated in response
 * to changes in user aesthetics. If the visualization needs to be updated based on a change
 * in user aesthetics (e.g. colors) the component build method is used to determine how the
 * visualization should react to this change.
 *
 */
public class ComponentBuildMethod {

  /**
   * The recompute method constant provided for classes wishing to immediately
   * recompute and render the visualization as soon as changes to a user aesthetics are
   * made.
   */
  public static final ComponentBuildMethod IMMEDIATE = new ComponentBuildMethod("build immediate on change");

  /**
   * The recompute method constant provided for classes wishing to use a lazy build
   * strategy regarding changes to user aesthetics. A lazy build method allows for the
   * computation to first proceed when the visualization component is asked to render
   * itself.
   */
  public static final ComponentBuildMethod LAZY = new ComponentBuildMethod("lazy build when needed");

  /**
   * The recompute method constant provided for components wishing to use threads on
   * building. A threaded build method allows for the computation to run in an independent
   * thread so the user can do other things while waiting for the result.
   */
  public static final ComponentBuildMethod THREAD = new ComponentBuildMethod("build in separate thread");

  private final String name;

  /**
   * The constructor is private, so the three constants are the only instances and can be compared
   * with ==.
   */
  private ComponentBuildMethod(String name) {
    this.name = name;
  }

  /**
   * Returns the description passed to the constructor.
   */
  public String toString() {
    return name;
  }

}
