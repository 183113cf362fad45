/*
 * Holds a tag name, its attributes and an ordered list of decorators. It renders the open tag, the
 * close tag and the decorated content separately, so callers can write nested structures piece by
 * piece. getDecoratedValue runs content through each decorator in turn. aciToString turns
 * attributed text into escaped HTML with SUP, SUB and U marks.
 */
package com.qualara.vis.processors.html;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * HtmlElement represents an HTML element of the form
 * <tag>content</tag>
 * It does not provide a solution for complicated hrml structure
 * Its main use is formating a very simple data structure or string
 *
 */

public class HtmlElement
{
    protected String tagName;
    protected HtmlAttributes attributes;
    private java.util.List<HtmlDecorator> decorators; 

    public HtmlElement (final String tagName)
    {
        this (tagName, null, null);
    }

    /**
     * Both containers start empty and take the given entries, if any, so null means none.
     */
    public HtmlElement (final String tagName, final HtmlAttributes attributes, final List<HtmlDecorator> decorators)
    {
        this.attributes = new HtmlAttributes();
        this.decorators = new ArrayList<HtmlDecorator>();
        this.tagName = tagName;
        if (attributes != null)
            this.attributes.putAll(attributes);
        if (decorators != null)
            this.decorators.addAll(decorators);
    }

    public void addAttribute(String name, String value)
    {
        this.attributes.put (name, value);
    }

    public String getAttribute(String name)
    {
        return (String)this.attributes.get(name);
    }

    /**
     * Adds to the existing attributes rather than replacing them.
     */
    public void setAttributes (HtmlAttributes attributes)
    {
        if (attributes != null)
            this.attributes.putAll (attributes);
    }

    public void removeAttributes ()
    {
        if (this.attributes != null)
            this.attributes.clear();
    }

    public void addDecorator(HtmlDecorator decorator)
    {
        this.decorators.add (decorator);
    }

    /**
     * Appends to the current decorators rather than replacing them.
     */
    public void setDecorators (List<HtmlDecorator> decorators)
    {
        if (decorators != null)
            this.decorators.addAll (decorators);
    }

    /**
     * Returns the live list, so changes made through it alter how content is decorated.
     */
    public List getDecorators()
    {
        return this.decorators;
    }

    public void removeDecorators()
    {
        if (this.decorators != null)
            this.decorators.clear();
    }

    /**
     * With no attributes the result is a newline plus e.g. <TR>. Otherwise the attribute text, one
     * space-led name="value" pair per entry, sits between the name and the >.
     */
    public String createOpenTagString()
    {
        if (this.attributes.size() == 0)
            return new StringBuilder().append(HtmlConstants.TAG_OPEN).append(this.tagName).
                    append(HtmlConstants.TAG_CLOSE).toString();

        StringBuilder buffer = new StringBuilder();
        buffer.append(HtmlConstants.TAG_OPEN).append(this.tagName);
        if (this.attributes != null)
            buffer.append(this.attributes.toString());
        buffer.append(HtmlConstants.TAG_CLOSE);
        return buffer.toString();
    }

    public String createCloseTagString ()
    {
        return new StringBuilder().append(HtmlConstants.TAG_OPENCLOSING).append(this.tagName).
                       append(HtmlConstants.TAG_CLOSE).toString();

    }

    /**
     * Each decorator gets the previous one's output, so the first one added ends up innermost. A
     * null final result becomes the empty string.
     */
    protected String getDecoratedValue (Object value)
    {
        Object result = value;
        Iterator<HtmlDecorator> iterator = this.decorators.iterator();

        while (iterator.hasNext())
        {
            result = iterator.next().decorate (result);
        }

        if (result == null)
            return HtmlConstants.EMPTY_STRING;

        return result.toString();
    }
    
    /**
     * Null text gives the SPACE placeholder. Otherwise each character is wrapped on its own, so
     * two superscript characters produce two separate SUP pairs. Underline, taken from the
     * character's font or its own attributes, goes outside SUP or SUB, as in <U><SUP>a</SUP></U>.
     * The characters &, <, > and " become entities.
     */
    protected static String aciToString(AttributedCharacterIterator aci){
    	
    	StringBuilder sb = new StringBuilder();
    	
    	if(aci == null){
			sb.append(HtmlConstants.SPACE);
			
			return sb.toString();
		}

    	for (char c = aci.first(); c != CharacterIterator.DONE; c = aci.next()) {

            String preMarks = "";
            String postMarks = "";

            Integer superScriptValue = (Integer)aci.getAttribute(TextAttribute.SUPERSCRIPT);
            if (superScriptValue != null) {
            	if(superScriptValue.equals(TextAttribute.SUPERSCRIPT_SUPER)){
            		preMarks = "<SUP>" + preMarks;
                    postMarks += "</SUP>";
            	}else if (superScriptValue.equals(TextAttribute.SUPERSCRIPT_SUB)){
            		preMarks = "<SUB>" + preMarks;
                    postMarks += "</SUB>";
            	}
            }
            
            Font font = (Font) aci.getAttribute(TextAttribute.FONT);
			if ((font != null && font.getAttributes().containsKey(
					TextAttribute.UNDERLINE))
					|| aci.getAttributes().containsKey(TextAttribute.UNDERLINE)) {
				preMarks = "<U>" + preMarks;
                postMarks += "</U>";
			}

            sb.append(preMarks);
            if (c == '&') {
                sb.append("&amp;");
            }else if (c == '>'){
            	sb.append("&gt;");
            }
            else if (c == '<') {
                sb.append("&lt;");
            } else if (c == '"') {
                sb.append("&quot;");
            }
            else{
            	sb.append(c);
            }
            sb.append(postMarks);
        }
        return sb.toString();
    }
}
