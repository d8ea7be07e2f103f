package ch.deepslate.slatechat.core.managers

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.model.DebugLog
import net.kyori.adventure.text.Component
import org.bukkit.Bukkit
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import java.net.URI

/**
 * Reads the newest version as plain text from `update_url` and compares it with the plug-in's
 * own version. The check runs once at start and on `/slatechat update`.
 */
object UpdateChecker {
    private const val UPDATE_URL_DEFAULT = "https://docs.example/plugins/slatechat/latest-version"
    private val MESSAGE_DEFAULTS = mapOf(
        "update_available" to "<yellow>A new version of SlateChat is out: <version>",
        "update_latest" to "<green>SlateChat is up to date (<version>).",
        "update_failed" to "<red>Could not check for updates.",
    )

    /** The newer version the last successful check found, or null. */
    @Volatile
    private var newerVersion: String? = null

    /** Checks off the server thread and tells [sender], when given, what it found. */
    fun checkNow(sender: CommandSender? = null) {
        Bukkit.getAsyncScheduler().runNow(SlateChat.instance) {
            val current = SlateChat.instance.pluginMeta.version
            val latest = fetchLatest()
            val newer = latest?.takeIf { isNewer(it, current) }
            if (latest != null) newerVersion = newer
            sender?.sendMessage(
                when {
                    latest == null -> message("update_failed", "")
                    newer != null -> message("update_available", newer)
                    else -> message("update_latest", current)
                }
            )
        }
    }

    /** Tells a player with `chat.update` that the start-up check found a newer version. */
    fun notify(player: Player) {
        val latest = newerVersion ?: return
        if (player.hasPermission("chat.update")) player.sendMessage(message("update_available", latest))
    }

    /** Compares the numbers of two versions in order, so 1.10.0 is newer than 1.9.2. */
    fun isNewer(latest: String, current: String): Boolean {
        val a = numbers(latest)
        val b = numbers(current)
        for (i in 0 until maxOf(a.size, b.size)) {
            val order = a.getOrElse(i) { 0 }.compareTo(b.getOrElse(i) { 0 })
            if (order != 0) return order > 0
        }
        return false
    }

    private fun numbers(version: String) = Regex("\\d{1,9}").findAll(version).map { it.value.toInt() }.toList()

    private fun fetchLatest(): String? = try {
        val url = Messages.raw(SlateChat.instance.config, "update_url", UPDATE_URL_DEFAULT)
        URI(url).toURL().openConnection().run {
            connectTimeout = 5000
            readTimeout = 5000
            getInputStream().bufferedReader().use { it.readText() }.trim().ifEmpty { null }
        }
    } catch (e: Exception) {
        DebugLog.log { "Update check failed: $e" }
        null
    }

    private fun message(key: String, version: String): Component = Messages.deserialize(
        Messages.raw(SlateChat.instance.config, key, MESSAGE_DEFAULTS.getValue(key)).replace("<version>", version)
    )
}
