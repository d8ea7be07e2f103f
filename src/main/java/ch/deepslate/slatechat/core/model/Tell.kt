package ch.deepslate.slatechat.core.model

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.ChatFilter
import ch.deepslate.slatechat.core.format.ChatPermissionGate
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.format.MineDownConverter
import ch.deepslate.slatechat.core.format.MiniMessageRenderer
import ch.deepslate.slatechat.core.integrations.ItemsAdderBridge
import ch.deepslate.slatechat.core.integrations.PaperSelectorResolver
import ch.deepslate.slatechat.core.managers.SocialSpyManager
import ch.deepslate.slatechat.core.managers.TellManager
import me.clip.placeholderapi.PlaceholderAPI
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.entity.Player

/**
 * A private message from sender to recipient. validate() and prepare() return this so they chain
 * before send().
 */
class Tell(
    private val sender: Player,
    private val recipient: Player,
    rawMessage: String
) {
    /**
     * Rewritten in place by validate() and prepare(); deliver() renders whatever text they leave.
     */
    private var message: String = rawMessage
    /**
     * Set only when stripping actually changed the text, so the notice appears only if color tags
     * were really used.
     */
    private var colorPermissionDenied = false

    companion object {
        /** Permission that keeps a tell off the spy line when either endpoint holds it. */
        const val SPY_EXEMPT_PERMISSION = "chat.tell.spy.bypass"
    }

    fun validate(): Tell {
        if (SlateChat.useFilter) {
            val blocked = SlateChat.filterConfig.getStringList("blocked_words")
            val replace = SlateChat.filterConfig.getStringList("replace")
            val result = ChatFilter.apply(message, blocked, replace)
            message = result.text
            for (event in result.events) {
                logFilter(event.reason, event.detail, event.original)
            }
        }
        return this
    }

    fun prepare(): Tell {
        // Placeholders expand before the strip steps, so tags produced by placeholder values are
        // stripped too and can trigger the color notice.
        message = PlaceholderAPI.setPlaceholders(sender, message)
        if (!sender.hasPermission("chat.colored")) {
            val stripped = ChatPermissionGate.stripColorTags(message)
            if (stripped != message) colorPermissionDenied = true
            message = stripped
        }
        // With the module off, the pride tag is removed for every sender regardless of permission;
        // a missing key keeps it.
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

    fun send() {
        // Delivery runs on the sender's own region thread, one tick later. The retired hook
        // covers a sender who disconnects before the task runs.
        val scheduled = sender.scheduler.execute(SlateChat.instance, Runnable { deliver() }, Runnable {
            logGone(sender, "disconnected before their tell could be sent")
        }, 1L)
        // A false result means the sender's scheduler was already retired and neither runnable
        // will run.
        if (!scheduled) {
            logGone(sender, "was already offline before their tell could be sent")
        }
    }

    /**
     * Runs on the sender's region thread once scheduled delivery starts: renders the lines, sends the
     * sender's copy, logs to console, records the conversation and hands off to the recipient.
     */
    private fun deliver() {
        // Explicitly turns decorations off so styling the format applies before <message> does not
        // carry into the player's text.
        val safeInput = "<bold:false><italic:false><underlined:false><strikethrough:false><obfuscated:false>$message"

        // All three lines are built here because rendering resolves against the sender; later
        // tasks only get finished components.
        val formattedSent = render(tellFormat("format_sent", safeInput))
        val formattedReceived = render(tellFormat("format_received", safeInput))
        val formattedSpy = render(tellFormat("format_spy", safeInput))

        // The notice goes out before the sender's own copy of the tell.
        if (colorPermissionDenied) {
            sender.sendMessage(
                Messages.resolve(SlateChat.instance.config, "no_permission", "<red>You do not have permission!")
            )
        }
        sender.sendMessage(formattedSent) //Send the message to the sender of the tell

        writeConsole()
        // Recorded before the recipient hand-off, so it stands even if the recipient is gone when
        // delivery runs.
        TellManager.recordConversation(sender, recipient) //Mark that these two have conversed

        deliverToRecipient(formattedReceived, formattedSpy)
    }

    private fun tellFormat(path: String, msg: String): String {
        // A missing key falls back to this default; a missing reply button becomes empty, so
        // <reply> just vanishes.
        val format = PlaceholderAPI.setPlaceholders(
            sender,
            SlateChat.tellConfig.getString("tell.$path") ?: "<player> -> <target>: <message>"
        )
        val replyButton = PlaceholderAPI.setPlaceholders(
            sender,
            SlateChat.tellConfig.getString("tell.reply_button") ?: ""
        )
        return format.replace("<player>", sender.name)
            .replace("<target>", recipient.name)
            .replace("<message>", msg)
            .replace("<reply>", replyButton)
    }

    private fun render(formatted: String): Component {
        // MineDown and font images work on the string; selectors are resolved only after parsing
        // into a component.
        var line = MineDownConverter.convert(formatted, sender)
        line = ItemsAdderBridge.applyFontImages(sender, line)
        var component = MiniMessageRenderer.render(line)
        component = PaperSelectorResolver.resolve(component, sender)
        return component
    }

    private fun deliverToRecipient(recipientLine: Component, spyLine: Component) {
        val scheduled = recipient.scheduler.execute(SlateChat.instance, Runnable {
            recipient.sendMessage(recipientLine)

            // Either endpoint's bypass keeps the pair private — see SPY_EXEMPT_PERMISSION.
            val spyExempt = sender.hasPermission(SPY_EXEMPT_PERMISSION) ||
                recipient.hasPermission(SPY_EXEMPT_PERMISSION)
            if (!spyExempt) {
                fanOutToSpies(spyLine)
            }
        }, Runnable {
            // Recipient's region retired between the sender's send() and this delivery.
            // Surface the miss under debug so a missing private message is not silent.
            logGone(recipient, "disconnected before their tell could be delivered")
        }, 1L)
        if (!scheduled) {
            logGone(recipient, "was already offline before their tell could be delivered")
        }
    }

    /**
     * Delivers [spyLine] to every online player with spy mode on who is neither endpoint.
     */
    private fun fanOutToSpies(spyLine: Component) {
        // Only the endpoints are excluded here; spy mode is checked later on each watcher's
        // thread.
        val spies = Bukkit.getOnlinePlayers().filter {
            it.uniqueId != sender.uniqueId && it.uniqueId != recipient.uniqueId
        }
        for (spy in spies) {
            // Each watcher is reachable on its own region thread; route delivery there.
            spy.scheduler.execute(SlateChat.instance, Runnable {
                // Spy mode is checked on the watcher's own thread.
                if (SocialSpyManager.isEnabled(spy)) spy.sendMessage(spyLine)
            }, Runnable {
                // A spy who disconnected mid-fan-out is just a miss; nothing routes to them.
            }, 1L)
        }
    }

    private fun writeConsole() {
        if (!SlateChat.instance.config.getBoolean("log_to_console", true)) return
        // The console line uses the raw message without the decoration prefix or the full render
        // pipeline.
        val consoleMsg = tellFormat("console_log", message)
        val consoleComp = MiniMessageRenderer.deserialize(
            MiniMessageRenderer.convertLegacyToMiniMessage(
                MiniMessageRenderer.convertHexToMiniMessage(consoleMsg)
            )
        )
        // Colored output is opt-in; by default the line is flattened to plain text.
        if (SlateChat.instance.config.getBoolean("console_format_colors", false)) {
            SlateChat.instance.componentLogger.info(consoleComp)
        } else {
            val plain = PlainTextComponentSerializer.plainText()
                .serialize(consoleComp)
            SlateChat.instance.logger.info(plain)
        }
    }

    private fun logFilter(reason: String, detail: String, original: String) {
        // Filter events share the log_to_console switch with the tell log itself.
        if (!SlateChat.instance.config.getBoolean("log_to_console", true)) return
        Bukkit.getLogger().info("[SlateChat][$reason] ${sender.name}: '$original' (detail: $detail)")
    }

    /** Records that a private message could not be delivered because one of its endpoints vanished
     *  (disconnected, or a retired scheduler) between the send and the hand-off. Debug-only. */
    private fun logGone(player: Player, because: String) {
        if (!SlateChat.instance.config.getBoolean("debug", false)) return
        SlateChat.instance.logger.info("[DEBUG] ${player.name} $because")
    }
}
