/*
 * Builds the Brigadier tree for the channel switch command, with both the bare and the one-word
 * branch going through switchChannel, which stores the chosen channel on the player's
 * ChatPlayerManager entry. Lookup and tab completion both read the keys of
 * ChannelsManager.channelsCache and apply the same blocksSender filter. All replies come from the
 * plugin config through Messages, with inline fallback text.
 */
package ch.deepslate.slatechat.commands

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.blocksSender
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.managers.ChannelsManager
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import com.mojang.brigadier.Command
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.suggestion.Suggestions
import com.mojang.brigadier.suggestion.SuggestionsBuilder
import com.mojang.brigadier.tree.LiteralCommandNode
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import java.util.concurrent.CompletableFuture

/**
 * `/ch`, gated by `modules.focus`. Without an argument it shows the usage
 * message. Switches by channel name or command, and validates with
 * `channel.blocksSender(sender)`.
 *
 * Suggestions emit channel `name`.
 */
object Ch {

    /**
     * The requirement lambda reads the config each time it is checked, not once when the node is
     * built.
     */
    fun node(): LiteralCommandNode<CommandSourceStack> =
        Commands.literal("ch")
            .requires { SlateChat.instance.config.getBoolean("modules.focus") }
            .executes { ctx ->
                switchChannel(ctx.source, null)
                // Returns success even after an error reply, because failures are reported only by
                // message.
                Command.SINGLE_SUCCESS
            }
            .then(
                Commands.argument("channel", StringArgumentType.word())
                    .suggests { ctx, builder -> suggestChannels(ctx.source, builder) }
                    .executes { ctx ->
                        switchChannel(ctx.source, StringArgumentType.getString(ctx, "channel"))
                        Command.SINGLE_SUCCESS
                    }
            )
            .build()

    private fun switchChannel(source: CommandSourceStack, arg: String?) {
        val sender = source.sender
        if (sender !is Player) {
            sender.sendMessage(msg("players_only"))
            return
        }
        if (arg == null) {
            sender.sendMessage(msg("channel_command_usage"))
            return
        }
        // The first cached channel whose name or command matches wins, ignoring case, so "G"
        // selects a channel whose command is "g".
        val channel = ChannelsManager.channelsCache.keys.find {
            it.name.equals(arg, ignoreCase = true) || it.command.equals(arg, ignoreCase = true)
        }
        // Unknown and blocked channels get the same invalid_channel reply.
        if (channel == null || channel.blocksSender(sender)) {
            sender.sendMessage(msg("invalid_channel"))
            return
        }
        ChatPlayerManager.get(sender).channel = channel

        val config = SlateChat.instance.config
        // Placeholders are replaced in the raw text before deserialization, so the channel name
        // and command are parsed together with the template.
        val message = Messages.raw(config, "channel_changed", "<green>Channel changed to <channelName> - <channelCommand>")
            .replace("<channelName>", channel.name)
            .replace("<channelCommand>", channel.command)
        sender.sendMessage(Messages.deserialize(message))
    }

    private fun suggestChannels(
        source: CommandSourceStack,
        builder: SuggestionsBuilder
    ): CompletableFuture<Suggestions> {
        // builder.remaining is the partial word already typed, so "gl" offers a channel named
        // "Global".
        ChannelsManager.channelsCache.keys
            .filter { !it.blocksSender(source.sender) }
            .map { it.name }
            .filter { it.startsWith(builder.remaining, ignoreCase = true) }
            .forEach(builder::suggest)
        return builder.buildFuture()
    }

    /**
     * The fallback names the missing config path.
     */
    private fun msg(path: String): Component =
        Messages.resolve(SlateChat.instance.config, path, "<red>Missing message: $path")
}
