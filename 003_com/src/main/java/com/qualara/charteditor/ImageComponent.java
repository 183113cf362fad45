/*
 * A Swing panel that shows the rendered chart image, overlays a filtered highlight image, and
 * paints a tiled background and edge shadows sized from the specification held by the EditorInfo.
 * Callers push images in through setImage, setHighlightImage, drawEmptyImage or drawErrorImage,
 * and paintComponent draws whatever is current. Tooltips appear in a JWindow the panel creates and
 * positions itself. When the panel is a focus cycle root, forward and backward focus moves become
 * selection events sent to the editor's event scheduler.
 */
package com.qualara.charteditor;

import com.qualara.charteditor.events.KeystrokeSelectEvent;
import com.qualara.charteditor.util.ResUtil;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.TexturePaint;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;

import javax.accessibility.AccessibleContext;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.JWindow;

public class ImageComponent extends JPanel {

	// 这是普通渲染出来的图片
    BufferedImage   mImg                 = null;

    // 这是赋予了高亮属性的图片
    BufferedImage   mHighlightImg        = null;

    /**
     * Filtered copy of mHighlightImg in which pixels matching the filter mask become transparent;
     * this is what paintComponent overlays, while mHighlightImg keeps the unfiltered source.
     */
    Image           mHighlight           = null;
    /**
     * Stays null when the no-argument constructor is used; painting, tooltip display and focus
     * traversal all read it.
     */
    EditorInfo      mEditInfo            = null;

    // Whether a 24 bit image is used.
    boolean         mUse24BitImage       = false;

    // 鼠标提示信息
    protected Point  mTooltipLocation         = null;
    /**
     * mTooltipLocation is an offset from the panel's top-left corner; the tooltip and its window
     * are created on first show and reused after that.
     */
    protected JToolTip mToolTip            = null;
    protected JWindow mTipWindow = null;

    /**
     * One background texture shared by every instance, built once when the class loads.
     */
    protected static TexturePaint sBkndPaint = null;

    static {

        // 背景
        final BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
        // The tile is filled with the system control colour first, so areas the pattern image
        // leaves transparent show that colour.
        final Graphics2D g = img.createGraphics();
        g.setColor(SystemColor.control);
        g.fillRect(0, 0, 32, 32);

        // 在背景上画出背景图案
        final ImageIcon icon = new ImageIcon(ResUtil.getImageResource("bknd_pat.gif"));
        final Image img2 = icon.getImage();
        g.drawImage(img2, null, null);

        // The anchor rectangle takes the icon's size, not the 32-pixel tile's, so TexturePaint
        // scales the whole tile into cells of that size; with a 16 by 16 icon each cell shows the
        // tile at half scale.
        final Rectangle r = new Rectangle(0, 0, icon.getIconWidth(), icon.getIconHeight());
        sBkndPaint = new TexturePaint(img, r);

    }


    public ImageComponent(final EditorInfo edit) {
        this();
        mEditInfo = edit;

        // Being a focus cycle root is what sends transferFocus and transferFocusBackward down the
        // selection-event path below.
        setFocusCycleRoot(true);
    }


    public ImageComponent() {
        setLayout(null);
    }


    /**
     * @param img  java.awt.image.BufferedImage
     */
    public void setImage(final BufferedImage img) {
        mImg = img;
        if (isFocusable()) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(this);
        }

    }


    /**
     * @return  java.awt.image.BufferedImage
     */
    public BufferedImage getImage() {
        return mImg;
    }


    /**
     * @param img  java.awt.image.BufferedImage
     */
    public void setHighlightImage(final BufferedImage img) {
        // Both fields are cleared first, so passing null removes any overlay.
        mHighlight = null;
        mHighlightImg = null;
        if (img != null) {
            // Toolkit builds a new Image from the filtered pixel producer, while the source
            // BufferedImage is kept for getHighlightImage.
            final TransparentFilter filter = new TransparentFilter();
            final FilteredImageSource fis = new FilteredImageSource(img.getSource(), filter);
            mHighlight = Toolkit.getDefaultToolkit().createImage(fis);
            mHighlightImg = img;
        }
    }

	/**
	 * 返回高亮图
	 * @return 高亮图
	 */
	public BufferedImage getHighlightImage(){
		return mHighlightImg;
	}

    /**
     * @param g  java.awt.Graphics
     */
    public void paintComponent(java.awt.Graphics g) {
        super.paintComponent(g);

        // The background covers the larger of preferred and actual size in each dimension, so a
        // panel stretched to 800 by 600 around a 500 by 400 chart is tiled all over.
        final Dimension pSize = getPreferredSize();
        final Dimension cSize = getSize();
        final int w = Math.max(pSize.width, cSize.width);
        final int h = Math.max(pSize.height, cSize.height);

        final Graphics2D g2d = (Graphics2D) g;
        final Paint oldpaint = g2d.getPaint();
        g2d.setPaint(sBkndPaint);
        g2d.fillRect(0, 0, w, h);
        g2d.setPaint(oldpaint);

        // Shadows follow the specification's output size rather than mImg's size, so the
        // EditorInfo must hold a Visualization with a specification whenever the panel paints.
        final Dimension dim = mEditInfo.getVisualizationSpecification().getOutputSize();
        drawShadows(g2d, dim.width, dim.height);

        if (mImg != null) {
            g.drawImage(mImg, 0, 0, null);
        }

        if (mHighlight != null) {
            g.drawImage(mHighlight, 0, 0, null);
        }
    }


    /** set mUse24BitImage
     * @param use24BitImage boolean
     */
    public void setUse24BitImage(boolean use24BitImage) {
    	mUse24BitImage = use24BitImage;
    }

    /**
     * @return mUse24BitImage boolean
     */
    public boolean getUse24BitImage() {
    	return mUse24BitImage;
    }


    /**
     * Create a chart image to store the error message.
     *
     * @param sz
     */
    public void drawEmptyImage(final Dimension sz) {

    	// The image is made from the panel's graphics configuration, which needs the panel to be
    	// in a displayable hierarchy.
    	BufferedImage img = getGraphicsConfiguration().createCompatibleImage(sz.width, sz.height);
        final Graphics2D g = img.createGraphics();
        g.setPaint(SystemColor.white);
        g.fillRect(0, 0, sz.width, sz.height);

        g.setPaint(SystemColor.red);
        // A red cross joins opposite corners, inset by one pixel so both ends lie inside the
        // image.
        g.drawLine(0, 0, sz.width - 1, sz.height - 1);
        g.drawLine(0, sz.height - 1, sz.width - 1, 0);

        g.setPaint(SystemColor.black);
        g.drawRect(0, 0, sz.width - 1, sz.height - 1);
        // The text starts 175 pixels left of centre and 6 pixels above the bottom edge; for a
        // 400-pixel-wide image it starts at x = 25.
        g.drawString("Error. Please save XML and e-mail to chart-feedback@mail.example", sz.width / 2 - 175, sz.height - 6);

        // Unlike drawErrorImage, the highlight image is left as it was.
        mImg = img;

    }


    /**
     * Does the chart have a solid outside frame.
     */
    public boolean hasSolidOuterFrame() {

        boolean hasSolidOuterFrame = false;
        final VisualizationSpecification spec = mEditInfo.getVisualizationSpecification();

        // Do we have a thick outer frame?....
        final String id = "";

        // The result is true only when a style exists for the id above and carries a colour.
        final StyleSpecification style = spec.getStyle(id);

        if (style != null) {
            final Color color = style.getColor();
            if (color != null) {
                // Any style colour that is not fully transparent counts as a solid outer frame.
                if (color.getAlpha() != 0) {
                    hasSolidOuterFrame = true;
                }
            }
        }

        return hasSolidOuterFrame;
    }


    /**
     * Gets the location of the tooltip.
     */
    public Point getToolTipLocation(final MouseEvent e) {
        // The event is ignored and the stored point is returned; a null point is the JComponent
        // convention for a default position.
        return mTooltipLocation;
    }


    /**
     * Sets the location of the tooltip.
     */
    public void setToolTipLocation(final Point p) {
        mTooltipLocation = p;
    }


    /**
     * Sets the tool tip text.
     */
    public void setToolTipText(final String text) {
        final String oldText = getToolTipText();
        // Writes the property that getToolTipText reads, skipping the superclass setter and its
        // ToolTipManager registration; the panel's own window shows the text instead.
        putClientProperty("ToolTipText", text);
        if (text != null) {
            // Going from no text to some text opens the window, then re-adds the tooltip and
            // repacks, since showTipWindow packs only when it first builds the window.
            if (oldText == null) {
                showTipWindow();
                if (mTipWindow != null) {
                    mTipWindow.getContentPane().add(mToolTip, BorderLayout.CENTER);
                    mTipWindow.invalidate();
                    mTipWindow.pack();
                    mTipWindow.validate();
                }
            } else if (mToolTip != null) {
                mToolTip.setTipText(text);
                if (mTipWindow != null) {
                    mTipWindow.pack();
                }
            }
        } else {
            // Null text hides the window but keeps it and the tooltip for reuse.
            hideTipWindow();
        }
    }


    /**
     * Shows the tooltip.
     */
    public void showTipWindow() {
        // Nothing is shown until both a text and a location have been set.
        if (getToolTipText() == null || mTooltipLocation == null) {
            return;
        }
        final String tipText = getToolTipText();
        if (tipText == null) {
            return;
        } else {
            if (mToolTip == null) {
                mToolTip = createToolTip();
            }
            mToolTip.setTipText(tipText);
            if (mTipWindow == null) {
                mTipWindow = new JWindow(mEditInfo.getFrame());
                mTipWindow.getContentPane().add(mToolTip, BorderLayout.CENTER);
                mTipWindow.invalidate();
                mTipWindow.pack();
            }

            // The panel must be showing for getLocationOnScreen; a panel at screen (100, 200) with
            // offset (30, 40) puts the window at (130, 240).
            final Point spot = getLocationOnScreen();

            spot.x += mTooltipLocation.x;
            spot.y += mTooltipLocation.y;

            mTipWindow.setLocation(spot);
            mTipWindow.setVisible(true);
        }
    }


    /**
     * Turns the tooltip off.
     */
    public void hideTipWindow() {
        if (mTipWindow != null) {
            mTipWindow.setVisible(false);
        }
    }

	/**
	 * Overridden for traversal.
	 */
    public void transferFocus() {
        if (isFocusCycleRoot()) {
            // Instead of moving focus, forward traversal sends a selection event with id 2 to the
            // EditorInfo's event scheduler, which must already be set.
            mEditInfo.getEventScheduler().actionPerformed(new KeystrokeSelectEvent(this, 2, "selectRight"));
        } else {
            super.transferFocus();
        }
    }


    /**
     * Overridden for traversal.
     */
    public void transferFocusBackward() {
        if (isFocusCycleRoot()) {
            // Backward traversal does the same with id 3.
            mEditInfo.getEventScheduler().actionPerformed(new KeystrokeSelectEvent(this, 3, "selectLeft"));
        } else {
            super.transferFocusBackward();
        }
    }


    /**
     * Overridden for traversal.
     */
    public void transferFocusUpCycle() {
        super.transferFocusUpCycle();
    }


    /**
     * Overridden for traversal.
     */
    public void transferFocusDownCycle() {
        super.transferFocusDownCycle();
    }


    public void drawErrorImage(final String error, final Dimension sz) {

    	BufferedImage img = getGraphicsConfiguration().createCompatibleImage(sz.width, sz.height);
        final Graphics2D g = img.createGraphics();
        g.setPaint(SystemColor.white);
        g.fillRect(0, 0, sz.width, sz.height);

        g.setPaint(SystemColor.red);
        g.drawString(error, 10, 20);

        mImg = img;

        // Clearing this makes getHighlightImage return null after an error image.
        mHighlightImg = null;
    }


    /**
     * Returns the accessible context of a plain label.
     */
    public AccessibleContext getAccessibleContext() {

        // Each call builds a new label and returns that label's context, so successive calls give
        // different objects.
        final JLabel l = new JLabel();
        return l.getAccessibleContext();
    }


    /**
     * Draws the shadows at the right and bottom edges of the image.
     *
     * @param g       The graphic context.
     * @param width   The width of the image.
     * @param height  The height of the image.
     */
    protected void drawShadows(final Graphics2D g, final int width, final int height) {

        // Both strips are 2 pixels thick, lie just outside the image and overlap at the corner;
        // for a 300 by 200 image they cover x 300 to 301 over y 0 to 201, and y 200 to 201 over x
        // 0 to 301.
        final Paint oldPaint = g.getPaint();
        g.setPaint(SystemColor.controlDkShadow);

        // right
        g.fillRect(width, 0, 2, height + 2);

        // bottom
        g.fillRect(0, height, width + 2, 2);
        g.setPaint(oldPaint);
    }


    class TransparentFilter extends RGBImageFilter {

    	// 默认掩码为浅灰色
        protected int rgbMask = 0xc0c0c0;
        public TransparentFilter() {
            this(0xc0c0c0);
        }
        public TransparentFilter(final int mask) {
            rgbMask = mask;
            // filterRGB ignores x and y, so palette images can be filtered by rewriting their
            // colour table instead of every pixel.
            canFilterIndexColorModel = true;
        }
        public int filterRGB(final int x, final int y, final int rgb) {
            // Alpha lies outside the mask, so only colour bits are tested: 0xFFE0E0E0 & 0xC0C0C0
            // equals the mask and becomes transparent, while 0xFF808080 gives 0x808080 and is
            // kept.
            return (((rgb & rgbMask) == rgbMask) ? 0x00ffffff : rgb);
        }
    }
}
