/*
 * Adds no members of its own, so its class alone marks a 3D rotation interaction within a
 * specification.
 */
package com.qualara.vis.specification.interaction;

public class Interactive3dRotationSpecification extends InteractionSpecification {

}
