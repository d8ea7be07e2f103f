// Stand-in for ItemsAdder's font images: each ID `ns:name` is one, and `:name:` becomes its glyph,
// a private-use character (U+E000 for the first ID, U+E001 for the next, …).
package dev.lone.itemsadder.api.FontImages

import dev.lone.itemsadder.api.ItemsAdder
import org.bukkit.permissions.Permissible

object FontImageWrapper {
    @JvmStatic
    fun getNamespacedIdsInRegistry(): Set<String> = ItemsAdder.ids().toSet()

    @JvmStatic
    fun replaceFontImages(player: Permissible, text: String): String =
        ItemsAdder.ids().foldIndexed(text) { i, acc, id -> acc.replace(":${id.substringAfter(':')}:", (0xE000 + i).toChar().toString()) }
}
