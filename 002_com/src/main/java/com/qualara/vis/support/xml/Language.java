package com.qualara.vis.support.xml;

import com.qualara.vis.util.Copyright;
import com.qualara.vis.util.StringComparator;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

/**
 * Class Language is a simple class for representing languages and converting
 * between languages and locales in the way that we like. The class is not
 * meant to support the entire Locale class, just the parts we need for ease.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: Visualization Platform\r\n\r\n(C) Copyright Example Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Corp.\r\n\r\n")
public class Language implements Comparable<Language> {
	
	// The full set of languages available to be used.
	// Calling getLanguages() will populate this set.
	private static Language[] allLanguages = null;

	// The Locale here should be treated as immutable.
	private final Locale locale;
		
	// A compare string which all Language objects use.
	private volatile String compareString;

	/**
	 * Return the locale that this <code>Language</code> object represents.
	 * The returned locale is not mutable.
	 * @return the locale that this <code>Language</code> object represents
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Return the set of all languages for which there are locales in the
	 * default installation of the SDK. This set of languages is obtained
	 * from <code>Locale.getAvailableLocales()</code>.
	 * @return the set of all languages for which there are locales
	 */
	public static Language[] getLanguages() {
		if (allLanguages == null) {
			allLanguages = getSystemLanguages();
		}
		return allLanguages;
	}
	/**
	 * Get the <code>Language</code> from the xml:lang string, which
	 * is between 2 and 5 chars long. Leading and trailing spaces are
	 * ignored; the language string should not have any spaces inbetween.
	 * @see Language#getXmlLang()
	 * @param languageTag the 2-5 char language string that represents
	 * the language (ex: en-US for US English, en-CA for Canadian English,
	 * en for default English, etc).
	 * @return the <code>Language</code> for the xml:lang string, or
	 * null if the string is null.
	 */
	public static Language getLanguage(String languageTag) {
		if (languageTag == null) {
			return null;
		}
		
		Language[] m = getLanguages();
		Locale dl = Locale.getDefault();
		languageTag = languageTag.trim();
		
		// Tags shorter than five characters are used whole as the language with no country;
		// otherwise characters 0-1 are the language and 3-4 the country. For "en-US" that gives
		// "en" and "US", and any separator is accepted.
		if (languageTag.length() < 5) {
			// Just get the first language that matches; there may be multiple.
			return getLanguageAndMatchCountry(languageTag, m, dl, "");
		} else {
			return getLanguageAndMatchCountry(languageTag.substring(0, 2), m,
				dl, languageTag.substring(3, 5));
		}
	}
	
	/**
	 * Utility method to return the <code>Language</code> for the specific
	 * language, and one that has the specified country (or none if "").
	 * @param lang language
	 * @param m languages
	 * @param dl the default locale. It is ok if the default locale is
	 * referenced twice here.
	 * @param country the two-letter country string. If the string is not
	 * correct the behavior may be undefined.
	 * @return the language
	 */
	private static Language getLanguageAndMatchCountry(String lang,
			Language[] m, Locale dl, String country) {
		
		// The default locale is preferred when it matches exactly, so an equal system entry is
		// reused.
		if (dl.equals(new Locale(lang, country, ""))) {
			return getLanguage(dl);
		}
		
		// Remember a matching language in case no exact match without a
		// variant is found; if there is none at all, a new Language is
		// constructed for the requested language and country.
		Language worst = null;
		
		for (Language n : m) {
			if (n.locale.equals(new Locale(lang, country, ""))) {
				// Locale.getVariant never returns null, so with the "" variant used in equals the
				// first match is returned and the fallback is not reached.
				if (n.locale.getVariant() == null) {
					// Return the first exact match
					return n;
				}
				
				// Remember for the future
				worst = n;
			}
		}
		
		// A tag no system locale matches still yields a Language, just not one from the shared
		// array.
		return (worst == null) ? new Language(new Locale(lang, country, "")) : worst;
	}
	
	/** 
	 * Return a <code>Language</code> for the <code>Locale</code>,
	 * or create one if it does not already exist in the system.
	 * @param locale the locale
	 * @return a <code>Language</code> for the <code>Locale</code>
	 */
	public static Language getLanguage(Locale locale) {
		// Looks up the system list first so known locales map to a shared instance; otherwise a
		// new Language is made each call.
		for (Language dl : getLanguages()) {
			if (dl.locale.equals(locale)) {
				return dl;
			}
		}
		
		// wasn't one of the system's languages.
		return new Language(locale);
	}
	
	/** Return the set of all the system's languages (locales). The number
	 * may vary depending upon installation options. */
	private static Language[] getSystemLanguages() {
		Locale[] locales = Locale.getAvailableLocales();
		
		Language[] list = new Language[locales.length];
		for (int i = 0; i < locales.length; i++) {
			list[i] = new Language(locales[i]);
		}
		
		return list;
	}
	
	/**
	 * Sort an array of Language by display name in the given locale. 
	 * @param list the languages to be sorted
	 * @param locale which is used for sorting (not for the Locale itself).
	 * If null, the array is not sorted.
	 */
	public static void sort(Language[] list, Locale locale) {
		// Arrays of fewer than two entries, or a null locale, are left in place.
		if (list == null || list.length < 2 || locale == null) {
			return;
		}
		
		Arrays.sort(list, new DisplayLanguageComparator(locale));
	}
	
	/**
	 * Get the best match <code>Language</code> in the array for the provided
	 * <code>Locale</code>. If an exact match cannot be found, we try to
	 * match with the default locale. If a match still cannot be made, we
	 * just return the first language in the array.
	 * @param langs the languages
	 * @param locale the best match locale
	 * @return the best match (non-null if <tt>langs</tt> length > 0), or null
	 * if there are no languages in the array
	 */
	public static Language getBestMatch(Language[] langs, Locale locale) {
		// The fallback order is the given locale, then the default locale, then the first entry.
		if (langs == null || langs.length < 1 || locale == null) {
			return null;
		}
		Language bestMatch = matchLocale(langs, locale);
		if (bestMatch == null) {
			// Try and match with default
			Locale defaultLocale = Locale.getDefault();
			bestMatch = matchLocale(langs, defaultLocale);
			if (bestMatch == null) {
				// Now just get the first
				bestMatch = langs[0];
			}
		}
		return bestMatch;
	}
	
	/** Return the actual Language corresponding to this locale; if the
	 * locale 'matches' then this is the one to return.
	 * @param langs a set of languages
	 * @param locale a non-null locale
	 */
	private static Language matchLocale(Language[] langs, Locale locale) {
		// First see if we have an exact match
		for (Language n : langs) {
			if (n.matchesLocale(locale)) {
				return n;
			}
		}
		
		// Now see if we can just match the language (with no country)
		String lan = locale.getLanguage();
		for (Language n : langs) {
			// This is a language-only match, so the first entry with the same language wins
			// whatever its country.
			if (n.getLanguage().equals(lan)) {
				return n;
			}
		}
		
		return null;
	}
	
	/** Private constructor.
	 * @param locale the locale to represent. Should not be null.
	 */
	private Language(Locale locale) {
		this.locale = locale;
	}
	
	/**
	 * Return the 'DisplayLanguage' of this locale in the default locale.
	 * <br>
	 * For more information, @see Locale#getDisplayLanguage().
	 */
	public String toString() {
		return locale.getDisplayLanguage();
	}
	
	/**
	 * Get the xml:lang (a 2-5 character string).
	 * @return the languageTag, never null. The language string has no spaces.
	 * @see Language#getLanguage(String)
	 */
	public String getXmlLang() {
		String country = locale.getCountry();
		if ((country == null) || (country.length() < 2)){
			return locale.getLanguage();
		} else {
			return locale.getLanguage()+'-'+country;
		}
	}
	
	/**
	 * Return the display name of this language for
	 * the specified locale. This method is similar to
	 * {@link Locale#getDisplayLanguage(Locale)}.
	 * @see Locale#getDisplayLanguage(Locale)
	 * @param locale the locale
	 * @return a <tt>String</tt> containing the name of this language
	 * as displayed in the given locale.
	 */
	public String getDisplayName(Locale locale) {
		return this.locale.getDisplayLanguage(locale);
	}
	
	/**
	 * Compare this language with another.
	 */
	@Override
	public int compareTo(Language o) {
		// Ordering and equality use only language and a country of two or more characters, so
		// variants are ignored and two locales that differ only by variant are equal here.
		return getCompareString().compareTo(o.getCompareString());
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		} else if (o instanceof Language) {
			return getCompareString().equals(((Language) o).getCompareString());
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		// Make this mostly unique
		return 5477747 + getCompareString().hashCode();
	}
	
	/**
	 * Returns true if this <code>Language</code> represents the same
	 * language (and variant, if any) as the specified locale. Variants
	 * are used for comparison.
	 * @param locale another locale
	 * @return true if the languages are the same (including variant),
	 * or false otherwise.
	 */
	public boolean matchesLocale(Locale locale) {
		return this.locale.equals(locale);
	}
	
	/**
	 * Return the string used in sorting this language against 
	 * another Language: lang-region.
	 */
	private String getCompareString() {
		// Cached in a volatile field; racing threads compute the same value, so a repeated
		// computation is harmless.
		if (compareString == null) {
			compareString = this.locale.getLanguage();
			// I don't know how this compare string will do if the region is like
			// 12345, or other special things. Variants are not used.
			String region = this.locale.getCountry();
			if (region != null && region.length() > 1) {
				compareString += '-' + region;
			}
		}
		
		return compareString;
	}
	
	/**
	 * Since we have the class we can return the pure language string.
	 * @return the language string, never null
	 */
	private String getLanguage() {
		return this.locale.getLanguage();
	}
	
	/**
	 * Return true if this object represents the same language for the
	 * (language component of the) specified string code. This method is used
	 * in comparing this language to an attribute string value, so this code
	 * should be provided in the same case as
	 * {@link Locale#getLanguage()} would return for a <tt>Locale</tt>
	 * object (this requirement is likely to be ignored, in practice).
	 * @param code a non-null string containing the (lowercase) two letter
	 * ISO language code as defined by ISO 639-1.
	 * @return true, if this <tt>Language</tt> object matches (has the same
	 * language component as) the specified code; false otherwise.
	 */
	public boolean isLanguage(String code) {
		// We want the same lowercase behavior to hold when we get a language
		// string, and if this code is not usually lowercase we want it to
		// give back Locale.getLanguage() so they can compare against us.
		return new Locale(code, "", "").getLanguage().equals(locale.getLanguage());
	}
	
	private static class DisplayLanguageComparator implements Comparator<Language> {
		private Locale locale;
		
		public DisplayLanguageComparator(Locale locale) {
			this.locale = locale;
		}
		
		@Override
		public int compare(Language first, Language second) {
			return StringComparator.ASCENDING.compare(
					first.getDisplayName(locale),
					second.getDisplayName(locale));
		}
	}
	
}
