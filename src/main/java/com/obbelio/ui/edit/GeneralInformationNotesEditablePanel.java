/*
 * Subclass of GeneralInformationNotesPanel that only forwards both information objects to the
 * superclass constructor; GeneralInformationEditablePanel shows it in its Notes tab.
 */
package com.obbelio.ui.edit;

import com.obbelio.data.CustomerInformation;
import com.obbelio.data.GeneralInformation;
import com.obbelio.ui.GeneralInformationNotesPanel;

public class GeneralInformationNotesEditablePanel extends GeneralInformationNotesPanel {
	
  public GeneralInformationNotesEditablePanel(GeneralInformation pGeneralInformation, CustomerInformation pCustomerInformation) {
    super(pGeneralInformation, pCustomerInformation);
  }
}
