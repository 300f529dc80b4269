/*
 * Builds a binary-search seek map for FLAC streams that have no seek table. The constructor gives
 * ExoPlayer's BinarySearchSeeker a converter from time to sample number and a timestamp searcher,
 * so the search compares sample numbers rather than microseconds. At each search step, the
 * searcher peeks forward from the current input position to find two frame headers in a row. It
 * compares their first sample numbers with the target and tells the base class whether to move the
 * byte range up or down, or that the target frame was found.
 */
package app.flac;

import java.io.IOException;

import com.google.android.exoplayer2.extractor.BinarySearchSeeker;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.FlacFrameReader;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.extractor.flac.FlacConstants;

final class FlacBinarySeeker extends BinarySearchSeeker {
    public FlacBinarySeeker(FlacStreamMetadata streamInfo, int firstFrameOffset, long inputPosition, long inputLength) {
        // The search covers samples 0 to totalSamples over bytes inputPosition to inputLength. The
        // last argument is the smallest byte gap the search still splits, and it is never below
        // the minimum frame header size.
        super(streamInfo::getSampleNumber, new FlacBinarySeeker.FlacTimestampSearcher(streamInfo, firstFrameOffset), streamInfo.getDurationUs(), 0L, streamInfo.totalSamples, inputPosition, inputLength, streamInfo.getApproxBytesPerFrame(), Math.max(FlacConstants.MIN_FRAME_HEADER_SIZE, streamInfo.minFrameSize));
    }

    private static final class FlacTimestampSearcher implements TimestampSeeker {
        private final int firstFrameOffset;
        private final FlacFrameReader.SampleNumberHolder frameHeaderHolder;
        private final FlacStreamMetadata streamInfo;

        private FlacTimestampSearcher(FlacStreamMetadata streamInfo, int firstFrameOffset) {
            this.streamInfo = streamInfo;
            this.firstFrameOffset = firstFrameOffset;
            // A reused holder that the frame reader fills with the first sample number of the last
            // matched header.
            this.frameHeaderHolder = new FlacFrameReader.SampleNumberHolder();
        }

        @Override
        public void onSeekFinished() {
            TimestampSeeker.super.onSeekFinished();
        }

        @Override
        public TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp) throws IOException {
            long inputPosition = input.getPosition();
            // Sample number of the first frame header found at or after the peek start, or
            // totalSamples if none is left before the end.
            long frameSampleIndex = this.findNextFrame(input);
            // The byte offset reported when this frame holds the target.
            long searchPosition = input.getPeekPosition();
            // Moves past the matched header so the second scan cannot match the same frame again.
            input.advancePeekPosition(Math.max(FlacConstants.MIN_FRAME_HEADER_SIZE, this.streamInfo.minFrameSize));
            long nextFrameSampleIndex = this.findNextFrame(input);
            long nextSearchPosition = input.getPeekPosition();
            // The target lies in this frame when the frame starts at or before it and the next
            // frame starts after it. Example: frames at samples 4096 and 8192 with target 5000
            // give targetFound at searchPosition.
            if (frameSampleIndex <= targetTimestamp && nextFrameSampleIndex > targetTimestamp) {
                return TimestampSearchResult.targetFoundResult(searchPosition);
            } else {
                // If the next frame also starts at or before the target, the target is further on,
                // so the search resumes at nextSearchPosition. Otherwise the target is earlier,
                // and the step's starting position becomes the upper bound.
                return nextFrameSampleIndex <= targetTimestamp ? TimestampSearchResult.underestimatedResult(nextFrameSampleIndex, nextSearchPosition) : TimestampSearchResult.overestimatedResult(frameSampleIndex, inputPosition);
            }
        }

        private long findNextFrame(ExtractorInput input) throws IOException {
            // Steps one byte at a time until a header matches or fewer than MIN_FRAME_HEADER_SIZE
            // bytes remain before the end.
            while(input.getPeekPosition() < input.getLength() - FlacConstants.MIN_FRAME_HEADER_SIZE && !FlacFrameReader.checkFrameHeaderFromPeek(input, this.streamInfo, this.firstFrameOffset, this.frameHeaderHolder)) {
                input.advancePeekPosition(1);
            }

            if (input.getPeekPosition() >= input.getLength() - FlacConstants.MIN_FRAME_HEADER_SIZE) {
                // No frame header before the end of the input: report the total sample count.
                input.advancePeekPosition((int)(input.getLength() - input.getPeekPosition()));
                // totalSamples stands for the end of the stream, so any target before it compares
                // as earlier.
                return this.streamInfo.totalSamples;
            } else {
                return this.frameHeaderHolder.sampleNumber;
            }
        }
    }
}
