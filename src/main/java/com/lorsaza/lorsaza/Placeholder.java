/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.lorsaza.lorsaza;

class Placeholder {
}
