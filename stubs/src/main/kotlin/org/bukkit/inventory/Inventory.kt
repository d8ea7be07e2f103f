// Stand-in for Paper's org.bukkit.inventory API.
package org.bukkit.inventory

import net.kyori.adventure.text.Component
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.meta.ItemMeta
import org.bukkit.inventory.meta.LeatherArmorMeta
import java.util.function.Consumer

interface InventoryHolder {
    fun getInventory(): Inventory
}

/**
 * Takes any size, where Bukkit's createInventory demands a multiple of 9 no larger than 54.
 */
class Inventory(val holder: InventoryHolder?, val size: Int, val title: Component) {
    val items = arrayOfNulls<ItemStack>(size)

    fun setItem(slot: Int, item: ItemStack?) { items[slot] = item }
    fun clear() = items.fill(null)
}

open class InventoryView(val player: Player, val topInventory: Inventory) {
    var title: String = LegacyComponentSerializer.legacySection().serialize(topInventory.title)
}

class ItemStack(val type: Material) : Cloneable {
    var itemMeta: ItemMeta = if (type == Material.LEATHER_CHESTPLATE) LeatherArmorMeta() else ItemMeta()
        private set

    fun editMeta(edit: Consumer<ItemMeta>): Boolean {
        edit.accept(itemMeta)
        return true
    }

    public override fun clone() = (super.clone() as ItemStack).also { it.itemMeta = itemMeta.clone() }
}
