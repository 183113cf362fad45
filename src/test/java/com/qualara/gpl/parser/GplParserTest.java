/*
 * Parses GPL text with GplParser, checks the statement tree, and checks the round trip through
 * GplWriter, which must give back the exact input. Functions are compared by identity with those
 * of the single GplLibrary instance, and named arguments are looked up by library type. Four
 * malformed programs check that each kind of parse error arrives as its own exception type. Each
 * exception carries the offending function name, function or text.
 */
package com.qualara.gpl.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.expressions.Expression;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.writer.GplWriter;

import org.junit.Test;

public class GplParserTest {

	private static final Library lib = GplLibrary.getInstance();

	private static final String BAR_CHART =
		"SOURCE: s = csvSource(file(\"cars.csv\"))\n" +
		"DATA: origin = col(source(s), name(\"origin\"), unit.category())\n" +
		"DATA: mpg = col(source(s), name(\"mpg\"))\n" +
		"GUIDE: axis(dim(1), label(\"Origin\"))\n" +
		"ELEMENT: interval(position(summary.mean(origin*mpg)), color(origin))";

	@Test
	public void parsesABarChartAndWritesItBack() throws Exception {
		Specification spec = new GplParser().parse(BAR_CHART);
		// Five lines give five statements: SOURCE, two DATA, GUIDE and ELEMENT. So index 4 is the
		// ELEMENT and index 3 is the GUIDE.
		assertEquals(5, spec.size());
		assertEquals(BAR_CHART, new GplWriter().write(spec));

		ProgramStatement element = (ProgramStatement) spec.get(4);
		assertEquals(lib.getFunction("interval"), element.getFunctionCall().getFunction());
		// position(summary.mean(origin*mpg)) holds the algebra origin*mpg inside the statistic
		FunctionCall statistic = element.getFunctionCall().getNamedArgument(lib.getType("Position"))
			.getNamedArgument(lib.getType("Statistic"));
		assertEquals(lib.getFunction("summary.mean"), statistic.getFunction());
		Expression algebra = (Expression) statistic.getNamedArgument(lib.getType("Algebra")).getPrimitiveArgument(0);
		// origin*mpg crosses two variables, so the algebra spans two dimensions.
		assertEquals(2, algebra.getDimensionCount());
		// "label" inside axis() is the label literal, not the label aesthetic
		FunctionCall axis = ((ProgramStatement) spec.get(3)).getFunctionCall();
		assertEquals("Origin", axis.getNamedArgument(lib.getType("LabelLiteral")).getPrimitiveArgument(0).toString());
	}

	@Test
	public void graphBlocksUseTheAliasesOfTheGraphLabel() throws Exception {
		String gpl = "GRAPH: begin(origin(10px, 10px), scale(200px, 100px))\n"
			+ "ELEMENT: point(position(x*y))\n"
			+ "GRAPH: end()";
		Specification spec = new GplParser().parse(gpl);
		// The GRAPH label's begin resolves to the library function graphBegin.
		assertEquals(lib.getFunction("graphBegin"), ((ProgramStatement) spec.get(0)).getFunctionCall().getFunction());
		// The begin and end pair encloses exactly one graph specification.
		assertEquals(1, spec.getGraphSpecifications().size());
		assertEquals(gpl, new GplWriter().write(spec));
	}

	@Test
	public void reportsTheTextItCannotParse() throws Exception {
		try {
			// bars is not a library function.
			new GplParser().parse("ELEMENT: bars(position(x*y))");
			fail();
		} catch (UndefinedFunctionException e) {
			assertEquals("bars", e.functionName);
		}
		try {
			// interval exists, but dim(1) is an argument it rejects.
			new GplParser().parse("ELEMENT: interval(position(x*y), dim(1))");
			fail();
		} catch (BadArgumentException e) {
			assertEquals(lib.getFunction("interval"), e.function);
		}
		try {
			// The closing parenthesis is missing, so the reported bad text starts at interval(.
			new GplParser().parse("ELEMENT: interval(position(x*y)");
			fail();
		} catch (UnparseableTextException e) {
			assertTrue(e.getBadText().startsWith("interval("));
		}
		try {
			// A begin with no matching GRAPH: end() is a structural error whose message names end.
			new GplParser().parse("GRAPH: begin()\nELEMENT: interval(position(x*y))");
			fail();
		} catch (InvalidStatementStructureException e) {
			assertTrue(e.getMessage().contains("end"));
		}
	}
}
