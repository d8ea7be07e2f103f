package ch.deepslate.slatechat.core.managers

import org.bukkit.entity.Player
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** Who each player answers with `/r`. */
object TellManager {
    private val replyTargets: MutableMap<UUID, UUID> = ConcurrentHashMap()

    /** Makes each of the two the other's reply target. */
    fun recordConversation(sender: Player, recipient: Player) {
        replyTargets[sender.uniqueId] = recipient.uniqueId
        replyTargets[recipient.uniqueId] = sender.uniqueId
    }

    fun replyTargetOf(player: Player): UUID? = replyTargets[player.uniqueId]

    fun remove(player: Player) {
        replyTargets.remove(player.uniqueId)
    }
}
