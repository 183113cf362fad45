package com.qualara.vis.view.primitives;

/**
 * Empty placeholder class.
 */
class TestFramePrimitive$1 {
    }
