package com.linkedin.audiencenetwork.core.data

/**
 * A model the SDK stores, caches or reads from the network.
 */
interface DataModel
