/*
 * Checks that the style and the graph target set on a SetStyleSpecification come back from the
 * matching getters.
 */
package com.qualara.vis.specification.style;

import com.qualara.vis.specification.GraphSpecification;

import junit.framework.TestCase;

public class SetStyleSpecificationTest extends TestCase {

  public void testStyle () {
  	StyleSpecification styleSpec = new StyleSpecification();
  	SetStyleSpecification spec = new SetStyleSpecification ();
  	spec.setStyle (styleSpec);
  	assertEquals(styleSpec, spec.getStyle ());
  	GraphSpecification graph = new GraphSpecification ();
  	spec.setTarget(graph);
  	assertEquals(graph, spec.getTarget());
  }
}
