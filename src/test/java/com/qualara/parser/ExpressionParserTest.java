/*
 * Parses assignment statements with Parser under a Syntax and runs them with Executer on a record
 * holding one value for each declared variable. The tests check computed results, one SPSS-syntax
 * function and statements that must fail to parse.
 */
package com.qualara.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Locale;

import org.junit.Test;

public class ExpressionParserTest {

	/**
	 * Variables take their values by position: slot 0 is result, seeded with 0, and slot 1 is x.
	 * run returns the record after the assignment, so index 0 holds the result.
	 */
	private static Object evaluate(String statement, double x) throws Exception {
		Syntax syntax = new SyntaxDefault();
		syntax.setLocale(Locale.US);
		syntax.setVariableNames(new String[] { "result", "x" });
		Executer executer = new Executer(Parser.getInstance(syntax).run(statement), syntax);
		return executer.run(new Object[] { new Double(0), new Double(x) })[0];
	}

	@Test
	public void evaluatesAnAssignmentForEachRecord() throws Exception {
		assertEquals(2.0, ((Number) evaluate("result = 0*x + sqrt(x)", 4)).doubleValue(), 1e-12);
		// max(4, 2, 11) is 11, so mod(-7, 3) must be 2 for 11 - 2 + 2 = 11.
		assertEquals(11.0, ((Number) evaluate("result = max(x, 2, 11) - mod(-7, 3) + 2", 4)).doubleValue(), 1e-12);
		assertEquals("big", evaluate("result = x > 2 ? \"big\" : \"small\"", 4));
		assertEquals("ell", evaluate("result = substring(\"hello\", 1, 3)", 0));
		// 1.959964 is the two-sided 95% point of the standard normal, so its cumulative
		// probability is about 0.975.
		assertEquals(0.975, ((Number) evaluate("result = normalcdf(1.959964, 0, 1)", 0)).doubleValue(), 1e-6);
		// the locale set after construction keeps numbers free of grouping separators
		assertEquals("1234567", evaluate("result = numbertostring(x)", 1234567));
	}

	@Test
	public void spssTruncTruncatesTowardZero() throws Exception {
		Syntax syntax = new SyntaxSPSS();
		syntax.setVariableNames(new String[] { "result", "x" });
		Executer executer = new Executer(Parser.getInstance(syntax).run("result = trunc(x)"), syntax);
		// trunc(-2.7) gives -2, not the -3 that flooring would give.
		assertEquals(-2.0, ((Number) executer.run(new Object[] { new Double(0), new Double(-2.7) })[0]).doubleValue(), 1e-12);
	}

	@Test
	public void rejectsUnknownNamesAndMissingParentheses() throws Exception {
		Syntax syntax = new SyntaxDefault();
		syntax.setVariableNames(new String[] { "result", "x" });
		// Each statement must throw SyntaxException: w is not a declared variable, sqrt lacks
		// parentheses, and the last sqrt gets two arguments.
		for (String bad : new String[] { "result = x + w", "result = sqrt x", "result = sqrt(x, x)" }) {
			try {
				Parser.getInstance(syntax).run(bad);
				fail(bad);
			} catch (SyntaxException e) {
				// expected
			}
		}
	}
}
