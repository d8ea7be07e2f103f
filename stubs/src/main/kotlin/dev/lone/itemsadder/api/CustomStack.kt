// Stand-in for ItemsAdder: the plug-in that the console line `plugin ItemsAdder ID…` makes present, and its
// custom items (each ID is one, a PAPER item).
package dev.lone.itemsadder.api

import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.inventory.ItemStack
import org.bukkit.plugin.Plugin

class ItemsAdder(val ids: List<String>) : Plugin {
    override val name = "ItemsAdder"
    override val isEnabled = true

    companion object {
        fun ids() = (Bukkit.getPluginManager().getPlugin("ItemsAdder") as? ItemsAdder)?.ids.orEmpty()
    }
}

class CustomStack private constructor() {
    fun getItemStack() = ItemStack(Material.PAPER)

    companion object {
        @JvmStatic
        fun getInstance(namespacedId: String): CustomStack? = if (namespacedId in ItemsAdder.ids()) CustomStack() else null
    }
}
