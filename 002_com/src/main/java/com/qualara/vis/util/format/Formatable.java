package com.qualara.vis.util.format;

import com.qualara.vis.util.AString;

/**
 * Something that builds its own AString using a Format it is given.
 */
public interface Formatable {

    /**
     * Format according to the provided data en route to becoming an AString
     */
    public AString format(Format format);

}
