package com.qualara.vis.model.algebra.domain;

import com.qualara.vis.util.Range;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * Covers blend ordering, the construction checks, per-dimension pairing and split delegation.
 */
public final class BlendDomainTest extends TestCase {
  private Domain a;
  private Domain b;
  private Domain c;
  private Domain d;
  private Domain e;
  private Domain f;

  public void setUp() throws Exception {
    super.setUp();
    a = Domains.categorical(Arrays.asList("m", "f"));
    b = Domains.categorical(Arrays.asList("1", "2"));
    c = Domains.continuous(new Range(1.0, 2.0));
    d = Domains.continuous(new Range(3.0, 4.0));
    e = Domains.categorical(Arrays.asList("a", "b"));
    f = Domains.categorical(Arrays.asList("x", "y"));
  }


  /**
   * Blending keeps left categories first, so the order of the arguments decides the order of the
   * categories.
   */
  public void testBlend() {
    // a | b => {"m","f","1","2"}
    Domain result = Domains.blend(a, b);
    assertEquals(1, result.degree());
    List categories = result.getCategories(0);
    assertEquals(4, categories.size());
    assertEquals("m", categories.get(0));
    assertEquals("f", categories.get(1));
    assertEquals("1", categories.get(2));
    assertEquals("2", categories.get(3));

    // b | a => {"1","2","m","f"}
    result = Domains.blend(b, a);
    assertEquals(1, result.degree());
    categories = result.getCategories(0);
    assertEquals(4, categories.size());
    assertEquals("1", categories.get(0));
    assertEquals("2", categories.get(1));
    assertEquals("m", categories.get(2));
    assertEquals("f", categories.get(3));
  }


  public void testConstructionErrors() {
    // mismatched degrees and mismatched kinds are rejected on construction.
    try {
      // The cross has degree 2 and b has degree 1, so the degree check fires before any kinds are
      // compared.
      new BlendDomain(new CrossDomain(a, c), b);
      fail();
    }
    catch (UnsupportedOperationException exception) {
      assertEquals("blend must work on domains of the same degree", exception.getMessage());
    }
    try {
      // Both sides have degree 2; dimension 1 pairs continuous c with categorical b, which fails
      // the kind check.
      new BlendDomain(new CrossDomain(a, c), new CrossDomain(a, b));
      fail();
    }
    catch (UnsupportedOperationException exception) {
      assertEquals("Cannot blend categorical and continuous domains.", exception.getMessage());
    }
  }


  public void testGetDomain() {
    // WARNING: this isn't a nested cross. The blend combines subdomains
    //   (0,0) and (1,0) => A | B
    //   (0,1) and (1,1) => C | D
    Domain cross1 = new CrossDomain(a, c);
    Domain cross2 = new CrossDomain(b, d);
    Domain blend = new BlendDomain(cross1, cross2);

    // Components are wrapped in OneDimensionalDomain so they can be compared through
    // Domain.equals.
    assertEquals(new BlendDomain(a, b), new OneDimensionalDomain(blend.getDomainComponent(0)));
    assertEquals(new BlendDomain(c, d), new OneDimensionalDomain(blend.getDomainComponent(1)));
  }


  /**
   * Tests that splitting a blend works.
   */
  public void testSplit() {
    // this class returns a domain based on the split categories. It should
    // avoid any further error checking while allowing the queries to be
    // delegated.
    MockSplitDomainComponent d1 = new MockSplitDomainComponent();
    d1.put("a", a);
    d1.put("b", b);
    MockSplitDomainComponent d2 = new MockSplitDomainComponent();
    d2.put("a", e);
    d2.put("b", f);

    // the blend multiplexes on the "a" and "b" categories.
    //
    // when "a" is selected a and e populate the result. when "b" is
    // selected, b and f populate.
    Domain blend = new BlendDomain(d1, d2);

    // Only splitCategories[0] picks the mock's result; the dimension arguments are ignored by the
    // mock.
    assertEquals(new BlendDomain(a, e), blend.split(0, new int[]{0}, new String[]{"a"}));
    assertEquals(new BlendDomain(b, f), blend.split(0, new int[]{0}, new String[]{"b"}));
  }

  /**
   * Returns a preset domain for the first split category, so split routing can be tested without
   * real components.
   */
  private static final class MockSplitDomainComponent extends Domain {
    private final Map map = new HashMap(6);

    private void put(String name, Domain d) {
      map.put(name, d);
    }

    DomainComponent getDomainComponent(int dimension) {
      return null;
    }

    public int degree() {
      return 0;
    }

    public Domain split(int dimension, int[] splitDimensions, String[] splitCategories) {
      // An unknown category gives null, which the BlendDomain constructor would then dereference.
      return (Domain) map.get(splitCategories[0]);
    }
  }
}
