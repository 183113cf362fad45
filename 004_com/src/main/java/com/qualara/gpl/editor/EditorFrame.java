/*
 * Top-level window of the GPL editor. It builds one EditorPanel from a directory and an optional
 * style file and places it in the content pane. It also adds File and Style menus whose items are
 * the panel's own file and style actions. main takes the directory from the first argument or
 * falls back to "examples", reads the style file from the nvizn.style system property, and shows
 * the frame.
 */
package com.qualara.gpl.editor;

import java.awt.Container;
import java.io.File;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

public final class EditorFrame extends JFrame {
	private final EditorPanel editorPanel;

	public EditorFrame(File file, String styleFile) throws IOException, ClassNotFoundException {
		super();
		
		editorPanel = new EditorPanel(file, null, styleFile);
		
		Container contentPane = getContentPane();
		contentPane.add( editorPanel);
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add( new EditorFileMenu(editorPanel));
		menuBar.add( new EditorStyleMenu(editorPanel));
		setJMenuBar( menuBar);
		
		// Runs after the menu bar is set, so the packed size includes it.
		pack();
	}
	
	public static void main(String[] dirs) throws IOException, ClassNotFoundException {
		String gplDir = dirs.length > 0 ? dirs[0]  : "examples";
		// When the property is unset, null is passed on as the style file.
		String styleFile = System.getProperty("nvizn.style");
		
		JFrame frame = new EditorFrame( new File(gplDir), styleFile);
		
		// Closing the window ends the whole program.
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE);
		frame.setVisible( true);
		
		
	}


	/**
	 * Each item wraps the panel's action object, so choosing it runs that action directly.
	 */
	private static final class EditorStyleMenu extends JMenu {
		EditorStyleMenu( EditorPanel editorPanel) {
			super("Style");
			
			StyleAction[] styles = editorPanel.getStyleActions();
			for( int i=0; i<styles.length; i++) {
				add( styles[i]);
			}
		}
	}

	
	private static final class EditorFileMenu extends JMenu {
		EditorFileMenu( EditorPanel editorPanel) {
			super("File");
			
			FileAction[] files = editorPanel.getFileActions();
			for( int i=0; i<files.length; i++) {
				add( files[i]);
			}
		}
	}
	
}
