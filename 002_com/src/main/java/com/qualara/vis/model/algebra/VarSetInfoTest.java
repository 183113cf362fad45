/*
 * Checks that getCoordinateDimensionsNested gives one flag per coordinate dimension, both for mock
 * sets and for expressions built with cross and nest. In those expressions A and B are coordinates
 * and C is a facet, so C never adds an entry. The unity set is a facet that is expected to leave
 * the flags of the dimensions around it unchanged.
 */
package com.qualara.vis.model.algebra;

import com.qualara.vis.exception.IncompatibleVariablesException;
import com.qualara.vis.util.ExtendedTestCase;

public class VarSetInfoTest extends ExtendedTestCase
  {

  public void testBasicNestingInformation() throws Exception
    {
    boolean[] result = MockVarSets.makeA(Purpose.COORDINATE).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false}, result );

    result = MockVarSets.makeAB(Purpose.COORDINATE).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,false}, result );

    result = MockVarSets.makeANestA(Purpose.COORDINATE).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {true}, result );

    // With F and G both facets, only A and B count; each facet switched to COORDINATE adds one
    // false entry.
    result = MockVarSets.makeFGAB(Purpose.FACET, Purpose.FACET).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,false}, result );

    result = MockVarSets.makeFGAB(Purpose.COORDINATE, Purpose.FACET).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,false,false}, result );

    result = MockVarSets.makeFGAB(Purpose.COORDINATE, Purpose.COORDINATE).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,false,false,false}, result );

    result = MockVarSets.makeSPLOM().getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {true,true}, result );
    }


  public void testUnusualNestingInformation() throws IncompatibleVariablesException
    {
    VarSet A = MockVarSets.makeA(Purpose.COORDINATE);
    VarSet B = MockVarSets.makeB(Purpose.COORDINATE);
    VarSet C = MockVarSets.makeC(Purpose.FACET);
    UnityVarSet unity = new UnityVarSet(Purpose.FACET);

    // Nesting flags the left operand, so A becomes nested, while B crossed on afterwards stays
    // unnested.
    boolean[] result = A.nest(C).cross(B).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {true,false}, result );

    VarSetInfo info = A.cross(B.nest(C)).getInfo();
    result = info.getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,true}, result );

    // C.nest(C) holds only facets, so its nesting adds no entry to the result.
    result = A.cross(B).cross(C.nest(C)).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,false}, result );

    result = A.cross(B.nest(C.cross(C))).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,true}, result );

    // Crossing the unity set in front of C is expected to give the same flags as nesting in C
    // alone.
    result = A.nest(unity.cross(C)).cross(B).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {true,false}, result );

    result = A.cross(B.nest(unity.cross(C))).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,true}, result );

    VarSet varSet = A.nest(unity.cross(C)).cross(B.nest(C.cross(unity)));
    result = varSet.getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {true,true}, result );

    result = A.cross(B.nest(unity)).getInfo().getCoordinateDimensionsNested();
    assertEquals( new boolean[] {false,true}, result );

    }

  }
