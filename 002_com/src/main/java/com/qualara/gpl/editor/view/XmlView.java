/*
 * Shows the XML form of the model's specification, after translation to a visualization
 * specification and styling, in a read-only area backed by a StyledXMLDocument. xmlChange runs at
 * construction, on "specification" or "style" property changes, and on update notifications, and
 * queues its work on the event thread. Each run does one of three things: loads the XML into the
 * document, clears the area when there's no specification, or on failure adds a red border and
 * shows the exception chain instead.
 */
package com.qualara.gpl.editor.view;

import com.qualara.gpl.editor.EditorModel;
import com.qualara.gpl.parser.GplParsingException;
import com.qualara.gpl.syntax.GplSyntaxException;
import com.qualara.gpl.syntax.statement.Specification;
import com.qualara.gpl.translator.GplTranslationException;
import com.qualara.gpl.translator.GplTranslator;
import com.qualara.gpl.util.NeverShouldHappenException;
import com.qualara.vis.Visualization;
import com.qualara.vis.VisualizationFactory;
import com.qualara.vis.action.stylesheet.StyleSheetAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.support.xml.StyledXMLDocument;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;
import javax.swing.event.ChangeEvent;

import org.xml.sax.SAXException;

public final class XmlView extends View {
    /**
     * The area's document must be a StyledXMLDocument, because xmlChange casts to that type to
     * load the XML.
     */
    private final JTextArea xmlDisplay = buildXmlDisplay();
    /**
     * The translator is static, so all XmlView instances share it.
     */
    private static final GplTranslator gplTranslator = new GplTranslator();

    public XmlView(final EditorModel editorModel) {
        super(editorModel, "XML");
        final JScrollPane comp = new JScrollPane(xmlDisplay);
        this.setLayout(new BorderLayout());
        this.add(comp);
        this.setPreferredSize(new Dimension(500, 500));
        xmlChange();
    }

    public void propertyChange(final PropertyChangeEvent evt) {
        super.propertyChange(evt);
        if(evt.getPropertyName().equals("specification") || evt.getPropertyName().equals("style")) {
            xmlChange();
        }
    }

    public void stateChanged(final ChangeEvent e) {
        super.stateChanged(e);
        xmlChange();
    }

    /**
     * Each change is queued on the event dispatch thread; runs execute in order and the last one
     * wins the display.
     */
    private void xmlChange() {
        // Because the work is queued, the constructor's call returns before the area is filled.
        // Queued runs execute in the order they were posted.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    final String xml = getXML(editorModel.getGplSpecification(), editorModel);
                    // An empty string comes from getXML only when there's no specification. It is
                    // cleared directly, since an empty stream is not well-formed XML and setXML
                    // couldn't parse it.
                    if(xml.equals("")) {
                        xmlDisplay.setText("");
                    } else {
                        ((StyledXMLDocument)xmlDisplay.getDocument()).setXML(new ByteArrayInputStream(xml.getBytes()));
                    }
                    // Clears the red border from an earlier failure once the XML has loaded.
                    XmlView.this.setBorder(null);
                } catch(final GplParsingException e) {
                    handleException(e);
                } catch(final IOException e) {
                    handleException(e);
                } catch(final GplTranslationException e) {
                    handleException(e);
                } catch(final GplSyntaxException e) {
                    handleException(e);
                } catch(final SAXException e) {
                    handleException(e);
                } catch(final VisualizationException e) {
                    handleException(e);
                }
            }
        });
    }

    /**
     * Replaces the XML with the exception chain, so the area shows the error rather than stale
     * output.
     */
    private void handleException(Exception exception) {
        this.setBorder(new MatteBorder(4, 4, 4, 4, Color.RED));
        xmlDisplay.setText(getExceptionText(exception));
    }
    
    /**
     * Returns an empty string for a null specification. Otherwise it translates the specification,
     * builds a visualization from it, applies the model's style sheet to the visualization's
     * specification, and then writes visSpec as XML into a memory buffer.
     */
    private static String getXML(final Specification gplSpecification, final EditorModel editorModel) throws GplTranslationException, VisualizationException {
        if(gplSpecification == null) {
            return "";
        }
        final VisualizationSpecification visSpec = gplTranslator.getVisualizationSpecification(gplSpecification);
        final Visualization visualization = VisualizationFactory.getInstance().makeVisualization(visSpec);
        final StyleSheetAction styleSheetAction = new StyleSheetAction(editorModel.getStyleSheet());
        if(styleSheetAction != null) {styleSheetAction.modify(visualization.getSpecification());}
        final CharArrayWriter charArrayWriter = new CharArrayWriter();
        final PrintWriter pw = new PrintWriter(charArrayWriter);
        // writeXml declares IOException, but its target is an in-memory CharArrayWriter, so the
        // exception is rethrown unchecked.
        try {
            visSpec.writeXml(pw);
        } catch(final IOException e) {
            throw new NeverShouldHappenException("Unable to write XML", e);
        }
        pw.close();
        return charArrayWriter.toString();
    }

    /**
     * A StyledXMLDocument backs the area, and the area is read-only, so the XML can be viewed but
     * not edited.
     */
    private static JTextArea buildXmlDisplay() {
        final JTextArea textArea = new JTextArea(new StyledXMLDocument());
        textArea.setEditable(false);
        return textArea;
    }
}
