/*
 * A serializable holder pairing arbitrary content with a graph index, which defaults to 1 when
 * only content is given.
 */
package com.qualara.vis.modelviewer.datamodel;

import java.io.Serializable;

public class Hyperlink implements Serializable {

	private static final long serialVersionUID = 8237565833885327234L;
	
	private Object content;
	private int graphIndex;

	public Hyperlink(Object inContent) {
		this(inContent, 1);
	}
	
	public Hyperlink(Object inContent, int inGraphIndex) {
		content = inContent;
		graphIndex = inGraphIndex;
	}
	
	public int getGraphIndex() {
		return graphIndex;
	}
	
	public void setGraphIndex(int inGraphIndex) {
		graphIndex = inGraphIndex;
	}
		
	public Object getContent() {
		return content;
	}

	/**
	 * Only a String can be set here, though the constructors accept any Object.
	 */
	public void setContent(String instring) {
		content = instring;
	}
	
}
