// Stand-in for Fresco's ResizeOptions: taken and not applied.
package com.facebook.imagepipeline.common;

public class ResizeOptions {

    public ResizeOptions(int width, int height) {
    }
}
