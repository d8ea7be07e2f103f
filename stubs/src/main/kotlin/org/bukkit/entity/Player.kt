// Stand-in for Paper's org.bukkit.entity API: an online player of the stand-in server.
package org.bukkit.entity

import io.papermc.paper.threadedregions.scheduler.EntityScheduler
import net.kyori.adventure.text.Component
import org.bukkit.Location
import org.bukkit.command.CommandSender
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.view.AnvilView
import standin.StandInServer
import standin.mini
import java.util.UUID

interface Entity

class Player internal constructor(
    override val name: String,
    override val isOp: Boolean,
    private val server: StandInServer,
    private val playedBefore: Boolean,
) : Entity, CommandSender {
    /** The offline-mode id, so a name keeps its id across restarts. */
    val uniqueId: UUID = UUID.nameUUIDFromBytes("OfflinePlayer:$name".toByteArray())
    var location = Location(server.world("world"), 0.0, 0.0, 0.0)
    val world get() = location.world
    val scheduler = EntityScheduler(this)
    internal val permissions = mutableMapOf<String, Boolean>()
    internal val hidden = mutableSetOf<UUID>()
    internal var openView: InventoryView? = null

    /** A node set with `perm` decides; any other node is an op's, as Bukkit's default permission is. */
    override fun hasPermission(name: String) = permissions[name] ?: isOp
    override fun sendMessage(message: Component) = server.out("[$name] ${message.mini()}")
    fun sendActionBar(message: Component) = server.out("[$name action bar] ${message.mini()}")
    fun canSee(player: Player) = player.uniqueId !in hidden
    fun hasPlayedBefore() = playedBefore
    fun performCommand(command: String): Boolean = server.dispatch(this, command)

    fun openInventory(inventory: Inventory): InventoryView = show(InventoryView(this, inventory))
    fun openAnvil(location: Location?, force: Boolean): AnvilView = show(AnvilView(this))

    fun closeInventory() {
        val view = openView ?: return
        openView = null
        server.out("[$name closes inventory]")
        server.pluginManager.callEvent(InventoryCloseEvent(view))
        // As in Paper, a closed anvil hands the items left in its input slots back to the player.
        if (view is AnvilView) view.topInventory.items.take(2).filterNotNull().forEach { server.out("[$name gets back ${it.type}]") }
    }

    private fun <V : InventoryView> show(view: V): V {
        closeInventory()
        openView = view
        server.shown += this
        return view
    }
}
