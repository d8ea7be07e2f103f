/*
 * End-to-end chat cases on StandIn: the local radius and read receipts, the filter and colour
 * permission, flood and spam checks, case rewriting, channel commands and tab completion, focus
 * channels and join and quit broadcasts. Config files are edited between runs, and each run starts
 * a fresh server on the same folder.
 */
package ch.deepslate.slatechat

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class ChatTest {
    @TempDir
    lateinit var dir: File

    /**
     * Each rendered message body starts with this run of negated decorations, so the assertions
     * use it to mark where the player's text begins.
     */
    private val reset = "<!italic><!underlined><!strikethrough><!bold><!obfuscated>"

    @Test
    fun `local chat reaches players in radius, with a read receipt and a console line`() {
        // The %player_name% placeholder in the text resolves to the sender's name.
        val out = StandIn(dir).run("join Alice", "join Bob", "chat Alice hello %player_name%")
        assertHas(out, "[Bob] <gray>[L]</gray> Alice: ${reset}hello Alice")
        // The receipt counts recipients other than the sender, so with two players online it shows
        // 1.
        assertHas(out, "[Alice action bar] <gray>1 player(s) read your message.")
        assertHas(out, "[console] [SlateChat] [local] Alice: hello Alice")
    }

    @Test
    fun `players beyond the radius or in another world get nothing and the receipt says no one read it`() {
        val out = StandIn(dir).run(
            "join Alice", "join Bob", "join Carol", "move Bob world 0 0 101", "move Carol world_other 0 0 0", "chat Alice hello",
        )
        assertLacks(out, "[Bob] <gray>[L]")
        assertLacks(out, "[Carol] <gray>[L]")
        assertHas(out, "[Alice action bar] <gray>No one read your message.")
    }

    @Test
    fun `the filter masks and replaces, and colours need chat_colored`() {
        // Without chat.colored, &c, <red> and #ff0000 are removed. BadWord becomes seven
        // asterisks, and gg is replaced.
        val out = StandIn(dir).run(
            "join Alice", "chat Alice a BadWord gg &cred <red>tag #ff0000hex",
            "perm Alice +chat.colored", "chat Alice <red>red #00ff00hex",
        )
        assertHas(out, "[Alice] <gray>[L]</gray> Alice: ${reset}a ******* good game red tag hex")
        assertHas(out, "[Alice action bar] <red>You do not have permission!")
        // After the grant, the tag stays and the hex code comes out in upper case.
        assertHas(out, "[Alice]", "<red>red ", "<#00FF00>hex")
    }

    @Test
    fun `flood and spam are blocked, and lowercase or title format rewrite the text`() {
        val server = StandIn(dir)
        // The second hello counts as a flood because the check ignores case. In "a b B b b" the
        // word b counts 4, above the repeat limit, so the message is blocked as spam and never
        // sent.
        val out = server.run("join Alice", "chat Alice Hello", "chat Alice hello", "chat Alice a b B b b")
        assertHas(out, "[Alice] <red>Please do not send the same message twice.")
        assertHas(out, "[Alice] <red>Please do not spam.")
        assertLacks(out, "Alice: ${reset}a b")

        // Lowercase is switched back off before title_format is tried, so each run applies only
        // one rewrite.
        server.edit("config.yml", "lowercase: false", "lowercase: true")
        assertHas(server.run("join Alice", "chat Alice HeLLo WORLD"), "Alice: ${reset}hello world")
        server.edit("config.yml", "lowercase: true", "lowercase: false")
        server.edit("config.yml", "title_format: false", "title_format: true")
        assertHas(server.run("join Alice", "chat Alice hELLO wORLD"), "Alice: ${reset}Hello World")
    }

    @Test
    fun `channel commands send, show the usage, and hide restricted channels`() {
        // Without chat.channel.staff, the staff command reads as unknown and is missing from tab
        // completion. After the grant it completes and sends.
        val out = StandIn(dir).run(
            "join Alice", "join Bob", "cmd Alice global hi", "cmd Alice global", "cmd Alice staff hi", "tab Alice s",
            "perm Alice +chat.channel.staff", "cmd Alice staff secret", "tab Alice s",
        )
        assertHas(out, "[Bob] <gold>[G]</gold> Alice: ${reset}hi")
        // The backslash escapes the angle bracket in the MiniMessage usage text.
        assertHas(out, "[Alice] <red>Usage: /global \\<message>")
        assertHas(out, "[Alice] <red>Unknown command.")
        assertHas(out, "[Bob] <red>[Staff]</red> Alice: ${reset}secret")
        assertEquals(listOf("[Alice tab] slatechat", "[Alice tab] slatechat, staff"), out.filter { it.startsWith("[Alice tab]") })
    }

    @Test
    fun `ch switches the focus channel, and focus worlds set it on join and on world change`() {
        val server = StandIn(dir)
        // /ch nosuch is refused. Moving into world_nether, which focus.yml maps to global, sends
        // that player's plain chat to global, where it reaches the player in the other world.
        val out = server.run(
            "join Alice", "join Bob", "cmd Alice ch global", "chat Alice one", "cmd Alice ch nosuch", "cmd Alice ch staff",
            "move Bob world_nether 0 0 0", "chat Bob two",
        )
        assertHas(out, "[Alice] <green>Channel changed to global - global")
        assertHas(out, "[Bob] <gold>[G]</gold> Alice: ${reset}one")
        assertHas(out, "[Alice] <red>That channel does not exist.")
        assertHas(out, "[Alice] <gold>[G]</gold> Bob: ${reset}two")

        // Mapping the default world to global sets the focus when a player joins.
        server.edit("focus.yml", "world_nether:global", "world:global")
        assertHas(server.run("join Alice", "chat Alice three"), "[Alice] <gold>[G]</gold> Alice: ${reset}three")
    }

    @Test
    fun `join, first join and quit broadcasts come from joinquit_yml, and chat_join_bypass hides them`() {
        // The first join gives the welcome line and the second gives the plus line. The quit after
        // chat.join.bypass is hidden, which leaves a single minus line.
        val out = StandIn(dir).run("join Alice", "quit Alice", "join Alice", "perm Alice +chat.join.bypass", "quit Alice")
        assertHas(out, "[broadcast] <yellow>Welcome Alice to the server! (1/20)")
        assertHas(out, "[broadcast] <gray>[<green>+</green>]</gray> Alice")
        assertEquals(1, out.count { it.startsWith("[broadcast] <gray>[<red>-</red>]</gray> Alice") })
    }
}
