/*
 * Reports whether two chars are exactly equal, ignoring no case differences.
 */
package kotlin.text;

class c extends b {
    public static final boolean a(char char1, char char2) {
        return char1 == char2;
    }
}
