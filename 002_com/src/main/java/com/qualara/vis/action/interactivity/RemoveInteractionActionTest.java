/*
 * Checks that the constructor accepts an interaction specification type and rejects
 * AnimationController.
 */
package com.qualara.vis.action.interactivity;

import com.qualara.vis.implementation.AnimationController;
import com.qualara.vis.specification.interaction.AnimationSpecification;

import junit.framework.TestCase;

public class RemoveInteractionActionTest extends TestCase {

	public void testConstruction() {
		// Should work
		RemoveInteractionAction action = new RemoveInteractionAction(AnimationSpecification.class);
		// Should fail
		try {
			// Must throw. Catching Exception also covers the IllegalArgumentException raised for a
			// type outside InteractionSpecification.
			action = new RemoveInteractionAction(AnimationController.class);
			fail("Should throw an error");
		} catch (Exception e) {
		}
	}

}
