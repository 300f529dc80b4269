/*
 * Hands ExoPlayer one new FlacExtractor on each call. The overload that takes a URI and response
 * headers defers to the interface's default implementation.
 */
package app.flac;

import android.net.Uri;

import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

public final class FlacExtractorFactory implements ExtractorsFactory {
    public FlacExtractorFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return FlacExtractor.getExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
    }
}
