/*
 * Base for menu actions that act on the style sheet, holding a display name and the shared
 * EditorModel.
 */
package com.qualara.gpl.editor;

import javax.swing.AbstractAction;

public abstract class StyleAction
	extends AbstractAction
	{
	protected final EditorModel editorModel;

	
	protected StyleAction(String name, EditorModel editorModel)
		{
		super(name);
		this.editorModel = editorModel;
		}

	}
