/*
 * Unit checks of the rule helpers without starting a server: the word filter, the tag permission
 * gates, MineDown conversion, the radius, channel restriction, hex and legacy conversion, and case
 * rewriting.
 */
package ch.deepslate.slatechat

import ch.deepslate.slatechat.core.api.blocksSender
import ch.deepslate.slatechat.core.format.ChatFilter
import ch.deepslate.slatechat.core.format.ChatPermissionGate
import ch.deepslate.slatechat.core.format.MineDownConverter
import ch.deepslate.slatechat.core.format.MiniMessageRenderer
import ch.deepslate.slatechat.core.managers.MessageManager
import ch.deepslate.slatechat.core.model.RecipientEligibility
import ch.deepslate.slatechat.core.model.channels.ChannelImpl
import net.kyori.adventure.text.minimessage.MiniMessage
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.permissions.Permissible
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.UUID

/** The rules the chat jobs rest on. */
class RulesTest {
    /**
     * Builds a Permissible with the given op flag that holds exactly the named permissions,
     * whatever the op flag is.
     */
    private fun sender(op: Boolean = false, vararg granted: String) = object : Permissible {
        override val isOp = op
        override fun hasPermission(name: String) = name in granted
    }

    @Test
    fun `the filter masks blocked words in any case, then applies replace rules`() {
        // Masking matches inside words and ignores case, so BADge becomes ***ge. The rule gg->good
        // game applies, while a rule without an arrow changes nothing.
        val result = ChatFilter.apply("BADge bad gg", listOf("bad"), listOf("gg->good game", "no arrow"))
        assertEquals("***ge *** good game", result.text)
        assertEquals(listOf("blocked", "replace"), result.events.map { it.reason })
        // Each event keeps the input text as it was before filtering.
        assertEquals("BADge bad gg", result.events.last().original)
    }

    @Test
    fun `tag gates strip only their own group`() {
        // Legacy codes, hex and colour tags are removed, closing tags included, while bold stays.
        assertEquals("a b c <bold>d", ChatPermissionGate.stripColorTags("&ca §lb #ff0000c <red><bold><#abc>d</red>"))
        // Only the font tag counts as cosmetic here, so the gradient stays.
        assertEquals("<gradient:#f00:#0f0>x", ChatPermissionGate.stripCosmeticTags("<gradient:#f00:#0f0><font:uniform>x</font>"))
        assertEquals("<red>x", ChatPermissionGate.stripAdvancedTags("<red><selector:@a>x<score:a:b>"))
        assertEquals("<rainbow>x", ChatPermissionGate.stripPrideTag("<rainbow><pride:gay>x</pride>"))
    }

    @Test
    fun `MineDown colours need chat_colored and link hovers need chat_hover_bypass`() {
        // Without chat.colored, the colour word is dropped and bold is kept.
        assertEquals("<bold>hi</bold>", MineDownConverter.convert("[hi](red bold)", sender()))
        assertEquals("<bold><red>hi</red></bold>", MineDownConverter.convert("[hi](red bold)", sender(false, "chat.colored")))
        // A link target becomes open_url and a slash target becomes run_command. The hover shows
        // the target itself, unless the sender holds chat.hover.bypass, in which case it shows the
        // given text.
        assertEquals(
            "<hover:show_text:'https://x.example'><click:open_url:'https://x.example'>go</click></hover>",
            MineDownConverter.convert("[go](https://x.example see this)", sender()),
        )
        assertEquals(
            "<hover:show_text:'see this'><click:run_command:'/spawn'>go</click></hover>",
            MineDownConverter.convert("[go](/spawn see this)", sender(false, "chat.hover.bypass")),
        )
        // A leading backslash keeps the bracket text as written.
        assertEquals("[go](red)", MineDownConverter.convert("\\[go](red)", sender()))
    }

    @Test
    fun `the radius is inclusive and never crosses worlds`() {
        val world = UUID.randomUUID()
        val origin = RecipientEligibility.Position(world, 0.0, 0.0, 0.0)
        // This is a 3-4-5 triangle, so a distance of exactly 5 counts as inside. Raising y by 0.1
        // gives about 5.001, which is outside. Another world is outside even at distance 0.
        assertTrue(RecipientEligibility.isWithinRadius(origin, RecipientEligibility.Position(world, 3.0, 0.0, 4.0), 5))
        assertFalse(RecipientEligibility.isWithinRadius(origin, RecipientEligibility.Position(world, 3.0, 0.1, 4.0), 5))
        assertFalse(RecipientEligibility.isWithinRadius(origin, RecipientEligibility.Position(UUID.randomUUID(), 0.0, 0.0, 0.0), 5))
    }

    @Test
    fun `restricted channels need their permission, or op when they have none`() {
        // ChannelImpl reads cConfig when it is built, so the test sets it directly.
        SlateChat.cConfig = YamlConfiguration().apply {
            set("open.restrict", false)
            set("perm.restrict", true)
            set("perm.permission", "chat.perm")
            set("ops.restrict", true)
        }
        assertFalse(ChannelImpl("open").blocksSender(sender()))
        // When a permission is set, even an op needs it. When none is set, as for ops, only an op
        // passes.
        assertTrue(ChannelImpl("perm").blocksSender(sender(true)))
        assertFalse(ChannelImpl("perm").blocksSender(sender(false, "chat.perm")))
        assertTrue(ChannelImpl("ops").blocksSender(sender()))
        assertFalse(ChannelImpl("ops").blocksSender(sender(true)))
        // With no command key, the command falls back to the channel name.
        assertEquals("ops", ChannelImpl("ops").command)
    }

    @Test
    fun `the renderer converts plain hex and legacy codes and leaves hex inside tags alone`() {
        // Exactly six digits are taken, so the trailing a stays as text. &# loses its ampersand,
        // case is kept, and hex inside the gradient tag is left untouched.
        assertEquals("<#4dc3ff>a <#FF0000>b <gradient:#ff0000:#00ff00>c", MiniMessageRenderer.convertHexToMiniMessage("#4dc3ffa &#FF0000b <gradient:#ff0000:#00ff00>c"))
        // Codes match in either case, and with § as well as &.
        assertEquals("<red>a<bold>b<reset>c<green>d", MiniMessageRenderer.convertLegacyToMiniMessage("&ca&Lb&rc§ad"))
        // render runs both conversions and then deserializes, so &cx comes back as <red>x.
        assertEquals("<red>x", MiniMessage.miniMessage().serialize(MiniMessageRenderer.render("&cx")))
    }

    @Test
    fun `lowercase and title format rewrite each word`() {
        assertEquals(listOf("hello", "world"), MessageManager.formatLowerCase(arrayOf("HeLLo", "WORLD")))
        assertEquals(listOf("Hello", "World"), MessageManager.formatTitle(arrayOf("hELLO", "wORLD")))
    }
}
