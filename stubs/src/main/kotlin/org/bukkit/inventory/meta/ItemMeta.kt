// Stand-in for Paper's org.bukkit.inventory.meta API.
package org.bukkit.inventory.meta

import net.kyori.adventure.text.Component
import org.bukkit.Color

open class ItemMeta : Cloneable {
    var name: Component? = null
        private set
    var lore: List<Component>? = null
        private set

    fun displayName(name: Component?) { this.name = name }
    fun lore(lore: List<Component>?) { this.lore = lore }

    public override fun clone() = super.clone() as ItemMeta
}

class LeatherArmorMeta : ItemMeta() {
    /**
     * Null until set; Bukkit reports the default leather colour instead.
     */
    var dye: Color? = null
        private set

    fun setColor(color: Color?) { dye = color }
}
