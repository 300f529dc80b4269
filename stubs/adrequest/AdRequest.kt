// Stand-in for the Kwai ad SDK's ad request: a slot id and extra params (bidfloor, bidfloorcur, ...).
package adrequest

open class AdRequest(val slotId: String) {
    val params: MutableMap<String, Any?> = LinkedHashMap()
}
