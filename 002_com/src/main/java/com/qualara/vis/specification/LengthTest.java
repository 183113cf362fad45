/*
 * Exercises Length and BoundedLength: converting to pixels against a reference size, converting to
 * a fraction of that size, parsing and round-tripping strings, tolerant equality, subtraction,
 * multiplication and clamping between a min and a max. Length keeps its dots-per-inch as static
 * state that conversions of absolute units read. setUp records the current value and forces 96,
 * and tearDown puts it back, so tests that change the DPI do not leak into others. Each fixture
 * length is built twice, from a number plus UnitType and from the matching string, and both forms
 * must give the same results.
 */
package com.qualara.vis.specification;

import com.qualara.vis.exception.SpecificationException;

import junit.framework.TestCase;

/**
 * Tests for Length.
 */
public class LengthTest extends TestCase
{
	private final Length length1  = new Length( 1.0f,  UnitType.CM      );
	private final Length length2  = new Length( 2.0f,  UnitType.IN      );
	private final Length length3  = new Length( 4.0f,  UnitType.MM      );
	private final Length length4  = new Length( 8.0f,  UnitType.PC      );
	private final Length length5  = new Length( 16.0f, UnitType.PT      );
	private final Length length6  = new Length( 32.0f, UnitType.PX      );			
	private final Length length7  = new Length( 20.0f, UnitType.PERCENT );
	
	/**
	 * String twins of the fields above; the tests require each pair to convert and round-trip
	 * identically.
	 */
	private final Length length1s = new Length( "1cm"  );
	private final Length length2s = new Length( "2in"  );
	private final Length length3s = new Length( "4mm"  );
	private final Length length4s = new Length( "8pc"  );
	private final Length length5s = new Length( "16pt" );
	private final Length length6s = new Length( "32px" );
	private final Length length7s = new Length( "20%"  );
	
	/**
	 * BoundedLength takes value, minimum and maximum in that order. These five cover each mix of
	 * present and null fields used by the equality tests, including one with no value at all.
	 */
	private final Length pegged1 =new BoundedLength( new Length("20%" ), length1, length2 );
	private final Length pegged2 =new BoundedLength( new Length("20%" ), null, length2 );
	private final Length pegged3 =new BoundedLength( new Length("20%" ), length1, null );
	private final Length pegged4 =new BoundedLength( null, length1, length2 );
	private final Length pegged5 =new BoundedLength( new Length("20%" ), null, null );
		
	private float originalDPI;
	
	/**
	 * Expected pixel counts below are worked out at 96 px per inch.
	 */
	private final float DPI = 96.0f;
	
    protected void setUp() throws Exception 
   {
    	// Saved before overwriting because the DPI is shared static state and several tests here
    	// change it.
    	originalDPI = Length.getDPI();
    	Length.setDPI( DPI );
    }

    protected void tearDown() throws Exception 
    {
    	Length.setDPI( originalDPI );
    }
    
	public void testPixels( ) 
	{
		// At 96 DPI: 1cm = 96/2.54 ≈ 37.795px, 2in = 192px, 4mm = 4*96/25.4 ≈ 15.118px, 8pc = 8*16
		// = 128px (a pica is a sixth of an inch), 16pt = 16*96/72 ≈ 21.333px. px is unchanged, and
		// 20% of the 1000 reference gives 200.
		assertEquals( 37.79527559055118 , length1.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 192.0 , length2.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 15.118110236220472 , length3.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 128.0 , length4.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 21.333333333333332 , length5.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 32.0 , length6.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 200.0 , length7.getValueInPixels( 1000.0f ), .001 );
		
		// Same expectations for the parsed forms, so parsing must yield the same unit and value as
		// the explicit constructor.
		assertEquals( 37.79527559055118 , length1s.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 192.0 , length2s.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 15.118110236220472 , length3s.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 128.0 , length4s.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 21.333333333333332 , length5s.getValueInPixels( 1000.0f ), .001 );
		assertEquals( 32.0 , length6s.getValueInPixels( 1000.0f  ), .001 );
		assertEquals( 200.0 , length7s.getValueInPixels( 1000.0f ), .001 );   		
	}
	
	public void testFraction( ) 
	{
		// The fraction is pixels divided by the reference: 192/1000 = .192, 32/1000 = .032, and
		// 20% gives .2 directly.
		assertEquals( .192 , length2.getValueAsFraction( 1000.0f ), .001 );
		assertEquals( .032 , length6.getValueAsFraction( 1000.0f ), .001 );
		assertEquals( .2   , length7.getValueAsFraction( 1000.0f ), .001 );
		
		assertEquals( .192 , length2s.getValueAsFraction( 1000.0f ), .001 );
		assertEquals( .032 , length6s.getValueAsFraction( 1000.0f ), .001 );
		assertEquals( .2   , length7s.getValueAsFraction( 1000.0f ), .001 );
	}
	
	public void testRoundTripEquality()
	{
		// toString must produce text that the string constructor parses back to an equal Length,
		// for every unit.
		assertEquals( length1, new Length( length1.toString() ) );
		assertEquals( length2, new Length( length2.toString() ) );
		assertEquals( length3, new Length( length3.toString() ) );
		assertEquals( length4, new Length( length4.toString() ) );
		assertEquals( length5, new Length( length5.toString() ) );
		assertEquals( length6, new Length( length6.toString() ) );
		assertEquals( length7, new Length( length7.toString() ) );

		assertEquals( length1s, new Length( length1s.toString() ) );
		assertEquals( length2s, new Length( length2s.toString() ) );
		assertEquals( length3s, new Length( length3s.toString() ) );
		assertEquals( length4s, new Length( length4s.toString() ) );
		assertEquals( length5s, new Length( length5s.toString() ) );
		assertEquals( length6s, new Length( length6s.toString() ) );
		assertEquals( length7s, new Length( length7s.toString() ) );
	}
	
	public void testConvertPercentageToPixels()
	{
		Length  css = new Length("10%");
		
		// A percentage resolves against the argument: 10% of 300 = 30.
		assertEquals(30.0 , css.getValueInPixels(300f), .001);
	}
	
	public void testDPISetting() {
		
		// Absolute units need no reference, so NaN is passed. 1in follows the DPI directly: 72,
		// 96, and even a fractional 0.5.
		Length.setDPI(72);
		Length  css = new Length("1in");
		assertEquals( 72.0, css.getValueInPixels(Float.NaN) , 0.001 );
		
		Length.setDPI(96);
		css = new Length("1in");
		assertEquals(96.0, css.getValueInPixels(Float.NaN), .001);
		
		Length.setDPI(0.5f);
		css = new Length("1in");
		assertEquals(0.5, css.getValueInPixels(Float.NaN), .001);
	}

	public void testZero() 
	{
		// ZERO gives 0 both as a fraction and in pixels.
		assertEquals( 0.0 , Length.ZERO.getValueAsFraction( 200.0f ), .0001 );
		assertEquals( 0.0 , Length.ZERO.getValueInPixels( 200.0f ), .0001 );
	}
	
	public void testTolerantEquals() 
	{
		// Absolute lengths in different units compare equal when they are the same physical size,
		// as in 2.54cm = 1in = 72pt.
		assertTrue(Length.ZERO.equals(Length.ZERO,.001));
		assertTrue(Length.ZERO.equals(new Length("0in"), .001));
		
		assertTrue(new Length("1in").equals(new Length("1in"), .001));
		assertTrue(new Length("2.54cm").equals(new Length("1in"), .001));
		assertTrue(new Length("1in").equals(new Length("72pt"), .001));
		
		assertTrue( new Length("10%").equals(new Length("10%"), .001));
		assertTrue( new Length("10.0001%").equals(new Length("10%"), .1));

		// A difference of .01 exceeds a tolerance of .001. A percentage never equals an absolute
		// length, even when the numbers match.
		assertFalse( new Length("100px").equals(new Length("100.01px"), .001));
		assertFalse( new Length("100%").equals(new Length("100.01%"), .001));
		assertFalse( new Length("100%").equals(new Length("100.01%"), .001));
		assertFalse( new Length("100%").equals(new Length("100px"), .001));
	}
	
	public void testTolerantEqualsWithMinMax() 
	{
		// Each bounded length equals itself. Any pair that differs in which of value, min or max
		// is present is unequal, and this is checked in both orders.
		assertTrue( pegged1.equals(pegged1, .001));
		assertTrue( pegged2.equals(pegged2, .001));
		assertTrue( pegged3.equals(pegged3, .001));
		assertTrue( pegged4.equals(pegged4, .001));
		assertTrue( pegged5.equals(pegged5, .001));
		
		assertFalse( pegged1.equals(pegged2, .001));
		assertFalse( pegged1.equals(pegged3, .001));
		assertFalse( pegged1.equals(pegged4, .001));
		assertFalse( pegged1.equals(pegged5, .001));
		
		assertFalse( pegged2.equals(pegged3, .001));
		assertFalse( pegged2.equals(pegged4, .001));
		assertFalse( pegged2.equals(pegged5, .001));
		
		assertFalse( pegged3.equals(pegged4, .001));
		assertFalse( pegged3.equals(pegged5, .001));
		
		assertFalse( pegged4.equals(pegged5, .001));
				
		assertFalse( pegged2.equals(pegged1, .001));
		assertFalse( pegged3.equals(pegged1, .001));
		assertFalse( pegged4.equals(pegged1, .001));
		assertFalse( pegged5.equals(pegged1, .001));
		
		assertFalse( pegged3.equals(pegged2, .001));
		assertFalse( pegged4.equals(pegged2, .001));
		assertFalse( pegged5.equals(pegged2, .001));
		
		assertFalse( pegged4.equals(pegged3, .001));
		assertFalse( pegged5.equals(pegged3, .001));
		
		assertFalse( pegged5.equals(pegged4, .001));
		
		// Three empty fields parse to a plain Length built from null rather than a BoundedLength.
		// An empty first field followed by bounds gives a BoundedLength whose value is null.
		assertEquals( new Length(null), BoundedLength.makeLength( ";;" ));
		assertEquals( new BoundedLength( null, length1, length2), BoundedLength.makeLength( ";1cm;2in" ));
	}
	
	
	public void testSubtractAbsolute()
	{
		// At 80 DPI, 2in = 160px, so 300px - 2in = 140px. 1cm = 80/2.54 ≈ 31.5px, so 300px - 1cm ≈
		// 268.5px, hence the looser .1 tolerance.
		Length.setDPI(80);
		
		Length  a = new Length("300px");
		Length  b = new Length("200px");
		Length  c = new Length("3in");
		Length  d = new Length("2in");
		Length  e = new Length("1cm");
				
		assertTrue( new Length("100px").equals(a.subtract(b), .001) );
		assertTrue( new Length("-100px").equals(b.subtract(a), .001) );
		assertTrue(c.subtract(d).toString(),new Length("1in").equals(c.subtract(d), .001) );
		assertTrue(a.subtract(d).toString(),new Length("140px").equals(a.subtract(d), .001) );
		assertTrue(a.subtract(e).toString(),new Length("268.5px").equals(a.subtract(e), .1) );
	
	}
	
	public void testSubtractPercent()
	{
		// Percent minus percent stays in percent: 300% - 3% = 297%.
		Length.setDPI(80);
		
		Length  a = new Length("300%");
		Length  b = new Length("200%");
		Length  c = new Length("3%");
		Length  d = new Length("2in");
		
		assertTrue( new Length("100%").equals(a.subtract(b), .001) );
		assertTrue( new Length("297%").equals(a.subtract(c), .001) );
		assertTrue( new Length("-100%").equals(b.subtract(a), .001) );
		
		// mixed? impossible to work out
		assertNull(c.subtract(d));
		
	}
	
	
	
	public void testMultipy()
	{
		Length  a = new Length("40%");
		Length  b = new Length("2in");
		
		// multiply scales the value and keeps the unit: 40% * 2 = 80%, and 2in * 0.5 = 1in.
		assertTrue( new Length("80%").equals(a.multiply(2.0f), .001) );
		assertTrue( new Length("20%").equals(a.multiply(0.5f), .001) );
		assertTrue( new Length("4in").equals(b.multiply(2.0f), .001) );
		assertTrue( new Length("1in").equals(b.multiply(0.5f), .001) );		
	}
	
	public void testPeggedPercentageLength()
	{
		// 50% is clamped to [20px, 80px]. At 100 it is 50; at 10 it would be 5, so it rises to 20;
		// at 200 it would be 100, so it falls to 80. Fractions divide the clamped pixels by the
		// reference: 20/10 = 2.0 and 80/200 = .4.
		Length a = BoundedLength.makeLength("50%;20px;80px");
		assertEquals( 50.0, a.getValueInPixels(100.0f), .01 );
		assertEquals( 20.0, a.getValueInPixels(10.0f), .01 );
		assertEquals( 80.0, a.getValueInPixels(200.0f), .01 );
		
		assertEquals( .5, a.getValueAsFraction(100.0f), .01 );
		assertEquals( 2.0, a.getValueAsFraction(10.0f), .01 );
		assertEquals( .4, a.getValueAsFraction(200.0f), .01 );
	}
	
	public void testPeggedAbsoluteLength()
	{
		// Here the bounds are percentages of the reference. At 300 the range is 30..150, so 100px
		// stands. At 10 the max of 5 wins, and at 10000 the min of 1000 wins.
		Length a = BoundedLength.makeLength("100px;10%;50%");
		assertEquals( 100.0, a.getValueInPixels(300.0f), .01 );
		assertEquals( 5.0, a.getValueInPixels(10.0f), .01 );
		assertEquals( 1000.0, a.getValueInPixels(10000.0f), .01 );
		
		assertEquals( .333333, a.getValueAsFraction(300.0f), .01 );
		assertEquals( .5, a.getValueAsFraction(10.0f), .01 );
		assertEquals( .1, a.getValueAsFraction(10000.0f), .01 );

	}
	
	public void testConstruction()
	{
		// With a single bound, the second field is the min; an empty second field makes the third
		// the max. Commas split the same way as semicolons. A min of 5px gives 20 at 200 and 5 at
		// 1; a max of 5px gives 5 at 200 and 0.1 at 1.
		Length length = BoundedLength.makeLength("10%;5px");
		assertEquals(20.0, length.getValueInPixels(200.0f), 0.0001);
		assertEquals(5.0, length.getValueInPixels(1.0f), 0.0001);
		
		length = BoundedLength.makeLength("10%;;5px");
		assertEquals(5.0, length.getValueInPixels(200.0f), 0.0001);
		assertEquals(0.1, length.getValueInPixels(1.0f), 0.0001);
		
		length = BoundedLength.makeLength("10%,5px");
		assertEquals(20.0, length.getValueInPixels(200.0f), 0.0001);
		assertEquals(5.0, length.getValueInPixels(1.0f), 0.0001);
		
		length = BoundedLength.makeLength("10%,,5px");
		assertEquals(5.0, length.getValueInPixels(200.0f), 0.0001);
		assertEquals(0.1, length.getValueInPixels(1.0f), 0.0001);
	}
	
	public void testJustPegged() {
	
		// The bounds keep their own units rather than being converted. The parsed and constructed
		// forms compare equal in both directions.
		BoundedLength a = new BoundedLength(null, new Length( "10pt" ), new Length( "50mm" ));
		assertEquals( UnitType.PT, a.getMin().getUnit() );
		assertEquals( UnitType.MM, a.getMax().getUnit() );
		
		Length a1 = BoundedLength.makeLength(";10pt;50mm");
		assertTrue( a1.equals(a, .001) );
		assertTrue( a.equals(a1, .001) );
	}
	
	public void testBadConstructions()
	{
		// A malformed number surfaces as NumberFormatException. Unknown text, or an unknown unit
		// even when followed by a separator, raises SpecificationException.
		try {
			BoundedLength.makeLength("9-9px");
			fail();
		} catch (NumberFormatException e ) {
			// expected
		}
		
		try {
			BoundedLength.makeLength("argh");
			fail();
		} catch (SpecificationException e ) {
			// expected
		}
		
		try {
			BoundedLength.makeLength("5pp");
			fail();
		} catch (SpecificationException e ) {
			// expected
		}	
		
		try {
			BoundedLength.makeLength("5pp;");
			fail();
		} catch (SpecificationException e ) {
			// expected
		}	
	}
	
	public void testHalfPeggedLengths()
	{
		// Only a min of 10%. At 10 the min is 1, so 100px stands and its fraction is 100/10 = 10;
		// at 10000 the min of 1000 wins.
		Length a = new BoundedLength(new Length("100px"),  new Length("10%"), null);
		assertEquals( 100.0, a.getValueInPixels(300.0f), .01 );
		assertEquals( 100.0, a.getValueInPixels(10.0f), .01 );
		assertEquals( 1000.0, a.getValueInPixels(10000.0f), .01 );
		
		assertEquals( .333333, a.getValueAsFraction(300.0f), .01 );
		assertEquals( 10.0, a.getValueAsFraction(10.0f), .01 );
		assertEquals( .1, a.getValueAsFraction(10000.0f), .01 );
		
		// Only a max of 50%. At 10 the max of 5 wins; at 10000 the max is 5000, so 100px stands, a
		// fraction of .01.
		Length b = new BoundedLength(new Length("100px"),  null, new Length("50%"));
		
		assertEquals( 100.0, b.getValueInPixels(300.0f), .01 );
		assertEquals( 5.0, b.getValueInPixels(10.0f), .01 );
		assertEquals( 100.0, b.getValueInPixels(10000.0f), .01 );
		
		assertEquals( .33333, b.getValueAsFraction(300.0f), .01 );
		assertEquals( .5, b.getValueAsFraction(10.0f), .01 );
		assertEquals( .01, b.getValueAsFraction(10000.0f), .01 );		
				
		// An empty trailing field or an empty middle field leaves the max or the min null,
		// matching the constructed forms.
		Length a1 = BoundedLength.makeLength("100px;10%;");
		Length b1 = BoundedLength.makeLength("100px;;50%");
		
		assertTrue( a1.equals(a, .001) );
		assertTrue( b1.equals(b, .001) );
		assertTrue( a.equals(a1, .001) );
		assertTrue( b.equals(b1, .001) );
	}
	
	public void testScientific()
	{
		// Exponents parse in upper or lower case and with an explicit sign.
		Length len = new Length("1.0E2px");
		assertEquals(100.00, len.getValueInPixels(Float.NaN), .001 );		
		
		len = new Length("1.0e-1px");
		assertEquals(0.1, len.getValueInPixels(Float.NaN), .001 );		
		
		len = new Length("1.0e+1px");
		assertEquals(10.0, len.getValueInPixels(Float.NaN), .001 );		
	}
	
	public void testGetLengthsAsString()
	{
		// null gives the text none. An array is joined with commas, each entry printed with its
		// decimal and unit.
		String lengthsString = Length.getLengthsAsString(null);
		assertEquals("none", lengthsString);
		
		Length[] lengths = { length1, length2 };
		lengthsString = Length.getLengthsAsString(lengths);
		assertEquals("1.0cm,2.0in", lengthsString);
	}
}
