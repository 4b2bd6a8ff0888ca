/*
 * Wraps a written-form text string and orders instances by the String.hashCode of that text rather
 * than alphabetically.
 */
package com.amazon.bluefront.api.common;

public class WrittenForm implements Comparable<WrittenForm> {

    private String mWrittenForm;

    @Override
    public int compareTo(final WrittenForm other) {
        if (other == null) {
            return -1;
        }
        if (other == this) {
            return 0;
        }
        // Distinct texts with equal hash codes, such as Aa and BB, compare as 0; otherwise the
        // text with the larger hash sorts later.
        if (this.getWrittenFormText().hashCode() > other.getWrittenFormText().hashCode()) {
            return 1;
        } else if (this.getWrittenFormText().hashCode() < other.getWrittenFormText().hashCode()) {
            return -1;
        }
        return 0;
    }

    public String getWrittenFormText() {
        return this.mWrittenForm;
    }

    public void setWrittenFormText(final String pWrittenForm) {
        this.mWrittenForm = pWrittenForm;
    }
}
