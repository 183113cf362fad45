package com.qualara.vis.support.xml;

import com.qualara.vis.util.Copyright;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * LocalizedString is a class to represent a string that may have
 * multiple languages associated with it, but just one Locale.
 *  <br>
 *  For example, you may have a family of strings A = {A1, A2, A3} each of
 *  which is in a different language. Initially the Locale is the default
 *  Locale, and toString() will return the string that best matches it.
 *  However, if you make this String the value of a combo-box, and set the
 *  Locale of the combo-box to be the locale for all components of the
 *  combo-box, then the string matching that locale will be used for the
 *  items of the combo-box.
 *  <br>
 *  <br>
 *  In the sense of xml-lang, this class can be represented as follows:
 *  <pre>
 *      &lt;label xml:lang="en-US"&gt;Sales Revenues&lt;/label&gt;
 *      &lt;label xml:lang="fr-FR"&gt;Ventes&lt;/label&gt;
 *      &lt;label xml:lang="de-AT"&gt;Verkaeufe&lt;/label&gt;
 *      &lt;label xml:lang="en-US"&gt;label value&lt;/label&gt;</pre>
 *  A single LocalizedString can represent multiple label strings,
 *  and will use the most appropriate depending on the locale.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class LocalizedString implements Cloneable
{	
	/* Default priority	*/
	private String defaultString;	

	private static final String XML_LANG = "xml:lang";
	
	/* All the texts that have language associations.	*/
	private LinkedList<LanguageString> languageStrings;	

	/* The locale which the values will be matched against.	*/
	private Locale locale; 
	
	/* The textstring associated with 'locale'. */
	private LanguageString stringForLocale;
	
	/* true if stringForLocale is current */
	private boolean isCurrent;
	
	/** If this needs to write back its xml changes, this will be the name of the
	* xml tag (ex: label or category or dataValue). */
	private String xmlTag;


	/**
	 * Construct a LocalizedString, with a default value.
	 * If there is a chance that no default is specified, the first element
	 * of the group is used as default.
	 * @param nodeList a list of XML imported nodes
	 * @param _default the string value of the default
	 * @param labelOwner only nodes that are children of this element are used
	 * @return a LocalizedString that represents the provided nodes.
	 */
	public static LocalizedString getLocalizedString(NodeList nodeList,
			String _default, Element labelOwner) {

		LocalizedString ls = new LocalizedString();
		ls.setDefault(_default);

		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Element element = (Element) nodeList.item(i);
			// Only direct children of labelOwner count, so labels of nested elements are skipped.
			if (element.getParentNode() == labelOwner) {
				String xml_lang = element.getAttribute(XML_LANG);
				String labelText = element.getTextContent();
				// Blank or whitespace-only labels are skipped entirely.
				if (labelText == null || labelText.trim().length() < 1) {
					continue;
				}
				
				// Strings with a language tag join the list; the first untagged one becomes the
				// default unless a default was passed in.
				if (xml_lang.length() > 0) {
					ls.add(labelText, xml_lang);
				} else if (ls.getDefault() == null) {
					ls.setDefault(labelText);
				}
			}
		}
		
		// With no default at all, the first tagged string becomes the default.
		if (ls.getDefault() == null && ls.size() > 0) {
			// We don't want to just leave the default empty; set the default
			// to the first string in this group
			ls.setDefault(ls.get(0).getString());
		}
		
		return ls;
	}
	
	/**
	* Constructor.
	*/
	public LocalizedString()
	{
		languageStrings      = new LinkedList<LanguageString>(); 
		locale               = Locale.getDefault();
	}
	
	/**
	 * Set a default string value for this String derivative.
	 */
	public void setDefault(String _default) {
		defaultString = _default;
	}
	
	/**
	 * Get the default string value for this object.
	 */
	public String getDefault() {
		return defaultString;
	}
	
	/**
	 * Add a new text string to the list.
	 * @param string the language string
	 * @param languageTag to be used with this string
	 */
	public void add(String string, String languageTag){
		languageStrings.add(new LanguageString(string, languageTag));
		// Every change to the list clears isCurrent so the cached locale match is recomputed.
		isCurrent = false;
	}
	
	/**
	 * Add a new language string to the list.
	 */
	public void add(LanguageString ls) {
		languageStrings.add(ls);
		isCurrent = false;
	}
	
	/**
	 * Remove a given LanguageString
	 */
	public void remove(LanguageString ls) {
		languageStrings.remove(ls);
		isCurrent = false;
	}
	
	/** 
	* Remove a text string which is associated with specified language.
	* @param language
	*/
	public void remove(Language language){
		LanguageString textString = getLanguageString(language);
		if (textString != null){
			languageStrings.remove(textString);
			isCurrent = false;
		}
	}
	
	/**
	 * Get (the first) language string which is associated with the specified 
	 * language
	 * @param language
	 * @return the language string associated with the language.
	 */
	public LanguageString getLanguageString(Language language) {
		if(language == null) {
			return null;
		}
		for (LanguageString s : languageStrings){
			if (s.getLanguage().equals(language)){
				return s;				
			}
		}	
		return null;
	}
	
	/**
	 * Set the xml tag to use for xml serialization.
	 */
	public void setXmlTag(String tag) {
		xmlTag = tag;
	}
		
	/**
	 * Set locale to match strings against.
	 * @param locale may be null
	 */
	public void setLocale(Locale locale) {
		// A null locale falls back to the default locale rather than being stored.
		if (locale == null) {
			locale = Locale.getDefault();
		}
		this.locale = locale;
		isCurrent = false;
	}
	
	/**
	 * Return the string associated with the specified language. This
	 * does not attempt to match the <tt>Locale</tt>; it just gets the
	 * associated string for this language.
	 * @param language the associated language
	 * @return the string associated with the language, or null if the
	 * language string does not exist.
	 * 
	 */
	public String getString(Language language) {
		LanguageString s = getLanguageString(language);
		return (s == null) ? null : s.getString();
	}
	
	/** Return the string for the current locale. This will return the default
	 * strings if there are no attributed strings, or if for some reason the
	 * we cannot determine the currentLocale.
	 * 
	 * @return the string for the default locale, or the default string if
	 * another cannot be determined.
	 */
	public String toString(){
		String t = getStringForLocale();
		return (t == null) ? defaultString : t;
	}
	
	/**
	* Return all texts in xml:lang forms.
	* @return the array of java <code>String</code>s in xml:lang forms, 
	* never null
	*/
	public String[] getXmlStrings(){
		String[] result = new String[languageStrings.size()];
		for (int i = 0; i < result.length; i++) {
			LanguageString s = languageStrings.get(i);
			StringBuilder sb = new StringBuilder();
			// The text is escaped ('&' first), so markup characters in a string read back as written.
			sb.append('<').append(xmlTag).append(' ');
			sb.append(XML_LANG).append("=\"").append(s.getXmlLang()).append("\">");
			sb.append(String.valueOf(s.getString()).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
			sb.append("</").append(xmlTag).append('>');		
			result[i] = sb.toString();
		}
		return result;
	}
	
	/**
	 * Resets this localized string to have only its first text element.
	 */
	public void resetToOne() {
		// Keeps the first string only; isCurrent is cleared so the locale match is recomputed.
		if (languageStrings.size() < 1) return;
		
		LanguageString replace = languageStrings.getFirst();
		languageStrings.clear();
		languageStrings.add(replace); 
		isCurrent = false;
	}
	
	/**
	* Return the current text string for the locale, or null if there is
	* no string matching the locale or the default locale.
	* @return the current text string of the the currentLocale
	*/
	public String getStringForLocale()
	{
		// Computed once per change to the list or locale, then served from the cache.
		if (!isCurrent) {
			LanguageString s = getPreferredString();
			stringForLocale = (s == null) ? null : s;
			isCurrent = true;
		}
		
		return (stringForLocale == null) ? null : stringForLocale.getString();
	}
	
	/**
	 * Return the most appropriate LanguageString for the Locale.
	 * First the Locale will be tried; if there is no match, the
	 * default Locale will be tried.
	 * @return the most appropriate localized string
	 */
	private LanguageString getPreferredString() {
		
		LanguageString preferredString = getStringForLanguage(locale);
		if (preferredString == null) {
			// Check default locale as a last resort
			Locale defaultLocale = Locale.getDefault();
			preferredString = getStringForLanguage(defaultLocale);
		}
		return preferredString;
	}
	
	/**
	 * Return the LanguageString for the Locale, or null if there is no match.
	 * If no exact match is found, just the language is checked.
	 */
	private LanguageString getStringForLanguage(Locale locale) {
		if (languageStrings.isEmpty()) {
			return null;
		}
		
		LanguageString languageMatch = null;
		
		String lanStr = locale.getLanguage();
		String counStr = locale.getCountry();
		for (LanguageString ls : languageStrings) {
			Locale otherLocale = ls.getLocale();
			// An exact locale match or a language-plus-country match returns at once; otherwise
			// the first same-language entry is kept as a fallback. For fr-CA with strings fr-FR
			// and fr, the fr string matches because neither side's region counts.
			if (otherLocale.equals(locale)
					|| (lanStr.equals(otherLocale.getLanguage()) 
							&& countriesMatch(counStr,
									otherLocale.getCountry()))) {
				return ls;
			} else if (languageMatch == null
					&& otherLocale.getLanguage().equals(lanStr)) {
				// We found a language match; we may find a better match
				languageMatch = ls;
			}
		}
		
		// No match whatsoever
		if (languageMatch == null) {
			return null;
		} else {
			return languageMatch;
		}
	}
	
	/**
	 * Returns true if the specified country strings match (be careful with
	 * null).
	 */
	private boolean countriesMatch(String one, String two) {
		// A country shorter than two characters counts as none, and two such countries match each
		// other.
		if (one == null || one.length() < 2) {
			// No region code
			return (two == null || two.length() < 2);
		}
		
		return one.equals(two);
	}
	
	/**
	* Replaces text strings from those in another LocalizedString.
	* Changing our own underlying image to the languageStrings from the
	* other localizedstring.
	* 
	* @param ls the source LocalizedString
	*/
	public void replaceLanguageStrings(LocalizedString ls)
	{
		if (ls == null) return;
		// The strings are shared with the source list, not copied; isCurrent is cleared so the
		// locale match is recomputed.
		languageStrings.clear();
		languageStrings.addAll(ls.languageStrings);
		isCurrent = false;
	}
	
	/**
	 * Returns the number of language strings represented by this object.
	 * @return the number of languages
	 */
	public int size() {
		return languageStrings.size();
	}
	
	/** Get the list of all languages. */
	public List<Language> getLanguages() {
		List<Language> list = new ArrayList<Language>();
		for (LanguageString n : languageStrings) {
			list.add(n.getLanguage());
		}
		return list;
	}

	/**	 
	* Removes all the languages with empty language strings.
	* @return a list of removed languages. Never null.
	*/
	public List<LanguageString> removeLanguagesWithEmptyStrings() {
		List<LanguageString> removed = new ArrayList<LanguageString>();
		// Removal is done in a second pass because removing while iterating would throw
		// ConcurrentModificationException.
		for (LanguageString n : languageStrings) {
			if (n.getString() == null || n.getString().length() < 1) {
				removed.add(n);
			}
		}
		
		for (LanguageString n : removed){
			remove(n);
		}
		
		return removed;
	}
	
	/**
	 * Get the Nth languagestring in a list
	 * @param index the cardinal number (starting from is 0)
	 */
	public LanguageString get(int index){
		return languageStrings.get(index);
	}

	/** 
	 * Add the first languagestring to the list
	 */
    public void addFirst(LanguageString labelStr) {
        languageStrings.addFirst(labelStr);
        isCurrent = false;
    }

    /**
     * Clone this object.
     */
	public LocalizedString clone() {
		// A shallow copy: the list is new, but the LanguageString objects are shared with this
		// instance.
		LocalizedString clone = new LocalizedString();
		clone.languageStrings.addAll(languageStrings);		
		clone.isCurrent = isCurrent;
		clone.locale = locale;
		clone.xmlTag = xmlTag;
		clone.stringForLocale = stringForLocale;
		clone.defaultString = defaultString;
		return clone;
	}
	
	/** 
	 * Add document elements (one for each LanguageString).
	 * @param doc the XML document
	 * @param root the element to add children to
	 * @param tagName the tag name for the element. Cannot be whitespace.
	 */
	public void addXmlDocumentElements(Document doc, Element root, String tagName) {
		for (LanguageString n : languageStrings) {
			Element e = doc.createElement(tagName);
			// Each string becomes its own element; the text goes in through DOM, which escapes it
			// when serialised.
			e.setAttribute(XML_LANG, n.getXmlLang());
			e.setTextContent(n.getString());
			root.appendChild(e);
		}
	}
	
	/**
	 * A helper class for remembering string values associated with a specific
	 * <code>Language</code>.
	 */
	public static class LanguageString {
		
		/**
		 * An xml:lang language is associated with this <code>String</code>.
		 */
		private Language language;  // associated xml lang language
		private String string;
	
		/**
		 * Constructor specifying both language and string value.
		 * @param languageTag String rep. of language associated with value.
		 * @param string a language String for languageTag
		 * @see Language#getLanguage(String)
		 */
		public LanguageString(String string, String languageTag) {
			// A null tag gives a null language, and getLocale and getXmlLang then throw.
			this(string, Language.getLanguage(languageTag));
		}
		
		/**
		 * Constructor specifying language and string value.
		 * @param string a language String for language
		 * @param language the language
		 */
		public LanguageString(String string, Language language) {
			this.language = language;
			this.string = string;
		}
		
		/**
		 * Constructor specifying just the language.
		 * @param language the language
		 */
		public LanguageString(Language language) {
			this.language = language;		
		}
	
		/**
		 * Get the string of this language.
		 * @return the language string
		 */
		public String getString() {
			return string;
		}
	
		/**
		 * Set the value of this text string.
		 * @param value the value of this text string.
		 */
		public void setString(String value) {
			string = value;
		}
		
		/**
		 * Set the language for this string.
		 * @param language the language for this text string.
		 */
		public void setLanguage(Language language) {
			this.language = language;
		}
	
		/**
		 * Return the language for this string.
		 * @return the associated language
		 */
		public Language getLanguage() {
			return language;
		}
		
		/**
		 * Return the underlying Locale for the language of this string.
		 * @return the locale
		 */
		private Locale getLocale() {
			return language.getLocale();
		}
		
		/**
		 * Return the xml:lang string for the language of this String.
		 * @return the xml:lang string
		 */
		private String getXmlLang() {
			return language.getXmlLang();
		}
	}
}
