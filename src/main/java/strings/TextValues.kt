package strings

import android.widget.TextView

/**
 * The text of a text field as a String; empty when it has none.
 */
fun getText(textView: TextView?): String = textView?.text.toText()

/**
 * This text as a String; null becomes the empty string.
 */
fun CharSequence?.toText(): String = this?.toString() ?: ""
