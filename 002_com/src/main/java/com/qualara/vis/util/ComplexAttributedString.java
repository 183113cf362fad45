package com.qualara.vis.util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Map;

/**
 * An AString implemented by a java.text.AttributedString.
 *<p>Specialized implementation for AString in the case that we must deal with
 * complex text.
 *
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
final class ComplexAttributedString extends AString {

	// wraps an AttributedString
	private final AttributedString attributedString;

	/**
	 * Create a ComplexAttributedString for the given text
	 * @param text the text of the new string
	 */
	ComplexAttributedString(String text) {
		// The text is held as given; attributes are added later through addAttribute, which skips
		// empty strings.
		this.attributedString = new AttributedString(text);
	}

	/**
	 * Create an AttributedString with the given attributes on the entire string
	 * @param text the text of the new string
	 * @param attributes for the new string
	 */
	ComplexAttributedString(String text, Map<? extends AttributedCharacterIterator.Attribute, ?> attributes) {
		// if the attributes are null or empty, create the string without attributes
		if (attributes == null || attributes.isEmpty()) {
			// A null or empty map gives a string with no attributes, the same as the one-argument
			// constructor.
			this.attributedString = new AttributedString(text);
		} else {
			this.attributedString = new AttributedString(text, attributes);
		}
	}

	@Override
	public AttributedCharacterIterator getIterator() {
		if(length() == 0) {
			// Zero-length text is answered with the shared EMPTY iterator instead of one from the
			// wrapped string.
			return EMPTY.getIterator();
		}
		return this.attributedString.getIterator();
	}

	@Override
	public Font getFont() {
		// Reads the font at the first character only; a font added to a later subrange is not seen
		// here, and null is returned when no font is set.
		return ( Font ) getIterator().getAttributes().get( TextAttribute.FONT );
	}

	@Override
	public void setFont( Font f ) {
		assert( f != null );
		// Routed through addAttribute so the font's underline is copied too; on an empty string
		// nothing is stored and getFont stays null.
		addAttribute( TextAttribute.FONT, f );
	}

	/**
	 * Return a font suitable for very rough layout estimation.
	 * @return the consolidated font
	 */
	@Override
	public Font getMaximumFont(){
		return getMaximumFont( getIterator() );
	}

	/**
	 * Writes the characters of the AttributedCharacterIterator.
	 * @return the plain text of this string, without attributes
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		AttributedCharacterIterator i = this.attributedString.getIterator();
		// Walks the iterator's own index range so only the characters are collected and every
		// attribute is dropped.
		while (i.getIndex() < i.getEndIndex()) {
			sb.append(i.current());
			i.next();
		}
		return sb.toString();
	}

	/**
	 * Adds an attribute with the given value to the entire run of characters represented by the AString
	 * @param attribute the attribute to add
	 * @param value the value of the attribute
	 */
	@Override
	public void addAttribute(AttributedCharacterIterator.Attribute attribute, Object value) {
		// return immediately if empty string
		if (length() == 0) return;

		// Applies to the whole text; the empty-string check above matters because AttributedString
		// rejects a whole-string attribute on empty text.
		this.attributedString.addAttribute(attribute, value);

		// look for fonts with added attributes and include the attributes
		if ( attribute == TextAttribute.FONT ) {
			// A font's own underline would otherwise be lost when the font is stored as an
			// attribute, so it is copied onto the same range.
			addNeededAttributes((Font) value, 0, length());
		}
	}

	/**
	 * Adds an attribute to a subrange of the run of characters for this AString
	 * @param attribute the attribute to add
	 * @param value the value of the attribute
	 * @param beginIndex index of first character to which the attribute applies
	 * @param endIndex index of the last character (plus one) to which the attribute applies
	 */
	@Override
	public void addAttribute(AttributedCharacterIterator.Attribute attribute, Object value, int beginIndex,
			int endIndex) {
		// return immediately if empty range
		if( beginIndex == endIndex ) return;

		// Only an exactly empty range is skipped; a reversed or out-of-bounds range reaches
		// AttributedString, which rejects it.
		this.attributedString.addAttribute(attribute, value, beginIndex, endIndex);

		// look for fonts with added attributes and include the attributes
		if ( attribute == TextAttribute.FONT ) {
			addNeededAttributes( ( Font ) value, beginIndex, endIndex );
		}
	}

	/**
	 * Adds an attributes to a subrange of the run of characters for this AString
	 * @param attributes the attributes to add
	 * @param beginIndex index of first character to which the attributes apply
	 * @param endIndex index of the last character (plus one) to which the attribute applies
	 */
	@Override
	public void addAttributes(Map attributes, int beginIndex, int endIndex) {
		// return immediately if empty range
		if( beginIndex == endIndex ) return;

		// All entries are applied before the font check, so an explicit UNDERLINE in the same map
		// is then overwritten by the font's underline, if it has one.
		this.attributedString.addAttributes(attributes, beginIndex, endIndex);

		// look for fonts with added attributes and include the attributes
		if ( attributes.containsKey( TextAttribute.FONT ) ) {
			// A FONT key mapped to null is passed on and ignored by addNeededAttributes.
			addNeededAttributes( ( Font ) attributes.get( TextAttribute.FONT ), beginIndex, endIndex );
		}
	}

	/**
	 * Add a font to the entire run of characters represented by this AString
	 * @param font the font to add
	 */
	@Override
	public void addRunFont(final Font font) {
		addAttribute(TextAttribute.FONT, font);
	}

	/**
	 * Add a color to the entire run of characters represented by this AString
	 * @param color the color to add
	 */
	@Override
	public void addRunFontColor(Color color) {
		addAttribute(TextAttribute.FOREGROUND, color);
	}

	/**
	 * Test if the text contained within this {@link AString} instance
	 * contains a '\n' character.
	 * @return <code>true</code> if the text of the {@link AString} is
	 * multi-line, and <code>false</code> otherwise.
	 */
	@Override
	public boolean containsNewLine() {
		return toString().contains("\n");
	}

	/**
	 * Estimate the size of the bounding box of this {@link AString}
	 * in pixels.
	 * <p>Text containing newline characters is measured line by line and the
	 * lines are stacked into a block.
	 * @param fallbackFont the font to use if not already defined for this
	 * {@linkplain AString} instance.
	 * @param frc the font rendering context on which to base the measurements.
	 * @return the estimated pixel size.
	 */
	@Override
	public Dimension estimateSize(Font fallbackFont, FontRenderContext frc) {
		// Get a font to use (try the font already attached to the string before
		// falling back to the font specified in the argument).
		Font font = getFont();
		// If neither a string font nor a fallback is given, the measuring below fails on a null
		// font.
		if (font == null) {
			font = fallbackFont;
		}

		// Measure the bounds of the string on a line. If the string contains
		// newlines, we interpret that as an instruction to decompose the string
		// and create a block dimension.
		final String text = this.toString();
		Rectangle2D bounds = null;
		// Multi-line text is measured with the plain font only, so per-run attributes are ignored;
		// single-line text keeps them.
		if (containsNewLine()) {		// split and decompose the string into multiple lines to produce the block dimensions
			// iterate over the character array until we hit a newline
			int currLineBegin = 0;
			int totalChars = text.length();
			double maxWidth = 0; double maxHeight = 0;
			int posCurrNewline = text.indexOf('\n', currLineBegin);
			// Each line before a newline adds its height; width is the widest line. For "ab\ncd"
			// the loop measures "ab", the tail below measures "cd".
			while (posCurrNewline > -1 && currLineBegin < totalChars) {
				Rectangle2D r = font.getStringBounds(text, currLineBegin, posCurrNewline, frc);
				maxWidth = Math.max(maxWidth, r.getWidth());
				maxHeight += r.getHeight();
				currLineBegin = posCurrNewline + 1;
				posCurrNewline = text.indexOf('\n', currLineBegin);
			}
			// At this point currLineBegin is pointing at the character after
			// the last newline. We need to measure the rest of the string (and
			// consider its width and height for use in the max calculations).
			Rectangle2D r = font.getStringBounds(text, currLineBegin, totalChars, frc);
			maxWidth = Math.max(maxWidth, r.getWidth());
			maxHeight += r.getHeight();
			// Rounded up so the box never comes out smaller than the measured text.
			return new Dimension((int) Math.ceil(maxWidth), (int) Math.ceil(maxHeight));
		} else {	// simple case of a single line, measured with its attributes
			bounds = font.getStringBounds(this.getIterator(), 0,
					text.length(), frc);
			return new Dimension(
					(int) Math.ceil(bounds.getWidth()),
					(int) Math.ceil(bounds.getHeight()));
		}
	}

	/**
	 * Compute the length of the {@link AString} in characters.
	 * @return an integer value corresponding to the length of the
	 * {@link AString} in characters.
	 */
	@Override
	public int length() {
		AttributedCharacterIterator itr = this.attributedString.getIterator();
		// Begin and end indices of a full-text iterator, so this is the character count.
		return itr.getEndIndex()-itr.getBeginIndex();
	}

	/**
	 * Mark that the {@linkplain AString} instance represents a date or number
	 * field.
	 */
	@Override
	public void setDateOrNumber() {
		// Applied to the whole text; addAttribute skips empty strings.
		addAttribute(TextAlignment.DATE_OR_NUMBER, Boolean.TRUE);
	}

	/**
	 * Copies the underline attribute of the font, if it has one, onto the
	 * given range of this string.
	 * @param font the font used (and added) to this string
	 * @param start start index of range to apply
	 * @param end end index of range (exclusive)
	 */
	private void addNeededAttributes(final Font font, int start, int end) {
		if(font == null) {
			return;
		}
		final Map attrs = font.getAttributes();
		// Only the underline is copied; other font attributes such as strikethrough are not.
		if (attrs.containsKey(TextAttribute.UNDERLINE)) {
			this.attributedString.addAttribute(
					TextAttribute.UNDERLINE,
					attrs.get(TextAttribute.UNDERLINE),
					start,
					end);
		}
	}

}
