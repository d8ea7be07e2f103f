// Stand-in for Paper's org.bukkit.event.inventory API.
package org.bukkit.event.inventory

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryView
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.view.AnvilView

/** A click on [slot] of the view's top inventory. */
class InventoryClickEvent(val view: InventoryView, val slot: Int) {
    val whoClicked get() = view.player
    /**
     * Always the top inventory; Bukkit can also give the bottom one, or null.
     */
    val clickedInventory: Inventory? get() = view.topInventory
    var isCancelled = false
}

class InventoryDragEvent(val view: InventoryView) {
    val whoClicked get() = view.player
    var isCancelled = false
}

class InventoryCloseEvent(val view: InventoryView) {
    val player get() = view.player
}

class PrepareAnvilEvent(val view: AnvilView) {
    var result: ItemStack? = null
}
