package kotlin.a

internal open class e : d() {
    companion object {
        @JvmStatic
        fun <T> a(receiver: Array<out T>): List<T> {
            return f.a(receiver)
        }

        @JvmStatic
        fun <T> a(recv: Array<out T>, element: T): Boolean {
            // Present when b.b gives zero or more; -1 means absent.
            return b.b(recv, element) >= 0
        }

        @JvmStatic
        fun <T> b(recv: Array<out T>, element: T): Int {
            // Null is matched with a null check and other values with equals; the first match
            // wins, -1 if none.
            return if (element == null) {
                var index = 0
                for (item in recv) {
                    val it: Int = index++
                    if (item == null) return it
                }
                -1
            } else {
                var index = 0
                for (item in recv) {
                    val it: Int = index++
                    if (element == item) return it
                }
                -1
            }
        }
    }
}
