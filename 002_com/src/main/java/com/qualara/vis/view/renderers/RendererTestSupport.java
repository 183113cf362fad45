package com.qualara.vis.view.renderers;

/** Exposure and derivation of package access for the test harness.
 * @internal
 */
public class RendererTestSupport {

  /** Is the specified Renderer a NullRenderer?
   * @param renderer - potential NullRenderer
   * @return true iff the specified object is a NullRenderer.
   */
  public static boolean isNull( Renderer renderer ) {
    // Lets tests outside the package check for the package-private NullRenderer type.
    return renderer instanceof NullRenderer;
  }

  /** Is the specified Renderer a LabelingRenderer?
   * @param renderer - potential LabelingRenderer
   * @return true iff the specified object is an instance of LabelingRenderer.
   */
  public static boolean isLabeling( Renderer renderer ) {
    // Lets tests outside the package check for the LabelingRenderer type.
    return renderer instanceof LabelingRenderer;
  }

}
