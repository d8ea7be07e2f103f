/*
 * Builds a map from world name to channel out of the worlds string list in the focus
 * configuration. prepare rebuilds it and unload empties it. Channels must already be loaded, since
 * the lookup goes through ChannelsManager.
 */
package ch.deepslate.slatechat.core.managers

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.api.Channel
import org.bukkit.configuration.file.FileConfiguration

object FocusManager {
    private val fConfig: FileConfiguration
        get() = SlateChat.fConfig
    val focusWorlds: MutableMap<String, Channel> = mutableMapOf()

    fun prepare() {
        loadWorldFocus()
    }

    private fun loadWorldFocus() {
        focusWorlds.clear()
        val worlds = fConfig.getStringList("worlds")
        worlds.forEach { worldData ->
            val parts = worldData.split(":", limit = 2)
            if (parts.size >= 2) {
                val worldName = parts[0]
                val channelName = parts[1]

                val channel = ChannelsManager.channelsCache.keys.firstOrNull {
                    it.name.equals(channelName, ignoreCase = true)
                }

                if (channel != null) {
                    focusWorlds[worldName] = channel
                }
            }
        }
    }

    fun unload() {
        focusWorlds.clear()
    }
}
