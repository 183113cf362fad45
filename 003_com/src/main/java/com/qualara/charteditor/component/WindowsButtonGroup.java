/*
 * Gives a group of toggle buttons keyboard navigation in the style of radio buttons. Arrow keys
 * move focus among the enabled buttons and wrap around at either end. The selection moves with the
 * focus only when the focused button was also the selected one. Listeners added in add() record
 * which button has focus and send arrow-key releases to the navigation code. setSelected keeps
 * mSelectedButtonIndex current and, unless all buttons should stay focusable, leaves only the
 * selected button focusable. It can also hand focus to that button later on the event thread.
 */
package com.qualara.charteditor.component;

import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.SwingUtilities;

public class WindowsButtonGroup extends ButtonGroup {
	/**
	 * When false, setSelected makes only the selected button focusable, so Tab enters the group at
	 * the selected button.
	 */
	private boolean mWantAllFocusable = false;
	
	/**
	 * Index in buttons of the button that last gained focus; the arrow handlers step from here. It
	 * starts at 0 and is -1 if focus came from a button not in the group.
	 */
	private int mCurrentFocusButtonIndex;
	/**
	 * Index of the selected button, -1 after a null/false setSelected clears the group; 0 until
	 * the first selection.
	 */
	private int mSelectedButtonIndex;
	
	/**
	 * When true, each selection schedules a focus request on the selected button.
	 */
	private boolean mShowFocusOnSelect = true;
	
	public void wantAllFocusable(boolean tf){
		mWantAllFocusable = tf;
	}
	
	public void turnOnOrOffFocusOnSelect(boolean turnOnOrOff) {
		mShowFocusOnSelect = turnOnOrOff;
	}
	
	/**
	 * Each added button gets three listeners. Focus gain updates the focus index, key release
	 * drives arrow navigation, and mouse release requests focus so a click also updates the focus
	 * index.
	 */
	public void add(AbstractButton b) {
		super.add(b);
		
		b.addFocusListener(new FocusAdapter() {			
			public void focusGained(FocusEvent e) {
				focusNotification((AbstractButton) e.getComponent());
			}
		});
		b.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e){
				processKeyEvent(e);
			}
		});
		b.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				e.getComponent().requestFocus();
			}
		});
	}
	
	/**
	 * Only bare arrow keys count: any Shift, Alt or Ctrl leaves the event alone. Up and Left step
	 * backward, Down and Right step forward, and only handled keys are consumed.
	 */
	private void processKeyEvent(KeyEvent e){
		int keyCode = e.getKeyCode();
		if(keyCode == KeyEvent.VK_UP || 
			keyCode == KeyEvent.VK_DOWN ||
			keyCode == KeyEvent.VK_LEFT ||
			keyCode == KeyEvent.VK_RIGHT){
			if(!e.isShiftDown() && 
				!e.isAltDown() &&
				!e.isControlDown()){
				if(keyCode == KeyEvent.VK_UP || 
					keyCode == KeyEvent.VK_LEFT){
					upArrowPressed((AbstractButton)e.getComponent());		
				}
				else
					downArrowPressed((AbstractButton)e.getComponent());		
				e.consume();
			}
		}
	}
	
	public void setSelected(ButtonModel m, boolean b) {
		// No model and false clears the group (a palette's mixed selection), which ButtonGroup
		// alone would ignore.
		if (m == null && !b) {
			clearSelection();
			mSelectedButtonIndex = -1;
			return;
		}
		super.setSelected(m, b);
		
		// When a radio button is selected, it should always be the default focus for this group.
		
		if(!b) return;
		
		// Index of the model's button, or -1 if the model belongs to no button in this group; -1
		// skips the focusability pass.
		final int selectedIndex = getIndexSelected(m);
		mSelectedButtonIndex = selectedIndex;
		if(!mWantAllFocusable && selectedIndex >= 0) {
			Iterator it = buttons.iterator();		// buttons is list of AbstractButton
			int k = 0;
			while (it.hasNext()){
				((AbstractButton)it.next()).setFocusable(selectedIndex == k);	//Only make selected focusable
				k ++;
			}
			
			if(mShowFocusOnSelect) {
				// Runs later on the event thread and rechecks that the stored index is still in
				// range. Focus is requested only when the button's window is active.
				SwingUtilities.invokeLater(new Runnable(){
					public void run() {
						if(mSelectedButtonIndex >= 0 && mSelectedButtonIndex < buttons.size()) {
							AbstractButton target = buttons.elementAt(mSelectedButtonIndex);
							Window win = SwingUtilities.getWindowAncestor(target);
							if(win instanceof Window && win.isActive()){
								target.requestFocus();
							}
						}
					}
				});
			}
		}
		
	}
	
	public int getIndexSelected() {return mSelectedButtonIndex;}
	
	/**
	 * Vector.elementAt throws for an index outside 0..size-1.
	 */
	public void setIndexSelected(int index) {
		setSelected(buttons.elementAt(index).getModel(), true);
	}
	
	void focusNotification(AbstractButton button) {
		mCurrentFocusButtonIndex = buttons.indexOf(button);
	}
	
	void upArrowPressed(AbstractButton button) {
		int indexNext = getUpNextSelectableIndex(mCurrentFocusButtonIndex);
		setFocusAndSelection(indexNext, button);
	}
	
	void downArrowPressed(AbstractButton button) {
		int indexNext = getDownNextSelectableIndex(mCurrentFocusButtonIndex);
		setFocusAndSelection(indexNext, button);
	}
	
	private int getIndexSelected(ButtonModel m) {
		int i = 0;
		while (i < buttons.size() && buttons.elementAt(i).getModel() != m) 
			i ++;
 
		if (i >= buttons.size()) i = -1;
		
		return i;
	}
	
	// Moves the selection along with the focus only when the focused button was the selected one
	private void setFocusAndSelection(int indexNext, AbstractButton parent) {
		// Example: focus and selection both on 2, Down gives 3, so 3 becomes selected and focused.
		// With focus on 2 but selection on 0, only the focus moves.
		final AbstractButton focusButton = buttons.elementAt(indexNext);
		int currentSelectedIndex = getIndexSelected();
		if(mCurrentFocusButtonIndex == currentSelectedIndex) {
			setSelected(focusButton.getModel(), true);
		}
		
		if(indexNext >= 0) {
			mCurrentFocusButtonIndex = indexNext;
			// The deferred request reads mCurrentFocusButtonIndex when it runs, not when it was
			// scheduled.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					buttons.elementAt(mCurrentFocusButtonIndex).requestFocus();
				}
			});
		}
		
	}
	
	/**
	 * Steps backward, skipping disabled buttons; stepping past index 0 wraps to the last enabled
	 * button. Example: four buttons with 1 disabled, start 2: 1 is skipped and 0 is returned;
	 * start 0 gives -1, which returns 3.
	 */
	private int getUpNextSelectableIndex(int startIndex) {
		int currentIndex = startIndex;
		AbstractButton lastButton = null;
		int firstIndex = getFirstSelectableIndex();
		do {
			currentIndex --;
			if(currentIndex > -1)
				lastButton = buttons.elementAt(currentIndex);
			else if(currentIndex < firstIndex){
				return getLastSelectableIndex();
			}			
		} while(!lastButton.isEnabled());
		
		return currentIndex;
	}
	
	/**
	 * Mirror of the upward search: steps forward over disabled buttons, and running past the end
	 * wraps to the first enabled button. Example: four buttons with 3 disabled, start 2: 3 is
	 * skipped, 4 is past the end, so 0 is returned.
	 */
	private int getDownNextSelectableIndex(int startIndex) {
		int currentIndex = startIndex;
		AbstractButton lastButton = null;
		int lastSelectableIndex = getLastSelectableIndex();
		do {
			currentIndex ++;			
			if(currentIndex < buttons.size())
				lastButton = buttons.elementAt(currentIndex);
			else if(currentIndex > lastSelectableIndex){
				return getFirstSelectableIndex();
			}			
		} while(!lastButton.isEnabled());
		
		return currentIndex;		
	}
	
	/**
	 * Returns 0 when the group is empty or no button is enabled.
	 */
	public int getFirstSelectableIndex() {
		int k = 0;
		for(; k < buttons.size(); k ++) {
			if(buttons.elementAt(k).isEnabled())
				return k;
		}
		return 0;
	}
	
	/**
	 * Like getFirstSelectableIndex but scanning from the end; also 0 when none is enabled.
	 */
	private int getLastSelectableIndex() {
		int k = buttons.size() - 1;
		for(; k >= 0; k --) {
			if(buttons.elementAt(k).isEnabled())
				return k;
		}
		return 0;		
	}
}
