/*
 * Caches one ChatPlayer per player UUID in a concurrent map, creating entries on first get and
 * dropping them through remove or clear.
 */
package ch.deepslate.slatechat.core.managers

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.ChatPlayer
import ch.deepslate.slatechat.core.model.ChatPlayerImpl
import org.bukkit.entity.Player
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object ChatPlayerManager {
    private val chatPlayers: MutableMap<UUID, ChatPlayer> = ConcurrentHashMap()

    /**
     * computeIfAbsent builds the entry only when the UUID is absent, so the saved colour is read
     * on first access and not on later calls; add overwrites any cached entry.
     */
    fun get(player: Player): ChatPlayer = chatPlayers.computeIfAbsent(player.uniqueId) {
        ChatPlayerImpl(player, color = savedColor(player))
    }

    /** The chat colour kept in color.yml, read only while the chat colour module is on. */
    private fun savedColor(player: Player): String =
        if (!SlateChat.instance.config.getBoolean("modules.chatcolor")) "" else SlateChat.colorsConfig.getString("players.${player.uniqueId}") ?: ""

    fun add(chatPlayer: ChatPlayer) {
        chatPlayers[chatPlayer.uuid] = chatPlayer
    }

    fun remove(player: Player) {
        chatPlayers.remove(player.uniqueId)
    }

    fun clear() {
        chatPlayers.clear()
    }

    fun getAll(): Collection<ChatPlayer> = chatPlayers.values

    /**
     * Returns ChannelsManager.local, so ChannelsManager.load must have run first.
     */
    fun getDefaultChannel() = ChannelsManager.local
}
