/*
 * Tests BitmapUtils decoding on pictures encoded at test time: a PNG file sampled down to 200
 * pixels wide, a JPEG read from one buffered stream with a 32 KB metadata block before its size,
 * and a text file opened by URI, which must give null. Native graphics mode lets Bitmap.compress
 * and decoding work on real image bytes.
 */
package com.ixtevel.itom.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilsTest {

    /**
     * Writes the bytes to a file of that name in the app's cache directory, overwriting any
     * earlier one, and returns that file.
     */
    private static File file(String name, byte[] content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        return file;
    }

    /**
     * Encodes a blank ARGB_8888 bitmap of the given size at quality 90, which PNG ignores because
     * it is lossless.
     */
    private static byte[] picture(int width, int height, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(format, 90, out);
        return out.toByteArray();
    }

    @Test
    public void squareFileIsSampledDownToTheTarget() throws Exception {
        File square = file("square.png", picture(800, 800, Bitmap.CompressFormat.PNG));
        assertEquals(200, BitmapUtils.decodeScaledFile(square.getPath()).getWidth());
    }

    /** A camera's photo starts with a metadata block of some tens of KB (its thumbnail) before the size. */
    @Test
    public void bufferedPhotoStreamIsDecodedAfterItsBounds() throws Exception {
        byte[] image = picture(800, 400, Bitmap.CompressFormat.JPEG);
        int length = 32 * 1024;
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // Copies the picture's first two bytes, so the block written next sits between them and
        // the rest of the picture.
        photo.write(image, 0, 2);
        // For length 32768, (byte) (length >> 8) is 0x80 and (byte) length is 0x00, so the length
        // is written high byte first.
        photo.write(new byte[]{(byte) 0xFF, (byte) 0xE1, (byte) (length >> 8), (byte) length,
                'E', 'x', 'i', 'f', 0, 0, 'I', 'I', 42, 0, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        // The 22 bytes written after the marker pair plus this padding make exactly the declared
        // 32768.
        photo.write(new byte[length - 22]);
        photo.write(image, 2, image.length - 2);
        BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(photo.toByteArray()));
        assertEquals(200, BitmapUtils.decodeStreamToSize(in, 200, 200).getWidth());
    }

    @Test
    public void uriOfContentThatIsNoImageGivesNull() throws Exception {
        File notes = file("notes.txt", "not a picture".getBytes("UTF-8"));
        assertNull(BitmapUtils.decodeUriScaled(RuntimeEnvironment.getApplication().getContentResolver(),
                Uri.fromFile(notes), 200, 200));
    }
}
