/*
 * Starts a standalone GPL editor window. The frame holds one EditorPanel and builds its File and
 * Style menus from the actions that panel creates. main takes the working folder from the first
 * argument, defaulting to examples, and a style sheet path from the nvizn.style system property.
 */
package com.qualara.gpl.editor;

import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public final class EditorFrame
	extends JFrame
	{
	private final EditorPanel editorPanel;

	
	public EditorFrame(File folder, String styleSheetFile)
		throws IOException, ClassNotFoundException
		{
		// No file is opened at start, and a null style sheet path makes the panel load its bundled
		// default sheet.
		editorPanel = new EditorPanel(folder, null, styleSheetFile);
		
		getContentPane().add(editorPanel);
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(new EditorFileMenu(editorPanel));
		menuBar.add(new EditorStyleMenu(editorPanel));
		
		setJMenuBar(menuBar);
		
		pack();
		}

	
	public static void main(String[] args)
		throws IOException, ClassNotFoundException
		{
		String path = (args.length > 0) ? args[0] : "examples";  // default to 'examples' directory
		
		String styleSheetFile = System.getProperty("nvizn.style");

		JFrame frame = new EditorFrame(new File(path), styleSheetFile);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setVisible(true);
		}
	
	
	private static final class EditorFileMenu
		extends JMenu
		{
		EditorFileMenu(EditorPanel editorPanel)
			{
			super("File");
			
			FileAction[] fileActions = editorPanel.getFileActions();
			for (int i = 0; i < fileActions.length; i++)
				{
				add(fileActions[i]);
				}
			}
		}
	
	
	private static final class EditorStyleMenu
		extends JMenu
		{
		EditorStyleMenu(EditorPanel editorPanel)
			{
			super("Style");
			
			StyleAction[] styleActions = editorPanel.getStyleActions();
			for (int i = 0; i < styleActions.length; i++)
				{
				add(styleActions[i]);
				}
			}
		}

	}
