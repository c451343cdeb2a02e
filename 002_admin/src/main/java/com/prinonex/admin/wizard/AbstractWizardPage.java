/*
 * Base for wizard pages that turns JIDE page events into four hooks. buildContent fills the page
 * body. onPageEntered runs on event 3199 unless the back button caused it. On event 3200, caused
 * by next or finish, validatePage decides whether the page may close, and onPageFinished runs once
 * it passes.
 */
package com.prinonex.admin.wizard;

import com.jidesoft.dialog.PageEvent;
import com.jidesoft.dialog.PageListener;
import com.jidesoft.wizard.DefaultWizardPage;
import com.prinonex.common.SMDResourceBundle;
import com.prinonex.ui.DialogUtils;

import java.awt.BorderLayout;

import javax.swing.JPanel;

 public abstract class AbstractWizardPage extends DefaultWizardPage
 {
   private JPanel panel;
 
   public AbstractWizardPage(String name, String title, String resource)
   {
     super(name, title, DialogUtils.getIcon(SMDResourceBundle.getInstance(), resource));
     // The listener is registered in the constructor, so the hooks fire for each page from the
     // moment it is created.
     addPageListener2();
   }
 
   public void initContentPane() {
     this.panel = new JPanel(new BorderLayout());
     // The panel exists before buildContent runs and is added as the page's content after it
     // returns.
     buildContent();
     addComponent(this.panel, true);
   }
 
   protected abstract void buildContent();
 
   protected abstract void onPageEntered();
 
   protected abstract boolean validatePage();
 
   protected abstract void onPageFinished();
 
   private void addPageListener2()
   {
     addPageListener(new PageListener()
     {
       public void pageEventFired(PageEvent pageEvent) {
         // Buttons are told apart by comparing the event source with the owner's NEXT, FINISH and
         // BACK buttons.
         boolean nextFinishButton = (pageEvent.getSource().equals(AbstractWizardPage.this.getOwner().getButtonPanel().getButtonByName("NEXT"))) || (pageEvent.getSource().equals(AbstractWizardPage.this.getOwner().getButtonPanel().getButtonByName("FINISH")));
         boolean backButton = pageEvent.getSource().equals(AbstractWizardPage.this.getOwner().getButtonPanel().getButtonByName("BACK"));
         if (pageEvent.getID() == 3199) {
           // Returning to this page with back does not run onPageEntered again.
           if (!backButton) onPageEntered();
         }
         else if (pageEvent.getID() == 3200) {
           // Closing from next or finish validates the page, and a failed validation keeps
           // the wizard from moving on.
           boolean ok = !nextFinishButton || AbstractWizardPage.this.validatePage();
           // For back or any other source, ok stays true, so the page may always close and
           // onPageFinished is skipped.
           AbstractWizardPage.this.setAllowClosing(ok);
           if (ok && nextFinishButton) onPageFinished();
         }
       }
     });
   }
 }
