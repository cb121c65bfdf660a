/*
 * Checks CircleTransform on a 300 by 100 bitmap of red, green and blue 100-pixel stripes: the
 * result is the green 100-pixel centre square, masked to a circle.
 */
package com.cybenor.melodycapp;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleTransformTest {

    @Test
    public void cropsTheCentredSquareAndDrawsItAsACircle() {
        Bitmap source = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        int[] thirds = {Color.RED, Color.GREEN, Color.BLUE};
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 100; y++) {
                source.setPixel(x, y, thirds[x / 100]);
            }
        }
        Bitmap circle = new CircleTransform().transform(source);

        assertEquals(100, circle.getWidth());
        assertEquals(100, circle.getHeight());
        assertEquals(Color.GREEN, circle.getPixel(50, 50));
        assertEquals(Color.GREEN, circle.getPixel(2, 50));
        // (2,2) lies about 68 pixels from the centre (50,50), beyond the radius of 50, so it is
        // transparent; (2,50) is 48 away and stays green.
        assertEquals(0, Color.alpha(circle.getPixel(2, 2)));
    }
}
