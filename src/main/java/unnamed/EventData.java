package unnamed;

import java.util.Map;

/**
 * a simple class to hold event info.
 */
public class EventData {

    public final String name;
    public final Map params;

    public EventData(String name, Map<String, Object> params) {
        this.name = name;
        this.params = params;
    }
}
