package com.qualara.vis.action.stylesheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * <code>StyleStatement</code> contains the target and style assignations (name: style)
 * as described by a statement in an associated style sheet.
 */

public class StyleStatement {

	private final String target;
	private final String origTarget;
	private final String styleAssignations;
	private List<AestheticAttribute> attributes;
	private Target[] targetParts;
	private boolean isGlobal;
	private Target stylePartTarget;
	private boolean isStylePart;
	
	/**
	 * Splits a statement with style assignations and possibly multiple targets into
	 * an array of single-target <code>StyleStatement</code>s.
	 * @param statement full <code>String</code> representation for a style statement
	 * @return <code>StyleStatement</code>s
	 * @throws StyleSheetException
	 */
	public static StyleStatement[] getInstances(String statement) throws StyleSheetException{
		// Only the first brace pair is read; any text after the first closing brace is ignored.
		int begin = statement.indexOf("{");
		int end = statement.indexOf("}", begin + 1 );
		
		// A statement starting with '{' has no target and is rejected, as is one with a missing
		// brace.
		if (begin <= 0 || end <= 0)
			throw new StyleSheetException(statement);
		// A lone trailing '{' yields no statements rather than an error.
		if (begin == statement.length() - 1)
			return new StyleStatement[0];
		
		String target = statement.substring(0, begin);
		String body = statement.substring(begin + 1, end).trim();
		// Comma-separated targets share one body, e.g. "bar, line{...}" gives two statements.
		String[] array = target.split(",");
		
		// identify and handle style parts (i.e. bar schema outlier = { ... } )
		int index = array[array.length - 1].indexOf('=');
		// A style part is split out here only when there are several targets; a single target
		// keeps its "part =" text and the constructor handles it.
		boolean hasPart = array.length > 1 && index > 0;
		
		StyleStatement[] ret = new StyleStatement[array.length];
		if (hasPart){
			String last = array[array.length - 1];
			// Walks back over spaces before '=' and then over the part name, so start lands on the
			// character just before the name.
			int start = index - 1;
			while (Character.isWhitespace(last.charAt(start)) && start > 0)
				start -- ;
			while (!Character.isWhitespace(last.charAt(start)) && start > 0)
				start -- ;
			
			// E.g. for "line schema outlier =", part is " outlier =" and the last target becomes
			// "line schema ", so each target gets the same part appended.
			String part = " " + last.substring(start).trim();
			array[array.length - 1] = last.substring(0, start + 1);
			
			for (int i=0; i < array.length; i++)
				ret[i] = new StyleStatement(array[i] + part, body);
		}
		else{
			for (int i=0; i < array.length; i++)
				ret[i] = new StyleStatement(array[i], body);
		}
		return ret;
	}

	/**
	 * Constructor
	 * @param target <code>String</code> element path
	 * @param body <code>String</code> aesthetic assignation, <a>name: value; </a>...
	 * @throws StyleSheetException
	 */
	public StyleStatement(String target, String body) throws StyleSheetException{
		super();
		this.origTarget = target;
		// Lower-casing fixes the target at construction; origTarget keeps the original spelling
		// for toString.
		this.target = target.trim().toLowerCase(Locale.US); // targets are not case sensitive
		this.styleAssignations = body;

		// Targets must be built before any applicability test, since targetParts is used by
		// matchesType and isStatementApplicable.
		buildTargets();
		buildStyleAssignations();
	}

	/**
	 * Gets a <code>List</code> of <code>AestheticAttribute</code>
	 * @return attributes
	 */
	public List<AestheticAttribute> getAttributes(){
		return attributes;
	}
	
	/**
	 * Gets the tagName to which this style statement applies
	 * @return tagName
	 */
	public String getTarget(){
		return target;
	}
	
	/**
	 * Identifies global style assignations
	 * @return a <code>boolean</code>
	 */
	public boolean isGlobal(){
		return isGlobal;
	}
	/**
	 * Records whether the style is global
	 * @param b <code>boolean</code>
	 */
	public void setGlobal(boolean b){
		isGlobal = b;
	}
	
	/**
	 * Identifies whether the <code>StyleStatement</code> applies to a targetTag
	 * @param genealogy the ancestry of the element
	 * @param visualTag
	 * @param attributeSubPart
	 * @return a <class>boolean</class> indicating applicability of the statement
	 */
	public boolean isStatementApplicable(Genealogy genealogy, String visualTag, String attributeSubPart){
		// A global statement applies everywhere, even with a null genealogy.
		if (isGlobal)
			return true;
		
		if (genealogy == null)
			return false;
		
		Map ancestors = genealogy.getAncestorMap();
		
		// Without a sub-part every target must match the tag or an ancestor; with one, a target
		// may also match the attribute name.
		if (attributeSubPart == null){
			if (isTarget(targetParts, ancestors, visualTag)){
				return true;
			}	
		}
		else if (isTargetForPart(targetParts, ancestors, visualTag, attributeSubPart)){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Tests whether the <code>StyleStatement</code> can apply to an element by tag
	 * @param key
	 * @return boolean value
	 */
	public boolean matchesType(String key){
		// Only the last target is compared, so "axis label" matches type "label"; an empty target
		// list would throw here.
		Target t = targetParts[targetParts.length - 1];
		return t.getTarget().equalsIgnoreCase(key);
	}

	/**
	 * Debug and error string for a style sheet
	 */
	@Override
	public String toString(){
		return origTarget + "{" + styleAssignations + "}";  
	}
	
	// PRIVATE
	
	private void addAttribute(AestheticAttribute attr){
		if (attr == null)
			return;
		
		if (attributes == null)
			attributes = new ArrayList();
		attributes.add(attr);
	}
	
	/*
	 * Parses all attributes out of the original style statement and creates
	 *  the AestheticAttributes from them
	 */
	void buildStyleAssignations() throws StyleSheetException{
		// Semicolons split assignations; blank pieces such as a trailing ';' are skipped, so
		// "a:1;" gives one attribute.
		String[] array = styleAssignations.split(";");
		for (int i=0; i < array.length; i++){
			if (array[i].trim().length() <= 0)
				continue;
			addAttribute(new AestheticAttribute(array[i]));
		}
	}

	/*
	 *  Parses all target parts out of the style statement and creates the Targets from them
	 */
	private void buildTargets(){
		String multiTarget = handleStylePart(); // target without any style part
		// Commas, whitespace and '=' all separate targets, so "axis  label" gives two Targets.
		String[] array = Pattern.compile(",|\\s+|=").split(multiTarget); 
		
		ArrayList partList  = new ArrayList();
		for (int i=0; i < array.length; i++){
			if (array[i] == null || array[i].length() <= 0 )
				continue;
			partList.add(new Target(array[i]));
		}
		
		// The part Target goes last, so matchesType compares against the part name.
		if (isStylePart && !partList.isEmpty())
			partList.add(stylePartTarget);
		
		targetParts = (Target[])partList.toArray(new Target[partList.size()]);
	} 
	
	/*
	 *  Identifies a style part at the end of the target and returns the target without it
	 */
	private String handleStylePart(){
		// Only a target ending in '=' counts as a style part; the target is already trimmed, so
		// trailing spaces do not hide it. An empty target would throw here.
		isStylePart = target.charAt(target.length() - 1) == '=';
		int index = -1;
		
		if (isStylePart){
			String[] array = Pattern.compile(",|\\s+|=").split(target);
			// indexOf finds the first occurrence, so a part name that also appears earlier in the
			// target cuts the target at that earlier spot.
			index = target.indexOf(array[array.length - 1]);
			String id = array[array.length - 1];
			stylePartTarget = new Target(id);
		}
		
		return isStylePart ? target.substring(0, index).trim() : target;
	}
	
	
	/*
	 * Tests all targets and positive response means the element is targeted
	 */
	private boolean isTarget(Target[] tv, Map ancestors, String currentTag){
		for(int i=0; i < tv.length; i++){
			if (!isTarget(tv[i], ancestors, currentTag))
				return false;
		}
		return true;
	}
	
	/**
	 * Identifies whether this statement applies to the Target.
	 * @param tv the Target
	 * @param ancestors
	 * @param currentTag
	 * @return a boolean
	 */
	private boolean isTarget(Target tv, Map ancestors, String currentTag){
		
		// An unindexed target matches the current tag directly; indexed targets must match through
		// the ancestor map.
		if (tv.getTarget().equals(currentTag) && !tv.isIndexed())
			return true;
		
		// The ancestor map holds each ancestor's index, checked against the target's index.
		Integer index = (Integer)ancestors.get(tv.getTarget());
		if (index == null)
			return false;
		return tv.isTargetIndex(index.intValue());
	}
	
	
	private boolean isTargetForPart(Target[] tv, Map ancestors, String currentTag, String attribute){
		for(int i=0; i < tv.length; i++){
			if (!isTargetForPart(tv[i], ancestors, currentTag, attribute))
				return false;
		}
		return true;
	}
	
	private boolean isTargetForPart(Target tv, Map ancestors, String currentTag, String attribute){
		
		// For parts, an unindexed target may also equal the attribute sub-part name.
		if (!tv.isIndexed() && (tv.getTarget().equals(currentTag) || tv.getTarget().equals(attribute)))
			return true;
		
		Integer index = (Integer)ancestors.get(tv.getTarget());
		if (index == null)
			return false;
		return tv.isTargetIndex(index.intValue());
	}
}
