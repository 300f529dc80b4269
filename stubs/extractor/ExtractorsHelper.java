// Stand-in for the repackaged media library's companion of ExtractorsFactory's default method.
package extractor;

import android.net.Uri;

import java.util.Map;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

/** The URI and response headers are not used: the factory's own extractors are returned. */
public final class ExtractorsHelper {
    private ExtractorsHelper() {
    }

    public static Extractor[] createExtractors(ExtractorsFactory factory, Uri uri, Map responseHeaders) {
        return factory.createExtractors();
    }
}
