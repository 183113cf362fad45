package com.qualara.vis.autovis;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * Shows a picture in a plain window in the middle of the screen while the application loads.
 */
public class SplashWindow {
    private static JWindow window;

    /**
     * Shows the picture; does nothing when there is none.
     */
    public static void splash(URL image) {
        if (image == null || window != null) {
            return;
        }
        window = new JWindow();
        window.getContentPane().add(new JLabel(new ImageIcon(image)));
        window.pack();
        final Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the window; for example a 400-pixel-wide picture on a 1920-pixel screen is
        // placed at x = 760.
        window.setLocation((screen.width - window.getWidth()) / 2, (screen.height - window.getHeight()) / 2);
        window.setVisible(true);
    }

    /**
     * Runs the main method of the named class, which is loaded only now so that the splash shows
     * while it loads.
     */
    public static void invokeMain(String className, String[] args) {
        try {
            // The arguments are wrapped in an Object array so that invoke passes the whole String
            // array as main's one parameter instead of spreading it.
            Class.forName(className).getMethod("main", String[].class).invoke(null, new Object[]{args});
        } catch (Exception e) {
            final InternalError error = new InternalError("Failed to invoke main method of " + className);
            error.initCause(e);
            throw error;
        }
    }

    public static void disposeSplash() {
        if (window != null) {
            window.dispose();
            // Cleared so that a later splash call can show a new window.
            window = null;
        }
    }
}
