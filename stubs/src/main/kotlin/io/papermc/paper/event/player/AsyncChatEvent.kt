// Stand-in for Paper's AsyncChatEvent.
package io.papermc.paper.event.player

import net.kyori.adventure.text.Component
import org.bukkit.entity.Player

class AsyncChatEvent(val player: Player, private val message: Component) {
    var isCancelled = false
    /**
     * Read-only here; Paper's event can also replace the message.
     */
    fun message(): Component = message
}
