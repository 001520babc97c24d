/*
 * Creates each Swing action of the application once and hands them out by class name. Each
 * constant holds a fully-qualified class name. The private constructor walks ALL_ACTIONS, loads
 * each class by reflection, builds it through its no-argument constructor and stores it in a map
 * keyed by that same name. instance creates the single manager on its first call, so all actions
 * are built then; getAction only looks instances up.
 */
package com.obbelio.actions;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

public class ActionManager
{
  /**
   * Each value is both the map key and the class to load, so renaming or moving an action class
   * needs the matching string changed here, or building that action fails.
   */
  public static final String EXIT_ACTION = "com.obbelio.actions.ExitAction";
  public static final String NEW_INSPECTION_ACTION = "com.obbelio.actions.NewInspectionAction2";
  public static final String CREATE_PDF_ACTION = "com.obbelio.actions.CreatePDFAction";
  public static final String CREATE_PROOF_PDF_ACTION = "com.obbelio.actions.CreateProofPdfAction";
  public static final String PRINT_ACTION = "com.obbelio.actions.PrintAction";
  public static final String OPEN_INSPECTION_ACTION = "com.obbelio.actions.OpenInspectionAction";
  public static final String CLOSE_INSPECTION_ACTION = "com.obbelio.actions.CloseInspectionAction";
  public static final String SAVE_INSPECTION_ACTION = "com.obbelio.actions.SaveInspectionAction";
  public static final String SAVE_INSPECTION_AS_ACTION = "com.obbelio.actions.SaveInspectionAsAction";
  public static final String STORE_INSPECTION_ACTION = "com.obbelio.actions.StoreInspectionAction";
  public static final String SAVE_AS_MENU_ITEM_ACTION = "com.obbelio.actions.SaveAsMenuItemAction";
  public static final String SAVE_TEMPLATE_AS_ACTION = "com.obbelio.actions.SaveAsTemplateAction";
  public static final String NEW_TEMPLATE_ACTION = "com.obbelio.actions.NewTemplateAction";
  public static final String SAVE_TEMPLATE_ACTION = "com.obbelio.actions.SaveTemplateAction";
  public static final String REMOVE_TEMPLATE_ACTION = "com.obbelio.actions.RemoveTemplateAction";
  public static final String TURN_EDIT_MODE_ACTION = "com.obbelio.actions.TurnEditModeAction";
  public static final String FIND_FIRST_ACTION = "com.obbelio.actions.FindFirstAction";
  public static final String FIND_NEXT_ACTION = "com.obbelio.actions.FindNextAction";
  public static final String TOGGLE_TEXT_WRAP_ACTION = "com.obbelio.actions.ToggleTextWrapAction";
  public static final String TOGGLE_AUTO_SPELL_CHECK = "com.obbelio.actions.ToggleAutoSpellCheckAction";
  public static final String SPELL_CHECK_PAGE = "com.obbelio.actions.SpellCheckPageAction";
  public static final String SPELL_CHECK_REPORT = "com.obbelio.actions.SpellCheckReportAction";
  public static final String WINDOW_SIZE_ACTION = "com.obbelio.actions.WindowSizeAction";
  public static final String OPTIONS_ACTION = "com.obbelio.actions.OptionsAction";
  public static final String IMPORT_ACTION = "com.obbelio.actions.ImportAction";
  public static final String OPEN_RESOURCES_DIRECTORY = "com.obbelio.actions.OptionResourcesDirectoryAction";
  public static final String HYPERLINKS_LIBRARY_ACTION = "com.obbelio.actions.HyperlinksLibraryAction";
  /**
   * Only names listed here are instantiated; a constant left out of this array makes getAction
   * return null for it.
   */
  public static final String[] ALL_ACTIONS = {EXIT_ACTION, NEW_INSPECTION_ACTION, CREATE_PDF_ACTION, CREATE_PROOF_PDF_ACTION, PRINT_ACTION,
                                               OPEN_INSPECTION_ACTION, CLOSE_INSPECTION_ACTION, SAVE_INSPECTION_ACTION, SAVE_INSPECTION_AS_ACTION,
                                               STORE_INSPECTION_ACTION, NEW_TEMPLATE_ACTION, 
                                               SAVE_TEMPLATE_ACTION, REMOVE_TEMPLATE_ACTION, TURN_EDIT_MODE_ACTION, 
                                               SAVE_TEMPLATE_AS_ACTION, SAVE_AS_MENU_ITEM_ACTION, FIND_FIRST_ACTION, FIND_NEXT_ACTION,
                                               TOGGLE_TEXT_WRAP_ACTION, TOGGLE_AUTO_SPELL_CHECK, SPELL_CHECK_PAGE, SPELL_CHECK_REPORT,
                                               OPTIONS_ACTION, IMPORT_ACTION, WINDOW_SIZE_ACTION,
                                               HYPERLINKS_LIBRARY_ACTION, OPEN_RESOURCES_DIRECTORY
                                               };
  /**
   * Raw map from class-name string to the one action instance built for it, filled only in the
   * constructor.
   */
  private Map mActions;

  private static ActionManager _instance;
  
  public static ActionManager instance() 
  {
    if (_instance == null)
    {
      _instance = new ActionManager();
    }
    return (_instance);
  }
  
  private ActionManager()
  {
    // Sized by the number of names, since each adds at most one entry.
    mActions = new HashMap(ALL_ACTIONS.length);
    for (int i = 0; i < ALL_ACTIONS.length; i++)
    {
      try
      {
        Class actionClass = Class.forName(ALL_ACTIONS[i]);
        // getDeclaredConstructor() needs a no-argument constructor; a missing class, a class
        // without one, or a constructor that throws all land in the catch.
        mActions.put(ALL_ACTIONS[i], actionClass.getDeclaredConstructor().newInstance());
      }
      catch (Exception pException)
      {
        // A failed action is only printed and skipped, so the rest still load and getAction
        // returns null for the failed name.
        pException.printStackTrace();
      }
    }
  }

  /**
   * Returns null for unknown names or actions that failed to build; the cast throws
   * ClassCastException if the stored instance is not a javax.swing.Action.
   */
  public Action getAction(final String pActionClassName)
  {
    return (Action)mActions.get(pActionClassName);
  }
  
}
