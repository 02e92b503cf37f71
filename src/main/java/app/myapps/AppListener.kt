package app.myapps

import com.appmysite.baselibrary.myapp.AMSMyAppsListener

/** What the "my apps" view reports, for the app's items. */
interface AppListener : AMSMyAppsListener<AmsItem>
