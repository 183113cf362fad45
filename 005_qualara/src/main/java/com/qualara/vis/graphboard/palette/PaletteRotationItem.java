/*
 * Shows the current symbol rotation as a clock-face icon on a button, with a pointer at the angle,
 * which is kept as a degree string. modelChanged reads the angle from the targeted style of the
 * hit item. It stores the angle through setActionCommand, which redraws the icon, and passes it to
 * the rotation choice window. Hits without a symbol disable the button.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.component.hit.HitInfo;
import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.graphboard.paletteChoice.symbolChoice.RotationChoiceWindow;
import com.qualara.vis.graphboard.util.GraphboardPreferences;
import com.qualara.vis.graphboard.vismodel.NviznModel;
import com.qualara.vis.graphboard.vismodel.NviznModelEvent;
import com.qualara.vis.graphboard.vismodel.NviznModelEventListener;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.StringUtilities;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

/**
 * Palette item which provides UI for picking the rotation angle of
 * symbols.
 *<p>
 */
public class PaletteRotationItem extends PaletteItem implements
		NviznModelEventListener {

	private final NviznModel model;
	private RotationChoiceWindow w;
	private JButton mainButton;
	/**
	 * Degrees as text. It is never null, because null input is turned into "0".
	 */
	private String angle;
	/**
	 * Margin between the icon edge and the clock circle.
	 */
	private int inset = ITEM_HEIGHT / 5;
	private Ellipse2D circle;
	private Paint clockPaint; // color of circle
	private Paint pointerPaint;

	public PaletteRotationItem(Action action, RotationChoiceWindow w, Graphboard g) {
		super("rotation", action, w, false, false);
		model = g.getModel();
		model.addListener(this);
		// defaults
		clockPaint = GraphboardPreferences.getColor("rotation-clock-color",
				Color.gray);
		pointerPaint = GraphboardPreferences.getColor(
				"rotation-pointer-color", Color.decode("#1E56A7"));
		// Set before makeMainButton, whose icon drawing parses it.
		angle = "0";
		makeMainButton();
		this.w = w;
	}

	/**
	 * From base class.
	 * 
	 * @see com.qualara.vis.graphboard.palette.PaletteItem#getMainButton()
	 */
	public JComponent getMainButton() {
		return mainButton;
	}

	private void makeMainButton() {
		mainButton = new JButton(action);
		
		// The circle fills the square icon less the inset on each side.
		circle = new Ellipse2D.Double(inset, inset, ITEM_HEIGHT - 2 * inset, ITEM_HEIGHT
				- 2 * inset);
		setPaletteStyleOnButton(mainButton);
		updateMainButton();
		mainButton.setEnabled(false);
		mainButton.setToolTipText(PaletteInternationalization.UiBundle
				.getString("rotationToolTip"));
		mainButton.setActionCommand("0");
	}

	/*
	 * Overrides base class.
	 * 
	 * @see com.qualara.vis.graphboard.palette.PaletteItem#getActionCommand()
	 */
	public String getActionCommand() {
		return angle;
	}

	/*
	 * Overrides base class.
	 * 
	 * @see com.qualara.vis.graphboard.palette.PaletteItem#setActionCommand(java.lang.String)
	 */
	public void setActionCommand(String actionCommand) {
		// Comparing first is harmless because angle is never null; a null command then means 0
		// degrees.
		if (angle.equals(actionCommand))
			return;
		if (actionCommand == null)
			actionCommand = "0";
		angle = actionCommand;
		updateMainButton();
	}

	private void updateMainButton() {
		// update main palette button
		mainButton.setIcon(new ImageIcon(createImage()));
	}

	/**
	 * Draws the clock face with a pointer at the current angle.
	 */
	protected BufferedImage createImage() {
		// Drawn fresh on each change, with the ring first and the pointer on top.
		BufferedImage image = new BufferedImage(ITEM_HEIGHT, ITEM_HEIGHT,
				BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();

		setAntiAliasing(g);

		g.setPaint(clockPaint);
		g.setStroke(new BasicStroke(ITEM_HEIGHT / 8.0f));
		g.draw(circle);

		g.setPaint(pointerPaint);
		g.draw(makeLine(angle));
		g.dispose();

		return image;
	}

	private Shape makeLine(String angle) {
		// Math has this weird idea that 90 degrees is up. Go figure.
		double a = Math.toRadians(-StringUtilities.parseDouble(angle) + 90);
		// Angles run clockwise from straight up: 0 gives a = 90° and an end point directly above
		// the centre, while 90 gives a = 0 and an end point to the right.
		double sine = Math.sin(a);
		double cosine = Math.cos(a);
		// The pointer length, measured from the centre, is the icon height less one inset.
		int len = Math.min(ITEM_HEIGHT, ITEM_HEIGHT) - inset;
		return new Line2D.Double(ITEM_HEIGHT / 2 + cosine * len, ITEM_HEIGHT
				/ 2 - sine * len, ITEM_HEIGHT / 2, ITEM_HEIGHT / 2);
	}

	public void modelChanged(NviznModelEvent e) {
		HitInfo hi = model.getHitItem();
		// Only hits whose class has a symbol are handled.
		if ((hi != null) && (hi.getHitClass().hasSymbol())) {
			hi.getSpecification();

			String angleString = null;
			double angleValue = 0;
			StyleSpecification ss = getTargetedStyle(hi);
			// With no targeted style nothing changes; a style without an angle resets both the
			// icon and the window to 0.
			if (ss != null) {
				Double d = ss.getSymbolAngle();
				if (d != null) {
					angleString = d.toString();
					angleValue = d;
				}
				setActionCommand(angleString);
				w.setAngleAndUpdatePalette(angleValue, true);
			}
			
		} else

			mainButton.setEnabled(false);
	}

}
