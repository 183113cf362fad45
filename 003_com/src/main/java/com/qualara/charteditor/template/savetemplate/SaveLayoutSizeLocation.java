/*
 * When layout location is selected, handles each frame in turn. A frame whose style is explicitly
 * invisible gets a hideFrame command. Any other frame gets a location child in the addFrame
 * command identified by its frame type and count. Each edge is resolved in order: from the frame's
 * own fixed location parts, then computed from its fixed height and opposite edge, then through
 * the frame attached on that side. An addFrame command that already has a location is left
 * unchanged.
 */
package com.qualara.charteditor.template.savetemplate;

import com.qualara.charteditor.template.IBundleSave;
import com.qualara.charteditor.template.TemplateInfo;
import com.qualara.charteditor.template.TemplateSaveHelper;
import com.qualara.charteditor.util.ExtensionResolver;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.specification.style.StyleSpecification;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class SaveLayoutSizeLocation implements IBundleSave {

	@Override
	public void save(Document document,
			VisualizationSpecification spec,
			TemplateInfo templateInfo) {
		if(templateInfo.isLayoutLocationSelected()) {
			Element commands = document.getDocumentElement();

			new ExtensionResolver(spec);
			FrameSpecification[] frames = spec.getFrameSpecifications();
			for(int i=0; i<frames.length; i++) {
				boolean hiddenFrame = isHiddenFrame(frames[i]);
				
				String frameType = TemplateSaveHelper.getFrameType(spec, frames[i]);
				// The type and count pair is what identifies this frame's command in both the
				// hideFrame and addFrame cases.
				String frameCount = String.valueOf(TemplateSaveHelper.determineFrameCount(frames[i], frameType)) ;
				if(hiddenFrame) {
					Element command = document.createElement("hideFrame");
					command.setAttribute("type", frameType);
					command.setAttribute("count", frameCount);
					TemplateSaveHelper.insertBeforeStyle(commands, command);
				} else{
					// Edges are resolved with recursion enabled so they can come from derivation
					// or an attached frame. Height and width are taken only from the frame's own
					// fixed values.
					Length top = getFixedLocationValue(templateInfo, LocationPartType.TOP, frames[i], true);
					Length left = getFixedLocationValue(templateInfo, LocationPartType.LEFT, frames[i], true);
					Length right = getFixedLocationValue(templateInfo, LocationPartType.RIGHT, frames[i], true);
					Length bottom = getFixedLocationValue(templateInfo, LocationPartType.BOTTOM, frames[i], true);
					Length height = getFixedLocationValue(templateInfo, LocationPartType.HEIGHT, frames[i], false);
					Length width = getFixedLocationValue(templateInfo, LocationPartType.WIDTH, frames[i], false);
					
					Element command = TemplateSaveHelper.getTheCommandByAttribute(document, "addFrame", "type", frameType, "count", frameCount);

					Element location = TemplateSaveHelper.getFirstChildElement(document, command, "location", false);
					// An existing location element is kept as is; attributes are written only into
					// a newly created one.
					if(location == null) {
						location = document.createElement("location");
						if(top != null) {
							location.setAttribute("top", top.toString());
						}
						if(left != null) {
							location.setAttribute("left", left.toString());
						}
						if(bottom != null) {
							location.setAttribute("bottom", bottom.toString());
						}
						if(right != null) {
							location.setAttribute("right", right.toString());
						}

						// When no edge could be resolved but both size values are fixed, the frame
						// is anchored at top-left "0px", with bottom and right set to the height
						// and width text.
						if(top == null && left == null && bottom == null && right == null && height != null && width != null) {
							location.setAttribute("top", "0px");
							location.setAttribute("left", "0px");
							location.setAttribute("bottom", height.toString());
							location.setAttribute("right", width.toString());
						}
						
						// The location is placed as the command's first child. If the command has
						// no children, getFirstChild is null and insertBefore appends it.
						command.insertBefore(location, command.getFirstChild());
					}
				}
			}
		}
	}

    /**
     * A frame is hidden only when its "" style exists and its visible flag is explicitly false. A
     * missing style or a null flag counts as shown.
     */
    private boolean isHiddenFrame(FrameSpecification frameSpec) {
    	boolean result = false;

		StyleSpecification styleSpec = frameSpec.getStyle("");
		if(styleSpec != null) {
			if(styleSpec.getVisible() != null) {
				result = !styleSpec.getVisible();
	        }
		}
        
        return result;
    }
	    
	
	/**
	 * Layout location is always reported as available, whatever the spec contains.
	 */
	public void setAvailableStatus(VisualizationSpecification spec,
			TemplateInfo info) {
		info.setHasLayoutLocation(true);
	}
    
    /**
     * Takes the first location part of the given type with a non-null fixed value. With recursive
     * set and nothing found, it tries calculateFixedValue on this frame, then on the frame
     * attached at that side using the opposite part. The calls inside calculateFixedValue pass
     * recursive false, so resolution goes only one attached frame deep.
     */
    private Length getFixedLocationValue(TemplateInfo templateInfo, LocationPartType partType, FrameSpecification frameSpec, boolean recursive) {
    	Length result = null;

    	LocationSpecification[] locationSpecs = frameSpec.getLocations();
    	for(int i=0; i<locationSpecs.length; i++) {
    		if(locationSpecs[i].getPart() == partType) {
    			Length fixedValue = locationSpecs[i].getFixedValue();
    			if(fixedValue != null) {
    				result = fixedValue;
        			break;
    			}
    		}
    	}
    	
        if(result == null && recursive) {
        	result = calculateFixedValue(templateInfo, frameSpec, partType);
        	if(result == null) {
            	FrameSpecification attachedFrameSpec = findAttachToFrame(frameSpec, partType);
            	result = calculateFixedValue(templateInfo, attachedFrameSpec, getAssociatedAttachedPartType(partType));
        	}
        }
        
    	return result;
    }
    
    /**
     * Returns null for a null frame or part, which is what happens when no attached frame or
     * opposite part exists. Only TOP and BOTTOM are derived; LEFT and RIGHT come only from direct
     * fixed values.
     */
    private Length calculateFixedValue(TemplateInfo templateInfo, FrameSpecification frameSpec, LocationPartType partType) {
    	Length result = null;
    	
    	if(frameSpec != null && partType != null) {
    		result = getFixedLocationValue(templateInfo, partType, frameSpec, false);
    		
    		Length height = getFixedLocationValue(templateInfo, LocationPartType.HEIGHT, frameSpec, false);
	        if(result == null && height != null && (partType == LocationPartType.BOTTOM || partType == LocationPartType.TOP)) {
	        	Length topValue = getFixedLocationValue(templateInfo, LocationPartType.TOP, frameSpec, false);
	        	Length bottomValue = getFixedLocationValue(templateInfo, LocationPartType.BOTTOM, frameSpec, false);

	        	int frameHeight = templateInfo.getEditorInfo().getEditor().getFrameHeight();
	        	
	        	if(partType == LocationPartType.BOTTOM && topValue != null) {
	        		// The height value is scaled to a percentage of the editor frame height, and
	        		// the edge value is added as is. Example: height 50, frame height 200, top 10
	        		// gives 50*100/200+10 = 35 percent for bottom.
	        		float calc = height.getValue() * 100.0F / frameHeight + topValue.getValue();
					result = new Length(calc, UnitType.PERCENT);
	        	} else if(partType == LocationPartType.TOP && bottomValue != null) {
	        		// Same conversion in reverse. Example: bottom 80, height 50, frame height 200
	        		// gives 80-25 = 55 percent for top.
	        		float calc = bottomValue.getValue() - height.getValue() * 100.0F / frameHeight;
					result = new Length(calc, UnitType.PERCENT);
	        	}
	        }
    	}
    	
    	return result;
    }

    /**
     * First checks the frame's own location parts of that type for an attachedTo frame; with no
     * break, the last such part wins. Otherwise it searches the other frames of the top-level spec
     * for one whose opposite part is attached to this frame, and returns the first found.
     */
    private FrameSpecification findAttachToFrame(FrameSpecification specification, LocationPartType partType) {
    	FrameSpecification result = null;
    	
    	FrameSpecification[] frames = specification.getTop().getFrameSpecifications();
    	
    	LocationSpecification[] locationSpecs = specification.getLocations();
    	for(int i=0; i<locationSpecs.length; i++) {
    		if(partType == locationSpecs[i].getPart()) {
    			FrameSpecification attachedTo = locationSpecs[i].getAttachedTo();
    			if(attachedTo != null) {
    				result = attachedTo;
    			}
    		}
    	}
    	
    	// if not found, we have to search the reverse
        if(result == null) {
        	for(int i=0; i<frames.length; i++) {
        		if(frames[i] != specification) {
                	locationSpecs = frames[i].getLocations();
                	for(int j=0; j<locationSpecs.length; j++) {
                		FrameSpecification attachedTo = locationSpecs[j].getAttachedTo();
                		if(attachedTo == specification && locationSpecs[j].getPart() == getAssociatedAttachedPartType(partType)) {
                			return frames[i];
                		}
                	}
        		}
        	}
        }
        
    	return result;
    }

    /**
     * Maps each edge to its opposite. HEIGHT, WIDTH and any other part give null, which makes
     * calculateFixedValue return null.
     */
    private LocationPartType getAssociatedAttachedPartType(LocationPartType partType) {
    	LocationPartType result = null;
    	
		if(partType == LocationPartType.TOP) {
			result = LocationPartType.BOTTOM;
		} else if(partType == LocationPartType.BOTTOM) {
			result = LocationPartType.TOP;
		} else if(partType == LocationPartType.LEFT) {
			result = LocationPartType.RIGHT;
		} else if(partType == LocationPartType.RIGHT) {
			result = LocationPartType.LEFT;
		}
    	
    	return result;
    }
}
