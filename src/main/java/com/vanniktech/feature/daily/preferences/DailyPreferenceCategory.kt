/*
 * A preference category titled with the daily string that, once attached, adds the import, export
 * and delete preferences in that order, each built with its own context and attributes.
 */
package com.vanniktech.feature.daily.preferences

import android.content.Context
import android.util.AttributeSet
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceManager
import com.vanniktech.feature.daily.R

class DailyPreferenceCategory @JvmOverloads constructor(
    context: Context,
    private val attrs: AttributeSet? = null
) : PreferenceCategory(context, attrs) {

    init {
        setTitle(R.string.daily)
    }

    /**
     * Children are added only after super has attached this category, so they join a hierarchy
     * that already has a preference manager.
     */
    override fun onAttachedToHierarchy(preferenceManager: PreferenceManager) {
        super.onAttachedToHierarchy(preferenceManager)

        addPreference(DailyImportPreference(context, attrs))
        addPreference(DailyExportPreference(context, attrs))
        addPreference(DailyDeletePreference(context, attrs))
    }
}
