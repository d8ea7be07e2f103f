/*
 * Registers /socialspy, which flips social-spy state for the calling player. The node is offered
 * only while the tell module is enabled and the sender holds the spy permission. Non-player
 * senders get the players-only message from the main config. Players get an on or off message from
 * the tell config.
 */
package ch.deepslate.slatechat.commands

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.managers.SocialSpyManager
import com.mojang.brigadier.Command
import com.mojang.brigadier.tree.LiteralCommandNode
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

/**
 * Toggles social-spy for the executing player. Players-only.
 */
object SocialSpyCommand {

    private const val PERMISSION = "chat.tell.spy"

    /**
     * The requires check is re-evaluated against the live config, so turning the tell module off
     * hides the command without rebuilding the node.
     */
    fun node(): LiteralCommandNode<CommandSourceStack> = Commands
        .literal("socialspy")
        .requires { source ->
            SlateChat.instance.config.getBoolean("modules.tell.enable") &&
                source.sender.hasPermission(PERMISSION)
        }
        .executes { ctx ->
            toggle(ctx.source.sender)
            Command.SINGLE_SUCCESS
        }
        .build()

    private fun toggle(sender: CommandSender) {
        if (sender !is Player) {
            sender.sendMessage(Messages.resolve(SlateChat.instance.config, "players_only", "<red>Only players can execute this command!"))
            return
        }
        // SocialSpyManager.toggle returns the new state, which picks the reply key; both keys
        // share the same fallback text.
        val nowOn = SocialSpyManager.toggle(sender)
        val key = if (nowOn) "tell.socialspy_on" else "tell.socialspy_off"
        sender.sendMessage(Messages.resolve(SlateChat.tellConfig, key, "<green>Socialspy toggled."))
    }
}
