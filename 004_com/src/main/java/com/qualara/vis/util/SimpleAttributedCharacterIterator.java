package com.qualara.vis.util;

import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A simple implementation of the AttributedCharacterIterator interface for the SimpleAttributedString
 * class.
 */
public final class SimpleAttributedCharacterIterator implements AttributedCharacterIterator
{
	/**
	 * All characters share one attribute set taken from base, so every run spans the whole text.
	 */
	private final SimpleAttributedString base;

	private int index = 0;

	/**
	 * Construct version for usage by the SimpleAttributedString for its getIterator() function.
	 */
	public SimpleAttributedCharacterIterator(SimpleAttributedString other)
	{
		base = other;
	}

	/**
	 * Construct version for the clone operation.
	 */
	private SimpleAttributedCharacterIterator(SimpleAttributedString other, int i)
	{
		base = other;
		index = i;
	}

	/** @see java.text.AttributedCharacterIterator#getAllAttributeKeys() */
	public Set<AttributedCharacterIterator.Attribute> getAllAttributeKeys()
	{
		Set<AttributedCharacterIterator.Attribute> s = new HashSet<AttributedCharacterIterator.Attribute>();
		if (base.getFont() != null)
		{
			s.add(TextAttribute.FONT);
		}
		// Sub and super both map to the single SUPERSCRIPT key; getAttributes picks the value, and
		// super wins if both flags are set.
		if (base.isSubScript() || base.isSuperScript())
		{	// either case add the super script.
			s.add(TextAttribute.SUPERSCRIPT);
		}
		if (base.isDateNumber())
		{
			s.add(TextAlignment.DATE_OR_NUMBER);
		}
		return s;
	}

	/** @see java.text.AttributedCharacterIterator#getAttributes() */
	public Map<Attribute, Object> getAttributes()
	{
		Map<AttributedCharacterIterator.Attribute, Object> m = new HashMap<AttributedCharacterIterator.Attribute, Object>();
		if (base.isSuperScript())
		{
			m.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
		}
		else if (base.isSubScript())
		{
			m.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
		}
		if (base.getFont() != null)
		{
			m.put(TextAttribute.FONT, base.getFont());
		}
		if (base.isDateNumber())
		{
			m.put(TextAlignment.DATE_OR_NUMBER, true);
		}
		return m;
	}

	/** @see java.text.CharacterIterator#getBeginIndex() */
	public int getBeginIndex()
	{
		return 0;
	}

	/** @see java.text.CharacterIterator#getEndIndex() */
	public int getEndIndex()
	{
		return getLength();
	}

	/** @see java.text.CharacterIterator#getIndex() */
	public int getIndex()
	{
		return index;
	}

	/** @see java.text.CharacterIterator#setIndex(int) */
	public char setIndex(int newIndex)
	{
		if (newIndex >= 0 && newIndex < getLength())
		{
			index = newIndex;
			// getText() is read on each call, so the length follows the text of base at call time.
			return base.getText()[index];
		}
		else if (newIndex == getLength())
		{
			index = newIndex;
			return CharacterIterator.DONE;
		}
		throw new IllegalArgumentException("Invalid index: " + newIndex);
	}

	/** @see java.text.AttributedCharacterIterator#getRunLimit() */
	public int getRunLimit()
	{
		return getLength();
	}

	/** @see java.text.AttributedCharacterIterator#getRunStart() */
	public int getRunStart()
	{
		return 0;
	}

	/** @see java.text.CharacterIterator#clone() */
	@Override
	public Object clone()
	{
		return new SimpleAttributedCharacterIterator(base, index);
	}

	/** @see java.text.AttributedCharacterIterator#getRunStart(java.text.AttributedCharacterIterator.Attribute) */
	public int getRunStart(Attribute attribute)
	{
		return 0;
	}

	/** @see java.text.AttributedCharacterIterator#getRunStart(java.util.Set) */
	public int getRunStart(Set<? extends Attribute> attributes)
	{
		return 0;
	}

	/* @see java.text.AttributedCharacterIterator#getRunLimit(java.text.AttributedCharacterIterator.Attribute) */
	public int getRunLimit(Attribute attribute)
	{
		// Run limits for these attributes are the whole text whether or not the attribute is
		// actually set. Other attributes also span the whole text as a single run.
		if (attribute.equals(TextAttribute.SUPERSCRIPT))
		{
			return getLength();
		}
		if (attribute.equals(TextAttribute.FONT))
		{
			return getLength();
		}
		if (attribute.equals(TextAttribute.BIDI_EMBEDDING))
		{
			return getLength();
		}
		if (attribute.equals(TextAlignment.REFERENCE))
		{
			return getLength();
		}
		return getLength();
	}

	/** @see java.text.AttributedCharacterIterator#getRunLimit(java.util.Set) */
	public int getRunLimit(Set<? extends Attribute> attributes)
	{
		if (attributes.contains(TextAttribute.SUPERSCRIPT)
				&& (base.isSubScript() || base.isSuperScript()))
		{
			return getLength();
		}
		if (attributes.contains(TextAttribute.FONT) && base.getFont() != null)
		{
			return getLength();
		}
		if (attributes.contains(TextAttribute.BIDI_EMBEDDING))
		{
			return getLength();
		}
		return getLength();
	}

	/** @see java.text.AttributedCharacterIterator#getAttribute(java.text.AttributedCharacterIterator.Attribute) */
	public Object getAttribute(Attribute attribute)
	{
		// Keys are matched by their toString form rather than by identity, so any attribute with
		// the same name matches.
		if (attribute.toString().equals(TextAttribute.FONT.toString()))
		{
			return base.getFont();
		}
		if (attribute.toString().equals(TextAttribute.SUPERSCRIPT.toString()))
		{
			if (base.isSuperScript())
			{
				return TextAttribute.SUPERSCRIPT_SUPER;
			}
			if (base.isSubScript())
			{
				return TextAttribute.SUPERSCRIPT_SUB;
			}
		}
		if (attribute.toString().equals(TextAlignment.DATE_OR_NUMBER.toString()))
		{
			return base.isDateNumber();
		}
		return null;
	}

	/** @see java.text.CharacterIterator#first() */
	public char first()
	{
		index = 0;
		if (base.length() == 0)
		{
			return CharacterIterator.DONE;
		}
		return base.getText()[index];
	}

	/** @see java.text.CharacterIterator#last() */
	public char last()
	{
		// For empty text, index is left at the end index and DONE is returned, as
		// CharacterIterator requires.
		if (base.getText().length > 0)
		{
			index = getEndIndex() - 1;
		}
		else
		{
			index = getEndIndex();
			return CharacterIterator.DONE;
		}
		return base.getText()[index];
	}

	/** @see java.text.CharacterIterator#current() */
	public char current()
	{
		// Returns DONE when the index is at the end, including on empty text.
		if (index >= getLength())
		{
			return CharacterIterator.DONE;
		}
		return base.getText()[index];
	}

	/** @see java.text.CharacterIterator#next() */
	public char next()
	{
		index++;
		int len = getLength();
		if (index >= len)
		{
			// Running past the end leaves index at the end index.
			index = len;
			return CharacterIterator.DONE;
		}

		return base.getText()[index];
	}

	/** @see java.text.CharacterIterator#previous() */
	public char previous()
	{
		// Returns DONE at the begin index, leaving the index there.
		if (index <= 0)
		{
			return CharacterIterator.DONE;
		}
		index--;
		return base.getText()[index];
	}

	private int getLength()
	{
		return base.getText().length;
	}
}
