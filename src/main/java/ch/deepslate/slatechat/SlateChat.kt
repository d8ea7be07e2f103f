/*
 * Starts and stops the chat plug-in. onEnable loads config.yml and each enabled module's file into
 * shared companion fields, then builds channels, focus, commands and listeners that read those
 * fields, and starts an update check. The order matters, since channel objects read cConfig while
 * they are being built. onDisable tears the managers down one after another.
 */
package ch.deepslate.slatechat

import ch.deepslate.slatechat.core.integrations.PluginPresence
import ch.deepslate.slatechat.core.managers.ChannelsManager
import ch.deepslate.slatechat.core.managers.ChatPlayerManager
import ch.deepslate.slatechat.core.managers.CommandRegistrar
import ch.deepslate.slatechat.core.managers.CustomConfigs
import ch.deepslate.slatechat.core.managers.FocusManager
import ch.deepslate.slatechat.core.managers.UpdateChecker
import ch.deepslate.slatechat.gui.ChatColorMenuListener
import ch.deepslate.slatechat.gui.HexColorMenuListener
import ch.deepslate.slatechat.listeners.ChatPlayerListener
import ch.deepslate.slatechat.listeners.LocalListener
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.plugin.java.JavaPlugin

/**
 * The plug-in's main class, which Paper starts. Start-up loads the configs the same way
 * `/slatechat reload` does, then channels, focus, commands and listeners.
 */
class SlateChat : JavaPlugin() {

    override fun onEnable() {
        // Set before anything else, because other code, such as the command nodes and
        // UpdateChecker, reaches the plug-in through instance.
        instance = this
        // Writes the bundled config.yml only when none exists yet, so the module switches below
        // have values to read.
        saveDefaultConfig()

        // channels.yml is always loaded. ChannelImpl reads cConfig in its constructor, so this
        // must run before ChannelsManager.load().
        cConfig = CustomConfigs.createCustomConfig("channels")
        // Each module file is loaded only when its switch is on; otherwise its lateinit field
        // stays unset, and reading it throws.
        if (config.getBoolean("modules.focus")) fConfig = CustomConfigs.createCustomConfig("focus")
        if (config.getBoolean("modules.chatcolor")) colorsConfig = CustomConfigs.createCustomConfig("color")
        if (config.getBoolean("modules.filter")) {
            // useFilter marks that filterConfig has been loaded.
            useFilter = true
            filterConfig = CustomConfigs.createCustomConfig("filter")
        }
        if (config.getBoolean("modules.tell.enable")) tellConfig = CustomConfigs.createCustomConfig("tell")
        if (config.getBoolean("modules.joinquit.enable")) joinQuitConfig = CustomConfigs.createCustomConfig("joinquit")

        detectSoftDependencies()
        ChannelsManager.load()
        // Focus set-up runs under the same switch that loaded fConfig.
        if (config.getBoolean("modules.focus")) FocusManager.prepare()
        CommandRegistrar.install(this)

        // The plug-in owns these registrations, so Bukkit drops them when the plug-in is disabled.
        listOf(LocalListener(), ChatPlayerListener(), ChatColorMenuListener(), HexColorMenuListener())
            .forEach { server.pluginManager.registerEvents(it, this) }

        // Without a sender, the asynchronous check only stores a newer version, which
        // UpdateChecker.notify later shows to joining players who hold chat.update.
        UpdateChecker.checkNow()
    }

    override fun onDisable() {
        FocusManager.unload()
        ChannelsManager.disable()
        ChatPlayerManager.clear()
    }

    /**
     * Reads whether each named plug-in is enabled at this moment; the flags keep that answer until
     * this runs again.
     */
    fun detectSoftDependencies() {
        isItemsAdder = PluginPresence.isEnabled("ItemsAdder")
        isDiscordSRV = PluginPresence.isEnabled("DiscordSRV")
    }

    /**
     * Global state shared across the plug-in. Tests may assign fields such as cConfig directly
     * without starting the plug-in.
     */
    companion object {
        lateinit var instance: SlateChat
        lateinit var cConfig: FileConfiguration
        lateinit var fConfig: FileConfiguration
        lateinit var colorsConfig: FileConfiguration
        lateinit var filterConfig: FileConfiguration
        lateinit var tellConfig: FileConfiguration
        lateinit var joinQuitConfig: FileConfiguration
        var useFilter = false
        var isDiscordSRV = false
        var isItemsAdder = false
    }
}
