package com.qualara.vis.support.xml;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class LocalizedStringTest {

	/**
	 * After the French string was shown, resetting to the first string shows that one.
	 */
	@Test
	public void resetToOneDropsTheShownString() {
		LocalizedString ls = new LocalizedString();
		ls.setDefault("Sales");
		ls.setLocale(Locale.FRANCE);
		ls.add("Sales", "en-US");
		ls.add("Ventes", "fr-FR");
		assertEquals("Ventes", ls.toString());
		ls.resetToOne();
		assertEquals("Sales", ls.toString());
	}

	/**
	 * After the French string was shown, replacing the strings shows one of the new ones.
	 */
	@Test
	public void replaceLanguageStringsShowsTheNewString() {
		LocalizedString ls = new LocalizedString();
		ls.setLocale(Locale.FRANCE);
		ls.add("Ventes", "fr-FR");
		assertEquals("Ventes", ls.toString());
		LocalizedString other = new LocalizedString();
		other.add("Revenus", "fr-FR");
		ls.replaceLanguageStrings(other);
		assertEquals("Revenus", ls.toString());
	}
}
