/*
 * Draws a single outer rectangle that groups everything beneath it. accept opens a visitor group
 * named by this graphic's identifier, lets the superclass and then the visitor process the
 * contents, and closes the group. The rectangle primitive is created once, on first use, from the
 * bounds, style and meta values current at that moment.
 */
package com.qualara.vis.model.graphics.frames;

import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.Visitor;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.view.primitives.SimpleRectanglePrimitive;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A Graphic for drawing outer rectangles.  Drawing is delegated to a
 * SimpleRectanglePrimitive.  This is just a way to collapse groups of things.
 */
public class ContainerGraphic extends Graphic {

    private final Locale locale;
    /**
     * Interaction settings handed to the primitive on creation; setMeta must be called before the
     * first accept or createPrimitives to take effect.
     */
    private DrillDownType metaType;
    private String metaURL;
    private String metaFunction;
    private SimpleRectanglePrimitive primitive;

    public ContainerGraphic(Locale locale) {
        this.locale = locale;
        expandedBounds = true;
    }

    public Locale getLocale() {
        return locale;
    }

    public void accept(Visitor v) throws VisualizationException {
        v.startGroup(getBounds(), getIdentifier().getId(), getIdentifier().getIdType());
        // Ensures the primitive exists before its drawMain flag is set.
        createPrimitives();
        primitive.setDrawMain(Boolean.TRUE);
        super.accept(v);
        primitive.setDrawMain(Boolean.FALSE);
        v.visit(this, createPrimitives());
        primitive.setDrawMain(null);
        v.finishGroup();
    }

    public void setMeta(DrillDownType interactionType, String url, String function) {
        metaType = interactionType;
        metaURL = url;
        metaFunction = function;
    }

    protected List createPrimitives() {
        // Bounds, style and meta are captured once; later changes to them do not reach the cached
        // primitive.
        if (primitive == null) {
            primitive = new SimpleRectanglePrimitive(getIdentifier(), getBounds(), null);
            primitive.setStyle(getStyle());
            primitive.setMeta(metaType, metaURL, metaFunction);
        }
        return Collections.singletonList(primitive);
    }
}
