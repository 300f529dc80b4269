// Stand-in for the Kwai ad SDK's cold config: a host type's hosts, the main host first.
package com.kwai.network.framework.adCommon.model.config

class AllianceColdConfig {
    class CdnConfigItem(val hosts: List<String>)
}
