// Stand-in for Paper's org.bukkit.event.player API.
package org.bukkit.event.player

import net.kyori.adventure.text.Component
import org.bukkit.entity.Player

class PlayerJoinEvent(val player: Player, var message: Component?) {
    fun joinMessage(message: Component?) { this.message = message }
}

class PlayerQuitEvent(val player: Player, var message: Component?) {
    fun quitMessage(message: Component?) { this.message = message }
}

/**
 * Carries no previous world, unlike Bukkit's.
 */
class PlayerChangedWorldEvent(val player: Player)
