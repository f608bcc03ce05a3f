/*
 * Helpers that show sign-in fragments in a BaseActivity by tag, and that write and read fragment
 * arguments. showFragment replaces the fragment when one with the same tag is already present, and
 * otherwise adds it. Adding sets the window's soft-input mode from the fragment. Replacing hides
 * the keyboard unless the fragment wants it shown, animates the swap and records it on the back
 * stack.
 */
package com.zendesk.toolkit.android.signin

import android.os.Bundle
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.zendesk.toolkit.android.signin.flow.BaseFragment
import java.io.Serializable

@Suppress("TooManyFunctions")

internal fun BaseActivity.showFragment(fragment: BaseFragment, container: Int, tag: String) {
    if (hasFragment(tag)) {
        replaceFragment(this, fragment, container, tag)
    } else {
        addFragment(this, fragment, container, tag)
    }
}

private fun addFragment(activity: BaseActivity, fragment: BaseFragment, container: Int, tag: String) {
    adjustScreenOnKeyboardVisible(activity, fragment.shouldResizeScreenOnKeyboardVisible())
    activity.supportFragmentManager.beginTransaction()
        .add(container, fragment, tag)
        .commit()
}

private fun replaceFragment(activity: BaseActivity, fragment: BaseFragment, container: Int, tag: String) {
    if (!fragment.shouldShowTheKeyboardWhenAttached()) {
        activity.hideKeyboard()
    }

    activity.supportFragmentManager.beginTransaction()
        .setCustomAnimations(
            R.anim.toolkit_android_signin_enter,
            R.anim.toolkit_android_signin_exit,
            R.anim.toolkit_android_signin_pop_enter,
            R.anim.toolkit_android_signin_pop_exit
        )
        .replace(container, fragment, tag)
        .addToBackStack(null)
        .commit()
}

/**
 * Re-applies the resize preference of the fragment found by tag to the window. An unknown tag, or
 * a fragment that is not a BaseFragment, leaves the mode unchanged.
 */
internal fun BaseActivity.adjustScreenLayoutOnKeyboardVisible(tag: String) {
    val fragment = supportFragmentManager.findFragmentByTag(tag)
    if (fragment is BaseFragment) {
        adjustScreenOnKeyboardVisible(this, fragment.shouldResizeScreenOnKeyboardVisible())
    }
}

private fun adjustScreenOnKeyboardVisible(activity: BaseActivity, shouldResize: Boolean) {
    val adjustMode = if (shouldResize) {
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
    } else {
        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
    }

    activity.window.setSoftInputMode(adjustMode)
}

internal inline fun <T : Fragment> T.withArgs(crossinline block: Bundle.() -> Unit): T {
    // Existing arguments are copied into a new Bundle, so earlier keys survive and the block can
    // add to them or overwrite them.
    val args = Bundle(arguments ?: Bundle.EMPTY)
    block(args)
    this.arguments = args
    return this
}

internal fun <T : Serializable> Fragment.fromArgsSerializableNullable(key: String): T? {
    // Throws if the fragment never had arguments set. A missing key returns null.
    val args = this.arguments!!
    return args.getSerializable(key) as T?
}

internal inline fun <reified T : Serializable> Fragment.fromArgsSerializable(key: String): T {
    val args = this.arguments!!
    // A missing key also throws here, because null cannot be cast to the non-null T.
    return args.getSerializable(key) as T
}

internal fun BaseActivity.hasFragment(tag: String): Boolean {
    return supportFragmentManager.findFragmentByTag(tag) != null
}
