/*
 * Fixed BackgroundColorSource that reports a white parent background, a null identifier and no
 * cell clipping.
 */
package com.qualara.vis.view.primitives;

import com.qualara.vis.Identifier;

import java.awt.Color;

public class MockBackgroundColorSource implements BackgroundColorSource {
	
	public Color getParentBackgroundColor() {
		return Color.white;
	}

	public Identifier getIdentifier() {
		return null;
	}

	public boolean isCellClip() {
		return false;
	}

}
