/*
 * Declares the reward presenter contract: a track id and a show-error callback.
 */
package com.kwai.network.core

abstract class AbstractRewardPresenter(view: RewardView) : BasePresenter(view) {
    abstract val trackId: String?

    abstract fun onShowError(errCode: Int, errMsg: String)
}
