/*
 * Base for modal JIDE wizard dialogs. The constructor creates an empty PageList, lets the subclass
 * fill it in createPages, and then hands the list to the wizard.
 */
package com.prinonex.admin.wizard;

import com.jidesoft.dialog.PageList;
import com.jidesoft.wizard.WizardDialog;
import com.prinonex.ui.DialogUtils;

import java.awt.Component;

 public abstract class AbstractWizardDialog extends WizardDialog
 {
   protected PageList pageList;
 
   public AbstractWizardDialog(Component parent, String title)
   {
     super(DialogUtils.getParentFrame(parent), title, true);
 
     // createPages runs inside this constructor, before the subclass's field initializers and
     // constructor body, so it cannot rely on subclass fields set there.
     initPages();
   }
 
   private void initPages() {
     this.pageList = new PageList();
     createPages();
     setPageList(this.pageList);
   }
 
   protected abstract void createPages();
 }
