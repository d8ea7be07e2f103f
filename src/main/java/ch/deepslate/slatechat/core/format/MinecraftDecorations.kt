/*
 * Exposes the valid decoration names and maps legacy codes `k`–`o` to them, paired by position
 * like the colour codes.
 */
package ch.deepslate.slatechat.core.format

import net.kyori.adventure.text.format.TextDecoration

object MinecraftDecorations {
    val NAMES = TextDecoration.NAMES.keys()

    private val LEGACY_ORDER = listOf(
        TextDecoration.OBFUSCATED,
        TextDecoration.BOLD,
        TextDecoration.STRIKETHROUGH,
        TextDecoration.UNDERLINED,
        TextDecoration.ITALIC,
    )

    val LEGACY_CODE_TO_TAG = "klmno".toList()
        .zip(LEGACY_ORDER)
        .associate { (code, deco) -> code to TextDecoration.NAMES.keyOrThrow(deco) }
}
