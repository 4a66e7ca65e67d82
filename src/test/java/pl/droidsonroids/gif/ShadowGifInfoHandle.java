// Stand-in for the gif library's native decoder, which exists only on Android devices: under
// Robolectric the library is not loaded and every file is reported as "not a GIF", so a GifImageView
// shows a jpg or png through ImageView as it does on a device, and a GifDrawable fails with an
// IOException. Registered for all tests in robolectric.properties.
package pl.droidsonroids.gif;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static long openFile(String path) throws GifIOException {
        throw new GifIOException(GifError.NOT_GIF_FILE.getErrorCode(), path);
    }

    /** A drawable or raw resource (GifImageView.setImageResource/setBackgroundResource) opens by fd. */
    @Implementation
    protected static long openNativeFileDescriptor(int fd, long offset) throws GifIOException {
        throw new GifIOException(GifError.NOT_GIF_FILE.getErrorCode(), "fd " + fd);
    }
}
