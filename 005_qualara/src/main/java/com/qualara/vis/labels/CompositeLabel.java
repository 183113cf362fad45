/*
 * Builds a label from a sequence of calls and renders it later as one formatted AString. Top-level
 * pieces are kept in call order in a list: plain text, text shown only when its reference is in
 * the defined set, and groups. A group is opened by beginGroup, filled with static text and
 * references, and appended by endGroup, and references can only be added while a group is open. At
 * render time each group looks up the Describable associated with its identifier and repeats its
 * members once per item, with separators between items; without one, it renders a fixed filler
 * text.
 */
package com.qualara.vis.labels;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.format.Format;
import com.qualara.vis.view.styles.Style;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A CompositeLabel gets implemented by a series of invocations to
 * addString(), addReference(), and beginGroup()/endGroup(). Calls to
 * getText() return the final label (formatted).
 *
 */
public class CompositeLabel
{
	/**
	 * Holds AString, ConditionalOnReference and Group objects in order; getText rejects anything
	 * else with IllegalStateException.
	 */
	private final List list;
	/**
	 * Maps group identifiers to the Describable that supplies their items; filled by associate.
	 */
	private final Map map;
	private Group currentGroup;
	/**
	 * Collects the identifier of every group begun, so callers can find which Describables the
	 * label needs.
	 */
	private Collection requiredTargets = new HashSet();
	/**
	 * When null, every conditional text is shown; otherwise only those whose reference is in the
	 * set.
	 */
	private Set definedReferences;
	
	public Collection getRequiredTargets() 
	{ 
		return requiredTargets; 
	}
	
	public void setConditionalReferences(Set references)
	{
		definedReferences = references;
	}
	
	public CompositeLabel()
	{
		list = new LinkedList();
		map = new HashMap();
	}
	
	/**
	 * Always goes to the top-level list, even while a group is open.
	 */
	public void addConditional(AString text, String reference)
	{
		list.add(new ConditionalOnReference(text, reference));
	}
	
	/**
	 * Needs an open group from beginGroup, since it adds to currentGroup directly.
	 */
	public void addReference(String name, Format formatString)
	{
		currentGroup.add(new Reference(name, formatString));
	}
	
	public void addString(String text)
	{
		addText(AString.getInstance(text));
	}
	
	/**
	 * Text goes into the open group as a StaticText member, or straight into the top-level list
	 * when no group is open.
	 */
	public void addText(AString text)
	{
		if(currentGroup == null)
			list.add(text);
		else
			currentGroup.add(new StaticText(text));
	}
	
	public void associate(String identifier, Describable element)
	{
		map.put(identifier, element);
	}
	
	/**
	 * A second beginGroup before endGroup replaces the open group, which then never reaches the
	 * list.
	 */
	public void beginGroup(String identifier, String separator)
	{
		currentGroup = new Group(identifier, separator);
		requiredTargets.add(identifier);
	}
	
	public void endGroup()
	{
		list.add(currentGroup);
		currentGroup = null;
	}
	
	/**
	 * Renders with the style's font at size 50, turning each top-level element into an AString in
	 * order; a conditional whose reference is not defined is left out.
	 */
	public AString getText(Style style)
	{
		Font font = style.getFont(50.0f);
		List groupList = new LinkedList();
		for (Iterator itr = list.iterator(); itr.hasNext();)
		{
			Object element = (Object) itr.next();
			if(element instanceof AString)
				groupList.add(element);
			else if(element instanceof ConditionalOnReference)
			{
				AString text = ((ConditionalOnReference)element).getText(font);
				if(text != null)
					groupList.add(text);
			}
			else if(element instanceof Group)
				groupList.add(((Group)element).getText(font));			
			else
				throw new IllegalStateException("Didn't expect object " + element);
		}
		return AString.concat(groupList, font);
	}
	
	public String toString()
	{
		// Uses the default text style and trims surrounding whitespace.
		return getText(Style.getDefaultTextStyle()).toString().trim();
	}
	
	private interface Member
	{
		public AString getText(Describable element, int index);
	}
	
	private class ConditionalOnReference
	{
		private final AString text;
		private final String reference;

		private ConditionalOnReference(AString text, String reference)
		{
			this.text = text;
			this.reference = reference;
		}
		
		/**
		 * Adds the font attribute to the stored AString itself, so the change persists across
		 * calls.
		 */
		public AString getText(Font font)
		{
			if(definedReferences == null || definedReferences.contains(reference))
			{
				if (font != null)
					text.addAttribute(TextAttribute.FONT, font);
				return text;
			}
			else
				return null;
		}
	}
	
	private class Group
	{
		private final String targetID;
		private final String seperator;
		private final List groupList = new LinkedList();
		
		private Group(String identifier, String separatorString)
		{
			this.targetID = identifier;
			this.seperator = separatorString;
		}
		
		private void add(Object member)
		{
			groupList.add(member);
		}
		
		/**
		 * Emits every member for item 0, then a separator, and so on; three items with separator
		 * ", " give three member runs and two separators. Null member texts are skipped. A
		 * VisualizationException from the Describable is wrapped in a RuntimeException.
		 */
		public AString getText(Font font)
		{
			try
			{
				Describable element = (Describable) map.get(targetID);
				if(element == null)
					return getTextWithoutDescribable(font);
				List memberList = new LinkedList();
				for (int i = 0; i < element.getItemCount(); i++) 
				{
					for (Iterator itr = groupList.iterator(); itr.hasNext();) 
					{
						Member member = (Member) itr.next();
						AString out = member.getText(element, i);
						if (out != null)
							memberList.add(out);
					}
					if (i < element.getItemCount() - 1)
					{
						memberList.add(AString.getInstance(seperator));
					}
				}
				return AString.concat(memberList, font);
			}
			catch (VisualizationException e) 
			{
				throw new RuntimeException("Failure in composite labels", e);
			}
		}
		
		/**
		 * With fewer than two members it returns only the filler text. Otherwise each non-static
		 * member adds the joined static text, if any, followed by two filler pieces, and the last
		 * member's second piece ends with the separator.
		 */
		private AString getTextWithoutDescribable(Font font)
		{
			int size = groupList.size();
			if(size < 2)
				return AString.getInstance("?????????????????");
			AString staicString = getStaticTextFromGroup(font);
			ArrayList labelMembers = new ArrayList();
			for(int i = 0; i < size - 1; i++)
			{
				addGroupMember(i, labelMembers, staicString, false);
			}
			addGroupMember(size - 1, labelMembers, staicString, true);
			
			return AString.concat(labelMembers, font);			
		}
		
		/**
		 * Joins the text of all StaticText members in order; null when the group has none.
		 */
		private AString getStaticTextFromGroup(Font font)
		{
			List list = new ArrayList();
			for (Iterator iter = groupList.iterator(); iter.hasNext();)
			{
				Object element = iter.next();
				if(element instanceof StaticText)
				{
					list.add(((StaticText)element).text);
				}
			}
			return list.isEmpty() ? null : AString.concat(list, font);
		}
		
		/**
		 * Static members add nothing here, because their text is already part of staticString.
		 */
		private void addGroupMember(int i, List labelMembers, AString staticString, boolean lastMember)
		{
			if(!(groupList.get(i) instanceof StaticText))
			{
				if(staticString != null)
					labelMembers.add(staticString);
				labelMembers.add("?????????????????");
				if(lastMember)
					labelMembers.add("?????????????????" + seperator);
				else
					labelMembers.add("?????????????????");
			}
		}
	}
	
	private class Reference implements Member
	{
		private final String reference;
		private final Format formatSpec;
		
		private Reference(String referenceString, Format tokens)
		{
			this.reference = referenceString;
			this.formatSpec = tokens;
		}
		
		/**
		 * Delegates formatting of one item to the Describable, passing the item index and this
		 * reference's format.
		 */
		public AString getText(Describable element, int index)
		{
			return element.describe(reference, index, formatSpec);		    
		}

		public String toString()
		{
			return reference;
		}
	}

	private class StaticText implements Member
	{
		private final AString text;		
		
		private StaticText(AString text)
		{
			this.text = text;
		}
		
		/**
		 * Returns the same text for every item, ignoring element and index.
		 */
		public AString getText(Describable element, int index)
		{
			return text;
		}
		
	}
		

}
