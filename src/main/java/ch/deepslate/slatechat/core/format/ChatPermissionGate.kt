package ch.deepslate.slatechat.core.format

import java.util.regex.Pattern

/**
 * Per-permission strippers for tags in a player chat message.
 *
 * Tags are split into groups so they can be gated separately:
 * - color: legacy `&`/`§` codes, `#hex`, MiniMessage hex/named colors,
 *   `<color…>`, `<colour…>`, `<c…>`, `<gradient…>`, `<rainbow…>`, `<shadow…>`, `<transition…>`,
 *   `<pride…>`, and `<reset>`
 * - cosmetic: `<key:…>`, `<insert>`, `<font>`, `<lang…>`, `<tr…>`, `<translate…>`, `<head…>`, and `<sprite…>`
 * - advanced: `<selector>`, `<sel>`, `<score>`, `<nbt>`, and `<data>`
 * - pride: `<pride…>` on its own
 */
object ChatPermissionGate {

    private val HEX_PATTERN = Pattern.compile("#([0-9a-fA-F]{6})")
    /**
     * Matches colors 0-9/a-f, formats k-o and reset r, in either case.
     */
    private val LEGACY_CODE_PATTERN = Pattern.compile("[&§][0-9A-Fa-fK-Ok-oRr]")

    /**
     * Named colors count as tag names too, so "<red>" is stripped like "<color:red>".
     */
    private val COLOR_TAG_NAMES = MinecraftColors.NAMES + listOf(
        "color",
        "colour",
        "c",
        "gradient",
        "rainbow",
        "shadow",
        "transition",
        "pride",
        "reset"
    )

    /**
     * The optional "/" or "!" also removes closing and negated tags; the second alternative
     * matches "<#...>" with 3 to 8 hex digits.
     */
    private val MINIMESSAGE_COLOR_TAG_PATTERN = Pattern.compile(
        "<[/!]?(?:${COLOR_TAG_NAMES.joinToString("|")})(:[^<>]*)?>|<[/!]?#[0-9a-fA-F]{3,8}>",
        Pattern.CASE_INSENSITIVE
    )

    /**
     * The "_or" names are listed separately because each name must be followed directly by ":" or
     * ">".
     */
    private val COSMETIC_TAG_NAMES = listOf(
        "key",
        "insert",
        "font",
        "lang",
        "lang_or",
        "tr",
        "tr_or",
        "translate",
        "translate_or",
        "head",
        "sprite"
    )

    private val MINIMESSAGE_COSMETIC_TAG_PATTERN = Pattern.compile(
        "</?(?:${COSMETIC_TAG_NAMES.joinToString("|")})(:[^<>]*)?>",
        Pattern.CASE_INSENSITIVE
    )

    private val ADVANCED_TAG_NAMES = listOf("selector", "sel", "score", "nbt", "data")
    private val MINIMESSAGE_ADVANCED_TAG_PATTERN = Pattern.compile(
        "</?(?:${ADVANCED_TAG_NAMES.joinToString("|")})(:[^<>]*)?>",
        Pattern.CASE_INSENSITIVE
    )

    /**
     * "pride" is also in COLOR_TAG_NAMES, so stripColorTags removes it as well; this pattern
     * removes pride tags only.
     */
    private val PRIDE_TAG_PATTERN = Pattern.compile(
        "</?pride(:[^<>]*)?>",
        Pattern.CASE_INSENSITIVE
    )

    /** Removes `#hex`, legacy `&`/`§` codes, MiniMessage hex/named colors and color tags
     *  (including `<pride>`) from [text]. */
    fun stripColorTags(text: String): String {
        var value = HEX_PATTERN.matcher(text).replaceAll("")
        value = LEGACY_CODE_PATTERN.matcher(value).replaceAll("")
        value = MINIMESSAGE_COLOR_TAG_PATTERN.matcher(value).replaceAll("")
        return value
    }

    /** Removes `<key>`, `<insert>`, `<lang>`, `<tr>`, `<head>`, `<sprite>`, and `<font>` tags from [text]. */
    fun stripCosmeticTags(text: String): String {
        return MINIMESSAGE_COSMETIC_TAG_PATTERN.matcher(text).replaceAll("")
    }

    /** Removes `<score>`, `<nbt>`, `<data>`, `<sel>`, and `<selector>` tags from [text]. */
    fun stripAdvancedTags(text: String): String {
        return MINIMESSAGE_ADVANCED_TAG_PATTERN.matcher(text).replaceAll("")
    }

    /** Removes `<pride>` tags from [text]. */
    fun stripPrideTag(text: String): String {
        return PRIDE_TAG_PATTERN.matcher(text).replaceAll("")
    }
}
