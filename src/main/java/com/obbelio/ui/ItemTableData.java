package com.obbelio.ui;

/**
 * Rows and column names of an item table
 */
public class ItemTableData {

  /**
   * The row arrays and column names are kept as passed in, not copied.
   */
  public Object[][] rows;
  public Object[] columns;

  public ItemTableData(Object[][] rows, Object[] columns) {
    this.columns = columns;
    this.rows = rows;
  }
}
