/*
 * Supplies ExoPlayer with the extractors that DefaultExtractorsFactory gives with its default
 * settings. The no-argument method builds a new default factory on each call, and the
 * URI-and-headers variant hands off to the interface's own default.
 */
package media.extractor;

import android.net.Uri;

import java.util.List;
import java.util.Map;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

public final class ExtractorFactory implements ExtractorsFactory {

  @Override
  public final Extractor[] createExtractors() {
    // Because the factory is new on each call, no extractor instances are shared between calls.
    return new DefaultExtractorsFactory().createExtractors();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
    // Passes the URI and the headers on to the interface's default.
    return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
  }
}
