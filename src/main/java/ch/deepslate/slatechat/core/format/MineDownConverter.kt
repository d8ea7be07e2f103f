/*
 * Rewrites MineDown-style `[text](args)` spans in chat text into MiniMessage tags. convert finds
 * each span with a regex, puts escaped spans back as plain brackets, and passes the rest to
 * parseMineDown. parseMineDown sorts the argument words into color, decorations, gradient,
 * rainbow, shadow, link and hover text, then nests tags around the text. Color-type tags need
 * "chat.colored", and custom hover text on links needs "chat.hover.bypass"; a null Permissible
 * fails both checks.
 */
package ch.deepslate.slatechat.core.format

import org.bukkit.permissions.Permissible
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

object MineDownConverter {
    /**
     * Group 1 is an optional escaping backslash, group 2 the text up to the first ']', and group 3
     * the args up to the first ')', so args can never contain ')'. For example, "[Hi](red bold)"
     * gives "Hi" and "red bold".
     */
    private val MINEDOWN_PATTERN = Pattern.compile("(\\\\)?\\[([^\\]]+)\\]\\(([^)]+)\\)")
    private val HEX_COLOR = "#[0-9a-fA-F]{6}".toRegex()

    fun convert(text: String, player: Permissible? = null): String {
        val matcher = MINEDOWN_PATTERN.matcher(text)
        val sb = StringBuffer()

        while (matcher.find()) {
            val isEscaped = matcher.group(1) != null
            val content = matcher.group(2)
            val args = matcher.group(3)

            val replacement = if (isEscaped) {
                "[$content]($args)"
            } else {
                parseMineDown(content, args, player)
            }
            // quoteReplacement is needed because generated tags can hold '$' or '\', which
            // appendReplacement would otherwise read as group references.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement))
        }
        matcher.appendTail(sb)
        return sb.toString()
    }

    private fun parseMineDown(text: String, args: String, player: Permissible? = null): String {
        // Splitting on whitespace loses the original spacing, so hover text is later rejoined with
        // single spaces.
        val tokens = args.split("\\s+".toRegex()).filter { it.isNotEmpty() }

        var color: String? = null
        val formatting = mutableListOf<String>()
        var hover: String? = null
        var link: String? = null

        val hoverParts = mutableListOf<String>()
        var isHoverArgs = false

        for (token in tokens) {
            // Once a link or command has been seen, every later word is hover text, even one that
            // looks like a color.
            if (isHoverArgs) {
                hoverParts.add(token)
                continue
            }

            // For example, "#f00-#00ff00" is stored as "gradient:#f00:#00ff00".
            if (token.matches("#[0-9a-fA-F]{3,6}-#[0-9a-fA-F]{3,6}".toRegex())) {
                // MineDown uses #RRGGBB, but let's be flexible
                val parts = token.split("-")
                formatting.add("gradient:${parts[0]}:${parts[1]}")
                continue
            }

            if (token.equals("rainbow", ignoreCase = true)) {
                formatting.add("rainbow")
                continue
            }

            if (token.matches("(?i)rainbow:\\d+".toRegex())) {
                // The regex guarantees digits here, so the fallback of 20 applies only when the
                // number overflows an Int.
                val speed = token.substringAfter(":").toIntOrNull() ?: 20
                formatting.add("rainbow:$speed")
                continue
            }

            if (token.startsWith("shadow:", ignoreCase = true)) {
                val shadowVal = token.substringAfter(":")
                formatting.add("shadow:$shadowVal")
                continue
            }

            if (token.startsWith("http://") || token.startsWith("https://")) {
                link = token
                isHoverArgs = true
                continue
            }

            if (token.startsWith("/")) {
                link = token
                isHoverArgs = true
                continue
            }

            // A later color replaces an earlier one, and any word that matches no rule becomes
            // hover text.
            if (isColor(token)) {
                color = convertColor(token)
            } else if (isFormatting(token)) {
                formatting.add(token.lowercase())
            } else {
                hoverParts.add(token)
            }
        }

        if (link != null) {
            // Link + Hover Args: Apply permission check, otherwise the link itself is shown
            hover = if (hoverParts.isNotEmpty() && player?.hasPermission("chat.hover.bypass") == true) {
                hoverParts.joinToString(" ")
            } else {
                link
            }
        } else if (hoverParts.isNotEmpty()) {
            // Standalone Hover: Always show
            hover = hoverParts.joinToString(" ")
        }

        var result = text
        val canColor = player?.hasPermission("chat.colored") ?: false

        // Apply color tag only if player has permission
        if (color != null && canColor) {
            result = "<$color>$result</$color>"
        }

        // Each entry wraps the current result, so later words become outer tags: "bold italic"
        // yields "<italic><bold>Hi</bold></italic>". Decorations are applied without a permission
        // check.
        formatting.forEach { format ->
            val tagName = format.removePrefix("!")
            // A negated decoration such as "!bold" is emitted as "<!bold>…</!bold>".
            if (format in MinecraftDecorations.NAMES || tagName in MinecraftDecorations.NAMES) {
                result = "<$format>$result</$format>"
            } else if (format.startsWith("gradient:")) {
                if (!canColor) return@forEach

                val gradientParts = format.substringAfter("gradient:").split(":")
                if (gradientParts.size == 2) {
                    result = "<gradient:${gradientParts[0]}:${gradientParts[1]}>$result</gradient>"
                }
            } else if (format.startsWith("rainbow")) {
                if (!canColor) return@forEach

                if (format.contains(":")) {
                    val speed = format.substringAfter(":").toIntOrNull() ?: 20
                    result = "<rainbow:$speed>$result</rainbow>"
                } else {
                    result = "<rainbow>$result</rainbow>"
                }
            } else if (format.startsWith("shadow:")) {
                if (!canColor) return@forEach

                val shadowVal = format.substringAfter("shadow:")
                result = "<shadow:${quoteArgument(shadowVal)}>$result</shadow>"
            }
        }

        if (link != null) {
            // A leading "/" runs a command; anything else opens a URL.
            val clickAction = if (link.startsWith("/")) "run_command" else "open_url"
            result = "<click:$clickAction:${quoteArgument(link)}>$result</click>"
        }

        // Hover is applied last, so it wraps the click tag as the outermost tag.
        if (hover != null) {
            // Wrap the text in single quotes to handle spaces and colons
            val cleanHover = quoteArgument(hover.trim())
            result = "<hover:show_text:$cleanHover>$result</hover>"
        }

        return result
    }

    private fun quoteArgument(value: String): String {
        // Backslashes are doubled before quotes are escaped, so the escapes added for quotes are
        // not doubled again. For example, "it's" becomes "'it\'s'".
        return "'" + value.replace("\\", "\\\\").replace("'", "\\'") + "'"
    }

    private fun isColor(token: String): Boolean {
        // Hex colors must have exactly six digits here; three-digit forms are accepted only inside
        // gradients.
        return token.lowercase() in MinecraftColors.NAMES || token.lowercase().matches(HEX_COLOR)
    }

    private fun convertColor(token: String): String {
        // MiniMessage uses lowercase for colors and hex like <#RRGGBB>
        return token.lowercase()
    }

    private fun isFormatting(token: String): Boolean {
        return token.lowercase().removePrefix("!") in MinecraftDecorations.NAMES
    }
}
