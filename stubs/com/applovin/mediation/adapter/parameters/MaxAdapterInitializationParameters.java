// Stand-in for the parameters MAX gives an adapter's initialize.
package com.applovin.mediation.adapter.parameters;

public interface MaxAdapterInitializationParameters extends MaxAdapterParameters {
}
