/*
 * Edits the padding and margin of a hit text item or bare frame by writing rules into the model's
 * style sheet. build creates two length fields, each with a listener that checks the input and, if
 * it changed, passes it to setStyleValue. setStyleValue builds a rule from the hit's style-sheet
 * prefix and hands it to the model, and any model error goes to the graphboard's error handler.
 * updateFromModel reads the current values back from a style chosen by target type: the legend
 * tick text style, the first labeling style of an element, or else the main style. build must run
 * before updateFromModel, because the fields are only created there.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.property.verifier.LengthVerifier;
import com.qualara.vis.graphboard.property.verifier.TextFieldChangeVerifier;
import com.qualara.vis.graphboard.util.LengthField;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.AbstractVisualSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.LabelingSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.Locale;

import javax.swing.JComponent;

/**
 * A PropertyPane for setting the margin and padding of text and frames. For legends
 * the LegendSpecification tickTextStyle is used as the source of the current values.
 */
public class TextPropertyPane extends PropertyPane
{
	private static final String HELP_ID = "graphboard_editing_margins"; 
	private static final String MARGIN = "margin";
	private static final String PADDING = "padding";
	private LengthField paddingField;
	private LengthField marginField;

	public TextPropertyPane(Graphboard graphboard) {
		super("margins", graphboard);
		setHelpId(HELP_ID);
	}

	public void updateFromModel() {
		// A hit on a legend target resolves to its parent, so a legend's tick text style is the
		// one read here.
		AbstractVisualSpecification item = getApplicableTarget();
		
		StyleSpecification style = null;
		if(item instanceof LegendSpecification) {
			LegendSpecification legend = (LegendSpecification)item;
			style = (StyleSpecification)legend.getTickTextStyle();
		} else if (item instanceof ElementSpecification) {
			LabelingSpecification[] labeling = item.findDescendantsOfType(LabelingSpecification.class);
			if (labeling!=null && labeling.length>0) {
				style = (StyleSpecification)labeling[0].getStyle();
			}
		}
		
		// This also covers an element whose labeling descendants are absent or have no style.
		if (style==null) {
			style = item.getMainStyle();
		}
		
		Length paddingLength = null;
		Length marginLength = null;
		if (style != null)
		{
			paddingLength = style.getPadding();
			marginLength = style.getMargin();
		}
		
		// Defaults are shown only and nothing is written: padding shows "0", and margin shows
		// "0px" for a frame hit or "1px" otherwise.
		if (paddingLength == null) {
			paddingField.setText("0"); //$NON-NLS-1$ 
		} else {
			paddingField.setLength(paddingLength);
		}
		if (marginLength == null) {
			marginField.setText(model.getHitItem().isFrame()?"0px":"1px"); //$NON-NLS-1$ 
		} else {
			marginField.setLength(marginLength);
		}
		//Cannot handle margins on the parent yet
		marginField.setEnabled(!(item instanceof VisualizationSpecification));
	}


	private AbstractVisualSpecification getApplicableTarget() {
		Specification item = model.getHitItem().getSpecification();
		if(item instanceof LegendTargetSpecification) {
			return (AbstractVisualSpecification) item.getParent();
		} else {
			return (AbstractVisualSpecification) item;
		}
	}

	protected void build() {

		paddingField = new LengthField(true);
		paddingField.setColumns(6);
		paddingField.setLocale(paneLocale);
		marginField = new LengthField(true);
		marginField.setColumns(6);
		marginField.setLocale(paneLocale);
		
		UISkin.setUIOnProperty(paddingField);
		UISkin.setUIOnProperty(marginField);
		
		// Each listener carries the style property name it writes, "padding" or "margin".
		FieldListener padListener = new FieldListener(PADDING, paddingField);
		paddingField.addActionListener(padListener);

		FieldListener margListener = new FieldListener(MARGIN, marginField);
		marginField.addActionListener(margListener);

		// Tooltip keys follow the order of the names array, margin first and then padding.
		String[] toolTips = { "margin-ToolTip", "padding-ToolTip" }; //$NON-NLS-1$
		addGridPanel(new String[] {MARGIN, PADDING }, new JComponent[] {marginField, paddingField }, toolTips);

	}

	protected boolean isTarget(HitInfo hit) {
		if(hit == null)
			return false;
		// Any text hit qualifies, but a frame qualifies only when it has no subtype.
		if(hit.getHitClass().isText())
			return true;
		if(hit.isFrame() && hit.getSubType() == null)     //naked frame
			return true;
		return false;
	}        

	private void setStyleValue(String name, String value) {
		HitInfo hit = model.getHitItem();
		if(hit == null)
			return;
		// This local prefix is a style-sheet selector and hides the inherited i18n prefix field.
		String prefix = hit.getHitClass().getStyleSheetEntryPrefix(hit.getSpecification(),name, hit.getSubType(), true, false);
		
		try {
			// For example, name "padding" and value "4px" give prefix + "{ padding:4px }", and the
			// true flag is passed on to addtoStyleSheet.
			String ss = prefix + "{ " + name + ':' + value // $NON-NLS-1$
					+ " }"; // $NON-NLS-1$
			model.addtoStyleSheet(ss, true);

		} catch (NviznModelException e) {
			graphboard.getErrorHandler().handleThrowable(e);
		}
	}



	private class FieldListener implements ActionListener {
		private LengthField field;
		private String value;
		private TextFieldChangeVerifier changeVerifier;

		private FieldListener(String value, LengthField field) {
			this.value = value;
			this.field = field;
			this.changeVerifier = new TextFieldChangeVerifier(field);
		}

		public void actionPerformed(ActionEvent e) {
			verifyAndSetValueIfOk();
		}

		private void verifyAndSetValueIfOk() {
			// When the text fails verification or reads as auto, the text is selected, a beep
			// sounds and nothing is written.
			if ( !field.verify() || LengthVerifier.isAuto(field.getText().trim()) ) {  // Note that auto is not a valid margin or padding value
				field.selectAll();
				Toolkit.getDefaultToolkit().beep();
			} else if ( !changeVerifier.isEquivalent() )
				setValue();
		}

		private void setValue() {
			field.getText();
			// An empty field writes an explicit "0", so the rule overrides the padding or margin
			// set by other style-sheet entries.
			if (field.getText().trim().length() == 0) // User is over-riding
				// style sheet settings if
				// they delete the padding
				// value
				setStyleValue(value, "0"); // $NON-NLS-1$
			else {
				// The length is formatted with the US number format, so the rule always gets a '.'
				// decimal point whatever the pane locale is.
				setStyleValue(value, field.getLength().toString(
						NumberFormat.getInstance(Locale.US)));
			}
		}
	}
}
