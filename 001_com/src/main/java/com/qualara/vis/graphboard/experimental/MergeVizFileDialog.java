/*
 * A modal dialog collects how a second visualization is merged into the current one: which side it
 * goes on, how large it is, and, when link choices are passed in, which linking method each side
 * uses. The constructor seeds defaults and then builds the panes, and each radio-button listener
 * writes its choice straight into a field. OK and Cancel only set the cancelled flag and hide the
 * dialog. Because the dialog is modal, setVisible(true) returns only after that, and the caller
 * then reads isCancelled and the getters.
 */
package com.qualara.vis.graphboard.experimental;

import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.layout.LocationPartType;

import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * For getting layout parameters if user's going to be merging viz images
 */
@SuppressWarnings("serial")
class MergeVizFileDialog extends JDialog {

	private final LengthField length = new LengthField();
	private boolean cancelled = true;
	private LocationPartType locationPart;
	private LinkMethod linkMethodA;
	private LinkMethod linkMethodB;

	MergeVizFileDialog(final Frame owner,
			final Collection<LinkMethod>[] commonLinkMethods) {
		super(owner, "Insert Viz file", true);
		// Index 0 holds the original visualization's methods and index 1 the merged one's,
		// matching the panel titles in makeLinkPanel. The default is the first method in the
		// collection's iteration order, and no link radio button starts out selected. So this
		// default is what the getter returns unless the user clicks a button. A null array or an
		// empty collection leaves the field null.
		linkMethodA = commonLinkMethods != null && !commonLinkMethods[0].isEmpty() ? commonLinkMethods[0].iterator().next() : null;
		linkMethodB = commonLinkMethods != null && !commonLinkMethods[1].isEmpty() ? commonLinkMethods[1].iterator().next() : null;
		// This must be set before build, because makeLocationRadio preselects the button whose
		// value equals locationPart, so RIGHT starts checked.
		locationPart = LocationPartType.RIGHT;
		length.setLength(new Length(50f,UnitType.PERCENT));
		build(commonLinkMethods);
		// The dialog is packed only after every pane is added, so its size fits the link panes
		// when they are present.
		pack();
		setLocationRelativeTo(owner);
	}

	private void build(final Collection<LinkMethod>[] commonLinkMethods) {
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		add(makeLocationSubPane());
		add(makeLengthSubPane());
		// With a null array there are no link panes, and both link methods stay null.
		if (commonLinkMethods != null) {
			JPanel p = new JPanel(new GridLayout(1, 2));
			p.add(makeLinkPanel(commonLinkMethods[0], true));
			p.add(makeLinkPanel(commonLinkMethods[1], false));
			add(p);
		}
		add(makeButtonsSubPane());
	}

	private JPanel makeLinkPanel(Collection<LinkMethod> linkMethods,
			final boolean isA) {
		JPanel p = new JPanel(new GridLayout(0, 1));
		// An empty collection shows only this note, with no buttons, so that side's link method
		// stays null.
		if (linkMethods.isEmpty()) {
			p.add(new JLabel("<html>This visualization has<br>an existing linking<br>mechanism which will<br>be retained in the<br>merged version.</html>"));
		} else {
			ButtonGroup bg = new ButtonGroup();
			// All four methods are always listed. makeLinkRadio disables any that the collection
			// does not contain.
			p.add(makeLinkRadio(LinkMethod.Color, linkMethods, isA, bg));
			p.add(makeLinkRadio(LinkMethod.Transparency, linkMethods, isA, bg));
			p.add(makeLinkRadio(LinkMethod.Visibility, linkMethods, isA, bg));
			p.add(makeLinkRadio(LinkMethod.Faceting, linkMethods, isA, bg));
		}
		p.setBorder(BorderFactory.createTitledBorder(isA ? "Original" : "Merged"));
		return p;
	}

	private JRadioButton makeLinkRadio(final LinkMethod linkMethod,
			Collection<LinkMethod> linkMethods, final boolean isA,
			ButtonGroup bg) {
		JRadioButton rb = new JRadioButton(linkMethod.toString());
		// Only buttons for offered methods get a listener, so a disabled button can never change
		// the field.
		if (linkMethods.contains(linkMethod)) {
			rb.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (isA) {
						linkMethodA = linkMethod;
					} else {
						linkMethodB = linkMethod;
					}
				}});
		} else {
			rb.setEnabled(false);
		}
		// The button joins the group even when disabled, so at most one method per side is shown
		// selected.
		bg.add(rb);
		return rb;
	}

	private JPanel makeButtonsSubPane() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.TRAILING, 5, 5));
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = false;
				setVisible(false);
			}});
		cancel.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				cancelled = true;
				setVisible(false);
			}});

		p.add(ok);
		p.add(cancel);
		return p;
	}

	@SuppressWarnings("deprecation")
	private JPanel makeLocationSubPane() {
		// The four location choices sit in one row and share one button group, so exactly one
		// stays selected.
		JPanel p = new JPanel(new GridLayout(1, 4));
		ButtonGroup bg = new ButtonGroup();
		p.add(makeLocationRadio(LocationPartType.LEFT, bg));
		p.add(makeLocationRadio(LocationPartType.RIGHT, bg));
		p.add(makeLocationRadio(LocationPartType.TOP, bg));
		p.add(makeLocationRadio(LocationPartType.BOTTOM, bg));
		p.setBorder(BorderFactory.createTitledBorder("Location of merged viz"));
		return p;
	}

	private JPanel makeLengthSubPane() {
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER));
		p.add(length);
		p.setBorder(BorderFactory.createTitledBorder("Size of merged viz"));
		return p;
	}

	private JRadioButton makeLocationRadio(final LocationPartType loc,
			ButtonGroup bg) {
		JRadioButton radio = new JRadioButton(loc.toString(), loc == locationPart);
		radio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				locationPart = loc;
			}});
		bg.add(radio);
		return radio;
	}

	/**
	 * Closing the window without either button leaves this true, so it reads as Cancel.
	 */
	public boolean isCancelled() {
		return cancelled;
	}

	public LocationPartType getLocationPart() {
		return locationPart;
	}

	public Length getLength() {
		// The length is read from the field when called, so it reflects the user's last edit
		// rather than the constructor default of 50 percent.
		return length.getLength();
	}

	public LinkMethod getLinkMethodA() {
		return linkMethodA;
	}

	public LinkMethod getLinkMethodB() {
		return linkMethodB;
	}

}
