package ch.deepslate.slatechat.gui

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.integrations.ItemsAdderBridge
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.LeatherArmorMeta
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.regex.Pattern

/**
 * The anvil-based hex color picker.
 *
 * The player types a hex code into the anvil's rename field; [parseHex] validates it, and
 * [HexColorMenuListener] turns a valid code into a preview item on the output slot.
 */
object HexColorMenu {

    /** Accepts `4DC3FF` and `#4DC3FF`, capturing just the six hex digits. */
    val HEX_INPUT: Pattern = Pattern.compile("#?([0-9a-fA-F]{6})")

    /**
     * Players whose open inventory is this menu; the listener ignores everyone else. A concurrent
     * set means membership checks need no extra locking.
     */
    private val openFor: MutableSet<UUID> = ConcurrentHashMap.newKeySet()

    fun isOpenFor(player: Player): Boolean = player.uniqueId in openFor

    fun forget(player: Player) {
        openFor.remove(player.uniqueId)
    }

    /** Opens the hex menu. */
    fun open(player: Player) {
        // If the anvil could not be opened, return before the player is marked as having the menu
        // open.
        val view = player.openAnvil(null, true) ?: return
        // The mark is added only after the anvil opens, so a close event for the previously open
        // inventory cannot clear it.
        openFor.add(player.uniqueId)
        val title = SlateChat.colorsConfig.getString("menu.hex_title") ?: "<dark_gray>Type a hex color"
        // The view title takes a legacy string, so the configured text is turned into a component
        // and written back out with section-sign codes.
        view.title = LegacyComponentSerializer.legacySection().serialize(Messages.deserialize(title))
        view.topInventory.setItem(0, canvasItem())
    }

    /**
     * Extracts a six-digit hex code from the raw rename-field [rawText], or null when the text is
     * blank or not a hex code.
     */
    fun parseHex(rawText: String?): String? {
        // Null, empty or all-whitespace input gives null before any matching. For example, "
        // #4dc3ff " becomes "4dc3ff".
        val text = rawText?.trim()?.takeIf { it.isNotEmpty() } ?: return null
        val matcher = HEX_INPUT.matcher(text)
        // matches() needs the whole text to fit, so "#4DC3FF0" is rejected. The digits keep the
        // case they were typed in.
        return if (matcher.matches()) matcher.group(1) else null
    }

    // The input item: dyed white when it is leather armor, with the configured prompt as lore.
    private fun canvasItem(): ItemStack {
        val item = ItemsAdderBridge.resolveOrDefault(SlateChat.colorsConfig, "menu.itemsadder.canvas_item", Material.LEATHER_CHESTPLATE)
        item.editMeta { meta ->
            if (meta is LeatherArmorMeta) meta.setColor(Color.WHITE)
            val prompt = SlateChat.colorsConfig.getString("menu.hex_prompt") ?: "<gray>Type a hex code, e.g. #4DC3FF"
            meta.lore(listOf(Messages.deserialize(prompt)))
        }
        return item
    }
}
