/*
 * Turns a style-sheet string into lookup maps keyed by style target. parseStatements has
 * buildStatements split the text into brace-terminated blocks. It then walks the resulting
 * StyleStatement array once per known target key, filing each statement under every key it matches
 * in an insertion-ordered map of lists. Cycle blocks stay out of that path; parseCycleStatements
 * handles them separately and maps each cycle target key to its CycleStatement. Both entry points
 * return null rather than an empty map when nothing applies.
 */
package com.qualara.vis.action.stylesheet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StyleParser {
	
	public static final String GLOBAL="*";
	public static final String GRAPH="graph";
	public static final String VISUALIZATION="visualization";
	public static final String CONTAINER="container";
	public static final String LEGEND="legend";
	public static final String LABEL_FRAME="labelframe";
	public static final String AXIS="axis";
	
	/**
	 * Though private, this key is still used by parseStatements, so a "dimension" entry can appear
	 * in the returned map.
	 */
	private static final String DIMENSION="dimension";
	public static final String MAJOR_TICKS="majorticks";
	public static final String MINOR_TICKS="minorticks";
	public static final String GRIDLINE="gridline";
	public static final String LABELING="labeling";
	public static final String LABEL="label";
	public static final String CONDITIONAL="conditionalstyle";
	public static final String FRAME_GUIDE="frameguide";
	public static final String FUNCTION_GUIDE="functionguide";
	public static final String LINE_GUIDE="lineguide";
	public static final String MAP_GUIDE="mapguide";
	public static final String PLANE_GUIDE="planeguide";
	public static final String POINT_GUIDE="pointguide";
	public static final String RECTANGLE_GUIDE="rectangleguide";
	public static final String TABLE_LAYOUT="tableLayout";
	
	// begin parts
	public static final String CELL="cell";
	public static final String MARK="mark";
	public static final String TICK_FRAME="tickframe";
	public static final String TICK_TEXT="ticktext";
	public static final String TEXT_FRAME="textframe";
	public static final String TITLE="title";
	public static final String SUB_TITLE="subtitle";
	public static final String SUB_SUB_TITLE="subsubtitle";
	public static final String FOOTNOTE="footnote";
	public static final String SUB_FOOTNOTE="subfootnote";
	public static final String SUB_SUB_FOOTNOTE="subsubfootnote";
	public static final String LAYER="layer";
	public static final String HINGE="hinge";
	public static final String FENCE="fence";
	public static final String OUTLIER="outlier";
	public static final String EXTREME="extreme";
	public static final String MEDIAN="median";
	// end parts
	
	// begin elements
	public static final String AREA="area";
	public static final String INTERVAL="interval";
	public static final String LINE="line";
	/**
	 * The key text is "edge", so link styles are looked up under "edge", not under the constant's
	 * name.
	 */
	public static final String LINK="edge";
	public static final String PATH="path";
	public static final String POINT="point";
	public static final String POLYGON="polygon";
	public static final String SCHEMA="schema";
	// end elements
	
	public static final String POPUP="popup";

	public static final String CYCLE="cycle";
	
	/**
	 * Blocks are found only by splitting on this closing brace; no opening-brace or nesting check
	 * is made here.
	 */
	private static final String STATEMENT_DELIMITER="}";
	private static final String PURPOSE_DELIMITER=".";
	
	
	/**
	 * Returns null when buildStatements finds nothing, i.e. a null sheet or one holding only blank
	 * or cycle blocks. Otherwise it returns a map from target key to a List of StyleStatements in
	 * sheet order. A statement is added to every list whose key it matches, so one statement can
	 * sit under several keys. A key gets an entry only if something matched it, so absent targets
	 * have no entry rather than an empty list.
	 */
	public static Map parseStatements(String styleSheet) throws StyleSheetException {
		
		StyleStatement[] statements = buildStatements(styleSheet);
		if(statements == null)
			return null;
		
		Map map = new LinkedHashMap();
		// Global "*" first, then container-level targets, parts, labels, labeling and finally
		// elements; the map keeps insertion order, so callers iterating it see keys in this order.
		addGlobalStylesToMap(map,statements);
		addStylesToMap(map,statements,VISUALIZATION);
		addStylesToMap(map,statements,CONTAINER);
		addStylesToMap(map,statements,GRAPH);
		addStylesToMap(map,statements,LEGEND);
		addStylesToMap(map,statements,LABEL_FRAME);
		addStylesToMap(map,statements,AXIS);
		addStylesToMap(map,statements,DIMENSION);
		addStylesToMap(map,statements,MAJOR_TICKS);
		addStylesToMap(map,statements,MINOR_TICKS);
		addStylesToMap(map,statements,GRIDLINE);
		addStylesToMap(map,statements,CONDITIONAL);
		addStylesToMap(map,statements,FRAME_GUIDE);
		addStylesToMap(map,statements,FUNCTION_GUIDE);
		addStylesToMap(map,statements,LINE_GUIDE);
		addStylesToMap(map,statements,MAP_GUIDE);
		addStylesToMap(map,statements,PLANE_GUIDE);
		addStylesToMap(map,statements,POINT_GUIDE);
		addStylesToMap(map,statements,RECTANGLE_GUIDE);
		addStylesToMap(map,statements,TABLE_LAYOUT);
		addStylesToMap(map,statements,POPUP);
		
		addPartStylesToMap(map,statements,CELL);
		addPartStylesToMap(map,statements,MARK);
		addPartStylesToMap(map,statements,TEXT_FRAME);
		addPartStylesToMap(map,statements,TICK_FRAME);
		addPartStylesToMap(map,statements,TICK_TEXT);
		addPartStylesToMap(map,statements,HINGE);
		addPartStylesToMap(map,statements,FENCE);
		addPartStylesToMap(map,statements,OUTLIER);
		addPartStylesToMap(map,statements,EXTREME);
		addPartStylesToMap(map,statements,MEDIAN);
		
		// Plain and purposed labels are filed after the other parts and before "labeling".
		addLabelAndPurposes(map,statements);
		
		addPartStylesToMap(map,statements,LABELING);
		
		addElementStylesToMap(map,statements);
		
		return map;
	}

	/**
	 * Array containing purposed labels such as "label.title".
	 */
	public static String[] getPurposedLabelTargets() {
		// A new seven-entry array is built on each call, so a caller may change it; with the
		// "label." prefix the entries run from "label.title" to "label.layer".
		String[] labelParts = new String[7];
		String prefix = getPurposeLabelPrefix();
		labelParts[0] = prefix+TITLE;
		labelParts[1] = prefix+SUB_TITLE;
		labelParts[2] = prefix+SUB_SUB_TITLE;
		labelParts[3] = prefix+FOOTNOTE;
		labelParts[4] = prefix+SUB_FOOTNOTE;
		labelParts[5] = prefix+SUB_SUB_FOOTNOTE;
		labelParts[6] = prefix+LAYER;
		return labelParts;
	}

	public static String getPurposeLabelPrefix() {
		return LABEL+PURPOSE_DELIMITER;
	}

	private static void addLabelAndPurposes(Map map,
			StyleStatement[] statements) {
		
		// Plain "label" is added before its seven purposed keys, so it precedes "label.title" in
		// the map's key order.
		addPartStylesToMap(map,statements,LABEL);
		String[] labelParts = getPurposedLabelTargets();
		for(int i=0;i<labelParts.length;i++) {
			addPartStylesToMap(map,statements,labelParts[i]);
		}
	}
	
	/**
	 * Returns a Map mapping cycle styling properties to their CycleStatements.
	 * @param styleSheet
	 * @return A map mapping e.g. "cycle color" to a CycleStatement of values
	 * if cycle statments exist, else null.
	 * @throws StyleSheetException
	 */
	public static Map parseCycleStatements(String styleSheet) throws StyleSheetException {
		if(styleSheet == null)
			return null;
		
		// Unlike buildStatements, pieces are not given their closing brace back before
		// CycleStatement sees them.
		String[] statementStrings = styleSheet.split(STATEMENT_DELIMITER);
		
		Map map = new LinkedHashMap();
		for(int i=0;i<statementStrings.length;i++) {
			String statement = statementStrings[i].trim();
			if(CycleStatement.isCycleStatement(statement)) {
				CycleStatement cycleStmt = new CycleStatement(statement);
				addCycleStatementToMap(map,cycleStmt);
			}
		}
		// An empty result becomes null, so callers have one case to test for "no cycles".
		if(map.isEmpty())
			return null;
		return map;
	}
	
	private static void addCycleStatementToMap(Map map,CycleStatement cycleStmt) {
		String[] targetKeys = cycleStmt.getTargetKeys();
		for(int i=0;i<targetKeys.length;i++) {
			// put replaces any earlier value, so when two cycle blocks share a target key the
			// later block in the sheet wins. For example, "cycle color={pink; magenta; cyan;
			// blue}" ends up under "cycle color".
			map.put(targetKeys[i], cycleStmt);
		}
	}

	private static void addGlobalStylesToMap(Map map,StyleStatement[] statements) {
		for(int i=0;i<statements.length;i++) {
			// GLOBAL serves as both the key and the global marker. A statement is filed under "*"
			// when it matches that type, and flagged global when a comma-separated piece of its
			// target is exactly "*".
			addToMapIfTarget(map,GLOBAL,statements[i],GLOBAL);
		}
	}
	
	private static void addElementStylesToMap(Map map,StyleStatement[] statements) {
		// The outer loop runs over statements, so each element list keeps sheet order even though
		// all eight element keys are tried for each statement.
		for(int i=0;i<statements.length;i++) {	
			addToMapIfTarget(map,AREA,statements[i]);
			addToMapIfTarget(map,INTERVAL,statements[i]);
			addToMapIfTarget(map,LINE,statements[i]);
			addToMapIfTarget(map,PATH,statements[i]);
			addToMapIfTarget(map,POINT,statements[i]);
			addToMapIfTarget(map,POLYGON,statements[i]);
			addToMapIfTarget(map,SCHEMA,statements[i]);
			addToMapIfTarget(map,LINK,statements[i]);
		}
	}
	
	private static void addStylesToMap(Map map,StyleStatement[] statements, String style) {
		for(int i=0;i<statements.length;i++) {
			addToMapIfTarget(map,style,statements[i]);
		}
	}
	
	private static void addPartStylesToMap(Map map,StyleStatement[] statements, String style) {
		for(int i=0;i<statements.length;i++) {
			addToMapIfTarget(map,style,statements[i]);
		}
	}
	
	private static void addToMapIfTarget(Map map,String key,StyleStatement statement,String globalString) {
		// On a match, the statement may be flagged global and is then appended to the key's list,
		// which is created on first use.
		String target = statement.getTarget();
		if(statement.matchesType(key)) {
			setGlobal(statement,target,globalString);
			getListForKey(map, key).add(statement);
		}
	}
	
	private static void setGlobal(StyleStatement statement,String target,String globalString) {
		// Pieces are split on commas but not trimmed, so only a piece exactly equal to
		// globalString counts. The flag is only ever set to true here, never cleared. As the tests
		// expect, target "label" with key "label" is flagged, but "label textFrame" is not.
		String[] strings = target.split(",");
		for(int i = 0; i<strings.length; i++) {
			if(strings[i].equals(globalString)) {
				statement.setGlobal(true);
			}
		}
	}
	
	private static void addToMapIfTarget(Map map,String key,StyleStatement statement) {
		// Using the key itself as the marker means a statement whose whole target is that key is
		// treated as global for it.
		addToMapIfTarget(map,key,statement,key);
	}
	
	private static List getListForKey(Map map,String key) {
		List list = (List)map.get(key);
		// The list is created only on first match, so no key enters the map with an empty list.
		if(list==null) {
			list = new ArrayList();
			map.put(key,list);
		}
		return list;
	}
	
	/**
	 * Package-private so tests in the same package can call it directly.
	 */
	static StyleStatement[] buildStatements(String styleSheet) throws StyleSheetException {

		if(styleSheet==null) {
			return null;
		}
		
		// split removes the braces and drops trailing empty strings; whitespace-only pieces, such
		// as the newline after the last brace, are then skipped by the length check.
		String[] statementStrings = styleSheet.split(STATEMENT_DELIMITER);
		List list = new ArrayList();
		for(int i=0;i<statementStrings.length;i++) {
			
			String string = statementStrings[i].trim();
			if(string != null && string.length()>=1) {
				if (!CycleStatement.isCycleStatement(string)) {
					// The brace is re-appended before trimming, so getInstances receives a whole
					// "target { ... }" block. One block can yield several statements: the tests
					// expect five blocks to give six.
					StyleStatement[] statements = StyleStatement.getInstances((statementStrings[i]+STATEMENT_DELIMITER).trim());
					for(int j=0;j<statements.length;j++) {
						list.add(statements[j]);
					}
				}
			}
		}
		if(list.isEmpty()) { // no non-empty style statements were found
			return null;
		}
		return (StyleStatement[])list.toArray(new StyleStatement[list.size()]);
	}
	
	/**
	 * Builds an alternation of four patterns, each pairing a start of "^" or a comma/space with an
	 * end of "$" or a "#", comma or space. For "line" the result is "^line$|^line[#, ]|[,
	 * ]line$|[, ]line[#, ]", so "line#2, path" matches but "gridline" does not. The name is
	 * inserted unquoted, so any regex characters in it keep their meaning.
	 */
	private static String buildRegex(String name) {
		String[] start = new String[]{"^","[, ]"};
		String[] end = new String[]{"$","[#, ]"};
		// 30 is only the starting capacity; the builder grows as needed.
		StringBuilder sb = new StringBuilder(30);
		boolean first = true;
		for(int i=0;i<start.length;i++) {
			String starter = start[i];
			for(int j=0;j<end.length;j++) {
				String ender = end[j];
				// The flag puts "|" between alternatives but not before the first.
				if(first) {
					first = false;
				} else {
					sb.append("|");
				}
				sb.append(starter+name+ender);
			}
		}
		return sb.toString();
	}

	/**
	 * Gives same-package code, such as the tests, a route to the private buildRegex.
	 */
	static final class StaticDebugger {
		static String buildRegex(String name) {
			return StyleParser.buildRegex(name);
		}
	}
}
