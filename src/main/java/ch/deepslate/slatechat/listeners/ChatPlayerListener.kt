/*
 * Keeps each player's chat record in step with joins, quits and world changes. On join the record
 * is fetched, switched to the focus channel mapped to the player's world if there is one, and
 * registered, followed by the update notice and an optional join message. Quit sets the optional
 * quit message and drops both the chat record and the tell state. A world change reapplies the
 * world's focus channel.
 */
package ch.deepslate.slatechat.listeners

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import ch.deepslate.slatechat.core.managers.FocusManager
import ch.deepslate.slatechat.core.managers.TellManager
import ch.deepslate.slatechat.core.managers.UpdateChecker
import ch.deepslate.slatechat.core.model.JoinQuitMessages
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

class ChatPlayerListener : Listener {
    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val player = event.player

        val chatPlayer = ChatPlayerManager.get(player)

        // A world without a focus entry leaves the player's channel unchanged.
        val currentChannel = FocusManager.focusWorlds[player.world.name]
        if (currentChannel != null) {
            chatPlayer.channel = currentChannel
        }

        ChatPlayerManager.add(chatPlayer)
        UpdateChecker.notify(player)

        if (SlateChat.instance.config.getBoolean("modules.joinquit.enable"))
            event.joinMessage(JoinQuitMessages.join(player))
    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        if (SlateChat.instance.config.getBoolean("modules.joinquit.enable"))
            event.quitMessage(JoinQuitMessages.quit(event.player))
        ChatPlayerManager.remove(event.player)
        TellManager.remove(event.player)
    }


    @EventHandler
    fun onWorldChange(event: PlayerChangedWorldEvent) {
        val player = event.player
        // Leaving a focus world for an unmapped one keeps the focus channel.
        val currentChannel = FocusManager.focusWorlds[player.world.name]
        if (currentChannel != null) {
            ChatPlayerManager.get(player).channel = currentChannel
        }
    }
}
