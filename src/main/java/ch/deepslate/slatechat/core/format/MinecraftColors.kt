/*
 * Maps legacy colour code characters `0`–`f` to Adventure colour names and exposes the set of
 * valid colour names. `LEGACY_ORDER` position i pairs with character i of the code string.
 */
package ch.deepslate.slatechat.core.format

import net.kyori.adventure.text.format.NamedTextColor

object MinecraftColors {
    private val LEGACY_ORDER = listOf(
        NamedTextColor.BLACK,
        NamedTextColor.DARK_BLUE,
        NamedTextColor.DARK_GREEN,
        NamedTextColor.DARK_AQUA,
        NamedTextColor.DARK_RED,
        NamedTextColor.DARK_PURPLE,
        NamedTextColor.GOLD,
        NamedTextColor.GRAY,
        NamedTextColor.DARK_GRAY,
        NamedTextColor.BLUE,
        NamedTextColor.GREEN,
        NamedTextColor.AQUA,
        NamedTextColor.RED,
        NamedTextColor.LIGHT_PURPLE,
        NamedTextColor.YELLOW,
        NamedTextColor.WHITE,
    )

    val NAMES = NamedTextColor.NAMES.keys()

    /**
     * Pairing is by position, so `0` maps to "black" and `f` to "white"; `keyOrThrow` fails at
     * initialisation if a colour has no name.
     */
    val LEGACY_CODE_TO_TAG = "0123456789abcdef".toList()
        .zip(LEGACY_ORDER)
        .associate { (code, color) -> code to NamedTextColor.NAMES.keyOrThrow(color) }
}
