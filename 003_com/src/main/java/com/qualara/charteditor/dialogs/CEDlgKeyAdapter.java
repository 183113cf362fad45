package com.qualara.charteditor.dialogs;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Vector;

import javax.swing.JDialog;

/**
 * An adapter that maintains the required listener attachments in order to
 * capture all keyboard events that occur on a dialog.  This saves the user
 * from individually adding key listeners to all the dialog's components.
 * P.S.: This adapter also adds key listeners to the dynamically added dialog
 * components.
 */
public class CEDlgKeyAdapter implements KeyListener, ContainerListener {

	/**
	 * Escape disposes this dialog.
	 */
	protected JDialog mDialog;
	
	// stores the listeners
	protected Vector<ICEDlgKeyPressListener> mListeners;


	/**
	 * Constructor.
	 * @param dlg The target dialog whose components will be monitored for
	 * key events.
	 */
	public CEDlgKeyAdapter(JDialog dlg) {
		super();
		
		// init variables
		mListeners = new Vector<ICEDlgKeyPressListener>();

		mDialog = dlg;
		
		// loop through the dialog's components to determine all the
		// needed keyListeners.
		addKeyAndContainerListenerRecursively( mDialog );
	}
	
	
	/**
	 * Adds a dialog listener who will become notified whenever a key event
	 * occurs within this dialog or any of its child components.
	 * 
	 * @param l The dialog listener
	 */
	public void addDlgKeyPressListener( ICEDlgKeyPressListener l ) {
		mListeners.add( l );
	}

	
	/**
	 * Removes a dialog listener.
	 * @param l The dialog listener
	 */
	public void removeDlgKeyPressListener( ICEDlgKeyPressListener l ) {
		mListeners.remove( l );
	}

	
	
	//--------------------------------------------------
	//	key event handling part
	//--------------------------------------------------
	
	public void keyTyped(KeyEvent e) {}

	
	public void keyPressed(KeyEvent e) {
		// check for the escape key, if pressed, the dialog is disposed
		if ( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
			// Listeners still get the Escape event after the dialog has been disposed.
			mDialog.dispose();
		}
		
		// after processing, call the listeners to process the key event
		for ( ICEDlgKeyPressListener kl : mListeners ) {
			kl.dialogKeyEvent( e );
		}
	}

	
	public void keyReleased(KeyEvent e) {}


	//--------------------------------------------------
	//	Methods bellow add key listeners to dialog's new components
	//	dynamically
	//--------------------------------------------------
	
	public void componentAdded(ContainerEvent e) {
		// Newly added children, and their own children, get the same listeners so keys pressed
		// anywhere keep reaching this adapter.
		addKeyAndContainerListenerRecursively( e.getChild() );
	}


	public void componentRemoved(ContainerEvent e) {
		removeKeyAndContainerListenerRecursively( e.getChild() );
	}

	
	/**
	 * Adds the key and the container listeners to the component and all of
	 * the components it contains.
	 * @param c
	 */
	private void addKeyAndContainerListenerRecursively( Component c ) {
		
		// First add the listener to ourselves.
		c.removeKeyListener(this);		// Make sure we don't add twice!
		// Removing first keeps the listener to one copy when a component is visited again.
		c.addKeyListener(this);
		
		if(c instanceof Container) {
			Container container = (Container) c;
			container.removeContainerListener(this);
			// The container listener is likewise removed first so it is never attached twice.
			container.addContainerListener(this);	// listens to when comps are added

			Component[] components = container.getComponents();
			
			for (int i = 0; i < components.length; i++)
				addKeyAndContainerListenerRecursively( components[i] );
		}
	}

	/**
	 * Removes the key and container listeners on the target component.
	 * @param c The target component.
	 */
	private void removeKeyAndContainerListenerRecursively(Component c) {

		// First remove the listeners from ourselves.
		c.removeKeyListener(this);
		
		if( c instanceof Container ) {
			Container container = (Container) c;
			// Removal walks the same tree, so a removed subtree no longer reports keys or added
			// children.
			container.removeContainerListener(this);

			Component[] components = container.getComponents();
			
			for (int i = 0; i < components.length; i++)
				removeKeyAndContainerListenerRecursively( components[i] );
		}
	}
}
