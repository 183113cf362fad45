package com.qualara.vis.engine.builder;

import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.GuideGraphic;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.style.StyleSpecification;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.view.styles.Style;

/**
 * The builder for a graph.
 */
class GraphBuilder {
    private final Pool pool;
    private final FormatBuilder formatBuilder;

    /**
     * Constructor.
     *
     * @param pool the graphics pool.
     * @param formatBuilder the formatBuilder
     */
    GraphBuilder(Pool pool, FormatBuilder formatBuilder) {
        this.pool = pool;
        this.formatBuilder = formatBuilder;
    }

    /**
     * Creates the cell graphic.  Attach all elements and guides to the graphic.
     *
     * @param frame the frame.
     * @return a new graphic.
     * @throws VisualizationException if the cell properties cannot be built.
     */
    public Graphic build(ChartFrame frame) throws VisualizationException {
        // Get the graph spec
        GraphSpecification graphSpec = ((GraphSpecification) frame.getSpecification());
        StyleSpecification cellStyleSpec = (StyleSpecification) graphSpec.getCellStyle();

        // get any element graphic to get the root cell
        ElementGraphic someElement = getSomeElementGraphic(graphSpec);

        // The cell graphic is put in the pool before elements are attached and before
        // CellPropertiesBuilder runs, so those steps can find it by graph id.
        CellGraphic fg = new CellGraphic(graphSpec);
        // Put the graphic in the pool
        pool.put(Pool.SGRAPH, graphSpec.getId(), fg);

        // set the root cell, and the aesthetics (the array of attribute keys).
        fg.setRootCell(someElement.getRootCell());
        // Root cell and aesthetics come from the first element, or the default element when none
        // is specified, and are assumed shared by all elements.
        fg.setAesthetics(someElement.getAesthetics());
        
        Style cellStyle;
        if (cellStyleSpec != null) {
            // A specified cell style must already be pooled under its id; otherwise the lookup
            // yields null or fails the cast.
            cellStyle = (Style)pool.get(Pool.SGRAPH, cellStyleSpec.getId());
        }
        else {  
            // if the style does not exist, then none was specified.  Get the default
            cellStyle = Style.getDefaultFrameStyle();
        }
        fg.setStyle(cellStyle);
        
        Graphic container = new ContainerGraphic(formatBuilder.getLocale());
        container.setIdentifier(graphSpec);
        // The caller gets the container, not the cell; the cell is its only child.
        container.addChild(fg);
        // add all the element graphics to the new graphic.
        attachElements(fg, graphSpec, cellStyle);
        attachGuides(fg, graphSpec, cellStyle);

        // Assign other cell properties
        new CellPropertiesBuilder(pool, formatBuilder, graphSpec.getTop()).addCellProperties(graphSpec);

        return container;
    }

    // attach the element graphics
    private void attachElements(Graphic fg, GraphSpecification graphSpec, Style cellStyle) {
        ElementSpecification[] elementSpecs = graphSpec.getElementSpecifications();
        if (elementSpecs.length == 0) {
            // With no element specs, a default element built under a derived id is used, with no
            // identifier and without the cell style.
            String id = ElementBuilder.getDefaultElementID(graphSpec);
            ElementGraphic graphic = (ElementGraphic) pool.get(Pool.SGRAPH, id);
            graphic.setIdentifier(null);
            fg.addChild(graphic);
        }
        else {
            for (int i = 0; i < elementSpecs.length; i++) {
                ElementSpecification elementSpec = elementSpecs[i];
                String id = elementSpec.getId();
                ElementGraphic graphic = (ElementGraphic) pool.get(Pool.SGRAPH, id);
                graphic.setIdentifier(elementSpec);
                graphic.setCellStyle(cellStyle);
                fg.addChild(graphic);
                // Checks for thread interruption between elements so long builds can be stopped.
                Utilities.checkInterrupted("GraphBuilder.attachElements ", Utilities.IGNORE);
            }
        }
    }

    // attach the guides.
    private void attachGuides(Graphic fg, GraphSpecification graphSpec, Style cellStyle) {
        GuideSpecification[] guideSpecs = graphSpec.getGuideSpecifications();
        for (int i = 0; i < guideSpecs.length; i++) {
            String id = guideSpecs[i].getId();
            // Every guide spec's graphic must already be in the pool, or setIdentifier fails on
            // null.
            GuideGraphic graphic = (GuideGraphic) pool.get(Pool.SGRAPH, id);
            graphic.setIdentifier(guideSpecs[i]);
            graphic.setCellStyle(cellStyle);
            fg.addChild(graphic);
        }
    }

    private ElementGraphic getSomeElementGraphic(GraphSpecification graphSpec) {
        ElementSpecification[] elementSpecs = graphSpec.getElementSpecifications();
        String id;
        if (elementSpecs.length == 0) {
            id = ElementBuilder.getDefaultElementID(graphSpec);
        } else {
            id = elementSpecs[0].getId();
        }
        return (ElementGraphic)pool.get(Pool.SGRAPH, id);
    }

}
