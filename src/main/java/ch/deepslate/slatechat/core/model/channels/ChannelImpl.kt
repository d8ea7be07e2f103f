/*
 * Holds one channel's settings, read from the section of channels.yml named after it. The
 * constructor loads them at once, so SlateChat.cConfig must be set first.
 */
package ch.deepslate.slatechat.core.model.channels

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Channel

/** A channel whose settings come from its own section of channels.yml. */
open class ChannelImpl(override val name: String) : Channel {
    override var command = name
    override var format = ""
    override var broadcast = false
    override var restrict = false
    override var permission: String? = null
    override var radius = 0
    override var actionbar = false

    init {
        load()
    }

    /**
     * Final because the constructor calls it. A missing key gives the default shown: no format
     * gives "<player>: <message>", and no radius gives 0.
     */
    final override fun load() {
        val config = SlateChat.cConfig
        command = config.getString("$name.command") ?: name
        format = config.getString("$name.format") ?: "<player>: <message>"
        broadcast = config.getBoolean("$name.broadcast")
        restrict = config.getBoolean("$name.restrict")
        permission = config.getString("$name.permission")
        radius = config.getInt("$name.radius")
        actionbar = config.getBoolean("$name.actionbar")
    }
}
