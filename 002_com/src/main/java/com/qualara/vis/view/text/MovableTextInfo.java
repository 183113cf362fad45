package com.qualara.vis.view.text;

import com.qualara.vis.processors.DrawableText;
import com.qualara.vis.specification.Length;

import java.awt.Shape;
import java.awt.geom.Point2D;

/**
 * Holds information indicating that we'd like to allow a label to move if its
 * current location obscures something when rendering, as well as information
 * indicating to draw connecting lines.
 */
public class MovableTextInfo {
	
	/**
	 * Whether attachToShape is asked to draw a line from the text to the shape.
	 */
	private boolean drawConnectingLine;

	private Length minConnectingLineLength;

	private Point2D position;

	private Point2D attachmentPoint;

	/** An object to be used when its desired to keep a label at a fixed location. */
	public static final MovableTextInfo FIXED = new MovableTextInfo(false,null,null,null) {
        void connect(DrawableText result, Shape shape){}
        boolean isFixedLocation() { return true; }
        public String toString() { return "Fixed"; }
    };
	
	/** Creates an instance of MovableTextInfo.
	 * 
	 * @param drawConnectingLine true if lines connecting the text to the shape should be drawn, false otherwise
	 * @param minConnectingLineLength the minimum length of any connecting line.
	 * 
	 * @param position text point such that the current point corresponds to the point stored in this field. if one of the values is a NaN, it means
	 * this text cannot be moved on that particular axis. If the entire value is null, this text cannot be moved.
	 * 
	 * @param attachmentPoint the point on the shape to attach this text to. 
	 */
	public MovableTextInfo(boolean drawConnectingLine,
			Length minConnectingLineLength, Point2D position, Point2D attachmentPoint) {
		super();
		this.drawConnectingLine = drawConnectingLine;
		this.minConnectingLineLength = minConnectingLineLength;
		this.position = position;
		this.attachmentPoint = attachmentPoint;
	}

	/**
	 * @return true if this is the fixed-location MovableTextInfo.FIXED object,
	 * false otherwise.
	 */
	boolean isFixedLocation(){
		return false;
	}

	/**
	 * Attaches the text to the shape and moves it to any assigned position coordinates.
	 */
	void connect(DrawableText result, Shape shape) {
		result.attachToShape(shape, drawConnectingLine, minConnectingLineLength, attachmentPoint);
		if ( position != null ) {
			if ( positionMoved() ) {
				result.setFixed(true);
				result.setLocation((float)position.getX(), (float)position.getY());
			} else if ( xMoved() ){
				result.setFixed(true);
				result.setLocation((float)position.getX(), (float)result.getLocation().getY());				
			}else if ( yMoved() ){
				result.setFixed(true);
				result.setLocation((float)result.getLocation().getX(), (float)position.getY());				
			}
		}
	}

	/**
	 * @return true if both the x,y coordinate of the position point have been assigned; false otherwise.
	 */
	public boolean positionMoved() {
		return xMoved() && yMoved() ;
	}

	private boolean xMoved(){
		return position != null && !Double.isNaN(position.getX());
	}
	
	private boolean yMoved(){
		return position != null && !Double.isNaN(position.getY());
	}

	/**
	 * FIXED overrides this with "Fixed"; this branch covers subclasses that return true from
	 * isFixedLocation.
	 */
	public String toString(){
		String s = (isFixedLocation() ? "Fixed" : "Movable") + 
			" text at " + position + " attached to " + attachmentPoint;
		if ( drawConnectingLine )
			s += " with connecting lines of min length " + minConnectingLineLength;
        return s;
	}
}
