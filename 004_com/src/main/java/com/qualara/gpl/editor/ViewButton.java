/*
 * Toggle button that shows a View in its own frame while selected and hides that frame when
 * deselected. The frame is created on the first selection and reused after that. Closing the
 * window by hand deselects the button, so its state follows the frame's visibility.
 */
package com.qualara.gpl.editor;

import com.qualara.gpl.editor.view.View;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JToggleButton;

final class ViewButton extends JToggleButton {

	private final View view;
	/**
	 * Null until the first open.
	 */
	private Frame frame;
	
	public ViewButton( View view) {
		super( view.getName());
		this.view = view;
		addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				if( isSelected()) {
					ViewButton.this.open();
				} else {
					ViewButton.this.close();
				}
			}
		});
	}
	
	private void open() {
		if( frame == null) {
			frame = view.asJFrame();
			frame.addWindowListener( new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					// setSelected fires no action event, so this updates only the toggle state and
					// does not call close.
					setSelected( false);
				}
			});
		}
		// Re-centred on the button each time it is shown.
		frame.setLocationRelativeTo( this);
		frame.setVisible( true);
	}
	
	private void close() {
		frame.setVisible( false);
	}
	
	public void dispose() {
		frame.dispose();
	}
}
