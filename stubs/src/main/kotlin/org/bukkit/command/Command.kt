// Stand-in for Paper's org.bukkit.command API: senders, the legacy command map and plug-in commands.
package org.bukkit.command

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.permissions.Permissible
import org.bukkit.plugin.Plugin

interface CommandSender : Permissible {
    val name: String
    fun sendMessage(message: Component)
}

interface CommandExecutor {
    fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<String>): Boolean
}

interface TabCompleter {
    fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<String>): List<String>?
}

interface CommandMap {
    fun register(fallbackPrefix: String, command: Command): Boolean
}

abstract class Command(val name: String) {
    var permission: String? = null
}

class PluginCommand private constructor(name: String, val plugin: Plugin) : Command(name) {
    private var executor: CommandExecutor? = null
    private var completer: TabCompleter? = null

    fun setExecutor(executor: CommandExecutor?) { this.executor = executor }
    fun setTabCompleter(completer: TabCompleter?) { this.completer = completer }

    /** Refuses a sender without the command's permission, as Bukkit does. */
    fun execute(sender: CommandSender, label: String, args: Array<String>): Boolean {
        if (permission?.let(sender::hasPermission) == false) {
            sender.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command.", NamedTextColor.RED))
            return true
        }
        // With no executor this gives false, where Bukkit runs the owning plug-in; a false result
        // sends no usage message either.
        return executor?.onCommand(sender, this, label, args) ?: false
    }

    /**
     * A null completion gives nothing here, where Bukkit suggests player names.
     */
    fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String> =
        completer?.onTabComplete(sender, this, alias, args).orEmpty()
}

class SimpleCommandMap : CommandMap {
    val commands = mutableMapOf<String, Command>()

    override fun register(fallbackPrefix: String, command: Command): Boolean {
        commands["$fallbackPrefix:${command.name}"] = command
        return commands.putIfAbsent(command.name, command) == null
    }
}
