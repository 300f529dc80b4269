// Stand-in for the Kwai ad SDK's loader config: the user the loader's requests are made for.
package requestconfig

class KwaiRequestConfig @JvmOverloads constructor(val userId: String? = null)
