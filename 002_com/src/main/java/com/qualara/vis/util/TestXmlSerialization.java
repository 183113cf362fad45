/*
 * Tests that XmlSerialization writes a document back as text and can read that text again. Each
 * test parses XML from bytes or a string, or builds a new document, then writes it into a
 * StringWriter. It then compares the output with an exact expected string or parses it again.
 * Every expected output starts with an XML declaration for UTF-8, followed by a newline, and then
 * the markup with no added indentation.
 */
package com.qualara.vis.util;

import com.qualara.vis.exception.VisualizationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringWriter;

import junit.framework.TestCase;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestXmlSerialization extends TestCase {

	/**
	 * The markup has no whitespace between tags except inside the text, so the writer must keep
	 * attribute order (a2 before a3), self-closing empty elements and text exactly as given.
	 */
	private final String xmlA = "<e1 a1=\"1\">hello<e2 a2=\"22\" a3=\"33\"/> foo <e3/></e1>";

	public void testBasic() throws Exception {
		XmlSerialization xs = new XmlSerialization();
		Document d = xs.parse(new java.io.ByteArrayInputStream(xmlA.getBytes()));
		StringWriter sw = new StringWriter();
		xs.write(d, sw);
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xmlA, sw.getBuffer().toString());
	}

	public void testReturnQuotingBehavior() throws IOException, VisualizationException, Exception {
		// The single-quoted attribute and both &#10; references test newline handling. The newline
		// in the attribute stays a reference, since a raw newline there would become a space on
		// the next parse. The newline in the text is written as a plain newline.
		String input = "<a>\n<b value='x&#10;y'/>&#10;</a>";
		String output = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<a>\n<b value=\"x&#10;y\"/>\n</a>";
		XmlSerialization ss = new XmlSerialization();
		Document d = ss.parse(input);
		StringWriter w = new StringWriter();
		ss.write(d, w);
		assertEquals(output, w.getBuffer().toString());
	}

	public void testNastyCharacters() throws IOException, VisualizationException, Exception {
		XmlSerialization ss = new XmlSerialization();
		Document d = ss.parse(new ByteArrayInputStream("<base/>".getBytes()));
		Element e = d.getDocumentElement();
		e.setAttribute("a", "dave's");
		e.setAttribute("b", "quote=\"");
		e.setAttribute("c", "<123>");
		e.setAttribute("d", "2&3");
		e.setAttribute("e", "';&<\"");
		Node t = d.createTextNode("';&<\"");
		e.appendChild(t);

		StringWriter w = new StringWriter();
		ss.write(d, w);
		String out = w.getBuffer().toString();
		// All five special characters are escaped both in attributes and in text, including the
		// apostrophe as &apos;.
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<base a=\"dave&apos;s\" b=\"quote=&quot;\" c=\"&lt;123&gt;\" d=\"2&amp;3\" e=\"&apos;;&amp;&lt;&quot;\">&apos;;&amp;&lt;&quot;</base>", out);
		// Parsing the escaped output and writing it again must give the same text, so escaping is
		// stable over a second round trip.
		Document d2 = ss.parse(new ByteArrayInputStream(out.getBytes()));
		w = new StringWriter();
		ss.write(d2, w);
		assertEquals(out, w.getBuffer().toString());
	}

	public void testWhiteSpaceInAttributes() throws IOException, VisualizationException, Exception {
		// XML parsing turns a raw tab or newline in an attribute value into a space, so the checks
		// after the round trip pass only if the writer escapes these characters.
		final String A = " a";
		final String B = " b ";
		final String C = "\tc";
		final String D = "\nd\n\n";
		XmlSerialization ss = new XmlSerialization();
		Document d = ss.makeDocument();

		Element element = d.createElement("base");
		d.appendChild(element);
		Element e = d.getDocumentElement();

		e.setAttribute("a", A);
		e.setAttribute("b", B);
		e.setAttribute("c", C);
		e.setAttribute("d", D);
		// Checking the DOM before writing shows that any later mismatch comes from write or parse,
		// not from setAttribute.
		assertEquals(A, e.getAttribute("a"));
		assertEquals(B, e.getAttribute("b"));
		assertEquals(C, e.getAttribute("c"));
		assertEquals(D, e.getAttribute("d"));

		StringWriter w = new StringWriter();
		ss.write(d, w);
		Document d2 = ss.parse(w.getBuffer().toString());
		e = d2.getDocumentElement();
		assertEquals(A, e.getAttribute("a"));
		assertEquals(B, e.getAttribute("b"));
		assertEquals(C, e.getAttribute("c"));
		assertEquals(D, e.getAttribute("d"));
	}
}
