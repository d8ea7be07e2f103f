/*
 * Registers a command at runtime by building a PluginCommand through its non-public constructor
 * and adding it to the server's command map, which is read by reflection.
 */
package ch.deepslate.slatechat.core.managers

import org.bukkit.command.CommandExecutor
import org.bukkit.command.CommandMap
import org.bukkit.command.PluginCommand
import org.bukkit.command.TabCompleter
import org.bukkit.plugin.Plugin
import org.bukkit.plugin.java.JavaPlugin

object LegacyCommandRegistrar {
    fun registerDynamically(
        plugin: JavaPlugin,
        name: String,
        executor: CommandExecutor,
        permission: String? = null
    ) {
        val constructor = PluginCommand::class.java.getDeclaredConstructor(String::class.java, Plugin::class.java)
        constructor.isAccessible = true
        val command = constructor.newInstance(name, plugin)

        val craftServer = plugin.server.javaClass
        // getDeclaredField searches only the runtime server class itself, so this throws
        // NoSuchFieldException if that class does not declare commandMap.
        val commandMapField = craftServer.getDeclaredField("commandMap").apply { isAccessible = true }
        val commandMap = commandMapField.get(plugin.server) as CommandMap
        // The lowercased plugin name is the fallback prefix, so the command is also reachable as
        // prefix:name.
        commandMap.register(plugin.pluginMeta.name.lowercase(), command)

        // Executor, tab completer and permission are set after registration, on the same instance
        // the command map holds.
        command.setExecutor(executor)
        if (executor is TabCompleter) command.setTabCompleter(executor)
        if (permission != null) command.permission = permission
    }
}
