/*
 * Builds the /slatechat command tree: the bare literal prints the plugin version, and the reload,
 * update and wiki literals dispatch to private handlers. Reload and update check a permission
 * first and answer with the configured no-permission message when it is missing. Reload runs in a
 * fixed order. It shuts down channels and focus, rereads the main config and recreates the
 * per-module configs named by the module flags. It then loads channels, registers their commands,
 * prepares focus and reattaches every cached chat player to a channel.
 */
package ch.deepslate.slatechat.commands

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.managers.ChannelsManager
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import ch.deepslate.slatechat.core.managers.CommandRegistrar
import ch.deepslate.slatechat.core.managers.CustomConfigs
import ch.deepslate.slatechat.core.managers.FocusManager
import ch.deepslate.slatechat.core.managers.UpdateChecker
import com.mojang.brigadier.Command
import com.mojang.brigadier.tree.LiteralCommandNode
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.format.TextDecoration

/**
 * Handles the SlateChat commands.
 */
object SlateCmd {

    /**
     * Every executor returns Command.SINGLE_SUCCESS, including when the handler turned the sender
     * away for lacking a permission.
     */
    fun node(): LiteralCommandNode<CommandSourceStack> = Commands
        .literal("slatechat")
        .executes { ctx -> showVersion(ctx.source); Command.SINGLE_SUCCESS }
        .then(Commands.literal("reload").executes { ctx -> reload(ctx.source); Command.SINGLE_SUCCESS })
        .then(Commands.literal("update").executes { ctx -> update(ctx.source); Command.SINGLE_SUCCESS })
        .then(Commands.literal("wiki").executes { ctx -> wiki(ctx.source); Command.SINGLE_SUCCESS })
        .build()

    private fun showVersion(source: CommandSourceStack) {
        val version = SlateChat.instance.pluginMeta.version
        source.sender.sendMessage(
            Component.text("SlateChat ", NamedTextColor.AQUA)
                .decorate(TextDecoration.BOLD)
                .append(Component.text("v$version by Example Authors", NamedTextColor.AQUA))
        )
    }

    private fun reload(source: CommandSourceStack) {
        val sender = source.sender
        if (!sender.hasPermission("chat.reload")) {
            sender.sendMessage(noPermissionMessage())
            return
        }
        val plugin = SlateChat.instance

        // Existing channel and focus state is shut down before any config is reread; the matching
        // load and prepare calls come only after all configs are rebuilt.
        ChannelsManager.disable()
        FocusManager.unload()
        plugin.reloadConfig()

        SlateChat.cConfig = CustomConfigs.createCustomConfig("channels")
        // The filter flag is cleared first so that a filter module switched off in the new config
        // stays off; only the filter branch below sets it back to true.
        SlateChat.useFilter = false

        // Each module config is recreated only when its flag is on; a disabled module's field is
        // not reset and keeps whatever config object it held before.
        if (plugin.config.getBoolean("modules.focus")) {
            SlateChat.fConfig = CustomConfigs.createCustomConfig("focus")
        }
        if (plugin.config.getBoolean("modules.chatcolor")) {
            SlateChat.colorsConfig = CustomConfigs.createCustomConfig("color")
        }
        if (plugin.config.getBoolean("modules.filter")) {
            SlateChat.useFilter = true
            SlateChat.filterConfig = CustomConfigs.createCustomConfig("filter")
        }
        if (plugin.config.getBoolean("modules.tell.enable")) {
            SlateChat.tellConfig = CustomConfigs.createCustomConfig("tell")
        }
        if (plugin.config.getBoolean("modules.joinquit.enable")) {
            SlateChat.joinQuitConfig = CustomConfigs.createCustomConfig("joinquit")
        }

        // Soft dependencies are detected after the configs are rebuilt and before channels are
        // loaded.
        plugin.detectSoftDependencies()

        ChannelsManager.load()
        CommandRegistrar.registerNewChannelCommands(plugin)

        // Focus is prepared only after the new channels are loaded, and only when the focus module
        // is enabled.
        if (plugin.config.getBoolean("modules.focus")) {
            FocusManager.prepare()
        }

        // point each player at the reloaded channel with the same name, falling back to local
        ChatPlayerManager.getAll().forEach { chatPlayer ->
            chatPlayer.channel = chatPlayer.channel
                ?.let { ChannelsManager.getChannel(it.name) ?: ChannelsManager.local }
                ?: ChannelsManager.local
        }

        sender.sendMessage(Messages.resolve(plugin.config, "plugin_reloaded", "<green>Plugin reloaded."))
    }

    private fun update(source: CommandSourceStack) {
        val sender = source.sender
        if (!sender.hasPermission("chat.update")) {
            sender.sendMessage(noPermissionMessage())
            return
        }
        UpdateChecker.checkNow(sender)
    }

    private fun wiki(source: CommandSourceStack) {
        // The URL and the message come from the main config, with the constants below as
        // fallbacks. The default message ends in the placeholder `<url>`, which is replaced by
        // clickable, hoverable, underlined link markup. A configured message without `<url>` shows
        // no link.
        val url = Messages.raw(SlateChat.instance.config, "wiki_url", WIKI_URL_DEFAULT)
        val link = "<click:open_url:$url><hover:show_text:'Click to open'><white><underlined>$url</underlined></white></hover></click>"
        val message = Messages.raw(SlateChat.instance.config, "wiki_message", WIKI_MESSAGE_DEFAULT).replace("<url>", link)
        source.sender.sendMessage(Messages.deserialize(message))
    }

    private fun noPermissionMessage(): Component =
        Messages.resolve(SlateChat.instance.config, "no_permission", "<red>You do not have permission!")

    private const val WIKI_URL_DEFAULT = "https://docs.example/plugins/slatechat"
    private const val WIKI_MESSAGE_DEFAULT = "<green>Documentation: <url>"
}
