package com.qualara.vis.specification.interaction;

import com.qualara.vis.specification.EnumeratedType;

/**
 * Class containing the enumerations for the types of animation modes.
 */
public class AnimationModeType extends EnumeratedType {
    /**
     * The animation plays continuously in a loop from the specified start value to the final value.  The animation
     * begins over again with the start value when the final value is reached.
     */
    public static final AnimationModeType FULL_ANIMATION = new AnimationModeType("fullAnimation");
    /**
     * The animation is continuously played and replayed from the start value to the end value and back again.
     */
    public static final AnimationModeType AUTOMATIC = new AnimationModeType("automatic");
    /**
     * The animation does not automatically play.  It is manually controlled.
     */
    public static final AnimationModeType MANIPULATION = new AnimationModeType("manipulation");

    /**
     * Private so the three constants above are the only instances, allowing them to be compared by
     * identity.
     */
    private AnimationModeType(String mode) {
        super(mode);
    }
}
