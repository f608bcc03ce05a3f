package support

/**
 * The empty string.
 */
const val EMPTY = ""
