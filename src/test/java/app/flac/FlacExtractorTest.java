/*
 * Feeds a small FLAC resource through the FLAC extractor under Robolectric and checks what it
 * emits: one audio track, its format, per-frame sample times, the payload byte count and a seek
 * map. A single Out object acts as both extractor output and track output, counting tracks and
 * summing sample sizes so the results can be compared with the file's known layout. Inputs are
 * built over the in-memory bytes at any offset, so the seek test can restart reading wherever the
 * extractor asks. Other tests check that a WAV header is refused and that the general extractor
 * factory yields exactly one extractor that sniffs the file.
 */
package app.flac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import media.extractor.ExtractorFactory;

/** tone.flac: 8000 Hz mono 16 bit, 8000 samples in 8 frames of 1024, no seek table, 86 header bytes. */
@RunWith(RobolectricTestRunner.class)
public class FlacExtractorTest {
    /**
     * The whole file is loaded once per test instance. Every input reads from this array, so
     * offsets passed to input() are file offsets.
     */
    private final byte[] flac = read("tone.flac");
    private final Out out = new Out();
    private final PositionHolder holder = new PositionHolder();

    @Test
    public void readsOneAudioTrackItsSamplesAndASeekMap() throws IOException {
        Extractor x = FlacExtractor.FACTORY.createExtractors()[0];
        assertTrue(x.sniff(input(0)));
        x.init(out);
        ExtractorInput in = input(0);
        // The loop runs to end of input without following RESULT_SEEK, so it expects a single
        // front-to-back pass.
        while (x.read(in, holder) != Extractor.RESULT_END_OF_INPUT) {
        }
        assertEquals(1, out.tracks);
        assertEquals("audio/flac", out.format.sampleMimeType);
        assertEquals(8000, out.format.sampleRate);
        assertEquals(1, out.format.channelCount);
        assertEquals(8, out.times.size());
        // Frame 7 starts at sample 7 * 1024 = 7168, which at 8000 Hz is 896000 microseconds.
        assertEquals(7 * 1024 * 1_000_000L / 8000, (long) out.times.get(7));
        // Every byte after the 86 header bytes must be handed out as sample data exactly once.
        assertEquals(flac.length - 86, out.bytes);
        assertTrue(out.seekMap.isSeekable());
        // 8000 samples at 8000 Hz make exactly one second, given in microseconds.
        assertEquals(1_000_000L, out.seekMap.getDurationUs());
    }

    @Test
    public void binarySearchSeekLandsOnTheFrameHoldingTheTarget() throws IOException {
        FlacExtractor x = new FlacExtractor();
        x.init(out);
        ExtractorInput in = input(0);
        // Reading stops as soon as the seek map is published, before any sample is needed.
        while (out.seekMap == null) {
            x.read(in, holder);
        }
        long target = 500_000L; // sample 4000, in the frame that starts at sample 3072
        long position = out.seekMap.getSeekPoints(target).first.position;
        // seek must come before reading from the new input, so that the extractor's next read
        // starts looking for the target.
        x.seek(position, target);
        in = input(position);
        while (out.times.isEmpty()) {
            int result = x.read(in, holder);
            assertTrue(result != Extractor.RESULT_END_OF_INPUT);
            // Each RESULT_SEEK asks for bytes from holder.position, so a fresh input is opened at
            // that offset and the search goes on.
            if (result == Extractor.RESULT_SEEK) {
                in = input(holder.position);
            }
        }
        // Sample 3072 at 8000 Hz is 384000 microseconds, so the first frame emitted must be the
        // one holding sample 4000, not an earlier or later one.
        assertEquals(3072 * 1_000_000L / 8000, (long) out.times.get(0));
    }

    @Test
    public void refusesWhatIsNotFlac() throws IOException {
        // ISO-8859-1 maps each char to one byte, so the array is exactly this zero-padded header
        // and nothing more.
        byte[] wav = "RIFF\0\0\0\0WAVEfmt \0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0\0".getBytes("ISO-8859-1");
        assertFalse(new FlacExtractor().sniff(new DefaultExtractorInput(reader(wav, 0), 0, wav.length)));
    }

    @Test
    public void defaultExtractorFactoryHasOneThatSniffsFlac() throws IOException {
        int sniffers = 0;
        // Each extractor gets its own fresh input at offset 0, so one extractor's reads cannot
        // move another's position.
        for (Extractor x : new ExtractorFactory().createExtractors(Uri.parse("file:///tone.flac"), Collections.emptyMap())) {
            try {
                sniffers += x.sniff(input(0)) ? 1 : 0;
            } catch (IOException endOfInput) {
                // this format reads past what it needs to decide
            }
        }
        assertEquals(1, sniffers);
    }

    private ExtractorInput input(long position) {
        // The reader starts at the same offset the input is told it is at, and the length is the
        // whole file, so input position and array index stay in step.
        return new DefaultExtractorInput(reader(flac, (int) position), position, flac.length);
    }

    private static DataReader reader(byte[] data, int start) {
        // A one-element array holds the read position so the lambda can advance it.
        int[] at = {start};
        return (buffer, offset, length) -> {
            // Once the array is used up the reader returns -1, the end-of-input signal. Otherwise
            // it copies at most length bytes and reports how many.
            if (at[0] == data.length) {
                return -1;
            }
            int n = Math.min(length, data.length - at[0]);
            System.arraycopy(data, at[0], buffer, offset, n);
            at[0] += n;
            return n;
        };
    }

    private static byte[] read(String name) {
        // The name resolves relative to this class's package. An I/O error becomes an
        // AssertionError, so field initialization fails the test.
        try (InputStream in = FlacExtractorTest.class.getResourceAsStream(name)) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * track() returns this for every id, so all tracks feed the same fields, and tracks counts how
     * many were asked for.
     */
    private static final class Out implements ExtractorOutput, TrackOutput {
        int tracks;
        Format format;
        SeekMap seekMap;
        final List<Long> times = new ArrayList<>();
        long bytes;

        @Override public TrackOutput track(int id, int type) {
            tracks++;
            return this;
        }

        @Override public void endTracks() {
        }

        @Override public void seekMap(SeekMap seekMap) {
            this.seekMap = seekMap;
        }

        @Override public void format(Format format) {
            this.format = format;
        }

        /**
         * The payload is read and dropped. The reader's count is returned as is, which may be
         * fewer than length or -1.
         */
        @Override public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) throws IOException {
            return input.read(new byte[length], 0, length);
        }

        @Override public void sampleData(ParsableByteArray data, int length, int part) {
            data.skipBytes(length);
        }

        /**
         * Only time and size are kept per sample: times gives frame start times and bytes sums
         * sizes to compare with the payload length.
         */
        @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            times.add(timeUs);
            bytes += size;
        }
    }
}
