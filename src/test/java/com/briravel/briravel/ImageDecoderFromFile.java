package com.briravel.briravel;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric 4.18.1's legacy ImageDecoder shadow lacks SDK 35's nCreate(FileDescriptor, long, boolean, Source),
 * which ImageView.setImageURI reaches for a picked or cropped file; this one reads the file through the stream form.
 * Native graphics (the start command's screenshot) keeps its own decoder.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, shadowPicker = ImageDecoderFromFile.Picker.class)
public class ImageDecoderFromFile extends ShadowImageDecoder {

    public static class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ImageDecoderFromFile.class, ShadowNativeImageDecoder.class);
        }
    }

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
        return nCreate(new FileInputStream(fd), new byte[8192], preferAnimation, source);
    }
}
