/*
 * Writes one chat message to the server log, and to DiscordSRV when enabled, unless log_to_console
 * is off. The console_log format gets the channel fields first, then PlaceholderAPI for the
 * sender, then the player name and message text. Hex and legacy colour codes are converted to
 * MiniMessage and parsed into a component. That component is logged either as it is or as plain
 * text, and the plain text goes to the DiscordSRV bridge.
 */
package ch.deepslate.slatechat.core.model

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Channel
import ch.deepslate.slatechat.core.format.MiniMessageRenderer
import ch.deepslate.slatechat.core.integrations.DiscordSrvBridge
import me.clip.placeholderapi.PlaceholderAPI
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.entity.Player

object ConsoleWriter {

    fun write(channel: Channel, sender: Player, message: String) {
        if (!SlateChat.instance.config.getBoolean("log_to_console", true)) return

        val consoleFormat = SlateChat.instance.config.getString("console_log") ?: "[<channel>] <player>: <message>"
        val withChannel = consoleFormat
            .replace("<channel>", channel.name)
            .replace("<channelCmd>", channel.command)
        // Placeholders are resolved in the format alone; the message had its own resolved once
        // when it was prepared.
        val consoleFinal = PlaceholderAPI.setPlaceholders(sender, withChannel)
            .replace("<player>", sender.name)
            .replace("<message>", message)

        val consoleMiniMessage = MiniMessageRenderer.convertLegacyToMiniMessage(
            MiniMessageRenderer.convertHexToMiniMessage(consoleFinal)
        )
        val consoleComponent = MiniMessageRenderer.deserialize(consoleMiniMessage)
        val plainConsoleMsg = PlainTextComponentSerializer.plainText().serialize(consoleComponent)

        // console_format_colors picks the coloured component over the plain string; the plain form
        // is built either way because DiscordSRV uses it.
        if (SlateChat.instance.config.getBoolean("console_format_colors", false)) {
            SlateChat.instance.componentLogger.info(consoleComponent)
        } else {
            SlateChat.instance.logger.info(plainConsoleMsg)
        }

        if (SlateChat.isDiscordSRV && SlateChat.instance.config.getBoolean("modules.discordsrv_send", false)) {
            DiscordSrvBridge.send(plainConsoleMsg, channel.name)
        }
    }
}
