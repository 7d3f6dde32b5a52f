package com.learn.english.daily.phrase.core

import android.net.Uri

object DynamicLinkHelper {
    /**
     * The uuid query parameter, else the last path segment, e.g. both ".../rule?uuid=abc" and
     * ".../rule/abc" give "abc". Null when the link has neither.
     */
    fun getUuid(uri: Uri): String? {
        return uri.getQueryParameter("uuid") ?: uri.lastPathSegment
    }
}
