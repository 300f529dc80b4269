package media.extractor;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;

final class DefaultExtractors {
  private DefaultExtractors() {
  }

  /** A new set of the media library's default extractors, one per container format. */
  static Extractor[] create() {
    return new DefaultExtractorsFactory().createExtractors();
  }
}
