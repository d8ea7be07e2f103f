package ch.deepslate.slatechat.gui

import ch.deepslate.slatechat.SlateChat
import ch.deepslate.slatechat.core.format.Messages
import ch.deepslate.slatechat.core.format.MinecraftColors
import ch.deepslate.slatechat.core.integrations.ItemsAdderBridge
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.NamedTextColor
import org.bukkit.Bukkit
import org.bukkit.Color
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.LeatherArmorMeta

/**
 * The chat colour picker inventory: one clickable slot per legacy colour, plus a reset slot
 * and an optional custom-hex slot. Item looks come from the `menu.itemsadder` section of the
 * colours config; when an entry doesn't resolve, every slot falls back to a vanilla item
 * (colour slots use a leather chestplate dyed the colour's exact RGB).
 *
 * The custom-hex "book" slot is driven by `menu.hex_picker`: `false` removes the slot,
 * `custom` closes the menu and runs `menu.hex_picker_command` as the player, and any other
 * value opens the [HexColorMenu] inventory.
 */
object ChatColorMenu {

    data class Entry(val code: String, val name: String, val color: Color)

    enum class HexPicker { BUILT_IN, DISABLED, CUSTOM }

    /** Builds the entry for a colour tag: its legacy code, its display label and its exact RGB. */
    private fun entryFor(tag: String): Entry {
        // Throws if the tag has no legacy code; callers pass only tags from LEGACY_CODE_TO_TAG or
        // the fixed colour lists below.
        val code = TAG_TO_CODE.getValue(tag)
        val displayName = tag.split('_').joinToString(" ") {
            it.replaceFirstChar { c -> c.uppercase() }
        }
        // A tag Adventure does not know falls back to white.
        val rgb = NamedTextColor.NAMES.value(tag)?.value() ?: NamedTextColor.WHITE.value()
        // A `black` entry's label is drawn in white.
        return Entry("&$code", "<${if (tag == "black") "white" else tag}>$displayName", Color.fromRGB(rgb))
    }

    private val TAG_TO_CODE: Map<String, Char> =
        MinecraftColors.LEGACY_CODE_TO_TAG.entries.associate { (code, tag) -> tag to code }

    /** Every legacy colour, in the order of [MinecraftColors.LEGACY_CODE_TO_TAG]. */
    val DEFAULT_COLORS: List<Entry> = MinecraftColors.LEGACY_CODE_TO_TAG.values.map { entryFor(it) }

    private val DARK_NORMAL_PAIRS = listOf(
        "dark_blue" to "blue",
        "dark_green" to "green",
        "dark_aqua" to "aqua",
        "dark_red" to "red",
        "dark_purple" to "light_purple",
        "gold" to "yellow",
        "dark_gray" to "gray",
    )

    // Dark shades fill the first grid row, their normal counterparts the second.
    private val GRID_COLORS = DARK_NORMAL_PAIRS.map { (dark, _) -> entryFor(dark) } +
        DARK_NORMAL_PAIRS.map { (_, normal) -> entryFor(normal) }
    private val EDGE_COLORS = listOf(entryFor("black"), entryFor("white"))
    /**
     * Rows 2 and 3 of the 5×9 grid. zip stops at the shorter list, so these 14 slots must stay in
     * step with the 7 pairs × 2 in GRID_COLORS, or colours are silently dropped.
     */
    private val GRID_SLOTS = listOf(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25)
    private val EDGE_SLOTS = listOf(28, 29)
    /**
     * The listener checks the reset and book slots before entries, so neither slot may also appear
     * in GRID_SLOTS or EDGE_SLOTS.
     */
    private const val RESET_SLOT = 34
    private const val BOOK_SLOT = 33
    /**
     * Bukkit requires chest sizes to be a multiple of 9.
     */
    private const val SIZE = 5 * 9

    /** Holder so the click listener can tell this inventory from any other. */
    class Holder(
        val entries: Map<Int, Entry>,
        val resetSlot: Int,
        val bookSlot: Int?,
        val hexPicker: HexPicker,
    ) : InventoryHolder {
        /**
         * Set by attach right after createInventory; calling getInventory before that throws.
         */
        private lateinit var inv: Inventory
        override fun getInventory(): Inventory = inv
        internal fun attach(inventory: Inventory) { inv = inventory }
    }

    /**
     * A missing key or any unrecognised value gives BUILT_IN. The value is lowercased, so case
     * does not matter.
     */
    private fun hexPicker(): HexPicker = when (SlateChat.colorsConfig.getString("menu.hex_picker")?.lowercase()) {
        "false" -> HexPicker.DISABLED
        "custom" -> HexPicker.CUSTOM
        else -> HexPicker.BUILT_IN
    }

    /** Opens the colour picker for [player]. */
    fun open(player: Player) {
        val hexPicker = hexPicker()
        val bookSlot = if (hexPicker == HexPicker.DISABLED) null else BOOK_SLOT
        val entries = GRID_SLOTS.zip(GRID_COLORS).toMap() + EDGE_SLOTS.zip(EDGE_COLORS).toMap()
        val holder = Holder(entries, RESET_SLOT, bookSlot, hexPicker)
        val title = Messages.deserialize(SlateChat.colorsConfig.getString("menu.title") ?: "<dark_gray>Choose your chat color")
        val inventory = Bukkit.createInventory(holder, SIZE, title)
        // The holder has to exist before the inventory, so the inventory is linked back in a
        // second step.
        holder.attach(inventory)
        // Fill every slot first; the real buttons below overwrite their slots.
        for (slot in 0 until SIZE) {
            inventory.setItem(slot, fillerItem())
        }
        entries.forEach { (slot, entry) -> inventory.setItem(slot, colorItem(entry)) }
        inventory.setItem(RESET_SLOT, resetItem())
        if (bookSlot != null) {
            inventory.setItem(bookSlot, bookItem())
        }
        player.openInventory(inventory)
    }

    /** Resolves `menu.itemsadder.<configKey>` → its item, else [fallback] (see [ItemsAdderBridge]). */
    private fun baseItem(configKey: String, fallback: Material): ItemStack =
        ItemsAdderBridge.resolveOrDefault(SlateChat.colorsConfig, "menu.itemsadder.$configKey", fallback)

    /** One colour's item: the configured/dyed base material, named in its own colour. */
    private fun colorItem(entry: Entry): ItemStack = baseItem("color_item", Material.LEATHER_CHESTPLATE).apply {
        editMeta { meta ->
            (meta as? LeatherArmorMeta)?.setColor(entry.color)
            meta.displayName(Messages.deserialize(entry.name))
        }
    }

    private fun resetItem(): ItemStack = baseItem("reset_item", Material.BARRIER).apply {
        val name = SlateChat.colorsConfig.getString("menu.reset_name") ?: "<gray>Reset to default"
        editMeta { it.displayName(Messages.deserialize(name)) }
    }

    /** The custom-hex slot (see `menu.hex_picker`). */
    private fun bookItem(): ItemStack = baseItem("book_item", Material.BOOK).apply {
        val name = SlateChat.colorsConfig.getString("menu.hex_button_name") ?: "<yellow>Custom hex color..."
        editMeta { it.displayName(Messages.deserialize(name)) }
    }

    private fun fillerItem(): ItemStack = baseItem("filler_item", Material.GRAY_STAINED_GLASS_PANE).apply {
        // An empty name keeps filler panes from showing a label.
        editMeta { it.displayName(Component.empty()) }
    }
}
