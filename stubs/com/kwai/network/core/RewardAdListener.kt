// Stand-in for the Kwai ad SDK's reward ad interaction listener.
package com.kwai.network.core

import events.AdInteractionListener

interface RewardAdListener : AdInteractionListener
