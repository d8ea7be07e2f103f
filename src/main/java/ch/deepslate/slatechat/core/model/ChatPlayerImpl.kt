/*
 * Holds a player's chat state: their current channel and a colour string, both mutable.
 */
package ch.deepslate.slatechat.core.model

import ch.deepslate.slatechat.core.api.Channel
import ch.deepslate.slatechat.core.api.ChatPlayer
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import org.bukkit.entity.Player

class ChatPlayerImpl(override val player: Player, override var channel: Channel? = null, override var color: String = "") : ChatPlayer {

    init {
        // A null channel is swapped for ChatPlayerManager's default once, at construction; later
        // assignments are not checked.
        if (channel == null) {
            channel = ChatPlayerManager.getDefaultChannel()
        }
    }
}
