package base

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.k9cineblog.android.MainActivity
import app.k9cineblog.android.base.AppDatabase
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.ui.activities.AuthActivity
import app.k9cineblog.android.ui.activities.HomeActivity
import app.pagelist.ChatFragment
import com.appmysite.baselibrary.titlebar.AMSTitleBar
import common.AppConfig
import app.util.AppLog
import connectivity.NetworkStateViewModel
import language.LanguageList
import listener.VisibilityListener
import api.ApiClientProvider
import remote.NetworkManager
import logging.AppLogger

/**
 * Abstract base class for fragments in the application.
 */
abstract class BaseFragment<VM : ViewModel, B : ViewBinding, R : BaseRepository> : Fragment(),
    VisibilityListener {

    // Database instance
    lateinit var database: AppDatabase

    // Network manager instance
    lateinit var networkManager: NetworkManager

    // Flag to monitor network connectivity
    var monitorNetwork: Boolean = false

    // Back press callback, registered while the fragment is shown
    var backCallback: OnBackPressedCallback? = null

    // View binding of the fragment
    @get:JvmName("bindingValue")
    lateinit var binding: B

    // View model of the fragment
    @get:JvmName("viewModelValue")
    lateinit var viewModel: VM

    fun getBinding(): B = binding

    fun getViewModel(): VM = viewModel

    val helper = ApiClientProvider()
    val debugMode = AppConfig.debugMode

    // Creates the repository handed to the view model factory
    abstract fun createRepository(): R

    /**
     * Shows or hides the home navigation depending on the fragment type.
     */
    final override fun onBecomeVisible() {
        Log.d(this::class.java.name, "Visible-------------------------------")

        if (this is ChatFragment) {
            if (requireActivity() is HomeActivity) {
                (requireActivity() as HomeActivity).setBottomBarVisibility(View.GONE)
            }
        } else {
            if (requireActivity() is HomeActivity) {
                (requireActivity() as HomeActivity).setBottomBarVisibility(View.VISIBLE)
            }
        }
    }

    /**
     * Handles the back press event.
     * This method can be overridden to handle back press events in the fragment.
     */
    open fun handleBackPress() {
        // Does nothing unless the fragment is visible, so a hidden or stopped fragment whose
        // callback is still registered never handles back.
        val bundle = arguments
        try {
            if (isVisible) {
                // With no "fromBottom" argument the fragment always removes itself. With the flag
                // false it also removes itself; with it true the app exits.
                if (bundle != null && bundle.containsKey("fromBottom")) {
                    val fromBottom = bundle.getBoolean("fromBottom")
                    AppLog.log("Inside acitvity back base")
                    // Safety check just to be super-safe
                    if (isAdded) {
                        if (!fromBottom) {
                            AppLog.log("Inside acitvity back base 2")
                            // Remove this fragment through the activity
                            removeSelf()
                        } else {
                            // If the host is not a HomeActivity, the failed cast falls through to
                            // finishAffinity on MainActivity. If the host is neither, the second
                            // cast also throws and the outer catch swallows it.
                            try {
                                // Exit the activity
                                (requireActivity() as HomeActivity).exitApp()
                            } catch (ex: Exception) {
                                (requireActivity() as MainActivity).finishAffinity()
                            }
                        }
                    }
                } else {
                    // Remove this fragment through the activity
                    removeSelf()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Adds a new fragment through the hosting activity.
     * In HomeActivity and AuthActivity the activity adds the fragment itself.
     * In MainActivity the fragment is added to the container and to the back stack,
     * and the transaction is committed only while the fragment manager's state is not saved.
     *
     * @param newFragment The new fragment to be added.
     */
    fun addFragment(newFragment: Fragment) {
        // The isAdded check comes first because requireActivity throws when the fragment is not
        // attached. Hosts other than the three listed activities get nothing added.
        try {
            if (isAdded) {
                AppLog.log("Inside add Fragment")
                if (requireActivity() is HomeActivity) {
                    (requireActivity() as HomeActivity).addFragment(newFragment)
                } else if (requireActivity() is MainActivity) {
                    val localFragmentManager = (requireActivity() as MainActivity)
                        .supportFragmentManager
                    // Create a new fragment transaction to add the fragment
                    val localFragmentTransaction = localFragmentManager.beginTransaction()
                    localFragmentTransaction.add(
                        app.k9cineblog.android.R.id.container,
                        newFragment
                    ) // Add the fragment to the specified container
                    // With a null name the back stack entry can only be popped in order.
                    localFragmentTransaction.addToBackStack(null)
                    // Commit only while the fragment manager's state is not saved
                    if (!localFragmentManager.isStateSaved) {
                        localFragmentTransaction.commit()
                    }
                } else if (requireActivity() is AuthActivity) {
                    (requireActivity() as AuthActivity).addFragment(newFragment)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Loads the default language for the app.
     *
     * This function fetches the list of supported languages and the default language from the app's API data.
     * It then iterates over the list of languages to find a match with the default language;
     * the last match found is used.
     * If a match is found, it saves the language name and title in shared preferences.
     *
     * If no match is found, the default language name and title stay empty strings.
     *
     * @return The name of the default language, or an empty string if no match is found.
     */
    fun loadDefaultLanguage(): String {
        // Both names stay empty unless a match is found. An exception part way through returns
        // whatever was matched before it.
        var defaultLanguageName = ""
        var defaultLanguageShortCodeName = ""
        try {
            // Fetch the list of supported languages
            val languages = LanguageList.getLanguages()

            // Get the default language from the app's API data
            val apiData = APIData.instance ?: APIData().also { APIData.instance = it }
            val defaultLanguage = apiData.getSettings(requireContext())?.general1?.default_language

            // Check if a default language is available
            if (defaultLanguage != null) {
                // Extract the default language code
                val split = defaultLanguage.split("_")
                // Only the text before the first "_" is compared. For example, "pt_BR" gives "pt",
                // while "ptBR" with no underscore stays "ptBR".
                var defaultLangCode = split[0]

                // Iterate over the list of languages
                for (lang in languages) {
                    // Extract the language code and the code without separators
                    val langCodeFirstIndex = lang.code.split("-")
                    val langCode = langCodeFirstIndex[0]
                    val shortCode = lang.code.replace("-", "")

                    // Check if the default language code matches the language code
                    val match = if (defaultLangCode.length > 2) {
                        shortCode.equals(defaultLangCode, ignoreCase = true)
                    } else {
                        langCode.equals(defaultLangCode, ignoreCase = true)
                    }
                    // If a match is found, set the default language name and title
                    if (match) {
                        defaultLanguageName = lang.name
                        defaultLanguageShortCodeName = lang.title
                    }
                }
            }

            // If a default language is found, save it in shared preferences
            if (defaultLanguageName.isNotEmpty()) {
                val nameEditor = requireContext()
                    .getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                    .edit()
                nameEditor.putString("defLanguageName", defaultLanguageName)
                nameEditor.apply()

                val titleEditor = requireContext()
                    .getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                    .edit()
                titleEditor.putString("defLanguageTitle", defaultLanguageShortCodeName)
                titleEditor.apply()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return defaultLanguageName
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback is created enabled, and the same instance is re-added and removed across
        // the lifecycle below.
        backCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }
        // Register a back press callback to handle device back button presses.
        requireActivity().onBackPressedDispatcher.addCallback(this, backCallback!!)

        // Initialize the database instance
        database = AppDatabase.getDatabase(requireContext())
        // Initialize the network manager
        networkManager = NetworkManager(requireContext())
    }

    /**
     * Inflate the binding and set the layout for the fragment.
     *
     * This function inflates the binding using the provided LayoutInflater and container,
     * sets up the views, creates the view model, and returns the root view of the binding.
     *
     * @param inflater The LayoutInflater to use for inflating the layout.
     * @param container The container in which the fragment's view should be attached.
     * @param savedInstanceState The previously saved state of the fragment.
     * @return The root view of the binding.
     */
    final override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflate the binding
        binding = inflateBinding(inflater, container)

        // Set up the views
        setupViews()

        // Create the view model with a factory for the fragment's repository
        val viewModelFactory = ViewModelFactory(createRepository())
        // The provider is scoped to the fragment, not its view. If a view model already exists it
        // is returned and the factory, with the new repository, goes unused.
        viewModel = ViewModelProvider(this, viewModelFactory).get(getViewModelClass())

        // set the layoutDirection
        binding.root.layoutDirection =
            requireActivity().window.decorView.layoutDirection

        // Return the root view of the binding
        return binding.root
    }

    final override fun onDestroy() {
        super.onDestroy()
        AppLogger.log(this::class.java.name, "DESTROYED")
        // Disable back press callback
        if (backCallback != null) {
            // Removing a callback that is not currently registered has no effect, so the repeated
            // removals below are harmless.
            backCallback!!.remove()
        }
    }

    final override fun onDetach() {
        super.onDetach()
        AppLogger.log(this::class.java.name, "DETACHED")
    }

    /**
     * Hidden fragments in a hide/show setup stay resumed, so their callback is removed here.
     * Otherwise they would take back presses meant for the shown fragment.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Enable the callback.
            if (backCallback != null)
            // Register a back press callback to handle device back button presses.
                requireActivity().onBackPressedDispatcher.addCallback(this, backCallback!!)
        } else {
            // Disable back press callback
            if (backCallback != null) {
                backCallback!!.remove()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        AppLogger.log(this::class.java.name, "PAUSED")
        // Fragment is paused, disable the back press callback
        if (backCallback != null) {
            // Paired with onResume below: the callback is registered only while the fragment is
            // resumed.
            backCallback!!.remove()
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.log(this::class.java.name, "RESUMED")
        // Fragment is resumed, enable the back press callback unless it is hidden
        if (backCallback != null && !isHidden) {
            // Register a back press callback to handle device back button presses.
            requireActivity().onBackPressedDispatcher.addCallback(this, backCallback!!)
        }
    }

    override fun onStart() {
        super.onStart()
        AppLogger.log(this::class.java.name, "STARTED")
    }

    override fun onStop() {
        super.onStop()
        AppLogger.log(this::class.java.name, "STOPPED")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This repeats the layout direction set in onCreateView, so overrides of onCreateView in
        // subclasses still inherit the activity's direction.
        requireView().layoutDirection =
            requireActivity().window.decorView.layoutDirection
        AppLog.log("layout in Fragment - " + this.requireView().layoutDirection)

        AppLogger.log("Class", "${this::class.java.name} VIEW CREATED")

        // Observe the network state if the fragment is added and the activity is HomeActivity
        if (isAdded && requireActivity() is HomeActivity) {
            // Activity-scoped view model holding the current network state
            val localViewModel = ViewModelProvider(requireActivity()).get(NetworkStateViewModel::class.java)
            // Observe the current network state
            val localLiveDataNetworkState = localViewModel.networkState
            if (localLiveDataNetworkState != null) {
                // The observer is bound to the view lifecycle, so it stops when the view is
                // destroyed. LiveData also delivers the current value at once, so
                // onNetworkAvailable can run immediately.
                localLiveDataNetworkState.observe(
                    viewLifecycleOwner
                ) { isNetworkAvailable ->
                    // Run section if the network is available, the fragment is added and monitoring is on
                    if (isNetworkAvailable == true && isAdded && monitorNetwork) {
                        AppLogger.log("Base Library", "------- Network monitor")

                        // Call the onNetworkAvailable method to
                        // perform any necessary actions when the network becomes available
                        onNetworkAvailable()
                    }
                }
            }

            // Post the onBecomeVisible method to the view's message queue,
            // so it happens after layout is calculated (or the UI becomes idle)
            view.post { this.onBecomeVisible() }
        }
    }

    /**
     * Set the titlebar button.
     *
     * @param leftButton The type of button on the left side.
     * @param fragment The fragment where the button is used.
     */
    fun setTitleBarButton(
        leftButton: AMSTitleBar.LeftButton,
        fragment: Fragment,
    ) {
        try {
            // Has an effect only in HomeActivity. Elsewhere the call does nothing.
            if (isAdded && requireActivity() is HomeActivity) {
                // Let the HomeActivity set up the title bar button for the fragment.
                (requireActivity() as HomeActivity).setupTitleBarButton(leftButton, fragment)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Abstract method to inflate the binding for the fragment
    abstract fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): B

    // Abstract method to provide the view model class for the fragment
    abstract fun getViewModelClass(): Class<VM>

    // Method to set up the views for the fragment
    open fun setupViews() {
        // Empty implementation, can be overridden by subclasses
    }

    // Method to handle network availability
    open fun onNetworkAvailable() {
        // Empty implementation, can be overridden by subclasses
    }

    // Method to remove the fragment from the back stack
    fun removeSelf() {
        // HomeActivity removes "this" from its stack. In other hosts this callback steps aside and
        // the press goes on to the next back handler (the fragment's own, the fragment manager's
        // back stack or the activity).
        if (isAdded && requireActivity() is HomeActivity) {
            // Let the activity remove "this" from its stack
            (requireActivity() as HomeActivity).removeFragment(this)
        } else if (isAdded) {
            backCallback?.isEnabled = false
            requireActivity().onBackPressedDispatcher.onBackPressed()
            backCallback?.isEnabled = true
        }
    }

    /**
     * Removes a specified fragment through the hosting HomeActivity.
     *
     * @param fragment The fragment to be removed.
     */
    fun removeFragment(fragment: BaseFragment<*, *, *>) {
        try {
            if (isAdded) {
                AppLog.log("Inside Remove")
                if (requireActivity() is HomeActivity) {
                    (requireActivity() as HomeActivity).removeFragment(fragment)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        // Default flag value
        const val DEFAULT_FLAG: Int = 0
    }
}
