/*
 * Loads and saves named YAML files in the plugin data folder. createCustomConfig copies the
 * bundled resource of the same name when the file is absent, then parses it. saveCustomConfig
 * writes a configuration back on Paper's async scheduler.
 */
package ch.deepslate.slatechat.core.managers

import ch.deepslate.slatechat.SlateChat
import org.bukkit.Bukkit
import org.bukkit.configuration.InvalidConfigurationException
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File
import java.io.IOException
import java.util.logging.Level

object CustomConfigs {
    private val plugin: SlateChat
        get() = SlateChat.instance

    fun createCustomConfig(name: String): FileConfiguration {
        val file = File(plugin.dataFolder, "${name}.yml")
        if (!file.exists()) {
            file.parentFile.mkdirs()
            plugin.saveResource("${name}.yml", false)
        }
        val config = YamlConfiguration()
        // Load errors are logged, not thrown, so the caller still gets a configuration object,
        // possibly empty.
        try {
            config.load(file)
        } catch (e: IOException) {
            plugin.logger.log(Level.SEVERE, "Failed to load ${name}.yml", e)
        } catch (e: InvalidConfigurationException) {
            plugin.logger.log(Level.SEVERE, "Invalid YAML in ${name}.yml", e)
        }
        return config
    }

    fun saveCustomConfig(name: String, config: FileConfiguration) {
        val file = File(plugin.dataFolder, "${name}.yml")
        // The save runs as a task, so this method returns before the file is written, and changes
        // made to config before the task runs can end up in the file.
        Bukkit.getAsyncScheduler().runNow(plugin) { _ ->
            try {
                config.save(file)
            } catch (e: IOException) {
                plugin.logger.log(Level.SEVERE, "Failed to save ${name}.yml", e)
            }
        }
    }
}
