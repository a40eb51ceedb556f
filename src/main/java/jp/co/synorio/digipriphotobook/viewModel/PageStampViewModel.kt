/*
 * Declares an application-aware ViewModel with no state or methods of its own.
 */
package jp.co.synorio.digipriphotobook.viewModel

import android.app.Application

import androidx.lifecycle.AndroidViewModel

class PageStampViewModel(application: Application) : AndroidViewModel(application)
