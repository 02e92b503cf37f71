/*
 * A ViewModel that only holds its ProductDetailsRepository, with no state.
 */
package viewmodel

import androidx.lifecycle.ViewModel
import repository.ProductDetailsRepository

class ProductDetailsViewModel(val repository: ProductDetailsRepository) : ViewModel()
