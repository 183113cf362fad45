/*
 * Undoable resize of the chart's outer frame. The constructor writes the new width and height as
 * fixed pixel values into the RIGHT and BOTTOM locations of the graph spec's parent frame. It
 * keeps the old values as the originals, applies the size to the editor and registers itself with
 * the undo manager. Undo and redo only call setOuterFrameSize with the stored sizes; they do not
 * touch the location specs again.
 */
package com.qualara.charteditor.datamodel;

import com.qualara.charteditor.EditorInfo;
import com.qualara.charteditor.util.TrinityUtil;
import com.qualara.vis.specification.ContainerFrameSpecification;
import com.qualara.vis.specification.Length;
import com.qualara.vis.specification.UnitType;
import com.qualara.vis.specification.layout.LocationPartType;
import com.qualara.vis.specification.layout.LocationSpecification;

import javax.swing.undo.AbstractUndoableEdit;

public class ChartOuterFrameCoordsEdit extends AbstractUndoableEdit {
	EditorInfo		mEditorInfo;
	/**
	 * Original sizes are the old RIGHT and BOTTOM lengths cut to int; they stay 0 when the graph
	 * spec has no parent.
	 */
	int				mOriginalWidth;
	int				mOriginalHeight;
	int				mChangedWidth;
	int				mChangedHeight;
	
	public ChartOuterFrameCoordsEdit(EditorInfo ei, int width, int height){
		mEditorInfo = ei;
		mChangedWidth = width;
		mChangedHeight = height;
		
		setLocation(mChangedWidth,mChangedHeight);

		mEditorInfo.getUndoManager().addEdit(this);
	}
	
	public void undo() {
		super.undo();
		mEditorInfo.getEditor().setOuterFrameSize(mOriginalWidth, mOriginalHeight,false);
	}
	
	public void redo() {
		super.redo();
		mEditorInfo.getEditor().setOuterFrameSize(mChangedWidth, mChangedHeight,false);
	}
	
	/**
	 * Old lengths are read from inside the loop while it replaces them, so each original is the
	 * value just before its replacement.
	 */
	private void setLocation(int width, int height){
		ContainerFrameSpecification parent = (ContainerFrameSpecification)TrinityUtil.getGraphSpec(
				mEditorInfo.getVisualizationSpecification()).getParent();
		
		if(parent != null){
			LocationSpecification[] loc = parent.getLocations();
			LocationPartType partType;
			Length rightLen = null;
			Length bottomLen = null;
			for(int i = 0; i < loc.length; i++){
				partType = loc[i].getPart();
				if(LocationPartType.RIGHT == partType){
					rightLen = loc[i].getFixedValue();
					loc[i].setFixedValue(new Length(width,UnitType.PX));
				} else if(LocationPartType.BOTTOM == partType){
					bottomLen = loc[i].getFixedValue();
					loc[i].setFixedValue(new Length(height,UnitType.PX));
				}
			}
			
			mOriginalWidth = (int) rightLen.getValue();
			mOriginalHeight = (int) bottomLen.getValue();
		}
		
		// The editor is resized even when there is no parent frame to update.
		mEditorInfo.getEditor().setOuterFrameSize(width, height, false);
	}
	
	public void die(){
		super.die();
		// Dropping the editor reference after die() means undo or redo can no longer be applied.
		mEditorInfo = null;
	}
}
