/*
 * Maintains the style cycles (curls) of chart element specifications in three ways: it flattens
 * nested curls into one, records as a bit mask which style attributes an element's cycle fixes,
 * and manages per-case exception styles. unfoldStyleCycles drives the first two jobs through
 * unfoldCycle, getAttributesForStyleNumber, getImmutableStyles and extractStyleTypes, and stores
 * the mask as a decimal string in an extension child of the cycle. For exceptions,
 * createExceptionStyles writes a style index for each selected case into a hidden data column and
 * appends matching empty styles, and getExStylesFromVariable reads those indices back as styles.
 * Case data comes from the editor's DataResolverEx when it holds rows, otherwise from embedded
 * source columns.
 */
package com.qualara.charteditor.util;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.datamodel.DataResolverEx;
import com.qualara.vis.ItemInfo;
import com.qualara.vis.specification.AbstractSpecification;
import com.qualara.vis.specification.ExtensionSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ColorAffectType;
import com.qualara.vis.specification.aesthetic.DashAestheticSpecification;
import com.qualara.vis.specification.aesthetic.PatternAestheticSpecification;
import com.qualara.vis.specification.aesthetic.ShapeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.SizeAestheticSpecification;
import com.qualara.vis.specification.aesthetic.StyleAestheticSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.data.EmbeddedSourceSpecification;
import com.qualara.vis.specification.data.SourceVariableSpecification;
import com.qualara.vis.specification.data.VariableSpecification;
import com.qualara.vis.specification.element.AreaSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.element.IntervalSpecification;
import com.qualara.vis.specification.element.LineSpecification;
import com.qualara.vis.specification.element.PointSpecification;
import com.qualara.vis.specification.element.SchemaSpecification;
import com.qualara.vis.specification.format.FormatSpecification;
import com.qualara.vis.specification.format.StringFormatSpecification;
import com.qualara.vis.specification.style.CycleSpecification;
import com.qualara.vis.specification.style.StyleCycleSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Every method is static; an instance only holds the visualization spec given to its constructor.
 */
public class StyleCycleMgr
{
	/**
	 * Bits of the immutables mask. A set bit means the element's style cycle supplies that
	 * attribute, so filterImmutables drops it and mapHasOtherAttributes ignores it. Bits combine
	 * by OR: fill plus marker size gives 0x21, stored as "33".
	 */
	public final static int IMMUTABLE_FILL_MASK = 0x1;
	public final static int IMMUTABLE_STROKE_MASK = 0x2;
	public final static int IMMUTABLE_PATTERN_MASK = 0x4;
	public final static int IMMUTABLE_LINESTYLE_MASK = 0x8;
	public final static int IMMUTABLE_MARKER_TYPE_MASK = 0x10;
	public final static int IMMUTABLE_MARKER_SIZE_MASK = 0x20;
	/**
	 * mapHasOtherAttributes checks this bit and extractStyleTypes sets it from a "visible" value;
	 * filterImmutables removes no key for it.
	 */
	public final static int IMMUTABLE_VISIBILITY_MASK = 0x40;
	public final static int IMMUTABLE_LINE_WEIGHT_MASK = 0x80;
		
	protected VisualizationSpecification mVisSpec = null;
	
	/**
	 * construct style cycle mgr with the input vis spec
	 * @param inVisSpec
	 */
	public StyleCycleMgr(VisualizationSpecification inVisSpec)
	{
		mVisSpec = inVisSpec;
	}

	/**
	 * Exact, case-sensitive match against a fixed list of aesthetic names; a null name throws
	 * NullPointerException.
	 */
	static public boolean isBaseAesthetic(String inName)
	{
		
		return inName.equals("styleBy") ||
			inName.equals("size") ||
			inName.equals("width") ||
			inName.equals("height") ||
			inName.equals("color") ||
			inName.equals("shape") ||
			inName.equals("pattern") ||
			inName.equals("dash") ||
			inName.equals("hue") ||
			inName.equals("saturation") ||
			inName.equals("brightness") ||
			inName.equals("pattern") ||
			inName.equals("transparency") ||
			inName.equals("rotation") ||
			inName.equals("split");
	}
	
	/**
	 * when a style aes has more than one style curl, the curls are unfolded into
	 * a single curl; the immutable styles of each element with a style cycle are
	 * recorded in the immutables extension
	 */
	static public void unfoldStyleCycles(VisualizationSpecification inVisSpec, boolean inUndoable)
	{
		ExtensionSpecification immutablesExt = null;
						
		// Without a graph spec or element list, nothing changes.
		GraphSpecification graphSpec = TrinityUtil.getGraphSpec(inVisSpec);
		if (graphSpec != null)
		{
			ElementSpecification[] elementSpecs = graphSpec.getElementSpecifications();
			if (elementSpecs != null)
			{
				for (int i=0; i<elementSpecs.length; i++)
				{
					AestheticSpecification[] aesSpecs = elementSpecs[i].getAestheticSpecifications();
					// Each element's aesthetic array must be non-null. Any aesthetic with a style,
					// color, pattern, dash, shape or size cycle qualifies, though unfoldCycle only
					// rewrites style aesthetics.
					for (int j = 0; j<aesSpecs.length; j++)
					{
						StyleCycleSpecification cycleSpec = getStyleCycleSpec(aesSpecs[j]);
						if (cycleSpec != null)
						{
							if (hasMultiCycles(cycleSpec))
							{
								unfoldCycle(aesSpecs[j], inUndoable);
							}							
							
							// Called with create set, so every element with a cycle gets an
							// extension child, on the cycle getImmutablesExtension picks, before
							// the mask is computed.
							immutablesExt = getImmutablesExtension(elementSpecs[i], true);
							if (immutablesExt != null)
							{
								int mask = getImmutableStyles(elementSpecs[i]);
								// A zero mask writes nothing, so a mask stored earlier stays in
								// place.
								if (mask != 0)
								{
									setImmutables(elementSpecs[i], mask, inUndoable);
								}
							}
						}
					}
				}
			}
		}
	}
	
	static public int getImmutables(ElementSpecification inElementSpec)
	{
		int mask = 0;
		
		if (inElementSpec != null)
		{
			// Passing true means that even a read can add an empty extension child to the cycle.
			ExtensionSpecification ext = getImmutablesExtension(inElementSpec, true);
			if (ext != null)
			{
				String immutablesStr = ext.get("immutables");
				// A missing or empty entry reads as 0, meaning nothing is immutable. A non-numeric
				// entry makes parseInt throw NumberFormatException. Example: "9" gives fill plus
				// line style.
				if (immutablesStr != null && immutablesStr.length() > 0)
				{
					mask = Integer.parseInt(immutablesStr);
				}
			} 
		}
		
		return mask;
	}
	
	static public void setImmutables(ElementSpecification inElementSpec, int inImmutables, boolean inUndoable)
	{
		if (inElementSpec != null)
		{
			ExtensionSpecification ext = getImmutablesExtension(inElementSpec, true);
			// When the element has no cycle for getImmutablesExtension to attach to, the mask is
			// dropped without notice.
			if (ext != null)
			{
				// Stored in decimal, so 0x21 becomes "33", which is the form getImmutables parses.
				ext.put("immutables", Integer.toString(inImmutables));
			} 
		}
	}
	
	/**
	 * this function removes immutable attributes from inAttrMap
	 * @param inAttrMap
	 * @param inImmutables
	 */
	static public HashMap filterImmutables(HashMap inAttrMap, int inImmutables)
	{
		// Works on a copy, so the caller's map keeps every key. Example: mask 0x12 removes stroke,
		// symbol and the three glyph keys.
		HashMap attrMap = new HashMap(inAttrMap);
		
		if ((inImmutables & IMMUTABLE_FILL_MASK) != 0)
		{
			attrMap.remove("fill");
		}
		if ((inImmutables & IMMUTABLE_STROKE_MASK) != 0)
		{
			attrMap.remove("stroke");
		}
		if ((inImmutables & IMMUTABLE_PATTERN_MASK) != 0)
		{
			attrMap.remove("pattern");
		}
		if ((inImmutables & IMMUTABLE_LINESTYLE_MASK) != 0)
		{
			attrMap.remove("stroke-dasharray");
		}
		// The marker type bit covers the symbol and all glyph shape keys at once.
		if ((inImmutables & IMMUTABLE_MARKER_TYPE_MASK) != 0)
		{
			attrMap.remove("symbol");
			attrMap.remove("glyph-angle");
			attrMap.remove("glyph-aspect");
			attrMap.remove("glyph-sides");
		}
		if ((inImmutables & IMMUTABLE_MARKER_SIZE_MASK) != 0)
		{
			attrMap.remove("size");
		}
		if ((inImmutables & IMMUTABLE_LINE_WEIGHT_MASK) != 0)
		{
			attrMap.remove("stroke-width");
		}
		
		return attrMap;		
	}
	/**
	 * this function clears the mutable group style attributes named in inAttrMap
	 * from the styles of the main style aesthetic
	 * 
	 * @param inElementSpec
	 * @param inAttrMap
	 */
	static public void clearGroupAttributes(StyleResolver inStyleResolver, 
			ElementSpecification inElementSpec, 
			HashMap inAttrMap)
	{
		AestheticSpecification mainStyleAes = getMainStyleAesthetic(inElementSpec);
		
		if (mainStyleAes != null)
		{
			int immutables = StyleCycleMgr.getImmutables(inElementSpec);
			// Copied so the caller's values survive; only the key set of inAttrMap matters here.
			HashMap cleanAttrs = new HashMap(inAttrMap);
			Set entries = cleanAttrs.entrySet();
			Iterator mapIter = entries.iterator();
			
			// null out every attribute value
			while (mapIter.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry) mapIter.next();
				cleanAttrs.put((String) mapEntry.getKey(), null);
			}
			// Immutable attributes are dropped before writing, so attributes the cycle fixes are
			// left as they are.
			cleanAttrs = StyleCycleMgr.filterImmutables(cleanAttrs, immutables);
			
			// Only a style aesthetic is cleared; any other kind of main aesthetic leaves the spec
			// unchanged.
			if (mainStyleAes instanceof StyleAestheticSpecification)
			{
				StyleCycleSpecification cycleSpec = ((StyleAestheticSpecification)
						mainStyleAes).getStyleCycleSpecification();
				if (cycleSpec != null)
				{
					StyleSpecification[] styles = new StyleSpecification[0];
					CycleSpecification[] cycles = cycleSpec.getCycles();
					if (cycles.length > 0)
					{
						// Only the styles of the first curl are cleared; deeper curls keep their
						// values.
						styles = cycles[0].getStyles();
					}

					for (int i=0; i<styles.length; i++) 
					{
						StyleResolver.setStyles(styles[i], cleanAttrs, false,
								inStyleResolver.getObjectType(), false);	
					}
				}
			}
		}		
	}
	
	/**
	 * this function clears the exception style attributes named in inAttrMap
	 * from all exception styles of the element
	 * 
	 * @param inElementSpec
	 * @param inAttrMap
	 */
	static public void clearExceptionAttributes(StyleResolver inStyleResolver, 
			ElementSpecification inElementSpec, 
			HashMap inAttrMap)
	{
		StyleAestheticSpecification exceptionAes = exceptionStyleByElement(inElementSpec);
		Iterator mapIter = null;
		
		// Unlike clearGroupAttributes, no immutables filter is applied here, so every named key is
		// nulled.
		if (exceptionAes != null)
		{
			HashMap cleanAttrs = new HashMap(inAttrMap);
	
			// null out every attribute value
			mapIter = cleanAttrs.entrySet().iterator();
			while (mapIter.hasNext())
			{
				Map.Entry mapEntry = (Map.Entry) mapIter.next();
				cleanAttrs.put((String) mapEntry.getKey(), null);
			}
			
			// get the list of exception styles
			StyleCycleSpecification cycleSpec = exceptionAes.getStyleCycleSpecification();
			// Exception styles live in the first curl that has children (see getExceptionStyles).
			// An absent cycle yields an empty list, and nothing is written.
			Vector cycleStyles = getExceptionStyles(cycleSpec);
			
			for (int i=0; i< cycleStyles.size(); i++)
			{
				StyleResolver.setStyles((StyleSpecification) cycleStyles.get(i), 
						cleanAttrs, false, inStyleResolver.getObjectType(), false);
			}
		}
	}
	
	/**
	 * Returns the row indices whose value in the element's grouping column equals inPattern, or
	 * every row when inPattern is null. Example: column ["A","B","A"] with pattern "A" gives [0,
	 * 2].
	 */
	static public int[] getCases(ElementSpecification inElementSpec, String inPattern)
	{
		int[] selectedCases = new int[0];
		
		if (inElementSpec == null)
		{
			return selectedCases;
		}
		
		AestheticSpecification mainStyleAesSpec = null;
		VariableSpecification varSpec = null;
		Vector vecCases = new Vector();
		
		mainStyleAesSpec = getMainStyleAesthetic(inElementSpec);
		varSpec = (mainStyleAesSpec != null ? mainStyleAesSpec.getVariable() : null);
		// Falls back to the X variable when the main style aesthetic is absent or not bound to a
		// source column. If neither is a source variable, the result is the empty array.
		if (!(varSpec instanceof SourceVariableSpecification))
		{
			varSpec = inElementSpec.getX();			
		}

		if (varSpec instanceof SourceVariableSpecification)
		{
			String srcName = varSpec.getSource().getId();
			String varName = ((SourceVariableSpecification) varSpec).getSourceName(); 
			DataSpecification dataSpec = null;
			
			DataResolverEx resolver = EditorInfo.getDataResolver();
			String[] varData = null;

			// A resolver holding rows takes priority and is looked up by column name alone,
			// whatever the source id.
			if (resolver != null && resolver.size() > 0)
			{
				varData = resolver.getColumn(varName);
				// A null column ends the loop with no matches; null cells match only a null
				// pattern.
				for (int i =0; varData != null && i < varData.length; i++)
				{
					if ((varData[i] != null && varData[i].equals(inPattern)) || inPattern == null)
					{
						vecCases.add(new Integer(i));
					}
				}			
			}
			else
			{
				Object varValues[] = null;
				
				DataSpecification[] dataSpecs = inElementSpec.getTop().getDataSpecifications();
				for (int i = 0; i < dataSpecs.length; i++)
				{
					if (dataSpecs[i] instanceof EmbeddedSourceSpecification)
					{
						// Only the embedded source whose id matches the variable's source is read.
						// The loop stops there even if the column is missing or is not a String
						// array.
						if(((EmbeddedSourceSpecification) dataSpecs[i]).getId().equals(srcName))
						{
							dataSpec = (EmbeddedSourceSpecification) dataSpecs[i];
							EmbeddedSourceSpecification embSourceSpec = (EmbeddedSourceSpecification) dataSpecs[i];
							int nameIndex = getSourceNameIndex(embSourceSpec, varName);
							if (nameIndex > -1)
							{
								varValues = ((EmbeddedSourceSpecification) dataSpec).getData();

								if (varValues[nameIndex] instanceof String[])
								{
									varData = (String[]) varValues[nameIndex];
									for (int j =0; j< varData.length; j++)
									{
										if ((varData[j] != null && varData[j].equals(inPattern)) || inPattern == null)
										{
											vecCases.add(new Integer(j));
										}
									}					
								}
							}

							break;
						}
					}
				}
			}
			
			// Unboxes the collected Integer values in row order.
			selectedCases = new int[vecCases.size()];
			for (int i = 0; i < vecCases.size(); i++)
			{
				selectedCases[i] = ((Integer) vecCases.get(i)).intValue();
			}
		}
		
		return selectedCases;
	}
	
	

	
	/**
	 * Maps a selection to row indices by its selection type. Returns null when the name does not
	 * resolve to an element, for unknown types, or for a group selection with no aesthetic names.
	 */
	static public int[] getSelectedCasesByItem(ISelectedItem inSelectedItem, 
			VisualizationSpecification inVisSpec)
	{
		int[] selectedCases = null;
		
		ItemInfo itemInfo = inSelectedItem.getItemInfo();
		
		Specification spec = inVisSpec.getSpecification(inSelectedItem.getName());
		if (!(spec instanceof ElementSpecification))
		{
			return selectedCases;
		}
	
		ElementSpecification elementSpec = (ElementSpecification) spec;
		switch (inSelectedItem.getSelectionType())
		{
		case 1:	// whole element
			selectedCases = getCases(elementSpec, null);
			break;
		case 2:	// aesthetic group
			String[] aesArray = (String[]) itemInfo.get(ItemInfo.AESTHETICS_KEY);
			if (aesArray != null && aesArray.length > 0)
			{
				// Only the last aesthetic name in the array is matched.
				selectedCases = getCases(elementSpec, aesArray[aesArray.length - 1]);
			}
			break;
		case 3:	// individual cases
			selectedCases = inSelectedItem.getCases();
			break;
		default:
			break;
		}
			
		return selectedCases;
	}
	
	/**
	 * Returns the exception styles attached to the selected cases. Returns null when the element
	 * has no exception aesthetic, even after creation, or when its variable id does not resolve.
	 */
	static public StyleSpecification[] getExceptionStyleArray(ISelectedItem inSelectedItem, 
			ElementSpecification inElementSpec, boolean inCreateIfNoException)
	{
		StyleSpecification[] styles = null;
		String varId = exceptionVarId(inElementSpec);
		VariableSpecification varSpec = null;

		// when requested, create the exception styles for the selected cases first
		if (inCreateIfNoException)
		{
			createExceptionStyles(inSelectedItem, inElementSpec, 
					(int[]) inSelectedItem.getItemInfo().get(ItemInfo.CASES_KEY), true);
			// Re-read because creation may have just added the exception variable and aesthetic.
			varId = exceptionVarId(inElementSpec);
		}
		
		if (varId != null )
		{
			// The id is expected to name a VariableSpecification in the top spec, otherwise the
			// cast fails.
			varSpec = (VariableSpecification) inElementSpec.getTop().getSpecification(varId);
			if (varSpec != null)
			{
				styles = getExStylesFromVariable(inSelectedItem, inElementSpec, varSpec);
			}		
		}
		
		return styles;
	}
	
	/**
	 * check if the style map contains keys other than
	 * the keys specified by inImmutables
	 * 
	 * @param inAttrMap
	 * @param inImmutables
	 */
	static public boolean mapHasOtherAttributes(HashMap inAttrMap, int inImmutables)
	{
		// Stops at the first key not covered by a set mask bit; an empty map gives false. Example:
		// keys fill and stroke with mask 0x1 give true because of stroke.
		boolean hasAttrs = false;
		Iterator attrIter = inAttrMap.entrySet().iterator();
		while (attrIter.hasNext() && !hasAttrs)
		{
			Map.Entry entry = (Map.Entry) attrIter.next();
			String attr = (String) entry.getKey();
			
			if (attr.equals("fill"))
			{
				if ((inImmutables & IMMUTABLE_FILL_MASK) == 0)
				{
					hasAttrs = true;
				}
			}
			else if (attr.equals("stroke"))
			{
				if ((inImmutables & IMMUTABLE_STROKE_MASK) == 0)
				{
					hasAttrs = true;
				}
			}
			else if (attr.equals("stroke-dasharray"))
			{
				if ((inImmutables & IMMUTABLE_LINESTYLE_MASK) == 0)
				{
					hasAttrs = true;
				}
			}
			else if (attr.equals("stroke-width"))
			{
				if ((inImmutables & IMMUTABLE_LINE_WEIGHT_MASK) == 0)
				{
					hasAttrs = true;
				}
			}
			else if (attr.equals("pattern"))
			{
				if ((inImmutables & IMMUTABLE_PATTERN_MASK) == 0)
				{
					hasAttrs = true;
				}
			}
			else if (attr.equals("visible"))
			{
				if ((inImmutables & IMMUTABLE_VISIBILITY_MASK) == 0)
				{
					hasAttrs = true;
				}
			}
			else if (attr.equals("symbol") || attr.equals("glyph-angle") ||
					 attr.equals("glyph-aspect") || attr.equals("glyph-sides"))
			{
				if ((inImmutables & IMMUTABLE_MARKER_TYPE_MASK) == 0)
				{
					hasAttrs = true;
				}
			}
			else if (attr.equals("size"))	// marker size
			{
					if ((inImmutables & IMMUTABLE_MARKER_SIZE_MASK) == 0)
				{
					hasAttrs = true;
				}
			}
			else
			{
				// unmasked attribute/value pair
				hasAttrs = true;
			}
		}
		
		return hasAttrs;
	}
	
	static public boolean isExceptionVariable(VariableSpecification inVarSpec)
	{
		boolean isExceptionVar = false;
		
		// A variable not attached to a top spec is never treated as an exception variable.
		if (inVarSpec != null && inVarSpec.getTop() != null)
		{
			String creatorTag = inVarSpec.getCreator();
			// Matches any creator tag containing "_exceptions", including the
			// "internal_exceptions" tag that createExceptionStyles assigns.
			isExceptionVar = (creatorTag != null && creatorTag.indexOf("_exceptions") > -1);
		}
		
		return isExceptionVar; 
	}
	
	/**
	 * Returns the first aesthetic that VariableUtil.isSubgroupStyleAesthetic accepts, or null. It
	 * may be of any aesthetic subtype, so callers test the type before casting. inElementSpec must
	 * be non-null.
	 */
	static public AestheticSpecification getMainStyleAesthetic(ElementSpecification inElementSpec)
	{
		AestheticSpecification aes = null;
		
		AestheticSpecification[] aesSpecs = inElementSpec.getAestheticSpecifications();
		for (int i = 0; i < aesSpecs.length; i++)
		{
			if (VariableUtil.isSubgroupStyleAesthetic(aesSpecs[i]))
			{
				aes = aesSpecs[i];
				break;
			}
		}
		
		return aes;
	}
	
	static public Vector findVarSpecsBySource(VisualizationSpecification inVisSpec, 
			DataSpecification inSourceSpec)
	{
		Vector varSpecs = new Vector();
		
		VisSpecificationList varSpecList = TrinityUtil.getSpecsByName(inVisSpec, "sourceVariable");
		for (int i=0; i < varSpecList.getLength(); i++)
		{
			AbstractSpecification varSpec = varSpecList.item(i);
			if (varSpec instanceof SourceVariableSpecification)
			{
				SourceVariableSpecification srcVarSpec = (SourceVariableSpecification) varSpec;
				// Compares by identity, so an equal but distinct source object does not match.
				if (srcVarSpec.getSource() == inSourceSpec)
				{
					varSpecs.add(srcVarSpec);
				}
			}
		}

		return varSpecs;
	}
	
	/**
	 * Linear search returning the first column whose name equals inName, or -1 when none does.
	 */
	static public int getSourceNameIndex(EmbeddedSourceSpecification inSrcSpec, String inName)
	{
		int index = -1;
		String[] varNames = inSrcSpec.getNames();
		
		for (int i = 0; i<varNames.length; i++)
		{
			if (varNames[i].equals(inName))
			{
				index = i;
				break;
			}
		}
		
		return index;
	} 
	
	/**
	 * Returns the id of the exception aesthetic's variable, or null when there is no exception
	 * aesthetic or it has no variable.
	 */
	static protected String exceptionVarId(ElementSpecification inSpec)
	{
		String varId = null;
		StyleAestheticSpecification exceptionAes = exceptionStyleByElement(inSpec);
		if (exceptionAes != null)
		{
			varId = (exceptionAes.getVariable() != null ? exceptionAes.getVariable().getId() : null);
		}
		
		return varId;
	}
	
	/**
	 * Each cell of the exception column holds, as a decimal string, the index of a style in the
	 * exception curl, and this method turns the selected case indices into those styles. Example:
	 * cases [0, 2], column ["1", null, "0"] and styles [s0, s1] give [s1, s0]. The exception
	 * aesthetic must exist; the caller ensures this by passing a resolved variable.
	 */
	static protected StyleSpecification[] getExStylesFromVariable(ISelectedItem inSelectedItem,
			ElementSpecification inElementSpec, VariableSpecification inVarSpec)
	{
		StyleCycleSpecification styleCycleSpec = exceptionStyleByElement(inElementSpec).
			getStyleCycleSpecification();
		Vector exStyleList = getExceptionStyles(styleCycleSpec);
		int[] caseIndexArray = null;
		
		// When StyleResolver reports group aesthetics only, a type 3 selection is resolved by
		// aesthetic names, the same way as a group selection.
		boolean isAutoCreatedAes = StyleResolver.hasGroupAestheticsOnly(inElementSpec);
	
		// selection types: 1 = whole element, 2 = aesthetic group, 3 = individual cases
		int selectionType = inSelectedItem.getSelectionType();
		if (selectionType == 1) 
		{
			caseIndexArray = getCases(inElementSpec, null);
		}
		else if (selectionType == 2 ||
				(isAutoCreatedAes && (selectionType == 3)))
		{
			String[] aesNames = (String[]) inSelectedItem.getItemInfo().get(ItemInfo.AESTHETICS_KEY);
			if (aesNames != null)
			{
				// Each pass replaces caseIndexArray, so only the cases of the last name are kept.
				for (int i=0; i<aesNames.length; i++)
				{
					caseIndexArray = getCases(inElementSpec, aesNames[i]);
				}
			}
		}
		else if (selectionType == 3)
		{
			caseIndexArray = (int[]) inSelectedItem.getItemInfo().get(ItemInfo.CASES_KEY);
		}
		
		if (caseIndexArray != null && exStyleList != null)
		{
			Vector styleVec = new Vector();
			EmbeddedSourceSpecification embeddedSpec = null;
			String dataSrcId = inVarSpec.getSource().getId();
			String varName = ((SourceVariableSpecification) inVarSpec).getSourceName();
			DataResolverEx resolver = EditorInfo.getDataResolver();
			
			if (resolver != null && resolver.size() > 0)
			{
				// with resolver, we don't care if it is embedded vs. data file
				String[] resolvedData = resolver.getColumn(varName);
				for (int i=0; i< caseIndexArray.length; i++)
				{
					String exStyleIndexStr = null;
					int exStyleIndex;
					int caseIndex = caseIndexArray[i];
					
					// Rows past the column end or with a null cell get -1 and are skipped. A
					// non-numeric cell makes Integer.valueOf throw NumberFormatException.
					if (caseIndex < resolvedData.length &&  resolvedData[caseIndex] != null)
					{
						exStyleIndexStr = resolvedData[caseIndex];
						exStyleIndex = Integer.valueOf(exStyleIndexStr).intValue();
					}
					else
					{
						exStyleIndex = -1;
					}
					
					// Indices outside the exception list are ignored, so a column entry with no
					// matching style yields nothing.
					if (exStyleIndex > -1 && exStyleIndex < exStyleList.size())
					{
						StyleSpecification style = (StyleSpecification) exStyleList.get(exStyleIndex);
						if (style != null)
						{
							styleVec.add(style);
						}
					}
				}			
			}
			else
			{
				if (dataSrcId != null)
				{
					// The source id must name an EmbeddedSourceSpecification, otherwise the cast
					// fails.
					embeddedSpec = (EmbeddedSourceSpecification)
						inElementSpec.getTop().getSpecification(dataSrcId);
					
					int srcIndex = getSourceNameIndex(embeddedSpec, varName);
					// A missing exception column means no case has an exception style.
					if (srcIndex < 0)
					{
						return new StyleSpecification[0];
					}

					// The cast requires the column to hold strings.
					String[] varStrings = (String[]) embeddedSpec.getData()[srcIndex];
	
					for (int i=0; i< caseIndexArray.length; i++)
					{
						int caseIndex = caseIndexArray[i];
						String exStyleIndexStr = null;
						int exStyleIndex = -1; 

						if (varStrings.length > caseIndex && varStrings[caseIndex] != null)
						{
							exStyleIndexStr = varStrings[caseIndex];
							exStyleIndex = Integer.valueOf(exStyleIndexStr).intValue();
						}
						
						if (exStyleIndex > -1 && exStyleIndex < exStyleList.size())
						{
							StyleSpecification style = (StyleSpecification) exStyleList.get(exStyleIndex);
							if (style != null)
							{
								styleVec.add(style);
							}
						}
					}	
				}
			}
			
			StyleSpecification[] returnArray = new StyleSpecification[styleVec.size()];
			styleVec.toArray(returnArray);
			
			return returnArray;
		}
		
		return new StyleSpecification[0];
	}
	
	/**
	 * Collects the styles of the first curl whose children array is non-empty. Returns an empty
	 * Vector, not null, when there is no cycle or every curl is childless.
	 */
	static protected Vector getExceptionStyles(
		StyleCycleSpecification inStyleCycleSpec)
	{
		Vector styleList = new Vector();
		CycleSpecification[] cycleSpecs = null;
		
		if (inStyleCycleSpec != null)
		{
			cycleSpecs = inStyleCycleSpec.getCycles();
			if (cycleSpecs != null && cycleSpecs.length > 0)
			{
				int i = 0;

				for (i = 0; i < cycleSpecs.length; i++)
				{
					// find the first style curl that has children
					if (cycleSpecs[i].getChildren().length != 0)
					{
						break;
					}
				}
				// i equals the curl count only when no curl had children.
				if (i < cycleSpecs.length)
				{
					styleList.addAll(Arrays.asList(cycleSpecs[i].getStyles()));
				}
			}
		}

		return styleList;
	}
	
	/**
	 * Gives every selected case that has no exception index yet a new index in the exception
	 * column, and creates the exception variable, aesthetic and cycle on first use. It then
	 * appends the needed empty styles to the first curl. Cases that already have an index keep it.
	 */
	static protected void createExceptionStyles(ISelectedItem inSelectedItem,
			ElementSpecification inElementSpec, int[] inCases, boolean inUpdateAesText)
	{
		StyleCycleSpecification cycleSpec = null;
		SourceVariableSpecification varSpec = null;
		VariableSpecification varSpecTmp = null;
			
		StyleAestheticSpecification exceptionAes = exceptionStyleByElement(inElementSpec);
		AestheticSpecification mainStyleAesSpec = StyleCycleMgr.getMainStyleAesthetic(inElementSpec);
		
		String varId = null;
        DataSpecification ds = null;
        String varName = null;
        String[] aesTexts = null;
        boolean isUngroupedExceptionAutoCreated = StyleResolver.hasGroupAestheticsOnly(inElementSpec);
        boolean isProjectedLine = TrinityUtil.isProjectedLine(inElementSpec);
        boolean isSchema = inElementSpec instanceof SchemaSpecification;
        
		// The column name comes from the main style variable, else the X variable, else "main".
		// Example: an X variable with id "x1" gives "x1_exceptions_col".
		if (mainStyleAesSpec != null && mainStyleAesSpec != exceptionAes)
		{
			// The main style aesthetic must have a variable at this point.
			varId = mainStyleAesSpec.getVariable().getId();
		}
		else
		{
			varId = inElementSpec.getX() != null ? inElementSpec.getX().getId() : "main";
		}
		
        ds = null;
        varName = varId + "_exceptions" + "_col";

        // if exception var is already in place, use it
        varSpec = (SourceVariableSpecification) inElementSpec.getTop().
			getSpecification(exceptionVarId(inElementSpec));
        // An existing exception variable overrides the derived column name and source.
        if (varSpec == null)
        {
        	// use the main style data src if present
        	// otherwise, you may be adding ds against the wrong data var 
        	if (mainStyleAesSpec != null)
        	{
        		varSpecTmp = mainStyleAesSpec.getVariable();
        		if (varSpecTmp != null)
        		{
        			ds = ((SourceVariableSpecification) varSpecTmp).getSource();
        		}
        		
        	}
        	
        	// worst case, find any existing src
        	if (ds == null)
        	{
        		// Reached only when the main style aesthetic is absent or unbound. It falls back
        		// to the source of the first source variable, which may be null.
        		ds = expressionDataSource(inElementSpec.getTop());
        	}
        	
        	varSpec = new SourceVariableSpecification(varName, ds, true);
    
        	// The creator tag contains "_exceptions", which is how isExceptionVariable recognizes
        	// this variable later.
        	varSpec.setCreator("internal_exceptions");
        	inElementSpec.getTop().addVariable(varSpec);
        }
        else
        {
        	ds = varSpec.getSource();
        	varName = varSpec.getSourceName();
        }
	
		if (exceptionAes == null)
		{
			exceptionAes = new StyleAestheticSpecification(varSpec);
			inElementSpec.addAesthetic(exceptionAes);
		}

		CycleSpecification styleCurl = null;

		cycleSpec = exceptionAes.getStyleCycleSpecification();
		if (cycleSpec == null)
		{
			// A new cycle starts with one empty curl, so addExceptionStyles has a first curl to
			// append to.
			cycleSpec = new StyleCycleSpecification(new CycleSpecification[] {
					styleCurl = new CycleSpecification() });
			exceptionAes.setStyleCycle(cycleSpec);
		}
		else
		{
			styleCurl = cycleSpec.getCycles()[0];
		}

		// New indices continue from the current style count; with 2 existing styles, the first new
		// case gets "2".
		Vector existingStyles = getExceptionStyles(exceptionAes.getStyleCycleSpecification());
		int existingStyleCount = (existingStyles != null ? existingStyles.size() : 0);
		
        // When requested, the item's own aesthetic name array is updated in place with each new
        // index, matched by position in inCases.
        aesTexts = inUpdateAesText ? (String[]) inSelectedItem.
        		getItemInfo().get(ItemInfo.AESTHETICS_KEY) : null;
        
        int newStyleCount = 0;
		DataResolverEx resolver = EditorInfo.getDataResolver();
		if (resolver != null && resolver.size() > 0)
		{
			// Only empty or null cells receive an index; resolver.setDataValue writes each one
			// back.
			for (int i=0; i< inCases.length; i++)
			{
				String styleIndex = resolver.getValue(varName, inCases[i]);
				if (styleIndex == null || styleIndex.length() == 0)
				{
					// A schema element adds at most one style, however many cases are new.
					if (isSchema)
					{
						newStyleCount = 1;
					}
					else
					{
						newStyleCount++;
					}
					styleIndex = Integer.toString(existingStyleCount);
					resolver.setDataValue(varName, inCases[i], styleIndex, true);
					// For group-only, projected-line and schema elements, every new case shares
					// one index, so the counter does not advance. Example: with 2 existing styles
					// and new cases at rows 4 and 7, a normal element gets "2" and "3", but these
					// elements get "2" and "2".
					if (!isUngroupedExceptionAutoCreated && !isProjectedLine && !isSchema)
					{
						existingStyleCount++;
					}
					
					if (aesTexts != null && i < aesTexts.length)
					{
						aesTexts[i] = styleIndex;
					}
				}
			}				
		}
		else
		{
			if (ds instanceof EmbeddedSourceSpecification)
			{
				// find the exception column, adding it if missing
				EmbeddedSourceSpecification embeddedSrce = (EmbeddedSourceSpecification) ds;
				String[] varStrings = null;
				Object[] data = embeddedSrce.getData();
				int dataIndex = StyleCycleMgr.getSourceNameIndex(embeddedSrce, varName);
				
				if (dataIndex < 0)
				{
					// A missing column is created with as many rows as the first data column, all
					// null.
					varStrings = new String[((String[]) data[0]).length];
					embeddedSrce.addColumn(varName, varStrings);
				}
				else
				{
					varStrings = (String[]) data[dataIndex];
				}
	
				// The loop is bounded by both the case count and the column length; each case
				// index must itself be a valid row.
				for (int i=0; i < inCases.length && i < varStrings.length; i++)
				{
					String styleIndex = null;
					
					if (varStrings[inCases[i]] == null)
					{
						if (isSchema)
						{
							newStyleCount = 1;
						}
						else
						{
							newStyleCount++;
						}
						styleIndex = Integer.toString(existingStyleCount);
						varStrings[inCases[i]] = styleIndex;

						if (aesTexts != null && i < aesTexts.length)
						{
							aesTexts[i] = styleIndex;
						}
						if (!isUngroupedExceptionAutoCreated && !isProjectedLine && !isSchema)
						{
						existingStyleCount++;
						}
					}
				}
			}
		}
		
		// Appends newStyleCount empty styles to the first curl; with no new cases, nothing is
		// added.
		addExceptionStyles(cycleSpec, newStyleCount);
	}

	/**
	 * Returns false and adds nothing when the cycle is null or has no curls. Otherwise it appends
	 * inStyleCount new styles to the first curl and returns true, even when the count is 0.
	 */
	static protected boolean addExceptionStyles(StyleCycleSpecification inCycleSpec, int inStyleCount)
	{
		CycleSpecification styleCurl = null;
		
		if (inCycleSpec != null && inCycleSpec.getCycles() != null && 
			inCycleSpec.getCycles().length != 0)
		{
			styleCurl = inCycleSpec.getCycles()[0];
			for (int i=0; i<inStyleCount; i++)
			{
				styleCurl.addStyle(new StyleSpecification());					
			}
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns the first style aesthetic whose variable isExceptionVariable accepts, or null.
	 */
	static protected StyleAestheticSpecification exceptionStyleByElement(ElementSpecification inElementSpec)
	{
		StyleAestheticSpecification exceptionStyleAes = null;
		VariableSpecification varSpec = null;
		
        AestheticSpecification[] aesSpecs = inElementSpec.getAestheticSpecifications();
        for (int i=0; i<aesSpecs.length; i++)
        {
        	AestheticSpecification aesSpec = aesSpecs[i];
        	if (aesSpec instanceof StyleAestheticSpecification)
        	{
        		varSpec = aesSpec.getVariable();
       			if (StyleCycleMgr.isExceptionVariable(varSpec))
       			{
       				exceptionStyleAes = (StyleAestheticSpecification) aesSpec;
       				break;
       			}
        	}
        }
        
        return exceptionStyleAes;
	}
	
	/**
	 * Returns the source of the first source-bound variable in the spec, or null when there is
	 * none.
	 */
	static protected DataSpecification expressionDataSource(VisualizationSpecification inVisSpec)
	{
		DataSpecification ds = null;
		VariableSpecification varOldSpec = null;
		VariableSpecification[] vars = inVisSpec.getVariableSpecifications();
        for (int i = 0; i<vars.length; i++)
        {
        	varOldSpec = vars[i];
        	if (varOldSpec instanceof SourceVariableSpecification)
        	{
        		ds = ((SourceVariableSpecification) varOldSpec).getSource();
        		break;
        	}
        }

        return ds;
	}

    /**
     * Finds the cycle that holds the immutables extension and returns its extension child, adding
     * an empty one when asked. The cycle is the main style aesthetic's cycle when that is a style
     * aesthetic, otherwise the cycle of the last aesthetic in the element.
     */
    static protected ExtensionSpecification getImmutablesExtension(
    		ElementSpecification inElementSpec, boolean inCreateIfMissing)
    {
    	ExtensionSpecification ext = null;
    	AestheticSpecification colorAes = getMainStyleAesthetic(inElementSpec);
    	StyleCycleSpecification cycleSpec = null;
    	
    	if (colorAes instanceof StyleAestheticSpecification)
		{
			cycleSpec = ((StyleAestheticSpecification) colorAes).getStyleCycleSpecification();
		}
        else
        {	
    		AestheticSpecification[] aesSpecs = inElementSpec.getAestheticSpecifications();
    		if (aesSpecs != null && aesSpecs.length > 0)
    		{
        		// Each pass overwrites cycleSpec, so the last aesthetic decides and may leave it
        		// null.
        		for (AestheticSpecification as : aesSpecs)
        		{
    				cycleSpec = getStyleCycleSpec(as);
    			}
    		}
        }
    	
    	if (cycleSpec != null)
    	{
    		ext = cycleSpec.getExtensionChild();
    		if (ext == null && inCreateIfMissing)
    		{
    			ext = new ExtensionSpecification();
    			cycleSpec.setExtensionChild(ext);
    		}
    	}
    	
    	return ext;
    }
    
    /**
     * Builds the mask from the styles in the main aesthetic's cycle, read with the element's
     * resolver type. Returns 0 when there is no main aesthetic or no cycle.
     */
    static protected int getImmutableStyles(ElementSpecification inCycledElementSpec)
    {
    	int immutableMask = 0;
    	StyleCycleSpecification immutableCycleSpec = null;
    	
    	AestheticSpecification colorAes = getMainStyleAesthetic(inCycledElementSpec);
    	if (colorAes != null)
    	{
    		if (colorAes instanceof StyleAestheticSpecification)
    		{
    			immutableCycleSpec = ((StyleAestheticSpecification) colorAes).getStyleCycleSpecification();
    		}
    		else if (colorAes instanceof PatternAestheticSpecification)
    		{
    			immutableCycleSpec = ((PatternAestheticSpecification) colorAes).getCycle();
    		}
    		else if (colorAes instanceof DashAestheticSpecification)
    		{
    			immutableCycleSpec = ((DashAestheticSpecification) colorAes).getCycle();
    		}
    		else if (colorAes instanceof ShapeAestheticSpecification)
    		{
    			immutableCycleSpec = ((ShapeAestheticSpecification) colorAes).getCycle();
    		}
    		else if (colorAes instanceof SizeAestheticSpecification)
    		{
    			immutableCycleSpec = ((SizeAestheticSpecification) colorAes).getCycle();
    		}

    		if (immutableCycleSpec != null)
    		{
    			// Only children named "style" under the cycle are examined.
    			VisSpecificationList styleChildList = TrinityUtil.
    			getSpecsByName(immutableCycleSpec, "style");
    			
    			immutableMask |= extractStyleTypes(styleChildList, 
    					resolverElementType(inCycledElementSpec));
    		}
    		else if (colorAes instanceof ColorAestheticSpecification)
    		{
    			// A color aesthetic is not among the cases above, so its mask comes from the
    			// cloned styles of every color aesthetic on the element.
    			immutableMask |= extractStyleTypes(getColorStyles(colorAes), 
    					resolverElementType(inCycledElementSpec));
    		}
    	}
    	
    	return immutableMask;
    }
    
    /**
     * Maps the element class to the object type code that StyleResolver.getStyles takes. Interval
     * subtypes are told apart by TrinityUtil, and any other element gives 0.
     */
    static protected int resolverElementType(ElementSpecification inCycledElementSpec)
    {
    	final int LINE_ELEMENT = 0x12;
    	final int POINT_ELEMENT = 0x15;
    	final int INTERVAL_ELEMENT = 0x16;
    	final int AREA_ELEMENT = 0x1C;
    	final int ERRORBAR_ELEMENT = 0x22;
    	final int DROPLINE_ELEMENT = 0x23;
    	int elementType = 0;
    	
		if (inCycledElementSpec instanceof IntervalSpecification)
		{
			if (TrinityUtil.isErrorBarElement((IntervalSpecification) inCycledElementSpec))
			{
				elementType = ERRORBAR_ELEMENT;
			}
			else if (TrinityUtil.isDropLineElement((IntervalSpecification) inCycledElementSpec))
			{
				elementType = DROPLINE_ELEMENT;
			}
			else
			{
				elementType = INTERVAL_ELEMENT;
			}
		}
		else
		{
			if (inCycledElementSpec instanceof PointSpecification)	
			{
				elementType = POINT_ELEMENT;
			}
			else if (inCycledElementSpec instanceof LineSpecification)	
			{
				elementType = LINE_ELEMENT;
			}
			else if (inCycledElementSpec instanceof AreaSpecification)	
			{
				elementType = AREA_ELEMENT;
			}
		}
		
		return elementType;
    }
    /**
     * True when the cycle has more than one curl; getCycles() must be non-null.
     */
    protected static boolean hasMultiCycles(StyleCycleSpecification inCycleSpec)
    {
        return inCycleSpec.getCycles().length > 1;
    }
    
    
    /**
     * Keys of the attributes an unfolded style may carry, each starting null; there is no
     * stroke-width or visible key.
     */
    protected static HashMap setupEmptyCycleAttrs()
    {
    	HashMap attrMap = new HashMap();
        attrMap.put("fill", null);
        attrMap.put("stroke", null);
        attrMap.put("stroke-dasharray", null);
        attrMap.put("pattern", null);
        attrMap.put("symbol", null);
        attrMap.put("glyph-aspect", null);
        attrMap.put("glyph-angle", null);
        attrMap.put("glyph-sides", null);
        attrMap.put("size", null);
        
        return attrMap;
    }
    /**
     * unfold a style curl in depth based on the categories of the style aesthetic var
     * 
     * the unfolded style curl has only one depth, with the jth style matching the jth
     * category value
     * 
     * @param inAesSpec the style aesthetic spec
     */
    static protected void unfoldCycle(AestheticSpecification inAesSpec, boolean inUndoable)
    {        	
        StyleAestheticSpecification styleAesSpec = null;
        StyleCycleSpecification cycleSpec = null;
        
        // Only style aesthetics with a cycle are unfolded; other aesthetic kinds return at once.
        styleAesSpec = (inAesSpec instanceof StyleAestheticSpecification ? (StyleAestheticSpecification) inAesSpec : null);
        cycleSpec = (styleAesSpec != null ? styleAesSpec.getStyleCycleSpecification() : null);
        
        if (cycleSpec == null)
        {
        	return;
        }
        CycleSpecification[] cycleSpecs = cycleSpec.getCycles();
        
    	if (cycleSpecs.length > 1)
    	{
    		// filter out the empty definition at the very outer depth
    		if ((cycleSpecs[0].getStyles().length == 0))
    		{
    			// The copy is local; the aesthetic keeps its old cycle until setStyleCycle below
    			// replaces it.
    			CycleSpecification[] cycleSpecs1 = new CycleSpecification[cycleSpecs.length - 1];
    			for (int i=1; i< cycleSpecs.length; i++)
    			{
    				cycleSpecs1[i-1] = cycleSpecs[i];
    			}
    			cycleSpecs = cycleSpecs1;
    		}
    	}
    	
    	// A single curl, whether original or left after dropping the empty outer one, is already
    	// flat.
    	if (cycleSpecs.length < 2)
    	{
    		return;
    	}
    	
        StyleCycleSpecification newStyleCycle;
        CycleSpecification newCycle;
        int relabelCount = 0;
        newStyleCycle = new StyleCycleSpecification(new CycleSpecification[] {
        	newCycle = new CycleSpecification() });
        
        // The new curl gets one style per relabeled category of the aesthetic's variable. A
        // non-categorical variable, or one without relabeling, yields 0.
        relabelCount = getRelabelCount(inAesSpec.getVariable());
        StyleSpecification newStyle = null;
        for (int i=0; i<relabelCount; i++)  // 0 based
        {
        	// Style i merges the attributes that every depth supplies for category i. Example:
        	// with curls of 3 and 2 styles, category 4 takes style 1 of the outer curl and style 1
        	// of the second.
        	HashMap attrMap = setupEmptyCycleAttrs();       	
        	getAttributesForStyleNumber(cycleSpecs, i, 0, attrMap);

            newCycle.addStyle(newStyle = new StyleSpecification());
            // Written with the same object type that getAttributesForStyleNumber uses for its
            // reads.
            StyleResolver.setStyles(newStyle, attrMap, false, 17, false);
        }
        
        styleAesSpec.setStyleCycle(newStyleCycle);
        
		// With no categories, an empty style is added so the new curl is never empty.
		if (relabelCount == 0)
		{
			newCycle.addStyle(new StyleSpecification());
		}
    }
    
    /**
     * When you use a folded color curl, there are more colors in the deeper levels than
     * the label count. You also need to scan the outer curl if you use unfold this type of color
     * curl. This method is called in a recursive fashion to deal with color curl at different depth
     * 
     * @param inCycles
     * @param inIndex
     * @param inStyleInCycle
     * @param inStyleOut
     */
    static protected HashMap getAttributesForStyleNumber(CycleSpecification[] inCycles,
            int inIndex, int inStyleInCycle, HashMap inStyleOut)
    {
    			   
        // Recurses to the deepest curl first, so deeper attributes are read into the shared map
        // before shallower ones.
        if (inStyleInCycle < inCycles.length - 1)
        {
            getAttributesForStyleNumber(inCycles, inIndex, inStyleInCycle + 1, inStyleOut);
        }
    		          
        int begin = inIndex;
        
        if (inStyleInCycle == 0)
        {
        	// Depth 0 repeats with a period equal to its style count: index 4 with 3 styles picks
        	// style 1. An empty depth-0 curl returns before reading, though deeper depths have
        	// already been read.
        	int foldDivisor = inCycles[0].getStyles().length;
        	if (foldDivisor == 0)
        	{
        		return inStyleOut;
        	}
        	begin = inIndex % foldDivisor;
        }
        else
        {
        	CycleSpecification[] sCycleSpecs = inCycles;
        	
        	// Depth d divides the index by the size of each shallower curl, skipping empty curls.
        	// With sizes 3 and 2, index 4 gives 4/3 = 1 at depth 1. No modulo is taken, so the
        	// quotient must stay within that curl.
        	for (int k = 0; k < inStyleInCycle; k++)
        	{
        		int foldDivisor = sCycleSpecs[k].getStyles().length;
        		if (foldDivisor != 0)
        		{
        			begin /= foldDivisor;
        		}
        	}
        }
        StyleSpecification cycleStyle = inCycles[inStyleInCycle].getStyles()[begin];
        // A null style slot adds nothing.
        if (cycleStyle != null)
        {
        	StyleResolver.getStyles(cycleStyle, inStyleOut, 17, false, false, false);
        }

        return inStyleOut;
    }
    
    static protected int getRelabelCount(VariableSpecification inVarSpec)
    {
    	int relabelCount = 0;

        // Boolean.TRUE is compared by identity. The count is the length of the string format's
        // relabeling array, or 0 without one.
        if (inVarSpec != null && inVarSpec.getCategorical() == Boolean.TRUE)
        {
            FormatSpecification formatChild = inVarSpec.getDisplayFormatChild();
            if (formatChild instanceof StringFormatSpecification)
            {
            	StringFormatSpecification stringFormat = (StringFormatSpecification) formatChild;
            	relabelCount = (stringFormat.getRelabeling() != null ? stringFormat.getRelabeling().length :
            		0);
            }
        }
        
        return relabelCount;
    }
    
    /**
     * Sets the bit for each attribute that any style in the list yields with a non-empty value.
     * Example: one style with a fill and another with a symbol give 0x11.
     */
    protected static int extractStyleTypes(VisSpecificationList inStyleList, int resolverObjectType)
    {
    	int immutableStyles = 0;
    	StyleSpecification styleSpec = null;
        
        for (int i=0; i<inStyleList.getLength(); i++)
        {
            int resolverType = resolverObjectType;
            styleSpec = (StyleSpecification) inStyleList.item(i);
            HashMap styleAttrs = new HashMap();
            
            // Keys are seeded with empty strings; a key still holding its empty seed sets no bit.
            styleAttrs.put("fill", "");
            styleAttrs.put("stroke", "");
            styleAttrs.put("stroke-dasharray", "");
            styleAttrs.put("pattern", "");
            styleAttrs.put("width", "");
            styleAttrs.put("symbol", "");
            styleAttrs.put("glyph-angle", "");
            styleAttrs.put("glyph-aspect", "");
            styleAttrs.put("glyph-sides", "");
            styleAttrs.put("size", "");
            StyleResolver.getStyles(styleSpec, styleAttrs, resolverType, false, false, false);
            
            if ((styleAttrs.get("fill") != null) && 
            		(((String)styleAttrs.get("fill")).length() > 0))
            {
            	immutableStyles |= StyleCycleMgr.IMMUTABLE_FILL_MASK;
            }
            
            if ((styleAttrs.get("stroke") != null) && 
            		(((String)styleAttrs.get("stroke")).length() > 0))
            {
            	immutableStyles |= StyleCycleMgr.IMMUTABLE_STROKE_MASK;
            }
            
            if ((styleAttrs.get("stroke-dasharray") != null) && 
            		(((String)styleAttrs.get("stroke-dasharray")).length() > 0))
            {
            	immutableStyles |= StyleCycleMgr.IMMUTABLE_LINESTYLE_MASK;
            }
            
            if ((styleAttrs.get("pattern") != null) && 
            		(((String)styleAttrs.get("pattern")).length() > 0))
            {
            	immutableStyles |= StyleCycleMgr.IMMUTABLE_PATTERN_MASK;
            }
            
            if ((styleAttrs.get("stroke-width") != null) && 
            		(((String)styleAttrs.get("stroke-width")).length() > 0))
            {
            	immutableStyles |= StyleCycleMgr.IMMUTABLE_LINE_WEIGHT_MASK;
            }
            
            // Any of the symbol or glyph keys marks the marker type as immutable.
            if (((styleAttrs.get("symbol") != null) && 
            		(((String)styleAttrs.get("symbol")).length() > 0)) ||
            	((styleAttrs.get("glyph-angle") != null) && 
            		(((String)styleAttrs.get("glyph-angle")).length() > 0)) ||
            	((styleAttrs.get("glyph-aspect") != null) && 
            		(((String)styleAttrs.get("glyph-aspect")).length() > 0)) ||
            	((styleAttrs.get("glyph-sides") != null) && 
            		(((String)styleAttrs.get("glyph-sides")).length() > 0)))
            {
            	immutableStyles |= StyleCycleMgr.IMMUTABLE_MARKER_TYPE_MASK;
            }
            
            if ((styleAttrs.get("size") != null) && 
            		(((String)styleAttrs.get("size")).length() > 0))
            {
            	immutableStyles |= StyleCycleMgr.IMMUTABLE_MARKER_SIZE_MASK;
            }
            
            if ((styleAttrs.get("visible") != null) && 
            		(((String)styleAttrs.get("visible")).length() > 0))
            {
            	immutableStyles |= StyleCycleMgr.IMMUTABLE_VISIBILITY_MASK;
            }
        }
        
        return immutableStyles;
    }
    
    /**
     * inAesSpec must be non-null.
     */
    static public boolean isExceptionAesthetic(AestheticSpecification inAesSpec)
    {
        return isExceptionVariable(inAesSpec.getVariable());
    }
    
    /**
     * Flattens every curl's styles, curl by curl and then by position, so curls [a, b] and [c]
     * give [a, b, c]. Returns an empty list when there is no cycle.
     */
    static public ArrayList getStylesFromAesthetic(StyleAestheticSpecification inStyleAes)
    {
    	ArrayList styleList = new ArrayList();
        StyleCycleSpecification styleCycle = inStyleAes.getStyleCycleSpecification();
        
        if (styleCycle != null)
        {
        	CycleSpecification[] cycles = styleCycle.getCycles();
        	if (cycles != null)
        	{
        		StyleSpecification[] styles = null;
        		for (int i=0; i<cycles.length; i++)
        		{
        			styles = cycles[i].getStyles();
        			if (styles != null)
        			{
        				for (int j=0; j<styles.length; j++)
        				{
        					styleList.add(styles[j]);
        				}
        			}
        		}
        	}
        }
        
        return styleList;
    }
    
    /**
     * Same flattening, applied to a color aesthetic's cycle.
     */
    static public ArrayList getStylesFromAesthetic(ColorAestheticSpecification inColorAes)
    {
    	ArrayList styleList = new ArrayList();
        StyleCycleSpecification styleCycle = inColorAes.getCycle();
        
        if (styleCycle != null)
        {
        	CycleSpecification[] cycles = styleCycle.getCycles();
        	if (cycles != null)
        	{
        		StyleSpecification[] styles = null;
        		for (int i=0; i<cycles.length; i++)
        		{
        			styles = cycles[i].getStyles();
        			if (styles != null)
        			{
        				for (int j=0; j<styles.length; j++)
        				{
        					styleList.add(styles[j]);
        				}
        			}
        		}
        	}
        }
        
        return styleList;
    }
    
    /**
     * Gathers clones of the styles in every color aesthetic of the enclosing element, not only
     * inColorAes. Cloning keeps the added secondary color out of the real spec.
     */
    static protected VisSpecificationList getColorStyles(AestheticSpecification inColorAes)
    {
        VisSpecificationList styleList = new VisSpecificationList();
        
        ElementSpecification	cycledElementSpec = 
        	inColorAes.findAncestorOfType(ElementSpecification.class);
        // Each color aesthetic must have a cycle, and inColorAes must have an element ancestor.
        ColorAestheticSpecification[] colorAesArray = 
                cycledElementSpec.findDescendantsOfType(ColorAestheticSpecification.class);
        
        for (ColorAestheticSpecification aes : colorAesArray)
        {
            StyleSpecification[] styles = 
                aes.getCycle().findDescendantsOfType(StyleSpecification.class);
            
            ColorAffectType affect = aes.getAffect();
            // A secondary-affect style contributes its color as the clone's secondary color;
            // affects other than MAIN and SECONDARY contribute nothing.
            if (affect == ColorAffectType.SECONDARY)
            {
                for (StyleSpecification style : styles)
                {
                    StyleSpecification clone = (StyleSpecification) style.clone();
                    clone.setSecondaryColor(style.getColor());
                    styleList.add(clone);
                }
            }
            else if (affect == ColorAffectType.MAIN)
            {
                for (StyleSpecification style : styles)
                {
                    StyleSpecification clone = (StyleSpecification) style.clone();
                    styleList.add(clone);
                }                
            }
        }
        
        return styleList;
    }

    /**
     * Returns the cycle of a style, color, pattern, dash, shape or size aesthetic, or null for
     * other kinds and for null input.
     */
    static public StyleCycleSpecification getStyleCycleSpec(AestheticSpecification inAesSpec)
    {
    	StyleCycleSpecification cycleSpec = null;
    	
		if (inAesSpec instanceof StyleAestheticSpecification)
		{
			cycleSpec = ((StyleAestheticSpecification) inAesSpec).getStyleCycleSpecification();
		}
		else if (inAesSpec instanceof ColorAestheticSpecification)
		{
			cycleSpec = ((ColorAestheticSpecification) inAesSpec).getCycle();
		}
		else if (inAesSpec instanceof PatternAestheticSpecification)
		{
			cycleSpec = ((PatternAestheticSpecification) inAesSpec).getCycle();
		}
		else if (inAesSpec instanceof DashAestheticSpecification)
		{
			cycleSpec = ((DashAestheticSpecification) inAesSpec).getCycle();
		}
		else if (inAesSpec instanceof ShapeAestheticSpecification)
		{
			cycleSpec = ((ShapeAestheticSpecification) inAesSpec).getCycle();
		}
		else if (inAesSpec instanceof SizeAestheticSpecification)
		{
			cycleSpec = ((SizeAestheticSpecification) inAesSpec).getCycle();
		}
		
		return cycleSpec;
    }
}
