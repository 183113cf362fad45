/*
 * Adds an animation interaction to a visualization spec, or updates the existing one. modifyWhole
 * first resolves a data source with getDataSpec and returns null if there is none. It then looks
 * for an AnimationSpecification whose source is that same object and overwrites its settings
 * through setValues. Only when there is no such spec does it build a new one, placed in the frame
 * from getFrame, and add it to the spec. setStart and setEnd must be called before modify for
 * their values to be applied.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.action.SpecificationAction;
import com.qualara.vis.action.SpecificationActionResult;
import com.qualara.vis.action.guide.SetPageTitleAction;
import com.qualara.vis.exception.VisualizationException;
import com.qualara.vis.specification.DataValue;
import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.specification.LabelPurposeType;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.Specification;
import com.qualara.vis.specification.VisualizationSpecification;
import com.qualara.vis.specification.data.DataSpecification;
import com.qualara.vis.specification.interaction.AnimationModeType;
import com.qualara.vis.specification.interaction.AnimationSpecification;
import com.qualara.vis.specification.interaction.InteractionSpecification;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;
import com.qualara.vis.util.Log;

public class SetAnimationAction extends SpecificationAction {

	private final String variableName;
	private final String sourceID;
	private final AnimationModeType mode;
	private final String dateFormat;
	private final Boolean isFilter;
	/**
	 * Whether the animation runs; null leaves the spec's setting as it is.
	 */
	private final Boolean active;

	/**
	 * Both stay null unless setStart or setEnd is called, and setValues passes them on as they
	 * are, so an action without them hands null start and end to an existing animation.
	 */
	private DataValue start;
	private DataValue end;
	
	public SetAnimationAction(String columnName, AnimationModeType mode) {
		// The shorter constructors set isFilter to FALSE and active to null, so by default the
		// spec's active setting is left alone.
		this(columnName, mode, null, null, Boolean.FALSE);
	}
	
	public SetAnimationAction(String columnName, AnimationModeType mode, String sourceID, String dateFormat) {
		this(columnName, mode, sourceID, dateFormat, Boolean.FALSE);
	}
	
	public SetAnimationAction(String columnName, AnimationModeType mode, String sourceID, String dateFormat, Boolean isFilter) {
		this(columnName, mode, sourceID, dateFormat, isFilter, null);
	}
	
	/**
	 * As the five-argument form; active sets whether the animation runs, so FALSE adds it without
	 * starting it.
	 */
	public SetAnimationAction(String columnName, AnimationModeType mode, String sourceID, String dateFormat, Boolean isFilter, Boolean active) {
		super(ACTS_ON_WHOLE);
		this.variableName = columnName;
		this.sourceID = sourceID;
		this.mode = mode;
		this.dateFormat = dateFormat;
		this.isFilter = isFilter;
		this.active = active;
	}
	
	public void setEnd(DataValue end) {
		this.end = end;
	}
	
	public void setStart(DataValue start) {
		this.start = start;
	}
	
	public Specification modifyWhole(VisualizationSpecification top) throws VisualizationException {
		Log.fine("SetAnimationAction", "modifyWhole", "Starting modification");
		DataSpecification dataSpec = getDataSpec(top);
		if (dataSpec == null) {
			Log.finer("SetAnimationAction", "modifyWhole", "Could not find source");
		} else {
			Log.finer("SetAnimationAction", "modifyWhole", "Found source: "+dataSpec.getId());
		}
		
		// With no resolvable source, no interaction is added and the action's result is null.
		if (dataSpec == null) {
			return null;
		}
		
		InteractionSpecification[] interactionSpecifications = top.getInteractionSpecifications();
		for (int i = 0; i < interactionSpecifications.length; i++) {
			InteractionSpecification iSpec = interactionSpecifications[i];
			if (iSpec instanceof AnimationSpecification) {
				AnimationSpecification animationSpecification = (AnimationSpecification) iSpec;
				// The comparison is by identity, so each source object has at most one animation.
				// A second action on the same source rewrites that animation, whatever its column,
				// instead of adding another.
				if (animationSpecification.getSource() == dataSpec) {
					Log.finer("SetAnimationAction", "modifyWhole", "Found existing animation spec");
					setValues(animationSpecification);
					return animationSpecification;
				}
			}
		}
		
		// A frame is made only for a new animation; an existing one keeps its target frame.
		FrameSpecification frame = getFrame(top);
		Log.finer("SetAnimationAction", "modifyWhole", "Placing in frame: "+frame);
		
		AnimationSpecification animationSpec = new AnimationSpecification();
		animationSpec.setSource(dataSpec);
		animationSpec.setTargetFrame(frame);
		setValues(animationSpec);
		Log.finer("SetAnimationAction", "modifyWhole", "Adding to spec");
		top.addInteraction(animationSpec);
		Log.finer("SetAnimationAction", "modifyWhole", "done");
		return animationSpec;
	}

	/**
	 * Copies every configured value onto the spec. The active flag is copied only when it is
	 * non-null.
	 */
	private void setValues(AnimationSpecification animationSpecification) {
		Log.finer("SetAnimationAction", "setValues", "Setting values on "+animationSpecification);
		animationSpecification.setMode(mode);
		animationSpecification.setInputDateFormatPattern(dateFormat);
		animationSpecification.setSourceColumnName(variableName);
		animationSpecification.setIsFilter(isFilter);
		animationSpecification.setStart(start);
		animationSpecification.setEnd(end);
		if (active != null) {
			animationSpecification.setActive(active);
		}
	}

	private FrameSpecification getFrame(VisualizationSpecification top) throws VisualizationException {
		// Only FULL_ANIMATION and MANIPULATION get a frame; for every other mode the new
		// animation's target frame is null.
		if (mode == AnimationModeType.FULL_ANIMATION || mode == AnimationModeType.MANIPULATION) {
			if (getTargetSpec() instanceof FrameSpecification) {
				return (FrameSpecification) getTargetSpec();
			}
			// When the action's target is not a frame, a page-title frame is created with empty
			// text and used as the animation's frame.
			SpecificationActionResult result = new SetPageTitleAction("", LabelPurposeType.SUB_SUB_FOOTNOTE).modify(top);
			FrameSpecification frame = (FrameSpecification) result.getPrimarySpecification();
			// The frame's height is removed before the new one is added, so it keeps a single
			// height: 90px for FULL_ANIMATION and 60px for MANIPULATION.
			frame.remove(frame.getLocation(LocationPartType.HEIGHT));
			if (mode == AnimationModeType.FULL_ANIMATION) {
				frame.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length("90px")));
			} else {
				frame.addLocation(new LocationSpecification(LocationPartType.HEIGHT, new Length("60px")));
			}
			return frame;
		}
		return null;
	}

	/**
	 * Tries these rules in order: a source whose id equals sourceID, then a target spec that is
	 * itself a source, then the only source when there is exactly one.
	 */
	private DataSpecification getDataSpec(VisualizationSpecification target) {
		DataSpecification[] dataSpecifications = target.getDataSpecifications();
		
		if (sourceID != null) {
			Log.finest("SetAnimationAction", "getDataSpec", "Searching for source with id "+sourceID);
			for (int i = 0; i < dataSpecifications.length; i++) {
				DataSpecification dataSpecification = dataSpecifications[i];
				// The first id match wins. If a sourceID is given and none matches, the result is
				// null and the other rules are not tried.
				if (dataSpecification.getId().equals(sourceID)) {
					return dataSpecification;
				}
			}
			
		} else if (getTargetSpec() instanceof DataSpecification) {
			Log.finest("SetAnimationAction", "getDataSpec", "TargetSpec was a source");
			return (DataSpecification) getTargetSpec();
		} else if (dataSpecifications.length == 1) {
			Log.finest("SetAnimationAction", "getDataSpec", "Exactly one source -- returning it");
			return dataSpecifications[0];
		}
		return null;
	}
}
