/*
 * Tracks what the user has learnt and chooses the next course. It reads progress records from the
 * default realm and course data from the asset realm, and opens and closes each realm inside every
 * call. Objects from the asset realm are detached copies, so they stay usable after the close.
 * Progress writes post a notification after the transaction is committed.
 */
package com.learn.english.daily.phrase.realm

import com.learn.english.daily.phrase.core.NotificationCenter
import com.learn.english.daily.phrase.core.Profile
import com.learn.english.daily.phrase.repository.payroll.PayrollInterface

import io.realm.Sort

import java.util.Date

import kotlin.io.use

object LearntManager {
    /**
     * Upserts the rule's record and sets its date to now; use closes the realm even if the
     * transaction throws.
     */
    fun setLearntRule(ruleUuid: String) {
        InstanceHelper.getLearntInstance().use { realm ->
            val learntRuleRealm = realm
                .where(LearntRuleRealm::class.java)
                .equalTo("uuid", ruleUuid)
                .findFirst()
            realm.beginTransaction()
            if (learntRuleRealm == null) {
                realm.createObject(LearntRuleRealm::class.java, ruleUuid).apply {
                    date = Date()
                }
            } else {
                learntRuleRealm.date = Date()
            }
            realm.commitTransaction()
        }
    }

    /**
     * Starts from the oldest progress record by date, finds the course that contains that phrase,
     * and returns it if it still has unlearnt phrases. With no records, it returns the first
     * accessible course. If no accessible course contains that phrase, it returns the first
     * accessible course directly, without checking it for unlearnt phrases. It returns null only
     * when no course is found either way.
     */
    fun getUnlearntCourse(payrollInterface: PayrollInterface): PhraseCourseRealm? {
        val realm = InstanceHelper.getLearntInstance()
        val candidateLearnt = realm.where(LearntPhraseRealm::class.java)
            .sort("date", Sort.ASCENDING)
            .findFirst()
            ?: run {
                realm.close()
                return getCustomCourse(null, payrollInterface = payrollInterface)
            }
        // Read before close, since a managed object cannot be accessed after its realm is closed.
        val candidateLearntUuid = candidateLearnt.uuid
        realm.close()

        val courseRealm = getCourseBy(candidateLearntUuid, payrollInterface = payrollInterface)
            ?: getCustomCourse(null, payrollInterface = payrollInterface)?.let { courseRealm ->
                return courseRealm
            }
            ?: run {
                return null
            }

        // A fully learnt course is skipped in favour of another one
        val unlearntPhrases = pickFirstUnlearnt(courseRealm)
        // Only this one course is excluded from the replacement, and the replacement is not
        // checked for unlearnt phrases.
        return if (unlearntPhrases.isEmpty()) {
            getCustomCourse(listOf(courseRealm.uuid),
                payrollInterface = payrollInterface
            )
        } else courseRealm
    }

    private fun getCourseBy(childUuid: String, payrollInterface: PayrollInterface): PhraseCourseRealm? {
        val realm = InstanceHelper.getAssetInstance()
        val query = realm
            .where(PhraseCourseRealm::class.java)
            .equalTo("tasks.uuid", childUuid)
        // Unsubscribed users only ever get courses with isPaid false, both here and in
        // getCustomCourse.
        if (!payrollInterface.isSubscribed) {
            query.equalTo("isPaid", false)
        }
        val course = query.findFirst()
            ?: run {
                realm.close()
                return null
            }

        return realm.copyFromRealm(course).also {
            realm.close()
        }
    }

    private fun getCustomCourse(whereNotIn: List<String>? = null, payrollInterface: PayrollInterface): PhraseCourseRealm? {
        val realm = InstanceHelper.getAssetInstance()
        var query = realm.where(PhraseCourseRealm::class.java)
        if (!payrollInterface.isSubscribed) {
            query = query.equalTo("isPaid", false)
        }
        // Each excluded uuid adds another notEqualTo condition, and the conditions are combined
        // with AND.
        if (whereNotIn != null) {
            whereNotIn.forEach {
                query = query.notEqualTo("uuid", it)
            }
        }
        val course = query.findFirst()
            ?: run {
                realm.close()
                return null
            }

        return realm.copyFromRealm(course).also {
            realm.close()
        }
    }

    /**
     * Builds isLearnt == true AND (uuid == a OR uuid == b OR ...) over the course's tasks, then
     * keeps the tasks not in that result, in course order, capped at oneTimePhrasesCount. Example:
     * tasks a, b, c, d, with b learnt and a count of 2, gives [a, c].
     */
    fun pickFirstUnlearnt(courseRealm: PhraseCourseRealm): List<PhraseRealm> {
        val realm = InstanceHelper.getLearntInstance()
        val query = realm.where(LearntPhraseRealm::class.java)
            .equalTo(LearntPhraseRealm.FIELD_LEARNT, true)
            .beginGroup()
        courseRealm.tasks.forEachIndexed { index, phraseRealm ->
            query.equalTo(LearntPhraseRealm.FIELD_UUID, phraseRealm.uuid)
            // or() goes only between terms; a trailing or() before endGroup would leave the query
            // incomplete.
            if (index + 1 != courseRealm.tasks.size) {
                query.or()
            }
        }
        query.endGroup()
        val learntUuids = query.findAll().map { it.uuid }.also { realm.close() }
        return courseRealm.tasks.filter { it.uuid !in learntUuids }.take(Profile.current.oneTimePhrasesCount)
    }

    /**
     * Creates the phrase's record on first use with the current date and sets one step flag, which
     * also recomputes isLearnt. The notification with the uuid is posted only after the commit and
     * close.
     */
    fun convertPendingToLearnt(uuid: String, field: String, value: Boolean) {
        InstanceHelper.getLearntInstance().use { realm ->
            realm.beginTransaction()
            var learntPhraseRealm = realm.where(LearntPhraseRealm::class.java)
                .equalTo(LearntPhraseRealm.FIELD_UUID, uuid)
                .findFirst()
            if (learntPhraseRealm == null) {
                learntPhraseRealm = realm.createObject(LearntPhraseRealm::class.java, uuid).apply {
                    date = Date()
                }
            }
            learntPhraseRealm?.updateField(field, value)
            realm.commitTransaction()
        }

        NotificationCenter.getInstance().postNotificationName(NotificationCenter.didPhrasesStatusChange, uuid)
    }
}
