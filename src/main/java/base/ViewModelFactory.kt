/*
 * Builds the requested view model from the single repository given at construction, casting that
 * repository to the concrete type each view model needs. Branches are tried top to bottom, and the
 * first one that fits decides the result. A repository of the wrong type fails the cast with a
 * ClassCastException, and an unlisted class throws IllegalArgumentException.
 */
package base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import repository.CartRepository
import repository.ProductDetailsRepository
import app.repository.ChangePasswordRepository
import repository.ReviewsRepository
import app.repository.SplashRepository
import viewmodel.BookmarkViewModel
import viewmodel.CartViewModel
import app.ui.viewmodel.LoginViewModel
import viewmodel.ProductDetailsViewModel
import app.ui.viewmodel.ProfileViewModel
import viewmodel.ReviewsViewModel
import app.ui.viewmodel.SplashViewModel

/**
 * Factory class for creating ViewModels.
 */
class ViewModelFactory(val repository: BaseRepository) : ViewModelProvider.NewInstanceFactory() {
    /**
     * Creates a ViewModel instance.
     *
     * @param modelClass The class of the ViewModel to create.
     * @return The created ViewModel instance.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom is true when modelClass is the listed class or one of its supertypes.
        // So asking for ViewModel::class.java would match SplashViewModel first.
        val viewModel = when {
            modelClass.isAssignableFrom(SplashViewModel::class.java) -> {
                // Create SplashViewModel instance
                SplashViewModel(repository as SplashRepository) as T
            }

            // LoginViewModel and ProfileViewModel both need a ChangePasswordRepository.
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                // Create LoginViewModel instance
                LoginViewModel(repository as ChangePasswordRepository) as T
            }

            modelClass.isAssignableFrom(ProductDetailsViewModel::class.java) -> {
                // Create ProductDetailsViewModel instance
                ProductDetailsViewModel(repository as ProductDetailsRepository) as T
            }

            modelClass.isAssignableFrom(ReviewsViewModel::class.java) -> {
                // Create ReviewsViewModel instance
                ReviewsViewModel(repository as ReviewsRepository) as T
            }

            modelClass.isAssignableFrom(ProfileViewModel::class.java) -> {
                // Create ProfileViewModel instance
                ProfileViewModel(repository as ChangePasswordRepository) as T
            }

            modelClass.isAssignableFrom(CartViewModel::class.java) -> {
                // Create CartViewModel instance
                CartViewModel(repository as CartRepository) as T
            }

            // BookmarkViewModel shares the SplashRepository type with SplashViewModel.
            modelClass.isAssignableFrom(BookmarkViewModel::class.java) -> {
                // Create BookmarkViewModel instance
                BookmarkViewModel(repository as SplashRepository) as T
            }

            else -> {
                // Reached for any view model class not listed above.
                throw IllegalArgumentException("------ViewModel Class not found!")
            }
        }
        // The cast to T is unchecked, so a mismatch would only surface where the caller uses the
        // result.
        return viewModel
    }

}
