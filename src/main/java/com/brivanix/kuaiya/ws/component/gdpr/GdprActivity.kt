/*
 * Reads and writes the stored ad choice through GdprManager. onCreate fills the current-choice
 * text from the stored value and wires each button to choose, which saves the matching value and
 * finishes the page. Leaving the page by back saves nothing.
 */
package com.brivanix.kuaiya.ws.component.gdpr

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Button
import android.widget.TextView
import com.brivanix.kuaiya.ws.component.R

/**
 * The ad-consent page: explains how ads use personal data, shows the current choice and lets the
 * user choose personalized or non-personalized ads. A choice is saved and closes the page.
 */
class GdprActivity : AppCompatActivity() {

    companion object {
        fun start(activity: Activity) {
            // Takes an Activity so the page starts in the caller's task without extra intent
            // flags.
            activity.startActivity(Intent(activity, GdprActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gdpr)

        // With nothing stored, this shows the non-personalized text, matching the default of
        // isPersonalizedAds.
        findViewById<TextView>(R.id.textview_gdpr_choice)!!.setText(
                if (GdprManager.isPersonalizedAds(this)) R.string.gdpr_choice_personalized
                else R.string.gdpr_choice_non_personalized)
        findViewById<Button>(R.id.button_gdpr_personalized)!!.setOnClickListener { choose(true) }
        findViewById<Button>(R.id.button_gdpr_non_personalized)!!.setOnClickListener { choose(false) }
    }

    private fun choose(personalized: Boolean) {
        // apply() writes to disk in the background, but the new value can be read at once, so a
        // later GdprManager.show already sees the choice.
        GdprManager.setPersonalizedAds(this, personalized)
        finish()
    }
}
