/*
 * Reacts to the init API result on the splash fragment and decides whether cached init data can be
 * reused. A success is re-serialized with Gson into InitApiResponse. It is then compared with the
 * settings already held by APIData and with the stored init timestamp. A match moves straight to
 * the app-update check; anything else, including parse errors, asks the view model for a new
 * master token. Failures go either to loadInitData or to a master-token request.
 */
package app.pagelist

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.Observer
import app.network.ApiResult
import app.constants.AppConstants
import app.k9cineblog.android.network.APIData
import app.k9cineblog.android.network.response.InitApiResponse
import com.google.gson.Gson

class InitResponseObserver(
    private val fragment: SplashFragment,
) : Observer<ApiResult<*>> {
            override fun onChanged(result: ApiResult<*>) {
                when (result) {
                    is ApiResult.Success<*> -> {
                        val gson = Gson()
                        // result.data has no fixed type, so it is round-tripped through JSON to
                        // map it onto InitApiResponse.
                        val json = gson.toJson(result.data)

                        try {
                            if(json != null) {
                                val response = gson.fromJson(json, InitApiResponse::class.java)
                                val mSharedPreferences: SharedPreferences =
                                    fragment.requireContext().getSharedPreferences("CMS_SHARED_PREFERENCES", Context.MODE_PRIVATE)
                                // Falls back to "0" when no timestamp was saved, and the reuse
                                // check below treats that as nothing stored.
                                val prevTimestamp = mSharedPreferences.getString("init_timestamp", "0").toString()

                                if (APIData.instance == null) {
                                    APIData.instance = APIData()
                                }
                                val data: APIData = APIData.instance ?: APIData()
                                // Reads the previously stored settings through the shared APIData
                                // instance so that their _id can be compared with the new
                                // response.
                                val oldResponse = data.getSettings(fragment.requireContext())
                                // Stored init data is reused while the app id and init timestamp are unchanged
                                if(prevTimestamp != "0"
                                    && (oldResponse?._id!=null)
                                    && (response?._id!=null)
                                    && (response.init_updated_at!=null)
                                    && (oldResponse._id==response._id)
                                    && (prevTimestamp == response.init_updated_at)
                                ){
                                    // Example: a saved timestamp equal to
                                    // response.init_updated_at, together with matching _id values,
                                    // skips the token request entirely.
                                    fragment.checkAppUpdate()
                                }
                                else{
                                    fragment.getViewModel().getMasterToken(
                                        AppConstants.MASTER_TOKEN_ENDPOINT)
                                }
                            }
                            else{
                                fragment.getViewModel().getMasterToken(AppConstants.MASTER_TOKEN_ENDPOINT)
                            }
                        } catch (e: Exception) {
                            // Any exception during parsing or comparison falls back to a fresh
                            // master token instead of stopping the splash flow.
                            fragment.getViewModel().getMasterToken(AppConstants.MASTER_TOKEN_ENDPOINT)
                        }
                    }
                    is ApiResult.Failure<*> -> {
                        // A 419 with the invalid-master-token message goes through loadInitData,
                        // which requests a new master token; every other failure requests one
                        // directly.
                        if(result.code != null && result.code==419 && result.errorBody?.message.toString().contains("Unauthenticated. Invalid Master token.", true)){
                            fragment.getViewModel().loadInitData()
                        }
                        else{
                            fragment.getViewModel().getMasterToken(AppConstants.MASTER_TOKEN_ENDPOINT)
                        }
                    }
                    else -> {
                        // Any other ApiResult subtype also requests a master token.
                        fragment.getViewModel().getMasterToken(AppConstants.MASTER_TOKEN_ENDPOINT)
                    }
                }
            }
}
