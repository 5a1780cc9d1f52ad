/*
 * Declares an empty package-private class with no members, state or behaviour.
 */
package kotlin.text;

class b {
}
