/*
 * Uses ItemsAdder through reflection to swap font image tags in text and to build item stacks from
 * namespaced ids; when ItemsAdder is off or a call throws, the input text or null comes back.
 */
package ch.deepslate.slatechat.core.integrations

import ch.deepslate.slatechat.SlateChat
import org.bukkit.Material
import org.bukkit.configuration.file.FileConfiguration
import org.bukkit.inventory.ItemStack
import org.bukkit.permissions.Permissible

/** All the interactions with itemsadder */
object ItemsAdderBridge {

    fun applyFontImages(sender: Permissible, text: String): String {
        if (!SlateChat.isItemsAdder) return text

        return SoftDependency.tryOrElse(text) {
            Class.forName("dev.lone.itemsadder.api.FontImages.FontImageWrapper")
                .getMethod("replaceFontImages", Permissible::class.java, String::class.java)
                .invoke(null, sender, text) as String
        }
    }

    fun resolveCustomItem(namespacedId: String?): ItemStack? {
        if (namespacedId.isNullOrBlank() || !SlateChat.isItemsAdder) return null

        return SoftDependency.tryOrElse(null) {
            val customStackClass = Class.forName("dev.lone.itemsadder.api.CustomStack")
            // An id that getInstance does not resolve returns null, which ends the block with
            // null.
            val customStack = customStackClass.getMethod("getInstance", String::class.java)
                .invoke(null, namespacedId) ?: return@tryOrElse null
            val itemStack = customStackClass.getMethod("getItemStack").invoke(customStack) as ItemStack
            // Cloned so callers edit their own copy.
            itemStack.clone()
        }
    }

    /**
     * A missing, blank or unresolvable config value falls back to one item of the given material.
     */
    fun resolveOrDefault(config: FileConfiguration, path: String, fallback: Material): ItemStack =
        resolveCustomItem(config.getString(path)) ?: ItemStack(fallback)
}
