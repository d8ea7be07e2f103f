/*
 * Checks the files and messages at start-up, the /slatechat wiki, reload and update subcommands,
 * and UpdateChecker.isNewer, using a local HTTP server to answer the version request.
 */
package ch.deepslate.slatechat

import ch.deepslate.slatechat.core.managers.UpdateChecker
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket

class StartAndSlateCmdTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `start writes the default files and registers the commands and listeners`() {
        val out = StandIn(dir).run("join Alice", "cmd Alice slatechat", "chat Alice hi")
        // The default config.yml turns every module on, so all seven files are written.
        val files = File(dir, "plugins/SlateChat").list()!!.toSet()
        assertEquals(setOf("config.yml", "channels.yml", "focus.yml", "color.yml", "filter.yml", "tell.yml", "joinquit.yml"), files)
        // /slatechat without arguments prints the plug-in name and version.
        assertHas(out, "[Alice]", "SlateChat", "v1.0.0")
        assertHas(out, "[console] [SlateChat] [local] Alice: hi")
    }

    @Test
    fun `slatechat shows the wiki, reloads only with chat_reload and gives new channels a legacy command`() {
        val server = StandIn(dir)
        // Reload is refused without chat.reload. Between the two tries, channels.yml gains a
        // broadcast trade channel and a restricted vip channel, whose commands exist after the
        // reload.
        val out = server.run(
            "join Alice", "cmd Alice slatechat wiki", "cmd Alice slatechat reload",
            {
                server.edit(
                    "channels.yml", "staff:",
                    "trade:\n  format: \"[T] <player>: <message>\"\n  broadcast: true\n" +
                        "vip:\n  format: \"[V] <message>\"\n  restrict: true\n  permission: chat.vip\nstaff:"
                )
            },
            "perm Alice +chat.reload", "cmd Alice slatechat reload", "cmd Alice trade hi there", "cmd Alice vip x",
        )
        assertHas(out, "[Alice] <green>Documentation:", "open_url:'https://docs.example/plugins/slatechat'")
        assertHas(out, "[Alice] <red>You do not have permission!")
        assertHas(out, "[Alice] <green>Plugin reloaded.")
        assertHas(out, "[Alice] [T] Alice:", "hi there")
        // The new restricted command answers with this permission message rather than the
        // unknown-command reply.
        assertHas(out, "[Alice] <red>I'm sorry, but you do not have permission")
    }

    @Test
    fun `update check tells newer, up to date and failure, and notifies chat_update holders on join`() {
        var latest = "9.9.9"
        // Port 0 picks a free port. The handler reads latest on each request, so changing it
        // between runs changes the answer.
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/version") { exchange ->
            val body = latest.toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        http.start()
        try {
            val server = StandIn(dir)
            // Points update_url at the local server.
            server.edit("config.yml", "https://docs.example/plugins/slatechat/latest-version", "http://127.0.0.1:${http.address.port}/version")
            val newer = server.run("join Alice op", "join Bob", "cmd Alice slatechat update", "cmd Bob slatechat update")
            // The op gets the notice twice: once on join from the start-up check and once from the
            // command. The other player lacks the permission.
            assertEquals(2, newer.count { it == "[Alice] <yellow>A new version of SlateChat is out: 9.9.9" })
            assertLacks(newer, "[Bob] <yellow>A new version")
            assertHas(newer, "[Bob] <red>You do not have permission!")

            // 1.0.0 equals the plug-in's version, so the check reports up to date.
            latest = "1.0.0"
            val same = server.run("join Alice op", "cmd Alice slatechat update")
            assertHas(same, "[Alice] <green>SlateChat is up to date (1.0.0).")
            assertLacks(same, "A new version")
        } finally {
            http.stop(0)
        }
        // Binding and then closing a socket yields a port nothing listens on, so the fetch fails
        // and update_failed is sent.
        val closedPort = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val server = StandIn(dir)
        server.edit("config.yml", ":${http.address.port}/", ":$closedPort/")
        assertHas(server.run("cmd console slatechat update"), "[console] <red>Could not check for updates.")
    }

    @Test
    fun `versions compare by their numbers in order`() {
        // Parts compare as numbers from left to right, so 10 beats 9 and 2 beats 1. A missing part
        // counts as 0, so 1.0 is older than 1.0.1, and equal versions are not newer.
        assertTrue(UpdateChecker.isNewer("1.10.0", "1.9.2"))
        assertTrue(UpdateChecker.isNewer("2", "1.9.9"))
        assertFalse(UpdateChecker.isNewer("1.0.0", "1.0.0"))
        assertFalse(UpdateChecker.isNewer("1.0", "1.0.1"))
    }
}
