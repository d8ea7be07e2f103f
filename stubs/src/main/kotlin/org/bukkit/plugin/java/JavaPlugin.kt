// Stand-in for Paper's JavaPlugin: the stand-in server fills in what Paper's plug-in loader would.
package org.bukkit.plugin.java

import io.papermc.paper.plugin.configuration.PluginMeta
import io.papermc.paper.plugin.lifecycle.event.types.LifecycleEventManager
import net.kyori.adventure.text.logger.slf4j.ComponentLogger
import org.bukkit.Server
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.plugin.Plugin
import java.io.File
import java.util.logging.Logger

/**
 * Until a config.yml exists in dataFolder, config is empty: unlike Bukkit, reloadConfig takes no
 * defaults from the jar's embedded config.yml, and saveResource skips an existing file without a
 * warning.
 */
abstract class JavaPlugin : Plugin {
    lateinit var server: Server
    lateinit var pluginMeta: PluginMeta
    lateinit var dataFolder: File
    lateinit var logger: Logger
    val componentLogger: ComponentLogger by lazy { ComponentLogger.logger(name) }
    val lifecycleManager = LifecycleEventManager()
    override val name get() = pluginMeta.name
    override var isEnabled = false
    private var configuration: FileConfiguration? = null

    val config: FileConfiguration
        get() = configuration ?: reloadConfig().let { configuration!! }

    fun reloadConfig() {
        val file = File(dataFolder, "config.yml")
        configuration = YamlConfiguration().apply { if (file.exists()) load(file) }
    }

    fun saveDefaultConfig() {
        if (!File(dataFolder, "config.yml").exists()) saveResource("config.yml", false)
    }

    fun saveResource(path: String, replace: Boolean) {
        val target = File(dataFolder, path)
        if (target.exists() && !replace) return
        val input = requireNotNull(javaClass.classLoader.getResourceAsStream(path)) { "The embedded resource '$path' cannot be found" }
        target.parentFile.mkdirs()
        input.use { target.outputStream().use(it::copyTo) }
    }

    open fun onEnable() {}
    open fun onDisable() {}
}
