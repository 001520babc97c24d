package com.obbelio.ui.hyperlinklibrary;

/**
 * Rows and column names of the links table
 */
public class LinksData {

  /**
   * The row arrays and column names are kept as passed in, not copied.
   */
  public Object[][] rows;
  public Object[] columns;

  public LinksData(Object[][] rows, Object[] columns) {
    this.columns = columns;
    this.rows = rows;
  }
}
