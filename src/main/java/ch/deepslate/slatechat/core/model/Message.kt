package ch.deepslate.slatechat.core.model

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Channel
import ch.deepslate.slatechat.core.format.ChatFilter
import ch.deepslate.slatechat.core.format.ChatPermissionGate
import ch.deepslate.slatechat.core.format.MineDownConverter
import ch.deepslate.slatechat.core.format.MiniMessageRenderer
import ch.deepslate.slatechat.core.integrations.ItemsAdderBridge
import ch.deepslate.slatechat.core.integrations.PaperSelectorResolver
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import me.clip.placeholderapi.PlaceholderAPI
import net.kyori.adventure.text.serializer.gson.GsonComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * The pipeline for a single chat message, from raw input to delivery:
 * [validate] (filter) -> [prepare] (permission-gate tags, resolve placeholders) ->
 * [send] (render, write the console/Discord-SRV line, then broadcast). Each step is the
 * caller's to sequence; the class holds on to the transformed message text between steps.
 *
 * Rendering and delivery run on the sender's entity scheduler; each recipient is
 * delivered to on their own entity scheduler.
 */
class Message(
    private val sender: Player,
    rawMessage: String,
    private val channel: Channel
) {

    private var message: String = rawMessage
    private var colorPermissionDenied = false

    /** Chat-filter step. Skipped when filtering is disabled. */
    fun validate(): Message {
        if (!SlateChat.useFilter) return this

        val blocked = SlateChat.filterConfig.getStringList("blocked_words")
        val replacements = SlateChat.filterConfig.getStringList("replace")

        val result = ChatFilter.apply(message, blocked, replacements)
        message = result.text
        for (event in result.events) {
            logFilter(event.reason, event.detail, event.original)
        }
        return this
    }

    /**
     * Permission/policy gating:
     *
     *  - Colour tags are stripped without `chat.colored`; the sender is then told so.
     *  - The pride tag is stripped when `modules.chatformat.pride` is disabled.
     *  - Cosmetic tags need `chat.cosmetic`, advanced tags need `chat.advanced`.
     *
     * PlaceholderAPI placeholders in the message are resolved first, so tags in their values are
     * gated too.
     */
    fun prepare(): Message {
        message = PlaceholderAPI.setPlaceholders(sender, message)
        if (!sender.hasPermission("chat.colored")) {
            val stripped = ChatPermissionGate.stripColorTags(message)
            if (stripped != message) colorPermissionDenied = true
            message = stripped
        }
        if (!SlateChat.instance.config.getBoolean("modules.chatformat.pride", true)) {
            message = ChatPermissionGate.stripPrideTag(message)
        }
        if (!sender.hasPermission("chat.cosmetic")) {
            message = ChatPermissionGate.stripCosmeticTags(message)
        }
        if (!sender.hasPermission("chat.advanced")) {
            message = ChatPermissionGate.stripAdvancedTags(message)
        }
        return this
    }

    /**
     * Schedules rendering and broadcast on the sender's entity scheduler. If the sender
     * is gone, only a debug line is logged.
     */
    fun send() {
        val scheduled = sender.scheduler.execute(SlateChat.instance, {
            deliver()
        }, {
            logSenderGone("disconnected before their message could be sent")
        }, 1L)

        if (!scheduled) {
            logSenderGone("was already offline before their message could be sent")
        }
    }

    private fun deliver() {
        // Resets decorations in front of the message so those set by the channel
        // format don't carry over into the message text.
        val resetDecorations = "<bold:false><italic:false><underlined:false>" +
                "<strikethrough:false><obfuscated:false>"
        val safeMessage = resetDecorations + ChatPlayerManager.get(sender).color + message

        // Placeholders are resolved in the format alone; the message's were resolved in prepare.
        val withPlaceholders = PlaceholderAPI.setPlaceholders(sender, channel.format)
            .replace("<player>", sender.name)
            .replace("<message>", safeMessage)
            .replace("<channel>", channel.name)
        val withMinedown = MineDownConverter.convert(withPlaceholders, sender)
        val withItemsAdder = ItemsAdderBridge.applyFontImages(sender, withMinedown)
        val rendered = MiniMessageRenderer.render(withItemsAdder)
        val component = PaperSelectorResolver.resolve(rendered, sender)

        DebugLog.log {
            "withPlaceholders=$withItemsAdder | gson=${GsonComponentSerializer.gson().serialize(component)}"
        }

        ConsoleWriter.write(channel, sender, message)

        val senderPos = RecipientEligibility.Position(
            sender.world.uid,
            sender.location.x, sender.location.y, sender.location.z
        )
        val recipients = Bukkit.getOnlinePlayers().toList()

        MessageDelivery(sender, channel, senderPos, component).dispatch(recipients) { eligible ->
            sendSenderActionBar(eligible)
        }
    }

    private fun logFilter(reason: String, detail: String, original: String) {
        if (!SlateChat.instance.config.getBoolean("log_to_console", true)) return
        Bukkit.getLogger().info("[SlateChat][$reason] ${sender.name}: '$original' (detail: $detail)")
    }

    private fun logSenderGone(detail: String) {
        DebugLog.log { "${sender.name} $detail" }
    }

    private fun sendSenderActionBar(eligible: Int) {
        val notices = mutableListOf<String>()
        if (colorPermissionDenied) {
            notices += SlateChat.instance.config.getString("no_permission") ?: "<red>You do not have permission!"
        }
        if (channel.actionbar) {
            val receiptTemplate = if (eligible == 0) {
                SlateChat.instance.config.getString("no_one") ?: ""
            } else {
                SlateChat.instance.config.getString("amount_readed")
                    ?.replace("<amount>", eligible.toString()) ?: ""
            }
            if (receiptTemplate.isNotBlank()) notices += receiptTemplate
        }
        if (notices.isNotEmpty()) {
            sender.sendActionBar(
                MiniMessageRenderer.deserialize(notices.joinToString(" <gray>|</gray> "))
            )
        }
    }
}
