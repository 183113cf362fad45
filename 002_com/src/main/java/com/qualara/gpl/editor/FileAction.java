/*
 * Base for menu actions that act on editor files, holding a display name and the shared
 * EditorModel.
 */
package com.qualara.gpl.editor;

import javax.swing.AbstractAction;

public abstract class FileAction
	extends AbstractAction
	{
	protected final EditorModel editorModel;

	
	protected FileAction(String name, EditorModel editorModel)
		{
		super(name);
		this.editorModel = editorModel;
		}

	}
