package com.obbelio.ui.hyperlinklibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.SortOrder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * @param <M> the type of the sorted table model
 */

final class LinksTableSorter<M extends TableModel> extends TableRowSorter<M> {

    /**
     * Row sorter for the links table. The hidden column 3 holds a weight that decides the row
     * order.
     */
    public LinksTableSorter(M model) {
        super(model);

        // Hidden column that is used for storing weight of the rows in sorting,
        // compared numerically.
        setComparator(3, new Comparator<Integer>() {
            @Override
            public int compare(Integer o1, Integer o2) {
                // Weights are match counts, row indexes or -1, so the subtraction stays far from
                // overflow.
                return o1 - o2;
            }
        });

        // Natural order with lowered case
        setComparator(0, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Name order ignores case, so "apple" and "Apple" compare equal and "apple" sorts
                // before "Banana".
                return o1.toLowerCase().compareTo(o2.toLowerCase());
            }
        });
    }

    /**
     * Set weight for the 4th column and set sorting to descending order by this column. Additional column 4 is used
     * to sort more relevant links before the less relevant ones.
     * @param searchText search query entered in search box
     */
    public void sortByBestMatch(String searchText) {

        M model = getModel();
        String[] tokens = LinksTableFilter.splitNoEmptyAndLowerCase(searchText);
        if (tokens.length == 0) {
            resetSorting();
            return;
        }
        // Worked example: tokens [doc, api] with keywords "docs, api, apidoc". "doc" hits docs and
        // apidoc (2), and "api" hits api and apidoc (2), giving a weight of 4. The name and the
        // link are only checked for a token that matched no keyword, and count at most once for
        // it.
        for (int row = 0; row < model.getRowCount(); row++) {
            int matches = 0;
            String name = model.getValueAt(row, 0).toString().toLowerCase();
            String[] keywordsToken = LinksTableFilter.splitNoEmptyAndLowerCase(model.getValueAt(row, 1).toString());
            String link = model.getValueAt(row, 2).toString().toLowerCase();

            // For each token in the query, the weight of the row is increased for each matching keyword,
            // or once if no keyword matches but the name or the link does.
            boolean matchByKeyWord = false;
            for (String token : tokens) {
                matchByKeyWord = false; // For each token, we reset the matchByKeyWord flag.
                for (String keyword : keywordsToken) {
                    if (keyword.contains(token)) {
                        matches++;
                        matchByKeyWord = true;
                    }
                }
                if (!matchByKeyWord) { // If the keyword did not contain the word, we also look into name and link.
                    if (name.contains(token.toLowerCase())) {
                        matches++;
                    } else if (link.contains(token.toLowerCase())) {
                        matches++;
                    }
                }

            }
            // Set the weight for rows in the hidden column 3.
            model.setValueAt(matches, row, 3);
        }
        List<SortKey> keys = new ArrayList<>();

        // Rows with equal weight fall back to name order.
        keys.add(new SortKey(3, SortOrder.DESCENDING)); // Order by hidden weight column
        keys.add(new SortKey(0, SortOrder.ASCENDING));
        setSortKeys(keys);
        sort();
    }

    /**
     * Reset the values in the 4th hidden column to the row indexes and clear the sort keys
     */
    public void resetSorting() {
        M model = getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Weights become the row indexes, and with no sort keys the view returns to model
            // order.
            model.setValueAt(row, row, 3);
        }
        setSortKeys(Collections.emptyList());
        sort();
    }
}
