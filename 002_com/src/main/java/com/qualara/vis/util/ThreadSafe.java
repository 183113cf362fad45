package com.qualara.vis.util;

/**
 * Marks a class as safe for use from multiple threads.
 */
@Copyright
public @interface ThreadSafe {

}
