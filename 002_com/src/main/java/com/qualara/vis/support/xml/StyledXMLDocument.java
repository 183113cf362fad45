/*
 * Renders a parsed XML DOM tree into this Swing styled document as indented, syntax-highlighted
 * markup, and supplies key bindings and a font popup menu for a text pane that shows it. setXML
 * clears the document under the write lock. Then write recurses through the nodes, writeElement
 * emits each tag with the id attribute first, and writeText escapes markup characters by
 * recursion. Each piece is appended at the end through an inner writer that carries the current
 * indent. Every highlight style derives from one base style, so changing its font family or size
 * changes all highlighted text. The parser is created on first use and kept in a static field that
 * every instance shares.
 */
package com.qualara.vis.support.xml;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Keymap;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A document containing syntax-highlighted XML data. While this can be used
 * directly, it is mainly intended to be wrapped in a JTextPane for proper
 * display.
 */
public class StyledXMLDocument extends DefaultStyledDocument {
	public static final String ELEMENT_STYLE_NAME = "element";
	public static final String COMMENT_STYLE_NAME = "comment";
	public static final String GPL_COMMENT_STYLE_NAME = "gplComment";
	public static final String ATTRIBUTE_NAME_STYLE_NAME = "attributeName";
	public static final String ATTRIBUTE_VALUE_STYLE_NAME = "attributeValue";
	public static final String TEXT_STYLE_NAME = "text";
	public static final String ID_STYLE_NAME = "id";

	private static final Logger LOG = Logger.getLogger("spss.vis.support.xml");
	/**
	 * Emitted at the start of each document node in comment style; its trailing newline ends the
	 * header line before the first element's own leading newline.
	 */
	private static final String XML_HEADER = "<?xml version=\"1.0\"?>\n";

	/**
	 * Key bindings installed by addTextActions: Ctrl+Space, Ctrl+D, Ctrl+F, Ctrl+G, and F3 with no
	 * modifier.
	 */
	private static final KeyStroke AUTOFILL_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK);
	private static final KeyStroke DUPLICATE_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_MASK);
	private static final KeyStroke FIND_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK);
	private static final KeyStroke FIND_AGAIN_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK);
	private static final KeyStroke FIND_AGAIN_KEY2 = KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);

	/**
	 * One schema description shared by every AutoFillAction this class creates.
	 */
	private static final SchemaInfo schemaInfo = new SchemaInfo();
	/**
	 * Null until the first parse, then reused by every instance for all later parses.
	 */
	private static DOMParser BUILDER;
	private final JPopupMenu popupMenu;
	/**
	 * Parent of every highlight style, assigned in initStyles; the popup menu and setBaseFontSize
	 * change this one style.
	 */
	private Style baseStyle;

	public StyledXMLDocument() {
		// Styles are registered before the menu is built; the menu listeners read baseStyle only
		// when an item is chosen.
		initStyles();
		popupMenu = buildMenu();
	}

	public Style getBaseStyle() {
		return baseStyle;
	}

	public int getBaseFontSize() {
		// The size resolves through the parent chain, so with no explicit size this returns the 11
		// set on the default style.
		return StyleConstants.getFontSize(baseStyle);
	}

	/**
	 * Every style derives from the base style, so all text follows the new size.
	 */
	public void setBaseFontSize(int size) {
		StyleConstants.setFontSize(baseStyle, size);
	}

	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	public void setXML(Document document) {
		// Holds the write lock across the clear and the rebuild; the remove and insert calls below
		// reacquire it on the same thread.
		writeLock();
		try {
			TranslationWriter writer = new TranslationWriter();
			try {
				// Removing a zero length range from an empty document does nothing; if this fails,
				// the warning is logged and rendering appends after any remaining text.
				remove(0, getLength());
			} catch (BadLocationException e) {
				LOG.log(Level.WARNING, "Internal error in setXML", e);
			}

			// An unsupported node type throws out of here and leaves a partly rendered document;
			// the finally still releases the lock.
			write(document, writer);
		} finally {
			writeUnlock();
		}
	}

	public void setXML(InputStream input) throws SAXException, IOException {
		// Parse errors propagate before setXML(Document) runs, so a failed parse leaves the
		// current content untouched.
		setXML(parseStream(new InputSource(input)));
	}

	public void setXML(Reader input) throws SAXException, IOException {
		setXML(parseStream(new InputSource(input)));
	}

	public void addTextActions(JTextPane text) {
		addTextActions(text, new FindAction(text, false), new FindAction(text, true));
	}

	/**
	 * Binds the given find actions, the second to both find-again keys so they share state.
	 */
	public void addTextActions(JTextPane text, Action find, Action findAgain) {
		Keymap keymap = text.getKeymap();
		// Each call creates new actions for the given pane; only the schema information is shared.
		keymap.addActionForKeyStroke(AUTOFILL_KEY, new AutoFillAction(schemaInfo, text));
		keymap.addActionForKeyStroke(DUPLICATE_KEY, new DuplicateAction(text));
		keymap.addActionForKeyStroke(FIND_KEY, find);
		keymap.addActionForKeyStroke(FIND_AGAIN_KEY, findAgain);
		keymap.addActionForKeyStroke(FIND_AGAIN_KEY2, findAgain);
	}

	/**
	 * Each item carries its font family or size text as the action command, and the listener reads
	 * it back, so choosing "14" sets the base size to 14 for all derived styles.
	 */
	private JPopupMenu buildMenu() {
		JPopupMenu menu = new JPopupMenu();
		JMenu family = new JMenu("Set Font");
		String[] fonts = new String[] { "Arial", "Courier", "Times", "Helvetica", "MS Mincho" };
		for (int i = 0; i < fonts.length; i++) {
			JMenuItem item = new JMenuItem(fonts[i]);
			item.setActionCommand(fonts[i]);
			family.add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StyleConstants.setFontFamily(baseStyle, e.getActionCommand());
				}
			});
		}
		JMenu size = new JMenu("Set Size");
		String[] sizes = new String[] { "9", "10", "11", "12", "14", "16", "18" };
		for (int i = 0; i < sizes.length; i++) {
			JMenuItem item = new JMenuItem(sizes[i]);
			item.setActionCommand(sizes[i]);
			size.add(item);
			item.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					StyleConstants.setFontSize(baseStyle, Integer.parseInt(e.getActionCommand()));
				}
			});
		}

		menu.add(family);
		menu.add(size);

		return menu;
	}

	private void buildParser() {
		LOG.log(Level.FINE, "Creating parser");
		BUILDER = new DOMParser();
		try {
			// The handler only logs and does not rethrow, so warnings and recoverable errors do
			// not stop a parse.
			BUILDER.setErrorHandler(new ErrorHandler() {

				public void warning(SAXParseException exception) {
					LOG.log(Level.WARNING, "SAX Parse Warning", exception);
				}

				public void error(SAXParseException exception) {
					LOG.log(Level.SEVERE, "SAX Parse Error", exception);
				}

				public void fatalError(SAXParseException exception) {
					LOG.log(Level.SEVERE, "SAX Fatal Error", exception);
				}
			});

			// Turn off entity resolution: every external entity resolves to
			// empty content.
			BUILDER.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
		} catch (Exception ex) {
			// BUILDER is already assigned, so later parses use it with whatever settings were
			// applied before the failure.
			LOG.log(Level.SEVERE, "Initialization error", ex);
		}
	}

	private void initStyles() {
		// This modifies the default style of the global default StyleContext, which is shared
		// beyond this document; baseStyle then inherits Arial at 11 from it.
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
		StyleConstants.setFontFamily(def, "Arial");
		StyleConstants.setFontSize(def, 11);
		baseStyle = addStyle("regular", def);
		// Each style below overrides only color, bold or italic, so font family and size always
		// come from baseStyle.
		Style s = addStyle(COMMENT_STYLE_NAME, baseStyle);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, Color.lightGray);
		s = addStyle(GPL_COMMENT_STYLE_NAME, baseStyle);
		StyleConstants.setItalic(s, true);
		StyleConstants.setForeground(s, Color.orange);
		s = addStyle(ELEMENT_STYLE_NAME, baseStyle);
		StyleConstants.setForeground(s, new Color(0, 0, 200));
		StyleConstants.setBold(s, true);
		s = addStyle(ID_STYLE_NAME, baseStyle);
		StyleConstants.setForeground(s, new Color(180, 0, 180));
		StyleConstants.setBold(s, true);
		s = addStyle(ATTRIBUTE_NAME_STYLE_NAME, baseStyle);
		StyleConstants.setForeground(s, new Color(0, 80, 0));
		s = addStyle(ATTRIBUTE_VALUE_STYLE_NAME, baseStyle);
		StyleConstants.setForeground(s, new Color(0, 140, 0));
		s = addStyle(TEXT_STYLE_NAME, baseStyle);
		StyleConstants.setForeground(s, Color.black);
	}

	/**
	 * Parses given xml stream and constructs a document object.
	 * 
	 * @param input
	 *            XML stream.
	 * @return Document object of given XML stream.
	 */
	private Document parseStream(InputSource input) throws SAXException, IOException {
		if (BUILDER == null)
			buildParser();
		// Because the parser is reused, getDocument returns the tree from this most recent parse.
		BUILDER.parse(input);

		return BUILDER.getDocument();
	}

	/**
	 * Writes a node into this document.
	 * 
	 * @param node
	 * @param writer
	 * @return Does node have any returns or new lines.
	 */
	private boolean write(Node node, TranslationWriter writer) {

		// The return value tells the parent element whether its closing tag should start on a new
		// line.
		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE:
			writeElement(writer, (Element) node);
			return true;
		case Node.TEXT_NODE:
			//
			// Don't echo text nodes unless there are no
			// nodes around this one.
			//
			if (node.getNextSibling() == null && node.getPreviousSibling() == null)
				writeText(writer, node.getNodeValue(), TEXT_STYLE_NAME, true);
			return false;
		case Node.COMMENT_NODE:
			final String text = node.getNodeValue();

			// Comments containing this marker get the GPL color for their body and an extra
			// trailing newline.
			if (text.indexOf("COMMENT: GPL") >= 0) {
				writer.write("\n", COMMENT_STYLE_NAME);
				writer.write("<!--", COMMENT_STYLE_NAME);
				writer.write(text, GPL_COMMENT_STYLE_NAME);
				writer.write("-->", COMMENT_STYLE_NAME);
				writer.write("\n", COMMENT_STYLE_NAME);
			} else {
				writer.write("\n", COMMENT_STYLE_NAME);
				writer.write("<!--", COMMENT_STYLE_NAME);
				writer.write(text, COMMENT_STYLE_NAME);
				writer.write("-->", COMMENT_STYLE_NAME);
			}
			return true;
		case Node.DOCUMENT_NODE:
			writer.write(XML_HEADER, COMMENT_STYLE_NAME);
			writeChildren(node, writer);
			return true;
		case Node.DOCUMENT_TYPE_NODE:
			// The DOCTYPE is not rendered, but it still counts as needing a closing line break.
			return true;
		case Node.CDATA_SECTION_NODE:
			// CDATA content is inserted raw, with no escaping and no indent added after its
			// newlines.
			writer.writeWithoutIndent("<![CDATA[" + node.getNodeValue() + "]]>", TEXT_STYLE_NAME);
			return false;
		case Node.PROCESSING_INSTRUCTION_NODE:
			writer.write("\n<?" + node.getNodeName() + " " + node.getNodeValue() + "?>", COMMENT_STYLE_NAME);
			return true;
		default:
			// Only the node types above are rendered; entity references and other node types
			// reach this branch and abort the whole render.
			throw new UnsupportedOperationException("Cannot support node " + node.getNodeName());
		}
	}

	private boolean writeChildren(Node node, TranslationWriter writer) {
		boolean needsReturn = false;

		final NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++)
			needsReturn |= write(children.item(i), writer);

		return needsReturn;
	}

	private void writeElement(TranslationWriter writer, Element element) {
		final String elementName = element.getNodeName();

		//
		// Start the opening tag.
		//
		writer.write("\n", ELEMENT_STYLE_NAME);
		writer.write("<" + elementName, ELEMENT_STYLE_NAME);

		//
		// Put the ID attribute as the first one
		//
		if (element.hasAttributes()) {
			// Written first in its own style; the loop below then skips it so it appears only
			// once.
			if (element.hasAttribute("id")) {
				writer.write(" id=", ATTRIBUTE_NAME_STYLE_NAME);
				writer.write("\"", ATTRIBUTE_VALUE_STYLE_NAME);
				writeText(writer, element.getAttribute("id"), ID_STYLE_NAME, true);
				writer.write("\"", ATTRIBUTE_VALUE_STYLE_NAME);
			}

			//
			// Iterate through the rest of the attributes, skipping ID (which
			// we already wrote)
			//
			NamedNodeMap map = element.getAttributes();
			for (int i = 0; i < map.getLength(); i++) {
				Node attr = map.item(i);
				String attrName = attr.getNodeName();
				if (attrName.equals("id"))
					continue;

				writer.write(" " + attrName + "=", ATTRIBUTE_NAME_STYLE_NAME);
				writer.write("\"", ATTRIBUTE_VALUE_STYLE_NAME);
				// Values are escaped with whitespace quoted, so a newline inside a value becomes
				// &#10; and does not break the line layout.
				writeText(writer, attr.getNodeValue(), ATTRIBUTE_VALUE_STYLE_NAME, true);
				writer.write("\"", ATTRIBUTE_VALUE_STYLE_NAME);
			}
		}

		if (element.hasChildNodes()) {
			writer.write(">", ELEMENT_STYLE_NAME);
			// The indent grows only while children are written and is restored before the closing
			// tag, so the closing tag lines up with its opening tag.
			writer.indentMore();
			boolean needsReturn = writeChildren(element, writer);
			writer.indentLess();
			if (needsReturn)
				writer.write("\n", ELEMENT_STYLE_NAME);
			writer.write("</" + elementName + ">", ELEMENT_STYLE_NAME);
		} else {
			// An element with no children is always written as a self-closing tag.
			writer.write("/>", ELEMENT_STYLE_NAME);
		}
	}

	private boolean writeQuotingChararcter(String text, TranslationWriter writer, String style, char ch,
			String quoteString, boolean quoteWhiteSpace) {
		// Only the first occurrence is handled here; if there is none, nothing is written and the
		// caller tries the next character.
		final int p = text.indexOf(ch);
		if (p >= 0) {
			writeText(writer, text.substring(0, p), style, quoteWhiteSpace);
			// The entity goes in without indent handling, which only matters for the raw '\n' that
			// this call replaces with "&#10;".
			writer.writeWithoutIndent(quoteString, style);
			writeText(writer, text.substring(p + 1), style, quoteWhiteSpace);
			return true;
		}
		return false;
	}

	private void writeText(TranslationWriter writer, String text, String style, boolean quoteWhiteSpace) {
		// Null or empty text writes nothing, which also ends the recursion on empty halves.
		if (text == null || text.length() == 0)
			return;

		// Escapes the first special character found, then recurses on the text before and after
		// it, so each later occurrence is handled by the recursion. "a<b&c" is written as "a",
		// "&lt;", then "b&amp;c" through the '&' branch.
		if (writeQuotingChararcter(text, writer, style, '<', "&lt;", quoteWhiteSpace))
			return;
		else if (writeQuotingChararcter(text, writer, style, '>', "&gt;", quoteWhiteSpace))
			return;
		else if (writeQuotingChararcter(text, writer, style, '&', "&amp;", quoteWhiteSpace))
			return;
		else if (writeQuotingChararcter(text, writer, style, '\"', "&quot;", quoteWhiteSpace))
			return;
		else if (quoteWhiteSpace && writeQuotingChararcter(text, writer, style, '\n', "&#10;", quoteWhiteSpace))
			return;
		else if (quoteWhiteSpace && writeQuotingChararcter(text, writer, style, '\t', "&#9;", quoteWhiteSpace))
			return;

		// No character handled above remains at this point, so the text goes in as is.
		writer.writeWithoutIndent(text, style);
	}

	/**
	 * Appends styled text to the end of the enclosing document; indent grows by two spaces per
	 * element nesting level.
	 */
	private class TranslationWriter {
		String indent = "";

		public void writeWithoutIndent(String text, String style) {
			try {
				insertString(getLength(), text, getStyle(style));
			} catch (BadLocationException e) {
				// An insert at the current length is not expected to fail, so the checked
				// exception is wrapped and ends the render.
				throw new RuntimeException("Internal error in StyledXML", e);
			}
		}

		/**
		 * Inserts the indent after each newline. With indent "  ", "\n<a" becomes "\n  <a", and
		 * the search resumes at index 3, past the inserted spaces.
		 */
		private void write(String text, String style) {
			int p = text.indexOf('\n');
			while (p >= 0) {
				text = text.substring(0, p + 1) + indent + text.substring(p + 1);
				p = text.indexOf('\n', p + 1 + indent.length());
			}

			writeWithoutIndent(text, style);
		}

		private void indentMore() {
			indent += "  ";
		}

		private void indentLess() {
			// This must follow a matching indentMore; on an empty indent, substring(2) throws.
			indent = indent.substring(2);
		}

	}
}
