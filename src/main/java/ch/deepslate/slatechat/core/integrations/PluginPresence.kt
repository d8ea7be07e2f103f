package ch.deepslate.slatechat.core.integrations

import org.bukkit.Bukkit

/** Helper to check whether a plugin is loaded and enabled */
object PluginPresence {
    fun isEnabled(name: String): Boolean {
        val plugin = Bukkit.getPluginManager().getPlugin(name)
        // A plugin that is installed but disabled counts as absent.
        return plugin != null && plugin.isEnabled
    }
}
