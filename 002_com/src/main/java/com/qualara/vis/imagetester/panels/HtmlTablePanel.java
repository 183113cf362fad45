/*
 * Shows the page at a URL taken from the given provider in an editor pane, reloading it on every
 * update; the selected test itself is not consulted.
 */
package com.qualara.vis.imagetester.panels;

import com.qualara.vis.imagetester.gui.SelectionModel;
import com.qualara.vis.imagetester.gui.panels.UrlProvider;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

public class HtmlTablePanel extends ImageTestPanel{
	private JEditorPane editorPane;
	private UrlProvider urlProvider;
	
	public HtmlTablePanel(SelectionModel selectionModel, boolean editable,
			UrlProvider urlProvider) {
		super(selectionModel);
		this.urlProvider = urlProvider;
		editorPane = new JEditorPane();
		add(new JScrollPane(editorPane));
		editorPane.setEditable(editable);
	}

	protected void handleUpdate() {
		try
		{
			// Any exception while getting the URL or loading the page ends the update with nothing
			// else done.
			editorPane.setPage(urlProvider.getUrl());
		} catch (Exception e)
		{
			
		}
	}

}
