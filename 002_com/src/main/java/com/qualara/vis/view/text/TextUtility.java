package com.qualara.vis.view.text;

import com.qualara.vis.ItemInfo;
import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.processors.GraphicsProcessor;
import com.qualara.vis.util.AString;
import com.qualara.vis.util.DoubleDimension2D;
import com.qualara.vis.util.PositionedText;
import com.qualara.vis.util.TextContext;
import com.qualara.vis.view.styles.LabelLocation;
import com.qualara.vis.view.styles.Style;

import java.awt.Font;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

/**
 * Static helpers place label text relative to a shape; an instance resolves one label location
 * against an automatic fallback and draws with it.
 */
public final class TextUtility {
    public static final float SPACING = 1.0f;
    public static DrawableText createAttachedToShape(String text, Font font, Shape shape, LabelLocation labelLocation, Style style) {
        return createAttachedToShape(new AString(text), font, shape, labelLocation, null, style, MovableTextInfo.FIXED);
    }

    public static DrawableText createAttachedToShape(AString text, Font font, Shape shape, LabelLocation labelLocation, Style style) {
        // The font is set on the whole attributed string so measurement and drawing use it even
        // when the caller's string carries no font.
        text.addAttribute(TextAttribute.FONT, font);
        return createAttachedToShape(text, font, shape, labelLocation, null, style, MovableTextInfo.FIXED);
    }

    /**
     * @param upVector    A vector pointing up , as an array of 2 floats, or <code>null</code> if not needed. This
     *                    is used when the Graphics context or coordinate system is rotated...for instance if the chart is flipped.
     */
    public static DrawableText createAttachedToShape(AString text, Font font, Shape shape, LabelLocation labelLocation, float[] upVector, Style style, MovableTextInfo textInfo) {
        TextContext context = style.createTextContext(shape);
        context.setFont(font);
        // Relative-to-angle locations are mirrored first, so the angle and position read below
        // come from the adjusted location.
        labelLocation = equalize(labelLocation);
        double textAngle = labelLocation.getAngleValue();
        Double positionAngle = labelLocation.makeLocationForPositionedText();
        // The up vector only rotates the position angle; the text angle is left as the location
        // gives it.
        if (upVector != null && upVector.length >= 2 && positionAngle != null) {
            positionAngle = modifyForUpDirection(positionAngle, upVector);
        }
        text.addAttribute(TextAttribute.FONT, font);

        DrawableText result;
        // 500: inside the shape, 700: inside if it fits, otherwise outside
        if (labelLocation.getWhere() == 500 && (textInfo == null || !textInfo.positionMoved())) {
            result = createTextInsideShape(shape, text, font, style, textAngle, positionAngle, context, false);
        } else if (labelLocation.getWhere() == 700) {
            result = createTextInsideShape(shape, text, font, style, textAngle, positionAngle, context, true);
            // With "inside if it fits", a null result means clipped text, so the outside placement
            // is the fallback.
            if (result == null) {
                result = createTextOutsideShape(shape, text, textAngle, positionAngle, context);
            }
        } else {
            result = createTextOutsideShape(shape, text, textAngle, positionAngle, context);
        }
        // Only a non-null result with movable info is marked fixed and connected to its shape.
        if (result != null && textInfo != null) {
            result.setFixed(textInfo.isFixedLocation());
            textInfo.connect(result, shape);
        }
        return result;
    }

    public static Rectangle2D getTextBounds(Font font, AString text, FontRenderContext frc) {
        Rectangle2D textBounds = font.getStringBounds(text.getIterator(), 0, text.length(), frc);
        double x = textBounds.getX();
        double y = textBounds.getY();
        double width = textBounds.getWidth();
        // Height comes from the font's maximum character bounds rather than the string, so strings
        // of the same font share one line height.
        double height = font.getMaxCharBounds(frc).getHeight();
        return new Rectangle2D.Double(x, y, width, height);
    }


    /**
     * True as soon as any character falls in the ranges below; an empty string gives false.
     */
    public static boolean mustBeOthogonal(String s) {
        int len = s.length();
        char[] data = new char[len];
        s.getChars(0, len, data, 0);
        for (int i = 0; i < len; i++) {
            char c = data[i];
            if (mustBeOrthogonal(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each test covers one contiguous block of UTF-16 code units, bounds included.
     */
    private static boolean mustBeOrthogonal(char c) {
        return (c >= 0x4e00 && c <= 0x9fff)
                || (c >= 0x3400 && c <= 0x4dff)
                || (c >= 0xf900 && c <= 0xfaff)
                || (c >= 0x3040 && c <= 0x309f)
                || (c >= 0xff00 && c <= 0xffff)
                || (c >= 0x30a0 && c <= 0x30ff);
        /* CJK ideographs, hiragana, katakana and half/full-width forms */
    }

    public static DrawableText createTextInRotatedBox(String text, Font font, LabelLocation labelLocation, float rotateX, float rotateY, Rectangle2D bounds, Style style) {
        double angle = labelLocation.getAngleValue();
        // The box is rotated by the label's own angle about the given point before the text is
        // attached to it.
        Shape shape = AffineTransform.getRotateInstance(angle, rotateX, rotateY).createTransformedShape(bounds);
        return createAttachedToShape(text, font, shape, labelLocation, style);
    }

    public static DrawableText createTextOutsideShape(Shape shape, String text, double textAngle, Double positionAngle, TextContext context) {
        return createTextOutsideShape(shape, context.getAString(text), textAngle, positionAngle, context);
    }

    public static DrawableText createTextOutsideShape(Shape shape, AString text, double textAngle, Double positionAngle, TextContext context) {
        PositionedText pt = PositionedText.makeAroundShape(text.getIterator(), context, new DoubleDimension2D(context.getMaxAttachedWidth(), context.getMaxAttachedHeight()), textAngle, positionAngle, shape);
        return new DrawableText(pt);
    }


    private static Double modifyForUpDirection(Double positionAngle, float[] upVector) {
        double baseAngle = positionAngle.doubleValue();
        // Subtracting atan2(1, 0), which is pi/2, makes an up vector of (0, 1) add nothing; (1, 0)
        // adds -pi/2.
        double modified = Math.atan2(upVector[1], upVector[0]) - Math.atan2(1, 0);
        return new Double(baseAngle + modified);
    }

    /**
     * @param preferredOnly true if the text should fit within the shape, or it
     *                      should be displayed outside.
     * @return the text, or null if <code>preferredOnly</code> is set and the text
     * does not fit inside. Never returns null if <code>preferredOnly</code> is false
     */
    private static DrawableText createTextInsideShape(Shape shape,
                                                      AString text,
                                                      Font font,
                                                      Style style,
                                                      double textAngle, Double positionAngle, TextContext context, boolean preferredOnly) {
        PositionedText pt = PositionedText.makeWithinShape(text.getIterator(), context, textAngle, positionAngle, shape);
        // Fewer visible characters than the string holds counts as clipped.
        boolean isClipped = pt.getVisibleCharacterCount() < text.length();
        if (isClipped && preferredOnly) return null;
        if (style.isTextAutoFit() && (isClipped || pt.isBreakingWithinWords())) {
            Rectangle2D bounds2D = shape.getBounds2D();
            // The 100% size is the shorter side of the bounds, at least 1; a 30 by 200 box gives
            // 30.
            float size100Percent = (float) Math.max(1, Math.min(bounds2D.getWidth(), bounds2D.getHeight()));
            pt = fitText(font, style, size100Percent, textAngle, text, shape, positionAngle, context);
        }
        return new DrawableText(pt);
    }

    /**
     * Reduces the font until it fits well. Set the style shared font size to the final font size
     *
     * @param size100percent This is the font size which will be set to 100%
     * @return the placed text
     */
    private static PositionedText fitText(Font font, Style style, float size100percent, double textAngle, AString text, Shape fitInto, Double relativePosition, TextContext context) {
        float maxSize = style.getSharedFontSize(size100percent);
        float minSize = style.getMinFontSize(size100percent);
        // The negated test also replaces NaN with 1.
        if (!(minSize > 1)) minSize = 1;
        context.setFont(font.deriveFont(minSize));
        int textLength = text.length();
        // An empty string has no range to take an attribute, so the font is set only when there is
        // text.
        if (textLength > 0)
            text.addAttribute(TextAttribute.FONT, context.getFont());
        PositionedText result = PositionedText.makeWithinShape(text.getIterator(), context, textAngle, relativePosition, fitInto);
        int visibleCharacterCount = result.getVisibleCharacterCount();
        // The search only runs when the text fits completely at the minimum size; otherwise the
        // minimum-size layout is returned clipped.
        if (visibleCharacterCount == textLength) {
            // do binary search to set the font size as big as possible.
            while (maxSize - minSize > 1) {
                float size = (maxSize + minSize) / 2;
                context.setFont(font.deriveFont(size));
                if (textLength > 0)
                    text.addAttribute(TextAttribute.FONT, context.getFont());
                PositionedText trial = PositionedText.makeWithinShape(text.getIterator(), context, textAngle, relativePosition, fitInto);
                // A trial counts as a fit only if it shows every character and does not break
                // inside words.
                if (trial.getVisibleCharacterCount() == textLength && !trial.isBreakingWithinWords()) {
                    result = trial;
                    minSize = size;
                } else {
                    maxSize = size;
                }
            }
        }
        // The context and text end on the largest size that fitted, not the last size tried.
        context.setFont(font.deriveFont(minSize));
        if (textLength > 0) text.addAttribute(TextAttribute.FONT, context.getFont());
        // The chosen size is written back to the style as its shared size.
        style.setSharedFontSize(minSize);
        return result;
    }


    /**
     * This fudges "relative to angle, to fit within the angle" by simply mirroring the relative settings.
     */
    private static LabelLocation equalize(LabelLocation labelLocation) {
        if (!labelLocation.isRelativeToAngle()) return labelLocation;
        int x;
        int y;
        double angle = labelLocation.getAngleValue();
        // A positive sin times cos means the first or third quadrant, which is left unchanged.
        if (Math.sin(angle) * Math.cos(angle) > 1e-6) {
            return labelLocation;
        }
        // Near pi both axes are mirrored, swapping 0 and 2 and leaving 1 alone.
        if (Math.cos(angle) < -1 / 2.0) {
            x = labelLocation.getX();
            y = labelLocation.getY();

            if (x == 0) {
                x = 2;
            } else if (x == 2) {
                x = 0;
            }
            if (y == 0) {
                y = 2;
            } else if (y == 2) {
                y = 0;
            }
        } else if (Math.sin(angle) < -1 / 2.0) {
            x = labelLocation.getY();
            y = labelLocation.getX();
            if (x == 0) {
                x = 2;
            } else if (x == 2) {
                x = 0;
            }
        } else if (Math.sin(angle) > 1 / 2.0) {
            x = labelLocation.getY();
            y = labelLocation.getX();
            if (y == 0) {
                y = 2;
            } else if (y == 2) {
                y = 0;
            }
        } else {
            return labelLocation;
        }

        return new LabelLocation(x, y, labelLocation.getWhere(), labelLocation.getAngle());
    }

    public static void drawAttached(DrawableText collection, ItemInfo info, GraphicsProcessor g) {
        // Nothing is drawn and the info is untouched when there is no text.
        if (collection == null) return;
        if (info != null) {
            info.setTextInformation(collection.getPositionedText());
        }
        g.setInfo(info);
        if (collection != null)
            g.draw(collection);
    }



    private final LabelLocation labelLocation;

    public TextUtility(LabelLocation position, LabelLocation autoPosition) {
        int x = position.getX();
        int y = position.getY();
        int where = position.getWhere();
        Double angle = position.getAngle();
        // The relative flag comes from the automatic position whenever one is given, even if the
        // explicit position sets it.
        boolean isRelativeToAngle = autoPosition == null ? position.isRelativeToAngle() : autoPosition.isRelativeToAngle();
        // 400 means the value is taken from the automatic position
        if (x == 400) {
            x = autoPosition.getX();
        }
        if (y == 400) {
            y = autoPosition.getY();
        }
        if (where == 400) {
            where = autoPosition.getWhere();
        }
        if (angle == null && autoPosition != null) {
            angle = autoPosition.getAngle();
        }
        // With no angle from either source the angle is 0.
        if (angle == null) angle = new Double(0.0);

        this.labelLocation = new LabelLocation(x, y, where, angle, isRelativeToAngle);
    }

    /**
     * @return the location
     */
    public LabelLocation getLabelLocation() {
        return labelLocation;
    }
    /**
     * This creates a positioned text collection, attached to
     * the shape, and draws it to the graphics context.
     * @param info the information about the text object.
     * @param shape the shape to attach to.
     */
    public final void drawAttachedToShape(ItemInfo info, GraphicsProcessor g, AString text, Shape shape, Style style, float[] upVector, MovableTextInfo movableTextInfo) {
        DrawableText collection = createAttachedToShape(text, g.getFont(), shape, labelLocation, upVector, style, movableTextInfo);
        drawAttached(collection, info, g);
     }

     /**
     * This creates a positioned text collection, attached to
     * the shape, and draws it to the graphics context.
     * @param g The graphics context
     * @param text the text object
     * @param shape the shape to attach to.
     * @param upVector the up direction, as an array of 2 float values, or null if unknown
     */
    public final void drawAttachedToShape(ItemInfo info, GraphicsProcessor g, String text, Shape shape, Style style, float[] upVector, MovableTextInfo movableTextInfo) {
        drawAttachedToShape(info, g, new AString(text), shape, style, upVector, movableTextInfo);
    }

    /** This creates a positioned text collection, attached to
     * the shape, and draws it to the graphics context. This second
     * version has multiple subsidiary components to the string.*/
    public final void drawAttachedToShape(ItemInfo info,
                                          GraphicsProcessor g,
                                          AString text,
                                          AString[] components,
                                          Shape shape, Style style, float[] upVector, MovableTextInfo movableTextInfo) {
        DrawableText collection = createAttachedToShape(text, g.getFont(), shape, labelLocation, upVector, style, movableTextInfo);
        // Unlike drawAttached, this dereferences the result, so the location must not make
        // createAttachedToShape return null.
        collection.setCompositeText(components);
        drawAttached(collection, info, g);
    }


}
