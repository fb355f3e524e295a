/*
 * A label and the text shown for it, with no behaviour of its own.
 */
package com.wellaren.model;

public final class StatisticItem {
    public String label;
    public String value;
}
