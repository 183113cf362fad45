package com.qualara.vis.util;

import java.io.StringWriter;
import java.util.Locale;

import junit.framework.TestCase;

import org.w3c.dom.Document;

public class XmlSerializationTest extends TestCase {

    /**
     * The XML spec specifies that the encoding junk in the XML preamble
     * should use only characters from the range [A-Za-z0-9._]. Test that
     * our code that's responsible for manually writing this in some
     * cases doesn't get messed up by locale-specific case changes
     * (specifically for the Turkish locale).
     */
    public void testTurkishRoundtrip() throws Exception {
        // The element names mix dotted and dotless i in both cases, so any locale-sensitive case
        // change of the names would show up in the output.
        String inputXML = "<foo><iI/><Ii/></foo>";
        XmlSerialization xmlSerialization = new XmlSerialization();
        // Parsing then writing back must give the same markup, so the written output is the fixed
        // UTF-8 declaration, a newline, then the input unchanged.
        Document document = xmlSerialization.parse(inputXML);

        // Write the document in the default locale first.
        StringWriter writer = new StringWriter();
        xmlSerialization.write(document, writer);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + inputXML, writer.toString());

        // Test in Turkish locale.
        Locale originalLocale = Locale.getDefault();
        try {
            Locale newLocale = new Locale("tr", "TR");
            // Locale.setDefault changes the whole JVM, so other tests running at the same time
            // would see the Turkish locale too.
            Locale.setDefault(newLocale);

            writer = new StringWriter();
            xmlSerialization.write(document, writer);
            assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + inputXML, writer.toString());
        } finally {
            // Restoring the default in finally keeps a failed assertion from leaving later tests
            // in the Turkish locale.
            Locale.setDefault(originalLocale);
        }
    }

    public void testDetermineEncoding() {
        assertEquals("utf-8", XmlSerialization.determineEncoding("foo blah encoding=\"utf-8\""));
        assertEquals("utf-8", XmlSerialization.determineEncoding("foo blah encoding=\"utf-8\"blah"));
        assertEquals("utf-8", XmlSerialization.determineEncoding("foo blah encoding=\"utf-8\" blah"));
        assertEquals("utf-8", XmlSerialization.determineEncoding("\nfoo\n blah encoding=\"utf-8\"blah"));

        assertEquals(null, XmlSerialization.determineEncoding("foobar"));
        assertEquals(null, XmlSerialization.determineEncoding("blah blah encoding"));
        // An empty quoted value counts as no encoding, so the result is null rather than an empty
        // string.
        assertEquals(null, XmlSerialization.determineEncoding("blah blah encoding=\"\"dasdasda"));
        // An opening quote with no closing quote also gives null.
        assertEquals(null, XmlSerialization.determineEncoding("blah blah encoding=\""));
    }
}
