package com.qualara.vis.deployment.template;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.parser.QuoteHider;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.syntax.statement.Statement;
import com.qualara.gpl.syntax.statement.StatementList;
import com.qualara.gpl.writer.GplWriter;
import com.qualara.vis.util.Copyright;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This converter transforms GPL into GPL template.
 */
@Copyright("Copyright Example Vendor")
public class GplTemplateConverter {

	/**
	 * Used for every failure while parsing a string, whatever its cause.
	 */
	private static final String INVALID_GPL_MESSAGE = "Invalid GPL given to convert to a template.";
	private static final String GENERIC_SOURCE_DESCRIPTION = " a data source";
	private static final String GENERIC_VARIABLE_DESCRIPTION = " a variable";
	/**
	 * Matches name() whose argument was replaced by a numbered quote placeholder, for example
	 * name($$0).
	 */
	private static final Pattern HIDDEN_NAME_QUOUTE_PATTERN = Pattern.compile("name\\(\\$\\$\\d+\\)");
	/**
	 * Matches any numbered quote placeholder, for example $$1.
	 */
	private static final Pattern HIDDEN_QUOTE_PATTERN = Pattern.compile("\\$\\$\\d+");

	private static final Library lib = GplLibrary.getInstance();
	private final GplWriter writer;
	private final GplParser parser;

	/**
	 * Constructor.
	 */
	public GplTemplateConverter() {
		writer = new GplWriter();
		parser = new GplParser();
	}

	/**
	 * This method transforms GPL into templated GPL based on either a String of GPL or a {@link Specification}.
	 * 
	 * @param gpl
	 *            GPL string that will be converted to templated GPL
	 * @return The GPL as a string that has been properly templatized
	 * @throws GplTemplateConverterException
	 */
	public String convert(String gpl) throws GplTemplateConverterException {
		try {
			return convert(parser.parse(gpl));
		} catch (Exception e) {
			throw new GplTemplateConverterException(INVALID_GPL_MESSAGE, e);
		}
	}

	/**
	 * This method transforms GPL into templated GPL based on either a String of GPL or a {@link Specification}.
	 * 
	 * @param spec
	 *            GPL specification that will be converted to templated GPL
	 * @return The GPL as a string that has been properly templatized
	 * @throws GplTemplateConverterException
	 */
	public String convert(Specification spec) throws GplTemplateConverterException {
		List programStmts = spec.getDataSpecification().getStatements();

		// Declarations and comments go in one list and template statements in another, so all
		// comments print before the rewritten statements.
		ArrayList gplStatements = new ArrayList(programStmts.size());
		ArrayList addedStatements = new ArrayList(programStmts.size());

		// Existing comments come first, so @description and @param lines already in the GPL are
		// kept.
		List comments = Specifications.getStatements(spec, lib.getStatementLabel("COMMENT"));
		for (int i = 0; i < comments.size(); i++) {
			gplStatements.add(writer.writeStatement((Statement) comments.get(i)));
		}

		for (int i = 0; i < programStmts.size(); i++) {
			ProgramStatement stmt = (ProgramStatement) programStmts.get(i);
			if (stmt.getLabel().equals(lib.getStatementLabel("SOURCE"))) {
				handleSourceStatement(stmt, gplStatements, addedStatements);
			} else if (stmt.getLabel().equals(lib.getStatementLabel("DATA"))) {
				handleDataStatement(stmt, gplStatements, addedStatements);
			} else {
				// Statements other than SOURCE and DATA pass through unchanged after the template
				// ones.
				addedStatements.add(writer.writeStatement(stmt));
			}
		}

		// now build the GPL string
		StringWriter strWriter = new StringWriter((spec.size() + 2) * 70);
		PrintWriter printWriter = new PrintWriter(strWriter);

		// put all our templated statements in there with the comments
		// build the declarations of our variables
		for (int i = 0; i < gplStatements.size(); i++) {
			printWriter.println((String) gplStatements.get(i));
		}

		// and follow the template statements.
		for (int i = 0; i < addedStatements.size(); i++) {
			printWriter.println((String) addedStatements.get(i));
		}

		for (StatementList stmtList : spec.getGraphSpecifications()) {
			String stmtListStr = writer.write(stmtList);
			printWriter.print(stmtListStr);
		}

		return strWriter.toString();
	}

	private void handleDataStatement(ProgramStatement stmt, ArrayList gplStatements, ArrayList addedStatements) {
		QuoteHider hider = new QuoteHider();
		String variableKey = stmt.getName().toString();
		String oldStmt = writer.writeStatement(stmt);
		String templateVar = "$[" + variableKey + "]$";
		String newStmt = hider.hideQuotes(oldStmt);
		// escape '$' so the token is inserted literally by replaceAll
		newStmt = HIDDEN_NAME_QUOUTE_PATTERN.matcher(newStmt).replaceAll("name(" + templateVar.replaceAll("\\$", "\\\\\\$") + ")");
		// the other quoted values are put back, escaped as the writer wrote them
		newStmt = HIDDEN_QUOTE_PATTERN.matcher(newStmt).replaceAll(m -> Matcher.quoteReplacement("\"" + QuoteHider.escape(hider.restore(m.group())) + "\""));

		// put all our templated statement into statements list
		// to be printed later
		addedStatements.add(newStmt);

		// The generated @param comment declares the token, giving "COMMENT: @param x a variable".
		String description = GplTemplateParameter.PARAM + " " + variableKey + GENERIC_VARIABLE_DESCRIPTION;
		gplStatements.add("COMMENT" + ": " + description);
	}

	private void handleSourceStatement(ProgramStatement stmt, ArrayList gplStatements, ArrayList addedStatements) {
		String variableKey = stmt.getName().toString();
		// The written text is discarded; the whole statement becomes "SOURCE: name = $[name]$".
		writer.writeStatement(stmt);
		String templateVar = "$[" + variableKey + "]$";

		String description = GplTemplateParameter.PARAM + " " + variableKey + GENERIC_SOURCE_DESCRIPTION;
		gplStatements.add("COMMENT" + ": " + description);

		String newStmt = "SOURCE" + ": " + variableKey + " = " + templateVar;

		addedStatements.add(newStmt);
	}

}
