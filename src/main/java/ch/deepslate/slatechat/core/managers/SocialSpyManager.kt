package ch.deepslate.slatechat.core.managers

import org.bukkit.entity.Player
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The players with spy mode on, who see the tells of others. */
object SocialSpyManager {
    private val spies: MutableSet<UUID> = ConcurrentHashMap.newKeySet()

    /** Turns spy mode on or off and returns the new state. */
    fun toggle(player: Player): Boolean =
        if (spies.remove(player.uniqueId)) false else spies.add(player.uniqueId)

    fun isEnabled(player: Player): Boolean = player.uniqueId in spies
}
