/*
 * Holds one incoming call's ids and expiry and turns them into a flat payload map, a string key
 * and a log string.
 */
package app.lanvatix

internal data class IncomingCall(
    @JvmField val userId: Int,
    val threadId: Int,
    @JvmField val callId: String,
    @JvmField val mode: String,
    @JvmField val expiresAt: Long,
) {
    /**
     * Only action varies between calls; every other entry comes from the fields.
     */
    fun buildPayload(action: String): Map<String, Any> {
        return mapOf(
            "kind" to "incoming_call",
            "route" to "chatroom",
            "user_id" to userId,
            "thread_id" to threadId,
            "call_id" to callId,
            "mode" to mode,
            "expires_at" to expiresAt,
            "action" to action,
        )
    }

    /**
     * The key uses only user and call id, so user 7 with call "c1" gives "incoming:7:c1" whatever
     * the thread, mode or expiry.
     */
    @get:JvmName("key")
    val key: String
        get() = "incoming:$userId:$callId"

    override fun toString(): String {
        return "Call(user=$userId, thread=$threadId, id=$callId, mode=$mode, expires=$expiresAt)"
    }
}
