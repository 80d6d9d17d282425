package com.aldenor.android.bach.playing.lyrics

/**
 * A track's lyric as the server sends it, LRC lines "[mm:ss.xx]text". Each line lasts until the
 * next one starts; the last one until [LAST_LINE_MS] after its start. Lines without a time tag
 * are left out.
 */
class Lyric(source: String) {
    val sentences = ArrayList<Sentence>()

    init {
        val timed = source.lines().mapNotNull { line ->
            TAG.find(line)?.let { m ->
                val (min, sec, frac) = m.destructured
                val ms = min.toLong() * 60_000 + sec.toLong() * 1000 + (frac.padEnd(3, '0').take(3).toLongOrNull() ?: 0)
                ms to line.substring(m.range.last + 1).trim()
            }
        }.sortedBy { it.first }
        timed.forEachIndexed { i, (start, text) ->
            val end = if (i + 1 < timed.size) timed[i + 1].first else start + LAST_LINE_MS
            sentences.add(Sentence(text, start, end))
        }
    }

    companion object {
        private val TAG = Regex("""^\s*\[(\d+):(\d+)(?:[.:](\d+))?]""")
        private const val LAST_LINE_MS = 5000L
    }
}
