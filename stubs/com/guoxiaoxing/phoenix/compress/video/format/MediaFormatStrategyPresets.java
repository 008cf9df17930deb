// Stands in for com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategyPresets (Phoenix, which no
// registry serves). Only the preset the app uses.
package com.guoxiaoxing.phoenix.compress.video.format;

public final class MediaFormatStrategyPresets {

    private MediaFormatStrategyPresets() {
    }

    /** 720p (1280 x 720) video. */
    public static MediaFormatStrategy createAndroid720pStrategy() {
        return new MediaFormatStrategy() {
            @Override
            public String toString() {
                return "720p";
            }
        };
    }
}
