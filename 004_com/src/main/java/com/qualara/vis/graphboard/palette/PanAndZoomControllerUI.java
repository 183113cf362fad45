/*
 * Builds a transparent panel of buttons and a slider that pan and zoom the graphboard's
 * visualization. The constructor sets icons and borders, configures the slider, lays out a pan
 * cluster and a zoom cluster, and only then attaches listeners. Pan buttons shift the navigation
 * offset by a fixed step. The zoom buttons and the mouse wheel only move the slider, and the
 * slider's change listener turns each settled change into a relative zoomBy call, with
 * lastValueSlider giving the size of the step. The layout axis follows the vertical flag, which
 * changes only through setVertical and takes effect on the next updateLayout.
 */
package com.qualara.vis.graphboard.palette;

import com.qualara.vis.graphboard.Graphboard;
import com.qualara.vis.implementation.ComponentNavigation;
import com.qualara.vis.implementation.PanAndZoomController;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanAndZoomControllerUI extends JPanel {
    private static final String DOWN = "arrow-down.png"; //$NON-NLS-1$
	private static final String UP = "arrow-up.png"; //$NON-NLS-1$
	private static final String LEFT = "arrow-left.png"; //$NON-NLS-1$
	private static final String RIGHT = "arrow-right.png"; //$NON-NLS-1$
	private static final String RESTORE = "reset.png"; //$NON-NLS-1$
	
	private static final String ZOOMIN = "zoom-in.png"; //$NON-NLS-1$
	private static final String ZOOMOUT = "zoom-out.png"; //$NON-NLS-1$
	
	/**
	 * Pixels added to or taken from the offset per pan click; from (0,0), one click of up gives
	 * (0,20) and one click of right gives (-20,0).
	 */
	private static final int SPACE = 20;

	private JPanel panPanel;
	private JPanel zoomPanel;

	/**
	 * Starts true in the constructor; the outer box axis and the zoom cluster order read it only
	 * when layoutButton or updateLayout runs, so changing it alone moves nothing on screen.
	 */
	private boolean vertical;

	private JButton upBtn = new JButton();
	private JButton downBtn = new JButton();
	private JButton rightBtn = new JButton();
	private JButton leftBtn = new JButton();
	private JButton restoreBtn = new JButton();

	private JButton zoominBtn = new JButton();
	private JButton zoomoutBtn = new JButton();

	private JSlider zoomJSlider = new JSlider();

	private static final int MIN_VALUE = 0;
	/**
	 * Upper slider bound, set to 10 in setupJSlider, which gives eleven zoom positions counting
	 * MIN_VALUE.
	 */
	private int maxValue;
	/**
	 * Slider value whose zoom was last applied; the change listener zooms by the distance from
	 * this value, so each slider step reaches the navigation exactly once.
	 */
	private int lastValueSlider = MIN_VALUE;

	private final Graphboard graphboard;

	public PanAndZoomControllerUI(final Graphboard graphboard) {
		this.graphboard = graphboard;

		vertical = true;

		setButtonIcons();
		setButtonBorder();
		setupJSlider();
		layoutButton();
		// Listeners are attached last so that the setValue(MIN_VALUE) call in setupJSlider runs
		// while no change listener exists and issues no zoom while the panel is being built.
		addButtonAction();
	}

	/**
	 * Rebuilds the outer axis and the zoom cluster from the current vertical flag; the pan cluster
	 * and the sub-panel alignments set in layoutButton stay as they were first built.
	 */
	public void updateLayout() {
		super.setLayout(new BoxLayout(this, vertical ? BoxLayout.Y_AXIS
				: BoxLayout.X_AXIS));
		zoomLayout();
	}

	public void setVertical(boolean vertical1) {
		vertical = vertical1;
	}

	private void setButtonIcons() {
		setButtonIcon(UP);
		setButtonIcon(DOWN);
		setButtonIcon(LEFT);
		setButtonIcon(RIGHT);
		setButtonIcon(RESTORE);

		setButtonIcon(ZOOMIN);
		setButtonIcon(ZOOMOUT);

		upBtn.setToolTipText(PaletteInternationalization.getLocalizedMessage("up")); //$NON-NLS-1$
		downBtn.setToolTipText(PaletteInternationalization.getLocalizedMessage("down")); //$NON-NLS-1$
		leftBtn.setToolTipText(PaletteInternationalization.getLocalizedMessage("left")); //$NON-NLS-1$
		rightBtn.setToolTipText(PaletteInternationalization.getLocalizedMessage("right")); //$NON-NLS-1$
		restoreBtn.setToolTipText(PaletteInternationalization.getLocalizedMessage("restore")); //$NON-NLS-1$
		zoominBtn.setToolTipText(PaletteInternationalization.getLocalizedMessage("zoomin")); //$NON-NLS-1$
		zoomoutBtn.setToolTipText(PaletteInternationalization.getLocalizedMessage("zoomout")); //$NON-NLS-1$
	}

	private void setButtonBorder() {

		upBtn.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		downBtn.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		leftBtn.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		rightBtn.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		restoreBtn.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		zoominBtn.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		zoomoutBtn.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		zoomJSlider.setBorder(BorderFactory.createEmptyBorder());
	}

	/**
	 * Loads the named image from the palette resource folder on the classpath and gives it to the
	 * button whose constant equals the name; a name that matches no constant is assigned to no
	 * button.
	 */
	private void setButtonIcon(final String fileName) {
		URL url = this.getClass().getResource("/com/qualara/vis/graphboard/palette/resource/" + fileName); //$NON-NLS-1$
		final Image smallImg = Toolkit.getDefaultToolkit().createImage(url);
		ImageIcon icon = new ImageIcon(smallImg);
		if (UP.equals(fileName)) {
			upBtn.setIcon(icon);
		} else if (DOWN.equals(fileName)) {
			downBtn.setIcon(icon);
		} else if (LEFT.equals(fileName)) {
			leftBtn.setIcon(icon);
		} else if (RIGHT.equals(fileName)) {
			rightBtn.setIcon(icon);
		} else if (RESTORE.equals(fileName)) {
			restoreBtn.setIcon(icon);
		} else if (ZOOMIN.equals(fileName)) {
			zoominBtn.setIcon(icon);
		} else if (ZOOMOUT.equals(fileName)) {
			zoomoutBtn.setIcon(icon);
		}
	}

	/**
	 * Builds the pan and zoom sub-panels once and adds them in that order, so the pan cluster
	 * comes first along the axis; the sub-panels and this panel are non-opaque so the board behind
	 * shows through.
	 */
	private void layoutButton() {
		this.setOpaque(false);
		panPanel = new JPanel();
		zoomPanel = new JPanel();

		panPanel.setOpaque(false);
		zoomPanel.setOpaque(false);
		panLayout();
		zoomLayout();

		super.setLayout(new BoxLayout(this, vertical ? BoxLayout.Y_AXIS
				: BoxLayout.X_AXIS));
		this.add(panPanel);
		this.add(zoomPanel);

		if (vertical) {
			panPanel.setAlignmentX(0.5f);
			zoomPanel.setAlignmentX(0.5f);
		} else {
			panPanel.setAlignmentY(0.5f);
			zoomPanel.setAlignmentY(0.5f);
		}
	}

	/**
	 * Arranges a cross: the left button, then a column of up, restore and down, then the right
	 * button, all centred vertically on one row.
	 */
	private void panLayout() {
		panPanel.setLayout(new BoxLayout(panPanel, BoxLayout.X_AXIS));

		JPanel innerPanel = new JPanel();

		innerPanel.setBorder(BorderFactory.createEmptyBorder());
		innerPanel.setLayout(new BoxLayout(innerPanel, BoxLayout.Y_AXIS));
		innerPanel.add(upBtn);
		innerPanel.add(restoreBtn);
		innerPanel.add(downBtn);

		innerPanel.setOpaque(false);
		panPanel.add(leftBtn);
		panPanel.add(innerPanel);
		panPanel.add(rightBtn);

		leftBtn.setAlignmentY(0.5f);
		innerPanel.setAlignmentY(0.5f);
		rightBtn.setAlignmentY(0.5f);
	}

	/**
	 * Refills the zoom cluster for the current orientation, and removeAll first keeps repeated
	 * calls from updateLayout from adding the buttons twice. Zoom-in sits at the top when vertical
	 * and at the right when horizontal, which matches the slider, whose maximum is at those ends.
	 */
	private void zoomLayout() {

		if (vertical) {
			zoomPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
			zoomJSlider.setOrientation(SwingConstants.VERTICAL);
			zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.Y_AXIS));
			zoomPanel.removeAll();

			zoomPanel.add(zoominBtn);
			zoomPanel.add(zoomJSlider);
			zoomPanel.add(zoomoutBtn);

			zoominBtn.setAlignmentX(0.5f);
			zoomJSlider.setAlignmentX(0.5f);
			zoomoutBtn.setAlignmentX(0.5f);
		} else {
			zoomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
			zoomJSlider.setOrientation(SwingConstants.HORIZONTAL);
			zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.X_AXIS));
			zoomPanel.removeAll();

			zoomPanel.add(zoomoutBtn);
			zoomPanel.add(zoomJSlider);
			zoomPanel.add(zoominBtn);

			zoomoutBtn.setAlignmentY(0.5f);
			zoomJSlider.setAlignmentY(0.5f);
			zoominBtn.setAlignmentY(0.5f);
		}

		zoomPanel.validate();
	}

	private void addButtonAction() {
		upBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				upActionPerformed();
			}
		});

		downBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				downActionPerformed();
			}
		});

		leftBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				leftActionPerformed();
			}
		});

		rightBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				rightActionPerformed();
			}
		});

		restoreBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				restoreActionPerformed();
				// Setting the slider back to MIN_VALUE fires the change listener, which passes 0
				// minus the last value to zoomBy and sets lastValueSlider back to 0.
				zoomJSlider.setValue(MIN_VALUE);
			}
		});

		//		JSlider.ChangeListener happens even value under moving
		zoomJSlider.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider) e.getSource();
				// Only a settled value is acted on, so a drag from 2 to 7 yields one zoomBy of 5
				// instead of one call for each position passed.
				if (!source.getValueIsAdjusting()) {
					int current = source.getValue();
					PanAndZoomController.zoomBy(getNav(), current - lastValueSlider);
					lastValueSlider = current;
				}
			}
		});

		zoomJSlider.addMouseWheelListener(new MouseWheelListener() {

			public void mouseWheelMoved(MouseWheelEvent e) {
				// Rotation is negative when the wheel turns away from the user, so negating it
				// makes that direction raise the slider and zoom in, one step per notch.
				int notches = -e.getWheelRotation();
				zoomJSlider.setValue(lastValueSlider + notches);

			}
		});

		zoominBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The slider clamps to its bounds, so at 10 a further zoom-in leaves the value
				// unchanged, fires no change event and issues no zoom; zoom-out at 0 behaves the
				// same way.
				zoomJSlider.setValue(lastValueSlider + 1);
			}
		});

		zoomoutBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				zoomJSlider.setValue(lastValueSlider - 1);
			}
		});
	}

	/**
	 * Configures an integer slider from 0 to 10 that snaps to each tick and starts at MIN_VALUE,
	 * which matches the initial lastValueSlider.
	 */
	private void setupJSlider() {
		maxValue = 10;
		zoomJSlider.setMinimum(MIN_VALUE);
		zoomJSlider.setMaximum(maxValue);
		zoomJSlider.setValue(MIN_VALUE);
		zoomJSlider.setCursor(new Cursor(Cursor.HAND_CURSOR));
		zoomJSlider.setOpaque(false);
		zoomJSlider.setMinorTickSpacing(1);
		zoomJSlider.setPaintTicks(true);
		zoomJSlider.setSnapToTicks(true);
	}
	
	public boolean isVertical() {
		return vertical;
	}
	
	/**
	 * Up adds SPACE to y and down subtracts it, while left adds SPACE to x and right subtracts it;
	 * each click reads the current offset and writes a new Point.
	 */
	public void upActionPerformed() {
		Point p = getNav().getOffset();

		getNav().setOffset(new Point(p.x, p.y + SPACE));

	}

	public void downActionPerformed() {
		Point p = getNav().getOffset();
		getNav().setOffset(new Point(p.x, p.y - SPACE));
	}

	public void rightActionPerformed() {
		Point p = getNav().getOffset();

		getNav().setOffset(new Point(p.x - SPACE, p.y));
	}

	public void leftActionPerformed() {
		Point p = getNav().getOffset();

		getNav().setOffset(new Point(p.x + SPACE, p.y));
	}

	/**
	 * Sets the scale to 1.0 through PanAndZoomController without touching the offset; the slider
	 * reset is done in the restore button's listener, so a direct call here leaves lastValueSlider
	 * unchanged.
	 */
	public void restoreActionPerformed() {
		PanAndZoomController.zoomTo(getNav(), 1.0);
	}

	/**
	 * Looked up through the graphboard on every call instead of being kept in a field.
	 */
	private ComponentNavigation getNav() {
		return graphboard.getVisualizationComponent().getNavigation();
	}

}
