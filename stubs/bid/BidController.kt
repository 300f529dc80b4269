// Stand-in for the Kwai ad SDK's bid result reporting (win / loss of an auction).
package bid

interface BidController {
    fun sendBidWin(price: String?)
    fun sendBidLose(winner: String?, price: String?)
}
