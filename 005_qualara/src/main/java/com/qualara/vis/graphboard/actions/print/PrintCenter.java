/*
 * Builds the body of a print preview window: a scrollable PrintPreviewPanel in the centre and a
 * column of controls on the left, whose listeners push each setting straight into the preview. The
 * controls for scale, layers, widows and orphans, and continuation text are added only when the
 * preview's output manager pages using the table structure. The shrink-to-fit, zoom, page setup
 * and print controls are always present. Failures from preview updates go to the visualization
 * component's error handler.
 */
package com.qualara.vis.graphboard.actions.print;

import com.qualara.vis.component.VisualizationComponent;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.graphboard.GraphboardInternationalization;
import com.qualara.vis.specification.Length;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

/**
 * Contains a PrintPreviewPanel plus controls for most of the main user interface settings.
 */
public class PrintCenter extends JPanel {

	/**
	 * The single preview that every control updates; its output manager decides which controls are
	 * built.
	 */
	private final PrintPreviewPanel preview;

	private final VisualizationComponent viscom;

	private final Action printAction;

	private final Action pageSetupAction;

	/**
	 * Constructs a PrintCenter.
	 */
	public PrintCenter(final VisualizationComponent viscom, final PrintAction printAction, final Action pageSetupAction)
			throws VisualizationException {
		super(new BorderLayout());
		this.viscom = viscom;
		this.printAction = printAction;
		this.pageSetupAction = pageSetupAction;

		// Must be created before makeControls runs, because makeControls reads the preview's
		// output manager and its listeners write to this field.
		this.preview = new PrintPreviewPanel(viscom);

		final JPanel controlPanel = this.makeControls(this.preview.getCustomOutputManager()
				.isPagedUsingTableStructure());

		final JScrollPane previewPane = new JScrollPane(this.preview, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.add(previewPane, BorderLayout.CENTER);
		this.add(controlPanel, BorderLayout.WEST);
		// Sets the preferred size of the scroll pane, not of the preview, so a packed window
		// holding this panel gets a 400 by 400 preview area beside the controls.
		previewPane.setPreferredSize(new Dimension(400, 400));
	}

	/**
	 * Pressing Enter in the field sends its trimmed text to the preview as the bottom continuation
	 * text; an empty or all-blank entry is sent as null.
	 */
	private JComponent makeContinuationTextAreaBottom() {
		final JTextField field = new JTextField();
		field.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				String text = field.getText().trim();
				if (text.length() < 1) {
					text = null;
				}
				PrintCenter.this.preview.setBottomText(text);
			}
		});
		return field;
	}

	/**
	 * Works like the bottom field, but sets the top continuation text.
	 */
	private JComponent makeContinuationTextAreaTop() {
		final JTextField field = new JTextField();
		field.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				String text = field.getText().trim();
				if (text.length() < 1) {
					text = null;
				}
				PrintCenter.this.preview.setTopText(text);
			}
		});
		return field;
	}

	/**
	 * A GridLayout with zero rows and one column stacks every added component, struts included, in
	 * one column of equal-height cells 3 pixels apart.
	 */
	private JPanel makeControls(final boolean table) {
		final JPanel controlPanel = new JPanel(new GridLayout(0, 1, 3, 3));

		if (table) {
			controlPanel.add(this.makeScaleFactors());
			controlPanel.add(Box.createVerticalStrut(10));

			controlPanel.add(this.makeLayersBoolean());
		}
		controlPanel.add(this.makeShrinkHorizontal());
		controlPanel.add(this.makeShrinkVertical());

		controlPanel.add(Box.createVerticalStrut(10));
		if (table) {

			controlPanel.add(new JLabel(GraphboardInternationalization.UiBundle.getString("labelWidowOrphans")));
			controlPanel.add(this.makeWidowOrphans());

			controlPanel.add(new JLabel(GraphboardInternationalization.UiBundle.getString("labelContinuationTop")));
			controlPanel.add(this.makeContinuationTextAreaTop());

			controlPanel.add(new JLabel(GraphboardInternationalization.UiBundle.getString("labelContinuationBottom")));
			controlPanel.add(this.makeContinuationTextAreaBottom());

			controlPanel.add(Box.createVerticalStrut(20));
		}
		controlPanel.add(this.makeZoomButton(GraphboardInternationalization.UiBundle.getString("zoomin"), 2f));
		controlPanel.add(this.makeZoomButton(GraphboardInternationalization.UiBundle.getString("zoomout"), 0.5f));
		controlPanel.add(this.makePageSetupButton());
		controlPanel.add(this.makePrintButton());
		controlPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		// Wrap the controls so they sit at the bottom of the outer panel
		final JPanel t = new JPanel(new BorderLayout());
		t.add(controlPanel, BorderLayout.SOUTH);
		return t;
	}

	private JComponent makeShrinkHorizontal() {
		final JCheckBox box = new JCheckBox(GraphboardInternationalization.UiBundle.getString("fitHorizontal"));
		box.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				try {
					PrintCenter.this.preview.setShrinkToFitHorizontally(box.isSelected());
				} catch (final Exception ex) {
					PrintCenter.this.viscom.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		return box;
	}

	private JComponent makeShrinkVertical() {
		final JCheckBox box = new JCheckBox(GraphboardInternationalization.UiBundle.getString("fitVertical"));
		box.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				try {
					PrintCenter.this.preview.setShrinkToFitVertically(box.isSelected());
				} catch (final Exception ex) {
					PrintCenter.this.viscom.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		return box;
	}

	/**
	 * Index 3 preselects "100%", and this is set before the listener is attached, so the preview
	 * is not called for the default; a later choice is converted by Length.getValueAsFraction with
	 * 1.0 as the base and passed to setScale.
	 */
	private JComponent makeScaleFactors() {
		final String s[] = new String[] { "25%", "50%", "75%", "100%", "200%" };
		final JComboBox box = new JComboBox(s);
		box.setSelectedIndex(3);
		box.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				try {
					final String scaleFactor = (String) box.getSelectedItem();
					final float scale = (float) new Length(scaleFactor).getValueAsFraction(1.0f);
					PrintCenter.this.preview.setScale(scale);
				} catch (final Exception ex) {
					PrintCenter.this.viscom.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		return box;
	}

	private JComponent makeLayersBoolean() {
		final JCheckBox box = new JCheckBox(GraphboardInternationalization.UiBundle.getString("printAllLayers"));
		box.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				try {
					PrintCenter.this.preview.setShowAllLayers(box.isSelected());
				} catch (final Exception ex) {
					PrintCenter.this.viscom.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		return box;
	}

	/**
	 * Offers the counts 1 to 8, and index 1 preselects 2 before the listener is attached. Unlike
	 * the other controls, this one has no error handler, and Integer.parseInt is given only the
	 * digit strings listed here.
	 */
	private JComponent makeWidowOrphans() {
		final String s[] = new String[] { "1", "2", "3", "4", "5", "6", "7", "8" };
		final JComboBox box = new JComboBox(s);
		box.setSelectedIndex(1); // Default is 2
		box.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				PrintCenter.this.preview.setWidowOrphans(Integer.parseInt(box.getSelectedItem().toString()));
			}
		});
		return box;
	}

	/**
	 * The button copies only the page setup action's name. On a click it runs that action with
	 * this button's event and only then rebuilds the preview, so the rebuild follows whatever the
	 * setup action changed.
	 */
	private JButton makePageSetupButton() {
		final JButton button = new JButton((String) this.pageSetupAction.getValue(Action.NAME));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				try {
					PrintCenter.this.pageSetupAction.actionPerformed(ev);
					PrintCenter.this.preview.rebuild();
				} catch (final Exception ex) {
					PrintCenter.this.viscom.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		return button;
	}

	private JButton makePrintButton() {
		// Built from the print action itself, so the button shares that action's name, icon and
		// enabled state.
		final JButton button = new JButton(this.printAction);
		button.requestFocus();
		return button;
	}

	/**
	 * Each click multiplies the current zoom by amount, so zoom in (2) and zoom out (0.5) undo
	 * each other: from 1.0, two zoom-ins give 4.0 and one zoom-out returns it to 2.0.
	 */
	private JButton makeZoomButton(final String name, final float amount) {
		final JButton button = new JButton(name);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				try {
					PrintCenter.this.preview.setZoom(PrintCenter.this.preview.getZoom() * amount);
				} catch (final Exception ex) {
					PrintCenter.this.viscom.getErrorHandler().handleThrowable(ex);
				}
			}
		});
		return button;
	}
}
