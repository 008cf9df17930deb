// Stands in for com.guoxiaoxing.phoenix.compress.video.format.MediaFormatStrategy (Phoenix, which no registry
// serves): the target format of a video transcode. The stand-in VideoCompressor cannot transcode, so a strategy
// only names its target.
package com.guoxiaoxing.phoenix.compress.video.format;

public interface MediaFormatStrategy {
}
