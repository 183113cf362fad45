/*
 * Toggle button that shows and hides a view's window. Selecting it opens the frame, which is
 * created once from the view and then reused, and deselecting it hides the frame. Closing the
 * window unselects the button so its state matches.
 */
package com.qualara.gpl.editor;

import com.qualara.gpl.editor.view.View;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JToggleButton;

final class ViewButton
	extends JToggleButton
	{
	private final View view;
	private Frame frame;
	
	
	public ViewButton(final View view)
		{
		super(view.getName());
		this.view = view;
		
		addActionListener
			(
			new ActionListener()
				{
				public void actionPerformed(ActionEvent e)
					{
					if (isSelected())
						{
						open();
						}
					else
						{
						close();
						}
					}
				}
			);
		}
	
	
	private void open()
		{
		if (frame == null)
			{
			frame = view.asJFrame();
			frame.addWindowListener
				(
				new WindowAdapter()
					{
					public void windowClosing(WindowEvent e)
						{
						setSelected(false);
						}
					}
				);
			}
		frame.setLocationRelativeTo(this);
		frame.setVisible(true);
		}
	
	
	/**
	 * Reached only after a selection has opened the window, so frame is already set.
	 */
	private void close()
		{
		frame.setVisible(false);
		}
	
	
	public void dispose()
		{
		if (frame != null)
			{
			frame.dispose();
			}
		}
	
	
	}
