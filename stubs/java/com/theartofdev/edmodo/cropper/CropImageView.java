// Replacement for the image cropper library (not served): only the guideline modes callers name.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
