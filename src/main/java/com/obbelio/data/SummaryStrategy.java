/*
 * Produces the text that Summary.updateSummary stores for an Inspection.
 */
package com.obbelio.data;

public interface SummaryStrategy {
    String generateSummary(final Inspection pInspection);
}
