/*
 * Applies one of nineteen fixed colour filters to an ImageView, chosen by index. Each public
 * method maps one ordinal to a row of a single table. apply builds a full 4x5 colour matrix from
 * that row, while index 0 removes any filter instead. The colour matrix filter clamps every
 * channel of the result to 0–255.
 */
package unnamed;

import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * The editor's colour effects. Each is the red, green and blue rows of a 4x5 row-major colour
 * matrix; the alpha row is always left as it is. The first effect shows the image unfiltered.
 */
public class ImageEffects {

    /**
     * Each non-null entry holds 15 floats: three rows of five, the R, G, B and A coefficients and
     * then an offset on the 0–255 scale. For example, the negative row turns red 200 into -1*200 +
     * 255 = 55. The single null entry marks the unfiltered effect, and an entry's position in this
     * array is its effect index.
     */
    private static final float[][] RGB_ROWS = {
            null,
            // grayscale, with the weights the saturation filter uses
            {.3086f, .6094f, .082f, 0, 0, .3086f, .6094f, .082f, 0, 0, .3086f, .6094f, .082f, 0, 0},
            // sepia
            {.393f, .769f, .189f, 0, 0, .349f, .686f, .168f, 0, 0, .272f, .534f, .131f, 0, 0},
            // negative
            {-1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255},
            // warm
            {1.2f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, .8f, 0, 0},
            // cool
            {.8f, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 1.2f, 0, 0},
            // faded
            {.7f, 0, 0, 0, 50, 0, .7f, 0, 0, 50, 0, 0, .7f, 0, 50},
            // high contrast
            {1.5f, 0, 0, 0, -64, 0, 1.5f, 0, 0, -64, 0, 0, 1.5f, 0, -64},
            // vintage
            {.9f, .3f, .1f, 0, 0, .2f, .8f, .1f, 0, 0, .1f, .2f, .6f, 0, 20},
            // polaroid
            {1.438f, -.062f, -.062f, 0, 0, -.122f, 1.378f, -.122f, 0, 0, -.016f, -.016f, 1.483f, 0, 0},
            // black and white
            {.46f, .91f, .12f, 0, -64, .46f, .91f, .12f, 0, -64, .46f, .91f, .12f, 0, -64},
            // bright
            {1, 0, 0, 0, 40, 0, 1, 0, 0, 40, 0, 0, 1, 0, 40},
            // dark
            {.6f, 0, 0, 0, 0, 0, .6f, 0, 0, 0, 0, 0, .6f, 0, 0},
            // channels turned: blue to red, red to green, green to blue
            {0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0},
            // green tint
            {.8f, 0, 0, 0, 0, 0, 1.2f, 0, 0, 20, 0, 0, .8f, 0, 0},
            // purple tint
            {1.2f, 0, 0, 0, 20, 0, .7f, 0, 0, 0, 0, 0, 1.2f, 0, 20},
            // half saturation
            {.6543f, .3047f, .041f, 0, 0, .1543f, .8047f, .041f, 0, 0, .1543f, .3047f, .541f, 0, 0},
            // vivid, saturation 1.5
            {1.3457f, -.3047f, -.041f, 0, 0, -.1543f, 1.1953f, -.041f, 0, 0, -.1543f, -.3047f, 1.459f, 0, 0},
            // night
            {.2f, .2f, .1f, 0, 0, .2f, .3f, .1f, 0, 0, .3f, .4f, .5f, 0, 40},
    };

    /**
     * An index outside 0–18 throws ArrayIndexOutOfBoundsException; the public wrappers pass only
     * indexes in that range.
     */
    private static void apply(ImageView imageView, int effect) {
        float[] rows = RGB_ROWS[effect];
        if (rows == null) {
            // Clearing the filter, rather than setting an identity matrix, leaves getColorFilter
            // returning null afterwards.
            imageView.clearColorFilter();
            return;
        }
        // A new float array starts filled with zeros, so every alpha-row entry except the one set
        // below is already 0.
        float[] matrix = new float[20];
        System.arraycopy(rows, 0, matrix, 0, 15);
        // Index 18 is the alpha row's coefficient for alpha, so A' = 1*A and transparency is kept.
        // With the whole alpha row at zero, every pixel would come out fully transparent.
        matrix[18] = 1;
        imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
    }

    /**
     * The wrapper names count from 1 and the table from 0: applyFourthEffect uses index 3, the
     * negative.
     */
    public static void applyFirstEffect(ImageView imageView) { apply(imageView, 0); }
    public static void applySecondEffect(ImageView imageView) { apply(imageView, 1); }
    public static void applyThirdEffect(ImageView imageView) { apply(imageView, 2); }
    public static void applyFourthEffect(ImageView imageView) { apply(imageView, 3); }
    public static void applyFifthEffect(ImageView imageView) { apply(imageView, 4); }
    public static void applySixthEffect(ImageView imageView) { apply(imageView, 5); }
    public static void applySeventhEffect(ImageView imageView) { apply(imageView, 6); }
    public static void applyEighthEffect(ImageView imageView) { apply(imageView, 7); }
    public static void applyNinthEffect(ImageView imageView) { apply(imageView, 8); }
    public static void applyTenthEffect(ImageView imageView) { apply(imageView, 9); }
    public static void applyEleventhEffect(ImageView imageView) { apply(imageView, 10); }
    public static void applyTwelfthEffect(ImageView imageView) { apply(imageView, 11); }
    public static void applyThirteenthEffect(ImageView imageView) { apply(imageView, 12); }
    public static void applyFourteenthEffect(ImageView imageView) { apply(imageView, 13); }
    public static void applyFifteenthEffect(ImageView imageView) { apply(imageView, 14); }
    public static void applySixteenthEffect(ImageView imageView) { apply(imageView, 15); }
    public static void applySeventeenthEffect(ImageView imageView) { apply(imageView, 16); }
    public static void applyEighteenthEffect(ImageView imageView) { apply(imageView, 17); }
    public static void applyNineteenthEffect(ImageView imageView) { apply(imageView, 18); }
}
