package tsi.config;

import com.bralatix.sdk.TractionLocale;

/**
 * A PropertyToken in a linked list of them.
 */
abstract class PropertyToken {

    // the next token in the list.
    private volatile PropertyToken next = null;

    /**
     * Get the string that produces this token.
     * For fixed strings, that is the string itself.
     * EX: "xyz"
     * For evaluatable elements, that is the part of the property value that produces it.
     * EX: "{{XYZ}}"
     *
     * @return the raw string that produces this thing, in the original property value.
     */
    public abstract String getRaw();

    /**
     * Get the evaluated string without a locale.
     *
     * @return the evaluated string.
     */
    public final String eval() {
        // A null locale means evaluation without a locale.
        return eval(null);
    }

    /**
     * Get the evaluated string for the given locale.
     *
     */
    public abstract String eval(TractionLocale locale);

    /**
     * @return next token in the list.
     */
    public final PropertyToken getNext() {
        // Null marks the last token.
        return next;
    }

    /**
     * Set the next token in the linked list.
     *
     * @param next the next token
     */
    public final void setNext(PropertyToken next) {
        // next is volatile, so a link set on one thread is visible to threads that walk the list
        // afterwards. Setting null ends the list at this token.
        this.next = next;
    }

    /**
     * Compare this property token with another for the purpose of matching compiled property tokens to correct locale text
     * This method checks for equivalence such as between source-language property values and localized property values.
     *
     * @param o the property token to compare this object to
     * @return true iff the two objects are the same or semantically represent the same thing.
     */
    public abstract boolean isSameToken(PropertyToken o);
}
