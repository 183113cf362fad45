/*
 * Checks that SetVariableNumericDisplayFormatAction installs a number format holding exactly the
 * values it was given, and that it skips variables it must not format. Before each test, setUp
 * builds a new specification with three source variables over one file source. Variable a is
 * plain, b is built with the extra true argument as the categorical case, and c carries a date
 * input pattern.
 */
package com.qualara.vis.action.variable;

import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DelimitedFileSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.format.NumberFormatSpecification;

import junit.framework.TestCase;

public class SetVariableNumericDisplayFormatActionTest extends TestCase
{
	private VisualizationSpecification top;
	private SourceVariableSpecification a;
	private SourceVariableSpecification b;
	private SourceVariableSpecification c;

	@Override
	protected void setUp() throws Exception
	{
		top = new VisualizationSpecification();
		final DelimitedFileSourceSpecification source = new DelimitedFileSourceSpecification("foo.csv");
		a = new SourceVariableSpecification("a", source);
		b = new SourceVariableSpecification("b", source, true);
		c = new SourceVariableSpecification("c", source);
		c.setInputDateFormatPattern("M/d/y");
		top.addVariable(a);
		top.addVariable(b);
		top.addVariable(c);
	}

	public void testBasicFull() throws Exception
	{
		// The constructor takes id, prefix, suffix, then minimum and maximum fraction digits. Here
		// null is the minimum and 5 is the maximum, as the assertions expect.
		new SetVariableNumericDisplayFormatAction(a.getId(), "$", "k", null, new Integer(5)).modify(top);
		NumberFormatSpecification format = (NumberFormatSpecification) a.getDisplayFormatChild();
		// Fields the action was never given stay null in the format instead of taking defaults.
		assertNull(format.getHideNegatives());
		assertNull(format.getMaximumIntegerDigits());
		assertNull(format.getMinimumIntegerDigits());
		assertNull(format.getNegativesInParentheses());
		assertNull(format.getNegativesOutside());
		assertNull(format.getUseGrouping());
		assertNull(format.getUseScientific());

		assertEquals("$", format.getPrefix());
		assertEquals("k", format.getSuffix());
		assertNull(format.getMinimumFractionDigits());
		assertEquals(new Integer(5), format.getMaximumFractionDigits());

		// An action given only an id replaces the whole format child. The earlier prefix, suffix
		// and maximum do not survive.
		new SetVariableNumericDisplayFormatAction(a.getId()).modify(top);
		format = (NumberFormatSpecification) a.getDisplayFormatChild();
		assertNull(format.getPrefix());
		assertNull(format.getSuffix());
		assertNull(format.getMaximumFractionDigits());

	}

	/**
	 * Make sure that no format is set on categorical or date variables.
	 */
	public void testShouldDoNothing() throws Exception
	{
		// Variable b is categorical and c has a date input pattern, so modifyVariable returns
		// false before any format is built and the format child stays null.
		new SetVariableNumericDisplayFormatAction(b.getId(), "$", "k", null, new Integer(5)).modify(top);
		assertNull(b.getDisplayFormatChild());

		new SetVariableNumericDisplayFormatAction(c.getId(), "$", "k", null, new Integer(5)).modify(top);
		assertNull(c.getDisplayFormatChild());
	}
}
