package ch.deepslate.slatechat.gui

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.commands.ChatColorCommand
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.integrations.ItemsAdderBridge
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent
import org.bukkit.event.inventory.PrepareAnvilEvent
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.LeatherArmorMeta
import org.bukkit.inventory.view.AnvilView
import java.util.Locale

/** Drives the hex color anvil: live preview while typing, apply on the output slot. */
class HexColorMenuListener : Listener {

    @EventHandler
    fun onPrepare(event: PrepareAnvilEvent) {
        val player = event.view.player as? Player ?: return
        if (!HexColorMenu.isOpenFor(player)) return
        val view = event.view
        // A zero cost keeps the preview from showing an experience price.
        view.repairCost = 0
        val hex = HexColorMenu.parseHex(view.renameText)
        // Invalid text clears the output slot, so the click handler finds nothing valid to apply
        // either.
        event.result = if (hex != null) previewItem(hex) else null
    }

    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        if (!HexColorMenu.isOpenFor(player)) return

        // Every click is cancelled while the menu is open, including clicks in the player's own
        // inventory.
        event.isCancelled = true // the menu is display-only

        if (event.clickedInventory == event.view.topInventory && event.slot == RESULT_SLOT) {
            val view = event.view as? AnvilView ?: return
            // The colour is parsed again from the current rename text rather than read from the
            // preview item. Invalid text leaves the menu open.
            val hex = HexColorMenu.parseHex(view.renameText) ?: return
            // Clearing the anvil first stops the canvas item from being handed back to the player
            // when the anvil closes.
            view.topInventory.clear() // empty the anvil before it closes
            ChatColorCommand.apply(player, "#$hex")
            HexColorMenu.forget(player)
            player.closeInventory()
        }
    }

    @EventHandler
    fun onDrag(event: InventoryDragEvent) {
        val player = event.whoClicked as? Player ?: return
        // Drags could move items into the anvil slots, so they are blocked as well.
        if (HexColorMenu.isOpenFor(player)) event.isCancelled = true
    }

    @EventHandler
    fun onClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        // The anvil is emptied, as on apply, so closing it does not hand the canvas item back.
        if (HexColorMenu.isOpenFor(player)) event.view.topInventory.clear()
        HexColorMenu.forget(player)
    }

    /** The preview item, dyed to the typed colour when it is leather armor, its name showing the code. */
    private fun previewItem(hex: String): ItemStack {
        val item = ItemsAdderBridge.resolveOrDefault(SlateChat.colorsConfig, "menu.itemsadder.preview_item", Material.LEATHER_CHESTPLATE)
        item.editMeta { meta ->
            if (meta is LeatherArmorMeta) meta.setColor(Color.fromRGB(hex.toInt(16)))
            // The name is tinted with the colour itself, and the text is upper-cased with the root
            // locale, so "4dc3ff" shows as "#4DC3FF".
            meta.displayName(Messages.deserialize("<#$hex>#${hex.uppercase(Locale.ROOT)}"))
        }
        return item
    }

    companion object {
        private const val RESULT_SLOT: Int = 2 // anvil output slot
    }
}
