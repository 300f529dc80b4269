package unnamed;

public abstract class AdHelper {
    public static void init(AdConfig config) {}
}
