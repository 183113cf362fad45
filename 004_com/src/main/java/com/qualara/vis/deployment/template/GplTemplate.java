package com.qualara.vis.deployment.template;

import com.qualara.gpl.parser.GplParser;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.parser.QuoteHider;
import com.qualara.gpl.parser.StatementSplitter;
import com.qualara.gpl.semantics.GplLibrary;
import com.qualara.gpl.semantics.Library;
import com.qualara.gpl.syntax.function.ArgumentException;
import com.qualara.gpl.syntax.function.FunctionCall;
import com.qualara.gpl.syntax.function.named.NamedArgument;
import com.qualara.gpl.syntax.function.primitive.PrimitiveArgument;
import com.qualara.gpl.syntax.primitive.MapVariableName;
import com.qualara.gpl.syntax.primitive.Name;
import com.qualara.gpl.syntax.primitive.StringPrimitive;
import com.qualara.gpl.syntax.primitive.UserVariableName;
import com.qualara.gpl.syntax.statement.CommentStatement;
import com.qualara.gpl.syntax.statement.ProgramStatement;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.syntax.statement.Specifications;
import com.qualara.gpl.writer.GplWriter;
import com.qualara.vis.deployment.exception.GplTemplateEvaluationException;
import com.qualara.vis.deployment.exception.GplTemplateException;
import com.qualara.vis.deployment.exception.GplTemplateSyntaxException;
import com.qualara.vis.deployment.exception.IncompleteMappingGPLTemplateException;
import com.qualara.vis.deployment.exception.InvalidTokenException;
import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringTemplateExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * This class is used both for storing the GPL template information the user has passed in and for generating valid GPL from
 * the users GPL template information that was passed in in the first place.
 */
@Copyright("Copyright Example Vendor")
public class GplTemplate {

	/**
	 * Kept unparsed so evaluate() can substitute tokens into the original text, quotes included.
	 */
	private String gplTemplateString;
	private Map keysInfo;
	private ArrayList vars;
	private ArrayList sources;
	private String overallDescription;

	/**
	 * Shared library instance used to look up GPL functions, types and statement labels by name.
	 */
	private static final Library lib = GplLibrary.getInstance();

	/**
	 * Creates a template from a GPL template string.
	 * 
	 * @param gplTemplateString
	 * @throws GplTemplateSyntaxException
	 */
	public GplTemplate(String gplTemplateString) throws GplTemplateSyntaxException {
		setTemplate(gplTemplateString);
	}

	/**
	 * Returns the description of a token, taken from its <code>@param</code> comment in the template.
	 * 
	 * @param token
	 * @return The description of a token
	 */
	public String getUserDescription(String token) {
		// Throws NullPointerException for a token the template does not know.
		return ((EvaluationInfo) keysInfo.get(token)).getDescription();
	}

	/**
	 * Returns the description of this template object, taken from the <code>@description</code> comment in the template.
	 * 
	 * @return The description of this template object.
	 */
	public String getOverallDescription() {
		return overallDescription;
	}

	/**
	 * Finds all variable instances in the sources list for this sourceName and puts them in an array
	 * 
	 * @param sourceName
	 * @return An array with all variable instances in the sources list for this sourceName
	 */
	public String[] getAllVariablesForSource(String sourceName) {
		return findInfos(TokenType.VARIABLE, sourceName);
	}

	/**
	 * Return true if variable is of categorical data type, false if it is of scale data type.
	 * 
	 * @param variable
	 * @return true if variable is of categorical data type, false if it is of scale data type.
	 * 
	 */
	public Boolean isVariableCategorical(String variable) {
		// An unknown name throws NullPointerException here before the source check is reached.
		EvaluationInfo info = (EvaluationInfo) keysInfo.get(variable);
		if (info.getSource() == null) {
			// Only variables get a source, so a null source marks a source or string token.
			throw new IllegalArgumentException(variable + " is not a variable"); // this is a precondition
		}
		return info.isCat();
	}

	/**
	 * Returns the <code>type</code> token type of this token.
	 * 
	 * @param identifier
	 * @return The <code>type</code> token type of this token.
	 * @see TokenType
	 */
	public TokenType getType(String identifier) {
		return ((EvaluationInfo) keysInfo.get(identifier)).getType();
	}

	/**
	 * Method returns all the sources in this template.
	 * 
	 * @return All the sources in this template.
	 */
	public String[] getAllSources() {
		return findInfos(TokenType.SOURCE, null);
	}

	/**
	 * Return all tokens of type tokenType in an array.
	 * 
	 * @param tokenType
	 * @return All tokens of type tokenType in an array.
	 */
	public String[] getAllTokens(TokenType tokenType) {
		return findInfos(tokenType, null);
	}

	/**
	 * 
	 * This method evaluates the GPL template using the information passed in via the <code>Map</code>. The keys of the
	 * <code>Map</code> must be exactly the keys the <code>GplTemplate</code> object has information on; no more and no less keys are
	 * allowed to pass in.
	 * 
	 * @param info
	 * @return A valid GPL string
	 * @throws GplTemplateException
	 */
	public String evaluate(Map info) throws GplTemplateException {
		// Runs first so substitution never sees a map with missing or extra tokens.
		verifyKeys(info);
		// Substitution happens on raw text; the result is parsed only afterwards, so a substituted
		// value that breaks GPL syntax surfaces as a syntax exception.
		String gpl = new StringTemplateExpression(gplTemplateString).evaluate(info);
		List varDefinitions = extractVariableDefinitions(info);
		return handleGplManipulations(gpl, varDefinitions);
	}

	/**
	 * Only map values that are GplTemplateVariableDefinition instances are collected; plain string
	 * values are ignored.
	 */
	private List extractVariableDefinitions(final Map info) {
		List varList = new ArrayList();
		Iterator values = info.values().iterator();
		while (values.hasNext()) {
			Object value = values.next();
			if (value instanceof GplTemplateVariableDefinition) {
				varList.add(value);
			}
		}
		return varList;
	}

	private String handleGplManipulations(final String gpl, final List varDefinitions) throws GplTemplateException {
		GplParser parser = new GplParser();
		try {
			// Note that this will throw an exception if an invalid gpl string is passed in.
			Specification spec = parser.parse(gpl);
			// Parameters come from the template's own comments, so they are added before variable
			// definitions adjust unit settings.
			addParmsToSources(spec);
			adjustForVariableDefinitions(spec, varDefinitions);
			GplWriter writer = new GplWriter();
			return writer.write(spec);
		} catch (GplParsingException e) {
			throw new GplTemplateSyntaxException(e);
		}
	}

	private void adjustForVariableDefinitions(final Specification spec, final List varDefinitions) throws GplTemplateEvaluationException {
		// With no definitions or no spec, the GPL is written back unchanged.
		if (varDefinitions == null || spec == null) {
			return;
		}

		for (int i = 0; i < varDefinitions.size(); i++) {
			GplTemplateVariableDefinition varDef = (GplTemplateVariableDefinition) varDefinitions.get(i);

			// Looked up again for every definition, so changes from earlier definitions are
			// visible.
			List functions = Specifications.getFunctionCalls(spec, lib.getFunction("name"));
			if (functions == null || functions.size() < 1) {
				continue;
			}

			for (int j = 0; j < functions.size(); j++) {
				FunctionCall name = (FunctionCall) functions.get(j);
				StringPrimitive nameString = (StringPrimitive) name.getPrimitiveArgument(0);
				String varNameString = nameString.getString();

				assert varNameString != null : "Name function should always have a string primitive";

				// Matches on the exact name string; every name() call with that string is
				// adjusted, whatever statement it sits in.
				if (varNameString.equals(varDef.getName())) {
					// now let's find out if this is a continuous or categorical variable
					FunctionCall parentNode = name.getParent();
					// Only name() calls nested directly in col() are changed.
					if (parentNode.getFunction().equals(lib.getFunction("col"))) {
						// now let's retrieve the parent argument and adjust the Unit Parameter
						assert parentNode.getArgument() instanceof NamedArgument;
						NamedArgument namedArgument = (NamedArgument) parentNode.getArgument();

						if (varDef.isContinuous()) {
							// if continuous then remove any unit parameters
							FunctionCall unitFunction = namedArgument.getParameter(lib.getType("Unit"));
							if (unitFunction != null) {
								namedArgument.removeParameter(unitFunction);
							}
						} else {
							// if categorical then set the unit parameter to unit.category
							try {
								FunctionCall unitCategoryFunction = new FunctionCall(lib.getFunction("unit.category"));
								// Replaces any existing Unit parameter with unit.category.
								namedArgument.replaceParameter(unitCategoryFunction);
							} catch (ArgumentException e) {
								throw new GplTemplateEvaluationException(e);
							}
						}
					}
				}
			}
		}
	}

	private void addParmsToSources(final Specification spec) throws GplTemplateException {

		try {
			List comments = Specifications.getStatements(spec, lib.getStatementLabel("COMMENT"));
			List sources = Specifications.getStatements(spec, lib.getStatementLabel("SOURCE"));

			for (CommentStatement comment : (List<CommentStatement>) comments) {
				// Each comment is tried against both tags; at most one can match its first word.
				addParmsToSources(comment, sources, GplTemplateParameter.KEY);
				addParmsToSources(comment, sources, GplTemplateParameter.WEIGHT);
			}
		} catch (ArgumentException e) {
			throw new GplTemplateSyntaxException(e);
		}

	}

	private void addParmsToSources(CommentStatement comment, List sources, String parm) throws ArgumentException, GplTemplateSyntaxException {

		String functionName = null;
		Name varName = null;

		// Split on single spaces, so doubled spaces produce empty words and the length check
		// fails.
		String[] parms = comment.getComment().trim().split(" ");

		// to be @key, the comment statement must have three strings
		// the first string must be @key
		// the second string must be the name of the source
		// the third string must be name of the variable
		if (parms.length != 3) {
			// Any other word count is ignored silently.
			return;
		}

		if (parm.equals(GplTemplateParameter.KEY)) {
			// if we are dealing with a key then the third string is a map variable
			varName = new MapVariableName(parms[2]);
			functionName = "key";
		} else if (parm.equals(GplTemplateParameter.WEIGHT)) {
			// if we are dealing with a weight then the third string is a user variable
			varName = new UserVariableName(parms[2]);
			functionName = "weight";
		}

		// if the first string is the parameter we are looking for
		if (parms[0].equalsIgnoreCase(parm)) {
			// then let's find the named source and add the parameter
			// function to it.
			for (ProgramStatement source : (List<ProgramStatement>) sources) {
				// Every source with a matching name gets the parameter; if none match, nothing is
				// added.
				if (parms[1].equalsIgnoreCase(source.getName().getIdentifier())) {
					PrimitiveArgument arg = new PrimitiveArgument(varName);
					FunctionCall key = new FunctionCall(lib.getFunction(functionName), arg);
					((NamedArgument) source.getFunctionCall().getArgument()).addParameter(key);
				}
			}

			// if we have only two parms then we don't know what source
			// to add the variable to.
		} else if (parms.length > 0 && parms.length < 3 && parms[0].equalsIgnoreCase(parm))
			throw new GplTemplateSyntaxException(parm + " requires at least 2 arguments.");

	}

	/**
	 * Sets the GplTemplate object with a String GPL template.
	 * 
	 * @param gplTemplateString
	 * @throws GplTemplateSyntaxException
	 */
	private void setTemplate(String gplTemplateString) throws GplTemplateSyntaxException {
		// Template text is stored before scanning, so a syntax error still leaves it set.
		this.gplTemplateString = gplTemplateString;
		QuoteHider quoteHider = new QuoteHider();
		// Quotes are hidden so statement splitting is not confused by separators inside strings;
		// each kept statement has its quotes restored.
		String quoteHiddenString = quoteHider.hideQuotes(gplTemplateString);
		StatementSplitter splitter = new StatementSplitter(quoteHiddenString);
		parseKeys(splitter, quoteHider);
	}

	private void parseKeys(StatementSplitter splitter, QuoteHider quoteHider) throws GplTemplateSyntaxException {

		if (keysInfo == null) {
			keysInfo = new HashMap();
		}
		if (vars == null) {
			vars = new ArrayList();
		}
		if (sources == null) {
			sources = new ArrayList();
		}

		ArrayList comments = new ArrayList();

		// Classification is by substring and checked in order COMMENT, DATA, SOURCE, so a DATA
		// statement mentioning "SOURCE" counts only as DATA.
		for (String statement : splitter.getStatementStrings()) {
			if (statement.indexOf("COMMENT") >= 0) {
				statement = quoteHider.restoreQuotes(statement);
				comments.add(statement);
				continue;
			}
			if (statement.indexOf("DATA") >= 0) {
				statement = quoteHider.restoreQuotes(statement);
				vars.add(statement);
				continue;
			}
			if (statement.indexOf("SOURCE") >= 0) {
				statement = quoteHider.restoreQuotes(statement);
				sources.add(statement);
				continue;
			}
		}
		ArrayList templateComments = findTemplateStatements(comments);
		createTemplateTokenKeys(templateComments);
	}

	private ArrayList findTemplateStatements(List comments) {
		ArrayList templateComments = new ArrayList();
		for (int i = 0; i < comments.size(); i++) {
			// An index of 0 is excluded, so the tag must follow some text, for example "COMMENT:
			// @param x a variable".
			int index = ((String) comments.get(i)).lastIndexOf(GplTemplateParameter.PARAM);
			if (index > 0) {
				templateComments.add((String) comments.get(i));
			}
			index = ((String) comments.get(i)).lastIndexOf(GplTemplateParameter.DESCRIPTION);
			if (index > 0) {
				int index2 = index + GplTemplateParameter.DESCRIPTION.length();
				// Everything after "@description" and one further character; a later description
				// comment overwrites an earlier one.
				overallDescription = ((String) comments.get(i)).substring(index2 + 1);
			}
		}
		return templateComments;
	}

	private void createTemplateTokenKeys(ArrayList templateComments) throws GplTemplateSyntaxException {
		for (int i = 0; i < templateComments.size(); i++) {
			String currentComment = (String) templateComments.get(i);
			parseKey(currentComment);
		}
	}

	private void parseKey(Object key) throws GplTemplateSyntaxException {

		String templateString = (String) key;
		int index = templateString.lastIndexOf(GplTemplateParameter.PARAM);
		// Comments containing @key are skipped, so key parameters never become tokens.
		if (templateString.lastIndexOf(GplTemplateParameter.KEY) == -1) {
			// The name runs from the first space after @param to the next space; the rest of the
			// comment becomes the description.
			index = templateString.indexOf(" ", index);
			index++;
			int index2 = templateString.indexOf(" ", index + 1);

			EvaluationInfo info = createEvaluationInfo(templateString.substring(index, index2), templateString.substring(index2 + 1));
			keysInfo.put(info.getName(), info);
		}
	}

	private EvaluationInfo createEvaluationInfo(String name, String description) throws GplTemplateSyntaxException {
		Boolean isVariableCategorical = null;
		String newSource = null;
		TokenType type = null;

		// first determine if this is a source
		for (int i = 0; i < sources.size(); i++) {
			String stmt = (String) sources.get(i);
			// Plain substring test with index above 0, so a name that is part of a longer word
			// also matches.
			if (stmt.indexOf(name) > 0) {
				type = TokenType.SOURCE;
				isVariableCategorical = null;
			}
		}

		// if not a source check to see if it is a variable
		if (type == null) {
			statementMatched: for (int i = 0; i < vars.size(); i++) {
				String stmt = (String) vars.get(i);
				if (stmt.indexOf(name) > 0) {
					type = TokenType.VARIABLE;
					// A DATA statement containing unit.category marks the variable categorical;
					// anything else counts as scale.
					if (stmt.indexOf("unit.category") > 0) {
						isVariableCategorical = Boolean.TRUE;
					} else {
						isVariableCategorical = Boolean.FALSE;
					}

					// Reads the argument of source(...) in the DATA statement, then maps it to the
					// token inside "$[...]$" in the matching SOURCE statement.
					String newerSource = parseSource(stmt);
					if (newerSource == null) {
						throw new GplTemplateSyntaxException("Can not determine source for var token " + name);
					}
					newSource = parseTokenSource(newerSource);
					if (newSource == null) {
						// we should not be here.
						throw new GplTemplateSyntaxException("Can not determine source for var token " + name);
					}
					break statementMatched;
				}
			}
		}

		// if we can't figure out what it is then make it a string
		if (type == null) {
			// Tokens found in no SOURCE or DATA statement are plain strings.
			type = TokenType.STRING;
		}
		return new EvaluationInfo(name, description, newSource, isVariableCategorical, type);
	}

	private String parseTokenSource(String source) {
		for (int i = 0; i < sources.size(); i++) {
			String stmt = (String) sources.get(i);
			// Matches the declared name between "SOURCE:" and "=", not any occurrence in the text.
			int colon = stmt.indexOf(":");
			int equals = stmt.indexOf("=", colon + 1);
			if (colon >= 0 && equals > colon && stmt.substring(colon + 1, equals).trim().equals(source.trim())) {
				// Takes the text between the first "$[" and the following "]$", for example
				// "SOURCE: s = $[src]$" gives "src".
				int index = stmt.indexOf("$[") + "$[".length();
				int end = stmt.substring(index).indexOf("]$") + index;
				return stmt.substring(index, end);
			}
		}
		return null;
	}

	private String parseSource(String comment) {
		String sourceString = lib.getFunction("source").getName() + "(";
		int index = comment.indexOf(sourceString) + sourceString.length();
		int end = comment.substring(index).indexOf(")") + index;
		return comment.substring(index, end);
	}

	private String[] findInfos(TokenType matchType, String sourceName) {

		ArrayList infos = new ArrayList();
		Collection values = keysInfo.values();

		// A source filter is only allowed when asking for variables.
		assert sourceName == null || matchType.equals(TokenType.VARIABLE) : "If source parameter isn't null then type must be SOURCE";

		for (EvaluationInfo info : (Collection<EvaluationInfo>) values) {
			if (info.getType().equals(matchType)) {
				if (sourceName != null) {
					if (sourceName.equals(info.getSource())) {
						infos.add(info.getName());
					}
				} else {
					infos.add(info.getName());
				}
			}
		}

		// Order follows the HashMap, so callers get no stable ordering.
		String[] keysArray = new String[infos.size()];
		infos.toArray(keysArray);
		return keysArray;
	}

	private void verifyKeys(Map info) throws IncompleteMappingGPLTemplateException, InvalidTokenException {
		Set templateKeys = keysInfo.keySet();
		Set mapKeys = info.keySet();

		// Extra map keys are reported before missing ones.
		if (!templateKeys.containsAll(mapKeys)) {
			throw new InvalidTokenException();
		}

		if (!mapKeys.containsAll(templateKeys)) {
			throw new IncompleteMappingGPLTemplateException();
		}
	}
}
