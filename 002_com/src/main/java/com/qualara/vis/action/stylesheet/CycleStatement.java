/*
 * Parses a statement such as "bar, frame point cycle color = {...}" into the cycled aesthetic, its
 * base type, the values after the brace, and the target names written before the word cycle.
 * Targets form comma-separated alternatives, and each is a group of names that must all match.
 * With no names before cycle the statement is global. isStatementApplicable tests these groups
 * against a Genealogy's child-number map: all groups, or only the one that a key from
 * getTargetKeys picks.
 */
package com.qualara.vis.action.stylesheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Provides a container class for processing cycle statements in the style sheet.
 */
public class CycleStatement {
	public static final String CYCLE = "cycle";
	public static final String GRAPH = "graph";
	private static final Pattern SEPERATOR_PATTERN = Pattern.compile("\\s?,\\s?");
	private static final Pattern PART_PATTERN = Pattern.compile(",|\\s+|=");

	private Target[][] targets;
	private String[] aesthetics;
	private AestheticBaseType aestheticType;
	private String aestheticTarget;
	private String targetString;
	private String[] targetKeys;
	
	/**
	 * setBaseType runs first because setAesthetics passes the resolved type to checkSyntax.
	 * getTargetsFromStatement also fills targetString, which getTargetKeys later needs.
	 */
	CycleStatement(String statement) throws StyleSheetException {
		if (!isCycleStatement(statement)) 
			throw new StyleSheetException(statement);
		
		setBaseType(statement);
		targets = getTargetsFromStatement(statement);
		setAesthetics(aestheticType, statement);
	}
	
	public boolean isGlobal() {
		return targets == null;
	}
	
	public boolean isStatementApplicable(Genealogy genealogy, String key) {
		if (isGlobal())
			return true;
		if (genealogy == null)
			return false;

		Map ancestorMap = genealogy.getAncestorMap();
		// With no key, the statement applies when any alternative group matches. With a key, only
		// the group at that key's position counts, and an unknown key never matches.
		if (key == null ) {
			for (int i = 0; i < targets.length; i++) {
				if (isTarget(targets[i], ancestorMap))
					return true;
			}
			return false;
		}
		int index = findTargetIndex(key);
		return index < 0 ? false : isTarget(targets[index], ancestorMap);
	}
	
	private int findTargetIndex(String key) {
		String[] keys = getTargetKeys();
		if (keys == null)
			return -1;
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].equals(key))
				return i;
		}
		return -1;
	}
	
	public AestheticBaseType getAestheticType() {
		return aestheticType;
	}
	
	public String[] getAesthetics() {
		return aesthetics;
	}
	
	public String getAestheticTarget() {
		return aestheticTarget;
	}
	
	public static boolean isCycleStatement(String statement) {
		if (statement.trim().startsWith(CYCLE))
			return true;
		
		int index = statement.indexOf(CYCLE);
		// A statement that doesn't start with cycle still qualifies when the word appears later
		// and an '=' follows it, as in "bar cycle color = ...".
		return (index > 0 && statement.indexOf('=') > index) ? true : false;
	}
	
	/**
	 * A group matches only if every name in it matches, so "frame point" needs both a frame and a
	 * point entry that their Targets accept.
	 */
	private boolean isTarget(Target[] targets, Map ancestorMap) {
		for (int i = 0; i < targets.length; i++) {
			if (!isTarget(targets[i], ancestorMap))
				return false;
		}
		return true;
	}
	
	private boolean isTarget(Target target, Map ancestorMap) {
		if (target.getTarget().equals(GRAPH) && !target.isIndexed())
			return true;
		
		Integer index = (Integer) ancestorMap.get(target.getTarget());
		if (index == null) 
			return false;
		return target.isTargetIndex(index.intValue());
	}
	
	private void setBaseType(String statement) {
		aestheticTarget = getCycleAestheticFromStatement(statement);
		aestheticType = SyntaxChecker.getAestheticBaseType(aestheticTarget);
	}
	
	private void setAesthetics( AestheticBaseType type, String statement ) 
																throws StyleSheetException {
		int index = statement.indexOf('{');
		// If there is no '{', indexOf returns -1 and the whole statement is split on ';'.
		String stmt = statement.substring(index+1);
		aesthetics = stmt.split(";");
		for (int i = 0; i < aesthetics.length; i++) {
			aesthetics[i] = aesthetics[i].trim();
		}
		SyntaxChecker.checkSyntax( type, aesthetics, getCycleAestheticFromStatement( statement ) );
	}
	
	private static String getCycleAestheticFromStatement(String statement) {
		// Takes the lowercased text between cycle and the next '=', so "bar cycle Color = ..."
		// gives "color".
		String stmt = statement.toLowerCase(Locale.US).substring(statement.indexOf(CYCLE) + CYCLE.length());
		int index = stmt.indexOf('=');
		return stmt.substring(0,index).trim(); 
	}
	
	private Target[][] getTargetsFromStatement(String statement) {
		String targets = statement.toLowerCase(Locale.US).substring(0,statement.indexOf(CYCLE)).trim();
		targetString = statement.toLowerCase(Locale.US).substring(0,statement.indexOf('=')).trim();
		return buildTargets(targets);
	}
	
	public String[] getTargetKeys() {
		if (targetKeys != null)
			return targetKeys;
		
		if (targets == null) {
			// For a global statement the single key is the text before '=', such as "cycle color".
			targetKeys = new String[] {targetString};
			return targetKeys;
		}
		
		// Each alternative gets the aesthetic part appended, so "frame point, bar cycle color"
		// yields "frame point cycle color" and "bar cycle color". These positions line up with
		// targets as long as every alternative produced at least one name.
		int splitIndex = targetString.indexOf(CYCLE);
		String targetPart = targetString.substring(0,splitIndex);
		String aesthetic = targetString.substring(splitIndex);
		targetKeys = SEPERATOR_PATTERN.split(targetPart);
		for (int i = 0; i < targetKeys.length; i++)
			targetKeys[i] = targetKeys[i].trim() + " " + aesthetic;
			
		return targetKeys;
	}
	
	private static Target[][] buildTargets(String targetString) {
		List targetList= new ArrayList();
		String[] alternateTargets = SEPERATOR_PATTERN.split(targetString);
		
		for (int j = 0; j < alternateTargets.length; j++) {
			// Commas, whitespace runs and '=' all separate names. Empty pieces are dropped, and a
			// group left empty is skipped.
			String[] targetParts = PART_PATTERN.split(alternateTargets[j]);
			ArrayList parts = new ArrayList();
			for (int i = 0; i < targetParts.length; i++) {
				if (targetParts[i] != null && targetParts[i].length() > 0) {
					parts.add(new Target(targetParts[i]));
				}
			}
			if (!parts.isEmpty())
				targetList.add((Target[])parts.toArray(new Target[parts.size()]));
		}

		return targetList.isEmpty() ? 
			   (Target[][])null : (Target[][])targetList.toArray(new Target[targetList.size()][]);
	}

}
