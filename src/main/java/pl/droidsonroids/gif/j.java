/*
 * Pairs two-entry int arrays with constant positions, where each index constant selects one slot
 * of the array declared right after it.
 */
package pl.droidsonroids.gif;

/**
 * Styleable attribute arrays and indices for {@code GifTextureView} and {@code GifView}.
 */
public final class j {

    public static final class a {
        /**
         * These two indices point into the GifTextureView array below; any index other than 0 or 1
         * falls outside it.
         */
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;

        public static final int[] GifTextureView = {
                2130903231,
                2130903261
        };
        /**
         * These indices point into the GifView array below, not the GifTextureView array above.
         */
        public static final int GifView_freezesAnimation = 0;
        public static final int GifView_loopCount = 1;


        public static final int[] GifView = {
                2130903229,
                2130903351
        };
    }

}
