package ch.deepslate.slatechat.core.format

import net.kyori.adventure.text.Component

/**
 * Turns text that may mix plain `#RRGGBB` hex, legacy `&`/`§` codes and MiniMessage tags into a
 * component.
 */
object MiniMessageRenderer {

    /** A whole tag, which is kept as it stands, or a plain `#RRGGBB` / `&#RRGGBB`. */
    private val HEX = Regex("<[^<>]*>|&?#([0-9a-fA-F]{6})")

    private val LEGACY = Regex("[&§]([0-9a-fk-or])", RegexOption.IGNORE_CASE)

    /** `#4dc3ff` becomes `<#4dc3ff>`; hex inside a tag such as `<gradient:#ff0000:#00ff00>` is left alone. */
    fun convertHexToMiniMessage(text: String): String =
        HEX.replace(text) { match -> match.groups[1]?.let { "<#${it.value}>" } ?: match.value }

    /** `&c` becomes `<red>`, `&l` `<bold>` and `&r` `<reset>`. */
    fun convertLegacyToMiniMessage(text: String): String = LEGACY.replace(text) { match ->
        val code = match.groupValues[1].lowercase()[0]
        "<${MinecraftColors.LEGACY_CODE_TO_TAG[code] ?: MinecraftDecorations.LEGACY_CODE_TO_TAG[code] ?: "reset"}>"
    }

    fun deserialize(text: String): Component = Messages.deserialize(text)

    fun render(text: String): Component = deserialize(convertLegacyToMiniMessage(convertHexToMiniMessage(text)))
}
