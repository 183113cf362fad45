package com.qualara.vis.support.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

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

	/**
	 * A label with an ampersand and angle brackets reads back as the same text.
	 */
	@Test
	public void xmlStringsReadBackMarkupCharacters() throws Exception {
		LocalizedString ls = new LocalizedString();
		ls.setXmlTag("label");
		ls.add("R&D <new>", "en-US");
		String xml = ls.getXmlStrings()[0];
		assertEquals("R&D <new>", DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement().getTextContent());
	}
}
