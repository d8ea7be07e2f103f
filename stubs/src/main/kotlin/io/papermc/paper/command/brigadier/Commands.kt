// Stand-in for Paper's Brigadier command API: builders for the tree, and the registrar of the COMMANDS event.
package io.papermc.paper.command.brigadier

import com.mojang.brigadier.CommandDispatcher
import com.mojang.brigadier.arguments.StringArgumentType
import com.mojang.brigadier.builder.LiteralArgumentBuilder
import com.mojang.brigadier.builder.RequiredArgumentBuilder
import com.mojang.brigadier.tree.LiteralCommandNode
import io.papermc.paper.plugin.configuration.PluginMeta
import org.bukkit.command.CommandSender

class CommandSourceStack(val sender: CommandSender)

class Commands(private val dispatcher: CommandDispatcher<CommandSourceStack>) {
    /**
     * Ignores the meta and description and adds no plugin-namespaced labels, which Paper also
     * registers.
     */
    fun register(pluginMeta: PluginMeta, node: LiteralCommandNode<CommandSourceStack>, description: String?, aliases: Collection<String>) {
        (aliases + node.name).forEach { dispatcher.register(it, node) }
    }

    companion object {
        fun literal(literal: String) = LiteralArgumentBuilder<CommandSourceStack>(literal)
        fun argument(name: String, type: StringArgumentType) = RequiredArgumentBuilder<CommandSourceStack>(name, type)
    }
}
