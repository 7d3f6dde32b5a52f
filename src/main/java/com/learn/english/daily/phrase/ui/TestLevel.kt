package com.learn.english.daily.phrase.ui

import androidx.annotation.StringRes
import com.learn.english.daily.phrase.R

/**
 * The test levels in order; level equals the ordinal, so values()[level] is the level itself.
 */
enum class TestLevel(val level: Int, @StringRes val levelName: Int, @StringRes val knowsLabel: Int) {
    BEGINNER(0, R.string.level_beginner, R.string.knows_beginner),
    ELEMENTARY(1, R.string.level_elementary, R.string.knows_elementary),
    INTERMEDIATE(2, R.string.level_intermediate, R.string.knows_intermediate),
    UPPER_INTERMEDIATE(3, R.string.level_upper_intermediate, R.string.knows_upper_intermediate),
    ADVANCED(4, R.string.level_advanced, R.string.knows_advanced)
}
