package com.prinonex.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories, plus files whose lower-cased final suffix (including the dot, e.g. ".doc")
 * is in the list. A file with no dot gets the suffix "", so the list entries should be lower case
 * with a leading dot.
 */
public class ExtensionFilter extends FileFilter
{

   private List<String> extensions;
   private String description;

   /**
    * create a filter for one extension
    * 
    * @param extension
    * @param description
    */
   public ExtensionFilter(String extension, String description)
   {
      extensions = new ArrayList<String>();
      extensions.add(extension);
      this.description = description;
   }

   /**
    * create a filter for a list of extensions. The extensions are written as .doc and not doc
    * 
    * @param extensions
    * @param description
    */
   public ExtensionFilter(List<String> extensions, String description)
   {
      // The list is kept as given, not copied, so later changes by the caller alter what is
      // accepted.
      this.extensions = extensions;
      this.description = description;
   }

   @Override
   public boolean accept(File f)
   {
      if (f.isDirectory())
         return true;
      String fileName = f.getName().toLowerCase();

      String ext = "";
      if (fileName.lastIndexOf(".") != -1)
         ext = fileName.substring(fileName.lastIndexOf("."));
      if (extensions.contains(ext))
         return true;
      return false;
   }

   @Override
   public String getDescription()
   {
      return description;
   }

}
