package com.kwai.network.core

/** A fragment that hosts a presenter. */
interface PresenterHost

/** The interstitial page a presenter drives. */
interface InterstitialView : PresenterHost

/** The reward page a presenter drives. */
interface RewardView : PresenterHost

/** The reward page as the page-script actions see it. */
interface RewardPage
