/*
 * Holds a target frame specification and a function name as attributes of an interaction
 * specification, under the keys "target" and "function"; both constructors give the superclass the
 * same list, which names only the target key as a reference attribute.
 */
package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.FrameSpecification;
import com.qualara.vis.util.Copyright;

import java.util.Arrays;
import java.util.Collection;

/**
 * SwingController specification.
 * It exposes the target frame and the method in the target frame we would like to call.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\nExample Vendor Products: Visualization Platform\r\n\r\n(C) Copyright Example Vendor Corp. 2003, 2011\r\n\r\nUS Government Users Restricted Rights - Use, duplication or\r\ndisclosure restricted by GSA ADP Schedule Contract with Example Vendor Corp.\r\n\r\n")
public class SwingControllerSpecification extends InteractionSpecification
{
	private static final String TARGET = "target";
	private static final String FUNCTION = "function";
	/**
	 * Only TARGET is listed, so the function name is not among the reference attributes handed to
	 * the superclass.
	 */
	private static final Collection refAttributes = Arrays.asList(new String[] {TARGET});

	public SwingControllerSpecification()
	{
		super(refAttributes);
	}

	public SwingControllerSpecification(FrameSpecification frameSpec)
	{
		super(refAttributes);
		// Stores the frame under TARGET, the same as calling setTargetFrame after the no-argument
		// constructor.
		setTargetFrame(frameSpec);
	}

	public void setFunction(String function)
	{
		setAttribute(FUNCTION, function);
	}

	public String getFunction()
	{
		return getAttributeAsString(FUNCTION);
	}

	public void setTargetFrame(FrameSpecification frameSpec)
	{
		setAttribute(TARGET, frameSpec);
	}

	public FrameSpecification getTargetFrame()
	{
		// The cast holds as long as TARGET is written only through setTargetFrame, which accepts
		// only a FrameSpecification.
		return (FrameSpecification)getAttributeAsSpecification(TARGET);
	}
}
