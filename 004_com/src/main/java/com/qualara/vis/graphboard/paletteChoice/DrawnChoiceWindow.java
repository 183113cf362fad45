/*
 * Provides a choice popup that a subclass draws in paintChoice instead of building from buttons.
 * The panel focuses itself, passes mouse drags to handleMouseDrag, binds Enter to commit, Space to
 * reset and Escape to hide, and hides when it loses focus. Each repaint asks for focus again, so
 * keyboard input stays on the drawn choice while it is visible.
 */
package com.qualara.vis.graphboard.paletteChoice;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.util.UiHelper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Action;
import javax.swing.ActionMap;

public abstract class DrawnChoiceWindow extends ChoiceWindow {
	protected boolean isChanged;
	
	protected abstract void paintChoice(Graphics2D g2);
	
	protected abstract Action getHideAction();
	protected abstract Action getResetAction();
	protected abstract Action getCommitAction();
	
	@Override
	protected Component getInitialFocusComponent() {
		return this;
	}

	protected DrawnChoiceWindow(Graphboard graphboard) {
		super(graphboard);
		
		setLayout(new BorderLayout(4, 4));

		// The drawn area defaults to 100 by 100 pixels.
		setPreferredSize(new Dimension(100, 100));
		
		// The abstract action getters are called here, before a subclass's field initializers run,
		// so they must return usable actions at that point.
		addStandardKeyBindings();

		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				handleMouseDrag(e);
			}
		});
	
	    addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				hideChoiceWindow();
			}
	    });
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);		
		
		paintChoice(g2);
		
		// keep keyboard focus on the drawn choice while it is shown
		requestFocus();
	}
	
	protected abstract void handleMouseDrag(MouseEvent e);
	
	private void addStandardKeyBindings() {
		ActionMap am = getActionMap();

		// Enter commits, Space resets and Escape hides, each bound on this panel.
		am.put(UiHelper.addEnterKeyToInputMap(this), getCommitAction());
		am.put(UiHelper.addSpaceKeyToInputMap(this), getResetAction());

		am.put(UiHelper.addEscapeKeyToInputMap(this, true), getHideAction());
	}
}
