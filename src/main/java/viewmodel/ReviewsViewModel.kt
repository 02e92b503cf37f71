/*
 * A ViewModel that only holds its ReviewsRepository, with no state or calls.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import repository.ReviewsRepository

class ReviewsViewModel(val repository: ReviewsRepository) : ViewModel()
