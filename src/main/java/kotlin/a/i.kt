package kotlin.a

internal open class i : h() {
    companion object {
        @PublishedApi
        @JvmStatic
        internal fun <T> a(recv: Iterable<T>, default: Int): Int {
            // Non-collections are not iterated; the caller's default is used instead.
            return if (recv is Collection<T>) (recv as Collection<T>).size else default
        }
    }
}
