// Stand-in for the Paper server: loads a plug-in from its plugin.yml, enables it, fires the COMMANDS lifecycle
// event, then plays one console line at a time (see README.md) and runs every task that is due after each.
package standin

import com.mojang.brigadier.CommandDispatcher
import dev.lone.itemsadder.api.ItemsAdder
import github.scarsz.discordsrv.DiscordSRV
import io.papermc.paper.command.brigadier.CommandSourceStack
import io.papermc.paper.command.brigadier.Commands
import io.papermc.paper.event.player.AsyncChatEvent
import io.papermc.paper.plugin.configuration.PluginMeta
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEvents
import io.papermc.paper.plugin.lifecycle.event.types.ReloadableRegistrarEvent
import io.papermc.paper.threadedregions.scheduler.AsyncScheduler
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Bukkit
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginCommand
import org.bukkit.command.SimpleCommandMap
import org.bukkit.entity.Player
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.event.player.PlayerChangedWorldEvent
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.view.AnvilView
import org.bukkit.plugin.PluginManager
import org.bukkit.plugin.java.JavaPlugin
import org.yaml.snakeyaml.Yaml
import java.io.File
import java.net.URLClassLoader
import java.util.PriorityQueue
import java.util.logging.Handler
import java.util.logging.Level
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlin.system.exitProcess

/**
 * Output is written as MiniMessage markup. Unlike Paper, scheduled tasks run synchronously after
 * start and after each console line, and their delays move an internal tick counter rather than
 * taking real time.
 */
internal fun Component.mini() = MiniMessage.miniMessage().serialize(this)

class StandInServer(private val pluginPath: File, private val dir: File, val out: (String) -> Unit) : Server {
    private class Task(val due: Long, val seq: Long, val run: () -> Unit)

    val logger = logger("Minecraft", "")
    override val pluginManager = PluginManager(logger)
    val asyncScheduler = AsyncScheduler()
    private val commandMap = SimpleCommandMap()
    private val dispatcher = CommandDispatcher<CommandSourceStack>()
    val players = LinkedHashMap<String, Player>()
    private val seen = mutableSetOf<String>()
    private val worlds = mutableMapOf<String, World>()
    private val tasks = PriorityQueue<Task>(compareBy<Task>({ it.due }, { it.seq }))
    private var tick = 0L
    private var seq = 0L
    internal val shown = LinkedHashSet<Player>()
    private lateinit var plugin: JavaPlugin

    private val console = object : CommandSender {
        override val name = "CONSOLE"
        override val isOp = true
        override fun hasPermission(name: String) = true
        override fun sendMessage(message: Component) = out("[console] ${message.mini()}")
    }

    fun world(name: String) = worlds.getOrPut(name) { World(name) }

    fun schedule(delay: Long, task: () -> Unit) {
        // seq keeps tasks that fall due on the same tick in the order they were scheduled.
        tasks += Task(tick + delay, seq++, task)
    }

    fun start() {
        Bukkit.server = this
        // Plug-in classes come from the plug-in's own file first, as each Paper plug-in has a loader of its own.
        val loader = object : URLClassLoader(arrayOf(pluginPath.toURI().toURL()), javaClass.classLoader) {
            override fun loadClass(name: String, resolve: Boolean): Class<*> = synchronized(getClassLoadingLock(name)) {
                findLoadedClass(name) ?: try { findClass(name) } catch (e: ClassNotFoundException) { super.loadClass(name, resolve) }
            }
        }
        val yml = loader.findResource("plugin.yml").openStream().use { Yaml().load<Map<String, Any?>>(it) }
        val meta = PluginMeta(yml["name"].toString(), yml["version"].toString())
        plugin = loader.loadClass(yml["main"].toString()).getDeclaredConstructor().newInstance() as JavaPlugin
        plugin.server = this
        plugin.pluginMeta = meta
        plugin.dataFolder = File(dir, "plugins/${meta.name}")
        plugin.logger = logger(meta.name, "[${meta.name}] ")
        pluginManager.plugins[meta.name] = plugin
        plugin.onEnable()
        plugin.isEnabled = true
        // The COMMANDS event fires once, after onEnable, and is never fired again on reload.
        plugin.lifecycleManager.fire(LifecycleEvents.COMMANDS, ReloadableRegistrarEvent(Commands(dispatcher)))
        runTasks()
    }

    fun stop() {
        plugin.onDisable()
        plugin.isEnabled = false
        pluginManager.unregisterAll()
        out("[console] [${plugin.name}] Disabled")
    }

    /** Plays one console line of README.md, then runs every task it caused and shows the inventories it opened. */
    fun line(line: String) {
        val words = line.split(' ')
        val rest = words.drop(2).joinToString(" ")
        try {
            when (words[0]) {
                "join" -> join(words[1], words.getOrNull(2) == "op")
                "quit" -> quit(player(words[1]))
                "perm" -> player(words[1]).permissions[words[2].drop(1)] = words[2].startsWith("+")
                "chat" -> chat(player(words[1]), rest)
                "cmd" -> dispatch(sender(words[1]), rest)
                "tab" -> out("[${words[1]} tab] " + suggest(sender(words[1]), rest).joinToString(", "))
                "move" -> move(player(words[1]), world(words[2]), words.drop(3).map(String::toDouble))
                "hide" -> player(words[2]).hidden += player(words[1]).uniqueId
                "click" -> player(words[1]).openView?.let { pluginManager.callEvent(InventoryClickEvent(it, words[2].toInt())) }
                "type" -> type(player(words[1]), rest)
                "close" -> player(words[1]).closeInventory()
                "plugin" -> pluginManager.plugins[words[1]] = when (words[1]) {
                    "ItemsAdder" -> ItemsAdder(words.drop(2))
                    "DiscordSRV" -> DiscordSRV(words.drop(2))
                    else -> throw IllegalArgumentException("no stand-in for ${words[1]}")
                }
                else -> throw IllegalArgumentException("unknown line")
            }
        } catch (e: RuntimeException) {
            out("[error] $line: ${e.message}")
        }
        runTasks()
        shown.forEach(::showInventory)
        shown.clear()
    }

    fun dispatch(sender: CommandSender, input: String): Boolean {
        val label = input.substringBefore(' ')
        val args = input.substringAfter(' ', "").split(' ').filter(String::isNotEmpty).toTypedArray()
        try {
            // Brigadier commands win over same-named commands in the command map, since the map is
            // consulted only when execute returns false.
            if (dispatcher.execute(input, CommandSourceStack(sender))) return true
            (commandMap.commands[label] as? PluginCommand)?.let { return it.execute(sender, label, args) }
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help.", NamedTextColor.RED))
        } catch (e: IllegalArgumentException) {
            sender.sendMessage(Component.text(e.message.orEmpty(), NamedTextColor.RED))
        }
        return false
    }

    private fun suggest(sender: CommandSender, input: String): List<String> {
        val command = commandMap.commands[input.substringBefore(' ')] as? PluginCommand
            ?: return dispatcher.suggest(input, CommandSourceStack(sender))
        return command.tabComplete(sender, command.name, input.substringAfter(' ', "").split(' ').toTypedArray())
    }

    private fun player(name: String) = players[name] ?: throw IllegalArgumentException("$name is not online")

    private fun sender(name: String) = if (name == "console") console else player(name)

    private fun join(name: String, op: Boolean) {
        val player = Player(name, op, this, !seen.add(name))
        players[name] = player
        val event = PlayerJoinEvent(player, Component.text("$name joined the game", NamedTextColor.YELLOW))
        pluginManager.callEvent(event)
        event.message?.let { out("[broadcast] ${it.mini()}") }
    }

    private fun quit(player: Player) {
        player.closeInventory()
        val event = PlayerQuitEvent(player, Component.text("${player.name} left the game", NamedTextColor.YELLOW))
        pluginManager.callEvent(event)
        players.remove(player.name)
        event.message?.let { out("[broadcast] ${it.mini()}") }
    }

    private fun chat(player: Player, text: String) {
        val event = AsyncChatEvent(player, Component.text(text))
        pluginManager.callEvent(event)
        // Unlike Paper, AsyncChatEvent is fired on the console thread. An uncancelled message
        // reaches every player as "<name> text" built from the original text, so a listener's
        // changes to the message have no effect here.
        if (!event.isCancelled) players.values.forEach { it.sendMessage(Component.text("<${player.name}> $text")) }
    }

    private fun move(player: Player, world: World, xyz: List<Double>) {
        val from = player.world
        player.location = Location(world, xyz[0], xyz[1], xyz[2])
        // Only a change of world fires an event here; Paper would also fire movement events, which
        // this server never does.
        if (from != world) pluginManager.callEvent(PlayerChangedWorldEvent(player))
    }

    private fun type(player: Player, text: String) {
        val view = player.openView as? AnvilView ?: throw IllegalArgumentException("${player.name} has no anvil open")
        view.renameText = text
        val event = PrepareAnvilEvent(view)
        pluginManager.callEvent(event)
        view.topInventory.setItem(2, event.result)
        out("[${player.name} anvil result] ${event.result?.let(::describe) ?: "none"}")
    }

    private fun showInventory(player: Player) {
        val view = player.openView ?: return
        out("[${player.name} inventory] ${LegacyComponentSerializer.legacySection().deserialize(view.title).mini()}")
        view.topInventory.items.forEachIndexed { slot, item ->
            // Filler items carry an empty name.
            if (item != null && item.itemMeta.name != Component.empty()) out("[${player.name} inventory] $slot: ${describe(item)}")
        }
    }

    private fun describe(item: ItemStack) = listOfNotNull(item.itemMeta.name?.mini(), "(${item.type})").joinToString(" ")

    private fun runTasks() {
        while (true) {
            val task = tasks.poll() ?: break
            // Tasks run in due order with no waiting: the clock jumps straight to each task's due
            // tick, so a task scheduled while another runs is timed from that tick.
            tick = maxOf(tick, task.due)
            try {
                task.run()
            } catch (e: RuntimeException) {
                logger.log(Level.SEVERE, "A task threw an exception", e)
            }
        }
    }

    private fun logger(name: String, prefix: String) = Logger.getLogger(name).apply {
        useParentHandlers = false
        handlers.forEach(::removeHandler)
        addHandler(object : Handler() {
            override fun publish(record: LogRecord) {
                val level = if (record.level == Level.INFO) "" else "${record.level} "
                out("[console] $level$prefix${record.message}" + (record.thrown?.let { ": $it" } ?: ""))
                record.thrown?.printStackTrace()
            }

            override fun flush() {}
            override fun close() {}
        })
    }
}

fun main(args: Array<String>) {
    if (args.isEmpty()) {
        System.err.println("usage: java -jar slatechat-standin-1.0.0-server.jar PLUGIN_JAR [SERVER_DIR]")
        exitProcess(2)
    }
    val server = StandInServer(File(args[0]), File(args.getOrElse(1) { "run" }), ::println)
    server.start()
    generateSequence(::readLine).forEach(server::line)
    server.stop()
}
