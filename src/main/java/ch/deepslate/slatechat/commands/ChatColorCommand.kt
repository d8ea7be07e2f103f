package ch.deepslate.slatechat.commands

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import ch.deepslate.slatechat.core.managers.CustomConfigs
import ch.deepslate.slatechat.gui.ChatColorMenu
import com.mojang.brigadier.Command
import com.mojang.brigadier.tree.LiteralCommandNode
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import org.bukkit.entity.Player

/**
 * `/chatcolor`, gated by `modules.chatcolor`: opens the colour menu. The menus call [apply] and
 * [applyClear], which keep the colour under the player's UUID in color.yml.
 */
object ChatColorCommand {

    fun node(): LiteralCommandNode<CommandSourceStack> = Commands
        .literal("chatcolor")
        .requires { SlateChat.instance.config.getBoolean("modules.chatcolor") }
        .executes { ctx ->
            val sender = ctx.source.sender
            if (sender is Player) {
                ChatColorMenu.open(sender)
            } else {
                sender.sendMessage(Messages.resolve(SlateChat.instance.config, "players_only", "<red>Only players can execute this command!"))
            }
            Command.SINGLE_SUCCESS
        }
        .build()

    /** [code] is a legacy code such as `&a` or a hex code such as `#4DC3FF`. */
    fun apply(player: Player, code: String) = save(player, code, "color_changed", "<green>Your chat color has been changed.")

    fun applyClear(player: Player) = save(player, "", "color_reset", "<green>Your chat color has been reset.")

    private fun save(player: Player, code: String, key: String, default: String) {
        ChatPlayerManager.get(player).color = code
        SlateChat.colorsConfig.set("players.${player.uniqueId}", code.ifEmpty { null })
        CustomConfigs.saveCustomConfig("color", SlateChat.colorsConfig)
        player.sendMessage(Messages.resolve(SlateChat.colorsConfig, "messages.$key", default))
    }
}
