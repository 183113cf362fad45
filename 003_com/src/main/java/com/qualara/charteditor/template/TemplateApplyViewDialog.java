/*
 * Modal dialog that shows a TemplateSelectionTree in a scroll pane beneath a description label,
 * with Help and Close buttons on a right-aligned row. Callers drive the tree through setSelection
 * and updateViewTree, which pass straight on to it.
 */
package com.qualara.charteditor.template;

import com.qualara.charteditor.UILocale;
import com.qualara.charteditor.dialogs.CEBaseDialog;
import com.qualara.charteditor.util.WebHelpNative;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * A dialog used to display Apply Templates tree for old version chart, so that
 * it can help user know greatest useful template can be applied.
 */
public class TemplateApplyViewDialog extends CEBaseDialog implements
		ActionListener {
	private JLabel mLabel = new JLabel(
			UILocale.getLabel("TMPApplyViewDesc"), SwingConstants.LEFT);
	private JButton mHelp = new JButton(UILocale.getLabel("TMPHelp"));
	private JButton mClose = new JButton(UILocale.getLabel("TMPClose"));
	private TemplateSelectionTree mTree;

	public TemplateApplyViewDialog(JFrame aFrame) {
		super(aFrame);
		setModal(true);
		mLabel.setPreferredSize(new Dimension(350, 30));
		mTree = new TemplateSelectionTree(false);

		// Layout of TemplateApplyViewDialog
		Container contentpane = this.getContentPane();
		// FlowLayout places components in add order; the label, scroll pane and button panel are
		// each 350 wide, and any two together (700) exceed the 400-wide window, so they wrap onto
		// three rows.
		FlowLayout flowlayout = new FlowLayout();
		contentpane.setLayout(flowlayout);

		JScrollPane scroll = new JScrollPane(mTree);
		scroll.setMinimumSize(new Dimension(350, 350));
		scroll.setPreferredSize(new Dimension(350, 350));
		JPanel buttonPanel = new JPanel();
		buttonPanel.setPreferredSize(new Dimension(350, 50));
		FlowLayout flow = new FlowLayout(FlowLayout.RIGHT);
		buttonPanel.setLayout(flow);
		buttonPanel.add(mHelp);
		buttonPanel.add(mClose);

		contentpane.add(mLabel);
		contentpane.add(scroll);
		contentpane.add(buttonPanel);

		// Called after both buttons exist, since it attaches this dialog as their listener.
		registerListener();
		this.setSize(400, 470);
	}

	public void actionPerformed(ActionEvent aEvent) {
		Object source = aEvent.getSource();
		if (source == mHelp) {
			WebHelpNative.launchWebHelp(301L, 133);
		} else if (source == mClose) {
			// Close only hides the dialog, so the same instance and its tree can be shown again
			// after setSelection or updateViewTree.
			this.setVisible(false);
		}
	}

	private void registerListener() {
		mClose.addActionListener(this);
		mHelp.addActionListener(this);
	}

	public void setSelection(String selectPath) {
		mTree.setSelection(selectPath);
	}

	public void updateViewTree() {
		mTree.updateTree();
	}
}
