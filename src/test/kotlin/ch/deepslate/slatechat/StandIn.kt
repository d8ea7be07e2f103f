package ch.deepslate.slatechat

import org.junit.jupiter.api.Assertions.assertTrue
import standin.StandInServer
import java.io.File

/** Starts the plug-in on the stand-in server as the README's start command does, plays console lines, stops it. */
class StandIn(private val dir: File) {
    /** Each step is a console line, or a function run between two lines. */
    fun run(vararg steps: Any): List<String> {
        val out = mutableListOf<String>()
        val server = StandInServer(File("target/classes"), dir, out::add)
        server.start()
        @Suppress("UNCHECKED_CAST")
        steps.forEach { if (it is String) server.line(it) else (it as () -> Unit)() }
        server.stop()
        return out
    }

    /** Replaces [from] with [to] in one of the plug-in's files, which a first run writes. */
    fun edit(file: String, from: String, to: String) {
        val target = File(dir, "plugins/SlateChat/$file")
        if (!target.exists()) run()
        val text = target.readText()
        check(from in text) { "'$from' is not in $file" }
        target.writeText(text.replace(from, to))
    }
}

/** Some line of [out] holds every one of [parts]. */
fun assertHas(out: List<String>, vararg parts: String) =
    assertTrue(out.any { line -> parts.all { it in line } }, "no line with ${parts.toList()} in:\n${out.joinToString("\n")}")

fun assertLacks(out: List<String>, vararg parts: String) =
    assertTrue(out.none { line -> parts.all { it in line } }, "a line with ${parts.toList()} in:\n${out.joinToString("\n")}")
