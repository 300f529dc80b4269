package media.extractor;

import android.net.Uri;

import java.util.Map;

import extractor.AdLoadListener;
import extractor.Extractor;
import extractor.ExtractorsHelper;

public final class ExtractorFactory implements AdLoadListener {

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
