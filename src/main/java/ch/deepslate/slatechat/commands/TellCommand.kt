/*
 * Builds the /tell and /r command trees for private messages. Both trees share one requires gate:
 * the tell module flag plus, when tell.restrict is true, the chat.tell permission. Sending
 * requires a player sender and a resolved target who is not the sender. The Tell validate, prepare
 * and send chain then runs on Paper's async scheduler. Target lookup, reply checks and tab
 * completion all go through visibleTo, so players the sender cannot see are treated as unavailable
 * unless the sender holds the vanish bypass permission.
 */
package ch.deepslate.slatechat.commands

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.integrations.EmojiSuggestions
import ch.deepslate.slatechat.core.managers.TellManager
import ch.deepslate.slatechat.core.model.Tell
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import com.mojang.brigadier.tree.LiteralCommandNode
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.permissions.Permissible
import java.util.concurrent.CompletableFuture

/**
 * `/tell <player> <message>` (and its [replyNode] sibling `/r`) for private messaging, with
 * vanish-aware target resolution and emoji suggestions. Gated by the `modules.tell.enable` config
 * and, when `tell.restrict` is set, the `chat.tell` permission.
 */
object TellCommand {

    private const val USE_PERMISSION = "chat.tell"
    private const val VANISH_BYPASS_PERMISSION = "chat.tell.vanish.bypass"

    /**
     * Input that stops early, either the bare literal or a target without a message, prints the
     * usage message instead of failing.
     */
    fun node(): LiteralCommandNode<CommandSourceStack> = Commands
        .literal("tell")
        .requires { source -> tellEnabled() && canUse(source.sender) }
        .executes { ctx ->
            sendUsage(ctx.source.sender)
            Command.SINGLE_SUCCESS
        }
        .then(
            Commands
                .argument("target", StringArgumentType.word())
                .suggests { ctx, builder -> suggestTargets(ctx.source.sender, builder) }
                .executes { ctx ->
                    sendUsage(ctx.source.sender)
                    Command.SINGLE_SUCCESS
                }
                .then(
                    Commands
                        .argument("message", StringArgumentType.greedyString())
                        .suggests { _, builder -> EmojiSuggestions.suggest(builder) }
                        .executes { ctx ->
                            sendTell(
                                ctx.source.sender,
                                StringArgumentType.getString(ctx, "target"),
                                StringArgumentType.getString(ctx, "message")
                            )
                            Command.SINGLE_SUCCESS
                        }
                )
        )
        .build()

    fun replyNode(): LiteralCommandNode<CommandSourceStack> = Commands
        .literal("r")
        .requires { source -> tellEnabled() && canUse(source.sender) }
        .executes { ctx ->
            sendReplyUsage(ctx.source.sender)
            Command.SINGLE_SUCCESS
        }
        .then(
            Commands
                .argument("message", StringArgumentType.greedyString())
                .suggests { _, builder -> EmojiSuggestions.suggest(builder) }
                .executes { ctx ->
                    sendReply(ctx.source.sender, StringArgumentType.getString(ctx, "message"))
                    Command.SINGLE_SUCCESS
                }
        )
        .build()

    private fun tellEnabled(): Boolean = SlateChat.instance.config.getBoolean("modules.tell.enable")

    /**
     * tell.restrict defaults to false, so without that key anyone passes once the module is
     * enabled.
     */
    private fun canUse(sender: Permissible): Boolean {
        if (!SlateChat.tellConfig.getBoolean("tell.restrict", false)) return true
        return sender.hasPermission(USE_PERMISSION)
    }

    private fun sendTell(sender: CommandSender, targetName: String, text: String) {
        if (sender !is Player) {
            sender.sendMessage(playersOnly())
            return
        }

        // A null result covers both an offline player and one hidden from the sender. Both cases
        // produce the same target_offline reply, so a hidden player looks offline.
        val target = resolveTarget(sender, targetName)
        if (target == null) {
            sender.sendMessage(msg("target_offline"))
            return
        }
        // The check compares UUIDs, so a sender can never message themselves even if the name is
        // typed in different case.
        if (target.uniqueId == sender.uniqueId) {
            sender.sendMessage(msg("self_tell_blocked"))
            return
        }

        // runNow starts the Tell pipeline immediately on an async thread, leaving the command
        // thread before validation, preparation and delivery.
        Bukkit.getAsyncScheduler().runNow(SlateChat.instance) {
            Tell(sender, target, text).validate().prepare().send()
        }
    }

    private fun sendReply(sender: CommandSender, text: String) {
        if (sender !is Player) {
            sender.sendMessage(playersOnly())
            return
        }

        // The target is null when no reply target is recorded or when that player is no longer
        // online.
        val target = TellManager.replyTargetOf(sender)?.let { Bukkit.getPlayer(it) }
        // Visibility is checked again at reply time, so a partner who has vanished since the last
        // exchange cannot be replied to without the bypass permission.
        if (target == null || !visibleTo(sender, target)) {
            sender.sendMessage(msg("no_reply_target"))
            return
        }

        Bukkit.getAsyncScheduler().runNow(SlateChat.instance) {
            Tell(sender, target, text).validate().prepare().send()
        }
    }

    /**
     * Resolve a usable tell target for [sender] by exact name, honoring the vanish bypass.
     */
    private fun resolveTarget(sender: Player, name: String): Player? {
        val target = Bukkit.getPlayerExact(name) ?: return null
        return if (visibleTo(sender, target)) target else null
    }

    /** Whether [target] is visible to [sender] (Vanish-aware), or the sender can bypass vanish. */
    private fun visibleTo(sender: Player, target: Player): Boolean =
        sender.canSee(target) || sender.hasPermission(VANISH_BYPASS_PERMISSION)

    /**
     * Suggestions leave out the sender and any player they cannot see, and match the typed prefix
     * case-insensitively; for example, remaining "al" offers "Alex". Non-player senders get an
     * empty list.
     */
    private fun suggestTargets(sender: CommandSender, builder: SuggestionsBuilder): CompletableFuture<Suggestions> {
        if (sender !is Player) return builder.buildFuture()
        Bukkit.getOnlinePlayers()
            .asSequence()
            .filter { it.uniqueId != sender.uniqueId }
            .filter { visibleTo(sender, it) }
            .map { it.name }
            .filter { it.startsWith(builder.remaining, ignoreCase = true) }
            .forEach(builder::suggest)
        return builder.buildFuture()
    }

    private fun sendUsage(sender: CommandSender) = sender.sendMessage(msg("usage"))

    private fun sendReplyUsage(sender: CommandSender) = sender.sendMessage(msg("reply_usage"))

    private fun playersOnly() = Messages.resolve(SlateChat.instance.config, "players_only", "<red>Only players can execute this command!")

    /**
     * Keys are looked up under the tell. prefix in the tell config. For example, msg("usage")
     * reads "tell.usage" and falls back to a red line naming the missing key, "usage".
     */
    private fun msg(key: String): Component =
        Messages.resolve(SlateChat.tellConfig, "tell.$key", "<red>Missing message: $key")

}
