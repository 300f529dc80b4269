package unnamed;

/** The settings AdHelper.init is given; no file names any. */
public class AdConfig {
}
