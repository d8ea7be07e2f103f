// Stand-in for Paper's org.bukkit.inventory.view API: slots 0 and 1 are the inputs, 2 the result.
package org.bukkit.inventory.view

import net.kyori.adventure.text.Component
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView

class AnvilView(player: Player) : InventoryView(player, Inventory(null, 3, Component.text("Repair & Name"))) {
    var renameText: String? = null
    var repairCost = 0
}
