/*
 * Reads message text from a Bukkit configuration, using the given default when the path holds no
 * string, and parses MiniMessage markup into Adventure components; resolve runs raw and then
 * deserialize.
 */
package ch.deepslate.slatechat.core.format

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.minimessage.MiniMessage

import org.bukkit.configuration.file.FileConfiguration

object Messages {

    /**
     * A single MiniMessage parser is shared by every deserialize call.
     */
    private val mm = MiniMessage.miniMessage()

    fun raw(config: FileConfiguration, path: String, default: String): String =
        config.getString(path) ?: default

    fun resolve(config: FileConfiguration, path: String, default: String): Component =
        deserialize(raw(config, path, default))

    fun deserialize(text: String): Component = mm.deserialize(text)
}
