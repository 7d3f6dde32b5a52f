/*
 * Loads a reading lesson's text from the app assets and splits it into words with their positions.
 * call first reads the whole file through getData. It then walks US-locale word boundaries and
 * keeps each segment that starts with a letter or digit, paired with its start and end offsets.
 * The full text is returned along with that list, so the offsets index straight into the returned
 * text.
 */
package com.learn.english.daily.phrase.core

import com.learn.english.daily.phrase.LearnApplication
import com.learn.english.daily.phrase.core.purpose.SimplePurpose
import com.learn.english.daily.phrase.ui.fragment.ReadingLessonObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.text.BreakIterator
import java.util.Locale

class TextDataSource(val assetData: ReadingLessonObject): SimplePurpose<Pair<String, List<Pair<String, Pair<Int, Int>>>>> {

    override fun call(): Pair<String, List<Pair<String, Pair<Int, Int>>>> {
        val data = getData()
        // Any read failure ends up here as empty text, giving an empty word list and no boundary
        // walk.
        if (data.isEmpty()) {
            return Pair(data, emptyList())
        }
        val splitData = mutableListOf<Pair<String, Pair<Int, Int>>>()
        val boundary = BreakIterator.getWordInstance(Locale.US)
        boundary.setText(data)
        var start = boundary.first()
        var end = boundary.next()
        while (end != BreakIterator.DONE) {
            val item = data.substring(start, end)
            // Drops spaces and punctuation. For "Hi, you." only ("Hi", 0 to 2) and ("you", 4 to 7)
            // are kept.
            if (Character.isLetterOrDigit(item[0])) {
                splitData.add(Pair(item, Pair(start, end)))
            }
            start = end
            end = boundary.next()
        }
        return Pair(data, splitData)
    }

    /**
     * Adds a line separator after every line, including the last one. On an error the text read so
     * far is kept and the error is dropped.
     */
    private fun getData(): String {
        var inp: BufferedReader? = null
        val text = StringBuilder()
        try {
            val assetManager = LearnApplication.applicationContext.assets!!
            inp = BufferedReader(InputStreamReader(assetManager.open("reading/${assetData.fileName}"), "UTF-8"))
            var str = inp.readLine()
            while (str != null) {
                text.append(str)
                text.appendln()
                str = inp.readLine()
            }
        } catch (ex: Exception) {
            //ignore
        } finally {
            try {
                inp?.close()
            } catch (ex: Exception) {
                //ignore
            }

        }
        return text.toString()
    }
}
