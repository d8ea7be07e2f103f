/*
 * Feeds scripted console lines through a fresh StandIn server per test and checks the printed chat
 * lines for private messages: delivery, replies, refusals, the tell.yml restrict switch and social
 * spy. The @TempDir field is new for each test, so the tell.yml edit stays within its own test.
 */
package ch.deepslate.slatechat

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class TellTest {
    @TempDir
    lateinit var dir: File

    /**
     * MiniMessage negations that every delivered message body is expected to start with, so the
     * sender's text begins with these decorations turned off.
     */
    private val reset = "<!italic><!underlined><!strikethrough><!bold><!obfuscated>"

    @Test
    fun `tell reaches the target, logs to the console, and r answers`() {
        val out = StandIn(dir).run("join Alice", "join Bob", "cmd Alice tell Bob hi", "cmd Bob r hey", "cmd Alice msg Bob m", "cmd Alice w Bob w")
        assertHas(out, "[Alice] <gray>[me -> Bob]</gray> ${reset}hi")
        assertHas(out, "[Bob] <gray>[Alice -> me]</gray> ${reset}hi")
        assertHas(out, "[console] [SlateChat] [Tell] Alice -> Bob: hi")
        // Bob's r reaches Alice because her tell made her his reply partner; msg and w then
        // deliver to Bob just as tell does.
        assertHas(out, "[Alice] <gray>[Bob -> me]</gray> ${reset}hey")
        assertHas(out, "[Bob] <gray>[Alice -> me]</gray> ${reset}m")
        assertHas(out, "[Bob] <gray>[Alice -> me]</gray> ${reset}w")
    }

    @Test
    fun `self, offline, hidden and missing reply targets are refused`() {
        val out = StandIn(dir).run(
            "join Alice", "join Bob", "cmd Alice r x", "cmd Alice tell Alice x", "cmd Alice tell Nobody x", "cmd Alice tell Bob",
            "hide Bob Alice", "cmd Alice tell Bob hidden", "cmd Bob tell Alice back", "cmd Alice r hidden",
            "perm Alice +chat.tell.vanish.bypass", "cmd Alice tell Bob seen", "quit Bob", "join Bob", "cmd Bob r gone",
        )
        // Counted rather than only found, because this run is expected to produce each of these
        // two refusals twice.
        assertEquals(2, out.count { it == "[Alice] <red>You have nobody to reply to." })
        assertHas(out, "[Alice] <red>You cannot message yourself.")
        assertEquals(2, out.count { it == "[Alice] <red>That player is offline." })
        assertHas(out, "[Alice] <red>Usage: /tell \\<player> \\<message>")
        assertLacks(out, "hidden")
        assertHas(out, "[Bob] <gray>[Alice -> me]</gray> ${reset}seen")
        // Bob's reply partner does not survive his quit and rejoin, so his r after joining again
        // is refused.
        assertHas(out, "[Bob] <red>You have nobody to reply to.")
    }

    @Test
    fun `with tell_restrict only chat_tell holders have the commands`() {
        val server = StandIn(dir)
        server.edit("tell.yml", "restrict: false", "restrict: true")
        val out = server.run("join Alice", "join Bob", "cmd Alice tell Bob x", "perm Alice +chat.tell", "cmd Alice tell Bob y")
        // Without chat.tell the command is not found at all, rather than refused with a permission
        // message.
        assertHas(out, "[Alice] <red>Unknown command.")
        assertHas(out, "[Bob] <gray>[Alice -> me]</gray> ${reset}y")
    }

    @Test
    fun `social spy shows others' tells unless an endpoint has the bypass`() {
        val out = StandIn(dir).run(
            "join Alice", "join Bob", "join Carol", "cmd Carol socialspy", "perm Carol +chat.tell.spy", "cmd Carol socialspy",
            "cmd Alice tell Bob one", "perm Bob +chat.tell.spy.bypass", "cmd Alice tell Bob two", "perm Bob -chat.tell.spy.bypass",
            "cmd Carol socialspy", "cmd Alice tell Bob three",
        )
        assertHas(out, "[Carol] <red>Unknown command.")
        assertHas(out, "[Carol] <green>Social spy enabled.")
        assertHas(out, "[Carol] <dark_gray>[Spy] Alice -> Bob:</dark_gray> ${reset}one")
        // Bob's spy bypass keeps tell two from Carol, and her second socialspy switches spy off
        // before tell three.
        assertLacks(out, "[Carol]", "two")
        assertHas(out, "[Carol] <red>Social spy disabled.")
        assertLacks(out, "[Carol]", "three")
    }
}
