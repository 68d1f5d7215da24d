/*
 * Reflection helpers that test for or fetch an annotation declared on a class and build objects
 * reflectively, through a no-argument constructor or a one-argument constructor chosen by a
 * reified parameter type. Every builder starts from a null result and assigns it inside the block
 * passed to tryCatching, and the onException handler sets it back to null.
 */
package com.lemon.permission

class AnnotationReflector {
    companion object {
        private inline fun <reified T : Any, reified A : Any> isAnnotation(): Boolean {
            // Both functions are inline, so the return inside forEach leaves the whole function:
            // the first matching annotation returns true, and an empty filter result falls through
            // to false.
            T::class.annotations.filter { it is A }
                .forEach { return true }
            return false
        }

        private inline fun <reified A : Any> Any.hasAnnotationOn(): Boolean {
            this::class.annotations.filter { it is A }
                .forEach { return true }
            return false
        }

        private inline fun <reified T : Any, reified A : Any> findAnnotation(): A? {
            // Reads only annotations on the reified class T itself, and the cast yields null when
            // none of them is an A.
            return T::class.annotations.firstOrNull { it is A } as A?
        }

        private inline fun <reified A : Any> Any.findAnnotationOn(): A? {
            return this::class.annotations.firstOrNull { it is A } as A?
        }

        private inline fun <reified A : Any> newInstance(clazz: String): A? {
            var instance: A? = null
            tryCatching({
                val clazz = Class.forName(clazz)
                val obj = clazz.newInstance()
                // A loaded class whose instance is not an A leaves the result null instead of
                // failing a cast.
                if (obj is A) {
                    instance = obj
                }
            }) {
                onException {
                    instance = null
                }
            }
            return instance
        }

        private inline fun <reified A : Any> newInstance(): A? {
            var instance: A? = null
            tryCatching({
                instance = A::class.java.newInstance()
            }) {
                onException {
                    instance = null
                }
            }
            return instance
        }

        private fun <A : Any> newInstanceOf(clazz: Class<A>): A? {
            var instance: A? = null
            tryCatching({
                instance = clazz.newInstance()
            }) {
                onException {
                    instance = null
                }
            }
            return instance
        }

        private inline fun <reified A : Any, reified B : Any> newInstanceByName(className: String, param: B): A? {
            var instance: A? = null
            tryCatching({
                val clazz = Class.forName(className)
                val obj =
                    clazz.getDeclaredConstructor(B::class.java).newInstance(param)
                if (obj is A) {
                    instance = obj
                }
            }) {
                onException {
                    instance = null
                }
            }
            return instance
        }
        private inline fun <A : Any, reified B : Any> newInstanceFromClass(clazz: Class<A>, param: B): A? {
            var instance: A? = null
            tryCatching({
                instance = clazz.getDeclaredConstructor(B::class.java).newInstance(param)
            }) {
                onException {
                    instance = null
                }
            }
            return instance
        }
    }
}
