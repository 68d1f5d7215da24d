/*
 * Declares an empty class in this package, with no members or behavior.
 */
package com.lemon.permission

class Placeholder
