/*
 * Turns a visualization specification into a positioned tree of graphics in fixed stages: it
 * builds the frame tree, coordinate systems and element graphics, creates labels, makes one
 * graphic per frame, then sets bounds, places graphics and builds layouts. build runs the full
 * pass, while update reruns only the element stage on an existing graphic. The stages share the
 * Pool, where graphics, labels and domains are stored and looked up by specification id. They also
 * share the rootFrame field, which build sets first and getAttachFrame reads later. The order
 * matters: labels must be in the pool before frame graphics are made, and frame bounds must exist
 * before graphics are placed and laid out.
 */
package com.qualara.vis.engine.builder;

import com.qualara.vis.Progress;
import com.qualara.vis.engine.builder.frame.ChartFrame;
import com.qualara.vis.engine.builder.frame.ChartFramePositioner;
import com.qualara.vis.engine.builder.frame.ChartFrameType;
import com.qualara.vis.exception.BadParameterException;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.labels.CompositeLabel;
import com.qualara.vis.model.aesthetics.RendererAesthetic;
import com.qualara.vis.model.data.domain.DataDomain;
import com.qualara.vis.model.graphics.Graphic;
import com.qualara.vis.model.graphics.NullGraphic;
import com.qualara.vis.model.graphics.frames.CellGraphic;
import com.qualara.vis.model.graphics.frames.ContainerGraphic;
import com.qualara.vis.model.graphics.geometry.ElementGraphic;
import com.qualara.vis.model.graphics.guides.AestheticLegendTarget;
import com.qualara.vis.model.graphics.guides.AxisGraphic;
import com.qualara.vis.model.graphics.guides.ElementLegendTarget;
import com.qualara.vis.model.graphics.guides.GuideGraphic;
import com.qualara.vis.model.graphics.guides.GuideLegendTarget;
import com.qualara.vis.model.graphics.guides.LegendGraphic;
import com.qualara.vis.model.graphics.guides.TextGraphic;
import com.qualara.vis.model.scales.ScaleModel;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.GraphSpecification;
import com.qualara.vis.specification.LabelFrameSpecification;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.SpecificationChangeSeverity;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.aesthetic.AestheticSpecification;
import com.qualara.vis.specification.domain.DomainSpecification;
import com.qualara.vis.specification.element.ElementSpecification;
import com.qualara.vis.specification.facet.FacetLayoutSpecification;
import com.qualara.vis.specification.format.ParagraphSpecification;
import com.qualara.vis.specification.guide.GuideSpecification;
import com.qualara.vis.specification.interaction.DrillDownSpecification;
import com.qualara.vis.specification.interaction.DrillDownType;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.label.LabelSpecification;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.legend.LegendSpecification;
import com.qualara.vis.specification.legend.LegendTargetSpecification;
import com.qualara.vis.specification.style.FrameStyle;
import com.qualara.vis.util.Log;
import com.qualara.vis.util.Range;
import com.qualara.vis.util.Utilities;
import com.qualara.vis.view.styles.Style;

import java.awt.geom.Dimension2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds the tree of {@link ChartFrame}s for a visualization specification, creates the graphics
 * for each frame and positions them relative to one another.
 */
class FrameBuilder {
	/**
	 * Shared store, keyed by kind (SGRAPH, LABELS, GENERAL) and specification id, through which
	 * the builders here hand graphics, labels and domains to one another.
	 */
	private final Pool pool;
	private final FormatBuilder formatBuilder;
	private final VisualizationSpecification rootSpec;
	private final float schemaVersion;
	private final Progress progress;
	
	/**
	 * Stays null until build has made the frame tree; getAttachFrame and getRootFrame depend on it
	 * being set.
	 */
	private ChartFrame rootFrame = null;
	
	FrameBuilder(VisualizationSpecification rootSpec, Pool pool, FormatBuilder formatBuilder, float schemaVersion, Progress progress) {
		this.rootSpec = rootSpec;
		this.pool = pool;
		this.formatBuilder = formatBuilder;
		this.schemaVersion = schemaVersion;
		this.progress = progress;
	}
		
	/**
	 * Runs the full build and returns the root graphic, reporting progress from 0.23 up to 0.7. A
	 * null fixedDimension lets the frames take their preferred size; otherwise the root is fitted
	 * to the given size.
	 */
	public Graphic build(Dimension2D fixedDimension, Integer dppi, FormatBuilder formatBuilder) throws VisualizationException {
		Log.fine("Starting");
		
		Log.finer("Making frame tree");
		Utilities.progress(progress, Progress.ProgressType.Building, 0.23);
		// The frame tree comes first because every later stage walks it or its specifications.
		rootFrame = ChartFrame.makeChartFrames(rootSpec, pool);
		
		CoordinateSystemBuilder coordinateSystemBuilder = new CoordinateSystemBuilder(pool);		
		Log.finer("Building coordinate systems");
		coordinateSystemBuilder.build(rootSpec);
		
		LayoutBuilder layoutBuilder = new LayoutBuilder(pool, this.formatBuilder, rootSpec);
		ElementBuilder elementBuilder = new ElementBuilder(pool, this.formatBuilder, layoutBuilder, schemaVersion);		
		Log.finer("Building elements");
		elementBuilder.build(rootFrame, dppi);
		// Runs after elementBuilder.build so that the element graphics already exist in the pool
		// when their progress ranges are handed out.
		setProgressInforForElementGraphics();
		Utilities.progress(progress, Progress.ProgressType.Building, 0.30);
		
		Log.finer("Resolving Coordinate Systems");
		coordinateSystemBuilder.resolve();
		
		Log.finer("Creating Frame Labels");
		// buildLabel later fetches each frame's CompositeLabel from the pool under LABELS, so the
		// labels must be stored before buildFrame runs.
		makeLabels(rootSpec);
					
		Utilities.progress(progress, Progress.ProgressType.Building, 0.32);
		Log.finer("Building graphics");
		buildFrame(rootFrame);
		Utilities.progress(progress, Progress.ProgressType.Building, 0.34);
			
        // Needs the graphics that buildFrame has just attached to each frame.
        attachLabelsToCellGraphics(rootFrame);

		Graphic rootGraphic = rootFrame.getGraphic();
        rootGraphic.setSchemaVersion(schemaVersion);
        
		// Walks the whole tree and builds primitives only for ElementGraphic nodes.
		buildNeededPrimitives(rootGraphic);
		Utilities.progress(progress, Progress.ProgressType.Building, 0.5);
		Log.finer("Attaching targets to CompositeLabels");
		LabelBuilder.attachTargetsToCompositeLabels(pool, rootSpec);
				
		ChartFramePositioner framePositioner = new ChartFramePositioner(rootFrame, pool);
		Log.finer("Setting Bounds");
        if(fixedDimension == null) {
        	framePositioner.setBoundsToPreferredSize();
        } else {
        	framePositioner.setBoundsForFixedSize(fixedDimension);
        }
		Utilities.progress(progress, Progress.ProgressType.Building, 0.55);
		Log.finer("Placing Graphics");
		// Copies each frame's computed bounds onto its graphic before the layouts are built from
		// them.
		placeGraphicsForFrames(rootFrame);
		                        
		Log.finer("building layouts");
		layoutBuilder.buildLayouts(progress);
		
		Log.finer("freeing memory from layouts");
		layoutBuilder.freeLayoutMemory();
		
		Utilities.progress(progress, Progress.ProgressType.Building, 0.68);
		// Rubber band fitting uses the four margins as follows: indices 0 and 1 shift every
		// position, and the sums 0+2 and 1+3 grow the root width and height, with a negative sum
		// clamped to zero. For margins {10, 5, -20, 3}, positions move by (10, 5), deltaX = -10 is
		// clamped to 0 and deltaY = 8, so only the height grows by 8.
		if(needsRubberBandFitting(rootFrame)) {
			Log.finer("Rubber band fitting");
			double[] rubberBandMargins = framePositioner.getRubberBandMargins();
	        // When all four margins are zero, the placement and layouts built above are kept as
	        // they are.
	        if(rubberBandMargins[0] != 0 || rubberBandMargins[1] != 0 || rubberBandMargins[2] != 0 || rubberBandMargins[3] != 0) {
	        	// Takes the root size before the offset, so the new size is the old one plus the
	        	// margins.
	        	Rectangle2D oldBounds = rootFrame.getBounds();
				framePositioner.offsetPositions(rubberBandMargins[0], rubberBandMargins[1]);
				// Positions have moved, so the graphics are placed again and the layouts rebuilt
				// against the new positions.
				placeGraphicsForFrames(rootFrame);
				layoutBuilder.buildLayouts(progress);
				
				double deltaX = rubberBandMargins[0] + rubberBandMargins[2];
				double deltaY = rubberBandMargins[1] + rubberBandMargins[3];
				if(deltaX < 0) {
					deltaX = 0;
				}
				if(deltaY < 0) {
					deltaY = 0;
				}
				Rectangle2D newBounds = new Rectangle2D.Double(0, 0, oldBounds.getWidth()+deltaX, oldBounds.getHeight()+deltaY);
				// The graphic's bounds and the frame's bounds are both set in place to the same
				// rectangle at origin (0, 0), so the two stay in agreement.
				rootFrame.getGraphic().getBounds().setRect(newBounds);
				rootFrame.getBounds().setRect(newBounds);
	        }
		}
		
		Log.finer("Ensuring no overflows");
		// Runs after all sizes are final, including any rubber band growth.
		ensureNoOverflows(rootGraphic);
		
		Log.finer("Attaching Interactions");
		addInteractions(rootSpec.getInteractionSpecifications(), rootGraphic);
		
		Log.finer("Building axis placed ticks");
		List<Graphic> axisGraphics = rootGraphic.findDesendentsOfType(AxisGraphic.class);
		// reset the title heights first, then build all placed ticks, so that axes
		// sharing an axis model can adjust their title positions together
		for (Iterator iterator = axisGraphics.iterator(); iterator.hasNext();) {
			AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
			axisGraphic.getModel().setTitleHeightAboveBase(0.0f);
		}
		for (Iterator iterator = axisGraphics.iterator(); iterator.hasNext();) {
			AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
			axisGraphic.makePlacedTicks();
		}
		// Titles are adjusted only when at least two axes share one model. When each axis has its
		// own model, the placed ticks alone decide the title positions.
		if(this.isSameAxisModelUsedForMultipleAxes(axisGraphics)) {
			for (Iterator iterator = axisGraphics.iterator(); iterator.hasNext();) {
				AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
				axisGraphic.adjustTitlePosition();
			}
		}
		
		Log.fine("Finished");
		Utilities.progress(progress, Progress.ProgressType.Building, 0.7);
		return rootGraphic;
	}

	/**
	 * Check to see if some of the axes use the same axis model, and if so, they should agree on the label heights
	 * @param axisGraphics
	 */
    private boolean isSameAxisModelUsedForMultipleAxes(List<Graphic> axisGraphics) {
        // Fewer than two axes cannot share a model.
        if(axisGraphics.size() < 2) {
            return false;
        }
        
        // Compares every pair by identity and stops at the first shared model. The cost is
        // quadratic in the number of axes.
        for (Iterator iterator =  axisGraphics.iterator(); iterator.hasNext();) {
            AxisGraphic axisGraphic = (AxisGraphic) iterator.next();
            for (Iterator iterator2 = axisGraphics.iterator(); iterator2.hasNext();) {
                AxisGraphic otherAxisGraphic = (AxisGraphic) iterator2.next();
                if(axisGraphic != otherAxisGraphic && axisGraphic.getModel() == otherAxisGraphic.getModel()) {
                    return true;
                }
            }
        }
        
        return false;
    }

    /**
	 * Sometimes our best efforts will still cause some content (e.g. a long legend) to overflow.  In this case we
	 * will just truncate it to the bounds of its container.
	 */
	private void ensureNoOverflows(Graphic graphic) {
		// Only direct children that are containers or legends are changed. Other graphics keep
		// their bounds and are not recursed into.
		Rectangle2D myBounds = graphic.getBounds();
		Iterator childIterator = graphic.getChildIterator();
		while (childIterator.hasNext()) {
			Graphic childGraphic = (Graphic) childIterator.next();
			if(childGraphic instanceof ContainerGraphic) {
				// A container child is cut down to its overlap with this graphic's bounds, then
				// clips its own children against that smaller rectangle.
				childGraphic.setBounds(childGraphic.getBounds().createIntersection(myBounds), false);
				ensureNoOverflows(childGraphic);
			} else 	if(childGraphic instanceof LegendGraphic) {
				Rectangle2D childBounds = childGraphic.getBounds();
				if(myBounds.getWidth() < childBounds.getWidth()) {
					// Worked case: a container 100 wide and a legend 250 wide give ceil(2.5) = 3
					// columns. With a legend 20 high and a container 80 high, the new height is
					// min(80, 60) = 60, while the width stays at the container's 100.
					int columnCount = (int)Math.ceil(childBounds.getWidth()/myBounds.getWidth());
					//TODO: the container can't know exactly how high the legend will be if it uses dropping text at this point
					double newHeight =  Math.min(myBounds.getHeight(), childBounds.getHeight()*columnCount);
					myBounds = new Rectangle2D.Double(myBounds.getX(), myBounds.getY(), myBounds.getWidth(), newHeight);
				} else if(myBounds.getHeight() < childBounds.getHeight()) {
					//TODO: the container can't know exactly how wide the legend will be if less rows are used
					int rowCount = (int)Math.ceil(childBounds.getHeight()/myBounds.getHeight());
					double newWidth =  Math.min(myBounds.getWidth(), childBounds.getWidth()*rowCount);
					myBounds = new Rectangle2D.Double(myBounds.getX(), myBounds.getY(), newWidth, myBounds.getHeight());
				}
				// The legend is given a container-based rectangle even when it already fit inside.
				childGraphic.setBounds(myBounds, false);
			}
		}		
	}

	/**
	 * Gives each ElementGraphic in the pool a slice of the progress scale starting at 0.70. With
	 * two elements, the first gets 0.70 to 0.825 and the second 0.85 to 0.95. With none, the loop
	 * does not run and nothing is divided.
	 */
	private void setProgressInforForElementGraphics() {
		Collection values = pool.getValues(Pool.SGRAPH);
		Collection elementGraphics = new LinkedList();
		for (Iterator iterator = values.iterator(); iterator.hasNext();) {
			Object nextValue = iterator.next();
			if(nextValue instanceof ElementGraphic) {
				elementGraphics.add((ElementGraphic)nextValue);
			}
		}
		double numberOfElements = elementGraphics.size();
		int count = 0;
		for (Iterator iterator = elementGraphics.iterator(); iterator.hasNext();) {
			ElementGraphic elementGraphic = (ElementGraphic) iterator.next();
			elementGraphic.setProgress(progress, new Range(0.70+count*0.3/numberOfElements, 0.70+(count+1)*0.25/numberOfElements));
			count++;
		}
		
	}
	
	/**
	 * Rubber band fitting is only needed when every graph has its axes outside and none of the
	 * graphs is positioned by a percentage.
	 * 
	 * @param frame
	 */
	private boolean needsRubberBandFitting(ChartFrame frame) {
		// Checks every graph below the frame. When there are no graphs at all, the loops are
		// skipped and fitting is reported as needed.
		GraphSpecification[] graphSpecs = (GraphSpecification[]) frame.getSpecification().findDescendantsOfType(GraphSpecification.class);
		for (int i = 0; i < graphSpecs.length; i++) {
			GraphSpecification graphSpec = graphSpecs[i];
			for (LocationSpecification location : graphSpec.getLocations()) {
				if(location.getFixedValue() != null && location.getFixedValue().isPercentage()) {
					return false; //no graph re-positioning is allowed if the frame is fixed by %
				}				
			}
			// A null axesOutside value counts as not outside.
			if(!Boolean.TRUE.equals(graphSpec.getAxesOutside())) {
				return false;
			}										
		}
		return true;
	}
	
	/**
	 * Makes labels horizontally match the single cell graphic of the frame they are aligned with
	 */
    private void attachLabelsToCellGraphics(ChartFrame frame) {
    	// Only label frames are attached, and subframe containers are searched for them. Graph and
    	// legend frames are left alone.
    	if(frame.getType() == ChartFrameType.CONTAINS_LABEL) {    		
    		ChartFrame attachChartFrame = getAttachFrame(frame);
    		if(attachChartFrame != null) {
    			Graphic attachGraphic = attachChartFrame.getGraphic();    		
    			if(attachGraphic instanceof ContainerGraphic) {
    				List cells = attachGraphic.getChildrenOfType(CellGraphic.class);    				
    				// Attaching happens only when the target has exactly one cell. With several
    				// cells, for example faceted panels, the label keeps its own horizontal
    				// extent.
    				if(cells.size() == 1) {
    					CellGraphic cell = (CellGraphic) cells.get(0);			    					
		    			Iterator iterator = frame.getGraphic().getChildIterator();
		    			// The first child is the TextGraphic that buildLabel added. buildLabel
		    			// leaves the container empty when no label matches the language, hence the
		    			// hasNext check.
		    			if(iterator.hasNext()) {	    				
		    				((TextGraphic) iterator.next()).setMatchHorizontal(cell);	    				    				
		    			}
    				}
    			}
    		}
    	} else if(frame.getType() == ChartFrameType.CONTAINS_SUBFRAMES) { //keep recursing to find the labels
    		List children = frame.getChildren();    		
    		for (Iterator iterator = children.iterator(); iterator.hasNext();) {
    			ChartFrame child = (ChartFrame) iterator.next();
    			attachLabelsToCellGraphics(child);    			
    		}
    	}
    		
    }
    
    /**
     * Follows the chain of frames that share left and right edges until it reaches a graph frame.
     * It returns null when the chain has no target or when that graph's facet layout has a corner
     * child.
     */
    private ChartFrame getAttachFrame(ChartFrame frame) {
    	FrameSpecification fs = (FrameSpecification) frame.getTargetWhenLeftAndRightSameAs();
    	if(fs == null) {
    		return null;
    	}
    	ChartFrame referredFrame = (ChartFrame) rootFrame.getDescendentBySpecID(fs.getId());    	
    	
    	if(referredFrame.getType() == ChartFrameType.CONTAINS_GRAPH) {
			GraphSpecification gs = (GraphSpecification) referredFrame.getSpecification();
			FacetLayoutSpecification girdFacetSpecification = gs.getFacetLayoutChild();
			
			if(girdFacetSpecification != null && girdFacetSpecification.getCornerChild() != null) {
				return null;	
			}
			return referredFrame;    		
    	} else {
    		return getAttachFrame(referredFrame); //keep recursing to find an attachable frame
    	}
    }


	/**
	 * Depth-first walk. Children of an ElementGraphic are visited too, after its own primitives
	 * are built.
	 */
	private void buildNeededPrimitives(Graphic rootGraphic) throws VisualizationException {
		if(rootGraphic instanceof ElementGraphic) {					
            rootGraphic.buildPrimitives();
		}
		Iterator childIterator = rootGraphic.getChildIterator();
		while (childIterator.hasNext()) {
			Graphic childGraphic = (Graphic) childIterator.next();
			buildNeededPrimitives(childGraphic);
		}
		
	}

	/**
	 * A frame without a graphic ends the walk, so none of its descendants are placed.
	 */
	private void placeGraphicsForFrames(ChartFrame frame) throws VisualizationException {
		Graphic g = frame.getGraphic();
		if(g == null) return;
		
		g.setBounds(frame.getBounds(), true);
		
		List<ChartFrame> children = frame.getChildren();
		for (ChartFrame f : children) {
			placeGraphicsForFrames(f);
		}
	}
	
	/**
	 * Only drill-down specifications are applied, and any other interaction type is skipped. A
	 * target that is not found in the graphic tree is ignored.
	 */
	private void addInteractions(InteractionSpecification[] interactionSpecifications, Graphic rootGraphic) {
		for(InteractionSpecification is : interactionSpecifications) {
			if(is instanceof DrillDownSpecification) {
				DrillDownSpecification dds = (DrillDownSpecification) is;
				ContainerGraphic cg = findGraphic(dds.getTarget().getId(), rootGraphic);
				if(cg != null) {
					DrillDownType type = dds.getInteractionType();
					if (type == null) {
						// An unset interaction type defaults to firing on click.
						type = DrillDownType.ON_CLICK;
					}
					cg.setMeta(type, dds.getURLBase(), dds.getFunction());
				}
			}
		}
		
	}		
	
	/**
	 * A target is tried as an aesthetic, then an element, then a guide, and only the first one set
	 * is used. If the element or guide graphic is missing from the pool, the target is dropped
	 * quietly. If the element exists but lacks the aesthetic, a BadParameterException is thrown.
	 */
	private void addTarget(LegendTargetSpecification targetSpec, LegendGraphic legendGraphic) throws BadParameterException {
		String link = targetSpec.getLink();
		if(targetSpec.getAesthetic() != null) {
			AestheticSpecification aesSpec = targetSpec.getAesthetic();
			
			Specification elementSpec = aesSpec.findAncestorOfType(ElementSpecification.class);
			ElementGraphic elementGraphic = (ElementGraphic) pool.get(Pool.SGRAPH, elementSpec.getId());
			if(elementGraphic == null) {
				return;
			}
		    RendererAesthetic rendererAesthetic = elementGraphic
					.getAesthetics().getAesthetic(aesSpec.getId());
            if(rendererAesthetic == null) {
                throw new BadParameterException("aesthetic", aesSpec.getId(), targetSpec.getId());
            }
            
            DomainSpecification domSpec = targetSpec.getDomain();
			ScaleModel scaleModel = null;
			// An explicit domain on the target gives the legend its own scale: a copy of the
			// categories for a categorical domain, or the numeric range otherwise.
			if(domSpec != null) {
				DataDomain domain = (DataDomain) pool.get(Pool.GENERAL, domSpec.getId());
				scaleModel = new ScaleModel();
				if(domain.isCategorical()) {
					scaleModel.setCategories(new ArrayList(domain.getCategories()));
				} else {
					scaleModel.setRange(domain.getRange());
				}
			}
			
			legendGraphic.add(new AestheticLegendTarget(targetSpec, elementGraphic, rendererAesthetic, scaleModel));
		} else if (targetSpec.getElement() != null){
			ElementSpecification elementSpecification = targetSpec.getElement();
			ElementGraphic eGraphic = (ElementGraphic) pool.get(Pool.SGRAPH, elementSpecification.getId());
			if(eGraphic == null) {
				return;
			}
			
			legendGraphic.add(new ElementLegendTarget(targetSpec, eGraphic));
		} else if(targetSpec.getGuide() != null) {
            GuideSpecification guideSpec = targetSpec.getGuide();
            GuideGraphic guideGraphic = (GuideGraphic) pool.get(Pool.SGRAPH, guideSpec.getId());
            if(guideGraphic == null) {
                return;
            }
            legendGraphic.add(new GuideLegendTarget(targetSpec, link, guideGraphic.getGuide()));
        }
	}

	
	
	/**
	 * An invisible frame gets a NullGraphic carrying its specification id, and none of its
	 * children are built. Other frames are dispatched by type, and an unknown type throws.
	 */
	private void buildFrame(ChartFrame frame) throws VisualizationException {
		Style style = frame.getStyle();
		if(!style.isVisible()) {
			NullGraphic nullGraphic = new NullGraphic();            
			nullGraphic.setIdentifier(frame.getSpecification());
			frame.setGraphic(nullGraphic);
			return;
		} 
		
		Graphic graphic;
		if(frame.getType() == ChartFrameType.CONTAINS_GRAPH) {
			graphic = new GraphBuilder(pool, formatBuilder).build(frame);
		} else if (frame.getType() == ChartFrameType.CONTAINS_SUBFRAMES) {
			graphic = buildGraphicWithSubframes(frame);
		} else if(frame.getType() == ChartFrameType.CONTAINS_LABEL) {
			graphic = buildLabel(frame);
		} else if(frame.getType() == ChartFrameType.CONTAINS_LEGEND) {
			graphic = buildLegend(frame);
		} else {
			throw new IllegalStateException("Unknown frame type " + frame.getType() + ".");
		}
		
		// A null graphic leaves the frame without a graphic, so placeGraphicsForFrames will later
		// skip that frame's subtree.
		if(graphic == null) return;
		
		// An explicit clipping setting always wins. Without one, label and legend frames clip, and
		// graph and subframe graphics keep their own default.
		final Boolean isClipping = frame.getSpecification().getClipping();
        if(isClipping != null) {
            graphic.setClip(isClipping);
        } else {
            if(frame.getType() == ChartFrameType.CONTAINS_LABEL) {
                graphic.setClip(true);
            } else if (frame.getType() == ChartFrameType.CONTAINS_LEGEND) { //set the default
                graphic.setClip(true);
            }
        }
		graphic.setIdentifier(frame.getSpecification());
		graphic.setStyle(style);
		frame.setGraphic(graphic);
	}

	/**
	 * Builds each child frame recursively and gathers the resulting graphics in child order.
	 * Children whose frame has no graphic are left out.
	 */
	private Graphic buildGraphicWithSubframes(ChartFrame frame) throws VisualizationException {
		ContainerGraphic cg = new ContainerGraphic(formatBuilder.getLocale());
		
		for(ChartFrame childFrame: frame.getChildren()) {
			buildFrame(childFrame);
			
			Graphic childGraphic = childFrame.getGraphic();
			if(childGraphic != null) {
				cg.addChild(childGraphic);
			}						
		}
		
		return cg;
	}

	/**
	 * Wraps a single TextGraphic built from the CompositeLabel that makeLabels stored earlier.
	 * When no label matches the language, the container is returned empty.
	 */
	private Graphic buildLabel(ChartFrame frame) {
		ContainerGraphic container = new ContainerGraphic(formatBuilder.getLocale());
		LabelFrameSpecification labelFrameSpec = (LabelFrameSpecification) frame.getSpecification();
		
		LabelSpecification labelSpec = LabelBuilder.getLabelForLanguage(labelFrameSpec.getLabelChild());
		if(labelSpec == null) {//label specification does not have a label in an available format
			return container;
		}
		
		
		CompositeLabel label = (CompositeLabel) pool.get(Pool.LABELS, labelSpec.getId());
		TextGraphic labelGraphic = new TextGraphic(label);
		labelGraphic.setIdentifier(labelSpec);
		
		ParagraphSpecification ps = labelFrameSpec.getParagraphChild();
		if(ps != null) {
			labelGraphic.setHangingIndent(ps.getHangingIndent());	
		}
		
		// Combines the label's text style with its frame style. The label style is set only when
		// that combination gives a style.
		Style labelStyle = StyleBuilder.attachFrameToTextStyle(labelSpec.getStyle(), labelSpec.getTextFrameStyle(), pool);
		
		if(labelStyle != null) {
			labelGraphic.setLabelStyle(labelStyle);			
		}
		container.addChild(labelGraphic);
		return container;
	}

	private Graphic buildLegend(ChartFrame frame) throws  VisualizationException {
		ContainerGraphic container = new ContainerGraphic(formatBuilder.getLocale());
		LegendSpecification legendSpec = (LegendSpecification) frame.getSpecification();		
		LabelSpecification title = legendSpec.getTitleChild();
		
		// A null reversed value means the legend is not reversed.
		LegendGraphic legendGraphic = new LegendGraphic(Boolean.TRUE.equals(legendSpec.getReversed()), pool.getFontRenderContext());
		Integer columns = legendSpec.getPreferredNumberOfColumuns();
		if(columns != null) {
			legendGraphic.setNumberOfColumns(columns);
		}
		Integer rows = legendSpec.getPreferredNumberOfRows();
		if(rows != null) {
			legendGraphic.setNumberOfRows(rows);
		}
		if(legendSpec.getVerticalFlow() != null) {
			// The specification states vertical flow while the graphic takes horizontal flow, so
			// the value is inverted. A null value keeps the graphic's default.
			legendGraphic.setHorizontalFlow(!legendSpec.getVerticalFlow());
		}
		
		LegendTargetSpecification[] targets = legendSpec.getLegendTargetSpecifications();
		for(LegendTargetSpecification legendTargetSpecification: targets) {
			addTarget(legendTargetSpecification, legendGraphic);
		}
		
		FrameStyle frameStyle = legendSpec.getStyle();
		if (frameStyle != null) {			
			// The outer container gets the legend's frame style from the pool, falling back to the
			// default frame style when the id has no entry.
			Style style = pool.getStyle(frameStyle.getId(), Style.getDefaultFrameStyle());
			container.setStyle(style);
		}
		
		Style style = StyleBuilder.attachFrameToTextStyle(legendSpec.getTickTextStyle(), legendSpec.getTickFrameStyle(), pool);
		if(style != null) {
			legendGraphic.setStyle(style);
		}
		

		// The title is reduced to the variant for the available language and may become null here.
		// Its CompositeLabel is created and stored now because makeLabels only covers label
		// frames.
		if(title != null) {
			title = LabelBuilder.getLabelForLanguage(title);
		}
		if(title != null) {
			CompositeLabel label = LabelBuilder.makeCompositeLabel(title, this.formatBuilder);
			pool.put(Pool.LABELS, title.getId(), label);
			legendGraphic.setTitle(title, label);
								
			Style titleStyle = StyleBuilder.attachFrameToTextStyle(title.getStyle(), title.getTextFrameStyle(), pool);
			if(titleStyle != null) {
				legendGraphic.setLabelStyle(titleStyle);
			}			
		}
		
		legendGraphic.setIdentifier(legendSpec);
		container.addChild(legendGraphic);
		
		return container;
	}


	/**
	 * Depth-first search for the container whose specification id matches, descending only through
	 * ContainerGraphic children. A null id matches the root, which is then returned as a
	 * container.
	 */
	private ContainerGraphic findGraphic(String id, Graphic rootGraphic) {
		if(id == null || id.equals(rootGraphic.getIdentifier().getId())) {
			return (ContainerGraphic) rootGraphic;
		}
				
		List potentialContainers = rootGraphic.getChildrenOfType(ContainerGraphic.class);
		for(Iterator i = potentialContainers.iterator(); i.hasNext();) {
			Graphic containter = (Graphic) i.next();
			ContainerGraphic cg = findGraphic(id, containter);
			if(cg != null) { //found it
				return cg;
			}
		}		
		
		return null;
	}
	
	ChartFrame getRootFrame() {
		return rootFrame;
	}
	
	/**
	 * Stores one CompositeLabel per label frame under LABELS, keyed by the label specification id.
	 * Nothing is stored when no label matches the language.
	 */
	private void makeLabels(LabelFrameSpecification labelFrame) throws BadParameterException {		
		LabelSpecification labelSpec = LabelBuilder.getLabelForLanguage(labelFrame.getLabelChild());
		if(labelSpec != null) { //label specification does not have a label in an available format
			CompositeLabel label = LabelBuilder.makeCompositeLabel(labelSpec, this.formatBuilder);
			pool.put(Pool.LABELS, labelSpec.getId(), label);
		}
	}
	
	/**
	 * Recurses through container frames. Frame kinds that are neither labels nor containers are
	 * skipped.
	 */
	private void makeLabels(FrameSpecification frameSpec) throws VisualizationException {
		if(frameSpec instanceof LabelFrameSpecification) {
			makeLabels((LabelFrameSpecification)frameSpec);
		} else if(frameSpec instanceof ContainerFrameSpecification) {
			ContainerFrameSpecification contain = (ContainerFrameSpecification) frameSpec;
			FrameSpecification[] children = contain.getFrameSpecifications();
			for(FrameSpecification child: children) {
				makeLabels(child);
			}
		}
	}
	
	/**
	 * Rebuilds only the element graphics of an existing tree for the given severity and resets
	 * their progress ranges. Frames, bounds and layouts are not rebuilt.
	 */
	public void update( final Graphic root, final SpecificationChangeSeverity severity, Dimension2D fixedDimension, Integer dppi, FormatBuilder formatBuilder) throws VisualizationException {
		Log.fine("Starting");
		
		LayoutBuilder layoutBuilder = new LayoutBuilder(pool, this.formatBuilder, rootSpec);
		ElementBuilder elementBuilder = new ElementBuilder(pool, this.formatBuilder, layoutBuilder, schemaVersion);
		
		Log.finer("Building elements");
		elementBuilder.update(root, severity);
		setProgressInforForElementGraphics();
		Utilities.progress(progress, Progress.ProgressType.Building, 0.30);
	}
	
}
