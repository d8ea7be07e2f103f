// Stand-in for Paper's org.bukkit API: only the members SlateChat calls, backed by the stand-in server.
package org.bukkit

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler
import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.plugin.PluginManager
import standin.StandInServer
import java.util.UUID
import java.util.logging.Logger

object Bukkit {
    lateinit var server: StandInServer

    fun getPluginManager(): PluginManager = server.pluginManager
    fun getAsyncScheduler(): AsyncScheduler = server.asyncScheduler
    fun getOnlinePlayers(): Collection<Player> = server.players.values.toList()
    /**
     * Fixed at 20, where Bukkit returns the server's configured player limit.
     */
    fun getMaxPlayers(): Int = 20
    fun getPlayer(id: UUID): Player? = server.players.values.find { it.uniqueId == id }
    fun getPlayerExact(name: String): Player? = server.players.values.find { it.name.equals(name, ignoreCase = true) }
    fun getLogger(): Logger = server.logger
    fun createInventory(holder: InventoryHolder?, size: Int, title: Component) = Inventory(holder, size, title)
}

interface Server {
    val pluginManager: PluginManager
}

class World(val name: String) {
    /**
     * Derived from the name; Bukkit reads a world's UID from its saved data.
     */
    val uid: UUID = UUID.nameUUIDFromBytes(name.toByteArray())
}

class Location(val world: World, val x: Double, val y: Double, val z: Double)

class Color private constructor(val rgb: Int) {
    companion object {
        val WHITE = Color(0xFFFFFF)
        fun fromRGB(rgb: Int) = Color(rgb)
    }
}

enum class Material { BARRIER, BOOK, GRAY_STAINED_GLASS_PANE, LEATHER_CHESTPLATE, PAPER }
