/*
 * Edits the coordinate transform chain of the coordinates specification under the current hit
 * item. updateFromModel reads the chain into four checkboxes and two inset panels, with
 * propagateChanges held false meanwhile. Any checkbox click, inset field action or inset focus
 * loss then reaches actionPerformed. That method rebuilds the whole chain as one CompositeAction:
 * it removes the existing transforms, then adds the pre-inset, same-ratio, transpose, polar,
 * oblique and post-inset in that order. Inset fields show whole percentages, which InsetsPanel
 * converts to and from fractions.
 */
package com.qualara.vis.graphboard.property;

import com.qualara.vis.action.ActionHelper;
import com.qualara.vis.action.CompositeAction;
import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.coordinate.AddObliqueCoordinatesAction;
import com.qualara.vis.action.coordinate.AddPolarCoordinatesAction;
import com.qualara.vis.action.coordinate.AddSameRatioCoordinatesAction;
import com.qualara.vis.action.coordinate.AddTransposeCoordinatesAction;
import com.qualara.vis.action.coordinate.SetInsetCoordinatesAction;
import com.qualara.vis.action.general.RemoveTargetAction;
import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.GraphboardHelper;
import com.qualara.vis.graphboard.util.UISkin;
import com.qualara.vis.graphboard.vismodel.NviznModelException;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.coordinate.CoordinateTransformSpecification;
import com.qualara.vis.specification.coordinate.CoordinatesSpecification;
import com.qualara.vis.specification.coordinate.InsetTransformSpecification;
import com.qualara.vis.specification.coordinate.ObliqueCoordinateSpecification;
import com.qualara.vis.specification.coordinate.PolarTransformSpecification;
import com.qualara.vis.specification.coordinate.RectangularCoordinateSpecification;
import com.qualara.vis.specification.coordinate.SameRatioCoordinateSpecification;
import com.qualara.vis.specification.coordinate.TransposeCoordinateSpecification;
import com.qualara.vis.specification.dimension.DimensionSpecification;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class CoordinatesPropertyPane extends PropertyPane implements ActionListener, FocusListener {
	private static final String HELP_ID="graphboard_coordinates";
	
	private JCheckBox transposedC;
	private JCheckBox sameRatioC;
	private JCheckBox polarC;
	private JCheckBox obliqueC;
	
	private InsetsPanel preInset;
	private InsetsPanel postInset;

	/**
	 * Accepts blank text, or a number parsed by the inherited formatter from 0 up to but not
	 * including 50. Text that fails to parse is rejected. A false result makes actionPerformed
	 * drop the event.
	 */
	private final InputVerifier insetVerifier = new InputVerifier() {
		public boolean verify(JComponent input) {
			final String s=((JTextField)input).getText().trim();
			if (s.length()==0)			return true;
			try {
				final double d=(formatter).parse(s).doubleValue();
				return (d>=0 && d<50);
			}catch(ParseException pe) {
				return false;
			}
		}
	};

	/**
	 * False while updateFromModel writes widget state, so actionPerformed ignores any event raised
	 * during those writes; true otherwise.
	 */
	private boolean propagateChanges;
		
	/**
	 * Constructor for CoordinatesPropertyPane.
	 * @param manager
	 */
	public CoordinatesPropertyPane(Graphboard manager) {
		super("coords",manager);
		setHelpId(HELP_ID);
	}

	
	/**
	 * @see com.qualara.vis.graphboard.property.PropertyPane#updateFromModel()
	 */
	public void updateFromModel() {
		propagateChanges=false;
		
		final CoordinatesSpecification target=getTargetCoords(model.getHitItem());
		
		// long-winded way of getting pre & post insets
		final CoordinateTransformSpecification[] ct=target.getCoordinateTransformSpecifications();
		InsetTransformSpecification ins1=extractInsetFromChain(true, ct);	//pre-inset
		InsetTransformSpecification ins2=extractInsetFromChain(false,ct);	//post-inset
		// With no transpose, oblique or polar transform in the chain, both searches return the
		// same inset; for example, the chain [inset] gives it to both. It is then shown only as
		// the post-inset, so it is not counted twice.
		if (ins1==ins2) // null inset is OK; redundant inset is not
			ins1=null;
		// A panel with no inset is filled from a fresh InsetTransformSpecification rather than
		// null, because set dereferences its argument.
		preInset.set(ins1!=null ? ins1 : new InsetTransformSpecification());
		postInset.set(ins2!=null ? ins2 : new InsetTransformSpecification());
		
		//  update other checkboxes
		transposedC.setSelected(target.findDescendantsOfType(TransposeCoordinateSpecification.class).length>0);
		sameRatioC.setSelected( target.findDescendantsOfType(SameRatioCoordinateSpecification.class).length>0);
		polarC.setSelected(     target.findDescendantsOfType(PolarTransformSpecification.class).length>0);
		obliqueC.setSelected(   target.findDescendantsOfType(ObliqueCoordinateSpecification.class).length>0);
		
		//  update enablement of the pre-inset panel and the checkboxes
		DimensionSpecification[] dim=target.getDimensionSpecifications();
		// a and b are true only when the first and second dimensions exist and are continuous;
		// same-ratio needs both.
		boolean a=dim.length>0 && ActionHelper.isDimensionContinuous(dim[0]);
		boolean b=dim.length>1 && ActionHelper.isDimensionContinuous(dim[1]);
		// The pre-inset only matters ahead of a transform, so it is enabled only when it already
		// holds a value or some transform checkbox is on.
		preInset.setEnabled(preInset.isNonTrivial() || transposedC.isSelected() || sameRatioC.isSelected() || polarC.isSelected() || obliqueC.isSelected());
		// Polar and same-ratio exclude each other: each is disabled while the other is selected.
		polarC.setEnabled(!sameRatioC.isSelected());
		sameRatioC.setEnabled(a&&b && !polarC.isSelected());

		propagateChanges=true;
	}
	
	/**
	 * Walks down the given chain of CoordinateTransformSpecifications looking for
	 * (pre or post) InsetTransformSpecifications.
	 * 
	 * A pre-inset is an inset found before any transpose, oblique or polar
	 * transform; a post-inset is the last inset found after all of them.
	 * @param preInset if true, look for pre-insets, else post-insets
	 * @param chain array of CoordinateTransformSpecifications
	 * @return the found InsetTransformSpecification, if any
	 */
	private InsetTransformSpecification extractInsetFromChain(final boolean preInset, final CoordinateTransformSpecification[] chain) {
		InsetTransformSpecification result=null;
		for (final CoordinateTransformSpecification t : chain) {
			if (t instanceof InsetTransformSpecification) {
				result=(InsetTransformSpecification)t;
				if (preInset)
					return result;
			} else if (t instanceof TransposeCoordinateSpecification || t instanceof ObliqueCoordinateSpecification || t instanceof PolarTransformSpecification) {
				// Trace: for [inset A, polar, inset B], the pre search returns A, while the post
				// search drops A at the polar and returns B. For [polar, inset B], the pre search
				// returns null.
				if (preInset)	return null;
				else		result=null;	// retract any earlier find
			}
		}
		return result;
	}

	/**
	 * @see com.qualara.vis.graphboard.property.PropertyPane#build()
	 */
	protected void build() {
		// All components are created here and wired to this pane as listener; updateFromModel and
		// actionPerformed use these fields directly.
		polarC=new JCheckBox();
		obliqueC=new JCheckBox();
		transposedC=new JCheckBox();
		sameRatioC=new JCheckBox();
		
		preInset=new InsetsPanel();
		postInset=new InsetsPanel();
		
		polarC.addActionListener(this);
		obliqueC.addActionListener(this);
		transposedC.addActionListener(this);
		sameRatioC.addActionListener(this);
		preInset.addActionListener(this);
		postInset.addActionListener(this);

		// Label keys and tooltip keys are paired by index with the components passed alongside
		// them.
		final String[] xx=new String[] { 
				"transposed",
				"polar"
		};
		final String[] tipx=new String[] {
				"coords-transposed-ToolTip",
				"coords-polar-ToolTip"
		};
		addCheckBoxGridPanel(
				xx,
				new JComponent[] { transposedC, polarC },
				tipx);
		
		final String[] yy=new String[] {
				"oblique",
				"sameRatio",
		};
		final String[] tipy=new String[] {
				"coords-oblique-ToolTip",
				"coords-sameRatio-ToolTip"
		};
		
		addCheckBoxGridPanel(yy,
			new JComponent[] { obliqueC, sameRatioC },
			tipy);

		
		addSpacer();
		
		// inset trigger panel
		final String[] labels={
			"preInset", "postInset",
		};
		final String[] tips={
				"coords-preInset-ToolTip",
				"coords-postInset-ToolTip"
		};
		
		addGridPanel(labels,
			new JComponent[] { preInset, postInset },
			tips);
		
	}
	
	/**
	 * @see com.qualara.vis.graphboard.property.PropertyPane#isTarget(HitInfo)
	 */
	protected boolean isTarget(HitInfo item) {
		return getTargetCoords(item)!=null;
	}
	
	/**
	 * Only hits on a GraphSpecification qualify. If the containing graph has exactly one
	 * coordinates specification, that one is used. Otherwise a single CoordinatesSpecification
	 * below the hit specification is used, and zero or several give null.
	 */
	private CoordinatesSpecification getTargetCoords(HitInfo item) {
		if (item==null)		return null;
		final Specification spec=item.getSpecification();
		if (spec==null || !(spec instanceof GraphSpecification))
			return null;
		final GraphSpecification graph=item.getContainingGraph();
		if (graph!=null && graph.getCoordinatesSpecifications().length==1)
			return graph.getCoordinatesSpecifications()[0];
		final Specification[] kids= (item.getSpecification()).findDescendantsOfType(CoordinatesSpecification.class);
		return (kids.length==1) ? (CoordinatesSpecification)kids[0] : null;	// ditch all ambiguities
	}

	/**
	 * React to UI changes.
	 */
	public void actionPerformed(ActionEvent e) {
		// Ignore events raised while updateFromModel is writing to the widgets.
		if (!propagateChanges)		return;
		
		if (e.getSource() instanceof JComponent) {
			final JComponent src=(JComponent)e.getSource();
			// A field whose text fails its verifier, for example "75" in an inset field, stops the
			// rebuild, so no out-of-range inset reaches the model.
			if ((src.getInputVerifier()!=null) && !src.getInputVerifier().verify(src))
				return;
		}
		final CoordinatesSpecification target=getTargetCoords(model.getHitItem());
		if (target==null)		return;
		
		// These start true only if the chain currently holds a polar or transpose transform. Below
		// they are reassigned to mean that the checkbox now differs from that state.
		boolean polarAware=false, transAware=false;	// incoming state
		//build action list
		final List acts=new LinkedList();
		// Every existing transform of the listed kinds is queued for removal, because the later
		// steps re-add the whole chain from the widget state.
		final Specification[] ct=target.getCoordinateTransformSpecifications();
		for (int i=0; i<ct.length; i++)
			if (ct[i] instanceof PolarTransformSpecification) {
				acts.add(new RemoveTargetAction((PolarTransformSpecification)ct[i]));
				polarAware|=true;
			} else if (ct[i] instanceof ObliqueCoordinateSpecification) {
				acts.add(new RemoveTargetAction((ObliqueCoordinateSpecification)ct[i]));
			} else if (ct[i] instanceof InsetTransformSpecification) {
				acts.add(new RemoveTargetAction((InsetTransformSpecification)ct[i]));
			} else if (ct[i] instanceof TransposeCoordinateSpecification) {
				acts.add(new RemoveTargetAction((TransposeCoordinateSpecification)ct[i]));
				transAware|=true;
			} else if (ct[i] instanceof SameRatioCoordinateSpecification) {
				acts.add(new RemoveTargetAction((SameRatioCoordinateSpecification)ct[i]));
			} else if (ct[i] instanceof RectangularCoordinateSpecification) {
				// The rectangular transform is removed only when oblique is on; otherwise it stays
				// in place.
				if (obliqueC.isSelected())
					acts.add(new RemoveTargetAction((RectangularCoordinateSpecification)ct[i]));	// otherwise no-op
			}
		
		// Example: the chain had no polar transform and polarC is now ticked, so polarAware
		// becomes true.
		polarAware= (polarC.isSelected()!=polarAware);	// if state change implied
		transAware= (transposedC.isSelected()!=transAware);

		// add the inset
		
		SetInsetCoordinatesAction inset=preInset.makeAction();
		// When polar or transpose is toggled, a pre-inset of exactly min 0 with one max at 0.15
		// and the other at 0 matches the default added below. It is dropped so it can be
		// recomputed for the new orientation.
		if ((polarAware || transAware) && inset!=null) {
			// drop a pre-inset that only holds the default polar inset
			if (inset.getMinX().doubleValue()==0 && inset.getMinY().doubleValue()==0 && (
				    (inset.getMaxX().doubleValue()==0 && inset.getMaxY().doubleValue()==0.15)
				    ||(inset.getMaxX().doubleValue()==0.15 && inset.getMaxY().doubleValue()==0))){ 
				inset=null;
			}
		}
		// With no user pre-inset and a toggle while polar is selected, a default 0.15 inset goes
		// on max X when transposed, otherwise on max Y. The argument order follows makeAction: min
		// X, max X, min Y, max Y.
		if (inset!=null)
			acts.add(inset);
		else
		if ((polarAware || transAware) && polarC.isSelected())
			if (transposedC.isSelected())
				acts.add(new SetInsetCoordinatesAction(null, new Double(0.15), null,   null, false));
			else
				acts.add(new SetInsetCoordinatesAction(null, null, null,  new Double(0.15), false));

		// Transforms are added in a fixed order between the pre-inset and the post-inset, which
		// keeps the inset positions that extractInsetFromChain reads back.
		if (sameRatioC.isSelected())
			acts.add(new AddSameRatioCoordinatesAction());
		if (transposedC.isSelected())
			acts.add(new AddTransposeCoordinatesAction());
		if (polarC.isSelected())
			acts.add(new AddPolarCoordinatesAction());
		if (obliqueC.isSelected())
			acts.add(new AddObliqueCoordinatesAction());
		
		inset=postInset.makeAction();
		if (inset!=null)
			acts.add(inset);
		
		// Nothing to remove and nothing to add leaves the model untouched.
		if (acts.size()==0)		return;
		final CompositeAction action=new CompositeAction((SpecificationAction[])acts.toArray(new SpecificationAction[acts.size()]));
		// The whole rebuild is applied as one composite action. A model failure goes to the
		// graphboard's error handler instead of propagating.
		try {
			graphboard.getModel().apply(action);
		}catch(NviznModelException ex) {
			graphboard.getErrorHandler().handleThrowable(ex);
		}
	}
	
	public void focusGained(FocusEvent e) {
		//nothing
	}

	public void focusLost(FocusEvent e) {
		// Leaving an inset field is handled like an action in it. The new event keeps the field as
		// its source so its verifier still runs; a null event becomes one with no source.
		actionPerformed( e==null ? new ActionEvent(null, -1, null) : new ActionEvent(e.getSource(), e.getID(), null));
	}


	/**
	 * Four percentage fields for one inset, laid out as x min, x max, a separator, y min, y max.
	 */
	private class InsetsPanel extends JPanel {
		private final JTextField xmin=new JTextField("0",2);
		private final JTextField xmax=new JTextField("0",2);
		private final JTextField ymin=new JTextField("0",2);
		private final JTextField ymax=new JTextField("0",2);
		
		private InsetsPanel() {
			super(new FlowLayout(FlowLayout.LEADING, 3, 0));
			add(xmin);
			add(xmax);
			add(new JSeparator(JSeparator.HORIZONTAL));
			add(ymin);
			add(ymax);
		}
		/**
		 * Every child, including the separator, gets the property skin before it is added.
		 */
		public Component add(Component c) {
			UISkin.setUIOnProperty(c);
			return super.add(c);
		}
		/**
		 * Besides showing the values, this installs the shared verifier and the tooltips on each
		 * field every time it is called.
		 */
		public void set(final InsetTransformSpecification in) {
			xmin.setText(getText(in.getMinX()));
			xmax.setText(getText(in.getMaxX()));
			ymin.setText(getText(in.getMinY()));
			ymax.setText(getText(in.getMaxY()));
			xmin.setInputVerifier(insetVerifier);
			xmax.setInputVerifier(insetVerifier);
			ymin.setInputVerifier(insetVerifier);
			ymax.setInputVerifier(insetVerifier);
			xmin.setToolTipText(GraphboardHelper.getInternationalizedString("xmin",prefix));
			xmax.setToolTipText(GraphboardHelper.getInternationalizedString("xmax",prefix));
			ymin.setToolTipText(GraphboardHelper.getInternationalizedString("ymin",prefix));
			ymax.setToolTipText(GraphboardHelper.getInternationalizedString("ymax",prefix));
		}
		private String getText(final Double d) {
			if (d==null)	return "0";
			// Shows a fraction as a whole percentage, for example 0.15 becomes 15; a missing bound
			// shows 0.
			return formatter.format((int)Math.round(d.doubleValue()*100));
		}
		public void addActionListener(CoordinatesPropertyPane controller) {
			xmin.addActionListener(controller);
			xmax.addActionListener(controller);
			ymin.addActionListener(controller);
			ymax.addActionListener(controller);
			xmin.addFocusListener(controller);
			xmax.addFocusListener(controller);
			ymin.addFocusListener(controller);
			ymax.addFocusListener(controller);
		}
		public SetInsetCoordinatesAction makeAction() {
			double x1 = getValue(xmin);
			double x2 = getValue(xmax);
			double y1 = getValue(ymin);
			double y2 = getValue(ymax);
			// All four values are non-negative, so a sum under 0.001 means the inset is
			// effectively empty and no action is made.
			if (x1+x2+y1+y2<0.001)		return null;

			return new SetInsetCoordinatesAction(
				new Double(x1),
				new Double(x2),
				new Double(y1),
				new Double(y2),
		 		false);
		}
		
	    /**
	     * Passes the enabled state on to the four fields, so they follow the panel.
	     */
	    public void setEnabled(boolean enableIt) {
	        super.setEnabled(enableIt);
			xmin.setEnabled(enableIt);
			xmax.setEnabled(enableIt);
			ymin.setEnabled(enableIt);
			ymax.setEnabled(enableIt);
	    }
	    
		private double getValue(final JTextField w) {
			try {
				final double d=formatter.parse(w.getText()).doubleValue();
				final double dd=d/100;
				// Converts percent text to a fraction, for example "12" gives 0.12. Values below 0
				// or from 50 percent up give 0, matching the verifier's range, and unparsable text
				// also gives 0.
				return (dd<0 || dd>=0.5) ? 0 : dd;
			}catch(ParseException e) {
				return 0;
			}
		}
		
		/**
		 * True when any bound is non-zero; updateFromModel uses this to keep the pre-inset
		 * enabled.
		 */
		public boolean isNonTrivial() {
			return makeAction()!=null;
		}
	}
}
