/*
 * Assembles the editor: a GplView in the center, a row of toggle buttons that open the graph,
 * tree, XML and style sheet views, and the file and style actions that the frame's menus use.
 * Every view and action receives the same EditorModel, which is how they share the current
 * specification, file and style sheet.
 */
package com.qualara.gpl.editor;

import com.qualara.gpl.editor.action.ClearStyleAction;
import com.qualara.gpl.editor.action.NewFileAction;
import com.qualara.gpl.editor.action.OpenFileAction;
import com.qualara.gpl.editor.action.OpenStyleAction;
import com.qualara.gpl.editor.action.SaveFileAction;
import com.qualara.gpl.editor.view.GplView;
import com.qualara.gpl.editor.view.GraphView;
import com.qualara.gpl.editor.view.StyleSheetView;
import com.qualara.gpl.editor.view.TreeView;
import com.qualara.gpl.editor.view.View;
import com.qualara.gpl.editor.view.XmlView;
import com.qualara.vis.util.Utilities;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JPanel;

public final class EditorPanel
	extends JPanel
	{
	private final EditorModel editorModel = new EditorModel();
	
	private View[] views;
	private FileAction[] fileActions;
	private StyleAction[] styleActions;

	
	/**
	 * The views and file actions are created before the style sheet and the optional file are
	 * loaded into the model, so any listeners they register see those loads. Style actions exist
	 * only once this constructor finishes.
	 */
	public EditorPanel(File folder, String editor, String styleSheetFile)
		throws ClassNotFoundException, IOException
		{
		super(new BorderLayout());
		
		add(new GplView(editorModel), BorderLayout.CENTER);
		add(buildViewButtons(), BorderLayout.SOUTH);
		
		buildFileActions(folder);

		if (styleSheetFile != null)
			{
			// The style sheet file's bytes are decoded with the platform default charset.
			FileInputStream fis = new FileInputStream(styleSheetFile);
			try
				{
				byte[] data = new byte[fis.available()];
				fis.read(data);
				editorModel.setStyleSheet(new String(data));
				}
			finally
				{
				fis.close();
				}
			}
		else
			{
			// The bundled sheet is looked up beside the GraphView class; if it is absent, the
			// model keeps no style sheet.
			Class clazz = Class.forName("com.qualara.gpl.editor.view.GraphView");
			InputStream is =
				clazz.getResourceAsStream("defaultStyleSheet.vizstylesheet");
			if (is != null)
				{
				editorModel.setStyleSheet(new String(Utilities.toByteArray(is)));
				}
			}
		buildStyleActions(folder);
		
		if (editor != null)
			{
			editorModel.setFile(new File(editor));
			}
		}
	
	
	private JPanel buildViewButtons()
		{
		JPanel buttonBox = new JPanel(new FlowLayout());
		
		views = new View[]
						{ 
						new GraphView(editorModel),
						new TreeView(editorModel),   
						new XmlView(editorModel), 
						new StyleSheetView(editorModel)
						};
		
		for (int i = 0; i < views.length; i++)
			{
			buttonBox.add(new ViewButton(views[i]));
			}
		
		return buttonBox;
		}
	
	
	private void buildFileActions(File folder)
		{
		fileActions = new FileAction[]
						{
						new NewFileAction(editorModel),
						new OpenFileAction(editorModel, folder, this),
						new SaveFileAction(editorModel, folder, this)
						};
		}
	
	public FileAction[] getFileActions()
		{
		return fileActions;
		}
	
	
	private void buildStyleActions(File folder)
		{
		styleActions = new StyleAction[]
						{
						new OpenStyleAction(editorModel, folder, this),
						new ClearStyleAction(editorModel)
						};
		}
	
	public StyleAction[] getStyleActions()
		{
		return styleActions;
		}
	
	
	/**
	 * Relies on views having been built by the constructor.
	 */
	public void dispose()
		{
		for (int i = 0; i < views.length; i++)
			{
			views[i].dispose();
			}
		}
	
	
	}
