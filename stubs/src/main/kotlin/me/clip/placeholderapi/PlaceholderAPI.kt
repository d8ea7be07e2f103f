// Stand-in for PlaceholderAPI: knows %player_name% and leaves any other placeholder as it is.
package me.clip.placeholderapi

import org.bukkit.entity.Player

object PlaceholderAPI {
    fun setPlaceholders(player: Player, text: String): String = text.replace("%player_name%", player.name)
}
