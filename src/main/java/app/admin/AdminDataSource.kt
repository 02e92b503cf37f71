package app.admin

/** The "my apps" screen as AdminViewModel sees it: told to log out when the admin token is refused. */
interface AdminDataSource {
    fun onLogoutClick()
}
