/*
 * Takes over public chat for the local channel at highest priority. The message is turned into
 * ampersand legacy text, optionally lowercased or title-cased, and checked for spam and flood. A
 * message that passes is sent through Message's validate, prepare and send chain on the local
 * channel, or on the player's focus channel when focus is on.
 */
package ch.deepslate.slatechat.listeners

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Channel
import ch.deepslate.slatechat.core.api.blocksSender
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.managers.ChannelsManager
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import ch.deepslate.slatechat.core.managers.MessageManager
import ch.deepslate.slatechat.core.model.Message
import io.papermc.paper.event.player.AsyncChatEvent
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener

class LocalListener : Listener {

    private val legacy = LegacyComponentSerializer.legacyAmpersand()

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onChat(event: AsyncChatEvent) {
        // Messages already cancelled by earlier listeners are left alone.
        if (event.isCancelled) return

        val localChannel = ChannelsManager.local
        if (!localChannel.isEnabled()) return
        var channel: Channel = localChannel

        val player = event.player
        val rawText = legacy.serialize(event.message())
        val args = rawText.split(" ").toTypedArray()

        val config = SlateChat.instance.config

        // Lowercase is checked first, so with both flags on, title format never applies.
        val processedText = when {
            config.getBoolean("modules.chatformat.lowercase") -> MessageManager.formatLowerCase(args).joinToString(" ")
            config.getBoolean("modules.chatformat.title_format") -> MessageManager.formatTitle(args).joinToString(" ")
            else -> rawText
        }

        // Spam is judged on the original words, while flood is judged on the processed text.
        if (config.getBoolean("modules.chatformat.spam.enable") && MessageManager.isSpam(args)) {
            player.sendMessage(Messages.resolve(config, "modules.chatformat.spam.message", ""))
            SlateChat.instance.logger.info("Spam blocked from ${player.name}: $rawText")
            event.isCancelled = true
            return
        }

        if (config.getBoolean("modules.chatformat.flood.enable") && MessageManager.isFlood(player, processedText)) {
            player.sendMessage(Messages.resolve(config, "modules.chatformat.flood.message", ""))
            SlateChat.instance.logger.info("Flood blocked from ${player.name}: $processedText")
            event.isCancelled = true
            return
        }

        // Cancelling stops the server's own broadcast, because delivery happens through Message
        // below.
        event.isCancelled = true

        if (config.getBoolean("modules.focus")) {
            // With no focus channel set, the message stays on the local channel.
            channel = ChatPlayerManager.get(player).channel ?: channel
        }

        if (channel.blocksSender(player)) {
            player.sendMessage(Messages.resolve(config, "no_permission", ""))
            return
        }

        Message(player, processedText, channel).validate().prepare().send()
        // This is reached only after a send, so blocked messages never become the last message.
        MessageManager.setLastMessage(player, processedText)
    }
}
