// Stand-in for the parameters MAX gives an adapter: the network's server parameters.
package com.applovin.mediation.adapter.parameters;

import android.os.Bundle;

public interface MaxAdapterParameters {
    Bundle getServerParameters();
}
