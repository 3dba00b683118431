/*
 * Wraps a Kotlin lambda as an RxJava Action1 and hands each call's argument to it unchanged.
 */
package app.common

import rx.functions.Action1

class FunctionCallAction (private val function: (any: Any?) -> Unit) : Action1<Any?> {

    override fun call(any: Any?) {
        function.invoke(any)
    }
}
