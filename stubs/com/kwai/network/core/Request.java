// Stand-in for the Kwai ad SDK's request: URL, candidate hosts, body, whether KSTE encrypts it.
package com.kwai.network.core;

import java.util.List;

public interface Request {
    String url();

    List<String> hosts();

    String body();

    boolean isEncrypted();
}
