package com.aldenor.android.bach.user.account

/**
 * The UpdateProfile page a new user sees right after signing up: the profile editor, whose save
 * ends the login.
 */
class NewProfileFragment : ProfileFragment()
