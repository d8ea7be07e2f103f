/*
 * A channel that also carries a mutable enabled flag and an isEnabled check.
 */
package ch.deepslate.slatechat.core.api

interface Local : Channel {

    var enabled: Boolean

    fun isEnabled(): Boolean
}
