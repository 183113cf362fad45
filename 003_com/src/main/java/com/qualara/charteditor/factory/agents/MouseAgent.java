/*
 * Turns mouse-release events, carried as the source of an ActionEvent, into selection and
 * context-menu events on the editor's event scheduler. A left-button or popup-trigger release is
 * not dispatched at once. Instead it is cached with its EditorInfo, and a one-shot Swing timer
 * calls actionPerformed after mDoubleClickInterval milliseconds. A later release with a click
 * count above one only sets mDoDoubleClick, so the pending timer reports the click as a double.
 * Releases while any selected item is moving are ignored.
 */
package com.qualara.charteditor.factory.agents;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.EventState;
import com.qualara.charteditor.IFactory;
import com.qualara.charteditor.ISelectedItem;
import com.qualara.charteditor.ISelection;
import com.qualara.charteditor.events.AddSelectedItemAtPointEvent;
import com.qualara.charteditor.events.ContextMenuAtPointEvent;
import com.qualara.charteditor.events.SelectItemAtPointEvent;
import com.qualara.charteditor.factory.AgentWorker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class MouseAgent extends AgentWorker implements ActionListener {

    private MouseEvent mCachedMouseEvent;
    private EditorInfo mEditorInfo;
    private boolean mDoDoubleClick;
    private boolean mDoPopupMenu = false;
    /**
     * Delay in milliseconds before a cached click is dispatched; it is static, so every instance
     * shares it.
     */
    private static int mDoubleClickInterval = 300;

    public MouseAgent(IFactory factory) {
        super(factory);
    }

    @Override
    public Class getSpec() throws ClassNotFoundException {
        return Class.forName("java.awt.event.ActionEvent");
    }

    @Override
    public Object create(Object event_state) {
        Object created_object = null;
        EventState state = (EventState) event_state;
        ActionEvent event = state.getEvent();
        Object source = event.getSource();

        if (source instanceof MouseEvent) {
            MouseEvent mouse_event = (MouseEvent) source;
            if (event.getID() == MouseEvent.MOUSE_RELEASED) {
                if (!dragging(state.getInfo())) {
                    mDoPopupMenu = mouse_event.isPopupTrigger();
                    if (SwingUtilities.isLeftMouseButton(mouse_event) ||
                            mDoPopupMenu) {
                        // Example: a double click gives a first release with count 1, which starts
                        // the timer, then a second release with count 2 within 300 ms, which only
                        // sets the flag read when the timer fires. A popup trigger is never
                        // treated as a double click.
                        if (mouse_event.getClickCount() > 1 && !mDoPopupMenu) {
                            mDoDoubleClick = true;
                        } else {
                            // delay the single click so that a following double click can be detected
                            mCachedMouseEvent = mouse_event;
                            mEditorInfo = state.getInfo();
                            mDoDoubleClick = false;
                            Timer t = new Timer(mDoubleClickInterval, this);
                            t.setRepeats(false);
                            t.start();
                        }
                    } else if (SwingUtilities.isMiddleMouseButton(mouse_event)) {
                    }
                    // Any release handled outside a drag returns an empty string rather than null,
                    // including middle or non-trigger right buttons.
                    created_object = "";
                }
            }
        }
        return created_object;
    }

    /**
     * True when at least one selected item reports it is moving; a null selection counts as not
     * dragging.
     */
    public static boolean dragging(EditorInfo info)
    {
        boolean isDragging = false;
        ISelection selection = info.getSelection();
        if (selection != null)
        {
            ISelectedItem item;
            Enumeration e = selection.elements();
            while(e.hasMoreElements())
            {
                item = (ISelectedItem)e.nextElement();      // current selection
                if (item.isMoving()) {
                    isDragging = true;
                    break;
                }
            }
        }
        return isDragging;
    }

    boolean isItemSelected(EditorInfo info)
    {
        boolean isItemSelected = false;
        ISelection selection = info.getSelection();
        if (selection != null && selection.elements().hasMoreElements())
            isItemSelected = true;
        return isItemSelected;
    }

    public void actionPerformed(java.awt.event.ActionEvent event) {
        // Shift extends the selection, while Control instead sends an add-item event without the
        // double-click or popup flags. The context-menu event follows either event when the
        // release was a popup trigger.
        boolean extend_selection = mCachedMouseEvent.isShiftDown();
        if (mCachedMouseEvent.isControlDown()) {
            mEditorInfo.getEventScheduler().actionPerformed(new AddSelectedItemAtPointEvent(mCachedMouseEvent.getPoint()));
        } else {
            mEditorInfo.getEventScheduler().actionPerformed(new SelectItemAtPointEvent(mCachedMouseEvent.getPoint(), mDoPopupMenu, mDoDoubleClick, extend_selection));
        }
        if (mDoPopupMenu) {
            mEditorInfo.getEventScheduler().actionPerformed(new ContextMenuAtPointEvent(mCachedMouseEvent.getPoint()));
        }
    }
}
