// Replacement for com.sun.media.jai.codec.ImageEncodeParam of Java Advanced Imaging (not served by
// Maven Central): the settings handed to ImageCodec.createImageEncoder.
package com.sun.media.jai.codec;

public interface ImageEncodeParam {
}
