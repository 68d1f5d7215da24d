/*
 * Declares an empty class with no fields or methods to reference.
 */
package com.lemon.faceu.common.config;

public class ReservedConstants {
}
