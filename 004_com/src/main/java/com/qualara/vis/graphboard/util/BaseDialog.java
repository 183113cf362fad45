package com.qualara.vis.graphboard.util;

import com.qualara.uitools.dialogs.ResizeConstrainer;

import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A base <tt>Dialog</tt> class to extend and get items such as <tt>ResizeConstrainer</tt>.
 */
public class BaseDialog extends JDialog {
    private ResizeConstrainer mResizeConstrainer = null;

    /**
     * Create a modal or non-modal "Owned/Child" dialog.
     *
     * @param aParent
     *            Recommended to pass in the application "root" or other dialogs
     * @param title
     *            The dialog title
     * @param modal
     *            Whether dialog is modal
     */
    public BaseDialog(Frame aParent, String title, boolean modal) {
        super(aParent, title, modal);
    }

    /**
     * Create a modal or non-modal "Owned/Child" dialog.
     *
     * @param aParent
     *            Recommended to pass in the application "root" or other dialogs
     * @param modal
     *            Whether dialog is modal
     */
    public BaseDialog(Frame aParent, boolean modal) {
        super(aParent, null, modal);
    }

    /**
     * @see java.awt.Window#pack()
     */
    @Override
    public void pack() {
        // The constrainer is taken off while packing so the resize pack makes is not checked
        // against the old minimum; on the first pack it may still be null.
        removeComponentListener(mResizeConstrainer);// temporarily remove the resize constrainer on getting packed.

        super.pack();

        // Calling getSizeConstraints here creates the constrainer on first use, so the listener
        // re-added below is never null after the first pack.
        Dimension sizeConstraints = getSizeConstraints();
        Dimension size = getSize();

        // adjust the size only if the existing size is smaller than the constraint.
        size.width = (size.width > sizeConstraints.width) ? size.width : sizeConstraints.width;
        size.height = (size.height > sizeConstraints.height) ? size.height : sizeConstraints.height;

        // The constraint is only raised to at least the packed size; the window's own size set by
        // pack is not changed here.
        setSizeConstraints(size);// set the size constraints

        // Added back after every pack; this relies on removeComponentListener having taken the
        // earlier copy off, so only one copy stays registered.
        addComponentListener(mResizeConstrainer);// re-add the resize constrainer back
    }

    /**
     * Get the size constraints in the dialog.
     *
     * @return Dimension
     *         The size constraints for the dialog.
     */
    public Dimension getSizeConstraints() {
        if (mResizeConstrainer == null) {
            mResizeConstrainer = new ResizeConstrainer(this, new Dimension(0, 0));
        }

        return mResizeConstrainer.getSizeConstraints();
    }

    /**
     * Set size constraints to the dialog. The dialog cannot be resized smaller than the constraints in width and in
     * height. See <code>ResizeConstrainer.setSizeConstraints(Dimension)</code>.
     *
     * @param aDimension
     *            The set of size constraints; So dialog cannot be smaller than this width and height.
     */
    public void setSizeConstraints(Dimension aDimension) {
        // The first call creates the constrainer with the given size; later calls update the same
        // instance so the registered listener stays valid.
        if (mResizeConstrainer == null) {
            mResizeConstrainer = new ResizeConstrainer(this, aDimension);
        } else {
            mResizeConstrainer.setSizeConstraints(aDimension);
        }
    }
}
