/*
 * Shows the model's visualization specification as styled XML for editing. build installs the XML
 * document, the edit listener and the find actions, then fills it. updateDocumentFromSpecification
 * strips variables and extensions from the specification, serializes it to a DOM, removes id
 * attributes that no other attribute value matches, and puts the caret back. When the
 * specification changes while the pane is hidden, only the empty marker is set, so the base
 * class's paintComponent rebuilds the XML on the next paint.
 */
package com.qualara.vis.graphboard.editor;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.extension.RemoveExtensionAction;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.actions.vizGplEditor.FindAction;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.support.xml.StyledXMLDocument;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.XmlSerialization;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VizmlPane extends VizEditorPane {

	private final static String HELP_ID = "graphboard_editvizml";
	private StyledXMLDocument document;
	
	public VizmlPane(Graphboard graphboard) {
		super(graphboard, true);
		this.setHelpId(HELP_ID);
		build();
		this.initUndoRedoAction();
	}

	@Override
	public int getFontSize() {
		return document.getBaseFontSize();
	}

	@Override
	public void setFontSize(int fontPoints) {
		document.setBaseFontSize(fontPoints);
	}

	@Override
	public void modelChanged(NviznModelEvent e) {
		
		if (e.getType() == NviznModelEvent.SPECIFICATION_CHANGED) {
			// A hidden pane skips serialization; the placeholder text makes the next paint trigger
			// the refill and reset the undo state.
			if(!this.isShowing())
			{
				//skip the work required if not visible
				this.text.setText(empty);
			}
			else
			{
				this.updateDocumentFromSpecification();
			}
		}
		// The base handling runs after the refill, so the unsubmitted-changes flag and local undo
		// history are cleared after the document has been replaced, not before.
		super.modelChanged(e);
	}
	
	private void build()
	{
		document = new StyledXMLDocument();
		text.setStyledDocument(document);
		addEditListener(document);
					
		FindAction findAction = new FindAction(text, false);
		FindAction findReturnAction = new FindAction(text, true);		
		document.addTextActions(text, findAction, findReturnAction);
		
		this.setViewportView(text);
		this.updateDocumentFromSpecification();
		// The flag is reset after the initial fill so that loading the specification does not
		// count as a user edit.
		this.unsubmittedChanges = false;
	}
	
	/**
	 * Request that the document in the viewer
	 * be associated with the current requested specification
	 */
	protected void updateDocumentFromSpecification()
	{
		try
		{
			// The caret is saved before the document is replaced, so it can be put back at about
			// the same offset afterwards.
			int caretPosition = text.getCaretPosition();

			// get specification from model, XMLify, set into text xml documnet
			VisualizationSpecification spec = this.graphboard.getModel()
					.getVisualizationSpecification();
			if (spec == null) {
				text.setText(empty);
			} else {

                // Strip useless variables
                ActionHelper.stripUselessVariables(spec);

                // Strip extensions from the specification prior to display
                RemoveExtensionAction removeExtensionAction = new RemoveExtensionAction();
                removeExtensionAction.modifyWhole(spec);

				Document doc = new XmlSerialization().makeDocument();
				spec.makeInDocument(doc);

				// Simplify references
				simplifyXml(doc);

				document.setXML(doc);
				try {
					int textLength = text.getText().length();
					// The caret is clamped to textLength - 1; for example, caret 500 in 300
					// characters becomes 299. Empty text is skipped.
					if (textLength > 0) {
						text.setCaretPosition(Math.min(caretPosition,
								textLength - 1));
					}
				} catch (Exception e) {
					// the caret position is not restored
				}
			}
		}
		catch (Exception e1)
		{
			// Any failure while building the XML goes to the graphboard's error handler instead of
			// reaching the caller.
			this.graphboard.getErrorHandler().handleThrowable(e1);
		}
	}
	
	/**
	 * A failure here is only logged, so the XML is still shown with all of its ids.
	 */
	private void simplifyXml(Document doc)
	{
		try
		{
			Element root = doc.getDocumentElement();
	
			// make list of referenced elements
			Set<String> set = makePossibleReferences(new HashSet<String>(), root);
	
			// remove id attributes for unreferenced elements
			removeIDs(root, set);
		}
		catch (Exception e)
		{
			Log.warning("error: " + e.toString());
		}
	}
	
	@SuppressWarnings("unchecked")
	private Set makePossibleReferences(Set set, Element element)
	{
		NamedNodeMap map = element.getAttributes();
		for (int i = 0; i < map.getLength(); ++i)
		{
			Attr attr = ((Attr) map.item(i));
			if (!attr.getName().equals("id"))
			{
				set.add(attr.getValue());
			}
		}

		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i)
		{
			Node child = list.item(i);
			if (child instanceof Element)
			{
				makePossibleReferences(set, (Element) child);
			}
		}

		return set;
	}

	/**
	 * Removes an element's id when no collected value equals it, unless the tag name contains
	 * "Variable", and returns the number removed. For example, an unreferenced id on a tag
	 * containing "Variable" is kept and counts 0.
	 */
	private int removeIDs(Element element, Set set)
	{
		int result = 0;
		if (element.hasAttribute("id"))
		{
			// Do not remove IDs from Variable elements
			if (!set.contains(element.getAttribute("id"))
				&& element.getTagName().indexOf("Variable") < 0) {
				element.removeAttribute("id");
				result++;
			}
		}

		NodeList list = element.getChildNodes();
		for (int i = 0; i < list.getLength(); ++i)
		{
			Node child = list.item(i);
			if (child instanceof Element)
			{
				result += removeIDs((Element) child, set);
			}
		}

		return result;
	}

}
