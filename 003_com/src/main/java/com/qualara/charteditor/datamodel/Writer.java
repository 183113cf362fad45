package com.qualara.charteditor.datamodel;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes a DOM tree as XML text. Subclasses add whitespace before and after nodes through
 * beginNode and endNode; with whitespace printing off, the text is written as it is in the tree.
 * In canonical form, line breaks and tabs in text are written as character references too.
 */
public class Writer {

    /**
     * Two spaces per level of depth.
     */
    private static final String kIndent = "  ";

    /** Where the text goes. */
    protected PrintWriter fOut;

    /** Write the canonical form of text? */
    protected boolean fCanonical;

    /** Add line breaks and indentation? */
    protected boolean _printWhiteSpace = false;

    /**
     * Depth of the element being written, changed only around its children.
     */
    private int fIndent = 0;

    public void setOutput(final OutputStream stream, final String encoding) throws UnsupportedEncodingException {
        // A null encoding means UTF-8. A name the platform does not know throws
        // UnsupportedEncodingException.
        fOut = new PrintWriter(new OutputStreamWriter(stream, (encoding != null) ? encoding : "UTF-8"));
    }

    public void setPrintWhiteSpace(final boolean print) {
        _printWhiteSpace = print;
    }

    public void setCanonical(final boolean canonical) {
        fCanonical = canonical;
    }

    /** Writes the node and all below it. */
    public void write(final Node node) {
        if (node == null) {
            return;
        }
        switch (node.getNodeType()) {
        case Node.DOCUMENT_NODE:
            // The canonical form has no XML declaration.
            if (!fCanonical) {
                fOut.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            }
            writeChildren(node);
            // Lets a subclass end the document with whitespace.
            fOut.write(endNode(node));
            fOut.flush();
            break;
        case Node.ELEMENT_NODE:
            fOut.write(beginNode(node));
            fOut.write('<');
            fOut.write(node.getNodeName());
            final NamedNodeMap attrs = node.getAttributes();
            // Attribute values are escaped, including the double quote that would end the value
            // early.
            for (int i = 0; i < attrs.getLength(); i++) {
                final Attr attr = (Attr) attrs.item(i);
                fOut.write(' ');
                fOut.write(attr.getNodeName());
                fOut.write("=\"");
                normalizeAndPrint(attr.getNodeValue());
                fOut.write('"');
            }
            // An element without children is written as an empty tag, for example <a/>.
            if (node.hasChildNodes()) {
                fOut.write('>');
                // Children are written one level deeper. Going back up before endNode puts the
                // closing tag at the depth of its start tag.
                incrementIndent();
                writeChildren(node);
                decrementIndent();
                fOut.write(endNode(node));
                fOut.write("</");
                fOut.write(node.getNodeName());
                fOut.write('>');
            } else {
                fOut.write("/>");
            }
            fOut.flush();
            break;
        case Node.TEXT_NODE:
            normalizeAndPrint(node.getNodeValue());
            fOut.flush();
            break;
        case Node.CDATA_SECTION_NODE:
            fOut.write("<![CDATA[");
            fOut.write(node.getNodeValue());
            fOut.write("]]>");
            fOut.flush();
            break;
        case Node.COMMENT_NODE:
            // Comments are left out of the canonical form.
            if (!fCanonical) {
                fOut.write(beginNode(node));
                fOut.write("<!--");
                fOut.write(node.getNodeValue());
                fOut.write("-->");
                fOut.flush();
            }
            break;
        case Node.PROCESSING_INSTRUCTION_NODE:
            fOut.write("<?");
            fOut.write(node.getNodeName());
            // A processing instruction without data is written with no trailing space, for example
            // <?name?>.
            if (node.getNodeValue() != null && node.getNodeValue().length() > 0) {
                fOut.write(' ');
                fOut.write(node.getNodeValue());
            }
            fOut.write("?>");
            fOut.flush();
            break;
        // Other node types, such as document types and entity references, write nothing.
        default:
            break;
        }
    }

    private void writeChildren(final Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            write(child);
        }
    }

    /** Whitespace written before the node; none here. */
    protected String beginNode(final Node node) {
        return "";
    }

    /** Whitespace written before the end of the node; none here. */
    protected String endNode(final Node node) {
        return "";
    }

    /** A line break with the indentation of the current depth. */
    protected String beginLine() {
        final StringBuffer sb = new StringBuffer("\n");
        for (int i = 0; i < fIndent; i++) {
            sb.append(kIndent);
        }
        return sb.toString();
    }

    protected void incrementIndent() {
        fIndent++;
    }

    protected void decrementIndent() {
        // Never goes below zero, even if calls are unbalanced.
        if (fIndent > 0) {
            fIndent--;
        }
    }

    /** Writes the text with the characters XML reserves escaped. */
    protected void normalizeAndPrint(final String s) {
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            switch (c) {
            case '<':
                fOut.write("&lt;");
                break;
            case '>':
                fOut.write("&gt;");
                break;
            case '&':
                fOut.write("&amp;");
                break;
            // Double quotes are escaped because attribute values are written in double quotes;
            // apostrophes are not.
            case '"':
                fOut.write("&quot;");
                break;
            case '\r':
            case '\n':
            case '\t':
                if (fCanonical) {
                    // In canonical form a tab becomes "&#9;", a line feed "&#10;" and a carriage
                    // return "&#13;".
                    fOut.write("&#" + (int) c + ";");
                } else {
                    fOut.write(c);
                }
                break;
            default:
                fOut.write(c);
            }
        }
    }
}
