package com.teltavel.print

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/**
 * Reads the ESC/POS bytes that a POS sends a network receipt printer into a report of [Op]s.
 * A command that it doesn't act on is skipped with its arguments, so none of its bytes print as
 * text. Text is decoded in ESC/POS's default code page, PC437.
 */
object EscPosReader {

    enum class Align { LEFT, CENTER, RIGHT }

    data class Style(
        val align: Align = Align.LEFT,
        val doubleWidth: Boolean = false,
        val doubleHeight: Boolean = false,
    )

    sealed class Op {
        /** One printed line, in the style in force at its first character; empty for a bare LF. */
        data class Text(val line: String, val style: Style) : Op()

        data class Feed(val lines: Int) : Op()

        data class FeedDots(val dots: Int) : Op()

        data object Cut : Op()

        /** A raster image: rows of [widthDots] / 8 bytes, the leftmost dot in the high bit. */
        class Image(val widthDots: Int, val height: Int, val align: Align, private val bits: ByteArray) : Op() {
            fun black(x: Int, y: Int): Boolean =
                bits.getOrElse(y * (widthDots / 8) + x / 8) { 0 }.toInt() shr (7 - x % 8) and 1 == 1
        }

        /** A kick of the cash drawer on [pin]. */
        data class Drawer(val pin: Int) : Op()
    }

    private const val DLE = 0x10
    private const val LF = 0x0A
    private const val ESC = 0x1B
    private const val FS = 0x1C
    private const val GS = 0x1D

    private val PC437: Charset = Charset.forName("IBM437")

    fun read(data: ByteArray): List<Op> = Reader(data).read()

    private class Reader(private val data: ByteArray) {
        private val ops = mutableListOf<Op>()
        private val text = ByteArrayOutputStream()
        private var style = Style()
        private var lineStyle = style
        private var i = 0

        fun read(): List<Op> {
            while (i < data.size) {
                when (val b = next()) {
                    LF -> line()
                    ESC -> esc(next())
                    GS -> gs(next())
                    FS -> skip(when (next().toChar()) { '(' -> block(); '!', '-', 'C', 'W' -> 1; 'p', 'S' -> 2; else -> 0 })
                    DLE -> skip(when (next()) { 4, 5 -> 1; 0x14 -> 3; else -> 0 })
                    else -> if (b >= 0x20) {
                        if (text.size() == 0) lineStyle = style
                        text.write(b)
                    }
                }
            }
            flush()
            return ops
        }

        private fun esc(cmd: Int) {
            when (cmd.toChar()) {
                '@' -> style = Style()
                '!' -> next().let { style = style.copy(doubleHeight = it and 0x10 != 0, doubleWidth = it and 0x20 != 0) }
                'a' -> style = style.copy(
                    align = when (next()) {
                        0, '0'.code -> Align.LEFT
                        1, '1'.code -> Align.CENTER
                        2, '2'.code -> Align.RIGHT
                        else -> style.align
                    },
                )
                'd' -> add(Op.Feed(next()))
                'J' -> add(Op.FeedDots(next()))
                'p' -> { ops += Op.Drawer(next()); skip(2) }
                '*' -> { val m = next(); skip(word() * if (m < 32) 1 else 3) }
                '(' -> skip(block())
                '$', '\\', 'c' -> skip(2)
                'W' -> skip(8)
                in " %-3EGMRTUVert{" -> skip(1)
            }
        }

        private fun gs(cmd: Int) {
            when (cmd.toChar()) {
                '!' -> next().let { style = style.copy(doubleWidth = it and 0x70 != 0, doubleHeight = it and 0x07 != 0) }
                'V' -> { add(Op.Cut); if (next() in 65..66) skip(1) }
                'v' -> {
                    skip(2)
                    val widthBytes = word()
                    val height = word()
                    val end = minOf(i + widthBytes * height, data.size)
                    add(Op.Image(widthBytes * 8, height, style.align, data.copyOfRange(i, end)))
                    i = end
                }
                'k' -> { val m = next(); if (m < 65) while (i < data.size && next() != 0) Unit else skip(next()) }
                '(' -> skip(block())
                '8' -> { next(); skip(word() + (word() shl 16)) }
                '$', 'L', 'P', 'W', '\\' -> skip(2)
                in "BHIabfhrw/" -> skip(1)
            }
        }

        /** Ends the current line, an empty one too. */
        private fun line() {
            ops += Op.Text(String(text.toByteArray(), PC437), if (text.size() == 0) style else lineStyle)
            text.reset()
        }

        /** Prints pending text, as a printer does before it feeds, cuts or prints an image. */
        private fun flush() {
            if (text.size() > 0) line()
        }

        private fun add(op: Op) {
            flush()
            ops += op
        }

        private fun next(): Int = if (i < data.size) data[i++].toInt() and 0xFF else 0

        private fun word(): Int = next() or (next() shl 8)

        /** Reads the function byte and length of a `( fn pL pH` command; returns the length. */
        private fun block(): Int {
            next()
            return word()
        }

        private fun skip(n: Int) {
            i = minOf(i + n, data.size)
        }
    }
}
