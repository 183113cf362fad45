/*
 * Parses a ChartXML character stream into a ChartItem tree: a SAX parser feeds its events to a
 * ChartXMLHandler, and the handler's root is returned once the parse finishes. Checked I/O, parser
 * setup and SAX failures are rewrapped as the matching visualization exceptions.
 */
package com.qualara.vis.engine.converter.parser;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.exception.VisualizationIOException;
import com.qualara.vis.exception.VisualizationParseException;
import com.qualara.vis.exception.VisualizationParserConfigurationException;
import com.qualara.vis.util.Log;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ChartParser {

	public static ChartItem parse(Reader reader) throws VisualizationException {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Do not resolve external entities
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// A factory that does not recognise one of these features throws a SAX exception here,
			// which is reported as a parse failure.
			SAXParser saxParser = factory.newSAXParser();
			Log.fine("ChartParser", "parse", "starting");
			ChartXMLHandler handler = new ChartXMLHandler();

			Log.fine("ChartParser", "parse", "start parsing");
			saxParser.parse(new InputSource(reader), handler);

			Log.fine("ChartParser", "parse", "end");
			// Item built for the document element; a fresh handler per call keeps each parse's
			// tree separate.
			return handler.getRoot();
		} catch (IOException e) {
			throw new VisualizationIOException(e);
		} catch (ParserConfigurationException e) {
			throw new VisualizationParserConfigurationException(e);
		} catch (SAXException e) {
			// Also reached by recoverable errors, because the handler's error method rethrows
			// them.
			throw new VisualizationParseException(e);
		}
	}
}
