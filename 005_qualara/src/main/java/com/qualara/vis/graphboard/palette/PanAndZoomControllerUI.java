/*
 * Builds a Swing palette of pan buttons, zoom buttons and a zoom slider that steer the navigation
 * of the graphboard's visualization component. The constructor loads icons and tooltips, sets
 * borders, configures the slider, lays out the pan and zoom sub-panels, then wires the listeners.
 * Pan buttons shift the navigation offset by a fixed step. Zoom buttons and the mouse wheel only
 * move the slider, whose change listener turns the difference from lastValueSlider into a relative
 * zoomBy call. Orientation is held in vertical, which setVertical changes and updateLayout
 * applies.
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The PanAndZoomControllerUI - showing a palette for pan and zoom
 * interaction on Visualization. 
 */
public class PanAndZoomControllerUI extends JPanel {

    private static final String DOWN = "arrow-down.png";

    private static final String UP = "arrow-up.png";

    private static final String LEFT = "arrow-left.png";

    private static final String RIGHT = "arrow-right.png";

    private static final String RESTORE = "reset.png";

    private static final String ZOOMIN = "zoom-in.png";

    private static final String ZOOMOUT = "zoom-out.png";

    /**
     * Pixel step for each pan click; for example, an offset of (0,0) becomes (0,20) after one up
     * click.
     */
    private static final int SPACE = 20;

    private JPanel panPanel;

    private JPanel zoomPanel;

    private boolean vertical;

    // buttons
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
     * Set to 10 in setupJSlider, so the slider, and with it the zoom steps above the start level,
     * spans 0 to 10.
     */
    private int maxValue;

    // value used for change zoom in JSlider
    private int lastValueSlider = MIN_VALUE;

    /**
     * Navigation is reached through this board on every use, via getNav.
     */
    private final Graphboard graphboard;

    /**
     * Graph board pan and zoom palette 
     * @param fviz the current visualization
     */
    public PanAndZoomControllerUI(Graphboard fviz) {
        graphboard = fviz;
        vertical = true;
        // Order matters: layoutButton creates zoomPanel and panPanel, which zoomLayout (and so
        // updateLayout) relies on, and listeners are attached only after all widgets are
        // configured.
        setButtonIcons();
        setButtonBorder();
        setupJSlider();
        layoutButton();
        addButtonAction();
    }

    /**
     * Update the layout based on the current status.
     */
    public void updateLayout() {
        // Only the outer axis and the zoom group are rebuilt here; the pan cross keeps the
        // arrangement made once in panLayout.
        setLayout(new BoxLayout(this, vertical ? BoxLayout.Y_AXIS
                : BoxLayout.X_AXIS));

        zoomLayout();
    }

    /**
     * Set the orientation of this palette.
     * @param flag true if vertical, false if horizontal.
     */
    public void setVertical(boolean flag) {
        // Only stores the flag; the palette is not rearranged until updateLayout is called.
        vertical = flag;
    }

    /**
     * load the image of icons on buttons
     */
    private void setButtonIcons() {
        setButtonIcon(UP);
        setButtonIcon(DOWN);
        setButtonIcon(LEFT);
        setButtonIcon(RIGHT);
        setButtonIcon(RESTORE);
        setButtonIcon(ZOOMIN);
        setButtonIcon(ZOOMOUT);

        upBtn.setToolTipText(PaletteInternationalization.UiBundle.getString("up"));
        downBtn.setToolTipText(PaletteInternationalization.UiBundle.getString("down"));
        leftBtn.setToolTipText(PaletteInternationalization.UiBundle.getString("left"));
        rightBtn.setToolTipText(PaletteInternationalization.UiBundle.getString("right"));
        restoreBtn.setToolTipText(PaletteInternationalization.UiBundle.getString("restore"));
        zoominBtn.setToolTipText(PaletteInternationalization.UiBundle.getString("zoomin"));
        zoomoutBtn.setToolTipText(PaletteInternationalization.UiBundle.getString("zoomout"));
    }

    /**
     * set the border for all buttons.
     */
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
     * load the icon for button
     * @param name the icon file name
     */
    private void setButtonIcon(String name) {
        URL file;
        // The icon name is appended to a fixed absolute classpath folder, so every icon must live
        // in that resource directory.
        file = getClass().getResource("/com/qualara/vis/graphboard/palette/resource/" + name);

        Image img = Toolkit.getDefaultToolkit().createImage(file);
        ImageIcon icon = new ImageIcon(img);

        // The file name picks the button; a name matching none of the constants loads an image
        // that no button receives.
        if (UP.equals(name)) {
            upBtn.setIcon(icon);
        } else if (DOWN.equals(name)) {
            downBtn.setIcon(icon);
        } else if (LEFT.equals(name)) {
            leftBtn.setIcon(icon);
        } else if (RIGHT.equals(name)) {
            rightBtn.setIcon(icon);
        } else if (RESTORE.equals(name)) {
            restoreBtn.setIcon(icon);
        } else if (ZOOMIN.equals(name)) {
            zoominBtn.setIcon(icon);
        } else if (ZOOMOUT.equals(name)) {
            zoomoutBtn.setIcon(icon);
        }
    }

    /**
     * Add buttons and JSlider to the layout;
     */
    private void layoutButton() {
        setOpaque(false);

        panPanel = new JPanel();
        zoomPanel = new JPanel();
        panPanel.setOpaque(false);
        zoomPanel.setOpaque(false);

        panLayout();
        zoomLayout();

        // The constructor sets vertical to true before this runs, so the first layout is always a
        // top-to-bottom column.
        setLayout(new BoxLayout(this, vertical ? BoxLayout.Y_AXIS
                : BoxLayout.X_AXIS));

        add(panPanel);
        add(zoomPanel);

        // These alignments are set once for the start orientation; updateLayout does not revisit
        // them.
        if (vertical) {
            panPanel.setAlignmentX(CENTER_ALIGNMENT);
            zoomPanel.setAlignmentX(CENTER_ALIGNMENT);
        } else {
            panPanel.setAlignmentY(CENTER_ALIGNMENT);
            zoomPanel.setAlignmentY(CENTER_ALIGNMENT);
        }
    }

    /**
     * arrange the pan buttons
     */
    private void panLayout() {
        // add buttons to the panPanel
        panPanel.setLayout(new BoxLayout(panPanel, BoxLayout.X_AXIS));
        // Inner column of up, restore and down, placed between left and right to form a cross with
        // restore in the middle.
        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder());
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        panel.add(upBtn);
	panel.add(restoreBtn);
        panel.add(downBtn);
	panel.setOpaque(false);
        panPanel.add(leftBtn);
        panPanel.add(panel);
        panPanel.add(rightBtn);
        leftBtn.setAlignmentY(CENTER_ALIGNMENT);
        panel.setAlignmentY(CENTER_ALIGNMENT);
        rightBtn.setAlignmentY(CENTER_ALIGNMENT);
    }

    /**
     * arrange the zoom buttons and JSlider
     */
    private void zoomLayout() {
        // A vertical JSlider shows its maximum at the top, so zoom-in goes above the slider; in
        // the horizontal branch zoom-in goes on the right, where the maximum is.
        if (vertical) {
            zoomPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
            zoomJSlider.setOrientation(JSlider.VERTICAL);
            zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.Y_AXIS));
            // Clears the previous children so the buttons and slider can be re-added in the order
            // for the new orientation.
            zoomPanel.removeAll();

            zoomPanel.add(zoominBtn);
            zoomPanel.add(zoomJSlider);
            zoomPanel.add(zoomoutBtn);
            zoominBtn.setAlignmentX(CENTER_ALIGNMENT);
            zoomJSlider.setAlignmentX(CENTER_ALIGNMENT);
            zoomoutBtn.setAlignmentX(CENTER_ALIGNMENT);
        } else {
            zoomPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
            zoomJSlider.setOrientation(JSlider.HORIZONTAL);
            zoomPanel.setLayout(new BoxLayout(zoomPanel, BoxLayout.X_AXIS));
            zoomPanel.removeAll();

            zoomPanel.add(zoomoutBtn);
            zoomPanel.add(zoomJSlider);
            zoomPanel.add(zoominBtn);
            zoomoutBtn.setAlignmentY(CENTER_ALIGNMENT);
            zoomJSlider.setAlignmentY(CENTER_ALIGNMENT);
            zoominBtn.setAlignmentY(CENTER_ALIGNMENT);
        }

        // Re-lays out the rebuilt zoom group right away, since its children and layout were just
        // replaced.
        zoomPanel.validate();
    }

    /**
     * Add the action lisenter to the buttons.
     */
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
                // Returning the slider to 0 goes through the change listener below, so
                // lastValueSlider is reset along with it.
                zoomJSlider.setValue(0);
            }
        });

        zoomJSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                
		// Values while the knob is still being dragged are skipped; only the final value counts.
		// Example: lastValueSlider 3 and new value 5 give zoomBy(nav, 2), then lastValueSlider
		// becomes 5.
		if (!source.getValueIsAdjusting()) {
                    int value = source.getValue();
                    ComponentNavigation visNav = getNav();
                    PanAndZoomController.zoomBy(visNav,
                            value - lastValueSlider);
                    lastValueSlider = value;
                } 
            }
        });
        
        zoomJSlider.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // Rotating the wheel away from the user gives a negative rotation, so negating it
                // makes that direction zoom in one step per notch. setValue clamps to 0..10, so at
                // 10 a further notch changes nothing and fires no event.
                int off = -e.getWheelRotation();
                zoomJSlider.setValue(lastValueSlider + off);
            }
        });

        zoominBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Zooming is done by moving the slider, so the change listener stays the single
                // place where zoomBy is called and lastValueSlider is updated.
                zoomJSlider.setValue(lastValueSlider + 1);
            }
        });

        zoomoutBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                zoomJSlider.setValue(lastValueSlider - 1);
            }
        });
    }

    /**
     * set up attributes for zoomJSlider
     */
    private void setupJSlider() {
        // With min 0 and max 10 the slider holds eleven positions, each one zoom step apart.
        maxValue = 10;
        zoomJSlider.setMinimum(MIN_VALUE);
        zoomJSlider.setMaximum(maxValue);
        zoomJSlider.setValue(MIN_VALUE);
        zoomJSlider.setCursor(new Cursor(Cursor.HAND_CURSOR));
        zoomJSlider.setOpaque(false);
        zoomJSlider.setMinorTickSpacing(1);
        zoomJSlider.setPaintTicks(true);
        // Minor ticks every 1 with snapping make a released drag settle on a whole step, matching
        // the one-step button and wheel moves.
        zoomJSlider.setSnapToTicks(true);
    }

    /**
     * check whether this palette is vertical or not.
     * @return true if vertical, false if horizontal.
     */
    public boolean isVertical() {
        return vertical;
    }

    /**
     * Process the upBtn action for pan
     */
    public void upActionPerformed() {
		// Up adds SPACE to y, so (5,5) becomes (5,25); down subtracts it instead.
		Point p = getNav().getOffset();
		getNav().setOffset(new Point(p.x, p.y + SPACE));
    }

    /**
     * Process the downBtn action for pan
     */
    public void downActionPerformed() {
		Point p = getNav().getOffset();
		getNav().setOffset(new Point(p.x, p.y - SPACE));
    }

    /**
     * Process the rightBtn action for pan
     */
    public void rightActionPerformed() {
		// Right lowers x by SPACE and left raises it, so (5,5) becomes (-15,5) after a right
		// click.
		Point p = getNav().getOffset();
		getNav().setOffset(new Point(p.x - SPACE, p.y));
    }

    /**
     * Process the leftBtn action for pan
     */
    public void leftActionPerformed() {
		Point p = getNav().getOffset();
		getNav().setOffset(new Point(p.x + SPACE, p.y));
    }
    
    /**
     * Process the restoreBtn action for zoom.
     */
    public void restoreActionPerformed()
    {
        // Sets an absolute zoom of 1.0 rather than a relative step; the pan offset is left as it
        // is.
        PanAndZoomController.zoomTo(getNav(),1.0);
    }
    
	private ComponentNavigation getNav() {
		// The navigation is fetched fresh on each call instead of being stored, so these actions
		// act on whatever visualization component the board holds at that moment.
		return graphboard.getVisualizationComponent().getNavigation();
	}

}
