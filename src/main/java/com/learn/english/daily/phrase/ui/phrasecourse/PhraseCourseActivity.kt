/*
 * Shows the course screen for one phrase topic, chosen by a uuid. The uuid comes from the intent's
 * data URI through DynamicLinkHelper, or else from the extra that getBundleIntent sets. With a
 * uuid, the activity adds PhraseCourseFragment once under a fixed tag. It then reads the topic
 * from the asset Realm to set the collapsing toolbar title, and finishes if no topic matches.
 * Without a uuid it shows an error toast and nothing else.
 */
package com.learn.english.daily.phrase.ui.phrasecourse

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.learn.english.daily.phrase.R
import com.learn.english.daily.phrase.core.DynamicLinkHelper
import com.learn.english.daily.phrase.realm.InstanceHelper
import com.learn.english.daily.phrase.realm.PhraseTopicRealm
import com.learn.english.daily.phrase.ui.fragment.PhraseCourseFragment

class PhraseCourseActivity : AppCompatActivity() {

    private val viewModel: PhraseCourseViewModel
            by viewModels(factoryProducer = { PhraseCourseViewModelFactory() })

    private var topicUuid: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_phrase_course)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // A uuid parsed from the link wins, and the extra is used only when the link gives none.
        if (intent?.data != null) {
            topicUuid = DynamicLinkHelper.getUuid(intent?.data!!)
            if (topicUuid == null) topicUuid = intent?.getStringExtra(INTENT_PARAM_TOPIC_UUID)
        } else {
            topicUuid = intent?.getStringExtra(INTENT_PARAM_TOPIC_UUID)
        }

        if (topicUuid != null) {
            // Because of the tag check, a fragment that the fragment manager restores after
            // recreation is kept rather than replaced.
            if (supportFragmentManager.findFragmentByTag(FRAGMENT_IDENTIFIER) == null) {
                supportFragmentManager.beginTransaction()
                    .replace(
                        R.id.phraseCourseView,
                        PhraseCourseFragment.newCourse(topicUuid!!),
                        FRAGMENT_IDENTIFIER
                    ).commit()
            }
            val assetInstance = InstanceHelper.getAssetInstance()
            val topicRealm = assetInstance.where(PhraseTopicRealm::class.java)
                .equalTo("uuid", topicUuid!!).findFirst()
            // The Realm instance is closed on both paths, so it must not be used after this block.
            if (topicRealm == null) {
                assetInstance.close()
                finish()
                return
            }
            // The unmanaged copy keeps topic readable after the instance is closed on the next
            // line.
            val topic = assetInstance.copyFromRealm(topicRealm)
            assetInstance.close()
            val collapsingToolbarLayout = findViewById<CollapsingToolbarLayout>(R.id.collapsingLayout)
            collapsingToolbarLayout.title = topic.topic
        } else {
            Toast.makeText(this, getString(R.string.toast_error), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The up arrow finishes the activity, with a shared-element transition where one applies,
        // and still passes the item on to super.
        if (item.itemId == android.R.id.home) ActivityCompat.finishAfterTransition(this)
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val INTENT_PARAM_TOPIC_UUID = ":intent:topic:uuid"
        private const val INTENT_PARAM_IMAGE_ID = ":intent:image:id"
        private const val FRAGMENT_IDENTIFIER = "course_topic_fragment"

        /**
         * Puts both extras on an intent that targets this activity.
         */
        fun getBundleIntent(activity: Context, topicUuid: String, imageId: Int) : Intent {
            val intent = Intent(activity, PhraseCourseActivity::class.java)
            intent.putExtra(INTENT_PARAM_TOPIC_UUID, topicUuid)
            intent.putExtra(INTENT_PARAM_IMAGE_ID, imageId)
            return intent
        }
    }

}
