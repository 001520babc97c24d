/*
 * Keeps a table row when any of its cells, as a string, contains the pattern, ignoring case;
 * include reads neither the column index nor the focus flag.
 */
package com.obbelio.ui;

import javax.swing.RowFilter;

final class NameFilter extends RowFilter<Object, Object> {
    String _pattern;
    int _filterColumn;
    boolean _setFocus = false;

    NameFilter(String pattern, int filterColumn) {
        this._pattern = pattern;
        this._filterColumn = filterColumn;
    }

    public boolean include(Entry<? extends Object, ? extends Object> value) {
        for (int i = 0; i < value.getValueCount(); i++) {
            if (value.getStringValue(i).toLowerCase().contains(_pattern.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
