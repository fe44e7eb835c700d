/*
 * Checks one mixed stream: acted-on commands shape the ops, and skipped commands' arguments, like
 * ESC M's X or DLE 4's Z, never print.
 */
package com.teltavel.print

import com.teltavel.print.EscPosReader.Align
import com.teltavel.print.EscPosReader.Op
import com.teltavel.print.EscPosReader.Style
import org.junit.Assert.assertEquals
import org.junit.Test

class EscPosReaderTest {

    @Test
    fun actsOnItsCommandsAndSkipsOthersWithTheirArguments() {
        val data = listOf(
            0x1D, '!'.code, 0x11, 0x1B, 'a'.code, '2'.code, 'B'.code, 0x1B, '!'.code, 0, 0x0A,
            0x1B, 'M'.code, 'X'.code, 0x1D, '('.code, 'k'.code, 2, 0, 'Q'.code, 'R'.code,
            0x1D, 'k'.code, 4, '1'.code, '2'.code, 0, 0x10, 4, 'Z'.code, 0x0D, 0x9C, 0x0A,
            0x1B, '@'.code, 0x0A, 0x1B, 'J'.code, 40, 0x1B, 'p'.code, 1, 25, 250,
        ).map { it.toByte() }.toByteArray()
        // GS ! 0x11 doubles both sizes and ESC a '2' aligns right; B keeps that style though ESC !
        // 0 clears the sizes before its LF, and the £ line keeps only the alignment.
        val big = Style(Align.RIGHT, doubleWidth = true, doubleHeight = true)
        assertEquals(
            listOf(Op.Text("B", big), Op.Text("£", Style(Align.RIGHT)), Op.Text("", Style()), Op.FeedDots(40), Op.Drawer(1)),
            EscPosReader.read(data),
        )
    }
}
