package ch.deepslate.slatechat.gui

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.commands.ChatColorCommand
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryDragEvent

/** Routes clicks in the [ChatColorMenu] and keeps its grid items in place. */
class ChatColorMenuListener : Listener {

    @EventHandler
    fun onClick(event: InventoryClickEvent) {
        // The check is on the top inventory, so clicks in the player's own inventory are cancelled
        // too while the menu is open.
        val holder = event.view.topInventory.holder as? ChatColorMenu.Holder ?: return
        // The whole picker UI stays put: nothing may be taken out of OR dropped into it —
        // shift- or number-key-moves would reach these slots from the player's inventory too.
        event.isCancelled = true
        if (event.clickedInventory != event.view.topInventory) return
        val player = event.whoClicked as? Player ?: return
        val slot = event.slot
        when (slot) {
            holder.resetSlot -> {
                ChatColorCommand.applyClear(player)
                player.closeInventory()
            }
            // bookSlot is null when the picker is disabled; slot is never null, so this branch
            // cannot match then.
            holder.bookSlot -> {
                if (holder.hexPicker == ChatColorMenu.HexPicker.CUSTOM) {
                    // An external hex picker owns this slot: hand the player over to it.
                    player.closeInventory()
                    // If the command is missing or blank, the menu still closes and nothing runs.
                    // A leading slash is stripped because performCommand takes the command without
                    // it.
                    SlateChat.colorsConfig.getString("menu.hex_picker_command")
                        ?.takeIf { it.isNotBlank() }
                        ?.removePrefix("/")
                        ?.let(player::performCommand)
                } else {
                    HexColorMenu.open(player)
                }
            }
            else -> {
                // Filler slots have no entry, so clicking them does nothing and the menu stays
                // open.
                val entry = holder.entries[event.slot] ?: return
                ChatColorCommand.apply(player, entry.code)
                player.closeInventory()
            }
        }
    }

    @EventHandler
    fun onDrag(event: InventoryDragEvent) {
        // Any drag touching this view is cancelled, including drags that stay in the player's
        // inventory.
        if (event.view.topInventory.holder is ChatColorMenu.Holder) {
            event.isCancelled = true
        }
    }
}
