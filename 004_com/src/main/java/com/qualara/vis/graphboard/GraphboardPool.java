/*
 * Kept only for old callers: getInstance ignores the size and shares one object, get builds a
 * fresh Graphboard, release destroys it.
 */
package com.qualara.vis.graphboard;

@Deprecated
public class GraphboardPool {
  private static final GraphboardPool instance = new GraphboardPool();
  
  @Deprecated
  public static GraphboardPool getInstance(int poolSize) {
    return instance;
  }
  
  @Deprecated
  public Graphboard get() {
    return new Graphboard();
  }
  
  @Deprecated
  public void release(Graphboard graphboard) {
    graphboard.destroy();
  }
}
