// Stand-in for the parameters MAX gives an adapter's load and show: the network's placement id.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterResponseParameters extends MaxAdapterParameters {
    String getThirdPartyAdPlacementId();
}
