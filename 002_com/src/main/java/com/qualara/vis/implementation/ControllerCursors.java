/*
 * Holds the controllers' custom cursors as static fields, filled once by loadCustomCursors from
 * image resources beside this class. The getters only return these fields, so each returns null
 * before loading or when its image resource is absent.
 */
package com.qualara.vis.implementation;

import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DragSource;
import java.net.URL;

public class ControllerCursors {

    /**
     * Guards against loading twice; it is set after the first attempt even if some images were
     * missing, so those cursors stay null.
     */
    private static boolean isCustomCursorsLoaded = false;
    private static Cursor band;
    private static Cursor edit;
    private static Cursor rectangle;
    private static Cursor wand;

    public static Cursor getBandCursor() {
        return band;
    }

    public static Cursor getEditCursor() {
        return edit;
    }

    public static Cursor getRectangleCursor() {
        return rectangle;
    }

    public static Cursor getWandCursor() {
        return wand;
    }

    /**
     * The platform's no-drop cursor, shown while a drag is outside the area where it may end.
     */
    public static Cursor getNoDropCursor() {
        // Not one of the custom cursors, so it is available without loading.
        return DragSource.DefaultMoveNoDrop;
    }

    public static void loadCustomCursors() {
        if (isCustomCursorsLoaded)
            return;

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The relative path resolves against this class's package.
        URL resource = ControllerCursors.class.getResource("resource/cursor_band.png");
        if (resource != null) {
            Image image = toolkit.createImage(resource);
            // The hotspot is the image's top-left corner, so that corner is the click point.
            band = toolkit.createCustomCursor(image, new Point(0, 0), "BAND");
        }
        resource = ControllerCursors.class.getResource("resource/cursor_edit.png");
        if (resource != null) {
            Image image = toolkit.createImage(resource);
            edit = toolkit.createCustomCursor(image, new Point(0, 0), "EDIT");
        }
        resource = ControllerCursors.class.getResource("resource/cursor_region.png");
        if (resource != null) {
            Image image = toolkit.createImage(resource);
            rectangle = toolkit.createCustomCursor(image, new Point(0, 0), "REGION");
        }
        resource = ControllerCursors.class.getResource("resource/cursor_wand.png");
        if (resource != null) {
            Image image = toolkit.createImage(resource);
            wand = toolkit.createCustomCursor(image, new Point(0, 0), "WAND");
        }
        isCustomCursorsLoaded = true;
    }
}
