package viewmodel

import androidx.lifecycle.ViewModel
import app.repository.SplashRepository

/** The bookmark calls live in SplashRepository. */
class BookmarkViewModel(val repository: SplashRepository) : ViewModel()
