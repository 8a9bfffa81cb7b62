/*
 * Shows the terms-of-use text, the data-privacy text and the privacy text held by DataManager
 * together in one text view. Accepting saves a flag in private shared preferences, opens
 * MainActivity and closes this screen. Rejecting only closes the screen. Each handler's View
 * parameter matches Android's click-handler signature.
 */
package com.torvatec.museum.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.torvatec.museum.R
import com.torvatec.museum.datalayer.manager.DataManager

class DataPrivacyActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_data_privacy)

        val termsString = getString(R.string.more_body_terms_of_use)
        val dataString = getString(R.string.more_data_privacy)
        val dataManager = DataManager.getInstance()
        val dataPrivacy = dataManager.dataPrivacy
        // The three sections are separated by blank lines, and the DataManager text comes last.
        val dataPrivacyString = termsString + "\n\n" + dataString + "\n\n" + dataPrivacy.text

        val body = findViewById<TextView>(R.id.data_privacy_body)
        body.text = dataPrivacyString
    }

    fun accept(v: View) {
        val preferences = getSharedPreferences(DATA_PRIVACY, MODE_PRIVATE)
        // The flag is stored under the companion constants, and apply writes it asynchronously.
        preferences.edit().putBoolean(ACCEPTED, true).apply()

        val intent = Intent(this, MainActivity::class.java)
        startActivity(intent)

        finish()
    }
    fun reject(v: View) {
        finish()
    }

    companion object {

        const val DATA_PRIVACY = "DATA PRIVACY"
        const val ACCEPTED = "Accepted"
    }
}
