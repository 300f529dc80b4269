package media.extractor;

import android.net.Uri;

import java.util.Map;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import extractor.ExtractorsHelper;

public final class ExtractorFactory implements ExtractorsFactory {

  /**
   * The no-argument form always returns the defaults, with no URI or response headers to go on.
   */
  @Override
  public final Extractor[] createExtractors() {
    return DefaultExtractors.create();
  }

  @Override
  public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
    // Passes this factory, the URI and the headers on to the helper.
    return ExtractorsHelper.createExtractors(this, uri, responseHeaders);
  }
}
