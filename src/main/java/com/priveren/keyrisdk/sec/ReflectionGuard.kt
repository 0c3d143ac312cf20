/*
 * Inspects the current thread's call stack for reflection frames, which it matches by a substring
 * of the class name plus the method name. Two checks refuse any reflective newInstance or
 * non-native invoke outright. The other two let such a call through when some frame belongs to the
 * SDK package. Each check either returns normally or throws RuntimeException("Not allowed"), and
 * none keeps any state, so they can run on any thread.
 */
package com.priveren.keyrisdk.sec

object ReflectionGuard {
    // Throws if any frame on the current stack is a reflective newInstance call.
    @JvmStatic
    fun checkNoReflectiveNewInstance() {
        // The trace also holds the frames of getStackTrace and of this method; neither matches,
        // because the match is case-sensitive and their class names lack a lowercase "reflect".
        val elements = Thread.currentThread().stackTrace
        for (element in elements) {
            val className = element.className
            // Any class whose name merely contains "reflect" matches, and a match anywhere on the
            // stack throws, not only in the direct caller.
            if (className.contains("reflect") && element.methodName == "newInstance") {
                // RuntimeException is unchecked, so callers need no declaration, and it unwinds
                // through them unless they catch it.
                throw RuntimeException("Not allowed")
            }
        }
    }

    // Allows a reflective newInstance call only when an SDK class is also on the stack.
    @JvmStatic
    fun checkNewInstanceCaller() {
        val elements = Thread.currentThread().stackTrace

        for (element in elements) {
            val className = element.className

            // The first matching frame settles the outcome, because the method either returns or
            // throws without looking at later frames.
            if (className.contains("reflect") && element.methodName == "newInstance") {
                // An SDK frame anywhere in the trace is enough, whether it sits above or below the
                // reflective frame.
                for (frame in elements) {
                    val frameClassName = frame.className
                    // The trailing dot keeps a look-alike package such as
                    // com.priveren.keyrisdkextra from counting as the SDK.
                    if (frameClassName.contains(other = "com.priveren.keyrisdk.")) {
                        return
                    }
                }
                throw RuntimeException("Not allowed")
            }
        }
    }

    // Throws if any frame on the current stack is a non-native reflective invoke call.
    @JvmStatic
    fun checkNoReflectiveInvoke() {
        val elements = Thread.currentThread().stackTrace
        for (element in elements) {
            val className = element.className
            // The match is by substring, so java.lang.reflect.Method qualifies, as does any class
            // with "reflect" anywhere in its name.
            if (className.contains("reflect") && element.methodName == "invoke") {
                // Native invoke frames are ignored, so only a non-native invoke throws.
                if (!element.isNativeMethod) {
                    throw RuntimeException("Not allowed")
                }
            }
        }
    }

    // Allows a non-native reflective invoke call only when an SDK class is also on the stack.
    @JvmStatic
    fun checkInvokeCaller() {
        val elements = Thread.currentThread().stackTrace

        for (element in elements) {
            val className = element.className

            // The same three conditions as checkNoReflectiveInvoke, joined into one test.
            if (className.contains("reflect") && element.methodName == "invoke" && !element.isNativeMethod) {
                for (frame in elements) {
                    val frameClassName = frame.className
                    if (frameClassName.contains(other = "com.priveren.keyrisdk.")) {
                        return
                    }
                }
                throw RuntimeException("Not allowed")
            }
        }
    }
}
