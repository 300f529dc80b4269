/*
 * Parses a FLAC stream into a single audio track for ExoPlayer. read() is a state machine. It
 * reads any ID3 tag, peeks the stream header, consumes the stream marker, and reads metadata
 * blocks until the last one. It then publishes the track format and a seek map, and from then on
 * copies frame bytes to the track. Frames are found by scanning a 32768-byte buffer for frame
 * headers. The bytes between two headers become one sample, timed from the first sample number of
 * its frame. seek() either restarts the state machine or arms the binary seeker, which then drives
 * read() until the seek completes.
 */
package app.flac;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.metadata.Metadata;

import java.io.IOException;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.FlacMetadataReader;
import com.google.android.exoplayer2.extractor.FlacFrameReader;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.FlacSeekTableSeekMap;
import com.google.android.exoplayer2.extractor.FlacStreamMetadata;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.extractor.flac.FlacConstants;

public final class FlacExtractor implements Extractor {
    public static final ExtractorsFactory FACTORY = new FlacExtractorFactory();
    /**
     * Each read() call runs one step and advances the state in this order. Only
     * STATE_READING_SAMPLES repeats.
     */
    private static final int STATE_READ_ID3_METADATA = 0;
    private static final int STATE_GET_STREAM_INFO = 1;
    private static final int STATE_READ_STREAM_MARKER = 2;
    private static final int STATE_READING_METADATA = 3;
    private static final int STATE_SET_SEEKER = 4;
    private static final int STATE_READING_SAMPLES = 5;
    /**
     * Holds the first bytes after the ID3 tag; these are passed to getFormat when the track format
     * is built.
     */
    private final byte[] headerBuffer = new byte[42];
    /**
     * The scan buffer. Its limit marks how many bytes are held, and its position marks the next
     * byte not yet sent to the track. It starts empty.
     */
    private final ParsableByteArray inputBuffer = new ParsableByteArray(new byte[32768], 0);
    private final boolean disableId3;
    private final FlacFrameReader.SampleNumberHolder frameHeaderHolder;
    private int state;
    private Metadata id3Metadata;
    /**
     * The marker read at the first frame; it is used to recognise every later frame header.
     */
    private int frameStartMarker;
    private FlacStreamMetadata streamInfo;
    private FlacBinarySeeker seeker;
    /**
     * The larger of the stream's declared minimum frame size and MIN_FRAME_HEADER_SIZE. It is set
     * once the metadata has been read.
     */
    private int minFrameSize;
    private ExtractorOutput extractorOutput;
    private TrackOutput trackOutput;
    /**
     * Bytes of the current frame already passed to trackOutput but not yet committed as a sample.
     */
    private int pendingBytes;
    /**
     * First sample number of the frame being gathered. The value -1 means it is unknown after a
     * seek, until the next frame header is read.
     */
    private long sampleNumber;

    public FlacExtractor() {
        this(0);
    }

    public static Extractor[] getExtractors() {
        return new Extractor[]{new FlacExtractor()};
    }

    public FlacExtractor(int flags) {
        // Bit 0 of flags turns off ID3 parsing, so readId3 passes false as the parse flag.
        this.disableId3 = (flags & 1) != 0;
        this.frameHeaderHolder = new FlacFrameReader.SampleNumberHolder();
        this.state = STATE_READ_ID3_METADATA;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Peeks past any leading ID3 tag before checking for the FLAC stream marker.
        FlacMetadataReader.peekId3Metadata(input, false);
        return FlacMetadataReader.checkAndPeekStreamMarker(input);
    }

    @Override
    public void init(ExtractorOutput extractorOutput) {
        this.extractorOutput = extractorOutput;
        // Declares exactly one audio track, id 0, and closes the track list.
        this.trackOutput = extractorOutput.track(0, C.TRACK_TYPE_AUDIO);
        extractorOutput.endTracks();
    }

    @Override
    public void seek(long position, long timeUs) {
        // A seek to byte 0 restarts header parsing from the start. Otherwise, if a binary seeker
        // exists, it is given the target time and readSamples hands control to it.
        if (position == 0L) {
            this.state = STATE_READ_ID3_METADATA;
        } else if (this.seeker != null) {
            this.seeker.setSeekTargetUs(timeUs);
        }

        // A nonzero time leaves the sample number unknown (-1), so readSamples reads it from the
        // next frame header. Time 0 starts at sample 0.
        this.sampleNumber = timeUs != 0L ? -1L : 0L;
        this.pendingBytes = 0;
        // Drops the buffered bytes and pending frame length, since both belong to the old
        // position.
        this.inputBuffer.reset(0);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        switch (this.state) {
            case STATE_READ_ID3_METADATA:
                this.readId3(input);
                return RESULT_CONTINUE;
            case STATE_GET_STREAM_INFO:
                this.peekStreamHeader(input);
                return RESULT_CONTINUE;
            case STATE_READ_STREAM_MARKER:
                this.readStreamMarker(input);
                return RESULT_CONTINUE;
            case STATE_READING_METADATA:
                this.readMetadataBlocks(input);
                return RESULT_CONTINUE;
            case STATE_SET_SEEKER:
                this.outputSeekMap(input);
                return RESULT_CONTINUE;
            case STATE_READING_SAMPLES:
                return this.readSamples(input, seekPosition);
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public void release() {
    }

    private void readId3(ExtractorInput input) throws IOException {
        this.id3Metadata = FlacMetadataReader.readId3Metadata(input, !this.disableId3);
        this.state = STATE_GET_STREAM_INFO;
    }

    private void peekStreamHeader(ExtractorInput input) throws IOException {
        // Only peeked, so readStreamMarker still consumes the marker from the same place.
        input.peekFully(this.headerBuffer, 0, this.headerBuffer.length);
        input.resetPeekPosition();
        this.state = STATE_READ_STREAM_MARKER;
    }

    private void readStreamMarker(ExtractorInput input) throws IOException {
        FlacMetadataReader.readStreamMarker(input);
        this.state = STATE_READING_METADATA;
    }

    private void readMetadataBlocks(ExtractorInput input) throws IOException {
        // The holder starts from the current streamInfo, and each block read may replace it, so
        // the field is refreshed after every block.
        FlacMetadataReader.FlacStreamMetadataHolder metadataState = new FlacMetadataReader.FlacStreamMetadataHolder(this.streamInfo);

        boolean isLastBlock;
        do {
            isLastBlock = FlacMetadataReader.readMetadataBlock(input, metadataState);
            this.streamInfo = Util.castNonNull(metadataState.flacStreamMetadata);
        } while(!isLastBlock);

        Assertions.checkNotNull(this.streamInfo);
        // Lets the frame scan skip the minimum frame size, because no next header can start inside
        // it.
        this.minFrameSize = Math.max(this.streamInfo.minFrameSize, FlacConstants.MIN_FRAME_HEADER_SIZE);
        Util.castNonNull(this.trackOutput).format(this.streamInfo.getFormat(this.headerBuffer, this.id3Metadata));
        this.state = STATE_SET_SEEKER;
    }

    private void outputSeekMap(ExtractorInput input) throws IOException {
        // Called with the input at the first frame, whose position is also used as the seek map's
        // first-frame offset.
        this.frameStartMarker = FlacMetadataReader.getFrameStartMarker(input);
        Util.castNonNull(this.extractorOutput).seekMap(this.createSeekMap(input.getPosition(), input.getLength()));
        this.state = STATE_READING_SAMPLES;
    }

    private SeekMap createSeekMap(long firstFramePosition, long inputLength) {
        Assertions.checkNotNull(this.streamInfo);
        FlacStreamMetadata streamInfo = this.streamInfo;
        // Uses the stream's seek table first. Without one, binary search needs a known input
        // length and a positive sample count. Failing both, the stream is unseekable but keeps its
        // declared duration.
        if (streamInfo.seekTable != null) {
            return new FlacSeekTableSeekMap(streamInfo, firstFramePosition);
        } else if (inputLength != C.LENGTH_UNSET && this.streamInfo.totalSamples > 0L) {
            this.seeker = new FlacBinarySeeker(this.streamInfo, this.frameStartMarker, firstFramePosition, inputLength);
            return this.seeker.getSeekMap();
        } else {
            return new SeekMap.Unseekable(streamInfo.getDurationUs());
        }
    }

    private int readSamples(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        Assertions.checkNotNull(this.trackOutput);
        Assertions.checkNotNull(this.streamInfo);
        // While a binary-search seek runs, the seeker does the reads and can request a new input
        // position through seekPosition.
        if (this.seeker != null && this.seeker.isSeeking()) {
            return this.seeker.handlePendingSeek(input, seekPosition);
        }
        if (this.sampleNumber == -1L) {
            // After a seek, the first sample number is taken from the frame header at the current
            // position, as a step of its own.
            this.sampleNumber = FlacFrameReader.getFirstSampleNumber(input, this.streamInfo);
            return RESULT_CONTINUE;
        }
        int bytesRead = this.inputBuffer.limit();
        boolean reachedEndOfInput = false;
        // Fills the free space at the end of the buffer. Example: with the limit at 30000, up to
        // 2768 more bytes are read.
        if (bytesRead < 32768) {
            int readLength = 32768 - bytesRead;
            int bytesReadThisTime = input.read(this.inputBuffer.getData(), bytesRead, readLength);
            reachedEndOfInput = bytesReadThisTime == -1;

            if (!reachedEndOfInput) {
                this.inputBuffer.setLimit(bytesRead + bytesReadThisTime);
            } else if (this.inputBuffer.bytesLeft() == 0) {
                this.outputSample();
                return RESULT_END_OF_INPUT;
            }
        }

        int searchPosition = this.inputBuffer.getPosition();
        // The next frame cannot start before the minimum frame size is reached.
        if (this.pendingBytes < this.minFrameSize) {
            // Example: with minFrameSize 16 and pendingBytes 10, 6 bytes are skipped, capped at
            // what is buffered.
            this.inputBuffer.skipBytes(Math.min(this.minFrameSize - this.pendingBytes, this.inputBuffer.bytesLeft()));
        }

        // findFrameSync leaves the position at the next header, or at the end of the scanned
        // range. Every byte from searchPosition up to there belongs to the current frame.
        long nextSampleNumber = this.findFrameSync(this.inputBuffer, reachedEndOfInput);
        int sampleBytesRead = this.inputBuffer.getPosition() - searchPosition;
        // Rewinds so that sampleData copies exactly those bytes, starting at searchPosition.
        this.inputBuffer.setPosition(searchPosition);
        this.trackOutput.sampleData(this.inputBuffer, sampleBytesRead);
        this.pendingBytes += sampleBytesRead;
        // A header was found, so the gathered bytes form one complete sample, and the new header
        // begins the next frame.
        if (nextSampleNumber != -1L) {
            this.outputSample();
            this.pendingBytes = 0;
            this.sampleNumber = nextSampleNumber;
        }

        // Move the unread bytes to the start of the buffer so a whole frame header fits.
        if (this.inputBuffer.bytesLeft() < FlacConstants.MAX_FRAME_HEADER_SIZE) {
            int bytesRemaining = this.inputBuffer.bytesLeft();
            // System.arraycopy handles overlapping source and target, so the bytes can move down
            // within the same array.
            System.arraycopy(this.inputBuffer.getData(), this.inputBuffer.getPosition(), this.inputBuffer.getData(), 0, bytesRemaining);
            this.inputBuffer.setPosition(0);
            this.inputBuffer.setLimit(bytesRemaining);
        }

        return RESULT_CONTINUE;
    }

    private void outputSample() {
        // Multiplies before dividing to keep precision. Example: sample 88200 at 44100 Hz gives
        // 2000000 us.
        long sampleTimeUs = this.sampleNumber * 1000000L / Util.castNonNull(this.streamInfo).sampleRate;
        // Every frame is flagged as a key frame, with size pendingBytes and offset 0 from the last
        // byte written.
        Util.castNonNull(this.trackOutput).sampleMetadata(sampleTimeUs, C.BUFFER_FLAG_KEY_FRAME, this.pendingBytes, 0, null);
    }

    private long findFrameSync(ParsableByteArray inputBuffer, boolean foundEndOfInput) {
        Assertions.checkNotNull(this.streamInfo);
        int offset = inputBuffer.getPosition();

        int bytesSkipped;
        // The main scan stops MAX_FRAME_HEADER_SIZE bytes before the limit so a whole header can
        // be parsed. The tail is scanned again after the buffer is compacted and refilled.
        for(bytesSkipped = offset; bytesSkipped <= inputBuffer.limit() - FlacConstants.MAX_FRAME_HEADER_SIZE; ++bytesSkipped) {
            inputBuffer.setPosition(bytesSkipped);
            if (FlacFrameReader.checkAndReadFrameHeader(inputBuffer, this.streamInfo, this.frameStartMarker, this.frameHeaderHolder)) {
                inputBuffer.setPosition(bytesSkipped);
                return this.frameHeaderHolder.sampleNumber;
            }
        }

        // At end of input no more bytes will come, so the tail is checked as well, up to
        // minFrameSize before the limit.
        if (foundEndOfInput) {
            while(bytesSkipped <= inputBuffer.limit() - this.minFrameSize) {
                inputBuffer.setPosition(bytesSkipped);
                boolean frameFound = false;

                try {
                    frameFound = FlacFrameReader.checkAndReadFrameHeader(inputBuffer, this.streamInfo, this.frameStartMarker, this.frameHeaderHolder);
                } catch (IndexOutOfBoundsException e) {
                    // A header cut off by the end of the input is not a frame.
                }

                // The position check rejects a header whose parse ran past the limit.
                if (inputBuffer.getPosition() <= inputBuffer.limit() && frameFound) {
                    inputBuffer.setPosition(bytesSkipped);
                    return this.frameHeaderHolder.sampleNumber;
                }

                ++bytesSkipped;
            }

            // No header was found in the tail, so every remaining byte counts as part of the
            // current frame.
            inputBuffer.setPosition(inputBuffer.limit());
        } else {
            // Stops at the first offset not scanned. Earlier bytes count as frame data, and the
            // tail waits for more input.
            inputBuffer.setPosition(bytesSkipped);
        }

        return -1L;
    }
}
