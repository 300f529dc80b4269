// Stand-in for the Kwai ad SDK's common fragment base.
package com.kwai.network.framework.adCommon.interf

import androidx.fragment.app.Fragment

abstract class AbsCommonFragment : Fragment()
