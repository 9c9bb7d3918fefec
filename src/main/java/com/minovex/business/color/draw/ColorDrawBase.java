/*
 * Abstract base type with no members, fields or behavior of its own.
 */
package com.minovex.business.color.draw;

public abstract class ColorDrawBase {
}
