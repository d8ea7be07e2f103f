/*
 * Routes each channel's shortcut command to the same usage and send helpers, whether it arrives
 * through Paper's Brigadier tree or through the Bukkit executor. Neither path stores a channel.
 * Every call looks one up by name in ChannelsManager's cache, so the result reflects the cache at
 * that moment. Senders that are not players get the players_only message, and a name with no
 * matching channel does nothing. Sending runs through Message's validate, prepare and send, in
 * that order, on Paper's async scheduler.
 */
package ch.deepslate.slatechat.commands

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Channel
import ch.deepslate.slatechat.core.api.blocksSender
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.integrations.EmojiSuggestions
import ch.deepslate.slatechat.core.managers.ChannelsManager
import ch.deepslate.slatechat.core.model.Message

import com.mojang.brigadier.Command as BrigadierCommand
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.tree.LiteralCommandNode

import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands

import net.kyori.adventure.text.Component

import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandSender
import org.bukkit.command.TabCompleter
import org.bukkit.entity.Player

/**
 * Shared executor for custom channel commands.
 *
 * Each registered channel shortcut (e.g. /global) has its own Brigadier LiteralCommandNode,
 * so /global <msg> always dispatches with commandName="global" and the right channel
 * is always found.
 */
object ChannelCommand {

    /**
     * Builds a [com.mojang.brigadier.tree.LiteralCommandNode] for [commandName].
     */
    fun node(commandName: String): LiteralCommandNode<CommandSourceStack> {
        return Commands.literal(commandName)
            // Hide the command from senders this channel blocks.
            // Brigadier calls this lambda per-sender to filter the command tree.
            .requires { source ->
                val channel = channelFor(commandName) ?: return@requires true
                !channel.blocksSender(source.sender)
            }
            // /<command> → send usage tip
            .executes { ctx ->
                sendUsage(ctx.source.sender, commandName)
                BrigadierCommand.SINGLE_SUCCESS
            }
            // /<command> <message> → send to this channel
            .then(
                Commands.argument("message", StringArgumentType.greedyString())
                    .suggests { _, builder ->
                        EmojiSuggestions.suggest(builder)
                    }
                    .executes { ctx ->
                        sendMessage(
                            ctx.source.sender,
                            commandName,
                            StringArgumentType.getString(ctx, "message"),
                        )
                        // The greedy argument hands over the whole remaining input, spaces
                        // included, as one string.
                        BrigadierCommand.SINGLE_SUCCESS
                    }
            )
            .build()
    }

    /** Bukkit command executor for the same channel command (same message in both paths). */
    fun legacyExecutor(commandName: String): CommandExecutor = LegacyAdapter(commandName)

    /**
     * Bukkit delivers the words after the label as separate array entries, unlike the single
     * greedy Brigadier argument.
     */
    private class LegacyAdapter(private val commandName: String) : CommandExecutor, TabCompleter {
        override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean {
            if (args.isEmpty()) {
                sendUsage(sender, commandName)
            } else {
                // The words are rejoined with single spaces, so "/global hi there" sends "hi
                // there", just as the Brigadier path would.
                sendMessage(sender, commandName, args.joinToString(" "))
            }
            // Returning true in every case stops Bukkit from printing the command's configured
            // usage text.
            return true
        }

        // Suggests ":emoji:" names matching the last argument once it starts with ':'.
        override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String> {
            // Suggestions are produced only while ItemsAdder is active. For example, args ["hi",
            // ":sm"] give the prefix "sm", and a name "smile" comes back as ":smile:".
            if (SlateChat.isItemsAdder && args.isNotEmpty()) {
                val current = args.last()
                if (!current.startsWith(":")) return emptyList()
                val prefix = current.removePrefix(":")
                return EmojiSuggestions.names()
                    .filter { it.startsWith(prefix, ignoreCase = true) }
                    .sorted()
                    .map { ":$it:" }
            }
            return emptyList()
        }
    }

    /**
     * Matching ignores case, so "Global" finds a channel whose command is "global". If several
     * channels share a command, the first one found in the cache's key iteration wins.
     */
    private fun channelFor(commandName: String): Channel? =
        ChannelsManager.channelsCache.keys.find { channel ->
            channel.command.equals(commandName, ignoreCase = true)
        }

    private fun sendUsage(sender: CommandSender, commandName: String) {
        if (sender !is Player) { sender.sendMessage(msg("players_only")); return }
        // The usage tip is sent only when the name still maps to a channel.
        val channel = channelFor(commandName) ?: return
        val template = Messages.raw(
            SlateChat.instance.config,
            "channel_usage_message",
            "<red>Usage message missing",
        )
        // Only the literal "<command>" placeholder is replaced, and it is lowercased first, so
        // "Global" becomes "global".
        sender.sendMessage(Messages.deserialize(template.replace("<command>", commandName.lowercase())))
    }

    private fun sendMessage(sender: CommandSender, commandName: String, text: String) {
        if (sender !is Player) { sender.sendMessage(msg("players_only")); return }
        val channel = channelFor(commandName) ?: return
        // runNow starts the task at once on an async thread, which keeps validation, preparation
        // and delivery off the calling thread.
        Bukkit.getAsyncScheduler().runNow(SlateChat.instance) {
            Message(sender, text, channel).validate().prepare().send()
        }
    }

    /**
     * If the config key is absent, the fallback text names the missing path.
     */
    private fun msg(path: String): Component =
        Messages.resolve(SlateChat.instance.config, path, "<red>Missing message: $path")
}
