/*
 * Carries one of five fixed event types that the model reports to listeners; the type is its only
 * payload.
 */
package com.qualara.vis.graphboard.vismodel;

public class NviznModelEvent {

	public static final NviznModelEventType SPECIFICATION_CHANGED = new NviznModelEventType(
			"specificationChange");
	public static final NviznModelEventType SPECIFICATION_CHANGE_FAILED = new NviznModelEventType(
	"specificationChangeFailed");
	public static final NviznModelEventType HIT_CHANGE = new NviznModelEventType(
			"selectionChanged");
	public static final NviznModelEventType EDIT_MODE_CHANGED = new NviznModelEventType(
	"editModeChanged");
	public static final NviznModelEventType BRUSHED_CHANGED = new NviznModelEventType(
	"brushChanged");	

	private final NviznModelEventType type;
	
	public NviznModelEvent(NviznModelEventType type) {
		this.type = type;
	}

	public NviznModelEventType getType() {
		return type;
	}

	/**
	 * Type-safe enum pattern.
	 */
	public static final class NviznModelEventType {
		private final String name;

		/**
		 * The private constructor limits types to these constants, so they are compared by
		 * identity; toString gives the short name, such as selectionChanged.
		 */
		private NviznModelEventType(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

}
