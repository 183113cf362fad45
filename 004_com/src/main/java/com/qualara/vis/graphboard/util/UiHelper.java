package com.qualara.vis.graphboard.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.IllegalComponentStateException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;
import javax.swing.PopupFactory;
import javax.swing.UIManager;

/**
 * A collection of UI helper functions.
 */
public class UiHelper {
    public static final PopupFactory factory = PopupFactory.getSharedInstance();
    /**
     * This is the pixel margin kept between a placed window and the boundary edge, and the offset
     * used when centring.
     */
    public static final int GAP = 5;
    private final static String SHIFT_FOCUS_LEFT = "shiftLeft";
    private final static String SHIFT_FOCUS_UP = "shiftUp";
    private final static String SHIFT_FOCUS_DOWN = "shiftDown";
    private final static String SHIFT_FOCUS_RIGHT = "shiftRight";
    private static final String ENTER = "enter";
    private static final String ESCAPE = "escape";
    private static final String SPACE = "space";
    private final static KeyStroke LEFT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0);
    private final static KeyStroke RIGHT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0);
    private final static KeyStroke UP_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
    private final static KeyStroke DOWN_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
    private final static KeyStroke TAB_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
    private final static KeyStroke SHIFT_TAB_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_MASK);
    private final static KeyStroke CONTROL_TAB_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_MASK);
    private final static KeyStroke ESCAPE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    private final static KeyStroke ESCAPE_SHIFT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, KeyEvent.SHIFT_MASK);

    private final static KeyStroke ENTER_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    private final static KeyStroke SPACE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, 0);
    /**
     * These actions are shared by all components. Each one acts on the event source, not on a
     * stored component.
     */
    private final static Action LEFT_FOCUS_ACTION = new LeftFocusAction();
    private final static Action RIGHT_FOCUS_ACTION = new RightFocusAction();

    /**
     * Sets the dialog in a default location.  The default location is below the component passed in as an anchor.
     * If the dialog size go off the screen it is adjusted so that the entire dialog is always shown.
     *
     * @param anchor - the component which the dialog should be above or below.
     * @param dialog - the dialog component which will be set relative to the anchor passed in.
     */
    public static void setDialogLocation( Component anchor, final Component dialog ) {
        // Only the default screen's size bounds the dialog.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension dialogSize = getSize( dialog );
        final Point location = new Point();

        try {
            // This throws IllegalComponentStateException when the anchor is not showing, which
            // leads to the centred fallback.
            location.setLocation( anchor.getLocationOnScreen() );
            location.y += anchor.getHeight();
            adjustLocationForScreenEdge( location, dialogSize, screenSize );
            dialog.setLocation( location );
        } catch ( final IllegalComponentStateException _exc ) {
            // The anchor is not showing on screen, so center the dialog on the screen instead.
            dialog.setLocation( ((screenSize.width - dialogSize.width) / 2) - GAP, ((screenSize.height - dialogSize.height) / 2) - GAP );
        }
    }

    /**
     * Returns the size of the component passed in.
     *
     * @param component - the component for which the function will determine it's size.
     * @return Dimension defining the width and height
     */
    private static Dimension getSize( final Component component )

    {
        Dimension size = component.getSize();

        // A size of 0x0 means the component has not been laid out yet, so its preferred size is
        // used instead.
        if ( size.width == 0 && size.height == 0 )
            size = component.getPreferredSize();

        return size;
    }

    /**
     * Recalculates the location of the component passed in so that it stays on the screen for which it's used.
     *
     * @param location   - the point (location of the component) to check for the screen boundary
     * @param size       - the size of the component for which the function will need to adjust
     * @param screenSize - the screen boundry (width and height)
     * @return - whether the function adjusted the location parameter.
     */
    private static boolean adjustLocationForScreenEdge( final Point location, final Dimension size, final Dimension screenSize )

    {
        // Only right and bottom overflow are corrected, leaving a GAP margin. For example, with a
        // boundary of 1280, x=1000 and width 400, x becomes 875. A component larger than the
        // boundary gets a negative coordinate.
        boolean adjusted = false;

        if ( location.x + size.width > screenSize.width ) {
            location.x = screenSize.width - (size.width + GAP);
            adjusted = true;
        }

        if ( location.y + size.height > screenSize.height ) {
            location.y = screenSize.height - (size.height + GAP);
            adjusted = true;
        }

        return adjusted;
    }

    public static void addLeftShiftKeyboardNaviagation( final JComponent component, final boolean arrows ) {
        if ( arrows ) {
            // Both keystrokes map to the same action key, so calling this with each flag binds
            // both keystrokes.
            getInputMap( component ).put( LEFT_KEY_STROKE, SHIFT_FOCUS_LEFT );
        } else {
            getInputMap( component ).put( SHIFT_TAB_KEY_STROKE, SHIFT_FOCUS_LEFT );
        }
        component.getActionMap().put( SHIFT_FOCUS_LEFT, LEFT_FOCUS_ACTION );
    }

    public static void addRightShiftAsCtrlTab( final JComponent component ) {
        // Ctrl+Tab moves focus forward using the shared right-focus action.
        getInputMap( component ).put( CONTROL_TAB_KEY_STROKE, SHIFT_FOCUS_RIGHT );
        component.getActionMap().put( SHIFT_FOCUS_RIGHT, RIGHT_FOCUS_ACTION );
    }


    public static void addRightShiftKeyboardNaviagation( final JComponent component, final boolean arrows ) {
        if ( arrows ) {
            getInputMap( component ).put( RIGHT_KEY_STROKE, SHIFT_FOCUS_RIGHT );
        } else {
            getInputMap( component ).put( TAB_KEY_STROKE, SHIFT_FOCUS_RIGHT );
        }
        component.getActionMap().put( SHIFT_FOCUS_RIGHT, RIGHT_FOCUS_ACTION );
    }

    /**
     * This only binds the keystroke. The caller must put an action into the action map under the
     * returned key.
     */
    public static String addDownKeyToInputMap( final JComponent component ) {
        getInputMap( component ).put( DOWN_KEY_STROKE, SHIFT_FOCUS_DOWN );
        return SHIFT_FOCUS_DOWN;
    }

    private static InputMap getInputMap( final JComponent component ) {
        // This is the WHEN_FOCUSED map, so these bindings fire only while the component itself has
        // focus.
        return component.getInputMap();
    }

    public static String addUpKeyToInputMap( final JComponent component ) {
        getInputMap( component ).put( UP_KEY_STROKE, SHIFT_FOCUS_UP );
        return SHIFT_FOCUS_UP;
    }

    public static String addLeftKeyToInputMap( final JComponent component ) {
        getInputMap( component ).put( LEFT_KEY_STROKE, SHIFT_FOCUS_LEFT );
        return SHIFT_FOCUS_LEFT;
    }

    public static String addRightKeyToInputMap( final JComponent component ) {
        getInputMap( component ).put( RIGHT_KEY_STROKE, SHIFT_FOCUS_RIGHT );
        return SHIFT_FOCUS_RIGHT;
    }

    public static String addEscapeKeyToInputMap( final JComponent component, final boolean shiftModifier ) {
        if ( shiftModifier ) {
            // Shift+Escape is bound in addition to plain Escape, never instead of it.
            getInputMap( component ).put( ESCAPE_SHIFT_KEY_STROKE, ESCAPE );
        }
        getInputMap( component ).put( ESCAPE_KEY_STROKE, ESCAPE );
        return ESCAPE;
    }

    public static String addEnterKeyToInputMap( final JComponent component ) {
        getInputMap( component ).put( ENTER_KEY_STROKE, ENTER );
        return ENTER;
    }

    public static String addSpaceKeyToInputMap( final JComponent component ) {
        getInputMap( component ).put( SPACE_KEY_STROKE, SPACE );
        return SPACE;
    }

    public static void addEnterKeyToToggleButton( final AbstractButton button ) {
        // Enter toggles the button and then invokes its Action.
        button.getActionMap().put( addEnterKeyToInputMap( button ), new ToggleSelectionAction( button ) );
    }

    public static void setAbsoluteBoundsOnDialog( final JComponent anchor, final JDialog dialog, final JComponent size ) {

        /// FIRST make a potential dialog location below the anchor.
        final Dimension dialogSize = dialog.getPreferredSize();
        int xComponent;
        int yComponent;

        /**
         * Attempt to find the anchor component on the screen.  If we can't then set it to the center.
         */
        try {
            /// Below the lower-right corner of the anchor, dialog horizontally centered on that corner
            final Point location = anchor.getLocationOnScreen();
            final Dimension componentSize = anchor.getSize();
            // This centres the dialog horizontally on the anchor's right edge. For example, an
            // anchor at x=100 with width 50 and a dialog 200 wide gives x=50.
            xComponent = location.x + componentSize.width - (dialogSize.width / 2);
            yComponent = location.y + componentSize.height;

            /// SECOND make the boundary from the lower-right corner of the size component
            final Point ulc = size.getLocationOnScreen();
            final Dimension s = size.getSize();
            // Despite the name, this is the screen position of the lower-right corner of the size
            // component, used as the boundary.
            final Dimension screenSize = new Dimension( ulc.x + s.width, ulc.y + s.height );

            /// THIRD Check whether the dialog size will fit within the boundary at the selected location
            final Point dialogLocation = new Point( xComponent, yComponent );
            // The location is clamped only against the right and bottom of that boundary.
            adjustLocationForScreenEdge( dialogLocation, dialogSize, screenSize );
            xComponent = dialogLocation.x;
            yComponent = dialogLocation.y;

            /// Last, set the location and the preferred size as the bounds
            dialog.setBounds( xComponent, yComponent, dialogSize.width, dialogSize.height );
        } catch ( final IllegalComponentStateException _ice ) {
            /**
             * A component is not showing on the screen, so center the dialog on the screen.
             */
            final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // The dialog is centred on the screen, shifted up and left by GAP. Only the location
            // is set here, not the size.
            xComponent = ((screenSize.width - dialogSize.width) / 2) - GAP;
            yComponent = ((screenSize.height - dialogSize.height) / 2) - GAP;

            dialog.setLocation( xComponent, yComponent );
        }
    }

    public static void setAbsoluteBoundsOnComponentOnJLayeredPane( final JComponent anchor, final JComponent component ) {
        ///Place the component below the anchor, with bounds relative to its layered pane or root container.
        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Component layeredPane = getLayeredPaneOrRootContainer( component );
        // This call is outside the try, so the component's container must already be showing.
        final Point layeredPaneLocation = layeredPane.getLocationOnScreen();
        final Dimension glassPaneSize = layeredPane.getSize();
        final Dimension size = component.getPreferredSize();
        int componentX;
        int componentY;
        // The pane's size is turned into the screen position of its lower-right corner, which is
        // used as the boundary.
        glassPaneSize.width += layeredPaneLocation.x;
        glassPaneSize.height += layeredPaneLocation.y;
        try {
            /// FIRST make a potential component location just below the anchor
            final Point location = anchor.getLocationOnScreen();
            location.y += anchor.getHeight();
            componentX = location.x;
            componentY = location.y;

            /// SECOND, Check whether the component size will fit within the layered pane at the selected location
            final Point dialogLocation = new Point( componentX, componentY );
            // The clamped screen position is converted to pane coordinates by subtracting the
            // pane's screen origin.
            adjustLocationForScreenEdge( dialogLocation, size, glassPaneSize );
            componentX = dialogLocation.x;
            componentY = dialogLocation.y;

            /// THIRD, and last, relative to the JLayeredPane
            component.setBounds( componentX - layeredPaneLocation.x, componentY - layeredPaneLocation.y, size.width, size.height );
        } catch ( final IllegalComponentStateException _ice ) {
            /**
             * The anchor is not showing on the screen, so center the component on the screen.
             */
            componentX = ((screenSize.width - size.width) / 2) - GAP;
            componentY = ((screenSize.height - size.height) / 2) - GAP;

            component.setLocation( componentX, componentY );
        }
    }

    /**
     * Sets up a help button, using the native help button look on Mac OS X Leopard or later with Aqua.
     *
     * @param button
     */
    public static void setupMacHelpButton( final JButton button ) {
        // The client property is always set. Aqua uses it to draw the native round help button.
        button.putClientProperty( "JButton.buttonType", "help" );
        // Aqua is detected only by the look-and-feel class name containing "Aqua".
        boolean isAquaLAF = UIManager.getLookAndFeel().getClass().getName().contains( "Aqua" );

        if ( isMacOS() && isMacOSXLeopardOrLater() && isAquaLAF ) {
            /**
             * Set the button's accessible name to the help button's text,
             * then clear the text, otherwise it will look like ": Help"
             */
            button.getAccessibleContext().setAccessibleName( button.getText() );
            button.setText( "" );
        }
    }

    /**
     * Check if current OS is Mac OS X.
     *
     * @return whether current OS is Mac OS X.
     */
    public static boolean isMacOS() {
        // Matching is on the lowercased "mac os x" prefix of os.name.
        final String os = System.getProperty( "os.name" ).toLowerCase();
        boolean isMac = false;
        if ( os.startsWith( "mac os x" ) ) {
            isMac = true;
        }
        return isMac;
    }

    /**
     * Check if current OS is Mac OS X Leopard or later.
     *
     * @return whether current OS is Mac OS X Leopard or later.
     */
    private static boolean isMacOSXLeopardOrLater() {
        final String os = System.getProperty( "os.name" ).toLowerCase();
        boolean isLeopard = false;
        if ( os.startsWith( "mac os x" ) ) {
            // For example, "10.5.8" gives major 10 and minor 5, which is true; "10.4" is false;
            // "11" gives minor 0, which is true. An empty or non-numeric leading part throws
            // NumberFormatException.
            final String mac_version = System.getProperty( "os.version", "" );
            // Compare major and minor numbers separately, so that e.g. 10.10 counts as later than 10.5
            final String[] parts = mac_version.split( "\\." );
            final int major = Integer.parseInt( parts[0] );
            final int minor = parts.length > 1 ? Integer.parseInt( parts[1] ) : 0;
            if ( major > 10 || (major == 10 && minor >= 5) ) {
                isLeopard = true;
            }
        }
        return isLeopard;
    }

    /**
     * Find the 'LayeredPane' or root container for this component.
     *
     * @param c - the component whose parent will be traversed back until an appropriate layered pane or the root container is found.
     * @return the 'LayeredPane' or root container for this component.
     */
    private static Component getLayeredPaneOrRootContainer( final Component c ) {
        // The search stops at the first JLayeredPane ancestor, or at the topmost container. A null
        // argument returns null.
        if ( null == c || c instanceof JLayeredPane || c.getParent() == null ) {
            return c;
        }
        return getLayeredPaneOrRootContainer( c.getParent() );
    }

    private static class ToggleSelectionAction extends AbstractAction {

        AbstractButton button;

        /**
         * Use this action if the button is both a present and a select menu/button
         * making ENTER key work
         *
         * @param button
         */
        public ToggleSelectionAction( final AbstractButton button ) {
            this.button = button;
        }

        @Override
		public void actionPerformed( final ActionEvent e ) {
            // The selection flips before the action runs, so the action sees the new state. The
            // button must have an Action set.
            button.setSelected( !button.isSelected() );
            final ActionEvent evt = new ActionEvent( button, 1, button.getActionCommand() );
            button.getAction().actionPerformed( evt );
        }

    }

    private static class RightFocusAction extends AbstractAction {

        RightFocusAction() {
            super( "Move Focus Right" );
        }

        /**
         * Focus moves to the next component in focus traversal order.
         */
        @Override
		public void actionPerformed( final ActionEvent ae ) {
            ((Component) ae.getSource()).transferFocus();
        }
    }

    private static class LeftFocusAction extends AbstractAction {

        LeftFocusAction() {
            super( "Move Focus Left" );
        }

        /**
         * Focus moves to the previous component in focus traversal order.
         */
        @Override
		public void actionPerformed( final ActionEvent ae ) {
            ((Component) ae.getSource()).transferFocusBackward();
        }
    }
}
