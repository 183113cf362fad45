/*
 * Checks that setParameter on a RectangleGuide throws BadParameterException for an unknown name
 * and accepts all four corner names.
 */
package com.qualara.vis.model.graphics.guides;

import com.qualara.vis.SimpleIdentifier;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.util.AString;

import junit.framework.TestCase;

/**
 * Tests for RectangleGuide.
 * 
 */
public class RectangleGuideTest extends TestCase
{
	private RectangleGuide rectangleGuide;
	
	/**
	 * @see junit.framework.TestCase#setUp()
	 */
	protected void setUp() throws Exception
	{
		// A fresh guide is built before each test, so parameters set in one test never carry over
		// into another.
		rectangleGuide = new RectangleGuide(new SimpleIdentifier("rectangleGuide"), new AString("name"));
		super.setUp();
	}
	
	public void testParameters()
	{
		try
		{
			rectangleGuide.setParameter("x3", "7");
			fail();
		}
		catch(BadParameterException bpe)
		{
			//Expected
		}
		catch(Exception e)
		{
			// Any other exception type also counts as a failure, not only a missing exception.
			fail();
		}
	}
	
	public void testGoodParameters()
	{
		try
		{
			rectangleGuide.setParameter("x1", "2");
			rectangleGuide.setParameter("y1", "3");
			rectangleGuide.setParameter("x2", "7");
			rectangleGuide.setParameter("y2", "8");
		}
		catch(BadParameterException bpe)
		{
			fail();
		}
	}
}
