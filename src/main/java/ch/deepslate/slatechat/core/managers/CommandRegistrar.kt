/*
 * Registers the plugin's commands through Paper's Brigadier lifecycle and later adds commands for
 * channels that appear after that pass. The COMMANDS handler registers the fixed commands plus one
 * command per channel present at that moment, recording each channel command name.
 * registerNewChannelCommands compares the current channels against those recorded names and
 * registers only the unseen ones, through the reflective legacy registrar instead of Brigadier.
 */
package ch.deepslate.slatechat.core.managers

import ch.deepslate.slatechat.commands.Ch
import ch.deepslate.slatechat.commands.ChannelCommand
import ch.deepslate.slatechat.commands.ChatColorCommand
import ch.deepslate.slatechat.commands.SlateCmd
import ch.deepslate.slatechat.commands.SocialSpyCommand
import ch.deepslate.slatechat.commands.TellCommand
import io.papermc.paper.command.brigadier.Commands
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents
import org.bukkit.plugin.java.JavaPlugin

object CommandRegistrar {
    /**
     * Lowercased channel command names already registered, read by registerNewChannelCommands to
     * skip them.
     */
    private val knownChannelCommands: MutableSet<String> = mutableSetOf()
    private var registrar: Commands? = null

    fun install(plugin: JavaPlugin) {
        plugin.lifecycleManager.registerEventHandler(LifecycleEvents.COMMANDS) { event -> registrar = event.registrar()
            val commands = registrar ?: return@registerEventHandler

            commands.register(plugin.pluginMeta, SlateCmd.node(), null, emptyList())
            commands.register(plugin.pluginMeta, ChatColorCommand.node(), null, emptyList())
            commands.register(plugin.pluginMeta, Ch.node(), null, emptyList())
            // The tell command is also reachable through the aliases msg and w.
            commands.register(plugin.pluginMeta, TellCommand.node(), null, listOf("msg", "w"))
            commands.register(plugin.pluginMeta, TellCommand.replyNode(), null, emptyList())
            commands.register(plugin.pluginMeta, SocialSpyCommand.node(), null, emptyList())

            // Register all channel commands
            ChannelsManager.allChannels.forEach { channel ->
                val name = channel.command.lowercase()
                commands.register(plugin.pluginMeta, ChannelCommand.node(name), null, emptyList())
                knownChannelCommands += name
            }
        }
    }

    /**
     * Example: if channels use commands g and t and only g was recorded at startup, only t is
     * registered here. The channel's permission is attached only when that channel is restricted.
     */
    fun registerNewChannelCommands(plugin: JavaPlugin) {
        val allNames = ChannelsManager.allChannels.map { it.command.lowercase() }
        val newNames = allNames.filter { it !in knownChannelCommands }
        newNames.forEach { name ->
            val perm = ChannelsManager.allChannels.firstOrNull { it.command.lowercase() == name }
                ?.let { if (it.restrict) it.permission else null }
            LegacyCommandRegistrar.registerDynamically(plugin, name, ChannelCommand.legacyExecutor(name), perm)
            knownChannelCommands += name
        }
    }
}
